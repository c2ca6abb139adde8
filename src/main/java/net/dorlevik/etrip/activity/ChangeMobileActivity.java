/*
 * Moves the account to a new mobile number. The code button is enabled only while the typed number
 * passes FunUtils.isPhone and no countdown runs; pressing it requests a code and starts a
 * 60-second countdown on the button. Confirm checks the inputs, stores the code in PassengerConst
 * and sends the verification. isPhoneValid and isCodeCounting are the shared state that
 * setCodeButtonState reads after every change.
 */
package net.dorlevik.etrip.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.http.interaction.HttpService;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.utils.RxUtils;

/**
 * Changes the bound mobile through HttpService: ChangeMobile sends a code to the new number,
 * VerifyMobile confirms it. The actions answer through UiManager (stopTimeCountCM,
 * finishChangeMobileA), which posts on this screen's handler.
 */
public class ChangeMobileActivity extends BaseActivity {

	@ViewInject(R.id.title_top)
	private TextView topTitle;

	@ViewInject(R.id.change_mobile_current)
	private TextView current;

	@ViewInject(R.id.change_mobile_phone_edit)
	private EditText phone;

	@ViewInject(R.id.change_mobile_code_get)
	private Button codebtn;

	@ViewInject(R.id.change_mobile_authcode_edit)
	private EditText authcode;

	/**
	 * False at start, so the button is disabled until a valid number is typed.
	 */
	boolean isPhoneValid;

	boolean isCodeCounting;

	/**
	 * Countdown length in seconds; the button shows each value from 60 down to 0.
	 */
	private static int countTime = 60;

	/**
	 * Kept so stopTimeCount can cancel a countdown still running.
	 */
	private Disposable countDown;

	private Handler handler;

	private static ChangeMobileActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mobile);
		ViewUtils.inject(this);
		instance = this;
		handler = new Handler();

		topTitle.setText(R.string.change_mobile_title);
		current.setText(getString(R.string.change_mobile_current, PassengerConst.mobile));
		setCodeButtonState();
		phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-checked on every keystroke, but editing the number mid-countdown can't
				// re-enable the button while isCodeCounting holds.
				isPhoneValid = FunUtils.isPhone(phone.getText().toString().trim());
				setCodeButtonState();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The code button works only for a valid number while no countdown runs.
	 */
	private void setCodeButtonState() {
		if (!isPhoneValid || isCodeCounting) {
			codebtn.setEnabled(false);
			codebtn.setBackgroundResource(R.drawable.bg_gray_dark_corner_right);
			codebtn.setTextColor(ContextCompat.getColor(this, R.color.text_black));
		} else {
			codebtn.setEnabled(true);
			codebtn.setBackgroundResource(R.drawable.bg_green_corner_right);
			codebtn.setTextColor(Color.WHITE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.change_mobile_code_get: {
			String mobile = phone.getText().toString().trim();
			try {
				// The old number goes with the new one. The countdown starts only if this call
				// returns without throwing; otherwise the button stays enabled.
				HttpService.getInstance().changeMobile(this, PassengerConst.mobile, mobile);
				startTimeCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;
		case R.id.change_mobile_confirm: {
			String mobile = phone.getText().toString().trim();
			String code = authcode.getText().toString().trim();
			// Checks run in order and only the first failure is shown: empty number, malformed
			// number, then empty code.
			if (TextUtils.isEmpty(mobile)) {
				UiManager.getInstance().showShortToast(getString(R.string.register_phone_null));
			} else if (!FunUtils.isPhone(mobile)) {
				UiManager.getInstance().showShortToast(getString(R.string.register_phone_error));
			} else if (TextUtils.isEmpty(code)) {
				UiManager.getInstance().showShortToast(getString(R.string.register_code_null));
			} else {
				// VerifyMobileAction stores PassengerConst.verifyCode with the new number, so the
				// stored login pairs that number with the code sent to it.
				PassengerConst.verifyCode = code;
				try {
					HttpService.getInstance().verifyMobile(this, mobile, code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Counts 60 down to 0 on the code button, then offers a resend.
	 */
	private void startTimeCount() {
		// interval(0, ...) fires at once, take(61) keeps ticks 0 to 60 and the map turns them into
		// 60, 59, ..., 0, so the button reads 60 immediately and 0 after sixty seconds, then
		// completes.
		Observable.interval(0, 1, TimeUnit.SECONDS).take(countTime + 1).map(new Function<Long, Long>() {
			@Override
			public Long apply(@NonNull Long tick) throws Exception {
				return countTime - tick;
			}
		})
				.compose(RxUtils.<Long>switchThread())
				.compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new Observer<Long>() {
					@Override
					public void onSubscribe(@NonNull Disposable d) {
						// Runs on subscribe, before the first tick, so the button is disabled
						// before it shows 60.
						countDown = d;
						isCodeCounting = true;
						setCodeButtonState();
					}

					@Override
					public void onNext(@NonNull Long tick) {
						codebtn.setText(String.valueOf(tick));
					}

					@Override
					public void onError(@NonNull Throwable e) {
						// An error resets the button the same way as a normal finish.
						stopTimeCount();
					}

					@Override
					public void onComplete() {
						stopTimeCount();
					}
				});
	}

	/**
	 * Ends the countdown: when it runs out, or when ChangeMobile fails.
	 */
	public void stopTimeCount() {
		// countDown is null until a countdown has subscribed, so stopping earlier just resets the
		// button.
		if (countDown != null) {
			countDown.dispose();
		}
		isCodeCounting = false;
		codebtn.setText(R.string.register_resend);
		// After the reset, the button is re-enabled only if the typed number is still valid.
		setCodeButtonState();
	}

	public void setCode(String code) {
		authcode.setText(code);
	}

	/**
	 * The new number is confirmed: the profile re-reads PassengerConst.mobile on RESULT_OK.
	 */
	public void finishChangeMobileA() {
		// The result is set before finish so that the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	public Handler getHandler() {
		return handler;
	}

	public static ChangeMobileActivity getInstance() {
		return instance;
	}
}
