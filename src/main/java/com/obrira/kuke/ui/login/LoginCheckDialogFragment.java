/*
 * Asks a user whose phone number is already registered to log in, so that a third-party login can
 * be bound to that account. The host sets the number and a listener, then shows the dialog, whose
 * username field starts with that number. Confirm checks both fields and hands the credentials to
 * the listener only when both are filled, while cancel just notifies the listener. Each button
 * then passes the dialog and an outcome to AppContext.cheatSystem: the check result for confirm,
 * and true for cancel.
 */
package com.obrira.kuke.ui.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.ui.common.fragment.dialog.BaseDialogFragment;

/**
 * 第三方登录绑定已有账号：该手机号已注册，输入账号和密码
 */
public class LoginCheckDialogFragment extends BaseDialogFragment {

    /**
     * Prefill for the username field, read only when the dialog is built, so setMobile must be
     * called before the dialog is shown.
     */
    private String mobile;
    private OnValidateListener listener;

    public static LoginCheckDialogFragment newInstance() {
        return new LoginCheckDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_login_check, null);
        final EditText etUserName = (EditText) view.findViewById(R.id.etUserName);
        final EditText etPassword = (EditText) view.findViewById(R.id.etPassword);
        etUserName.setText(mobile);

        return new AlertDialog.Builder(getActivity())
                .setTitle("该手机号已注册，请登录绑定")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The username is trimmed but the password is taken as typed, so spaces
                        // around a password reach the listener unchanged.
                        String username = etUserName.getText().toString().trim();
                        String password = etPassword.getText().toString();
                        boolean checkPass = true;
                        // The two checks are independent rather than chained, so both fields can
                        // show their error after one tap.
                        if (StringUtils.isBlank(username)) {
                            etUserName.setError("请输入账号");
                            checkPass = false;
                        }
                        if (StringUtils.isBlank(password)) {
                            etPassword.setError("请输入密码");
                            checkPass = false;
                        }
                        // With no listener set, a valid entry passes the check but is handed to
                        // nobody.
                        if (checkPass && listener != null) {
                            listener.onValidate(username, password);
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

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOnValidateListener(OnValidateListener listener) {
        this.listener = listener;
    }

    public interface OnValidateListener {
        void onValidate(String username, String password);

        void onCancel();
    }
}
