/*
 * Takes an order four steps to the pay panel and pays through the Alipay and WeChat SDKs, whose
 * outcomes are set by PayTask.testResultStatus and WXAPIFactory.testErrCode. It then checks the
 * server's payment record and the screen's rating view. A payment goes through only when the SDK
 * reports success; other results leave the order at status 24 with the pay panel still up. The
 * coupon test feeds the coupon list and chooser results back into the order screen and checks the
 * amount shown.
 */
package net.dorlevik.etrip;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.dorlevik.etrip.activity.CouponActivity;
import net.dorlevik.etrip.activity.OrderActivity;
import net.dorlevik.etrip.enums.AppStatus;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.view.MyRatingBar;
import net.dorlevik.etrip.view.evaluationtag.TagListView;
import net.dorlevik.etrip.view.refreshrecyclerview.RefreshRecyclerView;
import net.dorlevik.etrip.vo.CouponInfo;
import net.dorlevik.etrip.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay by Alipay or WeChat, with or without a coupon, then rate the trip. */
public class PayTest extends OrderScreenBase {

    @After
    public void unpaidAgain() {
        // Both switches are static, so clearing them after each test keeps one test's outcome from
        // reaching the next.
        PayTask.testResultStatus = null;
        WXAPIFactory.testErrCode = null;
    }

    /** The order screen at the pay panel; answers the fare in yuan. */
    private double paying(OrderActivity order) throws Exception {
        waitUntil(() -> shown(order, R.id.order_pay_all));
        // The fare is read from the server, not the screen, so the screen can then be checked
        // against it.
        return serverOrder().get("amount").getAsDouble();
    }

    private static String yuan(double amount) {
        // Two decimals, so 12.5 becomes "12.50", the form the pay panel prints.
        return String.format("%.2f", amount);
    }

    private void waitForToast(String text) {
        // Polls instead of reading once, since the payment answer arrives after the click returns.
        waitUntil(() -> text.equals(toast()));
    }

    @Test
    public void paysByAlipayOnlyWhenAlipaySaysPaid() throws Exception {
        OrderActivity order = orderScreen(4);
        double amount = paying(order);
        // With no status set the first try fails with order_pay_fail. "8000" then gives
        // order_paying but pays nothing: the status stays 24 and the pay panel stays shown.
        click(order, R.id.order_pay_alipay);
        waitForToast(order.getString(R.string.order_pay_fail));
        PayTask.testResultStatus = "8000";
        click(order, R.id.order_pay_alipay);
        waitForToast(order.getString(R.string.order_paying));
        assertEquals(24, serverOrder().get("orderStatus").getAsInt());
        assertTrue(shown(order, R.id.order_pay_all));

        // "9000" completes the payment: status 9, payType 1, a payment equal to the fare, the
        // rating view shown and the app status FINISH.
        PayTask.testResultStatus = "9000";
        click(order, R.id.order_pay_alipay);
        waitForToast(order.getString(R.string.order_pay_success));
        waitUntil(() -> shown(order, R.id.under_driver_information));
        assertEquals(9, serverOrder().get("orderStatus").getAsInt());
        assertEquals(1, (int) ReflectionHelpers.getField(serverState(), "payType"));
        assertEquals(amount, ReflectionHelpers.<Double>getField(serverState(), "payment"), 0.001);
        // costId uses String.valueOf, not two decimals, so a fare of 12.5 appears as "12.5".
        assertEquals(String.valueOf(amount), text(order, R.id.costId));
        assertEquals(AppStatus.FINISH, OrderManager.getInstance().getAppStatus());
    }

