/*
 * Shows a bottom-sheet filter dialog with a keyword field and two numeric fields, start and end.
 * It reports the entries through PlanSortClickListener.screenPlan. An empty number becomes -1, and
 * the two numbers are passed in ascending order. The confirm button accepts any non-empty
 * combination. The keyboard Done action accepts input only when the keyword is filled. Three text
 * watchers share one rule that shows the confirm text in the accent colour whenever any field has
 * text. The constructor must run initView before sizing the window, because the content view is
 * set there.
 */
package com.calmenia.biblevip.function.plan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.zhy.changeskin.SkinManager;

public class PlanSortDialog extends Dialog {
    public PlanSortDialog(Context context, PlanSortClickListener listener) {
        super(context, R.style.BottomSheetDialog);

        clickListener = listener;

        // initView calls setContentView, so the window is sized afterwards: full width, height
        // wrapping the content, pinned to the bottom edge.
        initView();
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM );
    }
    /**
     * The fields are assigned inside initView after some listeners that read them are registered;
     * this works because the listeners only read them later, when the user interacts.
     */
    private EditText searchStart,searchEnd;
    private ClearableEditTextWithIcon searchInput;
    private TextView confirmText;
    private  void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_plan_sort, null);
        setContentView(contentView);

        SkinManager.getInstance().injectSkin(contentView);
        confirmText = contentView.findViewById(R.id.confirm_button);
        confirmText.setSelected(true);
        contentView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With all three fields empty the tap does nothing and the dialog stays open.
                if (TextUtils.isEmpty(searchStart.getText()) && TextUtils.isEmpty(searchEnd.getText()) && TextUtils.isEmpty(searchInput.getText())){
                    return;
                }
                // Both branches put the smaller value first. For example, start "10" and end "3"
                // give screenPlan(key, 3, 10); start "5" with an empty end gives start=5, end=-1,
                // which stays (key, 5, -1), a lower bound only.
                int start = TextUtils.isEmpty(searchStart.getText()) ? -1 : Integer.parseInt(searchStart.getText().toString());
                int end = TextUtils.isEmpty(searchEnd.getText()) ? -1 : Integer.parseInt(searchEnd.getText().toString());
                if (end != -1 && end < start) {
                    // 交换值
                    clickListener.screenPlan(searchInput.getText().toString(), end, start);
                } else {
                    clickListener.screenPlan(searchInput.getText().toString(), start, end);
                }
                dismiss();
            }
        });

         searchInput = contentView.findViewById(R.id.search_edit);
        searchInput.setIconResource(PersonPre.getDark()?R.drawable.home_search_default_dark:R.drawable.home_search_default_light);
        searchInput.setDeleteImage(PersonPre.getDark()?R.drawable.home_delete_dark:R.drawable.home_delete_light);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
                // Only the Done action is handled; any other action falls straight through to
                // return false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 点击了键盘上的完成按钮
                    if (TextUtils.isEmpty(searchInput.getText())){
                        return false;
                    }
                    int start = TextUtils.isEmpty(searchStart.getText()) ? -1 : Integer.parseInt(searchStart.getText().toString());
                    int end = TextUtils.isEmpty(searchEnd.getText()) ? -1 : Integer.parseInt(searchEnd.getText().toString());
                    if (end != -1 && end < start) {
                        // 交换值
                        clickListener.screenPlan(searchInput.getText().toString(), end, start);
                    } else {
                        clickListener.screenPlan(searchInput.getText().toString(), start, end);
                    }
                    dismiss();
                }
                // Returning false even after handling leaves the action unconsumed, so the
                // system's default handling for it still runs.
                return false;
            }
        });

        searchStart = contentView.findViewById(R.id.search_start_time);
        searchEnd = contentView.findViewById(R.id.search_end_time);

        // Each of the three watchers checks its own new text plus the other two fields. When all
        // are empty, the confirm text takes the plain main-text colour. Otherwise it takes
        // bible_color_dark in dark mode, or in light mode the colour resource whose name is
        // "bible_color_" followed by PersonPre.getStyleColor().
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s) && TextUtils.isEmpty(searchStart.getText()) && TextUtils.isEmpty(searchEnd.getText())){
                    confirmText.setTextColor(ContextCompat.getColor(getContext(),(PersonPre.getDark()? R.color.main_text_dark : R.color.main_text_light)));
                }else {
                    confirmText.setTextColor(ContextCompat.getColor(getContext(),(PersonPre.getDark()? R.color.bible_color_dark : UIUtils.getColorId(getContext(),"bible_color_"+ PersonPre.getStyleColor()))));
                }
            }
        });

        // Same colour rule as the keyword watcher, with this field's new text checked against the
        // keyword and end fields.
        searchStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s) && TextUtils.isEmpty(searchInput.getText()) && TextUtils.isEmpty(searchEnd.getText())){
                    confirmText.setTextColor(ContextCompat.getColor(getContext(),(PersonPre.getDark()? R.color.main_text_dark : R.color.main_text_light)));
                }else {
                    confirmText.setTextColor(ContextCompat.getColor(getContext(),(PersonPre.getDark()? R.color.bible_color_dark : UIUtils.getColorId(getContext(),"bible_color_"+ PersonPre.getStyleColor()))));
                }
            }
        });

        // Same colour rule again, with this field's text checked against the keyword and start
        // fields.
        searchEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s) && TextUtils.isEmpty(searchInput.getText()) && TextUtils.isEmpty(searchStart.getText())){
                    confirmText.setTextColor(ContextCompat.getColor(getContext(),(PersonPre.getDark()? R.color.main_text_dark : R.color.main_text_light)));
                }else {
                    confirmText.setTextColor(ContextCompat.getColor(getContext(),(PersonPre.getDark()? R.color.bible_color_dark : UIUtils.getColorId(getContext(),"bible_color_"+ PersonPre.getStyleColor()))));
                }
            }
        });

    }


    /**
     * Set once in the constructor; each accepted confirm or Done calls it exactly once and then
     * dismisses the dialog.
     */
    PlanSortClickListener clickListener;

    /**
     * The key may be an empty string when only a range is given. start and end are each a number
     * or -1, with start never greater than a given end; both are -1 when neither number field is
     * filled.
     */
    public interface PlanSortClickListener{
        void screenPlan(String key, int start,int end);
    }
}
