/*
 * Plain mutable holder for one catalogue row: every column has a setter, while only id, title and
 * chapters can be read back.
 */
package com.calmenia.biblevip.data.entity;

/**
 * A row of bible_appendix_catalog; chapters is a JSON array of ChaptersEntity.
 */
public class AppendixEntity {
    private int id;
    private String title;
    private String style;
    private String script;
    private int cs;
    /**
     * Kept as unparsed JSON text, so a reader must decode it before using the chapter list.
     */
    private String chapters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setCs(int cs) {
        this.cs = cs;
    }

    public String getChapters() {
        return chapters;
    }

    public void setChapters(String chapters) {
        this.chapters = chapters;
    }
}
