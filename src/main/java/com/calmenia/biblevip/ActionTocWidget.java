/*
 * Supplies fixed toc-action settings to its superclass; the four public final fields are filled
 * only in the constructor, so each getter returns the same value for the object's whole life.
 */
package com.calmenia.biblevip;

import widget.ActionWidget;

public final class ActionTocWidget extends ActionWidget {
    public final int iconResId;
    public final int titleResId;
    public final String eventName;
    public final int actionId;

    public ActionTocWidget() {
        iconResId = R.drawable.ic_action_widget_toc_xml;
        titleResId = R.string.action_title_toc;
        eventName = "open-toc-end";
        // Follows scan's 9101 and search's 9102.
        actionId = 9103;
    }

    @Override
    public int getActionId() {
        return actionId;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public int getIconResId() {
        return iconResId;
    }

    @Override
    public int getTitleResId() {
        return titleResId;
    }
}
