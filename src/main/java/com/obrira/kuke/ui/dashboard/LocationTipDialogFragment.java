/*
 * Shows an alert dialog with a fixed title and the dialog_location_tip layout as its content; the
 * positive button sends the user to the device's GPS settings through ContextUtils, and the
 * negative button only dismisses the dialog.
 */
package com.obrira.kuke.ui.dashboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ContextUtils;
import com.obrira.kuke.ui.common.fragment.dialog.BaseDialogFragment;

public class LocationTipDialogFragment extends BaseDialogFragment {
    /**
     * Takes no arguments and attaches no bundle, so every instance shows the same content.
     */
    public static LocationTipDialogFragment newInstance() {
        return new LocationTipDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setView(R.layout.dialog_location_tip)
                .setPositiveButton("去开启",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // getActivity() is read when the button is pressed, not when the
                                // dialog is built.
                                ContextUtils.toGpsSettings(getActivity());
                            }
                        })
                .setNegativeButton("取消", null)
                .create();
    }
}
