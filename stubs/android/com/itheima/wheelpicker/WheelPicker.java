/*
 * Stand-in for WheelPicker (com.itheima.wheelpicker): a non-looping wheel over a list, on the
 * shared wheel stand-in (com.contrarywind.view.WheelView). Of the attributes that
 * com/itheima/wheelpicker/R.java lists, it reads those the app's resources declare by the same
 * name (wheel_data, wheel_cyclic, wheel_selected_item_position, wheel_visible_item_count,
 * wheel_item_text_size, wheel_item_text_color, wheel_selected_item_text_color).
 */
package com.itheima.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.contrarywind.view.WheelView;

import java.util.Arrays;
import java.util.List;

public class WheelPicker extends WheelView {

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCyclic(false);
        if (attrs == null) return;
        String[] names = {"wheel_data", "wheel_cyclic", "wheel_visible_item_count", "wheel_item_text_size",
                "wheel_item_text_color", "wheel_selected_item_text_color", "wheel_selected_item_position"};
        for (String name : names) {
            int id = getResources().getIdentifier(name, "attr", context.getPackageName());
            if (id == 0) continue;
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
            if (a.hasValue(0)) {
                switch (name) {
                    case "wheel_data": setData(Arrays.asList(a.getTextArray(0))); break;
                    case "wheel_cyclic": setCyclic(a.getBoolean(0, false)); break;
                    case "wheel_visible_item_count": visibleCount = a.getInt(0, visibleCount); break;
                    case "wheel_item_text_size": setTextSizePx(a.getDimension(0, 0)); break;
                    case "wheel_item_text_color": setItemTextColor(a.getColor(0, 0)); break;
                    case "wheel_selected_item_text_color": setSelectedItemTextColor(a.getColor(0, 0)); break;
                    default: setSelectedItemPosition(a.getInt(0, 0));
                }
            }
            a.recycle();
        }
    }

    public void setData(List<?> data) {
        setAdapter(listAdapter(data));
    }

    public void setItemTextColor(int color) {
        setTextColorOut(color);
    }

    public void setSelectedItemTextColor(int color) {
        setTextColorCenter(color);
    }

    public void setSelectedItemPosition(int position) {
        setCurrentItem(position);
    }

    public int getCurrentItemPosition() {
        return getCurrentItem();
    }
}
