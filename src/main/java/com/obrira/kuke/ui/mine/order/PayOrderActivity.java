/*
 * Hosts PayOrderFragment for one order handed over in the intent and carries out the payment
 * method the fragment reports. Account and company-account payments send the entered password
 * straight to payOrder. Alipay first fetches its parameters from the server, and WeChat keeps its
 * listener in a field because its outcome returns later as a WXPayEvent on the EventBus, routed by
 * onEventMainThread. Both third-party paths report success to the server through updateOrderBill.
 * Each successful payOrder call ends in checkResult, which on success posts RefreshOrderEvent,
 * opens the order detail and finishes.
 */
package com.obrira.kuke.ui.mine.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.PayWay;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.events.WXPayEvent;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.utils.AlipayUtils;
import com.obrira.kuke.vo.AlipayParams;
import com.obrira.kuke.vo.ExecuteResult;

import de.greenrobot.event.EventBus;

import net.sourceforge.simcpux.WXPayParams;
import net.sourceforge.simcpux.WXPayUtils;

import retrofit.client.Response;

public class PayOrderActivity extends BaseActivity {

    /**
     * Intent extra key; the OrderView travels as a Serializable.
     */
    public static final String EXTRA_ORDER_BILL = "orderBill";

    /**
     * Read once from the intent; supplies the order id for payOrder and the bill code, text and
     * amount for Alipay and WeChat.
     */
    private OrderView orderBill;
    /**
     * Kept in a field so onFinally of updateOrderBill can dismiss the dialog created in
     * onPreExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * Set only when a WeChat payment starts; while it is null onEventMainThread drops WXPayEvent.
     */
    private WXPayUtils.OnPayListener listener;

