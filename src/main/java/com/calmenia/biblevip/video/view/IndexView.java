/*
 * Vertical letter index of the speaker list. It draws its words top to bottom in equal slots;
 * touching or dragging over a slot reports that word once to the OnWordsChangeListener, which
 * scrolls the list to the word's group, and shows it in the DropView until the finger lifts.
 */
package com.calmenia.biblevip.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calmenia.biblevip.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The list passed to setWords is stored as is, not copied.
     */
    private List<String> words = new ArrayList<>();
    /**
     * -1 means no slot is touched, so no word is drawn in the highlight colour.
     */
    private int touchIndex = -1;
    private DropView dropView;
    private OnWordsChangeListener listener;

    public interface OnWordsChangeListener {
        void wordsChange(String words);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWords(List<String> words) {
        this.words = words;
        invalidate();
    }

    public List<String> getWords() {
        return words;
    }

    public void setDropView(DropView dropView) {
        this.dropView = dropView;
        // The bubble starts hidden and only appears once a slot is touched.
        dropView.setVisibility(GONE);
    }

    public void setOnWordsChangeListener(OnWordsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (words.isEmpty()) return;
        // Each word gets an equal slot. For example, 26 words in 520 px give 20 px slots, and the
        // text size is 14 px when the view is at least 20 px wide.
        float slot = (float) getHeight() / words.size();
        paint.setTextSize(Math.min(slot * 0.7f, getWidth() * 0.7f));
        for (int i = 0; i < words.size(); i++) {
            paint.setColor(i == touchIndex ? UIUtils.getStyleColor(getContext()) : 0xFF888888);
            // Subtracting half of ascent plus descent puts the text's vertical middle at the slot
            // centre.
            float y = slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(words.get(i), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no words the touch is not consumed, so it passes on to other views.
        if (words.isEmpty()) return false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchIndex = -1;
            if (dropView != null) dropView.setVisibility(GONE);
        } else {
            // The finger's y maps to a slot and is clamped for touches above or below the view.
            // For example, y 250 in a 520 px view with 26 words gives 12.5, which becomes slot 12.
            int index = Math.max(0, Math.min(words.size() - 1, (int) (event.getY() / getHeight() * words.size())));
            // The word is reported only when the finger enters a new slot, so dragging within one
            // slot does not repeat the callback.
            if (index != touchIndex) {
                touchIndex = index;
                if (dropView != null) {
                    dropView.setText(words.get(index));
                    dropView.setVisibility(VISIBLE);
                }
                if (listener != null) listener.wordsChange(words.get(index));
            }
        }
        // Redrawing after every event, lift included, moves or clears the highlight.
        invalidate();
        return true;
    }
}
