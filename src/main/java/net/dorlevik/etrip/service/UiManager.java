/*
 * Relays results from background work to the app's screens: each update method posts a Runnable to
 * the Handler of a target activity's singleton, and that Runnable calls the activity's method when
 * the handler runs it. The one UiManager instance also keeps a shared Toast, a single tracked
 * WaitingDialog, and curActivityName. Some methods read curActivityName to choose between
 * HistoryOrderActivity and HomepageActivity, or between CouponActivity and OrderActivity, or to
 * drop an update. Nothing in this class changes curActivityName except setCurActivityName, so
 * routing follows whatever value was last set.
 */
package net.dorlevik.etrip.service;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.activity.AboutActivity;
import net.dorlevik.etrip.activity.ChangeMobileActivity;
import net.dorlevik.etrip.activity.CouponActivity;
import net.dorlevik.etrip.activity.HistoryOrderActivity;
import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.activity.OrderActivity;
import net.dorlevik.etrip.activity.OrderCancalActivity;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.view.WaitingDialog;
import net.dorlevik.etrip.vo.CarInfo;
import net.dorlevik.etrip.vo.CouponInfo;
import net.dorlevik.etrip.vo.DispatchInfo;
import net.dorlevik.etrip.vo.FeeInfo;

public class UiManager {

	/**
	 * Both toast methods share this one Toast and reuse it after the first call, so each message
	 * replaces the text of the same toast instead of creating another.
	 */
	private static Toast toast;

	/**
	 * Created on the first getInstance call; the private constructor means this is the only
	 * instance the class makes.
	 */
	private static UiManager instance;

	/**
	 * Only one waiting dialog is tracked at a time. The field is cleared when it is cancelled.
	 */
	private static WaitingDialog progressDialog;

	/**
	 * Starts as SPLASH. The recovery methods, distanceInfoUpdate and getCouponsSuccess read it to
	 * decide where, or whether, to post.
	 */
	private ActName curActivityName = ActName.SPLASH;

	private UiManager() {

	}

	public static UiManager getInstance() {

		if (instance == null)
			instance = new UiManager();
		return instance;
	}

	/**
	 * The toast is built from CustomAppllication.getInstance() on first use. Later calls set text
	 * and duration on that same toast and show it again, so a previous long duration is reset to
	 * short here.
	 */
	public void showShortToast(String info) {
		if (null == toast) {
			toast = Toast.makeText(CustomAppllication.getInstance(), info,
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			toast.setText(info);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * Mirrors showShortToast with LENGTH_LONG; the duration is set on every call because the
	 * shared toast may last have been used for a short message.
	 */
	public void showLongToast(String info) {
		if (null == toast) {
			toast = Toast.makeText(CustomAppllication.getInstance(), info,
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			toast.setText(info);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * Does nothing for a null context. Otherwise it cancels any tracked dialog first, so at most
	 * one WaitingDialog is held, then builds a new one on the given context; a null or empty
	 * message leaves the dialog's message unset.
	 */
	public void showProgress(Context context, String message) {
		if (context != null) {
			cancelProgress();
			progressDialog = new WaitingDialog(context);

			if (!TextUtils.isEmpty(message)) {
				progressDialog.setMessage(message);
			}
			progressDialog.setCanceledOnTouchOutside(false);
			// show() can throw, for example if the context's window is no longer valid. The
			// exception is printed, and progressDialog still holds the unshown dialog until the
			// next cancelProgress.
			if (!progressDialog.isShowing()) {
				try {
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does nothing when no dialog is tracked. Exceptions from cancel() are printed and
	 * swallowed.
	 */
	public void cancelProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when cancel() threw, so a failed cancel does not leave a stale dialog
			// for the next showProgress to cancel again.
			progressDialog = null;
		}
	}

	// splash 界面

	public void splashAToHomepageA() {

	}

	public void splashAToLoginA() {

	}

	public void SplashALoading() {

	}

	public void loginAToHomepageA() {
	}
	
	/**
	 * url is final so the anonymous Runnable can capture it. AboutActivity.getInstance() is read
	 * again inside run, so the call goes to whichever instance is current when the handler
	 * executes it.
	 */
	public void aboutNeedUpgrade(final String url){
		AboutActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				AboutActivity.getInstance().needUpgrade(url);
			}
		});
	}
	
	public void needUpgrade(String url){
		
	}
	
	public void forcedUpgrade(String url){
		
	}
	
	/**
	 * Named Runnable that keeps the DispatchInfo reference passed to dispatchInfoUpdate and hands
	 * it to HomepageActivity when run; FeeInfoUpdate and DistanceInfoUpdate do the same for
	 * OrderActivity.
	 */
	class DispatchInfoUpdate implements Runnable {
		private DispatchInfo myDispatchInfo;

		public DispatchInfoUpdate(DispatchInfo dispatchInfo) {
			myDispatchInfo = dispatchInfo;
		}

		public void run() {
			HomepageActivity.getInstance().dispatchInfoUpdate(myDispatchInfo);
		}
	}
	
	class FeeInfoUpdate implements Runnable{
		private FeeInfo feeInfo;
		public FeeInfoUpdate(FeeInfo feeInfo) {
			this.feeInfo=feeInfo;
		}
		public void run() {
			OrderActivity.getInstance().feeInfoUpdate(feeInfo);
		}
		
	}
	
	class DistanceInfoUpdate implements Runnable{

		private CarInfo carInfo;
		public DistanceInfoUpdate(CarInfo carInfo) {
			this.carInfo=carInfo;
		}
		public void run() {
			OrderActivity.getInstance().distanceInfoUpdate(carInfo);
		}
	}

	/**
	 * The posting methods below share this shape: the target's getInstance() is called once to
	 * reach its Handler and again inside run, and the activity method runs later on that handler's
	 * thread rather than the caller's.
	 */
	public void orderCanceledUpdate() {
		OrderActivity.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				OrderActivity.getInstance().orderCanceledUpdate();
			}
		});
	}
	
	public void stopTimeCount(){
		
	}

	// HOMEPAGEA

	public void findingCarsUpdate() {
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			public void run() {
				HomepageActivity.getInstance().findingCarsUpdate();
			}
		});
	}
	
