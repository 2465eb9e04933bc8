/*
 * Builds a popup card showing one study-group member's details: avatar, nickname, role label,
 * check-in count, join time, last check-in day and remarks. Every view is filled once in the
 * constructor from the BibleStudyMemberDto, and the role label comes from a lookup in the leaders
 * list passed alongside it. Text and divider colours are chosen from PersonPre.getDark(). The only
 * action is the tv_select button, which closes the popup and reports index 0 to the listener.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.text.TextUtils;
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
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyMemberDto;
import com.calmenia.httplib.dto.LeadersDto;

import java.util.List;

public class BibleStudyGroupInformationDialog extends PopupWindows {

    List<LeadersDto> leaders;

    public BibleStudyGroupInformationDialog(Activity activity, List<LeadersDto> leaders, BibleStudyMemberDto dto, OnDialogItemClickListener onDialogItemClickListener) {
        super(activity);
        this.leaders = leaders;
        // initPopupWindow returns the inflated root, and every findViewById below searches inside
        // it.
        View view = initPopupWindow(R.layout.dialog_group_information);

        ImageView person_avatar = view.findViewById(R.id.person_avatar);
        GlideHelper.showCircleUserAvatar(getContext(), NumSetUtils.getUserIcon(dto.getUserId()), person_avatar);

        TextView tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_user_name.setText(dto.getNickname());
        tv_user_name.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        TextView tv_label = view.findViewById(R.id.tv_label);
        tv_label.setText(getManageStr(dto.getUserId()));
        // lasttime goes to the formatter unchanged. lastday is scaled with long arithmetic (24L),
        // so 20000 days becomes 1,728,000,000,000 ms instead of overflowing int.
        String lastTime = DateStampUtils.formatUnixTime2(dto.getLasttime());
        // lastday is counted in days; convert to milliseconds
        String lastDay = DateStampUtils.formatUnixTime2(dto.getLastday() * 24L * 60 * 60 * 1000);
        TextView tv_checkin_count = view.findViewById(R.id.tv_checkin_count);
        tv_checkin_count.setText(activity.getString(R.string.all_punches) + dto.getCheckinCount());

        TextView tv_joinday = view.findViewById(R.id.tv_joinday);
        tv_joinday.setText(activity.getString(R.string.join_time) + lastTime);

        TextView tv_lastday = view.findViewById(R.id.tv_lastday);
        // When lastday is 0, only the label is shown. The lastDay string formatted from zero above
        // is then discarded.
        tv_lastday.setText(dto.getLastday() != 0 ? activity.getString(R.string.last_checkin_time) + lastDay : activity.getString(R.string.last_checkin_time));

        TextView tv_remarks = view.findViewById(R.id.tv_remarks);
        // A null or empty remark still shows the label with its colon, so the row never collapses.
        if(TextUtils.isEmpty(dto.getRemarks())){
            tv_remarks.setText(activity.getString(R.string.add_remark) + ":");
        }else{
            tv_remarks.setText(activity.getString(R.string.add_remark) + ":" + dto.getRemarks());
        }

        // These three views are stored in fields (declared below) rather than in locals.
        layout_body = view.findViewById(R.id.layout_body);
        layout_body.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_dark : R.drawable.top_radius_rect_light);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // The role label takes the sub-text colour from Tools, unlike the other texts, which use
        // the main text colour.
        Tools.initSubColor(activity, tv_label);
        tv_checkin_count.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tv_joinday.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tv_remarks.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        tv_lastday.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        view_line1 = view.findViewById(R.id.view_line1);
        view_line1.setBackgroundColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));

        View tv_select = view.findViewById(R.id.tv_select);
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, so the callback can open
                // another window.
                dismiss();
                onDialogItemClickListener.onItemClick(0);
            }
        });


    }

    LinearLayout layout_body;
    TextView tv_title;
    View view_line1;

    /**
     * Scans the leaders list for an entry whose user id equals leaderId. Role 2 returns
     * deputy_group_leader and role 1 returns deputy_head. A match with any other role does not
     * return, so the loop continues. If nothing returns, the result is deputy_hteam_member. For
     * example, a match with role 0 ends as the member string. A null leaderId or a null leaders
     * list throws NullPointerException.
     */
    private String getManageStr(String leaderId) {
        for (LeadersDto dto : leaders) {
            if (leaderId.equals(dto.getUserId())) {
                if (dto.getRoles() == 2) {
                    return getContext().getString(R.string.deputy_group_leader);
                } else if (dto.getRoles() == 1) {
                    return getContext().getString(R.string.deputy_head);
                }
            }
        }
        return getContext().getString(R.string.deputy_hteam_member);
    }


}
