/*
 * Collects a feedback text and a feedback category, submits them through ApiRequest and closes on
 * success. The category comes from a one-column picker filled from getFeedbackList. The picked row
 * index becomes type and is sent as is, so the order of that list decides the codes sent. onClick
 * checks that the text is not blank and that a category was picked before calling feedback.
 */
package net.dorlevik.etrip.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.FeedbackResponse;
import net.dorlevik.etrip.service.UiManager;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener {

    @ViewInject(R.id.title_top)
    private TextView topTitle;

    @ViewInject(R.id.feedback_type)
    private TextView feedback_type;

    @ViewInject(R.id.content)
    private EditText content;

    /**
     * -1 means no category chosen yet; onOptionsSelect sets it to the picked index, 0 or 1 for the
     * two entries.
     */
    private int type = -1;
    /**
     * Rows of the picker, rebuilt on each open so that onOptionsSelect reads the same list the
     * picker showed.
     */
    private ArrayList<String> options1Items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        topTitle.setText(R.string.feedback_title_top);
    }

    /**
     * Only onSuccess is overridden, so the toast and finish happen only for a successful response;
     * any handling on failure comes from ApiCallBack.
     */
    private void feedback() {
        String content = this.content.getText().toString().trim();
        ApiRequest.getInstance().feedback(content, type).subscribe(new ApiCallBack<FeedbackResponse>(this) {
            @Override
            public void onSuccess(FeedbackResponse feedbackResponse) {
                UiManager.getInstance().showShortToast(FeedbackActivity.this.getString(R.string.feedback_success));
                FeedbackActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.feedback_type:
                hideSoftInput();
                showWheelPicker();
                break;
            case R.id.confirm:
                // Blank text is checked before the category, so with both missing only the
                // empty-content toast appears.
                if (TextUtils.isEmpty(content.getText().toString().trim())) {
                    UiManager.getInstance().showShortToast(getString(R.string.feedback_empty_content));
                    return;
                }
                if (type == -1) {
                    UiManager.getInstance().showShortToast(getString(R.string.feedback_type));
                    return;
                }
                feedback();
                break;
        }
    }

    private void showWheelPicker() {
        options1Items.clear();
        options1Items.addAll(getFeedbackList());
        String feedbackType = feedback_type.getText().toString().trim();
        // The picker opens on the entry matching the label already shown, or on the first entry
        // when none has been picked; after picking the second entry, reopening finds it at index
        // 1.
        int curIndex = TextUtils.isEmpty(feedbackType) ? 0 : options1Items.indexOf(feedbackType);
        OptionsPickerView pvOptions = initPicker()
                .setTitleText(getString(R.string.feedback_type))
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

    private List<String> getFeedbackList() {
        List<String> values = new ArrayList<>();
        values.add("BUG反馈");
        values.add("优化建议");
        return values;
    }

    private void hideSoftInput() {
        // peekDecorView gives null when the window has no decor view yet, and then there is no
        // window token to hide the keyboard from.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the current one in UiManager each time it comes to the front.
        UiManager.getInstance().setCurActivityName(ActName.FEEDBACK);
    }

    @Override
    public void onOptionsSelect(int options1, int option2, int options3, View v) {
        // options1 is the row index in options1Items, so the shown label and the submitted type
        // come from the same position.
        type = options1;
        feedback_type.setText(options1Items.get(options1));
    }
}
