/*
 * Lets the user pick which scripture-copy template is the saved default, and add or delete custom
 * templates. initWidget builds one list with the built-in styles first, followed by custom
 * templates parsed from a JSON string in PersonPre. The adapter renders each template with sample
 * data and puts a tick at selectPosition. Tapping a row only moves the tick and shows the complete
 * button. The choice (position plus the template as JSON) is written to PersonPre only by that
 * button or by choosing save in the back dialog. Custom templates live in both zidingyiList and
 * the adapter, and the stored custom list is rewritten after each add or delete.
 */
package com.calmenia.biblevip.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.Example;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_copy_style)
public class CopyStyleActivity extends BaseBibleActivity {

    /**
     * Shared by every handler to turn templates to and from the JSON strings stored in PersonPre.
     */
    private Gson gson;
    /**
     * Adapter index of the ticked template, starting from the saved position. fillData reads it on
     * every bind, so changing it needs a full redraw.
     */
    private int selectPosition;
    @ViewInject(R.id.copy_style_list)
    RecyclerView copyStyleList;
    @ViewInject(R.id.complete_set)
    TextView completeSet;
    private CopyAdapter copyAdapter;
    /**
     * Read once in initWidget, so a theme change is not picked up while this screen stays open.
     */
    private boolean isDark;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        isDark = PersonPre.getDark();
        selectPosition = PersonPre.getCopySavePosition();
        copyAdapter = new CopyAdapter(copyStyleList);
        copyStyleList.setLayoutManager(new LinearLayoutManager(this));
        copyStyleList.setAdapter(copyAdapter);
        // Built-in styles come first so custom templates sit from index ten onward; the delete
        // button visibility and the save after deletion both rely on that split.
        List<ScriptureCopyTemplate> lists = Example.getDefaultStyle();
        zidingyiList = new ArrayList<>();
        // If parsing fails, the exception is only printed and zidingyiList stays empty, so only
        // the built-in styles are shown.
        try {
            zidingyiList.addAll(Arrays.asList(gson.fromJson(PersonPre.getCopySaveStyleList(), ScriptureCopyTemplate[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!zidingyiList.isEmpty()) {
            lists.addAll(zidingyiList);
        }
        copyAdapter.setData(lists);
        copyAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Returns early when Tools reports a double click, so none of the actions below
                // run for it.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                switch (childView.getId()) {
                    case R.id.copy_style:
                        // Passes the tapped row's template to AddCustomActivity.
                        AddCustomActivity.start(CopyStyleActivity.this, copyAdapter.getItem(position));
                        break;
                    case R.id.all_container:
                        // Only moves the tick in memory and reveals the complete button; nothing
                        // is persisted until the choice is confirmed.
                        selectPosition = position;
                        completeSet.setVisibility(View.VISIBLE);
                        copyAdapter.notifyDataSetChanged();
                        break;
                    case R.id.add_copy_style:
                        // Starts AddCustomActivity from a fresh default template; a saved result
                        // comes back through onActivityResult.
                        AddCustomActivity.start(CopyStyleActivity.this, ScriptureCopyTemplate.defaultTemplate());
                        break;
                    case R.id.delete_copy:
                        DialogHelper.showEasyDialog(CopyStyleActivity.this, "确定删除该复制格式吗?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item is read from the adapter before removeItem, because
                                // afterwards this position would point at the next row.
                                zidingyiList.remove(copyAdapter.getItem(position));
                                copyAdapter.removeItem(position);
                                if (position <= selectPosition && selectPosition < copyAdapter.getData().size()) {
                                    selectPosition--;
                                }
                                if (position < PersonPre.getCopySavePosition()) {
                                    PersonPre.saveCopySavePosition(PersonPre.getCopySavePosition() - 1);
                                }
                                copyAdapter.notifyDataSetChanged();
                                // Example: with twelve rows and the tick on row 11, deleting any
                                // row leaves eleven, so the tick moves to row 10. That choice is
                                // saved at once, since the stored position would otherwise point
                                // past the end.
                                if (selectPosition >= copyAdapter.getData().size()) {
                                    selectPosition = copyAdapter.getData().size() - 1;
                                    copyAdapter.notifyDataSetChanged();
                                    PersonPre.saveCopySavePosition(selectPosition);
                                    PersonPre.saveCopySaveTemp(gson.toJson(copyAdapter.getItem(selectPosition)));
                                }
                                // items after the first ten are the user-defined templates
                                if (copyAdapter.getData().size() > 9) {
                                    // With exactly ten rows this sublist is empty, so an empty
                                    // JSON array is saved rather than an empty string.
                                    List<ScriptureCopyTemplate> zidingyi = copyAdapter.getData().subList(10, copyAdapter.getData().size());
                                    PersonPre.saveCopySaveStyleList(gson.toJson(zidingyi));
                                } else {
                                    PersonPre.saveCopySaveStyleList("");
                                }
                            }
                        });
                        break;
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // While the complete button is shown, an unconfirmed selection is pending, so leaving asks
        // whether to save it first.
        if (completeSet.getVisibility() == View.VISIBLE) {
            DialogHelper.showEasyDialog(this, "是否保存后退出", getString(R.string.save), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves both the index and a JSON copy of the chosen template, as the complete
                    // button does.
                    PersonPre.saveCopySavePosition(selectPosition);
                    PersonPre.saveCopySaveTemp(gson.toJson(copyAdapter.getItem(selectPosition)));
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else
            super.onBackPressed();
    }

    @Event({R.id.activity_back, R.id.complete_set})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // Mirrors onBackPressed so the toolbar back arrow and the system back key behave
                // alike; only the dialog texts differ.
                if (completeSet.getVisibility() == View.VISIBLE) {
                    DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_save_before_quit), getString(R.string.save), getString(R.string.no_save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PersonPre.saveCopySavePosition(selectPosition);
                            PersonPre.saveCopySaveTemp(gson.toJson(copyAdapter.getItem(selectPosition)));
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    finish();
                }
                break;
            case R.id.complete_set:
                PersonPre.saveCopySavePosition(selectPosition);
                PersonPre.saveCopySaveTemp(gson.toJson(copyAdapter.getItem(selectPosition)));
                finish();
                break;
        }
    }

    /**
     * Holds the custom templates only, in the same order they follow the built-in styles in the
     * adapter; this is the list saved as JSON when a template is added.
     */
    List<ScriptureCopyTemplate> zidingyiList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data on request code 1045 is treated as a new template, whatever the
        // resultCode.
        if (requestCode == 1045 && data != null) {
            ScriptureCopyTemplate scriptureStyle = (ScriptureCopyTemplate) data.getSerializableExtra("BIBLE_VIPcopy_style_add");
            // The new template is appended to both the adapter and zidingyiList, and then the
            // whole custom list is saved again.
            copyAdapter.addLastItem(scriptureStyle);
            copyAdapter.notifyDataSetChanged();
            zidingyiList.add(scriptureStyle);
            PersonPre.saveCopySaveStyleList(gson.toJson(zidingyiList));
        }
    }

