/*
 * Mutable book entry with an integer id and a name. len and size are kept as strings rather than
 * numbers, so callers must parse them before doing any arithmetic. Each field has a plain getter
 * and setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VideoBookDto extends BaseDto {
    private int bookId;
    private String bookName;
    private String len;
    private String size;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
