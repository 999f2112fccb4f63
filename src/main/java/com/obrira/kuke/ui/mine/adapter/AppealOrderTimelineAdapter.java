/*
 * Shows the records of one appeal as a list, one row per Appeal, with a title chosen by the
 * appeal's state, its remark and its creation time. getView inflates list_item_appeal_order only
 * when no row is offered for reuse, stores a ViewHolder in the row's tag, and on reuse fetches
 * that holder and rebinds it to the item at the new position. The single OrderView given to the
 * constructor is shared by every row and supplies the customer and expert names used as titles.
 */
package com.obrira.kuke.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.core.utils.JupiterBaseAdapter;
import com.obrira.kuke.entity.Appeal;
import com.obrira.kuke.entity.OrderView;

/**
 * 申诉订单时间轴列表
 */

public class AppealOrderTimelineAdapter extends JupiterBaseAdapter<Appeal> {
    private LayoutInflater inflater;

    private Context context;
    private OrderView orderView;


    public AppealOrderTimelineAdapter(Context context, OrderView orderView) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.orderView = orderView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // With a null parent the layout's root layout parameters are not applied; the new row
            // is bound once by the holder's constructor.
            convertView = inflater.inflate(R.layout.list_item_appeal_order, null);
            Appeal appeal = getItem(position);
            viewHolder = new ViewHolder(convertView, appeal, orderView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // a recycled row still shows its previous item
            viewHolder.updateView(getItem(position), orderView);
        }

        return convertView;
    }

    /**
     * Caches the three text views so findViewById runs once per inflated row, not on every bind.
     */
    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvTime;

        public ViewHolder(View convertView, Appeal appeal, OrderView order) {

            this.tvTitle = (TextView) convertView
                    .findViewById(R.id.tvTitle);
            this.tvContent = (TextView) convertView
                    .findViewById(R.id.tvContent);
            this.tvTime = (TextView) convertView
                    .findViewById(R.id.tvTime);
            updateView(appeal, order);

        }

        public void updateView(Appeal appeal, OrderView order) {
            // A state outside these five cases leaves the title as it was.
            switch (appeal.getAppealState()) {
                case APPEALLING:
                    tvTitle.setText("提出申诉");
                    break;
                case CUSTOMER_REPORTING:
                    tvTitle.setText(order.getCustomerName() + ":");
                    break;
                case EXPECTER_REPORTING:
                    tvTitle.setText(order.getExpertName() + ":");
                    break;
                case ADJUDICATING:
                    tvTitle.setText("申请酷客客服裁决");
                    break;
                case APPEAL_FINISH:
                    tvTitle.setText("申诉结束");
                    break;
            }
            tvContent.setText(appeal.getRemark());
            tvTime.setText(CalendarUtils.formatDateTimeNotSecond(appeal.getCreateTime()));
        }
    }
}
