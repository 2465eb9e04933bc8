/*
 * Builds the share screen's card picker, a ViewPager of style fragments with a horizontal strip of
 * style icons whose positions match the pages one for one. The page set is chosen once in
 * initWidget from the host activity: eight styles when it has a daily verse, only the contrast
 * card when it has a contrast list, otherwise six styles. Because the page order differs between
 * these layouts, getShareBitmap and the toggle handler each map the current page index back to a
 * fragment field. The QR-code and date toggles write their state into the activity and then ask
 * the affected fragments to redraw.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.NumSetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Hosts the QR-code and date toggles, the page strip and the pager; the host must be a
 * HomeShareActivity, as the cast in initWidget requires.
 */
@ContentView(value = R.layout.fragment_share_card)
public class ShareCardFragment extends BaseFragment {

    @ViewInject(R.id.code_show_select)
    ImageView codeShowSelect;
    @ViewInject(R.id.time_show_select)
    ImageView timeShowSelect;

    @ViewInject(R.id.card_pager)
    ViewPager cardPager;
    @ViewInject(R.id.style_list)
    RecyclerView styleList;

    /**
     * Host activity; it holds the share data and the code and time flags that the style fragments
     * read.
     */
    private HomeShareActivity activity;
    /**
     * Pages in pager order; the pager adapter reads it directly, so its order decides what every
     * page index means.
     */
    private Fragment[] fragments;
    private SharePagerAdapter sharePagerAdapter;
    private ShareTypeAdapter shareTypeAdapter;

