/*
 * Holds one verse row that pairs a translation with its original text. It carries book, chapter
 * and verse ids, min_name, the two text strings and a word string. Field and accessor names keep
 * their underscores, and toString prints every field with the strings quoted.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class OriginalTextDto extends BaseDto {
    /**
     * The ids are ints that default to 0. An unset row therefore reads as book 0, chapter 0, verse
     * 0 and does not fail.
     */
    private int book_id;
    private String min_name;
    private int chapter_id;
    private int verse_id;
    private String translation;
    private String original;
    private String word;

    @Override
    public String toString() {
        // Null strings print as the word null inside quotes, so a missing original shows as
        // original='null'.
        return "OriginalTextDto{" +
                "book_id=" + book_id +
                ", min_name='" + min_name + '\'' +
                ", chapter_id=" + chapter_id +
                ", verse_id=" + verse_id +
                ", translation='" + translation + '\'' +
                ", original='" + original + '\'' +
                ", word='" + word + '\'' +
                '}';
    }

    public int getBook_id() {
        return book_id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public String getMin_name() {
        return min_name;
    }

    public String getOriginal() {
        return original;
    }

    public String getTranslation() {
        return translation;
    }

    public int getVerse_id() {
        return verse_id;
    }

    public String getWord() {
        return word;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public void setMin_name(String min_name) {
        this.min_name = min_name;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setVerse_id(int verse_id) {
        this.verse_id = verse_id;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
