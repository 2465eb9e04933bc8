/*
 * Holds a date, month and year as ints; month and year can be changed later, while date is set
 * only by the three-argument constructor.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class DateChooseDto extends BaseDto {
    private int date;
    private int month;
    private int year;

    /**
     * Leaves all three fields at 0.
     */
    public DateChooseDto() {
    }

    public DateChooseDto(int date, int month, int year) {
        this.date = date;
        this.month = month;
        this.year = year;
    }

    public int getDate() {
        return date;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
