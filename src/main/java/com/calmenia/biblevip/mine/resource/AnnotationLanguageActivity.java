/*
 * Shows annotation packages grouped by language and lets the user download, delete and open them.
 * onCreate runs initData, which takes the full entry list, a version map and a shared progress map
 * from dataM, groups entries by ISO code and orders the groups; initDownLoadData reloads the
 * downloaded and selected lists from PersonPre. A download starts in getBibleCanDown, which asks
 * the server for permission, and continues in downLoadUrl, which fetches a 7z archive, extracts it
 * and records the entry as downloaded and selected. percentMap is shared with the adapter to show
 * per-item status, and isChange becomes RESULT_OK on back so the caller knows to refresh.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.resource.adapter.AnnotationLanguageAdapter;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @描述 注释语言选择界面
 */
public class AnnotationLanguageActivity extends BaseBibleActivity {
    /**
     * Groups the entries to show by ISO language code; filled once in initData and handed to the
     * adapter.
     */
    private Map<String, List<BibleAnnotationDto>> languageBibleMap;
    AnnotationLanguageAdapter allAdapter;
    /**
     * Ordered language codes that drive the adapter's sections; after initData only codes with an
     * entry in languageBibleMap remain.
     */
    List<String> languageKey = null;
    /**
     * True when the next press of tv_open_all should expand every group; onOpenClick keeps it in
     * step with the adapter's open map.
     */
    boolean openFlag = true;
    RecyclerView recycler_view;
    TextView tv_title;
    TextView tv_open_all;
    /**
     * Holds 1 for every id in downloadList; rebuilt from scratch by initDownLoadData, so an id
     * missing here counts as not downloaded.
     */
    private Map<String, Integer> downloadMap;
    private Map<String, Long> allBibleVersion;
    /**
     * Per-id status text, either the queued label or a percent; an id being present is what blocks
     * a second download of that entry. The map object is taken from dataM, not created here.
     */
    Map<String, String> percentMap;
    private List<String> loadedList = new ArrayList<>();
    /**
     * Ids the user has chosen; the delete handler keeps it a subset of the downloaded ids and each
     * finished download adds to it.
     */
    List<String> selectList;
    List<BibleAnnotationDto> downloadList;

