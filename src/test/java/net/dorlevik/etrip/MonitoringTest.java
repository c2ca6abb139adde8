/*
 * Follows a guarded trip from the guardian's side. It covers the guardian's order list, the detail
 * screen's track line, car marker and alarm window, photo requests and the photo pager, timed and
 * manual refreshes, and live video from a local video device into a decoder. Orders are built on
 * the test server with placeOrder, ApplyOrderGuarder and server.advance. The screens are read
 * through reflection helpers that walk private fields of the map fragment and its map. The last
 * tests drive MediaCodecThread directly to check that it reconnects and how its start-code search
 * behaves.
 */
package net.dorlevik.etrip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.MonitoringActivity;
import net.dorlevik.etrip.activity.MonitoringDetailActivity;
import net.dorlevik.etrip.adapter.DrawAdapter;
import net.dorlevik.etrip.service.MediaCodecThread;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.view.refreshrecyclerview.RefreshRecyclerView;
import net.dorlevik.etrip.vo.GuarderOrders;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import videodevice.VideoDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guardian's orders, a guarded trip's track, car, refresh and photos, and its live video.
 * Native graphics: photos decode with their pixels, and views learn that their window shows (the timer runs).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonitoringTest extends EtripTestBase {
    private static final String CUSTOMER = "13800000015";
    private static final String GUARDIAN = "13900000015";

    /** An order of the customer that the guardian guards, taken the given number of steps. */
    private long guardedOrder(int orderType, int steps) throws Exception {
        // Each advance moves the order one step on the server: three steps gives a running trip,
        // as the list's running status shows, and zero leaves a booked order.
        long id = placeOrder(CUSTOMER, orderType);
        post("ApplyOrderGuarder", "{\"guarderPhone\":\"" + GUARDIAN + "\",\"orderId\":" + id + "}");
        for (int i = 0; i < steps; i++) {
            server.advance(id);
        }
        return id;
    }

    private JsonObject order(long id) throws Exception {
        // The details response nests the order under "order"; the tests read carNo and finishTime
        // from it.
        return JsonParser.parseString(post("GetCustomerOrderDetails", "{\"orderId\":" + id + "}")).getAsJsonObject()
                .getAsJsonObject("order");
    }

    /** The order as the guardian's list gets it. */
    private GuarderOrders guarded(long id) throws Exception {
        // Only the first page of ten is searched, so the order must be among the guardian's first
        // ten.
        for (JsonElement order : JsonParser.parseString(post("GetGuarderOrder", "{\"mobile\":\"" + GUARDIAN
                + "\",\"page\":1,\"pageSize\":10}")).getAsJsonObject().getAsJsonArray("orders")) {
            if (order.getAsJsonObject().get("orderId").getAsLong() == id) {
                return new Gson().fromJson(order, GuarderOrders.class);
            }
        }
        throw new AssertionError("not guarded: " + id);
    }

    private MonitoringDetailActivity detail(GuarderOrders order) {
        // Opens the detail screen straight from an order, without going through the list.
        return start(MonitoringDetailActivity.class, new Intent(app, MonitoringDetailActivity.class)
                .putExtra("guanrderOrders", order));
    }

    /** The drawer row the code never adds: DrawAdapter's click case 11 opens the guardian's list. */
    @SuppressWarnings("unchecked")
    private static MonitoringActivity openFromDrawer(HomepageActivity home) throws Exception {
        ListView drawer = home.findViewById(R.id.left_drawer);
        DrawAdapter adapter = (DrawAdapter) drawer.getAdapter();
        Field data = DrawAdapter.class.getDeclaredField("data");
        data.setAccessible(true);
        List<Object> rows = (List<Object>) data.get(adapter);
        // The inner Item class takes the adapter as its outer instance plus three ints: the click
        // case, the icon and the title.
        Constructor<?> item = Class.forName(DrawAdapter.class.getName() + "$Item")
                .getDeclaredConstructor(DrawAdapter.class, int.class, int.class, int.class);
        item.setAccessible(true);
        rows.add(item.newInstance(adapter, 11, R.drawable.footprint, R.string.monitoring_title));
        // The header holds position 0, so position rows.size() reaches the appended row, whose
        // click runs case 11.
        adapter.getView(rows.size(), null, drawer).findViewById(R.id.other_funtion_layout).performClick();
        return follow(home, MonitoringActivity.class);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up the class chain so that fields declared in a superclass are found too;
        // NoSuchFieldException comes only when no class declares the field.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The overlays of the stand-in BaiduMap of a map fragment, those of the given kind. */
    private static List<Object> overlays(Object mapFragment, String kind) {
        try {
            List<Object> found = new ArrayList<>();
            // Reads the fragment's map field, then that map's overlays list, and keeps the
            // overlays whose simple class name matches, such as Marker or Polyline.
            for (Object overlay : (List<?>) field(field(mapFragment, "map"), "overlays")) {
                if (overlay.getClass().getSimpleName().equals(kind)) {
                    found.add(overlay);
                }
            }
            return found;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The points of the line drawn on the map of a map fragment, or null. */
    @SuppressWarnings("unchecked")
    static List<LatLng> line(Object mapFragment) {
        List<Object> lines = overlays(mapFragment, "Polyline");
        try {
            // Returning null while no line is drawn lets waitUntil poll until the track appears.
            return lines.isEmpty() ? null : (List<LatLng>) field(lines.get(0), "points");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Object map(MonitoringDetailActivity detail) {
        // The detail screen's first fragment is its map.
        return detail.getSupportFragmentManager().getFragments().get(0);
    }

    private static String text(MonitoringDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The colour of a page's loaded photo, or 0 while none is shown. */
    private static int photoColour(ViewPager pager, int page) {
        // A page that is not laid out, or has no bitmap, counts as 0; brightness 0.8 in colourOf
        // never yields black, so 0 cannot match a loaded photo.
        if (pager.getChildCount() <= page) {
            return 0;
        }
        Drawable drawable = ((ImageView) pager.getChildAt(page)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel, masked to RGB so that alpha plays no part in the comparison.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /** The colour the stand-in paints the photo at this path in. */
    private static int colourOf(String path) {
        // The low byte of the path's hash picks the hue, at saturation 0.5 and brightness 0.8;
        // alpha is masked off to match photoColour.
        return Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f).getRGB() & 0xFFFFFF;
    }

    @Test
    public void guardianFollowsAGuardedTripWithItsTrackPhotosAndRefresh() throws Exception {
        customer(CUSTOMER);
        long id = guardedOrder(0, 3);
        HomepageActivity home = loggedInHome(GUARDIAN);
        MonitoringActivity monitoring = openFromDrawer(home);
        RecyclerView list = ((RefreshRecyclerView) monitoring.findViewById(R.id.recycler_view)).getRecyclerView();
        // The list loads asynchronously, so the test waits for the first row.
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals(app.getString(R.string.order_running),
                ((TextView) list.getChildAt(0).findViewById(R.id.order_status)).getText().toString());
        list.getChildAt(0).performClick();
        MonitoringDetailActivity detail = follow(monitoring, MonitoringDetailActivity.class);
        assertEquals(CUSTOMER, text(detail, R.id.monitoring_phone));
        assertEquals(order(id).get("carNo").getAsString(), text(detail, R.id.plate_number_detail));

        // the track so far, drawn once the map has loaded
        waitUntil(() -> line(map(detail)) != null);
        assertTrue(line(map(detail)).size() >= 1);

        // two photos taken on the guardian's request, shown in a pager from the server
        for (int i = 0; i < 2; i++) {
            // Each camera click sends a photo request that the toast confirms; reset clears the
            // toast so the second wait needs a new one.
            click(detail, R.id.camera);
            waitUntil(() -> app.getString(R.string.photograph_string).equals(toast()));
            ShadowToast.reset();
        }
        CheckBox picture = detail.findViewById(R.id.picture);
        ViewPager pager = detail.findViewById(R.id.view_pager_photo);
        // Toggling the box off and on at each poll requests the photos again until the server has
        // both.
        waitUntil(() -> {
            picture.setChecked(false);
            picture.setChecked(true);
            return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
        });
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Photos are named by order id and by a sequence number starting from 1.
        waitUntil(() -> photoColour(pager, 0) == colourOf("/photos/" + id + "-1.png")
                && photoColour(pager, 1) == colourOf("/photos/" + id + "-2.png"));

        // the trip ends; the refresh button shows it at once
        server.advance(id);
        String finished = order(id).get("finishTime").getAsString();
        click(detail, R.id.monitoring_refresh);
        waitUntil(() -> finished.equals(text(detail, R.id.monitoring_appointment)));
    }

    @Test
    public void aRunningTripRefreshesEvery15SecondsAFinishedOneNeither() throws Exception {
        customer(CUSTOMER);
        long running = guardedOrder(0, 3);
        MonitoringDetailActivity detail = detail(guarded(running));
        // While the trip runs, the camera shows and both the finish time and the video toggle are
        // hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.camera).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.monitoring_appointment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.video).getVisibility());
        server.advance(running);
        String finishTime = order(running).get("finishTime").getAsString();
        // 16 s of looper time passes the 15 s refresh period, so one timed refresh fetches the
        // finished order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitUntil(() -> finishTime.equals(text(detail, R.id.monitoring_appointment)));

        // Once paid, the order is done: a fresh detail screen hides the camera and shows the
        // finish time.
        post("PaySuccess", "{\"orderId\":" + running + ",\"payment\":30,\"payType\":1}");
        MonitoringDetailActivity done = detail(guarded(running));
        assertEquals(View.GONE, done.findViewById(R.id.camera).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.monitoring_appointment).getVisibility());
        // without photos the pager stays shut
        ((CheckBox) done.findViewById(R.id.picture)).setChecked(true);
        idle();
        assertEquals(app.getString(R.string.photoinfo_string), toast());
        // The box is unchecked again, so a later check can retry.
        assertFalse(((CheckBox) done.findViewById(R.id.picture)).isChecked());
        assertEquals(View.GONE, done.findViewById(R.id.view_pager_photo).getVisibility());
    }

    @Test
    public void withoutATrackTheCarIsPlacedWhereTheServerSaysAndTheAlarmShows() throws Exception {
        customer(CUSTOMER);
        // Order type 1 with no steps leaves a booked order that has not started moving.
        long booked = guardedOrder(1, 0);
        post("CustomerAlarm", "{\"orderId\":" + booked + "}");
        GuarderOrders order = guarded(booked);
        // the booked car has not moved since an hour ago: no track in that time
        order.setGetOnTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000)));
        MonitoringDetailActivity detail = detail(order);
        // The car marker waits on a car info request, so the test polls until one appears.
        waitUntil(() -> !overlays(map(detail), "Marker").isEmpty());
        assertNull(line(map(detail)));
        JsonObject car = JsonParser.parseString(post("GetCarInfo", "{\"carNo\":\"" + order.getCarNo() + "\"}"))
                .getAsJsonObject().getAsJsonObject("carInfo");
        // The server gives WGS-84 coordinates; the marker is expected at their BD-09 conversion.
        LatLng expected = FunUtils.getBaiduLatLng(car.get("lat").getAsDouble(), car.get("lon").getAsDouble());
        LatLng shown = (LatLng) field(overlays(map(detail), "Marker").get(0), "position");
        assertEquals(expected.latitude, shown.latitude, 1e-9);
        assertEquals(expected.longitude, shown.longitude, 1e-9);
        // The alarm sent above shows as the map's info window.
        assertNotNull(field(field(map(detail), "map"), "infoWindow"));
    }

    @Test
    public void liveVideoStreamsTheCarsUnitsToTheDecoderUntilTheSurfaceGoes() throws Exception {
        // Port 0 lets the device take any free port, which getPort reads back.
        VideoDevice device = VideoDevice.start(0);
        List<byte[]> decoded = Collections.synchronizedList(new ArrayList<byte[]>());
        // The H.264 decoder copies each input buffer it is given into decoded; the list is
        // synchronized because the codec callback and the test thread both touch it.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoded.add(unit);
        }));
        // The app reads the device's port from this property; finally clears it and stops the
        // device even when an assertion fails.
        System.setProperty("video.port", String.valueOf(device.getPort()));
        try {
            customer(CUSTOMER);
            MonitoringDetailActivity detail = detail(guarded(guardedOrder(0, 3)));
            // the toggle is hidden; its handler shows the surface, and the host reports the surface's size
            ((CheckBox) detail.findViewById(R.id.video)).setChecked(true);
            SurfaceView surface = detail.findViewById(R.id.surface_view);
            assertEquals(View.VISIBLE, surface.getVisibility());
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 1280, 720);
            waitUntil(() -> decoded.size() >= 4);
            // Each unit starts with the four-byte start code 00 00 00 01, so byte 3 is 1 and byte
            // 4 is the NAL header: 0x67 and 0x68 are the sequence and picture parameter sets, 0x65
            // an IDR slice and 0x61 a non-IDR slice.
            int[] types = {0x67, 0x68, 0x65, 0x61};
            int[] lengths = {12, 12, 400, 400};
            for (int i = 0; i < types.length; i++) {
                byte[] unit = decoded.get(i);
                assertEquals(lengths[i], unit.length);
                assertEquals(1, unit[3]);
                assertEquals(types[i], unit[4] & 0xFF);
            }
            // One stream is open while the surface lives.
            assertEquals(1, device.streaming());
            // The callbacks are copied first, so a callback that removes itself does not disturb
            // the loop; destroying the surface must close the stream.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
            waitUntil(() -> device.streaming() == 0);
        } finally {
            System.clearProperty("video.port");
            device.stop();
        }
    }

    @Test
    public void videoComesBackWhenTheDeviceDropsItsStream() throws Exception {
        VideoDevice device = VideoDevice.start(0);
        int port = device.getPort();
        // Built with no surface, so only the network side runs.
        MediaCodecThread thread = new MediaCodecThread(null, "localhost", port, "HU0001", 1L);
        thread.start();
        waitUntil(() -> device.streaming() == 1);
        device.stop();
        // the port is free once the app has let go of its control connection
        VideoDevice[] again = new VideoDevice[1];
        try {
            // Binding the same port throws IOException until the thread has closed its control
            // connection, so the start is retried until it succeeds.
            waitUntil(() -> {
                try {
                    again[0] = VideoDevice.start(port);
                    return true;
                } catch (java.io.IOException inUse) {
                    return false;
                }
            });
            // A stream on the restarted device shows that the thread reconnected by itself.
            waitUntil(() -> again[0].streaming() == 1);
        } finally {
            // Stops the thread and any restarted device even when a wait fails.
            thread.stopThread();
            if (again[0] != null) {
                again[0].stop();
            }
        }
    }

    @Test
    public void aStartCodeIsFoundUpToTheLastPlaceItFitsAndNoneGivesMinusOne() {
        MediaCodecThread thread = new MediaCodecThread(null, "localhost", 0, "HU0001", 1L);
        // In 10 bytes, a code at offset 5 ends at index 8 with a payload byte at 9, so 5 is found;
        // a code at offset 6 ends the buffer with nothing after it, and -1 comes back.
        assertEquals(5, findHead(thread, new byte[]{9, 9, 9, 9, 9, 0, 0, 0, 1, 0x65}));
        assertEquals(-1, findHead(thread, new byte[]{9, 9, 9, 9, 9, 9, 0, 0, 0, 1}));
    }

    private static int findHead(MediaCodecThread thread, byte[] frame) {
        // Calls the private findHead over the whole frame, starting at 0 for frame.length bytes.
        return ReflectionHelpers.callInstanceMethod(thread, "findHead", ClassParameter.from(byte[].class, frame),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, frame.length));
    }
}
