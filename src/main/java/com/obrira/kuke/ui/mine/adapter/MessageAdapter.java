/*
 * Binds a list of messages into recycler rows, showing each message's title, read status and send
 * time without seconds. The adapter keeps the inflating context from onCreateViewHolder so its
 * inner ViewHolder can compare the read-status text against a string resource. A "new message"
 * icon shows only when that text differs from the read string. Click and long-click listeners are
 * handed in once at construction and attached to every holder the adapter creates.
 */
package com.obrira.kuke.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.entity.Message;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.obrira.kuke.ui.listener.OnItemClickListener;
import com.obrira.kuke.ui.listener.OnItemLongClickListener;

/**
 * Description :我的消息适配器
 */
public class MessageAdapter extends BaseRecyclerViewAdapter<Message, MessageAdapter.ViewHolder> {

    /**
     * Captured in onCreateViewHolder rather than the constructor; it stays null until the first
     * row is created.
     */
    private Context context;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longClickListener;

    public MessageAdapter(OnItemClickListener listener, OnItemLongClickListener longClickListener) {
        // Rows count as the same item when their message ids match, and as unchanged when their
        // message content strings are equal.
        super(new CompareCallback<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                return -1;
            }

            @Override
            public boolean areContentsTheSame(Message oldItem, Message newItem) {
                return oldItem.getMessageContent().equals(newItem.getMessageContent());
            }

            @Override
            public boolean areItemsTheSame(Message item1, Message item2) {
                return item1.getMessageId() == item2.getMessageId();
            }
        });
        this.listener = listener;
        this.longClickListener = longClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored here so the inner ViewHolder can read string resources in updateView.
        context = parent.getContext();
        //第一步：导入布局
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_item_message, parent, false);
        //第二步：获得ViewHolder
        return new ViewHolder(view, listener, longClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Message item = get(position);
        viewHolder.updateView(item);//第三步：更新数据
    }

    public class ViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvReaded;
        TextView tvSendTime;
        ImageView imageNewMsg;

        public ViewHolder(View itemView, OnItemClickListener listener, OnItemLongClickListener longClickListener) {
            super(itemView);
            // Every holder gets the same two listeners the adapter was built with.
            setOnItemClickListener(listener);
            setOnItemLongClickListener(longClickListener);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvReaded = (TextView) itemView.findViewById(R.id.tvReaded);
            tvSendTime = (TextView) itemView.findViewById(R.id.tvSendTime);
            imageNewMsg = (ImageView) itemView.findViewById(R.id.image_new_msg);
        }

        public void updateView(Message message) {
            tvTitle.setText(message.getMessageTitle());
            tvReaded.setText(message.getStatusRead());
            tvSendTime.setText(CalendarUtils.formatDateTimeNotSecond(message.getSendTime()));
            // Starts as read, so with no context the new-message icon stays hidden.
            boolean hasRead = true;
            if (context != null){
                // Read is decided by text, e.g. a status equal to the chat_readed string hides the
                // icon; any other status, including an unread one, shows it.
                hasRead = context.getString(R.string.chat_readed).equals(message.getStatusRead());
            }

            imageNewMsg.setVisibility(hasRead ? View.GONE : View.VISIBLE);
        }
    }
}