    /**
     * Set by downloads, deletes, adapter callbacks and a RESULT_OK from the detail screen; read
     * only in onBackPressed.
     */
    boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_language);
        recycler_view = findViewById(R.id.recycler_view);
        tv_open_all = findViewById(R.id.tv_open_all);
        tv_open_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names the action of the following press: a press that expands all then
                // offers to close all, and the reverse.
                if (openFlag) {
                    tv_open_all.setText(R.string.close_all);

                } else {
                    tv_open_all.setText(R.string.expand_all);
                }

                Map<Integer, Boolean> openMap = allAdapter.getOpenMap();
                for (Integer key : openMap.keySet()
                ) {
                    // Every group gets openFlag's current value before the flag flips; e.g.
                    // openFlag true expands all groups and leaves the flag false.
                    openMap.put(key, openFlag);
                }
                openFlag = !openFlag;
                allAdapter.setOpenMap(openMap);
                allAdapter.notifyDataSetChanged();

            }
        });
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.annotation_choose);
        findViewById(R.id.tv_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.startNo(mContext,0);
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initData must run before the adapter is built, since it creates languageBibleMap and
        // fetches percentMap.
        initData();
        allAdapter = new AnnotationLanguageAdapter(this, languageBibleMap, percentMap);
        allAdapter.setOnChangeListener(new AnnotationLanguageAdapter.OnChangeListener() {
            @Override
            public void onChange(boolean isChange) {
                AnnotationLanguageActivity.this.isChange = isChange;
            }

            @Override
            public void onDownload(BibleAnnotationDto bibleDto, CommonRecyclerAdapter adapter, int position) {
                getBibleCanDown(bibleDto, adapter, position);
            }

            @Override
            public void onDelete(BibleAnnotationDto dbBible, CommonRecyclerAdapter mCommitAdapter, int position) {
                isChange = true;
                onDownDeleteClick(mCommitAdapter, dbBible);
            }

            @Override
            public void onOpenClick() {
                Map<Integer, Boolean> openMap = allAdapter.getOpenMap();
                for (Integer key : openMap.keySet()
                ) {
                    // Any collapsed group means the button should offer to expand all; only when
                    // every group is open does it offer to close all.
                    if (!openMap.get(key)) {
                        tv_open_all.setText(R.string.expand_all);
                        openFlag = true;
                        return;
                    }
                }
                tv_open_all.setText(R.string.close_all);
                openFlag = false;

            }

            @Override
            public void onItemClick(BibleAnnotationDto bibleDto) {
                // The chosen entry goes through the shared data store, and request code 2017 is
                // matched in onActivityResult to reload download state.
                MyApp.getDataM().putData("BibleAnnotationDto", bibleDto);
                startActivityResult(AnnotationDetailActivity.class, 2017);
            }
        });
        recycler_view.setAdapter(allAdapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        allAdapter.setDownloadMap(downloadMap);
        allAdapter.setData(languageKey);

    }

    /**
     * After confirmation, removes the item from the saved download list, prunes the selection,
     * deletes its files and redraws the list.
     */
    private void onDownDeleteClick(CommonRecyclerAdapter mAdapter, BibleAnnotationDto item) {
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_to_delete_translate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        List<BibleAnnotationDto> newList = new ArrayList<>();
                        // Filters by id, so every stored copy with the same id is dropped.
                        for (BibleAnnotationDto book : downloadList) {
                            if (!book.getId().equals(item.getId())) {
                                newList.add(book);
                            }
                        }
                        PersonPre.saveAnnotationDownList2(gson.toJson(newList));


                        List<String> seleclist = new ArrayList<>();
                        for (BibleAnnotationDto book : newList
                        ) {
                            // Keeps only selected ids that are still downloaded and drops
                            // duplicates; e.g. selectList [a, b, a] with b deleted becomes [a].
                            if (selectList.contains(book.getId()) && !seleclist.contains(book.getId())) {
                                seleclist.add(book.getId());
                            }
                        }
                        selectList.clear();
                        selectList.addAll(seleclist);
                        PersonPre.saveAnnotationSelectList(gson.toJson(selectList));
                        if (!selectList.contains(PersonPre.getAnnotationReadId()) && !selectList.isEmpty())
                            PersonPre.saveAnntaationReadId(selectList.get(0));
                        dialog1.dismiss();
                        // Reloads downloadList, downloadMap and selectList from the values just
                        // saved, so the adapter redraws from what is stored.
                        initDownLoadData();
                        deleteAnnotation(item.getId());
                        allAdapter.setDownloadMap(downloadMap);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void deleteAnnotation(String id) {
        // Removes both the database and its SQLite journal, named by id in the annotation folder;
        // the success tip shows whether or not either file existed.
        File dbFile = new File(DownloadUtils.downAnnotation + "/" + id + ".db");
        File journalFile = new File(DownloadUtils.downAnnotation + "/" + id + ".db-journal");
        if (dbFile.exists()) {
            dbFile.delete();
        }
        if (journalFile.exists()) {
            journalFile.delete();
        }
        showTipsId(R.string.delete_success);
    }

    /**
     * 获取注释是否可以下载
     *
     * @param bibleDto
     * @param adapter
     * @param position
     */
    private void getBibleCanDown(BibleAnnotationDto bibleDto, CommonRecyclerAdapter adapter, int position) {
        // An id already in percentMap is queued or downloading, so a repeated tap does nothing.
        if (percentMap.containsKey(bibleDto.getId())) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // The queued label appears at once, before the server answers.
        percentMap.put(bibleDto.getId(), getString(R.string.in_loading_list));
        //刷新界面
        allAdapter.setPercentMap(percentMap);
        adapter.notifyDataSetChanged();
        // Sends the user id when one is stored, otherwise the device UUID, and the app version
        // name with a "/b" suffix.
        UserHttpHelper.getInstace(mContext).getBibleDown(2,
                bibleDto.getId(), TextUtils.isEmpty(PersonPre.getUserID()) ?
                        DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                JudgeUtils.isPad(mContext) ? "a200" : "a100",
                getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse data) {
                        // Only a data value of 1 lets the archive download begin; any other value
                        // removes the queued status so the entry can be tried again.
                        if (data.getData() == 1) {
                            downLoadUrl(bibleDto, adapter);
                        } else {
                            showTipsId(R.string.request_wrong);
                            percentMap.remove(bibleDto.getId());
                            allAdapter.setPercentMap(percentMap);
                            adapter.notifyDataSetChanged();

                        }
                    }
                });

        // The entry's tips, if any, are shown in a dialog right away, while the request is still
        // running.
        if (!TextUtils.isEmpty(bibleDto.getTips()))
            DialogHelper.showConfirmDialog(mContext, bibleDto.getTips(), getString(R.string.i_know_that));
    }

    /**
     * 下载注释
     *
     * @param dbBible
     * @param adapter
     */

    private void downLoadUrl(BibleAnnotationDto dbBible, CommonRecyclerAdapter adapter) {

        // Space is checked again because time has passed since the check in getBibleCanDown.
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            percentMap.remove(dbBible.getId());
            allAdapter.setPercentMap(percentMap);
            adapter.notifyDataSetChanged();
            return;
        }
        percentMap.put(dbBible.getId(), getString(R.string.in_loading_list));
        RequestParams requestParams = new RequestParams(dbBible.getDownUrl());
        requestParams.setHeader("Referer", "http://bible-app.example");
        // The archive is saved as the id plus .7z in the annotation folder and extracted into that
        // same folder on success.
        requestParams.setSaveFilePath(DownloadUtils.downAnnotation + "/" + dbBible.getId() + ".7z");
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent is computed in long arithmetic before the cast; e.g. 3,000,000 of
                // 12,000,000 bytes gives 25%.
                int progress = (int) (current * 100 / total);
                percentMap.put(dbBible.getId(), progress + "%");
                allAdapter.setPercentMap(percentMap);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onSuccess(File result) {
                isChange = true;
                try {
                    // Extraction comes first, so the id is recorded as selected and downloaded
                    // only after it returns without throwing.
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downAnnotation);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("dataid", dbBible.getId());
                    firebaseUtils.getBundle().putString("title", dbBible.getName());
                    firebaseUtils.doLogEvent("event_source_comm_down");
                    percentMap.remove(dbBible.getId());
                    // The id is appended to selectList and downloadList and both are saved, then
                    // initDownLoadData rereads them so downloadMap includes the new id.
                    selectList.add(dbBible.getId());
                    PersonPre.saveAnnotationSelectList(gson.toJson(selectList));
                    downloadList.add(dbBible);
                    PersonPre.saveAnnotationDownList2(gson.toJson(downloadList));
                    initDownLoadData();
                    allAdapter.setDownloadMap(downloadMap);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                    showTipsId(R.string.request_wrong);
                    percentMap.remove(dbBible.getId());
                    allAdapter.setPercentMap(percentMap);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsId(R.string.request_wrong);
                percentMap.remove(dbBible.getId());
                allAdapter.setPercentMap(percentMap);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Reads the inputs the calling screen put in dataM, groups entries by ISO code and builds the
     * ordered languageKey list.
     */
    private void initData() {
        try {

            downloadMap = new HashMap<>();
            languageBibleMap = new HashMap<>();
            List<BibleAnnotationDto> AllList = (List<BibleAnnotationDto>) dataM.getData("AllList");
            allBibleVersion = (Map<String, Long>) dataM.getData("allBibleVersion");
            percentMap = (Map<String, String>) dataM.getData("percentMap");


            if (AllList == null || AllList.isEmpty()) {
                finish();
                return;
            }
            // Download state is loaded before grouping because downloadMap decides which otherwise
            // hidden entries are still listed.
            initDownLoadData();
            for (BibleAnnotationDto bibleDto : AllList) {
                String iso = bibleDto.getIso();
                List<BibleAnnotationDto> list = languageBibleMap.get(iso);
                if (list == null) {
                    list = new ArrayList<>();
                }
                // An entry is listed when getShows() is 0, or when it is already downloaded
                // whatever its shows value; a language group is created only once an entry passes.
                if (bibleDto.getShows() == 0 || downloadMap.get(bibleDto.getId()) != null) {
                    list.add(bibleDto);
                    languageBibleMap.put(iso, list);
                }

            }

            //排序
            String languageUserBible = PersonPre.getLanguageUserAnnotation();
            List<String> languageTop = new ArrayList<>();
            try {
                if (!TextUtils.isEmpty(languageUserBible)) {
                    languageTop = Tools.getJson2ArrayList(languageUserBible, new TypeToken<List<String>>() {
                    }.getType());
                }
            } catch (Exception e) {
            }
            // The stored preferred languages, if any, and appLanguageType set the base order; a
            // JSON parse failure leaves languageTop empty.
            languageKey = LanguageUtil.sortLanguageGroup(languageTop, appLanguageType);
            try {
                loadedList = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList(), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each sorted key is kept only when it is one of the present language codes, keeping
            // the sorted order; e.g. keys [en, zh, fr] with groups {zh,
            // en} give [en, zh].
            Set<String> languageSet = languageBibleMap.keySet();
            List<String> newSortedList = new ArrayList<>();
            // If sortLanguageGroup returns null or empty, languageKey keeps that value and no
            // filtering happens.
            if (languageKey != null && !languageKey.isEmpty()) {
                for (String key : languageKey
                ) {
                    if (languageSet.contains(key))
                        newSortedList.add(key);
                }


                languageKey = newSortedList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds downloadMap, downloadList and selectList from PersonPre; a null parse gives an
     * empty download list and an empty stored string gives an empty selection.
     */
    private void initDownLoadData() {
        downloadMap.clear();
        downloadList = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList2(),
                new TypeToken<List<BibleAnnotationDto>>() {
                }.getType());
        if (downloadList == null) {
            downloadList = new ArrayList<>();
        }
        for (BibleAnnotationDto item : downloadList) {
            downloadMap.put(item.getId(), 1);
        }

        String selectStr = PersonPre.getAnnotationSelectList();

        if (!TextUtils.isEmpty(selectStr)) {
            selectList = Tools.getJson2ArrayList(selectStr, new TypeToken<List<String>>() {
            }.getType());
        } else {
            selectList = new ArrayList<>();
        }

    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when something changed, so the caller can skip a reload otherwise.
        if (isChange) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the detail screen means its download state may have changed, so the
        // stored lists are reread and the list redrawn.
        if (requestCode == 2017 && resultCode == RESULT_OK) {
            isChange = true;
            initDownLoadData();
            allAdapter.notifyDataSetChanged();
        }
    }
}
