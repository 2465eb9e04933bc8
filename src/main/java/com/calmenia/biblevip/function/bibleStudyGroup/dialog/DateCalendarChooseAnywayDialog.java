/*
 * Shows a bottom-anchored dialog that lists twelve month grids, starting at the month of a minimum
 * date, in which the user picks a start day and then an end day. Tapping the start or end frame
 * sets chooseTab, which decides whether the next tapped day becomes startDay or endDay; picking a
 * start moves the tab to end by itself. Each outer row builds its own seven-column grid in
 * convert, and every selection change refreshes the outer adapter so that all grids redraw the
 * highlighted range. setMinDate must run before the dialog is shown, since it builds the month
 * list and both adapters; confirm hands startDay and endDay to the listener.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.DateChooseDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class DateCalendarChooseAnywayDialog extends Dialog {

    HttpBaseActivity activity;
    Date minDate;
    private int year;
    private int month;
    long minDay;
    /**
     * Must be set before confirm is tapped, because the confirm handler calls it directly.
     */
    OnTimeClickListener onTimeClickListener;
    private List<DateChooseDto> calendarList;
    CommonRecyclerAdapter adapter;
    RecyclerView recycler_view;
    FrameLayout layout_start;
    FrameLayout layout_end;
    /**
     * 0 means the next tapped day sets startDay and 1 means it sets endDay; selectTab mirrors this
     * onto the two frames' selected state.
     */
    int chooseTab = 0;
    /**
     * Day values come from Tools.getTimeNoeEpochDay and are compared directly with each cell's
     * value; endDay 0 means no end is chosen, so only the cell equal to startDay is highlighted.
     */
    long startDay;
    long endDay;

    public DateCalendarChooseAnywayDialog(HttpBaseActivity activity) {
        super(activity, R.style.BottomSheetDialog);
        this.activity = activity;
        initDailog();
        // The window is full width and 550dp tall, pinned to the bottom of the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(550));
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initDailog(){
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bible_calendar_choose_anyway, null);
        setContentView(view);
        SkinManager.getInstance().injectSkin(view);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever range is current; endDay is still 0 if no valid end was picked.
                onTimeClickListener.onConfirm(startDay, endDay);
                dismiss();
            }
        });
        layout_start = view.findViewById(R.id.layout_start);
        layout_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTab = 0;
                selectTab();
            }
        });
        layout_end = view.findViewById(R.id.layout_end);
        layout_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTab = 1;
                selectTab();
            }
        });
        recycler_view = view.findViewById(R.id.recycler_view);
        ((LinearLayout)view.findViewById(R.id.calendar_container)).setBackgroundResource(PersonPre.getDark()?R.drawable.edit_back_dark:R.drawable.edit_back_light);
        view.findViewById(R.id.view_line1).setBackgroundColor(ContextCompat.getColor(activity, PersonPre.getDark()?R.color.line_dark_f2_4c:R.color.line_dark_f2));
        ((TextView)view.findViewById(R.id.tv_sunday)).setTextColor(ContextCompat.getColor(activity, PersonPre.getDark()?R.color.bible_color_dark:R.color.bible_color_red));
        // Applies the initial chooseTab of 0, so the start frame shows as selected when the dialog
        // opens.
        selectTab();
    }

    private void selectTab(){
        layout_start.setSelected(chooseTab == 0);
        layout_end.setSelected(chooseTab == 1);
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        // startDay defaults to the minimum day, so confirming without any tap returns the minimum
        // day as start and 0 as end.
        this.startDay = this.minDay = Tools.getTimeNoeEpochDay(minDate.getTime());
        initCalendar();
        // Outer list with one row per month entry; each row rebuilds a fresh inner grid adapter
        // every time it is bound, which is how notifyDataSetChanged redraws the highlighting.
        adapter = new CommonRecyclerAdapter<DateChooseDto>(activity, calendarList, R.layout.fragment_plan_date_recycler){
            @Override
            public void convert(ViewHolder holder, DateChooseDto bean, int position) {
                TextView tv_title = holder.getView(R.id.tv_title);
                RecyclerView recycler_data = holder.getView(R.id.recycler_data);
                int year = bean.getYear();
                int month = bean.getMonth();
                // getMonthLastDay reads the year field for February
                DateCalendarChooseAnywayDialog.this.year = year;
                tv_title.setText(activity.getString(R.string.num_of_date,year, month));
                List<DateChooseDto> data = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                // The DTO month is 1-based while Calendar months are 0-based, hence month - 1.
                calendar.set(year, month - 1, 1, 0, 0);
                // changeWeek returns its argument unchanged, so weekDay is Calendar's 1 (Sunday)
                // to 7 (Saturday) and the grid's first column is Sunday.
                int weekDay = changeWeek(calendar.get(Calendar.DAY_OF_WEEK));
                if (weekDay == 1) {
                    for (int i = 1; i <= getMonthLastDay(month); i++) {
                        data.add(new DateChooseDto(i, month, year));
                    }
                } else {
                    // weekDay - 1 cells from the previous month fill the row before day 1; here
                    // nextMonth and nextYear hold that preceding month. Example: a month starting
                    // on Wednesday gives weekDay 4 and padding 3; if the previous month has 30
                    // days, start = 30 - 4 + 2 = 28, so cells 28, 29 and 30 come before day 1.
                    int paddingCount = weekDay - 1;
                    int nextMonth = month == 1 ? 12 : month - 1;
                    int nextYear = month == 1 ? year - 1 : year;
                    int start = getMonthLastDay(nextMonth) - weekDay + 2;
                    for (int i = 0; i < paddingCount; i++) {
                        data.add(new DateChooseDto(i + start, nextMonth, nextYear));
                    }
                    for (int i = 1; i <= getMonthLastDay(month); i++) {
                        data.add(new DateChooseDto(i, month, year));
                    }
                }
                // Pads the last row with days of the following month so the list length is a
                // multiple of 7. Example: 3 padding cells plus 30 days is 33, so fillCount = 7 - 5
                // = 2 and the list reaches 35.
                if(data.size() % 7 != 0){
                    int nextMonth = (month == 12 ? 1 : month + 1);
                    int nextYear = (month == 12? (year + 1): year);
                    int fillCount = 7 - data.size() % 7;
                    for (int i = 1; i <= fillCount; i++) {
                        data.add(new DateChooseDto(i, nextMonth, nextYear));
                    }
                }
                recycler_data.setAdapter(new CommonRecyclerAdapter<DateChooseDto>(activity, data, R.layout.item_date_grid) {
                    @Override
                    public void convert(ViewHolder holder, DateChooseDto bean, int position) {
                        TextView dateText = holder.getView(R.id.date_text);
                        ImageView dateStatueImg = holder.getView(R.id.date_statue);
                        dateText.setText(String.valueOf(bean.getDate()));
                        if(month != bean.getMonth()){//只显示本月的日期
                            // INVISIBLE keeps the cell occupying its grid slot, so the remaining
                            // days stay under the right weekday columns.
                            holder.itemView.setVisibility(View.INVISIBLE);
                            dateText.setVisibility(View.GONE);
                            dateStatueImg.setVisibility(View.GONE);
                        }else {
                            // A fresh Calendar set to the cell's year, month and date gives the
                            // day value that is compared with startDay, endDay and minDay.
                            Calendar calendarN = Calendar.getInstance();
                            calendarN.set(Calendar.YEAR, bean.getYear());
                            calendarN.set(Calendar.MONTH, bean.getMonth() - 1);
                            calendarN.set(Calendar.DAY_OF_MONTH, bean.getDate());
                            long day = Tools.getTimeNoeEpochDay(calendarN.getTime().getTime());
                            dateStatueImg.setVisibility(View.GONE);
                            if (calendarN.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()? R.color.select_dark: R.color.select_light));
                            } else {
                                dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()? R.color.main_text_dark: R.color.main_text_light));
                            }
                            // With no end chosen, only the start cell is highlighted; otherwise
                            // every day from startDay through endDay inclusive is highlighted.
                            if(endDay == 0){
                                if(startDay == day){
                                    dateText.setBackgroundResource(PersonPre.getDark()?R.drawable.date_select_back_only_select_dark:UIUtils.getResId(mContext, "date_select_back_only_select_" + PersonPre.getStyleColor()));
                                }else {
                                    dateText.setBackgroundResource(R.color.transparent);
                                }
                            }else {
                                if(day >= startDay && day <= endDay){
                                    dateText.setBackgroundResource(PersonPre.getDark()?R.drawable.date_select_back_only_select_dark:UIUtils.getResId(mContext, "date_select_back_only_select_" + PersonPre.getStyleColor()));
                                }else {
                                    dateText.setBackgroundResource(R.color.transparent);
                                }
                            }
                            // The grey is applied after the weekday colour, so it replaces both
                            // the Sunday and the normal colour for days before minDay.
                            if(day < minDay){
                                dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()? R.color.text_gray_dark: R.color.text_gray_light));
                            }
                            dateText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Earlier days only show a tip and leave the selection
                                    // unchanged.
                                    if(day < minDay){
                                        activity.showTipsId(R.string.before_today_cannot);
                                    }else {
                                        // On the start tab, the tap sets startDay and switches to
                                        // the end tab, so two taps in a row choose a range.
                                        if(chooseTab == 0){
                                            startDay = day;
                                            if(endDay < day){
                                                endDay = 0;
                                            }
                                            chooseTab = 1;
                                            selectTab();
                                        }else {
                                            // An end earlier than the start clears endDay to 0
                                            // instead of swapping the two, which falls back to the
                                            // single-start highlight; the tab stays on end.
                                            if(day < startDay){
                                                endDay = 0;
                                            }else {
                                                endDay = day;
                                            }
                                        }
                                        // Refreshes the outer adapter, which rebinds every month
                                        // row and recreates its inner grid, so the highlights
                                        // update across all months.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                });
                // Seven columns, one per weekday, starting with Sunday.
                recycler_data.setLayoutManager(new GridLayoutManager(activity, 7));
            }
        };
        recycler_view.setAdapter(adapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Fills calendarList with twelve consecutive months starting at minDate's month and rolls the
     * year over after December; a minDate in November of year Y yields Y-11, Y-12, then months 1
     * to 10 of Y+1.
     */
    private void initCalendar() {
        calendarList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(minDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        for (int i = 0; i < 12; i++) {
            DateChooseDto dto = new DateChooseDto();
            dto.setYear(year);
            dto.setMonth(month);
            calendarList.add(dto);
            month++;
            if(month>12){
                year +=1;
                month = 1;
            }
        }
    }

    /**
     * Returns the number of days in a 1-based month. February follows the Gregorian rule: a year
     * divisible by 4 is a leap year unless it is divisible by 100 but not by 400, so a century
     * year not divisible by 400 gives 28.
     */
    private int getMonthLastDay(int month){
        switch (month){
            case 1:
            case 3:
            case 5:
            case 10:
            case 12:
            case 7:
            case 8:
                return 31;
            case 2:
                if(year % 100 == 0){
                    return year % 400 == 0 ? 29 : 28;
                }
                return year % 4 == 0 ? 29 : 28;
            default:
                return 30;
        }
    }

    /**
     * Maps every Calendar weekday constant to itself and returns any other value unchanged, so the
     * result always equals w.
     */
    private int changeWeek(int w){
        switch (w){
            case Calendar.SUNDAY:
                return Calendar.SUNDAY;
            case Calendar.MONDAY:
                return Calendar.MONDAY;
            case Calendar.TUESDAY:
                return Calendar.TUESDAY;
            case Calendar.WEDNESDAY:
                return Calendar.WEDNESDAY;
            case Calendar.THURSDAY:
                return Calendar.THURSDAY;
            case Calendar.FRIDAY:
                return Calendar.FRIDAY;
            case Calendar.SATURDAY:
                return Calendar.SATURDAY;
        }
        return w;
    }

    public void setOnTimeClickListener(OnTimeClickListener onTimeClickListener) {
        this.onTimeClickListener = onTimeClickListener;
    }

    public interface OnTimeClickListener{
        void onConfirm(long start, long end);
    }
}
