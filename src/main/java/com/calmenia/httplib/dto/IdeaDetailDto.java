/*
 * Carries the full view of one reflection: the author, the Bible reference, the text, praise and
 * comment counts, verse numbers and its comments as IdeaCommentDto objects. The object owns the
 * comment list, which setDiscusses replaces by copying. verses is stored and returned as given,
 * without the sorting that IdeaAllDto applies.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;
import java.util.List;

public class IdeaDetailDto extends BaseDto {
    //个人用户Id
    private  String userId;
    //昵称
    private  String nickName;
    //头像
    private  String avatar;
    //圣经标识
    private  String bibleId;
    //对应圣经名称
    private  String bibleName;
    //书
    private  int bookId;
    //书
    private  String bookName;
    //章节
    private  int chapterId;
    //时间
    private  long time;
    //圣经讨论
    private  String content;
    //获赞数
    private  int praiserCount;
    //评论数
    private  int commentCount;
    //经节
    private  List<Integer> verses;
    //讨论列表
    private  List<IdeaCommentDto> discusses;

    /**
     * Creates the list on the first call, then clears it and copies all of list, so repeated calls
     * replace rather than append: setting three comments and then two leaves two. list must be
     * non-null, because addAll on null throws NullPointerException. The caller's list is not kept,
     * so later changes to it are not seen here.
     */
    public void setDiscusses(List<IdeaCommentDto> list) {
        if(discusses==null){
            discusses=new ArrayList<>();
        }
        discusses.clear();
        discusses.addAll(list);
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

    /**
     * commentCount is stored on its own and is not computed from the size of discusses.
     */
    public int getCommentCount() {
        return this.commentCount;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * Returns the internal list itself, so changing it changes this object; it is null until
     * setDiscusses runs.
     */
    public List<IdeaCommentDto> getDiscusses() {
        return this.discusses;
    }

    public String getNickName() {
        return this.nickName;
    }

    public int getPraiserCount() {
        return this.praiserCount;
    }

    public long getTime() {
        return this.time;
    }


    public String getUserId() {
        return this.userId;
    }

    /**
     * Returns verses in the order they were set, with no sorting.
     */
    public List<Integer> getVerses() {
        return this.verses;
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

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    public void setTime(long time) {
        this.time = time;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerses(List<Integer> verses) {
        this.verses = verses;
    }
}
