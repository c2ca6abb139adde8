/*
 * Drives the passenger home screen under Robolectric against the test server. It checks how the
 * location fix, map drags and the place search set the start, the destination, the route and the
 * fare estimate, along with the traffic toggle, nearby taxis, the drawer and the back button.
 * Helpers reach the map fragment's BaiduMap, read private marker fields by reflection and step the
 * main looper so the drawer's slide finishes. The tests share static state: PassengerConst's
 * position and city, Constants.USABLE_CARS_INTERVAL and the "baidu.location" system property, and
 * restore puts the last two back after each test. The last three tests call FeeUtil, OrderManager
 * and the coordinate helpers directly, with no screen.
 */
package net.dorlevik.etrip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import net.dorlevik.etrip.activity.AboutActivity;
import net.dorlevik.etrip.activity.FeedbackActivity;
import net.dorlevik.etrip.activity.HistoryOrderActivity;
import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.PersonalInformationActivity;
import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.map.EasyMap;
import net.dorlevik.etrip.map.MapUtil;
import net.dorlevik.etrip.map.baidu.BaiduMapView;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.utils.FeeUtil;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.vo.FeeStrategy;
import net.dorlevik.etrip.vo.Gps;
import net.dorlevik.etrip.vo.Origin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home map's start from the location fix and from a drag, route and fare, traffic, nearby cars, drawer and exit. */
public class HomeMapTest extends EtripTestBase {

    private static final String MOBILE = "13800000001";
    /** BD-09 points of the stand-in's place list. */
    private static final LatLng UNIVERSITY = new LatLng(36.0551, 103.8682), WEST_STATION = new LatLng(36.0731, 103.7592);
    /**
     * Captured when the test instance is built; JUnit makes a new instance per test, so this is
     * the interval as it was before the test changed it.
     */
    private final Long interval = Constants.USABLE_CARS_INTERVAL;

    @After
    public void restore() {
        // Both values are global to the JVM, so a test that sets them would otherwise carry them
        // into the next test.
        System.clearProperty("baidu.location");
        Constants.USABLE_CARS_INTERVAL = interval;
    }

    private static Fragment mapFragment(HomepageActivity home) {
        // The easymap container holds the map fragment; later casts to BaiduMapView rely on it
        // being that class.
        return home.getSupportFragmentManager().findFragmentById(R.id.easymap);
    }

    private static BaiduMap map(HomepageActivity home) {
        return ((MapView) mapFragment(home).getView().findViewById(R.id.map)).getMap();
    }

    private static void drag(HomepageActivity home, LatLng to) {
        // Moves the map centre as a user's drag would, then idles so the map's status-change
        // handling has run before the caller asserts.
        map(home).setMapStatus(MapStatusUpdateFactory.newLatLng(to));
        idle();
    }

    private static String text(HomepageActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static HomepageActivity located(HomepageActivity home) {
        // The start address fills only once the first location fix has been handled, so waiting
        // here lets each test begin from a settled map.
        waitUntil(() -> text(home, R.id.address_start).length() > 0);
        return home;
    }

    private static void assertAt(LatLng expected, LatLng actual) {
        // A tolerance of 1e-9 degrees is far below a metre, so any drift between the expected
        // point and the map status fails the test.
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    /** The destination as the place search screen answers it. */
    private static void chooseDestination(HomepageActivity home, String name, LatLng at) {
        // Clicking the end field starts the place search for a result; the answer is fed back with
        // request code 1 and the Origin under the key the screen reads, as the user's choice would
        // be.
        click(home, R.id.address_end);
        Origin end = new Origin();
        end.setAddress(name);
        end.setPointLat(at.latitude);
        end.setPointLon(at.longitude);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtra("dorlevik", end));
        idle();
    }

    /** Lets the drawer slide for a second, frame by frame as drawing would (Robolectric draws none). */
    private static DrawerLayout slide(HomepageActivity home) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // 60 frames of 16 ms add up to about 960 ms, enough for the drawer animation;
        // computeScroll advances the settling that drawn frames would otherwise drive.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return drawer;
    }

    /** Opens the drawer as the title icon does. */
    private static DrawerLayout openDrawer(HomepageActivity home) {
        click(home, R.id.administrator);
        DrawerLayout drawer = slide(home);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        return drawer;
    }

