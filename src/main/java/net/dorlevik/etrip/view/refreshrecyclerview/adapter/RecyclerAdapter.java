package net.dorlevik.etrip.view.refreshrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dorlevik.etrip.R;

/**
 * List adapter of a RefreshRecyclerView. Once a load-more action is set, a footer row follows a
 * non-empty list: binding it starts the next load, unless showNoMore has ended paging or a load is
 * already running. clear() starts paging anew. Item clicks deliver the item at the clicked
 * position, whatever the holder's setData keeps.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final Context context;
    private final List<T> data = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;
    private Action loadMoreAction;
    private boolean loading;
    private boolean noMore;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder<T> onCreateBaseViewHolder(ViewGroup parent, int viewType);

    public Context getContext() {
        return context;
    }

    public void clear() {
        data.clear();
        noMore = false;
        loading = false;
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        data.addAll(items);
        loading = false;
        notifyDataSetChanged();
    }

    public void showNoMore() {
        noMore = true;
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * Ends a running load without more data, e.g. after a failed request, so that the footer
     * can start it again.
     */
    public void stopLoading() {
        loading = false;
    }

    public void setLoadMoreAction(Action action) {
        loadMoreAction = action;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    private boolean hasFooter() {
        return loadMoreAction != null && data.size() > 0;
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == data.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            return new BaseViewHolder<>(footer);
        }
        final BaseViewHolder<T> holder = onCreateBaseViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position >= 0 && position < data.size()) {
                    onItemClickListener.onItemClick(data.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(noMore ? R.string.refresh_no_more : R.string.refresh_loading_more);
            if (!noMore && !loading) {
                loading = true;
                // Posted, so that the action runs after this layout pass.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadMoreAction != null)
                            loadMoreAction.onAction();
                    }
                });
            }
            return;
        }
        holder.setData(data.get(position));
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }
}
