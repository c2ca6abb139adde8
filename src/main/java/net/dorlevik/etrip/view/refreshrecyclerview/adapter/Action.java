package net.dorlevik.etrip.view.refreshrecyclerview.adapter;

/**
 * A refresh or load-more action of a RefreshRecyclerView.
 */
public interface Action {
    void onAction();
}
