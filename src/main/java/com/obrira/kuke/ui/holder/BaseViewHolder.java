package com.obrira.kuke.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrira.kuke.ui.listener.OnItemClickListener;
import com.obrira.kuke.ui.listener.OnItemLongClickListener;

/**
 * Holder that reports clicks and long clicks on its item view with the current adapter position.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(itemView, getAdapterPosition());
                }
            }
        });
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) {
                    return false;
                }
                listener.onItemLongClick(itemView, getAdapterPosition());
                return true;
            }
        });
    }
}
