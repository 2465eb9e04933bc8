/*
 * Shows the beats for one verse of the chapter open in the host BibleBeatsActivity as a ListView.
 * On setup it reads the stored record for the activity's book and chapter and for this fragment's
 * verse number. It puts any summary in a header, then parses the JSON content into flat rows and
 * looks up the text of every linked verse through the activity's read DAO. The adapter holds the
 * rows, the looked-up verses and which rows are open. Link clicks and the expand-all paths keep
 * the activity's openAll button text and icon in step with that state. initWidget must run before
 * openAll, hasOpen or the getters, because they use the adapter it creates.
 */
package com.calmenia.biblevip.home.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.adapter.BibleBeatsAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BeatsContentDto;
import com.calmenia.httplib.dto.BeatsLinkDto;
import com.calmenia.httplib.dto.BeatsListDto;
import com.calmenia.httplib.dto.BibleBeatsDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_bible_beats)
public class BibleBeatsFragment extends BaseFragment {
    @ViewInject(value = R.id.beats_list)
    ListView beatsList;
    private BibleBeatsActivity activity;
    private BibleBeatsDto bibleBeatsDto;
    private BibleBeatsAdapter bibleBeatsAdapter;
    private Gson gson;
    /**
     * Verse number taken from the fragment arguments. It is used both to load the record and to
     * decide which fragment openAll(position) acts on.
     */
    private int verseId;


    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        gson = new Gson();
        activity = (BibleBeatsActivity) getActivity();

        // Without arguments, verseId stays 0, and the record for verse 0 is requested.
        if(getArguments()!=null){
            verseId = getArguments().getInt("BIBLE_VIPsearch_page_position");
        }

        beatsList.setDivider(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        beatsList.setDividerHeight(DensityUtil.dip2px(0.6f));
        bibleBeatsDto = activity.getBibleBeatsDao().getBibleBeats( activity.getBookId(), activity.getChapterId(),verseId);
        // The header is added only when the record exists and its summary is non-empty. It is
        // added before setAdapter is called below, which older ListView versions require.
        if(bibleBeatsDto!=null&&!TextUtils.isEmpty(bibleBeatsDto.getSummary())){
            View headView = LayoutInflater.from(getContext()).inflate(R.layout.header_bible_beats, null);
            TextView tvSummary = headView.findViewById(R.id.beats_summary);
            tvSummary.setText(bibleBeatsDto.getSummary());
            if(activity.getTypeface()!=null){
                tvSummary.setTypeface(activity.getTypeface());
            }
            tvSummary.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            tvSummary.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            beatsList.addHeaderView(headView);
        }



        bibleBeatsAdapter = new BibleBeatsAdapter(getContext(),activity.getBibleItemDto(),activity.getTypeface());
        // A link click toggles that row through addSelect. The activity's button then shows
        // retract with the close drawable when every row is open, and expand with the open
        // drawable otherwise.
        bibleBeatsAdapter.setOnLinkClick(new BibleBeatsAdapter.OnLinkClick() {
            @Override
            public void onLinkClick(int position) {
                bibleBeatsAdapter.addSelect(position);
                if (bibleBeatsAdapter.isAllOpen()) {
                    activity.openAll.setText(getString(R.string.retract));
                    activity. openAll.setCompoundDrawables(null, activity.close, null, null);
                } else {
                    activity.openAll.setText(getString(R.string.expand));
                    activity.openAll.setCompoundDrawables(null, activity.open, null, null);
                }
            }

            @Override
            public void onLinkTextClick(int position, String text) {
                // The adapter item is cast to BeatsListDto and passed, with the clicked text, to
                // the activity's clickToShow.
                activity.clickToShow(bibleBeatsAdapter.getValue(position),text);
            }
        });
        beatsList.setAdapter(bibleBeatsAdapter);

        // Parsing runs only when there is content; otherwise the adapter keeps an empty list.
        if(bibleBeatsDto!=null&&!TextUtils.isEmpty(bibleBeatsDto.getContent())) {
            initData();
        }
    }

