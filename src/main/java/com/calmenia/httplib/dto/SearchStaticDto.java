/*
 * Mutable record of an integer bid, a string bn and an integer cound, each with a plain getter and
 * setter. Unset integers read 0 and bn reads null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class SearchStaticDto extends BaseDto {
    private int bid;
    private String bn;
    private int cound;

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public String getBn() {
        return bn;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public int getCound() {
        return cound;
    }

    public void setCound(int cound) {
        this.cound = cound;
    }
}
