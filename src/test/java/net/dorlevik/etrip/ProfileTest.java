/*
 * Drives the profile screen and the phone change screen against the test server. child clicks a
 * row, keeps the intent it started in requested and launches that screen; back then hands the
 * child's result to the profile under requested, so each back must follow its own child before
 * another child replaces the field. serverProfile logs in again with PassengerConst.mobile and
 * verifyCode to read what the server stored. Those statics, PassengerConst.customerInfo and the
 * passenger kept in DbManager are shared state the tests set or check.
 */
package net.dorlevik.etrip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.dorlevik.etrip.activity.ChangeMobileActivity;
import net.dorlevik.etrip.activity.ElementChooseActivity;
import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.LoginActivity;
import net.dorlevik.etrip.activity.PersonalInformationActivity;
import net.dorlevik.etrip.activity.SplashActivity;
import net.dorlevik.etrip.activity.TerminalActivity;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.dao.bean.PassengerInfo;
import net.dorlevik.etrip.vo.CustomerInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** View and edit the profile, change the bound mobile, log out. */
public class ProfileTest extends EtripTestBase {

    /** Home, then the drawer's head: the profile screen. */
    private PersonalInformationActivity profile(String mobile) throws Exception {
        HomepageActivity home = loggedInHome(mobile);
        // Opens the drawer, then clicks the avatar in its first row to reach the profile.
        click(home, R.id.administrator);
        ListView drawer = home.findViewById(R.id.left_drawer);
        drawer.getChildAt(0).findViewById(R.id.personal_image).performClick();
        return follow(home, PersonalInformationActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Request intent of the latest child screen; back answers under it.
     */
    private Intent requested;

    /** Clicks the row and starts the screen it asks a result from. */
    private <T extends Activity> T child(Activity from, int row, Class<T> type) {
        click(from, row);
        // The started intent is taken before launching, so its extras, such as the code checked
        // later, stay readable.
        requested = nextStarted(from);
        return start(type, requested);
    }

    /** Hands the finished child's result back to the screen that started it. */
    private void back(Activity from, Activity child) {
        // Only a finished child has its final result.
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(requested, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The profile the server keeps for the logged-in passenger. */
    private JsonObject serverProfile() throws Exception {
        // Logs in with the current credentials; the reply carries the stored customer record.
        String body = post("CustomerLogin", "{\"mobile\":\"" + PassengerConst.mobile + "\",\"verifyCode\":\""
                + PassengerConst.verifyCode + "\"}");
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("customerInfo");
    }

    @Test
    public void editTheProfileAndSaveIt() throws Exception {
        PersonalInformationActivity profile = profile("13800000011");
        assertEquals("13800000011", text(profile, R.id.personal_infor_phone));
        // A fresh profile shows the male label by default.
        assertEquals(profile.getString(R.string.personal_man), text(profile, R.id.personal_infor_sexl));

        // Gender and age are set by clicking options in the profile itself, with no child screen.
        click(profile, R.id.personal_infor_sexl_layout);
        click(profile, R.id.personal_info_sex_female);
        click(profile, R.id.personal_infor_age_layout);
        click(profile, R.id.personal_info_80s);

        ElementChooseActivity nick = child(profile, R.id.personal_infor_name_layout, ElementChooseActivity.class);
        ((EditText) nick.findViewById(R.id.name_choose_edit)).setText("小李");
        click(nick, R.id.title_right);
        back(profile, nick);

        ElementChooseActivity industry = child(profile, R.id.personal_infor_industry_layout, ElementChooseActivity.class);
        ListView list = industry.findViewById(R.id.name_choose_listview);
        // Row 2 of the industry list is the building industry label asserted below.
        list.performItemClick(list.getChildAt(2), 2, 2);
        back(profile, industry);

        // The occupation screen takes a company and a job, later shown joined by a hyphen.
        ElementChooseActivity job = child(profile, R.id.personal_infor_professional_layout, ElementChooseActivity.class);
        ((EditText) job.findViewById(R.id.name_choose_edit)).setText("兰州交投");
        ((EditText) job.findViewById(R.id.name_choose_edit2)).setText("工程师");
        click(job, R.id.title_right);
        back(profile, job);

        TerminalActivity home = child(profile, R.id.personal_infor_homeaddress_layout, TerminalActivity.class);
        // The home address row opens the place picker with the HOME code.
        assertEquals(TerminalActivity.HOME, requested.getIntExtra("code", 0));
        ((EditText) home.findViewById(R.id.terminal_search_edit)).setText("兰州站");
        ListView places = home.findViewById(R.id.terminal_search_list);
        // Rows are read with getChildAt, so the test waits until the results are laid out.
        waitUntil(() -> places.getChildCount() > 0);
        places.performItemClick(places.getChildAt(0), 0, 0);
        back(profile, home);

        assertEquals("小李", text(profile, R.id.personal_infor_name));
        assertEquals(profile.getString(R.string.industry_build), text(profile, R.id.personal_infor_industry));
        assertEquals("兰州交投-工程师", text(profile, R.id.personal_infor_professional));
        assertTrue(text(profile, R.id.personal_infor_homeaddress).contains("兰州站"));

        // Saving sends the profile to the server and closes the screen when that succeeds.
        click(profile, R.id.title_right);
        waitUntil(profile::isFinishing);
        assertEquals("小李", PassengerConst.customerInfo.getNickName());
        // The local record keeps the map point, 36.0371.
        assertEquals(36.0371, PassengerConst.customerInfo.getHomeLat(), 1e-6);
        JsonObject saved = serverProfile();
        assertEquals("小李", saved.get("nickName").getAsString());
        // The female choice is stored as gender 0.
        assertEquals(0, saved.get("gender").getAsInt());
        assertEquals(profile.getString(R.string.personal_age_eighty), saved.get("age").getAsString());
        assertEquals(profile.getString(R.string.industry_build), saved.get("trade").getAsString());
        assertEquals("兰州交投", saved.get("compName").getAsString());
        assertEquals("工程师", saved.get("occupation").getAsString());
        assertEquals(text(profile, R.id.personal_infor_homeaddress), saved.get("homeAddrName").getAsString());
        // the server keeps WGS-84: a few hundred metres off the map's BD-09 point
        double lat = saved.get("homeLat").getAsDouble();
        // The message shows the latitude, and the window of 0.001 to 0.02 below the map value
        // fails both an unconverted point and a badly shifted one.
        assertTrue(String.valueOf(lat), lat < 36.0371 - 0.001 && lat > 36.0371 - 0.02);
    }

    @Test
    public void guardianPhonesAreSentWithTheProfile() throws Exception {
        // The statics are set by hand, so the screen opens as logged in without a login step.
        PassengerConst.verifyCode = customer("13800000015");
        PassengerConst.mobile = "13800000015";
        CustomerInfo info = new CustomerInfo(); // no company or occupation yet
        // Two guardian numbers kept as one comma-separated string.
        info.setGuarderPhone("13900000001,13900000002");
        PassengerConst.customerInfo = info;
        PersonalInformationActivity profile = start(PersonalInformationActivity.class,
                new Intent(app, PersonalInformationActivity.class));
        // The second number fills the second contact field.
        assertEquals("13900000002", text(profile, R.id.emergency_contact_phone2));
        click(profile, R.id.title_right);
        waitUntil(profile::isFinishing);
        // The string round-trips unchanged to the local record and to the server.
        assertEquals("13900000001,13900000002", PassengerConst.customerInfo.getGuarderPhone());
        assertEquals("13900000001,13900000002", serverProfile().get("guarderPhone").getAsString());
        // A missing company and occupation are sent as empty strings.
        assertEquals("", serverProfile().get("compName").getAsString());
        assertEquals("", serverProfile().get("occupation").getAsString());
    }

    @Test
    public void elementChooseRefusesEmptyInputAndKeepsTwentyCharacters() {
        PassengerConst.customerInfo = new CustomerInfo();
        // Mode 2 is a single-field text entry, like the nickname.
        ElementChooseActivity nick = start(ElementChooseActivity.class,
                new Intent(app, ElementChooseActivity.class).putExtra("dorlevik", 2));
        EditText edit = nick.findViewById(R.id.name_choose_edit);
        // Text of spaces only counts as empty and is refused.
        edit.setText("  ");
        click(nick, R.id.title_right);
        assertEquals(nick.getString(R.string.personal_choose_notnull), toast());
        assertFalse(nick.isFinishing());
        // Twenty-two characters go in and twenty come back in the result under dorlevik.
        edit.setText("一二三四五六七八九十一二三四五六七八九十多余");
        click(nick, R.id.title_right);
        assertEquals("一二三四五六七八九十一二三四五六七八九十", shadowOf(nick).getResultIntent().getStringExtra("dorlevik"));

        // Mode 8 has two fields; leaving the second empty gives a different prompt.
        ElementChooseActivity job = start(ElementChooseActivity.class,
                new Intent(app, ElementChooseActivity.class).putExtra("dorlevik", 8));
        ((EditText) job.findViewById(R.id.name_choose_edit)).setText("兰州交投");
        click(job, R.id.title_right);
        assertEquals(job.getString(R.string.personal_choose_notnull_input), toast());
        assertFalse(job.isFinishing());
    }

    @Test
    public void changeTheBoundMobile() throws Exception {
        PersonalInformationActivity profile = profile("13800000012");
        ChangeMobileActivity change = child(profile, R.id.personal_infor_phone_layout, ChangeMobileActivity.class);
        ((EditText) change.findViewById(R.id.change_mobile_phone_edit)).setText("13800000013");
        click(change, R.id.change_mobile_code_get);
        // The code is sent by the server, so the test waits until it has recorded one for the new
        // number.
        waitUntil(() -> server.lastCode("13800000013") != null);
        ((EditText) change.findViewById(R.id.change_mobile_authcode_edit)).setText(server.lastCode("13800000013"));
        click(change, R.id.change_mobile_confirm);
        waitUntil(change::isFinishing);
        back(profile, change);
        // The profile shows the new number once the result is handed back.
        assertEquals("13800000013", text(profile, R.id.personal_infor_phone));
        PassengerInfo stored = DbManager.getInstance().getPassengerInfo();
        // The stored passenger now holds the new number and a verify code the server accepts,
        // errCode 0.
        assertEquals("13800000013", stored.mobile);
        assertEquals(0, JsonParser.parseString(post("CustomerLogin", "{\"mobile\":\"13800000013\",\"verifyCode\":\""
                + stored.verifyCode + "\"}")).getAsJsonObject().get("errCode").getAsInt());
    }

    @Test
    public void refusedChangesKeepTheOldMobile() throws Exception {
        String code = customer("13800000016");
        // 13800000017 is registered too, so it is taken when offered as a new number.
        customer("13800000017");
        PassengerConst.mobile = "13800000016";
        PassengerConst.verifyCode = code;
        ChangeMobileActivity change = start(ChangeMobileActivity.class, new Intent(app, ChangeMobileActivity.class));
        Button get = change.findViewById(R.id.change_mobile_code_get);
        EditText phone = change.findViewById(R.id.change_mobile_phone_edit);
        // Ten digits: the get-code button stays disabled and confirm shows the phone format error.
        phone.setText("2380000001");
        assertFalse(get.isEnabled());
        click(change, R.id.change_mobile_confirm);
        assertEquals(change.getString(R.string.register_phone_error), toast());
        phone.setText("13800000017");
        click(change, R.id.change_mobile_code_get);
        // a number that has an account: the server says so and the countdown stops
        waitUntil(() -> "该手机号已被注册".equals(toast()));
        waitUntil(get::isEnabled);
        // After the refusal the button is enabled again and labelled for resending.
        assertEquals(change.getString(R.string.register_resend), get.getText().toString());

        // An unregistered number gets a code and a success toast.
        phone.setText("13800000018");
        click(change, R.id.change_mobile_code_get);
        waitUntil(() -> change.getString(R.string.tip_change_mobile_succ).equals(toast()));
        // Chooses a code that surely differs from the one the server sent.
        String wrong = server.lastCode("13800000018").equals("000000") ? "111111" : "000000";
        ((EditText) change.findViewById(R.id.change_mobile_authcode_edit)).setText(wrong);
        click(change, R.id.change_mobile_confirm);
        waitUntil(() -> "验证码错误".equals(toast()));
        assertFalse(change.isFinishing());
        // A refused code changes nothing: the login number stays, and no passenger is stored
        // locally since none was saved in this test.
        assertEquals("13800000016", PassengerConst.mobile);
        assertNull(DbManager.getInstance().getPassengerInfo());
    }

    @Test
    public void logOut() throws Exception {
        PersonalInformationActivity profile = profile("13800000014");
        click(profile, R.id.personal_exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.personal_exit_sure),
                ((TextView) dialog.findViewById(R.id.alert_dialog_msg)).getText().toString());
        // Confirming the dialog logs out.
        dialog.findViewById(R.id.alert_dialog_positive).performClick();
        idle();
        // Logout deletes the stored passenger, closes the screen and kills the process.
        assertNull(DbManager.getInstance().getPassengerInfo());
        assertTrue(profile.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The static login state outlives the recorded kill, so it is cleared by hand; with
        // nothing stored, the splash screen leads to login.
        PassengerConst.mobile = PassengerConst.verifyCode = null;
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        follow(splash, LoginActivity.class);
    }
}
