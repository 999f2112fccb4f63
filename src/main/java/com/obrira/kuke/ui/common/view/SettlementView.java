/*
 * Displays the settlement of a service order: start and end times, actual hours, pause minutes and
 * the money owed either way. setOrderView reads everything from one OrderView, then hands the
 * actual hours to updatePrice, which compares prepaid money and booked hours against the hourly
 * price.
 */
package com.obrira.kuke.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.entity.OrderView;

import java.util.Date;

public class SettlementView extends LinearLayout {

    private TextView tvBeginServiceTime;
    private TextView tvEndServiceTime;
    private TextView tvChangePrice;     //找零金额
    private TextView tvTotal;           //共合计
    private TextView tvHours;           //实际服务小时
    private TextView tvServicePauseTime;

    public SettlementView(Context context) {
        super(context);
        initViews(context);
    }

    public SettlementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SettlementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.settlement_view, this, true);

        tvBeginServiceTime = (TextView)findViewById(R.id.tvBeginServiceTime);
        tvEndServiceTime = (TextView)findViewById(R.id.tvEndServiceTime);
        tvChangePrice = (TextView)findViewById(R.id.tvChangePrice);
        tvTotal = (TextView)findViewById(R.id.tvTotal);
        tvHours = (TextView)findViewById(R.id.tvHours);
        tvServicePauseTime = (TextView)findViewById(R.id.tvServicePauseTime);
    }

    public void setOrderView(OrderView orderView) {
        Date beginServiceTime = orderView.getBeginServiceTime();
        Date endServiceTime = orderView.getEndServiceTime();

        tvBeginServiceTime.setText(CalendarUtils.formatTime(beginServiceTime));
        tvEndServiceTime.setText(CalendarUtils.formatTime(endServiceTime));

        int hours = orderView.getActualHours();
        tvHours.setText(hours + " 小时");

        tvServicePauseTime.setText(orderView.calcPauseMinutes()+" 分钟");

        updatePrice(orderView, hours);
    }

    /**
     * With price 50 and 4 actual hours: money 300 gives a refund of 100; money 200 with 5 booked
     * hours hides the line; money 150 with 3 booked hours gives backMoney -50 and diff -1, so the
     * customer pays 50.
     */
    private void updatePrice(OrderView orderView, int hours) {
        tvChangePrice.setVisibility(VISIBLE);
        // Positive means more was paid up front than the actual hours cost at the hourly price.
        int backMoney = orderView.getMoney() - orderView.getPrice()*hours;
        int diff = orderView.getBuyHour() - hours;
        if(backMoney>0){
            tvChangePrice.setText("退款给客户：￥"+backMoney);
        }else if(diff <=0){
            tvChangePrice.setText("客户补差：￥"+Math.abs(diff)*orderView.getPrice());
        }else{
            // INVISIBLE keeps the line's space in the layout; the other branches show it again.
            tvChangePrice.setVisibility(INVISIBLE);
        }
        // The total is price times actual hours whatever was prepaid, e.g. 50 × 4 gives 200.
        tvTotal.setText("共合计：￥"+orderView.getPrice()*hours);
    }
}
