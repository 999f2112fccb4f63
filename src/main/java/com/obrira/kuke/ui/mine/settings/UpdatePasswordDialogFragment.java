/*
 * Change-login-password dialog: it reads the old, new and confirmation fields. It requires old and
 * new to be 6 to 12 characters and the confirmation to match the new one, and it calls the
 * listener with old and new only when every check passes. Each failing field gets its own error,
 * so several can show at once. As in the pay-password dialog, the outcome goes to
 * AppContext.cheatSystem, with Cancel passing true.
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
import com.obrira.kuke.ui.mine.settings.listener.OnUpdateListener2;

/**
 * 更新登录密码
 */
public class UpdatePasswordDialogFragment extends BaseDialogFragment {

    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;
    /**
     * Set via setOnUpdateListener2; SettingsActivity uses it to send the change to the server.
     */
    private OnUpdateListener2 listener;

    public static UpdatePasswordDialogFragment newInstance() {
        return new UpdatePasswordDialogFragment();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_update_password, null);
        initViews(view);

        return new AlertDialog.Builder(getActivity())
                .setTitle("修改密码")
                .setView(view)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String oldPassword = etOldPassword.getText().toString();
                        String newPassword = etNewPassword.getText().toString();
                        String confirmPassword = etConfirmPassword.getText().toString();
                        boolean checkPass = true;
                        // Blank is tested before length, so an empty field shows the blank
                        // message. Otherwise a length outside 6 to 12 fails, e.g. "abc12" (5
                        // characters) or a 13-character entry, while "abc123" passes.
                        if (StringUtils.isBlank(oldPassword)) {
                            etOldPassword.setError("请输入原密码");
                            checkPass = false;
                        } else if (oldPassword.length() < 6 || oldPassword.length() > 12) {
                            etOldPassword.setError("请输入6~12位密码");
                            checkPass = false;
                        }
                        if (StringUtils.isBlank(newPassword)) {
                            etNewPassword.setError("请输入新密码");
                            checkPass = false;
                        } else if (newPassword.length() < 6 || newPassword.length() > 12) {
                            etNewPassword.setError("请输入6~12位密码");
                            checkPass = false;
                        }
                        if (StringUtils.isBlank(confirmPassword)) {
                            etConfirmPassword.setError("请输入确认密码");
                            checkPass = false;
                        }
                        // Checked even after the blank test: a blank confirmation with a filled
                        // new password ends with the mismatch text, which replaces the earlier
                        // error.
                        if (!newPassword.equals(confirmPassword)) {
                            etConfirmPassword.setError("两次输入的密码不一致");
                            checkPass = false;
                        }
                        // The old password is passed as typed; whether it is correct is left to
                        // the server call in SettingsActivity.
                        if (checkPass && listener != null) listener.update(oldPassword, newPassword);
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
        etOldPassword = (EditText) view.findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) view.findViewById(R.id.etNewPassword);
        etConfirmPassword = (EditText) view.findViewById(R.id.etConfirmPassword);
    }

    public void setOnUpdateListener2(OnUpdateListener2 listener) {
        this.listener = listener;
    }

}
