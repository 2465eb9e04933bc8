package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A scroll view whose pages report how far the header has faded (scrollState, 0 to 1) and when
 * scrolling starts and ends (changedState).
 */
public class PullScrollView extends NestedScrollView {
    public interface ScrollStateListener {
        void scrollState(float alpha);

        void changedState(boolean isInScroll);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
