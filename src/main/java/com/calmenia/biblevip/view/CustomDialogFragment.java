/*
 * A dialog for writing a thought about a Bible verse. It shows verse text supplied beforehand,
 * lets the user type, and passes submit and close taps to the base class's onDialogClick callback
 * as codes 0 and 1. setBibleText stores the verse and logs an analytics event when the text is not
 * empty. initWidget later copies the stored text into the view, so the text must be set before
 * then to appear. The host reads the typed text with getIdeaText and resets it with clearEdit.
 */
package com.calmenia.biblevip.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.pop_idea_post)
public class CustomDialogFragment extends BaseDialogFragment {
    @ViewInject(R.id.idea_write)
    EditText ideaWrite;
    @ViewInject(R.id.idea_bible)
    TextView ideaBible;
    @ViewInject(R.id.submit_idea)
    TextView submitIdea;
    /**
     * The verse text is held here because setBibleText may run before the views exist; initWidget
     * applies it.
     */
    private CharSequence bibleText;

    @Override
    public void onResume() {
        super.onResume();

        // The hint colour is set again on every resume, so it follows the current dark-mode
        // setting.
        ideaWrite.setHintTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
    }

    @Override
    public void initWidget(View contentView) {
        super.initWidget(contentView);
        // An accidental tap outside the dialog does not close it and discard the typed text.
        getDialog().setCanceledOnTouchOutside(false);
        ideaWrite.requestFocus();//获取焦点
        ideaWrite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than 6 characters turns the submit label to the accent colour: 7 characters
                // highlights it, 6 does not. Only the colour changes, since the click handler
                // still fires at any length.
                if (s.length() > 6) {
                    submitIdea.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    submitIdea.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }

            }
        });
        ideaBible.setText(bibleText);

    }

    public String getIdeaText() {
        return ideaWrite.getText().toString();
    }

    public void setBibleText(CharSequence bibleText) {
        this.bibleText = bibleText;
        // The analytics event fires once per call, and only for non-empty verse text.
        if(!TextUtils.isEmpty(bibleText)) {
            new FirebaseUtils(MyApp.getContext()).doLogEvent("event_verse_thought");
        }
    }

    public void clearEdit() {
        ideaWrite.setText("");
    }

    public boolean isEditEmpty() {
        // Any character, whitespace included, makes this false.
        return TextUtils.isEmpty(ideaWrite.getText().toString());
    }

    @Event(value = {R.id.submit_idea, R.id.close_pop})
    private void onClick(View v) {

        // Taps are dropped when no callback is set; 0 means submit and 1 means close.
        if (onDialogClick != null) {
            switch (v.getId()) {
                case R.id.submit_idea:
                    onDialogClick.onClick(0);
                    break;
                case R.id.close_pop:
                    onDialogClick.onClick(1);
                    break;


            }
        }
    }
}
