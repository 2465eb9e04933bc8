/*
 * Stand-in for LRecyclerView's refresh header contract (com.github.jdsjlzx): the view shown above
 * the rows while the list is pulled down. LRecyclerView drives it; ArrowRefreshHeader is the
 * default one.
 */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface IRefreshHeader {
    View getHeaderView();

    int getVisibleHeight();

    /** The finger moved by delta pixels (already damped); grow or shrink the header. */
    void onMove(float delta);

    /** The finger was lifted; returns true when the header was pulled far enough to refresh. */
    boolean onRelease();

    /** Show the refreshing state at full height (a refresh started by code). */
    void onRefreshing();

    void refreshComplete();
}
