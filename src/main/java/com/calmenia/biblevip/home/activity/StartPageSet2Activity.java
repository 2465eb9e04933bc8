/*
 * Edits the order and set of functions on a home start page and keeps the list as JSON in
 * PersonPre. On first use the defaults from NumSetUtils.homeFuncData are shown and saved. Later
 * the saved list is loaded and merged with the current defaults, so newly configured functions
 * appear. initRecycler must run after dataList is filled, because the adapter is built on that
 * list.
 */
package com.calmenia.biblevip.home.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.home.adapter.StartPageAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.StartPageSetDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_start_other_set)
public class StartPageSet2Activity extends BaseBibleActivity {

    @ViewInject(R.id.layout_top)
    RelativeLayout layout_top;
    @ViewInject(R.id.recycler_view)
    RecyclerView recycler_view;
    @ViewInject(R.id.hide_open)
    ImageView hide_open;

    StartPageAdapter adapter;
    /**
     * Backing list handed to the adapter in initRecycler.
     */
    private List<StartPageSetDto> dataList = new ArrayList<>();


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        hide_open.setSelected(PersonPre.getOtherHomeHide());
        String otherPageDate = PersonPre.getOtherPageDate();
        List<StartPageSetDto> dtoList;
        // Empty storage means first use or a reset, so the defaults are shown and saved at once.
        if (TextUtils.isEmpty(otherPageDate)) {
            dataList = NumSetUtils.homeFuncData(this);
            initRecycler();
            PersonPre.saveOtherPageDate(gson.toJson(dataList));
        } else {
            dtoList = gson.fromJson(otherPageDate, new TypeToken<List<StartPageSetDto>>() {
            }.getType());
            // Index 2 of the stored list is read without a size check, so a saved list needs at
            // least three entries. If stored entry 2 has nameResId 0 or a non-empty name, the
            // saved list is dropped and configList is shown instead, without being saved.
            List<StartPageSetDto> configList = NumSetUtils.homeFuncData(this);
            //用于配置更新后判断是否有增删
            if (dtoList.get(2).getNameResId() == 0 || !TextUtils.isEmpty(dtoList.get(2).getName())) {
                dataList.addAll(configList);
            } else {
                // Merging happens only when the counts differ; a saved list of the same size is
                // used as it is.
                if (dtoList.size() != configList.size()) {
                    List<StartPageSetDto> newAddList = new ArrayList<>();
                    // Collects default items other than type -3 whose nameResId appears nowhere in
                    // the saved list. For example, defaults with ids A, B, C, D and a saved list
                    // A, C, B give newAddList [D].
                    for (StartPageSetDto item1 : configList) {
                        if (item1.getType() != -3) {
                            boolean add = false;
                            for (StartPageSetDto item2 : dtoList) {
                                if (item1.getNameResId() == item2.getNameResId()) {
                                    add = true;
                                }
                            }
                            if (!add) {
                                newAddList.add(item1);
                            }
                        }
                    }
                    // If the saved entry at index 2 is not bible_page_number and default entry 2
                    // is not saved elsewhere, it is inserted there and the later saved items shift
                    // down by one.
                    boolean savedElsewhere = false;
                    for (StartPageSetDto item2 : dtoList) {
                        if (item2.getNameResId() == configList.get(2).getNameResId()) {
                            savedElsewhere = true;
                        }
                    }
                    if (R.string.bible_page_number != dtoList.get(2).getNameResId() && !savedElsewhere) {
                        dtoList.add(2, configList.get(2));
                    }
                    if (!newAddList.isEmpty()) {
                        // New items go at the end, after the user's existing order.
                        dtoList.addAll(newAddList);
                    }
                }
                // The merged list is shown but is not written back here.
                dataList.addAll(dtoList);
            }
            initRecycler();
        }
    }

    /**
     * Builds the adapter on the current dataList and attaches an ItemTouchHelper whose callback
     * wraps that adapter, enabling touch gestures on rows.
     */
    private void initRecycler() {
        adapter = new StartPageAdapter(this, dataList, R.layout.item_start_other_page);
        ItemTouchHelper.Callback callback = new BibleSetTouchHelperCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recycler_view);
        recycler_view.setAdapter(adapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(StartPageSet2Activity.this));
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, so it is in place when the activity
        // finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Event(value = {R.id.activity_back, R.id.hide_open, R.id.reset_setting})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.reset_setting:

                DialogHelper.showEasyDialog(this, getString(R.string.want_to_restore_default_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the stored string makes the next launch take the first-use
                        // path; meanwhile the adapter is refilled with fresh defaults in place.
                        PersonPre.saveOtherPageDate("");
                        dataList = NumSetUtils.homeFuncData(mContext);
                        adapter.cleanData();
                        adapter.addData(dataList);
                    }
                });
                break;
            case R.id.hide_open:
                // Flips the stored hide flag and mirrors it in the button's selected state, which
                // initWidget restores on the next open.
                if (PersonPre.getOtherHomeHide()) {
                    PersonPre.saveOtherHomeHide(false);
                    hide_open.setSelected(false);
                } else {
                    PersonPre.saveOtherHomeHide(true);
                    hide_open.setSelected(true);
                }
                break;
        }
    }
}
