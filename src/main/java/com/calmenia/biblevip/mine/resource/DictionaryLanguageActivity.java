/*
 * Shows the dictionary catalogue grouped by language and lets the user download or delete each
 * dictionary. onCreate calls initData, which takes the catalogue list, the version map and the
 * shared progress map from dataM. It then groups the items by ISO code and orders those groups by
 * the user's saved languages. Downloads go through xUtils into a .7z file, which is extracted into
 * the dictionary folder. Deletes remove the database files. After either one, initDownLoadData
 * rebuilds downloadMap from DictionaryDataTools and the adapter is refreshed. isChange records
 * whether anything changed, so that onBackPressed can report RESULT_OK to the caller.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.resource.adapter.DictionaryLanguageAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.dto.BibleItemDto;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DictionaryLanguageActivity extends BaseBibleActivity {
    //最前面选择语言
    RecyclerView recycler_view;
    /**
     * Full catalogue read from dataM under "AllList"; when it is null or empty the activity
     * finishes at once.
     */
    List<BibleItemDto> allItemList;
    /**
     * Records returned by dataTools.getDownloadList(), reloaded on every initDownLoadData call.
     */
    List<BibleItemDto> downloadList;
    DictionaryDataTools dataTools;
    private Map<String, Long> allBibleVersion;
    DictionaryLanguageAdapter allAdapter;
    /**
     * Shared with the caller through dataM: maps an item id to its status text (in-queue label or
     * "NN%"). Having a key means a download is in progress, so a second tap on the same item is
     * ignored.
     */
    Map<String, String> percentMap;
    /**
     * Has a key (value always 1) for each downloaded id; the adapter and the grouping filter only
     * check whether the key is present.
     */
    private Map<String, Integer> downloadMap;//本地已下载列表
    /**
     * ISO language code to the items shown under it; a code gets an entry only once at least one
     * item passes the filter.
     */
    private Map<String, List<BibleItemDto>> languageBibleMap;
    /**
     * Language codes in display order, passed to the adapter as its rows.
     */
    List<String> languageKey;
    TextView tv_title;
    TextView tv_open_all;
    /**
     * Set after a download, a delete, an adapter change or a 2017 result, so the caller knows to
     * reload.
     */
    boolean isChange = false;
    //控制展开还是关闭 即按钮显示
    boolean openFlag;//false是展开 true是关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_language);
        dataTools = new DictionaryDataTools();
        recycler_view = findViewById(R.id.recycler_view);
        tv_open_all = findViewById(R.id.tv_open_all);
        // Sets every group's open flag to the current openFlag value, then flips openFlag, so the
        // button alternates between collapse-all and expand-all. For example, starting from false:
        // all groups collapse and the label becomes expand_all; the next tap opens them all and
        // restores close_all.
        tv_open_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openFlag) {
                    tv_open_all.setText(R.string.close_all);
                } else {
                    tv_open_all.setText(R.string.expand_all);
                }
                Map<Integer, Boolean> openMap = allAdapter.getOpenMap();
                for (Integer key : openMap.keySet()) {
                    openMap.put(key, openFlag);
                }
                openFlag = !openFlag;
                allAdapter.setOpenMap(openMap);
                allAdapter.notifyDataSetChanged();
            }
        });
        openFlag = false;
        tv_open_all.setText(R.string.close_all);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.dictionary);
        findViewById(R.id.tv_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.startNo(mContext, 0);
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must run before the adapter is built, because it fills languageBibleMap, percentMap,
        // downloadMap and languageKey.
        initData();
        allAdapter = new DictionaryLanguageAdapter(this, languageBibleMap, percentMap);
        allAdapter.setOnChangeListener(new DictionaryLanguageAdapter.OnChangeListener() {
            @Override
            public void onDownload(BibleItemDto itemDto, CommonRecyclerAdapter adapter, int position) {
                getBibleCanDown(itemDto, adapter, position);
            }

            @Override
            public void onDelete(BibleItemDto itemDto, CommonRecyclerAdapter adapter, int position) {
                isChange = true;
                onDownDeleteClick(adapter, itemDto);
            }

            @Override
            public void onChange(boolean change) {
                isChange = change;
            }

            @Override
            public void onItemClick(BibleItemDto itemDto) {

            }

            // Runs after a single group is toggled: if any group is closed, the button offers
            // expand_all and the next tap opens everything; if none is closed, it offers
            // close_all.
            @Override
            public void onOpenClick() {
                Map<Integer, Boolean> isShowMap = allAdapter.getOpenMap();
                for (Integer key : isShowMap.keySet()) {
                    if (!isShowMap.get(key)) {
                        tv_open_all.setText(R.string.expand_all);
                        openFlag = true;
                        return;
                    }
                }
                tv_open_all.setText(R.string.close_all);
                openFlag = false;
            }
        });
        recycler_view.setAdapter(allAdapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        allAdapter.setDownloadMap(downloadMap);
        allAdapter.setData(languageKey);
    }

    /**
     * After the user confirms, deletes the .db file and its SQLite .db-journal companion, removes
     * the stored record, rebuilds downloadMap and redraws the list.
     */
    private void onDownDeleteClick(CommonRecyclerAdapter adapter, BibleItemDto itemDto) {
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_delete_dictionary),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File dbFile = new File(DownloadUtils.downDictionary + "/" + itemDto.getId() + ".db");
                        File journalFile = new File(DownloadUtils.downDictionary + "/" + itemDto.getId() + ".db-journal");

                        if (dbFile.exists()) {
                            dbFile.delete();
                        }
                        if (journalFile.exists()) {
                            journalFile.delete();
                        }
                        dataTools.deleteDictionare(itemDto);
                        // downloadMap has to be rebuilt from the stored records before it is
                        // handed back to the adapter, or the row would still show as downloaded.
                        initDownLoadData();
                        allAdapter.setDownloadMap(downloadMap);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Marks the item as queued in percentMap, downloads the archive to downLoadMain/<id>.7z and
     * reports progress through onLoading. On success it extracts the archive and records the item
     * as downloaded.
     */
    private void getBibleCanDown(BibleItemDto itemDto, CommonRecyclerAdapter adapter, int position) {
        // A key already present means this id is being fetched, so a repeated tap does nothing.
        if (percentMap.containsKey(itemDto.getId())) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        percentMap.put(itemDto.getId(), getString(R.string.in_loading_list));
        allAdapter.setPercentMap(percentMap);
        adapter.notifyDataSetChanged();
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        percentMap.put(itemDto.getId(), DictionaryLanguageActivity.this.getString(R.string.in_loading_list));
        RequestParams params = new RequestParams(itemDto.getDownUrl());
        params.setHeader("Referer", "http://site.example");
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + itemDto.getId() + ".7z");
        x.http().get(params,
                new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        isChange = true;
                        try {
                            // The progress entry is removed first so the row stops showing a
                            // percentage once the file has arrived.
                            percentMap.remove(itemDto.getId());
                            // Unpacks the archive into the dictionary folder, where
                            // onDownDeleteClick later expects <id>.db.
                            Z7ExtractFile.extractFile(result.getPath(), DownloadUtils.downDictionary);
                            FirebaseUtils utils = new FirebaseUtils(mContext);
                            utils.getBundle().putString("dataid", itemDto.getId());
                            utils.getBundle().putString("title", itemDto.getName());
                            utils.doLogEvent("event_source_dict_down");
                            dataTools.addDownLoadData(itemDto);
                            initDownLoadData();
                            allAdapter.setDownloadMap(downloadMap);
                            adapter.notifyDataSetChanged();
                            //延迟删除压缩文件
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadUtils.deleteFile(result.getPath());
                                }
                            }, 500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Removing the key lets the user retry this item, because getBibleCanDown
                        // returns early while it is present.
                        showTipsId(R.string.request_wrong);
                        percentMap.remove(itemDto.getId());
                        allAdapter.setPercentMap(percentMap);
                        adapter.notifyDataSetChanged();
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

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // Integer percentage of the bytes received; for example, current 512 of
                        // total 2048 gives 51200 / 2048 = 25, shown as "25%".
                        int percent = (int) (current * 100 / total);
                        percentMap.put(itemDto.getId(), percent + "%");
                        allAdapter.setPercentMap(percentMap);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Reads the shared data, loads downloadMap, then groups the catalogue by language and builds
     * languageKey.
     */
    private void initData() {
        downloadMap = new HashMap<>();
        languageBibleMap = new HashMap<>();
        allItemList = (List<BibleItemDto>) dataM.getData("AllList");
        allBibleVersion = (Map<String, Long>) dataM.getData("allBibleVersion");
        percentMap = (Map<String, String>) dataM.getData("percentMap");
        // Called before the grouping loop, because the filter below needs to know which ids are
        // already downloaded.
        initDownLoadData();
        if (allItemList == null || allItemList.isEmpty()) {
            finish();
            return;
        }
        //按语言分组
        for (BibleItemDto itemDto : allItemList) {
            String iso = itemDto.getIso();
            List<BibleItemDto> itemDtos = languageBibleMap.get(iso);
            if (itemDtos == null) {
                itemDtos = new ArrayList<>();
            }
            // An item is listed when getShows() is 0 or it is already downloaded. So an item with
            // shows 1 appears only if it is on disk, which lets the user delete it.
            if (itemDto.getShows() == 0 | downloadMap.get(itemDto.getId()) != null) {
                itemDtos.add(itemDto);
                languageBibleMap.put(iso, itemDtos);
            }
        }
        // The user's saved languages are stored as a JSON string list; a parse failure leaves
        // userLg empty.
        String languageUserStudy = PersonPre.getLanguageUserDictionary();
        List<String> userLg = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(languageUserStudy)) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                userLg = Tools.getJson2ArrayList(languageUserStudy, type);
            }
        } catch (Exception e) {

        }
        // The sorted language list is cut down to the codes that actually have items, keeping its
        // order. If sortLanguageGroup returns null or an empty list, it is left unchanged.
        languageKey = LanguageUtil.sortLanguageGroup(userLg, appLanguageType);
        Set<String> lgKeys = languageBibleMap.keySet();
        List<String> renewKey = new ArrayList<>();
        if (languageKey != null && !languageKey.isEmpty()) {
            for (String userkey : languageKey) {
                if (lgKeys.contains(userkey)) {
                    renewKey.add(userkey);
                }
            }
            languageKey = renewKey;
        }
    }

    /**
     * Clears and refills downloadMap from the stored download records, so removed records
     * disappear from it.
     */
    private void initDownLoadData() {
        downloadMap.clear();
        downloadList = dataTools.getDownloadList();
        for (BibleItemDto itemDto : downloadList) {
            downloadMap.put(itemDto.getId(), 1);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when something changed, so the caller reloads only when it needs
        // to.
        if (isChange) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2017 with RESULT_OK, the download state is reloaded and the list
        // redrawn.
        if (requestCode == 2017 && resultCode == RESULT_OK) {
            isChange = true;
            initDownLoadData();
            allAdapter.notifyDataSetChanged();
        }
    }
}
