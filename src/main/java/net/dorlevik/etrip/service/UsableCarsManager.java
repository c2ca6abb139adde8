/*
 * Runs on its own thread and calls HttpService.getUsableCars every Constants.USABLE_CARS_INTERVAL
 * milliseconds while OrderManager reports DEFAULT, COMMON_SEARCHING_FOR_CAR or NORMAL_READY. The
 * static isAlive flag is true only while run() is looping.
 */
package net.dorlevik.etrip.service;

import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.enums.AppStatus;
import net.dorlevik.etrip.http.interaction.HttpService;

public class UsableCarsManager extends Thread {

	public static boolean isAlive = false;

	public UsableCarsManager() {
	}

	public void run() {
		isAlive = true;
		while (OrderManager.getInstance().getAppStatus() == AppStatus.DEFAULT
				|| OrderManager.getInstance().getAppStatus() == AppStatus.COMMON_SEARCHING_FOR_CAR
				|| OrderManager.getInstance().getAppStatus() == AppStatus.NORMAL_READY) {
			// An exception from the request or the sleep is printed and polling continues; the
			// status is re-read before each pass.
			try {
				HttpService.getInstance().getUsableCars();
				Thread.sleep(Constants.USABLE_CARS_INTERVAL.intValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isAlive = false;
		super.run();
	}
}
