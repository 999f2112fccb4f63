/*
 * Lists dialogues in a RecyclerView, each row showing the customer's name, the last message and
 * the time of the last chat without seconds. The callback given to the base adapter ignores its
 * arguments: compare returns -1 for every pair and both sameness checks return false, so no two
 * dialogues are ever reported as the same item or as unchanged. Rows use recycler_item_dialogue,
 * and the click listener is attached to each holder when onCreateViewHolder builds it.
 */
package com.obrira.kuke.ui.mine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.entity.Dialogue;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.obrira.kuke.ui.listener.OnItemClickListener;

public class DialogueAdapter extends BaseRecyclerViewAdapter<Dialogue, DialogueAdapter.ViewHolder> {
    private final OnItemClickListener listener;


    public DialogueAdapter(OnItemClickListener listener) {
        super(new CompareCallback<Dialogue>() {
            @Override
            public int compare(Dialogue o1, Dialogue o2) {
                return -1;
            }

            @Override
            public boolean areItemsTheSame(Dialogue item1, Dialogue item2) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(Dialogue oldItem, Dialogue newItem) {
                return false;
            }
        });
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout parameters apply
        // while RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_item_dialogue, viewGroup, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Dialogue item = get(position);
        viewHolder.updateView(item);
    }

    public class ViewHolder extends BaseViewHolder {
        TextView tvCustomerName, tvMessage, tvChatTime;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            setOnItemClickListener(listener);
            tvCustomerName = (TextView) itemView.findViewById(R.id.tvCustomerName);
            tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
            tvChatTime = (TextView) itemView.findViewById(R.id.tvChatTime);
        }

        public void updateView(Dialogue dialogue) {
            tvCustomerName.setText(dialogue.getCustomerName());
            tvMessage.setText(dialogue.getMessage());
            // Formatted by CalendarUtils.formatDateTimeNotSecond, the same form the appeal
            // timeline uses for its times.
            tvChatTime.setText(CalendarUtils.formatDateTimeNotSecond(dialogue.getLastChatTime()));
        }
    }




}
