/*
 * Stand-in for gesture-recycler's GestureManager (com.thesurix.gesturerecycler): attaches an
 * ItemTouchHelper to a RecyclerView whose adapter is a GestureAdapter, for drag to reorder (by a
 * long press, or by the row's handle when manual drag is on) and swipe to remove. A new manager
 * replaces the one built before on the same RecyclerView.
 */
package com.thesurix.gesturerecycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * In this stub, building a manager detaches any ItemTouchHelper kept for the same RecyclerView in
 * a weak map and attaches a new one. Its callback moves the adapter's list as a drag passes each
 * row, records the start and end positions between drag start and clearView, and reports one
 * onItemReorder per finished drag, and only when the row ended somewhere else.
 */
public class GestureManager {
    private static final Map<RecyclerView, ItemTouchHelper> attached = new WeakHashMap<>();

    private GestureManager(RecyclerView recyclerView, boolean swipe, boolean manualDrag) {
        // The adapter must already be set and be a GestureAdapter, or this cast fails.
        GestureAdapter<?, ?> adapter = (GestureAdapter<?, ?>) recyclerView.getAdapter();
        ItemTouchHelper old = attached.remove(recyclerView);
        if (old != null) old.attachToRecyclerView(null);
        ItemTouchHelper helper = new ItemTouchHelper(new Callback(adapter, swipe, manualDrag));
        adapter.touchHelper = helper;
        adapter.manualDrag = manualDrag;
        helper.attachToRecyclerView(recyclerView);
        attached.put(recyclerView, helper);
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private boolean swipe = true, manualDrag;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setSwipeEnabled(boolean enabled) {
            swipe = enabled;
            return this;
        }

        public Builder setManualDragEnabled(boolean enabled) {
            manualDrag = enabled;
            return this;
        }

        public GestureManager build() {
            return new GestureManager(recyclerView, swipe, manualDrag);
        }
    }

    private static class Callback extends ItemTouchHelper.Callback {
        private final GestureAdapter<?, ?> adapter;
        private final boolean swipe, manualDrag;
        private int from = -1, to = -1;

        Callback(GestureAdapter<?, ?> adapter, boolean swipe, boolean manualDrag) {
            this.adapter = adapter;
            this.swipe = swipe;
            this.manualDrag = manualDrag;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh) {
            if (!(vh instanceof GestureViewHolder)) return 0;
            GestureViewHolder holder = (GestureViewHolder) vh;
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            boolean vertical = !(lm instanceof LinearLayoutManager)
                    || ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
            int all = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int along = vertical ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int drag = holder.canDrag() ? (lm instanceof GridLayoutManager ? all : along) : 0;
            int swipeFlags = swipe && holder.canSwipe() ? all & ~along : 0;
            return makeMovementFlags(drag, swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return !manualDrag;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipe;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            int a = source.getAdapterPosition(), b = target.getAdapterPosition();
            if (a < 0 || b < 0) return false;
            adapter.moveItem(a, b);
            to = b;
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder vh, int direction) {
            int position = vh.getAdapterPosition();
            if (position >= 0) adapter.removeItem(position);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder vh, int actionState) {
            super.onSelectedChanged(vh, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && vh != null) {
                from = to = vh.getAdapterPosition();
                ((GestureViewHolder) vh).onItemSelect();
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh) {
            super.clearView(rv, vh);
            if (from >= 0 && to >= 0 && from != to) adapter.reorderDone(from, to);
            from = to = -1;
        }
    }
}
