/*
 * Sets up a DvWidget subclass with SMALL size and imageEnabled true; both values are fixed when
 * the object is built and returned by the overridden getters.
 */
package com.calmenia.biblevip;

import widget.DvWidget;
import widget.WidgetSize;

public final class DvImageSmallWidget extends DvWidget {
    public final WidgetSize size = WidgetSize.SMALL;
    public final boolean imageEnabled;

    public DvImageSmallWidget() {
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
