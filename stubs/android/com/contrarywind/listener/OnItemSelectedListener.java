/*
 * Stand-in for Android-PickerView's OnItemSelectedListener (com.contrarywind.listener): told the
 * index a WheelView came to rest on after the user scrolled it.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