    /** Pays by WeChat; answers the screen WeChat returned to. */
    private WXPayEntryActivity payByWeChat(OrderActivity order) {
        click(order, R.id.order_pay_weixinpay);
        Intent[] answer = new Intent[1];
        // Other started activities are skipped until WXPayEntryActivity appears; it is then
        // started by hand with that intent, which carries the WeChat answer.
        waitUntil(() -> (answer[0] = shadowOf(app).getNextStartedActivity()) != null
                && WXPayEntryActivity.class.getName().equals(answer[0].getComponent().getClassName()));
        return start(WXPayEntryActivity.class, answer[0]);
    }

    @Test
    public void paysByWeChatOnlyWhenWeChatSaysPaid() throws Exception {
        OrderActivity order = orderScreen(4);
        double amount = paying(order);
        WXPayEntryActivity unpaid = payByWeChat(order);
        // Without testErrCode the entry screen toasts failure and finishes at once.
        assertEquals(order.getString(R.string.order_pay_fail), toast());
        assertTrue(unpaid.isFinishing());
        // The prepay id carries the fare in hundredths between x marks: 12.34 yuan gives "x1234x".
        assertTrue(ReflectionHelpers.<String>getField(serverState(), "prePayId").contains("x" + Math.round(amount * 100) + "x"));
        assertEquals(24, serverOrder().get("orderStatus").getAsInt());

        // An errCode of 0 pays, and the server records payType 2.
        WXAPIFactory.testErrCode = 0;
        payByWeChat(order);
        assertEquals(order.getString(R.string.order_pay_success), toast());
        waitUntil(() -> shown(order, R.id.under_driver_information));
        assertEquals(2, (int) ReflectionHelpers.getField(serverState(), "payType"));
        assertEquals(amount, ReflectionHelpers.<Double>getField(serverState(), "payment"), 0.001);
    }

    /** Opens the coupon chooser from the pay panel and answers the order screen with the given pick. */
    private void chooseCoupon(OrderActivity order, Integer position) {
        click(order, R.id.use_coupon);
        Intent intent = nextStarted(order);
        CouponActivity chooser = start(CouponActivity.class, intent);
        RecyclerView list = ((RefreshRecyclerView) chooser.findViewById(R.id.recycler_view)).getRecyclerView();
        // A null position presses the chooser's title_right to pick no coupon; otherwise the row
        // at that position is clicked. Either way the chooser must finish, and its result code and
        // intent are handed to the order screen as an activity result.
        if (position == null) {
            click(chooser, R.id.title_right);
        } else {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
        }
        assertTrue(chooser.isFinishing());
        shadowOf(order).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
    }

