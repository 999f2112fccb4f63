/*
 * Lists customers as contacts in a RecyclerView, each row showing the nickname and mobile number.
 * Both a click and a long-click listener are handed to every holder built in onCreateViewHolder,
 * which registers them through BaseViewHolder before looking up its views. The callback given to
 * the base adapter ignores its arguments: compare returns -1 for every pair and both sameness
 * checks return false, so no two customers are reported as the same item or as unchanged.
 */
package com.obrira.kuke.ui.mine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.obrira.kuke.ui.listener.OnItemClickListener;
import com.obrira.kuke.ui.listener.OnItemLongClickListener;

public class ContactCustomerAdapter extends BaseRecyclerViewAdapter<Customer, ContactCustomerAdapter.ViewHolder> {
    private final OnItemClickListener listener;
   private final OnItemLongClickListener longClickListener;

    public ContactCustomerAdapter(OnItemClickListener listener, OnItemLongClickListener longClickListener) {
        super(new CompareCallback<Customer>() {
            @Override
            public int compare(Customer o1, Customer o2) {
                // The result is -1 in both argument orders, so the comparison says nothing about
                // the customers' fields.
                return -1;
            }

            @Override
            public boolean areItemsTheSame(Customer item1, Customer item2) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(Customer oldItem, Customer newItem) {
                return false;
            }
        });
        this.listener = listener;
        this.longClickListener = longClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_item_contact, viewGroup, false);
        return new ViewHolder(view, listener, longClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Customer item = get(position);
        viewHolder.updateView(item);
    }

    public class ViewHolder extends BaseViewHolder {
        TextView tvCustomerName, tvMobile;

        public ViewHolder(View itemView, OnItemClickListener listener, OnItemLongClickListener longClickListener) {
            super(itemView);
            setOnItemClickListener(listener);
            setOnItemLongClickListener(longClickListener);
            tvCustomerName = (TextView) itemView.findViewById(R.id.tvCustomerName);
            tvMobile = (TextView) itemView.findViewById(R.id.tvMobile);
        }

        /**
         * Both fields are set on every bind, so a recycled holder shows only the current
         * customer's name and number.
         */
        public void updateView(Customer customer) {
            tvCustomerName.setText(customer.getNickName());
            tvMobile.setText(customer.getMobile());
        }
    }
}
