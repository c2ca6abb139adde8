/*
 * Shows a list of monitored orders, one MonitoringHolder per row, and maps numeric order codes to
 * labels and colours. setData fills the texts from a GuarderOrders record. It uses getOrderStatus
 * and getStatusColor, which group status codes the same way, so the text and its colour always
 * agree. Which of the price and appointment texts stays visible depends on whether the order is a
 * booking and on the status text that was just set.
 */
package net.dorlevik.etrip.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.BaseViewHolder;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.RecyclerAdapter;
import net.dorlevik.etrip.vo.GuarderOrders;

public class MonitoringAdapter extends RecyclerAdapter<GuarderOrders> {
    public MonitoringAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<GuarderOrders> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MonitoringHolder(parent);
    }

    private class MonitoringHolder extends BaseViewHolder<GuarderOrders> {
        private TextView order_type;
        private TextView order_phone;
        private TextView order_status;
        private TextView order_origin;
        private TextView order_terminal;
        private TextView order_price;
        private TextView order_appointment;
        private TextView plate_number;
        public MonitoringHolder(ViewGroup parent) {
            super(parent, R.layout.item_monitoring);
        }

        @Override
        public void setData(GuarderOrders item) {
            // The base holder gets the record before this holder fills its own views, which
            // onInitializeView has already looked up.
            super.setData(item);
            plate_number.setText(item.getCarNo());
            // The order_type view is filled with the customer name, not with a type label.
            order_type.setText(item.getCustomerName());
            order_phone.setText(item.getCustomerPhone());
            order_status.setText(getOrderStatus(getContext(), item.getOrderStatus()));
            order_status.setTextColor(ContextCompat.getColor(getContext(), getStatusColor(item.getOrderStatus())));
            order_origin.setText(item.getPickupPlace());
            order_terminal.setText(item.getDestPlace());
            // A booking (value 1) that has not reached a finished state (9, 21 or 22) hides the
            // pick-up time and uses the appointment text for the finish time. All other orders
            // show the pick-up time in order_price.
            if (item.getBooking() == 1 && item.getOrderStatus() != 9 && item.getOrderStatus() != 21 && item.getOrderStatus() != 22) {
                order_price.setVisibility(View.GONE);
                order_appointment.setVisibility(View.VISIBLE);
                order_appointment.setText(item.getFinishTime());
            } else {
                order_price.setVisibility(View.VISIBLE);
                order_appointment.setVisibility(View.VISIBLE);
                order_price.setText(item.getGetOnTime());
                order_appointment.setText(item.getFinishTime());
            }
            // This check runs last, so it alone decides whether the appointment text is visible.
            // The status text equals order_finished only for states 9, 21 and 22, so an unfinished
            // booking ends up with both order_price and order_appointment hidden.
            if (order_status.getText().equals(getContext().getString(R.string.order_finished)))
                order_appointment.setVisibility(View.VISIBLE);
            else
                order_appointment.setVisibility(View.GONE);
        }

        @Override
        public void onInitializeView() {
            super.onInitializeView();
            order_type = (TextView) findViewById(R.id.order_type);
            order_phone = (TextView) findViewById(R.id.order_phone);
            order_status = (TextView) findViewById(R.id.order_status);
            order_origin = (TextView) findViewById(R.id.order_origin);
            order_terminal = (TextView) findViewById(R.id.order_terminal);
            order_price = (TextView) findViewById(R.id.order_price);
            order_appointment = (TextView) findViewById(R.id.order_appointment);
            plate_number = (TextView) findViewById(R.id.plate_number);
        }
    }

    /**
     * Groups car-type codes 1 to 15 into seven service labels, for example 5, 6 and 7 all map to
     * the truck label. Any other code returns an empty string.
     */
    static String getOrderType(Context context, int carType) {
        switch (carType) {
            case 1:
                return context.getString(R.string.main_taxi_btn);
            case 2:
            case 3:
            case 4:
                return context.getString(R.string.main_car_btn);
            case 5:
            case 6:
            case 7:
                return context.getString(R.string.main_truck_btn);
            case 8:
            case 9:
            case 10:
                return context.getString(R.string.main_intercity_btn);
            case 11:
                return context.getString(R.string.main_instead_btn);
            case 12:
                return context.getString(R.string.main_charter_bus_btn);
            case 13:
            case 14:
            case 15:
                return context.getString(R.string.main_rental_btn);
            default:
                return "";
        }
    }

    /**
     * Codes 10, 11, 12 and 15 are cancelled, and 9, 21 and 22 are finished. Every other code,
     * including unknown ones, counts as running.
     */
    public static String getOrderStatus(Context context, int state) {
        switch (state) {
            case 10:
            case 11:
            case 12:
            case 15:
                return context.getString(R.string.order_canceled);
            case 9:
            case 21:
            case 22:
                return context.getString(R.string.order_finished);
            default:
                return context.getString(R.string.order_running);
        }
    }

    /**
     * Returns a colour resource id, not a colour; the caller resolves it. The grey set is the
     * union of the cancelled and finished codes in getOrderStatus, so only running orders are
     * green.
     */
    static int getStatusColor(int state) {
        switch (state) {
            case 10:
            case 11:
            case 12:
            case 15:
            case 9:
            case 21:
            case 22:
                return R.color.text_gray;
            default:
                return R.color.text_green;
        }
    }
}
