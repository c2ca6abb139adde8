/*
 * Opens each drawer page from a logged-in home screen and checks what it shows and what it sends
 * to the test server. drawer() reaches DrawAdapter's private data list and nested Item type by
 * reflection, clicks the row of a given type through the adapter's own row view, and follows the
 * activity that click starts. List pages are read through rows(), row() and footer(), which scroll
 * the RefreshRecyclerView and advance the main looper so view holders get bound. refresh() calls
 * the SwipeRefreshLayout listener directly. useData swaps the server's seed data between steps,
 * and the tests call customer() again afterwards before the customer's requests succeed.
 */
package net.dorlevik.etrip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.dorlevik.etrip.activity.AboutActivity;
import net.dorlevik.etrip.activity.ChargingRuleActivity;
import net.dorlevik.etrip.activity.ComplainActivity;
import net.dorlevik.etrip.activity.CouponActivity;
import net.dorlevik.etrip.activity.FeedbackActivity;
import net.dorlevik.etrip.activity.HelpActivity;
import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.MessageActivity;
import net.dorlevik.etrip.activity.RecommendActivity;
import net.dorlevik.etrip.adapter.DrawAdapter;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.view.refreshrecyclerview.RefreshRecyclerView;
import net.dorlevik.etrip.vo.CouponInfo;
import net.dorlevik.etrip.vo.FeeStrategy;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's pages (messages, coupons, feedback, help, charging rules, complain, about, recommend). */
public class DrawerPagesTest extends EtripTestBase {

    private static final String MOBILE = "13900000013";

    /**
     * Clicks the drawer row of this type through DrawAdapter's own row view and click handling; a
     * type the drawer code never adds gets its Item first. Answers the screen it opens.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T drawer(HomepageActivity home, int type, Class<T> screen) throws Exception {
        ListView list = home.findViewById(R.id.left_drawer);
        DrawAdapter adapter = (DrawAdapter) list.getAdapter();
        // data is private, so it is read by reflection; the reference is the adapter's own list,
        // so an Item added to it becomes a row.
        Field field = DrawAdapter.class.getDeclaredField("data");
        field.setAccessible(true);
        List<Object> data = (List<Object>) field.get(adapter);
        // Item is nested in DrawAdapter and is loaded by its binary name with "$".
        Class<?> item = Class.forName(DrawAdapter.class.getName() + "$Item");
        Field typeField = item.getDeclaredField("type");
        typeField.setAccessible(true);
        // The loop keeps the last row of the type; -1 means no row has it.
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            if (typeField.getInt(data.get(i)) == type) {
                index = i;
            }
        }
        if (index < 0) {
            // An inner class constructor takes its outer instance first, so the adapter comes
            // before the type, an icon and a title; the about icon and text only fill the new row.
            Constructor<?> constructor = item.getDeclaredConstructor(DrawAdapter.class, int.class, int.class, int.class);
            constructor.setAccessible(true);
            data.add(constructor.newInstance(adapter, type, R.drawable.about, R.string.more_abouts));
            index = data.size() - 1;
        }
        // The row view is asked for at index + 1, one past its place in data, and the click goes
        // to its other_funtion_layout.
        adapter.getView(index + 1, null, list).findViewById(R.id.other_funtion_layout).performClick();
        idle();
        // A null screen is for rows that open a dialog on home rather than a screen, as type 5
        // does.
        return screen == null ? null : follow(home, screen);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows a RefreshRecyclerView shows (items, then the footer while there is one). */
    private static RecyclerView rows(Activity screen) {
        return ((RefreshRecyclerView) screen.findViewById(R.id.recycler_view)).getRecyclerView();
    }

