/*
 * Stand-in for gesture-recycler's GestureAdapter (com.thesurix.gesturerecycler): a RecyclerView
 * adapter over its own list of items that GestureManager's drag and swipe gestures reorder and
 * remove, reporting each finished move or removal to OnDataChangeListener.
 */
package com.thesurix.gesturerecycler;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class GestureAdapter<T, K extends GestureViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnDataChangeListener<T> {
        void onItemRemoved(T item, int position);

        void onItemReorder(T item, int fromPosition, int toPosition);
    }

    private List<T> data = new ArrayList<>();
    private OnDataChangeListener<T> dataChangeListener;
    ItemTouchHelper touchHelper;
    boolean manualDrag;

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** Shows a copy of the given list; null shows an empty list. */
    public void setData(List<T> items) {
        data = items != null ? new ArrayList<>(items) : new ArrayList<>();
        notifyDataSetChanged();
    }

    public boolean add(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
        return true;
    }

    public void insert(T item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setDataChangeListener(OnDataChangeListener<T> listener) {
        dataChangeListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Makes the row's drag handle start a drag when touched, if manual drag is on. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final K holder, int position) {
        View handle = holder.getDraggableView();
        if (handle == null) return;
        handle.setOnTouchListener((v, e) -> {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN && manualDrag && touchHelper != null && holder.canDrag())
                touchHelper.startDrag(holder);
            return false;
        });
    }

    void moveItem(int from, int to) {
        data.add(to, data.remove(from));
        notifyItemMoved(from, to);
    }

    void reorderDone(int from, int to) {
        if (dataChangeListener != null) dataChangeListener.onItemReorder(data.get(to), from, to);
    }

    void removeItem(int position) {
        T item = data.remove(position);
        notifyItemRemoved(position);
        if (dataChangeListener != null) dataChangeListener.onItemRemoved(item, position);
    }
}
