package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid of labels as tall as all its rows (see MyGridView).
 */
public class LabelGridView extends MyGridView {
    public LabelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
