/*
 * Holds a book id, a drawNum int and a list of CardChapterDto, all settable; the ints default to
 * 0.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class CardBookDto extends BaseDto {
    private int bookId;
    private List<CardChapterDto> chapterDtos;
    private int drawNum;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public List<CardChapterDto> getChapterDtos() {
        return chapterDtos;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it show here; the field is
     * null until set.
     */
    public void setChapterDtos(List<CardChapterDto> chapterDtos) {
        this.chapterDtos = chapterDtos;
    }

    public int getDrawNum() {
        return drawNum;
    }

    public void setDrawNum(int drawNum) {
        this.drawNum = drawNum;
    }
}
