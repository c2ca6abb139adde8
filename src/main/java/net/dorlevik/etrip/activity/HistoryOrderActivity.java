/*
 * Shows the user's past orders in a pull-to-refresh list that loads pages of five from the history
 * API. The first page replaces the list and later pages are appended. The page counter is shared
 * by the first load, the refresh and load-more actions and the result handler, and it advances
 * after each successful response that is not an empty first page. Tapping an order either restores
 * it as the live order through OrderManager or opens its detail screen, and a matching result from
 * either screen reloads from page one. A static instance and a Handler are exposed to other
 * classes, and three recovery methods reopen the order screen at a given stage.
 */
package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.adapter.OrderAdapter;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.GetHistoryOrdersResponse;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.view.refreshrecyclerview.RefreshRecyclerView;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.Action;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.RecyclerAdapter;
import net.dorlevik.etrip.vo.HistoryOrder;

public class HistoryOrderActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.title_top)
	private TextView topTitle;
	
	@ViewInject(R.id.recycler_view)
	private RefreshRecyclerView mRecyclerView;
	
	@ViewInject(R.id.empty_view)
	private View empty_view;
	
	@ViewInject(R.id.no_data_tips)
	private TextView no_data_tips;
	
	private OrderAdapter mAdapter;
	
	/**
	 * One-based number of the next page to request; it is reset to 1 before any reload and raised
	 * only after a success, so a failed load-more retries the same page.
	 */
	private int page = 1;
	
	/**
	 * Page length sent to the API; a response shorter than this is taken as the last page.
	 */
	private final static int PAGE_SIZE = 5;
	
	// The stage OrderActivity opens at, as HomepageActivity passes it under "state".
	private static final int ORDER_DISPATCHED = 1;
	private static final int ORDER_GET_ON = 2;
	private static final int ORDER_PAYING = 3;
	
	/**
	 * Assigned in onCreate and never cleared here, so it refers to the most recently created
	 * instance of this screen.
	 */
	private static HistoryOrderActivity instance;
	
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_orders);
		ViewUtils.inject(this);
		instance = this;
		handler = new Handler();
		init();
		// Only this first load shows a progress message; refresh and load-more rely on the list's
		// own indicators.
		getHistoryOrders(true);
	}
	
	private void init(){
		topTitle.setText(R.string.history_order_name);
		no_data_tips.setText(R.string.no_order_tips);
		mAdapter = new OrderAdapter(this);
		mRecyclerView.setSwipeRefreshColors(ContextCompat.getColor(this, R.color.bt_black));
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setRefreshAction(new Action() {
			@Override
			public void onAction() {
				// Going back to the first page makes getOrderSuccess clear the adapter before it
				// adds the results.
				page = 1;
				getHistoryOrders(false);
			}
		});
		mRecyclerView.setLoadMoreAction(new Action(){
			@Override
			public void onAction() {
				// Keeps the current page, which the last success already advanced past the rows on
				// screen.
				getHistoryOrders(false);
			}
		});
		mRecyclerView.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener<HistoryOrder>() {
			@Override
			public void onItemClick(HistoryOrder item) {
				Long orderId = item.getOrderId();
				// An order still held in OrderManager's map is reopened as a live order. Its
				// order, car, driver and fee info are set before recovery(), and OrderActivity
				// opens with request 202. Any other item goes to the detail screen with request
				// 201.
				if(OrderManager.getInstance().getAllOrders().containsKey(orderId)){
					OrderManager.getInstance().setCurrentOrder(OrderManager.getInstance().getAllOrders().get(orderId).getOrderInfo());
					OrderManager.getInstance().setMyCarInfo(OrderManager.getInstance().getAllOrders().get(orderId).getCarInfo());
					OrderManager.getInstance().setMyDriverInfo(OrderManager.getInstance().getAllOrders().get(orderId).getDriverInfo());
					OrderManager.getInstance().setMyFeeInfo(OrderManager.getInstance().getAllOrders().get(orderId).getFeeInfo());
					OrderManager.getInstance().recovery();
					Intent intent=new Intent(HistoryOrderActivity.this, OrderActivity.class);
					startActivityForResult(intent, 202);
				}else{
					Intent intent = new Intent(HistoryOrderActivity.this,HistoryOrderDetailActivity.class);
					intent.putExtra("order", item);
					startActivityForResult(intent, 201);
				}
				
			}
		});
	}
	
	private void  getHistoryOrders(boolean showProgress){
		// When showProgress is false, 0 is passed instead of the progress text id.
		ApiRequest.getInstance().getHistoryOrders(page, PAGE_SIZE).subscribe(new ApiCallBack<GetHistoryOrdersResponse>(this, showProgress ? R.string.progress_get_orders : 0) {
			@Override
			public void onSuccess(GetHistoryOrdersResponse response) {
				getOrderSuccess(response.getOrders());
			}
			
			@Override
			public void onFail(String errMsg) {
				// The page is left unchanged, so the next refresh or load-more asks for the same
				// page again.
				super.onFail(errMsg);
				getOrderFail();
			}
			
		});
	}
	
	/**
	 * Example: on page 1 with 5 orders it clears, adds 5, hides the empty view and moves page to
	 * 2; page 2 returning 3 orders appends them, shows no more and moves page to 3.
	 */
	private void getOrderSuccess(List<HistoryOrder> orders){
		mRecyclerView.dismissSwipeRefresh();
		if (page == 1) {
            mAdapter.clear();
            if(orders != null){
            	mAdapter.addAll(orders);
            }
            mRecyclerView.getRecyclerView().scrollToPosition(0);
            // An empty first page returns early, so page stays 1 and the no-more footer is not
            // shown.
            if (null == orders || 0 == orders.size()) {
                empty_view.setVisibility(View.VISIBLE);
                return;
            } else {
                empty_view.setVisibility(View.GONE);
            }
        } else {
            if(orders != null){
            	mAdapter.addAll(orders);
            }
        }
        if(orders == null || orders.size() < PAGE_SIZE){
        	mRecyclerView.showNoMore();
        }
        ++page;
	}
	
	private void getOrderFail(){
		mRecyclerView.dismissSwipeRefresh();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// 返回
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The order screen triggers a reload only with result code 1; the detail screen needs
        // RESULT_OK.
        if (requestCode == 202 && resultCode == 1) {
        	//刷新
        	page = 1;
        	getHistoryOrders(true);
        } else if(resultCode == RESULT_OK && requestCode == 201) {
        	//刷新
        	page = 1;
        	getHistoryOrders(true);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen as the current one in UiManager each time it comes to the front.
		UiManager.getInstance().setCurActivityName(ActName.HISTORYORDER);
	}
	
	public static HistoryOrderActivity getInstance() {
		return instance;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	// A recovered order reopens from here under request 202, so closing it reloads the list.
	public void recoverydispatched() {
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("state", ORDER_DISPATCHED);
		startActivityForResult(intent, 202);
	}
	
	/**
	 * Same as recoverydispatched, but opens OrderActivity at the get-on stage.
	 */
	public void recoveryCustomerGoton() {
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("state", ORDER_GET_ON);
		startActivityForResult(intent, 202);
	}
	
	/**
	 * Opens OrderActivity at the paying stage under request 202, so a result of 1 reloads the
	 * list.
	 */
	public void recoveryPayingUpdate() {
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("state", ORDER_PAYING);
		startActivityForResult(intent, 202);
	}

}
