/*
 * Collects a recharge amount and a pay way, runs the chosen third-party payment, and posts a
 * Recharge record to the server only after that payment reports success. onSubmitClick validates
 * the input, builds the Recharge and hands it to alipay or wxpay. alipay first fetches payment
 * parameters from the server, while wxpay starts the WeChat payment and keeps its listener in a
 * field. WeChat results arrive later as WXPayEvent posts on the EventBus, so the activity
 * registers in onCreate, unregisters in onDestroy, and onEventMainThread routes each result to the
 * stored listener. Both paths finish the activity when the server accepts the record.
 */
package com.obrira.kuke.ui.mine.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.Recharge;
import com.obrira.kuke.entity.meta.PayWay;
import com.obrira.kuke.events.WXPayEvent;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.utils.AlipayUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.AlipayParams;
import com.obrira.kuke.vo.ExecuteResult;

import de.greenrobot.event.EventBus;

import net.sourceforge.simcpux.WXPayParams;
import net.sourceforge.simcpux.WXPayUtils;

import retrofit.client.Response;

public class RechargeActivity extends BaseActivity {
    private RadioGroup rgPayWay;
    private EditText etMoney;
    private ProgressDialog progressDialog;
    /**
     * Listener of the latest WeChat payment, read by onEventMainThread; it stays null until wxpay
     * runs, and result events that reach a null listener are ignored.
     */
    private WXPayUtils.OnPayListener listener;

