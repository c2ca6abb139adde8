/*
 * Has no fields, so its JSON is the empty object {}.
 */
package net.dorlevik.etrip.http.bean.request;

public class GetFeeStrategiesRequest extends BaseRequest {
}
