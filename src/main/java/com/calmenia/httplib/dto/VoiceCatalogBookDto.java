/*
 * Holds an int id, two strings m and n, and a list cs of VoiceCatalogChapterDto. Instances sort
 * ascending by id, so id 2 comes before id 40. Sorting does not reorder cs, although its elements
 * are comparable by id as well.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class VoiceCatalogBookDto  extends BaseDto implements Comparable<VoiceCatalogBookDto> {
    private List<VoiceCatalogChapterDto> cs;
    private int id;
    private String m;
    private String n;

    @Override
    public int compareTo(VoiceCatalogBookDto o) {
        return this.getId()-o.getId();
    }

    public List<VoiceCatalogChapterDto> getCs() {
        return cs;
    }

    public int getId() {
        return id;
    }

    public String getM() {
        return m;
    }

    public String getN() {
        return n;
    }

    public void setCs(List<VoiceCatalogChapterDto> cs) {
        this.cs = cs;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setN(String n) {
        this.n = n;
    }
}
