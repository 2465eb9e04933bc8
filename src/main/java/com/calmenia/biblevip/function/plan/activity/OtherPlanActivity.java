/*
 * Shows the detail screen for one reading plan fetched from the server by plan id, and lets the
 * user preview, collect, customise or join it. getPlanDetail loads the plan into myPlanDto, and
 * initData then fills the header, the five-cell day strip, the 30-day calendar pager, the
 * day-by-day pager and the full expanded list. All day views share one selected position, which
 * counts the intro as 0 and plan days from 1. When launched with type "1", the screen instead lets
 * the user pick a start and end day and returns them with the plan name and body.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.PlanGroupDayDialog;
import com.calmenia.biblevip.function.plan.fragment.OtherPlanPagerFragment;
import com.calmenia.biblevip.function.plan.fragment.PlanDateOtherFragment;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.PlanDataResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * des:计划-其他计划详情
 */
@ContentView(R.layout.activity_other_plan)
public class OtherPlanActivity extends BaseBibleActivity {

    @ViewInject(R.id.plan_img)
    ImageView planImg;
    @ViewInject(R.id.plan_title)
    TextView planTitle;
    @ViewInject(R.id.plan_avatar)
    ImageView planAvatar;
    @ViewInject(R.id.plan_user_name)
    TextView planUserName;
    @ViewInject(R.id.plan_day_time)
    TextView planDayTime;
    @ViewInject(R.id.date_simple_list)
    GridView dateSimpleList;
    @ViewInject(R.id.expand_date)
    TextView expandDate;
    @ViewInject(R.id.expand_line)
    View expandLine;
    @ViewInject(R.id.to_front_page)
    ImageView toFrontPage;
    @ViewInject(R.id.to_next_page)
    ImageView toNextPage;
    @ViewInject(R.id.collect_plan)
    LinearLayout collectPlan;
    @ViewInject(R.id.other_plan_set)
    LinearLayout otherPlanSet;
    @ViewInject(R.id.plan_title_text)
    TextView planTitleText;
    @ViewInject(R.id.date_text)
    TextView dateText;
    @ViewInject(R.id.plan_intro)
    TextView planIntro;
    @ViewInject(R.id.plan_date_pager)
    ViewPager planDatePager;
    @ViewInject(R.id.other_plan_pager)
    ViewPager otherPlanPager;
    @ViewInject(R.id.hor_date_container)
    LinearLayout horDateContainer;
    @ViewInject(R.id.calendar_container)
    LinearLayout calenderContainer;
    @ViewInject(R.id.plan_main_container)
    FrameLayout planMainContainer;
    @ViewInject(R.id.expand_all)
    TextView expandAll;
    @ViewInject(R.id.plan_set)
    View planSet;
    @ViewInject(R.id.plan_top_center_line)
    View planTopCenterLine;
    @ViewInject(R.id.lost_word_list)
    ListView lostWordList;
    @ViewInject(R.id.expand_container)
    ScrollView expandContainer;
    @ViewInject(R.id.loading_text)
    TextView loadingText;
    @ViewInject(R.id.intro_show_container)
    LinearLayout introShowContainer;
    @ViewInject(R.id.intro_text)
    TextView introText;
    @ViewInject(R.id.collect_text)
    TextView collectText;
    private PlanDateAdapter planDateAdapter;
    private PagerAdapter pagerAdapter;
    private PlanPagerAdapter planPagerAdapter;
    private AllPlanAdapter allPlanAdapter;
    /**
     * Intent extra keys shared by the start overloads and initWidget, so a key renamed in one
     * place must be renamed in both.
     */
    private static String planIdExtra = "extraPlanId";
    private static String useCountExtra = "extraUseCount";
    private static String extraType = "extraType";
    private String planId;
    private MyPlanDto myPlanDto;
    private PlanSaveDao planSaveDao;
    private Gson gson;
    /**
     * Selected item in plan numbering: 0 is the intro and 1..days are plan days, whether or not
     * the plan has an intro. Views without an intro cell subtract one to get their own index.
     */
    private int selectPosition;
    private long useCount;
    /**
     * Stays false while a long plan's full list is being revealed, so repeated expand taps within
     * that 400 ms window are ignored.
     */
    private boolean canOpen = true;
    /**
     * Time of the last accepted tap on the cover image or the start button. Both share it, so a
     * tap on one blocks the other for 1500 ms too.
     */
    private long cacheTime;
    @ViewInject(R.id.layout_main)
    LinearLayout layout_main;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;
    /**
     * Value "1" switches the screen into group day-range picking mode in initData. Any other
     * value, including null, keeps the normal preview.
     */
    String type;
    @ViewInject(R.id.my_plan_to_group)
    FrameLayout planToGroup;

