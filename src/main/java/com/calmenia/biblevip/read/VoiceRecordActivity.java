/*
 * Shows the user's saved voice-listening records, lets them resume a record or delete one or all,
 * and downloads whatever data a record needs before reopening the reader. Voice metadata is read
 * once from a cached JSON list into a map keyed by voice id. Each record is matched to that map
 * through its voice id. Tapping a record may first fetch and unpack the translation database and
 * then the follow data, chained through async callbacks. Only when both are present does
 * VoiceReadActivity start. The chosen record and its voice entry are kept in fields so the
 * callbacks can use them after each download ends.
 */
package com.calmenia.biblevip.read;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.king.view.circleprogressview.CircleProgressView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_voice_record)
public class VoiceRecordActivity extends BaseBibleActivity {

    /**
     * Intent key under which start() passes the voice id currently being played; initWidget reads
     * it back into readId.
     */
    private static String readIdExtra = "extraReadId";
    @ViewInject(R.id.record_list)
    RecyclerView recordList;
    private VoiceRecordAdapter voiceRecordAdapter;
    /**
     * Voice list entries keyed by their id; records look up their entry here through getV() for
     * icon, name, tid, aid and version.
     */
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();
    private Gson gson;
    private String readId = "";
    VoiceListItemDto voiceListItemDto;
    private ProgressDialog pd;
    /**
     * Handles of the in-flight translation and follow downloads; each is set when its request
     * starts and reset to null after a successful extraction.
     */
    private Callback.Cancelable transCb, followCb;
    private BibleReadDao bibleReadDao;
    /**
     * Record the user tapped, kept so the download callbacks can resume at its book, chapter and
     * listen time once data is ready.
     */
    VoiceRecordSaveDto saveDto_pub;
    /**
     * Field read by the download success callbacks when they start the reader; uploadTranslate's
     * own mode parameter hides it inside that method.
     */
    int mode = -1;

