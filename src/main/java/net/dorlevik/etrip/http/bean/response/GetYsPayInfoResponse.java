/*
 * Carries only errCode and errMsg; no pay data is parsed.
 */
package net.dorlevik.etrip.http.bean.response;

public class GetYsPayInfoResponse extends HttpResponse {
}
