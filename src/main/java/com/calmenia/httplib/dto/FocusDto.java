/*
 * Ten-field record with ids, names and icons as strings and auths and hasAttention as ints; only
 * hasAttention and markName have setters, so those two are the only values callers can change.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class FocusDto extends BaseDto {
    private String attentionId;
    private int auths;
    private String followedIcon;
    private String followedId;
    private String followedName;
    /**
     * hasAttention is an int, so it starts at 0 and any int can be stored through its setter;
     * nothing here limits it to particular values.
     */
    private int hasAttention;
    private String icon;
    private String markName;
    private String nickName;
    private String userId;

    public String getAttentionId() {
        return attentionId;
    }

    public int getAuths() {
        return auths;
    }

    public String getFollowedIcon() {
        return followedIcon;
    }

    public String getFollowedId() {
        return followedId;
    }

    public String getFollowedName() {
        return followedName;
    }

    public int getHasAttention() {
        return hasAttention;
    }

    public void setHasAttention(int hasAttention) {
        this.hasAttention = hasAttention;
    }

    public String getIcon() {
        return icon;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }
}
