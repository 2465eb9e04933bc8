/*
 * Read-only answer record with avatar, nickName, content and commentContent strings, plus
 * discussNickName and discussTime. Both times and troubleId are longs, so values beyond the int
 * range fit. With no setters, the fields change only by reflection.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

public class AnswerDto extends BaseDto {
    private String avatar;
    private String commentContent;
    private String content;
    private String discussNickName;
    private long discussTime;
    private String nickName;
    private long time;
    private long troubleId;

    public String getAvatar() {
        return avatar;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getContent() {
        return content;
    }

    public String getDiscussNickName() {
        return discussNickName;
    }

    public long getDiscussTime() {
        return discussTime;
    }

    public String getNickName() {
        return nickName;
    }

    public long getTime() {
        return time;
    }

    public long getTroubleId() {
        return troubleId;
    }
}
