/*
 * avatar can be read and written, while nickName and userId have setters only and cannot be read
 * back through this class.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class IdentifyUserDto extends BaseDto {
    private String avatar;
    private String nickName;
    private String userId;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
