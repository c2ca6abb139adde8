/*
 * Has no fields of its own; success is judged from errCode alone.
 */
package net.dorlevik.etrip.http.bean.response;

public class CancelOrderResponse extends HttpResponse {
}
