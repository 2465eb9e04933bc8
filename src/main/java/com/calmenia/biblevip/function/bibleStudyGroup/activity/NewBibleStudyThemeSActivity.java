/*
 * Collects a study theme's name and date range, turns the range into an inclusive day count, and
 * hands everything to NewBibleStudyThemeSetActivity through the shared dataM store before starting
 * it with request 2037. Dates are held as day numbers in startDay and endDay. They are filled
 * either by the calendar dialog or by an existing plan returned with request 1030, and upTimeNum
 * is the one place that turns them back into text and recomputes planDay. The group id arrives in
 * dataM under "gid", is kept across state saves and is written back before each forward step. When
 * the setting screen reports RESULT_OK, this screen passes RESULT_OK up and closes.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.DateCalendarChooseAnywayDialog;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanSetBodyDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_bible_study_themes)
public class NewBibleStudyThemeSActivity extends BaseBibleActivity {
    @ViewInject(R.id.layout_body)
    LinearLayout layout_body;
    @ViewInject(R.id.start_time)
    TextView start_time;
    @ViewInject(R.id.all_chapter_num)
    TextView all_chapter_num;
    @ViewInject(R.id.end_time)
    TextView end_time;
    /**
     * Shared yyyy-MM-dd format, used both to print the range in upTimeNum and to parse the start
     * text back when the end date is picked.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Start day as a day number in the units of Tools.getNoeEpochDay.
     */
    long startDay;
    /**
     * End day in the same units; it stays 0 until a range is chosen, and upTimeNum treats 0 as no
     * end date.
     */
    long endDay;
    /**
     * Inclusive number of days in the range; next_step refuses to continue while it is zero or
     * less.
     */
    int planDay;
    int dayNum;
    long gid;
    @ViewInject(R.id.input_theme_name)
    EditText input_theme_name;
    /**
     * Editable copy of a picked plan's days; null until a plan is returned, and forwarded to the
     * next screen only when set.
     */
    List<PlanSetBodyDto> planSetBodyDtoList;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // gid, the visible texts and the day-number range are saved.
        outState.putSerializable("gid", gid);
        outState.putLong("startDay", startDay);
        outState.putLong("endDay", endDay);
        String name = input_theme_name.getText().toString();
        String startTime = start_time.getText().toString();
        String endTime = end_time.getText().toString();
        outState.putSerializable("name", name);
        outState.putSerializable("startTime", startTime);
        outState.putSerializable("endTime", endTime);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        gid = (Long) savedInstanceState.getSerializable("gid");
        // gid goes back into dataM first because initWidget reloads gid from there.
        dataM.putData("gid", gid);
        // initWidget also resets start_time to today, so the saved texts are applied after it.
        initWidget(savedInstanceState);

        String name = (String) savedInstanceState.getSerializable("name");
        String startTime = (String) savedInstanceState.getSerializable("startTime");
        String endTime = (String) savedInstanceState.getSerializable("endTime");
        input_theme_name.setText(name);
        start_time.setText(startTime);
        end_time.setText(endTime);
        startDay = savedInstanceState.getLong("startDay", startDay);
        endDay = savedInstanceState.getLong("endDay", endDay);

        // upTimeNum then writes start_time again from startDay and refreshes the day-count label.
        upTimeNum();
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        try {
            // If the entry is absent or not a Long, the resulting exception is only printed and
            // gid keeps its previous value.
            gid = (Long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        start_time.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        end_time.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        // Today's day number times 1000*60*60*24 gives epoch milliseconds; e.g. day 19000 becomes
        // 1,641,600,000,000 ms before formatting.
        start_time.setText(DateStampUtils.formatUnixTime2(Tools.getNoeEpochDay() * 1000L * 60 * 60 * 24));
    }

    @Event({R.id.layout_plan,
            R.id.start_time, R.id.end_time,
            R.id.next_step, R.id.activity_back})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.layout_plan) {
            PlanToGroupActivity.start(this);
        } else if (id == R.id.start_time) {
            showSelectDate(start_time);
            Tools.getCloseAndKeyborad(this);
        } else if (id == R.id.end_time) {
            showSelectDate(end_time);
            Tools.getCloseAndKeyborad(this);
        } else if (id == R.id.next_step) {
            String threadName = input_theme_name.getText().toString();
            // The check uses planDay as last computed by upTimeNum, not the date texts.
            if (planDay <= 0) {
                showTipsText(getString(R.string.plan_day_can_not_empty));
                return;
            }
            String startT = start_time.getText().toString();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date d = null;
            try {
                // The start day is reread from the visible text rather than the startDay field, so
                // the date forwarded is the one shown.
                d = formatter.parse(startT);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Converted back to a day number in the same Tools day units as startDay.
            long startDay = Tools.getTimeNoeEpochDay(d.getTime());
            dataM.putData("dayNum", planDay);
            dataM.putData("first_day", startDay);
            dataM.putData("Name", threadName);
            dataM.putData("gid", gid);
            if (planSetBodyDtoList != null) {
                dataM.putData("ListPlanSetBodyDto", planSetBodyDtoList);
            }
            Intent intent = new Intent(mContext, NewBibleStudyThemeSetActivity.class);
            startActivityForResult(intent, 2037);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2037 && resultCode == RESULT_OK) {
            // A completed setting step closes this screen too, reporting RESULT_OK to whoever
            // opened it.
            setResult(RESULT_OK);
            finish();
        }
        // A plan was chosen: convert its days into the editable plan body
        if (requestCode == 1030 && resultCode == RESULT_OK) {
            String bodyText = (String) dataM.getData("bodyText");
            String name = (String) dataM.getData("name");
            List<MyPlanBodyDto> list = new Gson().fromJson(bodyText, new TypeToken<List<MyPlanBodyDto>>() {
            }.getType());
            List<PlanSetBodyDto> setList = new ArrayList<>();

            // Each plan day becomes one PlanSetBodyDto with the same day and intro, and each
            // reading item becomes a PlanAddDto that copies the from book, chapter and verse into
            // start fields and the to values into end fields.
            for (MyPlanBodyDto dto : list) {
                PlanSetBodyDto planSetBodyDto = new PlanSetBodyDto();
                planSetBodyDto.setDay(dto.getDay());
                planSetBodyDto.setIntro(dto.getIntro());
                List<PlanItemDto> dtoList = dto.getItems();
                List<PlanAddDto> dtoArrayList = new ArrayList<>();
                for (PlanItemDto itemDto : dtoList) {
                    PlanAddDto planAddDto = new PlanAddDto();
                    planAddDto.setStartB(itemDto.getFb());
                    planAddDto.setStartC(itemDto.getFc());
                    // A verse of 0 or less marks a whole-chapter bound and is stored as 0; because
                    // the end check runs second, its outcome is the hasVerse value that remains.
                    if (itemDto.getFv() > 0) {
                        planAddDto.setStartVerse(itemDto.getFv());
                        planAddDto.setHasVerse(true);
                    } else {
                        planAddDto.setStartVerse(0);
                        planAddDto.setHasVerse(false);
                    }
                    planAddDto.setEndB(itemDto.getTb());
                    planAddDto.setEndC(itemDto.getTc());
                    if (itemDto.getTv() > 0) {
                        planAddDto.setHasVerse(true);
                        planAddDto.setEndVerse(itemDto.getTv());
                    } else {
                        planAddDto.setEndVerse(0);
                        planAddDto.setHasVerse(false);
                    }
                    dtoArrayList.add(planAddDto);
                }
                planSetBodyDto.setDtoList(dtoArrayList);
                setList.add(planSetBodyDto);
            }
            planSetBodyDtoList = setList;
            input_theme_name.setText(name);
            // The range now comes from the plan length, so the end date is locked and greyed.
            end_time.setEnabled(false);
            Tools.initGrayColor(this, end_time);

            // A plan of 7 days starting today gives endDay = today + 6, and upTimeNum then shows
            // planDay 7.
            dayNum = list.size();
            startDay = Tools.getNoeEpochDay();
            endDay = startDay + dayNum - 1;
            upTimeNum();
        }
    }

    private void upTimeNum() {
        start_time.setText(dateFormat.format(Tools.getNoeEpochDayToTime(startDay)));
        // With endDay 0, the end text and planDay are left as they were; otherwise, e.g. start 100
        // and end 106, planDay becomes 7.
        if (endDay > 0) {
            end_time.setText(dateFormat.format(Tools.getNoeEpochDayToTime(endDay)));
            planDay = (int) (endDay - startDay) + 1;
        }
        all_chapter_num.setText(getString(R.string.total_num_day, planDay));
    }

    /**
     * Counts both end dates: the millisecond gap divided by 86,400,000, plus one, so equal dates
     * give 1 and a two-day gap gives 3; partial days are truncated.
     */
    private int daysBetween(Date smdate, Date bdate) throws ParseException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days + 1));
    }

    private void showSelectDate(TextView view) {
        Date date = Calendar.getInstance().getTime();
        Calendar selDate = Calendar.getInstance();
        selDate.setTime(new Date());
        // selDate starts at now; when the end field is picked it takes the parsed start text
        // instead, and text that cannot be parsed leaves it at now.
        if (view.getId() == start_time.getId()) {
            selDate.setTime(new Date());
        } else {
            String startText = start_time.getText().toString();
            if (TextUtils.isEmpty(startText)) {
                selDate.setTime(new Date());
            } else {
                try {
                    selDate.setTime(dateFormat.parse(startText));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        DateCalendarChooseAnywayDialog calPickerDialog = new DateCalendarChooseAnywayDialog(this);
        // Dates before the current moment cannot be chosen in either field.
        calPickerDialog.setMinDate(date);
        calPickerDialog.setOnTimeClickListener(new DateCalendarChooseAnywayDialog.OnTimeClickListener() {
            @Override
            public void onConfirm(long start, long end) {
                // Both bounds are replaced by one confirmation, whichever field opened the dialog,
                // in the day units that upTimeNum converts back.
                startDay = start;
                endDay = end;
                upTimeNum();
            }
        });
        calPickerDialog.show();
    }

}
