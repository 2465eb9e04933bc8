/*
 * Stand-in for the outside `widget` package's DvWidget, which no served library holds: the base of
 * the app's Dv*Widget classes, each giving its size and whether it shows an image.
 */
package widget;

public abstract class DvWidget {
    public abstract WidgetSize getSize();

    public abstract boolean isImageEnabled();
}