    private void initData() {
        try {
            // Each content entry is flattened into rows. An entry whose getL JSON holds N links
            // gives N rows, and each row carries one link's getB, getC and getVs. An entry with
            // empty getL or an empty link array gives a single row with no link fields. All rows
            // of entry i share id i, title and comment, so two links in entry 0 and none in entry
            // 1 give ids 0, 0, 1.
            List<BeatsContentDto> tempList = new ArrayList<>(Arrays.asList(gson.fromJson(bibleBeatsDto.getContent(), BeatsContentDto[].class)));
            List<BeatsListDto> dataList = new ArrayList<>();


            for (int i = 0; i < tempList.size(); i++) {
                if(!TextUtils.isEmpty(tempList.get(i).getL())) {
                    List<BeatsLinkDto> linkDtoList = new ArrayList<>(Arrays.asList(gson.fromJson(tempList.get(i).getL(), BeatsLinkDto[].class)));
                    if (!linkDtoList.isEmpty()) {
                        for (int j = 0; j < linkDtoList.size(); j++) {
                            BeatsListDto beatsListDto = new BeatsListDto();
                            beatsListDto.setId(i);
                            beatsListDto.setTitle(tempList.get(i).getT());
                            beatsListDto.setComment(tempList.get(i).getC());
                            beatsListDto.setB(linkDtoList.get(j).getB());
                            beatsListDto.setC(linkDtoList.get(j).getC());
                            beatsListDto.setVs(linkDtoList.get(j).getVs());
                            dataList.add(beatsListDto);
                        }
                    } else {
                        BeatsListDto beatsListDto = new BeatsListDto();
                        beatsListDto.setId(i);
                        beatsListDto.setTitle(tempList.get(i).getT());
                        beatsListDto.setComment(tempList.get(i).getC());
                        dataList.add(beatsListDto);
                    }
                }else{
                    BeatsListDto beatsListDto = new BeatsListDto();
                    beatsListDto.setId(i);
                    beatsListDto.setTitle(tempList.get(i).getT());
                    beatsListDto.setComment(tempList.get(i).getC());
                    dataList.add(beatsListDto);
                }
            }


            // Builds a de-duplicated list of verse keys for every linked verse, so one getManyData
            // call fetches them all.
            List<String> searchVerses = new ArrayList<>();
            for (BeatsListDto dto : dataList) {

                // Rows whose getB is not positive have no link and add no keys.
                if (dto.getB() > 0) {
                    for (Integer verseId : verseIds(dto.getVs())) {
                        if (!searchVerses.contains(getVerseKey(dto.getB(), dto.getC(), verseId))) {
                            searchVerses.add(getVerseKey(dto.getB(), dto.getC(), verseId));
                        }
                    }
                }
            }
            // The lookup runs only when at least one key exists. The verses map it returns goes to
            // the adapter through setDataList before the rows are set.
            if (!searchVerses.isEmpty()) {
              Map<String, VersesDto> newData= activity.getBibleReadDao().getManyData(PersonPre.getReadingBibleId(), searchVerses);
                bibleBeatsAdapter.setDataList(newData);
            }
            bibleBeatsAdapter.setList(dataList);
            // After loading, every row is opened, and the activity's button is switched to retract
            // with the close drawable to match.
            bibleBeatsAdapter.openAll();  activity.openAll.setText(getString(R.string.retract));
            activity.openAll. setCompoundDrawables(null, activity.close, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are book, chapter and verse joined by underscores and wrapped in single quotes: b=1,
     * c=2, verse 3 gives '1_2_3'.
     */
    private String getVerseKey(int b, int c, int verseId) {
        return "'" + b + "_" + c + "_" + verseId + "'";
    }

    /**
     * Opens all rows only when position equals this fragment's verseId. Any other position changes
     * nothing but still returns the adapter's current all-open state.
     */
    public boolean openAll(int position) {
        if(position==verseId) {
            bibleBeatsAdapter.openAll();
        }
        return bibleBeatsAdapter.isAllOpen();
    }

    /**
     * Reports the same all-open state as openAll without changing it.
     */
    public boolean hasOpen(){
        return bibleBeatsAdapter.isAllOpen();
    }

    // Expands a verse spec such as "1,3-5" into single verse numbers
    private List<Integer> verseIds(String vs) {
        // The order of the list follows the spec, and nothing is de-duplicated here.
        List<Integer> verseIds = new ArrayList<>();
        // A spec with neither a comma nor a hyphen is parsed as one number.
        if (vs.contains(",") || vs.contains("-")) {
            String[] temp = vs.split(",");
            for (int i = 0; i < temp.length; i++) {
                if (temp[i].contains("-")) {
                    // A range adds every verse from start to end inclusive, so "3-5" adds 3, 4 and
                    // 5. A reversed range such as "5-3" adds nothing.
                    int start = Integer.parseInt(temp[i].split("-")[0]);
                    int end = Integer.parseInt(temp[i].split("-")[1]);
                    for (int j = start; j <= end; j++) {
                        verseIds.add(j);
                    }
                } else {
                    verseIds.add(Integer.valueOf(temp[i]));
                }
            }
        } else {
            // Single verse, so "7" gives [7]. A non-numeric or null spec throws to the caller.
            verseIds.add(Integer.parseInt(vs));
        }
        return verseIds;
    }

    /**
     * Exposes the adapter's rows and looked-up verses to callers such as the activity.
     */
    public List<BeatsListDto> getBeatsListDto(){
        return bibleBeatsAdapter.getmDataList();
    }

    public Map<String , VersesDto> getVerseS(){
        return bibleBeatsAdapter.getVerseS();
    }

    public int getVerseId() {
        return verseId;
    }
}
