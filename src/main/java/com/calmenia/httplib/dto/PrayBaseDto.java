/*
 * Read-only record of seven fields: an auths int, longs prayId and time, and avatar, content,
 * nickName and userId strings.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PrayBaseDto extends BaseDto {
    private int auths;
    private String avatar;
    private String content;
    private String nickName;
    /**
     * prayId and time are longs, so they hold values beyond the int range; both are 0 by default.
     */
    private long prayId;
    private long time;
    private String userId;

    public int getAuths() {
        return auths;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getNickName() {
        return nickName;
    }

    public long getPrayId() {
        return prayId;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }
}
