/*
 * Builds a modal one-button notice dialog from the two-button layout by hiding its left button and
 * the divider between the buttons. Theme colours come from PersonPre.getDark() at construction,
 * but the button label and its colour are applied only when setBtnStr is called. The message can
 * be a spanned CharSequence with tappable links. The single button dismisses the dialog and then
 * notifies an optional listener.
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

public class Alert_Dialog_SingleBtn extends Dialog implements View.OnClickListener {

    private TextView btn_cancel, btn_finish;
    private DialogSingleBtnClickListener clickListener;
    private TextView tv_title;
    private TextView tv_message;
    private LinearLayout layout_body;
    private View line,line_bottom;

    public Alert_Dialog_SingleBtn(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_prompt_double);
        setCanceledOnTouchOutside(false);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_finish = findViewById(R.id.btn_finish);
        layout_body = findViewById(R.id.layout_body);

        layout_body.setBackgroundResource(PersonPre.getDark()?R.drawable.pray_back_dark:R.drawable.pray_back_light);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.text_333_color_dark:R.color.text_333_color_light));

        lin_left = findViewById(R.id.lin_left);
        lin_right = findViewById(R.id.lin_right);

        // single-button layout: the left button is hidden
        lin_left.setOnClickListener(this);
        lin_left.setVisibility(View.GONE);
        lin_right.setOnClickListener(this);

        tv_message = findViewById(R.id.tv_message);
        tv_message.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.text_666_color_dark:R.color.text_666_color_light));

        line = findViewById(R.id.line);
        // Only one button is left, so the divider that separated the two buttons is hidden.
        line.setVisibility(View.GONE);

        line_bottom=findViewById(R.id.line_bottom);
        line_bottom.setBackgroundColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.line_e_color_dark:R.color.line_e_color_light));
    }

    public void setBtnStr(String str){
        btn_finish.setText(str);
        // The colour is set here and not in the constructor, so until setBtnStr is called the
        // right button keeps the text and colour that the layout gives it.
        btn_finish.setTextColor(ContextCompat.getColor(getContext(),PersonPre.getDark()?R.color.select_dark:R.color.select_light));
    }

    private LinearLayout lin_left;
    private LinearLayout lin_right;


    public void setTitleStr(String str) {
        tv_title.setText(str);
    }

    public void setClickListener(DialogSingleBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMessageStr(CharSequence str) {
        tv_message.setText(str);
        // LinkMovementMethod makes clickable spans inside a spanned message respond to taps. Plain
        // strings are shown unchanged.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lin_right) {
            // The button always closes the dialog. The listener call is skipped when no listener
            // has been set.
            this.dismiss();
            if (null != clickListener) {
                clickListener.onFinishClick();
            }
        }
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        super.show();
    }

    public interface DialogSingleBtnClickListener {
        void onFinishClick();
    }
}
