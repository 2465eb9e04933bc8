package com.calmenia.biblevip.view.headg;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView with section headers that stick to its top while their section scrolls by
 * (com.tonicartos StickyGridHeaders).
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {
    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
