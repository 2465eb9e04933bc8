package com.calmenia.biblevip.utils.inter;

/**
 * Row tap and long press of a list adapter.
 */
public interface RecycleClickListener<T> {
    void onItemClick(T item, int position);

    boolean onItemLongClick(T item);
}
