/*
 * Shows a DatePicker started at a given year, month and day, with 确定 and 取消 buttons wired to
 * listeners set on the fragment. The start date lives in the arguments, while the listeners and
 * the picker live in fields. The picker is built in onCreateDialog, so it can be read only after
 * that point.
 */
package com.obrira.kuke.ui.common.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;

/**
 * Date picker in an AlertDialog. The caller reads getDatePicker() in its positive listener and
 * dismisses the dialog itself. The month is zero-based, as in Calendar.
 */
public class DatePickerDialogFragment extends BaseDialogFragment {
    /**
     * Argument keys for the start date, kept in the Bundle so they survive recreation.
     */
    private static final String ARGS_YEAR = "year";
    private static final String ARGS_MONTH = "month";
    private static final String ARGS_DAY = "dayOfMonth";

    /**
     * Fields, not arguments: after recreation both are null until set again.
     */
    private DialogInterface.OnClickListener positive;
    private DialogInterface.OnClickListener negative;
    /**
     * Null until onCreateDialog runs, and replaced by a new picker each time it runs.
     */
    private DatePicker datePicker;

    /**
     * The month is zero-based, so month 0 is January and 11 is December.
     */
    public static DatePickerDialogFragment newInstance(int year, int month, int dayOfMonth) {
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_YEAR, year);
        args.putInt(ARGS_MONTH, month);
        args.putInt(ARGS_DAY, dayOfMonth);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A new picker for each dialog, so getDatePicker returns the one now on screen.
        datePicker = new DatePicker(getActivity());
        // The null listener means date changes are not reported; the chosen date is read only when
        // a button is pressed.
        datePicker.init(args.getInt(ARGS_YEAR), args.getInt(ARGS_MONTH), args.getInt(ARGS_DAY), null);

        // The listeners are captured here, so setPosivite and setNegative must come first.
        return new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setPositiveButton("确定", positive)
                .setNegativeButton("取消", negative)
                .create();
    }

    /**
     * Spelled as it stands; takes effect only if called before the dialog is created.
     */
    public void setPosivite(DialogInterface.OnClickListener positive) {
        this.positive = positive;
    }

    public void setNegative(DialogInterface.OnClickListener negative) {
        this.negative = negative;
    }

    /**
     * Returns null before onCreateDialog has run.
     */
    public DatePicker getDatePicker() {
        return datePicker;
    }
}
