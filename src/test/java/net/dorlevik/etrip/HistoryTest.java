/*
 * Drives the trip-history screen against the in-process backend. Orders are placed, cancelled,
 * advanced or paid by direct posts to the server, and the history screen is reached from a
 * logged-in home. The list's adapter data, its footer text and its rows are then read back.
 * Pull-to-refresh and scrolling to the end trigger reloads and further pages. Row clicks and the
 * old stack's recovery call are checked through the intent and request code the screen starts for
 * a result. The helpers read private fields by reflection, so they depend on the adapter's "data"
 * field and the refresh layout's "mListener" field.
 */
package net.dorlevik.etrip;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.dorlevik.etrip.activity.HistoryOrderActivity;
import net.dorlevik.etrip.activity.HistoryOrderDetailActivity;
import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.OrderActivity;
import net.dorlevik.etrip.enums.AppStatus;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.view.refreshrecyclerview.RefreshRecyclerView;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.RecyclerAdapter;
import net.dorlevik.etrip.vo.HistoryOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip history, paged and refreshed; a past trip's details; reopening a running trip. */
public class HistoryTest extends EtripTestBase {
    /**
     * One customer, used for every login and order placement in both tests.
     */
    private static final String MOBILE = "13800000012";

    /**
     * Logs in through the stored-login path, taps the order-list button on home, and starts the
     * activity home requested; follow fails if that was a different activity.
     */
    private HistoryOrderActivity history() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        click(home, R.id.order_list);
        return follow(home, HistoryOrderActivity.class);
    }

    /**
     * An immediate order (orderType 0) cancelled at once with reason 0, so it shows in the list
     * with the cancelled status.
     */
    private long cancelledOrder() throws Exception {
        long id = placeOrder(MOBILE, 0);
        post("CancelOrder", "{\"orderId\":" + id + ",\"reason\":0}");
        return id;
    }

    /**
     * The custom view wraps a RecyclerView; the adapter and the view holders are reached through
     * it.
     */
    private static RecyclerView list(HistoryOrderActivity history) {
        return ((RefreshRecyclerView) history.findViewById(R.id.recycler_view)).getRecyclerView();
    }

    @SuppressWarnings("unchecked")
    private static List<Long> ids(HistoryOrderActivity history) throws Exception {
        Field data = RecyclerAdapter.class.getDeclaredField("data");
        data.setAccessible(true);
        List<Long> ids = new ArrayList<>();
        for (HistoryOrder order : (List<HistoryOrder>) data.get(list(history).getAdapter())) {
            ids.add(order.getOrderId());
        }
        return ids;
    }

    /** Scrolls to the list's last row (the footer) and waits until the list holds that many orders. */
    private static void scrollToEndUntil(HistoryOrderActivity history, int orders) throws Exception {
        RecyclerView list = list(history);
        waitUntil(() -> {
            // Repeated on each poll, since the item count grows as pages arrive and the new last
            // position must be brought on screen.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            try {
                // Both conditions are needed: the count can match before the footer's holder has
                // been laid out.
                return ids(history).size() == orders && footer(history) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static String footer(HistoryOrderActivity history) {
        RecyclerView list = list(history);
        // Gives null when the last position has no bound holder, or when its view is not a
        // TextView.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return holder == null || !(holder.itemView instanceof TextView) ? null : ((TextView) holder.itemView).getText().toString();
    }

    /**
     * Pulls the list down. Robolectric runs no view animation, so the pull's end, the layout's call of
     * its refresh listener once its spinner is in place, is made here.
     */
    private static void pull(HistoryOrderActivity history) throws Exception {
        // Assumes the refresh layout is the first child of RefreshRecyclerView.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(
                ((RefreshRecyclerView) history.findViewById(R.id.recycler_view)).getChildAt(0))).onRefresh();
    }

    private static View row(HistoryOrderActivity history, int position) {
        // Fails if the row is not laid out, so callers first wait for enough children.
        return list(history).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listPagesFiveAtATimeNewestFirstAndARefreshStartsPagingAgain() throws Exception {
        // Registers and logs the customer in on the server before the app's own login.
        customer(MOBILE);
        HistoryOrderActivity history = history();
        // A visible empty view means the first load answered with no orders.
        waitUntil(() -> history.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        Long[] placed = new Long[7];
        // Filling from index 6 down to 0 makes placed[0] the newest order, matching the list's
        // newest-first order, so placed[0..4] is the first page.
        for (int i = 6; i >= 0; i--) {
            placed[i] = cancelledOrder();
        }
        // Orders placed after the first load appear only after a refresh.
        pull(history);
        waitUntil(() -> list(history).getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList(placed).subList(0, 5), ids(history));
        assertEquals(View.GONE, history.findViewById(R.id.empty_view).getVisibility());
        assertEquals(app.getString(R.string.order_canceled),
                ((TextView) row(history, 0).findViewById(R.id.order_status)).getText().toString());

        // Seven orders give a page of 5 and then a page of 2; the short page is why the footer
        // reads no-more.
        scrollToEndUntil(history, 7);
        assertEquals(Arrays.asList(placed), ids(history));
        assertEquals(app.getString(R.string.refresh_no_more), footer(history));

        long newest = cancelledOrder();
        pull(history);
        waitUntil(() -> {
            try {
                return ids(history).get(0) == newest;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The refresh restarts paging: only one page of five is shown, although eight orders
        // exist. Scrolling then loads the remaining three.
        assertEquals(5, ids(history).size());
        scrollToEndUntil(history, 8);
        assertEquals(app.getString(R.string.refresh_no_more), footer(history));
    }

    @Test
    public void aRunningTripReopensItsOrderScreenAFinishedOneShowsItsDetailsAndComingBackReloads() throws Exception {
        customer(MOBILE);
        long finished = placeOrder(MOBILE, 0);
        // Four server steps take the order far enough for PaySuccess to finish it.
        for (int i = 0; i < 4; i++) {
            server.advance(finished);
        }
        post("PaySuccess", "{\"orderId\":" + finished + ",\"payment\":30,\"payType\":1}");
        // Placed last, the running booking is newest and shows at row 0.
        long booked = placeOrder(MOBILE, 1);
        HistoryOrderActivity history = history();
        // At least two children means both rows are bound, which the later row() calls need.
        waitUntil(() -> list(history).getChildCount() >= 2);
        assertEquals(Arrays.asList(booked, finished), ids(history));

        // the old stack's recovery calls land on this screen while it is in front
        UiManager.getInstance().recoveryCustomerGotonUpdate();
        idle();
        ShadowActivity.IntentForResult recovered = shadowOf(history).getNextStartedActivityForResult();
        assertEquals(OrderActivity.class.getName(), recovered.intent.getComponent().getClassName());
        // The recovery path opens the order screen with the same request code a row click uses,
        // and with state 2.
        assertEquals(202, recovered.requestCode);
        assertEquals(2, recovered.intent.getIntExtra("state", 0));

        row(history, 0).performClick();
        ShadowActivity.IntentForResult reopened = shadowOf(history).getNextStartedActivityForResult();
        assertEquals(OrderActivity.class.getName(), reopened.intent.getComponent().getClassName());
        assertEquals(202, reopened.requestCode);
        // The click loads the booking into OrderManager before the order screen opens.
        assertEquals(booked, (long) OrderManager.getInstance().getCurrentOrder().getOrderId());
        assertEquals(AppStatus.CAR_BIDDED, OrderManager.getInstance().getAppStatus());
        OrderActivity order = start(OrderActivity.class, reopened.intent);
        // A filled driver number shows that the order screen fetched its data.
        waitUntil(() -> ((TextView) order.findViewById(R.id.order_driver_info_number)).length() > 0);

        // the trip is cancelled meanwhile; closing the order screen reloads the list
        post("CancelOrder", "{\"orderId\":" + booked + ",\"reason\":0}");
        // Result code 1 stands for the order screen closing. The history's reload then shows the
        // cancellation made meanwhile.
        shadowOf(history).receiveResult(reopened.intent, 1, null);
        waitUntil(() -> app.getString(R.string.order_canceled).equals(
                ((TextView) row(history, 0).findViewById(R.id.order_status)).getText().toString()));

        row(history, 1).performClick();
        ShadowActivity.IntentForResult detailed = shadowOf(history).getNextStartedActivityForResult();
        // A finished trip opens the detail screen with request code 201, not the order screen.
        assertEquals(201, detailed.requestCode);
        HistoryOrderDetailActivity detail = start(HistoryOrderDetailActivity.class, detailed.intent);
        assertEquals(app.getString(R.string.order_finished), text(detail, R.id.detail_status));
        assertTrue(text(detail, R.id.detail_car).matches("车牌号：甘A\\d+"));
        // The driver text must have content after its label's colon.
        assertFalse(text(detail, R.id.detail_driver).endsWith("："));
        // the car's track from getting on to the end of the trip, drawn once the map has loaded
        waitUntil(() -> MonitoringTest.line(detail.getSupportFragmentManager().getFragments().get(0)) != null);
        assertTrue(MonitoringTest.line(detail.getSupportFragmentManager().getFragments().get(0)).size() >= 2);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
