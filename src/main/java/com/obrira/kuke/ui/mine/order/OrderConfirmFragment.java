/*
 * Shows a finished service order for the customer to confirm and, when the expert worked more
 * hours than were bought, collects payment for the extra hours first. The confirm button checks
 * for a report and computes the shortfall. It then either asks the hosting OrderCompleteActivity
 * to finish, or pushes PayOrderFragment, whose chosen pay way routes to one of four payment
 * methods. Account and company-account payments settle in one offsetOrder request with a password.
 * Alipay and WeChat run the external payment first and then report it through updateOrderBill with
 * no password. Each successful path ends in toOffsetSuccess, and the fragment stays on the
 * EventBus from onCreate to onDestroy to receive WeChat results.
 */
package com.obrira.kuke.ui.mine.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.PayWay;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.events.WXPayEvent;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.common.view.ServiceReportView;
import com.obrira.kuke.ui.common.view.SettlementView;
import com.obrira.kuke.ui.utils.UiUtils;
import com.obrira.kuke.utils.AlipayUtils;
import com.obrira.kuke.vo.AlipayParams;
import com.obrira.kuke.vo.ExecuteResult;

import de.greenrobot.event.EventBus;

import net.sourceforge.simcpux.WXPayParams;
import net.sourceforge.simcpux.WXPayUtils;

import retrofit.client.Response;

public class OrderConfirmFragment extends BaseFragment {
    /**
     * 服务订单
     */
    public static final String EXTRA_ORDER_BILL = "orderBill";

    private CustomOrderView customOrderView;
    private SettlementView settlementView;
    private ServiceReportView serviceReportView;
    private Button btnConfirm;
    private OrderView orderBill;
    /**
     * Set only when a WeChat payment is started; onEventMainThread routes WeChat results through
     * it and ignores every event while it is null.
     */
    private WXPayUtils.OnPayListener listener;
    /**
     * Created in updateOrderBill's onPreExecute and dismissed in its onFinally; kept in a field so
     * both callbacks of that task reach the same dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * @param orderBill 服务订单
     */
    public static OrderConfirmFragment newInstance(OrderView orderBill) {
        OrderConfirmFragment fragment = new OrderConfirmFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ORDER_BILL, orderBill);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so WeChat payment events keep arriving
        // while the view is torn down and rebuilt.
        EventBus.getDefault().register(this);
        // Precondition: the fragment was built through newInstance; otherwise getArguments()
        // returns null and this line throws.
        orderBill = (OrderView) getArguments().getSerializable(EXTRA_ORDER_BILL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_confirm, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start, so the title is restored when this fragment comes back from the back
        // stack after the payment screen.
        getBaseActivity().getSupportActionBar().setTitle(R.string.title_activity_order_detail);
    }

    private void initViews(View view) {
        customOrderView = (CustomOrderView) view.findViewById(R.id.customOrderView);
        settlementView = (SettlementView) view.findViewById(R.id.settlementView);
        serviceReportView = (ServiceReportView) view.findViewById(R.id.serviceReportView);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);

