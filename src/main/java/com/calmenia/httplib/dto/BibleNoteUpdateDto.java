/*
 * Mirrors the list-based note bean with the same fields, ordering and getters, except that bible
 * is held as a single string rather than a list of NoteBibleDto entries. Sorting is newest
 * lastTime first, and toString dumps every field.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BibleNoteUpdateDto extends BaseDto implements Comparable<BibleNoteUpdateDto> {
    /**
     * A plain string here, where the list-based note class holds List<NoteBibleDto>; nothing in
     * this class converts between the two forms.
     */
    private String bible;
    private String bibleId;
    private String bibleName;
    private int bookId;
    private int chapterId;
    private String bookName;
    private List<Integer> verses;
    private String content;
    private String id;
    private String title;
    private long lastTime;

    /**
     * Returns 1 when the other note's lastTime is greater, 0 when equal and -1 otherwise, so later
     * notes sort first. With this note at 500 and the other at 300 it gives -1, keeping this note
     * ahead. Equal times give 0.
     */
    @Override
    public int compareTo(BibleNoteUpdateDto bibleNoteDto) {
        if (bibleNoteDto.getLastTime()>getLastTime()){
            return 1;
        }
        if (bibleNoteDto.getLastTime()==getLastTime()){
            return 0;
        }
        return -1;
    }

    /**
     * The output starts with the label BibleNoteDto, the same as the list-based note class, so in
     * logs the two differ only in how the bible value prints.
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

    public String getBible() {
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
     * Returns an empty string for a null book name; toString still prints the raw field.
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

    public void setBible(String bible) {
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
