/*
 * Six int fields, fb, fc, fv, tb, tc and tv, each with a getter and a setter and starting at 0.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanItemDto extends BaseDto {
    private int fb;
    private int fc;
    private int fv;
    private int tb;
    private int tc;
    private int tv;

    public int getFb() {
        return fb;
    }

    /**
     * Each setter stores its int as given, with no check against the other five fields, so they
     * can be set in any order.
     */
    public void setFb(int fb) {
        this.fb = fb;
    }

    public int getFc() {
        return fc;
    }

    public void setFc(int fc) {
        this.fc = fc;
    }

    public int getFv() {
        return fv;
    }

    public void setFv(int fv) {
        this.fv = fv;
    }

    public int getTb() {
        return tb;
    }

    public void setTb(int tb) {
        this.tb = tb;
    }

    public int getTc() {
        return tc;
    }

    public void setTc(int tc) {
        this.tc = tc;
    }

    public int getTv() {
        return tv;
    }

    public void setTv(int tv) {
        this.tv = tv;
    }
}
