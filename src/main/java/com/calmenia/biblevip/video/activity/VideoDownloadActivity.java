/*
 * Screen where the user picks episodes of a series and a quality level, then downloads them as mp4
 * or mp3 files. onCreate builds the quality titles from the series DTO and fills the list with the
 * intent's items, minus those already recorded for the current quality and audio flag. Row taps
 * and the select-all icon change the selection and recompute the total size, and the download bar
 * starts one HTTP download per selected, unrecorded item. Each success saves a record and rebuilds
 * the list. Two shared counters track the running batch and block selection changes until every
 * download has ended.
 */
package com.calmenia.biblevip.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Util;
import com.calmenia.biblevip.video.adapter.VideoDefinitionAdapter;
import com.calmenia.biblevip.video.adapter.VideoListDownloadAdapter;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.biblevip.view.ImageFilterView;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.calmenia.httplib.dto.video.VideoDetailDto;
import com.calmenia.httplib.utils.Logger;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VideoDownloadActivity extends VideoBaseActivity implements View.OnClickListener {
    private ListView mListView;
    TextView video_definition_tv;
    private LinearLayout video_download_ll;
    private TextView video_download_size_tv;
    private ImageFilterView activity_back;
    private List<String> definitionTitles; // 分辨率集合
    private boolean isAudio;
    private static final List<String> sizeTypeList = Arrays.asList("s", "m", "l");// 标清，高清，超清
    private SeriesDetailDto seriesDetailDto; // 当前系列信息
    private RecyclerView definitionRv;
    private VideoDefinitionAdapter definitionAdapter;
    /**
     * Quality level 0, 1 or 2 (s, m, l), not a position in definitionTitles; it picks the size fields, the URL
     * letter and the save subfolder, and it is part of the key that decides whether an item counts
     * as downloaded.
     */
    private int selectedSizeType = 0;  // 选中清晰度的分辨率
    /**
     * Open and closed are shown only by giving the definition adapter either the full title list
     * or an empty list.
     */
    private boolean definitionSelectIsShow = false;  // 分辨率选择框是否打开
    /**
     * Working list shown by the adapter: always rebuilt from defaultList minus recorded items, so
     * row positions and selection flags refer to this list, not to the intent's list.
     */
    private List<VideoDetailDto> videoDownloadList; // 需要下载的视频集合
    private VideoListDownloadAdapter adapter;
    private ImageView video_select_all_iv;
    private boolean isSelectedAll = false;
    /**
     * Full list from the intent; this class never changes it, and every rebuild of
     * videoDownloadList starts from it.
     */
    private List<VideoDetailDto> defaultList; // 默认列表，用于过滤已下载后在页面显示用到
    private Context context;
    /**
     * hasDownloadedNum < needDownloadCount means a batch is running. For example, with 3 started
     * and 2 callbacks back, 2 < 3 blocks taps; the third callback makes them equal and both reset
     * to 0.
     */
    private int hasDownloadedNum = 0; // 已经结束（成功、失败或取消）的下载数量，用于记录下载完成后的监控
    private int needDownloadCount = 0; // 需要下载的数量，用于记录下载完成后的监控

    /**
     * Extras are read back by onCreate under the same keys; the list is passed as an ArrayList so
     * it can travel as a Serializable extra.
     */
    public static void start(Context context, ArrayList<VideoDetailDto> listData, SeriesDetailDto dto, boolean isAudio) {
        Intent intent = new Intent(context, VideoDownloadActivity.class);
        intent.putExtra("list", listData);
        intent.putExtra("seriesDetailDto", dto);
        intent.putExtra("isAudio", isAudio);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_video_download);
        SkinManager.getInstance().register(this);
        ImmerseModeUtils.open(this);
        ImmerseModeUtils.closeImmerseNavigationBar(this);
        AppManager.getAppManager().addActivity(this);
        // seriesDetailDto must be non-null, because it is dereferenced right away to build the
        // quality titles.
        this.defaultList = (List<VideoDetailDto>) getIntent().getSerializableExtra("list");
        this.videoDownloadList = new ArrayList<>();
        this.seriesDetailDto = (SeriesDetailDto) getIntent().getSerializableExtra("seriesDetailDto");
        this.isAudio = getIntent().getBooleanExtra("isAudio", false);
        this.definitionTitles = new ArrayList<>();
        // 设置清晰度集合
        if (this.isAudio) {
            if (seriesDetailDto.getUst() != null && !seriesDetailDto.getUst().isEmpty()) {
                this.definitionTitles.add(seriesDetailDto.getUst());
            }
            if (seriesDetailDto.getUmt() != null && !seriesDetailDto.getUmt().isEmpty()) {
                this.definitionTitles.add(seriesDetailDto.getUmt());
            }
            if (seriesDetailDto.getUlt() != null && !seriesDetailDto.getUlt().isEmpty()) {
                this.definitionTitles.add(seriesDetailDto.getUlt());
            }
        } else {
            if (seriesDetailDto.getSt() != null && !seriesDetailDto.getSt().isEmpty()) {
                this.definitionTitles.add(seriesDetailDto.getSt());
            }
            if (seriesDetailDto.getMt() != null && !seriesDetailDto.getMt().isEmpty()) {
                this.definitionTitles.add(seriesDetailDto.getMt());
            }
            if (seriesDetailDto.getLt() != null && !seriesDetailDto.getLt().isEmpty()) {
                this.definitionTitles.add(seriesDetailDto.getLt());
            }
        }
        final TextView tvTitle = (TextView) findViewById(R.id.video_detail_tv);
        mListView = (ListView) findViewById(R.id.video_download_lv);
        definitionRv = (RecyclerView) findViewById(R.id.video_definition_select_rv);
        video_definition_tv = (TextView) findViewById(R.id.video_definition_tv);
        video_select_all_iv = (ImageView) findViewById(R.id.video_select_all_iv);
        video_download_size_tv = (TextView) findViewById(R.id.video_download_size_tv);
        activity_back = (ImageFilterView) findViewById(R.id.activity_back);
        activity_back.setOnClickListener(this);
        if (isAudio) {
            tvTitle.setText(getString(R.string.audio_download));
        } else {
            tvTitle.setText(getString(R.string.video_download));
        }
        // Requires at least one non-empty quality title; with none, get(0) throws
        // IndexOutOfBoundsException.
        video_definition_tv.setText(definitionTitles.get(0)); // 初始化默认清晰度
        selectedSizeType = sizeTypeOfTitle(definitionTitles.get(0));
        video_download_ll = findViewById(R.id.video_download_ll);
        video_download_ll.setVisibility(View.GONE);
        video_download_ll.setOnClickListener(this);
        findViewById(R.id.video_definition_ll).setOnClickListener(this);
        video_download_size_tv.setText("");
        // Runs while adapter is still null, so it only fills videoDownloadList; the adapter is
        // then built over that filtered list.
        resetListRemoveDownloadRecords();

        adapter = new VideoListDownloadAdapter(VideoDownloadActivity.this, videoDownloadList, selectedSizeType, isAudio);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Selection is frozen during a batch because each success rebuilds
                // videoDownloadList, which would shift the positions being tapped.
                if (hasDownloadedNum < needDownloadCount) {
                    ToastUtil.showMessage(context, getString(R.string.wait_to_download));
                } else {
                    // The returned flag becomes isSelectedAll, so the select-all icon tracks
                    // single-row changes too.
                    isSelectedAll = adapter.setSelectedPositions(position);
                    setSelectedAllIcon();
                    setVideoDownloadSizeText(); // 计算下载尺寸
                }
            }
        });
        // Starts with an empty list, so the quality dropdown is hidden until
        // changeDefinitionSelect opens it.
        definitionAdapter = new VideoDefinitionAdapter(VideoDownloadActivity.this, new ArrayList<>(), new VideoDefinitionAdapter.OnItemListener() {
            @Override
            public void onClick(int position, String title) {
                definitionAdapter.setSelectPosition(position);
                video_definition_tv.setText(definitionTitles.get(position));
                // Records are keyed by quality, so a new quality clears select-all, recomputes the
                // size and refilters which items still need downloading.
                selectedSizeType = sizeTypeOfTitle(definitionTitles.get(position));
                adapter.setSizeType(selectedSizeType);
                isSelectedAll = false;
                setSelectedAllIcon();
                setVideoDownloadSizeText(); // 计算下载尺寸
                resetListRemoveDownloadRecords();
                // The Handler is created on the UI thread, so the delayed close runs there; since
                // changeDefinitionSelect toggles, this relies on the box being open when a title
                // is tapped.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        changeDefinitionSelect();
                    }
                };
                handler.postDelayed(runnable, 300); // 0.3秒后关闭清晰度选择框
            }
        }, true);
        definitionRv.setAdapter(definitionAdapter);
        definitionRv.setLayoutManager(new LinearLayoutManager(this));
        // Orientation 1 is vertical, matching the vertical LinearLayoutManager; the divider
        // drawable follows the dark-mode preference.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this
                , PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));
        definitionRv.addItemDecoration(dividerItemDecoration);
        video_definition_tv.setText(definitionTitles.get(0));
        video_select_all_iv.setOnClickListener(this);
        video_select_all_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
    }

    /**
     * Adds the size field for the chosen quality and media type over selected rows. For example,
     * two selected videos with getSw() 12.5 and 30.25 at quality 0 give 42.75, shown as "42.75M".
     * The selection list must have one entry per videoDownloadList row.
     */
    void setVideoDownloadSizeText() {
        List<Boolean> positions = this.adapter.getSelectedPositions();
        double downloadAllSize = 0;
        VideoDetailDto tmpModel;
        for (int i = 0; i < this.videoDownloadList.size(); i++) {
            if (positions.get(i)) {
                tmpModel = this.videoDownloadList.get(i);
                downloadAllSize += this.selectedSizeType == 0
                        ? (this.isAudio ? tmpModel.getUsw() : tmpModel.getSw())
                        : this.selectedSizeType == 1
                        ? (this.isAudio ? tmpModel.getUmw() : tmpModel.getMw())
                        : (this.isAudio ? tmpModel.getUlw() : tmpModel.getLw());
            }
        }
        // The download bar shows only for a non-zero total, so selecting only items whose size
        // fields are 0 keeps it hidden.
        if (downloadAllSize != 0) {
            this.video_download_ll.setVisibility(View.VISIBLE);
            this.video_download_size_tv.setText(getString(R.string.video_download_size) + String.format("%.2f", downloadAllSize) + "M");
        } else {
            this.video_download_ll.setVisibility(View.GONE);
            this.video_download_size_tv.setText("");
        }
    }

    private int sizeTypeOfTitle(String title) {
        if (title.equals(isAudio ? seriesDetailDto.getUst() : seriesDetailDto.getSt())) return 0;
        if (title.equals(isAudio ? seriesDetailDto.getUmt() : seriesDetailDto.getMt())) return 1;
        return 2;
    }

    // 设置全选按钮
    void setSelectedAllIcon() {
        if (this.isSelectedAll) {
            video_select_all_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
        } else {
            video_select_all_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
        }
    }

    // 变更清晰度选择框显示
    void changeDefinitionSelect() {
        // Each call flips the state; callers open and close the box through this one toggle.
        this.definitionSelectIsShow = !this.definitionSelectIsShow;
        if (this.definitionSelectIsShow) {
            definitionAdapter.setDataList(this.definitionTitles);
        } else {
            definitionAdapter.setDataList(new ArrayList<>());
        }
    }

    // 为选中且尚无记录的条目生成记录并开始下载
    private void createDownloadRecords() {
        // Records are re-read on every click so items saved by earlier batches are skipped; the
        // match key is id plus quality plus audio flag.
        List<MediaRecordModel> records = PersonPre.getVideoDownloadRecords();
        List<Boolean> positions = this.adapter.getSelectedPositions();
        for (int i = 0; i < this.videoDownloadList.size(); i++) {
            if (positions.get(i)) {
                VideoDetailDto tmpModel = this.videoDownloadList.get(i);
                MediaRecordModel r = null;
                for (MediaRecordModel item : records) {
                    if (tmpModel.getId().equals(item.getDetail().getId())
                            && item.sizeType == this.selectedSizeType
                            && item.isAudio == this.isAudio) {
                        r = item;
                        break;
                    }
                }
                if (r == null) {
                    r = new MediaRecordModel();
                    r.seriesInfo = this.seriesDetailDto;
                    r.detail = this.videoDownloadList.get(i);
                    r.isAudio = this.isAudio;
                    r.sizeType = this.selectedSizeType;
                    r.progress = 0;
                    r.id = r.getDetail().getId();
                    // Maps the quality index to the URL letter, e.g. 1 becomes "m"; any value
                    // other than 0 or 1 becomes "l".
                    String sizeType = r.sizeType == 0 ? "s" : (r.sizeType == 1 ? "m" : "l");
                    r.url = Util.getMediaUrl(r.getDetail().getId(), r.getDetail().getVpath(), r.getDetail().getIndex(), sizeType, r.isAudio, false);
                    // The count is raised before the request starts, so the batch counts as
                    // running before any callback can arrive.
                    this.needDownloadCount++;
                    downLoadMedia(r, this.adapter, i);
                }
            }
        }
    }

    /**
     * 保存下载记录，并从列表中移除已下载的条目
     */
    void saveDownloadRecord(MediaRecordModel item) {
        // Appends the finished item to the stored records and saves them, then rebuilds the list
        // the same way resetListRemoveDownloadRecords does, so the completed item drops off the
        // screen.
        List<MediaRecordModel> records = PersonPre.getVideoDownloadRecords();
        records.add(item);
        PersonPre.saveVideoDownloadRecords(records);
        List<VideoDetailDto> removeList = new ArrayList<>();
        this.videoDownloadList.clear();
        this.videoDownloadList.addAll(this.defaultList);
        for (int i = 0; i < this.videoDownloadList.size(); i++) {
            VideoDetailDto tmpModel = this.videoDownloadList.get(i);
            MediaRecordModel r = null;
            for (MediaRecordModel it : records) {
                if (it.getDetail().getId().equals(tmpModel.getId())
                        && it.sizeType == this.selectedSizeType
                        && it.isAudio == this.isAudio) {
                    r = it;
                    break;
                }
            }
            if (r != null) {
                removeList.add(tmpModel);
            }
        }
        // removeAll drops the matched DTO objects from the list that was just copied from
        // defaultList.
        this.videoDownloadList.removeAll(removeList);
        if (this.adapter != null)
            this.adapter.setData(this.videoDownloadList);
        // After a rebuild the old selection no longer matches the rows, so select-all is cleared.
        this.isSelectedAll = false;
        this.setSelectedAllIcon();
    }

    private void downLoadMedia(MediaRecordModel item, VideoListDownloadAdapter adapter, int index) {
        RequestParams params = new RequestParams(item.url);
        params.setExecutor(MyApp.getEs());
        params.setHeader("Referer", "http://media-host.example");
        // Files land under DownloadUtils.videoSave/<sizeType>/<id>; e.g. quality 2, id "abc",
        // audio gives videoSave/2/abc.mp3.
        params.setSaveFilePath(DownloadUtils.videoSave + "/" + item.sizeType + "/" + item.id + (item.isAudio ? ".mp3" : ".mp4"));
        Logger.d("downloan", "start:" + item.url);
        // An analytics event with item id, series title and the shown quality title is logged
        // before the request is sent.
        FirebaseUtils fb = new FirebaseUtils(this);
        fb.getBundle().putString("dataid", "" + item.getId());
        fb.getBundle().putString("title", "" + this.seriesDetailDto.getTitle());
        fb.getBundle().putString("size", "" + this.video_definition_tv.getText().toString());
        fb.doLogEvent("event_video_down");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // Subscribers receive progress under the key "down_percent" plus the item id:
                // percent strings while loading, "done" on success.
                EventBus.getDefault().post(new MessageEvent("down_percent" + item.id, "done"));
                // The record is saved before the counter rises, so the list is already rebuilt
                // when the batch-end check runs.
                saveDownloadRecord(item);
                hasDownloadedNum++;
                checkDownloadIsDoneAndDoFeedback();
                Logger.d("downloan", "end:" + item.url);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Error and cancel also count as ended, so one failed item does not block
                // selection forever; no record is saved, so the item stays in the list.
                hasDownloadedNum++;
                checkDownloadIsDoneAndDoFeedback();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                hasDownloadedNum++;
                checkDownloadIsDoneAndDoFeedback();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
                Log.e("wu", "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e("wu", "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Integer percent: current 512 of total 2048 gives 25.
                long progress = current * 100 / total;
                EventBus.getDefault().post(new MessageEvent("down_percent" + item.id, String.valueOf(progress)));
                Log.e("wu", "onLoading: " + progress);
                // The item's current row position is looked up, since saves rebuild the list; it is
                // handed to the adapter together with the percent.
                int row = videoDownloadList.indexOf(item.getDetail());
                if (row >= 0)
                    adapter.setDownloadProgress(progress, row);
                adapter.notifyDataSetChanged();
            }
        });
    }

    // 检查下载是否完成，并做反馈
    void checkDownloadIsDoneAndDoFeedback() {
        // Only when every started download has ended is the bar hidden and both counters zeroed,
        // ready for the next batch.
        if (this.hasDownloadedNum == this.needDownloadCount) {
            this.video_download_ll.setVisibility(View.GONE);
            this.video_download_size_tv.setText("");
            this.needDownloadCount = 0;
            this.hasDownloadedNum = 0;
        }
    }

    // 重置列表数据
    void resetListRemoveDownloadRecords() {
        // Rebuilds the list from defaultList and drops every item with a stored record for the
        // current quality and audio flag.
        List<MediaRecordModel> records = PersonPre.getVideoDownloadRecords();
        List<VideoDetailDto> removeList = new ArrayList<>();
        this.videoDownloadList.clear();
        this.videoDownloadList.addAll(this.defaultList);
        for (int i = 0; i < this.videoDownloadList.size(); i++) {
            VideoDetailDto tmpModel = this.videoDownloadList.get(i);
            MediaRecordModel r = null;
            for (MediaRecordModel it : records) {
                if (tmpModel.getId().equals(it.getDetail().getId())
                        && it.sizeType == this.selectedSizeType
                        && it.isAudio == this.isAudio) {
                    r = it;
                    break;
                }
            }
            if (r != null) {
                removeList.add(tmpModel);
            }
        }
        this.videoDownloadList.removeAll(removeList);
        // adapter is null during the first call from onCreate, which runs before the adapter
        // exists.
        if (this.adapter != null)
            this.adapter.setData(this.videoDownloadList);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.video_definition_ll) {
            changeDefinitionSelect();
        } else if (id == R.id.video_download_ll) {
            if (hasDownloadedNum < needDownloadCount) {
                ToastUtil.showMessage(context, getString(R.string.wait_to_download));
            } else {
                // The toast shows at once; createDownloadRecords starts nothing for items already
                // recorded.
                ToastUtil.showMessage(context, getString(R.string.downloading));
                createDownloadRecords();
            }
        } else if (id == R.id.video_select_all_iv) {
            // Select-all is blocked during a batch for the same reason as row taps.
            if (hasDownloadedNum < needDownloadCount) {
                ToastUtil.showMessage(context, getString(R.string.wait_to_download));
            } else {
                // Flips the flag, then pushes it to the icon and the adapter before summing sizes,
                // so the total reflects the new selection.
                this.isSelectedAll = !this.isSelectedAll;
                this.setSelectedAllIcon();
                this.adapter.setSelectedAll(this.isSelectedAll);
                this.setVideoDownloadSizeText(); // 计算下载尺寸
            }
        }
    }

    @Override
    protected void onResume() {
        // In light mode the status bar is set to dark mode; in dark mode that is turned off.
        if (PersonPre.getDark() == false) {
            ImmerseModeUtils.openStatusBarDarkMode(this);
        } else {
            ImmerseModeUtils.closeStatusBarDarkMode(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the SkinManager registration and the AppManager entry made in onCreate.
        SkinManager.getInstance().unregister(this);
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }
}
