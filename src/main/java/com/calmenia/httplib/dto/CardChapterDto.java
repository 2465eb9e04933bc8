/*
 * Pairs a chapterId with a hasDraw flag. Both constructors set the flag, the no-argument one to
 * false.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class CardChapterDto extends BaseDto {
    private int chapterId;
    private boolean hasDraw;

    /**
     * Assigning false only repeats the boolean default, so isHasDraw returns false for an object
     * built this way until setHasDraw(true) is called.
     */
    public CardChapterDto() {
        hasDraw = false;
    }

    public CardChapterDto(int chapterId, boolean hasDraw) {
        this.chapterId = chapterId;
        this.hasDraw = hasDraw;
    }

    public int getChapterId() {
        return chapterId;
    }

    public boolean isHasDraw() {
        return hasDraw;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setHasDraw(boolean hasDraw) {
        this.hasDraw = hasDraw;
    }
}