    public static void start(Context context, String readId) {
        Intent intent = new Intent(context, VoiceRecordActivity.class);
        intent.putExtra(readIdExtra, readId);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        readId = getIntent().getStringExtra(readIdExtra);
        // The voice list is only read from this cached file; the screen closes when it is absent
        // or parses to null.
        File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        if (!file.exists()) {
            finish();
        }
        initProgress();
        bibleReadDao = new BibleReadDao();
        recordList.setLayoutManager(new LinearLayoutManager(this));
        voiceRecordAdapter = new VoiceRecordAdapter(recordList);
        String all = FileUtil.readTxtFile(file);
        VoiceListItemDto[] voiceLists = gson.fromJson(all, VoiceListItemDto[].class);
        if (voiceLists == null) {
            finish();
            return;
        }
        for (VoiceListItemDto listItemDto : voiceLists) {
            dataMap.put(listItemDto.getId(), listItemDto);
        }
        recordList.setAdapter(voiceRecordAdapter);
        List<VoiceRecordSaveDto> list = VoiceRecordDao.getInstance(this).findAllData();
        // Shows the DAO's rows in the reverse of the order findAllData returns them.
        Collections.reverse(list);
        voiceRecordAdapter.setData(list);
        voiceRecordAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                int id = childView.getId();
                // Resume path: mode 1 fetches the translation first when its database is not
                // ready, mode 3 fetches only follow data, otherwise the reader opens directly.
                if (id == R.id.record_back) {
                    VoiceRecordSaveDto dto = voiceRecordAdapter.getItem(position);
                    voiceListItemDto = dataMap.get(dto.getV());
                    saveDto_pub = dto;
                    mode = dto.getAllTime() > 1000 ? 1 : 2;
                    if (!bibleReadDao.initDbNo(voiceListItemDto.getTid())) {
                        uploadTranslate(dto.getB(), 1);
                    } else {
                        // Follow data is needed only for voices with hasPeo == 1, and then when
                        // the stored data version is older than the voice's version or the follow
                        // database file is absent.
                        if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid()) < voiceListItemDto.getVersion()
                                || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                            uploadTranslate(dto.getB(), 3);
                        } else {
                            // The last argument is 1 when total time exceeds 1000 and 2 otherwise,
                            // the same split fillData uses to choose its time display.
                            VoiceReadActivity.start(VoiceRecordActivity.this, dataMap.get(dto.getV()), dto.getB(), dto.getC(), dto.getListenTime(), dto.getAllTime() > 1000 ? 1 : 2);
                            finish();
                        }
                    }
                } else if (id == R.id.delete_record) {
                    // The record of the voice now playing is not deleted; a tip is shown instead.
                    if (voiceRecordAdapter.getItem(position).getV().equals(readId)) {
                        showTipsId(R.string.play);
                    } else {
                        DialogHelper.showEasyDialog(VoiceRecordActivity.this,
                                getString(R.string.are_you_sure_delete_voice_record),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The item is fetched again inside the dialog callback, by
                                        // the position captured when the delete icon was tapped.
                                        VoiceRecordSaveDto deleteDto = voiceRecordAdapter.getItem(position);
                                        doDeleteDto(deleteDto);
                                        voiceRecordAdapter.removeItem(position);
                                    }
                                });
                    }
                }
            }
        });
    }


    /**
     * Binds each record to a card showing book and chapter, voice icon and name, a playing
     * indicator, and listening progress.
     */
    private class VoiceRecordAdapter extends BGARecyclerViewAdapter<VoiceRecordSaveDto> {
        public VoiceRecordAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_record);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VoiceRecordSaveDto dto) {
            CardView cardView = helper.getView(R.id.record_back);
            ImageView icon = helper.getImageView(R.id.record_icon);
            CircleProgressView progress = helper.getView(R.id.record_time);
            TextView name = helper.getTextView(R.id.record_title);
            TextView readName = helper.getTextView(R.id.record_trans);
            ImageView deleteRecord = helper.getImageView(R.id.delete_record);
            ImageView statueIcon = helper.getImageView(R.id.voice_statue_icon);
            // Card, ring, text and delete-icon colours are chosen on each bind from the dark-mode
            // setting and the style colour.
            cardView.setCardBackgroundColor(PersonPre.getDark() ? 0xFF262626 : 0xFFFFFFFF);
            progress.setNormalColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.annotation_line_light));
            progress.setProgressColorResource(PersonPre.getDark() ? R.color.plan_confirm_dark
                    : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor()));
            name.setText(String.format("%s %s", dto.getBn(), getChapterName(dto.getC())));
            name.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            readName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            deleteRecord.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light);
            GlideHelper.showCircleImg(dataMap.get(dto.getV()).getIcon(), icon);
            // Only the record whose voice id matches readId gets the animated playing drawable;
            // others get a still icon.
            if (dto.getV().equals(readId)) {
                statueIcon.setImageResource(R.drawable.voice_play_statue);
                AnimationDrawable animationDrawable = ((AnimationDrawable) statueIcon.getDrawable());
                animationDrawable.start();
            } else {
                statueIcon.setImageResource(R.drawable.voice_record_icon);
            }
            // Times above 1000 are shown as mm:ss with the ring in units of 1000, e.g. allTime
            // 90000 and listenTime 30000 give max 90 and progress 30; smaller totals are shown
            // raw, e.g. 12 of 40 gives max 40, progress 12 and "name 12/40".
            if (dto.getAllTime() > 1000) {
                progress.setMax((int) (dto.getAllTime() / 1000));
                progress.setProgress((int) (dto.getListenTime() / 1000));
                readName.setText(String.format("%s %s/%s", dataMap.get(dto.getV()).getAname(),
                        DateStampUtils.formatUnixTime1(dto.getListenTime(), "mm:ss"),
                        DateStampUtils.formatUnixTime1(dto.getAllTime(), "mm:ss")));
            } else {
                progress.setMax((int) dto.getAllTime());
                progress.setProgress((int) dto.getListenTime());
                readName.setText(String.format("%s %s/%s", dataMap.get(dto.getV()).getAname(), dto.getListenTime(), dto.getAllTime()));
            }
            // Registering both views routes their taps to the activity's item-child listener.
            helper.setItemChildClickListener(R.id.record_back);
            helper.setItemChildClickListener(R.id.delete_record);
        }
    }

    /**
     * Removes a record's cached data, then its DAO row: translation database, voice catalog JSON
     * and follow database.
     */
    private void doDeleteDto(VoiceRecordSaveDto deleteDto) {
        String hid = deleteDto.gethId();
        // The translation database is kept when it is one of the user's downloaded translations
        boolean downloaded = false;
        // A translation in the download list is kept, since deleting its database would also
        // remove it from the user's downloads.
        for (BibleV2ItemDto itemDto : new BibleTranslateDataTools().getDownList()) {
            if (hid.equals(itemDto.getId())) {
                downloaded = true;
                break;
            }
        }
        if (!downloaded) {
            File fileB = new File(DownloadUtils.downBook + "/" + hid + ".db");
            if (fileB.exists()) {
                fileB.delete();
            }
        }
        File fileC = new File(DownloadUtils.cacheTextSave + "/" + deleteDto.getV() + "_catalog.json");
        if (fileC.exists()) {
            fileC.delete();
        }
        // The follow database is named by the voice's aid, so the voice entry must be looked up
        // before the file can be found.
        VoiceListItemDto dto = dataMap.get(deleteDto.getV());
        File fileV = new File(DownloadUtils.downVoiceFollow + "/" + dto.getAid() + ".db");
        if (fileV.exists()) {
            fileV.delete();
        }
        // Stores -1 as the catalog version for this voice id.
        PersonPre.saveVoiceCatalogVersion(deleteDto.getV(), -1);

        VoiceRecordDao.getInstance(this).deleteRecord(deleteDto.getV());
    }

    /**
     * Sends the download request for the given mode and, once it succeeds, starts the matching
     * download: mode 1 the translation, mode 3 the follow data.
     */
    private void uploadTranslate(int bid, int mode) {
        // The user id is sent when set, else the device UUID; the device type is "a200" on tablets
        // and "a100" otherwise, and the version string is versionName plus "/b".
        UserHttpHelper.getInstace(mContext).getBibleDown(mode, voiceListItemDto.getAid(),
                !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(mContext).getDeviceUuid(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(mContext) ? "a200" : "a100",
                getPackageInfo().versionName + "/b",
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse dto) {
                        if (mode == 1) {
                            loadTranslate(bid);
                        } else if (mode == 3) {
                            loadTransFollow(bid);
                        }
                    }
                });
    }

    private void loadTranslate(int bid) {
        BibleV2ItemDto itemDto = bibleReadDao.getBibleV2ItemDto(voiceListItemDto.getTid());
        // A translation with a font file also starts the font download, alongside the database
        // download.
        if (!TextUtils.isEmpty(itemDto.getTtf())) {
            BibleTTfTools.doDownTtf(itemDto);
        }
        String url = itemDto.getDownUrl();
        RequestParams params = new RequestParams(url);
        params.setHeader("Referer", "http://referer.example");
        // The archive is saved under the download folder as <tid>.7z and extracted into the book
        // folder; the archive is deleted after extraction.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + voiceListItemDto.getTid() + ".7z");
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.show();
        transCb = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook);
                    pd.setProgress(0);
                    pd.dismiss();
                    DownloadUtils.deleteFile(result.getPath());
                    transCb = null;
                    // Same follow-data check as the tap handler, so a voice that also needs follow
                    // data gets it chained right after the translation.
                    if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid()) < voiceListItemDto.getVersion()
                            || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                        uploadTranslate(bid, 3);
                    } else {
                        VoiceReadActivity.start(mContext, voiceListItemDto, saveDto_pub.getB(), saveDto_pub.getC(), saveDto_pub.getListenTime(), mode);
                    }
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the dialog is dismissed and nothing is retried; the user has to tap
                // the record again.
                showToast(getString(R.string.network_error));
                pd.dismiss();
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
                // Progress is a whole percent of bytes received, e.g. 512 of 2048 bytes gives 25.
                pd.setProgress((int) (current * 100 / total));
            }
        });
    }

    private void initProgress() {
        if (PersonPre.getDark()) {
            // In dark mode the dialog is built with the two-argument constructor that takes a
            // theme value.
            pd = new ProgressDialog(mContext, 2);
        } else {
            pd = new ProgressDialog(mContext);
        }
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Dialog cannot be dismissed by the user, so it stays up until a download callback
        // dismisses it.
        pd.setCancelable(false);
        pd.setMax(100);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Downloads the follow-data archive for the selected voice, extracts it into the follow
     * folder, records the version and opens the reader.
     */
    private void loadTransFollow(int bid) {
        String urlVoice = DownloadUtils.getVoiceUrl(voiceListItemDto.getAid());
        long version = voiceListItemDto.getVersion();
        pd.setMessage(getString(R.string.initialization_word_file));
        pd.show();
        // The voice's version is sent as a query parameter, asking for the data matching that
        // version.
        RequestParams params = new RequestParams(urlVoice + "?version=" + version);
        params.setHeader("Referer", "http://referer.example");
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + voiceListItemDto.getAid() + ".7z");
        followCb = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downVoiceFollow);
                    // Saving the version after extraction makes the stale-data check pass next
                    // time, so the same archive is not fetched again.
                    PersonPre.saveVoiceDataVersion(voiceListItemDto.getAid(), voiceListItemDto.getVersion());
                    pd.dismiss();
                    DownloadUtils.deleteFile(result.getPath());
                    followCb = null;
                    VoiceReadActivity.start(mContext, voiceListItemDto, saveDto_pub.getB(), saveDto_pub.getC(), saveDto_pub.getListenTime(), mode);
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsId(R.string.network_error);
                pd.dismiss();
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
                pd.setProgress((int) (current * 100 / total));
            }
        });
    }

    private String getChapterName(int chapterId) {
        // Chapter 0 is shown as the book's introduction; other numbers are formatted into the
        // chapter-name string.
        return chapterId == 0 ? getString(R.string.introduce) : getString(R.string.chapter_name, chapterId);
    }

    /**
     * Handles the back and clear-all buttons bound here through xUtils' event injection.
     */
    @Event({R.id.activity_back, R.id.clear_all})
    private void onClick(View v) {
        if (v.getId() == R.id.activity_back) {
            finish();
        } else if (v.getId() == R.id.clear_all) {
            DialogHelper.showEasyDialog(VoiceRecordActivity.this,
                    getString(R.string.are_you_sure_clear_all_play_record),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VoiceRecordSaveDto dto;
                            // The record of the voice now playing is read before deleteAll and
                            // saved back afterwards, so only its DAO row survives clearing.
                            if (!TextUtils.isEmpty(readId)) {
                                dto = VoiceRecordDao.getInstance(VoiceRecordActivity.this).findData(readId);
                            } else {
                                dto = null;
                            }
                            // Cached files are deleted for every listed record before the DAO rows
                            // are cleared.
                            for (VoiceRecordSaveDto deleteDto : voiceRecordAdapter.getData()) {
                                doDeleteDto(deleteDto);
                            }

                            VoiceRecordDao.getInstance(VoiceRecordActivity.this).deleteAll();

                            if (dto != null) {
                                VoiceRecordDao.getInstance(VoiceRecordActivity.this).saveOrUpdate(dto);
                            }
                            finish();
                        }
                    });
        }
    }
}
