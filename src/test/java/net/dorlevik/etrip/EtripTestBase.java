package net.dorlevik.etrip;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.SplashActivity;
import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.dao.bean.PassengerInfo;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.interaction.HttpService;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.FeeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import etripserver.EtripServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's own classes against the stand-in backend, started in-process on a free port with
 * order steps only by command (server.advance). Static state of the app is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class EtripTestBase {

    protected EtripServer server;
    protected Application app;
    private static final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

    @Before
    public void startServer() throws Exception {
        System.setProperty("etrip.step", "0");
        server = EtripServer.start(0);
        useServer(server);
        app = RuntimeEnvironment.getApplication();
        for (Class<?> type : new Class<?>[]{OrderManager.class, UiManager.class, FeeUtil.class, HttpService.class, DbManager.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PassengerConst.mobile = PassengerConst.verifyCode = PassengerConst.curCity = null;
        PassengerConst.customerInfo = PassengerConst.customerInfoTemporary = null;
        PassengerConst.replaceMdtPhone = false;
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
    }

    /** Ends the test's activities, so that their polls stop before the next test, then the server. */
    @After
    public void stopServer() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyEnded) {
                // finished or paused by the test itself
            }
        }
        started.clear();
        idle();
        server.stop();
    }

    /** Points the app at a stand-in backend, as LoginActivity.resetIp does. */
    protected static void useServer(EtripServer server) {
        Constants.SERVICE_IP = "localhost:" + server.getPort();
        Constants.SERVICE_URL = "http://" + Constants.SERVICE_IP + "/AppService/";
        ApiRequest.reset();
    }

    /** Restarts the stand-in backend with a changed copy of its data file and points the app at it. */
    protected void useData(java.util.function.Consumer<com.google.gson.JsonObject> change) throws Exception {
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/etripserver/etrip-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        java.io.File file = java.io.File.createTempFile("etrip-data", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        System.setProperty("etrip.data", file.getPath());
        try {
            server = EtripServer.start(0);
        } finally {
            System.clearProperty("etrip.data");
        }
        useServer(server);
    }

    /** Idles the main looper while answers from the server arrive, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** Starts the activity and keeps its controller, to pause or resume it. */
    protected static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller;
    }

    /**
     * Pauses an activity the test started, as going to another screen does. An answer its polls had
     * in flight still arrives: it is let in before this returns.
     */
    protected static void pause(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause();
                long end = System.currentTimeMillis() + 300;
                waitUntil(() -> System.currentTimeMillis() > end);
                return;
            }
        }
        fail("not started by the test");
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the given one started. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = nextStarted(from);
        assertNotNull(intent.getComponent());
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return start(expected, intent);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Posts one request to the stand-in as the app's old stack does; answers the body. */
    protected String post(String name, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.getPort()
                + "/AppService/" + name + ".do").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("jsonParam=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return new String(readAll(connection), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(HttpURLConnection connection) throws Exception {
        try (java.io.InputStream in = connection.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A customer of the stand-in with an issued SMS code; answers that code. */
    protected String register(String mobile) throws Exception {
        post("GetVerifyCode", "{\"mobile\":\"" + mobile + "\",\"type\":1,\"debug\":0}");
        return server.lastCode(mobile);
    }

    /** A customer of the stand-in (logged in once there); answers its login code. */
    protected String customer(String mobile) throws Exception {
        String code = register(mobile);
        post("CustomerLogin", "{\"mobile\":\"" + mobile + "\",\"verifyCode\":\"" + code + "\"}");
        return code;
    }

    /** Books a taxi for the customer from Lanzhou station to the West station, as the app sends it; answers its id. */
    protected long placeOrder(String mobile, int orderType) throws Exception {
        String body = post("CreateOrder", "{\"mobile\":\"" + mobile + "\",\"userMobile\":\"" + mobile
                + "\",\"carType\":1,\"orderType\":" + orderType + ",\"orderTime\":\""
                + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 3600000))
                + "\",\"orderAddrName\":\"兰州站\",\"orderLat\":36.0318,\"orderLon\":103.8403,\"destAddrName\":\"兰州西站\","
                + "\"destLat\":36.0678,\"destLon\":103.7458,\"isInstead\":0,\"remarks\":\"\",\"tip\":0,\"isShared\":0,\"userType\":0}");
        return com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("orderId").getAsLong();
    }

    /** Stores a login for the mobile and starts the app, which logs in by itself and opens home. */
    protected HomepageActivity loggedInHome(String mobile) throws Exception {
        return loggedInHomeController(mobile).get();
    }

    protected ActivityController<HomepageActivity> loggedInHomeController(String mobile) throws Exception {
        PassengerInfo info = new PassengerInfo();
        info.mobile = mobile;
        info.verifyCode = register(mobile);
        DbManager.getInstance().init(app);
        DbManager.getInstance().savePassengerInfo(info);
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        Intent home = nextStarted(splash);
        assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
        return controller(HomepageActivity.class, home);
    }
}
