/*
 * Lists annotation packages and lets the user download or delete each one, keeping two stored
 * lists in step: the packages on disk and the ids chosen for use. onCreate binds the views and
 * takes the list of packages on offer from dataM. Each onResume reloads the stored lists and
 * rebuilds the adapter. A download first asks the server for permission, then fetches a .7z
 * archive through xUtils, extracts it, and adds the package to both lists. percentMap holds
 * progress text and isDown marks downloaded ids; isChange records any change so that going back
 * returns RESULT_OK.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AnnotationSQActivity  extends BaseBibleActivity {
    TextView tv_title;
    TextView read_bible;
    RecyclerView recycler_view;
    CommonRecyclerAdapter languageAdapter;
    List<BibleAnnotationDto> downloadList;//下载的列表
    List<BibleAnnotationDto> gjzList;//可选择的列表
    Map<String, Boolean> isDown;//是否下载
    List<String> selectList;//选中的列表
    /**
     * Keyed by annotation id; the value is either the queued label or a text such as "25%". While
     * an id is a key, its row shows this text and getBibleCanDown ignores further taps on it.
     */
    private Map<String, String> percentMap = new HashMap<>();
    /**
     * Set after a delete, after a finished download, or when the detail screen returns RESULT_OK;
     * only onBackPressed reads it.
     */
    boolean isChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_sq);
        // initView must run first, because initDate writes into tv_title and read_bible, which
        // initView looks up.
        initView();
        initDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here and building a new adapter on every resume picks up changes made while
        // AnnotationDetailActivity was open; gjzList must already have been read by initDate.
        initDownLoadData();
        iniAnnotationDate(gjzList);
    }

    private void initDate() {
        tv_title.setText(R.string.annotation_choose);
        read_bible.setText(R.string.annotation_exchange);
        // The cast is unchecked: whatever the caller stored under "gjzList" becomes the adapter's
        // data, and null if nothing was stored.
        gjzList = (List<BibleAnnotationDto>) dataM.getData("gjzList");
    }

    private void initDownLoadData(){
        // A new map each time, so ids removed from the stored download list no longer count as
        // downloaded.
        isDown = new HashMap<>();
        String annotationDownListJson = PersonPre.getAnnotationDownList2();
        downloadList = Tools.getJson2ArrayList(annotationDownListJson, new TypeToken<List<BibleAnnotationDto>>(){}.getType());
        // A missing or unreadable stored list becomes an empty list, so the loops below and the
        // later add() calls always have a list to work on.
        if(downloadList == null){
            downloadList = new ArrayList<>();
        }
        for (BibleAnnotationDto dto : downloadList) {
            isDown.put(dto.getId(), true);
        }
        String selectListJson = PersonPre.getAnnotationSelectList();
        // The selection list holds only ids; an empty stored string starts it empty rather than
        // parsing it.
        if(!TextUtils.isEmpty(selectListJson)){
            selectList = Tools.getJson2ArrayList(selectListJson, new TypeToken<List<String>>(){}.getType());
        }else{
            selectList = new ArrayList<>();
        }
    }
    private void iniAnnotationDate(List<BibleAnnotationDto> dto) {
        // convert rebinds every row from the shared state (percentMap, isDown), so calling
        // notifyDataSetChanged is enough to show progress, deletion or completion.
        languageAdapter = new CommonRecyclerAdapter<BibleAnnotationDto>(mContext, dto, R.layout.item_translat_undown) {
            @Override
            public void convert(ViewHolder holder, BibleAnnotationDto itemDto, int position) {
                TextView un_down_name = (TextView) holder.getView(R.id.un_down_name);
                TextView un_down_label_name = (TextView) holder.getView(R.id.un_down_label_name);
                ImageView download_icon = (ImageView) holder.getView(R.id.download_icon);
                TextView downloading_text = (TextView) holder.getView(R.id.downloading_text);
                TextView bible_language = (TextView) holder.getView(R.id.bible_language);
                View bottom_line = holder.getView(R.id.bottom_line);
                TextView load_hot = (TextView) holder.getView(R.id.load_hot);
                ImageView hot_star = (ImageView) holder.getView(R.id.hot_star);
                ImageView has_voice = (ImageView) holder.getView(R.id.has_voice);
                download_icon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                un_down_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                un_down_label_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bible_language.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bottom_line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                load_hot.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                ImageView img_delete_view = (ImageView) holder.getView(R.id.img_delete_view);
                SkinManager.getInstance().injectSkin(holder.itemView);
                un_down_name.setText(itemDto.getName());
                bible_language.setText(itemDto.getSize());
                //如果在下载中，显示进度
                if (percentMap.containsKey(itemDto.getId())) {
                    downloading_text.setVisibility(View.VISIBLE);
                    downloading_text.setText(percentMap.get(itemDto.getId()));
                    download_icon.setSelected(true);
                } else {
                    downloading_text.setVisibility(View.GONE);
                    download_icon.setSelected(false);
                }
                // A null value means the id was never in the stored download list, and it is
                // treated the same as false.
                Boolean down = isDown.get(itemDto.getId());
                if (down != null && down) {
                    download_icon.setVisibility(View.GONE);
                    img_delete_view.setVisibility(View.VISIBLE);
                } else {
                    img_delete_view.setVisibility(View.GONE);
                    download_icon.setVisibility(View.VISIBLE);
                }
                img_delete_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDownDeleteClick(itemDto);
                    }
                });
                download_icon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                download_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getBibleCanDown(itemDto);
                    }
                });
                un_down_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                bible_language.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                downloading_text.setTextColor(UIUtils.getStyleColor(mContext));
                bottom_line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                // mDatas is the adapter's list; the last row hides its divider.
                if (position == mDatas.size() - 1) {
                    bottom_line.setVisibility(View.GONE);
                } else {
                    bottom_line.setVisibility(View.VISIBLE);
                }
                load_hot.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                un_down_label_name.setText("(" + itemDto.getNameMin() + ")");
                // Hot values 1 to 10 pick a matching drawable, for example 3 gives
                // "rating_start_3"; 0, negatives and anything above 10 fall back to
                // rating_start_1.
                if (itemDto.getHots() > 0 && itemDto.getHots() < 11) {
                    hot_star.setImageResource(UIUtils.getResId(mContext, "rating_start_" + itemDto.getHots()));
                } else {
                    hot_star.setImageResource(R.drawable.rating_start_1);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is handed over through the app's data store rather than the
                        // Intent; request code 2017 is the one onActivityResult checks.
                        MyApp.getDataM().putData("BibleAnnotationDto", itemDto);
                        startActivityResult(AnnotationDetailActivity.class, 2017);
                    }
                });
            }
        };
        recycler_view.setAdapter(languageAdapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
    }
    private void onDownDeleteClick(final BibleAnnotationDto itemDto) {
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_to_delete_translate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rebuilds the stored lists without this id. The selection keeps only ids that are
                // still downloaded, with duplicates dropped, in download-list order: with
                // downloaded [A,B,C] and selected [C,A,C], deleting C leaves downloaded [A,B] and
                // selected [A].
                isDown.put(itemDto.getId(), false);
                List<BibleAnnotationDto> newDownList = new ArrayList<>();
                for (BibleAnnotationDto dto : downloadList) {
                    if (!dto.getId().equals(itemDto.getId())) {
                        newDownList.add(dto);
                    }
                }
                PersonPre.saveAnnotationDownList2(gson.toJson(newDownList));
                List<String> newSelectList = new ArrayList<>();
                for (BibleAnnotationDto dto : newDownList) {
                    if (selectList.contains(dto.getId()) && !newSelectList.contains(dto.getId())) {
                        newSelectList.add(dto.getId());
                    }
                }
                selectList.clear();
                selectList.addAll(newSelectList);
                PersonPre.saveAnnotationSelectList(gson.toJson(selectList));
                if (!selectList.contains(PersonPre.getAnnotationReadId()) && !selectList.isEmpty())
                    PersonPre.saveAnntaationReadId(selectList.get(0));
                dialog.dismiss();
                // Reloads isDown and downloadList from the lists just saved, so the removed id is
                // no longer marked as downloaded.
                initDownLoadData();
                isChange = true;
                languageAdapter.notifyDataSetChanged();
            }
        });
    }
    private void getBibleCanDown(BibleAnnotationDto bibleAnnotationDto){

        // A download already in flight for this id blocks a second request.
        if(percentMap.containsKey(bibleAnnotationDto.getId())){
            return;
        }
        if(!DownloadUtils.hasEnoughSpace()){
            showTipsId(R.string.your_space_full);
            return;
        }
        // Request type 2 with the package id; the user id is sent when logged in, otherwise the
        // device UUID. Only a response whose data equals 1 starts the actual download.
        UserHttpHelper.getInstace(mContext).getBibleDown(2, bibleAnnotationDto.getId(), TextUtils.isEmpty(PersonPre.getUserID())?DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString():PersonPre.getUserID(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),JudgeUtils.isPad(mContext)?"a200":"a100",getPackageInfo().versionName+"/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class,mContext) {
            @Override
            public void onResultSuccess(Object TAG, CommonResponse dto) {
                if(dto.getData()==1) {
                    downLoadUrl(bibleAnnotationDto);
                }else{
                    showTipsId(R.string.request_wrong);
                }
            }
        });
        // The tip dialog opens right away, before and regardless of the server's reply.
        if(!TextUtils.isEmpty(bibleAnnotationDto.getTips())){
            DialogHelper.showConfirmDialog(mContext,bibleAnnotationDto.getTips(),getString(R.string.i_know_that));
        }
    }
    private void downLoadUrl(BibleAnnotationDto annotationDto){
        // Space is checked again because the server round trip happened in between.
        if(!DownloadUtils.hasEnoughSpace()){
            showTipsId(R.string.your_space_full);
            return;
        }
        // Shows the queued label until the first onLoading callback replaces it with a percentage.
        percentMap.put(annotationDto.getId(), getString(R.string.in_loading_list));
        languageAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams(annotationDto.getDownUrl());
        params.setHeader("Referer", "http://app.example");
        // The archive is saved as <id>.7z inside downAnnotation and extracted into that same
        // directory.
        params.setSaveFilePath(DownloadUtils.downAnnotation+"/"+annotationDto.getId()+".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                try {
                    // Extraction comes first: if it throws, the catch prints the trace and clears
                    // the progress entry, and none of the state updates below run.
                    Z7ExtractFile.extractFile(mContext,file.getPath(),DownloadUtils.downAnnotation);
                    isChange = true;
                    percentMap.remove(annotationDto.getId());
                    languageAdapter.notifyDataSetChanged();
                    isDown.put(annotationDto.getId(), true);
                    // The id is added to the selection and the package to the download list, and
                    // both are saved, so the next initDownLoadData sees them.
                    selectList.add(annotationDto.getId());
                    PersonPre.saveAnnotationSelectList(gson.toJson(selectList));
                    downloadList.add(annotationDto);
                    PersonPre.saveAnnotationDownList2(gson.toJson(downloadList));
                }catch (Exception e){
                    e.printStackTrace();
                    percentMap.remove(annotationDto.getId());
                    languageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                percentMap.remove(annotationDto.getId());
                languageAdapter.notifyDataSetChanged();
                showTipsId(R.string.request_wrong);
            }

            @Override
            public void onCancelled(CancelledException e) {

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
            public void onLoading(long l, long l1, boolean b) {
                // l is the total and l1 the bytes so far. The multiplication is done in long
                // before the cast: with l=2,000,000 and l1=500,000 it gives 50,000,000/2,000,000 =
                // 25, stored as "25%".
                int percent =(int) (l1 * 100 / l);
                percentMap.put(annotationDto.getId(), percent+"%");
                languageAdapter.notifyDataSetChanged();
            }
        });


    }
    private void initView(){
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        read_bible = (TextView) findViewById(R.id.read_bible);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        // Posts an event for other screens and closes without setting a result, so isChange is not
        // reported on this path.
        findViewById(R.id.read_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent("showAnnotaionExchage"));
                finish();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2017 matches the code used when opening AnnotationDetailActivity; only an OK result from
        // it marks a change.
        if(requestCode==2017&&resultCode==RESULT_OK){
            isChange = true;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the calling screen that downloads or the selection changed; otherwise
        // the default result is left as it is.
        if(isChange)
            setResult(RESULT_OK);
        super.onBackPressed();
    }
}
