/*
 * Represents a user label on a Bible passage: the version, book, chapter, verse, a verse list, the
 * creation time and the owner. A label can be built empty, from explicit values, or as a copy of
 * another label. compareTo orders labels with the newest createTime first.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

//标签
public class LabelDto extends BaseDto implements Comparable<LabelDto> {
    // uid
    private String id;
    // 版本
    private String bibleId;
    // 版本
    private String bibleName;
    //书
    private int bookId;
    //书
    private String bookName;
    // 章节
    private int chapterId;
    // 节
    private int verseId;
    /**
     * Only setVerses fills this field; neither the full constructor nor the copy constructor sets
     * it, so it is null until set.
     */
    private List<Integer> verses;
    //创建时间
    private long createTime;
    //用户UID
    private String userId;
    public LabelDto() {

    }

    public LabelDto(String id, String bibleId, String bibleName, int bookId, String bookName, int chapterId, int verseId, long createTime, String userId) {
        this.id = id;
        this.bibleId = bibleId;
        this.bibleName = bibleName;
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterId = chapterId;
        this.verseId = verseId;
        this.createTime = createTime;
        this.userId = userId;
    }

    /**
     * Copies every field except verses by plain assignment, so the new label shares the same
     * String references and its verses stays null. A null labelDto throws NullPointerException on
     * the first field read.
     */
    public LabelDto(LabelDto labelDto) {
        this.id = labelDto.id;
        this.bibleId = labelDto.bibleId;
        this.bibleName = labelDto.bibleName;
        this.bookId = labelDto.bookId;
        this.bookName = labelDto.bookName;
        this.chapterId = labelDto.chapterId;
        this.verseId = labelDto.verseId;
        this.createTime = labelDto.createTime;
        this.userId = labelDto.userId;
    }

    @Override
    public String toString() {
        return "LabelDto{id='" + this.id + '\'' + ", bibleId='" + this.bibleId + '\'' + ", bibleName='" + this.bibleName + '\'' + ", bookId=" + this.bookId + ", bookName='" + this.bookName + '\'' + ", chapterId=" + this.chapterId + ", verseId=" + this.verseId + ", verses=" + this.verses + ", createTime=" + this.createTime + ", userId='" + this.userId + '\'' + '}';
    }

    // 按创建时间倒序
    @Override
    public int compareTo(LabelDto another) {
        // Newest first: createTime 200 against 100 returns a negative value, so the label created
        // at 200 comes before the one at 100. The reverse pair returns a positive value, and equal
        // times return 0.
        return Long.compare(another.getCreateTime(), this.createTime);
    }

    public String getBibleId() {
        return this.bibleId;
    }

    public String getBibleName() {
        return this.bibleName;
    }

    public int getBookId() {
        return this.bookId;
    }

    public String getBookName() {
        return this.bookName;
    }

    public int getChapterId() {
        return this.chapterId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getId() {
        return this.id;
    }

    public String getUserId() {
        return this.userId;
    }

    public int getVerseId() {
        return this.verseId;
    }

    /**
     * Returns the stored list by reference, or null if setVerses was never called.
     */
    public List<Integer> getVerses() {
        return this.verses;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public void setBibleName(String bibleName) {
        this.bibleName = bibleName;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerseId(int verseId) {
        this.verseId = verseId;
    }

    public void setVerses(List<Integer> verses) {
        this.verses = verses;
    }
}
