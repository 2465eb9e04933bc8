package com.calmenia.biblevip.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmenia.biblevip.home.widget.PlanWordWidget;

/**
 * Receives the plan widget's arrow taps (plan_widget_last, plan_widget_next) and hands them to
 * PlanWordWidget, whose onReceive moves the shown plan.
 */
public class WidgetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent forward = new Intent(context, PlanWordWidget.class);
        forward.setAction(intent.getAction());
        context.sendBroadcast(forward);
    }
}
