/*
 * Shows a two-choice confirmation dialog with a message and a tickable option, styled light or
 * dark from PersonPre.getDark() when it is constructed. Tapping the right area dismisses only when
 * onClickDismiss allows and then calls onFinishClick. Tapping the left area always dismisses and
 * then calls onCancelClick. The tick state, toggled through layout_select_all, is read afterwards
 * through isFlag().
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

public class LoginOutDialog extends Dialog implements View.OnClickListener {

    private DialogDoubleBtnClickListener clickListener;
    private TextView btn_cancel;
    private TextView btn_finish;
    private LinearLayout layout_body;
    ImageView img_select;
    /**
     * Tick state. It starts false and flips on each tap of layout_select_all, and img_select's
     * selected state mirrors it so the drawable shows the current value.
     */
    boolean flag;
    private LinearLayout lin_left;
    private LinearLayout lin_right;
    private TextView tv_message;
    private View line;
    /**
     * When false, a right-side tap leaves the dialog open and leaves closing to the listener; a
     * left-side tap dismisses regardless.
     */
    private boolean onClickDismiss=true;
    LinearLayout layout_select_all;



    public LoginOutDialog(Context context, DialogDoubleBtnClickListener clickListener) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_login_out_double);
        setCanceledOnTouchOutside(false);
        this.clickListener=clickListener;
        btn_cancel=findViewById(R.id.btn_cancel);
        btn_finish=findViewById(R.id.btn_finish);
        layout_body=findViewById(R.id.layout_body);
        layout_body.setBackgroundResource(  PersonPre.getDark()? R.drawable.pray_back_dark:R.drawable.pray_back_light);
        img_select=findViewById(R.id.img_select);
        lin_left=findViewById(R.id.lin_left);
        lin_right=findViewById(R.id.lin_right);
        // Both areas route to onClick, which tells them apart by view id.
        lin_left.setOnClickListener(this::onClick);
        lin_right.setOnClickListener(this::onClick);
        tv_message=findViewById(R.id.tv_message);
        tv_message.setTextColor(ContextCompat.getColor(context,  PersonPre.getDark()? R.color.text_666_color_dark:R.color.text_666_color_light));
        line=findViewById(R.id.line);
        layout_select_all =findViewById(R.id.layout_select_all);
        img_select.setSelected(flag);
        layout_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag=!flag;
                img_select.setSelected(flag);
            }
        });
    }
    public void setMessageStr(String message) {
        tv_message.setText(message);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lin_right) {
            if (onClickDismiss)
                dismiss();
            // The listener is called without a null check, so a non-null listener must be passed
            // to the constructor.
            clickListener.onFinishClick();
        } else if (v.getId() == R.id.lin_left) {
            dismiss();
            clickListener.onCancelClick();
        }
    }

    @Override
    public void show() {
        // Returns early if the dialog is already visible, so a second call does nothing.
        if (isShowing()) return;
        super.show();
    }
    public interface DialogDoubleBtnClickListener {
        void onCancelClick();
        void onFinishClick();
    }

    public boolean isFlag() {
        return flag;
    }

    public void setOnClickDismiss(boolean onClickDismiss) {
        this.onClickDismiss = onClickDismiss;
    }
}
