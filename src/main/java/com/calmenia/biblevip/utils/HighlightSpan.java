/*
 * Paints a solid background behind a character range of a TextView, line by line, as a
 * LineBackgroundSpan. The range comes from the span's own start and end offsets into the view's
 * current Layout, not from the range Android passes to drawBackground. Rectangle tops and bottoms
 * come from font metrics, using one formula when no custom typeface is chosen in PersonPre and
 * another when one is. minPosition keeps the smallest line number drawn so far across calls and is
 * used to repaint the first line's part when drawing starts below it. get() wraps text in a
 * SpannableString carrying the span.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LineBackgroundSpan;
import android.widget.TextView;

public class HighlightSpan implements LineBackgroundSpan {
    /**
     * -1 means no line has been drawn yet; after that it holds the smallest line number seen.
     */
    private int minPosition = -1;
    private int backgroundColor;
    private int start;
    private int end;
    private float ratio;
    private boolean isVer;
    private boolean isReadMode = false;
    /**
     * Horizontal inset in pixels added to the left edge of non-first lines in vertical mode.
     */
    private int size = 0;
    private final TextView view;
    private String TAG = toString();


    public HighlightSpan(TextView textView, int start, int end, int foregroundColor, int backgroundColor, float ratio) {
        this.view = textView;
        this.start = start;
        this.end = end;
        this.backgroundColor = backgroundColor;
        this.ratio = ratio;
    }

    public HighlightSpan(TextView textView, int start, int end, int color, int backgroundColor, boolean isVer) {
        this.view = textView;
        this.start = start;
        this.end = end;
        this.backgroundColor = backgroundColor;
        this.isVer = isVer;
    }

    public HighlightSpan(TextView textView, int start, int end, int backgroundColor, boolean isVer, boolean isReadMode, int size) {
        this.view = textView;
        this.start = start;
        this.end = end;
        this.backgroundColor = backgroundColor;
        this.isVer = isVer;
        this.isReadMode = isReadMode;
        this.size = size;
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
        // Needs the view to be laid out; offsets are looked up in this Layout, so start and end
        // must be valid offsets in the view's text.
        final Layout layout = view.getLayout();
        int spStart = layout.getLineForOffset(this.start);
        int spEnd = layout.getLineForOffset(this.end);
        // leading is the gap from top to ascent; both are negative, so it is never negative.
        // totalLine is the full metric height, from top to bottom.
        int leading = view.getPaint().getFontMetricsInt().ascent - view.getPaint().getFontMetricsInt().top;
        int totalLine = view.getPaint().getFontMetricsInt().bottom - view.getPaint().getFontMetricsInt().top;
        // Lines more than one past the end line draw nothing; the line right after is let through
        // for the single-line branch below.
        if (lnum-spEnd>1){
            return;
        }

        if (lnum<this.minPosition || this.minPosition<0){
            this.minPosition = lnum;
        }



        if (spStart<=lnum && lnum<=spEnd){//当前行在选中范围内

            float height1 = p.getFontSpacing();
            float bottomDrag;

            // Without a custom typeface, with baseline 100, bottom 10, leading 5 and spacing 40,
            // the bottom is 105 and the top is 105-40+5 = 70; with one, the top is the bottom
            // minus totalLine.
            if (TextUtils.isEmpty(PersonPre.getTypeFaceChoiceID())){
                bottomDrag = baseline + view.getPaint().getFontMetricsInt().bottom-leading;
            }else {
                bottomDrag = baseline + view.getPaint().getFontMetricsInt().bottom;
            }
            float topDrag = TextUtils.isEmpty(PersonPre.getTypeFaceChoiceID()) ? bottomDrag - height1+leading : bottomDrag - totalLine;

            // The first line starts at the x of the start offset; the last line ends at the x of
            // the end offset; middle lines span from left to the line's right edge.
            float hasStart = spStart == lnum? layout.getPrimaryHorizontal(this.start) : left; //如果是起始行从选中地方划起
            float hasEnd = spEnd == lnum? layout.getPrimaryHorizontal(this.end) : layout.getLineRight(lnum);//结尾有选中的划到选中地方
            // The shared Paint's color is saved and restored so the text drawn with it keeps its
            // color.
            int colorOld = p.getColor();
            p.setColor(this.backgroundColor);
            if (isVer){

                // In vertical mode only the first line keeps its exact start, and later lines are
                // pushed right by size; the read-mode branch draws the same rectangle as the
                // first-line branch.
                if (isReadMode&&lnum==spStart) {
                    c.drawRoundRect(new RectF(hasStart, topDrag, hasEnd, bottomDrag), 0, 0, p);
                }else if (lnum==spStart){
                    c.drawRoundRect(new RectF(hasStart, topDrag, hasEnd, bottomDrag), 0, 0, p);
                }else {
                    c.drawRoundRect(new RectF(hasStart+size, topDrag, hasEnd, bottomDrag), 0, 0, p);
                }

            }else {
                c.drawRoundRect(new RectF(hasStart, topDrag, hasEnd, bottomDrag), 0, 0, p);
            }


            //加载头部的断行
            if (lnum == minPosition && spStart < minPosition){
                // When the first line seen is below the start line, the start line's part is drawn
                // one line height above the current top, from the start x to that line's right
                // edge.
                float hasStartH = layout.getPrimaryHorizontal(this.start);
                float topH = top-view.getLineHeight()+ view.getPaint().getFontMetricsInt().leading-(TextUtils.isEmpty(PersonPre.getTypeFaceChoiceID())?0:leading);
                float hasEndH = layout.getLineRight(spStart);
                float bottomH = TextUtils.isEmpty(PersonPre.getTypeFaceChoiceID()) ? topH + height1-leading : topH + totalLine;
                c.drawRoundRect(new RectF(hasStartH, topH, hasEndH, bottomH), 0, 0, p);
            }
            p.setColor(colorOld);
        }else if (spStart == spEnd && spStart<lnum){
            float height = p.getFontSpacing();
            float hasStarA = layout.getPrimaryHorizontal(this.start);
            float topA = top-view.getLineSpacingExtra()-height;
            float hasEndA = layout.getPrimaryHorizontal(this.end);
            float bottomA = topA+height;
            int colorOld = p.getColor();
            p.setColor(this.backgroundColor);
            c.drawRoundRect(new RectF(hasStarA, topA, hasEndA, bottomA), 0, 0, p);
            p.setColor(colorOld);
        }


    }

    public static CharSequence get(TextView textView, CharSequence originalText, int start, int end, int foregroundColor, int backgroundColor) {
        // Uses 0.5 as the default ratio.
        return get(textView, originalText, start, end, foregroundColor, backgroundColor, 0.5f);
    }

    public static CharSequence get(TextView textView, CharSequence originalText, int start, int end, int foregroundColor, int backgroundColor, float ratio) {
        SpannableString spannableString = new SpannableString(originalText);
        // The span covers 0 to end-start of the new string, while its drawing uses start and end
        // as offsets in the view's layout; INCLUSIVE_EXCLUSIVE lets text inserted at the start
        // join the span.
        spannableString.setSpan(new HighlightSpan(textView, start, end, foregroundColor, backgroundColor, ratio), 0, end - start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


}
