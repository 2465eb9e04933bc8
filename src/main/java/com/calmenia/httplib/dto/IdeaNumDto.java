/*
 * Three int counters that start at 0; acount and mcount have setters, while ecount can only be
 * read.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class IdeaNumDto extends BaseDto {
    private int acount;
    private int ecount;
    private int mcount;

    public int getAcount() {
        return acount;
    }

    /**
     * Replaces the value outright; it does not add to it.
     */
    public void setAcount(int acount) {
        this.acount = acount;
    }

    public int getEcount() {
        return ecount;
    }

    public int getMcount() {
        return mcount;
    }

    public void setMcount(int mcount) {
        this.mcount = mcount;
    }
}
