package com.calmenia.biblevip.data.entity;

import android.text.SpannableStringBuilder;

import java.util.List;

/**
 * Carries one item for a reading view: an int type, styled text in a SpannableStringBuilder, a vid
 * string and a list of strings in inalicList. The builder and the list are stored by reference, so
 * later edits to them show through this object.
 */
public class ReadModeEntity {
    int type;
    SpannableStringBuilder builder;
    String vid;
    List<String> inalicList;

    public SpannableStringBuilder getBuilder() {
        return builder;
    }

    public List<String> getInalicList() {
        return inalicList;
    }

    public int getType() {
        return type;
    }

    public String getVid() {
        return vid;
    }

    public void setBuilder(SpannableStringBuilder builder) {
        this.builder = builder;
    }

    public void setInalicList(List<String> inalicList) {
        this.inalicList = inalicList;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
