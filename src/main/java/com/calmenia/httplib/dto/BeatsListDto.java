/*
 * Carries the same b, c and vs fields as BeatsLinkDto, plus id, title and comment. Unlike
 * BeatsLinkDto, every field has a setter, so callers can build or change one in code without
 * reflection.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BeatsListDto extends BaseDto {
    private int b;
    private int c;
    /**
     * comment, title and vs read null until set, while b, c and id default to 0.
     */
    private String comment;
    private int id;
    private String title;
    private String vs;

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVs() {
        return vs;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }
}
