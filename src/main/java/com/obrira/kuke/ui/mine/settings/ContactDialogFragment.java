package com.obrira.kuke.ui.mine.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.obrira.kuke.R;
import com.obrira.kuke.ui.common.fragment.dialog.BaseDialogFragment;

/**
 * 联系客服: 显示客服电话, 可直接拨打
 */
public class ContactDialogFragment extends BaseDialogFragment {

    public static ContactDialogFragment newInstance() {
        return new ContactDialogFragment();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String phone = getString(R.string.service_phone);
        return new AlertDialog.Builder(getActivity())
                .setTitle("联系客服")
                .setMessage("客服电话：" + phone)
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getAppContext().callUp(phone);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
