/*
 * Dialog for changing the pay password with a security code sent to the stored customer's mobile.
 * onCreateDialog builds the form and wires the get-code button to onGetCodeClick. That method
 * checks the mobile, requests a code, and then starts a one-second Timer that counts the button
 * label down from 60 on the main thread. The positive button checks all three fields and, when
 * they pass, hands the new password, the mobile and the code to the registered OnUpdateListener1.
 * onDestroyView cancels the timer so ticks stop once the view is torn down.
 */
package com.obrira.kuke.ui.mine.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.core.utils.ValidatorUtils;
import com.obrira.kuke.ui.common.fragment.dialog.BaseDialogFragment;
import com.obrira.kuke.ui.mine.settings.listener.OnUpdateListener1;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.ResultCode;
import com.obrira.kuke.vo.meta.CodeType;

import java.util.Timer;
import java.util.TimerTask;

public class UpdatePayPasswordDialogFragment extends BaseDialogFragment {

    private EditText etConfirmPassword;
    private EditText etPassword;
    private EditText etSecurityCode;
    private Button btnGet;
    /**
     * Set through setOnUpdateListener1; when it is null, a valid submit does nothing beyond the
     * cheatSystem call.
     */
    private OnUpdateListener1 listener;
    /**
     * Read from the stored customer when the dialog is built and when a code is requested. It is
     * the value later handed to the listener.
     */
    private String mobile;

    /**
     * Countdown value: it is set and decremented on the main thread but read on the Timer thread,
     * hence volatile.
     */
    private volatile int seconds;
    /**
     * Holds only the most recently started countdown, which onDestroyView cancels.
     */
    private Timer timer;

    public static UpdatePayPasswordDialogFragment newInstance() {
        return new UpdatePayPasswordDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_update_pay_password, null);
        // A code sent earlier, e.g. from a dialog closed since, is for this same mobile.
        mobile = PreferenceUtil.getInstance().getCustomer().getMobile();

        initViews(view);

        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCodeClick();
            }
        });

        return new AlertDialog.Builder(getActivity())
            .setTitle("修改支付密码")
            .setView(view)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String securityCode = etSecurityCode.getText().toString();
                    String password = etPassword.getText().toString();
                    String confirmPassword = etConfirmPassword.getText().toString();

                    // Each check runs even after an earlier one fails, so every faulty field shows
                    // its error at once.
                    boolean checkPass = true;

                    if (StringUtils.isBlank(securityCode)) {
                        etSecurityCode.setError("请输入验证码");
                        checkPass = false;
                    }

                    if (StringUtils.isBlank(password)) {
                        etPassword.setError("请输入支付密码");
                        checkPass = false;
                    }
                    if (StringUtils.isBlank(confirmPassword)) {
                        etConfirmPassword.setError("请输入确认密码");
                        checkPass = false;
                    }
                    // Runs after the blank check and can replace its error: password "123" with an
                    // empty confirm field ends with the mismatch message on the confirm field.
                    if (!password.equals(confirmPassword)) {
                        etConfirmPassword.setError("两次输入密码不一致");
                        checkPass = false;
                    }

                    if (checkPass && listener != null) {
                        listener.update(password, mobile, securityCode);
                    }

                    // Receives checkPass, so the result of validation goes along with the dialog;
                    // the cancel button below always passes true.
                    AppContext.cheatSystem(dialog, checkPass);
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

    public void onGetCodeClick() {
        // Read again on every request, and the same field is later given to the listener on
        // submit.
        mobile = PreferenceUtil.getInstance().getCustomer().getMobile();
        // Blank is checked before format, so an account with no mobile gets its own message
        // instead of the format one.
        if (StringUtils.isBlank(mobile)) {
            Toasts.showToastInfoLong(getActivity(), "未绑定手机号码");
        } else if (!ValidatorUtils.validMobile(mobile)) {
            Toasts.showToastInfoLong(getActivity(), "绑定的手机号码格式不正确");
        } else {
            new ProgressTask<ExecuteResult>(getActivity(), getString(R.string.progress_msg_send_security_code)) {
                @Override
                public ExecuteResult call() throws Exception {
                    // Requests a code of type CHANGE_PAY_PASSWORD for the mobile just checked.
                    return getAppContext().getHttpService().getSecurityCode(mobile, CodeType.CHANGE_PAY_PASSWORD);
                }

                @Override
                protected void onSuccess(ExecuteResult executeResult) throws Exception {
                    // Any result code other than SUCCESS leaves the button enabled and starts no
                    // countdown.
                    if (executeResult.getResultCode() != ResultCode.SUCCESS) {
                        showToastShort("验证码发送失败");
                        return;
                    }
                    showToastShort(R.string.toast_security_code_send_success);
                    // A dialog closed while the code was requested has no button to count down on.
                    if (!isAdded()) {
                        return;
                    }
                    // The button stays disabled until the reset runnable posted at the end of the
                    // countdown enables it again.
                    btnGet.setEnabled(false);
                    seconds = 60;
                    timer = new Timer();
                    // No initial delay and a 1000 ms period, so the first label appears at once
                    // and one count passes per second.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A TimerTask runs on the Timer's own thread, so view changes are
                            // posted to the main looper.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the current count, then decrements it, so the label
                                    // starts at 60. A tick may still be queued when the dialog
                                    // has gone.
                                    if (isAdded()) btnGet.setText(getString(R.string.btn_get_code_after_seconds_is, seconds--));
                                }
                            });

                            // Read on the Timer thread while the decrement happens in the posted
                            // runnable; once it reads zero or less, the timer stops and the button
                            // is restored to its enabled get-code state.
                            if (seconds <= 0) {
                                timer.cancel();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnGet.setEnabled(true);
                                        btnGet.setText(R.string.btn_get_code);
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
        etSecurityCode = (EditText) view.findViewById(R.id.etSecurityCode);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        etConfirmPassword = (EditText) view.findViewById(R.id.etConfirmPassword);
        btnGet = (Button) view.findViewById(R.id.btnGet);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // timer stays null until a code has been sent successfully and the dialog was still added.
        if (timer != null) {
            timer.cancel();
        }
    }

    public void setOnUpdateListener1(OnUpdateListener1 listener) {
        this.listener = listener;
    }
}
