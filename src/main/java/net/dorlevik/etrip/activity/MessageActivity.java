/*
 * Shows push messages as a paged list in a RefreshRecyclerView. Pull-to-refresh reloads page 1 and
 * pull-up loads the next page, both through getMessage. Its success handler refills or extends the
 * adapter, advances the page counter and switches the empty and no-more states. isRefresh records
 * which kind of request was made last, for getMessageSuccess to read. A static instance and a
 * main-thread Handler are exposed through getInstance and getHandler, and instance is cleared on
 * destroy only while it still points to this activity.
 */
package net.dorlevik.etrip.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.adapter.MessageAdapter;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.GetMessageResponse;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.view.refreshrecyclerview.RefreshRecyclerView;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.Action;
import net.dorlevik.etrip.vo.MessageInfo;

public class MessageActivity extends BaseActivity {

    /**
     * 返回
     */
    @ViewInject(R.id.title_back)
    private ImageView back;

    /**
     * 顶部标题
     */
    @ViewInject(R.id.title_top)
    private TextView topTitle;

    /**
     * 数据列表
     */
    @ViewInject(R.id.recycler_view)
    private RefreshRecyclerView mRecyclerView;

    /**
     * 无数据布局
     */
    @ViewInject(R.id.empty_view)
    private View empty_view;

    /**
     * 无数据提示
     */
    @ViewInject(R.id.no_data_tips)
    private TextView no_data_tips;

    /**
     * 数据适配器
     */
    private MessageAdapter mAdapter;

    /**
     * 页数
     */
    private int page = 1;

    /**
     * 每次获取数据条数
     */
    private int PAGE_SIZE = 10;

    /**
     * 是否为刷新
     */
    private boolean isRefresh;

    /**
     * 消息handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;

    private static MessageActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ViewUtils.inject(this);
        
        init();

        // The first load is treated as a refresh, so it asks for page 1, and it shows the progress
        // string.
        getMessage(true, true);
    }

    private void init() {
        // This holds the most recently created instance, until it is destroyed. getInstance
        // returns it.
        instance = this;
        
        // Created in onCreate without a looper argument, so it posts to the main thread that
        // created it.
        handler = new Handler();

        topTitle.setText(R.string.message_title_top);

        no_data_tips.setText(R.string.no_message_tips);

        mAdapter = new MessageAdapter(this);
        mRecyclerView.setSwipeRefreshColors(ContextCompat.getColor(this, R.color.bt_black));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // 下拉刷新
        mRecyclerView.setRefreshAction(new Action() {
            @Override
            public void onAction() {
                // A refresh asks for page 1; page moves back only when it comes, so after a failed
                // refresh load-more still asks for the page after the shown list.
                getMessage(true, false);
            }
        });
        // 上拉加载
        mRecyclerView.setLoadMoreAction(new Action() {
            @Override
            public void onAction() {
                // Load-more sends the current page value, which always names the page after the
                // last one received.
                getMessage(false, false);
            }
        });
    }

    public void onClick(View view){
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * 获取推送消息
     */
    private void getMessage(final boolean isRefresh, boolean canShowProgress) {
        // The field is overwritten on every call. getMessageSuccess reads it to decide between
        // replacing and appending.
        this.isRefresh = isRefresh;
        ApiRequest.getInstance().getMessage(isRefresh ? 1 : page, PAGE_SIZE)
                .subscribe(new ApiCallBack<GetMessageResponse>(this, canShowProgress ? R.string.progress_get_message : 0) {
                    @Override
                    public void onSuccess(final GetMessageResponse response) {
                        getMessageSuccess(response.getMessages());
                    }

                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                        
                        getMessageFail();
                    }
                });
    }

    /**
     * 获取推送数据成功
     * @param messages 消息列表
     */
    private void getMessageSuccess(List<MessageInfo> messages) {
        mRecyclerView.dismissSwipeRefresh();
        // page always names the next page to request. After a refresh it becomes 2. After a
        // load-more that received page 3, it becomes 4.
        page = isRefresh ? 2 : page + 1;
        
        if (isRefresh) {
            mAdapter.clear();
            if (messages != null) {
                mAdapter.addAll(messages);
            }
            mRecyclerView.getRecyclerView().scrollToPosition(0);
            // An empty refresh shows the empty view and returns early, so showNoMore is skipped.
            if (messages == null || messages.size() == 0) {
                empty_view.setVisibility(View.VISIBLE);
                return;
            } else {
                empty_view.setVisibility(View.GONE);
            }
        } else {
            if (messages != null) {
                mAdapter.addAll(messages);
            }
        }

        // A page shorter than PAGE_SIZE marks the end. For example, 7 items trigger showNoMore,
        // while exactly 10 leave load-more active.
        if (messages == null || messages.size() < PAGE_SIZE) {
            mRecyclerView.showNoMore();
        }
    }

    /**
     * 获取推送数据失败
     */
    private void getMessageFail() {
        // A failure only stops the spinner. The list and the page counter stay unchanged, so
        // retrying asks for the same page.
        mRecyclerView.dismissSwipeRefresh();
    }

    public Handler getHandler() {
        return handler;
    }

    public static MessageActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiManager.getInstance().setCurActivityName(ActName.MESSAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared only when it still points to this activity, so a newer
        // instance's reference survives an older instance's onDestroy.
        if (instance == this) {
            instance = null;
        }
    }
}
