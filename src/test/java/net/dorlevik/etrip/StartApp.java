/*
 * Runs the app as a user would and records what it shows. start() runs the backend, grants the
 * permissions and starts the launcher activity through startActivity. It then polls the main
 * looper until the deadline and hands each newly started activity to show. show prints the texts
 * that texts and collect gather from the view tree and saves a picture of the screen. The number
 * of screens so far sets each screen's number, and the dialog last printed keeps any dialog from
 * being reported twice.
 */
package net.dorlevik.etrip;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import etripserver.EtripServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as a phone would, against the stand-in backend. It starts
 * the backend, grants the permissions the manifest asks for (the user's part), launches the activity the
 * manifest names for the launcher, follows each activity the app starts, and for each screen prints the
 * activity's name and its visible texts and writes a PNG of it under target/screens/.
 * Run: mvn -B test -Dtest=StartApp (settings: -Dstart.seconds=20, and those of the stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the etrip.port property and defaults to 8090. The finally block
        // stops the server even when a step below throws.
        EtripServer server = EtripServer.start(Integer.getInteger("etrip.port", 8090));
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageManager pm = app.getPackageManager();
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // This grants every permission the installed manifest requests, so the app's checks
            // find them granted.
            shadowOf(app).grantPermissions(info.requestedPermissions);

            // This is null when the manifest names no launcher activity, and startActivity then
            // throws a NullPointerException.
            Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
            // Only the size of this list is read, as the next screen number: the first screen is 0
            // and the next is 1.
            List<Activity> shown = new ArrayList<>();
            Activity current = startActivity(intent);
            show(current, shown.size());
            shown.add(current);
            // This holds the dialog last printed, compared by identity, so each dialog is printed
            // once.
            Object dialog = null;
            // With start.seconds at its default of 20, the loop runs for 20000 ms of wall-clock
            // time, however many screens appear.
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50);
                // The real sleep gives other threads time to post work. idleFor then moves the
                // main looper's clock 100 ms ahead and runs what has come due, such as delayed
                // posts.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().isShowing()) {
                    dialog = ShadowDialog.getLatestDialog();
                    System.out.println("== dialog on " + current.getClass().getSimpleName() + ": "
                            + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
                }
                // This takes the next intent the current activity started, so each intent is read
                // only once.
                Intent next = shadowOf(current).getNextStartedActivity();
                // Intents with no component, such as an implicit ACTION_VIEW, are skipped, because
                // startActivity needs a class name.
                if (next == null || next.getComponent() == null) {
                    continue;
                }
                current = startActivity(next);
                show(current, shown.size());
                shown.add(current);
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. The idle() after it runs
        // what those steps posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * n gives the printed screen number and the file name: for example, n = 0 for SplashActivity
     * writes target/screens/0-SplashActivity.png.
     */
    private static void show(Activity activity, int n) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== screen " + n + ": " + activity.getClass().getName());
        System.out.println("   " + texts(decor));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Bitmap.createBitmap rejects a width or height of 0, so a decor view that has not been
        // laid out gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // This draws the whole window into the bitmap; the NATIVE graphics mode on the class gives
        // it real pixels.
        decor.draw(new Canvas(bitmap));
        File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + png);
    }

    /**
     * The result is the bracketed strings in depth-first order with the last space trimmed, or ""
     * when nothing is visible.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // isShown is false when this view or any of its ancestors is not visible, so the whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an empty EditText with a hint still
            // reports that hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                sb.append('[').append(shown).append("] ");
            }
        }
        // A TextView is not a ViewGroup, so these two checks are independent. Children are visited
        // in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