    @ViewInject(R.id.tv_day_start)
    TextView tv_day_start;
    @ViewInject(R.id.tv_day_end)
    TextView tv_day_end;
    /**
     * Zero-based first and last day of the range picked in group mode. They are shown to the user
     * with one added.
     */
    int select_start;
    int select_end;
    /**
     * Book names of the current reading Bible, in book order. changeText indexes it with the
     * 1-based book numbers from plan items.
     */
    private List<String> nameList;

    /**
     * Opens the screen from any context without expecting a result, so neither type nor a request
     * code is set.
     */
    public static void start(Context context, String planId, long useCount) {
        Intent intent = new Intent(context, OtherPlanActivity.class);
        intent.putExtra(planIdExtra, planId);
        intent.putExtra(useCountExtra, useCount);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a result under request code 1060, without the group-mode type.
     */
    public static void start(Activity activity, String planId, long useCount) {
        Intent intent = new Intent(activity, OtherPlanActivity.class);
        intent.putExtra(planIdExtra, planId);
        intent.putExtra(useCountExtra, useCount);
        activity.startActivityForResult(intent, 1060);
    }

    /**
     * Opens the screen for a result under request code 2041. Passing "1" as type makes finishing
     * return the picked day range and plan body.
     */
    public static void start(Activity activity, String planId, long useCount, String typ) {
        Intent intent = new Intent(activity, OtherPlanActivity.class);
        intent.putExtra(planIdExtra, planId);
        intent.putExtra(useCountExtra, useCount);
        intent.putExtra(extraType, typ);
        activity.startActivityForResult(intent, 2041);
    }

    /**
     * Reads the intent extras, wires the adapters and listeners, then starts the plan request.
     * Everything that reads myPlanDto runs only after the request succeeds, so these listeners
     * assume the plan is loaded.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        nameList = new ArrayList<>();
        BibleReadDao bibleReadDao = new BibleReadDao();
        // The book names must be loaded before any plan item is rendered, because changeText
        // returns an empty string when the list is empty.
        nameList.addAll(bibleReadDao.getAllBookName(PersonPre.getReadingBibleId()));
        planId = getIntent().getStringExtra(planIdExtra);
        useCount = getIntent().getLongExtra(useCountExtra, 0);
        type = getIntent().getStringExtra(extraType);
        planSaveDao = new PlanSaveDao();
        planDateAdapter = new PlanDateAdapter();
        dateSimpleList.setAdapter(planDateAdapter);
        allPlanAdapter = new AllPlanAdapter();
        lostWordList.setAdapter(allPlanAdapter);
        getPlanDetail();
        // The collect button is hidden for users without an id. The collect state below is still
        // set from the locally stored collect list.
        if (TextUtils.isEmpty(PersonPre.getUserID()))
            collectPlan.setVisibility(View.GONE);
        if (PersonPre.getPlanCollectList().contains(planId)) {
            collectText.setText(getString(R.string.cancel_collect));
            collectPlan.setSelected(true);
        } else {
            collectText.setText(getString(R.string.collect_plan));
            collectPlan.setSelected(false);
        }
        planSet.setVisibility(View.GONE);
        expandAll.setVisibility(View.VISIBLE);
        // Fixes the calendar pager at 200 dp high, because a ViewPager does not size itself to its
        // fragment content.
        planDatePager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(200)));
        dateSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without an intro the strip has no intro cell, so grid cell 0 is day 1 and the
                // position is shifted up by one. With an intro, cell 0 is the intro and the
                // positions already match.
                setSelectPosition(TextUtils.isEmpty(myPlanDto.getIntro()) ? position + 1 : position);
            }
        });
        planDatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the day range label and hides an arrow at either end of the pager. A
                // single page hides both arrows.
                dateText.setText(setDateText(position));
                if (position == 0) {
                    toFrontPage.setVisibility(View.INVISIBLE);
                    if (pagerAdapter.getCount() == 1) {
                        toNextPage.setVisibility(View.INVISIBLE);
                    } else {
                        toNextPage.setVisibility(View.VISIBLE);
                    }
                } else {
                    toFrontPage.setVisibility(View.VISIBLE);
                    if (pagerAdapter.getCount() - 1 == position) {
                        toNextPage.setVisibility(View.INVISIBLE);
                    } else {
                        toNextPage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds the label for one 30-day calendar page and clamps the last page to the plan length.
     * With 45 days, page 0 gives 1~30, and page 1 gives 31~45 because (1+1)*30 = 60 exceeds 45.
     */
    private String setDateText(int position) {
        int x1 = (position + 1) * 30;
        if (x1 > myPlanDto.getDays()) {
            return (position * 30 + 1) + "~" + myPlanDto.getDays() + getString(R.string.day);
        } else {
            return (position * 30 + 1) + "~" + x1 + getString(R.string.day);
        }
    }


    /**
     * Moves the day pager to the item and redraws the strip highlight. Without an intro, the day
     * pager has no intro page, so item = position - 1. The new day is then pushed to every
     * attached calendar fragment so their highlight follows.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        if (TextUtils.isEmpty(myPlanDto.getIntro())) {
            this.otherPlanPager.setCurrentItem(this.selectPosition - 1);
        } else {
            this.otherPlanPager.setCurrentItem(this.selectPosition);
        }
        planDateAdapter.notifyDataSetChanged();
        // Only fragments the manager currently holds are updated. Calendar pages created later
        // have to get the selected day when they are built.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PlanDateOtherFragment) {
                ((PlanDateOtherFragment) fragment).setSelectDay(this.selectPosition);
            }
        }
    }

    /**
     * Fills every view from the freshly loaded myPlanDto and creates both fragment pager adapters.
     * It runs once per successful plan request, and each call adds another page listener to the
     * day pager.
     */
    private void initData() {
        int resource = PersonPre.getDark() ? R.mipmap.plan_img_default_dark
                : R.mipmap.plan_img_default_light;
        GlideHelper.showCornerImg(myPlanDto.getCover(), 5, planImg, resource, resource);
        planTitle.setText(myPlanDto.getName());
        planTitleText.setText(myPlanDto.getName());
        GlideHelper.showCircleUserAvatar(myPlanDto.getCuicon(), planAvatar);
        planUserName.setText(myPlanDto.getCuname());
        this.planDayTime.setText(String.format("%s | %s", getString(R.string.total_num_day, myPlanDto.getDays()),
                getString(R.string.total_num_use, useCount)));
        // Fills the strip before setSelectPosition below, so the highlight redraw works on the
        // real cells.
        setHorData(myPlanDto.getDays());
        // With fewer than 5 days the strip already lists every day, so the calendar expander and
        // its divider are hidden.
        if (myPlanDto.getDays() < 5) {
            expandDate.setVisibility(View.GONE);
            expandLine.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(myPlanDto.getIntro())) {
            introShowContainer.setVisibility(View.GONE);
        } else {
            introShowContainer.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(myPlanDto.getIntro())) {
            introText.setVisibility(View.GONE);
        } else {
            introText.setVisibility(View.VISIBLE);
        }
        // Starts on the intro (0) when there is one, otherwise on day 1.
        setSelectPosition(TextUtils.isEmpty(myPlanDto.getIntro()) ? 1 : 0);
        planIntro.setText(myPlanDto.getIntro());
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        planDatePager.setAdapter(pagerAdapter);
        planPagerAdapter = new PlanPagerAdapter(getSupportFragmentManager());
        otherPlanPager.setAdapter(planPagerAdapter);
        otherPlanPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Converts the day pager index back to plan numbering, adding one when there is no
                // intro page, so swiping keeps the strip and calendar in sync.
                setSelectPosition(i + (TextUtils.isEmpty(myPlanDto.getIntro()) ? 1 : 0));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        toFrontPage.setVisibility(View.INVISIBLE);
        // Same arrow rule as onPageSelected, applied once here because no page selection event
        // fires for the first page.
        if (pagerAdapter.getCount() == 1) {
            toNextPage.setVisibility(View.INVISIBLE);
        } else {
            toNextPage.setVisibility(View.VISIBLE);
        }
        dateText.setText(setDateText(0));
        List<MyPlanBodyDto> bodyList = myPlanDto.getBody();
        List<MyPlanBodyDto> newList = new ArrayList<>();
        for (int i = 0; i < 5 && i < bodyList.size(); i++) {
            newList.add(bodyList.get(i));
        }
        // The full list always receives every body entry, so expanding shows all days at once.
        allPlanAdapter.setList(bodyList);

        // In group mode the plan opens already expanded, and the join/customise bar is swapped for
        // the day range picker.
        if (("1").equals(type)) {//分组打开
            doExpandAll();
            otherPlanSet.setVisibility(View.GONE);
            planToGroup.setVisibility(View.VISIBLE);
            planToGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog starts on the current range and writes the chosen days back
                    // through the listener, which refreshes the two labels.
                    PlanGroupDayDialog dialog = new PlanGroupDayDialog(mContext, myPlanDto.getDays());
                    dialog.setSelectData(select_start, select_end);
                    dialog.setDayListener(new PlanGroupDayDialog.DayListener() {
                        @Override
                        public void onDay(int day_start, int day_end) {
                            select_start = day_start;
                            select_end = day_end;
                            upDayText();
                        }
                    });
                    dialog.showAtLocation(layout_main, Gravity.BOTTOM, 0, 0);
                }
            });
            // The default range covers at most the first 30 days. For a 20-day plan it is 0..19,
            // shown as days 1 to 20.
            select_start = 0;
            if (myPlanDto.getDays() >= 30) {
                select_end = 29;
            } else {
                select_end = myPlanDto.getDays() - 1;
            }
            upDayText();
            tv_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the zero-based range, the plan name and the body as JSON to the
                    // caller that used the 2041 launcher.
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPplan_start", select_start);
                    intent.putExtra("BIBLE_VIPplan_end", select_end);
                    String plan_name = myPlanDto.getName();
                    List<MyPlanBodyDto> plan_body = myPlanDto.getBody();
                    String plan_body_str = gson.toJson(plan_body);
                    intent.putExtra("BIBLE_VIPplan_name", plan_name);
                    intent.putExtra("BIBLE_VIPplan_body", plan_body_str);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Labels show one-based day numbers from the zero-based range, so select_start 0 is shown as
     * day 1.
     */
    private void upDayText() {
        tv_day_start.setText("第" + (select_start + 1) + "天");
        tv_day_end.setText("第" + (select_end + 1) + "天");
    }


