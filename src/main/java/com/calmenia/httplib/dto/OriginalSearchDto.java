/*
 * Holds one hit from a search of the original text: book, chapter and verse ids and the verse
 * text, plus strongId and unicode strings. strongId and unicode can only be filled through their
 * setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class OriginalSearchDto extends BaseDto {
    private int bookId;
    private int chapterId;
    private int verseId;
    private String strongId;
    private String verse;
    private String unicode;

    /**
     * Leaves every field at its default, so the ids read 0 and the strings read null until the
     * setters fill them.
     */
    public OriginalSearchDto() {

    }

    /**
     * Sets only the verse text. The three ids stay 0, and strongId and unicode stay null.
     */
    public OriginalSearchDto(String verse) {
        this.verse = verse;
    }

    /**
     * Sets the location and the text but leaves strongId and unicode null. Callers that need them
     * must call the setters afterwards.
     */
    public OriginalSearchDto(int bookId, int chapterId, int verseId, String verse) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.verseId = verseId;
        this.verse = verse;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getStrongId() {
        return strongId;
    }

    public String getUnicode() {
        return unicode;
    }

    public String getVerse() {
        return verse;
    }

    public int getVerseId() {
        return verseId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setStrongId(String strongId) {
        this.strongId = strongId;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public void setVerse(String verse) {
        this.verse = verse;
    }

    public void setVerseId(int verseId) {
        this.verseId = verseId;
    }
}
