/*
 * Notification settings screen: it shows whether the system allows this app to post notifications,
 * opens the system notification page, and toggles a stored open-90-day preference. onCreate wires
 * the clicks once. onResume re-reads the permission every time the screen comes back, so a change
 * made in system settings shows on return. That check switches the label text, the label color for
 * the current dark flag, and whether layout_day is visible.
 */
package com.calmenia.biblevip.mine.set;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;

public class SystemMessageSetActivity extends  BaseBibleActivity{
    TextView tv_label;
    FrameLayout layout_day;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg_set);
        FirebaseUtils utils = new FirebaseUtils(mContext);
        utils.doLogEvent("page_me_set_more_push");

        tv_label = findViewById(R.id.tv_label);
        layout_day = findViewById(R.id.layout_day);
        ImageView img_open_time = findViewById(R.id.img_open_time);

        findViewById(R.id.layout_sys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSetNotification(mContext);
            }
        });

        // The icon starts from the stored flag, and each tap flips both the icon and the saved
        // value, so view and preference stay equal.
        img_open_time.setSelected(PersonPre.getOpen90Day());
        findViewById(R.id.img_open_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(img_open_time.isSelected()) {
                    img_open_time.setSelected(false);
                    PersonPre.saveOpen90Day(false);
                }else {
                    img_open_time.setSelected(true);
                    PersonPre.saveOpen90Day(true);
                }
            }
        });

        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 查询失败时按已开启处理
        boolean isNotification = true;
        try{
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
            isNotification = notificationManagerCompat.areNotificationsEnabled();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Enabled shows the "open" label in the select color and hides layout_day; disabled shows
        // the "close" label in gray and reveals layout_day.
        if(isNotification) {
            tv_label.setText(R.string.open_to_setting_change);
            tv_label.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.select_dark: R.color.select_light));
            layout_day.setVisibility(View.GONE);
        }else {
            tv_label.setText(R.string.close_to_setting_change);
            tv_label.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.text_gray_dark: R.color.text_gray_light));
            layout_day.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the app's notification settings page: from API 26 the package goes in the standard
     * APP_PACKAGE extra, and older releases get app_package and app_uid instead.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it.
     */
    public static void goToSetNotification(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        } else { // Android 8.0 以下
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
