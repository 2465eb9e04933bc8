/*
 * Shows a plan's creation time and introduction text, both passed in by start as intent extras and
 * read back once in initWidget under the same two keys.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_plan_intro)
public class PlanIntroActivity extends BaseBibleActivity {
    /**
     * Extra keys shared by start and initWidget; changing only one side makes the screen read the
     * default values instead.
     */
    private static String createExtra = "extraCreate";
    private static String introExtra = "extraIntro";

    @ViewInject(value = R.id.create_time)
    TextView createTime;
    @ViewInject(value = R.id.plan_intro)
    TextView planIntro;

    private long startTime;
    private String introText;

    /**
     * startTime is shown without conversion, so it must be in the unit that
     * DateStampUtils.formatUnixTime1 expects.
     */
    public static void start(Context context, long startTime, String intro) {
        Intent intent = new Intent(context, PlanIntroActivity.class);
        intent.putExtra(createExtra, startTime);
        intent.putExtra(introExtra, intro);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);


        // -1 is used when the extra is absent, and it is still passed to the formatter.
        startTime = this.getIntent().getLongExtra(createExtra, -1);
        introText = this.getIntent().getStringExtra(introExtra);

        // The text is the create_time string, a colon, then the formatted time.
        createTime.setText(String.format("%s:%s", getString(R.string.create_time),
                DateStampUtils.formatUnixTime1(startTime)));
        planIntro.setText(introText);
    }

    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }
}
