/*
 * Hosts the four plan-square pages in a ViewPager (suggested, categories, hot, latest) and keeps
 * four tab labels in step with the visible page. Page changes from swiping and from tab taps both
 * set selectTab and call selectTabShow. Both also set sortMode, which screenPlan passes
 * on when opening PlanSortAfterActivity. getSelectTab lets callers read the current page index.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.plan.activity.PlanSortAfterActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：计划广场
 */
@ContentView(R.layout.fragment_plan_square)
public class PlanSquareGroupFragment extends BaseFragment {
    @ViewInject(R.id.square_pager)
    ViewPager squarePager;
    @ViewInject(R.id.recommend_group)
    TextView suggestPlan;
    @ViewInject(R.id.sort_plan)
    TextView sortPlan;
    @ViewInject(R.id.hot_group)
    TextView hotPlan;
    @ViewInject(R.id.latest_group)
    TextView latestPlan;
    private PlanSuggestGroupFragment planSuggestFragment;
    private PlanLatestGroupFragment planLatestFragment;
    private PlanHotGroupFragment planHotFragment;
    private PlanSortGroupFragment planSortFragment;
    private Fragment[] fragments;
    private PagerAdapter pagerAdapter;
    /**
     * Index of the current page: 0 suggested, 1 categories, 2 hot, 3 latest, matching the order of
     * the fragments array.
     */
    private int selectTab = 0;
    /**
     * Set by tab taps and swipes alike: 0 for suggested, 1 for hot and 2 for latest or
     * categories.
     */
    private int sortMode = 0;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        planLatestFragment = new PlanLatestGroupFragment();
        planSuggestFragment = new PlanSuggestGroupFragment();
        planHotFragment = new PlanHotGroupFragment();
        planSortFragment = new PlanSortGroupFragment();
        // The array order fixes each page's index, and the tab ids in onClick and selectTabShow
        // depend on that order.
        fragments = new Fragment[]{planSuggestFragment, planSortFragment, planHotFragment, planLatestFragment};
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        squarePager.setAdapter(pagerAdapter);
        // Highlights the first tab right away, since no page-selected event fires for the initial
        // page.
        selectTabShow();
        squarePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab = position;
                sortMode = position == 0 ? 0 : position == 2 ? 1 : 2;
                selectTabShow();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Event(value = {R.id.recommend_group, R.id.hot_group, R.id.latest_group, R.id.sort_plan})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.recommend_group) {
            selectTab = 0;
            sortMode = 0;
            // setCurrentItem can also fire onPageSelected, which sets the same selectTab, so both
            // paths agree.
            squarePager.setCurrentItem(0);
            selectTabShow();
        } else if (id == R.id.hot_group) {
            selectTab = 2;
            sortMode = 1;
            squarePager.setCurrentItem(2);
            selectTabShow();
        } else if (id == R.id.latest_group) {
            selectTab = 3;
            sortMode = 2;
            squarePager.setCurrentItem(3);
            selectTabShow();
        } else if (id == R.id.sort_plan) {
            selectTab = 1;
            sortMode = 2;
            squarePager.setCurrentItem(1);
            selectTabShow();
        }
    }

    public void screenPlan(String gId, int group, int sort) {
        // Forwards the caller's gId, group and sort values together with the sortMode of the tab
        // shown.
        PlanSortAfterActivity.start(getContext(), gId, group, sort, sortMode);
    }

    private void selectTabShow() {
        // Exactly one tab is marked selected, the one whose index equals selectTab.
        suggestPlan.setSelected(selectTab == 0);
        hotPlan.setSelected(selectTab == 2);
        latestPlan.setSelected(selectTab == 3);
        sortPlan.setSelected(selectTab == 1);
    }

    public int getSelectTab() {
        return selectTab;
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initWidget rather than creating new ones, so each
            // page keeps its own fragment object.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
