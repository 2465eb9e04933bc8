/*
 * Supplies fixed search-action settings to its superclass in the same form as the scan and toc
 * variants: icon and title resource ids, an event name and an id, set once in the constructor and
 * read back through the getters.
 */
package com.calmenia.biblevip;

import widget.ActionWidget;

public final class ActionSearchWidget extends ActionWidget {
    public final int iconResId;
    public final int titleResId;
    public final String eventName;
    public final int actionId;

    public ActionSearchWidget() {
        iconResId = R.drawable.ic_action_widget_search_xml;
        titleResId = R.string.action_title_search;
        // All three action variants name events as open-<action>-end.
        eventName = "open-search-end";
        actionId = 9102;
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
