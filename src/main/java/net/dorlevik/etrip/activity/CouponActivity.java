/*
 * Lists the user's coupons in one of two modes. By default, two tabs choose type 1 or 2, and
 * coupons are fetched from ApiRequest in pages of PAGE_SIZE with pull-to-refresh and load-more.
 * With the "for_use" extra, the list comes from the "coupons" extra; tapping a coupon returns it
 * as a "coupon" extra with RESULT_OK, and the title-right button returns RESULT_OK with no coupon.
 * Both modes feed getCouponsSuccess, which reads isRefresh (set by the last getCoupons call) to
 * decide whether to replace or append and how to advance page.
 */
package net.dorlevik.etrip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.adapter.CouponAdapter;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.GetCouponsResponse;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.view.refreshrecyclerview.RefreshRecyclerView;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.Action;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.RecyclerAdapter;
import net.dorlevik.etrip.vo.CouponInfo;

public class CouponActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.title_top)
    private TextView                topTitle;
    @ViewInject(R.id.title_right)
    private TextView                title_right;
    @ViewInject(R.id.empty_view)
    private View                    empty_view;
    @ViewInject(R.id.no_data_tips)
    private TextView                no_data_tips;
    @ViewInject(R.id.tab_switch)
    private TabLayout               tab_switch;
    @ViewInject(R.id.recycler_view)
    private RefreshRecyclerView     mRecyclerView;

    private boolean                 forUse;
    /**
     * Set when a request starts and read when its response arrives in getCouponsSuccess.
     */
    private boolean                 isRefresh;
    /**
     * The next page load-more will request, starting at 1.
     */
    private int                     page = 1;
    private int                     PAGE_SIZE = 10;
    /**
     * Sent to the server: 1 for the first tab, 2 for the second.
     */
    private int                     type = 1;
    private CouponAdapter           mAdapter;
    private static CouponActivity   instance;
    @SuppressLint("HandlerLeak")
    private Handler                 handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        if(intent != null){
            forUse = intent.getBooleanExtra("for_use", false);
        }
        init();
        if (forUse){
            // In choosing mode the list comes from the intent rather than the server, so
            // pull-to-refresh and load-more are turned off.
            List<CouponInfo> coupons = (List<CouponInfo>)intent.getSerializableExtra("coupons");
            mRecyclerView.setRefreshAble(false);
            // isRefresh is still false here, so the intent's coupons are appended to the empty
            // adapter and the empty-view branch is skipped.
            getCouponsSuccess(coupons);
            // Called after the list is set, whatever its size, since the intent supplies every
            // coupon at once.
            mRecyclerView.showNoMore();
        }
    }

    private void init() {
        instance = this;
        handler = new Handler();
        if (forUse){
            topTitle.setText(R.string.coupon_choose_top);
            title_right.setVisibility(View.VISIBLE);
            title_right.setText(R.string.coupon_disuse);
            tab_switch.setVisibility(View.GONE);
        }else {
            topTitle.setText(R.string.coupon_title_top);
            title_right.setVisibility(View.GONE);
            // The listener is attached before the tabs are added; adding the first tab selects it,
            // which fires onTabSelected and starts the first load with a progress message.
            tab_switch.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if(tab.getPosition() == 0) {
                        type = 1;
                        // Switching tabs resets page and reloads with a progress message.
                        page = 1;
                        getCoupons(true, true);
                    } else {
                        type = 2;
                        page = 1;
                        getCoupons(true, true);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            tab_switch.addTab(tab_switch.newTab().setText("有效券"));
            tab_switch.addTab(tab_switch.newTab().setText("无效券"));
        }
        no_data_tips.setText(R.string.no_coupon_tips);
        mAdapter = new CouponAdapter(this);
        mRecyclerView.setSwipeRefreshColors(ContextCompat.getColor(this, R.color.bt_black));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setRefreshAction(new Action() {
            @Override
            public void onAction() {
                // A refresh asks for the first page; page moves back only when it comes, so after a
                // failed refresh load-more keeps the current page.
                getCoupons(true);
            }
        });
        mRecyclerView.setLoadMoreAction(new Action() {
            @Override
            public void onAction() {
                // Load-more requests the current page without a progress message.
                getCoupons(false);
            }
        });
        if (forUse){
            mRecyclerView.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener<CouponInfo>() {
                @Override
                public void onItemClick(CouponInfo couponInfo) {
                    Intent intent = new Intent();
                    intent.putExtra("coupon", couponInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private void getCoupons(boolean isRefresh) {
        getCoupons(isRefresh, false);
    }

    private void getCoupons(boolean isRefresh, boolean isShowProgress) {
        this.isRefresh = isRefresh;
        // A refresh always asks for page 1 whatever page holds; a progress id of 0 is passed when
        // no progress message is wanted.
        ApiRequest.getInstance().getCoupons(isRefresh ? 1 : page, PAGE_SIZE, type).subscribe(new ApiCallBack<GetCouponsResponse>(this, isShowProgress ? R.string.progress_get_coupon : 0) {
            @Override
            public void onSuccess(GetCouponsResponse getCouponsResponse) {
                getCouponsSuccess(getCouponsResponse.getCoupons());
            }

            @Override
            public void onFail(String errMsg) {
                super.onFail(errMsg);
                getCouponsFail();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right:
                // Returning RESULT_OK without a coupon extra tells the caller no coupon is to be
                // used.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    public void getCouponsSuccess(List<CouponInfo> coupons) {
        mRecyclerView.dismissSwipeRefresh();
        // After a refresh, page 1 is loaded, so the next page is 2; each load-more then adds one,
        // so after pages 1 and 2 page is 3.
        page = isRefresh ? 2 : page + 1;
        if (isRefresh){
            mAdapter.clear();
            if(coupons != null){
                mAdapter.addAll(coupons);
            }
            mRecyclerView.getRecyclerView().scrollToPosition(0);
            // An empty refresh shows the empty view and returns before the no-more check.
            if(coupons == null || coupons.size() == 0){
                empty_view.setVisibility(View.VISIBLE);
                return;
            }
            empty_view.setVisibility(View.GONE);
        } else {
            if(coupons != null){
                mAdapter.addAll(coupons);
            }
        }
        // A page shorter than PAGE_SIZE is taken as the last one: 7 of 10 shows no more. Exactly
        // 10 leaves load-more on, and the next request may return none.
        if(coupons == null || coupons.size() < PAGE_SIZE){
            mRecyclerView.showNoMore();
        }
    }

    /**
     * A failure only stops the refresh spinner; page and the loaded items stay unchanged.
     */
    public void getCouponsFail() {
        mRecyclerView.dismissSwipeRefresh();
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns the most recently created instance, set in init.
     */
    public static CouponActivity getInstance(){
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiManager.getInstance().setCurActivityName(ActName.COUPON);
    }
}
