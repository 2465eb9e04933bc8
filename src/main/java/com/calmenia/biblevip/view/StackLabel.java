/*
 * Keeps its own list of label strings and rebuilds every chip view from it whenever the list or
 * any styling setting changes, so styling set later still reaches existing chips. onMeasure and
 * onLayout walk the chips with the same wrapping rule, left to right with an 8 dp gap, so
 * positions agree with the measured height.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.utils.inter.OnLabelClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Word labels laid out in rows that wrap, each a tappable chip. In delete mode every chip shows
 * the delete image at its end (the owner then removes the tapped label).
 */
public class StackLabel extends ViewGroup {
    /**
     * The source of the chips; getLabels returns this list itself, so changing it directly leaves
     * the chips stale until a setter calls rebuild.
     */
    private final List<String> labels = new ArrayList<>();
    private final int gap;
    private int labelBackground;
    private ColorStateList textColor;
    private int deleteImage;
    private boolean deleteButton;
    private OnLabelClickListener listener;

    public StackLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = dp(8);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setLabels(List<String> labels) {
        this.labels.clear();
        // Null clears the labels. The entries are copied in, so later changes to the caller's list
        // are not seen.
        if (labels != null) {
            this.labels.addAll(labels);
        }
        rebuild();
    }

    public void setLabels(String[] labels) {
        setLabels(labels == null ? null : Arrays.asList(labels));
    }

    public List<String> getLabels() {
        return labels;
    }

    public void remove(String label) {
        // Removes only the first equal string; a label that is not present still triggers a
        // rebuild.
        labels.remove(label);
        rebuild();
    }

    /** Puts the label first. */
    public void addLabelHead(String label) {
        labels.add(0, label);
        rebuild();
    }

    public void setDeleteButton(boolean deleteButton) {
        this.deleteButton = deleteButton;
        rebuild();
    }

    public boolean isDeleteButton() {
        return deleteButton;
    }

    public void setDeleteButtonImage(int resId) {
        deleteImage = resId;
        rebuild();
    }

    public void setLabelBackground(int resId) {
        labelBackground = resId;
        rebuild();
    }

    public void setTextColor(ColorStateList color) {
        textColor = color;
        rebuild();
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final int index = i;
            final String label = labels.get(i);
            TextView chip = new TextView(getContext());
            chip.setText(label);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dp(12), dp(6), dp(12), dp(6));
            if (labelBackground != 0) chip.setBackgroundResource(labelBackground);
            if (textColor != null) chip.setTextColor(textColor);
            // The delete image shows only when delete mode is on and an image has been set; the
            // mode alone shows nothing.
            if (deleteButton && deleteImage != 0) {
                chip.setCompoundDrawablesWithIntrinsicBounds(0, 0, deleteImage, 0);
                chip.setCompoundDrawablePadding(dp(4));
            }
            // Index and text are captured at rebuild time, which is why every change to labels
            // rebuilds the chips.
            chip.setOnClickListener(v -> {
                if (listener != null) listener.onClick(index, v, label);
            });
            addView(chip);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Wraps when the chip would cross the right padding, but never on a row's first chip,
            // so a chip wider than the view sits alone and overflows. With width 300, no padding,
            // gap 8 and chips of 120, 120 and 80, x reaches 256, and 256 + 80 exceeds 300, so the
            // third chip starts row two.
            if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            // The gap is added after every chip, a row's last included, which only affects the
            // next fit test.
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Width takes the spec's size whatever its mode; height is the last row's bottom plus
        // padding, kept within the spec's limits.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x + w > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
