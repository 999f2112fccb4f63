/*
 * Shows a protocol text in an alert dialog under a fixed title: newInstance stores the text in the
 * fragment arguments, and onCreateDialog later reads it back into the text view of the inflated
 * layout.
 */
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

public class KukeProtocolDialogFragment extends BaseDialogFragment {

    private static final String ARGS_PROTOCOL_TEXT = "protocolText";

    /**
     * The text lives in the arguments, which the system hands again to a recreated dialog.
     */
    public static KukeProtocolDialogFragment newInstance(String protocolText){
        KukeProtocolDialogFragment dialog = new KukeProtocolDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_PROTOCOL_TEXT, protocolText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed because the view is handed to the dialog builder, which attaches it
        // itself.
        View view = inflater.inflate(R.layout.dialog_kuke_protocol, null);
        TextView tv = (TextView) view.findViewById(R.id.tvProtocol);
        // Arguments exist only when the fragment was made through newInstance; on a fragment built
        // any other way, getArguments returns null and this line throws.
        tv.setText(getArguments().getString(ARGS_PROTOCOL_TEXT));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tv_protocol)
                .setView(view)
                .create();
    }
}
