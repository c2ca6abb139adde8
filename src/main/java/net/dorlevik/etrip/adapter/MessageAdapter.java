/*
 * Gives RecyclerAdapter one holder type for message rows. The holder finds its three text views in
 * onInitializeView and fills them from a MessageInfo in setData; both calls come from the base
 * holder classes.
 */
package net.dorlevik.etrip.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.BaseViewHolder;
import net.dorlevik.etrip.view.refreshrecyclerview.adapter.RecyclerAdapter;
import net.dorlevik.etrip.vo.MessageInfo;

/**
 * Binds MessageInfo items to item_message rows: title, time and content.
 */
public class MessageAdapter extends RecyclerAdapter<MessageInfo> {
    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<MessageInfo> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout.
        return new MessageHolder(parent);
    }

    private class MessageHolder extends BaseViewHolder<MessageInfo> {
        /**
         * These are set in onInitializeView; setData writes to them without null checks, so it
         * must run after that lookup.
         */
        private TextView message_title;
        private TextView message_time;
        private TextView message_content;

        MessageHolder(ViewGroup parent) {
            super(parent, R.layout.item_message);
        }

        @Override
        public void setData(MessageInfo item) {
            super.setData(item);
            message_title.setText(item.getTitle());
            message_time.setText(item.getTime());
            message_content.setText(item.getContent());
        }

        @Override
        public void onInitializeView() {
            super.onInitializeView();
            message_title = (TextView) findViewById(R.id.message_title);
            message_time = (TextView) findViewById(R.id.message_time);
            message_content = (TextView) findViewById(R.id.message_content);
        }
    }
}
