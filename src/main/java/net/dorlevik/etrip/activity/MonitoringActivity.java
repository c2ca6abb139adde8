/*
 * Shows a paged list of the orders this user guards, fetched ten at a time through
 * ApiRequest.getGuarderOrders. onCreate injects the views, wires the list in init, then loads the
 * first page with a progress message. Pull-to-refresh resets page to 1 and reloads, and load-more
 * asks for the current page. Both routes end either in getOrdersSuccess, which replaces or appends
 * rows and advances the shared page counter, or in onFail, which only stops the refresh spinner.
 * Tapping a row hands the whole order to the detail screen.
 */
package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.adapter.MonitoringAdapter;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.GuarderOrdersPesponse;
import net.dorlevik.etrip.view.refreshrecyclerview.RefreshRecyclerView;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.Action;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.RecyclerAdapter;
import net.dorlevik.etrip.vo.GuarderOrders;

/**
 * The orders this user guards, page by page; an item opens MonitoringDetailActivity.
 */
public class MonitoringActivity extends BaseActivity {

	@ViewInject(R.id.title_top)
	private TextView topTitle;

	@ViewInject(R.id.recycler_view)
	private RefreshRecyclerView mRecyclerView;

	@ViewInject(R.id.empty_view)
	private View empty_view;

	@ViewInject(R.id.no_data_tips)
	private TextView no_data_tips;

	private MonitoringAdapter mAdapter;

	/**
	 * Next page to request, counted from 1; refresh resets it and getOrdersSuccess increments it
	 * after each page, so a load-more after pages 1 and 2 asks for page 3.
	 */
	private int page = 1;

	/**
	 * Sent as the page size; a reply shorter than this is taken as the last page.
	 */
	private final static int PAGE_SIZE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitoring);
		// Views must be injected before init touches the annotated fields, or they are still null.
		ViewUtils.inject(this);
		init();
		// Only this first load passes true; refresh and load-more rely on the list's own
		// indicators.
		getGuarderOrders(true);
	}

	private void init() {
		topTitle.setText(R.string.monitoring_title);
		no_data_tips.setText(R.string.no_monitoring_tips);
		mAdapter = new MonitoringAdapter(this);
		mRecyclerView.setSwipeRefreshColors(ContextCompat.getColor(this, R.color.bt_black));
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setRefreshAction(new Action() {
			@Override
			public void onAction() {
				page = 1;
				// page is reset before the request so getOrdersSuccess takes the replace branch.
				getGuarderOrders(false);
			}
		});
		mRecyclerView.setLoadMoreAction(new Action() {
			@Override
			public void onAction() {
				// Requests page as the last success left it, so after a failed load-more the next
				// attempt asks for the same page.
				getGuarderOrders(false);
			}
		});
		mRecyclerView.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener<GuarderOrders>() {
			@Override
			public void onItemClick(GuarderOrders item) {
				// MonitoringDetailActivity reads the order under this spelling.
				Intent intent = new Intent(MonitoringActivity.this, MonitoringDetailActivity.class);
				intent.putExtra("guanrderOrders", item);
				startActivity(intent);
			}
		});
	}

	private void getGuarderOrders(boolean showProgress) {
		// showProgress picks between the progress text and 0 as the message id handed to
		// ApiCallBack.
		ApiRequest.getInstance().getGuarderOrders(page, PAGE_SIZE).subscribe(new ApiCallBack<GuarderOrdersPesponse>(this, showProgress ? R.string.progress_get_monitoring : 0) {
			@Override
			public void onSuccess(GuarderOrdersPesponse response) {
				getOrdersSuccess(response.getOrders());
			}

			@Override
			public void onFail(String errMsg) {
				super.onFail(errMsg);
				// page is left unchanged here.
				mRecyclerView.dismissSwipeRefresh();
			}
		});
	}

	/**
	 * Page 1 replaces the list, later pages append; a short page ends loading. The page advances
	 * only on success.
	 */
	private void getOrdersSuccess(List<GuarderOrders> orders) {
		mRecyclerView.dismissSwipeRefresh();
		if (page == 1) {
			mAdapter.clear();
			if (orders != null) {
				mAdapter.addAll(orders);
			}
			// After replacing the rows, the view returns to the top so the first new row is
			// visible.
			mRecyclerView.getRecyclerView().scrollToPosition(0);
			if (orders == null || orders.size() == 0) {
				empty_view.setVisibility(View.VISIBLE);
				// An empty first page returns before showNoMore and before page advances, so page
				// stays 1.
				return;
			} else {
				empty_view.setVisibility(View.GONE);
			}
		} else if (orders != null) {
			mAdapter.addAll(orders);
		}
		// Example: 7 orders against a size of 10 ends loading; exactly 10 still allows another
		// load-more, which ends only when that page comes back short or empty.
		if (orders == null || orders.size() < PAGE_SIZE) {
			mRecyclerView.showNoMore();
		}
		++page;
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
