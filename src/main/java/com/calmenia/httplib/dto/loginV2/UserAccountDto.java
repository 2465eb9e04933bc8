/*
 * Identifiers of one account: email, googleid, phone with phone_code, qqid, uid, userId and wxid.
 * Only phone has a setter, so it is the single value callers can change after the object is
 * filled. The others are read-only and stay null unless set reflectively.
 */
package com.calmenia.httplib.dto.loginV2;

import com.calmenia.httplib.base.BaseDto;

public class UserAccountDto extends BaseDto {
    private String email;
    private String googleid;
    private String phone;
    private String phone_code;
    private String qqid;
    private String uid;
    private String userId;
    private String wxid;

    public String getEmail() {
        return email;
    }

    public String getGoogleid() {
        return googleid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public String getQqid() {
        return qqid;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public String getWxid() {
        return wxid;
    }
}
