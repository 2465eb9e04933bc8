/*
 * Mutable bookId and chapterId ints plus a list of verseId Integers, all with getters and setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class MemoryFootDto extends BaseDto {
    private int bookId;
    private int chapterId;
    private List<Integer> verseId;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public List<Integer> getVerseId() {
        return verseId;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show up here.
     */
    public void setVerseId(List<Integer> verseId) {
        this.verseId = verseId;
    }
}
