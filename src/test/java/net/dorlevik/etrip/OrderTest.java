/*
 * Drives OrderActivity through a running taxi order that server.advance moves on stage by stage,
 * checking what the screen shows at each stage and what the server records after each action. Each
 * test starts from orderScreen or resumed, which take the order a number of driver steps before
 * the app resumes it: two steps leave a driver on the way, three put the passenger on board and
 * four reach the pay panel. Screen changes arrive through order tracking, so checks wait with
 * waitUntil instead of asserting at once. Menu and dialog actions go through the base class
 * helpers.
 */
package net.dorlevik.etrip;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonParser;

import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.OrderActivity;
import net.dorlevik.etrip.activity.OrderCancalActivity;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.map.EasyMap;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.vo.DriverInfo;
import net.dorlevik.etrip.vo.Gps;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order screen follows a running order; call the driver, cancel, guardian, alarm, hotline. */
public class OrderTest extends OrderScreenBase {

    @Test
    public void followsTheOrderFromDispatchedToPaying() throws Exception {
        // After two steps a driver has taken the order, so the driver's name and the car plate
        // come from OrderManager's driver and car info.
        OrderActivity order = orderScreen(2);
        DriverInfo driver = OrderManager.getInstance().getMyDriverInfo();
        // The distance line is filled by a later tracking update, so waiting for any text keeps
        // the pattern check from running against an empty view.
        waitUntil(() -> text(order, R.id.location_distance).length() > 0);
        assertEquals(order.getString(R.string.order_title_top), text(order, R.id.title_top));
        assertEquals(driver.getDriverName(), text(order, R.id.order_driver_info_name));
        assertEquals(OrderManager.getInstance().getMyCarInfo().getCarNo(), text(order, R.id.order_driver_info_number));
        // The actual text is the failure message, and the middle must be digits, a point and
        // exactly two decimals, such as 1.25.
        assertTrue(text(order, R.id.location_distance), text(order, R.id.location_distance)
                .matches(order.getString(R.string.order_distance_before) + "\\d+\\.\\d\\d" + order.getString(R.string.order_distance_after)));
        BaiduMap map = ((MapView) order.findViewById(R.id.map)).getMap();
        assertEquals(15, map.getMapStatus().zoom, 0);
        // Moves the camera away first so the locate button has something to undo; without this the
        // latitude check would pass even if the button did nothing.
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(36.1, 103.9)));
        click(order, R.id.bt_location);
        Gps here = ((EasyMap) order.getSupportFragmentManager().findFragmentById(R.id.order_easymap)).getCurrentLocation();
        assertEquals(here.getLat(), map.getMapStatus().target.latitude, 1e-9);
        // Traffic is a toggle, so a second click turns it back off.
        click(order, R.id.bt_traffic);
        assertTrue(map.isTrafficEnabled());
        click(order, R.id.bt_traffic);
        assertFalse(map.isTrafficEnabled());

        // Third step, the trip starts: the title switches to order_title_top_start, the running
        // fare detail appears, and the pickup distance and the title's right button are hidden.
        server.advance(orderId);
        waitUntil(() -> text(order, R.id.title_top).equals(order.getString(R.string.order_title_top_start))
                && shown(order, R.id.order_update_detail));
        assertEquals(order.getString(R.string.order_cost_after2), text(order, R.id.order_update_cost_before1));
        assertTrue(text(order, R.id.order_update_cost).matches("\\d+\\.\\d+"));
        assertFalse(shown(order, R.id.location_distance));
        assertFalse(shown(order, R.id.title_right));

        // Fourth step, the pay panel replaces the map. Both the fare and the amount to pay equal
        // the server's amount printed with two decimals.
        server.advance(orderId);
        waitUntil(() -> shown(order, R.id.order_pay_all));
        assertFalse(shown(order, R.id.order_easymap_all));
        assertEquals(order.getString(R.string.order_title_top_end), text(order, R.id.title_top));
        double amount = serverOrder().get("amount").getAsDouble();
        assertEquals(String.format("%.2f", amount), text(order, R.id.order_pay_num));
        assertTrue(text(order, R.id.real_pay).contains(String.format("%.2f", amount)));
    }

    @Test
    public void showsTheRetainerFeeTipAndServiceCostOfTheFare() throws Exception {
        customer(MOBILE);
        // The order is created by hand instead of with placeOrder so that it carries a tip of 5.
        orderId = JsonParser.parseString(post("CreateOrder", "{\"mobile\":\"" + MOBILE + "\",\"userMobile\":\"" + MOBILE
                + "\",\"carType\":2,\"orderType\":0,\"orderTime\":\"2030-01-01 08:00:00\",\"orderAddrName\":\"A\","
                + "\"orderLat\":36.0318,\"orderLon\":103.8403,\"destAddrName\":\"B\",\"destLat\":36.0678,"
                + "\"destLon\":103.7458,\"tip\":5}")).getAsJsonObject().get("orderId").getAsLong();
        // Three steps puts the passenger on board, where this order's fare detail uses
        // order_cost_after in place of order_cost_after2 and shows 2 in order_update_add.
        OrderActivity order = resumed(3);
        waitUntil(() -> shown(order, R.id.order_update_detail));
        assertEquals(order.getString(R.string.order_cost_after), text(order, R.id.order_update_cost_before1));
        assertEquals("2", text(order, R.id.order_update_add));
        assertTrue(shown(order, R.id.order_update_cost_after1));
        server.advance(orderId);
        waitUntil(() -> shown(order, R.id.order_pay_all));
        double amount = serverOrder().get("amount").getAsDouble();
        // The tip and the service cost are listed apart and taken out of the fare line. With an
        // amount of 30.00, order_pay_num shows 23.00 (30 − 5 − 2), while real_pay still carries
        // the full 30.00.
        assertEquals("5.00", text(order, R.id.order_tips_cost));
        assertEquals("2.00", text(order, R.id.order_service_cost));
        assertEquals(String.format("%.2f", amount - 7), text(order, R.id.order_pay_num));
        assertTrue(text(order, R.id.real_pay).contains(String.format("%.2f", amount)));
    }

    @Test
    public void aCancellationSeenByTrackingClosesTheScreen() throws Exception {
        OrderActivity order = orderScreen(2);
        waitUntil(() -> text(order, R.id.order_driver_info_name).length() > 0);
        // The order is cancelled on the server, not from the app, so the screen learns of it only
        // at a tracking poll; it then finishes, toasts and clears the current order.
        post("CancelOrder", "{\"orderId\":" + orderId + ",\"reason\":1}");
        waitUntil(order::isFinishing);
        assertEquals(order.getString(R.string.homepage_order_canceled), toast());
        assertNull(OrderManager.getInstance().getCurrentOrder());
    }

    @Test
    public void callsTheDriverOrOffersTheSettings() throws Exception {
        OrderActivity order = orderScreen(2);
        waitUntil(() -> text(order, R.id.order_driver_info_name).length() > 0);
        DriverInfo driver = OrderManager.getInstance().getMyDriverInfo();
        // While replaceMdtPhone is true the driver's own mobile is dialled; once it is set false
        // the MDT number is dialled.
        assertTrue(PassengerConst.replaceMdtPhone);
        click(order, R.id.order_driver_call);
        Intent call = nextStarted(order);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + driver.getDriverMobile(), call.getDataString());

        PassengerConst.replaceMdtPhone = false;
        click(order, R.id.order_driver_call);
        assertEquals("tel:" + driver.getMdtMobile(), nextStarted(order).getDataString());

        // With the call permission denied, the click starts an activity for result. Feeding that
        // result straight back lets the screen act on the denial, choosing its toast by the
        // rationale flag.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        click(order, R.id.order_driver_call);
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(order.getString(R.string.phone_permission_denied), toast());

        // Without a rationale to show, the denial takes the never-ask-again path: a different
        // toast, and the app details settings screen is started.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        click(order, R.id.order_driver_call);
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(order.getString(R.string.phone_permission_denied_with_ask_never_again), toast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(order).getAction());
    }

    @Test
    public void cancelsWithAReasonWhileDispatchedAndGoesHome() throws Exception {
        OrderActivity order = orderScreen(2);
        waitUntil(() -> text(order, R.id.order_driver_info_name).length() > 0);
        // The menu row only yields an intent, so the cancel screen is started by hand with it
        // after the order screen pauses.
        menu(order, R.id.menu_cancel);
        Intent intent = nextStarted(order);
        pause(order);
        OrderCancalActivity cancel = start(OrderCancalActivity.class, intent);
        // The first reason button, once confirmed, ends with status 11 on the server and a stored
        // reason of 2.
        click(cancel, R.id.cancle_reason_one);
        Dialog confirm = dialog();
        assertEquals(cancel.getString(R.string.cancel_dialog_title),
                ((TextView) confirm.findViewById(R.id.alert_dialog_title)).getText().toString());
        press(confirm, R.id.alert_dialog_positive);
        // Confirming goes home with CLEAR_TOP, which drops the screens above the homepage, and
        // finishes the cancel screen.
        Intent home = nextStarted(cancel);
        assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(cancel.isFinishing());
        assertEquals(11, serverOrder().get("orderStatus").getAsInt());
        assertEquals(2, (int) ReflectionHelpers.getField(serverState(), "reason"));
    }

    @Test
    public void cancellingIsRefusedOnceOnBoard() throws Exception {
        // With the passenger on board, the server refuses the cancel: the status stays 20 and
        // cancle_order_forhibited is toasted. The cancel screen is opened here with a bare intent.
        OrderActivity order = orderScreen(3);
        waitUntil(() -> text(order, R.id.title_top).equals(order.getString(R.string.order_title_top_start)));
        pause(order);
        OrderCancalActivity cancel = start(OrderCancalActivity.class, new Intent(app, OrderCancalActivity.class));
        click(cancel, R.id.cancle_reason_three);
        press(dialog(), R.id.alert_dialog_positive);
        assertEquals(cancel.getString(R.string.cancle_order_forhibited), toast());
        assertEquals(20, serverOrder().get("orderStatus").getAsInt());
    }

    @Test
    public void entersAGuardianThenRaisesAnAlarm() throws Exception {
        OrderActivity order = orderScreen(2);
        waitUntil(() -> text(order, R.id.order_driver_info_name).length() > 0);
        // The alarm button stays hidden until a guardian is set.
        assertFalse(shown(order, R.id.bt_police));
        menu(order, R.id.menu_guarder);
        Dialog ask = dialog();
        assertEquals(order.getString(R.string.dialog_monitoring),
                ((TextView) ask.findViewById(R.id.alert_dialog_msg)).getText().toString());
        press(ask, R.id.alert_dialog_positive);
        Dialog enter = dialog();
        EditText phone = enter.findViewById(R.id.monitoring_dialog_phone);
        // The checks run in order: an empty number gives register_phone_null, ten digits give
        // register_phone_error and keep the dialog open, and eleven digits are accepted and close
        // it.
        press(enter, R.id.monitoring_dialog_positive);
        assertEquals(order.getString(R.string.register_phone_null), toast());
        phone.setText("1390000001");
        press(enter, R.id.monitoring_dialog_positive);
        assertEquals(order.getString(R.string.register_phone_error), toast());
        assertTrue(enter.isShowing());
        phone.setText("13900000011");
        press(enter, R.id.monitoring_dialog_positive);
        assertFalse(enter.isShowing());
        waitUntil(() -> shown(order, R.id.bt_police));
        // The guardian is saved in three places: the local customer info, the order on the server,
        // and the customer profile, read back here through a fresh login.
        assertEquals("13900000011", PassengerConst.customerInfo.getGuarderPhone());
        assertEquals("13900000011", serverOrder().get("guarderPhone").getAsString());
        assertEquals("13900000011", JsonParser.parseString(post("CustomerLogin", "{\"mobile\":\"" + MOBILE
                + "\",\"verifyCode\":\"" + PassengerConst.verifyCode + "\"}")).getAsJsonObject()
                .getAsJsonObject("customerInfo").get("guarderPhone").getAsString());

        click(order, R.id.bt_police);
        // The test waits on the current order's isAlarm instead of the toast, so that the local
        // order is seen to change before the server is checked.
        waitUntil(() -> OrderManager.getInstance().getCurrentOrder().getIsAlarm() == 1);
        assertEquals(order.getString(R.string.police_success), toast());
        assertEquals(1, serverOrder().get("isAlarm").getAsInt());
    }

    @Test
    public void choosesAGuardianFromTheProfile() throws Exception {
        customer(MOBILE);
        // Two guardians stored as one comma-separated string make the next dialog offer a radio
        // list with one button per number instead of a text field.
        post("UpdateCustomerInfo", "{\"mobile\":\"" + MOBILE + "\",\"customerInfo\":{\"guarderPhone\":\"13900000011,13900000012\"}}");
        OrderActivity order = orderScreen(2);
        waitUntil(() -> text(order, R.id.order_driver_info_name).length() > 0);
        menu(order, R.id.menu_guarder);
        press(dialog(), R.id.alert_dialog_positive);
        Dialog choose = dialog();
        RadioGroup phones = choose.findViewById(R.id.monitoring_dialog_phone_list);
        assertEquals(2, phones.getChildCount());
        ((RadioButton) phones.getChildAt(1)).setChecked(true);
        press(choose, R.id.monitoring_dialog_positive);
        waitUntil(() -> shown(order, R.id.bt_police));
        assertEquals("13900000012", serverOrder().get("guarderPhone").getAsString());
        // Once this order has a guardian, the menu row only toasts the chosen number.
        menu(order, R.id.menu_guarder);
        assertEquals(order.getString(R.string.guarder_selected) + "13900000012", toast());
    }

    @Test
    public void callsTheHotline() throws Exception {
        OrderActivity order = orderScreen(2);
        // The hotline dialog is titled airlines_phone, and confirming it dials about_phone_info.
        menu(order, R.id.menu_hot_line);
        Dialog hotline = dialog();
        assertEquals(order.getString(R.string.airlines_phone),
                ((TextView) hotline.findViewById(R.id.monitoring_dialog_title)).getText().toString());
        press(hotline, R.id.monitoring_dialog_positive);
        Intent call = nextStarted(order);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + order.getString(R.string.about_phone_info), call.getDataString());
    }
}
