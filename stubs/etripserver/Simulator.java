/*
 * Stand-in for the etrip backend: plays the drivers. An order for now searches (2, 3), is dispatched to
 * the nearest idle car of its type (8; 15 when none is near), has its passenger on board (20) and then
 * waits for payment (24) with the fare of its car type's fee strategy; PaySuccess finishes it (9). An
 * appointment is accepted at once (8) with the nearest car of its type at any distance, or ends (15) when
 * there is none, and is not started. Moving cars drive toward the pick-up and then the
 * destination, and their positions are recorded for GetTrackInfo. Callers hold the state's lock.
 */
package etripserver;

import etripserver.Model.Car;
import etripserver.Model.Data;
import etripserver.Model.DispatchInfo;
import etripserver.Model.FeeInfo;
import etripserver.Model.FeeStrategy;
import etripserver.Model.Order;
import etripserver.Model.Track;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

final class Simulator {
    /** Radii searched while the order is waiting (status 2, then 3), and the farthest car dispatched. */
    private static final int[] SEARCH_RADIUS = {2000, 5000};
    private static final int FIND_RADIUS = 50000;
    /** How long a car takes for one leg when steps are only taken by command. */
    private static final long LEG_MS = 10000;
    private static final int MAX_TRACK = 5000;
    private static final double KMH = 30;

    private final Data data;
    private final long stepMs;

    Simulator(Data data, long stepMs) {
        this.data = data;
        this.stepMs = stepMs;
    }

    void start(Order o, long now) {
        o.changedAt = now;
        if (o.orderType == 0) {
            o.orderStatus = 2;
            o.dispatch = search(o, SEARCH_RADIUS[0]);
        } else {
            // the driver who takes an appointment is known at once, wherever the car is (a charter order
            // has no position); the car stays free until then
            Car car = nearest(o, Double.MAX_VALUE, false);
            o.orderStatus = car == null ? 15 : 8;
            if (car != null) {
                o.car = car;
                o.carNo = car.carNo;
                o.driverName = car.driver.driverName;
            }
        }
    }

    /** One step of a running order for now; false when it has no step to take. */
    boolean advance(Order o, long now) {
        if (o.orderType != 0) {
            return false;
        }
        switch (o.orderStatus) {
            case 2:
                o.dispatch = search(o, SEARCH_RADIUS[1]);
                return change(o, 3, now);
            case 3:
                Car car = wanted(o);
                if (car == null) {
                    car = nearest(o, FIND_RADIUS, true);
                }
                if (car == null) {
                    return change(o, 15, now);
                }
                o.car = car;
                car.order = o;
                o.carNo = car.carNo;
                o.driverName = car.driver.driverName;
                move(car, car.lat, car.lon, now);
                return change(o, 8, now);
            case 8:
                move(o.car, o.orderLat, o.orderLon, now);
                o.getOnTime = format(now);
                o.fee = fee(o, 0);
                return change(o, 20, now);
            case 20:
                move(o.car, o.destLat, o.destLon, now);
                o.finishTime = format(now);
                o.fee = fee(o, 1);
                o.amount = o.fee.amount;
                o.car.order = null;
                return change(o, 24, now);
            default:
                return false;
        }
    }

    /** Moves the cars of running orders and, when steps are timed, takes the steps that are due. */
    void tick(Collection<Order> orders, long now) {
        long leg = stepMs > 0 ? stepMs : LEG_MS;
        for (Order o : orders) {
            if (o.orderType != 0) {
                continue;
            }
            if (o.orderStatus == 8 || o.orderStatus == 20) {
                double part = Math.min(1, (now - o.changedAt) / (double) leg);
                double lat = o.orderStatus == 8 ? o.orderLat : o.destLat;
                double lon = o.orderStatus == 8 ? o.orderLon : o.destLon;
                move(o.car, o.fromLat + (lat - o.fromLat) * part, o.fromLon + (lon - o.fromLon) * part, now);
                if (o.orderStatus == 20) {
                    o.fee = fee(o, part);
                }
            }
            if (stepMs > 0 && now - o.changedAt >= stepMs) {
                advance(o, now);
            }
        }
    }