    /**
     * Callers must start this screen through this intent, since onCreate reads the order from
     * EXTRA_ORDER_BILL.
     */
    public static Intent generateIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, PayOrderActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Paired with the unregister in onDestroy; needed for WXPayEvent delivery.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        orderBill = (OrderView) intent.getSerializableExtra(EXTRA_ORDER_BILL);
        // after recreation the fragment manager has restored the fragment: it takes the callback again
        final PayOrderFragment fragment = savedInstanceState == null ? PayOrderFragment.newInstance(orderBill, false)
                : (PayOrderFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        //确定支付方式的回调事件
        fragment.setOnPayListener(new PayOrderFragment.OnPayListener() {
            @Override
            public void onPay(PayWay payWay, String payPwd) {
                // Only the four handled PayWay values do anything; any other value reaches default
                // and is ignored.
                switch (payWay) {
                    case ACCOUNT:
                        payOrderByAccount(payPwd);
                        break;
                    case COMPANYACCOUNT:
                        payOrderByCompanyAccount(payPwd);
                        break;
                    case ALIPAY:
                        // Payment starts only in the success callback of the parameter request; a
                        // failed request never opens Alipay.
                        getAppContext().getHttpService().getAlipayParams(new AppCallback<AlipayParams>(getAppContext()) {
                            @Override
                            public void success(AlipayParams alipayParams, Response response) {
                                AlipayUtils.newInstance(alipayParams)
                                        .setActivity(PayOrderActivity.this)
                                        .setSubject(orderBill.getBillCode())
                                        .setBody(orderBill.getServiceName() + "-" + orderBill.getTechName() + " " + orderBill.getBuyHour())
                                        .setPrice(String.valueOf(orderBill.getMoney()))
                                        .setOnPayListener(new AlipayUtils.OnPayListener() {
                                            @Override
                                            public void onSuccess() {
                                                // Only a reported success updates the order; failure
                                                // and confirm leave it as it is.
                                                updateOrderBill(PayWay.ALIPAY);
                                            }

                                            @Override
                                            public void onFailure() {
                                            }

                                            @Override
                                            public void onConfirm() {
                                            }

                                        }).alipay();
                            }
                        });
                        break;
                    case WEIXIN:
                        WXPayParams params = new WXPayParams();
                        // The amount is passed as the string form of getMoney, the same as for
                        // Alipay.
                        params.setBody("订单：" + orderBill.getBillCode());
                        params.setMoney(String.valueOf(orderBill.getMoney()));
                        // Stored before wxpay() runs so that the WXPayEvent arriving later can
                        // reach it.
                        listener = new WXPayUtils.OnPayListener() {
                            @Override
                            public void onSuccess() {
                                updateOrderBill(PayWay.WEIXIN);
                            }

                            @Override
                            public void onFailure() {
                                Toasts.showToastInfoShort(PayOrderActivity.this, getString(R.string.pay_result_callback_msg, "支付失败"));
                            }

                            @Override
                            public void onCanceled() {
                                Toasts.showToastInfoShort(PayOrderActivity.this, "已取消了微信支付");
                            }
                        };
                        WXPayUtils.newInstance(PayOrderActivity.this, params).setOnPayListener(listener).wxpay();
                        break;
                    default:
                        break;
                }
            }
        });
        // Added only on first creation; after recreation the restored fragment is already in the
        // container and only gets the listener again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fragment)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //微信支付结果回调
    public void onEventMainThread(WXPayEvent event) {
        // no WeChat payment started here (e.g. one started before a recreation): the answer is not this screen's
        if (listener == null) {
            return;
        }
        // Codes 0, -1 and -2 go to the stored listener's success, failure and cancel; -3 and -4
        // only show a toast; any other code is ignored.
        switch (event.getResult()) {
            case 0:
                listener.onSuccess();
                break;
            case -1:
                listener.onFailure();
                break;
            case -2:
                listener.onCanceled();
                break;
            case -4:
                Toasts.showToastInfoShort(this, "您使用的设备上安装微信版本不支持酷客APP所使用的微信支付接口！");
                break;
            case -3:
                Toasts.showToastInfoShort(this, "您使用的设备上还未安装微信！");
                break;
            default:
                break;
        }
    }

    /**
     * Reports a finished third-party payment to the server: payOrder with the given way and no
     * password, followed by the same checkResult as the account paths.
     */
    private void updateOrderBill(PayWay payWay) {
        new JupiterAsyncTask<ExecuteResult<OrderView>>(this) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("正在提交数据...");
                // The dialog can be dismissed with back, and the dismiss listener then cancels the
                // task if it has a future.
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (future != null) {
                            cancel(true);
                        }
                    }
                });
            }

            @Override
            public ExecuteResult<OrderView> call() throws Exception {
                // payWay is the captured method parameter; the password argument is null because
                // Alipay or WeChat already took the payment.
                return PayOrderActivity.this.getAppContext().getHttpService().payOrder(orderBill.getOrderId(), payWay, null);
            }

            @Override
            protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                OrderView orderBill = executeResult.getResult();
                checkResult(orderBill);
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                // Only a toast on failure; the dialog is still closed by onFinally.
                PayOrderActivity.this.getAppContext().showToastShort("更新订单状态失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Guards against onFinally running without a dialog having been created.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * 用余额支付
     *
     * @param pwd 支付密码
     */
    public void payOrderByAccount(String pwd) {
        new ProgressTask<ExecuteResult<OrderView>>(this, "正在支付中...") {
            @Override
            public ExecuteResult<OrderView> call() throws Exception {
                // Sends the password with PayWay.ACCOUNT; wrong-password and balance outcomes come
                // back as flags in the result, not as exceptions.
                return PayOrderActivity.this.getAppContext().getHttpService().payOrder(orderBill.getOrderId(), PayWay.ACCOUNT, pwd);
            }

            @Override
            protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                OrderView orderBill = executeResult.getResult();
                checkResult(orderBill);
            }
        }.execute();
    }

    /**
     * 用企业账户支付
     *
     * @param pwd 支付密码
     */
    public void payOrderByCompanyAccount(String pwd) {
        new ProgressTask<ExecuteResult<OrderView>>(this, "正在支付中...") {
            @Override
            public ExecuteResult<OrderView> call() throws Exception {
                // Same as payOrderByAccount but with PayWay.COMPANYACCOUNT.
                return PayOrderActivity.this.getAppContext().getHttpService().payOrder(orderBill.getOrderId(), PayWay.COMPANYACCOUNT, pwd);
            }

            @Override
            protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                OrderView orderBill = executeResult.getResult();
                checkResult(orderBill);
            }
        }.execute();
    }

    public void checkResult(OrderView orderBill) {
        // Password error is checked before balance, so a result with both flags set shows only the
        // password message and the screen stays open for a retry.
        if (orderBill.isPwdError()) {
            getAppContext().showToastShort("支付密码输入错误，支付失败");
        } else if (orderBill.isAccountError()) {
            getAppContext().showToastShort("当前余额不足，支付失败");
        } else {
            getAppContext().showToastShort("支付成功");
            // Posted before finish so that the order lists reload while this screen closes.
            EventBus.getDefault().post(new RefreshOrderEvent());
            // Opens the detail with the order returned by the server rather than the one from the
            // intent.
            startActivity(OrderDetailActivity.generateIntent(getBaseContext(), orderBill));
            //跳转到完成了支付的订单
            finish();
        }
    }
}
