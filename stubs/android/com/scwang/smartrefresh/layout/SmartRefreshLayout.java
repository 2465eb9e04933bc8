/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): wraps one content view;
 * when the content is at its top, pulling down drags content and header down (damped by the drag
 * rate, up to header height x max drag rate); released past header height x trigger rate it
 * holds the header open and calls OnRefreshListener until finishRefresh().
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private ClassicsHeader header;
    private OnRefreshListener listener;
    private float dragRate = 0.5f, maxDragRate = 2.5f, triggerRate = 1f;
    private int headerHeight;
    private float downY, spinner;
    private boolean dragging, refreshing;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = dp(100);
        setRefreshHeader(new ClassicsHeader(context));
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) != header) return getChildAt(i);
        return null;
    }

    @Override
    public RefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    @Override
    public RefreshLayout setHeaderHeight(float heightDp) {
        headerHeight = dp(heightDp);
        requestLayout();
        return this;
    }

    @Override
    public RefreshLayout setHeaderMaxDragRate(float rate) {
        maxDragRate = rate;
        return this;
    }

    @Override
    public RefreshLayout setHeaderTriggerRate(float rate) {
        triggerRate = rate;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(ClassicsHeader header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // This collapses the header at once. The library's finishRefresh first shows the header's
        // finished state for a moment before closing it.
        if (refreshing) {
            refreshing = false;
            header.onStateChanged(false, false);
            animateTo(0);
        }
        return this;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        View content = content();
        if (content != null)
            measureChild(content, widthSpec, heightSpec);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(resolveSize(content == null ? 0 : content.getMeasuredWidth(), widthSpec),
                resolveSize(content == null ? 0 : content.getMeasuredHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content != null)
            content.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + content.getMeasuredWidth(),
                    getPaddingTop() + content.getMeasuredHeight());
        header.layout(0, getPaddingTop() - headerHeight, r - l, getPaddingTop());
        setSpinner(spinner);
    }

    private void setSpinner(float value) {
        spinner = value;
        View content = content();
        if (content != null) content.setTranslationY(value);
        header.setTranslationY(value);
    }

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(spinner, target).setDuration(250);
        animator.addUpdateListener(a -> setSpinner((Float) a.getAnimatedValue()));
        animator.start();
    }

    /**
     * Only a pull down at the top is caught. This stub has no footer, so pulling up at the bottom
     * never loads more as the library can.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        View content = content();
        if (refreshing || content == null) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && e.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && !content.canScrollVertically(-1)) {
            dragging = true;
            downY = e.getY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshing) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return true;
                // The pull here is a straight fraction of finger travel, clipped at the maximum.
                // The library's layout instead eases toward the maximum the further one pulls, so
                // past header height the two feel different.
                float value = Math.max(0, Math.min((e.getY() - downY) * dragRate, headerHeight * maxDragRate));
                setSpinner(value);
                header.onStateChanged(false, value >= headerHeight * triggerRate);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && spinner >= headerHeight * triggerRate) {
                    refreshing = true;
                    header.onStateChanged(true, false);
                    animateTo(headerHeight);
                    if (listener != null) listener.onRefresh(this);
                } else {
                    animateTo(0);
                }
                dragging = false;
                return true;
        }
        return false;
    }
}