    private boolean change(Order o, int status, long now) {
        System.out.println("order " + o.orderId + ": status " + o.orderStatus + " -> " + status);
        o.orderStatus = status;
        o.changedAt = now;
        if (o.car != null) {
            o.fromLat = o.car.lat;
            o.fromLon = o.car.lon;
        }
        return true;
    }

    private DispatchInfo search(Order o, int radius) {
        DispatchInfo info = new DispatchInfo();
        info.searchRadius = radius;
        for (Car car : data.cars) {
            if (car.carType == o.carType && car.order == null
                    && distance(car.lat, car.lon, o.orderLat, o.orderLon) <= radius) {
                info.carsFound++;
            }
        }
        return info;
    }

    /** The car the customer chose, when it is of the order's type and free. */
    private Car wanted(Order o) {
        for (Car car : data.cars) {
            if (car.carNo.equalsIgnoreCase(o.wantedCar) && car.carType == o.carType
                    && car.order == null) {
                return car;
            }
        }
        return null;
    }

    private Car nearest(Order o, double radius, boolean idleOnly) {
        Car best = null;
        double bestDistance = radius;
        for (Car car : data.cars) {
            double d = distance(car.lat, car.lon, o.orderLat, o.orderLon);
            if (car.carType == o.carType && (car.order == null || !idleOnly) && d <= bestDistance) {
                best = car;
                bestDistance = d;
            }
        }
        return best;
    }

    private static void move(Car car, double lat, double lon, long now) {
        if (lat != car.lat || lon != car.lon) {
            car.direction = (float) bearing(car.lat, car.lon, lat, lon);
        }
        car.lat = Math.round(lat * 1e6) / 1e6;
        car.lon = Math.round(lon * 1e6) / 1e6;
        Track t = new Track();
        t.lat = car.lat;
        t.lon = car.lon;
        t.direction = car.direction;
        t.at = now;
        t.time = format(now);
        car.track.add(t);
        if (car.track.size() > MAX_TRACK) {
            car.track.remove(0);
        }
    }

    /** The fee once the given part of the way (straight line, at 30 km/h) is driven. */
    private FeeInfo fee(Order o, double part) {
        double km = distance(o.orderLat, o.orderLon, o.destLat, o.destLon) / 1000 * part;
        FeeStrategy s = null;
        for (FeeStrategy each : data.feeStrategies) {
            if (each.carType == o.carType) {
                s = each;
            }
        }
        FeeInfo fee = new FeeInfo();
        fee.tips = o.tip;
        fee.serviceCost = s == null ? 0 : (int) s.retainerFee;
        fee.amount = (s == null ? 0 : (int) (fare(s, km) + s.retainerFee)) + o.tip;
        fee.feeMile = Math.round(km * 10) / 10.0;
        fee.feeTime = (int) Math.round(km / KMH * 3600);
        fee.lat = o.car.lat;
        fee.lon = o.car.lon;
        return fee;
    }

    /** The app's own estimate (FeeUtil.getEstimatePrice): start price, per km, dearer past emptyMile. */
    private static int fare(FeeStrategy s, double km) {
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        boolean night = minute < s.timeMin || minute > s.timeMax;
        double start = night ? s.nightStartPrice : s.startPrice;
        double unit = night ? s.nightUnitPrice : s.unitPrice;
        double emptyExCost = night ? s.nightEmptyExCost : s.emptyExCost;
        double price;
        if (km > s.emptyMile) {
            price = start + (s.emptyMile - s.startMile) * unit + (unit + emptyExCost) * (km - s.emptyMile);
        } else if (km <= s.startMile) {
            price = start;
        } else {
            price = start + (km - s.startMile) * unit;
        }
        return new BigDecimal(price).setScale(0, RoundingMode.HALF_UP).intValue();
    }

    /** Metres between two WGS-84 points. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double y = Math.sin(Math.toRadians(lon2 - lon1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lon2 - lon1));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new EtripState.Refusal("时间格式错误: " + time);
        }
    }
}
