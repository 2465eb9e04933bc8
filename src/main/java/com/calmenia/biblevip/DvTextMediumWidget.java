/*
 * Fixes MEDIUM size with images disabled; isImageEnabled returns a constant false rather than a
 * field, as the image variants do.
 */
package com.calmenia.biblevip;

import widget.DvWidget;
import widget.WidgetSize;

public final class DvTextMediumWidget extends DvWidget {
    public final WidgetSize size = WidgetSize.MEDIUM;

    @Override
    public WidgetSize getSize() {
        return size;
    }

    @Override
    public boolean isImageEnabled() {
        return false;
    }
}
