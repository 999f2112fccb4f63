package com.obrira.kuke.ui.vip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that starts collapsed to a few lines and expands to its full text on toggle(),
 * telling the listeners about each change.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded;
    private OnExpandListener onExpandListener;
    private OnCollapseListener onCollapseListener;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public ExpandableTextView setOnExpandListener(OnExpandListener onExpandListener) {
        this.onExpandListener = onExpandListener;
        return this;
    }

    public ExpandableTextView setOnCollapseListener(OnCollapseListener onCollapseListener) {
        this.onCollapseListener = onCollapseListener;
        return this;
    }

    public void toggle() {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        if (expanded && onExpandListener != null) {
            onExpandListener.onExpand(this);
        } else if (!expanded && onCollapseListener != null) {
            onCollapseListener.onCollapse(this);
        }
    }

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);
    }

    public interface OnCollapseListener {
        void onCollapse(ExpandableTextView view);
    }
}
