/*
 * Edits the length of an existing plan. It reads a MyPlanDto from the launch intent, lets the user
 * pick a day count from preset buttons or type one (capped at 365), and then sends an edited plan
 * as JSON to PlanSetActivity. myPlanDto is the object changed and sent, while cachePlanDto is read
 * for the original day count and body when trimming. planDay, the input text and the preset
 * highlight are kept in step through the text watcher and selectDay. A result code of 4 from the
 * next screen is passed back to the launcher and closes this screen.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_plan)
public class ResetPlanAllActivity extends BaseBibleActivity {

    @ViewInject(R.id.next_step)
    TextView nextStep;

    @ViewInject(R.id.all_back)
    LinearLayout allBack;
    @ViewInject(R.id.day_container)
    LinearLayout dayContainer;

    @ViewInject(R.id.more_function)
    LinearLayout moreFunction;
    @ViewInject(R.id.show_more)
    TextView showMore;

    @ViewInject(R.id.seven_day)
    TextView sevenDay;
    @ViewInject(R.id.to_day)
    TextView toDay;
    @ViewInject(R.id.thirty_day)
    TextView thirtyDay;
    @ViewInject(R.id.he_day)
    TextView heDay;
    @ViewInject(R.id.one_year)
    TextView oneYear;

    /**
     * Day count being edited. It is 0 while the input is empty, and at most 365 whenever it comes
     * from typed text.
     */
    private int planDay;

    @ViewInject(R.id.plan_day_input)
    EditText planDayInput;
    @ViewInject(R.id.input_plan_name)
    EditText inputPlanName;

    @ViewInject(R.id.new_plan_title)
    TextView newPlanTitle;

    @ViewInject(R.id.plan_name)
    TextView planName;

    private MyPlanDto myPlanDto;
    private MyPlanDto cachePlanDto;
    private Gson gson;

    private static String myPlanExtra = "extraMyPlan";

    /**
     * Request code 1079. The launcher gets result 4 when onActivityResult forwards it.
     */
    public static void start(Activity activity, MyPlanDto myPlanDto) {
        Intent intent = new Intent(activity, ResetPlanAllActivity.class);
        intent.putExtra(myPlanExtra, myPlanDto);
        activity.startActivityForResult(intent, 1079);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        myPlanDto = (MyPlanDto) getIntent().getSerializableExtra(myPlanExtra);
        gson = new Gson();
        cachePlanDto = gson.fromJson(gson.toJson(myPlanDto), MyPlanDto.class);
        // Reuses the new-plan layout with the name fields and the more-options row hidden, leaving
        // only the day choice.
        newPlanTitle.setText(R.string.edit_plan);
        showMore.setVisibility(View.GONE);
        planName.setVisibility(View.GONE);
        inputPlanName.setVisibility(View.GONE);
        sevenDay.setText(String.format("%s%s", "7", getString(R.string.day)));
        toDay.setText(String.format("%s%s", "21", getString(R.string.day)));
        thirtyDay.setText(String.format("%s%s", "30", getString(R.string.day)));
        heDay.setText(String.format("%s%s", "180", getString(R.string.day)));
        oneYear.setText(String.format("%s%s", "365", getString(R.string.day)));

        planDay = myPlanDto.getDays();
        // The watcher is added only after this setText, so selectDay is called directly to
        // highlight the initial value.
        planDayInput.setText(String.valueOf(planDay));
        selectDay();

        planDayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input sets planDay to 0, so no preset is highlighted; next_step ignores
                // empty input.
                if (TextUtils.isEmpty(editable)) {
                    planDay = 0;
                    selectDay();
                } else {
                    // Over 365, the text is replaced with "365", which fires this watcher again
                    // and sets planDay on that pass. For example, typing 400 leaves "365" and
                    // planDay 365.
                    if (Integer.parseInt(editable.toString()) > 365) {
                        planDayInput.setText("365");
                    } else {
                        planDay = Integer.parseInt(editable.toString());
                        selectDay();
                    }
                }
            }
        });
        // Lays out the next-step button again whenever the soft keyboard opens or closes.
        SoftKeyBroadManager softKeyBroadManager = new SoftKeyBroadManager(allBack);
        softKeyBroadManager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeight) {
                Log.e("com.biblevip.tag", "onSoftKeyboardOpened: " + keyboardHeight);
                nextStep.requestLayout();
            }

            @Override
            public void onSoftKeyboardClosed(int keyboardHeight) {
                nextStep.requestLayout();
            }
        });
    }

    /**
     * Highlights only the preset equal to planDay. A custom value such as 45 highlights none.
     */
    private void selectDay() {
        sevenDay.setSelected(planDay == 7);
        toDay.setSelected(planDay == 21);
        thirtyDay.setSelected(planDay == 30);
        heDay.setSelected(planDay == 180);
        oneYear.setSelected(planDay == 365);
    }

    @Event({R.id.activity_back, R.id.seven_day, R.id.to_day, R.id.thirty_day, R.id.he_day, R.id.one_year, R.id.next_step})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_day:
                // setText also fires the watcher, which sets the same planDay and highlight again.
                planDay = 21;
                planDayInput.setText("21");
                selectDay();
                break;
            case R.id.thirty_day:
                planDay = 30;
                planDayInput.setText("30");
                selectDay();
                break;
            case R.id.he_day:
                planDay = 180;
                planDayInput.setText("180");
                selectDay();
                break;
            case R.id.one_year:
                planDay = 365;
                planDayInput.setText("365");
                selectDay();
                break;
            case R.id.seven_day:
                planDay = 7;
                planDayInput.setText("7");
                selectDay();
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.next_step:
                // Nothing is sent while the day field is empty.
                if (TextUtils.isEmpty(planDayInput.getText())) {
                    return;
                }
                // Working on a new list keeps the cached plan's body unchanged. For example, a
                // 30-day plan shortened to 21 days keeps body entries 0 to 20, while lengthening
                // keeps every entry.
                List<MyPlanBodyDto> bodyBeans = new ArrayList<>(cachePlanDto.getBody());
                if (planDay < cachePlanDto.getDays()) {
                    // keep only the entries of the shortened plan
                    bodyBeans = new ArrayList<>(bodyBeans.subList(0, Math.max(0, Math.min(planDay, bodyBeans.size()))));
                }
                Log.e("com.biblevip.tag", "onClick: " + gson.toJson(bodyBeans));
                myPlanDto.setDays(planDay);
                myPlanDto.setBody(bodyBeans);
                // The body text is cleared, so the next screen works from the body list alone.
                myPlanDto.setBodyText("");

                PlanSetActivity.startEdit(this, gson.toJson(myPlanDto));
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 4 is forwarded, and it closes this screen too. Other results leave this
        // screen open for more edits.
        if (resultCode == 4) {
            setResult(4);
            finish();
        }
    }
}
