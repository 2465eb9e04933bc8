/*
 * Lets the user pick books of one voice album, see each book's total audio size and download
 * state, then queue the picks for download or delete their files. On launch it reads the album's
 * cached catalog JSON into voiceDataList and keeps selectFlagList index-aligned with it, one flag
 * per row. It binds VoiceReadService and, once connected, reads the per-book progress map from the
 * binder to decorate rows. Downloads are handed to the binder, and progress comes back as EventBus
 * messages, which are coalesced into at most one refresh per second through the handler. Whether a
 * book is fully downloaded is judged by the mp3 files found on disk.
 */
package com.calmenia.biblevip.read;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.VoiceCatalogBookDto;
import com.calmenia.httplib.dto.VoiceCatalogChapterDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：听读下载选择单独歌单界面
 */
public class VoiceDetailDownSelectionActivity extends BaseBibleActivity {
    /**
     * Book id to progress text, taken from the service binder for this album; a book with an entry
     * is shown as in progress with that text as its percent label.
     */
    private Map<Integer, String> loadingMap = new HashMap<>();
    CommonRecyclerAdapter<VoiceCatalogBookDto> adapter;
    /**
     * Intent extra key under which start() stores the album and onCreate reads it back.
     */
    private static String dataExtra = "extraData";
    private VoiceListItemDto voiceListItemDto;

    /**
     * The album must be serializable, because onCreate reads it with getSerializableExtra and
     * every path and cache key below uses its id or aid.
     */
    public static void start(Context context, VoiceListItemDto data) {
        Intent intent = new Intent(context, VoiceDetailDownSelectionActivity.class);
        intent.putExtra(dataExtra, data);
        context.startActivity(intent);
    }


    RecyclerView video_download_lv;
    boolean isSelectAll;
    /**
     * One flag per row in voiceDataList order, so a flag and its book share the same index;
     * initData fills it and select-all rebuilds it.
     */
    List<Boolean> selectFlagList;
    ImageView video_select_all_iv;
    TextView video_download_size_tv;

    DecimalFormat df;

    private MyConnection connection;
    private VoiceReadService.MyBinder myBinder;
    /**
     * Book id to chapter ids already found on disk; checkLoaedList only reads it and scans the
     * folder when it holds fewer ids than the book has chapters.
     */
    private Map<Integer, List<Integer>> loadMap;

    private List<VoiceCatalogBookDto> voiceDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(VoiceDetailDownSelectionActivity.this);
        // Used by getBookSize to print two fixed decimals, for example 3 becomes "3.00".
        df = new DecimalFormat("0.00");

        selectFlagList = new ArrayList<>();

        setContentView(R.layout.activity_voice_download_selection);
        // Must be read before initView and initData, since both build paths and handlers from this
        // album.
        voiceListItemDto = (VoiceListItemDto) getIntent().getSerializableExtra(dataExtra);
        initView();

