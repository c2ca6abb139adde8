package net.dorlevik.etrip.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.BaseViewHolder;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.RecyclerAdapter;
import net.dorlevik.etrip.vo.HistoryOrder;

/**
 * Binds HistoryOrder items to item_order rows: service, status, get-on time, route and amount.
 */
public class OrderAdapter extends RecyclerAdapter<HistoryOrder> {
    public OrderAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<HistoryOrder> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new OrderHolder(parent);
    }

    private class OrderHolder extends BaseViewHolder<HistoryOrder> {
        private TextView order_type;
        private TextView order_status;
        private TextView order_time;
        private TextView order_origin;
        private TextView order_terminal;
        private TextView order_amount;

        OrderHolder(ViewGroup parent) {
            super(parent, R.layout.item_order);
        }

        @Override
        public void setData(HistoryOrder item) {
            super.setData(item);
            Integer carType = item.getCarType();
            order_type.setText(getOrderType(carType == null ? 0 : carType));
            Integer status = item.getOrderStatus();
            order_status.setText(getOrderStatus(status == null ? 0 : status));
            order_status.setTextColor(ContextCompat.getColor(getContext(), getStatusColor(status == null ? 0 : status)));
            order_time.setText(item.getGetOnTime());
            order_origin.setText(item.getPickupPlace());
            order_terminal.setText(item.getDestPlace());
            order_amount.setText(item.getAmount() + getContext().getString(R.string.amount_unit));
        }

        @Override
        public void onInitializeView() {
            super.onInitializeView();
            order_type = (TextView) findViewById(R.id.order_type);
            order_status = (TextView) findViewById(R.id.order_status);
            order_time = (TextView) findViewById(R.id.order_time);
            order_origin = (TextView) findViewById(R.id.order_origin);
            order_terminal = (TextView) findViewById(R.id.order_terminal);
            order_amount = (TextView) findViewById(R.id.order_amount);
        }

        /**
         * The service of a car type code; codes of one service share its label.
         */
        private String getOrderType(int carType) {
            switch (carType) {
                case 1:
                    return getContext().getString(R.string.main_taxi_btn);
                case 2:
                case 3:
                case 4:
                    return getContext().getString(R.string.main_car_btn);
                case 5:
                case 6:
                case 7:
                    return getContext().getString(R.string.main_truck_btn);
                case 8:
                case 9:
                case 10:
                    return getContext().getString(R.string.main_intercity_btn);
                case 11:
                    return getContext().getString(R.string.main_instead_btn);
                case 12:
                    return getContext().getString(R.string.main_charter_bus_btn);
                case 13:
                case 14:
                case 15:
                    return getContext().getString(R.string.main_rental_btn);
                default:
                    return "";
            }
        }

        /**
         * Codes 10, 11, 12 and 15 are canceled, 9, 21 and 22 finished, any other running.
         */
        private String getOrderStatus(int state) {
            switch (state) {
                case 10:
                case 11:
                case 12:
                case 15:
                    return getContext().getString(R.string.order_canceled);
                case 9:
                case 21:
                case 22:
                    return getContext().getString(R.string.order_finished);
                default:
                    return getContext().getString(R.string.order_running);
            }
        }

        private int getStatusColor(int state) {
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
}
