/*
 * Shows one order with a choice of payment way and hands the chosen way to the host through
 * OnPayListener. onCreate works on a private copy of the order, and in offset mode initViews
 * rewrites that copy to charge only the hours used beyond those bought. For company users a
 * background request fills companyBalance, which the pay button reads later. Balance and
 * company-account payments check funds locally, then ask for a password in
 * InputPayPwdDialogFragment and pass it on. Alipay and WeChat go straight to the listener with a
 * null password.
 */
package com.obrira.kuke.ui.mine.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.PayWay;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.common.fragment.dialog.BaseDialogFragment;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.common.view.PayWayView;
import com.obrira.kuke.ui.utils.UiUtils;
import com.obrira.kuke.utils.PreferenceUtil;

import retrofit.client.Response;

public class PayOrderFragment extends BaseFragment {

    public static final String ARGS_ORDER_VIEW = "orderView";
    public static final String ARGS_OFFSET = "isOffset";

    private OrderView orderView;
    private CustomOrderView customOrderView;
    private PayWayView payWayView;
    private Button btnPay;

    /**
     * Read once in onCreate from ARGS_OFFSET. True means the screen charges for the extra hours of
     * a served order instead of the order's own hours.
     */
    private boolean isOffset;

    /**
     * Null until the getCompanyAccount callback succeeds, and always null for users who are not
     * company users. While it is null, payOrderByCompanyAccount skips its local check.
     */
    private Float companyBalance;
    /**
     * Set by the host through setOnPayListener. While it is null, every pay path ends without a
     * result.
     */
    private OnPayListener listener;

