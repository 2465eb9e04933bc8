/*
 * An ImageSpan that centres its image on the vertical middle of the text line instead of sitting
 * on the baseline.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable b){
        super(b);
    }

    public CenterAlignImageSpan(Bitmap b){
        super(b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // ascent is negative. Example: y=100, ascent=-30, descent=10 and image height 20 give
        // (10+100+100-30)/2-10 = 80, so the image spans 80 to 100 and is centred at 90.
        int offsetY = (fm.descent+y + y + fm.ascent)/2 - b.getBounds().bottom/2;
        canvas.save();
        canvas.translate(x, offsetY); // 利用偏移量居中对齐
        b.draw(canvas);
        canvas.restore();
    }

}
