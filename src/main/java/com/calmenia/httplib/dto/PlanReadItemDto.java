/*
 * Groups the reading steps for one plan day with that day's intro text. compareTo orders days from
 * highest to lowest.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class PlanReadItemDto extends BaseDto implements Comparable<PlanReadItemDto> {
    private int day;//1是可变的不一定是1
    private String intro;
    private List<PlanReadDto> planReadDtoList;

    public PlanReadItemDto() {
    }

    /**
     * The list is stored as passed. The no-argument constructor leaves it null.
     */
    public PlanReadItemDto(int day, String intro, List<PlanReadDto> planReadDtoList) {
        this.day = day;
        this.intro = intro;
        this.planReadDtoList = planReadDtoList;
    }

    @Override
    public int compareTo(PlanReadItemDto o) {
        // Subtracts in reverse order, so sorting gives descending days. Day 5 against day 2
        // returns -3, so day 5 comes first. This is the opposite of PlanReadDto, which sorts
        // ascending.
        return o.getDay() - this.getDay();
    }

    public int getDay() {
        return day;
    }

    public String getIntro() {
        return intro;
    }

    public List<PlanReadDto> getPlanReadDtoList() {
        return planReadDtoList;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPlanReadDtoList(List<PlanReadDto> planReadDtoList) {
        this.planReadDtoList = planReadDtoList;
    }
}
