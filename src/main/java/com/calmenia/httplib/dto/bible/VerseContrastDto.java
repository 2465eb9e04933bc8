/*
 * Carries one row of a verse comparison: verse text or a comment, the Bible it came from, and a
 * verse id. `type` tells a reader which of `text` or `comment` the row is about. `showVerse` is a
 * separate switch that defaults to false.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

/**
 * 对比结果 集合
 */
public class VerseContrastDto extends BaseDto {
    private String comment;//笔记
    private String text;//经文
    /**
     * Nothing ties type to the text or comment fields, so both may be filled whatever type says.
     */
    private int type;//0经文；1笔记
    private String bibleName;//圣经名
    /**
     * Defaults to 0 when unset, the same value a real id 0 would give.
     */
    private int verseId;//经文ID
    /**
     * Defaults to false, so a row hides its verse unless setShowVerse(true) is called.
     */
    private boolean showVerse;//是否显示经文
    private String bibleId;//圣经id

    @Override
    public String toString() {
        return "VerseContrastDto{" +
                "comment='" + comment + '\'' +
                ", text='" + text + '\'' +
                ", type=" + type +
                ", bibleName='" + bibleName + '\'' +
                ", verseId=" + verseId +
                ", showVerse=" + showVerse +
                ", bibleId='" + bibleId + '\'' +
                '}';
    }

    public String getBibleId() {
        return bibleId;
    }

    public String getBibleName() {
        return bibleName;
    }

    public String getComment() {
        return comment;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public int getVerseId() {
        return verseId;
    }

    /**
     * Uses the is-prefix for boolean getters, so bean-style lookups see the property as showVerse.
     */
    public boolean isShowVerse() {
        return showVerse;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public void setBibleName(String bibleName) {
        this.bibleName = bibleName;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setShowVerse(boolean showVerse) {
        this.showVerse = showVerse;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVerseId(int verseId) {
        this.verseId = verseId;
    }
}
