package com.obrira.kuke.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.ui.common.fragment.dialog.BaseDialogFragment;

/**
 * Shows the protocol text in a titled dialog with no buttons.
 */
public class KukeProtocolDialogFragment extends BaseDialogFragment {

    private String protocolText;

    /**
     * The text lives in a field set only here.
     */
    public static KukeProtocolDialogFragment newInstance(String protocolText){
        KukeProtocolDialogFragment dialog = new KukeProtocolDialogFragment();
        dialog.protocolText = protocolText;
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root is null because the AlertDialog attaches the view itself, so layout params on
        // the layout's root element are not applied.
        View view = inflater.inflate(R.layout.dialog_kuke_protocol, null);
        TextView tv = (TextView) view.findViewById(R.id.tvProtocol);
        tv.setText(protocolText);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tv_protocol)
                .setView(view)
                .create();
        return dialog;
    }
}
