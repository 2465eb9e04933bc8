/*
 * Builds a modal two-button confirmation dialog; the body, title, message and button colours are
 * chosen once, at construction, from PersonPre.getDark(). The caller passes the button labels and
 * a DialogDoubleBtnClickListener to the constructor, sets the title and message text, and then
 * calls show(). Taps on either button row go through a single onClick, which can dismiss the
 * dialog and then forwards the tap to the listener.
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

public class Alert_Dialog_DoubleBtn extends Dialog implements View.OnClickListener {

    private TextView btn_cancel, btn_finish;
    private DialogDoubleBtnClickListener clickListener;
    private TextView tv_title;
    private TextView tv_message;
    private LinearLayout layout_body;
    private LinearLayout lin_left;
    private LinearLayout lin_right;

    private View line;

    public Alert_Dialog_DoubleBtn(Context context, DialogDoubleBtnClickListener clickListener, String cancelStr, String finishStr) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_prompt_double);
        // Touches outside the dialog do not close it, so the user has to close it with a button or
        // the back key.
        setCanceledOnTouchOutside(false);
        this.clickListener = clickListener;
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_finish = findViewById(R.id.btn_finish);
        layout_body = findViewById(R.id.layout_body);
        layout_body.setBackgroundResource(PersonPre.getDark()?R.drawable.pray_back_dark:R.drawable.pray_back_light);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.text_333_color_dark:R.color.text_333_color_light));
        btn_cancel.setText(cancelStr);
        btn_cancel.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.text_666_color_dark:R.color.text_666_color_light));
        btn_finish.setText(finishStr);
        btn_finish.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.select_dark:R.color.select_light));

        lin_left = findViewById(R.id.lin_left);
        lin_right = findViewById(R.id.lin_right);

        // The listeners are set on the lin_left and lin_right rows rather than on the button
        // TextViews, so the whole row responds to a tap, and onClick tells the rows apart by their
        // ids.
        lin_left.setOnClickListener(this);
        lin_right.setOnClickListener(this);

        tv_message = findViewById(R.id.tv_message);
        tv_message.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.text_666_color_dark:R.color.text_666_color_light));

        line = findViewById(R.id.line);

    }

    public void setTitleStr(String title) {
        tv_title.setText(title);
    }

    public void setMessageStr(String message) {
        tv_message.setText(message);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lin_right) {
            // If onClickDismiss is false, the dialog stays open after confirm and closing it is
            // left to the caller. The cancel branch below always dismisses.
            if (onClickDismiss) {
                this.dismiss();
            }
            clickListener.onFinishClick();
        } else if (id == R.id.lin_left) {
            this.dismiss();
            clickListener.onCancelClick();
        }
    }

    @Override
    public void show() {
        // Because of the isShowing() guard, calling show() again while the dialog is visible does
        // nothing.
        if (isShowing()) {
            return;
        }
        super.show();


    }

    public interface DialogDoubleBtnClickListener {
        void onFinishClick();

        void onCancelClick();
    }


    /**
     * Defaults to true. It is read only in the confirm branch of onClick, so changing it at any
     * point before the tap takes effect.
     */
    private boolean onClickDismiss = true;

    public void setOnClickDismiss(boolean onClickDismiss) {
        this.onClickDismiss = onClickDismiss;
    }
}
