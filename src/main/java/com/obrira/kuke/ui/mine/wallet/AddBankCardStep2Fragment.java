/*
 * Second step of adding a bank card: it shows the card type looked up for the number from step 1,
 * sends an SMS code to a mobile number, and submits the card with that number and code. The card
 * lookup starts in onCreateView, and submission is refused until it has filled the card-type text.
 * After a code is sent, a Timer counts the "get code" button down from 60, and onDestroyView
 * cancels that timer when the view goes away.
 */
package com.obrira.kuke.ui.mine.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.core.utils.ValidatorUtils;
import com.obrira.kuke.entity.BankCard;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.CardInfo;
import com.obrira.kuke.vo.CardQueryResult;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.ResultCode;
import com.obrira.kuke.vo.meta.CodeType;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Response;

public class AddBankCardStep2Fragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate, so both sides must use the
     * same names.
     */
    public static final String ARGS_NAME = "name";
    public static final String ARGS_CARD_CODE = "cardCode";

    private String name;
    private String cardCode;

    private TextView tvCardType;
    private EditText etMobile;
    private EditText etSecurityCode;
    private Button btnGetCode;
    private Button btnSubmit;
    private Timer timer;
    /**
     * Written by the main thread in the posted countdown ticks and read by the timer thread. Being
     * volatile lets the timer thread see each decrement.
     */
    private volatile int seconds;


    public static AddBankCardStep2Fragment newInstance(String name, String cardCode) {
        AddBankCardStep2Fragment fragment = new AddBankCardStep2Fragment();
        Bundle args = new Bundle();
        args.putString(ARGS_NAME, name);
        args.putString(ARGS_CARD_CODE, cardCode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * getArguments() is only non-null when the fragment was built by newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        name = args.getString(ARGS_NAME);
        cardCode = args.getString(ARGS_CARD_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_bank_card_step2, container, false);
        initViews(view);
        //请求银行卡信息
        getAppContext().queryCardInfo(cardCode, new AppCallback<CardQueryResult>() {
            @Override
            public void success(CardQueryResult cardQueryResult, Response response) {
                int status = cardQueryResult.getStatus();

                // Only status 1 fills the card-type text. Any other status leaves it empty, which
                // later blocks onSubmitClick, and shows the status with its description.
                switch (status) {
                    case 1://有卡信息
                        CardInfo cardInfo = cardQueryResult.getData();
                        tvCardType.setText(cardInfo.getCardname() + " " + cardInfo.getBankname());
                        break;

                    default:
                        getAppContext().showToastShort("查询银行卡信息失败，失败码：" + status + "，失败信息：" + CardQueryResult.getErrorDesc(status));
                        break;
                }
            }
        });

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCodeClick();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });
        return view;
    }

    /**
     * Checks run in order and stop at the first failure: card type, then mobile presence, then
     * mobile format, then the code.
     */
    public void onSubmitClick() {
        String cardInfo = tvCardType.getText().toString();
        final String mobile = etMobile.getText().toString();
        final String securityCode = etSecurityCode.getText().toString();
        if (StringUtils.isBlank(cardInfo)) {
            getAppContext().showToastShort("请先获取银行卡信息");
            return;
        } else if (StringUtils.isBlank(mobile)) {
            etMobile.setError("请输入银行预留手机号码");
            return;
        } else if (!ValidatorUtils.validMobile(mobile)) {
            etMobile.setError("手机号码格式不正确");
            return;
        }
        if (StringUtils.isBlank(securityCode)) {
            etSecurityCode.setError("请输入验证码");
            return;
        }
        final BankCard bankCard = new BankCard();
        // The bank name saved is the whole displayed text, card name plus a space plus bank name,
        // and the card name holds the holder's name from step 1.
        bankCard.setBankName(cardInfo);
        bankCard.setCardName(name);
        bankCard.setCardCode(cardCode);
        bankCard.setCustomer(PreferenceUtil.getInstance().getCustomer());
        new ProgressTask<ExecuteResult<BankCard>>(getActivity(), "正在提交...") {
            @Override
            public ExecuteResult<BankCard> call() throws Exception {
                return getAppContext().getHttpService().addBankCard(bankCard, mobile, securityCode);
            }

            @Override
            protected void onSuccess(ExecuteResult<BankCard> executeResult) throws Exception {
                // SUCCESS closes the whole activity. ERROR points at the code field. Every other
                // result code is reported as the card already being bound.
                switch (executeResult.getResultCode()) {
                    case SUCCESS:
                        getAppContext().showToastShort("添加银行卡成功！");
                        getActivity().finish();
                        break;
                    case ERROR:
                        etSecurityCode.setError("验证码验证失败或超时");
                        getAppContext().showToastShort("验证码验证失败");
                        break;

                    default:
                        getAppContext().showToastShort("该银行卡已绑定，不能重复绑定");
                        break;
                }
            }
        }.execute();
    }

    /**
     * The request runs only after the mobile number is present and passes format validation, the
     * same checks used at submit.
     */
    public void onGetCodeClick() {
        final String mobile = etMobile.getText().toString();
        if (StringUtils.isBlank(mobile)) {
            etMobile.setError("请输入银行预留手机号码");
        } else if (!ValidatorUtils.validMobile(mobile)) {
            etMobile.setError("手机号码格式不正确");
        } else { //验证通过，发送验证码到服务器
            new ProgressTask<ExecuteResult>(getActivity(), getString(R.string.progress_msg_send_security_code)) {
                @Override
                public ExecuteResult call() throws Exception {
                    return getAppContext().getHttpService().getSecurityCode(mobile, CodeType.ADD_BANKCARD);
                }

                @Override
                protected void onSuccess(ExecuteResult executeResult) throws Exception {
                    // Any result except SUCCESS leaves the button enabled, so the user can retry
                    // at once.
                    if (executeResult.getResultCode() != ResultCode.SUCCESS) {
                        showToastShort("验证码发送失败");
                        return;
                    }
                    showToastShort(R.string.toast_security_code_send_success);
                    // A view destroyed while the code was requested has no button to count down on.
                    if (!isAdded()) {
                        return;
                    }

                    //设置重新发送按钮的状态，发送成功后，按钮禁用一分钟后再允许重新获取验证码
                    btnGetCode.setEnabled(false);
                    // The countdown starts at 60 and is cut short only when onDestroyView cancels
                    // the timer.
                    seconds = 60;
                    timer = new Timer();
                    // The first tick fires at once and then one fires every 1000 ms on the timer
                    // thread. UI changes are posted to the main looper, because views may only be
                    // touched there.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // a tick may still be queued when the view has gone
                                    if (isAdded()) btnGetCode.setText(getString(R.string.btn_get_code_after_seconds_is, seconds--));
                                }
                            });

                            //计时读秒
                            if (seconds <= 0) {
                                // The decrement happens in the posted runnable, so this check sees
                                // the value the main thread has counted down to. The button shows
                                // 60, 59 and so on, and once seconds is 0 the timer stops and a
                                // final post restores the button.
                                timer.cancel();

                                //恢复按钮为可用状态
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnGetCode.setEnabled(true);
                                        btnGetCode.setText(R.string.btn_get_code);
                                    }
                                });
                            }
                        }
                    }, 0, 1000);
                }
            }.execute();
        }
    }

    private void initViews(View view) {
        tvCardType = (TextView) view.findViewById(R.id.tvCardType);
        etMobile = (EditText) view.findViewById(R.id.etMobile);
        etSecurityCode = (EditText) view.findViewById(R.id.etSecurityCode);
        btnGetCode = (Button) view.findViewById(R.id.btnGetCode);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
    }

    /**
     * Cancelling here stops further ticks from touching a view that no longer exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }
}
