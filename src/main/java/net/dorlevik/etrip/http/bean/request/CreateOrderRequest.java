/*
 * Describes a new order: car and order types, time, pickup and destination names and coordinates,
 * two phone numbers, remarks, tip, sharing, user type and car number. Gson writes every private
 * field into jsonParam whether or not it has a getter, and leaves out strings that are null.
 */
package net.dorlevik.etrip.http.bean.request;

public class CreateOrderRequest extends BaseRequest {
	private int carType;
	private int orderType;
	private String orderTime;
	private String orderAddrName;
	/**
	 * Coordinates are primitive doubles, so one that was never set is sent as 0.
	 */
	private double orderLat;
	private double orderLon;
	private String destAddrName;
	private double destLat;
	private double destLon;
	/**
	 * mobile and userMobile are separate fields; a null one is left out of the JSON.
	 */
	private String mobile;
	private String userMobile;
	/**
	 * isInstead, tip, isShared and userType are ints without getters and default to 0.
	 */
	private int isInstead;
	private String remarks;
	/**
	 * The tip is an int, so a fractional amount has to be rounded before it is set.
	 */
	private int tip;
	private int isShared;
	private int userType;
	private String carNo;

	public int getCarType() {
		return carType;
	}

	public void setCarType(int carType) {
		this.carType = carType;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderAddrName() {
		return orderAddrName;
	}

	public void setOrderAddrName(String orderAddrName) {
		this.orderAddrName = orderAddrName;
	}

	public double getOrderLat() {
		return orderLat;
	}

	public void setOrderLat(double orderLat) {
		this.orderLat = orderLat;
	}

	public double getOrderLon() {
		return orderLon;
	}

	public void setOrderLon(double orderLon) {
		this.orderLon = orderLon;
	}

	public String getDestAddrName() {
		return destAddrName;
	}

	public void setDestAddrName(String destAddrName) {
		this.destAddrName = destAddrName;
	}

	public double getDestLat() {
		return destLat;
	}

	public void setDestLat(double destLat) {
		this.destLat = destLat;
	}

	public double getDestLon() {
		return destLon;
	}

	public void setDestLon(double destLon) {
		this.destLon = destLon;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public void setIsInstead(int isInstead) {
		this.isInstead = isInstead;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setTip(int tip) {
		this.tip = tip;
	}

	public void setIsShared(int isShared) {
		this.isShared = isShared;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
}
