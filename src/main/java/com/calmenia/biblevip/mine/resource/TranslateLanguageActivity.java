/*
 * Lists Bible translations grouped by language and lets the user download or delete them. initData
 * reads the full item list, a version map and a progress map from dataM, groups the items by ISO
 * code and orders the group keys through LanguageUtil. The adapter draws those groups, using
 * downloadMap to mark installed items and percentMap to show progress. A download runs
 * getBibleCanDown, then doDown for a server check, then downLoadUrl to fetch, extract and persist
 * the archive. A delete removes the database files and rewrites the stored lists, and isChange
 * tells the caller through RESULT_OK that anything changed.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.resource.adapter.TranslateLanguageAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TranslateLanguageActivity extends BaseBibleActivity {
    RecyclerView recycler_view;
    TranslateLanguageAdapter allAdapter;
    TextView tv_open_all;
    /**
     * When true, the next tap on tv_open_all opens every group. Each tap flips it, and onOpenClick
     * resets it to match the groups' real state.
     */
    boolean openFlag;
    private Map<String, List<BibleV2ItemDto>> languageBibleMap;
    private Map<String, Long> allBibleVersion;
    /**
     * Maps id to 1 for each downloaded item, so presence alone marks an item as installed.
     * initDownLoadData rebuilds it from the stored download list.
     */
    private Map<String, Integer> downloadMap;
    private List<BibleV2ItemDto> downloadList;
    /**
     * Maps id to the status text a row shows: the in_loading_list string while queued, or "N%"
     * while loading. Any entry for an id also blocks a second download of that item. The map is
     * taken from dataM under "percentMap".
     */
    Map<String, String> percentMap;
    List<String> languageKey;
    /**
     * Set by a download, a delete, or a RESULT_OK from the detail screen. onBackPressed reads it
     * to decide the result.
     */
    boolean isChange;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_language);
        openFlag = true;
        recycler_view = (RecyclerView)findViewById(R.id.recycler_view);
        tv_open_all = (TextView) findViewById(R.id.tv_open_all);
        tv_open_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label names the action of the next tap. When openFlag is true every group is
                // opened now, so the button then offers close_all.
                if(openFlag){
                    tv_open_all.setText(R.string.close_all);
                }else{
                    tv_open_all.setText(R.string.expand_all);
                }

                // Only keys already in the open map are changed. All of them get the current
                // openFlag before it is flipped.
                Map<Integer,Boolean> openmap = allAdapter.getOpenMap();
                for (Integer key : openmap.keySet()){
                    openmap.put(key,openFlag);
                }
                openFlag = !openFlag;
                allAdapter.setOpenMap(openmap);
                allAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.startNo(mContext,0);
            }
        });
        // initData has to run first, because it creates languageBibleMap and loads percentMap,
        // which the adapter constructor takes. If initData calls finish() on an empty list, the
        // adapter is still built, on an empty map.
        initData();
        allAdapter = new TranslateLanguageAdapter(this,languageBibleMap,percentMap);
        allAdapter.setOnChangeListener(new TranslateLanguageAdapter.OnChangeListener() {
            @Override
            public void onChange(boolean flag) {
                isChange = flag;
            }

            @Override
            public void onDownload(BibleV2ItemDto itemDto, CommonRecyclerAdapter adapter, int position) {
                getBibleCanDown(itemDto,adapter,position);
            }

            @Override
            public void onDelete(BibleV2ItemDto itemDto, CommonRecyclerAdapter adapter, int position) {
                // isChange is set before onDownDeleteClick runs, so it stays set even when that
                // method refuses the delete or only opens the reset dialog.
                isChange = true;
                onDownDeleteClick(itemDto);
                allAdapter.setDownloadMap(downloadMap);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onOpenClick() {
                // Keeps the header button in step with the groups. If any group is closed, the
                // button offers expand_all and openFlag becomes true; if all are open, it offers
                // close_all and openFlag becomes false.
                Map<Integer,Boolean> openmap = allAdapter.getOpenMap();
                boolean flag = false;
                for (Integer key : openmap.keySet()){
                    if(!openmap.get(key)) {
                        tv_open_all.setText(R.string.expand_all);
                        openFlag = true;
                        flag = true;
                        break;
                    }
                }
                if(!flag){
                    tv_open_all.setText(R.string.close_all);
                    openFlag = false;
                }
            }

            @Override
            public void onItemClick(BibleV2ItemDto itemDto) {
                // The item goes through the app data holder rather than the Intent. Request code
                // 2017 is the one onActivityResult checks.
                MyApp.getDataM().putData("BibleItemDto",itemDto);
                startActivityResult(TranslateDetailActivity.class,2017);
            }
        });
        recycler_view.setAdapter(allAdapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        allAdapter.setDownloadMap(downloadMap);
        allAdapter.setData(languageKey);
    }

    private void getBibleCanDown(final BibleV2ItemDto itemDto, final CommonRecyclerAdapter adapter, int position){
        // An id already in percentMap is queued or downloading, so repeated taps are ignored.
        if(percentMap.containsKey(itemDto.getId()))
            return;
        if(!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // Non-empty tips first show a confirm dialog. The negative button does nothing, so the
        // download starts only after the user confirms.
        String tips = itemDto.getTips();
        if(!TextUtils.isEmpty(tips)){
            DialogHelper.showEasyDialog(mContext, tips, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doDown(itemDto,adapter);
                    adapter.notifyDataSetChanged();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }else{
            doDown(itemDto,adapter);
            adapter.notifyDataSetChanged();
        }

    }

    private void doDown(final BibleV2ItemDto itemDto, final CommonRecyclerAdapter adapter){
        // The item is marked queued before the request goes out. Its row then shows
        // in_loading_list, and getBibleCanDown rejects duplicate taps while the server call is
        // pending.
        percentMap.put(itemDto.getId(),getString(R.string.in_loading_list));
        allAdapter.setPercentMap(percentMap);
        // Asks the server whether this download is allowed. The user id falls back to the device
        // UUID when no user is logged in. Only a data value of 1 continues; any other value
        // removes the percentMap entry so the user can try again.
        UserHttpHelper.getInstace(mContext).getBibleDown(1, itemDto.getId(),
                TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(mContext) ? "a200" : "a100",
                getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class,mContext) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse entity) {
                        if(entity.getData() == 1){
                            downLoadUrl(itemDto,adapter);
                        }else{
                            showTipsId(R.string.request_wrong);
                            percentMap.remove(itemDto.getId());
                        }

                    }
                });
    }
    private void downLoadUrl(final BibleV2ItemDto returnDto, final CommonRecyclerAdapter adapter){
        // The local record for the id supplies the font field and the download URL. The returnDto
        // passed in is the object later stored in the saved lists. A non-empty ttf starts a
        // separate font download.
        BibleReadDao bibleReadDao = new BibleReadDao();
        final BibleV2ItemDto itemDto = bibleReadDao.getBibleV2ItemDto(returnDto.getId());
        if(!TextUtils.isEmpty(itemDto.getTtf())){
            BibleTTfTools.doDownTtf(itemDto);
        }
        RequestParams rp = new RequestParams(itemDto.getDownUrl());
        rp.setHeader("Referer","http://bible-app.example");
        // The archive is saved as <id>.7z under downLoadMain, then extracted into
        // DownloadUtils.downBook.
        rp.setSaveFilePath(AppConstants.downLoadMain + "/" + returnDto.getId() + ".7z");
        x.http().get(rp, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File newFile) {
                isChange = true;
                try {
                    Z7ExtractFile.extractFile(mContext,newFile.getPath(),DownloadUtils.downBook);
                    // Posts "done" under the same "down_percent"+id key that onLoading uses for
                    // percentages, so listeners can see completion.
                    EventBus.getDefault().post(new MessageEvent("down_percent" + returnDto.getId(), "done"));
                    Logger.d("test","解压成功");
                    FirebaseUtils utils = new FirebaseUtils(mContext);
                    utils.getBundle().putString("dataid", returnDto.getId());
                    utils.getBundle().putString("title", returnDto.getTitle());
                    utils.doLogEvent("event_source_bible_down");
                    // The steps run in order: clear the progress entry, append the item to the
                    // stored download list, reload downloadMap from storage, then append the item
                    // to the translation list. Any exception clears the progress entry and shows an
                    // error, and the steps after the failing one are skipped.
                    percentMap.remove(returnDto.getId());
                    //已下载列表处理
                    downloadList.add(returnDto);
                    PersonPre.saveAlreadyDown(gson.toJson(downloadList));
                    initDownLoadData();
                    //合并下载列表
                    BibleTranslateDataTools translateDataTools = new BibleTranslateDataTools();
                    List<BibleV2ItemDto> dataList = translateDataTools.getTransList();
                    dataList.add(returnDto);
                    PersonPre.saveTransList(gson.toJson(dataList));
                    allAdapter.setDownloadMap(downloadMap);
                    allAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    percentMap.remove(returnDto.getId());
                    showTipsId(R.string.request_wrong);
                    allAdapter.setPercentMap(percentMap);
                    adapter.notifyDataSetChanged();
                }

            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                percentMap.remove(returnDto.getId());
                showTipsId(R.string.request_wrong);
                allAdapter.setPercentMap(percentMap);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {
                Log.e("com.biblevip.tag", "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e("com.biblevip.tag", "onStarted: 1");

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The math is done in long before the cast. For example, 3,500,000 of 7,000,000
                // bytes gives 350,000,000 / 7,000,000 = 50, shown as "50%".
                int finish = (int) (current * 100 / total);
                EventBus.getDefault().post(new MessageEvent("down_percent" + returnDto.getId(), String.valueOf(finish)));
                percentMap.put(returnDto.getId(),finish + "%");
                allAdapter.setPercentMap(percentMap);
                adapter.notifyDataSetChanged();
            }
        });

    }
    private void initData(){
        languageBibleMap = new HashMap<>();
        downloadMap = new HashMap<>();
        languageKey = new ArrayList<>();
        try{
            // A failed cast or any other exception in this block is swallowed by the outer catch.
            // languageKey then stays empty or only partly filled.
            List<BibleV2ItemDto> list = (List<BibleV2ItemDto>)dataM.getData("AllList");
            allBibleVersion = (Map<String, Long>) dataM.getData("allBibleVersion");
            // This must run before the grouping loop, because the loop checks downloadMap to
            // decide whether hidden items are listed.
            initDownLoadData();
            percentMap = (Map<String, String>)dataM.getData("percentMap");
            if(list == null || list.isEmpty()){
                finish();
                return;
            }
            for(BibleV2ItemDto dto : list){
                String iso = dto.getIso();
                // Items with iso "HE" or "GR", matched case-insensitively, go into one shared
                // "HEGR" group.
                if("HE".equalsIgnoreCase(iso) || "GR".equalsIgnoreCase(iso))
                    iso = "HEGR";
                List<BibleV2ItemDto> hasDownDto =  languageBibleMap.get(iso);
                // A new list enters the map only when an item passes the filter below. A language
                // whose items are all hidden and not downloaded therefore gets no group.
                if(hasDownDto == null)
                    hasDownDto = new ArrayList<>();
                // hidden versions are only listed once they are downloaded
                if(dto.getShows() == 0 || downloadMap.get(dto.getId()) != null){
                    hasDownDto.add(dto);
                       languageBibleMap.put(iso,hasDownDto);
                }
            }
            // The saved value is a JSON array of language strings. If it is empty or fails to
            // parse, an empty list goes to sortLanguageGroup, which together with appLanguageType
            // sets the group order.
            String localString = PersonPre.getLanguageUserTranslate();
            List<String> userChooseLanguage = new ArrayList<>();
            try{
                if(!TextUtils.isEmpty(localString)){
                    userChooseLanguage = Tools.getJson2ArrayList(localString, new TypeToken<List<String>>(){}.getType());
                }
            }catch (Exception e){

            }
            List<String> sortGroup = LanguageUtil.sortLanguageGroup(userChooseLanguage,appLanguageType);

            languageKey.addAll(sortGroup);
        }catch (Exception e){

        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when something changed; otherwise the default result is left in
        // place.
        if(isChange) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    private void initDownLoadData(){
        BibleTranslateDataTools translateDataTools = new BibleTranslateDataTools();
        // downloadList is replaced by a fresh read. downloadMap is cleared and refilled in place
        // rather than recreated, and callers still pass it to the adapter again afterwards.
        downloadList = translateDataTools.getDownList();
        downloadMap.clear();
        for(BibleV2ItemDto dto : downloadList){
            downloadMap.put(dto.getId(),1);
        }
    }

    private void onDownDeleteClick(final BibleV2ItemDto itemDto) {
        BibleTranslateDataTools translateDataTools = new BibleTranslateDataTools();
        final List<BibleV2ItemDto> downList = translateDataTools.getDownList();
        // Deleting the only downloaded translation is refused, so at least one always stays on the
        // stored download list.
        if(downList.size() == 1){
            showTipsId(R.string.please_choose_one_bible);
            return;
        }
        // For "bible_cuv_simple", delete means reset. After confirmation, the database and its
        // journal are removed and replaced by a copy from assets. The stored lists are left as
        // they are, so the item stays marked as downloaded.
        if(itemDto.getId().equals("bible_cuv_simple")){
            DialogHelper.showEasyDialog(TranslateLanguageActivity.this, getString(R.string.are_you_sure_reset_default_bible), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        File file = new File(DownloadUtils.downBook + "/" + "bible_cuv_simple" + ".db");
                        File file1 = new File(DownloadUtils.downBook + "/" + "bible_cuv_simple" + ".db-journal");
                        if (file.exists()) {
                            file.delete();
                        }
                        if (file1.exists()) {
                            file1.delete();
                        }
                        FileUtil.copyFromAssets(mContext.getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                        showTipsId(R.string.reset_success);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            // For any other id, the files are removed first. Then the id is filtered out of the
            // stored download list and the translation list, and initDownLoadData reloads
            // downloadMap from the saved download list.
            deleteBible(itemDto.getId());

            List<BibleV2ItemDto> downloadDto = new ArrayList<>();

            for(BibleV2ItemDto dto : downList){
                if(!dto.getId().equals(itemDto.getId())){
                    downloadDto.add(dto);
                }
            }
            PersonPre.saveAlreadyDown(gson.toJson(downloadDto));
            BibleTranslateDataTools translateDataTools2 = new BibleTranslateDataTools();
            List<BibleV2ItemDto> dataList = translateDataTools2.getTransList();
            List<BibleV2ItemDto> newList = new ArrayList<>();
            for(BibleV2ItemDto dto : dataList){
                if(!dto.getId().equals(itemDto.getId())){
                    newList.add(dto);
                }
            }
            PersonPre.saveTransList(gson.toJson(newList));
            initDownLoadData();
        }
    }

    private void deleteBible(String id) {
        //删除翻译库
        File file = new File(DownloadUtils.downBook + "/" + id + ".db");
        // The -journal file next to the database is removed too, so no leftover journal stays
        // beside a missing database.
        File file1 = new File(DownloadUtils.downBook + "/" + id + ".db-journal");
        if (file.exists()) {
            file.delete();
        }
        if (file1.exists()) {
            file1.delete();
        }
        if(PersonPre.getContrastList() != null) {
            //过滤掉已下载库中删除的库
            Set<String> contrastList = new LinkedHashSet<>(PersonPre.getContrastList());
            contrastList.remove(id);
            PersonPre.saveContrastList(contrastList);
        }
        // Other screens get the deleted id through the "delete_bible" event.
        EventBus.getDefault().post(new MessageEvent("delete_bible",id));
        showTipsId(R.string.delete_success);
        isChange = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen may have downloaded or deleted the item. On RESULT_OK, downloadMap is
        // rebuilt from storage and the list is redrawn.
        if(requestCode == 2017  && resultCode == RESULT_OK) {
            //初始化已下载列表
            isChange = true;
            initDownLoadData();
            allAdapter.setDownloadMap(downloadMap);
            allAdapter.notifyDataSetChanged();

        }
    }
}
