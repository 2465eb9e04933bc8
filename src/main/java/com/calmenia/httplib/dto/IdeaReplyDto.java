/*
 * Reply record of seven fields; avatar, content, nickName and userId can be changed through
 * setters, while name, replyId and time are read-only.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class IdeaReplyDto extends BaseDto {
    private String avatar;
    private String content;
    /**
     * name and nickName are separate strings; setNickName leaves name untouched.
     */
    private String name;
    private String nickName;
    /**
     * replyId and time are longs with no setters, so they keep whatever value the instance was
     * given, or 0.
     */
    private long replyId;
    private long time;
    private String userId;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getReplyId() {
        return replyId;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
