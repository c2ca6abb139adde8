/*
 * Has the same fields as CustomerLoginResponse, so a bind answer is parsed like a login.
 */
package net.dorlevik.etrip.http.bean.response;

public class BindMobileResponse extends CustomerLoginResponse {
}