    private class CopyAdapter extends BGARecyclerViewAdapter<ScriptureCopyTemplate> {

        public CopyAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_copy_style);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, ScriptureCopyTemplate model) {
            TextView exampleText = helper.getTextView(R.id.example_text);
            ImageView tickShow = helper.getImageView(R.id.tick_show);
            TextView delet = helper.getTextView(R.id.delete_copy);
            // Rows from index ten on are custom templates, so only they show a delete button.
            if (position > 9) {
                delet.setVisibility(View.VISIBLE);
            } else {
                delet.setVisibility(View.GONE);
            }
            helper.getView(R.id.center_line).setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
            helper.getView(R.id.bottom_line).setBackgroundResource(isDark ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
            helper.getView(R.id.all_container).setBackgroundResource(isDark ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            exampleText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
            tickShow.setImageResource(isDark ? R.drawable.hook_dark : R.drawable.hook_red);
            // Every row renders the same sample data from Example, so rows differ only by their
            // format.
            exampleText.setText(ScriptureCopyUtil.render(Example.initCopyData(), model));
            if (selectPosition == position) {
                tickShow.setVisibility(View.VISIBLE);
            } else {
                tickShow.setVisibility(View.GONE);
            }
            FrameLayout footContainer = (FrameLayout) helper.getView(R.id.bottom_container);
            // Only the last row shows the footer holding the add button, which keeps it below the
            // final template.
            footContainer.setVisibility(position == mData.size() - 1 ? View.VISIBLE : View.GONE);
            footContainer.setBackgroundResource(isDark ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
            TextView add = helper.getTextView(R.id.add_copy_style);
            // In light mode the colour and button background are looked up by name from the user's
            // style colour, such as "bible_color_" followed by PersonPre.getStyleColor().
            add.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.bible_color_dark : UIUtils.getColorId(CopyStyleActivity.this, "bible_color_" + PersonPre.getStyleColor())));
            add.setBackgroundResource(isDark ? R.drawable.circle_button_empty_dark : UIUtils.getResId(CopyStyleActivity.this, "circle_button_empty_" + PersonPre.getStyleColor()));

            // Registering these ids sends their clicks to the listener set in initWidget, where
            // the view id picks the action.
            helper.setItemChildClickListener(R.id.copy_style);
            helper.setItemChildClickListener(R.id.all_container);
            helper.setItemChildClickListener(R.id.add_copy_style);
            helper.setItemChildClickListener(R.id.delete_copy);
        }
    }
}
