/*
 * Wraps one CarInfo, which is null when the answer has none.
 */
package net.dorlevik.etrip.http.bean.response;

import net.dorlevik.etrip.vo.CarInfo;

public class GetCarInFoResponse extends HttpResponse {
	private CarInfo carInfo;

	public CarInfo getCarInfo() {
		return carInfo;
	}
}
