package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Date;
import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.adapter.MonitoringAdapter;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.GetHistoryOrderDetailsResponse;
import net.dorlevik.etrip.http.bean.response.GetTrackInfoResponse;
import net.dorlevik.etrip.map.EasyMap;
import net.dorlevik.etrip.map.MapUtil;
import net.dorlevik.etrip.utils.DateUtil;
import net.dorlevik.etrip.vo.HistoryOrder;
import net.dorlevik.etrip.vo.TrackInfo;

/**
 * A past order (extra "order"): its details, refreshed from the server, and the car's track between
 * getting on and finishing on the map. RESULT_OK tells the list that the order has changed since it
 * was listed.
 */
public class HistoryOrderDetailActivity extends BaseActivity {

	@ViewInject(R.id.title_top)
	private TextView topTitle;

	@ViewInject(R.id.detail_time)
	private TextView time;

	@ViewInject(R.id.detail_status)
	private TextView status;

	@ViewInject(R.id.detail_origin)
	private TextView origin;

	@ViewInject(R.id.detail_terminal)
	private TextView terminal;

	@ViewInject(R.id.detail_car)
	private TextView car;

	@ViewInject(R.id.detail_driver)
	private TextView driver;

	@ViewInject(R.id.detail_amount)
	private TextView amount;

	private HistoryOrder order;

	private EasyMap map;

	private boolean mapLoaded;

	private List<TrackInfo> trackInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order_detail);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		order = intent == null ? null : (HistoryOrder) intent.getSerializableExtra("order");
		if (order == null) {
			finish();
			return;
		}
		topTitle.setText(R.string.history_detail_title);
		showOrder();

		Fragment fragment = (Fragment) MapUtil.getEasyMap(false);
		// replace drops a map restored with the saved state, so only this one, with its listener, shows.
		getSupportFragmentManager().beginTransaction().replace(R.id.easymap, fragment).commit();
		map = (EasyMap) fragment;
		// The track may arrive before or after the map loads; whichever comes second draws it.
		map.setOnMapLoadedListener(new EasyMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				mapLoaded = true;
				if (trackInfo != null) {
					map.showHistoryTrack(trackInfo);
				}
			}
		});
		getTrackInfo();
		getOrderDetails();
	}

	private void showOrder() {
		time.setText(getString(R.string.history_detail_time, DateUtil.getDate(new Date(order.getOrderTime()), "yyyy-MM-dd HH:mm")));
		status.setText(MonitoringAdapter.getOrderStatus(this, order.getOrderStatus()));
		origin.setText(order.getPickupPlace());
		terminal.setText(order.getDestPlace());
		car.setText(getString(R.string.history_detail_car, order.getCarNo() == null ? "" : order.getCarNo()));
		driver.setText(getString(R.string.history_detail_driver, order.getDriverName() == null ? "" : order.getDriverName()));
		amount.setText(getString(R.string.history_detail_amount, String.valueOf(order.getAmount())));
	}

	/**
	 * Only an order that had a car and got on has a track; an unfinished one runs up to now.
	 */
	private void getTrackInfo() {
		String startTime = order.getGetOnTime();
		String endTime = order.getFinishTime();
		if (TextUtils.isEmpty(endTime)) {
			endTime = DateUtil.getDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		}
		if (TextUtils.isEmpty(order.getCarNo()) || TextUtils.isEmpty(startTime)) {
			return;
		}
		ApiRequest.getInstance().getTrackInfo(order.getCarNo().toUpperCase(), startTime, endTime).subscribe(new ApiCallBack<GetTrackInfoResponse>(this) {
			@Override
			public void onSuccess(GetTrackInfoResponse response) {
				if (response.trackInfo != null && response.trackInfo.size() > 0) {
					trackInfo = response.trackInfo;
					if (mapLoaded) {
						map.showHistoryTrack(trackInfo);
					}
				}
			}
		});
	}

	private void getOrderDetails() {
		ApiRequest.getInstance().getOrderDetails(order.getOrderId()).subscribe(new ApiCallBack<GetHistoryOrderDetailsResponse>(this) {
			@Override
			public void onSuccess(GetHistoryOrderDetailsResponse response) {
				HistoryOrder fresh = response.getOrder();
				if (fresh == null) {
					return;
				}
				// A changed status means the list shows the order wrongly: it reloads on return.
				int freshStatus = fresh.getOrderStatus();
				if (freshStatus != order.getOrderStatus()) {
					setResult(RESULT_OK);
				}
				order = fresh;
				showOrder();
			}

			@Override
			public void onFail(String msg) {
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
