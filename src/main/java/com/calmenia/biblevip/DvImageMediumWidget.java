/*
 * Sets up a DvWidget subclass with MEDIUM size and imageEnabled true; both values are fixed when
 * the object is built and returned by the overridden getters.
 */
package com.calmenia.biblevip;

import widget.DvWidget;
import widget.WidgetSize;

public final class DvImageMediumWidget extends DvWidget {
    public final WidgetSize size = WidgetSize.MEDIUM;
    public final boolean imageEnabled;

    public DvImageMediumWidget() {
        imageEnabled = true;
    }

    @Override
    public WidgetSize getSize() {
        return size;
    }

    @Override
    public boolean isImageEnabled() {
        return imageEnabled;
    }
}
