/*
 * Lists chats in a RecyclerView, reusing the contact row layout and filling only its name field
 * with each chat's recipient name. The callback given to the base adapter ignores its arguments:
 * compare returns -1 for every pair and both sameness checks return false, so no two chats are
 * ever reported as the same item or as unchanged. The click listener is attached to each holder as
 * it is created.
 */
package com.obrira.kuke.ui.mine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Chat;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.obrira.kuke.ui.listener.OnItemClickListener;

public class ChatAdapter extends BaseRecyclerViewAdapter<Chat, ChatAdapter.ViewHolder> {
    private final OnItemClickListener listener;


    public ChatAdapter(OnItemClickListener listener) {
        super(new CompareCallback<Chat>() {
            @Override
            public int compare(Chat o1, Chat o2) {
                return -1;
            }

            @Override
            public boolean areItemsTheSame(Chat item1, Chat item2) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(Chat oldItem, Chat newItem) {
                return false;
            }
        });
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_item_contact, viewGroup, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Chat item = get(position);
        viewHolder.updateView(item);
    }

    public class ViewHolder extends BaseViewHolder {
        TextView tvCustomerName;


        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            setOnItemClickListener(listener);
            tvCustomerName = (TextView) itemView.findViewById(R.id.tvCustomerName);
        }

        public void updateView(Chat chat) {
            // Only the name is bound; other views in the shared contact layout keep what the
            // layout gives them.
            tvCustomerName.setText(chat.getToName());
        }
    }
}
