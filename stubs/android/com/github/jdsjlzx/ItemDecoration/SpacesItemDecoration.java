/*
 * Stand-in for LRecyclerView's SpacesItemDecoration (com.github.jdsjlzx.ItemDecoration): even gaps
 * between the cells of a grid of the wrapped adapter, painted in the given colour (0 leaves them
 * clear). Refresh header, added headers and footer get no gaps.
 */
package com.github.jdsjlzx.ItemDecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * The horizontal spacing is split across columns so that every cell loses the same width: with
 * spacing 30 and 3 columns, columns 0, 1 and 2 get left/right insets of 0/20, 10/10 and 20/0.
 * Every row after the first gets the vertical gap on top, and a colour of 0 skips painting.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal, vertical, spanCount;
    private final Paint paint = new Paint();

    private SpacesItemDecoration(int horizontal, int vertical, int spanCount, int color) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.spanCount = Math.max(spanCount, 1);
        paint.setColor(color);
    }

    public static SpacesItemDecoration newInstance(int horizontal, int vertical, int spanCount, int color) {
        return new SpacesItemDecoration(horizontal, vertical, spanCount, color);
    }

    private int innerPosition(RecyclerView parent, View view) {
        int pos = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (pos >= 0 && adapter instanceof LRecyclerViewAdapter)
            return ((LRecyclerViewAdapter) adapter).innerPosition(pos);
        return pos;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int p = innerPosition(parent, view);
        if (p < 0) {
            outRect.setEmpty();
            return;
        }
        int column = p % spanCount;
        outRect.left = column * horizontal / spanCount;
        outRect.right = horizontal - (column + 1) * horizontal / spanCount;
        outRect.top = p >= spanCount ? vertical : 0;
        outRect.bottom = 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint.getColor() == 0) return;
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (innerPosition(parent, child) < 0) continue;
            parent.getDecoratedBoundsWithMargins(child, bounds);
            c.drawRect(bounds.left, bounds.top, child.getLeft(), bounds.bottom, paint);
            c.drawRect(child.getRight(), bounds.top, bounds.right, bounds.bottom, paint);
            c.drawRect(child.getLeft(), bounds.top, child.getRight(), child.getTop(), paint);
        }
    }
}
