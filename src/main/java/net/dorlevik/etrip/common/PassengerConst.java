package net.dorlevik.etrip.common;

import net.dorlevik.etrip.vo.CustomerInfo;

/**
 * The logged-in passenger's state, shared by the screens and both request stacks.
 */
public class PassengerConst {

    /** 登录手机号与验证码（自动登录时重放） */
    public static String mobile;
    public static String verifyCode;
    /** 修改手机号时的新号码 */
    public static String mobileTemporary;

    /** 地图中心（起点），百度坐标 BD-09 */
    public static double lat;
    public static double lon;
    /** 当前城市，来自定位结果 */
    public static String curCity;
    /** 查询附近车辆的半径（米） */
    public static int radius = 5000;

    public static CustomerInfo customerInfo;
    /** 修改中的客户信息，服务器确认后才成为 customerInfo */
    public static CustomerInfo customerInfoTemporary;

    /** 自动登录（从启动页）进行中 */
    public static boolean recovery;
    /** 司机电话用车载终端号码代替 */
    public static boolean replaceMdtPhone;
}
