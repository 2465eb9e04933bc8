/*
 * Stand-in for the outside `widget` package's ActionWidget, which no served library holds: the base
 * of the app's Action*Widget classes, each naming its action id, event, icon and title.
 */
package widget;

public abstract class ActionWidget {
    public abstract int getActionId();

    public abstract String getEventName();

    public abstract int getIconResId();

    public abstract int getTitleResId();
}
