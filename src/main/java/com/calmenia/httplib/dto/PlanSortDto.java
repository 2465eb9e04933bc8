/*
 * Holds one plan entry that carries its group fields (gid, gsorts, gtitle) next to its own cover,
 * intro, name, planid, days, sorts and ucount. Entries sort by ascending sorts alone, so sorting a
 * mixed list ignores which group each entry belongs to. Grouping has to be done separately, and
 * PlanSortBaseDto.dataList is the field typed to hold such entries.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanSortDto extends BaseDto implements Comparable<PlanSortDto> {
    private int days;
    private int gid;
    /**
     * Copied group order key. compareTo never reads it, so it has no effect on how entries sort.
     */
    private int gsorts;
    private String gtitle;

    private String cover;
    private String intro;
    private String name;
    private String planid;
    private int sorts;
    private long ucount;

    @Override
    public int compareTo(PlanSortDto o) {
        // Compares only sorts. Entries with sorts 4 and 9 give -5, so the first comes earlier.
        // Equal sorts return 0 even when gid or gsorts differ.
        return this.getSorts()-o.getSorts();
    }

    public String getCover() {
        return cover;
    }

    public int getDays() {
        return days;
    }

    public int getGid() {
        return gid;
    }

    public int getGsorts() {
        return gsorts;
    }

    public String getGtitle() {
        return gtitle;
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

    public int getSorts() {
        return sorts;
    }

    public long getUcount() {
        return ucount;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setGsorts(int gsorts) {
        this.gsorts = gsorts;
    }

    public void setGtitle(String gtitle) {
        this.gtitle = gtitle;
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

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setUcount(long ucount) {
        this.ucount = ucount;
    }
}
