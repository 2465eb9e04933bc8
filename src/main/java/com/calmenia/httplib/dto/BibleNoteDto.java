/*
 * Carries one note tied to a Bible passage: which Bible, book, chapter and verse numbers it
 * covers, its title and content, a list of related NoteBibleDto entries and the time it was last
 * changed. Sorting goes by lastTime with the newest first, and toString prints every field for
 * logging.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BibleNoteDto extends BaseDto implements Comparable<BibleNoteDto> {
    private List<NoteBibleDto> bible;
    private String bibleId;
    private String bibleName;
    private int bookId;
    private int chapterId;
    private String bookName;
    /**
     * Verse numbers within the chapter given by bookId and chapterId; setVerses stores the
     * caller's list itself, so later changes to that list show here.
     */
    private List<Integer> verses;
    private String content;
    private String id;
    private String title;
    private long lastTime;

    /**
     * Orders by lastTime, newest first. With this note at 100 and the other at 200 it returns 1,
     * placing this note after the other. When the other's time is smaller it returns -1, and
     * equal times give 0.
     */
    @Override
    public int compareTo(BibleNoteDto bibleNoteDto) {
        if (bibleNoteDto.getLastTime()>getLastTime()){
            return 1;
        }
        return bibleNoteDto.getLastTime()<getLastTime() ? -1 : 0;
    }

    /**
     * Prints bookName from the raw field, so an unset name shows as null here even though
     * getBookName gives an empty string.
     */
    @Override
    public String toString() {
        return "BibleNoteDto{" +
                "id='" + id + '\'' +
                ", bibleId='" + bibleId + '\'' +
                ", bibleName='" + bibleName + '\'' +
                ", bookId=" + bookId +
                ", chapterId=" + chapterId +
                ", bookName='" + bookName + '\'' +
                ", verses=" + verses +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", bible=" + bible +
                ", lastTime=" + lastTime +
                '}';
    }

    public List<NoteBibleDto> getBible() {
        return this.bible;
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

    /**
     * Maps a null book name to an empty string, so display code need not check it.
     */
    public String getBookName() {
        return this.bookName==null?"":bookName;
    }

    public int getChapterId() {
        return this.chapterId;
    }

    public String getContent() {
        return this.content;
    }

    public String getId() {
        return this.id;
    }

    public long getLastTime() {
        return this.lastTime;
    }

    public String getTitle() {
        return this.title;
    }

    public List<Integer> getVerses() {
        return this.verses;
    }

    public void setBible(List<NoteBibleDto> bible) {
        this.bible = bible;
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

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVerses(List<Integer> verses) {
        this.verses = verses;
    }
}
