/*
 * Lets the user pick which Bible translations to download and select at first start, offering only
 * catalogue entries whose region code matches the device locale. initWidget loads the catalogue,
 * either from the cached JSON or through two chained network requests, and initData filters it
 * into the adapter. initData also restores the downloaded, selected and contrast lists from
 * PersonPre. Tapping a row's download button asks the server for permission in getBibleCanDown;
 * downLoadUrl then fetches and extracts a 7z archive and marks the translation as downloaded and
 * selected. The list fields are shared between the click handlers, the download callbacks and
 * fillData, which redraws each row from them. Skip and complete both store a reading Bible id and
 * open WelcomeActivity.
 */
package com.calmenia.biblevip.start;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 译本选择页面
 */
@ContentView(R.layout.activity_start_translate_choose)
public class StartBibleChooseActivity extends BaseBibleActivity {
    @ViewInject(R.id.activity_back)
    TextView activity_back;
    @ViewInject(R.id.skip_choose)
    TextView skip_choose;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_flag)
    TextView tv_flag;
    @ViewInject(R.id.tv_flag2)
    TextView tv_flag2;

    private TransAdapter transAdapter;
    /**
     * Maps a translation id to its progress text, such as "42%". An entry exists only from the
     * start of a download until it is extracted, and fillData shows it on the load button.
     */
    private Map<String, String> percentMap = new HashMap<>();
    /**
     * Ids of translations already on the device. fillData swaps the download button for the
     * selection icon on these rows, and the selection toggle acts only on ids listed here.
     */
    private List<String> loadedList = new ArrayList<>();
    /**
     * Ids of the selected translations, kept in step with translateList so fillData can test
     * selection by id.
     */
    private List<String> transList = new ArrayList<>();
    /**
     * Set of ids saved through saveContrastList. Ids are added and removed together with
     * transList, and the saved set is merged in at the end of initData.
     */
    private Set<String> contrastList = new HashSet<>();
    /**
     * Full records of downloaded translations, saved as JSON through saveAlreadyDown.
     */
    private List<BibleV2ItemDto> loadList = new ArrayList<>();
    /**
     * Full records of the selected translations, saved as JSON through saveTransList. An empty
     * list is saved as an empty string and unselects the complete button.
     */
    private List<BibleV2ItemDto> translateList = new ArrayList<>();
    @ViewInject(R.id.bible_trans_choose)
    RecyclerView bibleTransChoose;
    @ViewInject(R.id.bible_back)
    ImageView bibleBack;
    private Gson gson;
    @ViewInject(R.id.top_top)
    FrameLayout topTop;
    @ViewInject(R.id.complete_button)
    TextView completeButton;


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleTransChoose.setLayoutManager(new LinearLayoutManager(this));
        transAdapter = new TransAdapter(bibleTransChoose);
        bibleTransChoose.setAdapter(transAdapter);
        // With no cached catalogue, getAllData and then getBibleV2Date run before initData;
        // otherwise the cached list goes straight to initData.
        if (TextUtils.isEmpty(PersonPre.getAllBibleV2ListJson())) {
            getAllData();
        } else {
            initData(new BibleTranslateDataTools().getAllData());
        }
        Glide.with(this).load(R.drawable.bible_translate_choose).into(bibleBack);
        transAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, final int position) {
                // The selection icon toggles a translation only after it is in loadedList; the
                // load_img button starts the permission check and download instead.
                if (childView.getId() == R.id.bible_choose) {
                    if (loadedList.contains(transAdapter.getItem(position).getId())) {
                        if (transList.contains(transAdapter.getItem(position).getId())) {
                            transList.remove(transAdapter.getItem(position).getId());
                            contrastList.remove(transAdapter.getItem(position).getId());
                            // translateList holds DTOs, so the entry is found by comparing ids
                            // rather than objects; the scan keeps the last match.
                            int index = -1;
                            for (int i = 0; i < translateList.size(); i++) {
                                if (translateList.get(i).getId().equals(transAdapter.getItem(position).getId())) {
                                    index = i;
                                }
                            }
                            if (index != -1) {
                                translateList.remove(index);
                            }
                        } else {
                            transList.add(transAdapter.getItem(position).getId());
                            contrastList.add(transAdapter.getItem(position).getId());
                            translateList.add(transAdapter.getItem(position));
                        }
                        // The selection is saved after every toggle, and the complete button's
                        // selected state shows whether anything is selected.
                        if (translateList.isEmpty()) {
                            PersonPre.saveTransList("");
                            completeButton.setSelected(false);
                        } else {
                            PersonPre.saveTransList(gson.toJson(translateList));
                            completeButton.setSelected(true);
                        }
                        PersonPre.saveContrastList(contrastList);
                        transAdapter.notifyItemChanged(position);
                    }
                } else if (childView.getId() == R.id.load_img) {
                    Log.e(toString(), "onItemChildClick: " + position);
                    getBibleCanDown(position);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Taps that come within the debounce window of Tools are ignored.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        StartLanguageChooseActivity.start(this, true);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app language is reapplied on every resume, so all visible texts are set again from
        // resources afterwards.
        LanguageUtil.changeAppLanguage(this, PersonPre.getSystemLanguage());
        activity_back.setText(R.string.language);
        skip_choose.setText(R.string.skip);

        tv_title.setText(R.string.trans_choose);
        tv_flag.setText(R.string.start_tips_left);
        tv_flag2.setText(R.string.start_tips_end);
        completeButton.setText(R.string.complete);
    }

    @Event({R.id.activity_back, R.id.skip_choose, R.id.complete_button})
    private void onClick(View v) {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_back:
                StartLanguageChooseActivity.start(this, true);
                break;
            case R.id.skip_choose:
                // The loop stops at the first selected translation whose iso equals Iso; if none
                // matches, the index ends equal to the size and becomes -1. Example: translateList
                // [EN item, CN item] with Iso "CN" gives i = 1, so the second item's id is saved.
                // Skip opens WelcomeActivity even when nothing is selected.
                if (!translateList.isEmpty()) {
                    int i = 0;
                    for (i = 0; i < translateList.size(); i++) {
                        if (Iso.equals(translateList.get(i).getIso())) {
                            break;
                        }
                    }
                    if (i == translateList.size()) {
                        i = -1;
                    }
                    if (i != -1) {
                        PersonPre.saveReadingBibleId(translateList.get(i).getId());
                    }
                }
                startActivityClass(WelcomeActivity.class);
                break;
            case R.id.complete_button:
                // Complete does nothing while no translation is selected; otherwise it saves the
                // reading id the same way skip does.
                if (translateList.isEmpty()) {
                    return;
                }
                int j = 0;
                for (j = 0; j < translateList.size(); j++) {
                    if (translateList.get(j).getIso().equals(Iso)) {
                        break;
                    }
                }
                if (j == translateList.size()) {
                    j = -1;
                }
                if (j != -1) {
                    PersonPre.saveReadingBibleId(translateList.get(j).getId());
                }
                startActivityClass(WelcomeActivity.class);
                break;
        }
    }

    /**
     * Binds catalogue entries to item_trans_start rows, reading percentMap, loadedList and
     * transList from the activity on each bind.
     */
    private class TransAdapter extends BGARecyclerViewAdapter<BibleV2ItemDto> {

        public TransAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_trans_start);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, BibleV2ItemDto model) {
            TextView name = helper.getTextView(R.id.bible_name);
            final TextView load_img = helper.getTextView(R.id.load_img);
            ImageView chosse = helper.getImageView(R.id.bible_choose);
            View view = helper.getView(R.id.top_line);
            // The top divider is hidden on the first row only.
            if (position == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            name.setText(model.getTitle());
            // The size text is appended after a tab at 12dp, because AbsoluteSizeSpan is built
            // with dip set to true.
            SpannableString span = new SpannableString(model.getSize());
            span.setSpan(new AbsoluteSizeSpan(12, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.append("\t");
            name.append(span);
            // The selected state of the load button marks a download in progress; with no progress
            // entry the text is cleared.
            if (percentMap.containsKey(model.getId())) {
                load_img.setSelected(true);
                load_img.setText(percentMap.get(model.getId()));
            } else {
                load_img.setSelected(false);
                load_img.setText("");
            }
            // A downloaded row hides the download button and shows the selection icon; otherwise
            // the icon stays INVISIBLE, so the layout space is kept.
            if (loadedList.contains(model.getId())) {
                load_img.setVisibility(View.GONE);
                chosse.setVisibility(View.VISIBLE);
            } else {
                load_img.setVisibility(View.VISIBLE);
                chosse.setVisibility(View.INVISIBLE);
            }
            if (transList.contains(model.getId())) {
                chosse.setSelected(true);
            } else {
                chosse.setSelected(false);
            }
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Both child views report to the listener set in initWidget.
            helper.setItemChildClickListener(R.id.bible_choose);
            helper.setItemChildClickListener(R.id.load_img);
        }

    }

    /**
     * Catalogue list received from the first request in getAllData, or read from the cached
     * catalogue by downLoadUrl; downLoadUrl looks up the download URL here by id.
     */
    List<BibleV2ItemDto> dtos;

    private void downLoadUrl(final int position) {
        // Stops with a tip when DownloadUtils reports too little free space.
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        BibleV2ItemDto itemDto = transAdapter.getItem(position);
        if (percentMap.containsKey(itemDto.getId())) {
            return;
        }
        String down = "";
        BibleV2ItemDto needDot = null;
        if (dtos == null) {
            dtos = new BibleTranslateDataTools().getAllData();
        }
        // The whole list is scanned; if an id appears twice, the last entry supplies the URL.
        for (BibleV2ItemDto dto : dtos) {
            if (dto.getId().equals(itemDto.getId())) {
                down = dto.getDownUrl();
                needDot = dto;
            }
        }
        // A translation missing from dtos shows the no-resource tip and starts nothing.
        if (needDot == null) {
            showTipsId(R.string.no_resource);
            return;
        }
        // A translation with a font name also gets its font download started through
        // BibleTTfTools.
        if (needDot != null && !TextUtils.isEmpty(needDot.getTtf())) {
            BibleTTfTools.doDownTtf(needDot);
        }

        RequestParams storeParams = new RequestParams(down);
        storeParams.setHeader("Referer", "http://app-vendor.example");
        // The archive is saved as <id>.7z under AppConstants.downLoadMain.
        storeParams.setSaveFilePath(AppConstants.downLoadMain + "/" + needDot.getId() + ".7z");
        // "0%" is shown at once, before the first progress callback arrives.
        percentMap.put(transAdapter.getItem(position).getId(), "0%");
        transAdapter.notifyItemChanged(position);
        x.http().get(storeParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Integer division truncates the percentage. Example: current 3,000,000 of total
                // 12,000,000 gives 300,000,000 / 12,000,000 = 25, shown as "25%".
                percentMap.put(transAdapter.getItem(position).getId(), String.valueOf(current * 100 / total) + "%");
                transAdapter.notifyItemChanged(position);
            }

            @Override
            public void onSuccess(File result) {
                try {
                    // If extraction throws, none of the lines below run, so the row stays
                    // undownloaded; the catch clears its progress text and shows a tip.
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook);
                    // A new download is marked downloaded and also selected and added to the
                    // contrast set, and all three lists are saved.
                    loadedList.add(transAdapter.getItem(position).getId());
                    transList.add(transAdapter.getItem(position).getId());
                    contrastList.add(transAdapter.getItem(position).getId());
                    translateList.add(transAdapter.getItem(position));
                    loadList.add(transAdapter.getItem(position));
                    PersonPre.saveAlreadyDown(gson.toJson(loadList));
                    PersonPre.saveTransList(gson.toJson(translateList));
                    PersonPre.saveContrastList(contrastList);
                    completeButton.setSelected(true);
                    // Removing the progress entry resets the button; since the id is now in
                    // loadedList, fillData shows the selection icon instead.
                    percentMap.remove(transAdapter.getItem(position).getId());
                    transAdapter.notifyItemChanged(position);
                } catch (Exception e) {
                    e.printStackTrace();
                    percentMap.remove(transAdapter.getItem(position).getId());
                    transAdapter.notifyItemChanged(position);
                    showTipsText(getString(R.string.request_wrong));
                }
            }

            // Cancel and lifecycle callbacks do nothing; an error clears the row's progress text
            // and shows a tip.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                percentMap.remove(transAdapter.getItem(position).getId());
                transAdapter.notifyItemChanged(position);
                showTipsText(getString(R.string.request_wrong));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }
        });
    }


    private void getAllData() {
        HttpConnect httpConnectBibleActivity = new HttpConnect(this, false);
        // The first request uses argument 0. Its item list is kept in dtos and saved with the
        // version, then getBibleV2Date requests again with -1. That second response overwrites the
        // same saved list and is the only one passed to initData.
        httpConnectBibleActivity.doCall(new UserRequestHelper().getfindV2Bible(0), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onResponse(String url, BibleBookV2Dto data) {
                dtos = data.getItem();
                PersonPre.saveAllBibleV2List(gson.toJson(dtos));
                PersonPre.saveAllBibleV2Version(data.getVersion());
                getBibleV2Date();
            }
        });
    }

    /**
     * 获取译本列表并保存，随后刷新列表
     */
    private void getBibleV2Date() {
        HttpConnect httpConnectBibleActivity = new HttpConnect(this, false);
        httpConnectBibleActivity.doCall(new UserRequestHelper().getfindV2Bible(-1), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onResponse(String url, BibleBookV2Dto data) {
                List<BibleV2ItemDto> result = data.getItem();
                PersonPre.saveAllBibleV2List(gson.toJson(result));
                PersonPre.saveAllBibleV2Version(data.getVersion());
                initData(result);
            }
        });
    }

    /**
     * Region code picked from the device locale in initData and compared with each entry's iso.
     */
    private String Iso;

    private void initData(List<BibleV2ItemDto> data) {
        // zh-TW maps to "TW", any other zh locale to "CN", en to "EN" and my to "MM"; for other
        // languages Iso keeps whatever value it already had, or "EN" when it had none.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            if ("TW".equals(country)) {
                Iso = "TW";
            } else {
                Iso = "CN";
            }
        } else if ("en".equals(language)) {
            Iso = "EN";
        } else if ("my".equals(language)) {
            Iso = "MM";
        } else if (Iso == null) {
            Iso = "EN";
        }
        List<BibleV2ItemDto> transData = new ArrayList<>();
        BibleV2ItemDto chinaSim = null;
        // Null entries are skipped. Only entries with the current Iso and shows equal to 0 are
        // listed, while the bible_cuv_simple record is remembered whatever its region.
        for (BibleV2ItemDto temp : data) {
            if (temp != null) {
                if (Iso.equals(temp.getIso())) {
                    if (temp.getShows() == 0) {
                        transData.add(temp);
                    }
                }
                if ("bible_cuv_simple".equals(temp.getId())) {
                    chinaSim = temp;
                }
            }
        }
        transAdapter.setData(transData);
        // Saved downloads are restored into loadList and loadedList. When none are saved, the
        // bible_cuv_simple record is saved as downloaded, but loadedList is not updated, so its
        // row still shows the download button until the next start.
        if (!TextUtils.isEmpty(PersonPre.getAlreadyDown())) {
            BibleTranslateDataTools bibleTranslateDataTools=new BibleTranslateDataTools();
            loadList = bibleTranslateDataTools.getDownList();
            for (BibleV2ItemDto item : loadList) {
                loadedList.add(item.getId());
            }
            transAdapter.notifyDataSetChanged();
        } else {
            if (chinaSim != null) {
                loadList.add(chinaSim);
                PersonPre.saveAlreadyDown(gson.toJson(loadList));
            }
        }
        // A saved selection is dropped and its stored value cleared when its first item's iso
        // differs from the current Iso. Example: a selection saved under an EN locale is cleared
        // when the device is now zh-CN.
        if (!TextUtils.isEmpty(PersonPre.getTransList())) {
            BibleTranslateDataTools bibleTranslateDataTools=new BibleTranslateDataTools();
            List<BibleV2ItemDto> itemV2Dtos = bibleTranslateDataTools.getTransList();
            translateList.addAll(itemV2Dtos);
            if (!translateList.isEmpty() && !Iso.equals(translateList.get(0).getIso())) {
                translateList.clear();
                PersonPre.saveTransList("");
            }
            if (!translateList.isEmpty()) {
                for (BibleV2ItemDto item : translateList) {
                    transList.add(item.getId());
                }
                completeButton.setSelected(true);
            }
            transAdapter.notifyDataSetChanged();
        }
        // Saved contrast ids are merged into the set, and the duplicates are absorbed by the
        // HashSet.
        if (!PersonPre.getContrastList().isEmpty()) {
            contrastList.addAll(PersonPre.getContrastList());
        }
    }

    private void getBibleCanDown(final int index) {
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        BibleV2ItemDto dto = transAdapter.getItem(index);
        // The request sends the user id, or the device UUID when no user is logged in, plus the
        // iso of the system language, "a200" for tablets or "a100" otherwise, and the version name
        // followed by "/b".
        UserHttpHelper.getInstace(this).getBibleDown(1, dto.getId(), TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        // A data value of 1 allows the download; any other value shows the request
                        // error tip.
                        if (response.getData() == 1) {
                            downLoadUrl(index);
                        } else {
                            showTipsText(getString(R.string.request_wrong));
                        }
                    }
                });
    }

}
