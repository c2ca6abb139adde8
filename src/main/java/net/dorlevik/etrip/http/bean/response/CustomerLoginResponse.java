/*
 * Holds the server's reply to a customer login, on top of the fields of the HttpResponse base. It
 * carries the customer's profile, any order in progress with its car and driver, the list of
 * future orders, two notify URLs and phone fields.
 */
package net.dorlevik.etrip.http.bean.response;

import java.util.List;

import net.dorlevik.etrip.vo.CarInfo;
import net.dorlevik.etrip.vo.CurrentOrder;
import net.dorlevik.etrip.vo.CustomerInfo;
import net.dorlevik.etrip.vo.DriverInfo;
import net.dorlevik.etrip.vo.FutureOrder;

/**
 * Each setter stores its argument as is and each getter returns the stored reference, so lists and
 * objects are shared with the caller, not copied.
 */
public class CustomerLoginResponse extends HttpResponse {
	private String wxNotifyUrl;
	private String alpNotifyUrl;
	private CustomerInfo customerInfo;
	private CurrentOrder currentOrder;
	private CarInfo carInfo;
	private DriverInfo driverInfo;
	/**
	 * Holds one entry per future order as set, and stays null until setFutureOrders is called.
	 */
	private List<FutureOrder> futureOrders;
	private String replaceMdtphone;
	private String mobile;

	public String getWxNotifyUrl() {
		return wxNotifyUrl;
	}

	public void setWxNotifyUrl(String wxNotifyUrl) {
		this.wxNotifyUrl = wxNotifyUrl;
	}

	public String getAlpNotifyUrl() {
		return alpNotifyUrl;
	}

	public void setAlpNotifyUrl(String alpNotifyUrl) {
		this.alpNotifyUrl = alpNotifyUrl;
	}

	public CustomerInfo getCustomerInfo() {
		return customerInfo;
	}

	public void setCustomerInfo(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}

	public CurrentOrder getCurrentOrder() {
		return currentOrder;
	}

	public void setCurrentOrder(CurrentOrder currentOrder) {
		this.currentOrder = currentOrder;
	}

	public CarInfo getCarInfo() {
		return carInfo;
	}

	public void setCarInfo(CarInfo carInfo) {
		this.carInfo = carInfo;
	}

	public DriverInfo getDriverInfo() {
		return driverInfo;
	}

	public void setDriverInfo(DriverInfo driverInfo) {
		this.driverInfo = driverInfo;
	}

	public List<FutureOrder> getFutureOrders() {
		return futureOrders;
	}

	public void setFutureOrders(List<FutureOrder> futureOrders) {
		this.futureOrders = futureOrders;
	}

	public String getReplaceMdtphone() {
		return replaceMdtphone;
	}

	public void setReplaceMdtphone(String replaceMdtphone) {
		this.replaceMdtphone = replaceMdtphone;
	}

	/**
	 * No method in this class assigns mobile, so this getter returns whatever the base class or
	 * decoding put there, or null.
	 */
	public String getMobile() {
		return mobile;
	}
}
