/*
 * Stand-in for the pickerview LoopView (com.bruce.pickerview): a wheel of strings that loops
 * unless setNotLoop() is called, on the shared wheel stand-in (com.contrarywind.view.WheelView).
 */
package com.bruce.pickerview;

import android.content.Context;
import android.util.AttributeSet;

import com.contrarywind.view.WheelView;

import java.util.ArrayList;

public class LoopView extends WheelView {
    private LoopListener listener;

    public LoopView(Context context) {
        super(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotLoop() {
        setCyclic(false);
    }

    /** Colour of the items off the middle band. */
    public void setColorGray(int color) {
        setTextColorOut(color);
    }

    /** Colour of the item in the middle band. */
    public void setColorBlack(int color) {
        setTextColorCenter(color);
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    public void setArrayList(ArrayList<String> list) {
        setAdapter(listAdapter(list));
    }

    public void setInitPosition(int position) {
        setCurrentItem(position);
    }

    @Override
    protected void onItemSettled(int index) {
        if (listener != null) listener.onItemSelect(index);
    }
}
