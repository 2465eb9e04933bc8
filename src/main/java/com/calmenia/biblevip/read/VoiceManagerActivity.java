/*
 * Lists the downloaded voice packages that still have files on disk and lets the user open one or
 * delete its files. initWidget checks that the saved voice catalog JSON exists, sets up the
 * adapter and its listeners, and parses the catalog into list; if either step fails the screen
 * closes. onResume matches each catalog entry to its download folder, named by the MD5 of its aid.
 * It keeps entries whose folder has content, records their size, removes duplicate aids, and shows
 * the result or an empty view. Tapping a row opens VoiceDetailActivity, while a long press or
 * clear_all deletes folders after confirmation.
 */
package com.calmenia.biblevip.read;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.calmenia.biblevip.utils.DataCleanManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.VoiceListItemDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_voice_load_manager)
public class VoiceManagerActivity extends BaseBibleActivity {

    @ViewInject(value = R.id.clear_all)
    View clearAll;

    @ViewInject(value = R.id.load_list)
    RecyclerView loadList;

    @ViewInject(value = R.id.no_load_container)
    LinearLayout noLoadContainer;

    private LoadManagerAdapter loadManagerAdapter;

    private Gson gson;

    /**
     * The parsed catalog, filled once in initWidget and reused on every resume. It stays null if
     * the file cannot be parsed, which makes onResume do nothing.
     */
    private VoiceListItemDto[] list = null;

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        File voice = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        // Without the catalog file there is nothing to match folders against, so the screen closes
        // before any views are set up.
        if (!voice.exists()) {
            showTipsText(getString(R.string.can_not_get_voice_cache));
            finish();
            return;
        }
        loadList.setLayoutManager(new LinearLayoutManager(this));
        loadManagerAdapter = new LoadManagerAdapter(loadList);
        loadList.setAdapter(loadManagerAdapter);
        loadManagerAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Opens the detail screen for the row's item with request code 1.
                VoiceDetailActivity.start(VoiceManagerActivity.this, loadManagerAdapter.getItem(position), 1);
            }
        });
        loadManagerAdapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(ViewGroup parent, View childView, final int position) {
                String des = getString(R.string.are_you_sure_delete_all_voice_file);
                DialogHelper.showEasyDialog(VoiceManagerActivity.this, des, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes only this entry's folder, musicDownDir/MD5(aid). The row is
                        // removed only when the deletion reports success; otherwise it stays in
                        // the list.
                        if (DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(loadManagerAdapter.getItem(position).getAid()))) {
                            showTipsId(R.string.delete_success);
                            loadManagerAdapter.removeItem(position);
                        }
                        // Both branches keep clearAll hidden; only the empty view depends on
                        // whether data remains.
                        if (loadManagerAdapter.getData().isEmpty()) {
                            noLoadContainer.setVisibility(View.VISIBLE);
                            clearAll.setVisibility(View.GONE);
                        } else {
                            noLoadContainer.setVisibility(View.GONE);
                            clearAll.setVisibility(View.GONE);
                        }
                    }
                });
                return true;
            }
        });
        String json = FileUtil.readTxtFile(voice);
        try {
            // A parse error is caught here and leaves list null, which is handled just below.
            list = gson.fromJson(json, VoiceListItemDto[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No return follows, but onResume skips its work while list is null.
        if (list == null) {
            String tips = getString(R.string.voice_cache_file_wrong);
            showTipsText(tips);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is also the path taken after initWidget called finish for a bad catalog.
        if (list == null) {
            return;
        }
        // The list is rebuilt from disk on every resume, so rows reflect folders deleted or filled
        // while another screen was on top.
        List<VoiceListItemDto> loadList = new ArrayList<>();
        for (VoiceListItemDto listItemDto : list) {
            File dir = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(listItemDto.getAid()));
            if (dir.exists() && dir.isDirectory()) {
                // Empty folders are skipped. The size is stored on the shared catalog item for the
                // adapter to format.
                if (FileUtil.getFolderSize(dir) > 0) {
                    listItemDto.setLoadSize(FileUtil.getFolderSize(dir));
                    loadList.add(listItemDto);
                }
            }
        }
        loadManagerAdapter.setData(changeList(loadList));
        if (loadManagerAdapter.getData().isEmpty()) {
            noLoadContainer.setVisibility(View.VISIBLE);
            clearAll.setVisibility(View.GONE);
        } else {
            noLoadContainer.setVisibility(View.GONE);
            clearAll.setVisibility(View.GONE);
        }
    }

    /**
     * Removes duplicate aids, keeping the first entry and the input order; e.g. aids A, B, A give
     * A, B. The contains check is linear, so the pass is quadratic in the list length.
     */
    private List<VoiceListItemDto> changeList(List<VoiceListItemDto> loadList) {
        List<VoiceListItemDto> hasVersion = new ArrayList<>();
        List<String> versions = new ArrayList<>();
        for (VoiceListItemDto dto : loadList) {
            if (!versions.contains(dto.getAid())) {
                versions.add(dto.getAid());
                hasVersion.add(dto);
            }
        }
        return hasVersion;
    }

    @Event(value = {R.id.activity_back, R.id.clear_all})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back: {
                finish();
            }
            break;
            case R.id.clear_all: {
                String des = getString(R.string.are_you_sure_delete_all_mp_file);
                DialogHelper.showEasyDialog(this, des, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the whole download root, including folders for entries not
                        // shown. The adapter is cleared only if that deletion succeeds.
                        if (DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir)) {
                            showTipsId(R.string.delete_success);
                            loadManagerAdapter.clear();
                        }
                        if (loadManagerAdapter.getData().isEmpty()) {
                            noLoadContainer.setVisibility(View.VISIBLE);
                            clearAll.setVisibility(View.GONE);
                        } else {
                            noLoadContainer.setVisibility(View.GONE);
                            clearAll.setVisibility(View.GONE);
                        }
                    }
                });
            }
            break;
        }
    }

    private class LoadManagerAdapter extends BGARecyclerViewAdapter<VoiceListItemDto> {

        public LoadManagerAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_load);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VoiceListItemDto model) {
            TextView itemName = helper.getTextView(R.id.down_name);
            View bottomLine = helper.getView(R.id.bottom_line);
            View itemBack = helper.getView(R.id.item_back);
            itemName.setText(model.getAname() + " ");
            bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            itemName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            SpannableString help = new SpannableString(DataCleanManager.getFormatSize(model.getLoadSize()));
            help.setSpan(new AbsoluteSizeSpan(12, true), 0, help.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            help.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light)), 0, help.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemName.append(help);
            // The last row hides its divider.
            if (position == mData.size() - 1) {
                bottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }
            itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            // Click and long-click on item_back go to the activity's listeners set in initWidget.
            helper.setItemChildClickListener(R.id.item_back);
            helper.setItemChildLongClickListener(R.id.item_back);
        }
    }
}
