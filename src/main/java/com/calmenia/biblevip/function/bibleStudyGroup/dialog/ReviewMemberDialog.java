/*
 * Shows one member's join request: avatar, nickname, formatted apply time and the applicant's
 * message, coloured for the dark or light theme. The caller attaches the reject and agree actions
 * afterwards through setOnReviewNoClick and setOnReviewAgreeClick. Each button dismisses the
 * dialog and then runs the given listener. The agree button does nothing until its setter has been
 * called.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyGroupMembersDto;

public class ReviewMemberDialog extends Dialog {
    View line2,line3;
    TextView tv_cancel,tv_confirm;
    public ReviewMemberDialog(Activity activity, BibleStudyGroupMembersDto groupMember) {
        super(activity);
        // The transparent window background lets the rounded drawable on layout_body show as the
        // dialog's only frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_review_member);

        LinearLayout layout_body = findViewById(R.id.layout_body);
        layout_body.setBackground(ContextCompat.getDrawable(activity,PersonPre.getDark() ? R.drawable.radius_7_dark : R.drawable.radius_7_light));

        ImageView profile_imageView = findViewById(R.id.person_avatar);
        GlideHelper.showCircleUserAvatar(getContext(),NumSetUtils.getUserIcon(groupMember.getUserId()),profile_imageView);
        TextView tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_name.setText(groupMember.getNickname());
        Tools.initTitleColor(activity,tv_user_name);

        // The formatted apply time is placed in the view named tv_checkin_count.
        String timeTitle = DateStampUtils.formatUnixTime2(groupMember.getApplytime());

        TextView tv_checkin_count = findViewById(R.id.tv_checkin_count);
        tv_checkin_count.setText(timeTitle);
        Tools.initSubColor(activity,tv_checkin_count);

        TextView tv_lastday = findViewById(R.id.tv_lastday);
        // The applicant's message follows a fixed label prefix.
        tv_lastday.setText("申请信息："+groupMember.getApplybody());
        Tools.initSubColor(activity,tv_lastday);

        tv_cancel=findViewById(R.id.tv_cancel);
        Tools.initTitleColor(activity,tv_cancel);
        tv_confirm=findViewById(R.id.tv_confirm);
        line2=findViewById(R.id.line2);
        line3=findViewById(R.id.line3);
        line2.setBackgroundColor(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.line_c_color_dark : R.color.annotation_line_light));
        line3.setBackgroundColor(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.line_c_color_dark : R.color.annotation_line_light));
    }

    public void setCancelString(String title){
        tv_cancel.setText(title);
    }

    /**
     * The listener must be non-null, because it is called without a check. The dialog is dismissed
     * before the listener runs.
     */
    public void setOnReviewNoClick(final View.OnClickListener onClickListener){
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * The same rule holds for the agree button: it dismisses first, then calls the non-null
     * listener.
     */
    public void setOnReviewAgreeClick(final View.OnClickListener onClickListener){
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClickListener.onClick(v);
            }
        });
    }
}
