/*
 * Stand-in for the etrip backend: its state (customers by mobile, issued SMS codes, orders, coupons,
 * feedback) and one method per endpoint, each answering from that state and the jsonParam it is sent.
 * Thread-safe: every entry point holds this object's lock.
 */
package etripserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import etripserver.Model.Car;
import etripserver.Model.Coupon;
import etripserver.Model.Customer;
import etripserver.Model.Data;
import etripserver.Model.Order;
import etripserver.Model.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * call parses jsonParam into a JSON object, treating a missing or blank one as empty, and answer
 * picks the handler by endpoint name; the text, decimal and number helpers, along with the
 * customer, order and car lookups, throw Refusal for a missing parameter or an unknown mobile,
 * order or car, and call turns that or a malformed value into errCode 1. Customers are created on
 * their first successful login, with a copy of the default profile and fresh, numbered copies of
 * each coupon template. Orders are kept in creation order, and lists are reversed to show them
 * newest first. Simulator moves an order's status on: it starts when the order is created, then
 * steps through the advance and tick calls.
 */
final class EtripState {

    /** A request the server turns down: answered with errCode 1 and this message. */
    static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private static final int DEFAULT_RADIUS = 5000;
    private static final long DAY_MS = 24L * 3600 * 1000;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Data data;
    private final Simulator simulator;
    private final String serviceUrl;
    private final Map<String, Customer> customers = new HashMap<String, Customer>();
    /** The last code sent to each mobile. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** New mobile -> old mobile, between ChangeMobile and VerifyMobile. */
    private final Map<String, String> changes = new HashMap<String, String>();
    /** "platform:uid" -> the customer the third-party account is bound to. */
    private final Map<String, Customer> accounts = new HashMap<String, Customer>();
    private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    private final List<String> feedback = new ArrayList<String>();
    private long nextOrderId = 1001;
    private long nextCoupon = 100001;

    EtripState(Data data, long stepMs, String serviceUrl) {
        this.data = data;
        this.simulator = new Simulator(data, stepMs);
        this.serviceUrl = serviceUrl;
    }

    /** Answers endpoint name with jsonParam, or null when there is no such endpoint. */
    synchronized JsonObject call(String name, String jsonParam) {
        try {
            JsonElement param = jsonParam == null || jsonParam.trim().isEmpty() ? new JsonObject()
                    : JsonParser.parseString(jsonParam);
            if (!param.isJsonObject()) {
                throw new Refusal("参数格式错误");
            }
            return answer(name, param.getAsJsonObject());
        } catch (Refusal | JsonParseException | IllegalStateException | UnsupportedOperationException
                | ClassCastException | NumberFormatException e) {
            JsonObject r = new JsonObject();
            r.addProperty("errCode", 1);
            r.addProperty("errMsg", e instanceof Refusal ? e.getMessage() : "参数格式错误");
            return r;
        }
    }

    private JsonObject answer(String name, JsonObject p) {
        switch (name) {
            case "CheckVersion":
                return with(ok(), data.version);
            case "GetVerifyCode":
                sendCode(text(p, "mobile"));
                return ok();
            case "CustomerLogin":
                return login(logIn(text(p, "mobile"), text(p, "verifyCode")));
            case "CustomerThirdPartLogin":
                return thirdPartLogin(p);
            case "BindMobile":
                return bindMobile(p);
            case "ChangeMobile":
                return changeMobile(p);
            case "VerifyMobile":
                return verifyMobile(p);
            case "UpdateCustomerInfo":
                with(customer(p).info, p.getAsJsonObject("customerInfo"));
                return ok();
            case "FeedBack":
                return feedBack(p);
            case "GetFeeStrategies":
                return put(ok(), "feeStrategies", data.feeStrategies);
            case "GetLine":
                return getLine();
            case "GetUsableCars":
                return getUsableCars(p);
            case "CreateOrder":
                return createOrder(p);
            case "GetOrderTracking":
                return tracking(order(p));
            case "CancelOrder":
                return cancelOrder(p);
            case "GetAliPayInfo":
                return getAliPayInfo(p);
            case "GetWeiXinPrePayId":
                return getWeiXinPrePayId(p);
            case "PaySuccess":
                return paySuccess(p);
            case "GetUserCoupons":
                return getUserCoupons(p);
            case "GetEvaluateTags":
                List<String> tags = data.evaluateTags.get(String.valueOf(number(p, "rate", 0)));
                return put(ok(), "tags", tags == null ? new ArrayList<String>() : tags);
            case "EvaluateOrder":
                return evaluateOrder(p);
            case "GetCustomerHistoryOrders":
                return put(ok(), "orders", page(ordersOf(customer(p)), p));
            case "GetCustomerOrderDetails":
                return put(ok(), "order", order(p));
            case "GetMessage":
                customer(p);
                return put(ok(), "messages", page(data.messages, p));
            case "ApplyOrderGuarder":
                order(p).guarderPhone = text(p, "guarderPhone").replaceAll("^,+|,+$", "");
                return ok();
            case "CustomerAlarm":
                return customerAlarm(order(p));
            case "TakeAlarmPhoto":
                return takeAlarmPhoto(order(p));
            case "GetGuarderOrder":
                return getGuarderOrder(p);
            case "GetTrackInfo":
                return getTrackInfo(p);
            case "GetCarInfo":
                return put(ok(), "carInfo", carInfo(car(text(p, "carNo"))));
            default:
                return null;
        }
    }

