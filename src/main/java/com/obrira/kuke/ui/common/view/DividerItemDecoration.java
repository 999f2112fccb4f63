package com.obrira.kuke.ui.common.view;

import android.content.Context;

/**
 * List divider drawn with the theme's listDivider, for VERTICAL (1) or HORIZONTAL (0) lists.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
