/*
 * Compound order card: setOrderView fills the bill code, order time, the other party's photo, name
 * and online badge, service, state, price, hours, total and optional coupon from one OrderView.
 * The expertOrder flag chooses which party is shown: the customer when true, the expert when
 * false. Three action buttons, the detail row, the index marker and the state label are set up
 * separately by callers. These calls set text, listeners and visibility only, so callers decide
 * which ones to show for each order state.
 */
package com.obrira.kuke.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CustomOrderView extends LinearLayout{

    private Context context;

    private ImageView imgPhoto;
    private TextView imgStatus;
    private TextView tvBillCode;
    private TextView tvService;
    private TextView tvName;
    private TextView tvOrderState;
    private TextView tvUnitPrice;
    private TextView tvHours;
    private TextView tvMoney;
    private TextView button1;
    private TextView button2;
    private TextView button3;
    private TextView tvCoupon;
    private TextView tvCouponMoney;
    private TextView tvCheck;
    private TextView tvOrderTime;
    private TextView tvDes;
    private RelativeLayout showOrderDetail;
    private ImageView index;

    public CustomOrderView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public CustomOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomOrderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates custom_order_view into this layout. Every field below is looked up from that
        // layout and must exist in it.
        LayoutInflater.from(context).inflate(R.layout.custom_order_view, this, true);
        imgPhoto= (ImageView) findViewById(R.id.imgPhoto);
        imgStatus = (TextView) findViewById(R.id.user_status_line);
        tvBillCode = (TextView) findViewById(R.id.tvBillCode);
        tvOrderTime =(TextView) findViewById(R.id.tvOrderTime);
        tvName= (TextView) findViewById(R.id.tvName);
        tvOrderState = (TextView) findViewById(R.id.tvOrderState);
        tvService = (TextView) findViewById(R.id.tvService);
        tvUnitPrice= (TextView) findViewById(R.id.tvUnitPrice);
        tvMoney= (TextView) findViewById(R.id.tvMoney);
        tvHours= (TextView) findViewById(R.id.tvHours);
        tvCoupon  = (TextView) findViewById(R.id.tvCoupon);
        tvCouponMoney = (TextView) findViewById(R.id.tvCouponMoney);
        tvCheck = (TextView) findViewById(R.id.tvCheck);
        tvDes= (TextView) findViewById(R.id.tvDes);
        button1 = (TextView) findViewById(R.id.button1);
        button2= (TextView) findViewById(R.id.button2);
        button3= (TextView) findViewById(R.id.button3);
        showOrderDetail = (RelativeLayout) findViewById(R.id.order_list_item_show);
        index = (ImageView) findViewById(R.id.android_order_list_item_index);
    }

    /**
     * Rebinds every data field on each call, and it sets every optional view's visibility in each
     * branch. Calling it again with another order therefore leaves no earlier state behind.
     * Button, index and state visibility are not touched here.
     */
    public void setOrderView(OrderView orderView, boolean expertOrder) {
        tvBillCode.setText(orderView.getBillCode());

        tvOrderTime.setText(getContext().getString(R.string.order_time_is, CalendarUtils.formatDateTimeNotSecond(orderView.getOrderTime())));
        //setImage
        if (expertOrder) {
            // On an expert's order the card shows the customer. The sex and tag pick the
            // placeholder options and the load listener.
            ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(orderView.getCustomerId()), imgPhoto,
                    ImageUtils.getDisplayImageOptions(orderView.getCustomerSex(), orderView.getCustomerTag()),
                    ImageUtils.getListener(context, orderView.getCustomerTag()));

            tvName.setText(orderView.getCustomerName());
            OnlineStatus status = orderView.getCustomerOnlineStatus();
            // Any status other than ONLINE, including null, gets the offline background and text.
            if (OnlineStatus.ONLINE == status) {
                imgStatus.setBackgroundResource(R.drawable.user_status_online_bg);
                imgStatus.setText(R.string.user_status_online_text);
            } else {
                imgStatus.setBackgroundResource(R.drawable.user_status_offline_bg);
                imgStatus.setText(R.string.user_status_offline_text);
            }
        } else {
            // On a customer's order the card shows the expert. Its photo path is built from the
            // expert id with the same face-path helper.
            ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(orderView.getExpertId()), imgPhoto,
                    ImageUtils.getDisplayImageOptions(orderView.getExpertSex(), orderView.getExpertTag()),
                    ImageUtils.getListener(context, orderView.getExpertTag()));
            tvName.setText(orderView.getExpertName());
            OnlineStatus status = orderView.getExpertOnlineStatus();
            if (OnlineStatus.ONLINE == status) {
                imgStatus.setBackgroundResource(R.drawable.user_status_online_bg);
                imgStatus.setText(R.string.user_status_online_text);
            } else {
                imgStatus.setBackgroundResource(R.drawable.user_status_offline_bg);
                imgStatus.setText(R.string.user_status_offline_text);
            }
        }
        // A finished order that failed the check shows both the rejection label and the check
        // opinion. A checking order shows only a fixed note, and only on an expert's order. In
        // every other case both views are hidden.
        if(orderView.getOrderState()== OrderState.FINISH&&!orderView.isCheckPass()){
            tvCheck.setVisibility(VISIBLE);
            tvCheck.setText("订单审核不通过");
            tvDes.setVisibility(VISIBLE);
            tvDes.setText(orderView.getCheckOpinion());
        } else if (orderView.getOrderState() == OrderState.CHECKING && expertOrder) {
            tvCheck.setVisibility(GONE);
            tvDes.setVisibility(VISIBLE);
            tvDes.setText("订单正在审核，稍后打款");
        } else {
            tvCheck.setVisibility(GONE);
            tvDes.setVisibility(GONE);
        }
        // Combines service and technique names with a dash, for example "Cut - Basic".
        tvService.setText(orderView.getServiceName() + " - " + orderView.getTechName());
        tvOrderState.setText(OrderState.toString(orderView.getOrderState()));
        tvUnitPrice
                .setText(getContext().getString(R.string.price_is, orderView.getPrice()));
        // Shows the bought hours as a multiplier, for example 3 shows "x3".
        tvHours.setText("x" + orderView.getBuyHour());
        tvMoney.setText(getContext().getString(R.string.total, orderView.getMoney()));
        // A null coupon amount hides both the coupon label and its amount. A value of 0 still
        // shows them.
        Integer couponMoney = orderView.getCouponMoney();
        if (couponMoney != null) {
            setCouponVisible(true);
            tvCouponMoney.setText(getContext().getString(R.string.money_is, couponMoney));
        } else {
            setCouponVisible(false);
        }
    }

    /**
     * Shorthand for the customer-side card, which shows the expert.
     */
    public void setOrderView(OrderView orderView){
        setOrderView(orderView, false);
    }

    public void setShowOrderDetail(OnClickListener listener) {
        showOrderDetail.setOnClickListener(listener);
    }

    public void setIndexVisible(boolean visible) {
        index.setVisibility(visible?VISIBLE:GONE);
    }

    /**
     * Visibility is kept apart from setButton1, so a button can be configured once and shown or
     * hidden per order state.
     */
    public void setButton1Visible(boolean visible) {
        button1.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setButton1(String text, OnClickListener onClickListener) {
        // A null label becomes an empty string. The listener is replaced, and a null listener
        // leaves the button without a click handler.
        button1.setText(text == null ? "" : text);
        button1.setOnClickListener(onClickListener);
    }

    public void setButton2Visible(boolean visible) {
        button2.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setButton2(String text, OnClickListener onClickListener) {
        button2.setText(text == null ? "" : text);
        button2.setOnClickListener(onClickListener);
    }

    public void setButton3Visible(boolean visible) {
        button3.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setButton3(String text, OnClickListener onClickListener) {
        button3.setText(text == null ? "" : text);
        button3.setOnClickListener(onClickListener);
    }


    public void setOrderStateVisible(boolean visible) {
        tvOrderState.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Toggles the coupon label and its amount together so they never show apart.
     */
    public void setCouponVisible(boolean visible) {
        tvCoupon.setVisibility(visible ? VISIBLE : GONE);
        tvCouponMoney.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setImgPhotoOnClickListener(OnClickListener onClickListener) {
        imgPhoto.setOnClickListener(onClickListener);
    }
}
