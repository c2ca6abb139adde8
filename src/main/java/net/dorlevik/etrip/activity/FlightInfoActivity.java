/*
 * Asks for a flight number and a departure day, then returns a FlightInfo to the caller. The day
 * picker opens from the keyboard's done key or a tap on the time field. Choosing a row calls
 * onOptionsSelect, which, if a flight number is present, builds the date for that row and geocodes
 * the fixed airport name PVG through EasyMap. The geocode callback packs number, airport, date,
 * time and origin into a FlightInfo and finishes with RESULT_OK. The EasyMap is created in init
 * and destroyed in onDestroy.
 */
package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.map.EasyMap;
import net.dorlevik.etrip.map.MapUtil;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.DateUtil;
import net.dorlevik.etrip.vo.FlightInfo;
import net.dorlevik.etrip.vo.Origin;

public class FlightInfoActivity extends BaseActivity implements View.OnClickListener,
        OptionsPickerView.OnOptionsSelectListener {

    @ViewInject(R.id.title_top)
    private TextView topTitle;

    @ViewInject(R.id.flight_number)
    private EditText flight_number;

    @ViewInject(R.id.departure_time)
    private TextView departure_time;

    private ArrayList<String> options1Items = new ArrayList<>();

    /**
     * Created in init and released in onDestroy; onOptionsSelect sets its geocode listener before
     * each lookup.
     */
    private EasyMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_info);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        map.destroy();
    }

    private void init() {
        map = MapUtil.getEasyMap(this);
        topTitle.setText(R.string.flight_title_top);
        // The keyboard's done action hides the keyboard and goes straight to the day picker.
        flight_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftInput();
                    showWheelPicker();
                    return true;
                }
                return false;
            }
        });

        // Focuses the number field on entry so the user can type at once.
        showSoftInputFromWindow(flight_number);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_back:
            case R.id.close_activity:
                finish();
                break;

            case R.id.departure_time:
                hideSoftInput();
                showWheelPicker();
                break;
        }
    }

    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // ALWAYS_VISIBLE asks the window to show the soft keyboard when it gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void hideSoftInput() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showWheelPicker() {
        options1Items.clear();
        options1Items.addAll(getTimeList());
        String departureTime = departure_time.getText().toString().trim();
        // An empty field opens the picker on row 1, which getTimeList dates as today; otherwise it
        // opens on the row whose label matches the shown text.
        int curIndex = TextUtils.isEmpty(departureTime) ? 1 : options1Items.indexOf(departureTime);
        OptionsPickerView pvOptions = initPicker()
                .setTitleText(getString(R.string.departure_time_input))
                .setSelectOptions(curIndex)
                .build();

        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    private OptionsPickerView.Builder initPicker() {

        return new OptionsPickerView.Builder(this, this).setTitleSize(14)
                .setSubCalSize(12)
                .setContentTextSize(15)
                .setDividerColor(ContextCompat.getColor(this, R.color.line_gray))
                .setBgColor(ContextCompat.getColor(this, R.color.bg_gray))
                .setTitleBgColor(ContextCompat.getColor(this, R.color.bg_bar_gray))
                .setTitleColor(ContextCompat.getColor(this, R.color.text_black))
                .setCancelColor(ContextCompat.getColor(this, R.color.text_gray))
                .setSubmitColor(ContextCompat.getColor(this, R.color.text_green))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.text_black))
                .setBackgroundId(ContextCompat.getColor(this, R.color.bg_gray_trans));
    }

    private List<String> getTimeList() {
        List<String> values = new ArrayList<>();
        // One row per entry of the departureTime array; row i is dated today plus i minus 1, so
        // row 0 is yesterday.
        String[] times = getResources().getStringArray(R.array.departureTime);

        Calendar cal = Calendar.getInstance();
        // Calendar is lenient by default, so day 0 rolls back to the previous month's last day and
        // a day past the month's end rolls forward; on March 1 the first row shows February's last
        // day.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE) - 1);
        for (String time : times) {
            // The format resource gets the one-based month (Calendar.MONTH counts from 0) and the
            // day of month, appended after the array label.
            String timeItem = time + " " + String.format(Locale.getDefault(),
                    getString(R.string.departure_time_item),
                    cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            values.add(timeItem);
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
        }

        return values;
    }

    private void finishFlightInfo(FlightInfo flightInfo) {
        // A new intent carries only the flight_info extra back to the caller.
        Intent intent = new Intent();
        intent.putExtra("flight_info", flightInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiManager.getInstance().setCurActivityName(ActName.FLIGHT);
    }

    private static final String PVG = "浦东国际机场T1";

    @Override
    public void onOptionsSelect(int options1, int option2, int options3, View v) {
        final String flightNumber = flight_number.getText().toString().trim();
        // The chosen label is shown even when the number is missing, so the user can enter the
        // number and pick again.
        departure_time.setText(options1Items.get(options1));
        if (TextUtils.isEmpty(flightNumber)){
            UiManager.getInstance().showShortToast(getString(R.string.flight_number_input));
        } else {
            final Calendar cal = Calendar.getInstance();
            // Same offset as getTimeList, options1 minus 1 days from today, so the date matches
            // the row's label; the time of day stays the current clock time, and that is what the
            // HH:mm string holds.
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE) + options1 - 1);
            // The listener is set before the lookup below starts so its result reaches this
            // callback; the final locals are captured for use inside it.
            map.setOnGetGeoCodeResultListener(new EasyMap.OnGetGeoCodeResultListener() {
                @Override
                public void onGetGeoCodeResult(Origin origin) {
                    finishFlightInfo(new FlightInfo(flightNumber, PVG,
                            DateUtil.getDate(cal.getTime(), "yyyy-MM-dd"),
                            DateUtil.getDate(cal.getTime(), "HH:mm"),
                            origin));
                }
            });

            map.addressNameToOrigin(PVG);
        }
    }
}
