package com.obrira.kuke.ui.mine.settings;

import android.app.Activity;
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
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.dashboard.KookerActivityDetail;
import com.obrira.kuke.ui.common.fragment.dialog.BaseDialogFragment;

import retrofit.client.Response;

/**
 * 活动兑换: 输入兑换码 (活动编号), 打开该活动
 */
public class PromotionDialogFragment extends BaseDialogFragment {

    private static final String NO_SUCH_PROMOTION = "没有该活动，请核对兑换码";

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
                        String code = etCode.getText().toString().trim();
                        boolean checkPass = StringUtils.isNotBlank(code);
                        if (checkPass) {
                            exchange(code);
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

    /** 兑换码即活动编号: 有此活动时打开活动页, 在那里参加活动 */
    private void exchange(String code) {
        final Activity activity = getActivity();
        final AppContext app = getAppContext();
        if (!code.matches("\\d{1,9}")) {
            app.showToastShort(NO_SUCH_PROMOTION);
            return;
        }
        app.getHttpService().findPromotionById(Integer.parseInt(code), new AppCallback<Promotion>(app) {
            @Override
            public void success(Promotion promotion, Response response) {
                if (promotion == null) {
                    app.showToastShort(NO_SUCH_PROMOTION);
                } else {
                    activity.startActivity(KookerActivityDetail.generateIntent(activity, promotion));
                }
            }
        });
    }
}
