/*
 * Lays out a verse row as a verse-number view beside a body text view. The body takes spannable
 * text with LinkMovementMethod so clickable spans respond. The number's text size is derived from
 * the stored textSize, so setTextSize must be called before setVidText or setVidText2. Before
 * that, textSize is 0 and the number gets size 0.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

public class SgTextView extends RelativeLayout {
    TextView tv_vid,tv_body,tv_vid2;
    public SgTextView(Context context) {
        this(context, null);
    }

    int textSize;
    public SgTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates view_layout_sg into this RelativeLayout, so initView can find the child views.
        inflater.inflate(R.layout.view_layout_sg,this);
        initView();

    }

    private void initView(){
        tv_vid=findViewById(R.id.tv_vid);
        tv_body=findViewById(R.id.tv_body);
        tv_vid2=findViewById(R.id.tv_vid2);
    }
    /**
     * Applies only to the number and body views.
     */
    public void setLineSpacing(int add,int mult){
        tv_vid.setLineSpacing(add,mult);
        tv_body.setLineSpacing(add,mult);
    }

    public void setTextColor(int color){
        tv_body.setTextColor(color);
        tv_vid.setTextColor(color);
    }

    /**
     * LinkMovementMethod is what makes taps on ClickableSpans in the builder reach their handlers.
     */
    public void setText(SpannableStringBuilder builder) {
        tv_body.setText(builder);
        tv_body.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sets the number view's width to the given value, replacing its layout params. This fixes the
     * width of the number column so body lines start at the same place.
     */
    public void setLayoutMargin(int paddingLeft) {
        LinearLayout.LayoutParams vidParams = new LinearLayout.LayoutParams(paddingLeft, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_vid.setLayoutParams(vidParams);
    }

    /**
     * A number equal to lastText is hidden with INVISIBLE, so it keeps its width and the body
     * stays aligned. When verse numbers are turned off, the number is also INVISIBLE. The size
     * starts at twice textSize and shrinks with digit count. Example: textSize 18 gives 36; one or
     * two digits give (int)(36/2.5)=14; three digits give 12; four or more stay 36.
     */
    public void setVidText(String text, String lastText) {
        if (PersonPre.getIsVerseNumShow()) {
            tv_vid.setText(text);
            if (text.equals(lastText)) {
                tv_vid.setVisibility(INVISIBLE);
            } else {
                tv_vid.setVisibility(VISIBLE);
            }
        } else {
            tv_vid.setVisibility(INVISIBLE);
        }
        int size = 2 * textSize;
        if (text.length() == 1) {
            size = (int) (size / 2.5);
        }
        if (text.length() == 2) {
            size = (int) (size / 2.5);
        }
        if (text.length() == 3) {
            size = size / 3;
        }
        tv_vid.setTextSize(size);
    }

    /**
     * Same as setVidText except that two-digit numbers are divided by 3. Example: with textSize
     * 18, "12" gets 12 here instead of 14.
     */
    public void setVidText2(String text, String lastText) {
        if (PersonPre.getIsVerseNumShow()) {
            tv_vid.setText(text);
            if (text.equals(lastText)) {
                tv_vid.setVisibility(INVISIBLE);
            } else {
                tv_vid.setVisibility(VISIBLE);
            }
        } else {
            tv_vid.setVisibility(INVISIBLE);
        }
        int size = 2 * textSize;
        if (text.length() == 1) {
            size = (int) (size / 2.5);
        }
        if (text.length() == 2) {
            size = size / 3;
        }
        if (text.length() == 3) {
            size = size / 3;
        }
        tv_vid.setTextSize(size);
    }

    /**
     * Stores the size for later number sizing. The number view itself is not resized until the
     * next setVidText or setVidText2 call.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        tv_body.setTextSize(size);
    }

    /**
     * Number and body get the same typeface.
     */
    public void setTypeface(Typeface numFont) {
        tv_body.setTypeface(numFont);
        tv_vid.setTypeface(numFont);
    }
    public void setVidTextColor(int color){
        tv_vid.setTextColor(color);
    }


    public TextView getTv_body() {
        return tv_body;
    }
}
