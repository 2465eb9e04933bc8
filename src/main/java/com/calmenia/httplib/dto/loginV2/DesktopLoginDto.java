/*
 * Read-only record of code, id and os strings with an integer state. It has no setters, so the
 * values change only reflectively.
 */
package com.calmenia.httplib.dto.loginV2;

import com.calmenia.httplib.base.BaseDto;

public class DesktopLoginDto extends BaseDto {
    private String code;
    private String id;
    private String os;
    private int state;

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getOs() {
        return os;
    }

    public int getState() {
        return state;
    }
}
