/*
 * Estimates trip fares and tip options from the fee strategies held by OrderManager, using
 * strategies whose car type matches the requested one. getEstimatePrice picks day or night rates
 * by comparing the current time of day with the strategy's time window, prices the distance in
 * three bands, then adds the strategy's retainer fee and the tip stored in OrderManager. It also
 * records that retainer fee back into OrderManager, as getRetainerFee does without pricing. The
 * tip methods read the limits of the first matching strategy.
 */
package net.dorlevik.etrip.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.vo.FeeStrategy;

public class FeeUtil {

	private static FeeUtil instance;

	public static FeeUtil getInstance() {
		if (instance == null) {
			instance = new FeeUtil();
		}
		return instance;
	}

	/**
	 * 估算费用
	 * 
	 * @param carType
	 *            车型
	 * @param totalKilometer
	 *            总公里数
	 * @return
	 */
	public int getEstimatePrice(int carType, double totalKilometer) {
		List<FeeStrategy> feeStrategies = OrderManager.getInstance().getFeeStrategies();
		if (feeStrategies == null) {
			return 0;
		}
		int totalPrice = 0;
		// Cleared first so that a car type with no matching strategy leaves no retainer fee from
		// an earlier call; with several matching strategies the last one sets both the fee and the
		// returned total.
		OrderManager.getInstance().setRetainerFee(null);
		for (FeeStrategy feeStrategy : feeStrategies) {
			if (feeStrategy.getCarType() == carType) {
			    double price = 0;
				double startPrice = feeStrategy.getStartPrice().floatValue();
				double startKilometer = feeStrategy.getStartMile().floatValue();
				double unitPrice = feeStrategy.getUnitPrice().floatValue();
				double emptyKilometer = feeStrategy.getEmptyMile().floatValue();
				double emptyExCost = feeStrategy.getEmptyExCost().floatValue();
				
				if(isNight(feeStrategy)) { // 夜班费
					startPrice = feeStrategy.getNightStartPrice().floatValue();
					unitPrice = feeStrategy.getNightUnitPrice().floatValue();
					emptyExCost = feeStrategy.getNightEmptyExCost().floatValue();
				}
				// Three bands, with startPrice 10, startMile 3, unitPrice 2, emptyMile 10,
				// emptyExCost 1: 2 km costs 10; 5 km costs 10 + (5-3)*2 = 14; 12 km costs 10 +
				// (10-3)*2 + (2+1)*(12-10) = 30, each kilometre beyond emptyMile paying the unit
				// price plus the surcharge.
				if (totalKilometer > emptyKilometer) { // 大于空驶公里数
				    double emptyPrice = (feeStrategy.getEmptyMile() - feeStrategy.getStartMile()) * unitPrice;
				    double exEmptyPrice = (unitPrice + emptyExCost) * (totalKilometer - emptyKilometer);
				    double unroundedPrice = startPrice+emptyPrice+exEmptyPrice;
				    // Rounded half up to whole units, so 14.5 becomes 15 and 14.49 becomes 14.
				    price = new BigDecimal(unroundedPrice).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				} else if(totalKilometer <= startKilometer){ //小于起步公里数
				    
				    price = new BigDecimal(startPrice).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				}else {// 小于空驶公里数，且大于起步公里数
				    double unroundedPrice = (totalKilometer - startKilometer) * unitPrice+startPrice;
				    price = new BigDecimal(unroundedPrice).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				}
				// 加上传送费和小费
				double priceWithRetainerFee = (int) (price + feeStrategy.getRetainerFee());
				totalPrice = (int) (priceWithRetainerFee+ OrderManager.getInstance().getTipNum());
		
				OrderManager.getInstance().setRetainerFee(feeStrategy.getRetainerFee());
			}
		}
		return totalPrice;
	}

	/**
	 * 设置传送费
	 * @param carType
	 */
	public void getRetainerFee(int carType){
		List<FeeStrategy> feeStrategies = OrderManager.getInstance().getFeeStrategies();
		if (feeStrategies == null) {
			return;
		}

		for (FeeStrategy feeStrategy : feeStrategies) {
			if (feeStrategy.getCarType() == carType) {
				OrderManager.getInstance().setRetainerFee(feeStrategy.getRetainerFee());
			}
		}
	}
	
	/**
	 * 判断是否夜班，
	 */
	private boolean isNight(final FeeStrategy feeStrategy) {
		boolean flag = true;
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());
		// Minutes since midnight, so 23:30 is 1410; it is compared directly with getTimeMin and
		// getTimeMax, and a time inside the inclusive window gives the day rate, anything outside
		// the night rate, e.g. 1410 against 360..1380 returns true.
		int now = ca.get(Calendar.HOUR_OF_DAY) * 60 + ca.get(Calendar.MINUTE);
		int begin = feeStrategy.getTimeMin();
		int end = feeStrategy.getTimeMax();
		
		flag = (now >=begin && now <= end) ? false : true;
		
		return flag;
	}
	
	/**
	 * 获取小费列表
	 * @param carType
	 */
	public ArrayList<String> getTipList(int carType) {
		ArrayList<String> tips = new ArrayList<String>();
		List<FeeStrategy> feeStrategies = OrderManager.getInstance().getFeeStrategies();
		if (feeStrategies == null) return tips;
		for (FeeStrategy feeStrategy : feeStrategies) {
			if (feeStrategy.getCarType() == carType) {
				Integer tipMax = feeStrategy.getTipMax();
				Integer tipStep = feeStrategy.getTipStep();
				// Lists tip amounts from 0 up to tipMax in steps of tipStep, so tipMax 10 and
				// tipStep 5 give "0", "5", "10"; tipMax 12 gives the same list because 15 passes
				// the limit.
				for (int i = 0; i <= tipMax; i += tipStep) {
					tips.add(String.valueOf(i));
				}
				return tips;
			}
		}
		return tips;
	}
	
	/**
	 * 获取默认小费
	 * @param carType
	 */
	public String getDefaultTip(int carType) {
		List<FeeStrategy> feeStrategies = OrderManager.getInstance().getFeeStrategies();
		if (feeStrategies == null) return "0";
		for (FeeStrategy feeStrategy : feeStrategies) {
			if (feeStrategy.getCarType() == carType) {
				return String.valueOf(feeStrategy.getTipDefault());
			}
		}
		return "0";
	}
	
	/**
	 * 是否支持小费
	 * @param carType
	 * @return
	 */
	public boolean isSupportTip(int carType) {
		List<FeeStrategy> feeStrategies = OrderManager.getInstance().getFeeStrategies();
		if (feeStrategies == null) return false;
		for (FeeStrategy feeStrategy : feeStrategies) {
			if (feeStrategy.getCarType() == carType) {
				Integer tipMax = feeStrategy.getTipMax();
				// Only the first strategy for the car type decides: a null or zero tipMax means
				// tips are not offered.
				if (tipMax == null || tipMax == 0) {
					return false;
				} else {
					return true;
				}
			}
		}
		return false;
	}
}
