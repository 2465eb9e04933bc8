/*
 * Mutable discussion entry with adopt, avatar, nickName, userId, commentContent, discussId,
 * troubleId, praiserCount, replyCount and time. Every field has a plain getter and setter, so one
 * instance can be edited in place. For example, setReplyCount(getReplyCount() + 1) turns 2 into 3,
 * and setPraiserCount works the same way.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

public class QuestionDiscussDto extends BaseDto {
    /**
     * An int, not a boolean, so any number set is kept as is; it reads 0 until set.
     */
    private int adopt;
    private String avatar;
    private String commentContent;
    /**
     * discussId, troubleId and time are longs, so values beyond the int range are kept without
     * overflow.
     */
    private long discussId;
    private String nickName;
    private int praiserCount;
    private int replyCount;
    private long time;
    private long troubleId;
    private String userId;

    public int getAdopt() {
        return adopt;
    }

    public void setAdopt(int adopt) {
        this.adopt = adopt;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public long getDiscussId() {
        return discussId;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getPraiserCount() {
        return praiserCount;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTroubleId() {
        return troubleId;
    }

    public void setTroubleId(long troubleId) {
        this.troubleId = troubleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
