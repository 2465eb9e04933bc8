/*
 * Holds a string fs and the ints ft, id and verse. Instances sort ascending by id only. For
 * example, ids 3 and 1 give 2, placing id 1 first. Two entries with the same id compare as 0
 * whatever their verse.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VoiceCatalogChapterDto  extends BaseDto implements Comparable<VoiceCatalogChapterDto> {
    private String fs;
    private int ft;
    private int id;
    private int verse;

    @Override
    public int compareTo(VoiceCatalogChapterDto o) {
        return this.getId()-o.getId();
    }

    public String getFs() {
        return fs;
    }

    public int getFt() {
        return ft;
    }

    public int getId() {
        return id;
    }

    public int getVerse() {
        return verse;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public void setFt(int ft) {
        this.ft = ft;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVerse(int verse) {
        this.verse = verse;
    }
}
