/*
 * Three String fields with getters only; nothing here assigns them, so each reads null until
 * filled reflectively.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BeatsContentDto extends BaseDto {
    private String c;
    private String l;
    private String t;

    public String getC() {
        return c;
    }

    public String getL() {
        return l;
    }

    public String getT() {
        return t;
    }
}
