package com.telvetec.wisleapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal picker. Items have a fixed width (the view width over VISIBLE_COUNT) and the
 * selected one sits in the middle. Dragging moves the items; on release the item nearest the
 * middle becomes the selected one. A tap on an item selects it. Both call onSelected at once (on
 * the main thread, from the touch event), even when the position did not change.
 */
public abstract class ScrollPickerView<T> extends View {
    public static final int VISIBLE_COUNT = 5;
    private List<T> data = new ArrayList<>();
    private int selected;
    /** How far the items are dragged from their rest place, within half an item either way. */
    private float moveLength;
    private float downX, lastX;
    private boolean dragging;
    private final int touchSlop;
    private OnSelectedListener listener;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(List<T> list) {
        data = new ArrayList<>(list);
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        moveLength = 0;
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    /** Puts that item in the middle without calling the listener. */
    public void setSelectedPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        moveLength = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public float getItemWidth() {
        return getWidth() / (float) VISIBLE_COUNT;
    }

    /**
     * Draws one item.
     *
     * @param relative   position - selected position (0 for the selected item)
     * @param moveLength the current drag offset, already included in left
     * @param left       the item's left edge; its width is getItemWidth()
     */
    protected abstract void drawItem(Canvas canvas, List<T> data, int position, int relative,
            float moveLength, float left);

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getItemWidth();
        if (w <= 0) return;
        float middleLeft = (getWidth() - w) / 2 + moveLength;
        for (int i = 0; i < data.size(); i++) {
            int relative = i - selected;
            float left = middleLeft + relative * w;
            if (left + w < 0 || left > getWidth()) continue;
            drawItem(canvas, data, i, relative, moveLength, left);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty() || getItemWidth() <= 0) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) dragging = true;
                if (dragging) {
                    drag(x - lastX);
                    invalidate();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    select(selected);
                } else {
                    float w = getItemWidth();
                    int relative = (int) Math.floor((x - (getWidth() - w) / 2) / w);
                    int position = selected + relative;
                    if (position >= 0 && position < data.size()) select(position);
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) select(selected);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Moves the items by dx, handing the middle over to the neighbour past half an item. */
    private void drag(float dx) {
        float w = getItemWidth();
        moveLength += dx;
        while (moveLength > w / 2 && selected > 0) {
            selected--;
            moveLength -= w;
        }
        while (moveLength < -w / 2 && selected < data.size() - 1) {
            selected++;
            moveLength += w;
        }
        moveLength = Math.max(-w / 2, Math.min(w / 2, moveLength));
    }

    private void select(int position) {
        selected = position;
        moveLength = 0;
        dragging = false;
        invalidate();
        if (listener != null) listener.onSelected(this, position);
    }

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }
}
