/*
 * Stand-in for the SmartRefreshLayout library (1.x API), written for this project: a refresh
 * header that carries the spinner's colour (the theme's accent colour) and its spinner style,
 * applied to a SwipeRefreshLayout by SmartRefreshLayout.setRefreshHeader.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsHeader {

    private final int spinnerColor;
    private SpinnerStyle spinnerStyle;

    public ClassicsHeader(Context context) {
        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        spinnerColor = found ? value.data : Color.DKGRAY;
    }

    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        this.spinnerStyle = style;
        return this;
    }

    /** Gives the layout this header's spinner colour and movement. */
    public void applyTo(SwipeRefreshLayout layout) {
        layout.setColorSchemeColors(spinnerColor);
        boolean scale = spinnerStyle != SpinnerStyle.Translate;
        layout.setProgressViewOffset(scale, layout.getProgressViewStartOffset(),
                layout.getProgressViewEndOffset());
    }
}
