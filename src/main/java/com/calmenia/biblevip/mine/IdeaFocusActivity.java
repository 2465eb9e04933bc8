/*
 * Shows a two-page pager of follow lists, with MyFocusFragment on page 0 and FocusMeFragment on
 * page 1, and keeps the two tab frames' selected state in step with the page. The activity also
 * holds a shared map from user id to mark name. That map is filled from the server at start and
 * rewritten as JSON to PersonalPre on every change. The fragments reach it and the parsed UserDto
 * through the public methods. Follow-state changes, whether they come from those methods or from a
 * returned result, are passed on to one or both fragments.
 */
package com.calmenia.biblevip.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.fragment.FocusMeFragment;
import com.calmenia.biblevip.mine.fragment.MyFocusFragment;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MarkNameDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.MarkNameResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_idea_focus)
public class IdeaFocusActivity extends BaseBibleActivity {

    @ViewInject(R.id.i_focus)
    FrameLayout iFocus;

    @ViewInject(R.id.focus_me)
    FrameLayout focusMe;

    @ViewInject(R.id.focus_pager)
    ViewPager focusPager;
    private PagerAdapter pagerAdapter;

    private MyFocusFragment myFocusFragment;
    private FocusMeFragment focusMeFragment;
    private Fragment[] fragments;

    private UserDto userDto;

    private Gson gson;
    private Map<String, String> markMap = new HashMap<>();

    /**
     * Start page read from the intent extra: 0 opens page 0, and any other value opens page 1.
     */
    private int insidePage = 0;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // Only a thrown exception falls back to an empty UserDto, so any other result of parsing
        // the stored user info is kept as is.
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            userDto = new UserDto();
            e.printStackTrace();
        }
        insidePage = getIntent().getIntExtra("BIBLE_VIPfocus_in_page", 0);
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof MyFocusFragment) {
                myFocusFragment = (MyFocusFragment) restored;
            } else if (restored instanceof FocusMeFragment) {
                focusMeFragment = (FocusMeFragment) restored;
            }
        }
        if (myFocusFragment == null) {
            myFocusFragment = new MyFocusFragment();
        }
        if (focusMeFragment == null) {
            focusMeFragment = new FocusMeFragment();
        }
        fragments = new Fragment[]{myFocusFragment, focusMeFragment};
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        focusPager.setAdapter(pagerAdapter);
        // The request is asynchronous, so markMap may still be empty while the fragments first
        // load.
        getAllMarkName();
        // The initial tab selection is set by hand because the page listener is added only
        // afterwards and does not fire for this setCurrentItem.
        if (insidePage == 0) {
            iFocus.setSelected(true);
            focusPager.setCurrentItem(0);
        } else {
            focusMe.setSelected(true);
            focusPager.setCurrentItem(1);
        }
        focusPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tab clicks only change the page, so this listener is what updates the selected
                // frames after both clicks and swipes.
                iFocus.setSelected(position == 0);
                focusMe.setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Each change writes the whole map back as JSON, so the stored list always matches markMap
     * after the call.
     */
    public void deleteFocus(String id) {
        markMap.remove(id);
        PersonalPre.saveMarkNameList(gson.toJson(markMap));
    }

    /**
     * Adding an id already present replaces its mark name, because keys are unique.
     */
    public void addFocus(String id, String markName) {
        markMap.put(id, markName);
        PersonalPre.saveMarkNameList(gson.toJson(markMap));
    }

    /**
     * Without a user id no request is made and markMap keeps whatever it already holds.
     */
    private void getAllMarkName() {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            return;
        }
        UserHttpHelper.getInstace(this).getAllFollowMark(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<MarkNameResponse>(MarkNameResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, MarkNameResponse response) {
                // Clearing first makes the server's list replace the local map entirely, so
                // entries not returned are dropped.
                markMap.clear();
                for (MarkNameDto nameDto : response.getData()) {
                    markMap.put(nameDto.getUserId(), nameDto.getMarkName());
                }
                PersonalPre.saveMarkNameList(gson.toJson(markMap));
            }
        });
    }

    /**
     * Serves the fixed fragment instances from the fragments array, which gives two pages in the
     * array's order.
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

    @Event(value = {R.id.activity_back, R.id.i_focus, R.id.focus_me})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.i_focus:
                focusPager.setCurrentItem(0);
                break;
            case R.id.focus_me:
                focusPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both fragments receive the same id and type. The type is -1 when the result carries no
        // type extra.
        if (requestCode == 1043) {
            if (data != null) {
                focusMeFragment.changeFocusType(data.getStringExtra("BIBLE_VIPidea_focus_id"), data.getIntExtra("BIBLE_VIPidea_focus_type", -1));
                myFocusFragment.changeFocusType(data.getStringExtra("BIBLE_VIPidea_focus_id"), data.getIntExtra("BIBLE_VIPidea_focus_type", -1));
            }
        }
    }

    public void changeMy(String userId, int type){
        myFocusFragment.changeFocusType(userId,type);
    }

    public void changeFocus(String userId, int type){
        focusMeFragment.changeFocusType(userId,type);
    }

    public void addFoucs() {
        myFocusFragment.addFocus();
    }

    /**
     * Returns the live map, so changes made through this reference are not saved until addFocus or
     * deleteFocus runs.
     */
    public Map<String, String> getMarkMap() {
        return markMap;
    }

    public UserDto getUserDto() {
        return userDto;
    }
}
