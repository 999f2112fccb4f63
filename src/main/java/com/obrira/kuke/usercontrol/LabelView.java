package com.obrira.kuke.usercontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A diagonal ribbon label across a corner of another view.
 */
public class LabelView extends TextView {

    public enum Gravity {
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    public LabelView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(android.view.Gravity.CENTER);
        setSingleLine(true);
    }

    /**
     * Lays this label over the given corner of target, its inner edge distance dp from the corner.
     * The target is wrapped in a FrameLayout (taking its place and layout params in the parent)
     * unless its parent already is one. Call it after setText.
     */
    public void setTargetView(View target, int distance, Gravity gravity) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        FrameLayout frame;
        if (parent instanceof FrameLayout) {
            frame = (FrameLayout) parent;
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            frame = new FrameLayout(getContext());
            parent.addView(frame, index, params);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int h = getMeasuredHeight();
        float d = distance * getResources().getDisplayMetrics().density;
        // the ribbon reaches from edge to edge of the corner it cuts
        int w = Math.max(getMeasuredWidth(), Math.round(2 * (d + h)));
        // the ribbon's centre line cuts the corner at s along both edges
        float s = (float) Math.sqrt(2) * (d + h / 2f);
        boolean left = gravity == Gravity.LEFT_TOP || gravity == Gravity.LEFT_BOTTOM;
        boolean top = gravity == Gravity.LEFT_TOP || gravity == Gravity.RIGHT_TOP;
        setTranslationX((left ? 1 : -1) * (s / 2 - w / 2f));
        setTranslationY((top ? 1 : -1) * (s / 2 - h / 2f));
        setRotation(left == top ? -45 : 45);
        frame.addView(this, new FrameLayout.LayoutParams(w, h,
                (left ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT)
                        | (top ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM)));
    }
}
