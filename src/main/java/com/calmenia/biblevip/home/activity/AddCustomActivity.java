/*
 * Edits a scripture copy template made of a prefix, a body and a suffix, which arrives as a
 * Serializable extra, and returns the edited version to the caller. initWidget fills the three
 * fields and wires the listeners. The three focus listeners record which field last had focus in
 * focusedEdit. A tap on the style list reads focusedEdit and inserts the matching copyStyle token
 * at that field's caret. onClick builds a fresh template from the current field texts, either to
 * preview it against sample data or to return it as the activity result.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.Example;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_custom)
public class AddCustomActivity extends BaseBibleActivity {
    /**
     * Intent extra key written by start and read by initWidget, so both sides must use this same
     * field.
     */
    private static String copyExtra = "extraCopy";

    @ViewInject(R.id.front_edit)
    EditText frontEdit;
    @ViewInject(R.id.body_edit)
    EditText bodyEdit;
    @ViewInject(R.id.foot_edit)
    EditText footEdit;
    @ViewInject(R.id.copy_style_list)
    ListView copyStyleList;
    @ViewInject(R.id.preview_copy)
    TextView previewCopy;
    private String[] copyStyle;
    private String[] copyStyleIntro;

    /**
     * 0 is the prefix field, 1 the body and 2 the suffix; the field starts at 0, so taps made
     * before any focus change insert into the prefix field.
     */
    private int focusedEdit;//默认聚焦在哪个edit上
    private CopyChooseAdapter copyChooseAdapter;
    private ScriptureCopyTemplate scriptureCopyTemplate;
    private boolean isDark;


    /**
     * Started for a result with request code 1045; the caller gets the edited template back under
     * the key "BIBLE_VIPcopy_style_add" when the result is RESULT_OK.
     */
    public static void start(Activity activity, ScriptureCopyTemplate scriptureCopyTemplate) {
        Intent intent = new Intent(activity, AddCustomActivity.class);
        intent.putExtra(copyExtra, scriptureCopyTemplate);
        activity.startActivityForResult(intent, 1045);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        isDark = PersonPre.getDark();
        // The extra is used without a null check, so this screen expects to be opened through
        // start with a template.
        scriptureCopyTemplate = (ScriptureCopyTemplate) getIntent().getSerializableExtra(copyExtra);
        frontEdit.setText(scriptureCopyTemplate.getPrefix());
        bodyEdit.setText(scriptureCopyTemplate.getBody());
        footEdit.setText(scriptureCopyTemplate.getSuffix());
        previewCopy.setBackgroundResource(isDark ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red);
        previewCopy.setTextColor(ContextCompat.getColor(this, isDark ? R.color.bible_color_dark : R.color.bible_color_red));
        // The two arrays are read with the same list position, so entry i of copyStyleIntro
        // describes the token at entry i of copyStyle; only the copyStyle entry is ever inserted.
        copyStyleIntro = getResources().getStringArray(R.array.copy_style_intro);
        copyStyle = getResources().getStringArray(R.array.copy_style);
        copyChooseAdapter = new CopyChooseAdapter();
        copyStyleList.setAdapter(copyChooseAdapter);
        copyStyleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any focusedEdit value other than 0, 1 or 2 inserts nothing.
                switch (focusedEdit) {
                    case 0:
                        addStyleText(frontEdit, copyStyle[position]);
                        break;
                    case 1:
                        addStyleText(bodyEdit, copyStyle[position]);
                        break;
                    case 2:
                        addStyleText(footEdit, copyStyle[position]);
                        break;
                }
            }
        });
        frontEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedEdit = 0;
                }
            }
        });
        bodyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedEdit = 1;
                }
            }
        });
        footEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedEdit = 2;
                }
            }
        });
    }


    /**
     * Replaces the current selection with text and puts the caret right after the inserted text.
     * For example, with "abcd" and the caret at 2, inserting "X" gives "abXcd" with the caret at
     * 3. With "abcd" and 1..3 selected, inserting "X" gives "aXd" with the caret at 2.
     */
    private void addStyleText(EditText editText, String text) {
        //获得光标位置
        int beforeSelectionStart = editText.getSelectionStart();
        int beforeSelectionEnd = editText.getSelectionEnd();

        String originalText = editText.getText().toString();
        String newText = originalText.substring(0, beforeSelectionStart) + text
                + originalText.substring(beforeSelectionEnd);
        // setText resets the caret, so the next line moves it back to just after the insertion.
        editText.setText(newText);
        editText.setSelection(beforeSelectionStart + text.length());
    }

    @Event(value = {R.id.activity_back, R.id.complete_set, R.id.preview_copy})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.preview_copy://预览
                // The preview renders Example.initCopyData sample verses through the unsaved field
                // texts and leaves the result untouched.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                String reader = ScriptureCopyUtil.render(Example.initCopyData(), new ScriptureCopyTemplate()
                        .setBody(bodyEdit.getText().toString())
                        .setPrefix(frontEdit.getText().toString())
                        .setSuffix(footEdit.getText().toString()));
                alertDialog.setMessage(reader);
                alertDialog.show();
                break;
            case R.id.complete_set://完成设置
                // A new template is built instead of changing scriptureCopyTemplate, so only the
                // prefix, body and suffix set here reach the caller; every other property has
                // whatever value the no-argument constructor gives.
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPcopy_style_add", new ScriptureCopyTemplate()
                        .setBody(bodyEdit.getText().toString())
                        .setPrefix(frontEdit.getText().toString())
                        .setSuffix(footEdit.getText().toString()));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }


    /**
     * The Integer type argument is not used for rows; each row takes its text from copyStyle and
     * copyStyleIntro by position.
     */
    private class CopyChooseAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;

        CopyChooseAdapter() {
            mContext = AddCustomActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: a row is inflated and its views injected only once, and
            // the holder is kept in the view's tag for recycled rows.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_copy_style_choose, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Colours are set again on every bind, so recycled rows always match the isDark value
            // that initWidget read.
            holder.centerLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
            holder.leftLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
            holder.rightLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
            holder.bottomLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
            holder.styleText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
            holder.styleIntro.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
            holder.styleText.setText(copyStyle[position]);
            holder.styleIntro.setText(copyStyleIntro[position]);
            return convertView;
        }

        @Override
        public int getCount() {
            // getView indexes both string arrays at positions 0 to 9, so each array needs at least
            // ten entries.
            return 10;
        }


        private class ViewHolder {
            @ViewInject(R.id.style_text)
            TextView styleText;
            @ViewInject(R.id.style_intro)
            TextView styleIntro;
            @ViewInject(R.id.center_line)
            View centerLine;
            @ViewInject(R.id.left_line)
            View leftLine;
            @ViewInject(R.id.right_line)
            View rightLine;
            @ViewInject(R.id.bottom_line)
            View bottomLine;

            ViewHolder(View view) {
                // xUtils fills this holder's @ViewInject fields from views found inside the row
                // view.
                x.view().inject(this, view);
            }
        }


    }
}
