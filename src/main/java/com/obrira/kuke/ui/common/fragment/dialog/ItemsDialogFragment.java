/*
 * Shows a plain list dialog of strings. newInstance stores the items in the fragment arguments,
 * and onCreateDialog reads them back into an AlertDialog item list. The listener receives the
 * index of the tapped item.
 */
package com.obrira.kuke.ui.common.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

public class ItemsDialogFragment extends BaseDialogFragment {
    private static final String ARGS_ITEMS = "items";

    private DialogInterface.OnClickListener listener;

    /**
     * The items are kept in the arguments Bundle rather than in a field, so onCreateDialog can
     * read them through getArguments.
     */
    public static ItemsDialogFragment newInstance(String[] items) {
        ItemsDialogFragment dialogFragment = new ItemsDialogFragment();

        Bundle args = new Bundle();
        args.putStringArray(ARGS_ITEMS, items);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String[] items = getArguments().getStringArray(ARGS_ITEMS);

        return new AlertDialog.Builder(getActivity())
                .setItems(items, listener)
                .create();
    }

    /**
     * Call this before the dialog is created, because onCreateDialog hands the listener to the
     * builder only once, at creation.
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }
}
