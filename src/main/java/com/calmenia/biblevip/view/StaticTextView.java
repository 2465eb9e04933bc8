/*
 * Draws a string as a multi-line, left-aligned block in red, sized and spaced from the reader's
 * saved preferences. setText stores the string and invalidates; onDraw then rebuilds the paint
 * settings and a StaticLayout on every pass, so preference changes show up on the next redraw.
 * onMeasure fills whatever space the parent offers and uses 200 px only when the parent sets no
 * bound.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.common.util.DensityUtil;

public class StaticTextView extends View {

    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public StaticTextView(Context context) {
        this(context, null);
    }

    public StaticTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaticTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String text) {
        this.text=text;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {


        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 测量大小
     *
     * @param defaultSize defaultSize
     * @param measureSpec measureSpec
     * @return 测量大小
     */
    private int getMySize(int defaultSize, int measureSpec) {
        int mySize = defaultSize;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.UNSPECIFIED: {
                mySize = defaultSize;
                break;
            }
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY: {
                mySize = size;
                break;
            }
        }
        return mySize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMySize(200, widthMeasureSpec);
        int height = getMySize(200, heightMeasureSpec);

        // This overrides the dimensions that super.onMeasure just set, so only the values from
        // getMySize count.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textPaint.setColor(Color.RED);
        textPaint.setStyle(Paint.Style.FILL);
        // Easy-read mode picks the simple Bible size and otherwise the normal Bible size, both in
        // dp converted to pixels.
        textPaint.setTextSize(DensityUtil.dip2px(PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize():PersonPre.getBibleSize()));

        // The wrap width comes from the screen width, not from this view's width: it subtracts
        // twice the left/right spacing plus 20 dp. A spacing of 15 dp removes 50 dp. Line spacing
        // adds the saved line space in pixels to a 1x multiplier.
        StaticLayout layout = new StaticLayout(text, textPaint, DensityUtil.getScreenWidth()-DensityUtil.dip2px(PersonPre.getLeftRightSpace()*2+20), Layout.Alignment.ALIGN_NORMAL, 1f,
                DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        layout.draw(canvas);
    }

}