    @Test
    public void choosesACouponAndPaysTheRest() throws Exception {
        OrderActivity order = orderScreen(4);
        double amount = paying(order);
        // The coupons are fetched directly and passed to getCouponsSuccess, so the screen filters
        // them as if its own request had answered.
        List<CouponInfo> coupons = new Gson().fromJson(JsonParser.parseString(post("GetUserCoupons",
                "{\"mobile\":\"" + MOBILE + "\",\"page\":1,\"pageSize\":10,\"type\":1}")).getAsJsonObject().get("coupons"),
                new TypeToken<List<CouponInfo>>() { }.getType());
        UiManager.getInstance().getCouponsSuccess(coupons);
        idle();
        // the taxi coupons that the fare reaches, the first one (5 off) applied at once
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(order, "filteredCoupons")).size());
        // With a fare of 20.00 this shows 15.00 to pay and -5.00 as the discount.
        assertTrue(text(order, R.id.real_pay).contains(yuan(amount - 5)));
        assertEquals("-5.00", text(order, R.id.coupon_num));

        chooseCoupon(order, 1);
        // The second coupon takes 20% off, rounded to the hundredth: a fare of 23.45 gives 2345 ×
        // 0.8 = 1876, shown as 18.76.
        assertTrue(text(order, R.id.real_pay).contains(yuan(Math.round(amount * 100 * 0.8) / 100.0)));
        chooseCoupon(order, null);
        assertTrue(text(order, R.id.real_pay).contains(yuan(amount)));
        assertEquals("", text(order, R.id.coupon_num));

        // A coupon of 1000, larger than the fare, brings the amount to pay down to 0.00, and the
        // discount shown equals the fare.
        CouponInfo big = new Gson().fromJson("{\"type\":1,\"amount\":1000}", CouponInfo.class);
        Intent pick = new Intent().putExtra("coupon", big);
        shadowOf(order).receiveResult(new Intent(order, CouponActivity.class), Activity.RESULT_OK, pick);
        idle();
        assertTrue(text(order, R.id.real_pay).contains("0.00"));
        assertEquals("-" + yuan(amount), text(order, R.id.coupon_num));

        // Back to the first coupon before paying. The server then records its coupon number as
        // couponId and lists it among the type 2 coupons.
        chooseCoupon(order, 0);
        PayTask.testResultStatus = "9000";
        click(order, R.id.order_pay_alipay);
        waitUntil(() -> shown(order, R.id.under_driver_information));
        String number = String.valueOf(coupons.get(0).getCouponNumber());
        assertEquals(number, ReflectionHelpers.getField(serverState(), "couponId"));
        assertTrue(post("GetUserCoupons", "{\"mobile\":\"" + MOBILE + "\",\"type\":2}").contains(number));
    }

    @Test
    public void ratesAFinishedTripWithStarsTagsAndAComment() throws Exception {
        OrderActivity order = orderScreen(4);
        paying(order);
        // Payment is posted straight to the server instead of going through an SDK, and tracking
        // alone moves the screen to the rating view.
        post("PaySuccess", "{\"orderId\":" + orderId + ",\"payment\":1,\"payType\":1}");
        waitUntil(() -> shown(order, R.id.under_driver_information));
        click(order, R.id.do_evaluation);
        // Submitting with no stars is refused, with the literal toast text checked here.
        assertEquals("还未打分", toast());

        MyRatingBar stars = order.findViewById(R.id.evaluate_rating_bar);
        TagListView tags = order.findViewById(R.id.tag_view);
        // Each star count loads its own tags: five stars give five tags and four stars give three.
        stars.setRating(5);
        waitUntil(() -> tags.getChildCount() == 5);
        ((CheckBox) tags.getChildAt(0)).performClick();
        stars.setRating(4); // new tags, and the earlier pick is dropped
        // Tags 0 and 2 are clicked, then tag 1 twice so that it ends unchecked; the comment has
        // spaces around it that the server must not keep.
        waitUntil(() -> tags.getChildCount() == 3);
        ((CheckBox) tags.getChildAt(0)).performClick();
        ((CheckBox) tags.getChildAt(2)).performClick();
        ((CheckBox) tags.getChildAt(1)).performClick();
        ((CheckBox) tags.getChildAt(1)).performClick();
        ((EditText) order.findViewById(R.id.feed_back)).setText("  很好  ");
        click(order, R.id.do_evaluation);
        // After confirming, the screen finishes, the current order is cleared and the app status
        // returns to DEFAULT.
        press(dialog(), R.id.alert_dialog_positive);
        waitUntil(order::isFinishing);
        assertEquals(order.getString(R.string.tip_evaluate_order_succ), toast());
        assertNull(OrderManager.getInstance().getCurrentOrder());
        assertEquals(AppStatus.DEFAULT, OrderManager.getInstance().getAppStatus());
        Object rated = serverState();
        // The server records evaluation 2 for this four-star rating.
        assertEquals(2, serverOrder().get("evaluation").getAsInt());
        // Only the checked tags are sent, in list order joined by "&", and the comment arrives
        // trimmed.
        assertEquals(((CheckBox) tags.getChildAt(0)).getText() + "&" + ((CheckBox) tags.getChildAt(2)).getText(),
                ReflectionHelpers.getField(rated, "evaluateTags"));
        assertEquals("很好", ReflectionHelpers.getField(rated, "feedBack"));
    }
}
