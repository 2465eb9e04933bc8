/*
 * Mutable card data: a dayText string, a long dayTimeMill and an int statue, all with getters and
 * setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanSetCardDto extends BaseDto {
    private String dayText;
    private long dayTimeMill;
    /**
     * statue is a plain int starting at 0; its setter accepts any value.
     */
    private int statue;

    public String getDayText() {
        return dayText;
    }

    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    public long getDayTimeMill() {
        return dayTimeMill;
    }

    public void setDayTimeMill(long dayTimeMill) {
        this.dayTimeMill = dayTimeMill;
    }

    public int getStatue() {
        return statue;
    }

    public void setStatue(int statue) {
        this.statue = statue;
    }
}