    /**
     * Appends every body entry after the first five to the full list adapter. A body with five or
     * fewer entries adds nothing.
     */
    private void initAllAdapter() {
        List<MyPlanBodyDto> bodyList = myPlanDto.getBody();
        List<MyPlanBodyDto> newList = new ArrayList<>();
        for (int i = 5; i < bodyList.size(); i++) {
            newList.add(bodyList.get(i));
        }
        allPlanAdapter.addAll(newList);
    }

    /**
     * Asks the server for the plan by id. Only the success callback is handled here, and it
     * replaces myPlanDto and rebuilds the views.
     */
    private void getPlanDetail() {
        UserHttpHelper.getInstace(this).getPlanById(planId, new BaseHttpCallBack<PlanDataResponse>(PlanDataResponse.class, this) {
            @Override
            public void onResultSuccess(Object dto, PlanDataResponse response) {
                myPlanDto = response.getData();
                initData();
            }
        });
    }

    /**
     * xUtils binds this handler to all the listed view ids. Most branches read myPlanDto, so they
     * rely on the plan having loaded.
     */
    @Event(value = {R.id.activity_back, R.id.expand_date, R.id.intro_text, R.id.to_front_page, R.id.to_next_page,
            R.id.retract_calendar, R.id.collect_plan, R.id.change_plan, R.id.start_plan, R.id.expand_all, R.id.plan_img, R.id.plan_title})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.plan_title:
                if (myPlanDto != null)
                    DialogHelper.showOnlyText(this, myPlanDto.getName());
                break;
            case R.id.plan_img:
                // Ignores taps within 1500 ms of the last accepted one, so a quick double tap
                // opens only one image viewer. Plans without a cover open nothing.
                if (System.currentTimeMillis() - cacheTime < 1500) {
                    return;
                }
                cacheTime = System.currentTimeMillis();
                if (myPlanDto == null || TextUtils.isEmpty(myPlanDto.getCover())) {
                    return;
                }
                PicShowActivity.start(this, myPlanDto.getCover());
                break;
            case R.id.expand_all:
                doExpandAll();
                break;
            // Swaps the five-cell strip for the full calendar and switches the backgrounds to top
            // and bottom rounded halves, so the two blocks look joined.
            case R.id.expand_date:
                horDateContainer.setVisibility(View.GONE);
                planMainContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_dark
                        : R.drawable.top_radius_rect_light);
                calenderContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.bottom_radius_back_dark
                        : R.drawable.bottom_radius_back_light);
                calenderContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.intro_text:
                setSelectPosition(0);
                break;
            case R.id.to_front_page:
                if (planDatePager.getCurrentItem() > 0) {
                    planDatePager.setCurrentItem(planDatePager.getCurrentItem() - 1);
                }
                break;
            case R.id.to_next_page:
                // The arrows move the calendar one 30-day page at a time and stop at the first and
                // last pages.
                if (planDatePager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                    planDatePager.setCurrentItem(planDatePager.getCurrentItem() + 1);
                }
                break;
            case R.id.retract_calendar:
                horDateContainer.setVisibility(View.VISIBLE);
                calenderContainer.setVisibility(View.GONE);
                planMainContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark
                        : R.drawable.edit_back_light);
                break;
            case R.id.collect_plan:
                // A user without an id gets only a notice dialog, and no collect request is sent.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    judgeLogin();
                    return;
                }
                collectPlan();
                break;
            case R.id.change_plan:
                // Passes the whole plan as JSON to the custom plan editor. The analytics call is
                // wrapped so a logging failure cannot stop the editor from opening.
                NewPlanActivity.start(this, gson.toJson(myPlanDto));
                try {
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("title", myPlanDto.getName());
                    firebaseUtils.doLogEvent("event_plan_custom");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.start_plan:
                // Debounced like the cover tap. It also returns when the plan or its id has not
                // loaded yet.
                if (System.currentTimeMillis() - cacheTime < 1500) {
                    return;
                }
                cacheTime = System.currentTimeMillis();
                if (myPlanDto == null) {
                    return;
                }
                String planid = myPlanDto.getPlanid();
                if (TextUtils.isEmpty(planid)) {
                    return;
                }
                // A plan already saved locally under this id brings up a three-way choice: view
                // the saved copy, join again anyway, or cancel. Otherwise the join screen opens
                // directly.
                if (planSaveDao.findData(planid) != null || planSaveDao.hasThisPlan(planid)) {
                    DialogHelper.showMoreDialog(this, getString(R.string.you_have_same_plan_now),
                            getString(R.string.check_my_plan), getString(R.string.confirm), getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Loads the user's own saved copy by id, not the server copy
                                    // shown here, so the progress screen gets the locally stored
                                    // state.
                                    MyPlanDto myPlanDto = planSaveDao.getFromMyPlan(OtherPlanActivity.this.myPlanDto.getPlanid());
                                    MyPlanUpActivity.start(OtherPlanActivity.this, myPlanDto);
                                    dialog.dismiss();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startPlan();
                                    dialog.dismiss();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark,
                            PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light,
                            PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark);
                } else {
                    startPlan();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Toggles between the expanded full-day list and the paged single-day view. The current mode
     * is read from the expand button's own text, so that text must stay equal to the expand_all
     * string while collapsed.
     */
    private void doExpandAll() {
        if (myPlanDto == null) {
            return;
        }
        // Returns early while a previous long expansion is still running, so the 400 ms reset
        // below cannot overlap with a new one.
        if (!canOpen)
            return;
        if (expandAll.getText().toString().equals(getString(R.string.expand_all))) {
            loadingText.setVisibility(View.VISIBLE);
            expandContainer.setVisibility(View.VISIBLE);
            // Plans over 60 days show the loading text first and reveal the list from a posted
            // task. The loading text is hidden after 400 ms, and canOpen is restored then.
            if (myPlanDto.getDays() > 60) {
                canOpen = false;
                // The background task only hops back to the UI thread, so the list becomes visible
                // on a later frame, after the loading text has been drawn.
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lostWordList.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                // Runs after 400 ms whether or not the list has finished drawing. It is the only
                // place that sets canOpen back to true.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canOpen = true;
                        loadingText.setVisibility(View.GONE);
                    }
                }, 400);
            } else {
                expandContainer.setVisibility(View.VISIBLE);
                lostWordList.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(myPlanDto.getIntro())) {
                introShowContainer.setVisibility(View.GONE);
            } else {
                planIntro.setText(myPlanDto.getIntro());
                introShowContainer.setVisibility(View.VISIBLE);
            }
            expandAll.setText(getString(R.string.close_all));
            horDateContainer.setVisibility(View.GONE);
            calenderContainer.setVisibility(View.GONE);
            planMainContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark
                    : R.drawable.edit_back_light);
            planTopCenterLine.setVisibility(View.INVISIBLE);
            otherPlanPager.setVisibility(View.GONE);
        } else {
            // Collapsing brings back the pager and strip, and re-applies the kept selection so the
            // pager returns to the day that was selected before expanding.
            otherPlanPager.setVisibility(View.VISIBLE);
            lostWordList.setVisibility(View.GONE);
            setSelectPosition(selectPosition);
            planTopCenterLine.setVisibility(View.VISIBLE);
            horDateContainer.setVisibility(View.VISIBLE);
            expandAll.setText(getString(R.string.expand_all));
        }
    }

    private void judgeLogin() {
        DialogHelper.showConfirmDialog(this, getString(R.string.plan_un_login_notice));
    }

    /**
     * Toggles the collect state on the server. The local collect list, the button state and the
     * tip change only when the server answers with data 1, and any other answer leaves the UI
     * unchanged.
     */
    private void collectPlan() {
        if (PersonPre.getPlanCollectList()
                .contains(planId)) {
            UserHttpHelper.getInstace(OtherPlanActivity.this).deleteCollectPlan(PersonPre.getUserID(), PersonPre.getUserToken(), planId,
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, OtherPlanActivity.this) {
                        @Override
                        public void onResultSuccess(Object dto, CommonResponse response) {
                            // The same addOrDeletePlanCollect call is used for both removing and
                            // adding, right after the matching server call succeeds.
                            if (response.getData() == 1) {
                                PersonPre.addOrDeletePlanCollect(planId);
                                collectText.setText(getString(R.string.collect_plan));
                                collectPlan.setSelected(false);
                                showTipsText(getString(R.string.cancel_collect_success));
                            }
                        }
                    });
        } else {
            UserHttpHelper.getInstace(this).addCollectPlan(PersonPre.getUserID(), PersonPre.getUserToken(), planId,
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onResultSuccess(Object dto, CommonResponse response) {
                            if (response.getData() == 1) {
                                PersonPre.addOrDeletePlanCollect(planId);
                                collectPlan.setSelected(true);
                                collectText.setText(getString(R.string.cancel_collect));
                                showTipsText(getString(R.string.collect_plan_success));
                            }
                        }
                    });

        }
    }

    /**
     * A child screen started with request code 1057 or 1062 that returns result code 4 also closes
     * this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1057) {
            if (resultCode == 4) {
                finish();
            }
        } else if (requestCode == 1062) {
            if (resultCode == 4) {
                finish();
            }
        }
    }

    /**
     * Opens the join screen with the loaded plan and logs a join event titled with the plan name.
     */
    private void startPlan() {
        JoinPlanStartActivity.start(this, myPlanDto);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("title", myPlanDto.getName());
        firebaseUtils.doLogEvent("event_plan_join");
    }

    /**
     * Adapter for the short day strip. Its cells are either [intro, day 1..4] or [day 1..5], as
     * built by setHorData.
     */
    private class PlanDateAdapter extends BaseListAdapter<String> {
        private LayoutInflater inflater;

        PlanDateAdapter() {
            this.mContext = OtherPlanActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plan_hor_date, viewGroup, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.dateText.setText(mDataList.get(i));
            // Only an intro cell in first position gets the larger 14 sp text. Day cells use 12
            // sp.
            if (i == 0 && mDataList.get(i).equals(getString(R.string.introduce))) {
                holder.dateText.setTextSize(14);
            } else {
                holder.dateText.setTextSize(12);
            }
            // When the first cell is the intro, cell indexes equal plan numbering. Otherwise cell
            // i stands for day i+1, so the highlighted cell is selectPosition - 1, and selecting
            // day 1 lights cell 0.
            if (mDataList.get(0).equals(getString(R.string.introduce))) {
                if (i == OtherPlanActivity.this.selectPosition) {
                    holder.dateText.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()
                            ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    holder.dateText.setTypeface(Typeface.DEFAULT);
                    holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()
                            ? R.color.text_color_not_dark : R.color.text_color_not_light));
                }
            } else {
                if (i == OtherPlanActivity.this.selectPosition - 1) {
                    holder.dateText.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()
                            ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    holder.dateText.setTypeface(Typeface.DEFAULT);
                    holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()
                            ? R.color.text_color_not_dark : R.color.text_color_not_light));
                }
            }

            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.date_text)
            TextView dateText;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Calendar pager with one fragment per 30-day block. A 45-day plan gets two pages: 45 / 30 =
     * 1, and the remainder adds one.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            PlanDateOtherFragment planDateFragment = new PlanDateOtherFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pageNum", i);
            // Each calendar fragment gets its page index and the total day count, so it can work
            // out which days to show.
            bundle.putInt("totalNum", myPlanDto.getDays());
            planDateFragment.setArguments(bundle);
            return planDateFragment;
        }

        @Override
        public int getCount() {
            return pageNum();
        }
    }

    /**
     * Day-by-day pager with an extra intro page at index 0 only when the plan has an intro.
     */
    private class PlanPagerAdapter extends FragmentPagerAdapter {

        public PlanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            OtherPlanPagerFragment planDateFragment = new OtherPlanPagerFragment();
            Bundle bundle = new Bundle();
            // dayNum uses plan numbering, 0 for the intro and 1 for the first day. Without an
            // intro, page 0 gets dayNum 1.
            bundle.putInt("dayNum", TextUtils.isEmpty(myPlanDto.getIntro()) ? i + 1 : i);
            planDateFragment.setArguments(bundle);
            return planDateFragment;
        }

        @Override
        public int getCount() {
            // A 10-day plan with an intro has 11 pages, and 10 without one.
            return TextUtils.isEmpty(myPlanDto.getIntro()) ? myPlanDto.getDays() : myPlanDto.getDays() + 1;
        }
    }

    /**
     * Full list of every plan day, shown when the screen is expanded. Each row shows the day
     * title, an optional intro and one reference line per reading item.
     */
    private class AllPlanAdapter extends BaseListAdapter<MyPlanBodyDto> {
        private LayoutInflater inflater;

        AllPlanAdapter() {
            this.mContext = OtherPlanActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lost_word, viewGroup, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Colours and backgrounds are set on every bind, not just on inflate, so recycled rows
            // follow the current dark mode setting.
            holder.lostTitle.setText(getString(R.string.num_of_day, mDataList.get(i).getDay()));
            holder.lostTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()
                    ? R.color.main_text_dark : R.color.main_text_light));
            holder.lostIntro.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()
                    ? R.color.main_text_dark : R.color.main_text_light));
            // A day without its own intro hides the intro view, so a recycled row cannot keep text
            // from another day.
            if (TextUtils.isEmpty(mDataList.get(i).getIntro())) {
                holder.lostIntro.setVisibility(View.GONE);
            } else {
                holder.lostIntro.setText(mDataList.get(i).getIntro());
                holder.lostIntro.setVisibility(View.VISIBLE);
            }
            holder.lostCenterLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark
                    : R.drawable.line_color_light);
            holder.allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark
                    : R.drawable.edit_back_light);
            // Joins the items into one text, each followed by a newline. Two items give
            // "ref1\nref2\n", and an item that changeText cannot format still adds an empty line.
            List<PlanItemDto> itemList = mDataList.get(i).getItems();
            String s = "";
            for (int j = 0; j < itemList.size(); j++) {
                PlanItemDto planData = itemList.get(j);
                s = s + changeText(planData) + "\n";
            }
            holder.planData.setText(s);
            holder.planData.setVisibility(View.VISIBLE);
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.all_back)
            LinearLayout allBack;
            @ViewInject(R.id.lost_title)
            TextView lostTitle;
            @ViewInject(R.id.lost_intro)
            TextView lostIntro;
            @ViewInject(R.id.plan_data)
            TextView planData;
            @ViewInject(R.id.lost_center_line)
            View lostCenterLine;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Builds the strip labels, capped at five cells in total. With an intro and 3 days the list is
     * [intro, day 1, day 2, day 3]. Without an intro and 8 days it is day 1 to day 5.
     */
    private void setHorData(int days) {
        List<String> dateList = new ArrayList<>();
        if (!TextUtils.isEmpty(myPlanDto.getIntro())) {
            dateList.add(getString(R.string.introduce));
            days = days > 4 ? 4 : days;
        } else {
            days = days > 5 ? 5 : days;
        }
        for (int i = 1; i <= days; i++) {
            dateList.add(getString(R.string.num_of_day, i));
        }
        planDateAdapter.setList(dateList);
    }

    /**
     * Number of 30-day calendar pages, rounding up. 60 days gives 2 pages, 61 gives 3, and 0 days
     * gives 0.
     */
    private int pageNum() {
        if (myPlanDto.getDays() % 30 == 0) {
            return myPlanDto.getDays() / 30;
        } else {
            return myPlanDto.getDays() / 30 + 1;
        }
    }

    /**
     * Formats one reading item as a reference from its start fields (fb, fc, fv) to its end fields
     * (tb, tc, tv), leaving out parts that repeat. Book fields are 1-based indexes into nameList,
     * and a verse of 0 or less means a whole chapter.
     */
    private String changeText(PlanItemDto planItemDto) {
        if (nameList.isEmpty()) {
            return "";
        }
        // A missing or zero book number on either end cannot be looked up, so the item renders as
        // an empty string.
        if (planItemDto.getFb() < 1 || planItemDto.getTb() < 1) {
            return "";
        }
        // Start part, for example book 1, chapter 3, verse 16 gives "<book 1> 3:16". With fv 0 it
        // is just "<book 1> 3".
        String s = nameList.get(planItemDto.getFb() - 1) + " " + String.valueOf(planItemDto.getFc());
        if (planItemDto.getFv() > 0) {
            s = s + ":" + String.valueOf(planItemDto.getFv());
        }
        // Same book: same chapter adds only the end verse, and a different chapter adds
        // "chapter[:verse]". For example 3:16 to 3:18 gives "<book> 3:16 - 18", and 3:16 to 4:2
        // gives "<book> 3:16 - 4:2".
        if (planItemDto.getFb() == planItemDto.getTb()) {
            if (planItemDto.getFc() == planItemDto.getTc()) {
                // An end verse equal to the start verse, or unset, leaves a single-verse reference
                // such as "<book> 3:16".
                if (planItemDto.getTv() > 0 && planItemDto.getTv() != planItemDto.getFv()) {
                    s = s + " - " + String.valueOf(planItemDto.getTv());
                }
            } else {
                s = s + " - " + String.valueOf(planItemDto.getTc());
                if (planItemDto.getTv() > 0) {
                    s = s + ":" + String.valueOf(planItemDto.getTv());
                }
            }
        } else {
            // Different books repeat the end book name. For example book 1 chapter 50 to book 2
            // chapter 1 gives "<book 1> 50 - <book 2> 1".
            s = s + " - " + nameList.get(planItemDto.getTb() - 1) + " " + String.valueOf(planItemDto.getTc());
            if (planItemDto.getTv() > 0) {
                s = s + ":" + String.valueOf(planItemDto.getTv());
            }
        }
        return s;
    }

    /**
     * Returns the loaded plan, or null before the plan request has succeeded.
     */
    public MyPlanDto getMyPlanDto() {
        return myPlanDto;
    }

    /**
     * Returns the current selection in plan numbering, where 0 is the intro and days count from 1.
     */
    public int getSelectPosition() {
        return selectPosition;
    }
}