        // All three views render from the same OrderView instance held in orderBill.
        customOrderView.setOrderView(orderBill);
        settlementView.setOrderView(orderBill);
        serviceReportView.setOrderView(orderBill);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String report = orderBill.getReport();
                // An order without a service report cannot be confirmed; the tap only shows a tip
                // and nothing else happens.
                if (StringUtils.isBlank(report)) {
                    getAppContext().showToastShort(R.string.tip_expert_no_report);
                } else {
                    // A diff of zero or more means the bought hours covered the work and the
                    // activity is told to finish the order. A negative diff means extra hours are
                    // owed. Example: bought 2 and actual 3 give diff -1, offsetHour 1 and, at
                    // price 100, offsetMoney 100.
                    int diff = orderBill.getBuyHour() - orderBill.getActualHours();
                    if (diff < 0) {
                        final int offsetHour = Math.abs(diff);
                        final int offsetMoney = orderBill.getPrice() * offsetHour;
                        // offsetHour and offsetMoney are captured as finals, so whichever pay way
                        // is picked later charges exactly the shortfall computed on this tap.
                        PayOrderFragment fragment = PayOrderFragment.newInstance(orderBill, true);
                        fragment.setOnPayListener(new PayOrderFragment.OnPayListener() {
                            @Override
                            public void onPay(PayWay payWay, String payPwd) {
                                // Pay ways not listed fall through and do nothing; only the two
                                // account ways pass the password on.
                                switch (payWay) {
                                    case COMPANYACCOUNT:
                                        payOrderByCompanyAccount(offsetHour, offsetMoney, payPwd);
                                        break;
                                    case ACCOUNT:
                                        payOrderByAccount(offsetHour, offsetMoney, payPwd);
                                        break;
                                    case ALIPAY:
                                        payOrderByAlipay(offsetHour, offsetMoney);
                                        break;
                                    case WEIXIN:
                                        payorderbyWeiXin(offsetHour, offsetMoney);
                                        break;
                                }
                            }
                        });
                        // Added to the back stack so the back key returns from the payment screen
                        // to this confirmation.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.fragmentContainer, fragment)
                                .addToBackStack(null)
                                .commit();
                    } else {
                        ((OrderCompleteActivity) (getBaseActivity())).confirmOrderFinish();
                    }
                }
            }

        });

        UiUtils.openUserProfilePager(getActivity(), String.valueOf(orderBill.getExpertId()), customOrderView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_order_complete, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_appeal) {
            // The appeal item opens the appeal screen for this order and consumes the event; every
            // other item goes to the superclass.
            startActivity(AppealOrderActivity.generateIntent(getActivity(), orderBill));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        //停止服务报告的音频播放
        serviceReportView.stopMusic();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only on destroy, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 公司支付
     */
    public void payOrderByCompanyAccount(final int offsetHour, final int offsetMoney, final String pwd) {
        // The progress message is shown while call() performs the offsetOrder request; its result
        // is handed to onSuccess.
        new ProgressTask<ExecuteResult<OrderView>>(getActivity(), "正在支付中...") {
            @Override
            public ExecuteResult<OrderView> call() throws Exception {
                return OrderConfirmFragment.this.getAppContext().getHttpService().offsetOrder(orderBill.getOrderId(),
                        offsetHour, offsetMoney, PayWay.COMPANYACCOUNT, pwd);
            }

            @Override
            protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                OrderView orderView = executeResult.getResult();
                // A null result is a generic failure. Otherwise the password flag is checked
                // before the balance flag, so a wrong password is reported even when the balance
                // is also short.
                if (orderView != null) {
                    if (orderView.isPwdError()) {
                        showToastShort("支付密码输入错误，支付失败");
                    } else if (orderView.isAccountError()) {
                        showToastShort("当前余额不足，支付失败");
                    } else {
                        showToastShort("支付成功");
                        // Only this branch leaves the screen; the error toasts keep the user here
                        // to try again.
                        toOffsetSuccess(orderView);
                    }
                } else {
                    showToastShort("支付失败");
                }
            }
        }.execute();
    }

    /**
     * 个人支付
     */
    public void payOrderByAccount(final int offsetHour, final int offsetMoney, final String pwd) {
        // Same request and result handling as payOrderByCompanyAccount; only PayWay.ACCOUNT is
        // sent instead.
        new ProgressTask<ExecuteResult<OrderView>>(getActivity(), "正在支付中...") {
            @Override
            public ExecuteResult<OrderView> call() throws Exception {
                return OrderConfirmFragment.this.getAppContext().getHttpService().offsetOrder(orderBill.getOrderId(),
                        offsetHour, offsetMoney, PayWay.ACCOUNT, pwd);
            }

            @Override
            protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                OrderView orderView = executeResult.getResult();
                if (orderView != null) {
                    if (orderView.isPwdError()) {
                        showToastShort("支付密码输入错误，支付失败");
                    } else if (orderView.isAccountError()) {
                        showToastShort("当前余额不足，支付失败");
                    } else {
                        showToastShort("支付成功");
                        toOffsetSuccess(orderView);
                    }
                } else {
                    showToastShort("支付失败");
                }
            }
        }.execute();
    }

    /**
     * EventBus calls this on the main thread for each posted WXPayEvent, so the toasts and
     * listener calls can touch the UI directly.
     */
    public void onEventMainThread(WXPayEvent event) {
        // no WeChat payment started here (e.g. one started before a recreation): the answer is not this screen's
        if (listener == null) {
            return;
        }
        // Result 0 leads to onSuccess and the order update, -1 to onFailure and -2 to onCanceled.
        // -3 and -4 only show an info toast without touching the listener, and any other value is
        // ignored.
        switch (event.getResult()) {
            case -4:
                Toasts.showToastInfoShort(getActivity(), "您使用的设备上安装微信版本不支持酷客APP所使用的微信支付接口！");
                break;
            case -3:
                Toasts.showToastInfoShort(getActivity(), "您使用的设备上还未安装微信！");
                break;
            case -2:
                listener.onCanceled();
                break;
            case -1:
                listener.onFailure();
                break;
            case 0:
                listener.onSuccess();
                break;
            default:
                break;
        }
    }

    /**
     * 微信支付
     *
     * @param diff        时间差
     * @param offsetMoney 补差的金额
     */
    private void payorderbyWeiXin(final int diff, final int offsetMoney) {
        // The body carries the bill code and the hour count, and the money is the integer amount
        // as a decimal string. Example: diff 1 and offsetMoney 100 send money "100".
        WXPayParams params = new WXPayParams(); // 初始化预支付参数
        params.setBody("订单[" + orderBill.getBillCode() + "]补差：" + diff + "小时");
        params.setMoney(String.valueOf(offsetMoney));
        // Kept in the field so the WXPayEvent handler can reach it once the result comes back as
        // an event.
        listener = new WXPayUtils.OnPayListener() {
            @Override
            public void onSuccess() {
                // The money has already moved through WeChat, so the server is only told to record
                // the offset, with pay way WEIXIN.
                updateOrderBill(diff, offsetMoney, PayWay.WEIXIN);
            }

            @Override
            public void onFailure() {
                Toasts.showToastInfoShort(getActivity(),
                        getString(R.string.pay_result_callback_msg, "支付失败"));
            }

            @Override
            public void onCanceled() {
                Toasts.showToastInfoShort(getActivity(), "已取消了微信支付");
            }
        };
        WXPayUtils.newInstance(getActivity(), params)
                .setOnPayListener(listener)
                .wxpay(); // 调用wxpay 发起支付
    }

    /**
     * 支付宝支付
     *
     * @param diff        时间差
     * @param offsetMoney 补差的金额
     */
    private void payOrderByAlipay(final int diff, final int offsetMoney) {
        // The Alipay parameters are fetched from the server first; the payment starts only inside
        // this success callback.
        getAppContext().getHttpService().getAlipayParams(new AppCallback<AlipayParams>(getAppContext()) {
            @Override
            public void success(AlipayParams alipayParams, Response response) {
                AlipayUtils.newInstance(alipayParams)
                        .setActivity(OrderConfirmFragment.this.getActivity())
                        .setSubject(orderBill.getBillCode())
                        .setBody(orderBill.getServiceName() + "-" + orderBill.getTechName() + " " + diff)
                        .setPrice(String.valueOf(offsetMoney))
                        .setOnPayListener(new AlipayUtils.OnPayListener() {
                            @Override
                            public void onSuccess() {
                                // Only a successful payment is reported to the server through
                                // updateOrderBill.
                                updateOrderBill(diff, offsetMoney, PayWay.ALIPAY);
                            }

                            @Override
                            public void onFailure() {

                            }

                            @Override
                            public void onConfirm() {

                            }
                        })
                        .alipay();
            }
        });
    }

    /**
     * 更新服务订单的补差状态
     */
    private void updateOrderBill(final int diff, final int offsetMoney, final PayWay payWay) {
        // Unlike the account payments, this task builds its own dialog so that it can be dismissed
        // with the back key.
        new JupiterAsyncTask<ExecuteResult<OrderView>>(getActivity()) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("正在提交数据");
                progressDialog.setCancelable(true);
                progressDialog.show();
                // A tap outside the dialog does not dismiss it, but the back key does because it
                // is cancelable.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal passes here, whether from the back key or from onFinally;
                        // while the task's future exists, the task is cancelled with interruption.
                        if (future != null) {
                            cancel(true);
                        }
                    }
                });
            }

            @Override
            public ExecuteResult<OrderView> call() throws Exception {
                // The password is null because the payment was already made outside the app's
                // accounts.
                return OrderConfirmFragment.this.getAppContext().getHttpService().offsetOrder(orderBill.getOrderId(),
                        diff, offsetMoney, payWay, null);
            }

            @Override
            protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                OrderView orderView = executeResult.getResult();
                if (orderView != null) {
                    toOffsetSuccess(orderView);
                } else {
                    showToastShort("更新订单状态失败");
                }
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                // A thrown error shows the same message as a null result, so the user sees one
                // failure text either way.
                showToastShort("更新订单状态失败");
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

    /**
     * 补差成功，跳转
     */
    public void toOffsetSuccess(OrderView orderBill) {
        // The parameter shadows the field, so the success screen gets the order returned by the
        // server, not the one this fragment was opened with. The refresh event is posted before
        // the activity finishes, so order lists listening on the bus can reload.
        EventBus.getDefault().post(new RefreshOrderEvent());
        startActivity(OffsetSuccessActivity.getIntent(getActivity(), orderBill));
        this.getActivity().finish();
    }
}
