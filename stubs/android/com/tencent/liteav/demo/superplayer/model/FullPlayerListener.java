/*
 * Stand-in for the Tencent SuperPlayer module's FullPlayerListener
 * (com.tencent.liteav.demo.superplayer.model): full screen hands over its clock and battery views,
 * and leaving it says so.
 */
package com.tencent.liteav.demo.superplayer.model;

import android.widget.TextView;

import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;

public interface FullPlayerListener {
    void show(TextView time, TextView battery, BatteryView batteryView);

    void hide();
}
