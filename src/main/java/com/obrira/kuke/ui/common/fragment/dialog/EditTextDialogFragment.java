/*
 * Opens a one-field text editor whose title, starting text, line mode and type code live in the
 * fragment arguments. Pressing 确认 checks the text against the required rule, which comes from the
 * type code, and then hands it to the OnUpdateListener. Both buttons end by calling
 * AppContext.cheatSystem: with false on a failed check, and with true after the listener has run
 * or on 取消.
 */
package com.obrira.kuke.ui.common.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.core.utils.StringUtils;

/**
 * Edits one profile text field. multiLine gives a several-line box (address, signature). Type
 * codes 1 (nickname) and 2 (real name) must not be blank; 3 (address) and 4 (signature) may be
 * emptied. Blank required input keeps the dialog open with an error, as InputPasswordDialogFragment.
 */
public class EditTextDialogFragment extends BaseDialogFragment {
    /**
     * Argument keys; all four values are in the Bundle, so they outlast recreation of the
     * fragment.
     */
    private static final String ARGS_TITLE = "title";
    private static final String ARGS_TEXT = "text";
    private static final String ARGS_MULTI_LINE = "multiLine";
    private static final String ARGS_TYPE = "type";

    /**
     * A plain field, so a recreated fragment has no listener until it is set again.
     */
    private OnUpdateListener listener;

    /**
     * Single-line shortcut, the same as passing multiLine false.
     */
    public static EditTextDialogFragment newInstance(String title, String text, int type) {
        return newInstance(title, text, false, type);
    }

    public static EditTextDialogFragment newInstance(String title, String text, boolean multiLine, int type) {
        EditTextDialogFragment dialogFragment = new EditTextDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_TEXT, text);
        args.putBoolean(ARGS_MULTI_LINE, multiLine);
        args.putInt(ARGS_TYPE, type);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String title = args.getString(ARGS_TITLE);
        // Any code up to 2 counts as required: 2 is required, 3 is not, and so are 0 and negative
        // codes.
        final boolean required = args.getInt(ARGS_TYPE) <= 2;

        final EditText editText = new EditText(getActivity());
        // Multi-line boxes show at least 3 lines; single-line boxes keep to one.
        if (args.getBoolean(ARGS_MULTI_LINE)) {
            editText.setSingleLine(false);
            editText.setMinLines(3);
        } else {
            editText.setSingleLine(true);
        }
        String text = args.getString(ARGS_TEXT);
        // A null starting text leaves the box empty and skips placing the cursor.
        if (text != null) {
            editText.setText(text);
            // Puts the cursor at the end, so "abc" gives selection 3.
            editText.setSelection(text.length());
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passed on untrimmed; surrounding spaces reach the listener as typed.
                        String value = editText.getText().toString();
                        // Only text that StringUtils.isBlank reports as blank is stopped, and only
                        // for required types.
                        if (required && StringUtils.isBlank(value)) {
                            // Built from the title, so a title of 昵称 shows "请输入昵称".
                            editText.setError("请输入" + title);
                            // Called with false before returning, so the listener never sees blank
                            // required input.
                            AppContext.cheatSystem(dialog, false);
                            return;
                        }
                        // The listener is optional; without one the text is dropped, but the true
                        // call still follows.
                        if (listener != null) {
                            listener.onUpdate(value);
                        }
                        // Comes after onUpdate, so the listener runs while the dialog is still up.
                        AppContext.cheatSystem(dialog, true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消 calls it with true without touching the listener, so edits are
                        // discarded.
                        AppContext.cheatSystem(dialog, true);
                    }
                }).create();
    }

    /**
     * Can be set at any time before 确认 is pressed, because the click handler reads the field when
     * it runs.
     */
    public void setOnUpdateListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public interface OnUpdateListener {
        void onUpdate(String text);
    }
}
