/*
 * Runs a first-launch screen that downloads again the Bible versions the user already had. After
 * the server's version catalogue arrives, initData picks the versions found in the saved list or
 * on disk, restores the bundled simplified CUV database, and lists the rest. Pressing download
 * asks the server for permission per version, then fetches each 7z archive and unpacks it.
 * Progress for each version is kept in percentMap and averaged over downNum; reaching 100 percent
 * saves downList to preferences and opens the main screen. Skipping, or a 120-second timeout
 * without completion, also leads to the main screen.
 */
package com.calmenia.biblevip.start;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.luozm.captcha.Utils;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.view.RecycleViewDivider;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Update4Activity extends BaseBibleActivity {

    RecyclerView version_list;

    ProgressBar down_progress;

    TextView load_percent;

    FrameLayout down_container;

    TextView down_all;

    /**
     * Full version catalogue from the server. It is set in getBibleV2Date before initData runs, is
     * the readiness check in doDown, and is where downLoadUrl looks up download URLs.
     */
    volatile List<BibleV2ItemDto> dtos;

    /**
     * Divisor for the overall percentage: the number of versions requested, reduced by one for
     * each version the server refuses or whose transfer fails.
     */
    int    downNum;

    /**
     * Set once overall progress reaches 100, which stops the 120-second fallback in the download
     * handler from also opening the main screen.
     */
    boolean isStart;

    /**
     * Latest percent for each version id. A key appears only after that version's first progress
     * callback, so versions that have not started count as zero.
     */
    private Map<String, Integer> percentMap;

    /**
     * Versions shown in the list and requested by doDown; initData routes bible_cuv_simple to
     * downList instead of here.
     */
    private List<BibleV2ItemDto> downloadList;

    /**
     * Versions to record as installed. It gets the bundled CUV entry in initData and each version
     * as soon as its transfer is requested, and it is saved as both the already-downloaded list
     * and the translation list.
     */
    volatile List<BibleV2ItemDto> downList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_4);
        downList = new ArrayList<>();
        version_list = findViewById(R.id.version_list);
        down_progress = findViewById(R.id.down_progress);
        load_percent = findViewById(R.id.load_percent);
        down_container = findViewById(R.id.down_container);
        // Skipping wipes the book and download folders and marks first start done before opening
        // the main screen.
        findViewById(R.id.skip_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.doDeletePath(new File(DownloadUtils.downBook));

                Tools.doDeletePath(new File(AppConstants.downLoadMain));
                PersonPre.saveFirstStatue(true);
                startActivityClass(MainActivity.class);
                finish();
            }
        });
        down_all = findViewById(R.id.down_all);
        down_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the button for the progress area; copying the old drawable's bounds keeps
                // the replacement drawn at the current size.
                down_container.setVisibility(View.VISIBLE);
                down_all.setVisibility(View.GONE);
                down_progress.setMax(100);
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.start_down_progress);
                drawable.setBounds(down_progress.getProgressDrawable().getBounds());
                down_progress.setProgressDrawable(drawable);

                // Both folders are cleared before doDown, so archives and extracted databases land
                // in empty directories.
                Tools.doDeletePath(new File(DownloadUtils.downBook));

                Tools.doDeletePath(new File(AppConstants.downLoadMain));
                doDown();
                load_percent.setText(String.format("%s%%", 0));
                // Fallback after 120 seconds: if progress never reached 100 (isStart still false),
                // first start is marked done and the main screen opens anyway.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!isStart) {
                            PersonPre.saveFirstStatue(true);
                            startActivityClass(MainActivity.class);
                            finish();
                        }
                    }
                }, 1000 * 120);
            }
        });
        // A saved already-downloaded list with exactly one entry skips the catalogue request. The
        // folders are wiped, and the bundled simplified CUV database and its asset description
        // replace everything, so all three preference lists become that single entry.
        String alreadyDown = PersonPre.getAlreadyDown();
        List<BibleItemDto> items = new ArrayList<>();
        if (!TextUtils.isEmpty(alreadyDown)) {
            items = Tools.getJson2ArrayList(alreadyDown, new TypeToken<List<BibleItemDto>>() {
            }.getType());
        }
        if (items.size() == 1) {
            try {

                Tools.doDeletePath(new File(DownloadUtils.downBook));

                Tools.doDeletePath(new File(AppConstants.downLoadMain));
                // The journal is removed along with the database so a stale SQLite journal is not
                // applied to the freshly copied file.
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db");
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                BibleV2ItemDto bean = Tools.jsonToBean(Tools.readAssets(Update4Activity.this, "biblejson.txt"), BibleV2ItemDto.class);
                downList.add(bean);
                PersonPre.saveAlreadyDown(gson.toJson(downList));
                PersonPre.saveTransList(gson.toJson(downList));
                PersonPre.saveAllBibleV2List(gson.toJson(downList));
                PersonPre.saveFirstStatue(true);
                startActivityClass(MainActivity.class);
                finish();
                // Returning here keeps getBibleV2Date from running; if the asset copy throws,
                // control falls through to the normal catalogue path.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        getBibleV2Date();
    }

    private void doDown() {
        // dtos is filled only by the catalogue response, so a missing or empty catalogue is
        // treated as a network failure and the screen closes.
        if (dtos == null || dtos.isEmpty()) {
            showTipsId(R.string.network_error);
            finish();
            return;
        }
        // downNum starts at the full count and drops for each refused version. For example, 3
        // requested with 1 refused leaves 2, so two finished downloads average to 200 / 2 = 100.
        downNum = downloadList.size();
        for (BibleV2ItemDto downloadBean : downloadList) {
            // Each permission request runs on the app executor. It identifies the caller by user
            // id, or by device UUID when there is none, and sends the language, a200 for tablets
            // or a100 otherwise, and the app version with /b appended.
            MyApp.getEs().execute(() -> UserHttpHelper.getInstace(this).getBibleDown(1, downloadBean.getId(),
                                                                                    TextUtils.isEmpty(PersonPre.getUserID()) ?
                                                                                            DeviceUuidFactory.getInstance(this)
                                                                                                             .getDeviceUuid()
                                                                                                             .toString() :
                                                                                            PersonPre.getUserID(),
                                                                                    LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                                                                                    JudgeUtils.isPad(this) ? "a200" : "a100",
                                                                                    getPackageInfo().versionName + "/b",
                                                                                    new BaseHttpCallBack<CommonResponse>(
                                                                                            CommonResponse.class, this) {

                                                                                        @Override
                                                                                        public void onResultSuccess(Object ob,
                                                                                                CommonResponse dto) {
                                                                                            // A data value of 1 grants the download; any other
                                                                                            // value shows an error and removes this version from
                                                                                            // the average.
                                                                                            if (dto.getData() == 1) {
                                                                                                downLoadUrl(downloadBean);
                                                                                            } else {
                                                                                                showTipsText(getString(R.string.request_wrong));
                                                                                                downNum--;
                                                                                            }
                                                                                        }
                                                                                    }));
        }
    }

    private void downLoadUrl(BibleV2ItemDto dto) {
        String downUrl = "";
        BibleV2ItemDto res = null;
        // Scans the whole catalogue; the last entry with a matching id supplies the URL, and with
        // no match the URL stays empty.
        for (BibleV2ItemDto v2ItemDto : dtos) {
            if (v2ItemDto.getId().equals(dto.getId())) {
                downUrl = v2ItemDto.getDownUrl();
                res = v2ItemDto;
            }
        }
        // Versions that name a font also have it fetched through BibleTTfTools.
        if (res != null && !TextUtils.isEmpty(res.getTtf())) {
            BibleTTfTools.doDownTtf(res);
        }
        // The version is recorded as installed when the transfer is requested, not when extraction
        // succeeds; a failed transfer removes it again.
        downList.add(dto);
        RequestParams params = new RequestParams(downUrl);
        params.setHeader("Referer", "http://app.example");
        // The archive is saved as <id>.7z in the download folder and, on success, unpacked into
        // the book folder, where initData looks for <id>.db files.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + dto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed transfer leaves the average and the installed list, like a refused version.
                percentMap.remove(dto.getId());
                downList.remove(dto);
                downNum--;
                if (downNum > 0) {
                    showPercent();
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
                Log.e("com.biblevip.tag", "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e("com.biblevip.tag", "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

                // Integer percent for this version, e.g. 512 of 2048 bytes gives 25; multiplying
                // before dividing keeps small fractions from truncating to 0.
                int p = (int) (current * 100 / total);
                percentMap.put(dto.getId(), p);
                showPercent();
            }
        });
    }

    private void showPercent() {

        // Averages the latest percentages over downNum. For example, 100, 50 and one version not
        // yet started, over 3, gives 150 / 3 = 50. Integer division means the total reaches
        // exactly 100 only when every counted version does.
        int sum = 0;
        for (String key : percentMap.keySet()) {
            sum += percentMap.get(key);
        }
        int percent = sum / downNum;
        down_progress.setProgress(percent);
        load_percent.setText(String.format("%s%%", percent));
        // At 100 the timeout fallback is disarmed and, after a one-second pause, downList is saved
        // and the main screen opens.
        if (percent == 100) {
            isStart = true;
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    PersonPre.saveAlreadyDown(gson.toJson(downList));
                    PersonPre.saveTransList(gson.toJson(downList));
                    PersonPre.saveFirstStatue(true);
                    startActivityClass(MainActivity.class);
                    finish();
                }
            }, 1000);
        }
    }

    private void initData() {
        // percentMap is created here, before the list and download button can start any transfer.
        percentMap = new HashMap<>();
        List<BibleV2ItemDto> v2ItemDtos = Tools.getJson2ArrayList(PersonPre.getAllBibleV2ListJson(), new TypeToken<List<BibleV2ItemDto>>() {
        }.getType());
        downloadList = new ArrayList<>();
        String alreadyDown = PersonPre.getAlreadyDown();
        List<BibleItemDto> items = new ArrayList<>();
        if (!TextUtils.isEmpty(alreadyDown)) {
            items = Tools.getJson2ArrayList(alreadyDown, new TypeToken<List<BibleItemDto>>() {
            }.getType());
        }
        // With no saved list, versions are found by files on disk: an existing <id>.db in the book
        // folder or <id>.rar in the download folder.
        if (items.isEmpty()) {
            for (BibleV2ItemDto itemDto : v2ItemDtos) {
                File dbFile = new File(DownloadUtils.downBook + "/" + itemDto.getId() + ".db");
                File rar = new File(AppConstants.downLoadMain + "/" + itemDto.getId() + ".rar");
                if (dbFile.exists() || rar.exists()) {
                    // The simplified CUV ships in assets, so it goes to downList to be recorded
                    // rather than downloaded.
                    if (!"bible_cuv_simple".equals(itemDto.getId())) {
                        downloadList.add(itemDto);
                    } else {
                        downList.add(itemDto);
                    }
                }
            }
        } else {
            // Otherwise, catalogue entries whose id appears in the saved list are taken. The
            // catalogue entry is kept rather than the saved one, so current URLs and fonts are
            // used.
            for (BibleV2ItemDto itemDto : v2ItemDtos) {
                for (BibleItemDto dto : items) {
                    if (itemDto.getId().equals(dto.getId())) {
                        if (!"bible_cuv_simple".equals(itemDto.getId())) {
                            downloadList.add(itemDto);
                        } else {
                            downList.add(itemDto);
                        }
                    }
                }
            }
        }

        if (downloadList != null && downloadList.size() == 1 && downloadList.get(0).getId().equals("bible_cuv_simple")) {
            //已经下载了
            try {
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db");
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                PersonPre.saveAlreadyDown(gson.toJson(downList));
                PersonPre.saveTransList(gson.toJson(downList));
                PersonPre.saveAllBibleV2List(gson.toJson(downList));
                startActivityClass(MainActivity.class);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With nothing to restore, StartBibleDownActivity is opened; this screen is not finished
        // here.
        if (downloadList.isEmpty()) {
            startActivityClass(StartBibleDownActivity.class);
        } else {
            try {
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db");
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                // Records the bundled CUV, when it was found, as already installed before any
                // download begins.
                PersonPre.saveAlreadyDown(gson.toJson(downList));
                PersonPre.saveTransList(gson.toJson(downList));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each row shows the version's abbreviation.
            version_list.setAdapter(new CommonRecyclerAdapter<BibleV2ItemDto>(this, downloadList, R.layout.item_start_bible_suggest) {
                @Override
                public void convert(ViewHolder holder, BibleV2ItemDto itemBean, int position) {
                    TextView textView = (TextView) holder.getView(R.id.bible_name);
                    holder.getView(R.id.item_start).setVisibility(View.VISIBLE);
                    textView.setText(itemBean.getAbbr());
                    textView.setSelected(true);
                }
            });

            version_list.setLayoutManager(new LinearLayoutManager(this));

            // A transparent 10dp divider acts as spacing between rows.
            version_list.addItemDecoration(new RecycleViewDivider(
                    this, LinearLayoutManager.VERTICAL, Utils.dp2px(this, 10), ContextCompat.getColor(this, R.color.transparent)));
        }
    }

    private void getBibleV2Date() {
        // Requests the catalogue. dtos must be set and the list saved before initData runs,
        // because initData reads the catalogue back from preferences.
        new HttpConnect(this, true).doCall(new UserRequestHelper().getfindV2Bible(-1), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onResponse(String responseStr, BibleBookV2Dto dto) {
                dtos = dto.getItem();
                PersonPre.saveAllBibleV2List(gson.toJson(dtos));
                PersonPre.saveAllBibleV2Version(dto.getVersion());
                initData();
            }
        });
    }
}
