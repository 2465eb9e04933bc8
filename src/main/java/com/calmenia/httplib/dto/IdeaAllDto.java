/*
 * Carries one discussion item for a list of discussions: the poster, the Bible reference (version,
 * book, chapter and verse numbers), the text, praise, favour and comment counts, a top flag and
 * audit values. Fields are filled through setters. getVerses is the only accessor that changes
 * state, because it sorts the stored verse list before returning it.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.Collections;
import java.util.List;

public class IdeaAllDto  extends BaseDto {
    //讨论ID
    private long thinkId;
    //赞数
    private int praiserCount;
    //觉得数
    private  int favorCount;
    //当前用户名称
    private String nickName;
    //当前用户图像
    private String avatar;
    //当前用户id
    private String userId;
    //是否是置顶
    private boolean isTop;
    //圣经标识
    private String bibleId;
    //对应圣经名称
    private String bibleName;
    //书
    private int bookId;
    //书
    private String bookName;
    //章节
    private int chapterId;
    //讨论数
    private int commentCount;
    //讨论时间
    private long time;
    //圣经讨论
    private String content;

    /**
     * Verse numbers of the passage, held by reference as passed to setVerses, without a copy.
     */
    private     List<Integer> verses;
    //审核状态
    private int auditStatus;
    /**
     * auths has no description; it is stored and returned unchanged.
     */
    private int auths;


    /**
     * Sorts the stored list in place into ascending order and returns that same list, so the list
     * the caller gave to setVerses is reordered too. For example, [5, 2, 9] becomes [2, 5, 9].
     * verses must be set and modifiable: Collections.sort throws NullPointerException on a null
     * list and UnsupportedOperationException on an unmodifiable one.
     */
    public List<Integer> getVerses() {
        Collections.sort(verses);
        return verses;
    }

    public int getAuditStatus() {
        return this.auditStatus;
    }

    public int getAuths() {
        return this.auths;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getBibleId() {
        return this.bibleId;
    }

    public String getBibleName() {
        return this.bibleName;
    }

    public int getBookId() {
        return this.bookId;
    }

    public String getBookName() {
        return this.bookName;
    }

    public int getChapterId() {
        return this.chapterId;
    }

    public int getCommentCount() {
        return this.commentCount;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * getFavorCount and getFavourCount both read favorCount, so either spelling returns the same
     * value.
     */
    public int getFavorCount() {
        return this.favorCount;
    }

    public int getFavourCount() {
        return this.favorCount;
    }

    public String getNickName() {
        return this.nickName;
    }

    public int getPraiserCount() {
        return this.praiserCount;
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

    /**
     * The boolean field isTop is exposed as isTop and setTop.
     */
    public boolean isTop() {
        return this.isTop;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setAuths(int auths) {
        this.auths = auths;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public void setBibleName(String bibleName) {
        this.bibleName = bibleName;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFavorCount(int favorCount) {
        this.favorCount = favorCount;
    }

    /**
     * Alias of setFavorCount: both spellings write favorCount, so the last call wins.
     */
    public void setFavourCount(int favourCount) {
        this.favorCount = favourCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    public void setThinkId(long thinkId) {
        this.thinkId = thinkId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTop(boolean top) {
        this.isTop = top;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerses(List<Integer> verses) {
        this.verses = verses;
    }
}
