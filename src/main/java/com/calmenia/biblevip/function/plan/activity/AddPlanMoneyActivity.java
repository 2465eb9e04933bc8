/*
 * Shows the plan-fee selection screen from the injected layout. xUtils binds the five price
 * TextViews and sends clicks from them and the back button to onClick. The handler acts on the
 * back button by closing the screen.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:选择计划费用界面
 */
@ContentView(R.layout.activity_add_plan_money)
public class AddPlanMoneyActivity extends BaseBibleActivity {

    @ViewInject(R.id.one_d)
    TextView oneD;

    @ViewInject(R.id.ten_yuan)
    TextView tenYuan;
    @ViewInject(R.id.thirty_yuan)
    TextView thirtyYuan;
    @ViewInject(R.id.ss_yuan)
    TextView ssYuan;
    @ViewInject(R.id.oss_yuan)
    TextView oSSYuan;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

    }


    /**
     * The price views are registered here, but the branch below checks only the back button's id.
     */
    @Event(value = {R.id.activity_back,R.id.one_d,R.id.ten_yuan,R.id.thirty_yuan,R.id.ss_yuan,R.id.oss_yuan})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        }
    }

}
