/*
 * Stand-in for LRecyclerView's OnItemLongClickListener (com.github.jdsjlzx): a long press on a row
 * of the wrapped adapter, with the row's position in that adapter.
 */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
