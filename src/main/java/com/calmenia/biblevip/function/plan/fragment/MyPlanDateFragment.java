/*
 * Shows one calendar month as a seven-column grid of DateChooseDto cells, with the previous
 * month's last days before the 1st and the next month's first days after the end, so every row is
 * full. Each day is styled from state held by the hosting MyPlanUpActivity. The year and month
 * come from fragment arguments, and setDateList builds the cell list once in initWidget. getView
 * reads the activity's plan dates, judge map and cached chosen date on every draw, all matched as
 * yyyy-MM-dd strings from changePlanDate. A tapped day goes back to the activity through viewPlan,
 * and notifyDatas redraws after the activity's state changes.
 */
package com.calmenia.biblevip.function.plan.fragment;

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
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.DateChooseDto;
import com.calmenia.httplib.dto.DayDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_plan_date)
public class MyPlanDateFragment extends BaseFragment {

   /**
    * Host activity, set by the cast in initWidget; every cell draw and click reads its shared
    * collections, so this fragment only works inside MyPlanUpActivity.
    */
   private MyPlanUpActivity activity;

   /**
    * The month is 1-based (1–12) as passed in the arguments, and setDateList subtracts one for
    * Calendar; both stay 0 when no arguments are given.
    */
   private int year;
   private int month;

    @ViewInject(R.id.date_grid)
    GridView dateGrid;

    private DateGridAdapter dateGridAdapter;

    /**
     * Every visual property of a cell is set on each call because convertView rows are recycled
     * and would otherwise keep an earlier day's colors, background or marker.
     */
    private class DateGridAdapter extends BaseListAdapter<DateChooseDto> {
        private LayoutInflater inflater;

        DateGridAdapter() {
            mContext = getContext();
            inflater = LayoutInflater.from(mContext);
        }

        private class ViewHolder {
            @ViewInject(R.id.date_text)
            TextView dateText;

