/*
 * Stand-in for the outside `widget` package's WidgetSize, which no served library holds: the sizes
 * of the app's Dv*Widget classes.
 */
package widget;

public enum WidgetSize { SMALL, MEDIUM, LARGE }
