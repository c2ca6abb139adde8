/*
 * Adds nothing to HttpResponse; only errCode and errMsg are read.
 */
package net.dorlevik.etrip.http.bean.response;

public class ApplyOrderGuarderResponse extends HttpResponse {
}
