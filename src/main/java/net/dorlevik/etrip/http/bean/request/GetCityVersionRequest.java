/*
 * Has no fields, so toJsonString() gives the empty JSON object {}.
 */
package net.dorlevik.etrip.http.bean.request;

public class GetCityVersionRequest extends BaseRequest {
}
