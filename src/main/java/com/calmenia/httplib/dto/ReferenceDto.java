/*
 * Profile summary with icon, nickname, sign and user id strings. It has no constructor arguments
 * or setters, so each field stays null unless written reflectively.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ReferenceDto extends BaseDto {
    private String icon;
    private String nickName;
    private String sign;
    private String userId;

    public String getIcon() {
        return icon;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSign() {
        return sign;
    }

    public String getUserId() {
        return userId;
    }
}
