/*
 * Declares no fields of its own beyond those of HttpResponse.
 */
package net.dorlevik.etrip.http.bean.response;

public class GetWeixinPayInfoResponse extends HttpResponse {
}
