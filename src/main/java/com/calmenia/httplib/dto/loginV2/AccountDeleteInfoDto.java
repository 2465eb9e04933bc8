/*
 * Read-only pair of a long ctime and an integer state, 0 when unset.
 */
package com.calmenia.httplib.dto.loginV2;

import com.calmenia.httplib.base.BaseDto;

public class AccountDeleteInfoDto extends BaseDto {
    private long ctime;
    private int state;

    public long getCtime() {
        return ctime;
    }

    public int getState() {
        return state;
    }
}
