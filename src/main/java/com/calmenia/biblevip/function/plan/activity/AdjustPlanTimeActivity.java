/*
 * Lets the user move an active reading plan to a different current day and sends the change to the
 * server. initWidget works out today's day number from the plan's start time and shows it on a
 * 0-based SeekBar, where progress equals day minus one. Moving the bar updates the day label and
 * that day's reading list, which changeText builds from book indexes in nameList. The confirm
 * button appears only when the chosen day differs from nowDay. adjustPlan rebuilds the day
 * records, moves the start time back so the chosen day becomes today, and calls resetPlan. On
 * success it clears the per-day local progress and returns the updated plan to the caller.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:调整计划当前进度
 */
@ContentView(R.layout.activity_adjust_plan_time)
public class AdjustPlanTimeActivity extends BaseBibleActivity {

    /**
     * This key is shared by start when writing the plan and by initWidget when reading it back.
     */
    private static String planExtra = "extraPlan";

    @ViewInject(R.id.day_change)
    SeekBar dayChange;

    @ViewInject(R.id.start_day_show)
    TextView startDayShow;

    @ViewInject(R.id.date_plan)
    TextView datePlan;

    @ViewInject(R.id.complete_button)
    TextView completeButton;

    private List<String> nameList;
    private MyPlanDto myPlanDto;
    private BibleReadDao bibleReadDao;
    /**
     * This is the 1-based plan day that applies now, capped at the plan length; the bar is
     * compared with it to decide whether anything changed.
     */
    private int nowDay;

    private Gson gson;

    /**
     * The caller gets RESULT_OK for request code 0x423, with the changed plan under
     * "BIBLE_VIPplan_change_data", only after the server accepts the reset.
     */
    public static void start(Activity activity, MyPlanDto myPlanDto) {
        Intent intent = new Intent(activity, AdjustPlanTimeActivity.class);
        intent.putExtra(planExtra, myPlanDto);
        activity.startActivityForResult(intent, 0x423);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        myPlanDto = (MyPlanDto) getIntent().getSerializableExtra(planExtra);
        // Without a plan there is no day count or body to show, so the screen closes at once.
        if (myPlanDto == null) {
            finish();
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : UIUtils.getResId(this, "seekbar_under_" + PersonPre.getStyleColor()));
        // The old drawable's bounds are saved and copied onto the replacement so the themed track
        // keeps the size already laid out.
        Rect rect = dayChange.getProgressDrawable().getBounds();
        dayChange.setProgressDrawable(drawable);
        dayChange.getProgressDrawable().setBounds(rect);

        completeButton.setVisibility(View.GONE);

        // Reading items store book numbers starting at 1, so changeText indexes this list with the
        // book number minus 1.
        nameList = bibleReadDao.getAllBookName(PersonPre.getReadingBibleId());

        dayChange.setMax(myPlanDto.getDays() - 1);
        // The number of elapsed days is rounded up. For example, 36 hours after the start gives
        // 1.5, which becomes day 2.
        nowDay = (int) Math.ceil((System.currentTimeMillis() - myPlanDto.getStartTime()) / (24f * 60f * 60f * 1000f));
        if (nowDay > myPlanDto.getDays()) {
            nowDay = myPlanDto.getDays();
        }
        dayChange.setProgress(nowDay - 1);
        startDayShow.setText(getString(R.string.from_what_day_begin, nowDay));
        datePlan.setText(getNowDayText(nowDay));
        dayChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startDayShow.setText(getString(R.string.from_what_day_begin, progress + 1));
                datePlan.setText(getNowDayText(progress + 1));
                if (progress + 1 != nowDay) {
                    completeButton.setVisibility(View.VISIBLE);
                } else {
                    completeButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Takes the plan day's body at index day minus one and joins one formatted reference per item,
     * each followed by a newline.
     */
    private String getNowDayText(int nowDay) {
        MyPlanBodyDto myPlanBodyDto = myPlanDto.getBody().get(nowDay - 1);
        String content = "";
        for (PlanItemDto planItemDto : myPlanBodyDto.getItems()) {
            content += changeText(planItemDto) + "\n";
        }
        return content;
    }

    private String changeText(PlanItemDto planItemDto) {
        String result;
        // A target book and chapter of zero mark a single reference, written as the start chapter
        // plus the start verse if there is one.
        if (planItemDto.getTb() == 0 && planItemDto.getTc() == 0) {
            result = nameList.get(planItemDto.getFb() - 1) + " " + planItemDto.getFc();
            if (planItemDto.getFv() > 0)
                result += ":" + planItemDto.getFv();
        } else {
            result = nameList.get(planItemDto.getFb() - 1) + " " + planItemDto.getFc();
            if (planItemDto.getFv() > 0)
                result += ":" + planItemDto.getFv();
            // Within one book and chapter, only the end verse is added. With fc=tc=3, fv=4 and
            // tv=9 the text becomes the book name, then 3:4-9. Across chapters, fc=3 and tc=5 with
            // tv=2 give 3-5:2.
            if (planItemDto.getFb() == planItemDto.getTb()) {
                if (planItemDto.getFc() == planItemDto.getTc()) {
                    if (planItemDto.getTv() > 0)
                        result += "-" + planItemDto.getTv();
                } else {
                    result += "-" + planItemDto.getTc();
                    if (planItemDto.getTv() > 0)
                        result += ":" + planItemDto.getTv();
                }
            } else {
                result += "-" + nameList.get(planItemDto.getTb() - 1) + " " + planItemDto.getTc();
                if (planItemDto.getTv() > 0)
                    result += ":" + planItemDto.getTv();
            }
        }
        return result;
    }

    @Event(value = {R.id.activity_back, R.id.minus_day, R.id.plus_day, R.id.complete_button})
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.minus_day) {
            // setProgress is called only inside the bar's range. It fires onProgressChanged, which
            // refreshes the labels and the button.
            if (dayChange.getProgress() > 0) {
                dayChange.setProgress(dayChange.getProgress() - 1);
            }
        } else if (id == R.id.plus_day) {
            if (dayChange.getProgress() < dayChange.getMax()) {
                dayChange.setProgress(dayChange.getProgress() + 1);
            }
        } else if (id == R.id.complete_button) {
            adjustPlan();
        }
    }

