/*
 * Passes touches on to link handling only while the pointer stays within 5 px of where it went
 * down, so small slides on a TextView do not trigger links. It also raises a long-press flag when
 * a still press lasts 250 ms. The shared singleton holds the press point and flags, so all
 * TextViews using it share that state.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.os.Handler;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calmenia.httplib.utils.Logger;

/**
 * 防滑动误差
 */
public class CustomMethod extends LinkMovementMethod {
    /**
     * Set on ACTION_DOWN; every later event is measured against this point.
     */
    float x, y;
    private boolean isLongClick;
    View.OnTouchListener onTouchListener;

    /**
     * Lazy creation without synchronization.
     */
    public static CustomMethod getInstance() {
        if (sInstance == null)
            sInstance = new CustomMethod();

        return sInstance;
    }

    private static CustomMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
        }
        // Uses the larger of the two axis offsets, for example dx 3 and dy 7 gives 7, which
        // exceeds 5, so link handling is skipped.
        float maxYX = Math.max(Math.abs(event.getX() - x), Math.abs(event.getY() - y));
        Logger.d("test", "maxYX:" + maxYX);
        if (maxYX < 5) {
            if (onTouchListener!=null){
                onTouchListener.onTouch(widget,event);
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isDown = true;
                    // After 250 ms, marks a long click unless an up event or a move beyond 10 px
                    // has cleared isDown; isLongClick is reset only on ACTION_UP or ACTION_CANCEL.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDown) {
                                isLongClick = true;
                            }
                        }
                    }, 250);
                    Logger.d("test", "CustomMovementMethodOnTouchACTION_DOWN");
                    break;
                case MotionEvent.ACTION_UP:
                    isDown = false;
                    isLongClick = false;
                    Logger.d("test", "CustomMovementMethodOnTouchACTION_UP");
                    break;
            }
            super.onTouchEvent(widget, buffer, event);
        } else if (maxYX > 10 && MotionEvent.ACTION_MOVE == action){
            isDown = false;

            Logger.d("test", "CustomMovementMethodOnTouchACTION_MOVE");
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isDown = false;
            isLongClick = false;
        }
        // Always returns false, so the TextView also processes the event itself.
        return false;
    }

    volatile boolean isDown;

    public boolean isLongClick() {
        return isLongClick;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        onTouchListener=listener;
    }
}
