/*
 * Connects a RecyclerView ItemTouchHelper to an AdapterItemTouch so that long-press drags reorder
 * rows vertically while swiping stays off. Each drag step is passed to onItemMove with the two
 * adapter positions. After the helper applies a move, onItemDismiss lets the adapter refresh the
 * affected rows.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class BibleSetTouchHelperCallback extends ItemTouchHelper.Callback {
    AdapterItemTouch mAdapter;
    public BibleSetTouchHelperCallback(AdapterItemTouch adapter) {
        mAdapter=adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging is allowed up and down. A right swipe flag is declared, but
        // isItemViewSwipeEnabled returns false, so a swipe never starts.
        return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN,ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells the helper the step is accepted, which leads it to call onMoved.
        mAdapter.onItemMove(viewHolder.getAdapterPosition(),target.getAdapterPosition());
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        mAdapter.onItemDismiss();

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
       mAdapter.onItemDismiss();

    }
    @Override
    public boolean isLongPressDragEnabled() {
        return mAdapter.isMoveImgTouch();
    }
    /**
     * @return true 允许滑动
     * false 不允许滑动
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
    public interface AdapterItemTouch {
        void onItemMove(int fromPosition, int toPosition);
        void onItemDismiss();
        boolean isMoveImgTouch();
    }

}
