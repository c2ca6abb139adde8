/*
 * Parses no fields of its own, only the inherited errCode and errMsg.
 */
package net.dorlevik.etrip.http.bean.response;

public class GetUsableCouponsResponse extends HttpResponse {
}
