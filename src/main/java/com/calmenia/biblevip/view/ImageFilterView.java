/*
 * Tints the image whenever the drawable state changes: while pressed it adds a filter, and any
 * other state clears it.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that darkens while pressed.
 */
public class ImageFilterView extends AppCompatImageView {
    public ImageFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the view take presses even with no click listener, so the pressed state and its
        // tint appear.
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
