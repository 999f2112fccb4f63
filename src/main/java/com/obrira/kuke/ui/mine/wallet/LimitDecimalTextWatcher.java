package com.obrira.kuke.ui.mine.wallet;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a money field to at most two decimals: extra decimals typed or pasted are dropped.
 */
public class LimitDecimalTextWatcher implements TextWatcher {

    private static final int DECIMALS = 2;

    private final EditText editText;

    public LimitDecimalTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int dot = s.toString().indexOf('.');
        if (dot >= 0 && s.length() - dot - 1 > DECIMALS) {
            // delete() re-enters this watcher with a text that is already short enough
            s.delete(dot + DECIMALS + 1, s.length());
            editText.setSelection(s.length());
        }
    }
}