    /**
     * Every style fragment is kept in its own field so that this class can call getShareBitmap,
     * changeCode and showDateText on it directly, even on styles that are not in the current page
     * set.
     */
    private ShareStyleZeroFragment shareStyleZeroFragment;
    private ShareStyleOneFragment shareStyleOneFragment;
    private ShareStyleTwoFragment shareStyleTwoFragment;
    private ShareStyleThreeFragment shareStyleThreeFragment;
    private ShareStyleLoginFragment shareStyleLoginFragment;
    private ShareStyleSixFragment shareStyleSixFragment;
    private ShareStyleSevenFragment shareStyleSevenFragment;
    private ShareStyleEightFragment shareStyleEightFragment;
    private ShareStyleContrastFragment shareStyleContrastFragment;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        activity = (HomeShareActivity) getActivity();
        // The strip scrolls sideways, and a tap on its item at position p selects pager page p.
        styleList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        shareTypeAdapter = new ShareTypeAdapter(styleList);
        styleList.setAdapter(shareTypeAdapter);
        // Copies into an ArrayList because the list from Arrays.asList is fixed-size and the
        // removals below would fail on it.
        List<Integer> types = new ArrayList<>(Arrays.asList(NumSetUtils.shareDatas()));
        // Without a daily verse the pager drops Zero at the front and Eight at the end, so the
        // first and last icons are removed to keep icon positions equal to page indexes.
        if (activity.getDailyVerseDto() == null) {
            types.remove(0);
            types.remove(types.size() - 1);
        }
        // Both toggles start selected, so the QR code and the date are shown by default.
        codeShowSelect.setSelected(true);
        timeShowSelect.setSelected(true);
        shareTypeAdapter.setData(types);
        // Must run before the fragments array is built, or the array would hold nulls.
        initFragment();
        if (activity.getDailyVerseDto() != null) {
            fragments = new Fragment[]{shareStyleZeroFragment, shareStyleOneFragment, shareStyleTwoFragment, shareStyleThreeFragment, shareStyleLoginFragment, shareStyleSixFragment, shareStyleSevenFragment, shareStyleEightFragment};
            // The first daily-verse page is Zero, which has no date option, so the time toggle
            // starts hidden; onPageSelected is not called for the first page.
            timeShowSelect.setVisibility(View.GONE);
        } else {
            if(activity.getContrastShareList()!=null){
                fragments = new Fragment[]{shareStyleContrastFragment};
                // A single contrast card needs no style strip.
                styleList.setVisibility(View.GONE);
            }else {
                fragments = new Fragment[]{shareStyleOneFragment, shareStyleTwoFragment, shareStyleThreeFragment, shareStyleLoginFragment, shareStyleSixFragment, shareStyleSevenFragment};
            }
        }
        sharePagerAdapter = new SharePagerAdapter(getChildFragmentManager());
        cardPager.setAdapter(sharePagerAdapter);
        shareTypeAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                cardPager.setCurrentItem(position);
            }
        });

        // Keeps the strip highlight and the time toggle in step with swipes as well as taps.
        cardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                shareTypeAdapter.setSelectPosition(i);
                // Scrolls the selected icon into view when the page is changed by swiping.
                styleList.scrollToPosition(i);
                // The time toggle shows only on the One, Two and Three pages: indexes 0 to 2
                // without a daily verse, 1 to 3 with one, because Zero takes index 0 there.
                if (activity.getDailyVerseDto() == null) {
                    if (i < 3) {
                        timeShowSelect.setVisibility(View.VISIBLE);
                    } else {
                        timeShowSelect.setVisibility(View.GONE);
                    }
                } else {
                    if (i > 0 && i < 4) {
                        timeShowSelect.setVisibility(View.VISIBLE);
                    } else {
                        timeShowSelect.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Returns the raw pager index, whose meaning depends on which page set initWidget chose.
     */
    public int getPageCurrent(){
         return cardPager.getCurrentItem();
    }

    /**
     * Creates all nine style fragments whatever the layout, so the fields used by the switches
     * below are never null after initWidget.
     */
    private void initFragment() {
        shareStyleZeroFragment = new ShareStyleZeroFragment();
        shareStyleOneFragment = new ShareStyleOneFragment();
        shareStyleTwoFragment = new ShareStyleTwoFragment();
        shareStyleThreeFragment = new ShareStyleThreeFragment();
        shareStyleLoginFragment = new ShareStyleLoginFragment();
        shareStyleSixFragment = new ShareStyleSixFragment();
        shareStyleSevenFragment = new ShareStyleSevenFragment();
        shareStyleEightFragment = new ShareStyleEightFragment();
        shareStyleContrastFragment = new ShareStyleContrastFragment();
    }


    /**
     * Returns the share image from the fragment on the current page, or null when the index
     * matches no case. With a daily verse index i is Zero through Eight in order; without one
     * index 0 is One, so for page 2 the result comes from Three in the first layout and Two in the
     * second. isWx is passed through unchanged.
     */
    public Bitmap getShareBitmap(boolean isWx) {
        if (activity.getDailyVerseDto() == null) {
            if (activity.getContrastShareList() != null) {
                return shareStyleContrastFragment.getShareBitmap(isWx);
            } else {
                switch (cardPager.getCurrentItem()) {
                    case 0:
                        return shareStyleOneFragment.getShareBitmap(isWx);
                    case 1:
                        return shareStyleTwoFragment.getShareBitmap(isWx);
                    case 2:
                        return shareStyleThreeFragment.getShareBitmap(isWx);
                    case 3:
                        return shareStyleLoginFragment.getShareBitmap(isWx);
                    case 4:
                        return shareStyleSixFragment.getShareBitmap(isWx);
                    case 5:
                        return shareStyleSevenFragment.getShareBitmap(isWx);
                    case 6:
                        return shareStyleEightFragment.getShareBitmap(isWx);
                }
            }
        } else {
            switch (cardPager.getCurrentItem()) {
                case 0:
                    return shareStyleZeroFragment.getShareBitmap(isWx);
                case 1:
                    return shareStyleOneFragment.getShareBitmap(isWx);
                case 2:
                    return shareStyleTwoFragment.getShareBitmap(isWx);
                case 3:
                    return shareStyleThreeFragment.getShareBitmap(isWx);
                case 4:
                    return shareStyleLoginFragment.getShareBitmap(isWx);
                case 5:
                    return shareStyleSixFragment.getShareBitmap(isWx);
                case 6:
                    return shareStyleSevenFragment.getShareBitmap(isWx);
                case 7:
                    return shareStyleEightFragment.getShareBitmap(isWx);
            }
        }
        return null;
    }

    /**
     * The toggles' selected state mirrors the activity's flags; each click flips both before the
     * fragments redraw.
     */
    @Event({R.id.code_show_select, R.id.time_show_select})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.code_show_select:
                if (codeShowSelect.isSelected()) {
                    codeShowSelect.setSelected(false);
                    activity.setCodeNeedShow(false);
                } else {
                    codeShowSelect.setSelected(true);
                    activity.setCodeNeedShow(true);
                }
                // changeCode goes to the current page and its neighbours, which the ViewPager
                // keeps created under its default offscreen limit of one. For example, on
                // non-daily page 3 (Login) it refreshes Three, Login and Six, the fragments at
                // indexes 2, 3 and 4.
                if (activity.getDailyVerseDto() == null) {
                    if(activity.getContrastShareList()!=null){
                        shareStyleContrastFragment.changeCode();
                    }else {
                        switch (cardPager.getCurrentItem()) {
                            case 5:
                                shareStyleSixFragment.changeCode();
                                shareStyleSevenFragment.changeCode();
                                break;
                            case 4:
                                shareStyleLoginFragment.changeCode();
                                shareStyleSixFragment.changeCode();
                                shareStyleSevenFragment.changeCode();
                                break;
                            case 3:
                                shareStyleThreeFragment.changeCode();
                                shareStyleLoginFragment.changeCode();
                                shareStyleSixFragment.changeCode();
                                break;
                            case 2:
                                shareStyleTwoFragment.changeCode();
                                shareStyleThreeFragment.changeCode();
                                shareStyleLoginFragment.changeCode();
                                break;
                            case 1:
                                shareStyleOneFragment.changeCode();
                                shareStyleTwoFragment.changeCode();
                                shareStyleThreeFragment.changeCode();
                                break;
                            case 0:
                                shareStyleOneFragment.changeCode();
                                shareStyleTwoFragment.changeCode();
                                break;
                        }
                    }
                } else {
                    // Same neighbour rule shifted by one for Zero; on page 7 (Eight) only Seven
                    // and Eight exist, since there is no page after it.
                    switch (cardPager.getCurrentItem()) {
                        case 7:
                            shareStyleSevenFragment.changeCode();
                            shareStyleEightFragment.changeCode();
                            break;
                        case 6:
                            shareStyleSixFragment.changeCode();
                            shareStyleSevenFragment.changeCode();
                            shareStyleEightFragment.changeCode();
                            break;
                        case 5:
                            shareStyleLoginFragment.changeCode();
                            shareStyleSixFragment.changeCode();
                            shareStyleSevenFragment.changeCode();
                            break;
                        case 4:
                            shareStyleThreeFragment.changeCode();
                            shareStyleLoginFragment.changeCode();
                            shareStyleSixFragment.changeCode();
                            break;
                        case 3:
                            shareStyleTwoFragment.changeCode();
                            shareStyleThreeFragment.changeCode();
                            shareStyleLoginFragment.changeCode();
                            break;
                        case 2:
                            shareStyleOneFragment.changeCode();
                            shareStyleTwoFragment.changeCode();
                            shareStyleThreeFragment.changeCode();
                            break;
                        case 1:
                            shareStyleZeroFragment.changeCode();
                            shareStyleOneFragment.changeCode();
                            shareStyleTwoFragment.changeCode();
                            break;
                        case 0:
                            shareStyleZeroFragment.changeCode();
                            shareStyleOneFragment.changeCode();
                            break;
                    }
                }

                break;
            case R.id.time_show_select:
                if (timeShowSelect.isSelected()) {
                    timeShowSelect.setSelected(false);
                    activity.setTimeNeedShow(false);
                } else {
                    timeShowSelect.setSelected(true);
                    activity.setTimeNeedShow(true);
                }
                // Only One, Two and Three have a date line, so only those among the current page
                // and its neighbours get showDateText. On non-daily page 3 (Login) that is Three
                // alone.
                if (activity.getDailyVerseDto() == null) {
                    if(activity.getContrastShareList()!=null){
                        // The contrast card refreshes its code area too, and then its date.
                        shareStyleContrastFragment.changeCode();
                        shareStyleContrastFragment.showDateText();
                    }else {
                        switch (cardPager.getCurrentItem()) {
                            case 3:
                                shareStyleThreeFragment.showDateText();
                                break;
                            case 2:
                                shareStyleTwoFragment.showDateText();
                                shareStyleThreeFragment.showDateText();
                                break;
                            case 1:
                                shareStyleOneFragment.showDateText();
                                shareStyleTwoFragment.showDateText();
                                shareStyleThreeFragment.showDateText();
                                break;
                            case 0:
                                shareStyleOneFragment.showDateText();
                                shareStyleTwoFragment.showDateText();
                                break;
                        }
                    }
                } else {
                    // Daily layout: One, Two and Three sit at indexes 1 to 3, so page 4 (Login)
                    // reaches only Three and page 0 (Zero) reaches only One.
                    switch (cardPager.getCurrentItem()) {
                        case 4:
                            shareStyleThreeFragment.showDateText();
                            break;
                        case 3:
                            shareStyleTwoFragment.showDateText();
                            shareStyleThreeFragment.showDateText();
                            break;
                        case 2:
                            shareStyleOneFragment.showDateText();
                            shareStyleTwoFragment.showDateText();
                            shareStyleThreeFragment.showDateText();
                            break;
                        case 1:
                            shareStyleOneFragment.showDateText();
                            shareStyleTwoFragment.showDateText();
                            break;
                        case 0:
                            shareStyleOneFragment.showDateText();
                            break;
                    }
                }

                break;
        }
    }

    /**
     * Hands the ViewPager the instances already kept in fields instead of creating new ones, so
     * the direct calls above reach the fragments being shown.
     */
    private class SharePagerAdapter extends FragmentStatePagerAdapter {

        public SharePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }


        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            // The page count follows the array chosen in initWidget: 8, 6 or 1.
            return fragments.length;
        }

    }

    /**
     * Style strip adapter; each item is a drawable resource id, and one position is highlighted
     * through the image's selected state.
     */
    private class ShareTypeAdapter extends BGARecyclerViewAdapter<Integer> {
        /**
         * Starts at 0 to match the pager's first page.
         */
        private int selectPosition = 0;

        /**
         * Rebinds the whole list, because the old and the new highlighted rows both change.
         */
        public void setSelectPosition(int position) {
            selectPosition = position;
            notifyDataSetChanged();
        }

        public ShareTypeAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_share_function);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Integer resId) {
            // The selected state lets the image's drawable show its highlighted look for the
            // current page only.
            ImageView img = helper.getImageView(R.id.share_type_img);
            img.setImageResource(resId);
            if (position == selectPosition) {
                img.setSelected(true);
            } else {
                img.setSelected(false);
            }
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Registers the image as a child click target, so the BGAOnItemChildClickListener set
            // in initWidget receives taps with the item's position.
            helper.setItemChildClickListener(R.id.share_type_img);
        }

        public int getSelectPosition() {
            return selectPosition;
        }
    }
}
