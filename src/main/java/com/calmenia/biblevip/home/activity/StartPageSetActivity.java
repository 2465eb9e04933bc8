/*
 * Builds the screen where two start-page choices are picked across two ViewPager pages, each a
 * StartPageFragment. At start it decodes the two saved choices from PersonPre JSON. It then fills
 * dataList with the fixed built-in entries. Next it appends link entries, either from the server
 * for a logged-in user or from the locally stored collection. When that finishes it tells every
 * attached StartPageFragment to reload via setInData. Fragments share dataList and the two chosen
 * entries through the public getters and setters. The choices are written back to PersonPre only
 * when leaving through the back key or the activity_back view.
 */
package com.calmenia.biblevip.home.activity;

import android.graphics.Typeface;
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
import com.calmenia.biblevip.home.fragment.StartPageFragment;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyRecommendDto;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.dto.StartPageSetDto;
import com.calmenia.httplib.resp.MyRecommendResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_start_page_set)
public class StartPageSetActivity extends BaseBibleActivity {
    @ViewInject(R.id.page_choose)
    ViewPager pageChoose;
    @ViewInject(R.id.second_text)
    FrameLayout secondText;
    @ViewInject(R.id.second_name)
    TextView secondName;
    @ViewInject(R.id.third_text)
    FrameLayout thirdText;
    @ViewInject(R.id.third_name)
    TextView thirdName;

