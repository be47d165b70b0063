/*
 * Draws a round gauge, 120dp square unless the parent sets the size. It shows a grey track, a
 * main-colour arc over the targetAngle share of that track, and mCreditScore centred as text.
 * Callers set the two public fields directly, and nothing here calls invalidate when they change,
 * so a redraw must be requested before new values appear.
 */
package com.telvetec.wisleapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvetec.wisleapp.R;

/**
 * A dial: a grey 240 degree arc open at the bottom, a coloured arc over the targetAngle fraction
 * (0..1) of it, and mCreditScore as text in the middle. Both fields are read when drawing.
 */
public class DialView extends View {
    /**
     * Angles are in degrees, clockwise from three o'clock. The arc starts at 150 (lower left) and
     * runs 240 degrees to 390, which is 30 (lower right), leaving a 120 degree gap at the bottom.
     */
    private static final float START = 150f;
    private static final float SWEEP = 240f;
    public double targetAngle;
    public int mCreditScore;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DialView(Context context) {
        this(context, null);
    }

    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // At density 3 this gives a 24px stroke.
        arcPaint.setStrokeWidth(8 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.text_dark));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the 120dp preference unless the spec is EXACTLY, and caps it at the
        // limit under AT_MOST.
        int size = Math.round(120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Half of the stroke lies outside the oval, and the round caps stick out further.
        // Insetting by a full stroke width keeps both inside the view.
        float inset = arcPaint.getStrokeWidth();
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        arcPaint.setColor(getResources().getColor(R.color.bg_grey));
        canvas.drawArc(oval, START, SWEEP, false, arcPaint);
        // Clamped to 0..1. For example, 0.5 draws a 120 degree arc, 1.3 fills all 240 degrees, and
        // 0 or less draws no coloured arc.
        float fraction = (float) Math.max(0, Math.min(1, targetAngle));
        if (fraction > 0) {
            arcPaint.setColor(getResources().getColor(R.color.main_color));
            canvas.drawArc(oval, START, SWEEP * fraction, false, arcPaint);
        }
        // For a 360px side the text is 72px.
        textPaint.setTextSize(size / 5);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centred vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(mCreditScore), getWidth() / 2f, baseline, textPaint);
    }
}
