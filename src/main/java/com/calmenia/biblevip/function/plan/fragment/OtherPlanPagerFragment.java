/*
 * Renders one page of a plan: page 0 (dayNum argument absent or 0) shows the plan's overall intro,
 * and page n shows the intro and item list of the plan's n-th day. All plan content is read once
 * in initWidget from the hosting OtherPlanActivity's getMyPlanDto, so the activity must hold the
 * plan before this view is built. Each day page also shows the calendar date that day would fall
 * on if the plan started today, with a localized weekday name.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.calmenia.biblevip.function.plan.adapter.PlanDataAdapter;

import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_other_plan_pager)
public class OtherPlanPagerFragment extends BaseFragment {

    /**
     * Host activity, set by the cast in initWidget; the fragment only works inside
     * OtherPlanActivity.
     */
    private OtherPlanActivity activity;

    private int day = 0;

    @ViewInject(R.id.plan_intro)
    TextView planIntro;

    @ViewInject(R.id.date_plan_list)
    ListView datePlanList;

    @ViewInject(R.id.intro_text)
    TextView introText;

    @ViewInject(R.id.intro_show_container)
    LinearLayout introShowContainer;

    @ViewInject(R.id.what_day)
    TextView whatDay;

    @ViewInject(R.id.date_word_show)
    LinearLayout dateWordShow;

    @ViewInject(R.id.day_show)
    TextView dayShow;


    private PlanDataAdapter planDataAdapter;

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        activity = (OtherPlanActivity) getActivity();
        // Attached on every page, but only day pages with a loaded plan fill it.
        planDataAdapter = new PlanDataAdapter(getContext(), true);
        datePlanList.setAdapter(planDataAdapter);

        if (getArguments() != null) {
            day = getArguments().getInt("dayNum", 0);
        }

        // Intro page: the per-day date row is hidden and the intro box is always shown, with blank
        // text when no plan is loaded.
        if (day == 0) {
            dateWordShow.setVisibility(View.GONE);
            introShowContainer.setVisibility(View.VISIBLE);
            if (activity.getMyPlanDto() != null) {
                planIntro.setText(activity.getMyPlanDto().getIntro());
            }
            introText.setText(getString(R.string.plan_intro));
        } else {
            dateWordShow.setVisibility(View.VISIBLE);
            introText.setText(getString(R.string.introduce));
            whatDay.setText(String.format("%s:", getString(R.string.num_of_day, day)));

            // getBody() is indexed at day - 1, so day n needs at least n body entries; the intro
            // box is hidden when that day's intro is empty.
            if (activity.getMyPlanDto() != null && !TextUtils.isEmpty(activity.getMyPlanDto().getBody().get(day - 1).getIntro())) {
                introShowContainer.setVisibility(View.VISIBLE);
                planIntro.setText(activity.getMyPlanDto().getBody().get(day - 1).getIntro());
            } else {
                introShowContainer.setVisibility(View.GONE);
            }

            Calendar mCalendar = Calendar.getInstance();
            // Day n lands n - 1 whole 24-hour spans after now, so day 1 is today and day 3 is two
            // days later; the long literal keeps the product from overflowing int.
            long planTime = System.currentTimeMillis() + (day - 1) * 86400000L;
            mCalendar.setTimeInMillis(planTime);
            // Calendar.MONTH is 0-based, so one is added to show year/month/day followed by the
            // weekday name.
            dayShow.setText(String.format("%s/%s/%s %s",
                    String.valueOf(mCalendar.get(Calendar.YEAR)),
                    String.valueOf(mCalendar.get(Calendar.MONTH) + 1),
                    String.valueOf(mCalendar.get(Calendar.DATE)),
                    getDayWeek(mCalendar.get(Calendar.DAY_OF_WEEK))));

            // Without a plan the date header still shows, but the item list stays empty.
            if (activity.getMyPlanDto() == null) {
                return;
            }
            planDataAdapter.setList(activity.getMyPlanDto().getBody().get(day - 1).getItems());
        }
    }

    /**
     * Maps Calendar DAY_OF_WEEK (1 is Sunday through 7 is Saturday) to a localized name; any other
     * value returns an empty string.
     */
    private String getDayWeek(int dayWeek) {
        String nowDayWeek = "";

        switch (dayWeek) {
            case 1: {
                nowDayWeek += getString(R.string.sunday);
                break;
            }
            case 2: {
                nowDayWeek += getString(R.string.monday);
                break;
            }
            case 3: {
                nowDayWeek += getString(R.string.tuesday);
                break;
            }
            case 4: {
                nowDayWeek += getString(R.string.wednesday);
                break;
            }
            case 5: {
                nowDayWeek += getString(R.string.thursday);
                break;
            }
            case 6: {
                nowDayWeek += getString(R.string.friday);
                break;
            }
            case 7: {
                nowDayWeek += getString(R.string.saturday);
                break;
            }
        }
        return nowDayWeek;
    }

}
