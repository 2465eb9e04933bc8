/*
 * Holds one group of plan entries: an int gid and gsort, a title, and a list of PlanSortDto
 * children. Groups sort by ascending gsort through compareTo, so gsort 1 comes before gsort 3. The
 * children inside dataList are not reordered by this.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class PlanSortBaseDto  extends BaseDto implements Comparable<PlanSortBaseDto> {
    private int gid;
    private int gsort;
    private String gtitle;

    //子类
    private List<PlanSortDto> dataList;

    @Override
    public int compareTo(PlanSortBaseDto o) {
        // Uses the difference of the two sort keys. For example, 2 - 5 = -3 puts this group first,
        // and equal gsort values tie at 0.
        return this.getGsort()-o.getGsort();
    }

    public List<PlanSortDto> getDataList() {
        return dataList;
    }

    public int getGid() {
        return gid;
    }

    public int getGsort() {
        return gsort;
    }

    public String getGtitle() {
        return gtitle;
    }

    /**
     * Keeps the given list reference as it is, null included, so later changes by the caller show
     * through getDataList.
     */
    public void setDataList(List<PlanSortDto> dataList) {
        this.dataList = dataList;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setGsort(int gsort) {
        this.gsort = gsort;
    }

    public void setGtitle(String gtitle) {
        this.gtitle = gtitle;
    }
}
