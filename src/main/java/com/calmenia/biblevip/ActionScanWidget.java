/*
 * Supplies fixed scan-action settings to its superclass: icon and title resource ids, an event
 * name and a numeric id, each set once in the constructor and returned unchanged by the getters.
 */
package com.calmenia.biblevip;

import widget.ActionWidget;

public final class ActionScanWidget extends ActionWidget {
    public final int iconResId;
    public final int titleResId;
    public final String eventName;
    public final int actionId;

    public ActionScanWidget() {
        iconResId = R.drawable.ic_action_widget_scan_xml;
        titleResId = R.string.action_title_scan;
        eventName = "open-scan-end";
        // Distinct from the search (9102) and toc (9103) action ids.
        actionId = 9101;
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
