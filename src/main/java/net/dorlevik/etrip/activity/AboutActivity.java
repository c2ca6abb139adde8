/*
 * Shows the client version and the hotline, opens the dialer on the phone line and starts a
 * version check. needUpgrade is reached from outside through the static instance. onResume marks
 * the screen as current each time it comes to the front.
 */
package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.http.interaction.HttpService;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.CommonTools;
import net.dorlevik.etrip.view.AlertDialog;

/**
 * About page: the app's version, a version check through HttpService (CheckVersionAction answers
 * on ActName.ABOUT through UiManager) and the service hotline.
 */
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.title_top)
	private TextView topTitle;

	@ViewInject(R.id.about_version)
	private TextView version;

	@ViewInject(R.id.about_phone)
	private TextView phone;

	/**
	 * Created in onCreate on the main thread, so work posted through getHandler runs on the UI
	 * thread.
	 */
	private Handler handler;

	/**
	 * Set to the latest created screen in onCreate; getInstance returns it to callers outside the
	 * activity.
	 */
	private static AboutActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		instance = this;
		handler = new Handler();

		topTitle.setText(R.string.more_abouts);
		version.setText(getString(R.string.about_version, CommonTools.getClientVersion(this)));
		phone.setText(getString(R.string.about_hotline, getString(R.string.about_phone_info)));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.about_check_version:
			try {
				// A failure to start the check is only printed; the user sees no message.
				HttpService.getInstance().checkVersion(this, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.about_phone:
			// The dialer opens with the number filled in; the user places the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.about_phone_info))));
			break;
		default:
			break;
		}
	}

	/**
	 * A newer version exists: "yes" opens its download address, "no" keeps the current one.
	 */
	public void needUpgrade(final String url) {
		// Neither back nor a touch outside closes the dialog, so the user must answer with one of
		// the two buttons.
		new AlertDialog(AboutActivity.this).builder().setCanceledOnTouchOutside(false).setCancelable(false)
				.setMsg(getString(R.string.update_tip_text)).setPositiveButton(getString(R.string.update_tip_yes), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The url from the version answer opens in whatever app handles ACTION_VIEW for
				// it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}).setNegativeButton(getString(R.string.update_tip_no), new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}

	public Handler getHandler() {
		return handler;
	}

	public static AboutActivity getInstance() {
		return instance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as current in UiManager each time it returns to the front.
		UiManager.getInstance().setCurActivityName(ActName.ABOUT);
	}
}
