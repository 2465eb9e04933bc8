/*
 * Turns reading-plan ranges (book, chapter and verse bounds) into one PlanReadDto per chapter,
 * then builds audio playlist entries and text-to-speech items from those chapter entries. JSON
 * from the String constructors goes through initData into planItemDtos, and doFbToPlan expands it
 * into readDtoList. getSongInfoList and getTTSData then walk readDtoList, so they need either the
 * list constructor or an earlier doFbToPlan call. bibleId picks the translation for verse lookups,
 * and the text field collects displayed text for the 5000-character check until cleanText or
 * setBibleId clears it.
 */
package com.calmenia.biblevip.bibletools;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.SongInfo;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BibleDataTools {

    /**
     * Parsed plan ranges; stays null when the list constructor is used.
     */
    List<PlanItemDto> planItemDtos;
    List<PlanReadDto> readDtoList;
    /**
     * Running index stamped on each PlanReadDto; it keeps counting across all plan items and is
     * reset only in initReadData.
     */
    int readPosition;

    BaseBibleActivity mContext;
    Gson gson;
    BibleReadDao bibleReadDao;
    BibleNumTools numTools;
    String bibleId;

    /**
     * Changing translation also clears the accumulated text used by checkReadTexts5000.
     */
    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
        cleanText();
    }

    /**
     * No JSON here, so planItemDtos stays null and doFbToPlan would replace the given list with an
     * empty one.
     */
    public BibleDataTools(BaseBibleActivity mContext, List<PlanReadDto> readDtoList) {
        this.mContext = mContext;
        this.readDtoList = readDtoList;
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        numTools = new BibleNumTools();
        initBlid();
    }

    public BibleDataTools(BaseBibleActivity mContext, String json) {
        this.mContext = mContext;
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        numTools = new BibleNumTools();
        // bibleId is set from the first downloaded translation before the JSON is parsed.
        initBlid();
        initData(json);
    }

    /**
     * Uses the caller's translation instead of the first downloaded one.
     */
    public BibleDataTools(BaseBibleActivity mContext, String json, String bibleId) {
        this.mContext = mContext;
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        numTools = new BibleNumTools();
        this.bibleId = bibleId;
        initData(json);
    }

    private void initBlid() {
        bibleId = new BibleTranslateDataTools().getDownList().get(0).getId();
    }

    private void initData(String json) {
        planItemDtos = gson.fromJson(json, new TypeToken<List<PlanItemDto>>() {
        }.getType());
    }

    /**
     * Rebuilds readDtoList from scratch, so positions start at 0 each time; null or empty plan
     * data yields an empty list, not null.
     */
    private void initReadData() {//普通的json数据，先要转换为planReadDto格式
        readDtoList = new ArrayList<>();
        readPosition = 0;
        if (planItemDtos == null || planItemDtos.isEmpty())
            return;
        for (PlanItemDto pitemDto : planItemDtos) {
            List<PlanReadDto> subReads = onfbToPlan(pitemDto);
            readDtoList.addAll(subReads);
        }
    }

    public List<PlanReadDto> doFbToPlan() {//item 转成00 01 02 。。。
        initReadData();
        return readDtoList;
    }

    /**
     * Expands one plan range into chapter entries ordered by book, then chapter.
     */
    private List<PlanReadDto> onfbToPlan(PlanItemDto pitemDto) {
        List<PlanReadDto> planReadDtos = new ArrayList<>();
        Map<String, ArrayList<Integer>> map = getPlanMap(pitemDto);

        List<Map.Entry<String, ArrayList<Integer>>> list_Data = new ArrayList<Map.Entry<String, ArrayList<Integer>>>(map.entrySet());
        Collections.sort(list_Data, new Comparator<Map.Entry<String, ArrayList<Integer>>>() {
            public int compare(Map.Entry<String, ArrayList<Integer>> o1, Map.Entry<String, ArrayList<Integer>> o2) {
                // Keys look like "43_003"; replacing "_" gives "430003" and "5_010" gives "50010",
                // so numeric order is book order and then chapter order. This holds while chapters
                // stay under 1000.
                String s1 = o1.getKey().replace("_", "0");
                String s2 = o2.getKey().replace("_", "0");
                int result = Integer.parseInt(s1) - Integer.parseInt(s2);
                if (result > 0)
                    return 1;
                else if (result < 0)
                    return -1;
                else
                    return 0;
            }
        });


        Iterator<Map.Entry<String, ArrayList<Integer>>> iter = list_Data.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<Integer>> entry = iter.next();
            String key = entry.getKey();
            ArrayList<Integer> value = entry.getValue();
            // Parsing "003" yields 3, so the zero padding drops out here.
            String[] ksplit = key.split("_");
            int b = Integer.parseInt(ksplit[0]);
            int c = Integer.parseInt(ksplit[1]);
            PlanReadDto planReadDto = new PlanReadDto();
            planReadDto.setReadPosition(readPosition);
            planReadDto.setBookId(b);
            planReadDto.setChapterId(c);
            planReadDto.setVerseIds(value);
            planReadDto.setVerseNum(value.size());
            planReadDtos.add(planReadDto);
            readPosition++;
        }
        return planReadDtos;
    }

    /**
     * Collects the selected verse numbers per chapter for the range fb:fc:fv to tb:tc:tv.
     */
    private Map<String, ArrayList<Integer>> getPlanMap(PlanItemDto pitemDto) {
        int fb = pitemDto.getFb();
        int tb = pitemDto.getTb();
        int fc = pitemDto.getFc();
        int tc = pitemDto.getTc();
        int fv = pitemDto.getFv();
        int tv = pitemDto.getTv();
        // A start verse of 0 means the range starts at the first verse.
        if (fv == 0)
            fv = 1;
        // A missing or negative end verse acts as no upper limit.
        if (tv <= 0)
            tv = 99999;
        List<VersesDto> versesDtoList = bibleReadDao.getPlanVerses(bibleId, fb, tb, fc, tc);
        //键为 书号_三位章号，值为该章中选中的节号
        Map<String, ArrayList<Integer>> map = new HashMap();
        for (int i = 0; i < versesDtoList.size(); i++) {
            VersesDto versesDto = versesDtoList.get(i);
            int bid = versesDto.getBid();
            int cid = versesDto.getCid();
            int vid = versesDto.getId();
            String k;
            if (cid < 10)
                k = bid + "_" + "00" + cid;
            else if (cid < 100)
                k = bid + "_" + "0" + cid;
            else
                k = bid + "_" + cid;
            ArrayList<Integer> verseIds = map.get(k);
            if (verseIds == null)
                verseIds = new ArrayList<>();
            // Within one chapter both bounds apply, e.g. fv=3 and tv=7 keep verses 3 to 7.
            if (fb == tb && fc == tc) {//只有书和章节同时是这时候,才表示不需要顾忌夸书或者是章节
                if (vid >= fv && vid <= tv)
                    verseIds.add(vid);
            } else {
                // In the first chapter only the lower bound applies, in the last only the upper,
                // and chapters in between keep every verse.
                if (bid == fb && cid == fc) {
                    if (vid >= fv)
                        verseIds.add(vid);
                } else if (bid == tb && cid == tc) {
                    if (vid <= tv)
                        verseIds.add(vid);
                } else {
                    verseIds.add(vid);
                }
            }
            //准备赋值给map
            map.put(k, verseIds);
        }
        return map;
    }

    /**
     * Returns true once the selected verses exceed 5000 units: characters when the translation's
     * language is Chinese, otherwise the estimate from getWord. It stops at the first verse that
     * crosses the limit.
     */
    public boolean checkReadTextD5000(String bible_id, List<PlanReadDto> planReadDtoList) {
        String longText = "";
        for (PlanReadDto planReadDto : planReadDtoList) {
            ArrayList<Integer> verses = planReadDto.getVerseIds();
            for (int i = 0; i < verses.size(); i++) {
                int position = verses.get(i);
                longText += bibleReadDao.getContents(bible_id, planReadDto.getBookId(), planReadDto.getChapterId(), position);
                if (JudgeUtils.isChinese(bibleReadDao.getBibleSum(bible_id).getLanguage())) {
                    if (longText.length() > 5000)
                        return true;
                } else {
                    if (getWord(longText) > 5000)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts spaces plus sentence ends. "Go. Now!" gives 3, and "Wait..." gives 1 because a
     * terminator right after another is skipped.
     */
    private int getWord(String longText) {
        int i = 0;
        for (int j = 0; j < longText.length(); j++) {
            char temp = longText.charAt(j);
            if (temp == ' ')
                i++;
            if (temp == '.' || temp == '!' || temp == '?')
                if (j > 0)
                    if (longText.charAt(j - 1) != '.' && longText.charAt(j - 1) != '?' && longText.charAt(j - 1) != '!')
                        i++;
        }
        return i;
    }

    /**
     * Builds one track per selected verse; requires readDtoList to be set.
     */
    public List<SongInfo> getSongInfoList(VerseVoiceDto dto) {
        List<String> bookNames = new ArrayList<>();
        bookNames.addAll(bibleReadDao.getAllBookNameMin(bibleId));
        List<SongInfo> songInfos = new ArrayList<>();
        for (int i = 0; i < readDtoList.size(); i++) {
            PlanReadDto planReadDto = readDtoList.get(i);
            List<String> verses = bibleReadDao.getChapterContents(bibleId, planReadDto.getBookId(), planReadDto.getChapterId());
            ArrayList<Integer> verseIds = planReadDto.getVerseIds();
            for (int j = 0; j < verseIds.size(); j++) {
                SongInfo songInfo = new SongInfo();
                // Id is "entry index_verse number", e.g. "2_15".
                songInfo.setSongId(i + "_" + planReadDto.getVerseIds().get(j));
                songInfo.setSongUrl(NumSetUtils.getContrastVoiceUrl(dto.getAid(), dto.getIndex(), planReadDto.getBookId(), planReadDto.getChapterId(), planReadDto.getVerseIds().get(j)));
                // Book names are indexed from 0, while book ids start at 1.
                songInfo.setSongName(bookNames.get(planReadDto.getBookId() - 1) + " " + planReadDto.getChapterId() + ":" + planReadDto.getVerseIds().get(j));
                songInfo.setArtist(dto.getAname());
                songInfo.setFavorites(i);//传递的是planreaddto的position
                songInfo.setPlayCount(j);//传递的是verseId的position
                // Verses whose stored text is "-" have no content and get no track.
                if (!"-".equals(verses.get(verseIds.get(j) - 1))) {
                    songInfos.add(songInfo);
                }
            }
        }
        return songInfos;
    }

    public String changeChapter(int c) {
        if (c == 0)
            return mContext.getString(R.string.introduce);
        else
            return mContext.getString(R.string.chapter_name, c);
    }

    boolean isNc;

    /**
     * Also sets isNc, which getAESText reads, so this call must come before any getAESText use.
     */
    public List<SpeechSynthesizeBag> getTTSData(String bibleId) {
        isNc = bibleReadDao.isNc(bibleId);
        List<SpeechSynthesizeBag> bags = new ArrayList<>();
        for (int i = 0; i < readDtoList.size(); i++) {
            PlanReadDto planReadDto = readDtoList.get(i);
            List<String> verses = bibleReadDao.getChapterContents(bibleId, planReadDto.getBookId(), planReadDto.getChapterId());
            ArrayList<Integer> verseIds = planReadDto.getVerseIds();
            for (int j = 0; j < verseIds.size(); j++) {
                SpeechSynthesizeBag ttsBag = new SpeechSynthesizeBag();
                // Verse numbers are 1-based, so verse 1 is list index 0; numbers beyond the
                // chapter's length are skipped.
                int verseIndex = verseIds.get(j) - 1;
                if (verseIndex < verses.size()) {
                    String text = verses.get(verseIndex);
                    ttsBag.setText(getAESText(text));
                    // Id is "entry index_verse number_position in entry", e.g. "0_12_3".
                    ttsBag.setUtteranceId(i + "_" + planReadDto.getVerseIds().get(j) + "_" + j);
                    //圣经中有些没有内容，用“-”代替。这个是没有内容的，不用加入进来
                    if (!"-".equals(text))
                        bags.add(ttsBag);
                }
            }
        }
        return bags;
    }

    private String getAESText(String text) {
        if (isNc)
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        else
            return TextChangeUtils.changeGodText(text);
    }

    /**
     * Accumulated display text for checkReadTexts5000.
     */
    String text = "";

    /**
     * Appends text1 only if it is not already contained, then hides the view once the total passes
     * 5000 characters; it never shows the view again.
     */
    public void checkReadTexts5000(TextView readRealPlace, String text1) {
        if (text.indexOf(text1) == -1)
            text += text1;
        if (text.length() > 5000) {
            readRealPlace.setVisibility(View.GONE);
        }
    }

    public void cleanText() {
        text = "";
    }
}