            @ViewInject(R.id.date_statue)
            ImageView dateStatue;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_grid, parent, false);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            DateChooseDto date = mDataList.get(position);
            mHolder.dateText.setText(String.valueOf(date.getDate()));
            // Days listed in getPlanDate get the main text color; every other day, including
            // padding days from the neighbouring months, gets the grey color.
            if (activity.getPlanDate().contains(changePlanDate(date.getYear(),date.getMonth(),date.getDate()))){
                mHolder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
            }else {
                mHolder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.text_color_not_light:R.color.text_gray_light));
            }

            // Hidden first so a recycled row never keeps a marker from an earlier day; only
            // statuses 2 and 1 below make it visible again.
            mHolder.dateStatue.setVisibility(View.GONE);

            // Today gets a filled or empty-ring background depending on whether today has a
            // judge-map entry; the blocks below set the background again for every day, so this
            // choice survives only when today's status is outside 0, 1 and 2.
            if ((date.getYear()+"-"+changeToTwoNum(date.getMonth())+"-"+changeToTwoNum(date.getDate()))
                    .equals(DateStampUtils.formatUnixTime2(System.currentTimeMillis()))
            ){
                if (activity.getJudgeMap().containsKey(DateStampUtils.formatUnixTime1(System.currentTimeMillis(),"yyyy-MM-dd"))){
                    mHolder.dateText.setBackgroundResource(PersonPre.getDark()?R.drawable.date_select_back_only_dark:UIUtils.getResId(mContext,"date_select_back_only_"+PersonPre.getStyleColor()));
                }else {
                    mHolder.dateText.setBackgroundResource(PersonPre.getDark()?R.drawable.circle_button_empty_dark:UIUtils.getResId(mContext,"circle_button_empty_"+PersonPre.getStyleColor()));
                }
            }

            // The judge map is keyed by yyyy-MM-dd, and its DayDto's getF value picks the look: 2
            // gives a ring only when the day is the chosen date and shows the plan_lost marker; 1
            // gives a filled background (the select variant when chosen) and shows the sup marker;
            // 0 gives the filled background with no marker.
            if (activity.getJudgeMap().containsKey(date.getYear()+"-"+changeToTwoNum(date.getMonth())+"-"+changeToTwoNum(date.getDate()))){
                int dateStatue = activity.getJudgeMap().get(date.getYear()+"-"+changeToTwoNum(date.getMonth())+"-"+changeToTwoNum(date.getDate())).getF();
                switch (dateStatue){
                    case 2:{
                        // getCacheDateChoose is called with equals here and in the branches below,
                        // so it must never be null while cells are drawn.
                        if (activity.getCacheDateChoose().equals(changePlanDate(date.getYear(),date.getMonth(),date.getDate()))){
                            mHolder.dateText.setBackgroundResource(PersonPre.getDark()?R.drawable.circle_button_empty_dark:UIUtils.getResId(mContext,"circle_button_empty_"+PersonPre.getStyleColor()));
                        }else {
                            mHolder.dateText.setBackgroundResource(R.color.transparent);
                        }

                        mHolder.dateStatue.setVisibility(View.VISIBLE);
                        mHolder.dateStatue.setImageResource(PersonPre.getDark()?R.drawable.plan_lost_back_dark:R.drawable.plan_lost_back_light);
                        break;
                    }
                    case 1:{
                        if (activity.getCacheDateChoose().equals(changePlanDate(date.getYear(),date.getMonth(),date.getDate()))){
                            mHolder.dateText.setBackgroundResource(PersonPre.getDark()?R.drawable.date_select_back_only_select_dark:UIUtils.getResId(mContext,"date_select_back_only_select_"+PersonPre.getStyleColor()));
                        }else {
                            mHolder.dateText.setBackgroundResource(PersonPre.getDark()?R.drawable.date_select_back_only_dark:UIUtils.getResId(mContext,"date_select_back_only_"+PersonPre.getStyleColor()));
                        }


                        mHolder.dateStatue.setVisibility(View.VISIBLE);
                        mHolder.dateStatue.setImageResource(PersonPre.getDark()?R.drawable.plan_sup_lost_back_dark:R.drawable.plan_sup_lost_back_light);
                        break;
                    }
                    case 0:{
                        if (activity.getCacheDateChoose().equals(changePlanDate(date.getYear(),date.getMonth(),date.getDate()))){
                            mHolder.dateText.setBackgroundResource(PersonPre.getDark()?R.drawable.date_select_back_only_select_dark:UIUtils.getResId(mContext,"date_select_back_only_select_"+PersonPre.getStyleColor()));
                        }else {
                            mHolder.dateText.setBackgroundResource(PersonPre.getDark()?R.drawable.date_select_back_only_dark:UIUtils.getResId(mContext,"date_select_back_only_"+PersonPre.getStyleColor()));
                        }
                        break;
                    }
                }
            }else{
                // Days without a judge-map entry stay transparent unless they equal the cached
                // chosen date, which gets an empty ring in the theme's color.
                if (activity.getCacheDateChoose().equals(changePlanDate(date.getYear(),date.getMonth(),date.getDate()))){
                    mHolder.dateText.setBackgroundResource(PersonPre.getDark()?R.drawable.circle_button_empty_dark:UIUtils.getResId(mContext,"circle_button_empty_"+PersonPre.getStyleColor()));
                }else {
                    mHolder.dateText.setBackgroundResource(R.color.transparent);
                }
            }

            return convertView;
        }

    }

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);

        // Without arguments, year and month keep their 0 defaults before setDateList runs.
        if (getArguments() != null) {
            year = getArguments().getInt("year");
            month = getArguments().getInt("month");
        }

        // The activity is assigned before the adapter exists because getView dereferences it, and
        // setDateList runs last so the adapter is ready to receive the list.
        activity = (MyPlanUpActivity) getActivity();
        dateGridAdapter = new DateGridAdapter();
        dateGrid.setAdapter(dateGridAdapter);

        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DateChooseDto date = dateGridAdapter.getValue(position);

                // Click routing: judge-map days call viewPlan with the first flag false only when
                // their status is 2. Today always passes true, true. Plan days missing from the
                // judge map pass true plus the today flag, and any other day does nothing.
                if (activity.getJudgeMap().containsKey(changePlanDate(date.getYear(),date.getMonth(),date.getDate()))){
                    if (changePlanDate(date.getYear(),date.getMonth(),date.getDate()).equals(DateStampUtils.formatUnixTime2(System.currentTimeMillis()))){
                        activity.viewPlan(true,true,
                                changePlanDate(date.getYear(),date.getMonth(),date.getDate()),
                                getPositionWeek(position));
                    }else {
                        DayDto dto = activity.getJudgeMap().get(changePlanDate(date.getYear(),date.getMonth(),date.getDate()));
                        // The null check covers a key mapped to a null DayDto before getF is read.
                        if (dto != null && dto.getF() == 2){
                            activity.viewPlan(false,false,
                                    changePlanDate(date.getYear(),date.getMonth(),date.getDate()),
                                    getPositionWeek(position));
                        }else {
                            activity.viewPlan(true,false,
                                    changePlanDate(date.getYear(),date.getMonth(),date.getDate()),
                                    getPositionWeek(position));
                        }

                    }
                }else if (activity.getPlanDate().contains(changePlanDate(date.getYear(),date.getMonth(),date.getDate()))){
                    if (changePlanDate(date.getYear(),date.getMonth(),date.getDate()).equals(DateStampUtils.formatUnixTime2(System.currentTimeMillis()))){
                        activity.viewPlan(true,true,
                                changePlanDate(date.getYear(),date.getMonth(),date.getDate()),
                                getPositionWeek(position));
                    }else {
                        activity.viewPlan(true,false,
                                changePlanDate(date.getYear(),date.getMonth(),date.getDate()),
                                getPositionWeek(position));
                    }
                }
            }
        });

        setDateList();
    }

    /**
     * Maps a grid position to a weekday number, since each row holds seven cells starting on
     * Sunday: position 0 gives 1, position 5 gives 6, position 6 gives 0, and position 7 starts
     * over at 1.
     */
    private int getPositionWeek(int position){
        return (position+1)%7;
    }

    private void test() {}

    // Weeks start on Sunday, so Calendar's day of week is used unchanged
    private int changeWeek(int originWeek) {
        return originWeek;
    }



    /**
     * 设置月的日期
     */
    private void setDateList() {
        List<DateChooseDto> dates = new ArrayList<>();

        Calendar mCalendar = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1; fixing the day to the 1st makes
        // DAY_OF_WEEK give the first day's weekday, where 1 is Sunday and 7 is Saturday.
        mCalendar.set(year, month - 1, 1, 0, 0);
        // 获取本月1号是星期几
        int adjustWeek = changeWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
        // 首项补充上一月的天
        int tempMonth, tempYear;

        // 若是周日，不进行首项填充
        if (adjustWeek == 1) {
            // A month starting on Sunday fills from the first column, so no earlier days are
            // needed.
            for (int i = 1; i <= getMonthLastDay(month); i++) {
                dates.add(new DateChooseDto(i,month,year));
            }
        } else {

            // Previous month and its year, wrapping January back to December of year - 1.
            tempMonth = month == 1 ? 12 : month - 1;
            tempYear = month == 1 ? year - 1 : year;

            // 计算首项内容
            int firstDay = getMonthLastDay(month == 1 ? 12 : month - 1) - adjustWeek + 2;
            // Adds adjustWeek - 1 days ending on the previous month's last day: if the 1st is a
            // Wednesday (4) after a 31-day month, firstDay = 31 - 4 + 2 = 29, which gives 29, 30,
            // 31.
            for (int i = 0; i < adjustWeek - 1; i++) {
                dates.add(new DateChooseDto(firstDay + i, tempMonth, tempYear));
            }

            for (int i = 1; i <= getMonthLastDay(month); i++) {
                dates.add(new DateChooseDto(i, month, year));
            }
        }

        // 尾项增加下一月的天
        if (dates.size() % 7 != 0) {
            // Next month and its year, wrapping December forward to January of year + 1.
            tempMonth = month == 12 ? 1 : month + 1;
            tempYear = month == 12 ? year + 1 : year;

            // Pads the last row to seven cells: 3 leading days plus 30 days make 33 cells, 33 % 7
            // = 5, so num = 2 adds the 1st and 2nd of the next month.
            int num = 7 - dates.size() % 7;
            for (int i = 1; i <= num; i++) {
                dates.add(new DateChooseDto(i, tempMonth, tempYear));
            }
        }
        // The list handed over always has a length that is a multiple of seven, so the grid shows
        // only full weeks.
        dateGridAdapter.setList(dates);
    }

    /**
     * Redraws the cells without rebuilding the list; call it after the activity's plan dates,
     * judge map or chosen date change, since getView reads them directly.
     */
    public void notifyDatas() {
        dateGridAdapter.notifyDataSetChanged();
    }

    /**
     * 根据年 月 获取对应的月份 天数
     */
    private int getMonthLastDay(int month) {
        // Day count for a 1-based month. February is judged with the year field rather than a
        // parameter; it is only asked for as the shown month or as the month before March, both in
        // that same year.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                // Gregorian leap rule: a century year has 29 days only when divisible by 400, and
                // any other year when divisible by 4.
                int _year = year;
                if (_year % 100 == 0) {
                    if (_year % 400 == 0) {
                        return 29;
                    } else {
                        return 28;
                    }
                } else {
                    if (_year % 4 == 0) {
                        return 29;
                    } else {
                        return 28;
                    }
                }
        }
        // Any month outside 1–12 falls through to 30 days.
        return 30;
    }

    /**
     * Zero-pads single digits so keys line up with yyyy-MM-dd: 7 gives "07" and 12 gives "12".
     */
    private String changeToTwoNum(int num){
        if (num < 10){
            return "0"+num;
        }else {
            return String.valueOf(num);
        }
    }

    /**
     * Builds the key shared by the plan-date list, the judge map and the cached chosen date: (Y,
     * 3, 5) gives "Y-03-05".
     */
    private String changePlanDate(int year,int month,int day){
        return year+"-"+changeToTwoNum(month)+"-"+changeToTwoNum(day);
    }

}
