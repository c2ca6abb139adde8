/*
 * Drives the home screen's booking flows under Robolectric and checks results both on screen and
 * in the order the test server returns from GetCustomerOrderDetails. Each test logs in through
 * home(), fills the form with the helpers (place results, action sheets, number-picker dialogs,
 * confirm dialogs) and books. It then reads the current order id and app status from the
 * OrderManager singleton. The helpers find dialogs through dialog(), which polls until the latest
 * dialog is showing, and call idle() after each click so posted main-looper work runs before an
 * assertion. fastTracking and restoreTracking set and restore the static tracking interval around
 * every test, since order tracking reads that shared static.
 */
package net.dorlevik.etrip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.dorlevik.etrip.activity.ChangePassengerActivity;
import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.OrderActivity;
import net.dorlevik.etrip.activity.RentalCarActivity;
import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.enums.AppStatus;
import net.dorlevik.etrip.enums.ServiceType;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.utils.DateUtil;
import net.dorlevik.etrip.vo.CurrentOrder;
import net.dorlevik.etrip.vo.HistoryPassengerInfo;
import net.dorlevik.etrip.vo.Origin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking: service, car type and tip, now or later, book and wait, cancel, charter, rental, resume. */
public class BookingTest extends EtripTestBase {

    private static final String MOBILE = "13900000009";
    /**
     * Holds the tracking interval found before the test, so restoreTracking can put it back and
     * the value 200 does not carry into other tests that read the same static.
     */
    private long interval;

    @Before
    public void fastTracking() {
        interval = Constants.ORDER_TRACKING_INTERVAL;
        // An interval of 200 lets tracking poll the server often, so waitUntil sees changes such
        // as those made by server.advance without long waits.
        Constants.ORDER_TRACKING_INTERVAL = 200;
    }

    @After
    public void restoreTracking() {
        // JUnit runs this after a failing test too, so a failed assertion does not leave the
        // interval at 200.
        Constants.ORDER_TRACKING_INTERVAL = interval;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that isn't a TextView, and
        // NullPointerException if the activity has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        // isShown is true only when the view and each ancestor are visible and it is attached to a
        // window, so a child of a hidden panel counts as not shown.
        return activity.findViewById(id).isShown();
    }

    private static Dialog dialog() {
        Dialog[] dialog = new Dialog[1];
        // The one-element array lets the lambda hand the dialog out; waitUntil polls until the
        // latest dialog exists and is showing, so a dialog dismissed before this call is not
        // returned.
        waitUntil(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing());
        return dialog[0];
    }

    /** Clicks the which-th (1-based) item of the action sheet that is up. */
    private static void sheet(int which) {
        ((ViewGroup) dialog().findViewById(R.id.action_sheet_items)).getChildAt(which - 1).performClick();
        // The position is 1-based, so sheet(3) clicks child 2 of action_sheet_items; idle() then
        // runs the work the click posted before the caller asserts.
        idle();
    }

    private static NumberPicker column(Dialog picker, int column) {
        // Columns are found by tag and are 1-based: column 2 looks up the view tagged "options2",
        // and a picker without that column gives null.
        return (NumberPicker) picker.getWindow().getDecorView().findViewWithTag("options" + column);
    }

    /** Sets the picker's columns to these indices (left to right) and confirms. */
    private static void pick(int... indices) {
        // The picker is taken once, so every setValue below lands on the same dialog.
        Dialog picker = dialog();
        // Index i goes to column i + 1, and each value is a position in the column's list, not its
        // label: pick(1, 10, 0) sets the second entry of column 1, the eleventh of column 2 and
        // the first of column 3. Columns beyond the given indices keep their values.
        for (int i = 0; i < indices.length; i++) {
            column(picker, i + 1).setValue(indices[i]);
        }
        // Clicking the view tagged "submit" confirms the picked values.
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
        idle();
    }

    private static void sure() {
        // Confirms the alert that is up by clicking its positive button.
        dialog().findViewById(R.id.alert_dialog_positive).performClick();
        idle();
    }

