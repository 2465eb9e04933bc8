/*
 * Stand-in for LRecyclerView's OnLoadMoreListener (com.github.jdsjlzx): told when the list is
 * scrolled to its footer while more pages may follow.
 */
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
