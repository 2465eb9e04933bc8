/*
 * A bottom popup with three non-looping wheels (year, month, day) for choosing a date. Builder
 * collects options over defaults, and build rejects a reversed year range. The constructor copies
 * the options and turns the preset date into wheel positions, and only then does initView build
 * and theme the wheels. Picking a year rebuilds the months and then the days, and picking a month
 * rebuilds the days. Every pick calls refresh, which reports to the listener only once confirm has
 * been pressed. Confirm reports the date and slides the popup out, while cancel or a tap outside
 * just slides it out.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bruce.pickerview.LoopListener;
import com.bruce.pickerview.LoopView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupDatePopWin extends PopupWindow implements View.OnClickListener{

    /**
     * Starts from the defaults set in its constructor; each setter stores one value and returns
     * the same builder for chaining, and build passes the whole builder to the popup's
     * constructor, which copies the fields once.
     */
    public  static  class  Builder{
        //可选参数
        private int minYear;//滚轮显示的最小年份
        private int maxYear;//滚轮显示的最大年份
        private int minMonth;//滚轮显示的最小月份
        private int minDay;//滚轮显示的最小日
        private String textCancel;//左边按钮的文字
        private String textConfirm;//右边按钮的文字
        private String dateChose;//默认选中的日期,格式"yyyy-MM-dd"
        private int colorCancel;//取消按钮的颜色
        private int colorConfirm;//确认按钮的颜色
        private int btnTextSize;//两个按钮的字体大小
        private int viewTextSize;//滚轮的字体大小
        private String endString;
        private String poptitle;
        /**
         * Passed straight to the day wheel's setVisibility, so the default 0 (View.VISIBLE) shows
         * it and View.GONE hides it.
         */
        private int picker_dayV;
        private OnDatePickedListener listener;
        private Context context;
        //设置默认的参数值
        public Builder(Context context, OnDatePickedListener listener){
            // The default range runs from the current year to 21 years later, e.g. 2024 to 2045,
            // which is 22 year rows; minDay keeps its field default 0, so no days are cut from the
            // first month.
            minYear = Calendar.getInstance().get(Calendar.YEAR);
            maxYear=Calendar.getInstance().get(Calendar.YEAR)+21;
            minMonth = 0;
            //默认最左按钮显示“取消”
            textCancel="Cancel";
            endString=null;
            textConfirm="Confirm";
            // The selection defaults to today, so the wheels open on the current date unless
            // dateChose is called.
            dateChose =getStrDate();
            //默认取消按钮字体颜色
            colorCancel= Color.parseColor("#999999");
            //默认确认按钮字体颜色
            colorConfirm= Color.parseColor("#303F9F");
            btnTextSize=16;
            viewTextSize=25;
            this.context = context;
            this.listener = listener;
        }

        /**
         * Formats the current time as yyyy-MM-dd in the device's time zone, the same pattern that
         * setSelectedDate parses back.
         */
        private String getStrDate() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date curDate = new Date(System.currentTimeMillis());
            return sdf.format(curDate);
        }

        public GroupDatePopWin build(){
            // Equal years are accepted and give a one-row year wheel; only a reversed range is
            // rejected, and the exception has no message.
            if (minYear > maxYear){
                throw  new IllegalArgumentException();
            }
            return new GroupDatePopWin(this);
        }

        /**
         * 设置最小显示的月份
         *
         * @param minMonth 最小显示月份
         * @return Builder
         */
        public Builder minMonth(int minMonth) {
            // Zero-based: 0 keeps January; 3 makes the first year's month wheel start at the label
            // 04.
            this.minMonth = minMonth;
            return  this;
        }
        /**
         * 设置最小显示的天
         *
         * @param minDay 最小显示的天
         * @return Builder
         */
        public Builder minDay(int minDay) {
            // Zero-based count of days dropped from the start of the first month row of the first
            // year: 9 makes that month begin at 10.
            this.minDay = minDay;
            return  this;
        }
        /**
         * 设置最小年份
         *
         * @param minYear 起始年份
         * @return Builder
         */
        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }
        /**
         * 设置最大年份
         *
         * @param maxYear 结束年份
         * @return Builder
         */
        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        /**
         * 设置取消按钮文案
         *
         * @param textCancel 取消按钮文案
         * @return Builder
         */
        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        /**
         * When non-null, this text is added as one extra row after the last year on the year
         * wheel.
         */
        public Builder endString(String text) {
            this.endString = text;
            return this;
        }

        public Builder popTitle(String text) {
            this.poptitle = text;
            return this;
        }

        /**
         * 设置确定按钮文案
         *
         * @param textConfirm 确定按钮文案
         * @return Builder
         */
        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        /**
         * 设置选中日期
         *
         * @param dateChose 格式yyyy-MM-dd
         * @return Builder
         */
        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }
        //设置左边按钮的颜色
        public Builder colorCancel(int colorCancel){
            this.colorCancel=colorCancel;
            return this;
        }
        //设置右边按钮的颜色
        public Builder colorConfirm(int colorConfirm){
            this.colorConfirm=colorConfirm;
            return this;
        }
        //设置两个按钮的字体大小
        public Builder btnTextSize(int btnTexSize){
            this.btnTextSize=btnTexSize;
            return this;
        }
        public Builder viewTextSize(int textSiz){
            this.viewTextSize=textSiz;
            return this;
        }
        /**
         * The value goes to View.setVisibility on the day wheel, so it is meant to be
         * View.VISIBLE, INVISIBLE or GONE.
         */
        public Builder popPickerDayV(int textSiz){
            this.picker_dayV=textSiz;
            return this;
        }
    }

    private static final int DEFAULT_MIN_YEAR = 1900;
    private int minYear;//最小的年份
    private int maxYear;//最大的年份
    private String textCancel;//左上角按钮的文字
    private String textConfirm;//右上角按钮的文字
    private Context mContext;
    private OnDatePickedListener mListener;
    /**
     * Stays null until confirm is pressed; refresh reports only through this field, so wheel moves
     * before then report nothing.
     */
    private OnDatePickedListener mListener_abtn;
    private int colorCancel;//左侧按钮的颜色
    private int colorConfirm;//右侧按钮的颜色
    private int btnTextsize;//两侧按钮文字的大小
    private int viewTextSize;//三个滚轮文字的大小
    private String poptitle="";
    private String endString = null;
    public LoopView yearLoopView, monthLoopView, dayLoopView;
    private TextView tv_pop_title;
    /**
     * These are row indexes into the current lists, not calendar values; refresh turns month and
     * day back into numbers by parsing the row labels.
     */
    private int yearPos = 0;//年滚轮的位置
    private int monthPos = 0;//月滚轮的位置
    private int dayPos = 0;//日滚轮的位置
    private int tempDayF =0;
    List<String> yearList = new ArrayList<>();
    List<String> monthList = new ArrayList<>();
    List<String> dayList = new ArrayList<>();
    int minDay = 0;
    int minMonth = 0;
    //两个按钮
    public TextView cancel_button;
    public TextView confirm_button;
    public RelativeLayout layout_body;
    public View pickerContainerV;
    public View contentView;

    /**
     * Fields are copied before setSelectedDate because it subtracts minYear, and setSelectedDate
     * runs before initView so that the init methods start the wheels on the chosen rows.
     */
    public GroupDatePopWin(Builder builder) {
        this.minYear = builder.minYear;
        this.maxYear=builder.maxYear;
        this.textCancel=builder.textCancel;
        this.textConfirm=builder.textConfirm;
        this.mContext=builder.context;
        mListener = builder.listener;
        this.colorCancel=builder.colorCancel;
        this.colorConfirm=builder.colorConfirm;
        this.btnTextsize=builder.btnTextSize;
        this.viewTextSize=builder.viewTextSize;
        this.endString = builder.endString;
        this.poptitle = builder.poptitle;
        this.tempDayF = builder.picker_dayV;
        this.minMonth = builder.minMonth;
        this.minDay = builder.minDay;
        this.setSelectedDate(builder.dateChose);
        initView();
    }
    /**
     * 同时初始化年月三个滚轮
     */
    private void initView() {

        // Inflated with no parent; the popup is sized to match the parent further down, so this
        // view covers the screen, with the picker container inside it.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_group_date_picker,null);
        cancel_button= (TextView) contentView.findViewById(R.id.cancel_button);

        confirm_button= (TextView) contentView.findViewById(R.id.confirm_button);
        confirm_button.setSelected(true);

        yearLoopView = (LoopView) contentView.findViewById(R.id.picker_year);
        monthLoopView = (LoopView) contentView.findViewById(R.id.picker_month);
        dayLoopView = (LoopView) contentView.findViewById(R.id.picker_day);
        pickerContainerV = contentView.findViewById(R.id.container_picker);

        //设置黑暗模式相关
        pickerContainerV.setBackground(ContextCompat.getDrawable(mContext,PersonPre.getDark()?R.drawable.top_radius_rect_333_dark:R.drawable.top_radius_rect_light));
        // Each themed resource is picked once from PersonPre.getDark while the popup is built, so
        // a theme change later does not restyle an existing popup.
        cancel_button.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_color_not_dark: R.color.text_color_not_light));
        cancel_button.setBackground(ContextCompat.getDrawable(mContext,PersonPre.getDark()?R.drawable.oval_stoke_gray_dark:R.drawable.oval_stoke_gray_light));
        confirm_button.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark: R.color.main_text_light));
        confirm_button.setBackground(ContextCompat.getDrawable(mContext,PersonPre.getDark()? R.drawable.plan_back_select_dark: R.drawable.plan_back_select_red));
        layout_body = (RelativeLayout) contentView.findViewById(R.id.layout_body);
        layout_body.setBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.bible_bg1_color_dark:R.color.bible_bg1_color_light));

        // All three wheels stop at their ends instead of wrapping, so the first and last rows act
        // as bounds.
        yearLoopView.setNotLoop();
        monthLoopView.setNotLoop();
        dayLoopView.setNotLoop();
        yearLoopView.setTextSize(18);
        monthLoopView.setTextSize(18);
        dayLoopView.setTextSize(18);

        yearLoopView.setColorGray(0xff999999);
        monthLoopView.setColorGray(0xff999999);
        dayLoopView.setColorGray(0xff999999);

        yearLoopView.setColorBlack(PersonPre.getDark()?0xff999999:0xff333333);
        monthLoopView.setColorBlack(PersonPre.getDark()?0xff999999:0xff333333);
        dayLoopView.setColorBlack(PersonPre.getDark()?0xff999999:0xff333333);

        dayLoopView.setVisibility(tempDayF);
        // A new year can change both the months offered and the day count (February in a leap
        // year), so months are rebuilt before days; refresh then reports only if confirm was
        // already pressed.
        yearLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                yearPos = item;
                initMonthPickerViews();
                initDayPickerView();
                refresh();
            }
        });

        // The month decides the day count, so only the day list is rebuilt.
        monthLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                monthPos = item;
                initDayPickerView();
                refresh();
            }
        });

        dayLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                dayPos = item;
                refresh();
            }
        });

        // Order matters: the month list depends on yearPos, and the day list depends on both
        // yearPos and monthPos.
        initYearPickerViews();
        initMonthPickerViews();
        initDayPickerView();

        cancel_button.setOnClickListener(this);
        confirm_button.setOnClickListener(this);

        // Taps that reach the full-screen content view, rather than a child that handles them,
        // dismiss the popup just like cancel.
        contentView.setOnClickListener(this);
        this.setTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.FadeInPopWin);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The full-screen size is what lets the content view catch taps around the picker.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }
    private void initYearPickerViews() {
        // Inclusive range: 2024 to 2045 gives 22 rows labelled 2024, 2025 and so on; yearList is
        // appended to, not replaced, so this runs once.
        int yearCount = (maxYear - minYear) +1;
        for (int i = 0; i < yearCount; i++) {
            yearList.add(format2LenStr(minYear + i));
        }
        if(endString!=null){
            yearList.add(endString);
        }
        // The cast works because yearList is created as an ArrayList.
        yearLoopView.setArrayList((ArrayList<String>) yearList);
        yearLoopView.setInitPosition(yearPos);
    }

    private void initMonthPickerViews() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so on the last year a curMonth of 4 (May) yields the
        // labels 01 to 05.
        int curMonth = calendar.get(Calendar.MONTH);

        // A fresh list is made on each call, so refresh reads labels that match the wheel now
        // shown.
        monthList = new ArrayList<>();
        // The last year stops at the current month, the first year starts at minMonth, and other
        // years get all twelve; when minYear equals maxYear the first branch wins and minMonth is
        // not applied.
        if ((minYear + yearPos) == maxYear) {
            for (int i = 0; i <= curMonth; i++) {
                monthList.add(format2LenStr(i+1));
            }
        } else if ((yearPos +minYear) == minYear) {
            for (int i = minMonth; i < 12; i++) {
                monthList.add(format2LenStr(i+1));
            }
        } else {
            for (int i = 0; i < 12; i++) {
                monthList.add(format2LenStr(i+1));
            }
        }

        if (monthPos >= monthList.size()) {
            monthPos = monthList.size() - 1;
        }
        monthLoopView.setArrayList((ArrayList<String>) monthList);
        monthLoopView.setInitPosition(monthPos);

    }


    private void initDayPickerView() {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, so the date becomes day 1 of the set year and month, and
        // getActualMaximum gives that month's length; the month is read from the selected row's
        // label, so year 2024 with February selected gives 29.
        calendar.clear();
        dayList = new ArrayList<>();
        calendar.set(Calendar.YEAR, minYear + yearPos);
        calendar.set(Calendar.MONTH, Integer.parseInt(monthList.get(monthPos)) - 1);
        int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // minMonth + monthPos equals minMonth exactly when monthPos is 0, so days are cut only on
        // the first row of the first year; minDay 9 in a 30-day month leaves labels 10 to 30,
        // which is 21 rows.
        if ((minYear + yearPos) == minYear && (minMonth + monthPos) == minMonth) {
            for (int i = minDay; i < dayCount; i++) {
                dayList.add(format2LenStr(i+1));
            }
        }else {
            for (int i = 0; i < dayCount; i++) {
                dayList.add(format2LenStr(i+1));
            }
        }
        dayLoopView.setArrayList((ArrayList<String>) dayList);
        // dayPos is already a row of the current list; it is kept within the rebuilt list.
        if(dayPos >= dayList.size()) {
            dayPos = dayList.size() - 1;
        }
        dayLoopView.setInitPosition(dayPos);
    }

    /**
     * Empty or unparsable input leaves all three positions unchanged; the method sets only the
     * position fields and does not rebuild the wheels itself.
     */
    public void setSelectedDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            long time = getLongFromyyyyMMdd(date);
            Calendar selectCal = Calendar.getInstance(Locale.CHINA);
            Calendar nowCal = Calendar.getInstance(Locale.CHINA);
            if (time != -1) {
                selectCal.setTimeInMillis(time);

                // With minYear 2024, 2025-03-15 gives yearPos 1 and dayPos 14 (day of month minus
                // one, less minDay on the first month row of the first year); monthPos is the
                // month's row, less minMonth on the first year, e.g. 2 for March.
                yearPos = selectCal.get(Calendar.YEAR)-minYear;
                monthPos = selectCal.get(Calendar.MONTH) - ((yearPos == 0 && minYear != maxYear) ? minMonth : 0);
                dayPos = selectCal.get(Calendar.DATE)-1 - ((yearPos == 0 && monthPos == 0) ? minDay : 0);

            }
        }
    }
    /**
     * Shows the popup at the bottom of the activity's decor view, then slides the picker container
     * up from one own height below over 400 ms; a null activity does nothing.
     */
    public void showPopWin(Activity activity) {
        if (null != activity) {
            TranslateAnimation trans = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);

            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            pickerContainerV.startAnimation(trans);
        }
    }
    /**
     * Same slide-in as showPopWin, but placed in the window of the given view; a null view does
     * nothing.
     */
    public void showPopWinLayout(View activity) {
        if (null != activity) {
            TranslateAnimation trans = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            showAtLocation(activity, Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            pickerContainerV.startAnimation(trans);
        }
    }
    /**
     * Slides the container down by its own height over 400 ms and calls dismiss only in
     * onAnimationEnd, so the window stays until the slide has finished.
     */
    public void dismissPopWin() {
        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        trans.setDuration(400);
        trans.setInterpolator(new AccelerateInterpolator());
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pickerContainerV.startAnimation(trans);
    }
    /**
     * Gets the year, the 1-based month and the day as numbers, plus the same date as a yyyy-MM-dd
     * string.
     */
    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }
    @Override
    public void onClick(View v) {
        // Outside taps and cancel close the popup without reporting.
        if (v == contentView || v == cancel_button) {
            dismissPopWin();
        } else if (v == confirm_button) {
            // Setting this field first is what lets refresh report, so confirm delivers the
            // wheels' current date before the slide-out starts.
            mListener_abtn=mListener;
            refresh();
            dismissPopWin();
        }
    }
    private void refresh() {
        if (mListener_abtn != null) {
            // The year is worked out from yearPos, while month and day are parsed from the row
            // labels, so the minMonth and minDay offsets are already included: with minMonth 3,
            // monthPos 0 gives month 4.
            int year = minYear + yearPos;
            int month = Integer.parseInt(monthList.get(monthPos));
            int day = Integer.parseInt(dayList.get(dayPos));
            StringBuffer sb = new StringBuffer();
            // For example, 2025, 3 and 7 give 2025-03-07; the year itself is not padded.
            sb.append(String.valueOf(year)).append("-")
                    .append(format2LenStr(month)).append("-")
                    .append(format2LenStr(day));

            mListener_abtn.onDatePickCompleted(year, month, day, sb.toString());

        }
    }
    /**
     * Returns epoch milliseconds at midnight of that date in the default time zone, or -1 when the
     * text does not parse, after printing the stack trace.
     */
    public long getLongFromyyyyMMdd(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (null != date) {
            return date.getTime();
        }
        return -1;
    }

    /**
     * Pads to two characters only below 10: 7 gives 07, while 12 gives 12.
     */
    public String format2LenStr(int num) {
        return (num < 10) ? "0" + num : String.valueOf(num);
    }

    /**
     * Rounds half up: 15 sp at a scaledDensity of 1.5 is 22.5, and adding 0.5 gives 23.
     */
    public int spToPx(Context context, int sp) {
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }

}
