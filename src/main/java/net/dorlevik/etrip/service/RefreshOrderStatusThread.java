package net.dorlevik.etrip.service;

import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.enums.AppStatus;

/**
 * Follows the current order: asks for its tracking every ORDER_TRACKING_INTERVAL milliseconds
 * while the app is searching for a car, has a car, has the passenger on board or is paying.
 */
public class RefreshOrderStatusThread extends Thread {

	public void run() {
		while (OrderManager.getInstance().getAppStatus() == AppStatus.COMMON_SEARCHING_FOR_CAR
				|| OrderManager.getInstance().getAppStatus() == AppStatus.CAR_BIDDED
				|| OrderManager.getInstance().getAppStatus() == AppStatus.GET_ON
				|| OrderManager.getInstance().getAppStatus() == AppStatus.PAYING) {
			// Exceptions, including an interrupted sleep, are printed and the loop continues. Only
			// a status change ends it.
			try {
				OrderManager.getInstance().getOrderTracking();
				Thread.sleep(Constants.ORDER_TRACKING_INTERVAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
