package com.telvetec.wisleapp.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * For a vertical GridLayoutManager: horizontalSpace between columns, verticalSpace between rows
 * and edge around the outside, keeping the columns equally wide.
 */
public class GridRecyclerItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;
    private final int edge;

    public GridRecyclerItemDecoration(int horizontalSpace, int verticalSpace, int edge) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.edge = edge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        int spans = manager.getSpanCount();
        int column = lookup.getSpanIndex(position, spans);
        int end = column + lookup.getSpanSize(position);
        int row = lookup.getSpanGroupIndex(position, spans);
        int lastRow = lookup.getSpanGroupIndex(state.getItemCount() - 1, spans);
        // Each column's left inset grows by (h - 2 * edge) / spans, so the first starts at edge,
        // the last ends at edge and a right inset plus the next left inset is h.
        outRect.left = edge + column * (horizontalSpace - 2 * edge) / spans;
        outRect.right = horizontalSpace - edge - end * (horizontalSpace - 2 * edge) / spans;
        outRect.top = row == 0 ? edge : 0;
        outRect.bottom = row == lastRow ? edge : verticalSpace;
    }
}
