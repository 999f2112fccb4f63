/*
 * Dialog that collects a new pay password twice and checks that both fields are non-blank and
 * equal. Only then does it hand the password to the listener set by the caller, with empty strings
 * for the mobile and ver arguments. The validation result goes to AppContext.cheatSystem along
 * with the dialog, and Cancel passes true.
 */
package com.obrira.kuke.ui.mine.settings;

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
import com.obrira.kuke.ui.mine.settings.listener.OnUpdateListener1;

/**
 * 设置支付密码
 */
public class SetupPayPasswordDialogFragment extends BaseDialogFragment {

    private EditText etPassword;
    private EditText etConfirmPassword;
    /**
     * Set through setOnUpdateListener1 before show; while it is null, a valid entry triggers no
     * update call.
     */
    private OnUpdateListener1 listener;

    public static SetupPayPasswordDialogFragment newInstance() {
        return new SetupPayPasswordDialogFragment();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because AlertDialog.Builder.setView attaches it to the dialog.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_setup_pay_password, null);
        initViews(view);

        return new AlertDialog.Builder(getActivity())
                .setTitle("设置支付密码")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = etPassword.getText().toString();
                        String confirmPassword = etConfirmPassword.getText().toString();
                        boolean checkPass = true;
                        if (StringUtils.isBlank(password)) {
                            etPassword.setError("请输入支付密码");
                            checkPass = false;
                        }
                        if (StringUtils.isBlank(confirmPassword)) {
                            etConfirmPassword.setError("请输入确认密码");
                            checkPass = false;
                        }
                        // Runs even when a field is blank, so a blank confirmation next to a
                        // filled password ends up showing the mismatch message, because the later
                        // setError replaces the earlier one. Two blank fields are equal and keep
                        // their blank messages.
                        if (!password.equals(confirmPassword)) {
                            etConfirmPassword.setError("两次输入密码不一致");
                            checkPass = false;
                        }
                        // Empty mobile and ver strings are passed; the setup handler in
                        // SettingsActivity sends only the password.
                        if (checkPass && listener != null) listener.update(password, "", "");
                        AppContext.cheatSystem(dialog, checkPass);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppContext.cheatSystem(dialog, true);
                    }
                }).create();
    }

    private void initViews(View view) {
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        etConfirmPassword = (EditText) view.findViewById(R.id.etConfirmPassword);
    }

    public void setOnUpdateListener1(OnUpdateListener1 listener) {
        this.listener = listener;
    }
}
