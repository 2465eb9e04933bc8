/*
 * Lets the user join a shared reading plan with today as its start date, and lets them collect or
 * uncollect the plan. initWidget reads the plan from the intent and builds 30 date keys starting
 * from today. It also sets up a two-page pager of PlanJoinDatePageFragment for this month and next
 * month. The fragments report a picked day through setSelectDate, which relabels the start text
 * and tells every page fragment to refresh. Collect and join go to UserHttpHelper when a user ID
 * is stored. Joining also saves the plan through PlanSaveDao, posts a "plan_add" MessageEvent and
 * finishes with result 4.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanJoinDatePageFragment;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_plan_over_set)
public class JoinPlanStartActivity extends BaseBibleActivity {
    /**
     * Intent extra key that start() writes and initWidget reads the serialized MyPlanDto from.
     */
    public static String planExtra = "extraPlan";

    @ViewInject(R.id.date_text)
    TextView dateText;

    @ViewInject(R.id.plan_start_time)
    TextView planStartTime;

    @ViewInject(R.id.plan_join_notice)
    TextView planJoinNotice;

    @ViewInject(R.id.date_pager)
    ViewPager datePager;

    @ViewInject(R.id.join_collect)
    TextView joinCollect;

    @ViewInject(R.id.share_to_square_container)
    LinearLayout shareToSquare;

    private MyPlanDto myPlanDto;
    private Gson gson;
    private PlanSaveDao planSaveDao;

    private PagerAdapter pagerAdapter;

    /**
     * Thirty "year_month_day" keys without zero padding, filled once by initDateId; a key's index
     * is its distance in days from today.
     */
    private List<String> dateId;
    /**
     * Currently picked day in the same key format as dateId; initWidget seeds it with today's key.
     */
    private String selectDate = "";

    /**
     * Captured lazily by getNowDate and never refreshed, so every label and key uses the same
     * instant even across midnight.
     */
    private Calendar nowDate;
    /**
     * Kept so onDestroy can cancel the delayed collect hint; stays null when the plan was already
     * collected.
     */
    private Runnable runnable = null;
    private boolean canClick = true;

    /**
     * Opens the screen with request code 1062; a caller sees result 4 once a plan was created
     * here.
     */
    public static void start(Activity activity, MyPlanDto planDto) {
        Intent intent = new Intent(activity, JoinPlanStartActivity.class);
        intent.putExtra(planExtra, planDto);
        activity.startActivityForResult(intent, 1062);
    }

    /**
     * Stores the pick, then relabels the start text from its index in dateId: index 0 shows
     * "today" and index 5 shows after_of_day with 5.
     */
    public void setSelectDate(String date) {
        this.selectDate = date;
        // A key outside the 30 days keeps the old label, but it is still stored and the fragments
        // are still notified.
        if (dateId.contains(date)) {
            int index = dateId.indexOf(date);
            if (index == 0) {
                planStartTime.setText(String.format("%s: %s", getString(R.string.plan_start_time), getString(R.string.today)));
            } else {
                planStartTime.setText(String.format("%s: %s", getString(R.string.plan_start_time), getString(R.string.after_of_day, index)));
            }
        }
        //过来这里通知子view更新数据
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof PlanJoinDatePageFragment) {
                PlanJoinDatePageFragment fragmentPlanJoin = (PlanJoinDatePageFragment) fragment;
                fragmentPlanJoin.notifyDataIn();
            }
        }
    }

    /**
     * Created on first use, because initDateId and the labels in initWidget all read it.
     */
    public Calendar getNowDate() {
        if (nowDate == null) {
            nowDate = Calendar.getInstance();
        }
        return nowDate;
    }

    /**
     * Day count for a 1-based month; April, June, September, November and any value outside 1 to
     * 12 fall through to 30.
     */
    private int getMonthLastDay(int year, int month) {
        int dateSize = 30;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dateSize = 31;
                break;
            case 2:
                //判断是否是闰年
                if (year % 100 == 0) {
                    if (year % 400 == 0) {
                        dateSize = 29;
                    } else {
                        dateSize = 28;
                    }
                } else if (year % 4 == 0) {
                    dateSize = 29;
                } else {
                    dateSize = 28;
                }
                break;
        }
        return dateSize;
    }

    /**
     * Steps day by day from today using getMonthLastDay for rollover, adding 30 keys to the list
     * built in initWidget.
     */
    private void initDateId() {
        int firstYear = getNowDate().get(Calendar.YEAR);
        int firstMonth = getNowDate().get(Calendar.MONTH) + 1;
        int firstDay = getNowDate().get(Calendar.DATE);

        for (int i = 0; i < 30; i++) {
            dateId.add(firstYear + "_" + firstMonth + "_" + firstDay);
            // Example: from 2023_12_30 the keys run 2023_12_30, 2023_12_31, then December rolls to
            // 2024_1_1.
            if (firstDay < getMonthLastDay(firstYear, firstMonth)) {
                firstDay++;
            } else {
                if (firstMonth == 12) {
                    firstMonth = 01;
                    firstYear += 1;
                } else {
                    firstMonth += 1;
                }
                firstDay = 1;
            }
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Collecting needs an account, so the collect button only shows when a user ID is stored.
        String id = PersonPre.getUserID();
        if (!TextUtils.isEmpty(id)) {
            joinCollect.setVisibility(View.VISIBLE);
        } else {
            joinCollect.setVisibility(View.GONE);
        }
        shareToSquare.setVisibility(View.GONE);
        gson = new Gson();

        planSaveDao = new PlanSaveDao();

        // Every later step reads getPlanid and other fields from this, so the extra must be
        // present.
        myPlanDto = (MyPlanDto) getIntent().getSerializableExtra(planExtra);

        dateId = new ArrayList<>();
        initDateId();

        dateText.setText(getString(R.string.num_of_date, getNowDate().get(Calendar.YEAR), getNowDate().get(Calendar.MONTH) + 1));
        planStartTime.setText(String.format("%s: %s", getString(R.string.plan_start_time), getString(R.string.today)));
        // Built exactly as initDateId builds its first key, so it matches dateId index 0.
        selectDate = getNowDate().get(Calendar.YEAR) + "_" + (getNowDate().get(Calendar.MONTH) + 1) + "_" + getNowDate().get(Calendar.DATE);
        // The button label reflects the locally stored collect list, which collectPlan keeps in
        // step with the server.
        if (PersonPre.getPlanCollectList().contains(myPlanDto.getPlanid())) {
            joinCollect.setText(getString(R.string.cancel_collect));
        } else {
            joinCollect.setText(getString(R.string.join_collect));
            //5s后如果没收藏则显示收藏推荐小红点
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (!PersonPre.getPlanCollectList().contains(myPlanDto.getPlanid())) {
                        planJoinNotice.setVisibility(View.VISIBLE);
                    }
                }
            };
            // After 5000 ms the plan is checked again, so the red hint only appears if the user
            // still has not collected it.
            x.task().postDelayed(runnable, 5000);
        }

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        datePager.setAdapter(pagerAdapter);
        datePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // Page 0 shows the current month and page 1 the next one; a December start rolls
                // the header to January of the following year.
                if (index == 0) {
                    dateText.setText(getString(R.string.num_of_date, getNowDate().get(Calendar.YEAR), getNowDate().get(Calendar.MONTH) + 1));
                } else {
                    if (getNowDate().get(Calendar.MONTH) == 11) {
                        dateText.setText(getString(R.string.num_of_date, getNowDate().get(Calendar.YEAR) + 1, 1));
                    } else {
                        dateText.setText(getString(R.string.num_of_date, getNowDate().get(Calendar.YEAR), getNowDate().get(Calendar.MONTH) + 2));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending hint so it cannot touch views after the activity is gone.
        if (runnable != null) {
            x.task().removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Event(value = {R.id.activity_back, R.id.to_front_page, R.id.to_next_page,
            R.id.complete_button, R.id.join_collect})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.complete_button) {
            // While canClick is false, taps on the complete button are ignored; it is cleared
            // here and set again only when the plan request fails.
            if (!canClick) {
                return;
            }
            canClick = false;
            createPlan();
        } else if (id == R.id.to_front_page) {
            // The two page buttons do nothing when the pager already shows the target page.
            if (datePager.getCurrentItem() == 0) {
                return;
            }
            datePager.setCurrentItem(0);
        } else if (id == R.id.to_next_page) {
            if (datePager.getCurrentItem() == 1) {
                return;
            }
            datePager.setCurrentItem(1);
        } else if (id == R.id.join_collect) {
            collectPlan();
        }
    }

    private void collectPlan() {
        // Toggles based on the local collect list; the local list and the label change only when
        // the server replies with data 1.
        if (PersonPre.getPlanCollectList().contains(myPlanDto.getPlanid())) {
            //取消收藏逻辑
            UserHttpHelper.getInstace(this).deleteCollectPlan(PersonPre.getUserID(), PersonPre.getUserToken(), myPlanDto.getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object o, CommonResponse commonResponse) {
                    if (commonResponse.getData() == 1) {
                        PersonPre.addOrDeletePlanCollect(myPlanDto.getPlanid());
                        joinCollect.setText(getString(R.string.join_collect));
                        showTipsText(getString(R.string.cancel_collect_success));
                    }
                }
            });
        } else {
            //执行收藏逻辑
            UserHttpHelper.getInstace(this).addCollectPlan(PersonPre.getUserID(), PersonPre.getUserToken(), myPlanDto.getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object o, CommonResponse commonResponse) {
                    if (commonResponse.getData() == 1) {
                        PersonPre.addOrDeletePlanCollect(myPlanDto.getPlanid());
                        joinCollect.setText(getString(R.string.cancel_collect));
                        showTipsText(getString(R.string.collect_plan_success));
                        // The hint is no longer needed once the plan is collected.
                        planJoinNotice.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void createPlan() {
        // The start time is the chosen day (selectDate, "year_month_day" with a 1-based month) with
        // hour and minute set to 0; seconds and milliseconds carry over from the current time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Calendar planStartCal = Calendar.getInstance();
        String[] day = selectDate.split("_");
        planStartCal.set(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]), 0, 0);
        long planStartTime = planStartCal.getTimeInMillis();
        // With a user ID the plan is created on the server first. Without one, it is only saved
        // locally.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            UserHttpHelper.getInstace(this).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(),
                    myPlanDto.getIso(), 2, myPlanDto.getPlanid(), myPlanDto.getCuid(), myPlanDto.getCuicon(), myPlanDto.getCuname()
                    , myPlanDto.getName(), myPlanDto.getCover(), myPlanDto.getIntro(),
                    myPlanDto.getDays(), gson.toJson(myPlanDto.getBody()), planStartTime, 1
                    , new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                        @Override
                        public void onResultSuccess(Object o, CommonStringResponse commonStringResponse) {
                            // newPlanDto is the same object as myPlanDto, so these setters change
                            // the activity's plan in place.
                            MyPlanDto newPlanDto = myPlanDto;
                            // fromid must be set before planid is overwritten with the server's
                            // new ID, or it would take the new ID.
                            newPlanDto.setFromid(myPlanDto.getPlanid());
                            newPlanDto.setPlanid(commonStringResponse.getData());
                            newPlanDto.setFroms(2);
                            newPlanDto.setStartTime(planStartTime);
                            newPlanDto.setRecords(new HashMap<>());
                            planSaveDao.saveOrUpdate(newPlanDto);
                            EventBus.getDefault().post(new MessageEvent("plan_add", commonStringResponse.getData()));
                            // Result 4 tells the caller that a plan was added.
                            setResult(4);
                            finish();
                        }

                        @Override
                        public void onResultFail(Object o, CommonStringResponse commonStringResponse) {
                            super.onResultFail(o, commonStringResponse);
                            canClick = true;
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            canClick = true;
                        }
                    });
        } else {
            // Offline plans get an empty user ID and a local "unSave" plus current-millis ID, then
            // follow the same save, result and event steps as the server path.
            myPlanDto.setUserId("");
            myPlanDto.setFromid(myPlanDto.getPlanid());
            myPlanDto.setPlanid("unSave" + System.currentTimeMillis());
            myPlanDto.setStartTime(planStartTime);
            myPlanDto.setRecords(new HashMap<>());
            myPlanDto.setFroms(2);
            planSaveDao.saveOrUpdate(myPlanDto);
            setResult(4);
            EventBus.getDefault().post(new MessageEvent("plan_add", myPlanDto.getPlanid()));
            finish();
        }
    }

    /**
     * Always two pages, a fresh PlanJoinDatePageFragment each time the manager asks for one.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PlanJoinDatePageFragment planJoinDatePageFragment = new PlanJoinDatePageFragment();
            Bundle bundle = new Bundle();
            // Passes the page position, 0 or 1, under this key so the fragment knows which month
            // it covers.
            bundle.putInt("BIBLE_VIPplan_set_year", position);
            planJoinDatePageFragment.setArguments(bundle);
            return planJoinDatePageFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Public so other classes can read the shared day keys and the current pick.
     */
    public List<String> getDateId() {
        return dateId;
    }

    public String getSelectDate() {
        return selectDate;
    }
}
