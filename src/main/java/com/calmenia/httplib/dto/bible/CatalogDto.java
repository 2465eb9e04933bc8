/*
 * Describes one Bible's catalog: edition metadata plus two `BookTypeDto` groups held in `oldt` and
 * `newt`. It carries the same metadata names as `BibleAllDto`, but `version` is a String here. The
 * books are split into two groups instead of one list, and a separate `name` field is added. There
 * is no table mapping and no logic beyond plain accessors.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

/**
 * 章节和书籍目录
 */

public class CatalogDto extends BaseDto {

    private String bible_id;
    private String compiler;
    /**
     * A String here but an int in BibleAllDto, so copying between the two needs a conversion.
     */
    private String version;
    private String date;
    private String language;
    private String bible_name;
    private String bible_name_min;
    /**
     * has_summary and chapter_count are ints that read 0 when never set.
     */
    private int has_summary;
    private int chapter_count;
    /**
     * oldt and newt stay null until set, and toString then prints "null" for them instead of
     * failing.
     */
    private BookTypeDto oldt;
    private BookTypeDto newt;
    /**
     * A field kept apart from bible_name and bible_name_min; neither is derived from the other.
     */
    private String name;

    @Override
    public String toString() {
        // Printing oldt and newt calls their own toString, so nested output depends on
        // BookTypeDto.
        return "CatalogDto{" +
                "bible_id='" + bible_id + '\'' +
                ", compiler='" + compiler + '\'' +
                ", version=" + version +
                ", date='" + date + '\'' +
                ", language='" + language + '\'' +
                ", bible_name='" + bible_name + '\'' +
                ", bible_name_min='" + bible_name_min + '\'' +
                ", has_summary=" + has_summary +
                ", chapter_count=" + chapter_count +
                ", oldt=" + oldt +
                ", newt=" + newt +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * All accessors pass values through unchanged and perform no null checks.
     */
    public String getBible_id() {
        return bible_id;
    }

    public String getBible_name() {
        return bible_name;
    }

    public String getBible_name_min() {
        return bible_name_min;
    }

    public int getChapter_count() {
        return chapter_count;
    }

    public String getCompiler() {
        return compiler;
    }

    public String getDate() {
        return date;
    }

    public int getHas_summary() {
        return has_summary;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public BookTypeDto getNewt() {
        return newt;
    }

    public BookTypeDto getOldt() {
        return oldt;
    }

    public String getVersion() {
        return version;
    }

    public void setBible_id(String bible_id) {
        this.bible_id = bible_id;
    }

    public void setBible_name(String bible_name) {
        this.bible_name = bible_name;
    }

    public void setBible_name_min(String bible_name_min) {
        this.bible_name_min = bible_name_min;
    }

    public void setChapter_count(int chapter_count) {
        this.chapter_count = chapter_count;
    }

    public void setCompiler(String compiler) {
        this.compiler = compiler;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHas_summary(int has_summary) {
        this.has_summary = has_summary;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewt(BookTypeDto newt) {
        this.newt = newt;
    }

    public void setOldt(BookTypeDto oldt) {
        this.oldt = oldt;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
