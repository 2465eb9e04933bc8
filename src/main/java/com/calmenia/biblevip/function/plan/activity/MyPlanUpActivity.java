/*
 * Shows one reading plan and lets the user act on it: a calendar and a strip of day cards with
 * each day's status, the day's readings, and buttons to start reading, change settings, restart an
 * archived plan or pick a day range. It starts from the MyPlanDto passed in the launch intent,
 * which holds the start time, the number of days, a per-day body of items, and records keyed
 * "d"+day. initWidget derives todayDay and planDate from that plan, then initPlanCard, which runs
 * about 100 ms later, builds the card statuses and judgeMap. viewPlan and the card clicks move the
 * selected day (cacheDay) and refresh the MyPlanDateFragment pages, which read back through the
 * public getters. Results from the settings and reading screens replace or extend myPlanDto,
 * rebuild the derived state, and set hasChange so the updated plan is returned when the screen
 * closes.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BiblePlayTools;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.PlanGroupDayDialog;
import com.calmenia.biblevip.function.plan.adapter.MyPlanAdapter;
import com.calmenia.biblevip.function.plan.fragment.MyPlanDateFragment;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.DateChooseDto;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanSetCardDto;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_plan_up)
public class MyPlanUpActivity extends BaseBibleActivity {
    @ViewInject(R.id.plan_date_pager)
    ViewPager planDatePager;
    @ViewInject(R.id.to_front_page)
    ImageView toFrontPage;
    @ViewInject(R.id.to_next_page)
    ImageView toNextPage;
    @ViewInject(R.id.date_text)
    TextView dateText;
    @ViewInject(R.id.week_container)
    LinearLayout weekContainer;
    @ViewInject(R.id.date_simple_list)
    RecyclerView dateSimpleList;
    @ViewInject(R.id.hor_date_container)
    LinearLayout horDateContainer;
    @ViewInject(R.id.recycler_view)
    RecyclerView recycler_view;
    @ViewInject(R.id.center_plan_other_line)
    View centerPlanOtherLine;
    @ViewInject(R.id.plan_title)
    TextView planTitle;
    @ViewInject(R.id.plan_day_time)
    TextView planDayTime;
    @ViewInject(R.id.plan_img)
    ImageView planImg;
    @ViewInject(R.id.plan_set)
    View planSet;
    @ViewInject(R.id.intro_center)
    TextView introCenter;
    @ViewInject(R.id.plan_detail_container)
    FrameLayout planDetailContainer;
    @ViewInject(R.id.plan_intro_in)
    TextView planIntroIn;
    @ViewInject(R.id.card_detail)
    TextView cardDetail;
    @ViewInject(R.id.plan_user_name)
    TextView planUserName;
    @ViewInject(R.id.plan_avatar)
    ImageView planAvatar;
    @ViewInject(R.id.come_from_container)
    LinearLayout comeFromContainer;
    @ViewInject(R.id.start_plan_button)
    TextView startPlanButton;
    @ViewInject(R.id.my_plan_under)
    FrameLayout myPlanUnder;

    /**
     * Opens the plan in normal mode with request code 1060; goalExtra and historyExtra stay false
     * and type stays null.
     */
    public static void start(Activity activity, MyPlanDto myPlanDto) {
        Intent intent = new Intent(activity, MyPlanUpActivity.class);
        intent.putExtra(planExtra, myPlanDto);
        activity.startActivityForResult(intent, 1060);
    }

    @ViewInject(R.id.plan_top_center_line)
    View planTopCenterLine;
    @ViewInject(R.id.calendar_container)
    LinearLayout calenderContainer;


    /**
     * Lists the plan's days; its item positions are treated as 1-based day numbers in the click
     * listener below.
     */
    MyPlanAdapter biblePlanAdapter;
    private MyPlanDto myPlanDto;
    private PagerAdapter pagerAdapter;
    private List<DateChooseDto> calendarList;
    private Gson gson;
    private BibleReadDao bibleReadDao;
    private PlanSaveDao planSaveDao;
    private PlanDateAdapter planDateAdapter;
    /**
     * 1-based number of today's day within the plan; -1 once today lies past the last day, and
     * also in history mode.
     */
    private int todayDay = -1;
    /**
     * Maps a "yyyy-MM-dd" day to its record, or to a DayDto with f=2 for a missed past day;
     * initPlanCard rebuilds it and getJudgeMap exposes it.
     */
    private Map<String, DayDto> judgeMap = new HashMap<>();
    /**
     * Set after the plan is changed here; back navigation then returns the plan as the result.
     */
    private boolean hasChange = false;
    private PopupWindows popupWindows;
    /**
     * Time of the last accepted tap, used to ignore repeat taps within 1–1.5 s; it is also set
     * when initWidget starts.
     */
    private long printTime;
    /**
     * One "yyyy-MM-dd" string per plan day, in order, so indexOf(date) + 1 gives the day number.
     */
    private List<String> planDate = new ArrayList<>();
    private List<PlanSetCardDto> planSetCardDtoList;
    private boolean hasSum = false;
    private static String planExtra = "extraPlan";
    private List<Integer> verseArrays = new ArrayList<>();
    /**
     * Date last chosen in viewPlan, read by the calendar pages through getCacheDateChoose; it
     * starts as today.
     */
    private String cacheDateChoose = "";
    private boolean needGoal = false;
    private static String goalExtra = "extraGoal";
    private boolean isHistory = false;
    private static String historyExtra = "extraHistory";
    /**
     * Captured once when the activity is created; todayDay is measured from it, and history mode
     * later replaces it with the plan start.
     */
    private long nowTime = System.currentTimeMillis();
    /**
     * When equal to "1", the screen only picks a day range and returns it, and opening readings
     * from the list is blocked.
     */
    String type;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;
    @ViewInject(R.id.tv_day_start)
    TextView tv_day_start;
    @ViewInject(R.id.tv_day_end)
    TextView tv_day_end;
    /**
     * 1-based day currently selected in the card strip and the list; 0 when the chosen date is not
     * one of the plan's days.
     */
    private int cacheDay = 0;
    /**
     * 0-based inclusive start and end of the chosen day range, used only in type "1" mode.
     */
    int select_start;
    int select_end;
    private static String extraType = "extraType";
    @ViewInject(R.id.my_plan_to_group)
    FrameLayout planToGroup;
    @ViewInject(R.id.layout_main)
    LinearLayout layout_main;


    /**
     * Sets goalExtra from isNow; when it is true and today falls inside the plan, initWidget opens
     * today's reading right away.
     */
    public static void start(Activity activity, MyPlanDto myPlanDto, boolean isNow) {
        Intent intent = new Intent(activity, MyPlanUpActivity.class);
        intent.putExtra(planExtra, myPlanDto);
        intent.putExtra(goalExtra, isNow);
        activity.startActivityForResult(intent, 1060);
    }

    /**
     * Sets historyExtra, which makes the screen read-only and offers a restart of the plan.
     */
    public static void start(Activity activity, boolean isHistory, MyPlanDto myPlanDto) {
        Intent intent = new Intent(activity, MyPlanUpActivity.class);
        intent.putExtra(planExtra, myPlanDto);
        intent.putExtra(historyExtra, isHistory);
        activity.startActivityForResult(intent, 1060);
    }

    /**
     * Range-picking launch: uses request code 2041 instead of 1060, and its result carries the
     * chosen range.
     */
    public static void start(Activity activity, MyPlanDto dto, String type) {
        Intent intent = new Intent(activity, MyPlanUpActivity.class);
        intent.putExtra(planExtra, dto);
        intent.putExtra(extraType, type);
        activity.startActivityForResult(intent, 2041);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        printTime = System.currentTimeMillis();
        // Logs how long it took to reach this point since nowTime was captured.
        Log.e("com.biblevip.tag", "initWidget: " + (System.currentTimeMillis() - nowTime));
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        planSaveDao = new PlanSaveDao();
        // hasSum and verseArrays are built from the user's current Bible before the plan is read,
        // so they do not depend on the intent.
        hasSum = bibleReadDao.hasSum(PersonPre.getReadingBibleId());
        initVerseArray();
        centerPlanOtherLine.setVisibility(View.VISIBLE);


        myPlanDto = (MyPlanDto) getIntent().getSerializableExtra(planExtra);
        if (myPlanDto == null) {
            finish();
            return;
        }
        // An empty body would break every later lookup of body.get(day - 1), so the screen shows a
        // tip and closes instead.
        if (myPlanDto.getBody().isEmpty()) {
            showTipsText("请删除计划重新添加新计划");
            finish();
            return;
        }
        needGoal = getIntent().getBooleanExtra(goalExtra, false);
        isHistory = getIntent().getBooleanExtra(historyExtra, false);
        type = getIntent().getStringExtra(extraType);
        planDayTime.setText(getString(R.string.total_num_day, myPlanDto.getDays()));
        if (TextUtils.isEmpty(myPlanDto.getCuname())) {
            comeFromContainer.setVisibility(View.GONE);
        } else {
            comeFromContainer.setVisibility(View.VISIBLE);
            planUserName.setText(myPlanDto.getCuname());
            GlideHelper.showCircleUserAvatar(myPlanDto.getCuicon(), planAvatar);
            // Fetches the live usage count only when the current user created the plan or froms
            // equals 2.
            if (myPlanDto.getCuid().equals(PersonPre.getUserID()) || myPlanDto.getFroms() == 2) {
                getPlanUCount();
            }
        }
        // Day number counted from the start time, rounded up. For example, 36 hours after the
        // start gives ceil(1.5) = 2. At the exact start it gives 0, which is raised to 1. A 30-day
        // plan at 31.2 days gives 32, which becomes -1.
        todayDay = (int) Math.ceil((nowTime - myPlanDto.getStartTime()) / 86400000f);
        if (todayDay == 0) {
            todayDay = 1;
        }
        if (todayDay > myPlanDto.getDays()) {
            todayDay = -1;
        }
        // formatUnixTime2 produces the same date form that viewPlan later receives, so the
        // calendar can compare against this value.
        cacheDateChoose = DateStampUtils.formatUnixTime2(nowTime);
        initPlanDate();
        centerPlanOtherLine.setVisibility(View.VISIBLE);
        planDetailContainer.setVisibility(View.VISIBLE);
        weekContainer.setVisibility(View.VISIBLE);
        planSet.setVisibility(View.VISIBLE);
        if (isHistory) {
            // Moves nowTime to just after the plan start. todayDay has already been computed from
            // the real time, and it is reset to -1 further down.
            nowTime = myPlanDto.getStartTime() + 100L;

            // Archived plans with deposit equal to 1 hide the settings entry.
            if (myPlanDto.getDeposit() == 1) {
                planSet.setVisibility(View.GONE);
            }
        }
        // Gives the month pager a fixed height of 240 dp so its pages have room to lay out.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(240));
        planDatePager.setLayoutParams(layoutParams);

        GlideHelper.showCornerImg(myPlanDto.getCover(), 5, planImg, R.mipmap.plan_img_default_light, R.mipmap.plan_img_default_light);
        planTitle.setText(myPlanDto.getName());
        planDateAdapter = new PlanDateAdapter();
        dateSimpleList.setAdapter(planDateAdapter);
        dateSimpleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        initPop();
        planIntroIn.setText(getString(R.string.plan_intro) + ">");
        if (!TextUtils.isEmpty(myPlanDto.getIntro())) {
            planIntroIn.setVisibility(View.VISIBLE);
            introCenter.setVisibility(View.VISIBLE);
        } else {
            introCenter.setVisibility(View.GONE);
            planIntroIn.setVisibility(View.GONE);
        }
        initCalendar();
        // Opens today's reading directly. The final flag tells StartReadPlanActivity whether a
        // record for today already exists.
        if (needGoal && todayDay > 0) {
            printTime = System.currentTimeMillis();
            // initDb returning false means the current Bible is no longer available, so nothing is
            // opened.
            if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                showTipsText(getString(R.string.this_bible_has_been_delete));
            } else {
                // Days are 1-based while the body list is 0-based, hence todayDay - 1.
                String todayItems = gson.toJson(myPlanDto.getBody().get(todayDay - 1).getItems());
                if (myPlanDto.getRecords().containsKey("d" + todayDay)) {
                    //有进度
                    StartReadPlanActivity.start(MyPlanUpActivity.this, todayItems, myPlanDto.getPlanid(), todayDay, false, true);
                } else {
                    //没进度
                    StartReadPlanActivity.start(MyPlanUpActivity.this, todayItems, myPlanDto.getPlanid(), todayDay, false, false);
                }
            }

        }
        biblePlanAdapter = new MyPlanAdapter(this);
        biblePlanAdapter.setItemClickListener(new MyPlanAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (isHistory) {
                    return;
                }
                // Taps within a second of printTime are ignored. printTime is not updated here, so
                // this mainly blocks taps right after the screen opens.
                if (System.currentTimeMillis() - printTime < 1000) {
                    return;
                }
                if ("1".equals(type)) {
                    return;
                }
                if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                    showTipsText(getString(R.string.this_bible_has_been_delete));
                    return;
                }
                // position is used as the day number: the body is indexed with position - 1, and
                // records with "d"+position.
                MyPlanBodyDto todayPlan = myPlanDto.getBody().get(position - 1);
                String todayItems = gson.toJson(todayPlan.getItems());
                DayDto dayDto = myPlanDto.getRecords().get("d" + position);
                boolean isLost = false;
                boolean complete = false;
                // The flags passed on depend on the tapped day. With todayDay 5: day 7 gives lost
                // and complete both true; day 3 with a record gives both true; day 5 without a
                // record gives both false. With todayDay -1, every day counts as lost.
                if (todayDay >= 1 && position > todayDay) {
                    isLost = true;
                    complete = true;
                } else {
                    if (position != todayDay) {
                        isLost = true;
                    }
                    if (dayDto == null) {
                        complete = false;
                    } else {
                        complete = true;
                    }
                }
                StartReadPlanActivity.start(mContext, todayItems, myPlanDto.getPlanid(), position, isLost, complete);
            }
        });
        recycler_view.setAdapter(biblePlanAdapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // History mode forces todayDay to -1, shows a restart label on the bottom button, and
        // selects the plan's first date.
        if (isHistory) {
            todayDay = -1;
            startPlanButton.setText(getString(R.string.restart));
            if (!"1".equals(type)) {
                myPlanUnder.setVisibility(View.VISIBLE);
            }
            viewPlan(true, false, DateStampUtils.formatUnixTime2(myPlanDto.getStartTime()), DateStampUtils.formatToWeek(myPlanDto.getStartTime()));
        }
        // initPlanCard runs about 100 ms later. runOnUiThread makes sure it touches the views on
        // the main thread, whichever thread the delayed task fires on.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPlanCard();
                    }
                });
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list on return, since a reading screen may have changed what it shows.
        if (biblePlanAdapter != null)
            biblePlanAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the day-status help popup once; the plan_statue_intro click shows it.
     */
    private void initPop() {
        popupWindows = new PopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.dialog_day_intro);
        SkinManager.getInstance().injectSkin(view);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindows.dismiss();
            }
        });
    }


    /**
     * Collects the verse count of every chapter whose id is not 0, in book and chapter order, from
     * the current Bible's catalog, where each book stores its chapters as JSON.
     */
    private void initVerseArray() {
        verseArrays.clear();
        List<CatalogBookDto> allBibleData = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < allBibleData.size(); i++) {
            CatalogBookDto catalogBookDto = allBibleData.get(i);
            CatalogVerseDto[] catalogVerseDtos = gson.fromJson(catalogBookDto.getChapters(), CatalogVerseDto[].class);
            for (int j = 0; j < catalogVerseDtos.length; j++) {
                CatalogVerseDto catalogVerseDto = catalogVerseDtos[j];
                if (catalogVerseDto.getId() != 0) {
                    verseArrays.add(catalogVerseDto.getVerses());
                }
            }
        }
    }


    /**
     * Pads to two digits: 7 becomes "07", while 12 stays "12".
     */
    private String changeToTwoNum(int num) {
        if (num < 10) {
            return "0" + num;
        } else {
            return String.valueOf(num);
        }
    }

    /**
     * Lists one date string per plan day by stepping day, month and year by hand from the start
     * date. At a month's last day it moves to day 1 of the next month, and after month 12 it moves
     * to month 1 of the next year.
     */
    private void initPlanDate() {
        planDate.clear();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(myPlanDto.getStartTime());
        int year = calendar1.get(Calendar.YEAR);
        int month = calendar1.get(Calendar.MONTH) + 1;
        int day = calendar1.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < myPlanDto.getDays(); i++) {
            planDate.add(year + "-" + changeToTwoNum(month) + "-" + changeToTwoNum(day));
            if (day < getMonthLastDay(year, month)) {
                day += 1;
            } else {
                if (month == 12) {
                    month = 1;
                    year += 1;
                    day = 1;
                } else {
                    month += 1;
                    day = 1;
                }
            }
        }
    }

    /**
     * Days in a month for the Gregorian calendar. For February, a year divisible by 100 needs to
     * be divisible by 400 to get 29; otherwise any year divisible by 4 gets 29.
     */
    private int getMonthLastDay(int year, int month) {
        int day;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                if (year % 100 == 0) {
                    if (year % 400 == 0) {
                        day = 29;
                    } else {
                        day = 28;
                    }
                } else {
                    if (year % 4 == 0) {
                        day = 29;
                    } else {
                        day = 28;
                    }
                }
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    /**
     * Makes 48 consecutive months starting two years before the current month, so index 24 is
     * always the current month. For example, if the current month is 5, the list starts at month 5
     * two years back and reaches month 5 of this year at index 24.
     */
    private void initCalendar() {
        calendarList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - 2;
        int month = calendar.get(Calendar.MONTH) + 1;
        for (int i = 0; i < 48; i++) {
            DateChooseDto dto = new DateChooseDto();
            dto.setYear(year);
            dto.setMonth(month);
            calendarList.add(dto);
            month += 1;
            if (month > 12) {
                year = year + 1;
                month = 1;
            }
        }
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        planDatePager.setAdapter(pagerAdapter);
        planDatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                dateText.setText(String.format("%s-%s", String.valueOf(calendarList.get(position).getYear()), String.valueOf(calendarList.get(position).getMonth())));
                // Hides the previous arrow on the first month and the next arrow on the last
                // month, so the arrow clicks never go out of range.
                if (position == 0) {
                    toFrontPage.setVisibility(View.GONE);
                    toNextPage.setVisibility(View.VISIBLE);
                } else if (position == calendarList.size() - 1) {
                    toFrontPage.setVisibility(View.VISIBLE);
                    toNextPage.setVisibility(View.GONE);
                } else {
                    toFrontPage.setVisibility(View.VISIBLE);
                    toNextPage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // Opens on the current month, and sets the header text directly because onPageSelected
        // does not fire for the start page.
        planDatePager.setCurrentItem(24);
        dateText.setText(String.format("%s-%s", String.valueOf(calendarList.get(24).getYear()), String.valueOf(calendarList.get(24).getMonth())));
    }

    /**
     * Builds one card per plan day. A day's status comes from its record's f value when one
     * exists. Otherwise a past day that is not today gets -1 and a judgeMap entry with f=2, and
     * today or a future day gets 2. Day times are start + i × 86400000 ms.
     */
    private void initPlanCard() {
        planSetCardDtoList = new ArrayList<>();
        judgeMap.clear();
        // The selected day resets to today whenever the cards are rebuilt.
        cacheDay = todayDay;
        for (int i = 0; i < myPlanDto.getDays(); i++) {
            PlanSetCardDto dto = new PlanSetCardDto();
            dto.setDayText(DateStampUtils.formatUnixTime1(myPlanDto.getStartTime() + (i * 86400000L), getString(R.string.m_d_style)));
            dto.setDayTimeMill(myPlanDto.getStartTime() + (i * 86400000L));
            if (myPlanDto.getRecords().containsKey("d" + String.valueOf(i + 1))) {
                DayDto dayDto = myPlanDto.getRecords().get("d" + String.valueOf(i + 1));
                dto.setStatue(dayDto.getF());
                judgeMap.put(DateStampUtils.formatUnixTime1(myPlanDto.getStartTime() + (i * 86400000L), "yyyy-MM-dd"), dayDto);
            } else {
                if (dto.getDayTimeMill() < System.currentTimeMillis()) {
                    if (DateStampUtils.isToday(dto.getDayTimeMill())) {
                        dto.setStatue(2);
                    } else {
                        dto.setStatue(-1);
                        DayDto dayDto = new DayDto();
                        dayDto.setF(2);
                        judgeMap.put(DateStampUtils.formatUnixTime1(myPlanDto.getStartTime() + (i * 86400000L), "yyyy-MM-dd"), dayDto);
                    }
                } else {
                    dto.setStatue(2);
                }
            }
            planSetCardDtoList.add(dto);
        }
        planDateAdapter.setDataList(planSetCardDtoList);
        // Scrolls so that the selected card is shown; no scroll is needed for day 1 or when no day
        // is selected.
        if (cacheDay > 1) {
            dateSimpleList.scrollToPosition(cacheDay - 1);
        }
        biblePlanAdapter.setDay(cacheDay);
        biblePlanAdapter.setData(myPlanDto);
        // The total counts every record, and the patch count adds those whose f equals 1.
        cardDetail.setText(getString(R.string.all_plan_card_day, myPlanDto.getRecords().keySet().size()));
        if (getPatchCard(myPlanDto.getRecords()) > 0) {
            cardDetail.append(" " + getString(R.string.all_plan_card_patch, getPatchCard(myPlanDto.getRecords())));
        }
        initTodayPlan();
        // Range-picking mode: hides settings and the start area, and shows the range row, which
        // starts at the first 30 days. For example, 45 days gives 0–29 and 10 days gives 0–9.
        if ("1".equals(type)) {
            planSet.setVisibility(View.GONE);
            myPlanUnder.setVisibility(View.GONE);
            planToGroup.setVisibility(View.VISIBLE);
            planToGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlanGroupDayDialog planGroupDayDialog = new PlanGroupDayDialog(mContext, myPlanDto.getDays());
                    planGroupDayDialog.setSelectData(select_start, select_end);
                    planGroupDayDialog.setDayListener(new PlanGroupDayDialog.DayListener() {
                        @Override
                        public void onDay(int start, int end) {
                            select_start = start;
                            select_end = end;
                            upDayText();
                        }
                    });
                    planGroupDayDialog.showAtLocation(layout_main, Gravity.BOTTOM, 0, 0);
                }
            });
            select_start = 0;
            if (myPlanDto.getDays() >= 30) {
                select_end = 29;
            } else {
                select_end = myPlanDto.getDays() - 1;
            }
            upDayText();
            tv_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns the range as 0-based indices together with the plan's name and body
                    // text, and closes the screen.
                    String planids = myPlanDto.getName();
                    String planbody = myPlanDto.getBodyText();
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPplan_start", select_start);
                    intent.putExtra("BIBLE_VIPplan_end", select_end);
                    intent.putExtra("BIBLE_VIPplan_name", planids);
                    intent.putExtra("BIBLE_VIPplan_body", planbody);
                    MyPlanUpActivity.this.setResult(RESULT_OK, intent);
                    MyPlanUpActivity.this.finish();
                }
            });

        } else {
            myPlanUnder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the 0-based range as 1-based day numbers inside a fixed label.
     */
    private void upDayText() {
        tv_day_start.setText("第" + (select_start + 1) + "天");
        tv_day_end.setText("第" + (select_end + 1) + "天");
    }


    /**
     * The start area is shown only when today is a plan day with no record yet, the mode is not
     * "1", and a user ID is stored.
     */
    private void initTodayPlan() {
        if (todayDay > 0) {
            if (myPlanDto.getBody().isEmpty())
                return;
            if (myPlanDto.getRecords().containsKey("d" + todayDay)) {
                myPlanUnder.setVisibility(View.GONE);
            } else {
                if (!"1".equals(type)) {
                    myPlanUnder.setVisibility(View.VISIBLE);
                }
            }
        } else {
            myPlanUnder.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            myPlanUnder.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the records whose f equals 1; initPlanCard shows this count as the patch total.
     */
    private int getPatchCard(Map<String, DayDto> records) {
        int count = 0;
        Set<String> keys = records.keySet();
        for (String key : keys) {
            if (records.get(key).getF() == 1) {
                count++;
            }
        }
        return count;
    }


    /**
     * Shows the cached use count at once, then replaces it with the count from the server. The
     * query uses fromid when set, otherwise planid, and shows no progress indicator.
     */
    private void getPlanUCount() {
        planDayTime.setText(String.format("%s丨%s", getString(R.string.total_num_day, myPlanDto.getDays()),
                getString(R.string.total_num_use, myPlanDto.getUcount())));
        String plainId;
        if (TextUtils.isEmpty(myPlanDto.getFromid())) {
            plainId = myPlanDto.getPlanid();
        } else {
            plainId = myPlanDto.getFromid();
        }
        UserHttpHelper.getInstace(this).planUcount(plainId, new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class, this) {
            @Override
            public void onStarted() {
                this.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonLongResponse data) {
                planDayTime.setText(String.format("%s丨%s", MyPlanUpActivity.this.getString(R.string.total_num_day, myPlanDto.getDays()),
                        MyPlanUpActivity.this.getString(R.string.total_num_use, data.getData())));
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1059, result codes 1, 2 and 4 are passed straight back to the caller
        // with the plan id. Any other code with data replaces the plan and rebuilds all derived
        // state.
        if (requestCode == 1059) {
            if (resultCode == 1 || resultCode == 2) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("BIBLE_VIPplan_id", myPlanDto.getPlanid());
                setResult(resultCode, resultIntent);
                finish();
            } else if (resultCode == 4) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("BIBLE_VIPplan_id", myPlanDto.getPlanid());
                setResult(resultCode, resultIntent);
                finish();
            } else {
                if (data == null) {
                    return;
                }
                myPlanDto = (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
                int coverRes = PersonPre.getDark() ? R.mipmap.plan_img_default_dark : R.mipmap.plan_img_default_light;
                GlideHelper.showCornerImg(myPlanDto.getCover(), 5, planImg, coverRes, coverRes);
                // Recomputes todayDay from the same nowTime captured at creation, so any change to
                // the start time shifts which day counts as today.
                todayDay = (int) Math.ceil((nowTime - myPlanDto.getStartTime()) / 86400000f);
                if (todayDay > myPlanDto.getDays()) {
                    todayDay = -1;
                }
                planTitle.setText(myPlanDto.getName());
                if (!TextUtils.isEmpty(myPlanDto.getIntro())) {
                    planIntroIn.setVisibility(View.VISIBLE);
                    introCenter.setVisibility(View.VISIBLE);
                } else {
                    introCenter.setVisibility(View.GONE);
                    planIntroIn.setVisibility(View.GONE);
                }
                // initPlanDate must run before initPlanCard and the fragment refresh, because both
                // read planDate and judgeMap.
                initPlanDate();
                initPlanCard();
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MyPlanDateFragment) {
                        ((MyPlanDateFragment) fragment).notifyDatas();
                    }
                }
                hasChange = true;
            }
        } else if (requestCode == 1061) {
            if (data != null) {
                long todayDate = data.getLongExtra("BIBLE_VIPplan_complete_day", -1l);
                DayDto dayDto = (DayDto) data.getSerializableExtra("BIBLE_VIPplan_complete_info");
                Map<String, DayDto> records = myPlanDto.getRecords();
                records.put("d" + todayDate, dayDto);
                myPlanDto.setRecords(records);
                // Only a record with f equal to 0 updates the plan's last reading time.
                if (dayDto.getF() == 0) {
                    myPlanDto.setLastTime(System.currentTimeMillis());
                }
                planSaveDao.saveOrUpdate(myPlanDto);
                initPlanDate();
                initPlanCard();
                hasChange = true;
                //更新计划widget
                Intent intent = new Intent(this, PlanWordWidget.class);
                intent.setAction("plan_widget_update");
                sendBroadcast(intent);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Without a change, no result is set and the caller gets the default one.
        if (hasChange) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("BIBLE_VIPplan_change_data", myPlanDto);
            setResult(RESULT_OK, resultIntent);
        }
        super.onBackPressed();
    }

    @Event(value = {R.id.activity_back, R.id.plan_set, R.id.expand_date, R.id.to_front_page, R.id.to_next_page, R.id.plan_statue_intro, R.id.retract_calendar
            , R.id.start_plan_button, R.id.date_word_show, R.id.plan_img, R.id.plan_title, R.id.plan_intro_in
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                if (hasChange) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("BIBLE_VIPplan_change_data", myPlanDto);
                    setResult(RESULT_OK, resultIntent);
                    // The toolbar back button also posts the change on the EventBus, which the
                    // system back path does not do.
                    EventBus.getDefault().post(new MessageEvent("plan_change_other", myPlanDto.getPlanid()));
                }
                finish();
                break;
            case R.id.plan_intro_in:
                PlanIntroActivity.start(this, myPlanDto.getCreateTime(), myPlanDto.getIntro());
                break;
            case R.id.plan_title:
                DialogHelper.showOnlyText(this, myPlanDto.getName());
                break;
            case R.id.plan_img:
                // Opens the cover full screen, ignoring taps within 1.5 s and plans without a
                // cover.
                if (System.currentTimeMillis() - printTime < 1500) {
                    return;
                }
                printTime = System.currentTimeMillis();
                if (TextUtils.isEmpty(myPlanDto.getCover())) {
                    return;
                }
                PicShowActivity.start(this, myPlanDto.getCover());
                break;
            case R.id.plan_set:
                // With no stored user ID, this entry becomes a local delete: after the user
                // confirms, the plan is removed from local storage and result code 2 is returned
                // with its id.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    DialogHelper.showEasyDialog(this, getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            planSaveDao.deleteData(myPlanDto.getPlanid());
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("BIBLE_VIPplan_id", myPlanDto.getPlanid());
                            setResult(2, resultIntent);
                            finish();
                        }
                    });
                } else {
                    if (System.currentTimeMillis() - printTime < 1500) {
                        return;
                    }
                    printTime = System.currentTimeMillis();
                    MyPlanSetActivity.start(this, myPlanDto, isHistory);
                }
                break;
            // Switching between the full calendar and the day strip: only one of the two
            // containers is visible at a time.
            case R.id.expand_date:
                planTopCenterLine.setVisibility(View.INVISIBLE);
                calenderContainer.setVisibility(View.VISIBLE);
                horDateContainer.setVisibility(View.GONE);
                break;
            case R.id.to_front_page:
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() - 1);
                break;
            case R.id.to_next_page:
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() + 1);
                break;
            case R.id.plan_statue_intro:
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.retract_calendar:
                planTopCenterLine.setVisibility(View.VISIBLE);
                calenderContainer.setVisibility(View.GONE);
                horDateContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.date_word_show:
                if (isHistory) {
                    return;
                }
                if (System.currentTimeMillis() - printTime < 1000) {
                    return;
                }
                printTime = System.currentTimeMillis();
                if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                    showTipsText(getString(R.string.this_bible_has_been_delete));
                    return;
                }
                break;
            // History mode re-adds the plan, asking first if the same plan is already stored.
            // Otherwise it opens the selected day's reading with the same lost and complete rules
            // as a list tap.
            case R.id.start_plan_button:
                if (System.currentTimeMillis() - printTime < 1000) {
                    return;
                }
                printTime = System.currentTimeMillis();
                if (isHistory) {
                    if (planSaveDao.findData(myPlanDto.getPlanid()) != null || planSaveDao.hasThisPlan(myPlanDto.getPlanid())) {
                        DialogHelper.showEasyDialog(this, getString(R.string.you_have_same_plan_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                restart();
                                dialog.dismiss();
                            }
                        });
                    } else {
                        restart();
                    }
                } else {
                    if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
                        showTipsText(getString(R.string.this_bible_has_been_delete));
                        return;
                    }
                    // With no day selected, the last day is used. If the chosen day has no items,
                    // day 1's items are used instead.
                    if (cacheDay < 1) {
                        cacheDay = myPlanDto.getBody().size();
                    }
                    List<PlanItemDto> items = myPlanDto.getBody().get(cacheDay - 1).getItems();
                    if (items.isEmpty()) {
                        items = myPlanDto.getBody().get(0).getItems();
                    }
                    String todayItems = gson.toJson(items);
                    boolean isLost = false;
                    boolean complete = false;
                    if (todayDay >= 1 && cacheDay > todayDay) {
                        isLost = true;
                        complete = true;
                    } else {
                        if (cacheDay != todayDay) {
                            isLost = true;
                        }
                        if (myPlanDto.getRecords().get("d" + cacheDay) == null) {
                            complete = false;
                        } else {
                            complete = true;
                        }
                    }
                    StartReadPlanActivity.start(MyPlanUpActivity.this, todayItems, myPlanDto.getPlanid(), cacheDay, isLost, complete);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-adds the plan on the server as a new copy starting today; c is set to the start of today.
     */
    private void restart() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        UserHttpHelper.getInstace(this).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 2, myPlanDto.getPlanid(), myPlanDto.getCuid(), myPlanDto.getCuicon(),
                myPlanDto.getCuname(), myPlanDto.getName(), myPlanDto.getCover(), myPlanDto.getIntro(), myPlanDto.getDays(),
                gson.toJson(myPlanDto.getBody()), c.getTimeInMillis(), 1,
                new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonStringResponse data) {
                        if (!TextUtils.isEmpty(data.getData())) {
                            // planDto is the same object as myPlanDto. The old id moves to fromid,
                            // the server's id becomes planid, progress is cleared, and the plan is
                            // stored locally before the "plan_add" event and closing.
                            MyPlanDto planDto = myPlanDto;
                            planDto.setFromid(myPlanDto.getPlanid());
                            planDto.setPlanid(data.getData());
                            planDto.setFroms(2);
                            planDto.setStartTime(System.currentTimeMillis());
                            planDto.setRecords(new HashMap<String, DayDto>());
                            //加入本地
                            planSaveDao.saveOrUpdate(planDto);
                            EventBus.getDefault().post(new MessageEvent("plan_add", data.getData()));
                            finish();
                        }
                    }
                });
    }

    /**
     * Selects the plan day matching date and refreshes the month pages so they read the new
     * cacheDateChoose. It also decides whether the start area shows, which depends on todayDay's
     * record, and then moves the list's highlighted day.
     */
    public void viewPlan(boolean hasComplete, boolean isToday, String date, int week) {
        cacheDateChoose = date;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MyPlanDateFragment) {
                ((MyPlanDateFragment) fragment).notifyDatas();
            }
        }
        if (!isToday || isHistory) {
            // indexOf gives -1 for a date outside the plan, which makes cacheDay 0.
            cacheDay = planDate.indexOf(date) + 1;
            if (cacheDay > todayDay) {
                if (todayDay > 0) {
                    myPlanUnder.setVisibility(View.GONE);
                } else {
                    if (myPlanDto.getRecords().containsKey("d" + todayDay)) {
                        myPlanUnder.setVisibility(View.GONE);
                    } else {
                        if (!"1".equals(type)) {
                            myPlanUnder.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                if (myPlanDto.getRecords().containsKey("d" + todayDay)) {
                    myPlanUnder.setVisibility(View.GONE);
                } else {
                    if (!"1".equals(type)) {
                        myPlanUnder.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            cacheDay = todayDay;
            new BiblePlayTools();
            if (myPlanDto.getRecords().containsKey("d" + todayDay)) {
                myPlanUnder.setVisibility(View.GONE);
            } else {
                if (!"1".equals(type)) {
                    myPlanUnder.setVisibility(View.VISIBLE);
                }
            }
        }
        // cacheDay is always taken from the date at the end, whichever branch ran above.
        cacheDay = planDate.indexOf(date) + 1;
        biblePlanAdapter.setDay(cacheDay);
        biblePlanAdapter.notifyDataSetChanged();
    }

    /**
     * Read by the calendar pages to mark the chosen date.
     */
    public String getCacheDateChoose() {
        return cacheDateChoose;
    }

    public Map<String, DayDto> getJudgeMap() {
        return judgeMap;
    }

    public MyPlanDto getMyPlanDto() {
        return myPlanDto;
    }

    public List<String> getPlanDate() {
        return planDate;
    }

    /**
     * Makes one MyPlanDateFragment per entry of calendarList, passing its year and month as
     * arguments.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MyPlanDateFragment fragment = new MyPlanDateFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("year", calendarList.get(position).getYear());
            bundle.putInt("month", calendarList.get(position).getMonth());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return calendarList.size();
        }
    }

    /**
     * Day-card strip: highlights the card equal to cacheDay and shows a status icon. Status 0
     * shows a tick, 1 and negative values show two kinds of back icon, and 2 shows no icon.
     */
    private class PlanDateAdapter extends BaseAdapter<PlanSetCardDto> {
        private LayoutInflater inflater;

        PlanDateAdapter() {
            mContext = MyPlanUpActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view;
            view = inflater.inflate(R.layout.item_plan_hor_date, parent, false);
            SkinManager.getInstance().injectSkin(view);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder holder1 = (ViewHolder) holder;
            holder1.dateText.setText(mDataList.get(position).getDayText());
            if (cacheDay == position + 1) {
                // The highlight colour follows the dark mode or the user's style colour, looked up
                // by name.
                int colorB = PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor());
                holder1.dateText.setTextColor(ContextCompat.getColor(mContext, colorB));
                holder1.dateText.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                int colorTxt = PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light;
                holder1.dateText.setTextColor(ContextCompat.getColor(mContext, colorTxt));
                holder1.dateText.setTypeface(Typeface.DEFAULT);
            }
            holder1.dateStatue.setVisibility(View.VISIBLE);
            switch (mDataList.get(position).getStatue()) {
                case 0:
                    holder1.dateStatue.setImageResource(PersonPre.getDark() ? R.drawable.plan_complete_tick_dark : R.drawable.plan_complete_tick_light);
                    break;
                case 1:
                    holder1.dateStatue.setImageResource(PersonPre.getDark() ? R.drawable.plan_sup_lost_back_dark : R.drawable.plan_sup_lost_back_light);
                    break;
                case 2:
                    holder1.dateStatue.setVisibility(View.GONE);
                    break;
                default:
                    holder1.dateStatue.setImageResource(PersonPre.getDark() ? R.drawable.plan_lost_back_dark : R.drawable.plan_lost_back_light);
                    break;
            }
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlanSetCardDto dto = mDataList.get(position);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dto.getDayTimeMill());
                    // Selects this card's date. isToday is true only when the card is todayDay.
                    // The whole strip is then redrawn so the highlight follows cacheDay.
                    viewPlan(dto.getStatue() != -1, position + 1 == todayDay, DateStampUtils.formatUnixTime2(dto.getDayTimeMill()), calendar.get(Calendar.DAY_OF_WEEK));
                    planDateAdapter.notifyDataSetChanged();
                }
            });

        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.date_text)
            TextView dateText;
            @ViewInject(R.id.date_statue)
            ImageView dateStatue;

            ViewHolder(View view) {
                super(view);
                // Binds the @ViewInject fields of this holder from the inflated item view.
                x.view().inject(this, view);
            }
        }
    }
}
