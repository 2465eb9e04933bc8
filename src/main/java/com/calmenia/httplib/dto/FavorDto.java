/*
 * Maps one row of the table bible_vip_table through xUtils column annotations: an id key plus
 * bibleId, bibleName, bookName and createTime. An instance is built empty, from five explicit
 * values, or by copying the same five values out of a LabelDto.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 收藏实体
 */
@Table(name = "bible_vip_table")
public class FavorDto extends BaseDto {
    /**
     * isId = true makes this String column the table's primary key, so two objects with the same
     * id refer to the same row.
     */
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "bibleId")
    private String bibleId;
    @Column(name = "bibleName")
    private String bibleName;
    @Column(name = "bookName")
    private String bookName;
    /**
     * createTime is a long and is stored and copied as-is; no unit conversion happens in this
     * class.
     */
    @Column(name = "createTime")
    private long createTime;

    public FavorDto() {
    }

    public FavorDto(String id, String bibleId, String bibleName, String bookName, long createTime) {
        this.id = id;
        this.bibleId = bibleId;
        this.bibleName = bibleName;
        this.bookName = bookName;
        this.createTime = createTime;
    }

    /**
     * Reads the five values through LabelDto getters, so the new object carries the same id and
     * therefore the same row key. Only these five values are copied.
     */
    public FavorDto(LabelDto labelDto) {
        this.id = labelDto.getId();
        this.bibleId = labelDto.getBibleId();
        this.bibleName = labelDto.getBibleName();
        this.bookName = labelDto.getBookName();
        this.createTime = labelDto.getCreateTime();
    }

    /**
     * Quotes the four strings and prints createTime bare, so the text shows the exact value held
     * for each column.
     */
    @Override
    public String toString() {
        return "FavorDto{" +
                "id='" + id + '\'' +
                ", bibleId='" + bibleId + '\'' +
                ", bibleName='" + bibleName + '\'' +
                ", bookName='" + bookName + '\'' +
                ", createTime=" + createTime +
                '}';
    }

    public String getBibleId() {
        return bibleId;
    }

    public String getBibleName() {
        return bibleName;
    }

    public String getBookName() {
        return bookName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public void setBibleName(String bibleName) {
        this.bibleName = bibleName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }
}
