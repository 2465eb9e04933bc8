/*
 * Lists historical daily words grouped by type. A horizontal tab strip (TopRecycleAdapter) sits
 * above a ViewPager of HistoryWordFragment pages, one page per tab. The type list is fetched from
 * the server at most once per day and cached in PersonPre; otherwise, or when the request fails,
 * it is read back from the cached JSON. initData prepends an "all" tab so tab positions and page
 * positions match one to one. Tab clicks and page swipes update each other.
 */
package com.calmenia.biblevip.function;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DailyWordTypeDto;
import com.calmenia.httplib.resp.DailyWordTypesResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_history_word)
public class HistoryWordActivity extends BaseBibleActivity {

    @ViewInject(R.id.word_types)
    RecyclerView wordTypes;

    @ViewInject(R.id.history_pager)
    ViewPager historyPager;

    private TopRecycleAdapter topRecycleAdapter;
    private Gson gson;
    private FragmentManager fragmentManager;

    /**
     * One null placeholder is added per tab in initData.
     */
    private List<HistoryWordFragment> fragmentsList = new ArrayList<>();


    private DailyFragmentAdapter dailyFragmentAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, HistoryWordActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        topRecycleAdapter = new TopRecycleAdapter(wordTypes);
        wordTypes.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        wordTypes.setAdapter(topRecycleAdapter);
        fragmentManager = getSupportFragmentManager();
        // A new request is made only when the current day value is greater than the saved one.
        // Otherwise the cached JSON is used without any network call.
        long nowDate = DateStampUtils.absDayTime();
        long sysDate = PersonPre.getDailyWordTypeDate();

        if (nowDate > sysDate) {
            getData();
        } else {
            String words = PersonPre.getDailyWordTypes();
            initData(new ArrayList<>(Arrays.asList(gson.fromJson(words, DailyWordTypeDto[].class))));
        }

        // A tab tap highlights that tab and moves the pager. The pager's onPageSelected then sets
        // the same position again.
        topRecycleAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                topRecycleAdapter.setSelectPosition(position);
                historyPager.setCurrentItem(position);
            }
        });

        historyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The tab strip is scrolled so the tab for a swiped-to page is on screen.
                topRecycleAdapter.setSelectPosition(position);
                wordTypes.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void getData() {
        UserHttpHelper.getInstace(this).getDailyTypeWord(
                new BaseHttpCallBack<DailyWordTypesResponse>(DailyWordTypesResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, DailyWordTypesResponse result) {
                        // A null data field leaves both the cache and the tabs unchanged.
                        // Otherwise the day and the JSON are saved before building the tabs.
                        if (result.getData() != null){
                            PersonPre.saveDailyWordTypeDate(DateStampUtils.absDayTime());

                            PersonPre.saveDailyWordTypes(gson.toJson(result.getData()));

                            initData(result.getData());
                        }
                    }

                    @Override
                    public void onResultFail(Object tag, DailyWordTypesResponse result) {
                        super.onResultFail(tag, result);
                        // On a failed response, the last cached type list is used. If parsing the
                        // cache throws, the exception is printed and no tabs or pages are built.
                        try {
                            List<DailyWordTypeDto> typeDtos = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getDailyWordTypes(), DailyWordTypeDto[].class)));
                            initData(typeDtos);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        try {
                            // Network errors take the same cache fallback as failed responses.
                            List<DailyWordTypeDto> typeDtos = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getDailyWordTypes(), DailyWordTypeDto[].class)));
                            initData(typeDtos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
        );
    }

    /**
     * The passed list is changed in place: an "all" entry with id 0 goes at index 0. For example,
     * three types from the server give four tabs, and page 0 is "all", page 1 is the first server
     * type.
     */
    private void initData(List<DailyWordTypeDto> list) {
        DailyWordTypeDto wordTypeDto = new DailyWordTypeDto(0L, getString(R.string.all), "cn");
        list.add(0, wordTypeDto);
        topRecycleAdapter.setData(list);
        for( int i = 0 ; i < list.size() ; i++){
            fragmentsList.add(null);
        }
        // A new pager adapter is created every time the data arrives, so pages only exist after
        // initData has run.
        dailyFragmentAdapter = new DailyFragmentAdapter(getSupportFragmentManager());
        historyPager.setAdapter(dailyFragmentAdapter);
    }

    private class DailyFragmentAdapter extends FragmentStatePagerAdapter {

        public DailyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call builds a fresh fragment whose argument is the type object at the same tab
         * position. The cast needs DailyWordTypeDto to be Serializable, otherwise it throws
         * ClassCastException.
         */
        @Override
        public Fragment getItem(int position) {
            HistoryWordFragment historyWordFragment = new HistoryWordFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("BIBLE_VIPdaily_word_data" ,(Serializable) topRecycleAdapter.getItem(position));
            historyWordFragment.setArguments(bundle);
            return historyWordFragment;
        }


        /**
         * The page count always equals the tab count, including the prepended "all" tab.
         */
        @Override
        public int getCount() {
            return topRecycleAdapter.getData().size();
        }
    }

    private class TopRecycleAdapter extends BGARecyclerViewAdapter<DailyWordTypeDto> {

        /**
         * The highlighted tab index, starting at 0 (the "all" tab).
         */
        private int selectPosition = 0;

        /**
         * Every row is rebound on each change, so the old highlight is cleared and the new one
         * drawn in a single pass.
         */
        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
            notifyDataSetChanged();
        }

        public TopRecycleAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_history_daily_top);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            helper.setItemChildClickListener(R.id.top_text);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, DailyWordTypeDto model) {
            TextView textView = helper.getTextView(R.id.top_text);
            View selectShowView = helper.getView(R.id.select_show);

            textView.setTextColor(getResources().getColorStateList(PersonPre.getDark() ? R.color.color_top_select_dark : R.color.color_top_select_light));
            // In dark mode the indicator uses a fixed colour. Otherwise it uses the colour
            // resource named "bible_color_" plus the saved style colour.
            selectShowView.setBackgroundResource(PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(HistoryWordActivity.this, "bible_color_" + PersonPre.getStyleColor()));

                textView.setText(model.getName());
            // The selected tab is drawn at 17 in bold with the indicator visible; the others at
            // 15, normal weight, without the indicator.
            if (selectPosition == position) {
                textView.setSelected(true);
                textView.setTextSize(17);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                selectShowView.setVisibility(View.VISIBLE);

            } else {
                textView.setSelected(false);
                textView.setTextSize(15);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                selectShowView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Time of the last accepted click on history_top, used to detect a double tap.
     */
    private long clickTime = 0;

    @Event(value = {R.id.activity_back, R.id.history_top, R.id.history_search})
    private void onClick(View view) {
        // Clicks rejected by Tools.isButtonDubleClick500 return early, so they never update
        // clickTime.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.history_top:
                // Two accepted clicks less than 1000 ms apart scroll every attached
                // HistoryWordFragment to the top. For example, clicks at 0 ms and 800 ms scroll; a
                // third at 2000 ms only resets the timer.
                if (System.currentTimeMillis() - clickTime < 1000) {
                    List<Fragment> fs = getSupportFragmentManager().getFragments();
                    for (Fragment f : fs) {
                        if (f instanceof HistoryWordFragment) {
                            HistoryWordFragment historyWordFragment = (HistoryWordFragment) f;
                            historyWordFragment.scrollToTop();
                        }
                    }
                }
                clickTime = System.currentTimeMillis();
                break;
            case R.id.history_search:
                startActivityClass(HistoryWordSearchActivity.class);
                break;
            default:
                break;
        }
    }
}
