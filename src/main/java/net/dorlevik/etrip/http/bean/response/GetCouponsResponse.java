/*
 * Holds a page of CouponInfo; the list is null, not empty, when the answer lacks it.
 */
package net.dorlevik.etrip.http.bean.response;

import java.util.List;

import net.dorlevik.etrip.vo.CouponInfo;

public class GetCouponsResponse extends HttpResponse {
	private List<CouponInfo> coupons;

	public List<CouponInfo> getCoupons() {
		return coupons;
	}
}
