/*
 * Shows one month of a group's calendar as a seven-column grid of days and marks the days that
 * have records from the server. The constructor takes the year and month from dateLists at the
 * given position and keeps them, with gid and position, in the arguments, which initWidget reads
 * back, so a re-created fragment shows the same month. initWidget selects today, attaches the
 * adapter and requests that month's records for gid. When the records arrive they are stored and
 * handed to the host activity with the page position. Only then is the grid list built, so
 * checkType always finds data while cells are drawn. Tapping a day moves the selection and redraws
 * every cell.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupCalendarActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BileStudyCalendarDto;
import com.calmenia.httplib.dto.DateChooseDto;
import com.calmenia.httplib.resp.BileStudyCalendarResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_plan_date)
public class BibleStudyDateFragment extends BaseFragment {
    @ViewInject(R.id.date_grid)
    private GridView dateGrid;

    private DateGridAdapter dateGridAdapter;

    private int year;
    private int month;
    long gid;
    int position;

    long selectDay;
    List<BileStudyCalendarDto> data;
    /**
     * The no-argument constructor leaves gid, position, year and month at zero. Android uses it
     * when it re-creates the fragment, and initWidget then reads them from the kept arguments.
     */
    public BibleStudyDateFragment(){
    }
    public BibleStudyDateFragment(long gid, int position, List<DateChooseDto> dateLists){
        this.gid = gid;
        this.position = position;
        year = dateLists.get(position).getYear();
        month = dateLists.get(position).getMonth();
        Bundle bundle = new Bundle();
        bundle.putLong("gid", gid);
        bundle.putInt("position", position);
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        setArguments(bundle);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        gid = getArguments().getLong("gid");
        position = getArguments().getInt("position");
        year = getArguments().getInt("year");
        month = getArguments().getInt("month");
        // selectDay and each cell's day are both epoch-day numbers from Tools, so the highlight
        // matches by whole day.
        selectDay = Tools.getNoeEpochDay();

        dateGridAdapter = new DateGridAdapter();
        dateGrid.setAdapter(dateGridAdapter);
        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        getCalendar();
    }


    private void getCalendar() {
        UserHttpHelper.getInstace(getContext()).getBibleStudyCalendar(PersonPre.getUserID(),
                PersonPre.getUserToken(), gid, year, month, new BaseHttpCallBack<BileStudyCalendarResponse>(BileStudyCalendarResponse.class,getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object obj, BileStudyCalendarResponse result) {
                        data = result.getData();
                        // The host must be a BibleStudyGroupCalendarActivity, or this cast throws.
                        // position tells the host which month page the records belong to. A page
                        // the user has already left has no host, and nothing more is done.
                        BibleStudyGroupCalendarActivity activity = (BibleStudyGroupCalendarActivity) getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.setCalendarData(position,data);
                        setDateList();
                    }
                });
    }

    private void setDateList(){
        List<DateChooseDto> dateChooses = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1. The calendar now sits on the first day
        // of the shown month.
        calendar.set(year, month - 1, 1, 0, 0);

        // DAY_OF_WEEK is 1 for Sunday, so grid rows begin on Sunday, and a month starting on
        // Sunday needs no leading cells.
        int week = changeWeek(calendar.get(Calendar.DAY_OF_WEEK));

        if (week == 1){
            for (int i=1;i<=getMonthLastDay(month);i++){
                dateChooses.add(new DateChooseDto(i,month,year));
            }
        }else {
            //补全非本月日
            int blankNum = week - 1;
            int lastMonth = month == 1 ? 12 : month - 1;
            int lastMonthYear = month == 1 ? year - 1 : year;
            // The leading cells are the last week - 1 days of the previous month. If the 1st falls
            // on a Wednesday (week 4) after a 31-day month, mStart is 31 - 4 + 2 = 29, giving
            // cells 29, 30 and 31.
            int mStart = getMonthLastDay(month == 1 ? 12 : month - 1) - week + 2;
            for (int i=0;i<blankNum;i++){
                dateChooses.add(new DateChooseDto(mStart + i,lastMonth,lastMonthYear));
            }
            //添加本月日
            for (int i=1;i<=getMonthLastDay(month);i++){
                dateChooses.add(new DateChooseDto(i,month,year));
            }
        }
        //补全非本月日
        if (dateChooses.size() % 7 != 0){
            int nextMonth = month == 12 ? 1 : month + 1;
            int nextMonthYear = month == 12 ? year + 1 : year;
            int dayNums = 7 - dateChooses.size() % 7;
            for (int i = 1; i <= dayNums; i++){
                dateChooses.add(new DateChooseDto(i,nextMonth,nextMonthYear));
            }
        }
        dateGridAdapter.setList(dateChooses);
    }

    public void notifyDatas(){
        dateGridAdapter.notifyDataSetChanged();
    }

    /**
     * Leap years follow the Gregorian rule: a year divisible by 400 gives 29, any other century
     * year 28, and any other multiple of 4 gives 29. The check uses the field year for every month
     * passed in.
     */
    private int getMonthLastDay(int month){
        //闰年2月为29天
        if(month == 2){
            if(year%100 == 0){
                if(year % 400 == 0)
                    return 29;
                return 28;
            }
            if(year % 4 ==0)
                return 29;
            return 28;
        }
        if(month == 1 || month == 3 || month == 5 || month == 10 || month == 12 || month == 7 || month == 8)
            return 31;
        else
            return 30;
    }

    /**
     * Returns the weekday unchanged, so the Calendar numbering with Sunday as 1 is used as it is.
     */
    private int changeWeek(int week){
        return week;
    }

    private class DateGridAdapter extends BaseListAdapter<DateChooseDto>{
        private LayoutInflater inflater;

        DateGridAdapter(){
            mContext = getContext();
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are recycled, so the status icon and background are reset on every bind before
            // they are set again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DateChooseDto dto = mDataList.get(position);
            holder.dateText.setText(String.valueOf(dto.getDate()));

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, dto.getYear());
            calendar.set(Calendar.MONTH, dto.getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, dto.getDate());

            // The cell's day as an epoch day, compared both with selectDay and with the records'
            // epoch days.
            final long epochDay = Tools.getTimeNoeEpochDay(calendar.getTime().getTime());

            int weeks = calendar.get(Calendar.DAY_OF_WEEK);
            // Sundays get the highlight colour; every other day gets the grey text colour.
            if (weeks == 1) {
                holder.dateText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            }else {
                holder.dateText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            }
            holder.dateStatue.setVisibility(View.GONE);
            holder.dateText.setBackgroundResource(R.color.transparent);
            holder.dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a day only changes selectDay. notifyDataSetChanged then redraws
                    // every cell, which clears the old highlight.
                    selectDay = epochDay;
                    notifyDataSetChanged();
                }
            });
            if (epochDay == selectDay){
                holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(mContext,"circle_button_empty_" + PersonPre.getStyleColor()));

            }
            // A record style replaces the plain selection circle set just above it. Type 0 keeps
            // that circle.
            int ctype = checkType(epochDay);
            switch (ctype){
                case 0:

                    break;
                case 1:
                    holder.dateStatue.setVisibility(View.GONE);
                    if (epochDay == selectDay){
                        holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_select_33_dark : UIUtils.getResId(mContext,"date_select_back_only_select_" + PersonPre.getStyleColor()));
                    }else {
                        holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_33white : UIUtils.getResId(mContext,"date_select_back_only_" + PersonPre.getStyleColor()));
                    }
                    break;
                case 2:
                    if (epochDay == selectDay){
                        holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_select_33_dark : UIUtils.getResId(mContext,"date_select_back_only_select_" + PersonPre.getStyleColor()));
                    }else {
                        holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_33white : UIUtils.getResId(mContext,"date_select_back_only_" + PersonPre.getStyleColor()));
                    }
                    // Type 2 days use the same backgrounds as type 1 and also show the status
                    // icon.
                    holder.dateStatue.setVisibility(View.VISIBLE);
                    holder.dateStatue.setImageResource(PersonPre.getDark() ? R.drawable.plan_sup_lost_back_dark : R.drawable.plan_sup_lost_back_light);
                    break;
            }
            return convertView;
        }

        private class ViewHolder{
            @ViewInject(R.id.date_text)
            private TextView dateText;

            @ViewInject(R.id.date_statue)
            private ImageView dateStatue;

            ViewHolder(View v){
                x.view().inject(this,v);
            }
        }
    }

    /**
     * Scans the month's records for the given epoch day. A record with ctype 0 gives 1, and a
     * record with ctype 1 gives 2. No match, or only records with other ctype values, gives 0. The
     * first matching record with ctype 0 or 1 decides the result.
     */
    private int checkType(long uniDaySrc) {
        for (BileStudyCalendarDto checkInDto : data) {
            if (uniDaySrc == checkInDto.getEpochDay()) {
                if (checkInDto.getCtype() == 0) {
                    return 1;
                } else if (checkInDto.getCtype() == 1) {
                    return 2;
                }
            }
        }
        return 0;
    }
}
