/*
 * Shows a popup menu of actions on one group member: edit name, manage member, set notes, leave or
 * remove, and cancel. Each action row reports a fixed index from 0 to 3 and then dismisses; cancel
 * only dismisses. The constructor decides which rows stay visible. That choice depends on whether
 * the member is the current user, on the viewer's level from PersonPre.getGroupLeaders(), and on
 * the member's roles. Callers may call the public goneType4 after construction to hide the manage
 * row and relabel the last row.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.httplib.dto.BibleStudyGroupMembersDto;

public class BibleStudyGroupMemberMenuDialog extends PopupWindows {
    /**
     * This is stored, but the row handlers call the constructor parameter directly, so the field
     * is never read here.
     */
    OnDialogItemClickListener clickListener;

    public BibleStudyGroupMemberMenuDialog(Activity activity, BibleStudyGroupMembersDto membersDto, OnDialogItemClickListener onDialogItemClickListener) {
        super(activity);
        clickListener = onDialogItemClickListener;
        View view = initPopupWindow(R.layout.dialog_member_menu);
        LinearLayout layout_body = view.findViewById(R.id.layout_body);
        layout_body.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_333_dark : R.drawable.top_radius_rect_light);

        layout_edit_name = view.findViewById(R.id.layout_edit_name);

        TextView tv_edit_name = view.findViewById(R.id.tv_edit_name);
        line1 = view.findViewById(R.id.line1);
        layout_edit_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the callback runs before dismiss, which is the reverse of the order in the
                // information dialog.
                onDialogItemClickListener.onItemClick(0);
                dismiss();
            }
        });
        layout_manage_member = view.findViewById(R.id.layout_manage_member);
        TextView tv_manage_member = view.findViewById(R.id.tv_manage_member);
        line2 = view.findViewById(R.id.line2);
        layout_manage_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogItemClickListener.onItemClick(1);
                dismiss();
            }
        });
        layout_set_notes = view.findViewById(R.id.layout_set_notes);
        tv_set_notes = view.findViewById(R.id.tv_set_notes);
        line3 = view.findViewById(R.id.line3);
        layout_set_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogItemClickListener.onItemClick(2);
                dismiss();
            }
        });
        layout_out_team = view.findViewById(R.id.layout_out_team);
        tv_out_team = view.findViewById(R.id.tv_out_team);
        layout_out_team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogItemClickListener.onItemClick(3);
                dismiss();
            }
        });
        line4 = view.findViewById(R.id.line4);

        LinearLayout layout_cancel = view.findViewById(R.id.layout_cancel);
        layout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        // Cancel and all four action texts use the main text colour for the current theme.
        initTextColor(tv_edit_name);
        initTextColor(tv_manage_member);
        initTextColor(tv_set_notes);
        initTextColor(tv_out_team);
        initTextColor(tv_cancel);

        // line4 is given a drawable background, while line1 to line3 get a flat colour.
        line4.setBackground(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));
        line1.setBackgroundColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));
        line2.setBackgroundColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));
        line3.setBackgroundColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));

        //自己的话就隐藏管理、备注和退出
        if (PersonPre.getUserID().equals(membersDto.getUserId()))
            goneType1();
        else {
            // The manage row is relabelled for a role-1 member before the switch, so the new text
            // is set even if that row is hidden later.
            if (membersDto.getRoles() == 1)
                tv_manage_member.setText(activity.getText(R.string.set_as_out_team_leader));
            // The switch hides rows by viewer level. Level 0 hides manage, notes and leave. Level
            // 1 hides only manage for a role-0 member, and all three otherwise. Level 2 shows
            // everything for a role-0 member and hides only the leave row otherwise. Any other
            // level leaves every row visible. For example, a level-2 viewer opening a role-1
            // member sees edit, the relabelled manage row and notes.
            switch (PersonPre.getGroupLeaders()) {
                case 0:
                    goneType1();
                    break;
                case 1:
                    if (membersDto.getRoles() == 0) {//普通成员只隐藏管理选项
                        goneType2();
                    } else {
                        goneType1();
                    }
                    break;
                case 2:
                    if (membersDto.getRoles() == 0) {
                        //普通成员显示全部选项
                    } else {
                        goneType3();
                    }
                    break;
            }
        }
    }

    /**
     * Hides all three of the manage, notes and leave rows with their dividers. Edit name, line4
     * and cancel stay visible.
     */
    private void goneType1() {
        line1.setVisibility(View.GONE);
        layout_manage_member.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        layout_set_notes.setVisibility(View.GONE);
        layout_out_team.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
    }

    /**
     * Hides only the manage row and the divider above it.
     */
    private void goneType2() {
        layout_manage_member.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
    }

    private void goneType3() {
        layout_out_team.setVisibility(View.GONE);
    }

    /**
     * This is public, so it only works after the constructor has assigned these fields. It sets a
     * literal text rather than a string resource.
     */
    public void goneType4() {
        layout_manage_member.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        tv_out_team.setText("删除");
    }

    private void initTextColor(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
    }

    LinearLayout layout_edit_name;
    LinearLayout layout_manage_member;

    LinearLayout layout_set_notes;

    LinearLayout layout_out_team;
    TextView tv_set_notes;

    TextView tv_out_team;

    View line1;
    View line2;

    View line3;

    View line4;

}