    private static String row(RecyclerView rows, int position, int id) {
        // Scrolling and then advancing the looper 100 ms lets the RecyclerView lay out and bind
        // the row; an unbound position gives a null holder and a NullPointerException.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return text(rows.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** The footer's text once the list is scrolled to its end; "" while it isn't laid out. */
    private static String footer(RecyclerView rows) {
        // The last position is the footer only while the adapter keeps one; a last row that isn't
        // a TextView gives "", so a waitUntil on the footer keeps polling.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder last = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1);
        return last != null && last.itemView instanceof TextView ? ((TextView) last.itemView).getText().toString() : "";
    }

    /** Pulls the list down, as a swipe does. */
    private static void refresh(RecyclerView rows) throws Exception {
        // mListener is SwipeRefreshLayout's private listener field, and rows.getParent() must be
        // that layout; calling onRefresh runs the reload without a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(rows.getParent())).onRefresh();
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        // Copies the bitmap into ARGB ints, binarizes them and hands them to ZXing's QR reader,
        // which throws when it finds no code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void messagesPageByTenWithRefreshLoadMoreAndEmptyView() throws Exception {
        // Thirteen messages give a full first page of 10 and a short second page of 3.
        java.util.function.Consumer<JsonObject> thirteen = data -> {
            JsonArray messages = new JsonArray();
            for (int i = 1; i <= 13; i++) {
                JsonObject message = new JsonObject();
                message.addProperty("id", i);
                message.addProperty("title", "m" + i);
                message.addProperty("content", "c" + i);
                message.addProperty("time", "2024-01-01 10:00:00");
                messages.add(message);
            }
            data.add("messages", messages);
        };
        useData(thirteen);
        HomepageActivity home = loggedInHome(MOBILE);
        click(home, R.id.message);
        MessageActivity screen = follow(home, MessageActivity.class);
        RecyclerView rows = rows(screen);
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        // 11 rows: ten messages and the footer.
        assertEquals(11, rows.getAdapter().getItemCount());
        assertEquals("m1", row(rows, 0, R.id.message_title));
        assertEquals("c1", row(rows, 0, R.id.message_content));
        // a refresh that fails (a stand-in that doesn't know the customer yet) keeps the page
        useData(thirteen);
        refresh(rows);
        waitUntil(() -> "用户不存在，请先登录".equals(toast()));
        // Registering the customer again lets the next request, the footer's load of page 2,
        // succeed.
        customer(MOBILE);
        // the footer of a full page loads page 2, which is short: no more
        waitUntil(() -> footer(rows).equals(screen.getString(R.string.refresh_no_more)) && rows.getAdapter().getItemCount() == 14);
        // Fourteen rows are 13 messages and the footer, so m13 sits at position 12.
        assertEquals("m13", row(rows, 12, R.id.message_title));
        // a refresh starts again at page 1 and replaces the list
        refresh(rows);
        // The refresh drops back to 11 rows before the footer loads page 2 again; the empty view
        // stays gone.
        waitUntil(() -> rows.getAdapter().getItemCount() == 11);
        waitUntil(() -> footer(rows).equals(screen.getString(R.string.refresh_no_more)) && rows.getAdapter().getItemCount() == 14);
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
        // no messages at all: the empty view
        useData(data -> data.add("messages", new JsonArray()));
        customer(MOBILE);
        refresh(rows);
        waitUntil(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.no_message_tips), text(screen.getWindow().getDecorView(), R.id.no_data_tips));
    }

