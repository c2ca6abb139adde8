/*
 * Gives RecyclerAdapter holders for past orders. The service type, status text and status colour
 * come from MonitoringAdapter's static helpers, so both order lists turn the same codes into the
 * same labels. Time, places and amount are copied from the HistoryOrder as they are.
 */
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
            // Car type and status are boxed and may be null; a null is passed to the helpers as 0,
            // because unboxing it would throw NullPointerException.
            Integer carType = item.getCarType();
            order_type.setText(MonitoringAdapter.getOrderType(getContext(), carType == null ? 0 : carType));
            Integer status = item.getOrderStatus();
            order_status.setText(MonitoringAdapter.getOrderStatus(getContext(), status == null ? 0 : status));
            // The helper's result is used as a colour resource id and resolved through
            // ContextCompat.
            order_status.setTextColor(ContextCompat.getColor(getContext(), MonitoringAdapter.getStatusColor(status == null ? 0 : status)));
            order_time.setText(item.getGetOnTime());
            order_origin.setText(item.getPickupPlace());
            order_terminal.setText(item.getDestPlace());
            // Whatever getAmount returns is turned into text, with the unit string appended.
            order_amount.setText(item.getAmount() + getContext().getString(R.string.amount_unit));
        }

        @Override
        public void onInitializeView() {
            super.onInitializeView();
            // These lookups must run before setData, which uses the fields without null checks.
            order_type = (TextView) findViewById(R.id.order_type);
            order_status = (TextView) findViewById(R.id.order_status);
            order_time = (TextView) findViewById(R.id.order_time);
            order_origin = (TextView) findViewById(R.id.order_origin);
            order_terminal = (TextView) findViewById(R.id.order_terminal);
            order_amount = (TextView) findViewById(R.id.order_amount);
        }
    }
}
