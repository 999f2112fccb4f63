/*
 * Shows a Message as a dialog with its title, content, a forward button and a close button.
 * newInstance stores the message in the arguments and, with the activity, in fields;
 * onCreateDialog falls back to the host activity and the stored message when the activity field is
 * empty, as after recreation. The forward button, visible only when the link type is non-empty,
 * opens the message link through MessageManager. setCloseTitle must be called before the dialog is
 * built to change the close button, while the listener is read only at click and dismiss time.
 */
package com.obrira.kuke.ui.mine.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.chat.MessageManager;
import com.obrira.kuke.entity.Message;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.dialog.BaseDialogFragment;

public class MessageDialogFragment extends BaseDialogFragment {

    private BaseActivity activity;
    private Message msg;
    /**
     * Read at click and dismiss time, so it can be set any time before then; it is not kept in the
     * arguments.
     */
    private MessageDialogListener listener;
    /**
     * Used only when the dialog is built; when it equals the chat_next string, pressing close also
     * calls onNext.
     */
    private String closeTitle;

    /**
     * onNext fires only from a close button titled with the chat_next string; onDismiss fires on
     * every dismissal.
     */
    public interface MessageDialogListener {
        void onNext();

        void onDismiss();
    }

    /**
     * Both arguments are needed. When an activity is given, onCreateDialog reads the message's
     * fields. The message is also kept in the arguments, for the fragment the system recreates.
     */
    public static MessageDialogFragment newInstance(Message message, BaseActivity activity) {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("msg", message);
        frag.setArguments(args);
        frag.msg = message;
        frag.activity = activity;
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dlg = null;
        // Recreated after rotation or restore: the message comes from the arguments, the activity
        // is the host.
        if (activity == null) {
            activity = (BaseActivity) getActivity();
            msg = (Message) getArguments().getSerializable("msg");
        }
        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_sys_message, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
            tvTitle.setText(msg.getMessageTitle());

            TextView tv = (TextView) layout.findViewById(R.id.tvContent);
            tv.setText(msg.getMessageContent());

            Button btnForword = (Button) layout.findViewById(R.id.btn_forword);
            String linkType = msg.getLinkType();
            // A null or empty link type hides the forward button.
            btnForword.setVisibility(linkType != null && linkType.length() != 0 ? View.VISIBLE
                    : View.GONE);

            // Opening the link leaves the dialog open.
            btnForword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageManager.openMessageLink(activity, msg);

                }
            });

            Button btnClose = (Button) layout.findViewById(R.id.btn_close);
            // Without a close title the button keeps the text from the layout.
            if (closeTitle != null) {
                btnClose.setText(closeTitle);
            }

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getString(R.string.chat_next);
                    // Example: after setCloseTitle(getString(R.string.chat_next)), close calls
                    // onNext and then dismiss, which leads to onDismiss; any other title, or none,
                    // gives only onDismiss.
                    if (title.equals(closeTitle)) {
                        if (listener != null) {
                            listener.onNext();
                        }
                    }
                    dismiss();
                }
            });

            dlg = builder.setView(layout).create();

        }
        return dlg;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setListener(MessageDialogListener listener) {
        this.listener = listener;
    }

    public void setCloseTitle(String closeTitle) {
        this.closeTitle = closeTitle;
    }

}
