/*
 * Handles the whole gesture itself. The down event records the finger's raw screen position and
 * the view's position, and each move sets the view to the start position plus the finger's offset,
 * clamped inside the parent. Dragging begins only past the system touch slop. The up event then
 * either snaps x to the nearer side or, if the finger never left the slop, performs a click.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A floating button the user can drag anywhere in its parent; on release it moves to the nearer
 * side edge. A touch that does not move is a click.
 */
public class DragFloatActionButton extends AppCompatImageView {
    /**
     * The finger's raw position and the view's position, both taken at ACTION_DOWN, from which
     * each move's offset is measured.
     */
    private float downX, downY, startX, startY;
    private boolean dragging;

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View parent = (View) getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Small jitter stays a click. With an 8 px slop, a move of (5, 5) is about 7.1 px
                // and does not start a drag.
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    setPressed(false);
                }
                if (dragging && parent != null) {
                    // Clamping keeps the button fully inside the parent.
                    setX(Math.max(0, Math.min(startX + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(startY + dy, parent.getHeight() - getHeight())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (dragging) {
                    if (parent != null) {
                        // The button's centre is compared with the parent's middle. For example, a
                        // parent 1080 wide, a button 100 wide at x 600 has its centre at 650,
                        // which is past 540, so the target x is 980.
                        float edge = getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
                        // Only x is animated; y stays where the drag left it.
                        animate().x(edge).setDuration(200).start();
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture neither clicks nor snaps to an edge.
                setPressed(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
