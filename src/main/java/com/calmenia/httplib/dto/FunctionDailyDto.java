/*
 * Wraps either a daily verse or a daily word, so both can be passed through one type. Each
 * one-argument constructor fills exactly one field and leaves the other null, and the no-argument
 * constructor leaves both null. The setters can later fill both, so callers check which getter
 * returns non-null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class FunctionDailyDto  extends BaseDto {
    //每日经文
    private DailyVerseDto dailyVerseDto;
    //每日一词
    private DailyWordItemDto dailyWordItemDto;

    public FunctionDailyDto() {
        this.dailyVerseDto=null;
        this.dailyWordItemDto=null;
    }

    public FunctionDailyDto(DailyVerseDto dailyVerseDto) {
        this.dailyWordItemDto=null;
        this.dailyVerseDto = dailyVerseDto;
    }

    public FunctionDailyDto(DailyWordItemDto dailyWordItemDto) {
        this.dailyVerseDto=null;
        this.dailyWordItemDto = dailyWordItemDto;
    }

    public DailyVerseDto getDailyVerseDto() {
        return dailyVerseDto;
    }

    public DailyWordItemDto getDailyWordItemDto() {
        return dailyWordItemDto;
    }

    public void setDailyVerseDto(DailyVerseDto dailyVerseDto) {
        this.dailyVerseDto = dailyVerseDto;
    }

    public void setDailyWordItemDto(DailyWordItemDto dailyWordItemDto) {
        this.dailyWordItemDto = dailyWordItemDto;
    }
}
