/*
 * Shows a bottom popup with two wheels for picking the start day and end day of a plan with `days`
 * days, then reports the pair to a DayListener. Each wheel shows labels of the form 第N天, and every
 * handler strips those characters and parses N. Turning one wheel rebuilds the other wheel's list
 * through initAdapterData, so the range stays within about thirty days and the other wheel stays
 * on the same day where that day still fits. setSelectData must be called before the wheels are
 * scrolled, because the adapters hold no list until then. Finish turns both picked labels into
 * zero-based indices before the callback.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;

import java.util.ArrayList;
import java.util.List;

public class PlanGroupDayDialog extends PopupWindows {
    WheelView wheel_start,wheel_end;
    /**
     * Holds day numbers parsed from the wheel labels while scrolling, which are one-based. After
     * setSelectData or Finish they hold the zero-based values used elsewhere.
     */
    int select_start;
    int select_end;

    int days;
    DayListener dayListener;
    public PlanGroupDayDialog(Activity activity,int days) {
        super(activity);
        this.days = days;
        // Both adapters exist before any wheel receives them. Their lists stay null until
        // setSelectData or initAdapterData calls setData, so getItemsCount would throw if a wheel
        // drew first.
        startAdapter  = new ArrayWheelAdapter();
        endAdapter = new ArrayWheelAdapter();
        View convertView=initPopupWindow(R.layout.dialog_bible_plan_day);

        LinearLayout layout_body = (LinearLayout) convertView.findViewById(R.id.layout_body);
        layout_body.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_333_dark : R.drawable.top_radius_rect_light);

        wheel_start = (WheelView) convertView.findViewById(R.id.wheel_start);
        wheel_end = (WheelView) convertView.findViewById(R.id.wheel_end);

        wheel_start.setCyclic(false);
        wheel_start.setTextSize(18f);
        wheel_start.setTextColorCenter(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.text_gray_light : R.color.main_text_light));
        wheel_start.setTextColorOut(PersonPre.getDark() ? ContextCompat.getColor(activity,R.color.text_gray_light) : ContextCompat.getColor(activity,R.color.text_gray_light));
        wheel_end.setCyclic(false);
        wheel_end.setTextSize(18f);
        wheel_end.setTextColorCenter(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.text_gray_light : R.color.main_text_light));
        wheel_end.setTextColorOut(PersonPre.getDark() ? ContextCompat.getColor(activity,R.color.text_gray_light) : ContextCompat.getColor(activity,R.color.text_gray_light));

        wheel_start.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                String item = startAdapter.getItem(index);
                // A label such as 第12天 becomes "12". The start day is kept one-based here, and the
                // end wheel is then rebuilt from it.
                item = item.replace("第","").replace("天","");

                select_start = Integer.parseInt(item);
                initAdapterData("1");
            }
        });

        wheel_end.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String item = endAdapter.getItem(index);
                item = item.replace("第","").replace("天","");

                select_end = Integer.parseInt(item);
                initAdapterData("2");
            }
        });

        TextView tv_cancel=(TextView) convertView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tv_finish=(TextView) convertView.findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                int start_cur = wheel_start.getCurrentItem();
                String time = startAdapter.getItem(start_cur);
                time = time.replace("第","").replace("天","");
                // Labels are one-based, so 第3天 gives index 2. The listener therefore always
                // receives zero-based start and end values.
                select_start = Integer.parseInt(time) - 1;

                int end_cur = wheel_end.getCurrentItem();
                time = endAdapter.getItem(end_cur);
                time = time.replace("第","").replace("天","");
                select_end = Integer.parseInt(time) - 1;

                // If no listener is set, the chosen range is dropped.
                if (dayListener != null) dayListener.onDay(select_start,select_end);
            }
        });
        tv_finish.setBackground(ContextCompat.getDrawable(activity,PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red_red));
        tv_finish.setTextColor(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.bible_color_dark : R.color.main_text_light));
        tv_cancel.setBackground(ContextCompat.getDrawable(activity,PersonPre.getDark() ? R.drawable.circle_button_empty_line : R.drawable.circle_button_empty_line));
        tv_cancel.setTextColor(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.text_not_light : R.color.text_color_not_import));
    }

    /**
     * Rebuilds one wheel after the other has moved. Type "1" rebuilds the end wheel from
     * select_start; any other type rebuilds the start wheel from select_end.
     */
    private void initAdapterData(String type){
        int start_cur = wheel_start.getCurrentItem();
        int end_cur = wheel_end.getCurrentItem();
        if ("1".equals(type)){
            int start = select_start;
            // end is exclusive, so at most thirty days are listed. With days 40 and start 5, end
            // is 35 and the list runs 第5天 to 第34天. With days 20 and start 5, end is 21 and the
            // list runs 第5天 to 第20天.
            int end = days >= 30 && start + 30 < days ? start + 30 : days + 1;
            // The old end label must be read before setData replaces the list, because end_cur
            // indexes the old list.
            String time = endAdapter.getItem(end_cur);
            time = time.replace("第","").replace("天","");
            int select_end_time = Integer.parseInt(time);

            int curItem = 0;
            List<String> times = new ArrayList<>();
            for (int i=start;i < end;i++){
                times.add("第"+i+"天");
                // curItem counts the labels below the previous end day, which gives that same
                // day's index in the new list. A previous end of 10 with start 5 gives index 5,
                // which is 第10天. A previous end below the new start gives index 0.
                if (i < select_end_time){
                    curItem ++;
                }
            }
            endAdapter.setData(times);
            wheel_end.setAdapter(endAdapter);
            wheel_end.setCurrentItem(curItem);
        }else {
            // Opens the start list from 29 days before the picked end, never below day 1. An end
            // of 40 gives 11 and an end of 12 gives 1. The loop runs through `days`.
            int start = select_end - 29;
            start = start > 1 ? start : 1;

            int curItem = 0;
            List<String> times = new ArrayList<>();
            String time = startAdapter.getItem(start_cur);
            time = time.replace("第","").replace("天","");
            // The current start label is read before the start list is replaced, so its day number
            // can be found again in the new list.
            int select_start_time = Integer.parseInt(time);

            for (int i=start;i <= days;i++){
                times.add("第"+i+"天");
                if (i < select_start_time){
                    curItem ++;
                }
            }

            startAdapter.setData(times);
            wheel_start.setAdapter(startAdapter);
            wheel_start.setCurrentItem(curItem);
        }
    }

    /**
     * Fills both wheels from a zero-based range, with labels starting at select_start + 1. With
     * select_start 2, select_end 9 and days 20, the start wheel lists 第3天 to 第20天 and the end
     * wheel lists 第3天 to 第10天.
     */
    public void setSelectData(int select_start, int select_end){
        this.select_start = select_start;
        this.select_end = select_end;
        List<String> startTimes = new ArrayList<>();
        for (int i=select_start + 1;i <= days;i++){
            startTimes.add("第"+i+"天");
        }
        List<String> endTimes = new ArrayList<>();
        for (int i=select_start + 1;i <= select_end + 1;i++){
            endTimes.add("第"+i+"天");
        }
        startAdapter.setData(startTimes);
        wheel_start.setAdapter(startAdapter);
        wheel_start.setCurrentItem(0);
        endAdapter.setData(endTimes);
        wheel_end.setAdapter(endAdapter);
        wheel_end.setCurrentItem(select_end - select_start);
    }

    ArrayWheelAdapter startAdapter,endAdapter;
    /**
     * Serves a plain list of labels to a WheelView. mData is whatever list setData last passed,
     * held by reference.
     */
    class ArrayWheelAdapter implements WheelAdapter<String> {
        List<String> mData;
        public void setData(List<String> data){
            mData = data;
        }
        @Override
        public int getItemsCount() {
            return mData.size();
        }

        @Override
        public String getItem(int index) {
            return mData.get(index);
        }

        @Override
        public int indexOf(String o) {
            return 0;
        }
    }

    public void setDayListener(DayListener dayListener){
        this.dayListener = dayListener;
    }

    public interface DayListener{
        void onDay(int start,int end);
    }
}
