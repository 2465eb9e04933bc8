/*
 * Shows a two-page ViewPager of BibleStudyGroupClockFragment instances for one tid, with two tab
 * frames whose labels initWidget sets from string resources. tid and the starting tab arrive
 * through dataM, and an empty or missing tid leaves the pager without pages. chooseTab is shared
 * by tab clicks, swipes and selectTab, which keeps the frames and the pager in step.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupClockFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_bible_study_board)
public class BibleStudyGroupClockActivity extends BaseBibleActivity {
    /**
     * Identifier read from dataM; pages are built only when it is non-empty.
     */
    String tid;

    @ViewInject(value = R.id.layout_clock_today)
    FrameLayout layout_clock_today;
    @ViewInject(value = R.id.layout_clock_history)
    FrameLayout layout_clock_history;
    @ViewInject(value = R.id.pager_container)
    ViewPager pagerContainer;
    @ViewInject(value = R.id.ground_text)
    TextView ground_text;
    @ViewInject(value = R.id.group_text)
    TextView group_text;

    Gson gson;

    private Fragment[] fragments;
    /**
     * Page index: 0 pairs with layout_clock_today, 1 with layout_clock_history.
     */
    private int chooseTab = 0;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("tid", tid);
        savedInstanceState.putSerializable("chooseTab", chooseTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // tid was stored as a String object, so getString reads it back; chooseTab needs the cast
        // to unbox the serialized Integer.
        tid = savedInstanceState.getString("tid");
        chooseTab = (int) savedInstanceState.getSerializable("chooseTab");
        //延时后用恢复的数据重新打开本页面
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataM.putData("tid", tid);
                dataM.putData("chooseTab", chooseTab);
                startActivityClass(BibleStudyGroupClockActivity.class);
                finish();
            }
        }, 100);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        // The layout is the same one the board screen uses, so the two tab labels are set here.
        group_text.setText(R.string.already_card);
        ground_text.setText(R.string.not_punched);
        gson = new Gson();
        try {
            // A missing key gives null, which TextUtils.isEmpty below also treats as empty; a
            // value of another type throws and is reset to null.
            tid = (String) dataM.getData("tid");
        } catch (Exception e) {
            e.printStackTrace();
            tid = null;
        }
        try {
            // Unboxing a missing value throws, so the screen falls back to the first page.
            chooseTab = (int) dataM.getData("chooseTab");
        } catch (Exception e) {
            e.printStackTrace();
            chooseTab = 0;
        }

        if (!TextUtils.isEmpty(tid)) {
            initFragment();
        }
    }

    @Event(value = {R.id.activity_back, R.id.layout_clock_today, R.id.layout_clock_history})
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

    private void initFragment() {
        // The array must be filled before setAdapter, because the adapter reads it for its count
        // and its pages; here page index and constructor argument match (0 and 1).
        fragments = new Fragment[]{
                new BibleStudyGroupClockFragment(tid, 0),
                new BibleStudyGroupClockFragment(tid, 1),
        };
        pagerContainer.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The setCurrentItem call inside selectTab then targets the page already showing,
                // so ViewPager reports no further selection.
                chooseTab = position;
                selectTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        selectTab();
    }

    private void selectTab() {
        layout_clock_today.setSelected(chooseTab == 0);
        layout_clock_history.setSelected(chooseTab == 1);
        pagerContainer.setCurrentItem(chooseTab);
    }


    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager has no fragment for this position yet.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
