/*
 * Shows a bottom-sheet menu of study-group actions styled for dark or light mode. Each row, when
 * tapped, sends a fixed integer code from 1 to 8 to OnDialogItemClickListener and then closes the
 * sheet, so the caller maps the codes to actions. Which rows show depends on
 * PersonPre.getGroupLeaders(), read once in the constructor. setClickListener must be called
 * before the sheet is shown, because every handler calls the listener without a null check.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

/**
 * Codes sent to the listener: 1 modify information, 2 member management, 3 statistics, 4 check-in
 * calendar, 5 my title in this group, 6 invite friends, 7 leave the group, 8 report.
 */
public class BibleStudyGroupDesMenuDialog extends BottomSheetDialog {
    LinearLayout layout_body;
    TextView tv_title;
    TextView tv_modify_information; //修改信息
    TextView tv_member_management;  //成员管理
    TextView tv_statistics; //统计
    TextView tv_clock_in_calendar;  //打卡日历
    TextView tv_my_title;   //我在本组的称号
    TextView tv_invite_friends;  //邀请好友
    TextView tv_leave_the_group;    //离开本组
    View view_line1,view_line2;
    LinearLayout layout_leader;
    TextView tv_report;
    OnDialogItemClickListener clickListener;
    public BibleStudyGroupDesMenuDialog(Activity activity) {
        // Uses the BottomSheetDialog style resource; the layout must be set before any
        // findViewById below, or every lookup would return null.
        super(activity, R.style.BottomSheetDialog);
        setContentView(R.layout.dialog_function_menu);
        layout_body = (LinearLayout) findViewById(R.id.layout_body);
        // Each colour is chosen once from PersonPre.getDark() here, so switching theme while the
        // sheet is open does not restyle it.
        layout_body.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_dark : R.drawable.top_radius_rect_light);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setTextColor(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tv_modify_information = (TextView)findViewById(R.id.tv_modify_information);
        tv_member_management = (TextView)findViewById(R.id.tv_member_management);
        tv_statistics = (TextView)findViewById(R.id.tv_statistics);
        tv_clock_in_calendar = (TextView)findViewById(R.id.tv_clock_in_calendar);
        tv_my_title = (TextView)findViewById(R.id.tv_my_title);
        tv_invite_friends = (TextView)findViewById(R.id.tv_invite_friends);
        tv_leave_the_group = (TextView)findViewById(R.id.tv_leave_the_group);
        tv_modify_information.setTextColor(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tv_member_management.setTextColor(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tv_statistics.setTextColor(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tv_clock_in_calendar.setTextColor(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tv_my_title.setTextColor(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tv_invite_friends.setTextColor(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tv_leave_the_group.setTextColor(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        view_line1 = findViewById(R.id.view_line1);
        view_line1.setBackgroundColor(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        view_line2 = findViewById(R.id.view_line2);
        view_line2.setBackgroundColor(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        layout_leader = (LinearLayout)findViewById(R.id.layout_leader);
        tv_report = (TextView)findViewById(R.id.tv_report);
        // The report entry uses a secondary text colour, unlike the other rows, which use the main
        // text colour.
        tv_report.setTextColor(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));

        // A value of 0 hides the whole leader block together with its divider view_line2, so no
        // stray line is left between sections.
        if(PersonPre.getGroupLeaders() == 0){
            layout_leader.setVisibility(View.GONE);
            view_line2.setVisibility(View.GONE);
        }
        LinearLayout layout_modify_information = (LinearLayout)findViewById(R.id.layout_modify_information);
        // A value of 1 keeps the leader block but hides only the modify-information row; any other
        // non-zero value shows every row.
        if(PersonPre.getGroupLeaders() == 1) {
            layout_modify_information.setVisibility(View.GONE);
        }
        layout_modify_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends code 1 before dismissing, so the listener runs while the sheet is still
                // showing.
                clickListener.onItemClick(1);
                dismiss();
            }
        });
        View layout_member_management = findViewById(R.id.layout_member_management);
        layout_member_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends code 2, then closes the sheet.
                clickListener.onItemClick(2);
                dismiss();
            }
        });
        View layout_statistics = findViewById(R.id.layout_statistics);
        layout_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends code 3, then closes the sheet.
                clickListener.onItemClick(3);
                dismiss();
            }
        });
        View layout_clock_in_calendar = findViewById(R.id.layout_clock_in_calendar);
        layout_clock_in_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends code 4, then closes the sheet.
                clickListener.onItemClick(4);
                dismiss();
            }
        });
        View layout_my_title = findViewById(R.id.layout_my_title);
        layout_my_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends code 5, then closes the sheet.
                clickListener.onItemClick(5);
                dismiss();
            }
        });
        View layout_invite_friends = findViewById(R.id.layout_invite_friends);
        layout_invite_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends code 6, then closes the sheet.
                clickListener.onItemClick(6);
                dismiss();
            }
        });
        View layout_leave_the_group = findViewById(R.id.layout_leave_the_group);
        layout_leave_the_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends code 7, then closes the sheet; no confirmation step happens here.
                clickListener.onItemClick(7);
                dismiss();
            }
        });
        // The report entry is a TextView handled directly rather than a row layout, and its
        // listener is attached whatever the value of getGroupLeaders.
        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(8);
                dismiss();
            }
        });
    }

    /**
     * Replaces any earlier listener; only the last one set receives codes.
     */
    public void setClickListener(OnDialogItemClickListener listener){
        clickListener = listener;
    }
}
