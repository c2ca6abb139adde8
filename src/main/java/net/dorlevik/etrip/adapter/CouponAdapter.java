/*
 * Binds coupon records to rows of a refreshable list: the adapter builds one CouponHolder per row,
 * the holder looks up its five views in onInitializeView, and setData fills them from a
 * CouponInfo. Three helper methods turn the coupon's value, validity window and use conditions
 * into display strings. setData then picks the status badge and text colours from the coupon state
 * and its end time. setData reads the view fields, so it depends on onInitializeView having run
 * first for that holder.
 */
package net.dorlevik.etrip.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Locale;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.utils.DateUtil;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.BaseViewHolder;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.RecyclerAdapter;
import net.dorlevik.etrip.vo.CouponInfo;

public class CouponAdapter extends RecyclerAdapter<CouponInfo> {
    public CouponAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<CouponInfo> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder and layout, so viewType is ignored.
        return new CouponHolder(parent);
    }
    /**
     * The view fields below stay null until onInitializeView assigns them.
     */
    private class CouponHolder extends BaseViewHolder<CouponInfo> {
        private TextView order_type;
        private TextView value;
        private TextView valid_date;
        private TextView use_conditions;
        private ImageView coupon_state;

        CouponHolder(ViewGroup parent) {
            super(parent, R.layout.item_coupon);
        }

        @Override
        public void setData(CouponInfo item) {
            String orderTypeText;
            // Available order types 1, 2 and 3 get their own labels; any other value, including 0,
            // falls back to the default label.
            switch (item.getAvailableOrderType()) {
                case 1:
                    orderTypeText = getContext().getString(R.string.coupon_taxi);
                    break;
                case 2:
                    orderTypeText = getContext().getString(R.string.coupon_car);
                    break;
                case 3:
                    orderTypeText = getContext().getString(R.string.coupon_instead);
                    break;
                default:
                    orderTypeText = getContext().getString(R.string.coupon_default);
                    break;
            }
            order_type.setText(orderTypeText);
            value.setText(formatValue(item));
            valid_date.setText(formatValidDate(item));
            use_conditions.setText(formatUseConditions(item));

            // State 1 is shown as active unless its end time has passed. State 2 gets the used
            // badge. Every other state is greyed out with no badge.
            if (item.getState() == 1) {
                // An empty validUntil means the coupon never counts as expired. Otherwise the end
                // time is parsed with the full timestamp pattern and compared with now. Because
                // the test is <=, a coupon whose end equals the current millisecond already shows
                // as expired.
                if (!TextUtils.isEmpty(item.getValidUntil()) && DateUtil.getTime(item.getValidUntil(), "yyyy-MM-dd HH:mm:ss") <= System.currentTimeMillis()) {
                    coupon_state.setVisibility(View.VISIBLE);
                    coupon_state.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_coupon_expired));
                    value.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                    order_type.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                } else {
                    // Each branch sets visibility and both colours, because holders are reused for
                    // other rows; skipping a setter would leave the badge or grey text from the
                    // previously bound coupon.
                    coupon_state.setVisibility(View.GONE);
                    value.setTextColor(ContextCompat.getColor(getContext(), R.color.text_red));
                    order_type.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
                }
            } else if (item.getState() == 2) {
                coupon_state.setVisibility(View.VISIBLE);
                coupon_state.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_coupon_used));
                value.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                order_type.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
            } else {
                coupon_state.setVisibility(View.GONE);
                value.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                order_type.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
            }
        }

        @Override
        public void onInitializeView() {
            order_type = (TextView) findViewById(R.id.order_type);
            value = (TextView) findViewById(R.id.value);
            valid_date = (TextView) findViewById(R.id.valid_date);
            use_conditions = (TextView) findViewById(R.id.use_conditions);
            coupon_state = (ImageView) findViewById(R.id.coupon_state);
        }

        private String formatValidDate(CouponInfo item) {
            // With neither bound set there is nothing to show, so the row gets an empty string
            // rather than a lone expiry-date label.
            if (TextUtils.isEmpty(item.getValidFrom()) && TextUtils.isEmpty(item.getValidUntil()))
                return "";
            StringBuilder validDateBuilder = new StringBuilder();
            validDateBuilder.append(getContext().getString(R.string.coupon_expiry_date));
            // The four cases are: only a start, which gives label + valid_from(start); both
            // bounds, which gives label + start + valid_until(end); only an end, which gives label
            // + valid_until(end). Every date is reduced from "yyyy-MM-dd HH:mm:ss" to
            // "yyyy-MM-dd", so 2020-01-05 08:30:00 shows as 2020-01-05.
            if (!TextUtils.isEmpty(item.getValidFrom()) && TextUtils.isEmpty(item.getValidUntil()))
                validDateBuilder.append(String.format(Locale.getDefault(), getContext().getString(R.string.valid_from), DateUtil.formatDate(item.getValidFrom(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")));
            else if (!TextUtils.isEmpty(item.getValidFrom()) && !TextUtils.isEmpty(item.getValidUntil())) {
                validDateBuilder.append(DateUtil.formatDate(item.getValidFrom(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                validDateBuilder.append(String.format(Locale.getDefault(), getContext().getString(R.string.valid_until), DateUtil.formatDate(item.getValidUntil(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")));
            } else if (TextUtils.isEmpty(item.getValidFrom()) && !TextUtils.isEmpty(item.getValidUntil())) {
                validDateBuilder.append(String.format(Locale.getDefault(), getContext().getString(R.string.valid_until), DateUtil.formatDate(item.getValidUntil(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")));
            }
            return validDateBuilder.toString();
        }

        private String formatUseConditions(CouponInfo item) {
            StringBuilder useConditionsBuilder = new StringBuilder();
            // A minimum order amount of 0 means no condition, so that line is left out.
            if (item.getMinOrderAmount() != 0)
                useConditionsBuilder.append(String.format(Locale.getDefault(), getContext().getString(R.string.min_order_amount), item.getMinOrderAmount()));

            if (!TextUtils.isEmpty(item.getAvailablePeriod())) {
                // The newline is added only when the minimum-amount line already exists, so a
                // coupon with just a period has no leading blank line. With neither condition the
                // result is an empty string.
                if (useConditionsBuilder.length() > 0)
                    useConditionsBuilder.append("\n");
                useConditionsBuilder.append(String.format(Locale.getDefault(), getContext().getString(R.string.available_period), item.getAvailablePeriod()));
            }
            return useConditionsBuilder.toString();
        }

        private String formatValue(CouponInfo item) {
            // Type 1 is a fixed amount shown as amount plus unit; type 2 is a discount rate. A
            // zero amount or discount, or any other type, gives an empty string.
            if (item.getType() == 1 && item.getAmount() != 0) {
                return item.getAmount() + getContext().getString(R.string.amount_unit);
            } else if (item.getType() == 2 && item.getDiscount() != 0) {
                // In the simplified Chinese locale the rate is shown times ten with one decimal:
                // 0.85 becomes "8.5".
                if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                    return new DecimalFormat("0.0").format(item.getDiscount() * 10) + getContext().getString(R.string.discount_unit);
                } else {
                    // Elsewhere the rate is shown as the percentage taken off, rounded to a whole
                    // number: 0.85 becomes 100 - 85 = "15".
                    return new DecimalFormat("0").format(100 - item.getDiscount() * 100) + getContext().getString(R.string.discount_unit);
                }
            } else
                return "";
        }
    }
}
