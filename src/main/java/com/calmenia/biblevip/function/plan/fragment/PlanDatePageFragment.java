/*
 * Shows one month of a start-date picker as a seven-column grid of DateChooseDto cells and passes
 * valid taps to the hosting PlanOverSetActivity. initWidget picks the month from the arguments and
 * creates the adapter, then setDateList fills it with that month's days. It also adds trailing
 * days of the previous month and leading days of the next, so every row runs Monday to Sunday. The
 * activity holds the shared state: getDateId() gives the allowed day keys and getSelectDate() the
 * chosen key. The adapter reads both to colour and highlight cells, and a tap writes the choice
 * back through setSelectDate().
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
import com.calmenia.biblevip.function.plan.activity.PlanOverSetActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DateChooseDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_plan_date)
public class PlanDatePageFragment extends BaseFragment {
    @ViewInject(R.id.date_grid)
    GridView dateGrid;
    private DateGridAdapter dateGridAdapter;
    /**
     * Set only when the host is a PlanOverSetActivity; the tap handler and getView both read its
     * date keys.
     */
    private PlanOverSetActivity activity;

    public PlanDatePageFragment() {
    }

    /**
     * Calendar year and 1-based month (1 to 12) shown on this page, chosen in initWidget from the
     * arguments.
     */
    private int year;
    private int month;

    @Override
    public void initWidget(View parent) {
        super.initWidget(parent);
        if (getActivity() instanceof PlanOverSetActivity) {
            activity = (PlanOverSetActivity) getActivity();
        }
        if (getArguments() != null) {
            // A zero value selects the current month; any other value selects the month after it.
            int month_id = getArguments().getInt("BIBLE_VIPplan_set_year");
            Calendar calendar = Calendar.getInstance();
            if (month_id == 0) {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
            } else {
                // Calendar.MONTH is 0-based, so index 11 is December and the next month wraps to
                // January of the following year; otherwise index + 2 gives the 1-based next month,
                // e.g. index 4 (May) gives 6.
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
        // The adapter must exist before setDateList runs, because that method hands it the cell
        // list.
        setDateList();
        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Calendar calendar = Calendar.getInstance();
                DateChooseDto dateChooseDto = dateGridAdapter.getValue(position);
                // Only the date fields change, so the calendar keeps the current time of day; any
                // day before today gives a time earlier than now and is rejected.
                calendar.set(dateChooseDto.getYear(), dateChooseDto.getMonth() - 1, dateChooseDto.getDate());
                if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
                    showTips(R.string.plan_start_date_must_large_than_now);
                    return;
                }
                // Keys take the form year_month_day with a 1-based month and no zero padding, e.g.
                // 2024_3_5; only keys found in the activity's date ids can be chosen.
                if (activity.getDateId().contains(dateChooseDto.getYear() + "_" + dateChooseDto.getMonth() + "_" + dateChooseDto.getDate())) {
                    activity.setSelectDate(dateChooseDto.getYear() + "_" + dateChooseDto.getMonth() + "_" + dateChooseDto.getDate());
                } else {
                    showTips(R.string.plan_start_must_in_30);
                }
            }
        });
    }

    /**
     * Redraws the cells without rebuilding the list, so a change to the activity's selected date
     * or date ids becomes visible.
     */
    public void notifyDataIn() {
        dateGridAdapter.notifyDataSetChanged();
    }

    /**
     * Builds whole weeks: padding days from the previous month, every day of this month, then days
     * of the next month until the size is a multiple of 7.
     */
    private void setDateList() {
        List<DateChooseDto> data = new ArrayList<>();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(year, month - 1, 1);
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7; changeWeek turns it into Monday=1 to Sunday=7,
        // so week - 1 is the number of leading cells.
        int week = mCalendar.get(Calendar.DAY_OF_WEEK);
        week = changeWeek(week);
        if (week == 1) {
            for (int i = 1; i <= getMonthLastDay(month); i++) {
                data.add(new DateChooseDto(i, month, year));
            }
        } else {
            int preMonth = month == 1 ? 12 : (month - 1);
            int preYear = month == 1 ? year - 1 : year;
            // Leading cells end on the previous month's last day: a month starting on Wednesday
            // (week 3) after a 31-day month gives start = 31 - 3 + 2 = 30, so cells 30 and 31.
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
            // E.g. 2 leading days plus 30 days make 32 cells; 32 % 7 = 4, so 3 days of the next
            // month bring the grid to 35.
            int remain = 7 - (data.size() % 7);
            for (int i = 1; i <= remain; i++) {
                data.add(new DateChooseDto(i, nextMonth, nextYear));
            }
        }
        dateGridAdapter.setList(data);
    }

    /**
     * February follows the Gregorian rule applied to the field year rather than a passed-in year:
     * divisible by 400 is leap, by 100 is not, otherwise divisible by 4 is.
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

    private int changeToBigDate(int year, int month, int date) {
        return year * 10000 + month * 100 + date;
    }

    /**
     * Maps Sunday (1) to 7 and shifts every other day down by one, so Monday becomes 1.
     */
    private int changeWeek(int firstWeek) {
        if (firstWeek == 1) {
            return 7;
        } else {
            return firstWeek - 1;
        }
    }

    /**
     * Renders each DateChooseDto as its day number; mDataList is filled by setDateList through
     * setList.
     */
    private class DateGridAdapter extends BaseListAdapter<DateChooseDto> {

        private LayoutInflater inflater;

        DateGridAdapter() {
            mContext = PlanDatePageFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only new rows inflate and tag a ViewHolder; recycled rows reuse the tagged holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_grid, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DateChooseDto date = mDataList.get(position);
            viewHolder.dateText.setText(String.valueOf(mDataList.get(position).getDate()));
            // Days in the activity's date ids get the main text colour and all others grey, each
            // in the dark or light variant chosen by PersonPre.getDark().
            if (activity.getDateId().contains(date.getYear() + "_" + date.getMonth() + "_" + date.getDate())) {
                viewHolder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            } else {
                viewHolder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            }
            // Only the cell matching the selected key gets the highlight background; every other
            // cell is reset to transparent, which recycled views need.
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
