/*
 * Two ints and a string with getters only; unassigned here, they read 0, 0 and null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BeatsLinkDto extends BaseDto {
    private int b;
    private int c;
    private String vs;

    public int getB() {
        return b;
    }

    public int getC() {
        return c;
    }

    public String getVs() {
        return vs;
    }
}