    /**
     * Candidate entries shared by both pages: the built-ins in fixed order, then links appended
     * later by addOther, possibly after the fragments have already read the list.
     */
    private List<StartPageSetDto> dataList = new ArrayList<>();
    private Gson gson;
    /**
     * The two current choices; either can stay null if its stored JSON fails to decode, since the
     * exception is only logged.
     */
    private StartPageSetDto startPageSetDto, secondPageSetDto;
    private PagerAdapter pagerAdapter;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        try {
            // If the first decode throws, the second line is skipped as well, so secondPageSetDto
            // stays null even when its own data is valid.
            startPageSetDto = gson.fromJson(PersonPre.getStartPageData(), StartPageSetDto.class);
            secondPageSetDto = gson.fromJson(PersonPre.getSecondPageData(), StartPageSetDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pageChoose.setAdapter(pagerAdapter);
        pageChoose.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 maps to the second_* header and any other position (only 1, given
                // getCount) to third_*; the active header gets bold text and selected state, and
                // the other is reset.
                if (position == 0) {
                    secondName.setTypeface(Typeface.DEFAULT_BOLD);
                    secondText.setSelected(true);
                    thirdText.setSelected(false);
                    thirdName.setTypeface(Typeface.DEFAULT);
                } else {
                    thirdName.setTypeface(Typeface.DEFAULT_BOLD);
                    thirdText.setSelected(true);
                    secondText.setSelected(false);
                    secondName.setTypeface(Typeface.DEFAULT);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // ViewPager does not fire onPageSelected for its initial page, so the page-0 header state
        // is applied here by hand.
        secondName.setTypeface(Typeface.DEFAULT_BOLD);
        secondText.setSelected(true);
        thirdText.setSelected(false);
        thirdName.setTypeface(Typeface.DEFAULT);
        // initStartData must run before addOther, because it clears dataList and addOther appends
        // to it.
        initStartData();
        addOther();
    }

    /**
     * For example, "wd_hp_plan" becomes "skin:wd_hp_plan:src".
     */
    private String iconSkin(String name) {
        return "skin:" + name + ":src";
    }

    private void initStartData() {
        // Clearing first means a repeated call rebuilds the list instead of duplicating entries.
        dataList.clear();
        // Only this first entry passes a non-zero first argument. The fifth argument is a type
        // code, not the list index: the order here gives 0, 1, 10, 11, 2, 3, 4, 5. History and
        // label share the "start_page_label" icon.
        dataList.add(new StartPageSetDto(R.string.start_page_set, R.string.bible_annotation, "start_page_annotation", "wd_hp_annotation_light", 0, iconSkin("wd_hp_annotation")));
        dataList.add(new StartPageSetDto(0, R.string.read_mode, "start_page_read_mode", "wd_hp_read_mode_light", 1, iconSkin("wd_hp_read_mode")));
        dataList.add(new StartPageSetDto(0, R.string.history_record, "start_page_label", "wd_hp_history_light", 10, iconSkin("wd_hp_history")));
        dataList.add(new StartPageSetDto(0, R.string.my_label, "start_page_label", "wd_hp_labe_light", 11, iconSkin("wd_hp_labe")));
        dataList.add(new StartPageSetDto(0, R.string.plan_center, "start_page_plan", "wd_hp_plan_light", 2, iconSkin("wd_hp_plan")));
        dataList.add(new StartPageSetDto(0, R.string.bible_dictionary, "start_page_dictionary", "wd_hp_dictionary_light", 3, iconSkin("wd_hp_dictionary")));
        dataList.add(new StartPageSetDto(0, R.string.bible_original, "start_page_original", "wd_hp_original_light", 4, iconSkin("wd_hp_original")));
        dataList.add(new StartPageSetDto(0, R.string.my_write_card, "start_page_card", "wd_hp_card_light", 5, iconSkin("wd_hp_card")));
    }

    @Override
    public void onBackPressed() {
        // Gson writes a null choice as the JSON text "null", so an unset choice is saved as that.
        PersonPre.saveStartPageData(gson.toJson(startPageSetDto));
        PersonPre.saveSecondPageData(gson.toJson(secondPageSetDto));
        super.onBackPressed();
    }

    @Event({R.id.activity_back, R.id.second_text, R.id.third_text})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // Same save as in onBackPressed, because calling finish() here does not go through
                // onBackPressed.
                PersonPre.saveStartPageData(gson.toJson(startPageSetDto));
                PersonPre.saveSecondPageData(gson.toJson(secondPageSetDto));
                finish();
                break;
            case R.id.second_text:
                // Header taps only switch pages; the header styling follows from the page-change
                // listener.
                pageChoose.setCurrentItem(0);
                break;
            case R.id.third_text:
                pageChoose.setCurrentItem(1);
                break;
        }
    }

    private void addOther() {
        // A non-empty user id selects the server request; otherwise entries come from the
        // collection stored in PersonPre.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            UserHttpHelper.getInstace(this).findMyAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<MyRecommendResponse>(MyRecommendResponse.class, this) {
                @Override
                public void onStarted() {
                    // Turns the progress display off before the base onStarted runs.
                    super.setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object result, MyRecommendResponse response) {
                    // Checked once per response, not per item. Items of type 1 are kept only when
                    // this is true, and response order is preserved.
                    boolean isWxInstall = JudgeUtils.isWeixinAvilible(StartPageSetActivity.this);
                    for (int i = 0; i < response.getData().size(); i++) {
                        //类型为1的链接需要安装微信
                        if (response.getData().get(i).getType() != 1 || isWxInstall) {
                            // Each kept item becomes an entry with a fixed generic icon and skin
                            // tag. Its type is shifted by 6, so server type 1 becomes 7 and type 0
                            // becomes 6. The item's own fields are copied unchanged into a
                            // RecommendDto attached to the entry.
                            StartPageSetDto startPageSetDto = new StartPageSetDto();
                            startPageSetDto.setIcon("start_page_other_collect");
                            startPageSetDto.setUrl(response.getData().get(i).getLinks());
                            startPageSetDto.setType(response.getData().get(i).getType() + 6);
                            startPageSetDto.setOutIcon("wd_hp_other_light");
                            startPageSetDto.setTag(iconSkin("wd_hp_other"));
                            RecommendDto recommendDto = new RecommendDto();
                            recommendDto.setLinks(response.getData().get(i).getLinks());
                            recommendDto.setIcon(response.getData().get(i).getIcon());
                            recommendDto.setId(response.getData().get(i).getId());
                            recommendDto.setName(response.getData().get(i).getName());
                            recommendDto.setType(response.getData().get(i).getType());
                            startPageSetDto.setRecommendDto(recommendDto);
                            dataList.add(startPageSetDto);
                        }
                    }
                    // Only fragments already held by the FragmentManager are notified; they read
                    // the updated shared list.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof StartPageFragment) {
                            ((StartPageFragment) fragment).setInData();
                        }
                    }
                }

