/*
 * Holds a string id and a long time, both set only through the constructor and exposed through
 * getters without setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class RecordShowDto extends BaseDto {
    private String id;
    private long time;

    public RecordShowDto(String id, long time) {
        this.id = id;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }
}
