/*
 * Names one reading step in a plan by book id, chapter id and a list of verse ids. readPosition
 * gives the step's place in the plan, and compareTo sorts steps ascending by readPosition.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;

public class PlanReadDto extends BaseDto implements Comparable<PlanReadDto> {
    private int bookId;//1
    private int chapterId;//1
    /**
     * verseIds starts as an empty list, so getVerseIds returns non-null unless a caller passes
     * null to the constructor or to the setter.
     */
    private ArrayList<Integer> verseIds = new ArrayList<>();//V [1,2]
    /**
     * verseNum is a separate field and is not derived from verseIds. It stays 0 unless set, even
     * when verseIds holds entries: for example, [1,2] still needs setVerseNum(2).
     */
    private int verseNum;//V [1,2]个数
    private int readPosition;//1

    public PlanReadDto() {
    }

    /**
     * The list is stored as passed, and verseNum is not set from its size.
     */
    public PlanReadDto(int bookId, int chapterId, ArrayList<Integer> verseIds, int readPosition) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.verseIds = verseIds;
        this.readPosition = readPosition;
    }

    @Override
    public int compareTo(PlanReadDto o) {
        // Positions 3 and 1 give 2, so the step at position 1 sorts first.
        return this.getReadPosition() - o.getReadPosition();
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getReadPosition() {
        return readPosition;
    }

    public ArrayList<Integer> getVerseIds() {
        return verseIds;
    }

    public int getVerseNum() {
        return verseNum;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public void setVerseIds(ArrayList<Integer> verseIds) {
        this.verseIds = verseIds;
    }

    public void setVerseNum(int verseNum) {
        this.verseNum = verseNum;
    }
}