    /**
     * Stores the order as a Serializable and the flag as a boolean, under the two keys onCreate
     * reads back. onCreate reads both arguments, so the screen should be built here rather than
     * with the bare constructor.
     */
    public static PayOrderFragment newInstance(OrderView orderBill, boolean isOffset) {
        PayOrderFragment fragment = new PayOrderFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_ORDER_VIEW, orderBill);
        args.putBoolean(ARGS_OFFSET, isOffset);
        fragment.setArguments(args);
        return fragment;
    }

    public PayOrderFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A copy: offset mode changes its hours and money, while the caller's order and the arguments keep theirs.
        Parcel parcel = Parcel.obtain();
        parcel.writeSerializable(args.getSerializable(ARGS_ORDER_VIEW));
        parcel.setDataPosition(0);
        orderView = (OrderView) parcel.readSerializable();
        parcel.recycle();
        isOffset = args.getBoolean(ARGS_OFFSET);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_order, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getBaseActivity().getSupportActionBar().setTitle(R.string.title_activity_pay_order);
    }

    private void initViews(View view) {
        customOrderView = view.findViewById(R.id.customOrderView);
        payWayView = view.findViewById(R.id.payWayView);
        btnPay = view.findViewById(R.id.btnPay);
        if (isOffset) {
            customOrderView.setOrderStateVisible(false);
            customOrderView.setCouponVisible(false);
            // Example: 5 actual hours against 3 bought gives diff 2, so the order shows 2 hours
            // and money of price times 2. When diff is 0 or negative, the copy keeps its bought
            // hours and full money.
            int diff = orderView.getActualHours() - orderView.getBuyHour();
            if (diff > 0) {
                orderView.setBuyHour(diff);
                orderView.setMoney(orderView.getPrice() * diff);
            }
        }
        customOrderView.setOrderView(orderView);
        // The personal balance comes from the locally stored customer, not from the server.
        // payOrderByAccount checks against the same stored value at click time.
        Customer customer = PreferenceUtil.getInstance().getCustomer();
        payWayView.setBalance(customer.getAccount());

        // The request runs only for company users. Until its success callback arrives, both the
        // company balance view and companyBalance stay unset.
        if (PreferenceUtil.getInstance().isCompanyUser()) {
            getAppContext().getHttpService().getCompanyAccount(PreferenceUtil.getInstance().getCustomer().getCompanyId(),
                    new AppCallback<Float>() {
                        @Override
                        public void success(Float balance, Response response) {
                            companyBalance = balance;
                            payWayView.setCompanyBalance(balance);
                        }
                    });
        }


        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPayWay returns null while no way is chosen. In that case the click only shows
                // a toast asking the user to pick one.
                PayWay payWay = payWayView.getPayWay();
                if (payWay == null) {
                    getAppContext().showToastShort("请选择支付方式");
                } else {
                    switch (payWay) {
                        case COMPANYACCOUNT:
                            payOrderByCompanyAccount();
                            break;
                        case ACCOUNT:
                            payOrderByAccount();
                            break;
                        case ALIPAY:
                            if (listener != null) {
                                listener.onPay(PayWay.ALIPAY, null);
                            }
                            break;
                        case WEIXIN:
                            if (listener != null) {
                                listener.onPay(PayWay.WEIXIN, null);
                            }
                            break;
                    }
                }
            }
        });

        UiUtils.openUserProfilePager(getActivity(), String.valueOf(orderView.getExpertId()), customOrderView);

    }

    public void setOnPayListener(OnPayListener listener) {
        this.listener = listener;
    }

    /**
     * For ACCOUNT and COMPANYACCOUNT, pwd holds the typed payment password. For ALIPAY and WEIXIN
     * it is null.
     */
    public interface OnPayListener {
        void onPay(PayWay payWay, String pwd);
    }


    /**
     * Checks the balance that the getCompanyAccount callback set; before it has come (or if it
     * failed) the server alone checks it. Float.compare below 0 means strictly less, so a balance
     * equal to the order money is enough: 100 against 100 passes.
     */
    public void payOrderByCompanyAccount() {
        if (companyBalance != null && Float.compare(companyBalance, orderView.getMoney()) < 0) {
            getAppContext().showToastShort("企业钱包余额不足，请先充值");
        } else {
            InputPayPwdDialogFragment dialogFragment = new InputPayPwdDialogFragment();
            dialogFragment.setOnValidListener(new InputPayPwdDialogFragment.OnValidListener() {
                @Override
                public void onValid(String pwd) {
                    if (listener != null) {
                        listener.onPay(PayWay.COMPANYACCOUNT, pwd);
                    }
                }
            });
            dialogFragment.show(getChildFragmentManager(), "InputPayPwdDialogFragment");
        }
    }

    /**
     * Unlike the company path, this check always runs, against the stored customer balance. Equal
     * money passes here too: 80 against 80 opens the password dialog, while 50 against 80 only
     * shows a toast.
     */
    public void payOrderByAccount() {
        Customer customer = PreferenceUtil.getInstance().getCustomer();
        if (Float.compare(customer.getAccount(), orderView.getMoney()) < 0) {
            getAppContext().showToastShort("当前余额不足，请先充值");
        } else {
            InputPayPwdDialogFragment dialogFragment = new InputPayPwdDialogFragment();
            dialogFragment.setOnValidListener(new InputPayPwdDialogFragment.OnValidListener() {
                @Override
                public void onValid(String pwd) {
                    if (listener != null) {
                        listener.onPay(PayWay.ACCOUNT, pwd);
                    }
                }
            });
            dialogFragment.show(getChildFragmentManager(), "InputPayPwdDialogFragment");
        }
    }


    /**
     * Asks for the payment password and hands a non-blank entry to OnValidListener. Each payment
     * attempt creates a new instance, which is shown through the enclosing fragment's child
     * fragment manager.
     */
    public static class InputPayPwdDialogFragment extends BaseDialogFragment {

        private OnValidListener listener;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Inflated with a null parent because AlertDialog.Builder.setView attaches the view to
            // the dialog.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay_by_balance, null);
            final EditText etPwd = view.findViewById(R.id.etPwd);
            return new AlertDialog.Builder(getActivity())
                    .setTitle("请输入支付密码")
                    .setView(view)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String pwd = etPwd.getText().toString();
                            // A blank entry marks the field with an error and never reaches the
                            // listener. cheatSystem is called with false here and with true on the
                            // other two paths.
                            if (StringUtils.isBlank(pwd)) {
                                AppContext.cheatSystem(dialog, false);
                                etPwd.setError("请输入支付密码");
                            } else {
                                if (listener != null) {
                                    // This is the only place a password reaches the listener; the
                                    // cancel button never calls it.
                                    listener.onValid(pwd);
                                }
                                AppContext.cheatSystem(dialog, true);
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppContext.cheatSystem(dialog, true);
                        }
                    })
                    .create();
        }

        /**
         * Both payOrderByAccount and payOrderByCompanyAccount set this before showing the dialog.
         */
        public void setOnValidListener(OnValidListener listener) {
            this.listener = listener;
        }

        public interface OnValidListener {
            void onValid(String pwd);
        }
    }

}
