/*
 * Picks and opens the audio reading screen for the book and chapter shown on the home fragment.
 * The voice list comes from the server (getBaseVoiceData) or from a cached JSON file
 * (initVoiceDataMap). Both paths fill cacheDataMap through setVoiceDataMap. judgeVoicePlay then
 * chooses a voice from the playing read binder, the last listening record, or the voices that
 * match the reading Bible id, and shows a dialog when the user must confirm or choose. Every
 * chosen voice goes through startOut, which may first download and extract follow data
 * (loadTransFollow) or fetch a catalog (initCatalogData) before starting VoiceReadActivity.
 * Punch-clock records are also fetched and stored as a string set.
 */
package com.calmenia.biblevip;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CardBodyDto;
import com.calmenia.httplib.dto.CardDataDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.resp.CardDataResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.resp.VoiceListResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseTranslateActivity  {

    /**
     * Horizontal progress dialog used by loadTransFollow. It is built in initProgress, which must
     * run before any download, because loadTransFollow calls pd.show() without a null check.
     */
    private ProgressDialog pd;

    /**
     * Context handed to Z7ExtractFile and to the voice dialog adapter. It is not assigned anywhere
     * in the code shown here.
     */
    private MainActivity activity;

    /**
     * Checked first by getVoiceAllData, but only when it has entries. Otherwise cacheDataMap is
     * used.
     */
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();

    /**
     * Voices keyed by id, holding only entries whose shows value is 0. It is filled from the
     * server response or from voice_data_save.json.
     */
    private Map<String, VoiceListItemDto> cacheDataMap;

    /**
     * Used to look up the display name of the reading Bible in the single-voice switch prompt.
     */
    private BibleReadDao bibleReadDao;

    /**
     * Upper limit, in pixels, for the voice grid height in showPlayVoiceDialog.
     */
    private int totalHeight;

    /**
     * Book kept from the dialog before the system TTS settings are opened with request code 1078,
     * so it can be used after that screen returns.
     */
    private int cacheB;

    /**
     * Chapter kept alongside cacheB. It has already been corrected by getCorrectChapter for the
     * selected voice's summary flag.
     */
    private int cacheC;

    /**
     * Source of the current book and chapter (getPositionData) used by the no-argument
     * judgeVoicePlay and in the prompt texts.
     */
    private HomeFragment homeFragment;

    /**
     * A new dialog is created on each showPlayVoiceDialog call. The item click and cancel handlers
     * dismiss it.
     */
    private AlertDialog voiceDialog;

    /**
     * Created once and reused by every voice dialog. Each call replaces its list through setList.
     */
    private VoiceSetDialogAdapter voiceDialogAdapter;


    /**
     * Serializes the voice list and catalogs to files and parses the cached list back. It must be
     * set before any callback or initVoiceDataMap runs.
     */
    private Gson gson;

    /**
     * 获取基础音频列表
     */
    private void getBaseVoiceData(){
        UserHttpHelper.getInstace(this).getVoiceList(-1, new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class,this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, VoiceListResponse resp) {
                if (resp.getData()!=null){
                    // Any old cache file is deleted before the fresh list is written, so the file
                    // always reflects the latest server response.
                    if (new File(DownloadUtils.cacheTextSave + "/voice_data_save.json").exists()) {
                        DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                    }
                    FileUtil.saveLargeTxt(gson.toJson(resp.getData().getItem()),"/voice_data_save.json");
                    // Refreshes the in-memory map from the same list that was just saved, and only
                    // then resolves playback, so judgeVoicePlay sees current data.
                    setVoiceDataMap(resp.getData().getItem());
                    judgeVoicePlay();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultFail(Object data, VoiceListResponse resp) {

            }
        });
    }

    /**
     * Returns dataMap when it has entries, otherwise cacheDataMap. The result can be null when
     * neither has been filled, and callers at the last-record step return early in that case.
     */
    private Map<String, VoiceListItemDto> getVoiceAllData(){
        if (dataMap!=null && !dataMap.isEmpty()){
            return dataMap;
        }
        return cacheDataMap;
    }

    private void judgeVoicePlay() {
        // Uses the home fragment's current book id and chapter id. homeFragment and its position
        // data must therefore be set before the voice list callback runs.
        judgeVoicePlay(homeFragment.getPositionData().getBid(), homeFragment.getPositionData().getCid());
    }

    /**
     * Resolves which voice to play for book b and chapter c. With a playing voice on the same
     * Bible id, it plays directly or asks before switching when the reading book or chapter
     * differs. With a different Bible id, it prefers the last record for that id, then the voices
     * matching the id. With no playing voice, it uses the last listening history, then the
     * matching voices. A null binder only shows an error tip.
     */
    private void judgeVoicePlay(int b, int c) {
        if (getReadBinder() != null) {
            //存在在读音频
            if (getReadBinder().getVoiceData()!=null) {
                // Compares the playing voice's tid with the reading Bible id to decide whether the
                // current voice can keep being used.
                if (getReadBinder().getVoiceData().getTid().equals(PersonPre.getReadingBibleId())) {
                    //阅读版本一致，出现提示框
                    if (getReadBinder().getReadingBook() != 0 && (getReadBinder().getReadingBook() != b || getReadBinder().getReadingChapter() != getCorrectChapter(getReadBinder().getVoiceData().getHasSummary() == 1,c))) {
                            //出现切换语音
                        DialogHelper.showEasyDialog(AppManager.getAppManager().currentActivity(),
                                    getString(R.string.right_slide_notice
                                            ,  getReadBinder().getNowBnm() +  getChapterName( getReadBinder().getReadingChapter())
                                            , homeFragment.getPositionData().getBnm() +  getChapterName(getCorrectChapter(getReadBinder().getVoiceData().getHasSummary()==1,c))
                                    ),
                                    (dialog, which) -> startOut( getReadBinder().getVoiceData(), b, getCorrectChapter(getReadBinder().getVoiceData().getHasSummary()==1,c)));
                    } else {
                            //阅读经文一致,直接启动
                            startOut(getReadBinder().getVoiceData(), b, getCorrectChapter(getReadBinder().getVoiceData().getHasSummary() == 1,  getCorrectChapter(getReadBinder().getVoiceData().getHasSummary()==1,c)));
                    }
                } else {
                    //阅读版本不一致，查询最后收听音频与版本是否一致
                    String tid = PersonPre.getReadingBibleId();
                    // A record for the current reading Bible id means the user has listened to a
                    // voice of this version before, so that voice is reused without asking.
                    VoiceRecordSaveDto voiceRecordSaveDto = VoiceRecordDao.getInstance(this).hasTidRecord(tid);
                    if (voiceRecordSaveDto != null) {
                        //最后收听音频与版本一致
                        if (getVoiceAllData() == null) {
                            return;
                        }
                        VoiceListItemDto voiceListItemDto = getVoiceAllData().get(voiceRecordSaveDto.getV());
                        if (voiceListItemDto == null) return;
                        startOut(voiceListItemDto, b, getCorrectChapter(voiceListItemDto.getHasSummary() == 1,c));
                    } else {
                        //最后收听音频与版本不一致
                        List<VoiceListItemDto> voiceList = new ArrayList<>();
                        //在当前所有列表中寻找配置版本的音频
                        String readingBibleId = PersonPre.getReadingBibleId();
                        // The id bible_cuvs_simple is matched against voices listed under
                        // bible_cuv_simple, so both readings share one set of voices.
                        if ("bible_cuvs_simple".equals(readingBibleId)) {
                            readingBibleId = "bible_cuv_simple";
                        }
                        for (String key : getVoiceAllData().keySet()) {
                            if (getVoiceAllData().get(key).getTid().equals(readingBibleId)) {
                                voiceList.add(getVoiceAllData().get(key));
                            }
                        }
                        // Sorts by the VoiceListItemDto natural ordering before choosing, so the
                        // single match or the dialog order is stable.
                        Collections.sort(voiceList);
                        if (!voiceList.isEmpty()) {
                            if (voiceList.size() == 1) {
                                VoiceListItemDto dto = voiceList.get(0);
                                // Exactly one voice matches. The user is asked to switch from the
                                // playing voice and position to this voice at the current
                                // position, and startOut runs only on confirm.
                                DialogHelper.showEasyDialog(AppManager.getAppManager().currentActivity(), getString(R.string.right_slide_notice,
                                        getReadBinder().getVoiceData().getTnm()+" "+ getReadBinder().getNowBnm() + getChapterName( getReadBinder().getReadingChapter()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()) +" "+ homeFragment.getPositionData().getBnm()+getChapterName(getCorrectChapter(dto.getHasSummary()==1,c))), (dialog, which) -> {
                                    startOut(dto, b, getCorrectChapter(dto.getHasSummary()==1,c));
                                });
                            } else {
                                //多本弹出选择框
                                showPlayVoiceDialog(voiceList,b,c);
                            }
                        } else {
                            //当前无音频
                            showTipsText(getString(R.string.can_not_find_goal_voice));
                        }

                    }
                }
            }else{
                //查询最后收听记录
                VoiceRecordSaveDto voiceRecordSaveDto = VoiceRecordDao.getInstance(this).hasReadingHistory();
                // The record holds the voice id (getV), book, chapter, total time and listen time
                // used to resume.
                if (voiceRecordSaveDto != null) {
                    VoiceListItemDto voiceListItemDto = getVoiceAllData().get(voiceRecordSaveDto.getV());
                    // Mode is 1 when the record's total time is above 1000 and 2 otherwise. For
                    // example, an all time of 1500 gives mode 1 and 800 gives mode 2.
                    int mode = 2;
                    if (voiceRecordSaveDto.getAllTime() > 1000){
                        mode = 1;
                    }
                    long time = -1;
                    // The saved position is resumed only when the record's book and chapter equal
                    // the requested ones. Otherwise time stays -1, and startOut then takes its
                    // default start path.
                    if (voiceRecordSaveDto.getB()==b && voiceRecordSaveDto.getC()==getCorrectChapter(voiceListItemDto.getHasSummary() == 1,c)){
                        time = voiceRecordSaveDto.getListenTime();
                    }
                    startOut(voiceListItemDto, b, getCorrectChapter(voiceListItemDto.getHasSummary() == 1,c),time,mode);
                } else {
                    //无收听记录
                    List<VoiceListItemDto> voiceList = new ArrayList<>();
                    //在当前所有列表中寻找配置版本的音频
                    String readingBibleId = PersonPre.getReadingBibleId();
                    if ("bible_cuvs_simple".equals(readingBibleId)) {
                        readingBibleId = "bible_cuv_simple";
                    }
                    for (String key : getVoiceAllData().keySet()) {
                        if (getVoiceAllData().get(key).getTid().equals(readingBibleId)) {
                            voiceList.add(getVoiceAllData().get(key));
                        }
                    }
                    Collections.sort(voiceList);
                    if (!voiceList.isEmpty()) {
                        // With no playing voice and no history there is no prompt. A single match
                        // starts at once, and several matches open the choice dialog.
                        if (voiceList.size() == 1) {
                            VoiceListItemDto dto = voiceList.get(0);
                            startOut(dto, b, getCorrectChapter(dto.getHasSummary()==1,c));
                        } else {
                            //多本弹出选择框
                            showPlayVoiceDialog(voiceList,b,c);
                        }
                    } else {
                        //当前无音频
                        showTipsText(getString(R.string.can_not_find_goal_voice));
                    }
                }
            }
        } else {
            showTipsText("音频配置错误，请重试");
        }
    }

    /**
     * 初始化进度条
     */
    private void initProgress() {
        // Uses the dark holo theme when the dark setting is on, so the dialog matches the app
        // theme.
        if (PersonPre.getDark()) {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        } else {
            pd = new ProgressDialog(this);
        }
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable and not dismissed by outside touches, so the download progress stays
        // visible until the success or error callback dismisses it.
        pd.setCancelable(false);
        // A maximum of 100 matches the percentage computed in loadTransFollow's onLoading.
        pd.setMax(100);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化目录
     */
    private void initCatalogData(VoiceListItemDto voiceListItemDto,int b,int c) {
        String voiceId = voiceListItemDto.getId();
        UserHttpHelper.getInstace(this).getVoiceCatalog(voiceId, new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class,MainActivity.this) {

            @Override
            public void onResultSuccess(Object data, VoiceCatalogResponse resp) {
                FileUtil.saveLargeTxt(gson.toJson(resp.getData().getBody()),"/" + voiceId + "_catalog.json");
                PersonPre.saveVoiceCatalogVersion(voiceListItemDto.getId(), resp.getData().getVersions());
                // Voices named with the alto_play string start with time 0 and mode 2. Other
                // voices use the plain start.
                if (voiceListItemDto.getAname().equals(getString(R.string.alto_play))){
                    VoiceReadActivity.start(MainActivity.this,voiceListItemDto,b,c,0,2);
                }else{
                    VoiceReadActivity.start(MainActivity.this,voiceListItemDto,b,c);
                }
                enterPendingLeftAnim();
            }

        });
    }

    /**
     * The id is saved as the reading voice before delegating with time -1 and mode -1, which
     * selects the default start inside the five-argument overload.
     */
    public void startOut(VoiceListItemDto dto, int b, int c) {
        PersonPre.saveReadingVoiceId(dto.getId());
        startOut(dto,b,c,-1, -1);
    }


    /**
     * Checks preconditions in order before opening the reading screen. A voice with hasPeo 1 needs
     * its follow database, and it is downloaded again when the stored version is older than
     * dto.getVersion() or the .db file is missing. A voice with hasPeo above 0 also needs its
     * catalog file. Only when both are present does it start VoiceReadActivity, resuming at time
     * with mode when time is not -1.
     */
    public void startOut(VoiceListItemDto dto, int b, int c, long time, int mode) {
        if (dto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(dto.getAid()) < dto.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + dto.getAid() + ".db"))) {
            loadTransFollow(dto,b,c);
            // Returns here because loadTransFollow continues the flow on its own once extraction
            // succeeds.
            return;
        }
        if (!new File(DownloadUtils.cacheTextSave + "/" + dto.getId() + "_catalog.json").exists() && dto.getHasPeo()>0) {
            initCatalogData(dto,b,c);
        } else {
            if (time==-1){
                if (dto.getAname().equals(getString(R.string.alto_play))){
                    VoiceReadActivity.start(MainActivity.this,dto,b,c,0,2);
                }else{
                    VoiceReadActivity.start(MainActivity.this,dto,b,c);
                }
            }else{
                VoiceReadActivity.start(MainActivity.this,dto,b,c,time, mode);
            }
            enterPendingLeftAnim();
        }
    }


    /**
     * Downloads the follow archive as <aid>.7z with the version as a query parameter, then
     * extracts it into downVoiceFollow. After that it saves the new version, deletes the archive,
     * and continues with the catalog fetch or a direct start. Saving the version only after
     * extraction means a failed extraction leaves the old version, so the next startOut tries the
     * download again.
     */
    private void loadTransFollow(VoiceListItemDto dto, int b, int c) {
        String end = DownloadUtils.getVoiceUrl(dto.getAid()) + "?version=" + dto.getVersion();
        String savePath = AppConstants.downLoadMain + "/" + dto.getAid() + ".7z";
        pd.show();
        RequestParams params = new RequestParams(end);
        params.setHeader("Referer", "http://vendor.example");
        params.setSaveFilePath(savePath);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(activity, result.getPath(), DownloadUtils.downVoiceFollow);
                    PersonPre.saveVoiceDataVersion(dto.getAid(), dto.getVersion());
                    pd.dismiss();
                    DownloadUtils.deleteFile(result.getPath());
                    // Mirrors startOut's catalog check. It returns early so that initCatalogData's
                    // own callback applies the transition animation.
                    if (!new File(DownloadUtils.cacheTextSave+ "/" + dto.getId() + "_catalog.json").exists()) {
                        initCatalogData(dto,b,c);
                        return;
                    } else {
                        if (dto.getAname().equals(getString(R.string.alto_play))){
                            VoiceReadActivity.start(MainActivity.this,dto,b,c,0,2);
                        }else{
                            VoiceReadActivity.start(MainActivity.this,dto,b,c);
                        }
                    }
                } catch (Exception e) {
                    // When extraction throws, the version is not saved, the reading screen is not
                    // started, and the dialog stays showing unless dismiss had already been
                    // reached.
                    e.printStackTrace();
                }
                enterPendingLeftAnim();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows a tip and closes the progress dialog. No version is
                // saved, so the next attempt downloads again.
                showTipsText(getString(R.string.network_error));
                if (pd.isShowing()) {
                    pd.dismiss();
                }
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
                // The multiplication happens in long before the division, so precision is kept.
                // For example, current 512 of total 2048 gives 51200 / 2048 = 25.
                int percent = (int) (current * 100 / total);
                pd.setProgress(percent);
            }
        });
    }


    /**
     * Builds a bottom dialog listing the candidate voices. It mutates the caller's list by putting
     * the playing voice first, possibly adding a blank padding item, and appending two alto_play
     * copies of the first entry. A tap starts that voice at book b and the corrected chapter c.
     */
    private void showPlayVoiceDialog(List<VoiceListItemDto> voiceList,int b,int c) {
        if (getReadBinder().getVoiceData()!=null){
            voiceList.add(0, getReadBinder().getVoiceData());
        }
        if (voiceDialogAdapter==null){
            voiceDialogAdapter = new VoiceSetDialogAdapter(activity);
        }
        voiceDialog = new AlertDialog.Builder(AppManager.getAppManager().currentActivity(), R.style.voice_bottom_dialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_contrast_choose_voice, null);
        SkinManager.getInstance().injectSkin(view);
        StickyGridHeadersGridView view1 = view.findViewById(R.id.voice_list);
        view.findViewById(R.id.confirm_button).setVisibility(View.GONE);
        view1.setAdapter(voiceDialogAdapter);
        view1.setOnItemClickListener((parent, view12, position, id) -> {
            // Blank entries added as padding have no aname, so taps on them are ignored.
            if (TextUtils.isEmpty(voiceDialogAdapter.getValue(position).getAname())){
                return;
            }
            if (voiceDialogAdapter.getValue(position).getAname().equals(getString(R.string.alto_play))){
                // The alto_play copy with sorts 1 selects the copy just before it (position-1),
                // stores the book and chapter, and opens the system TTS settings instead of
                // playing.
                if (voiceDialogAdapter.getValue(position).getSorts()==1){
                    voiceDialogAdapter.setSelect(position-1);
                    cacheB = b;
                    try {
                        cacheC = getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary()==1,c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"),1078);
                    voiceDialog.dismiss();
                    return;
                }else{
                    voiceDialogAdapter.setSelect(position);
                    // The alto_play copy with sorts 0 plays at once with time 0 and mode 2,
                    // matching the alto_play start used in startOut.
                    startOut(voiceDialogAdapter.getSelectData(), b, getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary()==1,c),0,2);
                }

            }else{
                voiceDialogAdapter.setSelect(position);
                startOut(voiceDialogAdapter.getSelectData(), b, getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary()==1,c));
            }
            voiceDialog.dismiss();
        });
        // The alto_play entries are added only when the first voice's iso passes
        // JudgeUtils.isInIso. An odd count is first padded with a blank item so the two new
        // entries start together on one row of pairs.
        if (JudgeUtils.isInIso(voiceList.get(0).getIso())){
            if (voiceList.size()%2==1){
                voiceList.add(new VoiceListItemDto());
            }
            VoiceListItemDto voiceListItemDto =null;
            if (!voiceList.isEmpty()){
                voiceListItemDto = voiceList.get(0);
            }
            for (int i =0;i<2;i++){
                if (voiceListItemDto!=null){
                    VoiceListItemDto dto = new VoiceListItemDto(voiceListItemDto);
                    dto.setSorts(i);
                    dto.setAname(getString(R.string.alto_play));
                    voiceList.add(dto);
                }
            }
        }
        voiceDialogAdapter.setList(voiceList);
        if (voiceList.size()>2 && voiceList.get(voiceList.size()-1).getAname().equals(getString(R.string.alto_play))) {
            // The height allows 70dp for each pair of items plus 60dp, capped at totalHeight. For
            // example, 3 voices padded to 4 plus 2 alto_play copies gives 6 items, so 3 × 70 + 60
            // = 270dp in pixels.
            int height = voiceList.size() / 2 * DensityUtil.dip2px(70) +DensityUtil.dip2px(60);
            height = Math.min(height, totalHeight);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            params.setMargins( DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            view1.setLayoutParams(params);
        }else if (voiceList.size()==2 && voiceList.get(voiceList.size()-1).getAname().equals(getString(R.string.alto_play))) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(170));
            params.setMargins( DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            view1.setLayoutParams(params);
        }else{
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(120));
            params.setMargins( DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            view1.setLayoutParams(params);
        }
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> voiceDialog.dismiss());
        voiceDialog.setView(view);
        voiceDialog.show();
    }

    /**
     * Loads the cached list only once: a non-null cacheDataMap means it was already filled. A
     * missing file or a parse failure leaves an empty map, not null.
     */
    private void initVoiceDataMap(){
        if (cacheDataMap!=null){
            return;
        }
        cacheDataMap = new HashMap<>();
        File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        if (file.exists()) {
            String json = FileUtil.readTxtFile(file);
            try {
                // The file holds a JSON array, as written by getBaseVoiceData. The parse goes
                // through an array type and Arrays.asList.
                List<VoiceListItemDto> voiceList = Arrays.asList(gson.fromJson(json, VoiceListItemDto[].class));
                setVoiceDataMap(voiceList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将当前音频歌单数据填入map
     */
    private void setVoiceDataMap(List<VoiceListItemDto> itemList){
        if (cacheDataMap==null){
            cacheDataMap = new HashMap<>();
        }
        for (VoiceListItemDto voiceListItemDto : itemList) {
            //只保留需要显示的音频
            if (voiceListItemDto.getShows()==0){
                cacheDataMap.put(voiceListItemDto.getId(), voiceListItemDto);
            }
        }

    }

    private String getChapterName(int c){
        // Chapter 0 shows the introduction label, and other values fill the chapter_name format
        // with the number.
        if (c == 0){
            return getString(R.string.introduce);
        }else{
            return getString(R.string.chapter_name,c);
        }
    }

    /**
     * 下载打卡数据
     */
    private void initCardData() {
        // The three -1 arguments are passed as they are. The progress display is turned off, so
        // this request runs without showing progress.
        UserHttpHelper.getInstace(this).getPunchClock(PersonPre.getUserID(), PersonPre.getUserToken(),-1,-1,-1, new BaseHttpCallBack<CardDataResponse>(CardDataResponse.class,MainActivity.this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, CardDataResponse resp) {
                if (resp.getData()!=null){
                    // Each checked chapter becomes "bid%cid%punchDate". For example, bid 40, cid 5
                    // and punch date D give "40%5%D". The set removes repeats, and the whole set
                    // is saved through PersonalPre.
                    Set<String> stringSet = new HashSet<>();
                    for (CardDataDto cardDataDto:resp.getData()){
                        for (CardBodyDto cardBodyDto:cardDataDto.getBody()){
                            String text = cardBodyDto.getBid() + "%" + cardBodyDto.getCid() + "%" + cardDataDto.getPunchDate();
                            stringSet.add(text);
                        }
                    }
                    PersonalPre.saveBibleCardList(stringSet);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultFail(Object data, CardDataResponse resp) {

            }
        });
    }
}
