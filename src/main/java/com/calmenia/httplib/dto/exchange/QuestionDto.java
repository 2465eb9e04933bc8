/*
 * Question record with avatar, nickName, content, a long time, a long troubleId and three
 * counters. Only commentCount, favorCount and praiserCount have setters, so code can adjust the
 * counts on an existing object while content, author and ids stay read-only. For example,
 * setFavorCount(getFavorCount() - 1) takes 7 to 6.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

public class QuestionDto extends BaseDto {
    private String avatar;
    private int commentCount;
    private String content;
    private int favorCount;
    private String nickName;
    private int praiserCount;
    private long time;
    private long troubleId;

    public String getAvatar() {
        return avatar;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getContent() {
        return content;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public void setFavorCount(int favorCount) {
        this.favorCount = favorCount;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPraiserCount() {
        return praiserCount;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    public long getTime() {
        return time;
    }

    public long getTroubleId() {
        return troubleId;
    }
}
