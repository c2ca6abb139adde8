/*
 * Runs the login screen against the test server. It covers the phone check that enables the code
 * button, the code request and its countdown, login by phone and code, automatic login from the
 * stored record on the splash screen, and third-party login with phone binding. The third-party
 * account comes from the umeng.* system properties, which clearAccount removes after each test so
 * they cannot reach the next one. Results are read from PassengerConst, OrderManager and the
 * DbManager record that a successful login fills.
 */
package net.dorlevik.etrip;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.LoginActivity;
import net.dorlevik.etrip.activity.SplashActivity;
import net.dorlevik.etrip.activity.WebViewActivity;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.dao.bean.PassengerInfo;
import net.dorlevik.etrip.service.OrderManager;

import org.junit.After;
import org.junit.Test;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS code, login, auto-login, third-party login and binding, agreement and privacy pages. */
public class LoginTest extends EtripTestBase {

    @After
    public void clearAccount() {
        for (String key : new String[]{"umeng.uid", "umeng.name", "umeng.gender", "umeng.iconurl"}) {
            System.clearProperty(key);
        }
    }

    private LoginActivity login() {
        return start(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
        idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void codeButtonAsksTheServerForACodeAndCountsDown() {
        LoginActivity login = login();
        Button code = login.findViewById(R.id.register_code_get);
        assertFalse(code.isEnabled());
        type(login, R.id.register_phone_edit, "13800000001");
        assertTrue(code.isEnabled());
        click(login, R.id.register_code_get);
        // 59 is the first tick after the click, which proves the countdown started; the server
        // then holds a code for the number.
        waitUntil(() -> "59".equals(code.getText().toString()));
        assertNotNull(server.lastCode("13800000001"));
        assertFalse(code.isEnabled());
    }

    @Test
    public void phoneCheck() {
        // 11 digits starting with 1
        LoginActivity login = login();
        Button code = login.findViewById(R.id.register_code_get);
        for (String ok : new String[]{"13800000001", "19912345678"}) {
            type(login, R.id.register_phone_edit, ok);
            assertTrue(ok, code.isEnabled());
        }
        // Empty, a wrong first digit, a letter, ten digits and an inner space are each refused.
        for (String bad : new String[]{"", "23800000001", "1380000000a", "1380000000", "138 0000000"}) {
            type(login, R.id.register_phone_edit, bad);
            assertFalse(bad, code.isEnabled());
        }
    }

    @Test
    public void failedCodeRequestResetsTheCountdown() {
        LoginActivity login = login();
        Button code = login.findViewById(R.id.register_code_get);
        type(login, R.id.register_phone_edit, "13800000001");
        // With the server stopped the request fails, and the button comes back enabled with the
        // resend label instead of counting on.
        server.stop();
        click(login, R.id.register_code_get);
        waitUntil(() -> code.isEnabled());
        assertEquals(login.getString(R.string.register_resend), code.getText().toString());
        assertEquals(login.getString(R.string.tip_request_error), toast());
    }

    @Test
    public void loginWithPhoneAndCodeOpensHomeAndTheNextStartLogsInByItself() throws Exception {
        LoginActivity login = login();
        // Empty phone, then a bad one, then a missing code: each stops with its own toast.
        click(login, R.id.register_confirm);
        assertEquals(login.getString(R.string.register_phone_null), toast());
        type(login, R.id.register_phone_edit, "2380000000");
        click(login, R.id.register_confirm);
        assertEquals(login.getString(R.string.register_phone_error), toast());
        type(login, R.id.register_phone_edit, "13800000002");
        click(login, R.id.register_confirm);
        assertEquals(login.getString(R.string.register_code_null), toast());

        // register obtains a real code from the server for this number.
        String code = register("13800000002");
        type(login, R.id.register_authcode_edit, code);
        click(login, R.id.register_confirm);
        follow(login, HomepageActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("13800000002", PassengerConst.mobile);
        assertNotNull(PassengerConst.customerInfo);
        assertFalse(OrderManager.getInstance().getFeeStrategies().isEmpty());
        // The stored record keeps both the mobile and the code, which is what lets the next start
        // log in without asking.
        PassengerInfo stored = DbManager.getInstance().getPassengerInfo();
        assertEquals("13800000002", stored.mobile);
        assertEquals(code, stored.verifyCode);

        // the next start: nothing in memory, the stored login logs in by itself
        PassengerConst.mobile = PassengerConst.verifyCode = null;
        PassengerConst.customerInfo = null;
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        follow(splash, HomepageActivity.class);
        assertEquals("13800000002", PassengerConst.mobile);
        assertNotNull(PassengerConst.customerInfo);
    }

    @Test
    public void loginErrorsShowTheServerMessageOrTheRequestError() throws Exception {
        LoginActivity login = login();
        String code = register("13800000006");
        type(login, R.id.register_phone_edit, "13800000006");
        // Picks a code certain to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(login, R.id.register_authcode_edit, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.register_confirm);
        // The server's own error message is shown as the toast.
        waitUntil(() -> "验证码错误".equals(toast()));
        server.stop();
        type(login, R.id.register_authcode_edit, code);
        click(login, R.id.register_confirm);
        waitUntil(() -> login.getString(R.string.tip_request_error).equals(toast()));
        // After both failures nothing is kept: the screen stays open, there is no mobile in memory
        // and there is no stored record.
        assertFalse(login.isFinishing());
        assertNull(PassengerConst.mobile);
        assertNull(DbManager.getInstance().getPassengerInfo());
    }

    @Test
    public void refusedStoredLoginOpensLogin() {
        // The store is initialised directly because no login ran; the saved code was never issued,
        // so the server refuses it and splash falls back to the login screen.
        DbManager.getInstance().init(app);
        PassengerInfo info = new PassengerInfo();
        info.mobile = "13800000003";
        info.verifyCode = "123456";
        DbManager.getInstance().savePassengerInfo(info);
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        follow(splash, LoginActivity.class);
    }

    @Test
    public void thirdPartyLoginOfANewAccountBindsAPhoneThenGoesHome() throws Exception {
        // These properties supply the account that the third-party login returns.
        System.setProperty("umeng.uid", "wx-1");
        System.setProperty("umeng.name", "小王");
        System.setProperty("umeng.gender", "男");
        LoginActivity login = login();
        View bind = login.findViewById(R.id.bind_mobile_view);
        login.onClick(login.findViewById(R.id.weixin_login));
        // A uid the server does not know opens the bind view instead of going home.
        waitUntil(() -> bind.getVisibility() == View.VISIBLE);

        Button code = login.findViewById(R.id.bind_mobile_code_get);
        type(login, R.id.bind_mobile_phone_edit, "13800000004");
        click(login, R.id.bind_mobile_code_get);
        // Waits for both the code on the server and the bind countdown showing 60.
        waitUntil(() -> server.lastCode("13800000004") != null && "60".equals(code.getText().toString()));
        type(login, R.id.bind_mobile_authcode_edit, server.lastCode("13800000004"));
        click(login, R.id.bind_mobile_confirm);
        follow(login, HomepageActivity.class);
        assertEquals("13800000004", PassengerConst.mobile);
        assertEquals("小王", PassengerConst.customerInfo.getNickName());
        // The gender given as 男 is stored as 1.
        assertEquals(1, PassengerConst.customerInfo.getGender());
    }

    @Test
    public void thirdPartyLoginOfABoundAccountGoesHome() throws Exception {
        String code = register("13800000005");
        // Binds uid qq-1 on platform 1 through the server directly, using a fresh code.
        post("BindMobile", "{\"mobile\":\"13800000005\",\"verifyCode\":\"" + code
                + "\",\"userInfo\":{\"platform\":1,\"uid\":\"qq-1\",\"name\":\"q\",\"gender\":0}}");
        System.setProperty("umeng.uid", "qq-1");
        LoginActivity login = login();
        // the same uid on WeChat is another account: not bound
        login.onClick(login.findViewById(R.id.weixin_login));
        waitUntil(() -> login.findViewById(R.id.bind_mobile_view).getVisibility() == View.VISIBLE);
        // Back closes the bind view instead of leaving the screen.
        login.onBackPressed();
        assertEquals(View.GONE, login.findViewById(R.id.bind_mobile_view).getVisibility());
        // On the platform where the uid was bound, the login goes straight home.
        login.onClick(login.findViewById(R.id.qq_login));
        follow(login, HomepageActivity.class);
        assertEquals("13800000005", PassengerConst.mobile);
    }

    @Test
    public void agreementAndPrivacyPages() throws Exception {
        LoginActivity login = login();
        int[] links = {R.id.agreement, R.id.privacy};
        String[] titles = {"用户协议", "隐私声明"};
        String[] pages = {"agreement.html", "privacy.html"};
        for (int i = 0; i < 2; i++) {
            click(login, links[i]);
            WebViewActivity page = follow(login, WebViewActivity.class);
            assertEquals(titles[i], text(page, R.id.title_top));
            assertEquals("file:///android_asset/" + pages[i],
                    shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
            try (InputStream in = app.getAssets().open(pages[i])) {
                // With \\A as the delimiter, next() returns the whole stream as one string.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(titles[i]));
            }
        }
    }
}
