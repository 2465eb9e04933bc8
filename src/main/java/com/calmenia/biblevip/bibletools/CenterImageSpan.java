/*
 * An ImageSpan that centers its image within a line of text. getSize reshapes the line's font
 * metrics around the image height, and draw shifts the canvas to place the image in the middle.
 * The reading-mode line spacing read by the first constructor is taken out of the drawing offset
 * so the image stays aligned when extra spacing is added.
 */
package com.calmenia.biblevip.bibletools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.calmenia.biblevip.utils.PersonPre;

public class CenterImageSpan extends ImageSpan {

    Drawable drawable;

    /**
     * Stays zero unless reading mode is on; draw subtracts it from the vertical offset.
     */
    int lineSpace = 0;

    public CenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
        if (PersonPre.getReadMode()) {
            lineSpace = PersonPre.getLineSpaceSave();
        } else {
            lineSpace = 0;
        }

    }

    public CenterImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId);
    }

    /**
     * An image 40 high with a font 20 high gives top 40/2-20/4=15 and bottom 25, so ascent is -25
     * and descent 15, reserving exactly 40; the width returned is rect.right.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // 获取字体的高度
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // 图片的一半减去字体高度的1/4
            int top = drHeight / 2 - fontHeight / 4;
            // 图片的一半加上字体高度的1/4
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
            // 底部为图片高度的一半加上字体高度的1/4，顶部为负的底部。
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        //行高减去图片高度后的剩余空间
        int drHeight = d.getBounds().bottom;
        int newTop = bottom - top - drHeight;
        if (newTop > lineSpace) {
            newTop -= lineSpace;
            newTop = newTop / 2;
        } else {
            newTop = newTop / 2;
        }
        canvas.translate(x, top + newTop - lineSpace);
        d.draw(canvas);
        canvas.restore();
    }

}
