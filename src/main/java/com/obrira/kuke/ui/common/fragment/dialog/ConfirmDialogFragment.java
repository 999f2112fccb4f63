/*
 * Builds a confirm dialog from a title and message kept in the fragment arguments, and wires the
 * 确定 and 取消 buttons to listeners set on the fragment. The listeners are read in onCreateDialog, so
 * callers must set them before the dialog is created.
 */
package com.obrira.kuke.ui.common.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

/**
 * Title, message and 确定/取消 buttons. The listeners are held only in fields, like
 * ItemsDialogFragment.
 */
public class ConfirmDialogFragment extends BaseDialogFragment {
    /**
     * Argument keys; title and message live in the Bundle, so they outlast recreation of the
     * fragment.
     */
    private static final String ARGS_TITLE = "title";
    private static final String ARGS_MESSAGE = "message";

    /**
     * Plain fields, not arguments: a recreated fragment starts with both null.
     */
    private DialogInterface.OnClickListener listener;
    private DialogInterface.OnClickListener cancelListener;

    /**
     * Callers use this factory so that title and message always travel in the arguments.
     */
    public static ConfirmDialogFragment newInstance(String title, String message) {
        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_MESSAGE, message);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Listeners are read here, once; setting one after the dialog is built does not change the
        // buttons. A null listener leaves the button with AlertDialog's default behaviour, closing
        // the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARGS_TITLE))
                .setMessage(getArguments().getString(ARGS_MESSAGE))
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", cancelListener)
                .create();
    }

    /**
     * Must be called before the dialog is created to take effect.
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Same timing rule as setOnClickListener.
     */
    public void setOnCancelClickListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
