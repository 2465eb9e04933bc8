/*
 * Holds date and month ints; date has both accessors, but month can only be set.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MyPlanDateDto extends BaseDto {
    private int date;
    private int month;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
