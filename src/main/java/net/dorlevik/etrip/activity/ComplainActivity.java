/*
 * Shows the complaint screen's title and closes it when the back view is clicked. It also keeps a
 * static reference to the last created instance, which getInstance returns.
 */
package net.dorlevik.etrip.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.service.UiManager;

public class ComplainActivity extends BaseActivity {

    @ViewInject(R.id.title_back)
    private ImageView               back;
    @ViewInject(R.id.title_top)
    private TextView                topTitle;
    /**
     * Set in init to the most recently created instance.
     */
    private static ComplainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        instance = this;
        topTitle.setText(R.string.complaint_title);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
        }
    }

    public static ComplainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiManager.getInstance().setCurActivityName(ActName.COMPLAIN);
    }
}
