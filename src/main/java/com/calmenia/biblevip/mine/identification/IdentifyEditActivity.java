/*
 * Edits one identity field and returns the entered text to the caller through setResult. The field
 * is chosen by an integer type passed in the intent. initWidget reads the type and the current
 * content, then initEdit picks one of two EditTexts and sets its hint, title, length limit and a
 * delayed keyboard. Watchers then show the save button only while that field is non-empty. Types
 * 0, 2, 3 and 4 use userEdit, types 1 and 5 use disEdit, and the save click reads from the same
 * field.
 */
package com.calmenia.biblevip.mine.identification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.InputMethodUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_edit)
public class IdentifyEditActivity extends BaseBibleActivity {
    /**
     * Keys used by start to write the extras and by initWidget to read them back.
     */
    private static String contentExtra = "extraContent";
    private static String typeExtra = "extraType";
    private int type;
    private String content;
    @ViewInject(R.id.top_title)
    TextView topTitle;
    @ViewInject(R.id.user_edit)
    EditText userEdit;
    @ViewInject(R.id.other_edit)
    EditText disEdit;
    @ViewInject(R.id.complete_info)
    TextView completeInfo;

    /**
     * Launched for a result with request code 1067; the caller reads the result extras in its
     * onActivityResult under that code.
     */
    public static void start(Activity activity, int type, String content) {
        Intent intent = new Intent(activity, IdentifyEditActivity.class);
        intent.putExtra(typeExtra, type);
        intent.putExtra(contentExtra, content);
        activity.startActivityForResult(intent, 1067);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        // A missing type gives -1. It matches no case in initEdit, and on save it falls into the
        // disEdit branch.
        type = getIntent().getIntExtra(typeExtra, -1);
        content = getIntent().getStringExtra(contentExtra);
        // The starting visibility is set here from content alone. The watchers are attached only
        // after initEdit fills the field, so the prefill does not trigger them.
        if (!TextUtils.isEmpty(content)) {
            completeInfo.setVisibility(View.VISIBLE);
        } else {
            completeInfo.setVisibility(View.GONE);
        }
        // initEdit calls content.length() for every known type, so content must be non-null for
        // types 0 to 5.
        initEdit();
        // The button text is always set to the save string, whatever the type.
        completeInfo.setText(getString(R.string.save));
        // Only toggles the save button for the single-line types; for other types, edits here do
        // not change it.
        userEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 0: real name, 2: church name, 3: pastor name, 4: pastor phone
                if (type == 0
                        || type == 2
                        || type == 3
                        || type == 4) {
                    if (TextUtils.isEmpty(userEdit.getText())) {
                        completeInfo.setVisibility(View.GONE);
                    } else {
                        completeInfo.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The same rule as above, applied to disEdit and the multi-line types 1 and 5.
        disEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 1: faith history, 5: church background
                if (type == 1
                        || type == 5) {
                    if (TextUtils.isEmpty(disEdit.getText())) {
                        completeInfo.setVisibility(View.GONE);
                    } else {
                        completeInfo.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * xUtils binds this private method to both view ids, so no listener is set by hand.
     */
    @Event({R.id.complete_info, R.id.activity_back})
    private void onClick(View view) {
        // Saving returns text even when it is unchanged; the button is only hidden when the
        // relevant field is empty.
        if (view.getId() == R.id.complete_info) {
            Intent intent = new Intent();
            // This check must list the same types as the userEdit watcher; every other type,
            // including -1, returns disEdit's text.
            if (type == 0
                    || type == 2
                    || type == 3
                    || type == 4) {
                intent.putExtra("BIBLE_VIPidentify_content_result", userEdit.getText().toString());
            } else {
                intent.putExtra("BIBLE_VIPidentify_content_result", disEdit.getText().toString());
            }
            // The type is echoed back so one result handler can tell which field the returned text
            // belongs to.
            intent.putExtra("BIBLE_VIPidentify_type_result", type);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (view.getId() == R.id.activity_back) {
            // Back finishes without setResult, so the caller receives the default cancelled
            // result.
            finish();
        }
    }

    private void initEdit() {
        // Each case shows one field and hides the other, then sets the hint, prefill and title,
        // and schedules focus.
        switch (type) {
            case 0:
                userEdit.setVisibility(View.VISIBLE);
                disEdit.setVisibility(View.GONE);
                userEdit.setHint(R.string.please_input_your_real_name);
                userEdit.setText(content);
                // The cursor is placed after the prefilled text so typing continues at its end.
                userEdit.setSelection(content.length());
                topTitle.setText(getString(R.string.real_name));
                // Focus and the soft keyboard are requested 200 ms later through x.task(), after
                // initWidget has returned.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userEdit.setFocusable(true);
                        userEdit.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, userEdit);
                    }
                }, 200);
                break;
            // Church background uses the multi-line disEdit, the same as faith history in case 1.
            case 5:
                disEdit.setVisibility(View.VISIBLE);
                userEdit.setVisibility(View.GONE);
                disEdit.setHint(R.string.please_input_your_church_back);
                disEdit.setText(content);
                disEdit.setSelection(content.length());
                topTitle.setText(getString(R.string.church_back_intro));
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        disEdit.setFocusable(true);
                        disEdit.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, disEdit);
                    }
                }, 200);
                break;
            case 1:
                userEdit.setVisibility(View.GONE);
                disEdit.setVisibility(View.VISIBLE);
                disEdit.setHint(R.string.please_input_your_faith_history);
                disEdit.setText(content);
                disEdit.setSelection(content.length());
                topTitle.setText(getString(R.string.faith_history));
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        disEdit.setFocusable(true);
                        disEdit.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, disEdit);
                    }
                }, 200);
                break;
            case 2:
                userEdit.setVisibility(View.VISIBLE);
                disEdit.setVisibility(View.GONE);
                userEdit.setHint(R.string.please_input_your_church_name);
                // Church names are capped at 250 characters; setFilters replaces any filters
                // already on userEdit.
                userEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
                userEdit.setText(content);
                userEdit.setSelection(userEdit.getText().length());
                topTitle.setText(getString(R.string.church_name));
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userEdit.setFocusable(true);
                        userEdit.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, userEdit);
                    }
                }, 200);

                break;
            case 3:
                userEdit.setVisibility(View.VISIBLE);
                disEdit.setVisibility(View.GONE);
                userEdit.setHint(R.string.please_input_your_pastor_name);
                // Pastor names are capped at 40 characters.
                userEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
                userEdit.setText(content);
                userEdit.setSelection(userEdit.getText().length());
                topTitle.setText(getString(R.string.pastor_name));
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userEdit.setFocusable(true);
                        userEdit.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, userEdit);
                    }
                }, 200);
                break;
            case 4:
                userEdit.setVisibility(View.VISIBLE);
                disEdit.setVisibility(View.GONE);
                userEdit.setHint(R.string.please_input_your_pastor_phone);
                // Pastor phone is capped at 30 characters; type 0 sets no filter here.
                userEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                userEdit.setText(content);
                userEdit.setSelection(userEdit.getText().length());
                topTitle.setText(getString(R.string.pastor_phone));
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userEdit.setFocusable(true);
                        userEdit.requestFocus();
                        InputMethodUtils.show(IdentifyEditActivity.this, userEdit);
                    }
                }, 200);
                break;
        }
    }
}
