/*
 * Tracks one passenger order at a time in a singleton. It builds and sends the create, cancel,
 * pay, track and evaluate requests through HttpService. The ...Deal event handlers store car,
 * driver and fee info, move appStatus, and copy the matching numeric status (2, 8, 20, 24 or 9)
 * into the FutureOrder that allOrders holds under the order id. recovery maps those same numbers
 * back to an AppStatus. Most calls read currentOrder, and handlers that write to allOrders need
 * setAllOrders to have supplied a map first. It also builds price and rule texts from
 * feeStrategies and retainerFee.
 */
package net.dorlevik.etrip.service;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.enums.AppStatus;
import net.dorlevik.etrip.http.bean.request.CreateOrderRequest;
import net.dorlevik.etrip.http.interaction.HttpService;
import net.dorlevik.etrip.utils.DateUtil;
import net.dorlevik.etrip.utils.FeeUtil;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.utils.StringUtil;
import net.dorlevik.etrip.vo.CarInfo;
import net.dorlevik.etrip.vo.CurrentOrder;
import net.dorlevik.etrip.vo.DispatchInfo;
import net.dorlevik.etrip.vo.DriverInfo;
import net.dorlevik.etrip.vo.FeeInfo;
import net.dorlevik.etrip.vo.FeeStrategy;
import net.dorlevik.etrip.vo.FutureOrder;
import net.dorlevik.etrip.vo.Gps;
import net.dorlevik.etrip.vo.Origin;

public class OrderManager {

    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static OrderManager instance;
    /**
     * Starts at DEFAULT and goes back to DEFAULT through resetOrder and deleteOrder.
     */
    private AppStatus appStatus = AppStatus.DEFAULT;
    /**
     * Replaced by createOrderRequest or setCurrentOrder and set to null by resetOrder(). Any
     * method that calls getOrderId on it needs it to be non-null.
     */
    private CurrentOrder currentOrder;
    /**
     * Nothing here assigns this field except the resets that clear it, so getMyDispatchInfo
     * returns whatever it last held, which is null after a reset.
     */
    private DispatchInfo myDispatchInfo;
    private CarInfo myCarInfo;
    private DriverInfo myDriverInfo;
    private FeeInfo myFeeInfo;
    private List<FeeStrategy> feeStrategies;
    /**
     * Null and zero both give the plain order_cost_after2 text in the cost builders. Only a
     * positive value is printed as an amount.
     */
    private Float  retainerFee;
    /**
     * Has no default map. addOrder, setOrderStatus, getOrderStatus and the private mirrors all
     * call it directly, so setAllOrders must run before them.
     */
    private Map<Long, FutureOrder> allOrders;

    private OrderManager() {
    }

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    /*
     * 预约下单类型: 0, 立即用车 1: 预约用车 2: 包车 3: 接机 4:送机
     */
    public static final int REAL_TIME_ORDER = 0;
    public static final int APPOINTMENT_ORDER = 1;
    public static final int CHARTER_ORDER = 2;
    public static final int PICK_UP_ORDER = 3;
    public static final int DROP_OFF_ORDER = 4;
    /**
     * Kept apart from the int tip passed to createOrder and only read or written through its
     * getter and setter.
     */
    private double tipNum;