                @Override
                public void onResultFail(Object result, MyRecommendResponse response) {
                    // On failure nothing is appended, but the fragments are still told to reload
                    // with the built-in entries alone.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof StartPageFragment) {
                            ((StartPageFragment) fragment).setInData();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A transport error is handled like a failed result: only a reload of the
                    // built-ins.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof StartPageFragment) {
                            ((StartPageFragment) fragment).setInData();
                        }
                    }
                }
            });
        } else {
            try {
                // Arrays.asList wraps the decoded array in a fixed-size list, and the sort
                // reorders it in place using MyRecommendDto's own ordering. A decode failure, or
                // no stored data, ends up in the catch below, leaving only the built-ins.
                List<MyRecommendDto> myRecommendDtos = Arrays.asList(gson.fromJson(PersonPre.getAppMyCollect(), MyRecommendDto[].class));
                // Only this local path is sorted; server results keep the order they arrived in.
                Collections.sort(myRecommendDtos);
                boolean isWxInstall = JudgeUtils.isWeixinAvilible(StartPageSetActivity.this);
                for (int i = 0; i < myRecommendDtos.size(); i++) {
                    //类型为1的链接需要安装微信
                    if (myRecommendDtos.get(i).getType() != 1 || isWxInstall) {
                        // Built like the server entries, with type shifted by 6 and the source
                        // fields copied into a RecommendDto.
                        StartPageSetDto startPageSetDto = new StartPageSetDto();
                        startPageSetDto.setIcon("start_page_other_collect");
                        startPageSetDto.setOutIcon("wd_hp_other_light");
                        startPageSetDto.setTag(iconSkin("wd_hp_other"));
                        startPageSetDto.setUrl(myRecommendDtos.get(i).getLinks());
                        startPageSetDto.setType(myRecommendDtos.get(i).getType() + 6);
                        RecommendDto recommendDto = new RecommendDto();
                        recommendDto.setLinks(myRecommendDtos.get(i).getLinks());
                        recommendDto.setIcon(myRecommendDtos.get(i).getIcon());
                        recommendDto.setId(myRecommendDtos.get(i).getId());
                        recommendDto.setName(myRecommendDtos.get(i).getName());
                        recommendDto.setType(myRecommendDtos.get(i).getType());
                        startPageSetDto.setRecommendDto(recommendDto);
                        dataList.add(startPageSetDto);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs whether or not decoding succeeded, and synchronously here, unlike the
            // asynchronous server path.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof StartPageFragment) {
                    ((StartPageFragment) fragment).setInData();
                }
            }
        }


    }

    /**
     * Returns the live list itself, so changes made by a caller are seen by the activity and by
     * the other page.
     */
    public List<StartPageSetDto> getDataList() {
        return dataList;
    }

    public StartPageSetDto getSecondPageSetDto() {
        return secondPageSetDto;
    }

    public StartPageSetDto getStartPageSetDto() {
        return startPageSetDto;
    }

    /**
     * Changes only the in-memory choice; it reaches PersonPre only through the two exit paths
     * above.
     */
    public void setSecondPageSetDto(StartPageSetDto secondPageSetDto) {
        this.secondPageSetDto = secondPageSetDto;
    }

    public void setStartPageSetDto(StartPageSetDto startPageSetDto) {
        this.startPageSetDto = startPageSetDto;
    }


    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page learns whether it is page 0 or 1 from the "page_num" argument.
            StartPageFragment startPageFragment = new StartPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("page_num", position);
            startPageFragment.setArguments(bundle);
            return startPageFragment;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two header views styled in onPageSelected.
            return 2;
        }


    }


}
