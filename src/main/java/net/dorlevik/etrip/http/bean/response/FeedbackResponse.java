/*
 * Carries only the inherited errCode and errMsg.
 */
package net.dorlevik.etrip.http.bean.response;

public class FeedbackResponse extends HttpResponse {
}
