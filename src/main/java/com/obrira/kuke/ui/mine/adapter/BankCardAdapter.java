/*
 * Shows bank cards in a RecyclerView, each row giving the bank name and a masked card number. The
 * callback passed to the base adapter orders cards by bank name, counts two entries as the same
 * item only when they are the same object, and as unchanged when equals holds. The click listener
 * given to the constructor is attached to every holder that onCreateViewHolder builds.
 */
package com.obrira.kuke.ui.mine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.BankCard;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.obrira.kuke.ui.listener.OnItemClickListener;

public class BankCardAdapter extends BaseRecyclerViewAdapter<BankCard, BankCardAdapter.ViewHolder> {
    private final OnItemClickListener listener;

    public BankCardAdapter(OnItemClickListener listener) {
        super(new CompareCallback<BankCard>() {
            @Override
            public int compare(BankCard o1, BankCard o2) {
                // Plain lexicographic String comparison, so case and character codes decide the
                // order; a null bank name throws.
                return o1.getBankName().compareTo(o2.getBankName());
            }

            @Override
            public boolean areItemsTheSame(BankCard item1, BankCard item2) {
                return item1 == item2;
            }

            @Override
            public boolean areContentsTheSame(BankCard oldItem, BankCard newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_item_bank_card, viewGroup, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        BankCard item = get(position);
        viewHolder.updateView(item);
    }

    public class ViewHolder extends BaseViewHolder {
        TextView textBankName, textBankCode;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            setOnItemClickListener(listener);
            textBankName = (TextView) itemView.findViewById(R.id.textBankName);
            textBankCode = (TextView) itemView.findViewById(R.id.textBankCode);
        }

        public void updateView(BankCard bankCard) {
            textBankName.setText(bankCard.getBankName());
            String cardCode = bankCard.getCardCode().trim();
            String showCardCode = null;
            // Numbers shorter than 11 characters are shown whole; longer ones keep the first six
            // and last four with six asterisks between, e.g. "12345678901" becomes
            // "123456******8901". From 11 characters up, at least one character is always hidden.
            if (cardCode.trim().length() < 11) {
                showCardCode = cardCode.trim();
            } else {
                String prefix = cardCode.substring(0, 6);
                String suffix = cardCode.substring(cardCode.length() - 4);
                showCardCode = prefix + "******" + suffix;
            }
            textBankCode.setText(showCardCode);
        }
    }


}
