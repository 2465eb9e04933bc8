/*
 * Holds one catalog entry: an id, a verse count, a statistics String and a list of
 * ChapterTitleDto. Entries order by id ascending. Two getter and setter pairs, one per spelling,
 * share the single verse field.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class CatalogVerseDto extends BaseDto implements Comparable<CatalogVerseDto> {
    private int id;
    private int verse;//节数
    private String statistics;
    private List<ChapterTitleDto> ts;

    /**
     * Turns the literal four-character text "null" into an empty string so callers can display the
     * value directly. A field that is really null is still returned as null.
     */
    public String getStatistics() {
        if ("null".equals(statistics)) {
            return "";
        }
        return statistics;
    }

    @Override
    public int compareTo(CatalogVerseDto o) {
        // Subtracts the ids, so id 2 against id 7 gives -5 and entry 2 sorts first.
        return this.getId() - o.getId();
    }

    public int getId() {
        return id;
    }

    public List<ChapterTitleDto> getTs() {
        return ts;
    }

    /**
     * 小写的s
     */
    public int getVerse() {
        return verse;
    }

    /**
     * 大写的S
     */
    public int getVerses() {
        return verse;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public void setTs(List<ChapterTitleDto> ts) {
        this.ts = ts;
    }

    public void setVerse(int verse) {
        this.verse = verse;
    }

    /**
     * Writes the same field as setVerse, so whichever of the two setters runs last decides what
     * both getVerse and getVerses return.
     */
    public void setVerses(int verses) {
        this.verse = verses;
    }
}
