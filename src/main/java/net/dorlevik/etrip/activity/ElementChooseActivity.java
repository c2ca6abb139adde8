/*
 * Lets the user edit one profile value and returns it to the calling screen as an activity result.
 * The caller picks the mode with an int extra under CODE. init reads current values from the
 * shared PassengerConst.customerInfo and shows either the edit fields or the industry list for
 * that mode. A list click or the confirm button then writes the value into the launching intent,
 * sets RESULT_OK and finishes. Back finishes without setting a result.
 */
package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.adapter.IndustryAdapter;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.vo.CustomerInfo;

public class ElementChooseActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et, et2;
	private ListView listView;
	@ViewInject(R.id.title_back)
	private ImageView back;
	@ViewInject(R.id.title_top)
	private TextView topTitle;
	@ViewInject(R.id.title_right)
	private TextView sure;
	/**
	 * Key for both the incoming mode and the single-value result, so a returned CODE extra
	 * replaces the mode number the caller sent.
	 */
	private static final String CODE = "dorlevik";
	/**
	 * Static, so every instance of this activity shares it; each onCreate overwrites it before
	 * init reads it.
	 */
	private static int TYPE_IN;
	private static final int NAME_CHOOSE = 2;
	private static final int INDUSTRY = 7;
	private static final int COM_AND_PRO = 8;
	private static final boolean DEBUG = true;
	/**
	 * Filled once in init in display order; a clicked list position indexes straight into it.
	 */
	private List<String> industries = new ArrayList<String>();
	private CustomerInfo customerInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_choose);
		ViewUtils.inject(this);
		// A missing extra gives 0, which the switch shows as the unknown-mode title and hint.
		TYPE_IN = getIntent().getIntExtra(CODE, 0);
		if (DEBUG) {
			Log.d("LEO", "TYPE_IN:" + TYPE_IN);
		}
		init();
	}

	private void init() {
		topTitle.setText(R.string.userinfo_title);
		sure.setText(R.string.personal_choose_sure);
		industries.addAll(Arrays.asList(new String[] {
				getString(R.string.industry_internet),
				getString(R.string.industry_hardware),
				getString(R.string.industry_build),
				getString(R.string.industry_culture),
				getString(R.string.industry_financial),
				getString(R.string.industry_consumer),
				getString(R.string.industry_car),
				getString(R.string.industry_teacher),
				getString(R.string.industry_trade),
				getString(R.string.industry_biological),
				getString(R.string.industry_source),
				getString(R.string.industry_gonvernment),
				getString(R.string.industry_service),
				getString(R.string.industry_else) }));

		customerInfo = PassengerConst.customerInfo;

		et = (EditText) findViewById(R.id.name_choose_edit);
		et2 = (EditText) findViewById(R.id.name_choose_edit2);
		listView = (ListView) findViewById(R.id.name_choose_listview);
		listView.setVisibility(View.GONE);
		listView.setAdapter(new IndustryAdapter(this, industries));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The launching intent is reused as the result, so the caller gets back its own
				// extras plus the chosen industry under CODE.
				Intent intent = getIntent();
				intent.putExtra(CODE, industries.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Any other mode number matches no case and leaves the layout as inflated, with both edit
		// fields shown and the list hidden.
		switch (TYPE_IN) {
		case 0:
			topTitle.setText(getString(R.string.personal_choose_unknow));
			et.setHint(getString(R.string.personal_choose_unknow));
			break;
		case NAME_CHOOSE:
			topTitle.setText(getString(R.string.personal_choose_nick));
			// Only null is tested here, while company mode also tests for empty strings;
			// setSelection puts the cursor after the existing text.
			if (customerInfo.getNickName() != null) {
				et.setText(customerInfo.getNickName());
				et.setSelection(et.getText().length());
			} else {
				et.setHint(getString(R.string.personal_choose_edit));
			}
			et2.setVisibility(View.GONE);
			break;
		case INDUSTRY:
			topTitle.setText(getString(R.string.personal_industry));
			// Industry mode has no confirm button, so a list click is its only way to return a
			// value.
			sure.setVisibility(View.GONE);
			et.setVisibility(View.GONE);
			et2.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			break;
		case COM_AND_PRO:
			topTitle.setText(getString(R.string.personal_choose_companys));
			if (customerInfo.getCompName() != null
					&& !"".equals(customerInfo.getCompName())) {
				et.setText(customerInfo.getCompName());
				et.setSelection(et.getText().length());
			} else {
				et.setHint(getString(R.string.personal_choose_company));
			}
			if (customerInfo.getOccupation() != null
					&& !"".equals(customerInfo.getOccupation())) {
				et2.setText(customerInfo.getOccupation());
				et2.setSelection(et2.getText().length());
			} else {
				et2.setHint(getString(R.string.personal_choose_job));
			}
			break;
		}
		// The 20-character cap applies to the first field only; the job field in company mode has
		// no filter.
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before the clicked view is checked.
		FunUtils.hideInputs(this);
		if (v == sure) {
			Intent intent = getIntent();
			// Every mode except company-and-job validates and returns only the first field, under
			// CODE; a value that is empty after trimming shows a toast and keeps the screen open.
			if (TYPE_IN != COM_AND_PRO) {
				String string = et.getText().toString().trim();
				if (string == null || "".equals(string)) {
					UiManager.getInstance().showShortToast(
							getString(R.string.personal_choose_notnull));
					return;
				} else {
					intent.putExtra(CODE, string);
				}
			} else {
				String company = et.getText().toString().trim();
				String profession = et2.getText().toString().trim();
				if (company == null || "".equals(company)
						|| profession == null || "".equals(profession)) {
					UiManager.getInstance().showShortToast(
							getString(R.string.personal_choose_notnull_input));
					return;
				} else {
					// Company mode needs both fields non-empty and returns them under their own
					// keys rather than CODE.
					intent.putExtra("company", company);
					intent.putExtra("profession", profession);
				}
			}
			setResult(RESULT_OK, intent);
			finish();
		} else if (v == back) {
			finish();
		}
	}
}
