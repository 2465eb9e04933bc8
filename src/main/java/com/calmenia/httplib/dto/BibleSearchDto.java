/*
 * Holds one search hit: a verse's book name and id, chapter and verse numbers, its text, a
 * position and a bnm value. They are set all at once by the full constructor or one at a time
 * through the setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BibleSearchDto extends BaseDto {
    private String bookName;
    private int chapterId;
    private int verseId;
    private String verseText;
    private int bookId;
    private int position;
    private String bnm;

    /**
     * Leaves the numbers at 0 and the strings null until the setters run.
     */
    public BibleSearchDto() {
    }

    /**
     * bookId comes after verseText, not beside bookName. Because chapterId, verseId, bookId and
     * position are all ints, swapping two of them still compiles and silently stores wrong values.
     */
    public BibleSearchDto(String bookName, int chapterId, int verseId, String verseText, int bookId, int position,String bnm) {
        this.bookName = bookName;
        this.chapterId = chapterId;
        this.verseId = verseId;
        this.verseText = verseText;
        this.bookId = bookId;
        this.position = position;
        this.bnm = bnm;
    }

    public String getBnm() {
        return this.bnm;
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

    public int getPosition() {
        return this.position;
    }

    public int getVerseId() {
        return this.verseId;
    }

    public String getVerseText() {
        return this.verseText;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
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

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVerseId(int verseId) {
        this.verseId = verseId;
    }

    public void setVerseText(String verseText) {
        this.verseText = verseText;
    }
}