        adapter = new CommonRecyclerAdapter<VoiceCatalogBookDto>(VoiceDetailDownSelectionActivity.this, R.layout.item_voice_download) {
            @Override
            public void convert(ViewHolder holder, VoiceCatalogBookDto data, int position) {
                SkinManager.getInstance().injectSkin(holder.itemView);
                holder.setText(R.id.tv_name, data.getN());

                holder.setText(R.id.tv_size, getBookSize(data.getCs()));

                ImageView video_select_iv = (ImageView) holder.getView(R.id.video_select_iv);
                LinearLayout loadContainer = (LinearLayout) holder.getView(R.id.load_container);
                ImageView downloadImg = (ImageView) holder.getView(R.id.download_img);
                TextView downloadPercent = (TextView) holder.getView(R.id.download_percent);

                // Done status comes from the files on disk; progress from the service only matters
                // when the book is not complete.
                boolean isLoad = checkLoaedList(data);

                if (isLoad) {//已下载
                    holder.setText(R.id.tv_size, getBookSize(data.getCs()) + "(" + getString(R.string.already_download) + ")");
                    downloadImg.setSelected(false);
                    downloadPercent.setText("");
                    loadContainer.setVisibility(View.GONE);
                } else {
                    // The progress label is tinted with the dark color in night mode, otherwise
                    // with the color resource of the current style.
                    if (loadingMap.containsKey(data.getId())) {//正在下载
                        String loadProgress = loadingMap.get(data.getId());//下载进度
                        downloadPercent.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                        downloadImg.setSelected(true);
                        downloadPercent.setText(loadProgress);
                        loadContainer.setVisibility(View.VISIBLE);

                    } else {
                        downloadImg.setSelected(false);
                        downloadPercent.setText("");
                        loadContainer.setVisibility(View.GONE);
                    }
                }

                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the flag at this row's index, redraws only this row's circle,
                        // then rechecks whether every row is now selected.
                        boolean isSelect = !selectFlagList.get(position);
                        selectFlagList.set(position, isSelect);
                        if (isSelect) {//选
                            video_select_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
                        } else {
                            video_select_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
                        }
                        checkSelectFlag();
                    }
                });

                // Draws the circle from the flag on every bind, so rows redrawn after select-all
                // or a reload show the right state.
                if (selectFlagList.get(position)) {//选
                    video_select_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
                } else {
                    video_select_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
                }
            }
        };

        video_download_lv.setAdapter(adapter);
        video_download_lv.setLayoutManager(new LinearLayoutManager(VoiceDetailDownSelectionActivity.this));

        // The adapter must exist before initData, because initData hands it the list.
        initData();

        // Binding is asynchronous, so myBinder is null until onServiceConnected runs; that
        // callback then loads loadingMap and redraws the rows.
        connection = new MyConnection();
        Intent service = new Intent(this, VoiceReadService.class);
        bindService(service, connection, BIND_AUTO_CREATE);
    }


    /**
     * Sets isSelectAll to true only if no flag is false, and matches the select-all icon to it;
     * with no rows this counts as all selected.
     */
    private void checkSelectFlag() {
        isSelectAll = true;
        for (int i = 0; i < selectFlagList.size(); i++) {
            if (!selectFlagList.get(i)) {
                isSelectAll = false;
            }
        }


        if (isSelectAll) {//全选
            video_select_all_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
        } else {
            video_select_all_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
        }
    }

    /**
     * Adds chapter sizes given as a number followed by a one-letter unit, keeping M and K totals
     * apart and turning K into M when any chapter is in M.
     */
    private CharSequence getBookSize(List<VoiceCatalogChapterDto> cs) {
        String size = "";
        float mSize = 0;
        float kSize = 0;
        for (VoiceCatalogChapterDto voiceCatalogChapterDto : cs) {
            String fs = voiceCatalogChapterDto.getFs();//大小
            if (!TextUtils.isEmpty(fs)) {
                // Splits "2.5M" into "2.5" and "M"; a number that cannot be parsed counts as 0.
                String sizeNumber = fs.substring(0, fs.length() - 1);
                String unit = fs.substring(fs.length() - 1);
                float nowSize = 0;
                try {
                    nowSize = Float.parseFloat(sizeNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Once any chapter is in M the unit stays M; otherwise it takes the unit of the
                // last chapter that has a size.
                if (!"M".equals(size)) {
                    size = unit;
                }
                if ("M".equals(unit)) {
                    mSize += nowSize;
                }
                if ("K".equals(unit)) {
                    kSize += nowSize;
                }
            }
        }


        // Example: chapters "2.5M" and "512K" give 2.5 + 512/1024 = 3.00M; chapters "300K" and
        // "200K" give 500.00K.
        if ("M".equals(size)) {//单位是M
            if (kSize > 0) {
                float mbKb = mSize + kSize / 1024;
                size = df.format(mbKb) + size;
            } else {
                size = df.format(mSize) + size;
            }
        } else {
            size = df.format(kSize) + size;
        }

        return size;
    }


    /**
     * A missing or broken catalog file is caught, leaving the list empty so the screen shows no
     * rows.
     */
    private void initData() {
        voiceDataList = new ArrayList<>();
        //获取本地的目录文件
        String readTxtFile = FileUtil.readTxtFile(new File(DownloadUtils.cacheTextSave + "/" + (voiceListItemDto.getId()) + "_catalog.json"));
        try {
            VoiceCatalogBookDto[] catalogFile = gson.fromJson(readTxtFile, VoiceCatalogBookDto[].class);
            voiceDataList.addAll(Arrays.asList(catalogFile));
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadMap = new HashMap<>();

        // One false flag per book, so nothing is selected at first and indexes match
        // voiceDataList.
        for (int i = 0; i < voiceDataList.size(); i++) {
            selectFlagList.add(false);
        }

        adapter.setList(voiceDataList);
    }


    /**
     * Lists the folder musicDownDir/md5(aid)/bookId and collects the number after the "c" in each
     * "c<number>.mp3"; the book counts as loaded only when the count equals its chapter count.
     */
    private boolean checkLoaedList(VoiceCatalogBookDto data) {
        List<Integer> loadIdList = loadMap.get(data.getId());
        if (loadIdList == null) {
            loadIdList = new ArrayList<>();
        }
        if (loadIdList.size() < data.getCs().size()) {//不够的时候去读取文件夹
            File zipDownDir = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voiceListItemDto.getAid()) + "/" + data.getId());
            File[] files = zipDownDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String filePrefix = DownloadUtils.getFileNameNoEx(file.getName());
                    if (filePrefix.startsWith("c")) {
                        String endfix = DownloadUtils.getExtensionName(file.getName());
                        if (endfix.equals("mp3")) {
                            // Takes the number after the leading "c", so "c12.mp3" adds 12; any
                            // other name that starts with "c" and ends in .mp3 would throw here.
                            int id = Integer.parseInt(DownloadUtils.getFileNameNoEx(file.getName()).substring(1));
                            loadIdList.add(id);
                        }
                    }
                }
            }
        }

        // Example: a book of 3 chapters whose folder holds c1.mp3, c2.mp3 and c3.mp3 gives 3 == 3,
        // so it is shown as downloaded.
        return loadIdList.size() == data.getCs().size();
    }

    private void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        video_download_lv = (RecyclerView) findViewById(R.id.video_download_lv);
        video_select_all_iv = (ImageView) findViewById(R.id.video_select_all_iv);
        video_download_size_tv = (TextView) findViewById(R.id.video_download_size_tv);
        findViewById(R.id.layout_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHaveSelect()) {//有选择
                    // Gets fresh progress from the service before deciding; if any book's progress
                    // text equals the downloading string, a dialog is shown instead of deleting.
                    loadingMap = myBinder.getLoadingMap(voiceListItemDto.getAid());
                    if (loadingMap.isEmpty()) {
                        showDeleteDialog();
                    } else {
                        String downloadingStr = getString(R.string.downloading);//正在下载
                        boolean isHaveWait = false;
                        for (Integer key : loadingMap.keySet()) {
                            String downloadP = loadingMap.get(key);
                            if (downloadingStr.equals(downloadP)) {
                                isHaveWait = true;
                                break;
                            }
                        }

                        // Only a waiting entry blocks deletion; entries that show a percent still
                        // lead to the delete dialog.
                        if (isHaveWait) {//等待的视频，就不能删除了
                            DialogHelper.showConfirmDialog(mContext, getString(R.string.wait_to_download));
                        } else {
                            showDeleteDialog();
                        }
                    }
                } else {
                    showTipsId(R.string.select_delete_content);
                }
            }
        });

        findViewById(R.id.layout_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHaveSelect()) {
                    doDownload();
                } else {
                    showTipsId(R.string.select_down_content);
                }
            }
        });


        // Rebuilds the whole flag list to all true or all false, depending on the previous
        // isSelectAll, and redraws every row.
        findViewById(R.id.video_select_all_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFlagList.clear();

                if (isSelectAll) {
                    for (int i = 0; i < voiceDataList.size(); i++) {
                        selectFlagList.add(false);
                    }
                    isSelectAll = false;
                    video_select_all_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
                } else {
                    for (int i = 0; i < voiceDataList.size(); i++) {
                        selectFlagList.add(true);
                    }
                    isSelectAll = true;
                    video_select_all_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * True as soon as one flag is set; the loop stops at the first one.
     */
    private boolean isHaveSelect() {
        boolean isHaveSelectObj = false;
        for (int i = 0; i < selectFlagList.size(); i++) {
            if (selectFlagList.get(i)) {
                isHaveSelectObj = true;
                break;
            }
        }
        return isHaveSelectObj;
    }


    private void showDeleteDialog() {
        DialogHelper.showEasyDialog(mContext, getString(R.string.are_you_sure_to_delete_select_file), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDelete();
            }
        });
    }

    //执行删除
    private void doDelete() {

        // Deletes every selected book; the failure tip shows only when not one selected book's
        // folder could be deleted.
        boolean isHaveDelete = false;
        for (int i = 0; i < selectFlagList.size(); i++) {
            if (selectFlagList.get(i)) {//选择了
                boolean isSuccess = clearAll(voiceDataList.get(i).getId());
                if (isSuccess) {
                    isHaveDelete = true;
                }
            }
        }

        if (!isHaveDelete) {
            showTipsText(getString(R.string.clear_all_fail));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 清除所有文件
     */
    private boolean clearAll(int id) {
        // Pending downloads are keyed "aid#bookId#..."; those of this book are removed from the
        // cache and cancelled before its folder is deleted.
        for (String loadingUrl : ZBCache.getCancelMap().keySet()) {
            if (loadingUrl.startsWith(voiceListItemDto.getAid() + "#" + id + "#")) {
                //移除缓存
                ZBCache.removeLoad(loadingUrl);
                ZBCache.getCancelMap().get(loadingUrl).cancel();
            }
        }
        // The result depends only on deleting the folder musicDownDir/md5(aid)/bookId.
        boolean isSuccess = DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voiceListItemDto.getAid()) + "/" + id);
        if (isSuccess) {
            return true;
        }
        return false;
    }

    private void doDownload() {
        // With too little free space nothing is queued and a tip is shown.
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
        } else {
            // The service gets the whole book list with the index-aligned flags and picks the
            // selected books itself.
            myBinder.addDownData(voiceListItemDto.getAid(), voiceDataList, selectFlagList);
            myBinder.doDown();
            // Resetting both gates makes the first progress event of this batch redraw at once
            // instead of waiting for the one-second timer.
            noTime = true;
            isHandlerTime = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds and unregisters so that neither the service nor EventBus keeps calling into a
        // finished activity.
        unbindService(connection);
        EventBus.getDefault().unregister(VoiceDetailDownSelectionActivity.this);
    }

    private class MyConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Reads progress right away so rows already downloading show their state without
            // waiting for the next event.
            myBinder = (VoiceReadService.MyBinder) service;
            loadingMap = myBinder.getLoadingMap(voiceListItemDto.getAid());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }


    /**
     * noTime marks that the next "upUi" event should redraw at once; isHandlerTime marks that no
     * delayed redraw is pending.
     */
    boolean noTime = true;
    boolean isHandlerTime = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent mess) {
        // Only "down_voice_detail" messages with other set to "upUi" trigger a redraw.
        if (mess.getMessage().equals("down_voice_detail")) {
            if ("upUi".equals(mess.getOther())) {
                // The first event redraws at once; later ones post at most one delayed message, so
                // a burst of events causes one redraw per second.
                if (noTime) {//首次
                    noTime = false;
                    if (myBinder != null) {
                        loadingMap = myBinder.getLoadingMap(voiceListItemDto.getAid());
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {//短时间内，刷新一次

                    // Skips posting while a delayed redraw is already pending.
                    if (isHandlerTime) {
                        isHandlerTime = false;
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }

                }
            }
        }
    }

    //默认1秒钟执行一次
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Opens the gate for the next delayed post, then reloads progress from the binder and
            // redraws every row.
            if (msg.what == 1) {
                isHandlerTime = true;
                loadingMap = myBinder.getLoadingMap(voiceListItemDto.getAid());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

}
