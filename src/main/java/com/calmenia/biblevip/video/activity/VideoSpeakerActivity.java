/*
 * Lists video speakers grouped by initial letter, with a letter index bar that scrolls the list
 * and a leading "#" group of recently opened speakers. getData fetches the speakers, buckets them
 * into a sorted map keyed by letter, and hands the map to the adapter and its keys to the index
 * bar. Tapping a speaker opens its series page and moves it to the front of the stored recent
 * list. onResume refreshes the "#" group once the first load has finished.
 */
package com.calmenia.biblevip.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.video.adapter.VideoSpeakerAzAdapter;
import com.calmenia.biblevip.video.view.DropView;
import com.calmenia.biblevip.video.view.IndexView;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.video.VideoSpeakerDto;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.http.RequestParams;

public class VideoSpeakerActivity extends VideoBaseActivity implements View.OnClickListener, IndexView.OnWordsChangeListener {

    private VideoSpeakerAzAdapter adapter;
    private IndexView letter_list;
    private Context context;
    private Gson gson;
    /**
     * TreeMap keeps its keys in natural string order; "#" sorts before digits and letters, so the
     * recent group comes first.
     */
    private TreeMap<String, List<VideoSpeakerDto>> map;
    /**
     * This is set only after a successful fetch, so onResume does nothing until the index bar and
     * the adapter map have been filled.
     */
    private boolean isFirstLoad=false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoSpeakerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        gson = new Gson();
        map = new TreeMap<>();
        setContentView(R.layout.activity_video_speaker);
        findViewById(R.id.activity_back).setOnClickListener(this);

        letter_list = findViewById(R.id.letter_list);
        DropView drop_view = findViewById(R.id.drop_view);

        letter_list.setDropView(drop_view);
        letter_list.setOnWordsChangeListener(this);

        RecyclerView video_speaker_first_rv = findViewById(R.id.video_speaker_first_rv);

        linearLayoutManager = new LinearLayoutManager(this);
        video_speaker_first_rv.setLayoutManager(linearLayoutManager);
        adapter = new VideoSpeakerAzAdapter(this, new VideoSpeakerAzAdapter.OnItemListener() {
            @Override
            public void onItemClick(VideoSpeakerDto dto) {
                SeriesDetailActivity.start(context, dto.getNickname(), "", dto.getNickname(), 1);
                // Any stored entry with the same id is removed first, so each speaker appears once
                // before being re-added at the front.
                List<VideoSpeakerDto> videoSpeakerRecords = PersonPre.getVideoSpeakerRecords();
                for (VideoSpeakerDto videoSpeakerRecord:videoSpeakerRecords) {
                    if(dto.getId()==videoSpeakerRecord.getId()){
                        videoSpeakerRecords.remove(videoSpeakerRecord);
                        break;
                    }
                }
                videoSpeakerRecords.add(0,dto);
                // Caps the recent list at 12: adding a 13th speaker drops the last, oldest entry.
                if(videoSpeakerRecords.size()>12) {
                    videoSpeakerRecords.remove(videoSpeakerRecords.size()-1);
                }
                PersonPre.saveVideoSpeakerRecords(videoSpeakerRecords);
            }

        });
        video_speaker_first_rv.setAdapter(adapter);

        getData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_back) {
            finish();
        }
    }

    /**
     * Kept as a field so that wordsChange can scroll the same layout manager that was given to the
     * list.
     */
    LinearLayoutManager linearLayoutManager;

    @Override
    public void wordsChange(String words) {
        // The adapter resolves the first row of the chosen letter's group, and an offset of 0
        // places that row at the top of the list.
        int position = adapter.getFirstWordListPosition(words);
        linearLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFirstLoad) {
            List<VideoSpeakerDto> videoSpeakerRecords = PersonPre.getVideoSpeakerRecords();
            if (videoSpeakerRecords.size() > 0) {
                List<String> words = letter_list.getWords();
                // The "#" index entry is added only if it is not already first, so repeated
                // resumes don't stack duplicates.
                if(!words.get(0).equals("#")){
                    words.add(0, "#");
                    letter_list.setWords(words);
                }

                Map<String, List<VideoSpeakerDto>> map = adapter.getMap();
                // Replaces the "#" group with the current stored records, so it reflects speakers
                // opened since the page was built.
                map.put("#",videoSpeakerRecords);
                adapter.setMap(map);
            }
        }
    }

    void getData() {
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getSpeakers);
        UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                isFirstLoad=true;

                List<String> list = new ArrayList<>( );
                List<VideoSpeakerDto> videoSpeakerRecords = PersonPre.getVideoSpeakerRecords();
                // Recent speakers are added before the server data, so the "#" group exists only
                // when records are stored.
                if (videoSpeakerRecords.size() > 0)
                    map.put("#", videoSpeakerRecords);

                Type type = new TypeToken<VideoCommonResponse<List<VideoSpeakerDto>>>() {
                }.getType();
                VideoCommonResponse<List<VideoSpeakerDto>> listVideoCommonResponse = gson.fromJson(result, type);
                // Response data is bucketed only when it is present as an ArrayList; otherwise the
                // map holds just the "#" group, if any.
                if (listVideoCommonResponse.getData() != null && listVideoCommonResponse.getData() instanceof ArrayList) {
                    List<VideoSpeakerDto> listData = listVideoCommonResponse.getData();
                    for (VideoSpeakerDto dto : listData) {
                        // A bucket is created the first time a letter is seen, and server order is
                        // kept within each bucket.
                        if (!map.containsKey(dto.getLetter())) {
                            map.put(dto.getLetter(), new ArrayList<>());
                        }
                        map.get(dto.getLetter()).add(dto);
                    }
                }
                Log.e("DevTag:",map.toString());
                // The index words come from the map keys in sorted order, so the index bar and the
                // list groups line up.
                for (String letter : map.keySet()) {
                    list.add(letter);
                }
                adapter.setMap(map);
                letter_list.setWords(list);
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
            }
        });
    }
}
