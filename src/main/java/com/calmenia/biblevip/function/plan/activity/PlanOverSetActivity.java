/*
 * Lets the user pick a start date and a sharing choice for a reading plan, then adds that plan
 * either locally or through the server. The plan arrives as JSON in the launching intent, and
 * initWidget builds thirty "year_month_day" keys starting today. It shows two PlanDatePageFragment
 * pages, one for this month and one for the next. setSelectDate stores the chosen key, relabels
 * the start text and calls notifyDataIn on every such fragment, while getDateId and getSelectDate
 * expose the keys and the current choice. createPlan ends with a "plan_add" event, result code 4
 * and finish, and canClick blocks a second submit while a request is pending.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanDatePageFragment;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_plan_over_set)
public class PlanOverSetActivity extends BaseBibleActivity {
    /**
     * Intent extra keys: planDataExtra holds the plan JSON and shareToExtra an optional sharing
     * override.
     */
    private static String planDataExtra = "extraPlanData";
    private static String shareToExtra = "ExtraShareTo";
    /**
     * 0 means share to the square (shareToTick shown) and 1 means do not share, as applied by
     * setShareTo and onClick.
     */
    private int shareTo = 0;
    /**
     * Created lazily once, so the date keys, the header month and the default selection all derive
     * from the same instant.
     */
    private Calendar nowDate;
    private Gson gson;
    private MyPlanDto myPlanDto;
    private List<String> dateId;
    private PagerAdapter pagerAdapter;
    private PlanSaveDao planSaveDao;
    /**
     * Stays empty until initWidget sets it to today's key; createPlan does nothing while it is
     * empty.
     */
    private String selectDate = "";
    private boolean canClick = true;

    @ViewInject(R.id.date_pager)
    ViewPager datePager;
    @ViewInject(R.id.date_text)
    TextView dateText;
    @ViewInject(R.id.plan_start_time)
    TextView planStartTime;
    @ViewInject(R.id.share_to_tick)
    ImageView shareToTick;
    @ViewInject(R.id.not_share_to_tick)
    ImageView notShareToTick;
    @ViewInject(R.id.share_to_square_container)
    LinearLayout shareToSquareContainer;

    /**
     * Both overloads use request code 1057, and a successful create returns result code 4 to the
     * caller.
     */
    public static void start(Activity context, String planData){
        Intent intent = new Intent(context, PlanOverSetActivity.class);
        intent.putExtra(planDataExtra,planData);
        context.startActivityForResult(intent,1057);
    }
    /**
     * A shareTo value other than -1 overrides the plan's own opens value in initWidget.
     */
    public static void start(Activity context, String planData,int shareTo){
        Intent intent = new Intent(context, PlanOverSetActivity.class);
        intent.putExtra(planDataExtra,planData);
        intent.putExtra(shareToExtra,shareTo);
        context.startActivityForResult(intent,1057);
    }
    /**
     * The label counts days from today by list position: index 0 shows "today" and index 3 shows
     * after_of_day with 3. A key outside the list is still stored, but the label is left
     * unchanged.
     */
    public void setSelectDate(String date){
        selectDate = date;
        if(dateId.contains(date)){
            int temp = dateId.indexOf(date);
            if(temp == 0){
                planStartTime.setText(String.format("%s: %s",getString(R.string.plan_start_time),getString(R.string.today)));
            }else {
                planStartTime.setText(String.format("%s: %s",getString(R.string.plan_start_time),getString(R.string.after_of_day,temp)));
            }
        }
        for (Fragment temp:getSupportFragmentManager().getFragments()) {
            if(temp instanceof PlanDatePageFragment){
                ((PlanDatePageFragment)temp).notifyDataIn();
            }
        }
    }
    /**
     * Lazily creates the shared Calendar on first use, so callers never see null.
     */
    public Calendar getNowDate(){
        if(nowDate == null){
            nowDate = Calendar.getInstance();
        }
        return nowDate;
    }

    /**
     * Takes a 1-based month and applies the Gregorian leap rule: 2000 gives 29, 1900 gives 28
     * (divisible by 100 but not 400), 2023 gives 28. Every value not listed, including
     * out-of-range months, falls to 30.
     */
    private int getMonthLastDay(int year,int month){//获取每个月最后一天，考虑闰年
        switch(month){
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:return 31;
            case 2:
                if((year%100)==0){
                    if((year%400)==0){
                        return 29;
                    }else {
                        return 28;
                    }
                }else {
                    if((year%4)==0){
                        return 29;
                    }else {
                        return 28;
                    }
                }
            default: return 30;
        }
    }

    /**
     * Appends thirty consecutive day keys, with a 1-based month and no zero padding, to dateId, so
     * it must run once on an empty list. From month 12 day 31 the next key rolls over to day 1,
     * month 1 of the following year.
     */
    private void initDateId(){
        int now_year = getNowDate().get(Calendar.YEAR);
        int now_month = getNowDate().get(Calendar.MONTH)+1;
        int now_day = getNowDate().get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 30; i++) {
            dateId.add(now_year+"_"+now_month+"_"+now_day);
            if(now_day < getMonthLastDay(now_year,now_month)){
                now_day++;
            }else{
                now_day = 1;
                if(now_month == 12){
                    now_month = 1;
                    now_year = now_year+1;
                }else {
                    now_month++;
                }
            }
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        shareToTick.setVisibility(View.VISIBLE);
        gson = new Gson();
        String temp = getIntent().getStringExtra(planDataExtra);
        if(!TextUtils.isEmpty(temp)){
            myPlanDto = gson.fromJson(temp, MyPlanDto.class);
            // A plan from the intent carries its own sharing choice, and the shareTo extra below
            // can still override it.
            shareTo = myPlanDto.getOpens();
        }else{
            myPlanDto = new MyPlanDto();
        }
        int newShareTo = getIntent().getIntExtra(shareToExtra,-1);
        if(newShareTo != -1){
            shareTo = newShareTo;
        }
        // The list must exist before initDateId appends to it.
        dateId = new ArrayList<>();
        initDateId();
        setShareTo();
        dateText.setText(getString(R.string.num_of_date,getNowDate().get(Calendar.YEAR),getNowDate().get(Calendar.MONTH) + 1));
        // Built in the same format as dateId's first entry, so the default selection is index 0,
        // which is today.
        selectDate = getNowDate().get(Calendar.YEAR) +"_"+(getNowDate().get(Calendar.MONTH) + 1)+"_"+getNowDate().get(Calendar.DAY_OF_MONTH);
        planStartTime.setText(String.format("%s: %s",getString(R.string.plan_start_time),getString(R.string.today)));
        planSaveDao = new PlanSaveDao();
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        datePager.setAdapter(pagerAdapter);
        datePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 shows the current month and page 1 the next one. Calendar.MONTH is
                // 0-based, so 11 is December and wraps to month 1 of the next year.
                if(i == 0){
                    dateText.setText(getString(R.string.num_of_date,getNowDate().get(Calendar.YEAR),getNowDate().get(Calendar.MONTH) + 1));
                }else{
                    if(getNowDate().get(Calendar.MONTH) == 11){
                        dateText.setText(getString(R.string.num_of_date,getNowDate().get(Calendar.YEAR)+1,1));
                    }else {
                        dateText.setText(getString(R.string.num_of_date,getNowDate().get(Calendar.YEAR),getNowDate().get(Calendar.MONTH) + 2));
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // A plan that has an id but gid 0 hides the sharing options and is forced to "do not
        // share". This runs after setShareTo, so the ticks keep their earlier state inside the
        // hidden container.
        if(!TextUtils.isEmpty(myPlanDto.getPlanid()) && myPlanDto.getGid() == 0){
            shareToSquareContainer.setVisibility(View.GONE);
            shareTo = 1;
        }
    }

    @Event(value = {R.id.activity_back,R.id.share_to_square,R.id.not_share_to_square,R.id.complete_button,R.id.to_front_page,R.id.to_next_page})
    private void onClick(View view){
        int id = view.getId();
        if(id == R.id.activity_back){
            finish();
        }else if(id == R.id.share_to_square){
            shareTo = 0;
            setShareTo();
        }else if(id == R.id.not_share_to_square){
            shareTo = 1;
            setShareTo();
        }else if(id == R.id.complete_button){
            // canClick is false while a create is in progress, so repeated taps do not submit
            // twice.
            if(!canClick){
                return;
            }
            createPlan();
        }else if(id == R.id.to_front_page){
            // The pager has only two pages, so these buttons just jump to page 0 or page 1.
            if(datePager.getCurrentItem() == 0){
                return;
            }
            datePager.setCurrentItem(0);
        }else if(id == R.id.to_next_page){
            if(datePager.getCurrentItem() == 1){
                return;
            }
            datePager.setCurrentItem(1);
        }
    }

    private void setShareTo(){
        if(shareTo == 0){
            shareToTick.setVisibility(View.VISIBLE);
            notShareToTick.setVisibility(View.GONE);
        }else {
            shareToTick.setVisibility(View.GONE);
            notShareToTick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The analytics event is logged before the date is parsed, even though the create may still
     * fail later.
     */
    private void createPlan(){
        if(TextUtils.isEmpty(selectDate)){
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("title",myPlanDto.getName());
        firebaseUtils.getBundle().putString("days",myPlanDto.getDays()+"");
        firebaseUtils.doLogEvent("event_plan_new");
        // Cleared before either branch. The local branch restores it at once, and the server
        // branch restores it only on failure or error, because on success the activity finishes.
        canClick = false;
        Calendar date = Calendar.getInstance();
        int year = Integer.parseInt(selectDate.split("_")[0]);
        // The key holds a 1-based month, while Calendar.set expects a 0-based one.
        int month = Integer.parseInt(selectDate.split("_")[1])-1;
        int day = Integer.parseInt(selectDate.split("_")[2]);
        // This sets only year, month, day, hour and minute, so seconds and milliseconds keep the
        // values from getInstance.
        date.set(year,month,day,0,0);
        long startTime = date.getTimeInMillis();
        if(TextUtils.isEmpty(PersonPre.getUserID())){
            //没有登录
            if(!TextUtils.isEmpty(myPlanDto.getPlanid())){
                // Records the source plan: froms is 1 when gid is nonzero and 2 otherwise, and a
                // new local id "un_save_" plus the current millis replaces planid.
                myPlanDto.setFromid(myPlanDto.getPlanid());
                myPlanDto.setFroms(myPlanDto.getGid() != 0 ? 1:2);
            }
            myPlanDto.setStartTime(startTime);
            myPlanDto.setUserId("");
            myPlanDto.setOpens(shareTo);
            myPlanDto.setPlanid("un_save_"+System.currentTimeMillis());
            planSaveDao.saveOrUpdate(myPlanDto);
            EventBus.getDefault().post(new MessageEvent("plan_add",myPlanDto.getPlanid()));
            setResult(4);
            canClick = true;
            finish();
        }else{
            //已经登录
            int froms = 0;
            // froms is 0 for a plan with no id, 1 when gid is nonzero and 2 when gid is 0. The
            // existing planid is sent unchanged as the source id.
            if(!TextUtils.isEmpty(myPlanDto.getPlanid())){
                froms = myPlanDto.getGid() == 0?2:1;
            }
            myPlanDto.setFroms(froms);
            // The stored user info is parsed only to send the icon and nickname with the request.
            UserDto userDto = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
            //源planid需要
            UserHttpHelper.getInstace(this).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                    froms, myPlanDto.getPlanid(), PersonPre.getUserID(), userDto.getIcon(), userDto.getNickName(), myPlanDto.getName(),
                    myPlanDto.getCover(), myPlanDto.getIntro(), myPlanDto.getDays(), gson.toJson(myPlanDto.getBody()),
                    startTime, shareTo, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class,this) {
                        @Override
                        public void onResultSuccess(Object o, CommonStringResponse response) {
                            // Unlike the local branch, the event carries the string the server
                            // returned, not the plan's own id.
                            EventBus.getDefault().post(new MessageEvent("plan_add",response.getData()));
                            setResult(4);
                            finish();
                        }

                        @Override
                        public void onResultFail(Object o, CommonStringResponse response) {
                            super.onResultFail(o, response);
                            canClick = true;
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            canClick = true;
                        }
                    });
        }
    }

    /**
     * Returns the live list, not a copy, so callers see the same thirty keys.
     */
    public List<String> getDateId() {
        return dateId;
    }

    public String getSelectDate() {
        return selectDate;
    }

    /**
     * Has exactly two pages, and each getItem builds a new PlanDatePageFragment whose page
     * position is stored under the "BIBLE_VIPplan_set_year" argument.
     */
    private class PagerAdapter extends FragmentPagerAdapter{

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new PlanDatePageFragment();
            Bundle args = new Bundle();
            args.putInt("BIBLE_VIPplan_set_year",position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
