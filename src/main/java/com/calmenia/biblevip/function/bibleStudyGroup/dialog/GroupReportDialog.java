/*
 * Shows a bottom sheet where the user types a report and hands it to the caller. The constructor
 * builds the view, then makes the window full width, content height and bottom-aligned. Submitting
 * empty text shows a tip and keeps the dialog open. Otherwise the caller's click listener receives
 * the EditText itself, from which it reads the text, and the dialog closes. The colour of submit
 * follows whether the field holds any text.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.zhy.changeskin.SkinManager;

public class GroupReportDialog extends Dialog {

    BaseBibleActivity context;
    TextView submit_idea;
    ImageView close_pop;
    EditText idea_write;
    View.OnClickListener clickListener;

    public GroupReportDialog(@NonNull BaseBibleActivity context, View.OnClickListener clickListener) {
        super(context,R.style.BottomSheetDialog);
        this.context = context;
        this.clickListener = clickListener;
        initDialog();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_bible_study_group_report, null);
        setContentView(view);
        SkinManager.getInstance().injectSkin(view);
        close_pop = view.findViewById(R.id.close_pop);
        submit_idea = view.findViewById(R.id.submit_idea);
        idea_write = view.findViewById(R.id.idea_write);

        idea_write.setHintTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.text_gray_dark: R.color.text_gray_light));

        idea_write.requestFocus();

        submit_idea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = idea_write.getText().toString();
                // isEmpty counts only null or zero length as empty, so a report made of spaces is
                // still passed on.
                if (TextUtils.isEmpty(text)) {
                    context.showTipsText(context.getString(R.string.report_empty));
                    return;
                }
                // The view argument is the EditText, not the submit button, which lets the caller
                // read the report from it.
                clickListener.onClick(idea_write);
                GroupReportDialog.this.dismiss();
            }
        });

        close_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupReportDialog.this.dismiss();
            }
        });

        idea_write.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Accent colour while any text exists, gray once cleared; until the first edit,
                // the colour comes from the layout.
                if (s.length() > 0) {
                    submit_idea.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.bible_color_dark: R.color.bible_color_red));
                }else {
                    submit_idea.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.text_gray_dark: R.color.text_gray_light));
                }
            }
        });


    }

}
