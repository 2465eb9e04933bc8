/*
 * Shows two fragment pages in a ViewPager: the user's own ideas at index 0 and the idea exchange
 * at index 1. Two tab frames keep their selected state in step with the current page, both on
 * swipe and on tap. The unread count passed to start decides whether the message indicator shows
 * at first, and opening the exchange page hides it. The clear icon is shown only on the exchange
 * page, and only while the exchange fragment reports it is not already clear. Tapping the exchange
 * tab again while it is showing asks for confirmation before clearing.
 */
package com.calmenia.biblevip.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.fragment.IdeaExchangeFragment;
import com.calmenia.biblevip.mine.fragment.MyIdeaFragment;
import com.calmenia.biblevip.utils.DialogHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的心得，与交流心得。
 */
@ContentView(R.layout.activity_my_idea)
public class MyIdeaActivity extends BaseBibleActivity {

    @ViewInject(R.id.message_point)
    ImageView messagePoint;
    @ViewInject(R.id.idea_pager)
    ViewPager ideaPager;
    @ViewInject(R.id.my_idea)
    FrameLayout myIdea;
    @ViewInject(R.id.communicate_idea)
    FrameLayout communicateIdea;
    @ViewInject(R.id.exchange_clear)
    ImageView exchangeClear;


    /**
     * Extra key shared by start and initWidget, so the count written by start is the one read
     * back.
     */
    private static String exNumExtra = "extraExNum";
    private PagerAdapter pagerAdapter;
    private Fragment[] fragments;
    private MyIdeaFragment myIdeaFragment;
    private IdeaExchangeFragment ideaExchangeFragment;
    /**
     * Unread exchange count from the launching intent. It defaults to 0 when absent, and only a
     * value above 0 shows the indicator.
     */
    private int exNum = 0;

    /**
     * 启动我的心得
     *
     * @param activity 启动者
     * @param exNum    未读信息的数量
     */
    public static void start(Context activity, int exNum) {
        Intent intent = new Intent(activity, MyIdeaActivity.class);
        intent.putExtra(exNumExtra, exNum);
        activity.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        exNum = getIntent().getIntExtra(exNumExtra, 0);
        myIdeaFragment = new MyIdeaFragment();
        ideaExchangeFragment = new IdeaExchangeFragment();
        // The array order fixes the page indices: 0 is the idea list and 1 is the exchange.
        // onPageSelected, onClick and the adapter all rely on it.
        fragments = new Fragment[]{myIdeaFragment, ideaExchangeFragment};
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        ideaPager.setAdapter(pagerAdapter);
        // The change listener is registered further down, so the first tab highlight is set by
        // hand here instead of through onPageSelected.
        ideaPager.setCurrentItem(0);
        myIdea.setSelected(true);
        if (exNum > 0) messagePoint.setVisibility(View.VISIBLE);
        ideaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                myIdea.setSelected(i == 0);
                communicateIdea.setSelected(i == 1);
                // Reaching the exchange page counts as reading it, so the indicator is hidden for
                // good. The clear icon follows the fragment's current clear state.
                if (i == 1) {
                    messagePoint.setVisibility(View.GONE);
                    if (ideaExchangeFragment.isExchangeClear())
                        exchangeClear.setVisibility(View.GONE);
                    else exchangeClear.setVisibility(View.VISIBLE);
                } else {
                    // The clear icon belongs only to the exchange page.
                    exchangeClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Event(value = {R.id.activity_back, R.id.my_idea,
            R.id.communicate_idea, R.id.focus_list})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.my_idea) {
            ideaPager.setCurrentItem(0);
            exchangeClear.setVisibility(View.GONE);
        } else if (id == R.id.communicate_idea) {
            // A second tap on the exchange tab, while that page is already showing, is treated as
            // a request to clear all exchange messages.
            if (ideaPager.getCurrentItem() == 1) {
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_clear_all_exchange_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Runs only after the user confirms. The icon is hidden because nothing is
                        // left to clear.
                        ideaExchangeFragment.clearExchange();
                        exchangeClear.setVisibility(View.GONE);
                    }
                });
            } else {
                // Prepares the indicator and icon before switching pages. setCurrentItem(1) then
                // fires onPageSelected, which applies the same rules again.
                messagePoint.setVisibility(View.GONE);
                if (ideaExchangeFragment.isExchangeClear())
                    exchangeClear.setVisibility(View.GONE);
                else exchangeClear.setVisibility(View.VISIBLE);
                ideaPager.setCurrentItem(1);
            }
        } else if (id == R.id.focus_list) {
            startActivityClass(IdeaFocusActivity.class);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the idea list fragment; the exchange fragment never
        // receives them.
        myIdeaFragment.onCommonResult(requestCode, resultCode, data);
    }

    /**
     * Serves the two fragments created in initWidget by position. The page count always equals the
     * array length of 2.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(@NonNull FragmentManager fm) {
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
}
