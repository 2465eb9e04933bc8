/*
 * Hosts the study-group square: a ViewPager of two child fragments, the hot tab at index 0 and the
 * latest tab at index 1, with two tab labels kept in step with both swipes and taps. Each call to
 * selectTabShow updates the labels' selected state and logs an analytics event carrying the tab as
 * a "style" value. Tab taps and swipes also set sortMode, which screenPlan passes to
 * PlanSortAfterActivity together with the caller's language, time and duration filter.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.plan.activity.PlanSortAfterActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 读书会广场fragment
 *
 */
@ContentView(value = R.layout.fragment_bible_study_group_square)
public class BibleStudyGroupSquareFragment extends BaseFragment {

    @ViewInject(value = R.id.recommend_group)
    TextView suggestGroup;

    @ViewInject(value = R.id.hot_group)
    TextView hotGroup;

    @ViewInject(value = R.id.latest_group)
    TextView latestGroup;

    @ViewInject(value = R.id.square_pager)
    ViewPager squarePager;


    @ViewInject(value = R.id.no_login)
    LinearLayout no_login;
    @ViewInject(value = R.id.tv_apply)
    TextView tv_apply;
    @ViewInject(value = R.id.layout_login)
    LinearLayout layout_login;

    /**
     * The array index is the pager index and also selectTab: 0 is the hot fragment and 1 is the
     * latest fragment.
     */
    private Fragment[] fragments;
    private BibleStudyGroupTab1Fragment bibleStudyGroupTabFragment;
    private BibleStudyGroupTab2Fragment planHotFragment;
    private BibleStudyGroupTab3Fragment planLatestFragment;
    private PagerAdapter pagerAdapter;

    private int selectTab = 0;
    /**
     * 0 for the hot tab and 1 for the latest tab, set by the tab buttons and by a swipe alike.
     */
    private int sortMode = 0;

    @Override
    public void initWidget(View v) {
        super.initWidget(v);
        planHotFragment = new BibleStudyGroupTab2Fragment();
        planLatestFragment = new BibleStudyGroupTab3Fragment();
        fragments = new Fragment[]{planHotFragment, planLatestFragment};
        // The child fragment manager keeps the page fragments nested under this fragment's
        // lifecycle.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        squarePager.setAdapter(pagerAdapter);
        selectTabShow();
        squarePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab = i;
                sortMode = i;
                selectTabShow();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The login layout is always shown here and no_login is always hidden, whatever the user's
        // login state.
        layout_login.setVisibility(View.VISIBLE);
        no_login.setVisibility(View.GONE);
    }


    public void screenPlan(String planLanguage, int time, int duration) {
        PlanSortAfterActivity.start(getContext(), planLanguage, time, duration, sortMode);
    }


    @Event(value = {R.id.recommend_group, R.id.hot_group, R.id.latest_group,})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.hot_group:
                selectTab = 0;
                sortMode = 0;
                // When the page actually changes, setCurrentItem fires onPageSelected, which runs
                // selectTabShow; otherwise it is called here.
                if (squarePager.getCurrentItem() == 0) {
                    selectTabShow();
                }
                squarePager.setCurrentItem(0);
                break;
            case R.id.latest_group:
                selectTab = 1;
                sortMode = 1;
                if (squarePager.getCurrentItem() == 1) {
                    selectTabShow();
                }
                squarePager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 logs style "3" and any other index logs style "4", both under the event name
     * "page_study_group_square".
     */
    private void selectTabShow() {
        hotGroup.setSelected(selectTab == 0);
        latestGroup.setSelected(selectTab == 1);
        FirebaseUtils util = new FirebaseUtils(getContext());
        if (selectTab == 0) {
            util.getBundle().putString("style", "3");
        } else {
            util.getBundle().putString("style", "4");
        }
        util.doLogEvent("page_study_group_square");
    }


    /**
     * Returns the fragments built in initWidget, so the array must be filled before the adapter is
     * attached.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    public int getSelectTab() {
        return selectTab;
    }


}
