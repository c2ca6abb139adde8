package net.dorlevik.etrip.enums;

/**
 * Where the passenger's current order stands, as OrderManager keeps it.
 */
public enum AppStatus {
    /** 无订单 */
    DEFAULT,
    /** 已取消等待后可重新下单 */
    NORMAL_READY,
    /** 正在寻找车辆 */
    COMMON_SEARCHING_FOR_CAR,
    /** 已派车 */
    CAR_BIDDED,
    /** 已上车 */
    GET_ON,
    /** 待支付 */
    PAYING,
    /** 已完成 */
    FINISH
}
