/*
 * Set once by its constructor and never changed by its own methods; time is stored but has no
 * getter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class FeedBodyDto extends BaseDto {
    private int from;
    private String msg;
    private int type;
    private long time;

    /**
     * Arguments run from, time, msg, type: new FeedBodyDto(1, 5L, "a", 2) sets from 1, time 5, msg
     * "a", type 2.
     */
    public FeedBodyDto(int from, long time, String msg, int type) {
        this.from = from;
        this.time = time;
        this.msg = msg;
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }
}
