/*
 * Builds a theme-aware bottom popup with edit, delete and cancel rows. Edit reports index 1 and
 * delete reports index 2, each after the popup is dismissed; cancel only dismisses. goneEditGroup
 * lets the caller hide the edit row and its divider after construction.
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
import com.calmenia.biblevip.utils.Tools;

/**
 * 编辑历史记录
 */
public class BibleStudyHistoryDialog extends PopupWindows {

    public BibleStudyHistoryDialog(Activity activity, OnDialogItemClickListener onDialogItemClickListener) {
        super(activity);
        View view = initPopupWindow(R.layout.dialog_history_menu);
        layout_body = view.findViewById(R.id.layout_body);
        layout_body.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_333_dark : R.drawable.top_radius_rect_light);
        // layout_edit and line1 are kept in fields because goneEditGroup hides them after the
        // constructor returns.
        layout_edit = view.findViewById(R.id.layout_edit);

        layout_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onDialogItemClickListener.onItemClick(1);
            }
        });
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        // line1 is coloured through Tools, while line2 below takes a themed drawable.
        Tools.initLineColo2(activity, line1);

        line2.setBackground(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));

        View layout_delete = view.findViewById(R.id.layout_delete);
        layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onDialogItemClickListener.onItemClick(2);
            }
        });
        View layout_cancel = view.findViewById(R.id.layout_cancel);
        layout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // These text ids come from the history layout. They only receive the title colour here,
        // and their texts are left as the layout defines them.
        TextView tv_edit_name = view.findViewById(R.id.tv_edit_name);
        TextView tv_manage_member = view.findViewById(R.id.tv_manage_member);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);

        Tools.initTitleColor(activity, tv_edit_name);
        Tools.initTitleColor(activity, tv_manage_member);
        Tools.initTitleColor(activity, tv_cancel);

    }

    /**
     * Hides the edit row together with line1, so no orphan divider is left above the delete row.
     */
    public void goneEditGroup() {
        layout_edit.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);

    }


    LinearLayout layout_edit;
    LinearLayout layout_body;
    View line1;
    View line2;

}
