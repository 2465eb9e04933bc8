/*
 * Nine fields, each with a plain getter and setter and no checks, so any value given is stored and
 * returned as is. Strings start null and ints start 0.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BibleSumDto extends BaseDto {
    /**
     * audios is a single String, not a list.
     */
    private String audios;
    private String bibleId;
    private String bibleMin;
    private String bibleName;
    /**
     * chapterNum has no range check; a negative value is kept as set.
     */
    private int chapterNum;
    /**
     * encrypt, hasAudio and hasSum are ints rather than booleans, so any value, not only 0 or 1,
     * is stored as given.
     */
    private int encrypt;
    private int hasAudio;
    private int hasSum;
    private String language;

    public String getAudios() {
        return audios;
    }

    public void setAudios(String audios) {
        this.audios = audios;
    }

    public String getBibleId() {
        return bibleId;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public String getBibleMin() {
        return bibleMin;
    }

    public void setBibleMin(String bibleMin) {
        this.bibleMin = bibleMin;
    }

    public String getBibleName() {
        return bibleName;
    }

    public void setBibleName(String bibleName) {
        this.bibleName = bibleName;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public int getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(int hasAudio) {
        this.hasAudio = hasAudio;
    }

    public int getHasSum() {
        return hasSum;
    }

    public void setHasSum(int hasSum) {
        this.hasSum = hasSum;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
