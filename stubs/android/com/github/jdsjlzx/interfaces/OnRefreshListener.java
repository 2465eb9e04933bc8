/*
 * Stand-in for LRecyclerView's OnRefreshListener (com.github.jdsjlzx): told when the list is
 * pulled down far enough and released, or refresh() is called.
 */
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
