/*
 * Shows a list of Bible translations and lets the user download, delete or open each one. onCreate
 * builds the views and reads the list from a shared data holder. Each onResume marks the
 * translations already on the device and rebuilds the adapter. A download passes through
 * getBibleCanDown, doDown and downLoadUrl. It then extracts a .7z archive and saves both stored
 * lists in changeDownload. Progress text lives in percentMap and is also posted on EventBus. Any
 * download, delete or changed detail screen sets isChange, which makes back navigation return
 * RESULT_OK.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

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

public class TranslateSQActivity extends BaseBibleActivity {



    TextView read_bible;
    RecyclerView recycler_view;
    /**
     * Downloaded flag per translation id. An id that is missing counts as not downloaded. onResume
     * sets entries to true for ids in the stored download list, and changeDownload and doDelete
     * change single entries.
     */
    Map<String, Boolean> isDown;
    /**
     * Rows shown by the adapter, read in initDate from the shared data holder under the key
     * "gjzList". The same list is passed to a new adapter on every onResume.
     */
    List<BibleV2ItemDto> gjzList;

    /**
     * Set by any download, delete or OK result from the detail screen; onBackPressed turns it into
     * RESULT_OK for the caller.
     */
    boolean isChange;
    /**
     * Maps a translation id to the status text shown on its row, a loading label or a value such
     * as "25%". Having a key means a download is queued or running, so getBibleCanDown ignores
     * further taps for that id. The entry is removed when the server refuses or when extraction
     * and saving finish.
     */
    private Map<String, String> percentMap = new HashMap<>();
    TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_sq);
        initView();
        // initView must run first because initDate writes to tv_title and read_bible, which are
        // only assigned there.
        initDate();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so isDown already exists here. Ids in the stored download
        // list are set to true. Ids not in that list keep whatever value they had before.
        BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
        List<BibleV2ItemDto> tempDownDtoList = bibleTranslateDataTools.getDownList();
        if (tempDownDtoList != null && !tempDownDtoList.isEmpty()) {
            for (BibleV2ItemDto bibleDto : tempDownDtoList) {
                isDown.put(bibleDto.getId(), true);
            }
        }
        iniTranslateDate(gjzList);
    }

    private void initDate() {
        isDown = new HashMap<>();
        tv_title.setText(R.string.bible_translate_choose);
        read_bible.setText(R.string.translate_exchange);
        gjzList = (List<BibleV2ItemDto>) dataM.getData("gjzList");
    }




    /**
     * Replaced with a new instance on every onResume. The download callbacks refresh whichever
     * adapter is current when they fire.
     */
    CommonRecyclerAdapter translateAdapter;
    private void iniTranslateDate(List<BibleV2ItemDto> tempTransList) {
        translateAdapter = new CommonRecyclerAdapter<BibleV2ItemDto>(this, tempTransList, R.layout.item_translat_undown) {
            @Override
            public void convert(ViewHolder holder, final BibleV2ItemDto bibleItemDto, final int position) {
                final TextView un_down_name = (TextView) holder.getView(R.id.un_down_name);
                TextView un_down_label_name = (TextView) holder.getView(R.id.un_down_label_name);
                final ImageView download_icon = (ImageView) holder.getView(R.id.download_icon);
                TextView downloading_text = (TextView) holder.getView(R.id.downloading_text);
                TextView bible_language = (TextView) holder.getView(R.id.bible_language);
                View bottom_line = holder.getView(R.id.bottom_line);
                TextView load_hot = (TextView) holder.getView(R.id.load_hot);
                ImageView hot_star = (ImageView) holder.getView(R.id.hot_star);
                ImageView has_voice = (ImageView) holder.getView(R.id.has_voice);
                ImageView img_delete_view = (ImageView) holder.getView(R.id.img_delete_view);

                if(PersonPre.getDark()){
                    download_icon.setImageResource(R.drawable.new_bible_load_dark);
                }else {
                download_icon.setImageResource(UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                }
                un_down_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                un_down_label_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bible_language.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bottom_line.setBackgroundResource(PersonPre.getDark()? R.drawable.line_color_dark:R.drawable.line_color_light);
                load_hot.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                SkinManager.getInstance().injectSkin(holder.itemView);
                un_down_name.setText(bibleItemDto.getTitle());
                un_down_label_name.setText(String.format("(%s)", bibleItemDto.getAbbr()));
                bible_language.setText(String.format("(%s)", bibleItemDto.getSize()));
                // A row with an active entry shows its status text and a selected download icon.
                // This is what makes progress visible as onLoading refreshes the list.
                if (percentMap.containsKey(bibleItemDto.getId())) {
                    downloading_text.setVisibility(View.VISIBLE);
                    downloading_text.setText(percentMap.get(bibleItemDto.getId()));
                    download_icon.setSelected(true);
                } else {
                    downloading_text.setVisibility(View.GONE);
                    download_icon.setSelected(false);
                }
                // The Boolean is compared against null before unboxing, so ids never put in isDown
                // show the download icon instead of throwing.
                Boolean itemStatus = isDown.get(bibleItemDto.getId());
                if (itemStatus != null && itemStatus) {
                    download_icon.setVisibility(View.GONE);
                    img_delete_view.setVisibility(View.VISIBLE);
                } else {
                    img_delete_view.setVisibility(View.GONE);
                    download_icon.setVisibility(View.VISIBLE);
                }
                img_delete_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doDelete(bibleItemDto);
                    }
                });
                download_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBibleCanDown(bibleItemDto);
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is handed over through the app data holder under
                        // "BibleItemDto". Request code 2017 is the one onActivityResult checks.
                        MyApp.getDataM().putData("BibleItemDto", bibleItemDto);
                        startActivityResult(TranslateDetailActivity.class, 2017);
                    }
                });
                downloading_text.setTextColor(UIUtils.getStyleColor(mContext));
                // Hides the divider under the last row only.
                if (position == mDatas.size() - 1) {
                    bottom_line.setVisibility(View.GONE);
                } else {
                    bottom_line.setVisibility(View.VISIBLE);
                }

                if (bibleItemDto.getAudios() == 1) {
                    has_voice.setVisibility(View.VISIBLE);
                } else {
                    has_voice.setVisibility(View.GONE);
                }
                // Only ratings 1 to 10 map to a named resource. For example, hots 4 loads
                // "rating_start_4", while 0 or 12 fall back to rating_start_1.
                if (bibleItemDto.getHots() > 0 && bibleItemDto.getHots() < 11) {
                    hot_star.setImageResource(UIUtils.getResId(mContext, "rating_start_" + bibleItemDto.getHots()));
                } else {
                    hot_star.setImageResource(R.drawable.rating_start_1);
                }
            }
        };
        recycler_view.setAdapter(translateAdapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
    }

    /**
     * Checks run in this order: download already in flight, then free space, then an optional
     * warning dialog. Only after that does anything get marked.
     */
    private void getBibleCanDown(BibleV2ItemDto bibleItemDto) {
        if (percentMap.containsKey(bibleItemDto.getId())) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        final String tips = bibleItemDto.getTips();
        if (TextUtils.isEmpty(tips)) {
            doDown(bibleItemDto);
        } else {
            // The cancel handler does nothing, so declining the tips dialog leaves percentMap and
            // the row unchanged.
            DialogHelper.showEasyDialog(mContext, tips, (dialog, which) -> doDown(bibleItemDto), (dialog, which) -> { });
        }
    }

    private void doDown(BibleV2ItemDto bibleItemDto) {
        // Marks the row before the network call, so repeated taps are ignored while the server
        // decides.
        percentMap.put(bibleItemDto.getId(), getString(R.string.in_loading_list));
        translateAdapter.notifyDataSetChanged();
        // Sends the translation id, the user id (or the device UUID when nobody is logged in), the
        // current language ISO code, a phone or tablet marker and the app version name with a "/b"
        // suffix.
        UserHttpHelper.getInstace(mContext).getBibleDown(1,
                bibleItemDto.getId(),
                TextUtils.isEmpty(PersonPre.getUserID()) ?DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString():PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                JudgeUtils.isPad(mContext)?"a200":"a100",
                getPackageInfo().versionName+"/b",
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse commonResponse) {
                        // The actual download starts only when the response data equals 1. Any
                        // other value clears the entry so the user can tap again.
                        if (commonResponse.getData() == 1) {
                            downLoadUrl(bibleItemDto);
                        } else {
                            showTipsText(getString(R.string.request_wrong));
                            percentMap.remove(bibleItemDto.getId());
                            translateAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void downLoadUrl(final BibleV2ItemDto bibleItemDto) {
        // The loading label is set again here because this method starts the file transfer itself.
        percentMap.put(bibleItemDto.getId(), getString(R.string.in_loading_list));
        translateAdapter.notifyDataSetChanged();
        // The archive is saved as downLoadMain/<id>.7z and then extracted into
        // DownloadUtils.downBook.
        RequestParams params = new RequestParams(bibleItemDto.getDownUrl());
        params.setHeader("Referer","http://bible-app.example");
        params.setSaveFilePath(AppConstants.downLoadMain + File.separator + bibleItemDto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File file) {
                // "done" is posted under "down_percent" plus the id once extraction has returned.
                // Listeners therefore hear completion of unpacking, not only of the transfer.
                try {
                    Z7ExtractFile.extractFile(mContext, file.getPath(), DownloadUtils.downBook);
                    EventBus.getDefault().post(new MessageEvent("down_percent" + bibleItemDto.getId(), "done"));
                    // The row leaves the in-progress state only after the lists are saved, so it
                    // switches straight from the last progress text to the delete icon.
                    changeDownload(bibleItemDto);
                    percentMap.remove(bibleItemDto.getId());
                    translateAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    showTipsText(getString(R.string.request_wrong));
                    percentMap.remove(bibleItemDto.getId());
                    translateAdapter.notifyDataSetChanged();
                }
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
            public void onLoading(long l, long l1, boolean b) {
                //下载进度变化时更新进度
                int persent = (int) (l1 * 100 / l);
                // xUtils passes total bytes first and current bytes second. The percentage is
                // current*100/total in long arithmetic, then cast to int. For example, 500,000 of
                // 2,000,000 bytes gives 25 and the text "25%". The same text goes to EventBus and
                // to percentMap.
                EventBus.getDefault().post(new MessageEvent("down_percent" + bibleItemDto.getId(), persent + "%"));
                percentMap.put(bibleItemDto.getId(), persent + "%");
                translateAdapter.notifyDataSetChanged();
            }


            @Override
            public void onCancelled(Callback.CancelledException e) {
            }



            @Override
            public void onError(Throwable throwable, boolean b) {
                showTipsText(getString(R.string.request_wrong));
                percentMap.remove(bibleItemDto.getId());
                translateAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Saves a finished download into both stored lists. A stored item with the same id is replaced
     * by the new one, and a new id is appended, so each id appears at most once. For example,
     * download list [A, B] with B finished becomes [A, B'], and with C finished becomes [A, B, C].
     */
    private void changeDownload(BibleV2ItemDto bibleItemDto) {
        isChange = true;
        isDown.put(bibleItemDto.getId(), true);
        BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
        List<BibleV2ItemDto> tempTransList = bibleTranslateDataTools.getTransList();
        List<BibleV2ItemDto> tempDownDtoList = bibleTranslateDataTools.getDownList();
        boolean saveDown = false, saveTrans = false;
        List<BibleV2ItemDto> tempDowns = new ArrayList<>(), tempTrans = new ArrayList<>();
        // With no stored download list, the new item becomes the only entry.
        if (tempDownDtoList == null || tempDownDtoList.isEmpty()) {
            tempDowns.add(bibleItemDto);
            saveDown = true;
        } else {
            for (BibleV2ItemDto downDto : tempDownDtoList) {
                if (downDto.getId().equals(bibleItemDto.getId())) {
                    tempDowns.add(bibleItemDto);
                    saveDown = true;
                } else {
                    tempDowns.add(downDto);
                }
            }
        }
        if (tempTransList != null && !tempTransList.isEmpty()) {
            for (BibleV2ItemDto transDto : tempTransList) {
                if (transDto.getId().equals(bibleItemDto.getId())) {
                    tempTrans.add(bibleItemDto);
                    saveTrans = true;
                } else {
                    tempTrans.add(transDto);
                }
            }
        }
        // Appended only when the loops found no existing entry with this id.
        if (!saveDown) {
            tempDowns.add(bibleItemDto);
        }
        if (!saveTrans) {
            tempTrans.add(bibleItemDto);
        }
        // Both lists are written back as JSON through the base class's gson.
        PersonPre.saveAlreadyDown(gson.toJson(tempDowns));
        PersonPre.saveTransList(gson.toJson(tempTrans));
    }

    /**
     * Deletes a downloaded translation, or resets the built-in one, then refreshes the list.
     */
    private void doDelete(final BibleV2ItemDto bibleItemDto) {
        isChange = true;
        BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
        List<BibleV2ItemDto> tempDownDtoList = bibleTranslateDataTools.getDownList();
        // Refuses to delete when exactly one downloaded translation remains, so at least one stays
        // available.
        if (tempDownDtoList.size() == 1) {
            showTipsId(R.string.please_choose_one_bible);
            return;
        }
        // bible_cuv_simple is never removed from the lists. After confirmation, its database is
        // replaced with the copy bundled in assets.
        if (bibleItemDto.getId().equals("bible_cuv_simple")) {
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_reset_default_bible), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The database and its -journal file are both removed before the asset
                        // copy. The final true argument is passed as the copy's last flag.
                        File desfile = new File(DownloadUtils.downBook + "/bible_cuv_simple.db");
                        File desfile1 = new File(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                        if (desfile.exists()) {
                            desfile.delete();
                        }
                        if (desfile1.exists()) {
                            desfile1.delete();
                        }
                        FileUtil.copyFromAssets(mContext.getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                        showTipsId(R.string.reset_success);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // For any other id, the files are removed first. Then the id is filtered out of the
            // stored download list and, separately, out of the stored translation list.
            deleteBible(bibleItemDto.getId());
            isDown.put(bibleItemDto.getId(), false);
            List<BibleV2ItemDto> tempChooseList = new ArrayList<>();
            for (BibleV2ItemDto chooseDto : tempDownDtoList) {
                if (!chooseDto.getId().equals(bibleItemDto.getId())) {
                    tempChooseList.add(chooseDto);
                }
            }
            PersonPre.saveAlreadyDown(this.gson.toJson(tempChooseList));
            List<BibleV2ItemDto> tempTransList = new BibleTranslateDataTools().getTransList();
            List<BibleV2ItemDto> tempTrans = new ArrayList<>();
            for (BibleV2ItemDto transDto : tempTransList) {
                if (!transDto.getId().equals(bibleItemDto.getId())) {
                    tempTrans.add(transDto);
                }
            }
            PersonPre.saveTransList(this.gson.toJson(tempTrans));
        }
        // Runs immediately, even while the reset dialog for bible_cuv_simple is still open.
        translateAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the translation's SQLite file and its -journal file from downBook and drops the id
     * from the contrast list. It then posts "delete_bible" with the id so other screens can react.
     */
    private void deleteBible(String id) {
        File desfile = new File(DownloadUtils.downBook + "/" + id + ".db");
        File desfile1 = new File(DownloadUtils.downBook + "/" + id + ".db-journal");
        if (desfile.exists()) {
            desfile.delete();
        }
        if (desfile1.exists()) {
            desfile1.delete();
        }
        //从对照列表中移除
        if (PersonPre.getContrastList() != null) {
            // A LinkedHashSet keeps the contrast order while removing the id. An id that is not in
            // the set leaves it unchanged.
            Set<String> contrastSet = new LinkedHashSet<>(PersonPre.getContrastList());
            contrastSet.remove(id);
            PersonPre.saveContrastList(contrastSet);
        }
        EventBus.getDefault().post(new MessageEvent("delete_bible", id));
        showTipsId(R.string.delete_success);
        isChange = true;
    }





    private void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title = findViewById(R.id.tv_title);
        read_bible = findViewById(R.id.read_bible);
        recycler_view = findViewById(R.id.recycler_view);
        // Posts "showTranslateExchange" and closes. finish() skips onBackPressed, so no RESULT_OK
        // is set on this path.
        findViewById(R.id.read_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent("showTranslateExchange"));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK only when something changed. Otherwise the result stays at the
        // default.
        if (isChange) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2017 is the request code used when a row opens TranslateDetailActivity. An OK result
        // from there counts as a change.
        if (requestCode == 2017 && resultCode == RESULT_OK) {
            isChange = true;
        }
    }
}
