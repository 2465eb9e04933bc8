/*
 * One book with an integer id, a name, a short name and its list of ChapterDto entries. The id and
 * both names have setters. chapters is read-only, and getChapters returns the stored list itself,
 * or null if it was never set.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BookDto extends BaseDto {
    private int id;
    private String name;
    private String name_min;
    private List<ChapterDto> chapters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_min() {
        return name_min;
    }

    public void setName_min(String name_min) {
        this.name_min = name_min;
    }

    public List<ChapterDto> getChapters() {
        return chapters;
    }
}
