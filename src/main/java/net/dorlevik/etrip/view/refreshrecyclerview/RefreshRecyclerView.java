/*
 * Wraps a RecyclerView in a SwipeRefreshLayout, both built in code, and forwards the refresh,
 * paging and click settings to them. The load-more action and click listener are kept in fields as
 * well as passed on. They may therefore be set before or after setAdapter and still reach the
 * current adapter. Once a request finishes, the caller calls dismissSwipeRefresh, and calls
 * showNoMore when the last page arrived.
 */
package net.dorlevik.etrip.view.refreshrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.dorlevik.etrip.view.refreshrecyclerview.adapter.Action;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.RecyclerAdapter;

/**
 * A RecyclerView inside a SwipeRefreshLayout. Pulling down runs the refresh action; reaching the
 * end of the list runs the load-more action until showNoMore. dismissSwipeRefresh ends either.
 */
public class RefreshRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private RecyclerAdapter adapter;
    private Action loadMoreAction;
    /**
     * A raw type, so listeners of any item type can be stored and handed to the adapter unchecked.
     */
    private RecyclerAdapter.OnItemClickListener onItemClickListener;


    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        // The RecyclerView is the refresh layout's only child, which that layout checks to decide
        // whether a pull can start.
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRefreshAble(boolean refreshAble) {
        // false disables only the pull gesture; loading more from the footer is unaffected.
        swipeRefreshLayout.setEnabled(refreshAble);
    }

    public void setSwipeRefreshColors(int... colors) {
        swipeRefreshLayout.setColorSchemeColors(colors);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerAdapter adapter) {
        this.adapter = adapter;
        // Passes on settings given before any adapter existed.
        if (loadMoreAction != null)
            adapter.setLoadMoreAction(loadMoreAction);
        if (onItemClickListener != null)
            adapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(adapter);
    }

    public void setRefreshAction(final Action action) {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays visible until dismissSwipeRefresh.
                action.onAction();
            }
        });
    }

    public void setLoadMoreAction(Action action) {
        loadMoreAction = action;
        if (adapter != null)
            adapter.setLoadMoreAction(action);
    }

    @SuppressWarnings("unchecked")
    public <T> void setOnItemClickListener(RecyclerAdapter.OnItemClickListener<T> listener) {
        onItemClickListener = listener;
        if (adapter != null)
            adapter.setOnItemClickListener(listener);
    }

    public void dismissSwipeRefresh() {
        // Stops the spinner and clears the adapter's loading flag, so the footer can start another
        // load the next time it is bound.
        swipeRefreshLayout.setRefreshing(false);
        if (adapter != null)
            adapter.stopLoading();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void showNoMore() {
        // Without an adapter this does nothing, and nothing is kept for an adapter set later.
        if (adapter != null)
            adapter.showNoMore();
    }
}
