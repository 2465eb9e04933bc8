package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid as tall as all its rows (see MyGridView), for grids inside scrolling pages.
 */
public class AutoGridView extends MyGridView {
    public AutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
