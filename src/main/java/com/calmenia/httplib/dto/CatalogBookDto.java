/*
 * Describes one book of a catalog: a numeric id, a name and nameMin, a tag, a chapter count, an
 * int hasSum and a chapters String. The seven-argument constructor fills every value at once,
 * while the empty one leaves them null and zero for the setters. Books order by id ascending, so a
 * sorted list follows the numeric ids regardless of names.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class CatalogBookDto extends BaseDto implements Comparable<CatalogBookDto> {
    private int id;
    private String name;
    private String nameMin;
    private int tag;
    /**
     * chapterCount is separate from the chapters String; this class never derives one from the
     * other, so a caller that changes one must update the other itself.
     */
    private int chapterCount;
    private int hasSum;
    private String chapters;

    public CatalogBookDto() {
    }

    public CatalogBookDto(int id, String name, String nameMin, int tag, int chapterCount, int hasSum, String chapters) {
        this.id = id;
        this.name = name;
        this.nameMin = nameMin;
        this.tag = tag;
        this.chapterCount = chapterCount;
        this.hasSum = hasSum;
        this.chapters = chapters;
    }

    /**
     * Subtracts the ids, so id 3 against id 10 gives -7 and book 3 comes first. Equal ids give 0
     * even when the names differ.
     */
    @Override
    public int compareTo(CatalogBookDto o) {
        return this.id - o.getId();
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public String getChapters() {
        return chapters;
    }

    public int getHasSum() {
        return hasSum;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameMin() {
        return nameMin;
    }

    public int getTag() {
        return tag;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setChapters(String chapters) {
        this.chapters = chapters;
    }

    public void setHasSum(int hasSum) {
        this.hasSum = hasSum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameMin(String nameMin) {
        this.nameMin = nameMin;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
