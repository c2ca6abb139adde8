package net.dorlevik.etrip.vo;

/**
 * An order's status code (see enums.OrderStatus).
 */
public class OrderStatusInfo {
    private int orderStatus;

    public int getOrderStatus() {
        return orderStatus;
    }
}
