/*
 * Shows the saved media records of one series, taken either from download records or from play
 * history. The user can open an item, or switch to an edit mode to select items and delete them.
 * The start extras pick the source list and the series, and onCreate filters the stored list down
 * to that series into recordModelList, which feeds the adapter. Selection state lives in the
 * adapter, while isSelectedAll mirrors it for the select-all icon. Deleting removes the chosen
 * records from both the filtered list and the stored list, erases the downloaded files on the
 * download page, and writes the stored list back.
 */
package com.calmenia.biblevip.video.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.video.adapter.VideoManageAdapter;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class VideoManageActivity extends VideoBaseActivity implements View.OnClickListener {

    private TextView video_no_content_tv;

    /**
     * 编辑
     */
    private LinearLayout video_detail_navi_right_ll;

    /**
     * 取消
     */
    private TextView video_manage_cancel_tv;

    private LinearLayout video_manage_bottom_ll;


    /**
     * 全选
     */
    private ImageView video_select_all_iv;

    private RecyclerView video_manage_rv;

    /**
     * Holds the full stored list for the chosen source, not just this series; it is the list
     * written back after a delete, so records of other series survive.
     */
    private List<MediaRecordModel> personPreRecords;

    /**
     * Holds the records of this series only, in stored order; adapter positions index into this
     * list.
     */
    private List<MediaRecordModel> recordModelList;

    private VideoManageAdapter adapter;

    private boolean isDownload; //true-下载页 false-播放历史

    /**
     * The intent must carry a series, since onCreate calls the series getters directly; isDownload
     * picks between the download page and play history.
     */
    public static void start(Context context, SeriesDetailDto seriesDetailDto, boolean isDownload) {
        Intent intent = new Intent(context, VideoManageActivity.class);
        intent.putExtra("seriesDetailDto", seriesDetailDto);
        intent.putExtra("isDownload", isDownload);
        context.startActivity(intent);
    }

    private boolean isSelectedAll = false;

    private TextView video_delete_tv;

    private LinearLayout video_delete_ll;
    private SeriesDetailDto seriesDetailDto;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manage);
        SkinManager.getInstance().register(this);
        // When the extra is absent, the page falls back to the download page.
        isDownload = getIntent().getBooleanExtra("isDownload", true);
        context = this;
        if (isDownload) {
            personPreRecords = PersonPre.getVideoDownloadRecords();
        } else {
            personPreRecords = PersonPre.getVideoPlayRecords();
        }
        video_detail_navi_right_ll = findViewById(R.id.video_detail_navi_right_ll);
        video_manage_cancel_tv = findViewById(R.id.video_manage_cancel_tv);
        video_manage_bottom_ll = findViewById(R.id.video_manage_bottom_ll);
        video_select_all_iv = findViewById(R.id.video_select_all_iv);
        video_delete_tv = findViewById(R.id.video_delete_tv);
        video_delete_ll = findViewById(R.id.video_delete_ll);


        video_no_content_tv = findViewById(R.id.video_no_content_tv);
        video_no_content_tv.setText(getString(isDownload?R.string.no_download:R.string.no_record));


        findViewById(R.id.activity_back).setOnClickListener(this);
        video_select_all_iv.setOnClickListener(this);
        video_detail_navi_right_ll.setOnClickListener(this);
        video_manage_cancel_tv.setOnClickListener(this);
        video_delete_ll.setOnClickListener(this);

        seriesDetailDto = (SeriesDetailDto) getIntent().getSerializableExtra("seriesDetailDto");


        recordModelList = new ArrayList<>();
        // This must run after seriesDetailDto is read, because the filtering compares against its
        // id.
        getVideos();

        FirebaseUtils firebaseUtils = new FirebaseUtils(this);
        firebaseUtils.getBundle().putString("dataid", "" + seriesDetailDto.getId());
        firebaseUtils.getBundle().putString("title", "" + seriesDetailDto.getTitle());
        firebaseUtils.doLogEvent("page_video_items");

        // With no records, the adapter and list are never created. The edit, select-all and delete
        // handlers are only reachable once items exist, because showNoContent hides the edit
        // button that opens the bottom bar.
        if (recordModelList.size() == 0) {
            showNoContent();
        } else {
            video_select_all_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);

            TextView video_manage_title_tv = findViewById(R.id.video_manage_title_tv);
            video_manage_title_tv.setText(seriesDetailDto.getTitle());

            video_manage_rv = findViewById(R.id.video_manage_rv);
            adapter = new VideoManageAdapter(this, recordModelList, new VideoManageAdapter.OnItemListener() {
                @Override
                public void onClick(int position) {
                    // In edit mode a tap toggles that item's selection and refreshes the count,
                    // the select-all icon and the delete bar; outside edit mode it opens the
                    // detail page of that record.
                    if (adapter.isEdit()) {
                        // The returned flag becomes isSelectedAll, so the select-all icon follows
                        // individual taps.
                        boolean selected = adapter.setSelectedPositions(position);
                        video_delete_tv.setText("(" + adapter.getSelectedCount() + ")");
                        isSelectedAll = selected;
                        setSelectedAllIcon();
                        // The delete bar stays visible while at least one position is selected.
                        if (adapter.getSelectedPositions().contains(true)) {
                            video_delete_ll.setVisibility(View.VISIBLE);
                        } else {
                            video_delete_ll.setVisibility(View.GONE);
                        }
                    } else {
                        //跳转到视频详情页面
                        VideoDetailActivity.start(context, recordModelList.get(position));
                    }

                }
            });

            video_manage_rv.setAdapter(adapter);
            video_manage_rv.setLayoutManager(new LinearLayoutManager(this));

        }

    }


    void setSelectedAllIcon() {
        if (isSelectedAll) {
            video_select_all_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
        } else {
            video_select_all_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
        }
    }

    /**
     * A stored record is kept only when its seriesInfo id equals the opened series id, and the
     * order of the stored list is preserved.
     */
    void getVideos() {
        for (MediaRecordModel mediaRecordModel : personPreRecords) {
            if (mediaRecordModel.seriesInfo.getId() == seriesDetailDto.getId()) {
                recordModelList.add(mediaRecordModel);
            }

        }
    }

    /**
     * 删除选中项的本地文件（下载页）和对应的记录
     */
    void deleteFilesAndRecords() {
        // The selection flags run parallel to recordModelList, so index i in one names the record
        // at index i in the other.
        List<Boolean> selectedPositions = adapter.getSelectedPositions();
        List<MediaRecordModel> mediaRecordModels = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.get(i)) {
                MediaRecordModel mediaRecordModel = recordModelList.get(i);
                if (isDownload) {
                    // The file path is built from the record fields. For example, a record with id
                    // 42 and isAudio true maps to videoSave + "/" + sizeType + "/42.mp3", and a
                    // video record maps to the same path ending in ".mp4".
                    DownloadUtils.deleteFile(DownloadUtils.videoSave + "/" + mediaRecordModel.sizeType + "/" + mediaRecordModel.id + (mediaRecordModel.isAudio ? ".mp3" : ".mp4"));
                }
                mediaRecordModels.add(mediaRecordModel);
            }
        }
        // Records are removed only after the loop, so the indices stay aligned with the selection
        // flags while scanning.
        recordModelList.removeAll(mediaRecordModels);
        // These are the same objects that getVideos copied out of personPreRecords, so they are
        // also found and removed from the full stored list.
        personPreRecords.removeAll(mediaRecordModels);
        // Saving the full list, not the filtered one, keeps the records of other series intact.
        if (isDownload) {
            PersonPre.saveVideoDownloadRecords(personPreRecords);
        } else {
            PersonPre.saveVideoPlayRecords(personPreRecords);
        }

    }


    void showNoContent() {
        video_no_content_tv.setVisibility(View.VISIBLE);
        // the list view is only looked up when there are records
        if (video_manage_rv != null) {
            video_manage_rv.setVisibility(View.GONE);
        }
        video_detail_navi_right_ll.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.video_manage_cancel_tv) {
            // Leaving edit mode restores the edit button, hides the bottom bar, and clears every
            // selection and the count text.
            video_detail_navi_right_ll.setVisibility(View.VISIBLE);
            video_manage_cancel_tv.setVisibility(View.GONE);
            video_manage_bottom_ll.setVisibility(View.GONE);
            adapter.setEdit(false);
            isSelectedAll = false;
            setSelectedAllIcon();
            adapter.setSelectedAll(isSelectedAll);
            video_delete_tv.setText("");
        } else if (id == R.id.video_detail_navi_right_ll) {
            video_detail_navi_right_ll.setVisibility(View.GONE);
            video_manage_cancel_tv.setVisibility(View.VISIBLE);
            video_manage_bottom_ll.setVisibility(View.VISIBLE);
            adapter.setEdit(true);
        } else if (id == R.id.video_select_all_iv) {
            // Select-all flips every position in the adapter at once. The count text and delete
            // bar are shown only when everything is selected, and are cleared otherwise.
            isSelectedAll = !isSelectedAll;
            setSelectedAllIcon();
            adapter.setSelectedAll(isSelectedAll);
            if (isSelectedAll) {
                video_delete_ll.setVisibility(View.VISIBLE);
                video_delete_tv.setText("(" + adapter.getSelectedCount() + ")");
            } else {
                video_delete_ll.setVisibility(View.GONE);
                video_delete_tv.setText("");
            }
        } else if (id == R.id.video_delete_ll) {
            DialogHelper.showEasyDialog(this, getString(isDownload ? R.string.confirm_delete_video : R.string.confirm_delete_play_record), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Selection is checked again when the dialog is confirmed; with nothing
                    // selected, only a hint is shown.
                    if (adapter.getSelectedPositions().contains(true)) {
                        // Captures whether everything was selected before the flag is reset, so
                        // the page closes after the whole list for this series has been deleted.
                        boolean tag = isSelectedAll;
                        //删除文件操作
                        deleteFilesAndRecords();
                        isSelectedAll = false;
                        setSelectedAllIcon();
                        // The adapter is refreshed from the pruned list and returned to normal
                        // mode, along with the header and bottom bar.
                        adapter.setData(recordModelList);
                        adapter.setEdit(false);
                        video_detail_navi_right_ll.setVisibility(View.VISIBLE);
                        video_manage_cancel_tv.setVisibility(View.GONE);
                        video_manage_bottom_ll.setVisibility(View.GONE);
                        video_delete_tv.setText("");
                        // An emptied list switches the page to the empty-state view.
                        if (recordModelList.size() == 0) showNoContent();
                        if (tag) finish();
                    } else {
                        ToastUtil.showMessage(context, getString(R.string.select_delete_content));
                    }
                }
            });
        }

    }


}