    private void adjustPlan() {
        Map<String, DayDto> records = new HashMap<>();
        // When moving backwards, only records whose number after "d" is at or below the new
        // progress are kept. With progress 1, d0 and d1 survive and later days are dropped.
        if (dayChange.getProgress() < nowDay - 1) {
            for (String day : myPlanDto.getRecords().keySet()) {
                if (Integer.parseInt(day.replace("d", "")) <= dayChange.getProgress()) {
                    records.put(day, myPlanDto.getRecords().get(day));
                }
            }
        } else {
            records.putAll(myPlanDto.getRecords());
            // When moving forwards, all records are kept, and keys from nowDay up to the new
            // progress are filled with a new DayDto stamped now. For example, nowDay 3 and
            // progress 5 add d3, d4 and d5.
            for (int i = nowDay; i <= dayChange.getProgress(); i++) {
                records.put("d" + i, new DayDto(0, System.currentTimeMillis()));
            }
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DATE);
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(currentYear, currentMonth, currentDay, 0, 0, 0);
        // Subtracting progress whole days from today's midnight makes the ceil formula in
        // initWidget give progress plus one later today. The L makes the last multiplication run
        // in long.
        long startTime = todayCalendar.getTimeInMillis() - dayChange.getProgress() * 24 * 60 * 60 * 1000L;
        // The local plan is changed before the request, so the same object is later put into the
        // result intent.
        myPlanDto.setRecords(records);
        myPlanDto.setStartTime(startTime);
        UserHttpHelper.getInstace(this).resetPlan(PersonPre.getUserID(), PersonPre.getUserToken(),
                myPlanDto.getPlanid(), gson.toJson(records), startTime, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object sign, CommonResponse responseDto) {
                        super.onResultSuccess(sign, responseDto);
                        //清除全部进度信息
                        for (int i = 1; i <= myPlanDto.getDays(); i++) {
                            // The per-day local keys are built from the plan id and a day number
                            // from 1 to days, the same numbering as nowDay.
                            PersonPre.removeReadDy(myPlanDto.getPlanid() + "_" + i);
                            PersonPre.removePlanReadPosition(myPlanDto.getPlanid() + "_" + i);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPplan_change_data", myPlanDto);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }
}
