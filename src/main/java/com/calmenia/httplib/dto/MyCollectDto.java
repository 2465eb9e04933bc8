/*
 * Read-only record of ten fields: avatar, bibleName, bookName, content, nickName and verses
 * strings, ints chapterId and type, and longs id and time; no setter or constructor exists.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MyCollectDto extends BaseDto {
    private String avatar;
    private String bibleName;
    private String bookName;
    private int chapterId;
    private String content;
    private long id;
    private String nickName;
    private long time;
    private int type;
    /**
     * verses is one string, unlike the list forms in MemoryFootDto and OriginalBookDto.
     */
    private String verses;

    public String getAvatar() {
        return avatar;
    }

    public String getBibleName() {
        return bibleName;
    }

    public String getBookName() {
        return bookName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getVerses() {
        return verses;
    }
}
