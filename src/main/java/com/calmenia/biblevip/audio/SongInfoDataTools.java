/*
 * Builds StarrySky playlists from reading-plan entries, using verse audio metadata cached as JSON.
 * The constructor loads the full voice list from that cache. setSelectBibleId must then be called:
 * it sets the translation, filters the voices for it and picks playingData. getSongInfoList uses
 * playingData for every track's URL and artist, so isHaveAudio should return true before a list is
 * built.
 */
package com.calmenia.biblevip.audio;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.SongInfo;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.VerseVoiceDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongInfoDataTools {
    /**
     * Used here only to resolve string resources for chapter labels and the alto entries.
     */
    BaseBibleActivity activity;

    private List<VerseVoiceDto> voiceAllList;//所有声音数据
    private List<VerseVoiceDto> allVoiceData;//选择界面的声音数据
    String bibleId;//选择的翻译

    BibleReadDao bibleReadDao;

    public SongInfoDataTools(BaseBibleActivity activity) {
        this.activity = activity;
        bibleReadDao = new BibleReadDao();
        init();
    }

    private void init() {
        voiceAllList = new ArrayList<>();
        allVoiceData = new ArrayList<>();
        // A version of -1 marks the cache as unusable; a missing file and an unparsable one both
        // reset it to -1, so later checks treat the cache as absent.
        if (PersonPre.getVerseVoiceListVersion() != -1) {//如果已经下载过了语音列表缓存
            File f = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!f.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1);
            } else {
                String data = FileUtil.readTxtFile(f);
                try {
                    voiceAllList.clear();
                    // If parsing fails, this assignment never happens and voiceAllList stays the
                    // empty list cleared above.
                    voiceAllList = Tools.getJson2ArrayList(data, new TypeToken<List<VerseVoiceDto>>() {}.getType());
                } catch (Exception e) {
                    PersonPre.saveVerseVoiceListVersion(-1);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Rebuilds the selectable voices for the current bibleId and sets playingData to the first
     * entry, or to null when the list is empty. Reads bibleSumDto, so it only runs after
     * setSelectBibleId has loaded it.
     */
    private void initSelectBibleData() {
        allVoiceData.clear();
        allVoiceData.addAll(getBibleVoice(voiceAllList));
        if (JudgeUtils.isInLanguage(bibleSumDto.getLanguage())) {
            // For languages accepted by isInLanguage, the list is padded to an even length and two
            // alto entries with hasSummary 0 and 1 are appended; for example, 3 matching voices
            // become 4, then 6.
            if (allVoiceData.size() % 2 == 1) {
                allVoiceData.add(new VerseVoiceDto());
            }
            for (int i = 0; i < 2; i++) {
                VerseVoiceDto verseVoiceDto = new VerseVoiceDto();
                verseVoiceDto.setHasSummary(i);
                verseVoiceDto.setAname(activity.getString(R.string.alto_play));
                allVoiceData.add(verseVoiceDto);
            }
        }
        if (allVoiceData.isEmpty()) {
            playingData = null;
        } else {
            playingData = allVoiceData.get(0);
        }
    }
    /**
     * Keeps voices whose tid equals the selected translation id; bible_cuvs_simple also takes
     * entries tagged bible_cuv_simple. The result is sorted by VerseVoiceDto's natural order.
     */
    private List<VerseVoiceDto> getBibleVoice(List<VerseVoiceDto> voiceData) {
        List<VerseVoiceDto> bibleVoiceData = new ArrayList<>();
        for (VerseVoiceDto verseVoiceDto : voiceData) {
            if (verseVoiceDto.getTid().equals(bibleId)) {
                bibleVoiceData.add(verseVoiceDto);
            } else if ("bible_cuvs_simple".equals(bibleId) && verseVoiceDto.getTid().equals("bible_cuv_simple")) {
                bibleVoiceData.add(verseVoiceDto);
            }
        }
        Collections.sort(bibleVoiceData);
        return bibleVoiceData;
    }

    VerseVoiceDto playingData;
    BibleSumDto bibleSumDto;

    public void setSelectBibleId(String bibleId) {
        this.bibleId = bibleId;
        // Loaded before initSelectBibleData, which reads its language.
        bibleSumDto = bibleReadDao.getBibleSum(bibleId);
        initSelectBibleData();
    }

    /**
     * 将阅读计划转换为播放列表
     */
    public List<SongInfo> getSongInfoList(List<PlanReadDto> readPlanDto) {
        // Produces one track per playable verse. A plan entry with verseIds uses only those
        // 1-based verse numbers; an entry without them takes every verse in the chapter. Verses
        // outside the chapter, or whose text is empty or "-", are skipped.
        List<SongInfo> tracks = new ArrayList<>();
        List<String> bookList = new ArrayList<>();
        // Short book names, indexed by bookId - 1, used in each track title.
        bookList.addAll(bibleReadDao.getAllBookNameMin(bibleId));
        for (int i = 0; i < readPlanDto.size(); i++) {
            List<String> formParagraphNumList = bibleReadDao.getChapterContents(bibleId, readPlanDto.get(i).getBookId(), readPlanDto.get(i).getChapterId());

            if (readPlanDto.get(i).getVerseIds() != null && !readPlanDto.get(i).getVerseIds().isEmpty()) {


                for (int j = 0; j < readPlanDto.get(i).getVerseIds().size(); j++) {
                    int maxFormData = readPlanDto.get(i).getVerseIds().get(j);
                    //经文不在本章范围内时跳过
                    if (formParagraphNumList.size() < maxFormData) {
                        continue;
                    }

                    String formDataS = formParagraphNumList.get(readPlanDto.get(i).getVerseIds().get(j) - 1);
                    String formDataU = formParagraphNumList.get(readPlanDto.get(i).getVerseIds().get(j) - 1);
                    //设置播放内容
                    if (TextUtils.isEmpty(formDataS) || formDataU.equals("-")) {
                        continue;
                    }

                    SongInfo songInfo = new SongInfo();
                    // Joins the plan entry's readPosition and the verse number; for example,
                    // position 3 and verse 5 give "3_5", the id that playMusic(list, songId) looks
                    // up.
                    songInfo.setSongId(readPlanDto.get(i).getReadPosition() + "_" + String.valueOf(readPlanDto.get(i).getVerseIds().get(j)));
                    songInfo.setSongUrl(NumSetUtils.getContrastVoiceUrl(playingData.getAid(), playingData.getIndex(), readPlanDto.get(i).getBookId(), readPlanDto.get(i).getChapterId(), readPlanDto.get(i).getVerseIds().get(j)));
                    songInfo.setSongName(bookList.get(readPlanDto.get(i).getBookId() - 1) + " " + changeChapter(readPlanDto.get(i).getChapterId()));
                    songInfo.setArtist(playingData.getAname());
                    // favorites holds the plan entry index i, and playCount holds the 0-based
                    // position within verseIds.
                    songInfo.setFavorites(i);
                    songInfo.setPlayCount(j);
                    tracks.add(songInfo);
                }
            } else {
                for (int j = 1; j <= formParagraphNumList.size(); j++) {

                    if (TextUtils.isEmpty(formParagraphNumList.get(j - 1)) || formParagraphNumList.get(j - 1).equals("-")) {
                        continue;
                    }

                    SongInfo songInfo = new SongInfo();
                    songInfo.setSongId(readPlanDto.get(i).getReadPosition() + "_" + j);
                    songInfo.setSongUrl(NumSetUtils.getContrastVoiceUrl(playingData.getAid(), playingData.getIndex(), readPlanDto.get(i).getBookId(), readPlanDto.get(i).getChapterId(), j));
                    songInfo.setSongName(bookList.get(readPlanDto.get(i).getBookId() - 1) + " " + changeChapter(readPlanDto.get(i).getChapterId()));
                    songInfo.setArtist(playingData.getAname());
                    songInfo.setFavorites(i);
                    // In this branch playCount holds the 1-based verse number, not a position in
                    // verseIds.
                    songInfo.setPlayCount(j);
                    tracks.add(songInfo);
                }
            }
        }
        return tracks;
    }
    public String changeChapter(int chapter){
        // Chapter 0 gets the introduction label instead of a chapter number.
        if(chapter==0){
            return activity.getString(R.string.introduce);
        }
       return activity.getString(R.string.chapter_name,chapter);
    }

    public boolean isHaveAudio() {
        return playingData != null;
    }

}
