/*
 * Stand-in for the etrip backend: its seed data (etrip-data.json) and the objects it keeps. Field
 * names are the wire names the app's beans read; transient fields stay on the server.
 */
package etripserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Model {

    private Model() {
    }

    /** The data file. */
    static final class Data {
        JsonObject version;
        String replaceMdtphone;
        JsonObject newCustomer;
        List<FeeStrategy> feeStrategies;
        List<JsonObject> lineInfo;
        List<JsonObject> lines;
        List<Car> cars;
        List<Coupon> coupons;
        List<JsonObject> messages;
        Map<String, List<String>> evaluateTags;
    }

    static final class FeeStrategy {
        int carType;
        double startPrice, startMile, unitPrice, timePrice, emptyMile, emptyExCost;
        double nightStartPrice, nightUnitPrice, nightEmptyExCost;
        int freeWait, lowSpeed, timeMin, timeMax;
        double retainerFee;
        int tipDefault, tipMax, tipStep;
    }

    static final class Car {
        String carNo;
        int carType;
        String carModel, companyName;
        double lat, lon;
        float direction;
        Driver driver;
        /** The order this car is driving now (dispatched or on board), null when idle. */
        transient Order order;
        transient List<Track> track = new ArrayList<Track>();
    }

    static final class Driver {
        String driverNo, driverName, driverMobile, mdtMobile, compName;
        int driverLevel;
    }

    /** A recorded car position (TrackInfo on the wire). */
    static final class Track {
        double lat, lon;
        String time;
        float direction;
        transient long at;
    }

    static final class Coupon {
        long couponNumber;
        int type;
        int amount;
        double discount;
        /** 1 usable, 2 used. */
        int state = 1;
        int availableOrderType;
        String validFrom, validUntil;
        int minOrderAmount;
        String availablePeriod;
        /** Only in the data file: days the coupon is valid from the customer's first login (negative: expired). */
        Integer validDays;
    }

    static final class Customer {
        String mobile;
        /** The verify code of the last login: it stays the customer's credential. */
        String code;
        JsonObject info;
        List<Coupon> coupons = new ArrayList<Coupon>();
    }

    static final class DispatchInfo {
        int carsFound, searchRadius;
    }

    static final class FeeInfo {
        double amount;
        Integer tips, serviceCost;
        double feeMile;
        int feeTime;
        double lat, lon;
    }

    /** One order; serialized it is CurrentOrder, HistoryOrder and GuarderOrders at once. */
    static final class Order {
        long orderId;
        int orderStatus;
        int carType, orderType;
        long orderTime;
        double orderLat, orderLon, destLat, destLon;
        String pickupPlace, destPlace, customerName, orderTel, simpleMsg, guarderPhone;
        int isAlarm;
        double serviceCost;
        String carNo, driverName, customerPhone, getOnTime, finishTime, alarmPhoto;
        Double amount;
        Integer evaluation;
        int booking;

        transient Customer customer;
        transient int userType, tip, isShared, isInstead, reason, photos, payType;
        transient String wantedCar, couponId, evaluateTags, feedBack, prePayId;
        transient double payment;
        transient Car car;
        transient DispatchInfo dispatch;
        transient FeeInfo fee;
        /** When the status last changed, and where the car was then (start of its current leg). */
        transient long changedAt;
        transient double fromLat, fromLon;
    }
}
