/*
 * Keeps the compound drawables in step with the field's state: the start icon always shows, and
 * the delete image shows only while the field has focus and text. Each of the four triggers
 * recomputes this through updateDrawables: text changes, focus changes, and either image being
 * set. A tap that lands in the end drawable's region on release clears the text, which in turn
 * hides the delete image.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText with an icon at its start and, while it holds text and has focus, a delete image at
 * its end that clears the text when tapped.
 */
public class ClearableEditTextWithIcon extends AppCompatEditText implements TextWatcher {
    private Drawable icon;
    private Drawable deleteImage;

    public ClearableEditTextWithIcon(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public void setIconResource(int resId) {
        icon = ContextCompat.getDrawable(getContext(), resId);
        updateDrawables();
    }

    public void setDeleteImage(int resId) {
        deleteImage = ContextCompat.getDrawable(getContext(), resId);
        updateDrawables();
    }

    private void updateDrawables() {
        // The delete image needs four things at once: an image set, focus, non-null text and at
        // least one character.
        boolean showDelete = deleteImage != null && hasFocus() && getText() != null && getText().length() > 0;
        setCompoundDrawablesWithIntrinsicBounds(icon, null, showDelete ? deleteImage : null, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDrawables();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, which is present only while the delete image is showing.
        Drawable end = getCompoundDrawables()[2];
        // The hit area is the strip at the right edge, as wide as the image plus the right
        // padding.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - end.getIntrinsicWidth()) {
            // Clearing the text fires afterTextChanged, which hides the image. Returning true
            // keeps the release from also moving the cursor.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateDrawables();
    }
}
