/*
 * Draws a run of text as a replacement span with its own optional size and color, centered
 * vertically in the line box. getSize and draw build the same kind of copied paint, so the
 * measured width matches the drawn text.
 */
package com.calmenia.biblevip.test;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/***
 * 垂直居中绘制文字的Span
 *
 */

public class VerticalAlignTextSpan extends ReplacementSpan {

    /**
     * 自定义字体颜色
     */
    int color;

    //文字大小
    private int fontSizeSp = -1;

    public VerticalAlignTextSpan(){
    }
    public VerticalAlignTextSpan(int fontSizeSp) {
        this.fontSizeSp = fontSizeSp;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // fm is left untouched, so line height comes from the surrounding text.
        TextPaint textPaint = getCustomTextPaint(paint);
        return (int) textPaint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        TextPaint textPaint = getCustomTextPaint(paint);
        //根据字体度量计算垂直居中的基线
        Paint.FontMetricsInt metricsInt = textPaint.getFontMetricsInt();
        // Shifts baseline y by the gap between the text's middle and the line's middle. Example:
        // y=40, ascent=-30, descent=8 gives a text middle of 29; top=0, bottom=50 gives 25; so
        // transY=40-4=36.
        int transY = y - ((y + metricsInt.ascent + y + metricsInt.descent) / 2
                - (top + bottom) / 2);
        //文字，开始字符，结束字符，x，y，画笔
        canvas.drawText(text, start, end, x, transY, textPaint);
    }


    private TextPaint getCustomTextPaint(Paint srcPaint) {
        // Copies the source paint so the shared one is untouched. A size of 14 at density 3
        // becomes 42 px, and color stays 0 until setColor is called.
        TextPaint paint = new TextPaint(srcPaint);
        if (fontSizeSp != -1) //文字大小
            paint.setTextSize(fontSizeSp * paint.density);

        paint.setColor(this.color);//自定义字体颜色
        return paint;
    }

    public void setColor(int color) {
        this.color = color;
    }

}
