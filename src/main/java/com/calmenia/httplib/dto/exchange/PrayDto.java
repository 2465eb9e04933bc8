/*
 * Extends PrayBaseDto with three counters: commentCount, praiserCount and prayCount. Each has a
 * getter and a setter, so a count can be updated in place. For example,
 * setPrayCount(getPrayCount() + 1) turns 4 into 5.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.dto.PrayBaseDto;

public class PrayDto extends PrayBaseDto {
    private int commentCount;
    private int praiserCount;
    private int prayCount;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPraiserCount() {
        return praiserCount;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    public int getPrayCount() {
        return prayCount;
    }

    public void setPrayCount(int prayCount) {
        this.prayCount = prayCount;
    }
}
