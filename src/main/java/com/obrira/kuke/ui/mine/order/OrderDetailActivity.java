/*
 * Shows one order's details from the OrderView passed in the intent and offers the actions that
 * fit its state. onCreate binds the expert's photo and online status, bill code, time, price lines
 * and an optional coupon row. The pay button shows only for TO_BE_PAID; the start button and a QR
 * code of the bill code show only for TO_BE_HANDLE. The public View-taking handlers open cancel,
 * pay or phone actions. onStartOrder asks for confirmation before telling the server to begin
 * timing, and on success posts a RefreshOrderEvent and closes.
 */
package com.obrira.kuke.ui.mine.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.mine.chat.ChatActivity;
import com.obrira.kuke.ui.utils.UiUtils;
import com.obrira.kuke.utils.ImageUtils;
import com.obrira.kuke.utils.QRUtils;
import com.obrira.kuke.vo.ExecuteResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class OrderDetailActivity extends BaseActivity {

    /**订单*/
    public static final String EXTRA_ORDER_BILL = "orderBill";

    private OrderView orderBill;

    private ImageView imgPhoto;
    private TextView imgStatus;
    private ImageView tvChat;
    private TextView tvBillCode;
    private TextView tvOrderTime;
    private ImageView imgTel;
    private TextView tvName;
    private TextView tvService;
    private TextView tvUnitPrice;
    private TextView tvHours;
    private TextView tvMoney;
    private ImageView imgQR;
    private TextView tvCoupon;
    private TextView tvCouponMoney;

    /**
     * 生成意图
     *
     * @param orderBill 订单
     */
    public static Intent generateIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        // The order goes in as a Serializable extra; onCreate reads it back with
        // getSerializableExtra.
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Precondition: the activity was started through generateIntent; a missing extra leaves
        // orderBill null and the lines below throw.
        orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);

        // Views must be looked up before any of the binding below.
        initViews();

        findViewById(R.id.btnPay).setVisibility(
                orderBill.getOrderState() == OrderState.TO_BE_PAID ? View.VISIBLE : View.GONE);

        // The display options depend on the expert's sex and tag; the listener depends on the tag
        // alone.
        ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(orderBill.getExpertId()),
                imgPhoto,
                ImageUtils.getDisplayImageOptions(orderBill.getExpertSex(), orderBill.getExpertTag()),
                ImageUtils.getListener(this, orderBill.getExpertTag()));

        // Any status other than ONLINE, including null, gets the offline style.
        if (OnlineStatus.ONLINE == orderBill.getExpertOnlineStatus()) {
            imgStatus.setBackgroundResource(R.drawable.user_status_online_bg);
            imgStatus.setText(R.string.user_status_online_text);
        } else {
            imgStatus.setBackgroundResource(R.drawable.user_status_offline_bg);
            imgStatus.setText(R.string.user_status_offline_text);
        }

        tvBillCode.setText(orderBill.getBillCode());
        tvOrderTime.setText(
                getString(R.string.order_time_is, CalendarUtils.formatDateTimeNotSecond(orderBill.getOrderTime())));
        // The phone icon is hidden when the mobile number is blank, so onTelClick is reachable
        // only with a number.
        imgTel.setVisibility(StringUtils.isBlank(orderBill.getMobile()) ? View.GONE : View.VISIBLE);

        tvName.setText(orderBill.getExpertName());
        tvService.setText(orderBill.getServiceName() + " - " + orderBill.getTechName());
        tvUnitPrice.setText(getString(R.string.price_is, orderBill.getPrice()));
        tvHours.setText("x" + orderBill.getBuyHour());
        tvMoney.setText(getString(R.string.total, orderBill.getMoney()));

        // A null coupon amount hides both coupon views; any non-null amount, zero included, shows
        // the row.
        Integer couponMoney = orderBill.getCouponMoney();
        if (couponMoney != null) {
            setCouponVisible(true);
            tvCouponMoney.setText(getString(R.string.money_is, couponMoney));
        } else {
            setCouponVisible(false);
        }

        tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Customer customer = new Customer();
                customer.setCustomerId(orderBill.getExpertId());
                customer.setCustomerName(orderBill.getExpertName());
                startActivity(ChatActivity.generateIntent(OrderDetailActivity.this, customer));
            }
        });

        findViewById(R.id.btnStart)
                .setVisibility(orderBill.getOrderState() == OrderState.TO_BE_HANDLE ? View.VISIBLE : View.GONE);

        // The QR code is generated only for the same state that shows the start button. A null
        // bitmap gives a toast and leaves imgQR empty.
        if (orderBill.getOrderState() == OrderState.TO_BE_HANDLE) {
            String code = orderBill.getBillCode();
            Bitmap image = QRUtils.createQRImage(code);

            if (image == null) {
                getAppContext().showToastShort("生成二维码失败");
            } else {
                imgQR.setImageBitmap(image);
            }
        }
        UiUtils.openUserProfilePager(this, String.valueOf(orderBill.getExpertId()), imgPhoto);
    }

    private void initViews() {
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        imgStatus = (TextView) findViewById(R.id.user_status_line);
        tvChat = (ImageView) findViewById(R.id.tvChat);
        tvBillCode = (TextView) findViewById(R.id.tvBillCode);
        tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
        imgTel = (ImageView) findViewById(R.id.imgTel);
        tvName = (TextView) findViewById(R.id.tvName);
        tvService = (TextView) findViewById(R.id.tvService);
        tvUnitPrice = (TextView) findViewById(R.id.tvUnitPrice);
        tvHours = (TextView) findViewById(R.id.tvHours);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        imgQR = (ImageView) findViewById(R.id.imgQR);
        tvCoupon = (TextView) findViewById(R.id.tvCoupon);
        tvCouponMoney = (TextView) findViewById(R.id.tvCouponMoney);

    }

    /**
     * 设置优惠券可见性
     */
    public void setCouponVisible(boolean visible) {
        tvCoupon.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvCouponMoney.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onCancelClick(View view) {
        // finish() removes this screen, so leaving the cancellation screen does not return to
        // these details.
        startActivity(CancelOrderActivity.getIntent(this, orderBill));
        finish();
    }

    public void onPayClick(View view) {
        // Unlike cancel, this screen stays open under the payment screen.
        startActivity(PayOrderActivity.generateIntent(this, orderBill));
    }

    /**
     * 打电话
     */
    public void onTelClick(View view) {
        getAppContext().callUp(orderBill.getMobile());
    }

    /**
     * 确认开始服务
     */
    public void onStartOrder(View view) {
        // Nothing is sent until the user confirms; the negative button just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("请确认")
                .setMessage("服务计费即将开始。\n请与专家沟通好，确认已准备好开始服务。开始服务后，若不满意，15分钟内可以取消订单。")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String billCode = orderBill.getBillCode();
                        new ProgressTask<ExecuteResult<OrderView>>(OrderDetailActivity.this, "正在开始计时...") {
                            @Override
                            public ExecuteResult<OrderView> call() throws Exception {
                                return OrderDetailActivity.this.getAppContext().getHttpService()
                                        .beginServiceOrder(billCode);
                            }

                            @Override
                            protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                                // Any result code other than SUCCESS shows the same failure toast
                                // and keeps the screen open.
                                switch (executeResult.getResultCode()) {
                                    case SUCCESS:
                                        // The refresh event is posted before finishing, so order
                                        // lists on the bus can pick up the new state.
                                        EventBus.getDefault().post(new RefreshOrderEvent());
                                        OrderDetailActivity.this.finish();
                                        break;
                                    default:
                                        OrderDetailActivity.this.getAppContext().showToastShort("开始计时失败");
                                        break;
                                }
                            }
                        }.execute();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
