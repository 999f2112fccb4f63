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

/**
 * 活动兑换: 输入兑换码。服务器没有兑换接口, 输入后只提示暂未开放
 */
public class PromotionDialogFragment extends BaseDialogFragment {

    public static PromotionDialogFragment newInstance() {
        return new PromotionDialogFragment();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_promotion_exchange, null);
        final EditText etCode = (EditText) view.findViewById(R.id.etExchangeCode);
        return new AlertDialog.Builder(getActivity())
                .setTitle("活动兑换")
                .setView(view)
                .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean checkPass = StringUtils.isNotBlank(etCode.getText().toString());
                        if (checkPass) {
                            getAppContext().showToastShort("活动兑换暂未开放");
                        } else {
                            etCode.setError("请输入兑换码");
                        }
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
}
