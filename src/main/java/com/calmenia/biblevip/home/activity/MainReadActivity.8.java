/*
 * Builds the Bible reading screen's flows for choosing a listening voice, switching translations
 * and toggling verse highlights. A voice picked in the grid dialog goes through startOut, which
 * may first call loadTransFollow to download and unpack the follow-text database, then
 * initCatalogData to fetch the audio catalog JSON, and only then opens VoiceReadActivity. Each
 * async step restarts the rest of the chain itself, so a missing file only delays the launch.
 * Translation switching saves the new id before reloading adapter data and restores the position
 * from the selection, the jump target or a DAO lookup. Highlights are written to the local DAO
 * first and then sent to the server with results ignored.
 */
package com.calmenia.biblevip.home.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.ChageBibleDialog;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main_read)
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    private String bibleName;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Current reading position; translation switching compares its bid and cid with the selection
     * and jump target and returns early if it is null.
     */
    private VersesDto positionData = new VersesDto();
    /**
     * Context passed to extraction and VoiceReadActivity.start from inside network callbacks,
     * where `this` would refer to the callback object.
     */
    BaseBibleActivity mActivity;
    private MainReadAdapter mainReadAdapter;
    private TranslateAdapter translateAdapter;
    private Gson gson;
    /**
     * When true, idea scroll mode is skipped and only the idea count is fetched after a
     * translation switch.
     */
    private boolean isNeedInvisible = false;
    @ViewInject(R.id.bible_trans_name)
    TextView bibleTransName;
    private BatteryReceiver receiver = null;

    @ViewInject(R.id.idea_num)
    TextView ideaNum;
    private HighLightDao highLightDao;
    private BibleReadDao bibleReadDao;

    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;

    @ViewInject(R.id.idea_container)
    FrameLayout ideaContainer;
    private ProgressDialog pd;

    ChageBibleDialog chageBibledialog;

    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;
    SuperPlayerView adpterSuperPlayerView;

    private VoiceSetDialogAdapter voiceDialogAdapter;
    private AlertDialog voiceDialog;
    /**
     * Compared with 2 to choose between the two dialog height caps in showPlayVoiceDialog.
     */
    private int ori;
    /**
     * Book and chapter saved before leaving for the text-to-speech settings screen, started with
     * request code 1078, so they are still available after that screen returns.
     */
    private int cacheB;
    private int cacheC;

    @ViewInject(R.id.show_book_name)
    TextView showBookName;

    /**
     * The adapter is created once and reused, but the dialog and its view are rebuilt on every
     * call, so the list passed in replaces the previous one.
     */
    private void showPlayVoiceDialog(List<VoiceListItemDto> dataList, int bid, int cid) {
        if (voiceDialogAdapter == null) {
            voiceDialogAdapter = new VoiceSetDialogAdapter(mContext);
        }
        // Built on the activity AppManager reports as current, which is not necessarily this one.
        voiceDialog = new AlertDialog.Builder(AppManager.getAppManager().currentActivity(),  R.style.voice_bottom_dialog).create();
        View voiceText = LayoutInflater.from(this).inflate(R.layout.dialog_contrast_choose_voice, null);
        SkinManager.getInstance().injectSkin(voiceText);
        StickyGridHeadersGridView voiceList = voiceText.findViewById(R.id.voice_list);
        voiceText.findViewById(R.id.confirm_button).setVisibility(View.GONE);
        voiceList.setAdapter(voiceDialogAdapter);
        voiceList.setOnItemClickListener((parent, view, menuPosition, id) -> {
            // Entries without a name, such as a filler item, cannot be selected.
            if (TextUtils.isEmpty(voiceDialogAdapter.getValue(menuPosition).getAname())) {
                return;
            }
            if (voiceDialogAdapter.getValue(menuPosition).getAname().equals(getString(R.string.alto_play))) {
                // The two synthesized phone-voice entries carry sorts 0 and 1. Tapping the second
                // one marks the first (menuPosition-1), records the position and opens the system
                // text-to-speech settings instead of playing. For example, with four voices plus
                // the pair at positions 4 and 5, tapping 5 selects 4.
                if(voiceDialogAdapter.getValue(menuPosition).getSorts()==1){
                    //设置手机语音
                    voiceDialogAdapter.setSelect(menuPosition-1);
                    cacheB = bid;
                    try {
                        // A failure while computing the chapter is swallowed so the settings
                        // screen still opens; cacheC then keeps its previous value.
                        cacheC = getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary() == 1, cid);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                    voiceDialog.dismiss();
                    return;
                }else{
                    // Starts at time 0 with mode 2 through the five-argument overload, so unlike
                    // ordinary voices the reading voice id is not persisted.
                    voiceDialogAdapter.setSelect(menuPosition);
                    startOut(voiceDialogAdapter.getSelectData(), bid, getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary() == 1, cid), 0, 2);
                }
            } else {
                voiceDialogAdapter.setSelect(menuPosition);
                // The three-argument overload also saves this voice as the reading voice.
                startOut(voiceDialogAdapter.getSelectData(), bid, getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary() == 1, cid));
            }
            voiceDialog.dismiss();
        });
        // When the first voice's iso passes the check, two phone-voice entries copied from it are
        // appended. An odd-length list is padded first so the length stays even, matching the
        // size/2 row count used for the height below.
        if(JudgeUtils.isInIso(dataList.get(0).getIso())) {
            if(dataList.size()%2==1){
                dataList.add(new VoiceListItemDto());
            }
            VoiceListItemDto myP = dataList.isEmpty()?null:dataList.get(0);
            for (int i = 0; i < 2; i++) {
                if(myP!=null){
                    VoiceListItemDto item = new VoiceListItemDto(myP);
                    item.setSorts(i);
                    item.setAname(getString(R.string.alto_play));
                    dataList.add(item);
                }
            }
        }
        voiceDialogAdapter.setList(dataList);
        // Cap base: when ori is 2, the shorter screen side divided by 5; otherwise the longer side
        // divided by 4. For a 1080x2340 px screen with ori not 2, that is 2340/4 = 585, so the cap
        // is 1755 px.
        int defMaxHeight = ori == 2 ? Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 : Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4;
        int showTransHeight = defMaxHeight*3;
        if (dataList.size() > 2 && dataList.get(dataList.size() - 1).getAname().equals(getString(R.string.alto_play))) {
            // Height is a 60dp header plus 70dp per row, limited by the cap. For example, 6
            // entries give 3 rows, so 60+210 = 270dp.
            int realHeight = Math.min(DensityUtil.dip2px(60) + dataList.size()/2 * DensityUtil.dip2px(70), showTransHeight);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realHeight);
            params.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10),  0);
            voiceList.setLayoutParams(params);
        } else if (dataList.size() == 2 && dataList.get(dataList.size() - 1).getAname().equals(getString(R.string.alto_play))) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(170));
            params.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10),  0);
            voiceList.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(120));
            params.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10),  0);
            voiceList.setLayoutParams(params);
        }
        voiceText.findViewById(R.id.cancel_button).setOnClickListener(v -> voiceDialog.dismiss());
        voiceDialog.setView(voiceText);
        voiceDialog.show();
    }

    /**
     * Persists the chosen voice, then passes -1 for both time and mode to mark an ordinary launch.
     */
    public void startOut(VoiceListItemDto voiceData, int b, int c) {
        PersonPre.saveReadingVoiceId(voiceData.getId());
        startOut(voiceData, b, c, -1, -1);
    }

    /**
     * Each precondition is checked in order and handed to an async step that resumes the launch
     * itself. The order is the follow-text database (only when hasPeo is 1), then the catalog
     * JSON, then VoiceReadActivity.
     */
    public void startOut(VoiceListItemDto voiceData, int b, int c, long time, int mode) {
        if (voiceData.getHasPeo() == 1) {
            // Downloads when the stored data version is older than the voice's version or the
            // aid.db file is missing. The return is needed because loadTransFollow continues the
            // chain after unpacking.
            if(PersonPre.getVoiceDataVersion(voiceData.getAid())<voiceData.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceData.getAid() + ".db")){
                //下载同步文字
                loadTransFollow(voiceData, b, c);
                return;
            }
        }
        //更新音频目录json
        if (!new File(DownloadUtils.cacheTextSave + "/" + voiceData.getId() + "_catalog.json").exists()&& voiceData.getHasPeo()>0) {
            //下载目录
            initCatalogData(voiceData, b, c);
        } else {
            // -1 means no explicit start time. The phone-voice entry still starts at time 0 with
            // mode 2, and other voices use the default start.
            if (time == -1) {
                if (voiceData.getAname().equals(getString(R.string.alto_play))) {
                    VoiceReadActivity.start(this, voiceData, b, c, 0, 2);
                } else {
                    VoiceReadActivity.start(this, voiceData, b, c);
                }
            } else {
                VoiceReadActivity.start(this, voiceData, b, c, time, mode);
            }
            // Runs only on the direct launch path; the async paths call it in their own callbacks.
            enterPendingLeftAnim();
        }
    }

    /**
     * A new dialog is created on each call; the theme argument 2 is used only in dark mode. Max
     * 100 matches the percentage set in onLoading.
     */
    private void initProgress(){
        if(PersonPre.getDark()){
            pd = new ProgressDialog(this, 2);
        }else{
            pd = new ProgressDialog(this);
        }
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平进度条
        pd.setCancelable(false);// 设置是否可以通过点击Back键取消
        pd.setMax(100);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.setCanceledOnTouchOutside(false);
    }

    // 文件下载方法
    private void loadTransFollow(VoiceListItemDto voiceData, int b, int c) {
        //显示对话框
        initProgress();
        // The voice version is sent as a query parameter so each version is fetched separately.
        String voiceUrl = DownloadUtils.getVoiceUrl(voiceData.getAid())+"?version="+voiceData.getVersion();
        // The archive is saved as aid.7z and deleted after it is unpacked.
        String storagePath = AppConstants.downLoadMain + "/" +voiceData.getAid() + ".7z";
        pd.show();
        RequestParams requestParams = new RequestParams(voiceUrl);
        requestParams.setHeader("Referer", "http://vendor.example");
        requestParams.setSaveFilePath(storagePath);
        // xUtils writes the response to the save path and hands the resulting File to onSuccess.
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    // The version is saved only after extraction returns, so a failed extraction
                    // leaves the version check in startOut true and the download is retried next
                    // time.
                    Z7ExtractFile.extractFile(mActivity, result.getPath(), DownloadUtils.downVoiceFollow);
                    PersonPre.saveVoiceDataVersion(voiceData.getAid(), voiceData.getVersion());
                    pd.dismiss();
                    DownloadUtils.deleteFile(result.getPath());
                    //更新目录json
                    if (!new File(DownloadUtils.cacheTextSave + "/" + voiceData.getId() + "_catalog.json").exists()) {
                        //下载目录
                        initCatalogData(voiceData, b, c);
                        // Returns because initCatalogData launches the player and plays the
                        // animation itself.
                        return;
                    }else {
                        if (voiceData.getAname().equals(getString(R.string.alto_play))) {
                            VoiceReadActivity.start(mActivity, voiceData, b, c, 0, 2);
                        } else {
                            VoiceReadActivity.start(mActivity, voiceData, b, c);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                enterPendingLeftAnim();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows a network error and closes the progress dialog; no launch happens on this
                // path.
                showTipsText(getString(R.string.network_error));
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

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
                // Converts bytes to a percentage; for example, 512000 of 2048000 gives 25.
                pd.setProgress((int) (current * 100 / total));
            }
        });
    }

    //切换译本
    private void showChangeBible() {
        chageBibledialog = new ChageBibleDialog(this);
        chageBibledialog.getAdd_bible().setText(getString(R.string.add_bible_book));
        chageBibledialog.setChangeListener(new ChageBibleDialog.OnChangeListener() {
            @Override
            public void onChange(BibleV2ItemDto data) {
                //切换译本
                if (data.getId().equals(PersonPre.getReadingBibleId())) {
                    return;
                }
                if (positionData == null) {
                    return;
                }
                // A translation whose .db file is gone from the download folder is rejected with a
                // tip instead of being opened.
                if (!new File(DownloadUtils.downBook + "/" + data.getId() +".db").exists()) {
                    showTipsId(R.string.this_bible_trans_has_delete);
                }else{
                    translateAdapter.notifyDataSetChanged();
                    // Saved before changeAllData and getPosition so that both read the newly
                    // chosen translation.
                    PersonPre.saveReadingBibleId(data.getId());
                    int scrollTo = -1;
                    String localTitleId = "";
                    // Selection entries are '&'-separated, with index 1 the book id, index 2 the
                    // chapter and index 3 the verse. The first selected verse is reused only if it
                    // lies in the current chapter.
                    if (!mainReadAdapter.getVerseChoose().isEmpty() && mainReadAdapter.getVerseChoose().get(0).split("&")[1].equals(String.valueOf(positionData.getBid())) && mainReadAdapter.getVerseChoose().get(0).split("&")[2].equals(String.valueOf(positionData.getCid()))) {
                        //对比第一个值
                        localTitleId = mainReadAdapter.getVerseChoose().get(0); //此时切换译本
                    } else {
                        if(!TextUtils.isEmpty(mainReadAdapter.getJumps()) && mainReadAdapter.getJumps().split("%")[0].equals(String.valueOf(positionData.getBid())) && mainReadAdapter.getJumps().split("%")[1].equals(String.valueOf(positionData.getCid()))) {
                            // The jump string uses '%' as separator; prefixing "id&" puts book,
                            // chapter and verse at the same indices as a selection entry. For
                            // example, "43%3%16" becomes "id&43&3&16", which leads to
                            // scrollToLocal(43, 3, 16).
                            localTitleId = "id" + "&" + mainReadAdapter.getJumps().replace("%", "&"); //此时切换译本
                        }else{
                            // When neither a selection nor a jump matches, the row position of
                            // this chapter in the new translation is looked up; scrollTo stays -1
                            // in the other branches.
                            scrollTo = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), String.valueOf(positionData.getBid()), String.valueOf(positionData.getCid()),"2");
                        }
                    }
                    mainReadAdapter.changeAllData();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    if (scrollTo != -1) {
                        linearLayoutManager.scrollToPositionWithOffset(scrollTo, 0);
                    } else if (localTitleId.split("&").length > 2) {
                        scrollToLocal(Integer.parseInt(localTitleId.split("&")[1]), Integer.parseInt(localTitleId.split("&")[2]), Integer.parseInt(localTitleId.split("&")[3]));
                    }
                    //获取意见
                    if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
                        if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                            // Both idea calls receive the first visible adapter position minus
                            // one.
                            getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        } else {
                            getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        }
                    } else {
                        // The idea panel and count are hidden in easy mode or when ideas are
                        // turned off.
                        ideaContainer.setVisibility(View.GONE);
                        ideaNum.setVisibility(View.GONE);
                    }
                    showBookName.setText(data.getAbbr());
                }
            }
        });
        chageBibledialog.show();
    }

    /**
     * 根据听经点击初始化
     */
    private void initCatalogData(VoiceListItemDto voiceData, int b, int c) {
        // Fetches the voice catalog and saves its body as <id>_catalog.json along with the catalog
        // version, then opens the player. Only the success callback launches, so a failed request
        // leaves the user on this screen.
        String tan = voiceData.getId();
        UserHttpHelper.getInstace(this).getVoiceCatalog(tan, new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, VoiceCatalogResponse obj) {
                FileUtil.saveLargeTxt(gson.toJson(obj.getData().getBody()), "/"+tan+"_catalog.json");
                PersonPre.saveVoiceCatalogVersion(voiceData.getId(), obj.getData().getVersions());
                if (voiceData.getAname().equals(getString(R.string.alto_play))) {
                    VoiceReadActivity.start(mActivity, voiceData, b, c, 0, 2);
                } else {
                    VoiceReadActivity.start(mActivity, voiceData, b, c);
                }
                enterPendingLeftAnim();
            }
        });
    }

    /**
     * Caches the reading translation's name, which changeDrawOnline puts into every favor and
     * label it builds.
     */
    private void changeReadingName() {
        bibleName = bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
    }

    private String getCName(String ss) {
        // The chapter string "0" stands for the introduction.
        return ss.equals("0") ? getString(R.string.introduce) : ss;
    }

    private String changeChapterName(int c) {
        // Chapter 0 is labeled as the introduction only while intros are visible; otherwise it is
        // formatted like any other chapter number.
        return (c == 0 && PersonPre.getIntroVisible()) ? getString(R.string.introduce) : getString(R.string.chapter_name, c);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the event subscription, both players (the adapter's only if one was set) and
        // the battery receiver registered elsewhere in this activity.
        EventBus.getDefault().unregister(this);
        mSuperPlayerView.resetPlayer();
        if (adpterSuperPlayerView != null) {
            adpterSuperPlayerView.resetPlayer();
        }
        unregisterReceiver(receiver);
    }

    /**
     * 在线笔记
     */
    private void changeDrawOnline() {
        // A button reading "clear" means the selection is already highlighted, so this branch
        // removes it; the other branch adds it. Both key each verse as userID&selection.
        if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
            List<String> listStr = new ArrayList<>();//id
            for (String s : mainReadAdapter.getVerseChoose()) {
                listStr.add(PersonPre.getUserID() + "&" + s);
                // Each row is deleted locally before the server call, and the request ignores
                // every result, so the server and local state can differ after a failure.
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + s);
            }
            // Safe to clear here because the id list is already built from the selection.
            clearChoose();
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(listStr),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onStarted() {
                            this.setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, CommonResponse obj) {

                        }

                        @Override
                        public void onResultFail(Object tag, CommonResponse obj) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });

        } else {
            List<FavorDto> favorList = new ArrayList<>();
            // One timestamp is shared by all favors in the batch, while each label uses
            // System.currentTimeMillis().
            long timeStamp = DateStampUtils.getUnixTimeByCalendar();
            for (String s : mainReadAdapter.getVerseChoose()) {
                FavorDto notes = new FavorDto(PersonPre.getUserID() + "&" + s, s.split("&")[0], bibleName, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), s.split("&")[1]), timeStamp);
                favorList.add(notes);
                // Selection fields 2 and 3 are parsed as integers, so a non-numeric entry throws
                // here after earlier labels were already added.
                LabelDto labelDto = new LabelDto(PersonPre.getUserID() + "&" + s, s.split("&")[0], bibleName,Integer.parseInt(s.split("&")[1]) , bibleReadDao.getBookName(PersonPre.getReadingBibleId(), s.split("&")[1]),
                        Integer.parseInt(s.split("&")[2]), Integer.parseInt(s.split("&")[3]), System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(labelDto);
            }
            clearChoose();
            UserHttpHelper.getInstace(this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorList),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onStarted() {
                            // Progress is disabled before the base handler starts, so these
                            // background syncs show no loading dialog.
                            this.setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, CommonResponse obj) {

                        }
                    });
        }
    }

    /**
     * 添加标签
     * @param listStr 标签
     */
    private void addLabels(List<LabelDto> listStr){
        // Sends the labels as one JSON array under the current user's token; success and failure
        // are both ignored.
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(listStr),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        this.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse obj) {

                    }

                    @Override
                    public void onResultFail(Object tag, CommonResponse obj) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }
                });
    }
}
