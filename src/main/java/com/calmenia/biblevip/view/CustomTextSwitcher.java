/*
 * Rotates a list of strings through a TextSwitcher on a timer, one line at a time, and reports
 * which entry is showing and which one was tapped. bindData stores the list and a text colour, and
 * startSwitch posts the first message. Each handled message puts the next entry into the
 * off-screen view, starts the timer again and advances mCurrentIndex. makeView builds the two
 * single-line TextViews the switcher alternates between, and the in and out animations can be
 * loaded from resource ids.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.AnimRes;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.List;

public class CustomTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private Context mContext;
    /**
     * The default interval in milliseconds (3 seconds), used until startSwitch supplies another.
     */
    private final long DEFAULT_TIME_SWITCH_INTERVAL = 3000;
    private long mTimeInterval = DEFAULT_TIME_SWITCH_INTERVAL;
    private List<String> mData;


    // 使用当前角标对数据大小求余来区分改取哪一个切换View
    private int mCurrentIndex = 0;
    // Whether switching was running when the view was detached, so it can continue on re-attach
    private boolean mResumeOnAttach = false;
    /**
     * Text colour for the switched views. Whichever of bindData or bindTextColor runs last sets
     * it.
     */
    int color_2 ;
    /**
     * 更新TextView的Handler
     */
    private final Handler mSwitchHandler = new Handler() {
        // Overrides dispatchMessage rather than handleMessage, so every message sent to this
        // handler performs one switch, whatever its what value.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            TextView nextView = (TextView) getNextView();
            // The colour is set on each view as it is switched in, because setFactory in the
            // constructor calls makeView before any colour is bound.
            nextView.setTextColor(color_2);
            // The index wraps with modulo: with 3 entries, counter values 0,1,2,3,4 show entries
            // 0,1,2,0,1. It is captured as final so each view's click reports the entry that view
            // shows.
            final int index = mCurrentIndex % mData.size();
            nextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onTextClick != null){
                        onTextClick.onClick(index);
                    }
                }
            });
            // The counter advances before the listener is told, so after entry 0 is shown the
            // listener receives 1.
            mCurrentIndex++;
            CustomTextSwitcher.this.setText(mData.get(index));
            // Clearing pending messages first keeps a single timer chain, even if startSwitch is
            // called again while switching is running.
            mSwitchHandler.removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, mTimeInterval);
            if(customTextListener != null){
                customTextListener.onChangPosition(mCurrentIndex);
            }
        }
    };



    public CustomTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.setFactory(this);
    }

    /**
     * 设置切换时入场动画
     */
    public CustomTextSwitcher setInAnimation(@AnimRes int resId) {
        Animation anim = AnimationUtils.loadAnimation(mContext, resId);
        setInAnimation(anim);
        return this;
    }

    /**
     * 设置切换时出场动画
     */
    public CustomTextSwitcher setOutAnimation(@AnimRes int resId) {
        Animation anim = AnimationUtils.loadAnimation(mContext, resId);
        setOutAnimation(anim);
        return this;
    }

    /**
     * 绑定数据
     */
    public CustomTextSwitcher bindData(List<String> data) {
        this.mData = data;
        Context context = getContext();
        PersonPre.getDark();
        // Resets the colour to the light grey resource; a later bindTextColor overrides it.
        color_2 = ContextCompat.getColor(context, R.color.text_gray_light);
        return this;
    }

    /**
     * 开始切换
     */
    public void startSwitch(long timeInterval) {
        mTimeInterval = timeInterval;
        // Throws before posting, so an empty or missing list never reaches the modulo in the
        // handler, where size 0 would divide by zero.
        if (mData == null || mData.size() == 0) {
            throw new RuntimeException("data is empty");
        }
        // The first entry appears at once; later ones follow every timeInterval milliseconds.
        mSwitchHandler.sendEmptyMessage(0);
    }

    @Override
    public View makeView() {
        // One line, cut with an ellipsis at the end, at size 14.
        TextView textView = new TextView(mContext);
        textView.setTextColor(color_2);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(14);
        return textView;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mResumeOnAttach) {
            mResumeOnAttach = false;
            mSwitchHandler.sendEmptyMessageDelayed(0, mTimeInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mResumeOnAttach = mSwitchHandler.hasMessages(0);
        mSwitchHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public CustomTextSwitcher bindTextColor(int color_2){
        this.color_2 = color_2;
        return this;
    }

    public interface OnTextClick {
        void onClick(int position);
    }

    /**
     * Receives the data index of the entry shown in the tapped view.
     */
    OnTextClick onTextClick;
    CustomTextListener customTextListener;

    public void setCustomTextListener(CustomTextListener customTextListener) {
        this.customTextListener = customTextListener;
    }

    public interface CustomTextListener{
        void onChangPosition(int position);
    }
    public CustomTextSwitcher setOnTextClick(OnTextClick onTextClick) {
        this.onTextClick = onTextClick;
        return this;
    }

}
