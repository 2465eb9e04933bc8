/*
 * Shows a search box in a dialog pinned to the bottom of the screen and hands the typed text to an
 * EditWordListener. The constructor builds and wires the views first, then stretches the window to
 * full width and wraps its height to the content. The text is submitted from either the search
 * label or the keyboard's search action. Both paths dismiss the dialog first and then pass the
 * current text. The getters let callers change the title, field and label after construction.
 */
package com.calmenia.biblevip.fragment.weight;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.zhy.changeskin.SkinManager;

public class VideoSearchDialog extends Dialog {
    TextView video_search_tv;

    TextView tv_title;
    ClearableEditTextWithIcon search_edit;
    EditWordListener clickListener;
    Activity activity;
    public VideoSearchDialog(Activity activity, EditWordListener clickListener) {
        super(activity, R.style.BottomSheetDialog);
        this.clickListener = clickListener;
        this.activity=activity;
        // Sets every view field that the listeners and getters read, so those fields are non-null
        // once the constructor returns.
        initDialog();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

    }
    private void initDialog() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_search, null);
        setContentView(view);
        // The inflated view is passed to the skin manager so its current theme colours apply to
        // the dialog.
        SkinManager.getInstance().injectSkin(view);

        view.findViewById(R.id.video_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        video_search_tv = view.findViewById(R.id.video_search_tv);
        video_search_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // No emptiness check is made, so the listener receives an empty string if nothing
                // was typed; the label's colour only signals this.
                clickListener.editInput(search_edit.getText().toString());
            }
        });
        tv_title = view.findViewById(R.id.tv_title);
        search_edit = view.findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label turns gray when the field is empty and red once it has text, and this
                // is re-evaluated after every edit.
                if (TextUtils.isEmpty(s)) {
                    video_search_tv.setTextColor(ContextCompat.getColor(getContext(),R.color.text_gray_light) );
                } else {
                    video_search_tv.setTextColor(ContextCompat.getColor(getContext(),R.color.bible_color_red) );
                }
            }
        });
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v1, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//判断是否是“SEARCH”键
                    dismiss();
                    clickListener.editInput(search_edit.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after submission.
                return false;
            }
        });
    }

    public ClearableEditTextWithIcon getSearch_edit() {
        return search_edit;
    }

    public TextView getTv_title() {
        return tv_title;
    }
    public TextView getVideo_search_tv() {
        return video_search_tv;
    }
}
