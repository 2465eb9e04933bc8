/*
 * Lets the user pick a web search engine from a list of built-in engines followed by user-added
 * ones, and add or delete the added ones. The adapter shows one combined list.
 * searchEngineOtherList mirrors only the user-added tail, and only that tail is written back to
 * PersonPre as JSON. Picking a row stores its position, name and URL and sets result 2030. The
 * checkmark is drawn by comparing each row's position with the stored choice, so the stored index
 * and the row order must stay aligned.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.EditDoubleWordListener;
import com.calmenia.httplib.dto.SearchEngineDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search_engine)
public class SearchEngineActivity extends BaseBibleActivity {

    @ViewInject(R.id.engine_list)
    RecyclerView engineList;

    /**
     * Used to read the saved engine list at start and to rewrite it after every add or delete.
     */
    private Gson gson;
    private SearchEngineAdapter searchEngineAdapter;
    /**
     * Holds user-added engines only, in the same order they follow the built-in rows in the
     * adapter; the delete handler maps adapter row r to index r - 11 here.
     */
    private List<SearchEngineDto> searchEngineOtherList;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SearchEngineActivity.class);
        activity.startActivityForResult(intent, 1080);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();

        searchEngineOtherList = new ArrayList<>();
        // Built-in engines go first, so user-added engines always sit after them in the adapter.
        List<SearchEngineDto> searchEngineList = new ArrayList<>(NumSetUtils.baseEngines());
        // An empty stored string means there are no user engines; otherwise the JSON array is
        // parsed and appended after the built-in ones.
        if (!TextUtils.isEmpty(PersonPre.getSearchEngineList())) {
            SearchEngineDto[] value = gson.fromJson(PersonPre.getSearchEngineList(), SearchEngineDto[].class);
            searchEngineOtherList.addAll(Arrays.asList(value));
            searchEngineList.addAll(searchEngineOtherList);
        }

        engineList.setLayoutManager(new LinearLayoutManager(this));
        searchEngineAdapter = new SearchEngineAdapter(engineList);
        engineList.setAdapter(searchEngineAdapter);
        searchEngineAdapter.setData(searchEngineList);
        searchEngineAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // A negative position stores nothing, but the list is still redrawn and the result
                // still set.
                if (position >= 0) {
                    // The choice is kept as a row index, which fillData compares against each
                    // position to place the checkmark; the name and URL are saved alongside it.
                    PersonPre.saveSearchEngineChoose(position);
                    PersonPre.saveSearchEngine(searchEngineAdapter.getItem(position).getName());
                    PersonPre.saveSearchEngineUrl(searchEngineAdapter.getItem(position).getUrl());
                }
                // A full refresh is needed because the checkmark moves from the old row to the new
                // one.
                searchEngineAdapter.notifyDataSetChanged();
                setResult(2030);
            }
        });
        searchEngineAdapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(ViewGroup parent, View childView, int position) {
                // Only rows after index 10 can be deleted; for example, row 12 maps to
                // searchEngineOtherList index 1. The currently chosen row is refused with a tip
                // instead.
                if (position > 10) {
                    if (PersonPre.getSearchEngineChoose() == position) {
                        showTipsText(getString(R.string.please_delete_after_cancel_select));
                    } else {
                        DialogHelper.showEasyDialog(SearchEngineActivity.this, getString(R.string.are_you_sure_delete_this_engine), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The adapter row and the matching user-list entry are removed
                                // together, and the shortened list is saved, keeping the view and
                                // storage in step.
                                int choose = PersonPre.getSearchEngineChoose();
                                if (choose > position) {
                                    PersonPre.saveSearchEngineChoose(choose - 1);
                                }
                                searchEngineAdapter.removeItem(position);
                                searchEngineOtherList.remove(position - 11);
                                PersonPre.saveSearchEngineList(gson.toJson(searchEngineOtherList));
                            }
                        });
                    }
                }
                // Returning true consumes the long press on every row, whether or not it is
                // deletable.
                return true;
            }
        });
    }

    @Event(value = {R.id.activity_back, R.id.new_engine})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.new_engine:
                // The dialog returns a name and URL; the new engine is appended both to the
                // adapter's end and to searchEngineOtherList, so its row index stays 11 plus its
                // list index, and the whole user list is saved.
                DialogHelper.showAddEngine(SearchEngineActivity.this, new EditDoubleWordListener() {
                    @Override
                    public void editInput(String name, String url) {
                        SearchEngineDto dto = new SearchEngineDto();
                        dto.setName(name);
                        dto.setUrl(url);
                        searchEngineAdapter.addLastItem(dto);
                        searchEngineOtherList.add(dto);
                        PersonPre.saveSearchEngineList(gson.toJson(searchEngineOtherList));
                        DialogHelper.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Binds one engine per row and sends clicks and long clicks on the item_back view to the
     * listeners set in initWidget.
     */
    private class SearchEngineAdapter extends BGARecyclerViewAdapter<SearchEngineDto> {

        SearchEngineAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_common_text_select);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, SearchEngineDto item) {
            TextView text = helper.getTextView(R.id.item_text);
            ImageView selectImage = helper.getImageView(R.id.item_select);
            View lineView = helper.getView(R.id.top_line);

            text.setText(item.getName());
            // Only the row whose position equals the stored choice shows the hook image.
            selectImage.setVisibility(PersonPre.getSearchEngineChoose() == position ? View.VISIBLE : View.GONE);

            text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // In light mode the hook drawable is looked up by name from the current style colour;
            // for example, a style colour value s gives the resource named hook_s.
            selectImage.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark : UIUtils.getResId(mContext, "hook_" + PersonPre.getStyleColor()));
            lineView.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);


            // The first row hides its top separator, so no line is drawn above the list.
            if (position == 0) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            helper.setItemChildClickListener(R.id.item_back);
            helper.setItemChildLongClickListener(R.id.item_back);
        }
    }
}
