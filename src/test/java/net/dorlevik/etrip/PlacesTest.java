/*
 * Drives the place picker, the passenger picker and the flight screen through Robolectric, with
 * the base class's helpers starting screens, clicking, waiting on background work and posting to
 * the server. A picker's result reaches its opener only through back, which replays the finished
 * picker's result code and intent into the opener, so back must come after the picker has
 * finished. Tests share the static PassengerConst fields and the DbManager singleton, which hold
 * the login, the customer record and stored history. pick polls the place list until the wanted
 * address appears and then clicks that row, and picked reads the chosen place from the result.
 */
package net.dorlevik.etrip;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.dorlevik.etrip.activity.ChangePassengerActivity;
import net.dorlevik.etrip.activity.FlightInfoActivity;
import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.TerminalActivity;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.vo.CustomerInfo;
import net.dorlevik.etrip.vo.FlightInfo;
import net.dorlevik.etrip.vo.HistoryPassengerInfo;
import net.dorlevik.etrip.vo.Origin;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a place (its history, home and company), who rides, and the airport (flight, airport list). */
public class PlacesTest extends EtripTestBase {

    /**
     * Number the logged-in tests log in with; it also comes back as the user's own row in the
     * passenger list.
     */
    private static final String MOBILE = "13900000001";

    /** Hands the result the finished screen set to the screen that started it. */
    private static void back(Activity from, Activity to) {
        // Only a finishing screen has a final result, so a test fails here rather than delivering
        // a result code the picker never set.
        assertTrue(from.isFinishing());
        // The picker's own intent is passed as the request, together with its result code and
        // result intent, which is what the opener would receive on return.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Lets the opener handle the result and finish any posted UI updates before the test reads
        // its fields.
        idle();
    }

    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the place list (search results or history) to hold the place, then picks it. */
    private static void pick(TerminalActivity terminal, String address) {
        ListView list = list(terminal, R.id.terminal_search_list);
        // One-element array so the lambda, which can only capture effectively final locals, can
        // record the matching row's index.
        int[] at = {-1};
        // The list can fill in after typing, so the check is retried until a row's title equals
        // the address.
        waitUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (address.equals(((Origin) list.getAdapter().getItem(i)).getAddress()))
                    return (at[0] = i) >= 0;
            return false;
        });
        // The row view comes from the adapter rather than from the list's children, so the click
        // works even if that row is not laid out; position and id are both the index.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        idle();
    }

    private static Origin picked(Activity terminal) {
        // Every place pick in these tests answers with the ORIGIN code, whether the screen was
        // opened for a start, a destination, home, company or an airport.
        assertEquals(TerminalActivity.ORIGIN, shadowOf(terminal).getResultCode());
        // The chosen place travels as a serializable extra under the key dorlevik.
        return (Origin) shadowOf(terminal).getResultIntent().getSerializableExtra("dorlevik");
    }

    private TerminalActivity terminal(int code) {
        // Gives the screen a customer record when no earlier step set one, so
        // PassengerConst.customerInfo is never null here.
        if (PassengerConst.customerInfo == null)
            PassengerConst.customerInfo = new CustomerInfo();
        // The code extra selects the kind of place; the history test shows ORIGIN is 1, TERMINAL
        // is 2, and that each code keeps its own history.
        return start(TerminalActivity.class, new Intent(app, TerminalActivity.class).putExtra("code", code));
    }

    @Test
    public void typedPlacesAreFoundAndPickedAsStartAndDestination() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        // Clicking the start field on home opens the place picker for a result.
        click(home, R.id.address_start);
        TerminalActivity terminal = follow(home, TerminalActivity.class);
        type(terminal, R.id.terminal_search_edit, "兰州大学");
        pick(terminal, "兰州大学");
        Origin start = picked(terminal);
        // The picked place keeps the long address apart from its title, and carries a map point.
        assertEquals("甘肃省兰州市城关区天水南路222号", start.getAddressName());
        assertEquals(36.0551, start.getPointLat(), 1e-6);
        back(terminal, home);
        // Home shows only the title, not the long address.
        assertEquals("兰州大学", text(home, R.id.address_start));

        click(home, R.id.address_end);
        terminal = follow(home, TerminalActivity.class);
        type(terminal, R.id.terminal_search_edit, "西站");
        pick(terminal, "兰州西站");
        back(terminal, home);
        assertEquals("兰州西站", text(home, R.id.address_end));
        // Once both ends are set, the cost text fills in later, so it is polled rather than read
        // at once.
        waitUntil(() -> text(home, R.id.trip_cost).length() > 0);
    }

    @Test
    public void theSearchButtonSearchesAtOnce() {
        TerminalActivity terminal = terminal(TerminalActivity.ORIGIN);
        type(terminal, R.id.terminal_search_edit, "中山桥");
        click(terminal, R.id.terminal_search_sure);
        // The count is read without waiting, so the search button has to have filled the list by
        // the time click returns.
        assertEquals(1, list(terminal, R.id.terminal_search_list).getAdapter().getCount());
    }

    @Test
    public void typingSearchesAgainAfterTheScreenComesBack() {
        PassengerConst.customerInfo = new CustomerInfo();
        // A controller is used so the test can pause and resume the screen itself.
        org.robolectric.android.controller.ActivityController<TerminalActivity> terminal = controller(TerminalActivity.class,
                new Intent(app, TerminalActivity.class).putExtra("code", TerminalActivity.ORIGIN));
        // Pausing and then resuming checks that typing still triggers a search after the screen
        // comes back.
        pause(terminal.get());
        terminal.resume();
        type(terminal.get(), R.id.terminal_search_edit, "兰州大学");
        pick(terminal.get(), "兰州大学");
        // A pick closes the screen.
        assertTrue(terminal.get().isFinishing());
    }

    @Test
    public void emptyTextShowsThePlacesPickedBeforeForTheSameCodeNewestFirst() {
        // Pairs of request code and typed text; 兰州站 is picked twice under code 1, so the start
        // history must collapse the repeat and move it to the front.
        String[][] picks = {{"1", "兰州站"}, {"2", "白塔山"}, {"1", "中山桥"}, {"1", "兰州站"}};
        for (String[] p : picks) {
            TerminalActivity terminal = terminal(Integer.parseInt(p[0]));
            type(terminal, R.id.terminal_search_edit, p[1]);
            // 白塔山 is typed, but its search row is titled 白塔山公园.
            pick(terminal, p[1].equals("白塔山") ? "白塔山公园" : p[1]);
            assertTrue(terminal.isFinishing());
        }
        // With empty text the start picker shows only code 1 history: three picks give two rows,
        // the repeated 兰州站 first as the newest, then 中山桥.
        ListView starts = list(terminal(TerminalActivity.ORIGIN), R.id.terminal_search_list);
        waitUntil(() -> starts.getAdapter().getCount() == 2);
        assertEquals("兰州站", ((Origin) starts.getAdapter().getItem(0)).getAddress());
        assertEquals("中山桥", ((Origin) starts.getAdapter().getItem(1)).getAddress());
        // The history keeps the place's coordinates, not just its title.
        assertEquals(36.0721, ((Origin) starts.getAdapter().getItem(1)).getPointLat(), 1e-6);
        // The code 2 history holds only the single destination pick.
        ListView ends = list(terminal(TerminalActivity.TERMINAL), R.id.terminal_search_list);
        waitUntil(() -> ends.getAdapter().getCount() == 1);
        assertEquals("白塔山公园", ((Origin) ends.getAdapter().getItem(0)).getAddress());
    }

    @Test
    public void homeIsSetOnceThroughTheServerThenReturnedByItsShortcut() throws Exception {
        // The returned verify code is needed later to log in again and read what the server
        // stored.
        String code = customer(MOBILE);
        PassengerConst.mobile = MOBILE;
        TerminalActivity terminal = terminal(TerminalActivity.TERMINAL);
        // With no home stored, the shortcut does not return a place; it switches the screen into
        // home editing, hiding the home and company bar and changing the hint.
        click(terminal, R.id.search_for_home);
        assertFalse(terminal.isFinishing());
        assertEquals(View.GONE, terminal.findViewById(R.id.search_home_and_com).getVisibility());
        assertEquals(terminal.getString(R.string.input_home_address),
                ((EditText) terminal.findViewById(R.id.terminal_search_edit)).getHint().toString());
        type(terminal, R.id.terminal_search_edit, "西北师范");
        pick(terminal, "西北师范大学");
        // A pick in home editing is saved through the server and shown as the shortcut's label,
        // and the screen stays open.
        waitUntil(() -> text(terminal, R.id.home_address).equals("西北师范大学"));
        assertFalse(terminal.isFinishing());
        assertEquals(View.VISIBLE, terminal.findViewById(R.id.search_home_and_com).getVisibility());
        // Logging in again returns the customer record as the server stores it.
        JsonObject stored = JsonParser.parseString(post("CustomerLogin", "{\"mobile\":\"" + MOBILE
                + "\",\"verifyCode\":\"" + code + "\"}")).getAsJsonObject().getAsJsonObject("customerInfo");
        // The stored home name joins the title and the long address with a colon.
        assertEquals("西北师范大学:甘肃省兰州市安宁区安宁东路967号", stored.get("homeAddrName").getAsString());
        // The tolerance is 0.02 degrees here against 1e-6 for the in-app point, leaving room for
        // the shift between coordinate systems.
        assertEquals(36.1091, stored.get("homeLat").getAsDouble(), 0.02); // WGS-84 on the wire

        // With a home stored, the same shortcut now finishes and returns it, title and address as
        // separate fields and latitude matching the map point to 1e-6.
        click(terminal, R.id.search_for_home);
        Origin homePlace = picked(terminal);
        assertEquals("西北师范大学", homePlace.getAddress());
        assertEquals("甘肃省兰州市安宁区安宁东路967号", homePlace.getAddressName());
        assertEquals(36.1091, homePlace.getPointLat(), 1e-6);
    }

    @Test
    public void backLeavesHomeEditingBeforeItClosesAndAStoredCompanyIsReturned() {
        PassengerConst.customerInfo = new CustomerInfo();
        // A company stored as a bare name with a point and no colon-separated address part.
        PassengerConst.customerInfo.setCompAddrName("甘肃省政府");
        PassengerConst.customerInfo.setCompLat(36.0652);
        PassengerConst.customerInfo.setCompLon(103.8404);
        TerminalActivity terminal = terminal(TerminalActivity.TERMINAL);
        // The company shortcut is labelled with the stored name as soon as the screen opens.
        assertEquals("甘肃省政府", text(terminal, R.id.company_address));
        click(terminal, R.id.search_for_home);
        // Back while editing home leaves that mode and brings the bar back instead of closing the
        // screen.
        terminal.onBackPressed();
        assertFalse(terminal.isFinishing());
        assertEquals(View.VISIBLE, terminal.findViewById(R.id.search_home_and_com).getVisibility());
        click(terminal, R.id.search_for_company);
        // The company returns with the name as its title and an empty address name, since the
        // stored name has no address part.
        Origin company = picked(terminal);
        assertEquals("甘肃省政府", company.getAddress());
        assertEquals("", company.getAddressName());
        // The longitude comes back unchanged from the stored value.
        assertEquals(103.8404, company.getPointLon(), 1e-6);
    }

    @Test
    public void aNewPassengerOrContactIsCheckedStoredAndReturnedHome() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        click(home, R.id.change_passenger);
        ChangePassengerActivity change = follow(home, ChangePassengerActivity.class);
        assertEquals(1, list(change, R.id.passenger_list).getAdapter().getCount()); // the user alone
        // A name with no phone is refused first, then a ten-digit phone is refused as malformed;
        // neither attempt stores a passenger.
        type(change, R.id.passenger_name, "李四");
        click(change, R.id.title_right);
        assertEquals(change.getString(R.string.input_passenger_phone), toast());
        type(change, R.id.passenger_phone, "1391111222");
        click(change, R.id.title_right);
        assertEquals(change.getString(R.string.input_passenger_phone_error), toast());
        assertFalse(change.isFinishing());
        assertTrue(DbManager.getInstance().getHistoryPassenger().isEmpty());
        type(change, R.id.passenger_phone, "13911112222");
        click(change, R.id.title_right);
        // Saving answers with the new passenger under passenger_info.
        HistoryPassengerInfo rider = (HistoryPassengerInfo) shadowOf(change).getResultIntent().getSerializableExtra("passenger_info");
        assertEquals("13911112222", rider.getMobile());
        back(change, home);
        // Home shows the passenger's name, and the passenger is kept in the local history.
        assertEquals("李四", text(home, R.id.passenger));
        assertEquals("13911112222", DbManager.getInstance().getHistoryPassenger().get(0).getMobile());

        click(home, R.id.contact_select); // a charter bus's contact
        ChangePassengerActivity charter = follow(home, ChangePassengerActivity.class);
        // Opened from the contact field, the same screen shows the contact title.
        assertEquals(charter.getString(R.string.change_contact_title_top), text(charter, R.id.title_top));
        // Only a phone is typed; home shows it in parentheses, and the passenger chosen earlier
        // stays as it was.
        type(charter, R.id.passenger_phone, "13955556666");
        click(charter, R.id.title_right);
        back(charter, home);
        assertEquals("(13955556666)", text(home, R.id.contact_info));
        assertEquals("李四", text(home, R.id.passenger));
    }

    @Test
    public void historyPassengersArePickedAndClearedAndTheFooterIsNoRow() {
        PassengerConst.mobile = MOBILE;
        // The first visit stores a passenger with a phone and no name.
        ChangePassengerActivity first = start(ChangePassengerActivity.class, new Intent(app, ChangePassengerActivity.class));
        type(first, R.id.passenger_phone, "13922223333");
        click(first, R.id.title_right);
        ChangePassengerActivity change = start(ChangePassengerActivity.class, new Intent(app, ChangePassengerActivity.class));
        ListView list = list(change, R.id.passenger_list);
        assertEquals(3, list.getAdapter().getCount()); // the user, the stored one, the footer
        // The footer row cannot be clicked.
        assertFalse(list.getAdapter().isEnabled(2));
        // A null view is enough because the click is handled by position; row 1 is the stored
        // passenger, whose name comes back empty.
        list.performItemClick(null, 1, 1);
        HistoryPassengerInfo rider = (HistoryPassengerInfo) shadowOf(change).getResultIntent().getSerializableExtra("passenger_info");
        assertEquals("13922223333", rider.getMobile());
        assertEquals("", rider.getName());

        change = start(ChangePassengerActivity.class, new Intent(app, ChangePassengerActivity.class));
        list = list(change, R.id.passenger_list);
        // Clearing empties the stored history and leaves only the user's own row.
        click(change, R.id.clear_passenger);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(DbManager.getInstance().getHistoryPassenger().isEmpty());
        // The user's row answers with the logged-in mobile and the main passenger label as the
        // name.
        list.performItemClick(null, 0, 0);
        rider = (HistoryPassengerInfo) shadowOf(change).getResultIntent().getSerializableExtra("passenger_info");
        assertEquals(MOBILE, rider.getMobile());
        assertEquals(change.getString(R.string.main_passenger), rider.getName());
    }

    @Test
    public void truckModeAsksForTheReceiver() {
        // The isTruck extra turns the screen into a receiver picker with its own title and phone
        // hint.
        ChangePassengerActivity truck = start(ChangePassengerActivity.class,
                new Intent(app, ChangePassengerActivity.class).putExtra("isTruck", true));
        assertEquals(truck.getString(R.string.change_receiver_title_top), text(truck, R.id.title_top));
        assertEquals(truck.getString(R.string.input_receiver_phone),
                ((EditText) truck.findViewById(R.id.passenger_phone)).getHint().toString());
    }

    /** The phone book: one contact with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone number query: only contact id 7 has a number, stored with spaces that the
            // screen is expected to drop.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // args[0] is the contact id passed in the selection; any other id gets an empty
                // cursor.
                if ("7".equals(args[0]))
                    phones.addRow(new Object[]{"139 4444 5555"});
                return phones;
            }
            // Any other URI, such as the picked contact's own, gets one row: id 7 named 王五.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{"7", "王五"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not needed by the test; they change nothing and report nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedContactFillsNameAndPhone() {
        // Registers the provider under the contacts authority, so the screen's queries reach
        // Contacts.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        PassengerConst.mobile = MOBILE;
        ChangePassengerActivity change = start(ChangePassengerActivity.class, new Intent(app, ChangePassengerActivity.class));
        click(change, R.id.contact);
        // The screen asks for a contact with ACTION_PICK, and the test answers with the contact
        // URI for id 7.
        Intent pick = nextStarted(change);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(change).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("王五", text(change, R.id.passenger_name));
        // The number appears with its spaces removed.
        assertEquals("13944445555", text(change, R.id.passenger_phone));
    }

    @Test
    public void contactsDeniedForGoodLeadToTheSettings() {
        // With READ_CONTACTS denied, clicking the contact button starts a request for a result
        // instead of the picker.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ChangePassengerActivity change = start(ChangePassengerActivity.class, new Intent(app, ChangePassengerActivity.class));
        click(change, R.id.contact);
        Intent request = shadowOf(change).getNextStartedActivityForResult().intent;
        // Answering that request with RESULT_OK and no data leads to the never-ask-again toast and
        // then to the app's settings screen.
        shadowOf(change).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertEquals(change.getString(R.string.phone_permission_denied_with_ask_never_again), toast());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(change).getAction());
    }

    @Test
    public void aFlightAndItsDayGiveThePickUpPlace() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        // Pick-up mode makes the flight field open the flight screen.
        click(home, R.id.pick_up);
        click(home, R.id.flight_number);
        FlightInfoActivity flight = follow(home, FlightInfoActivity.class);
        click(flight, R.id.departure_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Submitting the day picker before a flight number is typed only shows a prompt and keeps
        // the screen open.
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
        idle();
        assertEquals(flight.getString(R.string.flight_number_input), toast());
        assertFalse(flight.isFinishing());
        // The field already shows a default day, read here to compare with the wheel.
        String today = text(flight, R.id.departure_time);

        type(flight, R.id.flight_number, "MU5123");
        click(flight, R.id.departure_time);
        picker = ShadowDialog.getLatestDialog();
        // The options1 wheel starts on the field's day; moving it to index 2 gives tomorrow's date
        // in the result.
        NumberPicker days = picker.getWindow().getDecorView().findViewWithTag("options1");
        assertEquals(today, days.getDisplayedValues()[days.getValue()]);
        days.setValue(2);
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
        // Submitting with a number looks the flight up, so the finish is polled.
        waitUntil(flight::isFinishing);
        FlightInfo info = (FlightInfo) shadowOf(flight).getResultIntent().getSerializableExtra("flight_info");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals("MU5123", info.flightNumber);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), info.date);
        // The pick-up place comes with the flight's coordinates from the lookup.
        assertEquals(31.1568, info.origin.getPointLat(), 1e-6);
        back(flight, home);
        // Home shows the flight number on the first line of the field.
        assertTrue(text(home, R.id.flight_number).startsWith("MU5123\n"));
    }

    @Test
    public void theDropOffAirportIsChosenFromTheListAndGeocoded() throws Exception {
        HomepageActivity home = loggedInHome(MOBILE);
        // Drop-off mode turns the destination picker into an airport list.
        click(home, R.id.drop_off);
        click(home, R.id.address_end);
        TerminalActivity terminal = follow(home, TerminalActivity.class);
        // In this mode the search box is disabled, the home bar hidden, and the list fills with
        // four airports.
        assertFalse(terminal.findViewById(R.id.terminal_search_edit).isEnabled());
        assertEquals(View.GONE, terminal.findViewById(R.id.search_home_and_com).getVisibility());
        waitUntil(() -> list(terminal, R.id.terminal_search_list).getAdapter().getCount() == 4);
        pick(terminal, "虹桥机场 T2");
        waitUntil(terminal::isFinishing);
        Origin airport = picked(terminal);
        // The airport is returned with a looked-up point.
        assertEquals(31.2003, airport.getPointLat(), 1e-6);
        // Airport picks are not written to the AIRPORT history.
        assertTrue(DbManager.getInstance().getHistoryAddress(TerminalActivity.AIRPORT).isEmpty());
        back(terminal, home);
        // Home shows a fuller airport name than the list row's title.
        assertEquals("虹桥机场T2航站楼", text(home, R.id.address_end));
    }
}
