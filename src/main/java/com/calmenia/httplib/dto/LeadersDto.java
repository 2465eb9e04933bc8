/*
 * Holds one entry with a nickname, an int roles value and a userId, exposed through plain getters
 * and setters with no validation or defaults. It does not extend BaseDto.
 */
package com.calmenia.httplib.dto;

public class LeadersDto {
    String nickname;
    int roles;
    String userId;

    public String getNickname() {
        return this.nickname;
    }

    public int getRoles() {
        return this.roles;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
