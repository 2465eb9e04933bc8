package com.calmenia.biblevip.data.entity;

/**
 * A chapter of an appendix entry: id and title.
 */
public class ChaptersEntity {
    private int id;
    private String t;

    public int getId() {
        return id;
    }

    public String getT() {
        return t;
    }
}
