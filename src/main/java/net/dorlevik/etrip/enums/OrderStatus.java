package net.dorlevik.etrip.enums;

/**
 * An order's status as the server reports it (OrderStatusInfo.orderStatus).
 */
public enum OrderStatus {
    /** 等待派车 */
    WAITINGCARS(2, 3),
    /** 已派车 */
    DISPATCHED(8),
    /** 乘客已上车 */
    CUSTOMER_GOTON(20),
    /** 待支付 */
    PAYING(24),
    /** 已完成 */
    COMPLATED(9),
    /** 取消中 */
    CANCELLING(10),
    /** 已确认取消 */
    CANCEL_CONFIRMED(11),
    /** 已释放 */
    FREEED(12),
    /** 无车应答 */
    NOCAR_FOUND(15);

    private final int[] codes;

    OrderStatus(int... codes) {
        this.codes = codes;
    }

    /**
     * The status for a server code, or null for a code not listed.
     */
    public static OrderStatus valueOf(int code) {
        for (OrderStatus status : values()) {
            for (int c : status.codes) {
                if (c == code) {
                    return status;
                }
            }
        }
        return null;
    }
}
