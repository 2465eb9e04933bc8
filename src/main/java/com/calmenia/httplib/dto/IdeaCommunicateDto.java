/*
 * Represents a reply notification about a reflection. The xUtils Table and Column annotations map
 * it to the local table zb_idea_com_table, so it can be saved and queried as a row. id is marked
 * as the id column and each other field maps to the named column. compareTo sorts notifications
 * newest first by time.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

//心得回复
@Table(name = "zb_idea_com_table")
public class IdeaCommunicateDto extends BaseDto implements Comparable<IdeaCommunicateDto> {
    //通知id
    @Column(name="id" , isId = true)
    private long id;
    // 回复内容
    @Column(name="content")
    private String content;
    // 原内容
    @Column(name="replyContent")
    private String replyContent;
    //是否已赞
    @Column(name="hasPraise")
    private int hasPraise;
    @Column(name="userId")
    //用户标识
    private String userId;
    /**
     * The field is ruserId, but the column is named rUserId and the accessors are getrUserId and
     * setrUserId. Code that refers to this value by name must use the spelling of the layer it
     * works in.
     */
    @Column(name="rUserId")
    //接收用户标识
    private String ruserId;
    @Column(name="nickName")
    //用户昵称
    private String nickName;
    @Column(name="avatar")
    //用户头像
    private String avatar;
    @Column(name="discussId")
    //讨论Id
    private long discussId;
    @Column(name="thinkId")
    //心得Id
    private long thinkId;
    //时间
    @Column(name="time")
    private long time;

    @Override
    public String toString() {
        return "IdeaCommunicateDto{" +
                "id=" + id +
                ", content='" + content + '\'' +
                ", replyContent='" + replyContent + '\'' +
                ", hasPraise=" + hasPraise +
                ", userId='" + userId + '\'' +
                ", rUserId='" + ruserId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", thinkId=" + thinkId  +
                ", discussId=" + discussId  +
                ", time=" + time  +
                '}';
    }

    // 按时间倒序
    @Override
    public int compareTo(IdeaCommunicateDto another) {
        // Newest first: with this.time 100 and another.time 200, 200 - 100 = 100 > 0, so it
        // returns 1 and this item sorts after the newer one. Equal times return 0, and an older
        // other item gives -1.
        if(another.getTime() - this.getTime() > 0){
            return 1;
        }
        if(another.getTime() - this.getTime() == 0){
            return 0;
        }
        return -1;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getContent() {
        return this.content;
    }

    public long getDiscussId() {
        return this.discussId;
    }

    public int getHasPraise() {
        return this.hasPraise;
    }

    /**
     * Key of the stored row, as marked by isId in the field's Column annotation.
     */
    public long getId() {
        return this.id;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getReplyContent() {
        return this.replyContent;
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

    public String getrUserId() {
        return this.ruserId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public void setHasPraise(int hasPraise) {
        this.hasPraise = hasPraise;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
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

    public void setrUserId(String ruserId) {
        this.ruserId = ruserId;
    }
}
