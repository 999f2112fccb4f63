/*
 * Lists a customer's coupons in a RecyclerView, latest validity date first, each row showing the
 * amount, validity date, minimum spend, coupon type and count. Items are CustomerCoupon wrappers,
 * and every displayed value except the count is read from the wrapped Coupon. Only the first row
 * makes its spacer view visible. The click listener is attached to each holder as it is created.
 */
package com.obrira.kuke.ui.mine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.entity.Coupon;
import com.obrira.kuke.entity.meta.CouponType;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.obrira.kuke.ui.listener.OnItemClickListener;
import com.obrira.kuke.vo.CustomerCoupon;

public class CouponAdapter extends BaseRecyclerViewAdapter<CustomerCoupon, CouponAdapter.ViewHolder> {
    private final OnItemClickListener listener;

    public CouponAdapter(OnItemClickListener listener) {
        super(new CompareCallback<CustomerCoupon>() {
            @Override
            public int compare(CustomerCoupon o1, CustomerCoupon o2) {
                // Arguments are reversed, so later dates sort first: a coupon valid until March
                // comes before one valid until January.
                return o2.getCoupon().getValidateDate().compareTo(o1.getCoupon().getValidateDate());
            }

            @Override
            public boolean areItemsTheSame(CustomerCoupon item1, CustomerCoupon item2) {
                return item1 == item2;
            }

            @Override
            public boolean areContentsTheSame(CustomerCoupon oldItem, CustomerCoupon newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_item_coupon, viewGroup, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Set on every bind, not only when true, because holders are recycled: one that moves from
        // position 0 to 5 must hide the spacer again.
        viewHolder.emptyView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        CustomerCoupon item = get(position);
        viewHolder.updateView(item);
    }

    public class ViewHolder extends BaseViewHolder {
        View emptyView;
        TextView txMoney, tvValidateDate, tvUpperMoney, tvCount;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            setOnItemClickListener(listener);

            emptyView = itemView.findViewById(R.id.emptyView);
            txMoney = (TextView) itemView.findViewById(R.id.txMoney);
            tvValidateDate = (TextView) itemView.findViewById(R.id.tvValidateDate);
            tvUpperMoney = (TextView) itemView.findViewById(R.id.tvUpperMoney);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
        }

        public void updateView(CustomerCoupon customerCoupon) {
            Coupon coupon = customerCoupon.getCoupon();

            txMoney.setText(coupon.getMoney() + "");
            tvValidateDate.setText("有效期 " + CalendarUtils.formatDate(coupon.getValidateDate()));
            // e.g. an upper money of 100 reads "满100元可用", usable once spending reaches 100 yuan.
            tvUpperMoney.setText("满" + coupon.getUpperMoney() + "元可用");
            // Joins CouponType's text for the type code with the count, e.g. a count of 3 ends the
            // line with " 数量：3".
            tvCount.setText(CouponType.toString(customerCoupon.getCoupon().getCouponType()) + " 数量：" + customerCoupon.getCount());
        }
    }
}
