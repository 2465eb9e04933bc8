/*
 * A title bar that inflates view_title into itself and sets up its background, back icon, title,
 * and two optional right-hand images and texts from TitleView XML attributes. Clicking the back
 * icon finishes the activity passed in through setBaseActivity, and does nothing until one is set.
 * Getters expose the child views so screens can attach their own listeners or change them after
 * inflation.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;

public class TitleView extends LinearLayout {
    /**
     * Set from outside, and may be null. The back button checks it before calling finish.
     */
    HttpBaseActivity baseActivity;

    public void setBaseActivity(HttpBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    private LinearLayout layout_body;
    private AppCompatImageView img_back;
    private AppCompatImageView img_right1;
    private AppCompatImageView img_right2;
    private AppCompatTextView tv_right1;
    private AppCompatTextView tv_right2;
    private TextView tv_title;

    public TitleView(Context context) {
        this(context, null);

    }

    public TitleView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this view, and
        // findViewById in initView can find them.
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
        initView(context.obtainStyledAttributes(attrs, R.styleable.TitleView));
    }

    private void initView(TypedArray typedArray) {
        layout_body = (LinearLayout) findViewById(R.id.layout_body);
        img_back = (AppCompatImageView) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        img_right1 = (AppCompatImageView) findViewById(R.id.img_right1);
        img_right2 = (AppCompatImageView) findViewById(R.id.img_right2);
        tv_right1 = (AppCompatTextView) findViewById(R.id.tv_right1);
        tv_right2 = (AppCompatTextView) findViewById(R.id.tv_right2);

        img_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (baseActivity != null){
                    baseActivity.finish();
                }
            }
        });
        // Walking getIndexCount and getIndex visits only the attributes actually set, so views
        // keep their layout defaults for anything that is left out.
        for (int i = 0, n = typedArray.getIndexCount(); i < n; i++) {
            int attr = typedArray.getIndex(i);
            initAttrs(typedArray, attr);
        }
        typedArray.recycle();
    }

    private void initAttrs(TypedArray typedArray, int attr) {
        if (attr == R.styleable.TitleView_layoutBackground) {
            Drawable bg = typedArray.getDrawable(attr);
            layout_body.setBackground(bg);
        }

        // A resource id of 0 is the fallback passed to getResourceId when this attribute cannot
        // supply one.
        if (attr == R.styleable.TitleView_leftImageSrc) {
            int res = typedArray.getResourceId(attr, 0);
            img_back.setImageResource(res);
        }
        if (attr == R.styleable.TitleView_leftImageVisibility) {
            int bg = typedArray.getInt(attr, 0);
            // The values 0, 1 and 2 map to VISIBLE, INVISIBLE and GONE; any other value leaves the
            // visibility as it is.
            switch (bg) {
                case 0:
                    img_back.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    img_back.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    img_back.setVisibility(View.GONE);
                    break;
            }
        }
        if (attr == R.styleable.TitleView_title) {
            CharSequence title = typedArray.getText(attr);
            tv_title.setText(title);
        }

        // Each right-hand image or text is made visible only when its attribute is present.
        // Without the attribute, it keeps whatever visibility the inflated layout gives it.
        if (attr == R.styleable.TitleView_rightImg1) {
            img_right1.setVisibility(View.VISIBLE);
            int res = typedArray.getResourceId(attr, 0);
            img_right1.setImageResource(res);
        }
        if (attr == R.styleable.TitleView_rightImg2) {
            img_right2.setVisibility(View.VISIBLE);
            int res = typedArray.getResourceId(attr, 0);
            img_right2.setImageResource(res);
        }
        if (attr == R.styleable.TitleView_rightText1) {
            tv_right1.setVisibility(View.VISIBLE);
            CharSequence res = typedArray.getText(attr);
            tv_right1.setText(res);
        }
        if (attr == R.styleable.TitleView_rightText2) {
            tv_right2.setVisibility(View.VISIBLE);
            CharSequence res = typedArray.getText(attr);
            tv_right2.setText(res);
        }
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Replaces the background, including any set earlier from layoutBackground.
     */
    public void setBgColor(ColorDrawable color) {
        layout_body.setBackground(color);
    }

    /**
     * Callers can use this to replace the click listener, which otherwise finishes baseActivity.
     */
    public AppCompatImageView getImg_back() {
        return img_back;
    }

    public AppCompatImageView getImg_right1() {
        return img_right1;
    }

    public AppCompatImageView getImg_right2() {
        return img_right2;
    }

    public LinearLayout getLayout_body() {
        return layout_body;
    }

    public AppCompatTextView getTv_right1() {
        return tv_right1;
    }

    public AppCompatTextView getTv_right2() {
        return tv_right2;
    }

    public TextView getTv_title() {
        return tv_title;
    }
}
