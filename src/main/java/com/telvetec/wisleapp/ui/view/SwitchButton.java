package com.telvetec.wisleapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.telvetec.wisleapp.R;

/**
 * A toggle switch drawn by hand: a rounded track (main colour when on, grey when off) and a white
 * round thumb at the right (on) or left (off) end. Disabled it is drawn half transparent.
 * A click toggles it, as for any CompoundButton.
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    private int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dp(48), widthMeasureSpec), resolveSize(dp(28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        int alpha = isEnabled() ? 255 : 128;
        track.set(0, 0, w, h);
        paint.setColor(getResources().getColor(isChecked() ? R.color.main_color : R.color.device_down_color));
        paint.setAlpha(alpha);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAlpha(alpha);
        float r = h / 2 - dp(2);
        canvas.drawCircle(isChecked() ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