    public static Intent getIntent(Context context) {
        return new Intent(context, RechargeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Registration is what lets onEventMainThread receive WXPayEvent; the matching unregister
        // in onDestroy stops the bus from keeping a reference to a destroyed activity.
        EventBus.getDefault().register(this);

        rgPayWay = (RadioGroup) findViewById(R.id.rgPayWay);
        etMoney = (EditText) findViewById(R.id.etMoney);
        etMoney.addTextChangedListener(new LimitDecimalTextWatcher(etMoney));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checks run in order and stop at the first failure: no pay way picked, a blank or lone "."
     * amount, more than 50000, less than 0.01. For example "50000" passes because Float.compare
     * returns 0, "50000.5" is rejected as too large, and "0.001" is below 0.01f and rejected.
     */
    public void onSubmitClick(View view) {
        int buttonId = rgPayWay.getCheckedRadioButtonId();
        String price = etMoney.getText().toString();
        if (buttonId == -1) {
            getAppContext().showToastShort("请选择支付方式");
        } else if (StringUtils.isBlank(price) || ".".equals(price.trim())) {
            etMoney.setError("请输入充值金额");
        } else if (Float.compare(Float.valueOf(price), 50000) > 0) { //最多能充值5W元
            etMoney.setError("每次最多可充值50000元");
        } else if (Float.valueOf(price) < 0.01f) {
            etMoney.setError("每次最少充值0.01元");
        } else {
            final Recharge recharge = new Recharge();
            if (buttonId == R.id.rbAlipay) {
                recharge.setPayWay(PayWay.ALIPAY);
            } else if (buttonId == R.id.rbwebchat) {
                recharge.setPayWay(PayWay.WEIXIN);
            }
            // Bank and card fields are sent as empty strings; only pay way, money and customer
            // carry real values for these pay ways.
            recharge.setBankName("");
            recharge.setCardCode("");
            recharge.setCardName("");
            final float money = Float.valueOf(price);
            recharge.setMoney(money);
            recharge.setCustomer(PreferenceUtil.getInstance().getCustomer());
            // The Recharge built here is captured by the payment listeners and is posted with
            // addRecharge only after the payment succeeds.
            final PayWay payWay = recharge.getPayWay();
            switch (payWay) {
                case ALIPAY:
                    alipay(money, recharge);
                    break;
                case WEIXIN:
                    WXPayParams params = new WXPayParams();
                    params.setBody("酷客充值");
                    // String.valueOf on a float always keeps a decimal part, so an amount of 100
                    // is sent as "100.0" and 12.5 as "12.5".
                    params.setMoney(String.valueOf(money));
                    wxpay(params, recharge);
                    break;
            }
        }
    }

    private void wxpay(WXPayParams params, final Recharge recharge) {
        // The listener is kept in a field and not only handed to WXPayUtils, because
        // onEventMainThread calls it when the WXPayEvent for this payment arrives.
        listener = new WXPayUtils.OnPayListener() {
            @Override
            public void onSuccess() {
                Context context;
                // When this activity is embedded in a parent activity, the parent becomes the
                // task's context, so the ProgressDialog built from getContext belongs to the
                // parent's window.
                if (getParent() != null) {
                    context = RechargeActivity.this.getParent();
                } else {
                    context = RechargeActivity.this;
                }
                new JupiterAsyncTask<ExecuteResult<Recharge>>(context) {
                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("正在提交...");
                        // Because the dialog is cancelable, the back key can dismiss it, and the
                        // dismiss listener then cancels the running request once future is set.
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
                    public ExecuteResult<Recharge> call() throws Exception {
                        return RechargeActivity.this.getAppContext().getHttpService().addRecharge(recharge);
                    }

                    @Override
                    protected void onSuccess(ExecuteResult<Recharge> rechargeExecuteResult) throws Exception {
                        // Any result code other than SUCCESS leaves the activity open, so the user
                        // sees the failure toast and can try again.
                        switch (rechargeExecuteResult.getResultCode()) {
                            case SUCCESS:
                                showToastShort("提交成功");
                                RechargeActivity.this.finish();
                                break;
                            default:
                                showToastShort("提交失败");
                                break;
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        // Dismissing here also fires the dismiss listener set in onPreExecute.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }.execute();
            }

            @Override
            public void onFailure() {
                Toasts.showToastInfoShort(RechargeActivity.this, getString(R.string.pay_result_callback_msg, "支付失败"));
            }

            @Override
            public void onCanceled() {
                Toasts.showToastInfoShort(RechargeActivity.this, "已取消了微信支付");
            }
        };
        WXPayUtils.newInstance(this, params).setOnPayListener(listener).wxpay();
    }

    private void alipay(final float money, final Recharge recharge) {
        // The Alipay order needs server-issued parameters, so the payment only starts inside this
        // callback; a failed parameter request is handled by AppCallback's own failure method,
        // since only success is overridden.
        getAppContext().getHttpService().getAlipayParams(new AppCallback<AlipayParams>(getAppContext()) {
            @Override
            public void success(AlipayParams alipayParams, Response response) {
                AlipayUtils.newInstance(alipayParams).setActivity(RechargeActivity.this)
                        .setSubject("余额充值")
                        .setBody("充值金额" + money + "元")
                        .setPrice(String.valueOf(money))
                        .setOnPayListener(new AlipayUtils.OnPayListener() {
                            @Override
                            public void onSuccess() {
                                // Same submission and result handling as the WeChat path, except
                                // that ProgressTask is given the progress message directly instead
                                // of a ProgressDialog being built by hand.
                                new ProgressTask<ExecuteResult<Recharge>>(RechargeActivity.this, "正在提交...") {
                                    @Override
                                    public ExecuteResult<Recharge> call() throws Exception {
                                        return RechargeActivity.this.getAppContext().getHttpService().addRecharge(recharge);
                                    }

                                    @Override
                                    protected void onSuccess(ExecuteResult<Recharge> rechargeExecuteResult) throws Exception {
                                        switch (rechargeExecuteResult.getResultCode()) {
                                            case SUCCESS:
                                                showToastShort("提交成功");
                                                RechargeActivity.this.finish();
                                                break;
                                            default:
                                                showToastShort("提交失败");
                                                break;
                                        }
                                    }
                                }.execute();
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
    }

    // 接收微信支付结果
    public void onEventMainThread(WXPayEvent event) {
        // Codes 0, -1 and -2 are forwarded to the stored listener, while -3 and -4 only show a
        // toast; any other code is ignored.
        switch (event.getResult()) {
            case -4://微信版本不支持
                Toasts.showToastInfoShort(this, "您使用的设备上安装微信版本不支持酷客APP所使用的微信支付接口！");
                break;
            case -3://未安装微信
                Toasts.showToastInfoShort(this, "您使用的设备上还未安装微信！");
                break;
            case -2: //用户取消
                if (listener != null) listener.onCanceled();
                break;
            case -1: //支付出错
                if (listener != null) listener.onFailure();
                break;
            case 0: //支付成功
                if (listener != null) listener.onSuccess();
                break;
        }
    }
}
