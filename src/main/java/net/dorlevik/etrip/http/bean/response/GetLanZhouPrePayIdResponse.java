/*
 * Has no fields; only errCode and errMsg are parsed.
 */
package net.dorlevik.etrip.http.bean.response;

public class GetLanZhouPrePayIdResponse extends HttpResponse {
}
