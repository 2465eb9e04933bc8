/*
 * Shows one group's board as a two-page ViewPager of BibleStudyGroupBoardFragment instances, with
 * two tab frames above it. The group id and starting tab come in through dataM, and with no
 * non-zero id no pages are built. chooseTab is the shared state: tab clicks, swipes and changTab
 * each set it and then call selectTab to bring the frames and the pager into line.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupBoardFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_bible_study_board)
public class BibleStudyGroupBoardActivity extends BaseBibleActivity {


    @ViewInject(value = R.id.layout_clock_today)
    FrameLayout layout_clock_today;
    @ViewInject(value = R.id.layout_clock_history)
    FrameLayout layout_clock_history;
    @ViewInject(value = R.id.pager_container)
    ViewPager pagerContainer;
    long gid;


    private Fragment[] fragments;
    /**
     * Page index: 0 pairs with layout_clock_today, 1 with layout_clock_history.
     */
    private int chooseTab = 0;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("gid", gid);
        savedInstanceState.putSerializable("chooseTab", chooseTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        gid = (long) savedInstanceState.getSerializable("gid");
        chooseTab = (int) savedInstanceState.getSerializable("chooseTab");
        //延时后用恢复的数据重新打开本页面
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataM.putData("gid", gid);
                dataM.putData("chooseTab", chooseTab);
                startActivityClass(BibleStudyGroupBoardActivity.class);
                finish();
            }
        }, 100);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        //初始化
        try {
            // A missing key yields null, and unboxing null throws, so the catch falls back to 0
            // and no pages are built.
            gid = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            gid = 0;
        }
        try {
            chooseTab = (int) dataM.getData("chooseTab");
        } catch (Exception e) {
            e.printStackTrace();
            chooseTab = 0;
        }

        if (gid != 0) {
            initFragment();
        }
    }

    private void initFragment() {
        // The array must exist before setAdapter, since the adapter reads it for both its count
        // and its pages; page 0 gets argument 1 and page 1 gets argument 2.
        fragments = new Fragment[]{
                new BibleStudyGroupBoardFragment(gid, 1),
                new BibleStudyGroupBoardFragment(gid, 2),
        };
        pagerContainer.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // After a swipe, the setCurrentItem call inside selectTab targets the page already
                // shown, so ViewPager fires no second selection and no loop forms.
                chooseTab = position;
                selectTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Applies the starting tab; for example, chooseTab 1 from dataM opens the second page with
        // the history frame selected.
        selectTab();
    }

    @Event(value = {R.id.activity_back, R.id.layout_clock_history, R.id.layout_clock_today})
    private void onClick(View viewClick) {
        switch (viewClick.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.layout_clock_today:

                chooseTab = 0;
                selectTab();
                break;
            case R.id.layout_clock_history:
                chooseTab = 1;
                selectTab();
                break;
        }
    }

    private void selectTab() {
        layout_clock_today.setSelected(chooseTab == 0);
        layout_clock_history.setSelected(chooseTab == 1);
        pagerContainer.setCurrentItem(chooseTab);
    }

    /**
     * Lets other code switch to the second page (index 1).
     */
    public void changTab() {
        chooseTab = 1;
        selectTab();
    }

    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a page only when its FragmentManager holds none for
            // that position, so these array entries become the first instances.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
