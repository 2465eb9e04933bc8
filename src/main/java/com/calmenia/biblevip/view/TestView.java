/*
 * Draws a CharSequence in green at the normal Bible text size and wraps it to the view's own
 * width. The paint is set up once in the constructor, so later changes to the size preference do
 * not affect an existing instance. setContent swaps the text and invalidates.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.common.util.DensityUtil;

public class TestView extends View {

    private TextPaint textPaint;
    /**
     * Starts as an empty string, so onDraw has text to lay out before setContent is called.
     */
    private CharSequence content="";

    public TestView(Context context) {
        this(context, null);
    }

    public TestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtil.dip2px(PersonPre.getBibleSize()));
        textPaint.setColor(Color.GREEN);

    }

    public void setContent(CharSequence content) {
        this.content=content;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wrap width is getWidth(), and the layout uses a 1x spacing multiplier with no extra
        // line spacing.
        StaticLayout layout = new StaticLayout(content, textPaint, getWidth(), Layout.Alignment.ALIGN_NORMAL, 1,
                0, true);
        layout.draw(canvas);
    }

}
