/*
 * Reports only success or failure, through errCode and errMsg.
 */
package net.dorlevik.etrip.http.bean.response;

public class GetVerifyCodeResponse extends HttpResponse {
}
