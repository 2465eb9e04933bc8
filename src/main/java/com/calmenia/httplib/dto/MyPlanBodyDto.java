/*
 * Mutable day number, intro text and list of PlanItemDto entries; PlanSetBodyDto extends it.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class MyPlanBodyDto extends BaseDto {
    private int day;
    private String intro;
    private List<PlanItemDto> items;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<PlanItemDto> getItems() {
        return items;
    }

    /**
     * Keeps the given list itself rather than a copy, so the caller and this object share it.
     */
    public void setItems(List<PlanItemDto> items) {
        this.items = items;
    }
}
