/*
 * Shows a bottom sheet with a paged month calendar for picking one day that is no earlier than a
 * minimum date. setMinDate builds twelve month entries and installs a pager adapter whose pages
 * are built by getPageView; each page gets its own grid adapter, stored in map under its page
 * position. Tapping an allowed day stores it in selectDay and redraws that grid, and switching
 * pages refreshes the newly shown grid so it reflects the shared selectDay. setMinDate must run
 * before show, and confirm passes selectDay to the listener.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.DateChooseDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DateCalendarChooseDialog {

    HttpBaseActivity activity;
    BottomSheetDialog dialog;
    ViewPager planDatePager;
    Date minDate;
    /**
     * These are scratch fields set by getPageView for the page being built; getMonthLastDay reads
     * year when it handles February.
     */
    private int year;
    private int month;
    long minDay;
    /**
     * Holds the selected day value from Tools.getTimeNoeEpochDay; it stays 0 until an allowed cell
     * is tapped, and confirm passes that 0 in that case.
     */
    long selectDay;
    /**
     * Maps each page position to its grid adapter and is written whenever a page is instantiated,
     * so a rebuilt page replaces the old entry; onPageSelected uses it to refresh the visible
     * grid.
     */
    Map<Integer, DateGridAdapter> map;
    OnTimeClickListener onTimeClickListener;
    private List<DateChooseDto> calendarList;
    TextView dateText;

    public DateCalendarChooseDialog(HttpBaseActivity activity) {
        this.activity = activity;
        map = new HashMap<>();
        dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogVideo);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bible_calendar_choose, null);
        dialog.setContentView(view);
        SkinManager.getInstance().injectSkin(view);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before confirm is tapped.
                onTimeClickListener.onConfirm(selectDay);
                dialog.dismiss();
            }
        });
        planDatePager = view.findViewById(R.id.plan_date_pager);
        // The pager height is fixed at 240dp.
        planDatePager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(240)));
        dateText = view.findViewById(R.id.date_text);
        ((LinearLayout)view.findViewById(R.id.calendar_container)).setBackgroundResource(PersonPre.getDark()?R.drawable.edit_back_dark:R.drawable.edit_back_light);
        dateText.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        view.findViewById(R.id.view_line1).setBackgroundColor(ContextCompat.getColor(activity, PersonPre.getDark()?R.color.line_dark_f2_4c:R.color.line_dark_f2));
        ((TextView)view.findViewById(R.id.tv_sunday)).setTextColor(ContextCompat.getColor(activity, PersonPre.getDark()?R.color.bible_color_dark:R.color.bible_color_red));
        //切换上一个日期
        view.findViewById(R.id.to_front_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index, so pressing previous on the first page or next on
                // the last page stays put.
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() - 1);
            }
        });
        view.findViewById(R.id.to_next_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() + 1);
            }
        });
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        this.minDay = Tools.getTimeNoeEpochDay(minDate.getTime());
        initCalendar();
        planDatePager.setAdapter(new CalendarAdapter());
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept built.
        planDatePager.setOffscreenPageLimit(0);
        planDatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The header prints the month without zero padding, taking the year and month from
                // the page's entry in calendarList.
                dateText.setText(String.format("%s-%s", String.valueOf(calendarList.get(position).getYear()), String.valueOf(calendarList.get(position).getMonth())));
                // Neighbouring pages were built earlier and may show an old selection, so the grid
                // of the selected page is redrawn here; the entry is null if that page has not
                // been instantiated.
                DateGridAdapter dateGridAdapter = map.get(position);
                if(dateGridAdapter != null){
                    dateGridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the header for page 0, which is the page the pager opens on.
        dateText.setText(String.format("%s-%s", String.valueOf(calendarList.get(0).getYear()), String.valueOf(calendarList.get(0).getMonth())));
    }

    /**
     * Same twelve-month list as the range dialog: starts at minDate's month and rolls the year
     * over after December.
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

    public void show(){
        dialog.show();
    }

    /**
     * Builds the page for calendarList position i. The year and month fields are set before the
     * day list, because getMonthLastDay reads year. Days are laid out Sunday-first, with leading
     * cells from the previous month and trailing cells from the next month so the count is a
     * multiple of 7. The grid adapter is then registered in map under i.
     */
    private View getPageView(int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_plan_date, null);
        GridView gridView = view.findViewById(R.id.date_grid);
        DateGridAdapter adapter = new DateGridAdapter();
        gridView.setAdapter(adapter);
        year = calendarList.get(i).getYear();
        month = calendarList.get(i).getMonth();
        List<DateChooseDto> data = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1, 0, 0);
        int weekDay = changeWeek(calendar.get(Calendar.DAY_OF_WEEK));
        if (weekDay == 1) {
            for (int j = 1; j <= getMonthLastDay(month); j++) {
                data.add(new DateChooseDto(j, month, year));
            }
        } else {
            // Example: a month starting on Saturday gives weekDay 7 and 6 padding cells; if the
            // previous month has 31 days, start = 31 - 7 + 2 = 26, so cells 26 to 31 come before
            // day 1.
            int paddingCount = weekDay - 1;
            int nextMonth = month == 1 ? 12 : month - 1;
            int nextYear = month == 1 ? year - 1 : year;
            int start = getMonthLastDay(nextMonth) - weekDay + 2;
            for (int j = 0; j < paddingCount; j++) {
                data.add(new DateChooseDto(j + start, nextMonth, nextYear));
            }
            for (int j = 1; j <= getMonthLastDay(month); j++) {
                data.add(new DateChooseDto(j, month, year));
            }
        }
        // Example: 6 padding cells plus 31 days is 37, and 37 % 7 = 2, so fillCount is 5 and the
        // list reaches 42.
        if(data.size() % 7 != 0){
            int nextMonth = (month == 12 ? 1 : month + 1);
            int nextYear = (month == 12? (year + 1): year);
            int fillCount = 7 - data.size() % 7;
            for (int j = 1; j <= fillCount; j++) {
                data.add(new DateChooseDto(j, nextMonth, nextYear));
            }
        }
        adapter.setList(data);
        map.put(i, adapter);
        return view;
    }

    /**
     * Days in a 1-based month; February is 29 in years divisible by 4, except in century years
     * that are not divisible by 400.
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
     * Every Calendar weekday constant maps to itself and any other value is returned as is, so the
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
        void onConfirm(long time);
    }

    /**
     * Builds each page on demand through getPageView and removes it when the pager discards it;
     * the page view itself serves as the key object.
     */
    class CalendarAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return calendarList.size();
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = getPageView(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Adapter for the grid of one month page. Unlike the range dialog, days from the adjacent
     * months are shown, and they can be picked if they are not before minDay.
     */
    private class DateGridAdapter extends BaseListAdapter<DateChooseDto> {
        private LayoutInflater inflater;

        DateGridAdapter() {
            mContext = activity;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DateChooseDto dto = mDataList.get(position);
            holder.dateText.setText(String.valueOf(dto.getDate()));
            // A fresh Calendar set to the cell's year, month and date gives the day value that is
            // compared with minDay and selectDay.
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, dto.getYear());
            calendar.set(Calendar.MONTH, dto.getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, dto.getDate());
            final long day = Tools.getTimeNoeEpochDay(calendar.getTime().getTime());
            holder.dateStatue.setVisibility(View.GONE);
            // Days before minDay get one fixed grey colour in both themes; other days use the
            // select colour on Sundays and the main text colour otherwise.
            if (minDay > day) {
                holder.dateText.setTextColor(ContextCompat.getColor(mContext, R.color.stroke_999_color_light));
            } else {
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()? R.color.select_dark: R.color.select_light));
                } else {
                    holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()? R.color.main_text_dark: R.color.main_text_light));
                }
            }
            // The highlight compares day values, so an adjacent-month cell showing the selected
            // day on another page is highlighted too.
            if(selectDay == day){
                holder.dateText.setBackgroundResource(PersonPre.getDark()?R.drawable.date_select_back_only_select_dark:UIUtils.getResId(mContext, "date_select_back_only_select_" + PersonPre.getStyleColor()));
            }else {
                holder.dateText.setBackgroundResource(R.color.transparent);
            }
            holder.dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on earlier days are ignored silently. An allowed tap updates the shared
                    // selectDay but redraws only this page's grid; other pages catch up in
                    // onPageSelected.
                    if(day >= minDay){
                        selectDay = day;
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        /**
         * These fields are filled by xUtils view injection from the cell layout.
         */
        private class ViewHolder{
            @ViewInject(R.id.date_text)
            TextView dateText;
            @ViewInject(R.id.date_statue)
            ImageView dateStatue;

            ViewHolder(View view){
                x.view().inject(this , view);
            }
        }
    }
}
