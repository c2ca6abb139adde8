package net.dorlevik.etrip;

import android.app.Activity;
import android.app.Dialog;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.OrderActivity;
import net.dorlevik.etrip.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the tests of the order screen and of paying: a running order resumed by the app. */
public abstract class OrderScreenBase extends EtripTestBase {
    static final String MOBILE = "13800000001";
    private long interval;
    long orderId;

    @Before
    public void fastTracking() {
        interval = Constants.ORDER_TRACKING_INTERVAL;
        Constants.ORDER_TRACKING_INTERVAL = 200;
    }

    @After
    public void slowTracking() {
        Constants.ORDER_TRACKING_INTERVAL = interval;
    }

    /** A taxi order taken to the given number of driver steps; the app logs in, resumes it, and home pauses. */
    OrderActivity orderScreen(int steps) throws Exception {
        customer(MOBILE);
        orderId = placeOrder(MOBILE, 0);
        return resumed(steps);
    }

    /** The order orderId taken on by the driver steps, then resumed by the app after a login. */
    OrderActivity resumed(int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            server.advance(orderId);
        }
        HomepageActivity home = loggedInHome(MOBILE);
        OrderActivity order = follow(home, OrderActivity.class);
        pause(home);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops the order screens home asked for before it paused
        }
        return order;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** The showing dialog, once it is up. */
    static Dialog dialog() {
        Dialog[] dialog = new Dialog[1];
        waitUntil(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing());
        return dialog[0];
    }

    static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Opens the order screen's menu and clicks one of its rows. */
    static void menu(OrderActivity order, int id) {
        click(order, R.id.menu_View);
        PopupWindow popup = ReflectionHelpers.getField(order, "popupWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    JsonObject serverOrder() throws Exception {
        return JsonParser.parseString(post("GetCustomerOrderDetails", "{\"orderId\":" + orderId + "}"))
                .getAsJsonObject().getAsJsonObject("order");
    }

    /** The stand-in's own record of the order (for what the wire answers leave out). */
    Object serverState() {
        Object state = ReflectionHelpers.getField(server, "state");
        java.util.Map<Long, Object> orders = ReflectionHelpers.getField(state, "orders");
        return orders.get(orderId);
    }
}
