/*
 * Draws the text with its own justification instead of TextView's normal drawing when isInLanguage
 * and needChange are both true. It re-wraps the text with a StaticLayout at maxWidth and measures
 * every line to find the widest one, stored in mViewTextWidth. It then draws each line as words or
 * single characters, spreading the leftover width so that ordinary lines reach that common width.
 * Lines ending in '\n', and the final line, are drawn at natural width. Foreground, background and
 * style spans on each piece are applied to the shared paint before it is drawn. setMaxWidth must
 * supply the wrap width, and setBold and setInSideTypeFace decide the paint typeface.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xutils.common.util.DensityUtil;

public class PageLinesTextView extends AppCompatTextView {
    private Gson gson = new Gson();
    /**
     * Target width that justified lines are stretched to. drawTextWithJustify only raises it to
     * the widest measured line, and lowers it only to cap it at maxWidth.
     */
    private int mViewTextWidth;//设置之后，那么行长度会统一，但是会特别宽的大小
    /**
     * Together with needChange, selects the custom drawing in onDraw; it starts out true.
     */
    private boolean isInLanguage = true;
    /**
     * Wrap width for the StaticLayout built in drawTextWithJustify and the upper bound for
     * mViewTextWidth; it stays 0 until setMaxWidth is called.
     */
    private int maxWidth;

    private boolean needChange = true;
    /**
     * Base typeface that style spans are combined with through Typeface.create; it stays null
     * until setInSideTypeFace is called.
     */
    private Typeface defaultTypeFace;
    private boolean hasTypeFace = false;
    private boolean isBold = false;
    private float textSize = DensityUtil.dip2px(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize()
            : PersonPre.getBibleSize());

    /**
     * A null argument falls back to the default or default-bold typeface based on isBold at the
     * moment of the call, so setBold has to come first if that fallback should be bold.
     */
    public void setInSideTypeFace(Typeface typeFace) {
        if (typeFace != null) {
            hasTypeFace = true;
            defaultTypeFace = typeFace;
        } else {
            hasTypeFace = false;
            defaultTypeFace = isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        }
        invalidate();
    }

    public PageLinesTextView(Context context) {
        this(context, null);
    }

    public PageLinesTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLinesTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInLanguage || !needChange) {//不是中文或phone txt样式，使用常规方式
            super.onDraw(canvas);
        } else {
            drawTextWithJustify(canvas);
        }
    }

    /**
     * Empty lines are never stretched, and a line ending in '\n' closes a paragraph, so it keeps
     * its natural width.
     */
    private boolean isLineNeedJustify(CharSequence line) {
        if (line.length() == 0) {
            return false;
        }
        return line.charAt(line.length() - 1) != '\n';
    }

    private String TAG = "PageLinesTextView";
    /**
     * 采用TxtView自带的分页逻辑，但是在onDraw时重新绘制了这一步，最终的效果是可以获取行文本的补全
     */
    private Paint rectPaint = new Paint(TextPaint.ANTI_ALIAS_FLAG);

    /**
     * Builds the layout only to get line breaks, since just getLineStart and getLineEnd are read.
     * It runs two passes over the lines: the first measures the widest line and the second draws
     * each line at a baseline that moves down by a fixed step.
     */
    private void drawTextWithJustify(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());//画笔颜色（字体颜色）
        // Fake bold is added on top of the chosen typeface whenever isBold is set, so a custom
        // typeface without a bold face still looks bold.
        if (hasTypeFace) {
            paint.setTypeface(defaultTypeFace);
            paint.setFakeBoldText(isBold);
        } else {
            paint.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setFakeBoldText(isBold);
        }
        paint.drawableState = getDrawableState();//！！！保留
        CharSequence text = getText();//获取textView的文本
        // Spacing multiplier 1, plus extra spacing from the saved line-space preference converted
        // from dp; the lines break at maxWidth, not at the view's own width.
        StaticLayout layout = new StaticLayout(text, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);  //创建新的
        int paddingTop = getPaddingTop();//顶部内边距
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        int topToBottomDistance = fmi.bottom - fmi.top;//TextView可展示顶部到底部的距离
        // Half the font box height minus its bottom; for example, top -30 and bottom 8 give a
        // height of 38, half 19, and 19 - 8 = 11.
        int topToTextSpaceDistance = (topToBottomDistance / 2) - fmi.bottom;
        int topToStartDrawDistance = 0;
        // With the default typeface the first baseline sits at that offset plus half a line
        // height; with a custom typeface it is the text size minus leading plus 10dp.
        if (!hasTypeFace)
            topToStartDrawDistance = topToTextSpaceDistance + getLineHeight() / 2;
        else
            topToStartDrawDistance = (int) (getTextSize() - fmi.leading + DensityUtil.dip2px(10));//这里字体有的高度占满了文字高度，所以得强行加个MidPadding
        // The vertical step between baselines comes from a preference, not from the layout's line
        // heights, and the cast to int truncates it.
        int lineHeight = (int) PersonPre.getPhoneTextHeight();
        int startY0 = paddingTop + topToStartDrawDistance;
        // First pass: lines measuring 280 and 300 with maxWidth 290 leave mViewTextWidth at 290
        // once the cap below is applied, unless it was already larger.
        for (int i = 0; i < layout.getLineCount(); ++i) {
            CharSequence lineText = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i));
            float lineWidth = StaticLayout.getDesiredWidth(lineText, 0, lineText.length(), getPaint());
            if (mViewTextWidth < lineWidth)
                mViewTextWidth = (int) lineWidth;//每行的长度获取一个最大值出来
        }
        if (mViewTextWidth > maxWidth)
            mViewTextWidth = maxWidth;

        for (int i = 0; i < layout.getLineCount(); ++i) {
            //起始点的y轴为下方
            CharSequence lineText = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i));
            float lineWidth = StaticLayout.getDesiredWidth(lineText, 0, lineText.length(), getPaint());

            int lineStartY = startY0;
            // An ordinary line in the middle is justified; a final line without '\n', or any line
            // ending in '\n', is drawn at natural width.
            if (isLineNeedJustify(lineText)) {//行尾不是换行符才需要两端对齐
                if (i == layout.getLineCount() - 1)
                    drawJustifyTextForLineLast(canvas, lineText, lineWidth, lineStartY);
                else
                    drawJustifyTextForLine(canvas, lineText, lineWidth, lineStartY);
            } else {
                drawJustifyTextForLineLast(canvas, lineText, lineWidth, lineStartY);
            }
            // The baseline advances by the fixed step no matter how tall the drawn glyphs are.
            startY0 += lineHeight;
        }
    }

    private boolean isFirstLineOfParagraph(CharSequence lineText) {
        // True only for text longer than three characters whose first two characters are spaces.
        return lineText.length() > 3 && lineText.charAt(0) == ' ' && lineText.charAt(1) == ' ';//最前面两个都是空格就属于第一行
    }

    /**
     * 判断是否包含ABC字母
     */
    private boolean isContentABC(CharSequence lineText) {
        // Because '.' does not match line terminators and matches() must cover the whole text, a
        // line containing '\n' never matches, even when it has ASCII letters.
        String regex = ".*[a-zA-Z]+.*";
        return Pattern.compile(regex).matcher(lineText).matches();
    }

    private boolean isContentHanZi(CharSequence lineText) {
        // Tests for any character in the CJK range U+4E00 to U+9FA5; the same line-terminator rule
        // as in isContentABC applies.
        String regex = ".*[\u4E00-\u9FA5]+.*";
        return Pattern.compile(regex).matcher(lineText).matches();
    }

    /**
     * 按文本长度返回补位文本
     */
    private String startEndText(String lineText) {
        // Picks the return value from the string's length: length 0 gives case 3, length 1 gives
        // case 2, and any other length, including 3 and above, gives a single space.
        switch (3 - lineText.length()) {
            case 3:
                return "66 ";
            case 2:
                return "6 ";
        }
        return " ";
    }

    /**
     * 绘制单行文本
     *
     * @param canvas     　　画板
     * @param lineText   　　需要绘制的文本
     * @param lineWidth  　 该文本的长度
     * @param startLineY 初始Top距离Y的距离
     */
    private void drawJustifyTextForLine(Canvas canvas, CharSequence lineText, float lineWidth, int startLineY) {
        // Draws a justified line starting at the left padding, with startLineY as the text
        // baseline. Lines with ASCII letters are split into words, and other lines into single
        // characters.
        CharSequence mLineText = lineText;//副本
        float x = getPaddingLeft();

        if (isContentABC(lineText)) {
            String[] split = lineText.toString().split(" ");
            // The leftover width is spread over the gaps; for example, mViewTextWidth 300,
            // lineWidth 270 and four words give 30 / 3 = 10 per gap.
            float space = (mViewTextWidth - lineWidth);//剩余宽度
            if (split.length > 1) {
                space = space / (split.length - 1);
            }//将多出来的放在每个单词的空格里面先;
            List<CharSequence> wordLists = new ArrayList<>();//单词分割集合
            for (String s : split) {
                // Each chunk is taken from the remaining text with subSequence, so spans travel
                // with it, and it includes the trailing space when there is one.
                wordLists.add(mLineText.subSequence(0,
                        mLineText.length() >= s.length() + 1 ? s.length() + 1 : s.length()));
                // When the remainder is no longer than the token, as for a final word, the
                // remainder is not advanced and the case is only logged.
                if (mLineText.length() > s.length()) {
                    mLineText = mLineText.subSequence(s.length() + 1, mLineText.length());
                } else {
                    Log.e(TAG, "drawJustifyTextForLine: " + s.length() + "  " + mLineText.length() + "  " + s + "  " + mLineText);
                }
            }
            for (int i = 0; i < wordLists.size(); i++) {
                CharSequence word = wordLists.get(i);
                // A chunk is drawn whole when the line has more than one token and the chunk has
                // no Han characters, or when it is at or past the last token index; otherwise it
                // is drawn one character at a time.
                if (split.length != 1 && (!isContentHanZi(word) || i >= split.length - 1)) {//增加判断逻辑，免得误判包含中文较多的句子
                    float eachWordwidth = StaticLayout.getDesiredWidth(word, getPaint());
                    int backgroundColor = Color.TRANSPARENT;
                    // Span styling is read only when the text is a SpannableString, whose
                    // subSequence keeps that type; only the first span of each kind is used for
                    // the whole chunk.
                    if (word instanceof SpannableString) {
                        SpannableString ss = (SpannableString) word;
                        ForegroundColorSpan[] spans = ss.getSpans(0, ss.length(), ForegroundColorSpan.class);
                        BackgroundColorSpan[] bgspans = ss.getSpans(0, ss.length(), BackgroundColorSpan.class);
                        AbsoluteSizeSpan[] absSpans = ss.getSpans(0, ss.length(), AbsoluteSizeSpan.class);
                        StyleSpan[] styleSpans = ss.getSpans(0, ss.length(), StyleSpan.class);
                        if (spans.length > 0) {
                            ForegroundColorSpan span = spans[0];
                            getPaint().setColor(span.getForegroundColor());
                        } else {
                            getPaint().setColor(getCurrentTextColor());
                        }
                        if (bgspans.length > 0) {
                            BackgroundColorSpan mBackgroundColorSpan = bgspans[0];
                            backgroundColor = mBackgroundColorSpan.getBackgroundColor();
                        }
                        if (styleSpans.length > 0) {
                            getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                        } else {
                            getPaint().setTypeface(defaultTypeFace);
                        }
                    } else {
                        getPaint().setColor(getCurrentTextColor());
                    }
                    rectPaint.setColor(backgroundColor);//该字符的背景
                    // The rectangle runs from text size above the baseline (plus 2) to 7px below
                    // it and includes the gap, so highlighted neighbouring words join into one
                    // band.
                    canvas.drawRect(x, startLineY - getPaint().getTextSize() + 2, x + eachWordwidth + space, startLineY + 7, rectPaint);
                    canvas.drawText(word, 0, word.length(), x, startLineY, getPaint());
                    x += (eachWordwidth + space);
                } else {
                    float cSpace = space;
                    // Inside a chunk the gap is shared between its characters; for example, a gap
                    // of 12 over a four-character chunk gives 12 / 3 = 4.
                    if (word.length() > 1) {
                        cSpace = space / (word.length() - 1);
                    }
                    for (int j = 0; j < word.length(); j++) {
                        CharSequence character = word.subSequence(j, j + 1);
                        float eachWordwidth = StaticLayout.getDesiredWidth(character, getPaint());
                        int backgroundColor = Color.TRANSPARENT;
                        if (character instanceof SpannableString) {
                            SpannableString ss = (SpannableString) character;
                            ForegroundColorSpan[] spans = ss.getSpans(0, ss.length(), ForegroundColorSpan.class);
                            BackgroundColorSpan[] bgspans = ss.getSpans(0, ss.length(), BackgroundColorSpan.class);
                            AbsoluteSizeSpan[] absSpans = ss.getSpans(0, ss.length(), AbsoluteSizeSpan.class);
                            StyleSpan[] styleSpans = ss.getSpans(0, ss.length(), StyleSpan.class);
                            if (spans.length > 0) {
                                ForegroundColorSpan span = spans[0];
                                getPaint().setColor(span.getForegroundColor());
                            } else {
                                getPaint().setColor(getCurrentTextColor());
                            }
                            if (bgspans.length > 0) {
                                BackgroundColorSpan mBackgroundColorSpan = bgspans[0];
                                backgroundColor = mBackgroundColorSpan.getBackgroundColor();
                            }
                            if (styleSpans.length > 0) {
                                getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                            } else {
                                getPaint().setTypeface(defaultTypeFace);
                            }
                        } else {
                            getPaint().setColor(getCurrentTextColor());
                        }
                        rectPaint.setColor(backgroundColor);//该字符的背景
                        canvas.drawRect(x, startLineY - getPaint().getTextSize() + 2, x + eachWordwidth + cSpace, startLineY + 7, rectPaint);
                        canvas.drawText(character, 0, 1, x, startLineY, getPaint());
                        x += eachWordwidth + cSpace;
                    }
                }
            }
        } else {//中文按字分割，利于掌握位移，单词则按单词分割绘制绘制
            // Characters are spread evenly; for example, 20px of leftover width over 11 characters
            // gives 2px after each one.
            float space = (mViewTextWidth - lineWidth) / (lineText.length() - 1);//字间距
            //这里因为是中文，所以可以一字一字划分
            for (int i = 0; i < lineText.length(); i++) {
                CharSequence character = lineText.subSequence(i, i + 1);
                int backgroundColor = Color.TRANSPARENT;
                if (character instanceof SpannableString) {
                    SpannableString ss = (SpannableString) character;
                    ForegroundColorSpan[] spans = ss.getSpans(0, ss.length(), ForegroundColorSpan.class);
                    BackgroundColorSpan[] bgspans = ss.getSpans(0, ss.length(), BackgroundColorSpan.class);
                    AbsoluteSizeSpan[] absSpans = ss.getSpans(0, ss.length(), AbsoluteSizeSpan.class);
                    StyleSpan[] styleSpans = ss.getSpans(0, ss.length(), StyleSpan.class);
                    if (spans.length > 0) {
                        ForegroundColorSpan span = spans[0];
                        getPaint().setColor(span.getForegroundColor());
                    } else {
                        getPaint().setColor(getCurrentTextColor());
                    }
                    if (bgspans.length > 0) {
                        BackgroundColorSpan mBackgroundColorSpan = bgspans[0];
                        backgroundColor = mBackgroundColorSpan.getBackgroundColor();
                    }
                    if (styleSpans.length > 0) {
                        getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                    } else {
                        getPaint().setTypeface(defaultTypeFace);
                    }
                } else {
                    getPaint().setColor(getCurrentTextColor());
                }
                float eachWordwidth = StaticLayout.getDesiredWidth(character, getPaint());
                // In this branch a rectangle is drawn only for a real background color, and it
                // extends down by the font leading.
                if (backgroundColor != Color.TRANSPARENT) {
                    rectPaint.setColor(backgroundColor);//该字符的背景
                    canvas.drawRect(x, startLineY - getPaint().getTextSize() + 2, x + eachWordwidth + space, startLineY + 7 + getPaint().getFontMetricsInt().leading, rectPaint);
                }
                // Keeps the glyph's right edge within paddingStart + mViewTextWidth; for example,
                // with mViewTextWidth 300, paddingStart 10, glyph width 20 and x 295, 295 + 20 -
                // 10 = 305 ≥ 300, so x becomes 290.
                if (x + eachWordwidth - getPaddingStart() >= mViewTextWidth) {//不让超过TextView右边
                    x = mViewTextWidth + getPaddingStart() - eachWordwidth;
                }
                canvas.drawText(character, 0, character.length(), x, startLineY, getPaint());//这个更精确，一字一字显示
                // The next glyph starts after this glyph's width plus the gap, so any clamping
                // above carries over to the characters that follow.
                x += (eachWordwidth + space);
            }
        }
    }

    /**
     * 绘制单行文本(当前是最后一行，不做任何对齐)
     *
     * @param canvas     　　画板
     * @param lineText   　　需要绘制的文本
     * @param lineWidth  　　该文本的长度
     * @param startLineY 初始Top距离Y的距离
     */
    private void drawJustifyTextForLineLast(Canvas canvas, CharSequence lineText, float lineWidth, int startLineY) {
        // Draws a line at natural width with the same splitting and span handling as
        // drawJustifyTextForLine, but with no added spacing; s stays 0 throughout.
        CharSequence mLineText = lineText;//副本
        float x = getPaddingLeft();
        float s = 0;
        if (isContentABC(lineText)) {
            String[] split = lineText.toString().split(" ");
            List<CharSequence> wordLists = new ArrayList<>();//单词分割集合
            for (String s1 : split) {
                wordLists.add(mLineText.subSequence(0,
                        mLineText.length() >= s1.length() + 1 ? s1.length() + 1 : s1.length()));
                // Unlike the justified version, the remainder is always advanced by the token plus
                // one space when available, so an empty token consumes one space.
                mLineText = mLineText.subSequence(mLineText.length() >= s1.length() + 1 ? s1.length() + 1 : s1.length(), mLineText.length());
            }
            for (int i = 0; i < wordLists.size(); i++) {
                CharSequence word = wordLists.get(i);
                // Uses the same test as the justified version to choose between drawing a chunk
                // whole and drawing it character by character.
                if (split.length != 1 && (!isContentHanZi(word) || i >= split.length - 1)) {//增加判断逻辑，免得误判包含中文较多的句子
                    float eachWordwidth = StaticLayout.getDesiredWidth(word, getPaint());
                    int backgroundColor = Color.TRANSPARENT;
                    if (word instanceof SpannableString) {
                        SpannableString ss = (SpannableString) word;
                        ForegroundColorSpan[] spans = ss.getSpans(0, ss.length(), ForegroundColorSpan.class);
                        BackgroundColorSpan[] bgspans = ss.getSpans(0, ss.length(), BackgroundColorSpan.class);
                        AbsoluteSizeSpan[] absSpans = ss.getSpans(0, ss.length(), AbsoluteSizeSpan.class);
                        StyleSpan[] styleSpans = ss.getSpans(0, ss.length(), StyleSpan.class);
                        if (spans.length > 0) {
                            ForegroundColorSpan span = spans[0];
                            getPaint().setColor(span.getForegroundColor());
                        } else {
                            getPaint().setColor(getCurrentTextColor());
                        }
                        if (bgspans.length > 0) {
                            BackgroundColorSpan mBackgroundColorSpan = bgspans[0];
                            backgroundColor = mBackgroundColorSpan.getBackgroundColor();
                        }
                        if (styleSpans.length > 0) {
                            getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                        } else {
                            getPaint().setTypeface(defaultTypeFace);
                        }
                    } else {
                        getPaint().setColor(getCurrentTextColor());
                    }
                    rectPaint.setColor(backgroundColor);//该字符的背景
                    // Backgrounds here extend below the baseline by 7px plus the font leading, and
                    // they end at the word's own width because there is no gap to cover.
                    canvas.drawRect(x, startLineY - getPaint().getTextSize() + 2, x + eachWordwidth, startLineY + 7 + getPaint().getFontMetricsInt().leading, rectPaint);
                    canvas.drawText(word, 0, word.length(), x, startLineY, getPaint());
                    x += (eachWordwidth);
                } else {
                    for (int j = 0; j < word.length(); j++) {
                        CharSequence character = word.subSequence(j, j + 1);
                        float eachWordwidth = StaticLayout.getDesiredWidth(character, getPaint());
                        int backgroundColor = Color.TRANSPARENT;
                        if (character instanceof SpannableString) {
                            SpannableString ss = (SpannableString) character;
                            ForegroundColorSpan[] spans = ss.getSpans(0, ss.length(), ForegroundColorSpan.class);
                            BackgroundColorSpan[] bgspans = ss.getSpans(0, ss.length(), BackgroundColorSpan.class);
                            AbsoluteSizeSpan[] absSpans = ss.getSpans(0, ss.length(), AbsoluteSizeSpan.class);
                            StyleSpan[] styleSpans = ss.getSpans(0, ss.length(), StyleSpan.class);
                            if (spans.length > 0) {
                                ForegroundColorSpan span = spans[0];
                                getPaint().setColor(span.getForegroundColor());
                            } else {
                                getPaint().setColor(getCurrentTextColor());
                            }
                            if (bgspans.length > 0) {
                                BackgroundColorSpan mBackgroundColorSpan = bgspans[0];
                                backgroundColor = mBackgroundColorSpan.getBackgroundColor();
                            }
                            if (styleSpans.length > 0) {
                                getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                            } else {
                                getPaint().setTypeface(defaultTypeFace);
                            }
                        } else {
                            getPaint().setColor(getCurrentTextColor());
                        }
                        rectPaint.setColor(backgroundColor);//该字符的背景
                        canvas.drawRect(x, startLineY - getPaint().getTextSize() + 2, x + eachWordwidth, startLineY + 7 + getPaint().getFontMetricsInt().leading, rectPaint);
                        canvas.drawText(character, 0, 1, x, startLineY, getPaint());
                        // Characters are placed edge to edge at their measured widths.
                        x += eachWordwidth;
                    }
                }
            }
        } else {//中文按字分割，利于掌握位移，单词则按单词分割绘制绘制
            for (int i = 0; i < lineText.length(); i++) {
                CharSequence character = lineText.subSequence(i, i + 1);
                int backgroundColor = Color.TRANSPARENT;
                if (character instanceof SpannableString) {
                    SpannableString ss = (SpannableString) character;
                    ForegroundColorSpan[] spans = ss.getSpans(0, ss.length(), ForegroundColorSpan.class);
                    BackgroundColorSpan[] bgspans = ss.getSpans(0, ss.length(), BackgroundColorSpan.class);
                    AbsoluteSizeSpan[] absSpans = ss.getSpans(0, ss.length(), AbsoluteSizeSpan.class);
                    StyleSpan[] styleSpans = ss.getSpans(0, ss.length(), StyleSpan.class);
                    if (spans.length > 0) {
                        ForegroundColorSpan span = spans[0];
                        getPaint().setColor(span.getForegroundColor());
                    } else {
                        getPaint().setColor(getCurrentTextColor());
                    }
                    if (bgspans.length > 0) {
                        BackgroundColorSpan mBackgroundColorSpan = bgspans[0];
                        backgroundColor = mBackgroundColorSpan.getBackgroundColor();
                    }
                    if (styleSpans.length > 0) {
                        getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                    } else {
                        getPaint().setTypeface(defaultTypeFace);
                    }
                } else {
                    getPaint().setColor(getCurrentTextColor());
                }
                float eachWordwidth = StaticLayout.getDesiredWidth(character, getPaint());
                Rect textBounds = new Rect();
                getPaint().getTextBounds(character.toString(), 0, character.length(), textBounds);
                rectPaint.setColor(backgroundColor);//该字符的背景
                // The rectangle is always drawn, so a transparent color leaves the area visually
                // unchanged.
                canvas.drawRect(x, startLineY - getPaint().getTextSize() + 2, x + eachWordwidth + s, startLineY + 7 + getPaint().getFontMetricsInt().leading, rectPaint);
                canvas.drawText(character, 0, character.length(), x, startLineY, getPaint());//这个更精确，一字一字显示
                x += (eachWordwidth + s);
            }
        }
    }

    /**
     * The value is only stored and takes effect on the next draw, since there is no invalidate
     * here; setInSideTypeFace also reads it for its fallback.
     */
    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    /**
     * The value is only stored and is read by onDraw on the next draw; nothing here triggers that
     * draw.
     */
    public void setInLanguage(boolean inLanguage) {
        isInLanguage = inLanguage;
    }

    @Override
    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    /**
     * False makes onDraw use TextView's normal drawing; the change shows on the next draw.
     */
    public void setNeedChange(boolean needChange) {
        this.needChange = needChange;
    }
}