    @Test
    public void couponTabsAskForValidThenInvalidCoupons() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        // Drawer type 2 opens the coupons.
        CouponActivity screen = drawer(home, 2, CouponActivity.class);
        RecyclerView rows = rows(screen);
        // the seed gives a new customer three valid coupons and one expired (8 yuan)
        waitUntil(() -> rows.getAdapter().getItemCount() == 4);
        // The 4 rows are three valid coupons and the footer; a valid coupon hides its state mark.
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.coupon_state).getVisibility());
        TabLayout tabs = screen.findViewById(R.id.tab_switch);
        // Tab 1 asks for invalid coupons: the expired one plus the footer, its value 8 with the
        // unit and its state mark shown.
        tabs.getTabAt(1).select();
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("8" + screen.getString(R.string.amount_unit), row(rows, 0, R.id.value));
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.coupon_state).getVisibility());
        assertEquals(screen.getString(R.string.refresh_no_more), footer(rows));
        // Tab 0 asks for the valid coupons again.
        tabs.getTabAt(0).select();
        waitUntil(() -> rows.getAdapter().getItemCount() == 4);
    }

    @Test
    public void couponsPageOnAfterAFailedRefreshAndTheChooserOffersOnlyTheCouponsGiven() throws Exception {
        java.util.function.Consumer<JsonObject> thirteen = data -> {
            // Ten more copies of the first seed coupon make thirteen valid ones: page 1 gives 11
            // rows with the footer, page 2 brings 14.
            for (int i = 0; i < 10; i++) {
                data.getAsJsonArray("coupons").add(data.getAsJsonArray("coupons").get(0));
            }
        };
        useData(thirteen);
        CouponActivity screen = drawer(loggedInHome(MOBILE), 2, CouponActivity.class);
        RecyclerView rows = rows(screen);
        waitUntil(() -> rows.getAdapter().getItemCount() == 11);
        // As in the messages test, the refresh after useData fails until customer() runs, and the
        // rows already shown stay.
        useData(thirteen);
        refresh(rows);
        waitUntil(() -> "用户不存在，请先登录".equals(toast()));
        customer(MOBILE);
        waitUntil(() -> footer(rows).equals(screen.getString(R.string.refresh_no_more)) && rows.getAdapter().getItemCount() == 14);

        // A chooser started for use with ten given coupons lists only those: ten rows plus a
        // footer that says no more.
        CouponActivity chooser = start(CouponActivity.class, new Intent(app, CouponActivity.class).putExtra("for_use", true)
                .putExtra("coupons", new java.util.ArrayList<>(java.util.Collections.nCopies(10, new CouponInfo()))));
        RecyclerView given = rows(chooser);
        waitUntil(() -> footer(given).equals(screen.getString(R.string.refresh_no_more)));
        assertEquals(11, given.getAdapter().getItemCount());
    }

    @Test
    public void feedbackNeedsTextAndTypeThenSendsThePickedIndex() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        // Type 6 opens feedback.
        FeedbackActivity screen = drawer(home, 6, FeedbackActivity.class);
        assertEquals(screen.getString(R.string.feedback_title_top), text(screen.getWindow().getDecorView(), R.id.title_top));
        // Empty content is refused first, then content without a type.
        click(screen, R.id.confirm);
        assertEquals(screen.getString(R.string.feedback_empty_content), toast());
        ((EditText) screen.findViewById(R.id.content)).setText("  地图太慢  ");
        click(screen, R.id.confirm);
        assertEquals(screen.getString(R.string.feedback_type), toast());
        click(screen, R.id.feedback_type);
        // The type picker's first column is set to index 1, whose label then shows in the type
        // field.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.getWindow().getDecorView().findViewWithTag("options1")).setValue(1);
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
        idle();
        assertEquals("优化建议", text(screen.getWindow().getDecorView(), R.id.feedback_type));
        // Nothing reaches the server before the confirm below.
        assertTrue(server.feedback().isEmpty());
        click(screen, R.id.confirm);
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.feedback_success), toast());
        // The server keeps the number, the picked index 1 and the content with its surrounding
        // spaces trimmed.
        assertEquals(MOBILE + " (type 1): 地图太慢", server.feedback().get(0));
    }

    @Test
    public void helpShowsTheRawPageAndSlidesOutOnBack() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        // Type 9 opens help.
        HelpActivity screen = drawer(home, 9, HelpActivity.class);
        assertEquals(screen.getString(R.string.help_title), text(screen.getWindow().getDecorView(), R.id.title_top));
        StringBuilder page = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                screen.getResources().openRawResource(R.raw.helpme), StandardCharsets.UTF_8))) {
            // readLine drops line breaks, so the raw page is compared as one joined string.
            for (String line; (line = in.readLine()) != null; ) {
                page.append(line);
            }
        }
        WebView web = screen.findViewById(R.id.help_info);
        // what the WebView shows of the data: percent-decoded, as a data URL is
        assertEquals(page.toString(), Uri.decode(shadowOf(web).getLastLoadData().data));
        // Back finishes the screen with the push-right enter and exit animations.
        click(screen, R.id.title_back);
        assertTrue(screen.isFinishing());
        assertEquals(R.anim.push_right_in, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_right_out, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void chargingRulesShowTheRuleOfThePickedCarType() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        // Type 10 opens the charging rules on the first car type.
        ChargingRuleActivity screen = drawer(home, 10, ChargingRuleActivity.class);
        String[] carTypes = screen.getResources().getStringArray(R.array.carTypeList);
        View root = screen.getWindow().getDecorView();
        assertEquals(carTypes[0], text(root, R.id.car_type));
        // The first fee strategy's start price must appear in the rule text shown first.
        FeeStrategy taxi = OrderManager.getInstance().getFeeStrategies().get(0);
        assertTrue(text(root, R.id.rule_content).contains("起租价：白天(06:00-23:00)" + taxi.getStartPrice() + "元"));
        click(screen, R.id.car_type);
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker column = picker.getWindow().getDecorView().findViewWithTag("options1");
        // only car types 1..11 of the fee strategies, by their labels
        assertEquals(Arrays.asList(carTypes), Arrays.asList(column.getDisplayedValues()));
        // Index 2 picks the third label; its rule must come from the strategy with car type 3, the
        // index plus one.
        column.setValue(2);
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
        idle();
        assertEquals(carTypes[2], text(root, R.id.car_type));
        FeeStrategy business = null;
        // The loop keeps the last strategy of car type 3; if there is none, business stays null
        // and the checks below fail with NullPointerException.
        for (FeeStrategy strategy : OrderManager.getInstance().getFeeStrategies()) {
            if (strategy.getCarType() == 3) {
                business = strategy;
            }
        }
        String rule = text(root, R.id.rule_content);
        assertTrue(rule, rule.contains("起租价：白天(06:00-23:00)" + business.getStartPrice() + "元、夜间(23:00-次日06:00)"
                + business.getNightStartPrice() + "元"));
        assertTrue(rule.contains("低速行驶费：时速低于" + business.getLowSpeed() + "码时"));
    }

    @Test
    public void complainShowsItsTitle() {
        // Complain is started directly rather than through the drawer; back finishes it.
        ComplainActivity screen = start(ComplainActivity.class, new Intent(app, ComplainActivity.class));
        assertEquals(screen.getString(R.string.complaint_title), text(screen.getWindow().getDecorView(), R.id.title_top));
        click(screen, R.id.title_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndChecksForANewerOne() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        // Type 7 opens about, which shows version 1.0.
        AboutActivity screen = drawer(home, 7, AboutActivity.class);
        View root = screen.getWindow().getDecorView();
        assertEquals(screen.getString(R.string.about_version, "1.0"), text(root, R.id.about_version));
        // With the seed's version data the check ends on the about tip.
        click(screen, R.id.about_check_version);
        waitUntil(() -> screen.getString(R.string.about_tip).equals(toast()));
        // an answer that can't be read fails the check and closes its waiting dialog
        useData(data -> data.getAsJsonObject("version").addProperty("curVersion", "1.1"));
        click(screen, R.id.about_check_version);
        waitUntil(() -> screen.getString(R.string.tip_check_version_fail).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String[] url = new String[1];
        // A numeric curVersion of 2 brings the update offer; the array lets the lambda hand out
        // the download URL.
        useData(data -> {
            data.getAsJsonObject("version").addProperty("curVersion", 2);
            url[0] = data.getAsJsonObject("version").get("url").getAsString();
        });
        click(screen, R.id.about_check_version);
        // the check's waiting dialog closes, then the offer shows
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.update_tip_text), text(dialog.getWindow().getDecorView(), R.id.alert_dialog_msg));
        // Accepting the offer starts an ACTION_VIEW intent for the seed's URL.
        dialog.findViewById(R.id.alert_dialog_positive).performClick();
        idle();
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(url[0], download.getDataString());
    }

    @Test
    public void recommendAndTheQrDialogEncodeTheDownloadAddress() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        // Type 4 opens recommend, whose image must decode to the qrcode_urls string.
        RecommendActivity screen = drawer(home, 4, RecommendActivity.class);
        String url = screen.getString(R.string.qrcode_urls);
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.recommend_qr_code)).getDrawable()).getBitmap();
        assertEquals(url, decodeQr(code));
        // Type 5 opens a dialog on home, so no screen is followed; its image decodes to the same
        // address and home stays open.
        drawer(home, 5, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = dialog.getWindow().findViewById(R.id.qr_code_image);
        assertEquals(url, decodeQr(((BitmapDrawable) image.getDrawable()).getBitmap()));
        assertFalse(home.isFinishing());
    }
}
