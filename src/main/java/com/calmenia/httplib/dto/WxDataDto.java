/*
 * Read-only access token and openid strings. The getter keeps the field's underscore name,
 * getAccess_token.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class WxDataDto extends BaseDto {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
