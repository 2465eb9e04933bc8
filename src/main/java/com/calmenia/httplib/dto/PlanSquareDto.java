/*
 * Holds the listing data for one plan: planid, name, cover, intro, days, ucount, sort and ftime.
 * Unlike the comparable plan classes it defines no ordering, so callers must arrange entries by
 * sort themselves. The seven-argument constructor fills everything except ftime, which stays 0
 * until setFtime is called.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanSquareDto extends BaseDto {
    private long ftime;
    private String planid;
    private String name;
    private String cover;
    private String intro;
    private int days;
    private long ucount;
    private int sort;

    /**
     * Leaves every field at its default: null for the strings and 0 for the numbers.
     */
    public PlanSquareDto() {
    }

    public PlanSquareDto(String planid, String name, String cover, String intro, int days, long ucount, int sort) {
        this.planid = planid;
        this.name = name;
        this.cover = cover;
        this.intro = intro;
        this.days = days;
        this.ucount = ucount;
        this.sort = sort;
    }

    public String getCover() {
        return cover;
    }

    public int getDays() {
        return days;
    }

    public long getFtime() {
        return ftime;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public String getPlanid() {
        return planid;
    }

    public int getSort() {
        return sort;
    }

    /**
     * The accessor pair for ucount is spelled getuCount and setuCount, with a lowercase u and a
     * capital C. Callers must use exactly that spelling.
     */
    public long getuCount() {
        return ucount;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setFtime(long ftime) {
        this.ftime = ftime;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setuCount(long ucount) {
        this.ucount = ucount;
    }
}
