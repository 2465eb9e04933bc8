/*
 * Shows a bottom sheet for searching groups, with a search field and a location row. The caller
 * gets two callbacks. Tapping the location row passes the current location label out, and the
 * caller can update that label through getLocationText. Confirm passes only the search text. After
 * the view is built, the window is full width, content height and bottom-aligned, and opend and
 * closed apply the same window settings again.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.zhy.changeskin.SkinManager;

public class GroupSelectDialog extends Dialog {

    Context context;
    ClearableEditTextWithIcon searchInput;
    TextView location_show;
    GroupSelectClickListener clickListener;

    public GroupSelectDialog(@NonNull Context context, GroupSelectClickListener clickListener) {
        super(context, R.style.BottomSheetDialog);
        this.context = context;
        this.clickListener = clickListener;
        initDialog();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_bible_study_group_select, null);
        setContentView(view);
        SkinManager.getInstance().injectSkin(view);

        searchInput = findViewById(R.id.search_edit);
        // Icons are picked once from PersonPre.getDark while the dialog is built.
        searchInput.setIconResource(PersonPre.getDark()?R.drawable.home_search_default_dark:R.drawable.home_search_default_light);
        searchInput.setDeleteImage(PersonPre.getDark()?R.drawable.home_delete_dark:R.drawable.home_delete_light);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action only closes the dialog and does not call onConfirm;
                // returning false leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    GroupSelectDialog.this.dismiss();
                }
                return false;
            }
        });

        TextView confirm_button = findViewById(R.id.confirm_button);
        // Marked selected from the start, for any selected-state styling in its layout.
        confirm_button.setSelected(true);

        location_show = findViewById(R.id.location_show);

        //取消
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupSelectDialog.this.dismiss();
            }
        });

        //确定
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String locationText = location_show.getText().toString();
                String searchText = searchInput.getText().toString();
                // Confirm does nothing only when both fields are empty; with a location but no
                // search text, onConfirm still runs, with an empty string.
                if (TextUtils.isEmpty(searchText) && TextUtils.isEmpty(locationText)) {
                    return;
                }
                clickListener.onConfirm(searchText);
                GroupSelectDialog.this.dismiss();
            }
        });

        findViewById(R.id.layout_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String locationText = location_show.getText().toString();
                // The 中国大陆 label is passed on as an empty string, so the caller receives no
                // location for it.
                if (locationText.equals("中国大陆")) {
                    locationText = "";
                }
                clickListener.onLocationClick(locationText);
            }
        });
    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * Reapplies bottom gravity, a transparent background, full width with content height and zero
     * vertical margin to the window; does nothing when there is no window.
     */
    public void opend() {
        Window dialogWindow= getWindow();
        if(dialogWindow!=null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams layoutParams= dialogWindow.getAttributes();
            layoutParams.verticalMargin = 0;
            dialogWindow.setAttributes(layoutParams);
        }
    }

    /**
     * Applies exactly the same window settings as opend.
     */
    public void closed() {
        Window dialogWindow= getWindow();
        if(dialogWindow!=null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams layoutParams= dialogWindow.getAttributes();
            layoutParams.verticalMargin = 0;
            dialogWindow.setAttributes(layoutParams);
        }
    }

    /**
     * Exposes the location label so the caller can set the chosen location after onLocationClick;
     * confirm reads it only for the empty check.
     */
    public TextView getLocationText() {
        return location_show;
    }

    /**
     * onLocationClick gets the label text (empty for 中国大陆), and onConfirm gets the search text,
     * which may be empty.
     */
    public interface GroupSelectClickListener {
        void onLocationClick(String currentLocation);
        void onConfirm(String searchText);
    }
}
