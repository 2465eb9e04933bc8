/*
 * Lists the distinct video series found in the stored download records or play records, chosen by
 * the isDownload extra. Tapping a series opens VideoManageActivity with the same flag. onResume
 * clears and rebuilds the list from PersonPre each time the screen comes to the front, then hands
 * it to the adapter, so changes made in the manage screen appear on return.
 */
package com.calmenia.biblevip.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.video.adapter.SeriesManageAdapter;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.httplib.dto.video.SeriesDetailDto;

import java.util.ArrayList;
import java.util.List;

public class SeriesManageActivity extends VideoBaseActivity implements View.OnClickListener {

    public static void start(Context context, boolean isDownload) {
        Intent starter = new Intent(context, SeriesManageActivity.class);
        starter.putExtra("isDownload", isDownload);
        context.startActivity(starter);
    }

    private SeriesManageAdapter adapter;
    private ListView video_manage_lv;
    private TextView video_no_content_tv;

    private boolean isDownload;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A missing extra means download mode, which also picks the title and the empty-state
        // text.
        isDownload = getIntent().getBooleanExtra("isDownload", true);
        setContentView(R.layout.activity_series_download);
        ((TextView) findViewById(R.id.series_manage_tv)).setText(getString(isDownload ? R.string.load_manager : R.string.video_play_manage));
        seriesDetailDtos = new ArrayList<>();
        video_manage_lv = ((ListView) findViewById(R.id.video_manage_lv));
        // The adapter holds the seriesDetailDtos list that onResume clears and refills, and the
        // click handler reads the tapped row from that same list.
        adapter = new SeriesManageAdapter(this, seriesDetailDtos);
        video_manage_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (Tools.isButtonDubleClick500()){
                    return;
                }
                SeriesDetailDto seriesDetailDto = seriesDetailDtos.get(i);
                VideoManageActivity.start(context, seriesDetailDto, isDownload);
            }
        });
        video_manage_lv.setAdapter(adapter);
        findViewById(R.id.activity_back).setOnClickListener(this);
        video_no_content_tv = ((TextView) findViewById(R.id.video_no_content_tv));
        video_no_content_tv.setText(getString(isDownload ? R.string.no_download : R.string.no_record));
    }

    List<SeriesDetailDto> seriesDetailDtos;

    /**
     * 获取专辑
     */
    private void getSeries() {
        List<MediaRecordModel> downloadRecords;
        if (isDownload) {
            downloadRecords = PersonPre.getVideoDownloadRecords();

        } else {
            downloadRecords = PersonPre.getVideoPlayRecords();
        }
        // Keeps one entry per series id, in record order: a record's series is added only when
        // flag stays 0, meaning no earlier entry shares its id. Records in series 7, 7, 9 yield
        // [7, 9].
        for (MediaRecordModel recordModel : downloadRecords) {

            int flag = 0;
            for (SeriesDetailDto dto : seriesDetailDtos) {
                if (recordModel.seriesInfo.getId() == dto.getId()) {
                    flag++;
                }
            }
            if (flag == 0) {
                seriesDetailDtos.add(recordModel.seriesInfo);
            }
        }
        // The empty check counts raw records rather than the deduplicated list. Both are empty
        // together, since any record adds at least one series.
        if (downloadRecords.size() == 0) {
            video_no_content_tv.setVisibility(View.VISIBLE);
            video_manage_lv.setVisibility(View.GONE);
        } else {
            video_manage_lv.setVisibility(View.VISIBLE);
            video_no_content_tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_back) {
            finish();
        }
    }

    /**
     * Clearing first matters because getSeries only appends; without it, series whose records were
     * removed would stay listed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        seriesDetailDtos.clear();
        getSeries();
        adapter.setData(seriesDetailDtos);
    }
}