    /**
     * createOrderRequest also replaces currentOrder before the send. A failure in the send is
     * printed and not rethrown, so the caller gets no error signal and currentOrder stays
     * replaced.
     */
    public void createOrder(Context context, Origin pMarker, Origin dMarker, int carType, int type, String time, int tip,
            int shared, String mobile) {
        CreateOrderRequest req = createOrderRequest(pMarker, dMarker, carType, type, time, tip, shared, mobile);
        try {
            HttpService.getInstance().createOrder(context, req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The create-order request (WGS-84) and, from the same values, the new current order (BD-09),
     * for both request stacks.
     */
    public CreateOrderRequest createOrderRequest(Origin pMarker, Origin dMarker, int carType, int type, String time, int tip,
            int shared, String mobile) {
        CreateOrderRequest req = new CreateOrderRequest();
        req.setCarType(carType);
        req.setOrderType(type);
        req.setOrderTime(time);
        req.setDestAddrName(dMarker.getAddress());
        req.setDestLat(dMarker.getPointLat());
        req.setDestLon(dMarker.getPointLon());
        req.setMobile(PassengerConst.mobile);
        req.setUserMobile(mobile);
        // mobile must be non-null because equals is called on it. Booking for one's own login
        // number gives isInstead 0, and any other number gives 1.
        if (mobile.equals(PassengerConst.mobile)) {
            req.setIsInstead(0);
        } else {
            req.setIsInstead(1);
        }
        req.setOrderAddrName(pMarker.getAddress());
        req.setOrderLat(pMarker.getPointLat());
        req.setOrderLon(pMarker.getPointLon());
        // Remarks are always empty, so the currentOrder simpleMsg copied from them is empty too.
        req.setRemarks("");
        req.setTip(tip);
        req.setIsShared(shared);
        // The current order is replaced here, before any server reply. Its fields are copied from
        // req before the coordinates below are converted.
        currentOrder = new CurrentOrder();
        currentOrder.setCustomerName(PassengerConst.customerInfo.getNickName());
        currentOrder.setDestLat(req.getDestLat());
        currentOrder.setDestLon(req.getDestLon());
        currentOrder.setDestPlace(req.getDestAddrName());
        currentOrder.setOrderLat(req.getOrderLat());
        currentOrder.setOrderLon(req.getOrderLon());
        currentOrder.setOrderTel(req.getUserMobile());
        currentOrder.setOrderTime(DateUtil.getTime(req.getOrderTime()));
        currentOrder.setOrderType(req.getOrderType());
        currentOrder.setPickupPlace(req.getOrderAddrName());
        currentOrder.setSimpleMsg(req.getRemarks());
        currentOrder.setCarType(req.getCarType());
        // The conversion must come after the copies above, because it overwrites the request
        // coordinates. currentOrder keeps the marker values as given, while req is sent with the
        // converted ones.
        Gps dPoint = FunUtils.bd09_To_wgs84(req.getDestLat(), req.getDestLon());
        Gps oPoint = FunUtils.bd09_To_wgs84(req.getOrderLat(), req.getOrderLon());
        req.setDestLat(dPoint.getLat());
        req.setDestLon(dPoint.getLon());
        req.setOrderLat(oPoint.getLat());
        req.setOrderLon(oPoint.getLon());
        return req;
    }

    /**
     * Only triggers the request. Nothing in this method stores a result, and feeStrategies is
     * filled only through setFeeStrategies.
     */
    public void getFeeStrategieses() {
        try {
            HttpService.getInstance().getFeeStrategies();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs currentOrder. When it is null, the NullPointerException is caught here and only
     * printed.
     */
    public void getOrderTracking() {
        try {
            HttpService.getInstance().getOrderTracking(currentOrder.getOrderId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancellation is sent only while searching for a car or once a car has been bid. In any
     * other state, a toast says that cancelling is not allowed.
     */
    public void cancelOrder(Context context, int reason) {
        if (appStatus == AppStatus.COMMON_SEARCHING_FOR_CAR || appStatus == AppStatus.CAR_BIDDED) {
            try {
                HttpService.getInstance().cancelOrder(context, currentOrder.getOrderId(), reason);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UiManager.getInstance().showShortToast(
                    CustomAppllication.getInstance().getString(R.string.cancle_order_forhibited));
        }
    }

    /**
     * Sends the payment for the current order. Any failure, including a null currentOrder, is
     * printed and swallowed.
     */
    public void paySuccess(double price, int type) {
        try {
            HttpService.getInstance().paySuccess(currentOrder.getOrderId(), price, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads currentOrder, myCarInfo and myDriverInfo inside the try. After resetOrder these are
     * null, so the request is skipped and the exception is only printed.
     */
    public void evaluateOrder(Context context, int score) {
        try {
            HttpService.getInstance()
                    .evaluateOrder(context, currentOrder.getOrderId(), myCarInfo.getCarNo(),
                            myDriverInfo.getDriverNo(), score);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same preconditions as the score-only overload. It also sends the evaluation text and the
     * urls string unchanged.
     */
    public void evaluateOrder(Context context, int score, String evaluate, String urls) {
        try {
            HttpService
                    .getInstance()
                    .evaluateOrder(context, currentOrder.getOrderId(), myCarInfo.getCarNo(),
                            myDriverInfo.getDriverNo(), score, evaluate, urls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the stored order status to an app state, for example 24 to PAYING and 2 or 3 to
     * COMMON_SEARCHING_FOR_CAR. Any other status leaves appStatus as it was, and with no current
     * order the existing state is returned.
     */
    public AppStatus recovery() {
        if (currentOrder == null) {
            return appStatus;
        }
        switch (currentOrder.getOrderStatus()) {
            case 2:
            case 3:
                appStatus = AppStatus.COMMON_SEARCHING_FOR_CAR;
                break;
            case 8:
                appStatus = AppStatus.CAR_BIDDED;
                break;
            case 20:
                appStatus = AppStatus.GET_ON;
                break;
            case 9:
                appStatus = AppStatus.FINISH;
                break;
            case 24:
                appStatus = AppStatus.PAYING;
                break;
        }
        return appStatus;
    }

    /**
     * Uses status 2, which recovery maps back to COMMON_SEARCHING_FOR_CAR.
     */
    public void lookingCarDeal() {
        appStatus = AppStatus.COMMON_SEARCHING_FOR_CAR;
        setOrderStatus(currentOrder.getOrderId(), 2);
    }

    /**
     * Acts only while searching. The reset runs before the UI is told, so the UI already sees the
     * cleared state.
     */
    public void forOrderNoDeal() {
        if (appStatus == AppStatus.COMMON_SEARCHING_FOR_CAR) {
            resetOrder();
            UiManager.getInstance().forOrderNo();
        }
    }

    /**
     * Stores the car and driver, then copies them and status 8 into the allOrders entry for the
     * current order. Both steps need currentOrder, and both are silently skipped if allOrders has
     * no entry for it.
     */
    public void dispatchedDeal(CarInfo car, DriverInfo driver) {
        myCarInfo = car;
        myDriverInfo = driver;
        appStatus = AppStatus.CAR_BIDDED;
        setDriverCarInfo(car, driver);
        setOrderStatus(currentOrder.getOrderId(), 8);
    }

    /**
     * Status 20 matches GET_ON in recovery. The fee is copied into allOrders along with the car
     * and driver.
     */
    public void customerGotonDeal(CarInfo car, DriverInfo driver, FeeInfo fee) {
        myFeeInfo = fee;
        myCarInfo = car;
        myDriverInfo = driver;
        appStatus = AppStatus.GET_ON;
        setOrderStatus(currentOrder.getOrderId(), 20);
        setDriverCarInfo(car, driver);
        setFeeInfo(fee);
    }

    /**
     * Unlike customerGotonDeal, this only stores the info and refreshes the UI. appStatus and
     * allOrders are left unchanged.
     */
    public void toGotonDeal(CarInfo car, DriverInfo driver, FeeInfo fee) {
        myFeeInfo = fee;
        myCarInfo = car;
        myDriverInfo = driver;
        UiManager.getInstance().toGotonUpdate();
    }

    /**
     * Unlike the three-argument overload, the fee stays only in myFeeInfo and is not copied into
     * the allOrders entry.
     */
    public void payingDeal(FeeInfo fee) {
        myFeeInfo = fee;
        appStatus = AppStatus.PAYING;
        setOrderStatus(currentOrder.getOrderId(), 24);
    }

    /**
     * Status 24 matches PAYING in recovery. The car, driver and fee are also mirrored into
     * allOrders.
     */
    public void payingDeal(CarInfo car, DriverInfo driver, FeeInfo fee) {
        myFeeInfo = fee;
        myCarInfo = car;
        myDriverInfo = driver;
        appStatus = AppStatus.PAYING;
        setOrderStatus(currentOrder.getOrderId(), 24);
        setDriverCarInfo(car, driver);
        setFeeInfo(fee);
    }

    /**
     * Only stores the info and refreshes the UI. appStatus and allOrders are not changed.
     */
    public void toPayingDeal(CarInfo car, DriverInfo driver, FeeInfo fee) {
        myFeeInfo = fee;
        myCarInfo = car;
        myDriverInfo = driver;
        UiManager.getInstance().toPayingUpdate();
    }

    /**
     * Sets FINISH without touching allOrders or currentOrder. It therefore works even when no
     * current order is set, unlike the three-argument overload.
     */
    public void finishDeal(FeeInfo fee) {
        myFeeInfo = fee;
        appStatus = AppStatus.FINISH;
    }

    /**
     * Status 9 matches FINISH in recovery.
     */
    public void finishDeal(CarInfo car, DriverInfo driver, FeeInfo fee) {
        myFeeInfo = fee;
        myCarInfo = car;
        myDriverInfo = driver;
        appStatus = AppStatus.FINISH;
        setDriverCarInfo(car, driver);
        setOrderStatus(currentOrder.getOrderId(), 9);
        setFeeInfo(fee);
    }

    /**
     * Only stores the info and refreshes the UI, the same as toGotonDeal and toPayingDeal.
     */
    public void toFinishDeal(CarInfo car, DriverInfo driver, FeeInfo fee) {
        myFeeInfo = fee;
        myCarInfo = car;
        myDriverInfo = driver;
        UiManager.getInstance().toFinishUpdate();
    }

    /**
     * Clears all order state before the UI update, so the UI sees no current order.
     */
    public void orderCanceledDeal() {
        resetOrder();
        UiManager.getInstance().orderCanceledUpdate();
    }

    /**
     * Acts only while searching and moves to NORMAL_READY. Unlike passengerCancelSuccessO, it
     * keeps currentOrder and the car, driver and fee info.
     */
    public void passengerCancelSuccessH() {
        if (appStatus == AppStatus.COMMON_SEARCHING_FOR_CAR) {
            appStatus = AppStatus.NORMAL_READY;
            UiManager.getInstance().cancelOrderSuccessH();
        }
    }

    public void passengerCancelSuccessO() {
        resetOrder();
        UiManager.getInstance().cancelOrderSuccessO();
    }

    /**
     * The UI call is posted, so it runs after the reset; the order screen then only closes.
     */
    public void evaluateSuccess() {
        UiManager.getInstance().evaluateSuccess();
        resetOrder();
    }

    /**
     * Clears only the per-order state. feeStrategies, retainerFee, allOrders and tipNum keep their
     * values.
     */
    public void resetOrder() {
        appStatus = AppStatus.DEFAULT;
        currentOrder = null;
        myDispatchInfo = null;
        myCarInfo = null;
        myDriverInfo = null;
        myFeeInfo = null;
    }

    /**
     * Ignores orderId and keeps currentOrder. It clears only the state and the car, driver, fee
     * and dispatch info.
     */
    public void resetOrder(int orderId) {
        appStatus = AppStatus.DEFAULT;
        myDispatchInfo = null;
        myCarInfo = null;
        myDriverInfo = null;
        myFeeInfo = null;
    }

    public CurrentOrder getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(CurrentOrder currentOrder) {
        this.currentOrder = currentOrder;
    }

    public DriverInfo getMyDriverInfo() {
        return myDriverInfo;
    }

    public CarInfo getMyCarInfo() {
        return myCarInfo;
    }

    public FeeInfo getMyFeeInfo() {
        return myFeeInfo;
    }

    public void setMyFeeInfo(FeeInfo myFeeInfo) {
        this.myFeeInfo = myFeeInfo;
    }

    public DispatchInfo getMyDispatchInfo() {
        return myDispatchInfo;
    }

    public List<FeeStrategy> getFeeStrategies() {
        return feeStrategies;
    }

    public void setFeeStrategies(List<FeeStrategy> feeStrategies) {
        this.feeStrategies = feeStrategies;
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(AppStatus appStatus) {
        this.appStatus = appStatus;
    }

    public void setMyDriverInfo(DriverInfo myDriverInfo) {
        this.myDriverInfo = myDriverInfo;
    }

    public void setMyCarInfo(CarInfo myCarInfo) {
        this.myCarInfo = myCarInfo;
    }

    public Float getRetainerFee() {
        return retainerFee;
    }

    public void setRetainerFee(Float retainerFee) {
        this.retainerFee = retainerFee;
    }
    public Map<Long, FutureOrder> getAllOrders() {
        return allOrders;
    }

    public void setAllOrders(Map<Long, FutureOrder> allOrders) {
        this.allOrders = allOrders;
    }

    /**
     * Keyed by the order info's id. An existing entry under the same id is replaced.
     */
    public void addOrder(FutureOrder futureOrder) {
        allOrders.put(futureOrder.getOrderInfo().getOrderId(), futureOrder);
    }

    /**
     * An id that is not present leaves the map unchanged.
     */
    public void deleteOrder(Long orderId) {
        if (allOrders.containsKey(orderId)) {
            allOrders.remove(orderId);
        }
    }

    /**
     * An unknown id is ignored silently. This is how the ...Deal handlers tolerate orders that
     * were never added.
     */
    public void setOrderStatus(long orderId, int status) {
        if (!allOrders.containsKey(orderId)) {
            return;
        }
        allOrders.get(orderId).getOrderInfo().setOrderStatus(status);
    }

    public Integer getOrderStatus(int orderId) {
        // the map is keyed by Long, so the id has to be boxed as a Long
        if (!allOrders.containsKey((long) orderId)) {
            return null;
        }
       // Returns null when the id is absent, so a caller that unboxes the result must check for
       // null first.
       return allOrders.get((long) orderId).getOrderInfo().getOrderStatus();
    }

    /**
     * Uses the current order's id, so currentOrder must be non-null. If the id has no entry,
     * nothing is stored.
     */
    private void setDriverCarInfo(CarInfo carInfo, DriverInfo driverInfo) {
        Long orderId=currentOrder.getOrderId();
        if (!allOrders.containsKey(orderId)) {
            return;
        }
        allOrders.get(orderId).setCarInfo(carInfo);
        allOrders.get(orderId).setDriverInfo(driverInfo);
    }

    /**
     * Same rules as setDriverCarInfo: it needs currentOrder and writes only to an existing entry.
     */
    private void setFeeInfo(FeeInfo feeInfo) {
        Long orderId=currentOrder.getOrderId();
        if (!allOrders.containsKey(orderId)) {
            return;
        }
        allOrders.get(orderId).setFeeInfo(feeInfo);
    }

    public double getTipNum() {
        return tipNum;
    }

    public void setTipNum(double tipNum) {
        this.tipNum = tipNum;
    }

    /**
     * Removes the current order from allOrders and then clears all per-order state. Both steps
     * need currentOrder.
     */
    public void deleteOrder() {
        appStatus = AppStatus.DEFAULT;
        deleteOrder(currentOrder.getOrderId());
        resetOrder();
    }

    /**
     * Uses the first strategy whose carType matches and returns at once. With no strategies or no
     * match, the builder comes back empty. freeWait is shown divided by 3600 as hours. The
     * per-minute overtime price is unitPrice times timePrice to two decimals, for example 2.5 and
     * 0.4 give "1.00".
     */
    public StringBuilder buildRentalCost(int carType) {
        StringBuilder sb = new StringBuilder();
        if (feeStrategies != null) {
            for (FeeStrategy feeStrategy : feeStrategies) {
                if (feeStrategy.getCarType() == carType) {
                    DecimalFormat myformat = new DecimalFormat("0");
                    sb.append(myformat.format(feeStrategy.getStartPrice())).append("元/台，").append("限时")
                            .append(feeStrategy.getFreeWait() / 3600).append("小时，超时计价每分钟")
                            .append(new DecimalFormat("0.00").format(feeStrategy.getUnitPrice() * feeStrategy.getTimePrice()))
                            .append("元，里程")
                            .append(new DecimalFormat("0").format(feeStrategy.getStartMile())).append("公里，超里程计价每公里")
                            .append(feeStrategy.getUnitPrice()).append("元");
                    return sb;
                }
            }
        }

        return sb;
    }

    /**
     * Gives the estimate from FeeUtil for carType and km, followed by either the retainer amount
     * between the order_cost_after and order_add_before strings or the order_cost_after2 text.
     */
    public StringBuilder buildCostInfo(double km, double normalTime, int carType) {
        StringBuilder sb = new StringBuilder();

        sb.append(CustomAppllication.getInstance().getString(R.string.order_cost_about)).append(" ");
        sb.append(FeeUtil.getInstance().getEstimatePrice(carType, km)).append(" ");
        if (retainerFee != null) {
            // retainerFee 大于 0 时显示金额
            if (retainerFee > 0) {
                sb.append(CustomAppllication.getInstance().getString(R.string.order_cost_after));
                // A whole value is printed as an int, so 10.0 shows as "10". A value like 10.5
                // keeps its fraction and shows as "10.5".
                if (retainerFee % 1.0 == 0) {
                    sb.append(retainerFee.intValue());
                } else {
                    sb.append(retainerFee);
                }
                sb.append(CustomAppllication.getInstance().getString(R.string.order_add_before));
            } else {
                sb.append(CustomAppllication.getInstance().getString(R.string.order_cost_after2));
            }
        } else {
            sb.append(CustomAppllication.getInstance().getString(R.string.order_cost_after2));

        }
        return sb;
    }

    /**
     * Builds dialog text with lines split by \r\n. km keeps one decimal place, and normalTime is
     * cut to whole minutes, so 12.8 shows as 12. The text ends with the confirm question.
     */
    public StringBuilder buildConfirmDialogInfo(double km, double normalTime, int carType) {
        StringBuilder sb = new StringBuilder();
        // 公里 ;用时 ;预估价格
        sb.append("- ").append(CustomAppllication.getInstance().getString(R.string.homepage_search_more)).append(" ")
                .append(StringUtil.keepOneDecimalPlaces(km)).append(" ")
                .append(CustomAppllication.getInstance().getString(R.string.homepage_search_km_time)).append(" ")
                .append((int) normalTime).append(" ")
                .append(CustomAppllication.getInstance().getString(R.string.homepage_search_min_estimated_cost))
                .append(" ").append(FeeUtil.getInstance().getEstimatePrice(carType, km)).append(" ");
        if (retainerFee != null) {

            // retainerFee 大于 0 时显示金额
            if (retainerFee > 0) {
                sb.append(CustomAppllication.getInstance().getString(R.string.order_cost_after));
                // 此处将取整数点后一位的0去掉
                if (retainerFee % 1.0 == 0) {
                    sb.append(retainerFee.intValue());
                } else {
                    sb.append(retainerFee);
                }
                sb.append(CustomAppllication.getInstance().getString(R.string.order_add_before));
            } else {
                sb.append(CustomAppllication.getInstance().getString(R.string.order_cost_after2)).append("\r\n");
            }
        } else {
            sb.append(CustomAppllication.getInstance().getString(R.string.order_cost_after2)).append("\r\n");
        }

        // Car type 1 adds a tip line. Other types add an empty line instead, so the confirm
        // question ends up in the same place either way.
        if (carType == 1) {// 如果时出租车，增加提示信息
            sb.append("\r\n").append("- ").append(CustomAppllication.getInstance().getString(R.string.homepage_taxi_tips))
                    .append("\r\n");

        } else {
            sb.append("\r\n").append("\r\n");
        }
        sb.append("- ").append(CustomAppllication.getInstance().getString(R.string.homepage_confirm)).append("?");
        return sb;
    }

    /**
     * Takes the car type from currentOrder and returns an empty builder when there is none. Unlike
     * the three-argument overload, it puts no spaces between the parts.
     */
    public StringBuilder buildCostInfo(double km, double normalTime) {
        StringBuilder sb = new StringBuilder();

        if (currentOrder == null) {
            return sb;
        }
        // 公里 ;用时 ;预估价格
        sb.append(CustomAppllication.getInstance().getString(R.string.homepage_search_more)).append(StringUtil.keepOneDecimalPlaces(km))
                .append(CustomAppllication.getInstance().getString(R.string.homepage_search_km_time)).append((int) normalTime)
                .append(CustomAppllication.getInstance().getString(R.string.homepage_search_min_estimated_cost))
                .append(FeeUtil.getInstance().getEstimatePrice(currentOrder.getCarType().intValue(), km));
        if (retainerFee != null) {
            // retainerFee 大于 0 时显示金额
            if (retainerFee > 0) {
                sb.append(CustomAppllication.getInstance().getString(R.string.order_cost_after));
                // 此处将取整数点后一位的0去掉
                if (retainerFee % 1.0 == 0) {
                    sb.append(retainerFee.intValue());
                } else {
                    sb.append(retainerFee);
                }
                sb.append(CustomAppllication.getInstance().getString(R.string.order_add_before));
            } else {
                sb.append(CustomAppllication.getInstance().getString(R.string.order_cost_after2));
            }
        } else {
            sb.append(CustomAppllication.getInstance().getString(R.string.order_cost_after2));
        }
        return sb;
    }

    /**
     * The loop does not stop at a match, so the last strategy with this carType wins. With no
     * match the text is empty. If feeStrategies is null, or a value used in the text is null, the
     * exception is caught and an empty string is returned. The surcharge percentage is emptyExCost
     * divided by unitPrice, for example 1.2 and 2.4 give "50%".
     */
    public String getChargingRuleText(int carType) {
        String strRule = "";
        try {
            for (FeeStrategy feeStrategy : feeStrategies) {
                if (feeStrategy.getCarType() == carType) {
                    strRule = "二、起租价和起租公里\n\n" + "起租价：白天"
                            + getDayTime(feeStrategy)
                            + feeStrategy.getStartPrice() + "元、夜间"
                            + getNightTime(feeStrategy)
                            + feeStrategy.getNightStartPrice() + "元。"
                            + "\n起租公里：" + feeStrategy.getStartMile() + "公里"
                            + "\n\n" + "三、车公里单价\n\n" + "白天"
                            + getDayTime(feeStrategy)
                            + feeStrategy.getUnitPrice() + "元/公里、夜间"
                            + getNightTime(feeStrategy)
                            + feeStrategy.getNightUnitPrice() + "元/公里。"
                            + "\n" + "\n四、返空费\n\n超过"
                            + feeStrategy.getEmptyMile() + "公里后每车公里单价加收"
                            + new DecimalFormat("0%").format(feeStrategy.getEmptyExCost()
                            / feeStrategy.getUnitPrice()) + "返空费：白天"
                            + getDayTime(feeStrategy)
                            + (feeStrategy.getEmptyExCost() + feeStrategy
                            .getUnitPrice()) + "元/公里、夜间"
                            + getNightTime(feeStrategy)
                            + (feeStrategy.getNightEmptyExCost() + feeStrategy
                            .getNightUnitPrice()) + "元/公里" + "\n" + "\n"
                            + "五、低速行驶和等候费\n\n低速行驶费：时速低于"
                            + feeStrategy.getLowSpeed() + "码时，每分钟"
                            + new DecimalFormat("0.00").format(feeStrategy.getTimePrice()
                            * feeStrategy.getUnitPrice()) + "元。\n"
                            + "等候费：每分钟"
                            + new DecimalFormat("0.00").format(feeStrategy.getTimePrice()
                            * feeStrategy.getUnitPrice()) + "元。";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return strRule;
    }

    /**
     * timeMin and timeMax are minutes from midnight. The day window is printed from timeMin to
     * timeMax, e.g. 360 and 1380 give "(06:00-23:00)".
     */
    private String getDayTime(FeeStrategy feeStrategy) throws Exception{
        Integer dayEnd = feeStrategy.getTimeMax();
        Integer dayStart = feeStrategy.getTimeMin();
        return "(" + new DecimalFormat("00").format(dayStart / 60) + ":"
                + new DecimalFormat("00").format(dayStart % 60) + "-"
                + new DecimalFormat("00").format(dayEnd / 60) + ":"
                + new DecimalFormat("00").format(dayEnd % 60) + ")";
    }

    /**
     * The same minutes printed in reverse to show the night window, for example 360 and 1380 give
     * "(23:00-次日06:00)".
     */
    private String getNightTime(FeeStrategy feeStrategy) throws Exception {
        Integer dayEnd = feeStrategy.getTimeMax();
        Integer dayStart = feeStrategy.getTimeMin();
        return "(" + new DecimalFormat("00").format(dayEnd / 60) + ":"
                + new DecimalFormat("00").format(dayEnd % 60) + "-次日"
                + new DecimalFormat("00").format(dayStart / 60) + ":"
                + new DecimalFormat("00").format(dayStart % 60) + ")";
    }

    /**
     * 根据当前订单的CarType 获取对应的 retainerFee
     * 
     * @return
     */
    public Float getCurrentOrderRetainerFee() {
        // Returns null when there is no current order or no strategy has its car type.
        // feeStrategies must be set, because this loop is not guarded.
        if(currentOrder == null){
            return null;
        }
        for (FeeStrategy fee : feeStrategies) {
            if (getCurrentOrder().getCarType().intValue() == fee.getCarType().intValue()) {
                return fee.getRetainerFee();
            }
        }
        return null;
    }

}
