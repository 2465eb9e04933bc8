/*
 * Hosts four plan fragments in a ViewPager and keeps four tab labels in step with the current
 * page. Tabs and pages share one index order: 0 PlanSuggestFragment, 1 PlanSortFragment, 2
 * PlanHotFragment, 3 PlanLatestFragment. Tapping a label or swiping a page updates selectTab and
 * calls selectTabShow, which marks the chosen label and logs an analytics event. Both also set
 * sortMode, which screenPlan forwards when it opens a filtered search.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.view.View;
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

@ContentView(R.layout.fragment_plan_square)
public class PlanSquareFragment extends BaseFragment {
    @ViewInject(R.id.square_pager)
    ViewPager squarePager;
    @ViewInject(R.id.recommend_group)
    TextView suggestPlan;
    @ViewInject(R.id.hot_group)
    TextView hotPlan;
    @ViewInject(R.id.latest_group)
    TextView latestPlan;
    @ViewInject(R.id.sort_plan)
    TextView sortPlan;
    /**
     * The order here fixes the page indices, which must match the indices used in onClick and
     * selectTabShow.
     */
    private Fragment[] fragments;
    private int selectTab = 0;//0=推荐,1=分类,2=热门,3=最新
    private PagerAdapter pagerAdapter;
    private PlanLatestFragment planLatestFragment;
    private PlanSuggestFragment planSuggestFragment;
    private PlanHotFragment planHotFragment;
    private PlanSortFragment planSortFragment;
    /**
     * Numbered separately from selectTab. The recommend tab sets 0, hot sets 1, latest sets 2, and
     * the sort tab also sets 2, whether tapped or swiped to.
     */
    private int sortMode = 0;//0=推荐,1=热门,2=最近

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        planLatestFragment = new PlanLatestFragment();
        planSuggestFragment = new PlanSuggestFragment();
        planHotFragment = new PlanHotFragment();
        planSortFragment = new PlanSortFragment();
        fragments = new Fragment[]{planSuggestFragment, planSortFragment, planHotFragment, planLatestFragment};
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
                sortMode = i == 0 ? 0 : i == 2 ? 1 : 2;
                selectTabShow();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Passes the filters together with the current sortMode, that of the tab shown.
     */
    public void screenPlan(String searchKey,int category,int time){
        PlanSortAfterActivity.start(getContext(),searchKey,category,time,sortMode);
    }

    @Event({R.id.recommend_group, R.id.hot_group, R.id.latest_group, R.id.sort_plan})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.recommend_group:
                selectTab = 0;
                sortMode = 0;
                // setCurrentItem fires onPageSelected when the page actually changes, and that
                // listener calls selectTabShow; otherwise it is called here.
                if (squarePager.getCurrentItem() == 0) {
                    selectTabShow();
                }
                squarePager.setCurrentItem(0);
                break;
            case R.id.hot_group:
                selectTab = 2;
                sortMode = 1;
                if (squarePager.getCurrentItem() == 2) {
                    selectTabShow();
                }
                squarePager.setCurrentItem(2);
                break;
            case R.id.latest_group:
                selectTab = 3;
                sortMode = 2;
                if (squarePager.getCurrentItem() == 3) {
                    selectTabShow();
                }
                squarePager.setCurrentItem(3);
                break;
            case R.id.sort_plan:
                selectTab = 1;
                sortMode = 2;
                if (squarePager.getCurrentItem() == 1) {
                    selectTabShow();
                }
                squarePager.setCurrentItem(1);
                break;
        }
    }

    private void selectTabShow() {
        suggestPlan.setSelected(selectTab == 0);
        hotPlan.setSelected(selectTab == 2);
        latestPlan.setSelected(selectTab == 3);
        sortPlan.setSelected(selectTab == 1);
        // The logged style is one-based: the hot page, index 2, sends "3".
        int from = selectTab + 1;
        FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
        firebaseUtils.getBundle().putString("style", "" + from);
        firebaseUtils.doLogEvent("page_plan_square");
    }

    /**
     * Returns the fragments built in initWidget instead of creating new ones. It is built on the
     * child fragment manager, so the pages belong to this fragment.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * Returns the page index, in the 0 to 3 order of the fragments array.
     */
    public int getSelectTab() {
        return selectTab;
    }
}
