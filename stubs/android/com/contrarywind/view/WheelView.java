/*
 * Stand-in for Android-PickerView's WheelView (com.contrarywind.view): a vertical wheel of text
 * items drawn in code. It is dragged or flung, snaps to the item in the middle band, optionally
 * wraps around (cyclic), and reports the item it comes to rest on. LoopView and WheelPicker, the
 * other wheel stand-ins, build on it.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.List;

/**
 * In this stub the listener hears only from the user: onItemSettled runs only when a drag or fling
 * settles, after a 200 ms snap, on an index other than the current one, while setCurrentItem and
 * setAdapter clamp the index into 0..count-1 and notify no one. offset counts items, but the
 * scroller works in pixels of itemHeight (text size times 2.2), so a fling from offset 2.5 with 40
 * px items starts at 100. When cyclic, a fling has near-unbounded limits and settle wraps with
 * floorMod, so offset -1 with 5 items lands on index 4.
 */
public class WheelView extends View {
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;
    private int colorCenter = 0xff2a2a2a, colorOut = 0xffa8a8a8;
    protected int visibleCount = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private VelocityTracker velocity;
    private float offset, lastY;
    private int selected;
    private boolean flinging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    /** A WheelAdapter over a plain list, for the wheels that take lists. */
    protected static WheelAdapter<Object> listAdapter(final List<?> list) {
        return new WheelAdapter<Object>() {
            public int getItemsCount() {
                return list == null ? 0 : list.size();
            }

            public Object getItem(int index) {
                return list.get(index);
            }

            public int indexOf(Object o) {
                return list.indexOf(o);
            }
        };
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(selected);
        requestLayout();
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        int n = count();
        selected = n == 0 ? 0 : Math.max(0, Math.min(index, n - 1));
        offset = selected;
        invalidate();
    }

    public int getCurrentItem() {
        return selected;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
    }

    protected void setTextSizePx(float px) {
        paint.setTextSize(px);
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        colorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        colorOut = color;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** The user brought the wheel to rest on a new item. */
    protected void onItemSettled(int index) {
        if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(index);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return paint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = (int) (itemHeight() * visibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float ih = itemHeight(), centerY = getHeight() / 2f, x = getWidth() / 2f;
        paint.setColor(colorOut);
        canvas.drawLine(0, centerY - ih / 2, getWidth(), centerY - ih / 2, paint);
        canvas.drawLine(0, centerY + ih / 2, getWidth(), centerY + ih / 2, paint);
        if (n == 0) return;
        int base = (int) Math.floor(offset), half = visibleCount / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int idx = base + k;
            if (!cyclic && (idx < 0 || idx >= n)) continue;
            float y = centerY + (idx - offset) * ih;
            paint.setColor(Math.abs(idx - offset) < 0.5f ? colorCenter : colorOut);
            String text = String.valueOf(adapter.getItem(Math.floorMod(idx, n)));
            canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int n = count();
        if (n == 0) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(e);
        float ih = itemHeight();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = e.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset -= (e.getY() - lastY) / ih;
                lastY = e.getY();
                if (!cyclic) offset = Math.max(0, Math.min(offset, n - 1));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.computeCurrentVelocity(1000);
                float vy = velocity.getYVelocity();
                velocity.recycle();
                velocity = null;
                if (Math.abs(vy) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0, max = cyclic ? Integer.MAX_VALUE / 2 : (int) ((n - 1) * ih);
                    flinging = true;
                    scroller.fling(0, (int) (offset * ih), 0, (int) -vy, 0, 0, min, max);
                    postInvalidateOnAnimation();
                } else {
                    snap();
                }
                return true;
        }
        return false;
    }

    private void snap() {
        flinging = false;
        float ih = itemHeight();
        int from = (int) (offset * ih), to = (int) (Math.round(offset) * ih);
        scroller.startScroll(0, from, 0, to - from, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) return;
        offset = scroller.getCurrY() / itemHeight();
        invalidate();
        if (!scroller.isFinished()) {
            postInvalidateOnAnimation();
        } else if (flinging) {
            snap();
        } else {
            settle();
        }
    }

    private void settle() {
        int n = count();
        if (n == 0) return;
        int index = Math.floorMod(Math.round(offset), n);
        offset = index;
        invalidate();
        if (index != selected) {
            selected = index;
            onItemSettled(index);
        }
    }
}
