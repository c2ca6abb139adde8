package net.dorlevik.etrip.common;

/**
 * App-wide settings. The server address comes from the system property "etrip.server"
 * ("host:port"); LoginActivity.resetIp and tests may change it, then call ApiRequest.reset().
 */
public class Constants {

    public static String SERVICE_IP = System.getProperty("etrip.server", "localhost:8090");
    public static String SERVICE_URL = "http://" + SERVICE_IP + "/AppService/";

    /** 订单跟踪间隔（毫秒） */
    public static long ORDER_TRACKING_INTERVAL = 5000;
    /** 获取可用车辆间隔（毫秒） */
    public static Long USABLE_CARS_INTERVAL = 10000L;

    /** SharedPreferences key: the guide pages have not been passed yet */
    public static final String isFirstOpen = "isFirstOpen";

    /** 支付宝异步通知地址，登录时由服务器下发 */
    public static String alpNotifyUrl;
}
