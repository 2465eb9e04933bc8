/*
 * A modal dialog prompts for a new name: it shows a caller-supplied title and a themed text field,
 * and hands the typed text to a callback on confirm. Colors and backgrounds are chosen from
 * PersonPre.getDark() once, at construction. Cancel only closes the dialog. Confirm passes the
 * text to ChangeNameListener and then closes it.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;

public class DialogChangeName extends Dialog {
    /**
     * Called only from the confirm button. Cancelling, or closing the dialog any other way, never
     * calls it.
     */
    ChangeNameListener listener;

    LinearLayout layout_body;
    TextView tv_title;
    EditText edit_name;
    View line1;
    View line2;
    View line3;
    TextView tv_label;
    TextView tv_cancel;
    TextView tv_confirm;

    public DialogChangeName(Context context, String title, ChangeNameListener listener) {
        // The theme is passed to super before setContentView, so it applies to the inflated
        // layout.
        super(context, R.style.Dialog_haveKeyBoard);
        this.listener = listener;
        setContentView(R.layout.dialog_change_name);

        layout_body = findViewById(R.id.layout_body);
        tv_title = findViewById(R.id.tv_title);
        edit_name = findViewById(R.id.edit_name);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        tv_label = findViewById(R.id.tv_label);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);

        tv_title.setText(title);
        // The dark flag is read once here; changing it while the dialog is open does not restyle
        // it.
        layout_body.setBackgroundResource(PersonPre.getDark() ? R.drawable.radius_7_dark : R.drawable.radius_7_light);
        Tools.initTitleColor(getContext(), tv_title);

        // The number 30 fills the format argument of the hint string.
        edit_name.setHint(getContext().getString(R.string.enter_up_to_characters, 30));
        Tools.initTitleColor(getContext(), edit_name);
        // In dark mode all three divider lines share one color. In light mode line1 uses a
        // different color from line2 and line3.
        line1.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_4c_color : R.color.text_select_light));
        line2.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_4c_color : R.color.annotation_line_light));
        line3.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_4c_color : R.color.annotation_line_light));

        Tools.initSubColor(context, tv_label);
        Tools.initTitleColor(context, tv_cancel);

        // The text field gets focus and the keyboard as soon as the dialog is built.
        Tools.getFocusAndKeyborad(edit_name);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text goes to the listener unchanged, with no trimming or empty check, so an
                // empty field sends "".
                String name = edit_name.getText().toString();
                listener.onChangeName(name);
                dismiss();
            }
        });
    }

    /**
     * Gets the raw text of the field once, before the dialog closes.
     */
    public interface ChangeNameListener {
        void onChangeName(String name);
    }


}
