/*
 * Wraps a root view so form fields can be looked up by id as TextViews.
 */
package com.obrira.kuke.fireeye;

import android.view.View;
import android.widget.TextView;

/**
 * 表单: 按 id 取其中的输入框
 */
public class Form {

    private final View root;

    public Form(View root) {
        this.root = root;
    }

    public TextView byId(int id) {
        // Returns null when no view has the id, and throws ClassCastException when the view found
        // is not a TextView.
        return (TextView) root.findViewById(id);
    }
}
