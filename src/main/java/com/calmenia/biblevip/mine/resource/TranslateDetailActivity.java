/*
 * Shows one Bible translation passed in through dataM under "BibleItemDto" and lets the user
 * download it, update it, add it to or drop it from the translation list, delete or reset it, or
 * pick its typeface. The string field type holds the item's state: initData derives it from stored
 * lists, and clicks, download callbacks and EventBus progress events change it. initBottomLayout
 * turns type into the visible buttons. Download progress comes from xUtils callbacks and from
 * MessageEvents whose message carries the item id. Any change sets isChange, which makes the back
 * press return RESULT_OK. initView must run before initData, because initData may wire up
 * translateUpdate.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TranslateDetailActivity extends BaseBibleActivity {

    TextView tv_style;
    ImageView img_style;
    LinearLayout layout_font;
    /**
     * Request code for the typeface picker started from layout_font.
     */
    final int START_TO_FONT = 512341;
    LinearLayout data_container;
    TextView data_provider;
    ImageView img_more;
    /**
     * Catalog of every translation from BibleTranslateDataTools; update() looks up the newest
     * download URL here, and initData its version.
     */
    private List<BibleV2ItemDto> allItemList;
    /**
     * Downloaded translations as loaded in initData; writes go to PersonPre, and this list is not
     * refreshed after them.
     */
    private List<BibleV2ItemDto> downloadList;
    /**
     * Translations chosen for display; the join button edits it and saves it to PersonPre.
     */
    private List<BibleV2ItemDto> transList;
    /**
     * "1" means the id appears in the stored catalog JSON but is not downloaded, "2" means
     * downloaded, "3" means downloaded and in transList; it stays empty when none applies.
     */
    private String type = "";
    /**
     * Set by any action that alters stored lists or files, so onBackPressed reports RESULT_OK.
     */
    boolean isChange;
    /**
     * Blocks a second download while one runs; the download's onSuccess or onError clears it.
     */
    boolean isDownIng;
    BibleV2ItemDto itemDto;
    TextView topTitle;
    TextView copyrightTitle;
    TextView bibleWarnText;
    TextView bibleCopyright;
    TextView introduceText;

    FrameLayout downContainer;
    ProgressBar downProgress;
    TextView downWord;

    LinearLayout transDoContainer;
    TextView joinTranslate;
    TextView translateUpdate;
    View updateLine;
    View bottomLine;
    TextView deleteBible;
    LinearLayout useItContainer;
    TextView use_it;
    FrameLayout use_dic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any download can start so progress events reach Event; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bible_detail);
        // May be null; initData and initViewData both finish the activity in that case.
        itemDto = (BibleV2ItemDto) dataM.getData("BibleItemDto");
        initView();
        // Both rows start hidden; onResume shows the font row and initViewData shows the provider
        // row only when there is data for them.
        layout_font.setVisibility(View.GONE);
        data_container.setVisibility(View.GONE);
        initData();
        initViewData();
    }


    private void initView() {
        introduceText = findViewById(R.id.introduce_text);
        bibleCopyright = findViewById(R.id.bible_copyright);
        topTitle = findViewById(R.id.top_title);
        copyrightTitle = findViewById(R.id.copyright_title);
        bibleWarnText = findViewById(R.id.bible_warn_text);
        downContainer = findViewById(R.id.down_container);
        downProgress = findViewById(R.id.down_progress);
        downWord = findViewById(R.id.down_word);
        transDoContainer = findViewById(R.id.trans_do_container);
        joinTranslate = findViewById(R.id.join_translate);
        translateUpdate = findViewById(R.id.translate_update);
        updateLine = findViewById(R.id.update_line);
        bottomLine = findViewById(R.id.bottom_line);
        deleteBible = findViewById(R.id.delete_bible);
        useItContainer = findViewById(R.id.use_it_container);
        use_it = findViewById(R.id.use_it);
        data_container = findViewById(R.id.data_container);
        data_provider = findViewById(R.id.data_provider);
        img_more = findViewById(R.id.img_more);
        use_dic = findViewById(R.id.use_dic);
        tv_style = findViewById(R.id.tv_style);
        img_style = findViewById(R.id.img_style);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        downWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked changed before the request, even if the user then cancels the tips
                // dialog.
                isChange = true;
                doBibleCanDown();
            }
        });
        joinTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChange = true;
                // Toggles between states "2" and "3". Going to "3" appends the item; going to "2"
                // rebuilds the list without every entry with this id, so duplicates go too.
                if (type.equals("2")) {
                    type = "3";
                    transList.add(itemDto);
                    PersonPre.saveTransList(gson.toJson(transList));
                } else {
                    type = "2";
                    List<BibleV2ItemDto> nlist = new ArrayList<>();
                    for (BibleV2ItemDto item : transList) {
                        if (!item.getId().equals(itemDto.getId())) {
                            nlist.add(item);
                        }
                    }
                    PersonPre.saveTransList(gson.toJson(nlist));
                    transList = nlist;
                }
                initBottomLayout();
            }
        });
        useItContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state "2" this button reads "delete" (see initBottomLayout); in state "3" it
                // reads "use". The container is hidden in state "1".
                if (type.equals("2")) {
                    isChange = true;
                    onDelete();
                } else {
                    // Announces the chosen book by event and also returns it to the caller with
                    // result code 2028, then closes.
                    EventBus.getDefault().post(new MessageEvent("extra_book_change", itemDto.getId()));
                    Intent intent = new Intent();
                    intent.putExtra("extra_book", itemDto.getId());
                    setResult(2028, intent);
                    finish();
                }
            }
        });
        layout_font = findViewById(R.id.layout_font);
        layout_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, TypefaceActivity.class);
                // The picker is keyed by translation id; onResume reads the saved choice back for
                // the same id.
                it.putExtra("BIBLEID", itemDto.getId());
                startActivityForResult(it, START_TO_FONT);
            }
        });
    }


    private void onDelete() {
        // The built-in translation is reset rather than removed: its database and journal are
        // deleted and a fresh copy is taken from the app assets. An IOException is only printed,
        // so no success tip appears.
        if ("bible_cuv_simple".equals(itemDto.getId())) {
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_reset_default_bible), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        File file = new File(DownloadUtils.downBook + "/bible_cuv_simple.db");
                        File file1 = new File(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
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
        } else {
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_to_delete_translate), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Event code 5 asks listeners to delete this translation. The stored download
                    // list is then rewritten without it, and the back press returns RESULT_OK
                    // because the click already set isChange.
                    EventBus.getDefault().post(new MessageEvent("down_detail_do", itemDto.getId(), 5));
                    List<BibleV2ItemDto> nlist = new ArrayList<>();
                    for (BibleV2ItemDto item : downloadList) {
                        if (!item.getId().equals(itemDto.getId())) {
                            nlist.add(item);
                        }
                    }
                    PersonPre.saveAlreadyDown(gson.toJson(nlist));
                    dialog.dismiss();
                    onBackPressed();
                }
            });
        }

    }

    private void doBibleCanDown() {
        // Ignored while a download runs; a non-empty tips text must be confirmed first, and the
        // negative button does nothing.
        if (!isDownIng) {
            String tips = itemDto.getTips();
            if (TextUtils.isEmpty(tips)) {
                doDown();
            } else {
                DialogHelper.showEasyDialog(mContext, tips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDown();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }
    }

    private void doDown() {
        // Reports the download to the server with the user id, or the device UUID when no user is
        // logged in, plus language ISO, "a200" for pads or "a100" otherwise, and the app version
        // with "/b". A response whose data is not 1 only shows an error tip; it does not stop the
        // file download below.
        UserHttpHelper.getInstace(this).getBibleDown(1, itemDto.getId(), TextUtils.isEmpty(PersonPre.getUserID())? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString(): PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        if (response.getData() != 1) {
                            showTipsText(getString(R.string.request_wrong));
                        }
                    }
                });

        // The file download starts at once, without waiting for the report's response.
        downLoadUrl();
        isDownIng = true;
    }


    private void downLoadUrl() {
        // The .7z archive is saved under downLoadMain with the item id as its name, then unpacked
        // into DownloadUtils.downBook.
        RequestParams params = new RequestParams(itemDto.getDownUrl());
        params.setHeader("Referer", "http://bible-app.example");
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + itemDto.getId() + ".7z");
        downProgress.setVisibility(View.VISIBLE);
        downWord.setText(getString(R.string.download) + "0%");
        downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
        downProgress.setProgress(0);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    isDownIng = false;
                    // The lists change only once extraction has succeeded, so after a failed
                    // unpack the item is not marked as downloaded.
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                        @Override
                        public void onSucceed() {
                            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                            firebaseUtils.getBundle().putString("dataid",itemDto.getId());
                            firebaseUtils.getBundle().putString("title",itemDto.getTitle());
                            firebaseUtils.doLogEvent("event_source_bible_down");
                            // After the stored lists are updated the state jumps to "3", because
                            // changeDownload also puts the item into the translation list.
                            changeDownload(itemDto);
                            type = "3";
                            initBottomLayout();
                            // The archive is removed half a second later on the main thread, after
                            // extraction has returned.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadUtils.deleteFile(result.getPath());
                                }
                            }, 500);
                        }

                        @Override
                        public void onError() {
                            downProgress.setVisibility(View.GONE);
                            downWord.setText(R.string.download);
                            showTipsId(R.string.data_error);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                isDownIng = false;
                downProgress.setVisibility(View.GONE);
                downWord.setText(R.string.download);
                showTipsId(R.string.data_error);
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
                // Multiplies before dividing in long arithmetic so small fractions do not round to
                // 0 early; for example 2,500,000 of 10,000,000 bytes gives 25.
                int percent = (int) (current * 100 / total);
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(getString(R.string.download) + percent + "%");
                downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                downProgress.setProgress(percent);
            }
        });
    }

    /**
     * Rewrites both the download list and the translation list in PersonPre with the given dto. An
     * entry with the same id is replaced in place, and an absent one is appended. With [A, B] and
     * an updated B', the list becomes [A, B']; with C it becomes [A, B, C]. The new lists are
     * built from the fields loaded in initData.
     */
    private void changeDownload(BibleV2ItemDto itemDto) {
        isChange = true;
        List<BibleV2ItemDto> newDownList = new ArrayList<>();
        List<BibleV2ItemDto> newTransList = new ArrayList<>();
        boolean isInDownList = false;
        if (downloadList != null && !downloadList.isEmpty()) {
            for (BibleV2ItemDto item : downloadList) {
                if (item.getId().equals(itemDto.getId())) {
                    newDownList.add(itemDto);
                    isInDownList = true;
                } else {
                    newDownList.add(item);
                }
            }
        } else {
            newDownList.add(itemDto);
            isInDownList = true;
        }

        boolean isInTransList = false;
        if (transList != null && !transList.isEmpty()) {
            for (BibleV2ItemDto item : transList) {
                if (item.getId().equals(itemDto.getId())) {
                    newTransList.add(itemDto);
                    isInTransList = true;
                } else {
                    newTransList.add(item);
                }
            }
        } else {
            newTransList.add(itemDto);
            isInTransList = true;
        }

        if (!isInDownList) {
            newDownList.add(itemDto);
        }
        if (!isInTransList) {
            newTransList.add(itemDto);
        }

        PersonPre.saveAlreadyDown(gson.toJson(newDownList));
        PersonPre.saveTransList(gson.toJson(newTransList));
    }


    /**
     * Finds the item's state and whether the catalog has a newer version; the translateUpdate
     * button it wires must already be found by initView.
     */
    private void initData() {
        BibleTranslateDataTools dataTools = new BibleTranslateDataTools();
        allItemList = dataTools.getAllData();
        downloadList = dataTools.getDownList();
        transList = dataTools.getTransList();

        String bookListStr = PersonPre.getAllBibleV2ListJson();
        try {
            // A null itemDto throws here, and the activity closes before any list is read through
            // it.
            itemDto.getId();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // A plain substring test on the catalog JSON, so any id text found anywhere in it counts
        // as state "1".
        if (bookListStr.contains(itemDto.getId())) {
            type = "1";
        }
        for (BibleV2ItemDto dto : downloadList) {
            if (dto.getId().equals(itemDto.getId())) {
                type = "2";
            }
        }
        // Only a downloaded item can be in the translation list state, so the trans list is
        // checked only after state "2" is reached.
        if ("2".equals(type)) {
            for (BibleV2ItemDto dto : transList) {
                if (dto.getId().equals(itemDto.getId())) {
                    type = "3";
                }
            }
        }
        Map<String, Long> versionMap = new HashMap<>();
        for (BibleV2ItemDto dto : allItemList) {
            versionMap.put(dto.getId(), dto.getVers());
        }
        nowVersion = -1;
        try {
            // A missing id gives null, and unboxing it into the long throws; the catch then leaves
            // -1, meaning no update.
            nowVersion = versionMap.get(itemDto.getId());
        }catch (Exception e){
            e.printStackTrace();
            nowVersion = -1;
        }
        //可以更新的情况
        if (nowVersion > 0) {
            // For example, a stored version 3 against catalog version 5 shows the update button
            // and opens the update dialog at once.
            if (itemDto.getVers() < nowVersion) {
                translateUpdate.setVisibility(View.VISIBLE);
                translateUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        update();
                    }
                });
                showUpDateDialog();
            }
        }
    }

    /**
     * Catalog version of this item, or -1 when it is not in the catalog.
     */
    long nowVersion;

    /**
     * 更新弹窗
     */
    private void showUpDateDialog() {
        DialogHelper.showTitleDialog(this, getString(R.string.resource_update), getString(R.string.update_resource_in_notice), getString(R.string.update), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                update();
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Catalog entry used for the update; its version is the one saved by changeDownload once
     * extraction succeeds.
     */
    BibleV2ItemDto upDto;

    private void update() {
        // The update button itself shows the progress text, starting at 0%.
        translateUpdate.setText(String.format("%s%s%%", getString(R.string.download), String.valueOf(0)));
        for (BibleV2ItemDto dto : allItemList) {
            if (dto.getId().equals(itemDto.getId())) {
                upDto = dto;
            }
        }
        // No catalog entry with this id means there is no newer download to fetch.
        if (upDto == null){
            showTipsText("该译本不能更新");
            return;
        }
        RequestParams params = new RequestParams(upDto.getDownUrl());
        params.setHeader("Referer", "http://bible-app.example");
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + upDto.getId() + ".7z");
        // A leftover archive with the same name is removed first so the new download does not mix
        // with it.
        File file = new File(AppConstants.downLoadMain + "/" + upDto.getId() + ".7z");
        if (file.exists()) {
            file.delete();
        }
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    // The old database is set aside and its journal deleted before extraction so
                    // the unpacked file replaces them fully; a failed extraction puts it back.
                    File file = new File(DownloadUtils.downBook + "/" + upDto.getId() + ".db");
                    File file1 = new File(DownloadUtils.downBook + "/" + upDto.getId() + ".db-journal");
                    File keptFile = new File(file.getPath() + ".old");
                    if (file.exists()) {
                        file.renameTo(keptFile);
                    }
                    if (file1.exists()) {
                        file1.delete();
                    }
                    Z7ExtractFile.extractFile(mContext,result.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                        @Override
                        public void onSucceed() {
                            keptFile.delete();
                            showTipsText(getString(R.string.update_success_open_again));
                            Intent intent = new Intent();
                            intent.putExtra("BIBLE_VIPdownload_return", upDto);
                            // Event code 4 carries the updated dto as JSON to listeners; the
                            // stored lists then take the new version through changeDownload.
                            EventBus.getDefault().post(new MessageEvent("down_detail_do", gson.toJson(upDto), 4));
                            translateUpdate.setVisibility(View.GONE);
                            updateLine.setVisibility(View.GONE);
                            changeDownload(upDto);
                        }

                        @Override
                        public void onError() {
                            keptFile.renameTo(file);
                            translateUpdate.setText(R.string.update);
                            showTipsId(R.string.data_error);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                translateUpdate.setText(R.string.update);
                showTipsId(R.string.data_error);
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
                // Same percentage as the first download, kept as long; for example 300 of 1,200
                // bytes gives 25.
                long percent = current * 100 / total;
                translateUpdate.setText(String.format("%s%s%%", getString(R.string.download), String.valueOf(percent)));
            }
        });

    }


    /**
     * Handles progress events for this item only, since the message names include its id; events
     * for other ids fall through both branches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        //下载进度  完成 校对完成
        if (event.getMessage().equals("down_percent" + itemDto.getId())) {
            if (event.getOther().equals("done")) {

                if (itemDto.getOwning() == 0) {
                    bibleCopyright.append("\n" + getString(R.string.owing_notice));
                }
                changeDownload(itemDto);
                type = "3";
                initBottomLayout();
            } else if (event.getOther().equals("contrast_done")) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPmessage_result", itemDto.getId());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Any other value must be a decimal percent string; Integer.parseInt throws on
                // anything else.
                int percent = Integer.parseInt(event.getOther());
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(getString(R.string.download) + percent + "%");
                downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                downProgress.setProgress(percent);
            }

        }
        //新增字典 进度
        else if (event.getMessage().equals("down_dic_percent" + itemDto.getId())) {
            if (event.getOther().equals("done")) {
                changeDownload(itemDto);
                type = "3";
                initBottomLayout();
            } else {
                int percent = Integer.parseInt(event.getOther());
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(getString(R.string.download) + percent + "%");
                downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                downProgress.setProgress(percent);
            }
        }
    }

    private void initViewData() {
        copyrightTitle.setText(getString(R.string.copyright));

        // Same guard as initData, because this runs right after it and a finished activity must
        // not bind views to a null item.
        if (itemDto == null) {
            //版权数据为空  直接返回去
            finish();
            return;
        }
        int owning = itemDto.getOwning();
        SpannableString ss = new SpannableString(owningMsg(owning));
        // The owning label is appended after the title at 14dp, for example "authorized" for
        // owning 1.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14, true);
        ss.setSpan(absoluteSizeSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        copyrightTitle.append(ss);

        introduceText.setText(!TextUtils.isEmpty(itemDto.getSummary()) ? itemDto.getSummary() : getString(R.string.no));
        if (!TextUtils.isEmpty(itemDto.getProviders())) {
            data_container.setVisibility(View.VISIBLE);
            data_provider.setText(itemDto.getProviders());
            // The arrow shows only when there is a link; without one the row stays but tapping
            // does nothing.
            if (!TextUtils.isEmpty(itemDto.getProviderLink())) {
                img_more.setVisibility(View.VISIBLE);
            }
            data_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(itemDto.getProviderLink())) {
                        PublicWebActivity.start(mContext, itemDto.getProviderLink(), false);
                    }
                }
            });
        }

        if (TextUtils.isEmpty(itemDto.getCopyright())) {
            bibleCopyright.setVisibility(View.GONE);
        } else {
            bibleCopyright.setText(itemDto.getCopyright());
        }

        topTitle.setText(itemDto.getTitle());


        bibleWarnText.setText(String.format("%s\n", getString(R.string.translate_notice_start)));
        SpannableString ss1 = new SpannableString(getString(R.string.bible_use_permission));
        // Each clickable phrase opens the feedback screen with its own type, 8 or 9, and ignores
        // repeat taps within 500 ms.
        ss1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                FeedbackActivity.start(mContext, 8);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); //去除超链接的下划线
                ds.setColor(ContextCompat.getColor(mContext, R.color.link_color));
            }
        }, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(ss1);

        bibleWarnText.append(" " + getString(R.string.or) + " ");

        SpannableString ss2 = new SpannableString(getString(R.string.translate_notice_end));
        ss2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                FeedbackActivity.start(mContext, 9);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); //去除超链接的下划线
                ds.setColor(ContextCompat.getColor(mContext, R.color.link_color));
            }
        }, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(ss2);

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        bibleWarnText.setMovementMethod(LinkMovementMethod.getInstance());

        initBottomLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The font row shows for every state except "1", so an empty type also shows it. It runs
        // in onResume so a choice made in the typeface picker appears on return.
        if (!"1".equals(type)) {
            layout_font.setVisibility(View.VISIBLE);
            String currentTf = PersonPre.getTypeFaceChoiceBible(itemDto.getId());
            FindfontsItemDto fontsItemDto = BibleTTfTools.getFontsItem(currentTf);
            // No saved font for this id means the system font is used, so a text label replaces
            // the preview image.
            if (TextUtils.isEmpty(currentTf)) {
                tv_style.setText(R.string.follow_system);
                tv_style.setVisibility(View.VISIBLE);
                img_style.setVisibility(View.GONE);
            } else {
                tv_style.setVisibility(View.GONE);
                img_style.setVisibility(View.VISIBLE);
                String path;
                // In dark mode the preview path gets "/night" between host and image path.
                if (PersonPre.getDark()) {
                    path = fontsItemDto.getHost() + "/night" + fontsItemDto.getImg();
                } else {
                    path = fontsItemDto.getHost() + fontsItemDto.getImg();
                }
                GlideHelper.showTalkImg(mContext, path, img_style);

            }
        }


    }

    /**
     * Hides both bottom areas first, so an empty type shows neither.
     */
    private void initBottomLayout() {
        transDoContainer.setVisibility(View.GONE);
        downContainer.setVisibility(View.GONE);
        switch (type) {
            case "1":
                downContainer.setVisibility(View.VISIBLE);
                downProgress.setMax(100);
                // The progress drawable and button background follow dark mode or the saved style
                // color; copying the old bounds keeps the new drawable's size when it is swapped
                // in.
                Drawable drawable1 = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.shape_progress_dark : UIUtils.getResId(this, "shape_progress_" + PersonPre.getStyleColor()));
                drawable1.setBounds(downProgress.getProgressDrawable().getBounds());
                downProgress.setProgressDrawable(drawable1);
                downWord.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.original_word_back_r20_dark : UIUtils.getResId(mContext, "original_word_back_r20_" + PersonPre.getStyleColor())));
                break;
            case "2":
                transDoContainer.setVisibility(View.VISIBLE);
                joinTranslate.setSelected(false);
                joinTranslate.setText(getString(R.string.join_translate));
                use_it.setText(R.string.delete);
                break;
            case "3":
                transDoContainer.setVisibility(View.VISIBLE);
                // The selected state marks the item as already in the translation list; the button
                // then offers to hide it.
                joinTranslate.setSelected(true);
                joinTranslate.setText(getString(R.string.translate_invisible));
                use_it.setText(R.string.use);
                break;
        }
    }


    /**
     * Maps owning 1 to authorized and 2 to public; 0 and any other value fall back to
     * unauthorized.
     */
    private String owningMsg(int owning) {
        switch (owning) {
            case 1:
                return getString(R.string.authorized);
            case 2:
                return getString(R.string.public_version);
            case 0:
            default:
                return getString(R.string.unauthorized);

        }
    }


    @Override
    public void onBackPressed() {
        // Without a change the activity keeps the default result, so the caller can skip reloading
        // its lists.
        if (isChange) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
