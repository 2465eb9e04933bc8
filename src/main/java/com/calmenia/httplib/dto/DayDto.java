/*
 * Pairs an int f with a long time, built either empty or in one step by the two-argument
 * constructor.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class DayDto extends BaseDto {
    private int f;
    private long time;

    public DayDto() {
    }

    public DayDto(int f, long time) {
        this.f = f;
        this.time = time;
    }

    /**
     * Prints both values unquoted, such as DayDto{f=1, time=1000}.
     */
    @Override
    public String toString() {
        return "DayDto{" +
                "f=" + f +
                ", time=" + time +
                '}';
    }

    public int getF() {
        return f;
    }

    public long getTime() {
        return time;
    }

    public void setF(int f) {
        this.f = f;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
