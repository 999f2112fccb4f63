/*
 * Builds an ArrayAdapter for a Spinner over the given list, using the platform's simple spinner
 * layouts for both the closed view and the drop-down rows.
 */
package com.obrira.kuke.core.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter 工具: 下拉框的标签取自各项的 toString()
 */
public final class AdapterUtils {

    private AdapterUtils() {
    }

    public static <T> ArrayAdapter<T> builderSpinnerAdapter(Context context, List<T> items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
