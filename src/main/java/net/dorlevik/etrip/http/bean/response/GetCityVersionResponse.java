/*
 * Has no fields beyond HttpResponse's errCode and errMsg.
 */
package net.dorlevik.etrip.http.bean.response;

public class GetCityVersionResponse extends HttpResponse {
}
