/*
 * Shows a popup calendar that pages month by month over four years and lets the user pick one day
 * inside a 60-day window ending today. initCalendar builds the list of months first, because the
 * pager adapter, the title text and getPageView all index into calendarList. Each page builds a
 * full-week grid for its month, borrowing days from the neighbouring months, and a DateGridAdapter
 * draws it. A tap changes selectDay, and dismissing the popup for any reason, cancel included,
 * reports selectDay to the listener.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.DateChooseDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The year and month fields are scratch state: getPageView writes them for the page being built,
 * and getMonthLastDay reads year to decide February's length.
 */
public class BibleStudyGroupCalendarDialog extends PopupWindows {
    private OnClickListener listener;
    private int year;
    private int month;

    // 面板数据
    private List<DateChooseDto> calendarList;
    // Grid adapters of the pages the pager currently holds.
    private final List<DateGridAdapter> gridAdapters = new ArrayList<>();
    /**
     * The day the user has picked; it starts as the constructor's value and changes only through a
     * grid tap that passes the range check.
     */
    long selectDay;
    /**
     * Fixed at the value passed in and never changed, so it keeps marking the originally given day
     * with a filled background while selectDay may move elsewhere.
     */
    long nowDay;
    public BibleStudyGroupCalendarDialog(Activity activity, long select,OnClickListener listener) {
        super(activity);
        this.selectDay = select;
        this.nowDay = select;
        this.listener = listener;
        View view = initPopupWindow(R.layout.dialog_bible_calendar);
        TextView cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Must run before the adapter and the title are set, since both read calendarList.
        initCalendar();
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.plan_date_pager);
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(240)));
        viewPager.setAdapter(new CalendarAdapter());
        // Index 24 is the current month, because initCalendar starts 24 months back; the title
        // below is set directly because the page-change listener is only attached afterwards.
        viewPager.setCurrentItem(24);
        final TextView dateText = (TextView) view.findViewById(R.id.date_text);
        dateText.setText(String.format("%s-%s", String.valueOf(calendarList.get(24).getYear()), String.valueOf(calendarList.get(24).getMonth())));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                dateText.setText(String.format("%s-%s", String.valueOf(calendarList.get(position).getYear()), String.valueOf(calendarList.get(position).getMonth())));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(24);
        // Fires on every dismissal, including the cancel button and touches outside, so the
        // listener always receives a day, which is the constructor's value when nothing was
        // tapped.
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onClick(selectDay);
            }
        });
        ((LinearLayout) view.findViewById(R.id.calendar_container)).setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
        cancelButton.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        dateText.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        view.findViewById(R.id.view_line1).setBackgroundColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));
        ((TextView) view.findViewById(R.id.tv_sunday)).setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
    }

    /**
     * Builds 48 consecutive months starting two years before the current month. For example, in
     * March 2024 it starts at 2022-3, index 24 is 2024-3 and the last entry is 2026-2.
     * Calendar.MONTH is zero-based, hence the +1, and month wraps to 1 with the year incremented
     * after December.
     */
    private void initCalendar() {
        calendarList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // These locals shadow the year and month fields, so building the list leaves the fields
        // untouched.
        int year = calendar.get(Calendar.YEAR) - 2;
        int month = calendar.get(Calendar.MONTH) + 1;
        for (int i = 0; i < 48; i++) {
            DateChooseDto calendar1 = new DateChooseDto();
            calendar1.setYear(year);
            calendar1.setMonth(month);
            calendarList.add(calendar1);
            month = month + 1;
            if (month > 12) {
                year = year + 1;
                month = 1;
            }


        }
    }

    class CalendarAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return calendarList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View currentView = getPageView(position);
            container.addView(currentView);
            return currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            gridAdapters.remove(((GridView) ((View) object).findViewById(R.id.date_grid)).getAdapter());
            container.removeView((View) object);
        }
    }

    /**
     * A new grid and adapter are built each time ViewPager instantiates a page, and the adapter is
     * kept in gridAdapters so a tap redraws every live page; the page's month is first copied into
     * the year and month fields so getMonthLastDay uses that year.
     */
    private View getPageView(int position) {
        View currentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_plan_date, null);
        GridView dateGrid = (GridView) currentView.findViewById(R.id.date_grid);
        DateGridAdapter dateGridAdapter = new DateGridAdapter();
        dateGrid.setAdapter(dateGridAdapter);
        gridAdapters.add(dateGridAdapter);
        year = calendarList.get(position).getYear();
        month = calendarList.get(position).getMonth();
        List<DateChooseDto> dateList = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        // Sets the first day of the page's month; DAY_OF_WEEK is 1 for Sunday through 7 for
        // Saturday, which matches a grid whose first column is Sunday.
        c.set(year, month - 1, 1, 0, 0);
        // changeWeek returns its argument unchanged, so week is the raw DAY_OF_WEEK value.
        int week = changeWeek(c.get(Calendar.DAY_OF_WEEK));
        if (week == 1) {
            for (int i = 1; i <= getMonthLastDay(month); i++) {
                dateList.add(new DateChooseDto(i, month, year));
            }
        } else {
            int lastMonth = month == 1 ? 12 : month - 1;
            int lastYear = month == 1 ? year - 1 : year;
            // Computes the first padding day from the previous month. For example, a month
            // starting on Wednesday (week 4) after a 30-day month needs 3 leading cells: 30 - 4 +
            // 2 = 28, giving 28, 29 and 30. January borrows from December, which always has 31
            // days, so the shared year field does not matter there.
            int monthFirstDay = getMonthLastDay(month == 1 ? 12 : month - 1) - week + 2;
            for (int i = 0; i < week - 1; i++) {
                dateList.add(new DateChooseDto(i + monthFirstDay, lastMonth, lastYear));
            }
            for (int i = 1; i <= getMonthLastDay(month); i++) {
                dateList.add(new DateChooseDto(i, month, year));
            }
        }

        // Pads the last row with days from the next month. For example, 3 leading days plus 31
        // days makes 34 cells; 34 % 7 = 6, so 7 - 6 = 1 cell (day 1 of next month) brings it to
        // 35. A count already divisible by 7 gets no padding.
        if (dateList.size() % 7 != 0) {
            int nextMonth = month == 12 ? 1 : month + 1;
            int nextYear = month == 12 ? year + 1 : year;
            int lastDay = 7 - dateList.size() % 7;
            for (int i = 1; i <= lastDay; i++) {
                dateList.add(new DateChooseDto(i, nextMonth, nextYear));
            }
        }
        // 给GridView填数据
        dateGridAdapter.setList(dateList);
        return currentView;
    }


    private class DateGridAdapter extends BaseListAdapter<DateChooseDto> {
        private LayoutInflater inflater;

        DateGridAdapter() {
            mContext = getActivity();
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DateChooseDto date = mDataList.get(position);
            // The Calendar starts from the current time, so the computed instant keeps today's
            // time of day; only the date part matters once it is turned into a day number.
            holder.dateText.setText(String.valueOf(date.getDate()));
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, date.getYear());
            c.set(Calendar.MONTH, date.getMonth() - 1);
            c.set(Calendar.DAY_OF_MONTH, date.getDate());
            // 显示日期颜色
            int weekDay = c.get(Calendar.DAY_OF_WEEK);
            // Sundays (DAY_OF_WEEK 1) get the accent colour, and the selected-day branch below may
            // override the text colour again.
            if (weekDay == 1) {
                holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            } else {
                holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_light : R.color.text_gray_light));
            }
            // 选中效果的显示设置
            // The tapped or drawn cell's instant becomes a day number that is compared directly
            // with nowDay and selectDay, so those must be in the same unit as the value given to
            // the constructor.
            long epochDay = Tools.getTimeNoeEpochDay(c.getTime().getTime());
            holder.dateStatue.setVisibility(View.GONE);
            // Four looks: the original day when selected, the original day when not selected,
            // another selected day with an outlined circle, and all other days with a transparent
            // background; light-theme drawables are looked up by name with the user's style colour
            // appended.
            if (nowDay == epochDay) {
                if (selectDay == epochDay) {//已选中
                    holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_select_dark : UIUtils.getResId(mContext, "date_select_back_only_select_" + PersonPre.getStyleColor()));
                } else {//没选择
                    holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_white : UIUtils.getResId(mContext, "date_select_back_only_" + PersonPre.getStyleColor()));
                }
            } else {
                if (selectDay == epochDay) {
                    holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(mContext, "circle_button_empty_" + PersonPre.getStyleColor()));
                } else {
                    holder.dateText.setBackgroundResource(R.color.transparent);
                }
            }
            // 日期的点击处理
            holder.dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Accepts days from 59 days before today through today, 60 days in all. If
                    // today's number is 1000, taps on 941 to 1000 are accepted; anything outside
                    // shows a toast and leaves selectDay unchanged. Padding cells from
                    // neighbouring months follow the same rule.
                    long oldDay = Tools.getNoeEpochDay() - 59;
                    if(epochDay <oldDay || epochDay > Tools.getNoeEpochDay() ){
                        ToastUtil.showMessage(mContext, "请选择60天以内的日期");
                        return;
                    }
                    selectDay = epochDay;
                    // Redraws the grid of every live page; no callback runs here, and the choice is
                    // reported when the popup is dismissed.
                    for (DateGridAdapter adapter : gridAdapters) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.date_text)
            TextView dateText;
            @ViewInject(R.id.date_statue)
            ImageView dateStatue;

            ViewHolder(View v) {
                // Fills the annotated fields from the inflated item view using xUtils view
                // injection.
                x.view().inject(this, v);
            }
        }
    }

    /**
     * Gives the number of days in a 1-based month. February follows the Gregorian leap rule on the
     * year field, not on a parameter: 1900 gives 28, 2000 gives 29 and 2024 gives 29. Any value
     * other than those listed, including months out of range, gives 30.
     */
    private int getMonthLastDay(int month) {
        int remainder;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                remainder = year % 100;
                if (remainder == 0) {
                    if (year % 400 == 0) {
                        return 29;
                    }
                    return 28;
                }
                if (year % 4 == 0) {
                    return 29;
                }
                return 28;
            default:
                return 30;
        }
    }

    private int changeWeek(int week) {
        return week;
    }
    private boolean check(long epochDay) {
        return epochDay == selectDay;
    }
    /**
     * Receives the chosen day number once, when the popup is dismissed.
     */
    public interface OnClickListener {
        void onClick(long epochDay);
    }
}
