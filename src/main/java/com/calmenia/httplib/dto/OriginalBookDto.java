/*
 * Mutable chapterId string, nameMin string and list of verseId strings.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class OriginalBookDto extends BaseDto {
    /**
     * chapterId is a String here, unlike the int chapterId of MemoryFootDto.
     */
    private String chapterId;
    private String nameMin;
    private List<String> verseId;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getNameMin() {
        return nameMin;
    }

    public void setNameMin(String nameMin) {
        this.nameMin = nameMin;
    }

    public List<String> getVerseId() {
        return verseId;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getVerseId.
     */
    public void setVerseId(List<String> verseId) {
        this.verseId = verseId;
    }
}
