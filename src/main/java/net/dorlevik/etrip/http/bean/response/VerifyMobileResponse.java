/*
 * Adds nothing to HttpResponse; only its own type sets this response apart.
 */
package net.dorlevik.etrip.http.bean.response;

public class VerifyMobileResponse extends HttpResponse {
}
