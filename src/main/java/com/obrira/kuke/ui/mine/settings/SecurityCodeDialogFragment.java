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
import com.obrira.kuke.core.utils.ValidatorUtils;
import com.obrira.kuke.ui.common.fragment.dialog.BaseDialogFragment;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.ResultCode;
import com.obrira.kuke.vo.meta.CodeType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入手机号和短信验证码，校验通过后交给监听器
 */
public class SecurityCodeDialogFragment extends BaseDialogFragment {

    private static final String ARGS_MOBILE = "mobile";

    private EditText etMobile;
    private EditText etSecurityCode;
    private Button btnGet;
    private String title = "绑定手机号";
    private OnValidateListener listener;

    private int seconds;
    private Timer timer;

    public static SecurityCodeDialogFragment newInstance(String mobile) {
        SecurityCodeDialogFragment fragment = new SecurityCodeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_MOBILE, mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_security_code, null);
        etMobile = (EditText) view.findViewById(R.id.etMobile);
        etSecurityCode = (EditText) view.findViewById(R.id.etSecurityCode);
        btnGet = (Button) view.findViewById(R.id.btnGet);
        etMobile.setText(getArguments().getString(ARGS_MOBILE));
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCodeClick();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String tel = etMobile.getText().toString().trim();
                        String securityCode = etSecurityCode.getText().toString().trim();
                        boolean checkPass = true;
                        if (!ValidatorUtils.validMobile(tel)) {
                            etMobile.setError("请输入正确的手机号");
                            checkPass = false;
                        }
                        if (StringUtils.isBlank(securityCode)) {
                            etSecurityCode.setError("请输入验证码");
                            checkPass = false;
                        }
                        if (checkPass && listener != null) {
                            listener.onValidate(tel, securityCode);
                        }
                        AppContext.cheatSystem(dialog, checkPass);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        AppContext.cheatSystem(dialog, true);
                    }
                })
                .create();
    }

    private void onGetCodeClick() {
        final String mobile = etMobile.getText().toString().trim();
        if (!ValidatorUtils.validMobile(mobile)) {
            etMobile.setError("请输入正确的手机号");
            return;
        }
        new ProgressTask<ExecuteResult>(getActivity(), getString(R.string.progress_msg_send_security_code)) {
            @Override
            public ExecuteResult call() throws Exception {
                return getAppContext().getHttpService().getSecurityCode(mobile, CodeType.CHANGE_MOBILE);
            }

            @Override
            protected void onSuccess(ExecuteResult executeResult) throws Exception {
                if (executeResult.getResultCode() != ResultCode.SUCCESS) {
                    showToastShort("验证码发送失败");
                    return;
                }
                showToastShort(R.string.toast_security_code_send_success);
                // a dialog closed while the code was requested has no button to count down on
                if (!isAdded()) return;
                btnGet.setEnabled(false);
                seconds = 60;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // a tick may still be queued when the dialog has gone
                                if (isAdded()) btnGet.setText(getString(R.string.btn_get_code_after_seconds_is, seconds--));
                            }
                        });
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnValidateListener(OnValidateListener listener) {
        this.listener = listener;
    }

    public interface OnValidateListener {
        void onValidate(String tel, String securityCode);

        void onCancel();
    }
}
