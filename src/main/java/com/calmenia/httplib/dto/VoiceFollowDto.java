/*
 * Read-only trio of integers e, id and s, each 0 until set reflectively.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VoiceFollowDto extends BaseDto {
    private int e;
    private int id;
    private int s;

    public int getE() {
        return e;
    }

    public int getId() {
        return id;
    }

    public int getS() {
        return s;
    }
}
