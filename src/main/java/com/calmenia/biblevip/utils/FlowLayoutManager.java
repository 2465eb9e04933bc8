/*
 * Lays out a RecyclerView's items in wrapping rows. onLayoutChildren places every item on each
 * pass and records the total contentHeight. scrollVerticallyBy uses that height with the shared
 * scrollOffset to limit scrolling, moving the attached children rather than laying them out again.
 */
package com.calmenia.biblevip.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out left to right and wraps to a new row when the next item does not fit, like tags
 * in a text line. The whole flow scrolls vertically.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Pixels the content is scrolled up, kept between 0 and contentHeight minus the view height.
     */
    private int scrollOffset;
    private int contentHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        // Every item is attached and placed, not only the visible ones, so contentHeight covers
        // the whole list.
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int fullW = w + lp.leftMargin + lp.rightMargin;
            // A wrap happens only when the row already holds an item, so an item wider than the
            // row gets a row to itself.
            if (x + fullW > width && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // Positions are content coordinates minus scrollOffset, so the scroll position
            // survives a relayout.
            layoutDecorated(child, x + lp.leftMargin, y + lp.topMargin - scrollOffset,
                    x + lp.leftMargin + w, y + lp.topMargin + h - scrollOffset);
            x += fullW;
            rowHeight = Math.max(rowHeight, h + lp.topMargin + lp.bottomMargin);
        }
        contentHeight = y + rowHeight + getPaddingBottom();
        // If content shrinks to 500 in an 800-high view while scrollOffset is 200, clamped becomes
        // 0 and the children move down by 200.
        int clamped = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(scrollOffset - clamped);
        scrollOffset = clamped;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        // With scrollOffset 100, max 400 and dy -250, travel is -100, stopping at the top.
        int travel = Math.max(-scrollOffset, Math.min(dy, max - scrollOffset));
        scrollOffset += travel;
        offsetChildrenVertical(-travel);
        return travel;
    }
}
