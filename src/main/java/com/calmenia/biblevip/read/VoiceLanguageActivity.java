/*
 * Shows the audio catalog as a list of expandable language groups and tells the caller whether
 * anything changed. onCreate wires the views and builds the data in initData. It then gives
 * VoiceLanguageAdapter the language-to-audio map and, through setData, the ordered language keys.
 * The expand-all label and openFlag follow the adapter's per-row open map from two directions: the
 * header button rewrites every row, and the adapter's onOpenClick callback recomputes the label
 * from the rows. The adapter's onChange flag is stored and becomes RESULT_OK when the screen is
 * left.
 */
package com.calmenia.biblevip.read;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.read.adapter.VoiceLanguageAdapter;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.VoiceListItemDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceLanguageActivity extends BaseBibleActivity {

    private Map<String, List<VoiceListItemDto>> languageBibleMap;// 语音音频
    List<String> languageKey;
    RecyclerView recycler_view;
    VoiceLanguageAdapter allAdapter;
    TextView tv_open_all;
    /**
     * The value the next expand-all click writes into every row: true means that click opens all
     * rows.
     */
    boolean openFlag;
    /**
     * Set from the adapter's onChange callback and read only in onBackPressed.
     */
    boolean isChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_language);
        openFlag = true;
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.audio_catalog);
        recycler_view = findViewById(R.id.recycler_view);
        tv_open_all = findViewById(R.id.tv_open_all);
        tv_open_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label shows the action the following click will take, so it is chosen from
                // openFlag before openFlag is flipped below.
                if (openFlag) {
                    tv_open_all.setText(R.string.close_all);
                } else {
                    tv_open_all.setText(R.string.expand_all);
                }
                Map<Integer, Boolean> openMap = allAdapter.getOpenMap();
                if (openMap != null && !openMap.isEmpty()) {
                    for (Integer key : openMap.keySet()) {
                        openMap.put(key, openFlag);
                    }
                    openFlag = !openFlag;
                    allAdapter.setOpenMap(openMap);
                    allAdapter.notifyDataSetChanged();
                }
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must run before the adapter is built, because the adapter receives languageBibleMap here
        // and languageKey later from setData.
        initData();
        allAdapter = new VoiceLanguageAdapter(this, languageBibleMap);
        allAdapter.setOnChangeListener(new VoiceLanguageAdapter.OnChangeListener() {
            @Override
            public void onChange(boolean isChange) {
                VoiceLanguageActivity.this.isChange = isChange;
            }

            @Override
            public void onOpenClick() {
                Map<Integer, Boolean> openMap = allAdapter.getOpenMap();
                if (openMap != null && !openMap.isEmpty()) {
                    for (Integer key : openMap.keySet()) {
                        // Any closed row means not everything is open, so the button offers
                        // expand_all and its next click opens all. Only when every row is open
                        // does it offer close_all with openFlag false.
                        if (!openMap.get(key)) {
                            tv_open_all.setText(R.string.expand_all);
                            openFlag = true;
                            return;
                        }
                    }
                    tv_open_all.setText(R.string.close_all);
                    openFlag = false;
                }
            }
        });
        recycler_view.setAdapter(allAdapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        allAdapter.setData(languageKey);
        findViewById(R.id.tv_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.startNo(mContext,0);
            }
        });
    }

    /**
     * Builds languageKey in three steps. The user's stored voice-language order is parsed from
     * JSON, reordered by LanguageUtil.sortLanguageGroup for appLanguageType, then filtered to
     * languages that have audio in languageBibleMap. If the map is null or empty, languageKey
     * stays empty and the list shows nothing.
     */
    private void initData() {
        languageBibleMap = new HashMap<>();
        languageKey = new ArrayList<>();
        languageBibleMap = (Map<String, List<VoiceListItemDto>>) dataM.getData("AllList");
        // 获取语音存储的语言顺序
        String language = PersonPre.getLanguageUserVoice();
        List<String> langList = new ArrayList<>();
        // A malformed stored value is ignored and langList stays empty, so the order comes from
        // sortLanguageGroup alone.
        try {
            if (!TextUtils.isEmpty(language)) {
                langList = Tools.getJson2ArrayList(language, new TypeToken<List<String>>(){}.getType());
            }
        } catch (Exception e) {

        }
        // 重新排序
        List<String> sortedLanguange = LanguageUtil.sortLanguageGroup(langList, appLanguageType);
        if (null != languageBibleMap && !languageBibleMap.isEmpty()) {
            // A sorted code is kept only if it is itself a key of languageBibleMap. The kept order
            // is that of sortedLanguange, not the map's.
            for (String lang : sortedLanguange) {
                if (languageBibleMap.containsKey(lang)) {
                    languageKey.add(lang);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when the adapter reported a change; otherwise the default result
        // is left.
        if (isChange) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
