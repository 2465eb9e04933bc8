/*
 * Id, start and end ints with getters only; no code here assigns them, so they read 0 unless
 * filled reflectively.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AudioTimeDto extends BaseDto {
    private int end;
    private int id;
    private int start;

    public int getEnd() {
        return end;
    }

    public int getId() {
        return id;
    }

    public int getStart() {
        return start;
    }
}