    private static Origin place(String name, double lat, double lon) {
        // The same name goes into both address and address name, so either field a screen reads
        // shows it.
        Origin origin = new Origin();
        origin.setAddress(name);
        origin.setAddressName(name);
        origin.setPointLat(lat);
        origin.setPointLon(lon);
        return origin;
    }

    /** Clicks a place field and answers the place screen (TerminalActivity) with a place. */
    private static void choosePlace(HomepageActivity home, int field, Origin origin) {
        click(home, field);
        // nextStarted takes the intent the click started, so receiveResult can answer that exact
        // request with result code 1 and the Origin under the extra "dorlevik".
        Intent request = nextStarted(home);
        shadowOf(home).receiveResult(request, 1, new Intent().putExtra("dorlevik", origin));
        idle();
    }

    private HomepageActivity home() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        // The start address is filled in after the home screen starts; waiting for it keeps a test
        // from working on a form without a start.
        waitUntil(() -> !text(home, R.id.address_start).isEmpty());
        return home;
    }

    private HomepageActivity homeWithDestination() throws Exception {
        HomepageActivity home = home();
        choosePlace(home, R.id.address_end, place("兰州站", 36.0371, 103.8562));
        return home;
    }

    private static void service(HomepageActivity home, ServiceType type) throws Exception {
        // onFuncSelected is private, so it is found by reflection and opened with setAccessible;
        // any exception it throws arrives wrapped in an InvocationTargetException.
        Method onFuncSelected = HomepageActivity.class.getDeclaredMethod("onFuncSelected", ServiceType.class);
        onFuncSelected.setAccessible(true);
        onFuncSelected.invoke(home, type);
    }

    /** Selects a service tab (0 taxi, 1 chauffeured, 2 truck); the bar stays hidden, its listener runs as on a tap. */
    private static void tab(HomepageActivity home, int position) {
        ((TabLayout) home.findViewById(R.id.tab_switch)).getTabAt(position).select();
        // The tab bar is hidden and never tapped, so select() plus idle() is what runs the tab
        // listener and its posted work.
        idle();
    }

    private static long orderId() {
        // Fails with NullPointerException when there is no current order, or when its id is still
        // null and gets unboxed to long.
        return OrderManager.getInstance().getCurrentOrder().getOrderId();
    }

    private JsonObject serverOrder(long id) throws Exception {
        // Posts {"orderId":id} to GetCustomerOrderDetails and returns the response's order object;
        // for id 42 the body is {"orderId":42}.
        return JsonParser.parseString(post("GetCustomerOrderDetails", "{\"orderId\":" + id + "}"))
                .getAsJsonObject().getAsJsonObject("order");
    }

    private static String started(Activity from) {
        // The class name of the next started activity, to compare with a getName() value.
        return nextStarted(from).getComponent().getClassName();
    }

    /** Follows home to the order screen, which shows the car and driver that the stand-in names for the order. */
    private void showsItsCar(HomepageActivity home) throws Exception {
        JsonObject order = serverOrder(orderId());
        // The server must already hold status 8 for the order before the order screen is followed.
        assertEquals(8, order.get("orderStatus").getAsInt());
        OrderActivity screen = follow(home, OrderActivity.class);
        // Driver details arrive after the screen opens, so the test waits for a non-empty name
        // before comparing name and car number with the server's order.
        waitUntil(() -> text(screen, R.id.order_driver_info_name).length() > 0);
        assertEquals(order.get("driverName").getAsString(), text(screen, R.id.order_driver_info_name));
        assertEquals(order.get("carNo").getAsString(), text(screen, R.id.order_driver_info_number));
    }

    /** Confirms the booking on the home screen and waits for the waiting panel. */
    private static void book(HomepageActivity home) {
        click(home, R.id.confirm);
        sure();
        // The booking counts as sent once both the waiting panel and the cancel button are shown.
        waitUntil(() -> shown(home, R.id.homepage_wait_info_content) && shown(home, R.id.order_cancel));
    }

    @Test
    public void carpoolTipAndCarTypeSetTheFormAndTheEstimate() throws Exception {
        HomepageActivity home = homeWithDestination();
        // Before any service tab is chosen the tab bar stays hidden while the order details panel
        // shows.
        assertFalse(shown(home, R.id.tab_switch));
        assertTrue(shown(home, R.id.order_more_info));
        click(home, R.id.type_chooser_view);
        // The third sheet entry is the two-person carpool, which is what shows the tip chooser.
        sheet(3);
        assertEquals("拼车 2 人", text(home, R.id.type_chooser));
        assertTrue(shown(home, R.id.main_tip_choose));
        click(home, R.id.main_tip_choose);
        NumberPicker tips = column(dialog(), 1);
        // The tip column offers five values; pick(2) takes the third, 10, which becomes both the
        // label and OrderManager's tip.
        assertEquals("[0, 5, 10, 15, 20]", java.util.Arrays.toString(tips.getDisplayedValues()));
        pick(2);
        assertEquals("10", text(home, R.id.main_tip_choose_num));
        assertEquals(10, OrderManager.getInstance().getTipNum(), 0);
        // Kept to show below that another service and car type change the estimate.
        String taxiEstimate = text(home, R.id.trip_cost);

        // Switching to tab 1 resets the car type to that service's first entry, hides the tip
        // chooser and puts the tip back to 0.
        tab(home, 1);
        assertEquals("舒适型", text(home, R.id.type_chooser));
        assertFalse(shown(home, R.id.main_tip_choose));
        assertEquals(0, OrderManager.getInstance().getTipNum(), 0);
        click(home, R.id.type_chooser_view);
        sheet(3);
        assertEquals("豪华型", text(home, R.id.type_chooser));
        assertNotEquals(taxiEstimate, text(home, R.id.trip_cost));
        book(home);
        // The server stores car type 4 for the third entry of this service's sheet.
        assertEquals(4, serverOrder(orderId()).get("carType").getAsInt());
    }

    @Test
    public void laterNeedsATimeFromTheTenMinuteSlotsAndAnAcceptedAppointmentResetsTheScreen() throws Exception {
        HomepageActivity home = homeWithDestination();
        click(home, R.id.appointment_choose);
        assertTrue(shown(home, R.id.address_time_detail));
        // With no time picked yet, confirm is refused with the time tip.
        click(home, R.id.confirm);
        assertEquals(home.getString(R.string.homepage_time_tip), toast());

        // the first slot: now + 20 minutes, up to the next 10 minutes; past :50 the next full hour
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MINUTE, 20);
        // Worked example: at 10:37, plus 20 is 10:57 and (57 + 9) / 10 * 10 = 60, past 50, so the
        // slot is 11:00; at 10:12, plus 20 is 10:32, which rounds up to 10:40.
        int minute = (first.get(Calendar.MINUTE) + 9) / 10 * 10;
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        first.add(Calendar.MINUTE, minute > 50 ? 60 : minute);
        click(home, R.id.address_time_detail);
        Dialog picker = dialog();
        // Three days are offered, the first labelled with the first slot's date.
        assertEquals(3, column(picker, 1).getDisplayedValues().length);
        assertEquals(new SimpleDateFormat("MM-dd", Locale.getDefault()).format(first.getTime()),
                column(picker, 1).getDisplayedValues()[0]);
        // Hours run from the slot's hour to 23: a slot at 11:00 gives 13 hours.
        assertEquals(24 - first.get(Calendar.HOUR_OF_DAY), column(picker, 2).getDisplayedValues().length);
        // Minutes come in tens from the slot's minute: a slot at 10:40 leaves 40 and 50, so 6 - 4
        // = 2 entries.
        assertEquals(6 - first.get(Calendar.MINUTE) / 10, column(picker, 3).getDisplayedValues().length);
        // On the next day the limits lift: all 24 hours and all six minute slots.
        column(picker, 1).setValue(1);
        assertEquals(24, column(picker, 2).getDisplayedValues().length);
        assertEquals(6, column(picker, 3).getDisplayedValues().length);
        // Index 0 in all three columns must give exactly the computed first slot, shown with
        // seconds.
        pick(0, 0, 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        assertEquals(format.format(first.getTime()), text(home, R.id.address_time_detail));

        // 19 minutes ahead at least: a pick that has gone stale is refused
        assertTrue(DateUtil.compareToCurTime(format.format(System.currentTimeMillis() + 20 * 60000)));
        // compareToCurTime accepts 20 minutes ahead and refuses 18; a string without seconds is
        // refused even though it lies far ahead.
        assertFalse(DateUtil.compareToCurTime(format.format(System.currentTimeMillis() + 18 * 60000)));
        assertFalse(DateUtil.compareToCurTime("2099-01-01 10:00"));
        ((TextView) home.findViewById(R.id.address_time_detail))
                .setText(format.format(System.currentTimeMillis() + 10 * 60000));
        // A time written straight into the field, 10 minutes ahead, skips the picker but is still
        // refused by confirm with the greater-than-now toast.
        click(home, R.id.confirm);
        assertEquals(home.getString(R.string.main_greater_curtime), toast());

        click(home, R.id.address_time_detail);
        // A fresh pick of the first slot then books as an appointment.
        pick(0, 0, 0);
        click(home, R.id.confirm);
        sure();
        // An appointment does not wait for a car: the accepted toast comes instead of the waiting
        // panel.
        waitUntil(() -> home.getString(R.string.homepage_appoint_accept).equals(toast()));
        JsonObject order = serverOrder(orderId());
        // Order type 1 and the slot's exact millis are what the server keeps for the appointment.
        assertEquals(1, order.get("orderType").getAsInt());
        assertEquals(first.getTimeInMillis(), order.get("orderTime").getAsLong());
        // Afterwards the form is back at its default: no waiting or details panel and
        // AppStatus.DEFAULT.
        assertFalse(shown(home, R.id.homepage_wait_info_content));
        assertFalse(shown(home, R.id.order_more_info));
        assertEquals(AppStatus.DEFAULT, OrderManager.getInstance().getAppStatus());
    }

    @Test
    public void anAirportDropOffIsBookedForItsPickedTime() throws Exception {
        HomepageActivity home = home();
        click(home, R.id.drop_off);
        choosePlace(home, R.id.address_end, place("兰州中川国际机场", 36.5196, 103.6276));
        click(home, R.id.address_time_detail);
        // Day index 1, hour index 10 and minute index 0; the field's text is then parsed back to
        // millis to match the server's order time.
        pick(1, 10, 0);
        String picked = text(home, R.id.address_time_detail);
        click(home, R.id.confirm);
        sure();
        waitUntil(() -> home.getString(R.string.homepage_appoint_accept).equals(toast()));
        JsonObject order = serverOrder(orderId());
        assertEquals(1, order.get("orderType").getAsInt());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(picked).getTime(),
                order.get("orderTime").getAsLong());
    }

    @Test
    public void bookNowWaitsWithCarsFoundAndSecondsThenOpensTheOrderWhenACarComes() throws Exception {
        HomepageActivity home = homeWithDestination();
        book(home);
        // Booking now puts the app in the searching state and the server order in type 0.
        assertEquals(AppStatus.COMMON_SEARCHING_FOR_CAR, OrderManager.getInstance().getAppStatus());
        JsonObject order = serverOrder(orderId());
        assertEquals(0, order.get("orderType").getAsInt());
        assertEquals("兰州站", order.get("destPlace").getAsString());
        // the server keeps WGS-84, the app's order the map's BD-09
        assertEquals(36.0371, OrderManager.getInstance().getCurrentOrder().getDestLat(), 1e-9);
        assertNotEquals(36.0371, order.get("destLat").getAsDouble(), 1e-4);
        // The dispatch line carries the count of cars notified and the 2000 m radius of the first
        // round.
        waitUntil(() -> text(home, R.id.dispatch_info).matches("已通知\\d+辆车\n搜索半径2000米"));
        // Strips all but digits, so a wait text ending in "3s" gives 3.
        int seconds = Integer.parseInt(text(home, R.id.wait_time).replaceAll("\\D", ""));
        // Advancing the main looper's clock by two seconds must add exactly 2 to the counter: 3
        // becomes 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(home.getString(R.string.homepage_search_wait) + "\n" + (seconds + 2) + "s", text(home, R.id.wait_time));
        // Each server.advance moves the order on: the first widens the search to 5000 m, the
        // second brings a car and home starts OrderActivity.
        server.advance(orderId());
        waitUntil(() -> text(home, R.id.dispatch_info).endsWith("5000米"));
        server.advance(orderId());
        assertEquals(OrderActivity.class.getName(), started(home));
    }

    @Test
    public void noCarOfTheTypeEndsTheSearchWithItsMessage() throws Exception {
        HomepageActivity home = homeWithDestination();
        // Tab 2 with its second sheet entry picks the 0.9 t truck.
        tab(home, 2);
        click(home, R.id.type_chooser_view);
        sheet(2);
        assertEquals("0.9吨货车", text(home, R.id.type_chooser));
        book(home);
        // Two advances end the search without a car: the no-car toast, the panel gone and no
        // current order.
        server.advance(orderId());
        server.advance(orderId());
        waitUntil(() -> home.getString(R.string.homepage_orderno).equals(toast()));
        assertFalse(shown(home, R.id.homepage_wait_info_content));
        assertNull(OrderManager.getInstance().getCurrentOrder());
    }

    @Test
    public void cancelIsSentOnlyWhileSearching() throws Exception {
        HomepageActivity home = homeWithDestination();
        book(home);
        long id = orderId();
        // Forcing GET_ON makes the app refuse the cancel itself: the forbidden toast shows and the
        // server order keeps status 2.
        OrderManager.getInstance().setAppStatus(AppStatus.GET_ON);
        click(home, R.id.order_cancel);
        sure();
        assertEquals(home.getString(R.string.cancle_order_forhibited), toast());
        assertEquals(2, serverOrder(id).get("orderStatus").getAsInt());

        // Back in the searching state the cancel is sent; the server moves the order to status 11
        // and home returns to the form with no current order.
        OrderManager.getInstance().setAppStatus(AppStatus.COMMON_SEARCHING_FOR_CAR);
        click(home, R.id.order_cancel);
        sure();
        waitUntil(() -> home.getString(R.string.homepage_order_canceled).equals(toast()));
        assertEquals(11, serverOrder(id).get("orderStatus").getAsInt());
        assertFalse(shown(home, R.id.homepage_wait_info_content));
        assertTrue(shown(home, R.id.info_before_order));
        assertNull(OrderManager.getInstance().getCurrentOrder());
    }

    @Test
    public void charterBooksALineAtATimeForTheContact() throws Exception {
        HomepageActivity home = home();
        service(home, ServiceType.CHARTER_BUS);
        assertTrue(shown(home, R.id.homepage_charter_content));
        // Confirm without a line is refused with the line toast.
        click(home, R.id.charter_confirm);
        assertEquals(home.getString(R.string.charter_line_select), toast());
        click(home, R.id.line_select);
        ExpandableListView lines = home.findViewById(R.id.line_list);
        waitUntil(() -> lines.isShown());
        assertEquals(2, lines.getExpandableListAdapter().getGroupCount());
        lines.expandGroup(0);
        // getFlatListPosition counts only children of expanded groups, so group 0 is expanded
        // first and its child 1 is then clicked at its flat position.
        lines.performItemClick(null, lines.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        // Picking a line hides the list and fills in the line and its price.
        assertFalse(lines.isShown());
        assertEquals("兰州火车站 - 兰州中川国际机场", text(home, R.id.line));
        assertEquals("680元", text(home, R.id.price));

        click(home, R.id.charter_time_select);
        // Day index 1, hour index 10 and minute index 3 show in the field as a time ending
        // 10:30:00.
        pick(1, 10, 3);
        String time = text(home, R.id.charter_time);
        assertTrue(time, time.endsWith(" 10:30:00"));
        click(home, R.id.contact_select);
        // The contact field opens ChangePassengerActivity marked as a charter; answering RESULT_OK
        // with a passenger puts that passenger's name in the contact field.
        Intent contact = nextStarted(home);
        assertEquals(ChangePassengerActivity.class.getName(), contact.getComponent().getClassName());
        assertTrue(contact.getBooleanExtra("isCharter", false));
        shadowOf(home).receiveResult(contact, Activity.RESULT_OK,
                new Intent().putExtra("passenger_info", new HistoryPassengerInfo("13900000077", "王五")));
        idle();
        assertEquals("王五", text(home, R.id.contact_info));

        click(home, R.id.charter_confirm);
        sure();
        // The order and its id are set after the booking request returns, so the test waits for
        // both before asking the server.
        waitUntil(() -> OrderManager.getInstance().getCurrentOrder() != null
                && OrderManager.getInstance().getCurrentOrder().getOrderId() != null);
        JsonObject order = serverOrder(orderId());
        // The server order carries car type 12, appointment type 1, the line's price 680 as
        // service cost, the contact's phone and the line's end as destination.
        assertEquals(12, order.get("carType").getAsInt());
        assertEquals(1, order.get("orderType").getAsInt());
        assertEquals(680, order.get("serviceCost").getAsInt());
        assertEquals("13900000077", order.get("orderTel").getAsString());
        assertEquals("兰州中川国际机场", order.get("destPlace").getAsString());
        showsItsCar(home);
    }

    @Test
    public void rentalTakesPlacesAndTimesThenTheCarListConfirmsTheOrder() throws Exception {
        HomepageActivity home = home();
        service(home, ServiceType.RENTAL);
        assertTrue(shown(home, R.id.homepage_rental_content));
        click(home, R.id.type_chooser_view);
        sheet(2);
        assertEquals("舒适型", text(home, R.id.type_chooser));
        // The rental duration starts at one day before any time is picked.
        assertEquals("1天0小时", text(home, R.id.rental_car_day));
        click(home, R.id.confirm);
        // Confirm without take and return places is refused with the address toast.
        assertEquals(home.getString(R.string.main_choose_address), toast());
        choosePlace(home, R.id.take_car_address, place("兰州站", 36.0371, 103.8562));
        choosePlace(home, R.id.return_car_address, place("兰州大学", 36.0551, 103.8682));
        assertEquals("兰州大学", text(home, R.id.return_car_address));

        // take: the day after tomorrow at 10:30; the return follows one day later
        click(home, R.id.take_car_time);
        // The take picker offers seven days and hours starting at 08.
        assertEquals(7, column(dialog(), 1).getDisplayedValues().length);
        assertEquals("08", column(dialog(), 2).getDisplayedValues()[0]);
        // Day index 1 is the day after tomorrow, hour index 2 is 08 + 2 = 10 and minute index 1 is
        // 30; the duration stays at one day.
        pick(1, 2, 1);
        Calendar take = Calendar.getInstance();
        take.add(Calendar.DATE, 2);
        assertEquals(DateUtil.get2DigitString(take.get(Calendar.MONTH) + 1) + "-"
                + DateUtil.get2DigitString(take.get(Calendar.DATE)), text(home, R.id.take_car_day));
        assertTrue(text(home, R.id.take_car_hour).endsWith("10:30"));
        assertEquals("1天0小时", text(home, R.id.rental_car_day));
        // return: the first day after the take day, at 20:00
        click(home, R.id.return_car_time);
        // Day index 0 is the first day after the take day and hour index 12 is 08 + 12 = 20, so
        // 10:30 to 20:00 the next day shows as one day and nine hours.
        pick(0, 12, 0);
        assertEquals("1天9小时", text(home, R.id.rental_car_day));

        click(home, R.id.confirm);
        Intent intent = nextStarted(home);
        // The intent from confirm is started by hand as RentalCarActivity, which lists six cars.
        RentalCarActivity rental = start(RentalCarActivity.class, intent);
        ListView cars = rental.findViewById(R.id.car_list);
        assertEquals(6, cars.getAdapter().getCount());
        cars.performItemClick(null, 0, 0);
        // Choosing the first car shows the confirm panel with its rent, insurance and total.
        assertTrue(shown(rental, R.id.view_confirm));
        assertEquals("140", text(rental, R.id.car_rent_total));
        assertEquals("100", text(rental, R.id.car_insurance));
        assertEquals("260", text(rental, R.id.total_cost));
        click(rental, R.id.rental_confirm);
        // Confirm finishes the rental screen; its result code goes back to home with the same
        // request intent and no data, after which home creates the order.
        assertTrue(rental.isFinishing());
        shadowOf(home).receiveResult(intent, shadowOf(rental).getResultCode(), null);
        idle();
        waitUntil(() -> OrderManager.getInstance().getCurrentOrder() != null
                && OrderManager.getInstance().getCurrentOrder().getOrderId() != null);
        JsonObject order = serverOrder(orderId());
        // The server order has car type 14, the take place as pickup and the take day at
        // 10:30:00.000 as order time.
        assertEquals(14, order.get("carType").getAsInt());
        assertEquals("兰州站", order.get("pickupPlace").getAsString());
        take.set(Calendar.HOUR_OF_DAY, 10);
        take.set(Calendar.MINUTE, 30);
        take.set(Calendar.SECOND, 0);
        take.set(Calendar.MILLISECOND, 0);
        assertEquals(take.getTimeInMillis(), order.get("orderTime").getAsLong());
        showsItsCar(home);
    }

    @Test
    public void anAppointmentOfATypeWithNoCarEndsWithTheNoCarMessage() throws Exception {
        HomepageActivity home = homeWithDestination();
        tab(home, 2);
        click(home, R.id.type_chooser_view);
        sheet(2);
        // The same truck type booked as an appointment ends with the no-car toast and no current
        // order.
        click(home, R.id.appointment_choose);
        click(home, R.id.address_time_detail);
        pick(0, 0, 0);
        click(home, R.id.confirm);
        sure();
        waitUntil(() -> home.getString(R.string.homepage_orderno).equals(toast()));
        assertNull(OrderManager.getInstance().getCurrentOrder());
    }

    @Test
    public void anOrderStillSearchingAtLoginComesBackToTheWaitingPanel() throws Exception {
        customer(MOBILE);
        // The order is placed on the server before login, so home() has to pick it up and reopen
        // the waiting panel.
        placeOrder(MOBILE, 0);
        HomepageActivity home = home();
        waitUntil(() -> shown(home, R.id.homepage_wait_info_content) && shown(home, R.id.order_cancel));
        // The terminal field shows the destination of the order placed before login.
        assertEquals("兰州西站", text(home, R.id.baidumap_terminal_name_address));
        waitUntil(() -> text(home, R.id.dispatch_info).startsWith("已通知"));
    }

    @Test
    public void anOrderFurtherOnAtLoginOpensTheOrderScreen() throws Exception {
        customer(MOBILE);
        long id = placeOrder(MOBILE, 0);
        // Three advances carry the order past a car being found, so login restores GET_ON and
        // opens the order screen.
        server.advance(id);
        server.advance(id);
        server.advance(id);
        HomepageActivity home = home();
        assertEquals(AppStatus.GET_ON, OrderManager.getInstance().getAppStatus());
        assertEquals(OrderActivity.class.getName(), started(home));
    }

    @Test
    public void recoveryMapsEachStatusToTheAppState() {
        // Each status code at index i must map through recovery() to states[i]: 2 and 3 to
        // searching, 8 to CAR_BIDDED, 20 to GET_ON, 24 to PAYING and 9 to FINISH.
        int[] codes = {2, 3, 8, 20, 24, 9};
        AppStatus[] states = {AppStatus.COMMON_SEARCHING_FOR_CAR, AppStatus.COMMON_SEARCHING_FOR_CAR,
                AppStatus.CAR_BIDDED, AppStatus.GET_ON, AppStatus.PAYING, AppStatus.FINISH};
        CurrentOrder order = new CurrentOrder();
        // recovery() reads the current order, so one CurrentOrder is set once and only its status
        // changes between checks.
        OrderManager.getInstance().setCurrentOrder(order);
        for (int i = 0; i < codes.length; i++) {
            order.setOrderStatus(codes[i]);
            assertEquals(states[i], OrderManager.getInstance().recovery());
        }
    }

}