    // ---- customers

    private void sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
    }

    /** The customer with this mobile once the code is the one last sent or their credential. */
    private Customer logIn(String mobile, String code) {
        Customer c = customers.get(mobile);
        if (!code.equals(codes.get(mobile)) && (c == null || !code.equals(c.code))) {
            throw new Refusal("验证码错误");
        }
        if (c == null) {
            c = newCustomer(mobile);
        }
        c.code = code;
        return c;
    }

    private Customer newCustomer(String mobile) {
        Customer c = new Customer();
        c.mobile = mobile;
        c.info = data.newCustomer.deepCopy();
        long now = System.currentTimeMillis();
        for (Coupon template : data.coupons) {
            Coupon coupon = gson.fromJson(gson.toJson(template), Coupon.class);
            coupon.couponNumber = nextCoupon++;
            int days = template.validDays == null ? 30 : template.validDays;
            coupon.validFrom = Simulator.format(days < 0 ? now + (days - 30) * DAY_MS : now);
            coupon.validUntil = Simulator.format(now + days * DAY_MS);
            coupon.validDays = null;
            c.coupons.add(coupon);
        }
        customers.put(mobile, c);
        System.out.println("new customer " + mobile);
        return c;
    }

    private JsonObject login(Customer c) {
        JsonObject r = ok();
        r.add("customerInfo", c.info.deepCopy());
        Order current = null;
        JsonArray future = new JsonArray();
        for (Order o : ordersOf(c)) {
            if (o.orderType == 0 && current == null && Arrays.asList(2, 3, 8, 20, 24).contains(o.orderStatus)) {
                current = o;
            } else if (o.orderType != 0 && o.orderStatus == 8) {
                JsonObject f = new JsonObject();
                f.add("orderInfo", gson.toJsonTree(o));
                f.add("carInfo", carInfo(o.car));
                f.add("driverInfo", o.car == null ? null : gson.toJsonTree(o.car.driver));
                future.add(f);
            }
        }
        if (current != null) {
            put(r, "currentOrder", current);
            r.add("carInfo", carInfo(current.car));
            r.add("driverInfo", current.car == null ? null : gson.toJsonTree(current.car.driver));
        }
        r.add("futureOrders", future);
        r.addProperty("alpNotifyUrl", serviceUrl + "AliPayNotify.do");
        r.addProperty("wxNotifyUrl", serviceUrl + "WeiXinPayNotify.do");
        r.addProperty("replaceMdtphone", data.replaceMdtphone);
        r.addProperty("mobile", c.mobile);
        return r;
    }

    private JsonObject thirdPartLogin(JsonObject p) {
        Customer c = accounts.get(number(p, "platform", 0) + ":" + text(p, "uid"));
        JsonObject r = c == null ? ok() : login(c);
        r.addProperty("isBindMobile", c == null ? 0 : 1);
        return r;
    }

    private JsonObject bindMobile(JsonObject p) {
        Customer c = logIn(text(p, "mobile"), text(p, "verifyCode"));
        JsonObject user = p.getAsJsonObject("userInfo");
        if (user != null) {
            accounts.put(number(user, "platform", 0) + ":" + text(user, "uid"), c);
            if (nickName(c).isEmpty() && user.has("name")) {
                c.info.add("nickName", user.get("name"));
                c.info.add("gender", user.get("gender"));
            }
        }
        return login(c);
    }

    private JsonObject changeMobile(JsonObject p) {
        Customer c = customer(p);
        String newMobile = text(p, "newMobile");
        if (customers.containsKey(newMobile)) {
            throw new Refusal("该手机号已被注册");
        }
        changes.put(newMobile, c.mobile);
        sendCode(newMobile);
        return ok();
    }

    /** Moves the customer to the new mobile; the request may name the new or the old one. */
    private JsonObject verifyMobile(JsonObject p) {
        String mobile = text(p, "mobile");
        String newMobile = changes.containsKey(mobile) ? mobile : null;
        for (Map.Entry<String, String> e : changes.entrySet()) {
            if (newMobile == null && e.getValue().equals(mobile)) {
                newMobile = e.getKey();
            }
        }
        if (newMobile == null) {
            throw new Refusal("请先获取验证码");
        }
        if (!text(p, "verifyCode").equals(codes.get(newMobile))) {
            throw new Refusal("验证码错误");
        }
        String oldMobile = changes.remove(newMobile);
        Customer c = customers.remove(oldMobile);
        if (c == null) {
            throw new Refusal("用户不存在");
        }
        // the credential goes with the customer: the old mobile's code no longer logs in
        codes.remove(oldMobile);
        c.mobile = newMobile;
        customers.put(newMobile, c);
        System.out.println("customer moved to " + newMobile);
        return ok();
    }

    private JsonObject feedBack(JsonObject p) {
        String line = customer(p).mobile + " (type " + number(p, "type", 0) + "): " + text(p, "content");
        feedback.add(line);
        System.out.println("feedback from " + line);
        return ok();
    }

    // ---- cars and orders

    private JsonObject getLine() {
        List<JsonObject> lines = new ArrayList<JsonObject>();
        for (JsonObject line : data.lines) {
            JsonObject l = line.deepCopy();
            JsonElement lineId = l.remove("lineId");
            for (JsonObject info : data.lineInfo) {
                if (info.get("id").equals(lineId)) {
                    l.add("lineInfo", info);
                }
            }
            lines.add(l);
        }
        return put(put(ok(), "lineInfo", data.lineInfo), "lines", lines);
    }

    private JsonObject getUsableCars(JsonObject p) {
        double lat = decimal(p, "lat"), lon = decimal(p, "lon");
        double radius = p.has("radius") && decimal(p, "radius") > 0 ? decimal(p, "radius") : DEFAULT_RADIUS;
        JsonArray cars = new JsonArray();
        for (Car car : data.cars) {
            if (car.order == null && Simulator.distance(lat, lon, car.lat, car.lon) <= radius) {
                cars.add(carInfo(car));
            }
        }
        return put(ok(), "cars", cars);
    }

    private JsonObject createOrder(JsonObject p) {
        Customer c = customer(p);
        Order o = new Order();
        o.orderId = nextOrderId++;
        o.customer = c;
        o.carType = number(p, "carType", 1);
        o.orderType = number(p, "orderType", 0);
        o.userType = number(p, "userType", 0);
        o.orderTime = p.has("orderTime") ? Simulator.parse(text(p, "orderTime")) : System.currentTimeMillis();
        o.pickupPlace = opt(p, "orderAddrName");
        o.destPlace = opt(p, "destAddrName");
        o.orderLat = decimal(p, "orderLat");
        o.orderLon = decimal(p, "orderLon");
        o.destLat = decimal(p, "destLat");
        o.destLon = decimal(p, "destLon");
        o.orderTel = opt(p, "userMobile").isEmpty() ? c.mobile : opt(p, "userMobile");
        o.customerPhone = o.orderTel;
        o.customerName = nickName(c).isEmpty() ? c.mobile : nickName(c);
        o.isInstead = number(p, "isInstead", 0);
        o.simpleMsg = opt(p, "remarks");
        o.tip = number(p, "tip", 0);
        // the app reads CurrentOrder.serviceCost back as the tip it added (CustomerLoginAction)
        o.serviceCost = o.tip;
        o.isShared = number(p, "isShared", 0);
        o.booking = o.orderType == 0 ? 0 : 1;
        o.guarderPhone = "";
        // the app may send the chooser's whole line "carNo, model, company, distance"
        o.wantedCar = opt(p, "carNo").split(",")[0].trim();
        orders.put(o.orderId, o);
        System.out.println("order " + o.orderId + " from " + c.mobile + ": car type " + o.carType
                + ", order type " + o.orderType + ", " + o.pickupPlace + " -> " + o.destPlace);
        simulator.start(o, System.currentTimeMillis());
        JsonObject r = ok();
        r.addProperty("orderId", o.orderId);
        return r;
    }

    private JsonObject tracking(Order o) {
        JsonObject r = ok();
        JsonObject status = new JsonObject();
        status.addProperty("orderStatus", o.orderStatus);
        r.add("orderStatus", status);
        put(r, "dispatchInfo", o.dispatch);
        if (o.car != null) {
            r.add("carInfo", carInfo(o.car));
            put(r, "driverInfo", o.car.driver);
        }
        return put(r, "feeInfo", o.fee);
    }

    private JsonObject cancelOrder(JsonObject p) {
        Order o = order(p);
        if (!Arrays.asList(2, 3, 8).contains(o.orderStatus)) {
            throw new Refusal(o.orderStatus == 11 ? "订单已取消" : "订单当前不能取消");
        }
        if (o.car != null && o.car.order == o) {
            o.car.order = null;
        }
        o.reason = number(p, "reason", 0);
        System.out.println("order " + o.orderId + ": status " + o.orderStatus + " -> 11 (cancelled, reason " + o.reason + ")");
        o.orderStatus = 11;
        return ok();
    }

    /** Advances one order, or every running order when orderId is null; answers the orders moved. */
    synchronized JsonObject advance(Long orderId) {
        if (orderId != null && !orders.containsKey(orderId)) {
            throw new Refusal("订单不存在");
        }
        JsonArray moved = new JsonArray();
        for (Order o : orders.values()) {
            if ((orderId == null || o.orderId == orderId) && simulator.advance(o, System.currentTimeMillis())) {
                JsonObject m = new JsonObject();
                m.addProperty("orderId", o.orderId);
                m.addProperty("orderStatus", o.orderStatus);
                moved.add(m);
            }
        }
        JsonObject r = ok();
        r.add("orders", moved);
        return r;
    }

    synchronized void tick() {
        simulator.tick(orders.values(), System.currentTimeMillis());
    }

    // ---- payment, coupons, rating

    private JsonObject getAliPayInfo(JsonObject p) {
        Order o = order(p);
        double amount = number(p, "amount", 0) / 100.0;
        String couponId = opt(p, "couponId");
        o.couponId = null;
        if (!couponId.isEmpty()) {
            Coupon coupon = coupon(o.customer, couponId);
            if (coupon == null || !valid(coupon)) {
                throw new Refusal("优惠券不可用");
            }
            o.couponId = couponId;
            amount = coupon.type == 1 ? Math.max(0, amount - coupon.amount) : amount * coupon.discount;
        }
        String info = "app_id=etrip&out_trade_no=" + o.orderId + "&total_amount=" + String.format(Locale.ROOT, "%.2f", amount)
                + "&subject=" + o.pickupPlace + "-" + o.destPlace + (o.couponId == null ? "" : "&coupon_id=" + o.couponId);
        JsonObject r = ok();
        r.addProperty("aliPayInfo", info);
        return r;
    }

    private JsonObject getWeiXinPrePayId(JsonObject p) {
        Order o = order(p);
        o.prePayId = "wx" + o.orderId + "x" + number(p, "amount", 0) + "x" + Long.toHexString(random.nextLong() >>> 16);
        JsonObject r = ok();
        r.addProperty("prePayId", o.prePayId);
        return r;
    }

    private JsonObject paySuccess(JsonObject p) {
        Order o = order(p);
        if (o.orderStatus != 24 && o.orderStatus != 9) {
            throw new Refusal("订单当前不能支付");
        }
        if (o.orderStatus == 24) {
            o.payment = decimal(p, "payment");
            o.payType = number(p, "payType", 1);
            Coupon coupon = o.couponId == null ? null : coupon(o.customer, o.couponId);
            if (coupon != null) {
                coupon.state = 2;
            }
            System.out.println("order " + o.orderId + ": paid " + o.payment + " (pay type " + o.payType
                    + (coupon == null ? "" : ", coupon " + coupon.couponNumber) + "), status 24 -> 9");
            o.orderStatus = 9;
        }
        return ok();
    }

    private JsonObject getUserCoupons(JsonObject p) {
        int type = number(p, "type", 0);
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon coupon : customer(p).coupons) {
            if (type == 0 || valid(coupon) == (type == 1)) {
                list.add(coupon);
            }
        }
        return put(ok(), "coupons", page(list, p));
    }

    private JsonObject evaluateOrder(JsonObject p) {
        Order o = order(p);
        o.evaluation = number(p, "evaluation", 0);
        o.evaluateTags = opt(p, "evaluateTags");
        o.feedBack = opt(p, "feedBack");
        System.out.println("order " + o.orderId + ": rated " + o.evaluation + " " + o.evaluateTags + " " + o.feedBack);
        return ok();
    }

    private Coupon coupon(Customer c, String number) {
        for (Coupon coupon : c.coupons) {
            if (String.valueOf(coupon.couponNumber).equals(number)) {
                return coupon;
            }
        }
        return null;
    }

    private static boolean valid(Coupon coupon) {
        return coupon.state == 1 && Simulator.parse(coupon.validUntil) > System.currentTimeMillis();
    }

    // ---- guardian

    private JsonObject customerAlarm(Order o) {
        o.isAlarm = 1;
        System.out.println("ALARM on order " + o.orderId + " (car " + o.carNo + ")");
        return ok();
    }

    private JsonObject takeAlarmPhoto(Order o) {
        String path = "/photos/" + o.orderId + "-" + ++o.photos + ".png";
        o.alarmPhoto = o.alarmPhoto == null ? path : o.alarmPhoto + "," + path;
        System.out.println("order " + o.orderId + ": photo " + path);
        return ok();
    }

    /** Whether a photo with this path was taken. */
    synchronized boolean hasPhoto(String path) {
        for (Order o : orders.values()) {
            if (o.alarmPhoto != null && Arrays.asList(o.alarmPhoto.split(",")).contains(path)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject getGuarderOrder(JsonObject p) {
        String mobile = text(p, "mobile");
        List<Order> list = new ArrayList<Order>();
        for (Order o : newestFirst()) {
            if (Arrays.asList(o.guarderPhone.split(",")).contains(mobile)) {
                list.add(o);
            }
        }
        return put(ok(), "orders", page(list, p));
    }

    private JsonObject getTrackInfo(JsonObject p) {
        Car car = car(text(p, "carNo"));
        long start = Simulator.parse(text(p, "startTime"));
        long end = Simulator.parse(text(p, "endTime")) + 999;
        List<Track> track = new ArrayList<Track>();
        for (Track t : car.track) {
            if (t.at >= start && t.at <= end) {
                track.add(t);
            }
        }
        return put(ok(), "trackInfo", track);
    }

    // ---- helpers

    synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    synchronized List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    private Customer customer(JsonObject p) {
        Customer c = customers.get(text(p, "mobile"));
        if (c == null) {
            throw new Refusal("用户不存在，请先登录");
        }
        return c;
    }

    private static String nickName(Customer c) {
        JsonElement name = c.info.get("nickName");
        return name == null || name.isJsonNull() ? "" : name.getAsString();
    }

    private Order order(JsonObject p) {
        Order o = orders.get((long) decimal(p, "orderId"));
        if (o == null) {
            throw new Refusal("订单不存在");
        }
        return o;
    }

    private Car car(String carNo) {
        for (Car car : data.cars) {
            if (car.carNo.equalsIgnoreCase(carNo)) {
                return car;
            }
        }
        throw new Refusal("车辆不存在");
    }

    private JsonElement carInfo(Car car) {
        if (car == null) {
            return null;
        }
        JsonObject info = gson.toJsonTree(car).getAsJsonObject();
        info.remove("driver");
        return info;
    }

    private List<Order> newestFirst() {
        List<Order> list = new ArrayList<Order>(orders.values());
        Collections.reverse(list);
        return list;
    }

    private List<Order> ordersOf(Customer c) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : newestFirst()) {
            if (o.customer == c) {
                list.add(o);
            }
        }
        return list;
    }

    /** Page "page" (from 1) of "pageSize" items; everything when no page size is sent. */
    private static <T> List<T> page(List<T> all, JsonObject p) {
        int size = number(p, "pageSize", 0);
        if (size <= 0) {
            return all;
        }
        int from = Math.max(0, number(p, "page", 1) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static String text(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || e.isJsonNull() || e.getAsString().trim().isEmpty()) {
            throw new Refusal("缺少参数: " + key);
        }
        return e.getAsString().trim();
    }

    /** An optional text, "" when not sent. */
    private static String opt(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static double decimal(JsonObject p, String key) {
        return Double.parseDouble(text(p, key));
    }

    private static int number(JsonObject p, String key, int otherwise) {
        return p.has(key) && !p.get(key).isJsonNull() ? (int) decimal(p, key) : otherwise;
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("errCode", 0);
        r.addProperty("errMsg", "");
        return r;
    }

    private JsonObject put(JsonObject r, String key, Object value) {
        if (value != null) {
            r.add(key, gson.toJsonTree(value));
        }
        return r;
    }

    /** Copies the fields of from into to. */
    private static JsonObject with(JsonObject to, JsonObject from) {
        if (from == null) {
            throw new Refusal("缺少参数: customerInfo");
        }
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue());
        }
        return to;
    }
}
