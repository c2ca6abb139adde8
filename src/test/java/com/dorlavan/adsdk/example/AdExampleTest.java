/*
 * Drives AdExampleActivity under Robolectric against a local ad server and checks what each ad
 * kind does on screen and over HTTP. Before each test AdServer starts on a free port and the JVM
 * proxy points at it; afterwards the server stops and the proxy properties are cleared. Helpers
 * start the host and step the main looper until listener events arrive, walk the view tree to find
 * widgets, and read private SplashAd fields by reflection. The retry and broken-download tests
 * route the same proxy to their own HttpServer.
 */
package com.dorlavan.adsdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavan.adsdk.BannerAd;
import com.dorlavan.adsdk.DebugHelper;
import com.dorlavan.adsdk.SplashAd;
import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adimpl.AdController;
import com.dorlavan.adsdk.app_download.ApkDownloadManager;
import com.dorlavan.adsdk.network.Decoder;
import com.dorlavan.adsdk.ui.BannerAdView;
import com.dorlavan.adsdk.ui.IndicatorView;
import com.dorlavan.adsdk.uikit.ADActivity;
import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.ViewUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * The example host against the stand-in ad server (each ad shown, clicked and reported, PNGs under
 * target/screens/ads/), then the rules these rest on. The library reaches the server through its
 * debug host and the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class AdExampleTest {
    private AdServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        LogUtil.d("quiet"); // the library's debug log is chosen when LogUtil loads: keep it off
        DebugHelper.getInstance().setDebug(true);
        // The base URL and the proxy are built from getPort(), not from the 0 passed in, so they
        // follow whatever port the server actually bound.
        server = AdServer.start(0);
        base = "http://127.0.0.1:" + server.getPort();
        proxyTo(server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing both proxy properties keeps a later test from sending its requests to this
        // stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void splashShowsCountdownKeepsItOverRotationAndSkipsPortrait() throws Exception {
        // The cache file is deleted first, so the check after start proves that this run wrote it
        // rather than an earlier one.
        File cache = splashCache();
        cache.delete();
        AdExampleActivity a = start("splash success");
        assertTrue(cache.exists());
        a.splashButton.performClick();
        // Robolectric records the start request instead of launching it, so startedAd builds the
        // ADActivity that the splash asked the host to open.
        ActivityController<ADActivity> started = startedAd(a);
        ADActivity ad = started.get();
        List<View> views = views(ad.getWindow().getDecorView());
        assertNotNull(((ImageView) find(views, ImageView.class)).getDrawable());
        // The exact class TextView is matched, not instanceof, because Button is also a TextView;
        // this label holds the countdown, which starts at 5.
        assertEquals("5 秒 跳过", ((TextView) views.stream().filter(v -> v.getClass() == TextView.class).findFirst().get()).getText());
        assertEquals("跳过", ((Button) find(views, Button.class)).getText());
        png(ad.getWindow().getDecorView(), "splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ad = started.recreate().get(); // a rotation: the new screen keeps the ad and its countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two seconds have passed in all, one before and one after the recreation, so the label
        // must read 5 − 2 = 3.
        assertTrue(views(ad.getWindow().getDecorView()).stream().anyMatch(v -> v instanceof TextView && "3 秒 跳过".equals(((TextView) v).getText().toString())));
        // Three more seconds bring the countdown to 0, which finishes the screen and reports hide
        // to the host's listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ad.isFinishing());
        assertTrue(a.heard.contains("splash hide"));

        // In portrait the cached splash still counts as loaded, from the file written above, yet
        // showAd refuses it and returns false.
        RuntimeEnvironment.setQualifiers("+port");
        SplashAd second = new SplashAd(Robolectric.buildActivity(Activity.class).setup().get(), AdExampleActivity.APP_KEY);
        assertTrue(second.isLoaded());
        assertFalse(second.showAd());
    }

    @Test
    public void interstitialShowsPagedDialogAndReloadsAfterClose() throws Exception {
        AdExampleActivity a = start("interstitial success");
        a.interstitialButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is sized in dp, so the expected pixels go through dp2px with this activity's
        // density, for 300 × 250 dp.
        assertEquals((int) ViewUtil.dp2px(300, a), dialog.getWindow().getAttributes().width);
        assertEquals((int) ViewUtil.dp2px(250, a), dialog.getWindow().getAttributes().height);
        List<View> views = views(dialog.getWindow().getDecorView());
        // Two pages are expected, matching the two interstitial ads that showAndClickAreReported
        // sees reported, ids 201 and 202.
        assertEquals(2, ((ViewPager) find(views, ViewPager.class)).getAdapter().getCount());
        assertNotNull(find(views, IndicatorView.class));
        assertTrue(a.heard.contains("interstitial show"));
        png(dialog.getWindow().getDecorView(), "interstitial");

        // The first ImageView not placed directly in the pager is taken as the close control,
        // since the pager's own children are the ad images.
        View close = views.stream().filter(v -> v instanceof ImageView && !(v.getParent() instanceof ViewPager)).findFirst().get();
        close.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.heard.contains("interstitial hide"));
        // Closing must not count as a click-through, so no intent event may be heard.
        assertFalse(a.heard.contains("interstitial intent"));
        // A second success proves the interstitial reloads after closing; step 0 leaves the looper
        // clock still while network threads answer.
        await(() -> Collections.frequency(a.heard, "interstitial success") == 2, 0);
    }

    @Test
    public void bannerShowsPagerWithOrWithoutListener() throws Exception {
        AdExampleActivity a = start("banner success");
        List<View> views = views(a.banner);
        View bannerView = find(views, BannerAdView.class);
        // The banner view is 300 × 50 dp, converted to pixels with the host's density.
        assertEquals((int) ViewUtil.dp2px(300, a), bannerView.getLayoutParams().width);
        assertEquals((int) ViewUtil.dp2px(50, a), bannerView.getLayoutParams().height);
        assertEquals(2, ((ViewPager) find(views, ViewPager.class)).getAdapter().getCount());
        assertNotNull(find(views, IndicatorView.class));
        assertTrue(a.heard.contains("banner show"));
        png(a.getWindow().getDecorView(), "banner");

        BannerAd quiet = new BannerAd(a, AdExampleActivity.APP_KEY); // no listener: shown all the same
        ((ViewGroup) a.banner.getParent()).addView(quiet);
        // The wait succeeds once a BannerAdView appears inside the quiet banner, showing that it
        // loads and displays without any listener.
        await(() -> find(views(quiet), BannerAdView.class) != null, 0);
    }

    @Test
    public void clickOpensLandingPageAndDownloadsApk() throws Exception {
        AdExampleActivity a = start("banner success");
        // page picks the pager child currently in view, so the click lands on the visible ad and
        // not on an offscreen neighbour.
        page((ViewPager) find(views(a.banner), ViewPager.class)).performClick();
        assertTrue(a.heard.contains("banner click"));
        ADActivity web = startedAd(a).get();
        List<View> views = views(web.getWindow().getDecorView());
        WebView webView = (WebView) find(views, WebView.class);
        // The landing page must come from the local server's base URL, under the path for ad 301.
        assertEquals(base + "/landing/301.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(5, views.stream().filter(v -> v instanceof ImageButton).count());
        png(web.getWindow().getDecorView(), "landing");

        String apk = base + "/download/app-301.apk";
        // The WebView's download listener is called directly, as a link to an APK in the page
        // would trigger it; the mime type marks an Android package.
        shadowOf(webView).getDownloadListener().onDownloadStart(apk, "", "attachment", "application/vnd.android.package-archive", 0);
        Cursor download = ((DownloadManager) a.getSystemService(Activity.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        assertEquals(apk, download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
        long id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
        // The completion broadcast is sent by hand with the queued id, and the looper is idled so
        // the receiver runs before the check below.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApkDownloadManager.getInstance().hasDownload("app-301.apk"));
    }

    @Test
    public void showAndClickAreReported() throws Exception {
        AdExampleActivity a = start("interstitial success");
        a.interstitialButton.performClick();
        ViewPager pager = (ViewPager) find(views(ShadowDialog.getLatestDialog().getWindow().getDecorView()), ViewPager.class);
        // Showing page 0 must report a pv event for ad 201, and the string has to match the
        // server's event log entry exactly.
        await(() -> server.events().contains("pv id=201 adType=2 adTypeId=inter-1"), 0);
        // setCurrentItem without smooth scrolling switches pages at once, which must report the pv
        // for ad 202.
        pager.setCurrentItem(1, false);
        await(() -> server.events().contains("pv id=202 adType=2 adTypeId=inter-2"), 0);
        // The click is reported for the page in view, ad 202, not for the first ad shown.
        page(pager).performClick();
        await(() -> server.events().contains("click id=202 adType=2 adTypeId=inter-2"), 0);
    }

    @Test
    public void responseParsing() throws Exception {
        // The controller is read from a SplashAd by reflection so that getValidJsonObject can be
        // called directly.
        AdController ctrl = controllerOf(new SplashAd(Robolectric.buildActivity(Activity.class).setup().get(), "key"));
        String ad = "{\"adUrl\":\"http://x/l.html\",\"adImgUrl\":\"http://x/a.png\"}";
        // Of five entries only the first has both adUrl and adImgUrl, so one survives; entries
        // missing either field, a bare string and null are all dropped.
        JSONArray kept = (JSONArray) ctrl.getValidJsonObject(new JSONObject(
                "{\"data\":[" + ad + ",{\"adUrl\":\"http://x/l.html\"},{\"adImgUrl\":\"http://x/a.png\"},\"text\",null]}"));
        assertEquals(1, kept.length());
        // A single object under data, rather than an array, still comes back as a one-element
        // array.
        assertEquals(1, ((JSONArray) ctrl.getValidJsonObject(new JSONObject("{\"data\":" + ad + "}"))).length());
        // An empty array and a missing data key both give null, not an empty array.
        assertNull(ctrl.getValidJsonObject(new JSONObject("{\"data\":[]}")));
        assertNull(ctrl.getValidJsonObject(new JSONObject("{\"code\":0}")));

        Decoder decoder = new Decoder();
        // code may arrive as the string "0" and still counts as success.
        assertTrue(decoder.parse("{\"code\":\"0\"}".getBytes("UTF-8")));
        // A nonzero code fails and copies code and message into the error, while the parsed JSON
        // is still kept.
        assertFalse(decoder.parse("{\"code\":3,\"message\":\"no ad\"}".getBytes("UTF-8")));
        assertEquals(3, decoder.getError().mErrorCode);
        assertEquals("no ad", decoder.getError().mErrorDes);
        assertNotNull(decoder.getJson());
        // A missing code, a non-numeric code and a top-level array each fail with error code −4.
        for (String body : new String[] { "{\"message\":\"x\"}", "{\"code\":\"x\"}", "[{\"code\":0}]" }) {
            assertFalse(body, decoder.parse(body.getBytes("UTF-8")));
            assertEquals(body, -4, decoder.getError().mErrorCode);
        }
    }

    /** A failing server: each getAd round is 3 attempts, and 4 rounds each report a failure. */
    @Test
    public void retryCount() throws Exception {
        // Only requests with header adType 2, the interstitial's type, are counted, so banner and
        // splash traffic to this server leaves the total alone.
        AtomicInteger hits = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            if ("2".equals(ex.getRequestHeaders().getFirst("adType"))) {
                hits.incrementAndGet();
            }
            // Length −1 sends the 503 with no body, so every request fails.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        failing.start();
        proxyTo(failing.getAddress().getPort());
        try {
            AdExampleActivity a = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
            // Each wait step moves the looper clock by 500 ms, so tasks the library posts with a
            // delay come due.
            await(() -> Collections.frequency(a.heard, "interstitial failure") == 4, 500);
            // Another 30 s of looper time plus a short sleep give any extra round a chance to run,
            // so the counts below show that retries stop after 4 rounds: 4 × 3 = 12 requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Thread.sleep(200);
            assertEquals(4, Collections.frequency(a.heard, "interstitial failure"));
            assertEquals(12, hits.get());
        } finally {
            failing.stop(0);
        }
    }

    /** An image whose download breaks off midway is fetched again in each round, never taken as loaded. */
    @Test
    public void brokenImageDownload() throws Exception {
        AtomicInteger n = new AtomicInteger();
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", ex -> {
            boolean img = ex.getRequestURI().getPath().endsWith(".png");
            // Each ad answer names a new image URL, cut1.png, then cut2.png and so on, so every
            // round asks for a fresh image.
            byte[] body = img ? new byte[100] : ("{\"code\":0,\"data\":{\"adUrl\":\"http://x/l.html\",\"adImgUrl\":\"http://x/cut"
                    + n.incrementAndGet() + ".png\"}}").getBytes("UTF-8");
            // Length 0 selects chunked transfer for the image; the handler throws after flushing
            // 100 bytes, so the final chunk never arrives.
            ex.sendResponseHeaders(200, img ? 0 : body.length);
            ex.getResponseBody().write(body);
            if (img) {
                ex.getResponseBody().flush();
                throw new IOException("connection lost"); // the chunked body never ends
            }
            ex.close();
        });
        cut.start();
        proxyTo(cut.getAddress().getPort());
        try {
            AdExampleActivity a = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
            // Three failures with no success are enough here; unlike retryCount, the point is that
            // no success slips in.
            await(() -> Collections.frequency(a.heard, "interstitial failure") == 3, 0);
            assertFalse(a.heard.contains("interstitial success"));
        } finally {
            cut.stop(0);
        }
    }

    /** The cached splash ad counts between startTime and endTime; outside it a new load runs. */
    @Test
    public void splashCacheWindow() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis();
        // A window from one minute ago to one hour ahead contains now, so the cached ad counts as
        // loaded as soon as the SplashAd is built.
        writeSplashCache(now - 60_000, now + 3600_000);
        assertTrue(new SplashAd(host, "key").isLoaded());
        // A window that ended an hour ago, from now − 2 h to now − 1 h, has expired, so isLoaded
        // starts false and turns true only after a fresh load from AdServer finishes.
        writeSplashCache(now - 7200_000, now - 3600_000);
        SplashAd expired = new SplashAd(host, "key");
        assertFalse(expired.isLoaded());
        await(expired::isLoaded, 200);
    }

    /**
     * Builds and resumes the host, then waits until the named listener event is heard, so each
     * test starts with that ad loaded.
     */
    private AdExampleActivity start(String ready) throws Exception {
        AdExampleActivity a = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
        await(() -> a.heard.contains(ready), 0);
        return a;
    }

    /**
     * Only the http.* properties are set, so only plain http traffic is redirected; stopServer
     * must clear both.
     */
    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper, its clock stepping by stepMs, until done; server answers come on other threads. */
    private static void await(BooleanSupplier done, long stepMs) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep, about 5 s plus looper time, pass before the
        // final assert reports a timeout; with stepMs 0 each round runs only tasks already due.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The controller of the ADActivity that the host was asked to start, created and shown. */
    private static ActivityController<ADActivity> startedAd(Activity host) {
        // The recorded intent is checked to target ADActivity before it is used to build that
        // activity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ADActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ADActivity.class, intent).setup();
    }

    /**
     * Breadth-first walk: the list grows while it is read, so each group's children are appended
     * and visited in turn, with the root first.
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    all.add(group.getChildAt(j));
                }
            }
        }
        return all;
    }

    private static View find(List<View> views, Class<?> type) {
        // Returns the first view of the type in walk order, or null when there is none, which
        // callers use to test for presence.
        return views.stream().filter(type::isInstance).findFirst().orElse(null);
    }

    /** The pager's page in view. */
    private static View page(ViewPager pager) {
        // A child is in view when its left edge equals the pager's horizontal scroll; e.g. on page
        // 1 of a 300 px wide pager both are 300.
        return views(pager).stream().filter(v -> v.getParent() == pager && v.getLeft() == pager.getScrollX()).findFirst().get();
    }

    private static AdController controllerOf(SplashAd splash) throws Exception {
        // mAdController is private in SplashAd, so it is read by reflection, and renaming the
        // field breaks this helper.
        Field f = SplashAd.class.getDeclaredField("mAdController");
        f.setAccessible(true);
        return (AdController) f.get(splash);
    }

    private static File splashCache() throws Exception {
        // sCacheFilePath is static, hence f.get(null).
        Field f = SplashAd.class.getDeclaredField("sCacheFilePath");
        f.setAccessible(true);
        return new File((String) f.get(null));
    }

    private static void writeSplashCache(long startTime, long endTime) throws Exception {
        ArrayList<PlatformAdInfo> ads = new ArrayList<>();
        // startTime and endTime are epoch milliseconds, the same scale as System.currentTimeMillis
        // in splashCacheWindow.
        ads.add(new PlatformAdInfo(new JSONObject().put("adUrl", "http://x/l.html").put("adImgUrl", "http://x/a.png")
                .put("startTime", startTime).put("endTime", endTime)));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(splashCache()))) {
            out.writeObject(ads);
            // The file holds two objects in this order: the ad list, then a Date.
            out.writeObject(new Date());
        }
    }

    /** Writes the laid-out view as target/screens/ads/<name>.png. */
    private static void png(View view, String name) throws Exception {
        // Idling first lets pending layout and image tasks run, so the drawn bitmap is not blank.
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap takes the view's laid-out size; a view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/ads/" + name + ".png");
        // mkdirs creates target/screens/ads/ on first use and does nothing when the folder already
        // exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