    private static int drawable(android.graphics.drawable.Drawable drawable) {
        // Robolectric records the resource id a drawable was created from, so icons are compared
        // by id rather than by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Restarts the stand-in with its seed data, every car type's day rates the whole day. */
    private void useDayRatesAllDay() throws Exception {
        useData(data -> {
            for (JsonElement strategy : data.getAsJsonArray("feeStrategies")) {
                // Minutes 0 to 1439 cover the whole day, so the day rates apply whatever the clock
                // says when the test runs.
                strategy.getAsJsonObject().addProperty("timeMin", 0);
                strategy.getAsJsonObject().addProperty("timeMax", 1439);
            }
        });
    }

    @Test
    public void firstFixCentresTheMapAndSetsTheStartAndLocateMeCentresAgain() throws Exception {
        // The property decides where the reported location fix lands; restore clears it
        // afterwards.
        System.setProperty("baidu.location", UNIVERSITY.latitude + "," + UNIVERSITY.longitude);
        HomepageActivity home = located(loggedInHome(MOBILE));
        assertEquals("甘肃省兰州市城关区天水南路222号", text(home, R.id.address_start));
        assertAt(UNIVERSITY, map(home).getMapStatus().target);
        assertEquals(UNIVERSITY.latitude, PassengerConst.lat, 1e-9);
        assertEquals("兰州市", PassengerConst.curCity);

        // Within 200 m of the fix the start moves without asking.
        LatLng near = new LatLng(36.0562, 103.8682);
        drag(home, near);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(near.latitude, PassengerConst.lat, 1e-9);

        // The locate button returns the map to the fix and resets the start to it, undoing the
        // drag.
        click(home, R.id.bt_location);
        assertAt(UNIVERSITY, map(home).getMapStatus().target);
        assertEquals(UNIVERSITY.latitude, PassengerConst.lat, 1e-9);
    }

    @Test
    public void dragFarAsksThenPicksTheStartAndTheRouteGivesTheFare() throws Exception {
        useDayRatesAllDay();
        HomepageActivity home = located(loggedInHome(MOBILE));
        String fixAddress = text(home, R.id.address_start);
        LatLng fix = map(home).getMapStatus().target;

        // Over 200 m from the fix: asked first; no goes back to the fix and keeps its start.
        drag(home, UNIVERSITY);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(home.getString(R.string.homepage_far_tip), ((TextView) ask.findViewById(R.id.alert_dialog_msg)).getText().toString());
        ask.findViewById(R.id.alert_dialog_negative).performClick();
        idle();
        assertAt(fix, map(home).getMapStatus().target);
        assertEquals(fixAddress, text(home, R.id.address_start));
        assertEquals(fix.latitude, PassengerConst.lat, 1e-9);

        // Yes takes the new start, and its address.
        drag(home, UNIVERSITY);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();
        idle();
        assertEquals("甘肃省兰州市城关区天水南路222号", text(home, R.id.address_start));
        assertEquals(UNIVERSITY.latitude, PassengerConst.lat, 1e-9);
        assertEquals(UNIVERSITY.longitude, PassengerConst.lon, 1e-9);

        // The route of 10.0 km by taxi: start 10 yuan for 3 km, then 2 yuan a km.
        chooseDestination(home, "兰州西站", WEST_STATION);
        // 10 km: 10 yuan covers the first 3 km, and the other 7 km at 2 yuan add 14, giving 24.
        assertEquals("约 24 元", text(home, R.id.trip_cost));
        // The map shows the whole route: its centre lies between start and end.
        assertEquals((UNIVERSITY.longitude + WEST_STATION.longitude) / 2, map(home).getMapStatus().target.longitude, 1e-6);

        // A failed route: the straight line from start to end instead.
        ((TextView) home.findViewById(R.id.trip_cost)).setText("");
        DrivingRouteResult failed = new DrivingRouteResult();
        failed.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        ((BaiduMapView) mapFragment(home)).onGetDrivingRouteResult(failed);
        assertEquals("约 24 元", text(home, R.id.trip_cost));
    }

    @Test
    public void trafficTurnsOnAndOffWithItsIcon() throws Exception {
        HomepageActivity home = located(loggedInHome(MOBILE));
        ImageButton traffic = home.findViewById(R.id.bt_traffic);
        // Each click flips map traffic and swaps the button icon to match its state.
        click(home, R.id.bt_traffic);
        assertTrue(map(home).isTrafficEnabled());
        assertEquals(R.drawable.bt_traffic_open, drawable(traffic.getDrawable()));
        click(home, R.id.bt_traffic);
        assertFalse(map(home).isTrafficEnabled());
        assertEquals(R.drawable.bt_traffic_close, drawable(traffic.getDrawable()));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> carMarkers(HomepageActivity home) {
        // Reflection failures become an AssertionError, which is unchecked, so the helper can run
        // inside waitUntil's lambda.
        try {
            Field markers = BaiduMapView.class.getDeclaredField("carMarkers");
            markers.setAccessible(true);
            return (List<Object>) markers.get(mapFragment(home));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static LatLng position(Object marker) throws Exception {
        // The marker's class is not named here, so its private position field is looked up on
        // whatever class the list holds.
        Field position = marker.getClass().getDeclaredField("position");
        position.setAccessible(true);
        return (LatLng) position.get(marker);
    }

    @Test
    public void nearbyEmptyTaxisArePolledWhileResumedAndDrawnOnTheMap() throws Exception {
        // 200 ms polls often enough that the one-second wait below would see several polls if any
        // kept running while paused.
        Constants.USABLE_CARS_INTERVAL = 200L;
        ActivityController<HomepageActivity> controller = loggedInHomeController(MOBILE);
        HomepageActivity home = located(controller.get());
        // The seed's four free taxis, not the other types; the server's WGS-84 drawn as BD-09.
        waitUntil(() -> carMarkers(home).size() == 4);
        // The expected point goes through the same WGS-84 to BD-09 conversion that the screen
        // applies to server coordinates.
        LatLng taxi = FunUtils.getBaiduLatLng(36.0581, 103.8262);
        boolean found = false;
        for (Object marker : carMarkers(home)) {
            // |= keeps found true once any marker matches, and the loop checks every marker.
            found |= Math.abs(position(marker).latitude - taxi.latitude) < 1e-9
                    && Math.abs(position(marker).longitude - taxi.longitude) < 1e-9;
        }
        assertTrue(found);

        // Another customer's order takes a taxi: no poll while paused, the next one after resuming draws three.
        controller.pause();
        customer("13800000002");
        long order = placeOrder("13800000002", 0);
        // Two advances take the order far enough to hold a taxi, as the drop from four markers to
        // three after resuming shows.
        server.advance(order);
        server.advance(order);
        // The test sleeps in real time while idling the looper, so any scheduled poll would land
        // and redraw; the count staying at four shows none ran while paused.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(4, carMarkers(home).size());
        controller.resume();
        waitUntil(() -> carMarkers(home).size() == 3);
    }

    @Test
    public void drawerHeaderAndRowsOpenTheirScreens() throws Exception {
        customer(MOBILE);
        // The nickname and gender 0 saved on the server feed the drawer header; gender 0 is shown
        // with the women's head icon.
        post("UpdateCustomerInfo", "{\"mobile\":\"" + MOBILE + "\",\"customerInfo\":{\"nickName\":\"小兰\",\"gender\":0}}");
        HomepageActivity home = located(loggedInHome(MOBILE));
        openDrawer(home);
        ListView drawer = home.findViewById(R.id.left_drawer);
        View header = drawer.getChildAt(0);
        // The header masks the middle of the number, keeping the first three and the last four
        // digits.
        assertEquals("138****0001", ((TextView) header.findViewById(R.id.personal_phone)).getText().toString());
        assertEquals("小兰", ((TextView) header.findViewById(R.id.personal_name)).getText().toString());
        assertEquals(R.drawable.head_women, drawable(header.findViewById(R.id.personal_image).getBackground()));
        header.findViewById(R.id.personal_image).performClick();
        assertEquals(PersonalInformationActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        List<Class<?>> rows = Arrays.asList(HistoryOrderActivity.class, FeedbackActivity.class, AboutActivity.class);
        // One child for the header plus one for each row.
        assertEquals(rows.size() + 1, drawer.getChildCount());
        for (int i = 0; i < rows.size(); i++) {
            // Row i sits at child i + 1 because the header is child 0.
            drawer.getChildAt(i + 1).findViewById(R.id.other_funtion_layout).performClick();
            assertEquals(rows.get(i).getName(), nextStarted(home).getComponent().getClassName());
        }
    }

    @Test
    public void aHomeWithoutAProfileShowsPlaceholdersAndItsMapLetsGoOfTheCompassWhenDestroyed() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adding an orientation sensor gives the map's compass something to register with, so the
        // listener count can show both the register and the release.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // Started without a login, so no profile reaches the header and the name falls back to the
        // placeholder string.
        ActivityController<HomepageActivity> home = controller(HomepageActivity.class, new Intent(app, HomepageActivity.class));
        openDrawer(home.get());
        View header = ((ListView) home.get().findViewById(R.id.left_drawer)).getChildAt(0);
        assertEquals(app.getString(R.string.unknown_name), ((TextView) header.findViewById(R.id.personal_name)).getText().toString());
        assertEquals(1, shadowOf(sensors).getListeners().size());
        home.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void backClosesTheDrawerThenWarnsAndTwiceWithinTwoSecondsExits() throws Exception {
        HomepageActivity home = located(loggedInHome(MOBILE));
        DrawerLayout drawer = openDrawer(home);
        // With the drawer open, back only closes it and shows no exit tip.
        home.onBackPressed();
        slide(home);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertNull(toast());

        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_second_tip), toast());
        // 2.1 s passes the two-second window, so the next back counts as a first press again and
        // only warns.
        Thread.sleep(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static FeeStrategy taxi(int timeMin, int timeMax, float retainerFee) {
        // Builds a taxi strategy, car type 1, from JSON; the window is in minutes of the day, and
        // Gson fills the FeeStrategy fields by name.
        return new Gson().fromJson("{carType:1,startPrice:10,startMile:3,unitPrice:2,emptyMile:15,emptyExCost:1,"
                + "nightStartPrice:11,nightUnitPrice:2.4,nightEmptyExCost:1.2,retainerFee:" + retainerFee
                + ",timeMin:" + timeMin + ",timeMax:" + timeMax + "}", FeeStrategy.class);
    }

    @Test
    public void fareEstimateByDistanceTierNightRatesRetainerFeeAndTip() {
        OrderManager orders = OrderManager.getInstance();
        FeeUtil fee = FeeUtil.getInstance();
        // With no strategies loaded, the estimate is 0.
        assertEquals(0, fee.getEstimatePrice(1, 8));

        // Day all day: start price up to 3 km, 2 yuan a km up to 15 km, 1 yuan more a km beyond.
        orders.setFeeStrategies(Arrays.asList(taxi(0, 1439, 0)));
        // 2 km is within the 3 km start, so only 10; 8 km is 10 + 5 × 2 = 20; 8.3 km is 10 + 5.3 ×
        // 2 = 20.6, rounded to 21; 20 km is 10 + 12 × 2 + 5 × 3 = 49, the last 5 km beyond 15 km
        // costing 2 + 1.
        assertEquals(10, fee.getEstimatePrice(1, 2));
        assertEquals(20, fee.getEstimatePrice(1, 8));
        assertEquals(21, fee.getEstimatePrice(1, 8.3));
        assertEquals(49, fee.getEstimatePrice(1, 20));
        // Car type 2 has no strategy, so its estimate is 0.
        assertEquals(0, fee.getEstimatePrice(2, 20));
        // A zero retainer fee leaves getRetainerFee null.
        assertNull(orders.getRetainerFee());

        // Night all day (no minute in the day window): 11 + 12 * 2.4 + 5 * 3.6 = 57.8.
        orders.setFeeStrategies(Arrays.asList(taxi(1, 0, 0)));
        // 57.8 rounds to 58, and 1 km stays within the start distance, so only the night start
        // price of 11 applies.
        assertEquals(58, fee.getEstimatePrice(1, 20));
        assertEquals(11, fee.getEstimatePrice(1, 1));

        // The retainer fee and the tip come on top, and the text names the fee.
        orders.setFeeStrategies(Arrays.asList(taxi(0, 1439, 2)));
        orders.setTipNum(5);
        // 8 km by day is 20, plus the retainer fee of 2 and the tip of 5, making 27.
        assertEquals(27, fee.getEstimatePrice(1, 8));
        assertEquals("约 27 元 + 保证金2元", orders.buildCostInfo(8, 16, 1).toString());
        // OrderManager is a singleton that later tests share, so the tip and strategies are reset
        // here.
        orders.setTipNum(0);
        orders.setFeeStrategies(Arrays.asList(taxi(0, 1439, 0)));
        // Without a retainer fee the text carries only the estimate.
        assertEquals("约 20 元", orders.buildCostInfo(8, 16, 1).toString());
    }

    @Test
    public void coordinatesRoundTripBetweenMapAndServerAndDistanceInMetres() {
        // Converts between the BD-09 points the map draws and the WGS-84 points the server uses.
        EasyMap map = MapUtil.getEasyMap(app);
        Gps bd = new Gps(UNIVERSITY.latitude, UNIVERSITY.longitude);
        Gps wgs = map.getWgsLocation(bd);
        // Lanzhou's BD-09 lies about a kilometre off WGS-84; back again it is the same point within a metre.
        double offset = FunUtils.getDistance(bd, wgs);
        assertTrue(String.valueOf(offset), offset > 500 && offset < 1500);
        assertTrue(FunUtils.getDistance(bd, map.getMapLocation(wgs)) < 1);
        // The zero point comes back as zero in both directions.
        assertEquals(0, map.getWgsLocation(new Gps(0, 0)).getLat(), 0);
        assertEquals(0, map.getMapLocation(new Gps(0, 0)).getLon(), 0);

        // One thousandth of a degree of latitude is 111 m, of longitude here 90 m.
        assertEquals(111.2, FunUtils.getDistance(new Gps(36.061, 103.834), new Gps(36.062, 103.834)), 0.1);
        assertEquals(89.9, FunUtils.getDistance(new Gps(36.061, 103.834), new Gps(36.061, 103.835)), 0.1);
    }
}
