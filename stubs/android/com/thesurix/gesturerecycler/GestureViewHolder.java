/*
 * Stand-in for gesture-recycler's GestureViewHolder (com.thesurix.gesturerecycler): a row that
 * says whether it may be dragged or swiped, and which child is its drag handle.
 */
package com.thesurix.gesturerecycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GestureViewHolder extends RecyclerView.ViewHolder {

    public GestureViewHolder(View itemView) {
        super(itemView);
    }

    public abstract boolean canDrag();

    public abstract boolean canSwipe();

    /** The handle that starts a drag when touched (manual drag); null for none. */
    public View getDraggableView() {
        return null;
    }

    /** Called when a drag of this row starts. */
    public void onItemSelect() {
    }
}
