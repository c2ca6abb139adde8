/*
 * Shows the charging rule text for one car type at a time. The offered types come from
 * OrderManager's fee strategies, and each type number is mapped to a display name through the
 * carTypeList string array by its 1-based position. Tapping the car type opens a wheel picker over
 * those names. Both the first display and each choice map the chosen name back to a type number
 * and ask OrderManager for that type's rule text.
 */
package net.dorlevik.etrip.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.vo.FeeStrategy;

public class ChargingRuleActivity extends BaseActivity implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener {

    @ViewInject(R.id.title_top)
    private TextView                topTitle;
    @ViewInject(R.id.car_type)
    private TextView                carType;
    @ViewInject(R.id.rule_content)
    private TextView                ruleContent;

    /**
     * carTypeList holds every type name indexed by type minus one, while options1Items holds only
     * the names offered by the fee strategies.
     */
    private String[]                carTypeList;
    private ArrayList<String>       options1Items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_rule);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        topTitle.setText(R.string.charging_rule_title);
        initCarTypeList();
        // Starts on the first offered type, so options1Items must hold at least one entry by this
        // point.
        carType.setText(options1Items.get(0));
        ruleContent.setText(OrderManager.getInstance().getChargingRuleText(getCarType(carType.getText().toString().trim())));
    }

    private void initCarTypeList() {
        List<FeeStrategy> feeStrategies = OrderManager.getInstance().getFeeStrategies();
        // Clearing first keeps repeated calls from duplicating entries.
        options1Items.clear();
        carTypeList = getResources().getStringArray(R.array.carTypeList);
        for (FeeStrategy feeStrategy : feeStrategies) {
            // Only type numbers 1 to 11 are kept, in the order the strategies arrive; type 3, for
            // example, shows carTypeList[2].
            if (feeStrategy.getCarType() > 0 && feeStrategy.getCarType() <= 11) {
                options1Items.add(carTypeList[feeStrategy.getCarType() - 1]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.car_type:
                hideSoftInput();
                showWheelPicker();
                break;
        }
    }

    private void showWheelPicker() {
        String label = carType.getText().toString().trim();
        // Preselects the wheel at the current label's position in options1Items.
        int selectOptions = TextUtils.isEmpty(label) ? 0 : options1Items.indexOf(label);
        OptionsPickerView pvOptions = initPicker().setTitleText(getString(R.string.charging_rule_type)).setSelectOptions(selectOptions).build();
        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    private OptionsPickerView.Builder initPicker() {
        // The second argument registers this activity as the select listener, so a chosen wheel
        // row arrives in onOptionsSelect.
        return new OptionsPickerView.Builder(this, this)
                .setTitleSize(14)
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

    private void hideSoftInput() {
        // peekDecorView returns null before the window's decor exists, and in that case there is
        // no keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null){
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiManager.getInstance().setCurActivityName(ActName.CHARGING_RULE);
    }

    @Override
    public void onOptionsSelect(int options1, int options2, int options3, View v) {
        // options1 indexes options1Items, which is the list given to setPicker.
        carType.setText(options1Items.get(options1));
        // The label is mapped back to its type number: a name at carTypeList[4] gives type 5.
        ruleContent.setText(OrderManager.getInstance().getChargingRuleText(getCarType(carType.getText().toString().trim())));
    }

    // Car types are 1-based positions in carTypeList; unknown names fall back to 1
    private int getCarType(String type) {
        for (int i = 0; i < carTypeList.length; i++) {
            if (carTypeList[i].equals(type)){
                return i + 1;
            }
        }
        return 1;
    }
}
