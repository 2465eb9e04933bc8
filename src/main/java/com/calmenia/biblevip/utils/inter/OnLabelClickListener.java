package com.calmenia.biblevip.utils.inter;

import android.view.View;

/**
 * Tap on one label of a StackLabel.
 */
public interface OnLabelClickListener {
    void onClick(int index, View v, String label);
}
