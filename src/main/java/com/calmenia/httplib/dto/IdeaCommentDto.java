/*
 * Carries one comment on a reflection: its ids, the author, the text, praise and reply counts, and
 * a list of replies. Every field is plain except replyContent, which the object owns.
 * setReplyContent copies the incoming replies into the object's own list instead of keeping the
 * caller's list. toString prints every field, including that list.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;
import java.util.List;

public class IdeaCommentDto extends BaseDto {

    //讨论ID
    private long discussId;
    //心得ID
    private long thinkId;
    //用户ID
    private String userId;
    //用户昵称
    private String nickName;
    //用户头像
    private String avatar;
    //赞数
    private int praiserCount;
    //讨论内容
    private String commentContent;
    //讨论时间
    private long time;
    //回复数
    private int replyCount;
    //回复内容
    private List<IdeaReplyDto> replyContent;

    /**
     * Creates the list on first use, then empties it and copies every element of reply. Setting
     * [a, b] and then [c] therefore leaves only [c], and later changes to the argument list do not
     * reach this object. reply must be non-null, because addAll on null throws
     * NullPointerException.
     */
    public void setReplyContent(List<IdeaReplyDto> reply){
        if(replyContent==null){
            replyContent=new ArrayList<>();
        }
        if(!replyContent.isEmpty()) {
            replyContent.clear();
        }
        replyContent.addAll(reply);
    }

    @Override
    public String toString() {
        return "IdeaCommentDto{" +
                "discussId=" + discussId +
                ", thinkId=" + thinkId +
                ", userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", commentContent='" + commentContent + '\'' +
                ", praiserCount=" + praiserCount +
                ", time=" + time +
                ", replyCount=" + replyCount +
                ", replyContent=" + replyContent +
                '}';
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getCommentContent() {
        return this.commentContent;
    }

    public long getDiscussId() {
        return this.discussId;
    }

    public String getNickName() {
        return this.nickName;
    }

    public int getPraiserCount() {
        return this.praiserCount;
    }

    /**
     * Returns the internal list itself, not a copy, so a caller that modifies it changes this
     * object. It is null until setReplyContent has been called.
     */
    public List<IdeaReplyDto> getReplyContent() {
        return this.replyContent;
    }

    /**
     * replyCount is set on its own and is not derived from the size of replyContent, so the two
     * can differ.
     */
    public int getReplyCount() {
        return this.replyCount;
    }

    public long getThinkId() {
        return this.thinkId;
    }

    public long getTime() {
        return this.time;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setThinkId(long thinkId) {
        this.thinkId = thinkId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
