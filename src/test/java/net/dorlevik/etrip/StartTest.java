/*
 * Tests start SplashActivity from a launcher intent and treat a non-null guide pager adapter as
 * the sign that it has passed its checks. useVersion changes the version numbers in the backend
 * data before launch, which drives the update dialogs, and dialog() waits for the one now showing.
 * The steps rely on the base class's start, waitUntil, idle, follow and useData. The last two
 * tests use DbManager's passenger storage and OrderStatus's code lookup directly, without any
 * screen.
 */
package net.dorlevik.etrip;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;


import net.dorlevik.etrip.activity.LoginActivity;
import net.dorlevik.etrip.activity.SplashActivity;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.dao.bean.PassengerInfo;
import net.dorlevik.etrip.enums.OrderStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash with its permissions and version check, the guide pages, then login. */
public class StartTest extends EtripTestBase {

    /**
     * This builds the MAIN/LAUNCHER intent that a home screen sends, aimed explicitly at
     * SplashActivity.
     */
    private SplashActivity launch() {
        return start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class));
    }

    private ViewPager pager(SplashActivity splash) {
        return splash.findViewById(R.id.newer_guider_activity_viewpager);
    }

    @Test
    public void upToDateAppShowsTheGuideAndSkipGoesToLogin() {
        SplashActivity splash = launch();
        waitUntil(() -> pager(splash).getAdapter() != null);
        assertEquals("V1.0", ((TextView) splash.findViewById(R.id.splash_version)).getText().toString());
        assertEquals(3, pager(splash).getAdapter().getCount());
        // This clicks skip on the first child view the pager holds.
        pager(splash).getChildAt(0).findViewById(R.id.skip).performClick();
        follow(splash, LoginActivity.class);
        // The splash finishes itself once it has opened login.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionsStillCheckTheVersion() {
        // With READ_PHONE_STATE denied, the splash starts an activity for a result. The test
        // answers it with RESULT_OK and no data, and the guide must still appear.
        shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE");
        SplashActivity splash = launch();
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).receiveResult(request, android.app.Activity.RESULT_OK, null);
        waitUntil(() -> pager(splash).getAdapter() != null);
    }

    @Test
    public void goShowsOnlyOnTheLastGuidePageAndWithoutLoginOpensLogin() {
        SplashActivity splash = launch();
        waitUntil(() -> pager(splash).getAdapter() != null);
        // This jumps to index 2, the last of the three pages, without animation; idle() then lets
        // the pager lay out its pages.
        pager(splash).setCurrentItem(2, false);
        idle();
        // More than one page can be attached at once. Exactly one go button must be shown, and the
        // loop clicks it.
        int shown = 0;
        for (int i = 0; i < pager(splash).getChildCount(); i++) {
            if (pager(splash).getChildAt(i).findViewById(R.id.newer_guider_activity_item_image_go).isShown()) {
                shown++;
                pager(splash).getChildAt(i).findViewById(R.id.newer_guider_activity_item_image_go).performClick();
            }
        }
        assertEquals(1, shown);
        follow(splash, LoginActivity.class);
    }

    /**
     * These values set the version object in the backend data: (2, 1) gives the optional prompt
     * and (3, 2) the forced one in the tests below.
     */
    private void useVersion(int cur, int min) throws Exception {
        useData(data -> {
            data.getAsJsonObject("version").addProperty("curVersion", cur);
            data.getAsJsonObject("version").addProperty("minVersion", min);
        });
    }

    private Dialog dialog() {
        // The one-element array lets the lambda, which may only capture effectively final locals,
        // both test the latest dialog and keep it.
        Dialog[] dialog = new Dialog[1];
        waitUntil(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing());
        return dialog[0];
    }

    @Test
    public void optionalUpdateOffersItAndNoGoesOn() throws Exception {
        useVersion(2, 1);
        SplashActivity splash = launch();
        Dialog dialog = dialog();
        assertEquals(splash.getString(R.string.update_tip_text),
                ((TextView) dialog.findViewById(R.id.alert_dialog_msg)).getText().toString());
        // While the prompt is open, the guide has not been set up.
        assertNull(pager(splash).getAdapter());
        // Choosing No dismisses the prompt and lets the splash go on to the guide.
        dialog.findViewById(R.id.alert_dialog_negative).performClick();
        idle();
        assertNotNull(pager(splash).getAdapter());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        useVersion(3, 2);
        SplashActivity splash = launch();
        Dialog dialog = dialog();
        assertEquals(splash.getString(R.string.update_force_text),
                ((TextView) dialog.findViewById(R.id.alert_dialog_msg)).getText().toString());
        // A back press must leave a forced prompt showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.alert_dialog_positive).performClick();
        idle();
        // The positive button opens an ACTION_VIEW intent. dialog() is then called again and reads
        // the latest dialog, which must still be showing with no guide.
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(dialog().isShowing());
        assertNull(pager(splash).getAdapter());
        dialog().findViewById(R.id.alert_dialog_negative).performClick();
        // Refusing a forced update finishes the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedLoginRoundTrip() {
        DbManager db = DbManager.getInstance();
        // The singleton needs init with the application context before use, and the store starts
        // empty.
        db.init(app);
        assertNull(db.getPassengerInfo());
        PassengerInfo info = new PassengerInfo();
        info.mobile = "13800000001";
        info.verifyCode = "123456";
        db.savePassengerInfo(info);
        info.verifyCode = "654321";
        // The same object is saved twice, and the later code is the one read back.
        db.savePassengerInfo(info);
        assertEquals("654321", db.getPassengerInfo().verifyCode);
        db.deletePassengerInfo();
        assertNull(db.getPassengerInfo());
    }

    @Test
    public void orderStatusCodes() {
        // This valueOf(int) is OrderStatus's own lookup by code, not Enum.valueOf(String). Both 2
        // and 3 give WAITINGCARS, and 21 gives null.
        assertEquals(OrderStatus.WAITINGCARS, OrderStatus.valueOf(2));
        assertEquals(OrderStatus.WAITINGCARS, OrderStatus.valueOf(3));
        assertEquals(OrderStatus.DISPATCHED, OrderStatus.valueOf(8));
        assertEquals(OrderStatus.COMPLATED, OrderStatus.valueOf(9));
        assertEquals(OrderStatus.CUSTOMER_GOTON, OrderStatus.valueOf(20));
        assertEquals(OrderStatus.PAYING, OrderStatus.valueOf(24));
        assertEquals(OrderStatus.CANCEL_CONFIRMED, OrderStatus.valueOf(11));
        assertEquals(OrderStatus.NOCAR_FOUND, OrderStatus.valueOf(15));
        assertNull(OrderStatus.valueOf(21));
    }
}
