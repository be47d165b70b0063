/*
 * Draws each string item for ScrollPickerView. The base class supplies the item's index, its
 * distance from the middle and its left edge; this class centres the text, putting a filled circle
 * of the main colour behind the selected item. Colours set through setColor are applied per item
 * on the shared textPaint, so every branch sets the colour before the text is drawn.
 */
package com.telvetec.wisleapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.telvetec.wisleapp.R;

import java.util.List;

/**
 * A ScrollPickerView of strings. The selected item is drawn in the selected colour on a circle of
 * the main colour; the others fade from the start colour (next to it) to the end colour (far).
 */
public class StringScrollPicker extends ScrollPickerView<String> {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.WHITE;
    private int startColor = Color.DKGRAY;
    private int endColor = Color.LTGRAY;

    public StringScrollPicker(Context context) {
        this(context, null);
    }

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        // Set once here; setColor changes only the text colours, never the circle.
        circlePaint.setColor(getResources().getColor(R.color.main_color));
    }

    public void setColor(int selectedColor, int startColor, int endColor) {
        this.selectedColor = selectedColor;
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    @Override
    protected void drawItem(Canvas canvas, List<String> data, int position, int relative,
            float moveLength, float left) {
        float w = getItemWidth();
        float cx = left + w / 2, cy = getHeight() / 2f;
        int distance = Math.abs(relative);
        // relative is counted from the selected position, which the base class moves to a
        // neighbour once a drag passes half an item. The circle therefore jumps to that neighbour
        // in the middle of a drag.
        if (distance == 0) {
            // The radius is 40% of the smaller of item width and view height. For example, a 72px
            // item in a 100px view gives 28.8.
            canvas.drawCircle(cx, cy, Math.min(w, getHeight()) * 0.4f, circlePaint);
            textPaint.setColor(selectedColor);
        } else {
            // With VISIBLE_COUNT 5, far is 2, so fraction is (distance - 1) / 1 capped at 1.
            // Distance 1 gets the start colour, and distance 2 or more gets the end colour.
            int far = VISIBLE_COUNT / 2;
            // The far > 1 check keeps far - 1 from being zero in the division.
            float fraction = far > 1 ? Math.min(1f, (distance - 1) / (float) (far - 1)) : 1f;
            textPaint.setColor(blend(startColor, endColor, fraction));
        }
        // Centres the glyphs vertically on cy, the same way DialView centres its score.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(data.get(position), cx, baseline, textPaint);
    }

    /**
     * Mixes each channel, alpha included, in a straight line. For example, f = 0.5 with red going
     * from 0 to 200 gives 100.
     */
    private static int blend(int from, int to, float f) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
