/*
 * A TextView that gives pressed feedback by changing its text alpha, tinting its background, or
 * both, depending on a filtration mode read from XML. The mode defaults to text only. The view
 * remembers the last text color set while it was not pressed as the default color. setPressed
 * derives the pressed look from that default and restores it on release, and the setTextColor
 * overrides keep the stored default in step.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

public class TextFilterView extends AppCompatTextView {

    private static final int FILTRATION_BOTH = 0;
    private static final int FILTRATION_TEXT = 1;
    private static final int FILTRATION_BACKGROUND = 2;
    /**
     * The color restored on release and used to derive the pressed alpha. It is updated only by
     * the constructor and by setTextColor calls made while the view is not pressed.
     */
    private int mDefaultColor;
    /**
     * Takes one of the FILTRATION_* values: 0 for both, 1 for text only, 2 for background only.
     */
    private int mFiltration;

    public TextFilterView(Context context) {
        this(context, null);
    }

    public TextFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 设置初始颜色
        this.setDefaultColor(this.getCurrentTextColor());

        TypedArray styled = this.getContext()
                .obtainStyledAttributes(attrs, R.styleable.TextFilterView);
        // The mode is read before any press can happen; when the attribute is absent,
        // FILTRATION_TEXT applies.
        this.setFiltration(styled.getInt(R.styleable.TextFilterView_textFiltration,
                FILTRATION_TEXT));
        styled.recycle();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // 预览时不处理颜色
        if (this.isInEditMode()) {
            return;
        }
        final int filtration = this.getFiltration();

        if (filtration == FILTRATION_BOTH || filtration == FILTRATION_BACKGROUND) {
            // 当前背景
            Drawable background = this.getBackground();
            if (background != null) {
                if (pressed) {
                    // MULTIPLY darkens the background with a grey in dark mode and a light grey
                    // otherwise; releasing clears the filter.
                    background.setColorFilter(PersonPre.getDark()?0xff666666:0xfff0eff4, PorterDuff.Mode.MULTIPLY);
                } else {
                    background.clearColorFilter();
                }
            }
        }

        if (filtration == FILTRATION_BOTH || filtration == FILTRATION_TEXT) {
            // 如果选中
            if (pressed) {
                int alpha = Color.alpha(this.getDefaultColor());
                // 透明度低于一半时加倍, 否则减半
                if (alpha < Color.alpha(0x80ffffff)) {
                    alpha *= 2;
                } else {
                    alpha /= 2;
                }

                // These bounds keep the result within 0 to 255.
                int heightColor = Color.alpha(0xffffffff);
                int lowColor = Color.alpha(0x00000000);
                if (alpha > heightColor) {
                    alpha = heightColor;
                } else if (alpha < lowColor) {
                    alpha = lowColor;
                }

                // 按下时的颜色
                int color = ColorStateList.valueOf(this.getDefaultColor()).withAlpha(alpha).getDefaultColor();
                // super.setTextColor is called directly here, because this class's setTextColor
                // override ignores calls while the view is pressed.
                super.setTextColor(color);
            } else {
                // 正常颜色
                super.setTextColor(this.getDefaultColor());
            }
        }
    }

    @Override
    public void setTextColor(int color) {
        final int filtration = this.getFiltration();
        if (filtration == FILTRATION_BOTH || filtration == FILTRATION_TEXT) {
            // 当Text拦截时, 不允许设置Text颜色(按下时)
            if (this.isPressed()) {
                return;
            }

            super.setTextColor(color);
            // 复写后设置默认值
            this.setDefaultColor(this.getCurrentTextColor());

        } else {
            super.setTextColor(color);
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        final int filtration = this.getFiltration();
        if (filtration == FILTRATION_BOTH || filtration == FILTRATION_TEXT) {
            // 当Text拦截时, 不允许设置Text颜色(按下时)
            if (this.isPressed()) {
                return;
            }

            // For a ColorStateList, the default becomes whichever color the list resolves to for
            // the current state.
            super.setTextColor(colors);
            // 复写后设置默认值
            this.setDefaultColor(this.getCurrentTextColor());

        } else {
            super.setTextColor(colors);
        }
    }

    /**
     * 设置默认的颜色
     * @param defaultColor defaultColor
     */
    private void setDefaultColor(int defaultColor) {
        this.mDefaultColor = defaultColor;
    }

    /**
     * 获取默认的颜色
     * @return defaultColor
     */
    public int getDefaultColor() {
        return mDefaultColor;
    }

    /**
     * @return 过滤方式
     */
    public int getFiltration() {
        return mFiltration;
    }

    /**
     * @param filtration 设置过滤方式
     */
    public void setFiltration(int filtration) {
        this.mFiltration = filtration;
    }
}
