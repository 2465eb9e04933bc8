/*
 * Hosts two plan lists in a swipeable pager: the center fragment at index 0 and the square
 * fragment at index 1. Two header tabs and a filter button stay in step with the current page. The
 * field chooseTab is the single tab index shared by the tab clicks, the page listener and
 * selectInTab, and each change to it is followed by selectTab so that header selection and filter
 * visibility match. Filter choices from PlanSortDialog go to the square fragment and are logged as
 * an analytics event. On start the activity fetches a signed-in user's collected plan ids into
 * PersonPre, may hand a target plan id to the first fragment, and forwards activity results to
 * that fragment.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.plan.dialog.PlanSortDialog;
import com.calmenia.biblevip.function.plan.fragment.PlanCenterFragment;
import com.calmenia.biblevip.function.plan.fragment.PlanSquareFragment;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.PlanCollectResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashSet;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_plan_center)
public class PlanCenterActivity extends BaseBibleActivity {

    //列表
    @ViewInject(value = R.id.center_text)
    FrameLayout centerText;
    @ViewInject(value = R.id.ground_text)
    FrameLayout groundText;
    @ViewInject(value = R.id.screen_plan)
    TextView screenPlan;

    //翻页
    @ViewInject(R.id.pager_container)
    ViewPager pagerContainer;
    private PagerAdapter pagerAdapter;
    private PlanCenterFragment planCenterFragment;
    private PlanSquareFragment planSquareFragment;
    /**
     * The order of this array is the page index: position 0 must stay the center fragment and
     * position 1 the square fragment, because chooseTab, selectTab and the tab clicks all use
     * those numbers.
     */
    private Fragment[] fragments;
    private FragmentManager fragmentManager;
    /**
     * Index of the shown page, 0 or 1; it starts at 0 so the first tab is highlighted before any
     * page event arrives.
     */
    private int chooseTab = 0;

    //筛选
    PlanSortDialog dialog;
    private PopupWindows popupWindows;

    /**
     * Plan id passed in by the String overload of start; it is null when another overload was
     * used.
     */
    private String planId;

    //启动页
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PlanCenterActivity.class);
        activity.startActivityForResult(intent, 1030);
    }

    public static void start(Activity activity,int type) {
        Intent intent = new Intent(activity, PlanCenterActivity.class);
        intent.putExtra("type",type);
        activity.startActivityForResult(intent, 1030);
    }

    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity, PlanCenterActivity.class);
        intent.putExtra("planId", id);
        activity.startActivityForResult(intent, 1030);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        planId = this.getIntent().getStringExtra("planId");

        fragmentManager = this.getSupportFragmentManager();

        Fragment restoredCenter = fragmentManager.findFragmentByTag(pagerTag(0));
        Fragment restoredSquare = fragmentManager.findFragmentByTag(pagerTag(1));
        planCenterFragment = restoredCenter instanceof PlanCenterFragment
                ? (PlanCenterFragment) restoredCenter : new PlanCenterFragment();
        planSquareFragment = restoredSquare instanceof PlanSquareFragment
                ? (PlanSquareFragment) restoredSquare : new PlanSquareFragment();
        fragments = new Fragment[]{planCenterFragment, planSquareFragment};
        // Runs before the adapter exists; it only touches the header views, so the tabs show index
        // 0 as selected from the first frame.
        selectTab();

        initPop();

        pagerAdapter = new PagerAdapter(this.getSupportFragmentManager());
        pagerContainer.setAdapter(pagerAdapter);
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update chooseTab too, so the header follows a page changed by gesture and
                // not only by a tap.
                PlanCenterActivity.this.chooseTab = position;
                selectTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //登录
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            updateCollect();
        }

        if (!TextUtils.isEmpty(planId)) {
            //跳转
            planCenterFragment.setGoalPlanId(planId);
        }
    }

    private static String pagerTag(int position) {
        return "android:switcher:" + R.id.pager_container + ":" + position;
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance, so the pager and this activity's fields refer to the
            // same fragment objects that later receive screenPlan and onCommonResult.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    private void initPop() {

        dialog = new PlanSortDialog(this, new PlanSortDialog.PlanSortClickListener() {
            @Override
            public void screenPlan(String key, int sortType, int sortPosition) {
                // The dialog's key, sort type and sort position pass straight to the square
                // fragment, and the key is then logged under event_plan_square_search.
                planSquareFragment.screenPlan(key, sortType, sortPosition);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("data", key);
                firebaseUtils.doLogEvent("event_plan_square_search");
            }
        });
    }

    @Event(value = {R.id.center_text, R.id.activity_back, R.id.ground_text, R.id.screen_plan})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.center_text:
                chooseTab = 0;
                // setCurrentItem also fires onPageSelected when the page actually changes, which
                // calls selectTab again; the direct call covers the case where this page is
                // already current.
                pagerContainer.setCurrentItem(0);
                selectTab();

                break;
            case R.id.ground_text:
                chooseTab = 1;
                pagerContainer.setCurrentItem(1);
                selectTab();
                break;
            // The filter button is visible only on index 1, so the dialog is opened from the
            // square tab.
            case R.id.screen_plan:
                dialog.show();
                break;
        }
    }

    /**
     * Public entry that switches back to index 0 for callers outside this class, keeping the
     * header in step the same way a tab click does.
     */
    public void selectInTab() {
        chooseTab = 0;
        pagerContainer.setCurrentItem(0);
        selectTab();
    }

    public void setLogResult() {
        // Result 2022 goes back to the activity that started this one with request code 1030.
        this.setResult(2022);

        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaching this activity, whatever its request code, is also passed to the
        // first fragment.
        planCenterFragment.onCommonResult(requestCode, resultCode, data);
    }

    //获得收藏计划列表
    public void updateCollect() {
        UserHttpHelper.getInstace(this).getPlanCollectId(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<PlanCollectResponse>(PlanCollectResponse.class, this) {

                    @Override
                    public void onStarted() {
                        // Progress display is turned off before the base onStarted runs, so this
                        // background fetch shows no loading indicator.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, PlanCollectResponse planCollectResponse) {
                        if (planCollectResponse.getData() != null) {
                            // Response rows are reduced to a set of plan ids, which drops
                            // duplicates, and that set is handed to savePlanCollectList; a null
                            // data list leaves the saved set untouched.
                            Set<String> collectSet = new HashSet<>();
                            for (int i = 0; i < planCollectResponse.getData().size(); i++) {
                                collectSet.add(planCollectResponse.getData().get(i).getPlanid());
                            }
                            PersonPre.savePlanCollectList(collectSet);
                        }
                    }
                });
    }

    private void selectTab() {
        centerText.setSelected(chooseTab == 0);
        groundText.setSelected(chooseTab == 1);
        // The filter button shows only on the square tab, index 1, and is GONE on index 0.
        if (chooseTab == 1) {
            screenPlan.setVisibility(View.VISIBLE);
        } else {
            screenPlan.setVisibility(View.GONE);
        }
    }
}