	public void recoveryFindingCarsUpdate() {
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().recoveryFindingCars();
			}
		});
	}

	public void forOrderNo() {
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			public void run() {
				HomepageActivity.getInstance().forOrderNo();
			}
		});
	}
	
	public void setHomeCompanyInfo(){
		
	}
	
	public void updateTipInfo(){
		
	}

	public void dispatchedUpdate() {
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().HomepageAToOrderA();
			}
		});
	}

	public void recoverydispatchedUpdate() {
		// getInstance() returns this same object, so this reads curActivityName. HISTORYORDER
		// sends the recovery to HistoryOrderActivity; any other value, including SPLASH, sends it
		// to HomepageActivity. recoveryCustomerGotonUpdate and recoveryPayingUpdate route the same
		// way.
		if (getInstance().getCurActivityName() == ActName.HISTORYORDER) {
			HistoryOrderActivity.getInstance().getHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							HistoryOrderActivity.getInstance()
									.recoverydispatched();
						}
					});
		} else {
			HomepageActivity.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					HomepageActivity.getInstance().recoverydispatched();
				}
			});
		}
	}

	public void toGotonUpdate() {
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().toGotonUpdate();
			}
		});
	}

	public void customerGotonUpdate() {
		OrderActivity.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				OrderActivity.getInstance().passengersGetOn();
			}
		});
	}

	public void recoveryCustomerGotonUpdate() {
		if (getInstance().getCurActivityName() == ActName.HISTORYORDER) {
			HistoryOrderActivity.getInstance().getHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							HistoryOrderActivity.getInstance()
									.recoveryCustomerGoton();
						}
					});
		} else {
			HomepageActivity.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					HomepageActivity.getInstance().recoveryCustomerGoton();
				}
			});
		}
	}

	/**
	 * The Runnable captures the feeInfo reference, not a copy, so needPay sees any change made to
	 * that object before the handler runs.
	 */
	public void payingUpdate(final FeeInfo feeInfo) {
		OrderActivity.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				OrderActivity.getInstance().needPay(feeInfo);
			}
		});
	}

	public void toPayingUpdate() {
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().toPayingUpdate();
			}
		});
	}

	public void recoveryPayingUpdate() {
		if (getInstance().getCurActivityName() == ActName.HISTORYORDER) {
			HistoryOrderActivity.getInstance().getHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							HistoryOrderActivity.getInstance()
									.recoveryPayingUpdate();
						}
					});
		} else {
			HomepageActivity.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					HomepageActivity.getInstance().recoveryPayingUpdate();
				}
			});
		}
	}
	
	public void toFinishUpdate() {
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().toOrderFinish();
			}
		});
	}

	public void finishUpdate() {
		OrderActivity.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				OrderActivity.getInstance().orderFinish();
			}
		});
	}

	public void cancelOrderSuccessO() {
		OrderCancalActivity.getInstance().getHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						OrderCancalActivity.getInstance()
								.cancelOrderSuccess();
					}
				});
	}
	
	public void cancelOrderSuccessH() {
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						HomepageActivity.getInstance()
								.cancelOrderSuccess();
					}
				});
	}

	public void loadNearEmpty(List<CarInfo> carList) {
		
	}

	public void dispatchInfoUpdate(DispatchInfo myDispatchInfo) {
		HomepageActivity.getInstance().getHandler()
				.post(new DispatchInfoUpdate(myDispatchInfo));
	}
	
	public void feeInfoUpdate(FeeInfo feeInfo){
		OrderActivity.getInstance().getHandler().post(new FeeInfoUpdate(feeInfo));
	}
	
	/**
	 * ChangeMobileActivity's handler later runs ShowCode, which passes code to setCode.
	 */
	public void showCode(String code) {
		ChangeMobileActivity.getInstance().getHandler()
				.post(new ShowCode(code));
	}

	class ShowCode implements Runnable {

		private String code;

		public ShowCode(String code) {
			this.code = code;
		}

		public void run() {
			ChangeMobileActivity.getInstance().setCode(code);
		}
	}
	
	public void evaluateSuccess() {
		OrderActivity.getInstance().getHandler()
		.post(new Runnable() {
			@Override
			public void run() {
				OrderActivity.getInstance().evaluateSuccess();
			}
		});
	}

	public void finishPIAct() {

	}
	
	public void finishChangeMobileA() {
		ChangeMobileActivity.getInstance().getHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						ChangeMobileActivity.getInstance().finishChangeMobileA();
					}
				});
	}
	
	public void stopTimeCountCM() {
		ChangeMobileActivity.getInstance().getHandler()
		.post(new Runnable() {
			@Override
			public void run() {
				ChangeMobileActivity.getInstance().stopTimeCount();
			}
		});
	}

	public ActName getCurActivityName() {
		return curActivityName;
	}

	public void setCurActivityName(ActName curActivityName) {
		this.curActivityName = curActivityName;
	}
	
	public void distanceInfoUpdate(CarInfo carInfo){
		// The update is dropped unless the current screen is ORDER; a position that arrives while
		// another screen is shown is not kept for later.
		if (curActivityName == ActName.ORDER) {
			OrderActivity.getInstance().getHandler()
				.post(new DistanceInfoUpdate(carInfo));
		}
	}
	
	public void getCouponsSuccess(final List<CouponInfo> coupons){
		// COUPON sends the list to CouponActivity and ORDER sends it to OrderActivity; for any
		// other screen the list is dropped.
		if (curActivityName == ActName.COUPON) {
			CouponActivity.getInstance().getHandler()
				.post(new Runnable(){

					@Override
					public void run() {
						CouponActivity.getInstance().getCouponsSuccess(coupons);
					}
				});
		}else if(curActivityName == ActName.ORDER){
			OrderActivity.getInstance().getHandler()
			.post(new Runnable(){

				@Override
				public void run() {
					OrderActivity.getInstance().getCouponsSuccess(coupons);
				}
			});
		}
	}
	
	public void getCouponsFail(){
		// Unlike getCouponsSuccess, this does not check curActivityName and always posts to
		// CouponActivity's handler.
		CouponActivity.getInstance().getHandler()
			.post(new Runnable(){

				@Override
				public void run() {
					CouponActivity.getInstance().getCouponsFail();
				}
			});
	}
	
	public void showVCode(String code){
		
	}
}
