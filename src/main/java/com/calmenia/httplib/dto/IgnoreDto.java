/*
 * Read-only trio of icon, ignoreId and nickName strings; no setter or constructor assigns them
 * here.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class IgnoreDto extends BaseDto {
    private String icon;
    private String ignoreId;
    private String nickName;

    public String getIcon() {
        return icon;
    }

    public String getIgnoreId() {
        return ignoreId;
    }

    public String getNickName() {
        return nickName;
    }
}
