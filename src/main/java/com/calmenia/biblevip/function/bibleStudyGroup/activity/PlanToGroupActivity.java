/*
 * Hosts two plan lists in a swipeable pager, with tab headers that stay in step whether the user
 * swipes or taps, and returns the plan the user picks to the activity that started it. The second
 * page can be filtered through a bottom popup that takes a keyword and a numeric start/end range
 * and passes them to the square fragment. A pick reaches setResultBodyText, either from a fragment
 * or from a 2041 result that is sliced to an index range first. The fields chooseTab, fragments
 * and the popup inputs are shared by the listeners, so initWidget must build them before any user
 * input arrives.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.PlanCenterGroupFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.PlanSquareGroupFragment;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.PlanCollectDto;
import com.calmenia.httplib.resp.PlanCollectResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_plan_center)
public class PlanToGroupActivity extends BaseBibleActivity {

    /**
     * Header for pager page 0; it shows as selected while chooseTab is 0.
     */
    @ViewInject(R.id.center_text)
    FrameLayout  centerText;
    /**
     * Header for pager page 1; it shows as selected while chooseTab is 1.
     */
    @ViewInject(R.id.ground_text)
    FrameLayout  groundText;
    /**
     * Opens the filter popup; selectTab makes it visible only on page 1, because filtering applies
     * only to the square fragment.
     */
    @ViewInject(R.id.screen_plan)
    TextView     screenPlan;
    @ViewInject(R.id.pager_container)
    ViewPager    pagerContainer;
    /**
     * Index of the current pager page, 0 or 1, kept equal to the pager position by the page
     * listener and the header clicks.
     */
    private         int                      chooseTab         = 0;
    private         FragmentManager          fragmentManager;
    private         PlanCenterGroupFragment  planCenterFragment;
    private         PlanSquareGroupFragment  planSquareFragment;
    /**
     * The array order sets the pager positions: index 0 is the center fragment and index 1 the
     * square fragment.
     */
    private         Fragment[]               fragments;
    private         PagerAdapter             pagerAdapter;
    private         PopupWindows             popupWindows;
    /**
     * The three popup inputs are assigned in initPop; the confirm, IME and text-watcher callbacks
     * all read them.
     */
    private         ClearableEditTextWithIcon searchInput;
    private         EditText                 searchStart;
    private         EditText                 searchEnd;
    private         TextView                 confirmText;
    /**
     * Read from the launching intent; when non-empty it is passed to the center fragment.
     */
    private         String                   planId;


    /**
     * All three launchers use request code 1030, so the caller handles this screen's result under
     * that code.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, PlanToGroupActivity.class);
        context.startActivityForResult(intent, 1030);
    }

    public static void start(Activity context, int type) {
        Intent intent = new Intent(context, PlanToGroupActivity.class);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, 1030);
    }

    public static void start(Activity context, String planId) {
        Intent intent = new Intent(context, PlanToGroupActivity.class);
        intent.putExtra("planId", planId);
        context.startActivityForResult(intent, 1030);
    }

    /**
     * Hands the JSON and name back through dataM rather than through an intent, because setResult
     * here carries only the code.
     */
    public void setResultBodyText(String json, String name) {
        dataM.putData("bodyText", json);
        dataM.putData("name", name);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        planId = getIntent().getStringExtra("planId");
        // The fragments and the array must exist before the adapter is created, since getItem and
        // getCount read the array directly.
        fragmentManager = getSupportFragmentManager();
        planCenterFragment = new PlanCenterGroupFragment();
        planSquareFragment = new PlanSquareGroupFragment();
        fragments = new Fragment[]{planCenterFragment, planSquareFragment};
        // chooseTab is still 0 here, so the first header is selected and the filter button starts
        // hidden.
        selectTab();
        initPop();
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerContainer.setAdapter(pagerAdapter);
        // Swipes change the page without a header click, so this listener copies the new position
        // into chooseTab and refreshes the headers.
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                chooseTab = position;
                selectTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Collected plan IDs are fetched only when a user ID is stored.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            updateCollect();
        }
        if (!TextUtils.isEmpty(planId)) {
            planCenterFragment.setGoalPlanId(planId);
        }
    }

    /**
     * Builds the filter popup once; later clicks on the filter button only show it again.
     */
    private void initPop() {
        popupWindows = new PopupWindows(this);
        View menu = popupWindows.initPopupWindow(R.layout.pop_plan_sort);
        SkinManager.getInstance().injectSkin(menu);
        confirmText = menu.findViewById(R.id.confirm_button);
        confirmText.setSelected(true);
        menu.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindows.dismiss();
            }
        });
        menu.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button does nothing while the keyword and both range fields are all
                // empty.
                if (TextUtils.isEmpty(searchStart.getText()) && TextUtils.isEmpty(searchEnd.getText()) && TextUtils.isEmpty(searchInput.getText())) {
                    return;
                }
                // -1 marks a bound the user left blank. Both bound fields must hold plain
                // integers, since Integer.parseInt throws on anything else.
                int start = -1;
                int end = -1;
                if (!TextUtils.isEmpty(searchStart.getText())) {
                    start = Integer.parseInt(searchStart.getText().toString());
                }
                if (!TextUtils.isEmpty(searchEnd.getText())) {
                    end = Integer.parseInt(searchEnd.getText().toString());
                }
                // Reversed bounds are swapped: start 10 and end 3 reach screenPlan as (3, 10).
                // With only start 5 entered, end stays -1, so the call gets (5, -1).
                if (end != -1 && end < start) {
                    planSquareFragment.screenPlan(searchInput.getText().toString(), end, start);
                } else {
                    planSquareFragment.screenPlan(searchInput.getText().toString(), start, end);
                }
                popupWindows.dismiss();
            }
        });
        searchInput = menu.findViewById(R.id.search_edit);
        searchInput.setIconResource(PersonPre.getDark() ? R.drawable.home_search_default_dark : R.drawable.home_search_default_light);
        searchInput.setDeleteImage(PersonPre.getDark() ? R.drawable.home_delete_dark : R.drawable.home_delete_light);
        // Pressing Done on the keyboard applies the same filter, but only when the keyword is
        // non-empty. Returning false leaves the default IME handling in place.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(searchInput.getText())) {
                        return false;
                    }
                    int start = -1;
                    int end = -1;
                    if (!TextUtils.isEmpty(searchStart.getText())) {
                        start = Integer.parseInt(searchStart.getText().toString());
                    }
                    if (!TextUtils.isEmpty(searchEnd.getText())) {
                        end = Integer.parseInt(searchEnd.getText().toString());
                    }
                    if (end != -1 && end < start) {
                        planSquareFragment.screenPlan(searchInput.getText().toString(), end, start);
                    } else {
                        planSquareFragment.screenPlan(searchInput.getText().toString(), start, end);
                    }
                    popupWindows.dismiss();
                }
                return false;
            }
        });

        // These are assigned after the confirm and IME listeners are registered; those listeners
        // run only on user input, after initPop has returned.
        searchStart = menu.findViewById(R.id.search_start_time);
        searchEnd = menu.findViewById(R.id.search_end_time);
        // The three watchers share one rule: the confirm text uses the neutral text colour when
        // all three fields are empty, and the accent colour otherwise.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable) && TextUtils.isEmpty(searchStart.getText()) && TextUtils.isEmpty(searchEnd.getText())) {
                    confirmText.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                } else {
                    // In light mode the accent colour resource is found by name, "bible_color_"
                    // followed by the stored style colour.
                    confirmText.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(PlanToGroupActivity.this, "bible_color_" + PersonPre.getStyleColor())));
                }
            }
        });
        searchStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable) && TextUtils.isEmpty(searchInput.getText()) && TextUtils.isEmpty(searchEnd.getText())) {
                    confirmText.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                } else {
                    confirmText.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(PlanToGroupActivity.this, "bible_color_" + PersonPre.getStyleColor())));
                }
            }
        });
        searchEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable) && TextUtils.isEmpty(searchStart.getText()) && TextUtils.isEmpty(searchInput.getText())) {
                    confirmText.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                } else {
                    confirmText.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(PlanToGroupActivity.this, "bible_color_" + PersonPre.getStyleColor())));
                }
            }
        });
    }

    /**
     * Handles the back button, the two tab headers and the filter button; a header click moves the
     * pager and updates chooseTab itself.
     */
    @Event({R.id.center_text, R.id.activity_back, R.id.ground_text, R.id.screen_plan})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.center_text) {
            chooseTab = 0;
            pagerContainer.setCurrentItem(0);
            selectTab();
        } else if (id == R.id.ground_text) {
            chooseTab = 1;
            pagerContainer.setCurrentItem(1);
            selectTab();
        } else if (id == R.id.screen_plan) {
            // Shows the popup anchored to the bottom of the window; the button is reachable only
            // while page 1 is shown.
            popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Switches to page 0 the same way a click on the first header does.
     */
    public void selectInTab() {
        chooseTab = 0;
        pagerContainer.setCurrentItem(0);
        selectTab();
    }

    /**
     * Finishes with result code 2022 and no data.
     */
    public void setLogResult() {
        setResult(2022);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2041 returns a whole plan body. Any other request is passed on to the center
        // fragment.
        if (requestCode == 2041) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // start and end are inclusive list indices: start 2 and end 4 copy items 2, 3 and 4.
            // If end is less than start, an empty list is returned.
            int start = data.getIntExtra("BIBLE_VIPplan_start", -1);
            int end = data.getIntExtra("BIBLE_VIPplan_end", -1);
            String name = data.getStringExtra("BIBLE_VIPplan_name");
            String body = data.getStringExtra("BIBLE_VIPplan_body");
            // The body extra is a JSON array of MyPlanBodyDto; the selected range is serialised
            // again and returned with the name.
            List<MyPlanBodyDto> dataList = new Gson().fromJson(body, new TypeToken<List<MyPlanBodyDto>>() {
            }.getType());
            List<MyPlanBodyDto> targetData = new ArrayList<>();
            for (int i = start; i <= end; i++) {
                targetData.add(dataList.get(i));
            }
            setResultBodyText(new Gson().toJson(targetData), name);
        } else {
            planCenterFragment.onCommonResult(requestCode, resultCode, data);
        }
    }

    /**
     * Downloads the user's collected plans and saves their plan IDs as a set, so a plan collected
     * twice is stored once. If the response data is null, the stored set is left unchanged.
     */
    public void updateCollect() {
        UserHttpHelper.getInstace(this).getPlanCollectId(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<PlanCollectResponse>(PlanCollectResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, PlanCollectResponse response) {
                if (response.getData() != null) {
                    Set<String> planIdList = new HashSet<>();
                    for (int i = 0; i < response.getData().size(); i++) {
                        PlanCollectDto reponseD = response.getData().get(i);
                        planIdList.add(reponseD.getPlanid());
                    }
                    PersonPre.savePlanCollectList(planIdList);
                }
            }

            @Override
            public void onStarted() {
                // Turns off the progress display before the base onStarted runs, so this
                // background request shows no progress indicator.
                setShowProgress(false);
                super.onStarted();
            }
        });
    }

    /**
     * Syncs the header selection and the filter button's visibility with chooseTab; it must run
     * after every change to chooseTab.
     */
    private void selectTab() {
        centerText.setSelected(chooseTab == 0);
        groundText.setSelected(chooseTab == 1);
        if (chooseTab == 1) {
            screenPlan.setVisibility(View.VISIBLE);
        } else {
            screenPlan.setVisibility(View.GONE);
        }
    }

    /**
     * Serves the fragments from the shared array, so the pager always has two pages.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
