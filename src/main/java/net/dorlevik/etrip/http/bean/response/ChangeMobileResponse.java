/*
 * Holds only the errCode and errMsg inherited from HttpResponse.
 */
package net.dorlevik.etrip.http.bean.response;

public class ChangeMobileResponse extends HttpResponse {
}
