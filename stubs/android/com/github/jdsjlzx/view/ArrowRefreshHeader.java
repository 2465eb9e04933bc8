/*
 * Stand-in for LRecyclerView's default pull-to-refresh header (com.github.jdsjlzx.view): a strip
 * above the rows whose height follows the finger, with a line of text for the pull, release,
 * refreshing and done states. Built in code; the four texts can be given to the constructor.
 */
package com.github.jdsjlzx.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.IRefreshHeader;

public class ArrowRefreshHeader extends LinearLayout implements IRefreshHeader {
    private final TextView status;
    private final String pulling, release, refreshing, done;
    private final int refreshHeight;
    private boolean isRefreshing;
    private ValueAnimator animator;

    public ArrowRefreshHeader(Context context) {
        this(context, "Pull to refresh", "Release to refresh", "Refreshing...", "Refresh complete");
    }

    public ArrowRefreshHeader(Context context, String pulling, String release, String refreshing, String done) {
        super(context);
        this.pulling = pulling;
        this.release = release;
        this.refreshing = refreshing;
        this.done = done;
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        status = new TextView(context);
        status.setTextColor(0xff888888);
        addView(status);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : Math.max(lp.height, 0);
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = Math.max(height, 0);
        setLayoutParams(lp);
    }

    @Override
    public void onMove(float delta) {
        if (isRefreshing) return;
        cancelAnimation();
        setVisibleHeight(getVisibleHeight() + (int) delta);
        status.setText(getVisibleHeight() > refreshHeight ? release : pulling);
    }

    @Override
    public boolean onRelease() {
        if (getVisibleHeight() > refreshHeight && !isRefreshing) {
            onRefreshing();
            return true;
        }
        if (!isRefreshing) smoothTo(0);
        return false;
    }

    @Override
    public void onRefreshing() {
        isRefreshing = true;
        status.setText(refreshing);
        smoothTo(refreshHeight);
    }

    @Override
    public void refreshComplete() {
        isRefreshing = false;
        status.setText(done);
        postDelayed(() -> {
            if (!isRefreshing) smoothTo(0);
        }, 200);
    }

    private void cancelAnimation() {
        if (animator != null) animator.cancel();
    }

    private void smoothTo(int target) {
        cancelAnimation();
        animator = ValueAnimator.ofInt(getVisibleHeight(), target).setDuration(250);
        animator.addUpdateListener(a -> setVisibleHeight((Integer) a.getAnimatedValue()));
        animator.start();
    }
}
