/*
 * Shows voice entries read from a locally cached JSON file, filtered either by a text query or by
 * a language code passed in the starting intent. The isSearch extra picks the mode. When it is
 * true, the lowercased query must appear inside one of three name fields; when it is false, the
 * entry's iso code must match, with the Hebrew and Greek codes grouped together. Only entries
 * whose shows value is 0 are listed, sorted by VoiceListItemDto's ordering. A tap opens
 * VoiceDetailActivity for that entry, and a missing or unparsable cache shows a tip and closes the
 * screen.
 */
package com.calmenia.biblevip.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.VoiceListItemDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_voice_search_result)
public class VoiceSearchResultActivity extends BaseBibleActivity {


    @ViewInject(R.id.voice_search_list)
    RecyclerView voiceSearchList;
    @ViewInject(R.id.no_search)
    LinearLayout noSearch;
    @ViewInject(R.id.title_text)
    TextView titleText;

    private VoiceSearchAdapter voiceSearchAdapter;
    /**
     * Intent extra keys shared by start() and initWidget, so both sides read the same names.
     */
    private static String searchExtra = "extraSearch";
    private static String isSearchExtra = "extraIsSearch";
    private String searchText;

    private Gson gson;

    public static void start(Context context, String searchText, boolean isSearch) {
        Intent intent = new Intent(context, VoiceSearchResultActivity.class);
        intent.putExtra(searchExtra, searchText);
        intent.putExtra(isSearchExtra, isSearch);
        context.startActivity(intent);
    }

    private boolean isSearch = false;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        this.searchText = getIntent().getStringExtra(searchExtra);
        this.isSearch = getIntent().getBooleanExtra(isSearchExtra, false);
        // Only a search query is lowercased. An iso code is compared exactly, so its case must
        // match the entries.
        if (!TextUtils.isEmpty(this.searchText) && isSearch) {
            this.searchText = this.searchText.toLowerCase();
        }
        // The whole list comes from this cache file. Without it the screen shows a tip and
        // finishes, and the return skips all view setup.
        File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        if (!file.exists()) {
            showTipsText(getString(R.string.can_not_get_voice_cache));
            finish();
            return;
        }
        String json = FileUtil.readTxtFile(file);
        VoiceListItemDto[] toShowList = null;
        // A parse failure leaves toShowList null and is handled like JSON that parses to nothing.
        try {
            toShowList = gson.fromJson(json, VoiceListItemDto[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (toShowList == null) {
            showTipsText(getString(R.string.voice_cache_file_wrong));
            finish();
            return;
        }
        List<VoiceListItemDto> dataList = new ArrayList<>();
        for (VoiceListItemDto voiceListItemDto : toShowList) {
            // Entries with a nonzero shows value are never listed, in either mode.
            if (voiceListItemDto.getShows() == 0) {
                if (isSearch) {
                    // Example: the query John becomes john and matches an entry whose aname
                    // contains St John, since hasSearch lowercases each field as well.
                    if (hasSearch(voiceListItemDto.getTn()) || hasSearch(voiceListItemDto.getAname()) || hasSearch(voiceListItemDto.getAnamem())) {
                        dataList.add(voiceListItemDto);
                    }
                } else {
                    // Any code in the Hebrew/Greek group matches every entry in that group, so
                    // opening with GR also lists HE and HEGR entries.
                    if (hasHG(this.searchText)) {
                        if (hasHG(voiceListItemDto.getIso())) {
                            dataList.add(voiceListItemDto);
                        }
                    } else {
                        if (voiceListItemDto.getIso().equals(this.searchText)) {
                            dataList.add(voiceListItemDto);
                        }
                    }
                }
            }
        }
        // The empty-result panel is only set in search mode; in code mode the title shows the
        // language name for the code.
        if (isSearch) {
            titleText.setText(getString(R.string.voice_search));
            if (dataList.isEmpty()) {
                noSearch.setVisibility(View.VISIBLE);
            } else {
                noSearch.setVisibility(View.GONE);
            }
        } else {
            titleText.setText(LanguageUtil.getIsoName(searchText));
        }
        Collections.sort(dataList);
        voiceSearchList.setLayoutManager(new LinearLayoutManager(this));
        voiceSearchAdapter = new VoiceSearchAdapter(voiceSearchList);
        voiceSearchList.setAdapter(voiceSearchAdapter);
        voiceSearchAdapter.setData(dataList);
        voiceSearchAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // The position indexes the adapter data, which is the sorted, filtered list; -1 is
                // passed through as the third argument.
                VoiceDetailActivity.start(VoiceSearchResultActivity.this, voiceSearchAdapter.getItem(position), -1);
            }
        });

    }

    /**
     * Null or empty fields never match; otherwise this is a case-insensitive substring test
     * against the query, which was already lowercased.
     */
    private boolean hasSearch(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        return word.toLowerCase().contains(this.searchText);
    }

    // Hebrew and Greek iso codes are treated as one group.
    private boolean hasHG(String word) {
        return word.equals("HE") || word.equals("GR") || word.equals("GE") || word.equals("HEGR");
    }

    @Event(value = R.id.activity_back)
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        }
    }

    private class VoiceSearchAdapter extends BGARecyclerViewAdapter<VoiceListItemDto> {

        public VoiceSearchAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_search);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VoiceListItemDto itemDto) {
            ImageView voiceImg = helper.getImageView(R.id.voice_img);
            TextView voiceTitle = helper.getTextView(R.id.voice_title);
            TextView voiceLanguage = helper.getTextView(R.id.voice_language);
            View bottomLine = helper.getView(R.id.bottom_line);
            FrameLayout itemBack = (FrameLayout) helper.getView(R.id.item_back);
            GlideHelper.showCornerImg(itemDto.getIcon(), 5, voiceImg,
                    PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light,
                    PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light);

            voiceTitle.setText(itemDto.getAname());
            voiceLanguage.setText(String.format("%s-%s", itemDto.getTnm(), itemDto.getLangs()));

            voiceTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            voiceLanguage.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            // The divider under the last row is hidden. Rows are recycled, so visibility is set
            // explicitly in both branches.
            if (position == mData.size() - 1) {
                bottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }

            // Only clicks on item_back reach the activity's item child listener.
            helper.setItemChildClickListener(R.id.item_back);
        }
    }
}
