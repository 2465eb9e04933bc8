/*
 * Builds a two-part verse row by inflating view_layout_text into this RelativeLayout and keeping
 * references to its verse-number TextView (tv_vid) and its body TextView (layout_text). Callers
 * style the number through setTextColor, setTypeface and setLineSpacing, and size the body through
 * setTextSize. The body text arrives as a SpannableStringBuilder through addTextView or
 * setBibleText. Both views exist once the constructor has run, so every setter may be called right
 * after construction.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

/**
 * @Description 经文显示View
 */
public class BibleTextView extends RelativeLayout {
    int textSize;
    TextView layout_text, tv_vid;

    public BibleTextView(Context context) {
        this(context, null);
    }

    public BibleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here, so inflation and lookup of both TextViews happen
     * exactly once for any way the view is created.
     */
    public BibleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_layout_text, this);
        initView();
    }

    private void initView() {
        tv_vid = (TextView) findViewById(R.id.tv_vid);
        layout_text = (TextView) findViewById(R.id.layout_text);
    }

    /**
     * Affects only the verse number, not the body text.
     */
    public void setLineSpacing(int add, int multi) {
        tv_vid.setLineSpacing(add, multi);
    }

    public void setTextColor(int color) {
        tv_vid.setTextColor(color);
    }

    /**
     * Left-pads short numbers to three characters so numbers of different lengths line up, e.g.
     * "7" becomes "  7" and "12" becomes " 12". Three or more characters pass unchanged. The size
     * is read from PersonPre on every call, so a changed easy-mode setting applies the next time a
     * row is bound.
     */
    public void setVidText(String vid) {
        switch (vid.length()) {
            case 1:
                vid = "  " + vid;
                break;
            case 2:
                vid = " " + vid;
                break;
        }
        tv_vid.setText(vid);
        int pxVidSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
        tv_vid.setTextSize(pxVidSize);
    }

    public void addTextView(SpannableStringBuilder spanStr) {
        layout_text.setText(spanStr);
    }

    public void setTypeface(Typeface typeface, int style) {
        tv_vid.setTypeface(typeface, style);
    }

    public void setTypeface(Typeface typeface) {
        tv_vid.setTypeface(typeface);
    }

    //设置新的字体尺寸
    public void setTextSize(int size) {
        this.textSize = size;
        layout_text.setTextSize(size);
    }

    /**
     * Unlike addTextView, this also installs LinkMovementMethod so ClickableSpans inside the verse
     * text respond to taps.
     */
    public void setBibleText(SpannableStringBuilder spanStr) {
        layout_text.setText(spanStr);
        layout_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
