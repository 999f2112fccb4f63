/*
 * Shows a bottom sheet with two Weixin targets and a cancel button, built from the
 * dialog_share_select layout. newInstance stores the content, the activity and the ShareManager,
 * and show builds the AlertDialog and wires its buttons. Each target button writes its flag into
 * the content and calls ShareManager.share, which reads that flag to choose between chat and
 * timeline. Every button dismisses the dialog.
 */
package com.obrira.kuke.share;

import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.ui.common.BaseActivity;

/**
 * 功能说明:分享对话框
 */
public class ShareSelectDialog {

    /**
     * Read by ShareManager.shareWeiXin; any value other than FLAG_WEIXIN targets the timeline.
     */
    public static final int FLAG_WEIXIN = 0; // 好友
    public static final int FLAG_WEIXIN_MOMENT = 1; // 朋友圈

    private ShareContent content;
    private BaseActivity activity;
    private ShareManager shareManager;

    public static ShareSelectDialog newInstance(ShareContent content, BaseActivity activity, ShareManager shareManager) {
        ShareSelectDialog dialog = new ShareSelectDialog();
        dialog.content = content;
        dialog.activity = activity;
        dialog.shareManager = shareManager;
        return dialog;
    }

    public void show() {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.ActionSheetDialogStyle).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The layout is set on the window after show, so it takes the place of the standard
        // AlertDialog content.
        window.setContentView(R.layout.dialog_share_select);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tvWeixin = (TextView) window.findViewById(R.id.tvWeixin);
        tvWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content != null && shareManager != null) {
                    // The flag must be written into the caller's content object before share reads
                    // it.
                    content.setFlag(FLAG_WEIXIN);
                    shareManager.share(ShareManager.SHARE_TYPE_WEIXIN, content);
                }
                // Dismisses even when content or shareManager is null, so nothing is sent in that
                // case.
                alertDialog.dismiss();
            }
        });

        TextView tvWeixinMoment = (TextView) window.findViewById(R.id.tvWeixinMoment);
        tvWeixinMoment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content != null && shareManager != null) {
                    content.setFlag(FLAG_WEIXIN_MOMENT);
                    shareManager.share(ShareManager.SHARE_TYPE_WEIXIN, content);
                }
                alertDialog.dismiss();
            }
        });

        TextView btnCancel = (TextView) window.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
