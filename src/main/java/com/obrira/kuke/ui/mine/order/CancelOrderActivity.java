/*
 * Cancels an order with a reason the user picks or types. onCreate reads the OrderView extra,
 * fills the order view and wires the radio group so that rb3 reveals a free-text field. It also
 * passes the expert id and order view to UiUtils.openUserProfilePager. onCancelClick validates the
 * choice, then a ProgressTask calls cancelledOrder with the order id and reason. On success it
 * posts OrderCancelEvent with the order id, then RefreshOrderEvent, on the default EventBus before
 * closing.
 */
package com.obrira.kuke.ui.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.events.OrderCancelEvent;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.utils.UiUtils;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.ResultCode;

import de.greenrobot.event.EventBus;

/**
 * 取消订单界面
 */
public class CancelOrderActivity extends BaseActivity {

    private CustomOrderView customOrderView;
    private EditText etCancelReason;
    private RadioGroup rgCancelChoose;
    private OrderView orderBill;
    /**
     * Intent extra key written by the static getIntent and read back in onCreate.
     */
    public static final String EXTRA_ORDER_BILL = "orderBill";

    /**
     * Static overload named getIntent. The no-argument getIntent() in onCreate is still the
     * Activity's own method returning the launching Intent.
     */
    public static Intent getIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, CancelOrderActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);

        orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initViews must run before the listener and profile link below, because it is what finds
        // rgCancelChoose and customOrderView.
        initViews();
        rgCancelChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //如果选中其他原因 则显示输入框
                etCancelReason.setVisibility(checkedId == R.id.rb3 ? View.VISIBLE : View.GONE);
            }
        });

        // The order extra must be present here, as its expert id is read directly.
        UiUtils.openUserProfilePager(this, String.valueOf(orderBill.getExpertId()), customOrderView);
    }

    private void initViews() {
        customOrderView = (CustomOrderView) findViewById(R.id.customOrderView);
        customOrderView.setOrderView(orderBill);
        rgCancelChoose = (RadioGroup) findViewById(R.id.rgCancelChoose);
        etCancelReason = (EditText) findViewById(R.id.etCancelReason);
    }

    public void onCancelClick(View view) {
        int id = rgCancelChoose.getCheckedRadioButtonId();

        // -1 means no radio button is checked, so no request is made.
        if (id == -1) {
            getAppContext().showToastShort("请选择取消原因");
        } else {
            String reason;
            // rb3 requires typed text that is non-blank and passes checkNormalWord. Either error
            // is shown on the field, and the method returns without a request.
            if (id == R.id.rb3) {
                reason = etCancelReason.getText().toString();
                if (StringUtils.isBlank(reason)) {
                    etCancelReason.setError("请输入取消原因");
                    return;
                }
                //合法性判别
                if (!StringUtils.checkNormalWord(reason)) {
                    etCancelReason.setError(getString(R.string.tip_normal_string_input));
                    return;
                }
            } else {
                //获得选中按钮的原因(string)
                RadioButton reasonButton = (RadioButton) findViewById(id);
                // For any other button, the button's label text is sent as the reason.
                reason = reasonButton.getText().toString();
            }

            // The anonymous task reads the reason through this final copy.
            final String finalReason = reason;

            ProgressTask task = new ProgressTask<ExecuteResult>(this, "正在取消订单") {

                @Override
                public ExecuteResult call() throws Exception {
                    return CancelOrderActivity.this.getAppContext().getHttpService().cancelledOrder(orderBill.getOrderId(), finalReason);
                }

                @Override
                protected void onSuccess(ExecuteResult executeResult) throws Exception {
                    if (executeResult.getResultCode() == ResultCode.SUCCESS) {
                        showToastShort("取消订单成功");
                        // OrderCancelEvent carries the cancelled order id and is posted before the
                        // general RefreshOrderEvent, after which the screen closes. On failure it
                        // stays open for another try.
                        EventBus.getDefault().post(new OrderCancelEvent(orderBill.getOrderId()));
                        EventBus.getDefault().post(new RefreshOrderEvent());
                        CancelOrderActivity.this.finish();
                    } else {
                        showToastShort("取消订单失败");
                    }
                }
            };
            task.execute();
        }
    }
}
