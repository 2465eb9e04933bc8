/*
 * One shared instance serves every TextView and holds a single downTime. ACTION_DOWN sets
 * downTime, and ACTION_UP fires the span under the finger only if it comes before the long-press
 * timeout.
 */
package com.calmenia.biblevip.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Link movement that fires a ClickableSpan only on a short tap. Long presses and touches outside
 * spans are left to the TextView, so its own click and long-click listeners still work.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {
    private static LinkMovementClickMethod instance;
    private long downTime;

    public static LinkMovementClickMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementClickMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
        }
        // Moves and cancels return false so the TextView's own handling takes them.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // The touch point loses padding and gains scroll to reach layout coordinates, which are
        // then mapped to a character offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (spans.length == 0) {
            return false;
        }
        // Suppose the release comes 200 ms after the press and the timeout is longer: onClick
        // fires. A later release is still consumed but clicks nothing.
        if (action == MotionEvent.ACTION_UP
                && System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()) {
            spans[0].onClick(widget);
        }
        return true;
    }
}
