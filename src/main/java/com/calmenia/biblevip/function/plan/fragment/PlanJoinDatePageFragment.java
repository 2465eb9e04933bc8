/*
 * Renders one month of a plan start-date picker as a Monday-first grid and hands valid taps to the
 * hosting JoinPlanStartActivity. initWidget chooses the current or the next month from the
 * arguments and creates the adapter. setDateList then fills the grid with the month's days, padded
 * from the adjacent months to whole weeks. The activity supplies the allowed day keys through
 * getDateId() and the chosen key through getSelectDate(). The adapter uses both for text colour
 * and highlight, and a tap on a future allowed day stores its key through setSelectDate().
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.plan.activity.JoinPlanStartActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DateChooseDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_plan_date)
public class PlanJoinDatePageFragment extends BaseFragment {
    @ViewInject(R.id.date_grid)
    GridView dateGrid;
    private DateGridAdapter dateGridAdapter;
    /**
     * Assigned only when the host is a JoinPlanStartActivity; the tap handler and getView read its
     * date keys.
     */
    private JoinPlanStartActivity activity;

    public PlanJoinDatePageFragment() {
    }

    /**
     * Year and 1-based month (1 to 12) displayed on this page, set in initWidget.
     */
    private int year;
    private int month;

    @Override
    public void initWidget(View parent) {
        super.initWidget(parent);
        if (getActivity() instanceof JoinPlanStartActivity) {
            activity = (JoinPlanStartActivity) getActivity();
        }
        if (getArguments() != null) {
            // Zero means the current month; any other value means the following month.
            int month_id = getArguments().getInt("BIBLE_VIPplan_set_year");
            Calendar calendar = Calendar.getInstance();
            if (month_id == 0) {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
            } else {
                // Calendar.MONTH counts from 0, so index 11 is December and wraps to January of
                // the next year; otherwise index + 2 is the 1-based next month, e.g. index 0
                // (January) gives 2.
                int index = calendar.get(Calendar.MONTH);
                if (index + 1 == 12) {
                    month = 1;
                    year = calendar.get(Calendar.YEAR) + 1;
                } else {
                    month = index + 1 + 1;
                    year = calendar.get(Calendar.YEAR);
                }
            }
        }
        dateGridAdapter = new DateGridAdapter();
        dateGrid.setAdapter(dateGridAdapter);
        // setDateList hands its list to the adapter, so the adapter must be created first.
        setDateList();
        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Calendar calendar = Calendar.getInstance();
                DateChooseDto dateChooseDto = dateGridAdapter.getValue(position);
                // Setting only year, month and date keeps the current time of day, so any earlier
                // day lies before now and is refused.
                calendar.set(dateChooseDto.getYear(), dateChooseDto.getMonth() - 1, dateChooseDto.getDate());
                if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
                    showTips(R.string.plan_start_date_must_large_than_now);
                    return;
                }
                // Keys are year_month_day with a 1-based month and no zero padding, e.g.
                // 2025_12_31; a day counts as selectable only if its key appears in the activity's
                // date ids.
                if (activity.getDateId().contains(dateChooseDto.getYear() + "_" + dateChooseDto.getMonth() + "_" + dateChooseDto.getDate())) {
                    activity.setSelectDate(dateChooseDto.getYear() + "_" + dateChooseDto.getMonth() + "_" + dateChooseDto.getDate());
                } else {
                    showTips(R.string.plan_start_must_in_30);
                }
            }
        });
    }

    /**
     * Redraws the existing cells so a changed selection or date id set shows, without rebuilding
     * the list.
     */
    public void notifyDataIn() {
        dateGridAdapter.notifyDataSetChanged();
    }

    /**
     * Builds complete weeks: leading days from the previous month, all days of this month, then
     * next-month days until the count is a multiple of 7.
     */
    private void setDateList() {
        List<DateChooseDto> data = new ArrayList<>();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(year, month - 1, 1);
        // DAY_OF_WEEK gives Sunday=1 to Saturday=7; after changeWeek, Monday=1 and Sunday=7, so
        // week - 1 leading cells are needed.
        int week = mCalendar.get(Calendar.DAY_OF_WEEK);
        week = changeWeek(week);
        if (week == 1) {
            for (int i = 1; i <= getMonthLastDay(month); i++) {
                data.add(new DateChooseDto(i, month, year));
            }
        } else {
            int preMonth = month == 1 ? 12 : (month - 1);
            int preYear = month == 1 ? year - 1 : year;
            // The leading run ends on the previous month's last day: a month starting on Sunday
            // (week 7) after a 30-day month gives start = 30 - 7 + 2 = 25, so cells 25 to 30.
            int start = getMonthLastDay(preMonth) - (week) + 2;
            for (int i = 0; i < week - 1; i++) {
                data.add(new DateChooseDto(start + i, preMonth, preYear));
            }
            for (int i = 1; i <= getMonthLastDay(month); i++) {
                data.add(new DateChooseDto(i, month, year));
            }
        }
        if (data.size() % 7 != 0) {
            int nextMonth = (month == 12) ? 1 : (month + 1);
            int nextYear = (month == 12) ? year + 1 : year;
            // E.g. 6 leading days plus 31 days make 37 cells; 37 % 7 = 2, so 5 next-month days
            // bring the grid to 42.
            int remain = 7 - (data.size() % 7);
            for (int i = 1; i <= remain; i++) {
                data.add(new DateChooseDto(i, nextMonth, nextYear));
            }
        }
        dateGridAdapter.setList(data);
    }

    /**
     * February is decided from the field year by the Gregorian rule: multiples of 400 are leap,
     * other multiples of 100 are not, other multiples of 4 are.
     */
    private int getMonthLastDay(int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 10:
            case 12:
            case 7:
            case 8:
                return 31;
            case 2:
                if (year % 100 == 0) {
                    if (year % 400 == 0) {
                        return 29;
                    } else {
                        return 28;
                    }
                } else if (year % 4 == 0) {
                    return 29;
                } else {
                    return 28;
                }
            default:
                return 30;
        }
    }

    /**
     * Sunday (1) becomes 7 and every other day moves down by one, making Monday 1.
     */
    private int changeWeek(int firstWeek) {
        if (firstWeek == 1) {
            return 7;
        } else {
            return firstWeek - 1;
        }
    }

    /**
     * Shows each DateChooseDto as its day number; setDateList supplies mDataList through setList.
     */
    private class DateGridAdapter extends BaseListAdapter<DateChooseDto> {

        private LayoutInflater inflater;

        DateGridAdapter() {
            mContext = PlanJoinDatePageFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated and tagged with a ViewHolder; recycled rows reuse the holder
            // from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_grid, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DateChooseDto date = mDataList.get(position);
            viewHolder.dateText.setText(String.valueOf(mDataList.get(position).getDate()));
            // Allowed days use the main text colour and all others grey, each in the dark or light
            // variant from PersonPre.getDark().
            if (activity.getDateId().contains(date.getYear() + "_" + date.getMonth() + "_" + date.getDate())) {
                viewHolder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            } else {
                viewHolder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            }
            // Only the selected key's cell gets the highlight drawable; all other cells are reset
            // to transparent so recycled views drop an old highlight.
            if (activity.getSelectDate().equals(mDataList.get(position).getYear() + "_" + mDataList.get(position).getMonth() + "_" + mDataList.get(position).getDate())) {
                viewHolder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_dark : R.drawable.date_select_back_only_red);
            } else {
                viewHolder.dateText.setBackgroundResource(R.color.transparent);
            }
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.date_text)
            TextView dateText;

            ViewHolder(View convertView) {
                x.view().inject(this, convertView);
            }
        }
    }
}
