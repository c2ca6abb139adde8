/*
 * Lists nearby cars as CarInfo, the same type that tracking answers use.
 */
package net.dorlevik.etrip.http.bean.response;

import java.util.List;

import net.dorlevik.etrip.vo.CarInfo;

public class GetUsableCarsResponse extends HttpResponse {
	private List<CarInfo> cars;

	public List<CarInfo> getCars() {
		return cars;
	}
}
