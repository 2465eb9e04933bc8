/*
 * Maps one Bible edition to the xUtils table "bible_data_table". `bible_id` is the id column, and
 * the remaining fields are metadata columns. `books` holds the edition's books as a list of
 * `BibleBookDto`. Values pass through the getters and setters unchanged, and unset fields keep
 * Java defaults.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;
import com.calmenia.httplib.dto.BibleBookDto;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 根据获取的Json内容
 * 创建一个完整的Json对应的实体类
 */
@Table(name = "bible_data_table")
public class BibleAllDto extends BaseDto {

    /**
     * Marked as the id column, so each bible_id identifies one row.
     */
    @Column(name = "bible_id" , isId = true)
    private String bible_id;
    @Column(name = "compiler")
    private String compiler;
    /**
     * Stored as an int here, while CatalogDto keeps a field of the same name as a String, so
     * moving a value between the two needs a conversion.
     */
    @Column(name = "version")
    private int version;
    /**
     * Kept as raw text; no date parsing happens in this class.
     */
    @Column(name = "date")
    private String date;
    @Column(name = "language")
    private String language;
    @Column(name = "bible_name")
    private String bible_name;
    @Column(name = "bible_name_min")
    private String bible_name_min;
    @Column(name = "has_summary")
    private int has_summary;
    @Column(name = "chapter_count")
    private int chapter_count;
    /**
     * The list is kept by reference; get and set hand back and take the same list object.
     */
    @Column(name = "books")
    private List<BibleBookDto> books;

    /**
     * Printing the books element calls each BibleBookDto's own toString, so its output depends on
     * that class.
     */
    @Override
    public String toString() {
        return "BibleAllDto{" +
                "bible_id='" + bible_id + '\'' +
                ", compiler='" + compiler + '\'' +
                ", version=" + version +
                ", date='" + date + '\'' +
                ", language='" + language + '\'' +
                ", bible_name='" + bible_name + '\'' +
                ", bible_name_min='" + bible_name_min + '\'' +
                ", has_summary=" + has_summary +
                ", chapter_count=" + chapter_count +
                ", books=" + books +
                '}';
    }

    public String getBible_id() {
        return bible_id;
    }

    public String getBible_name() {
        return bible_name;
    }

    public String getBible_name_min() {
        return bible_name_min;
    }

    public List<BibleBookDto> getBooks() {
        return books;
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

    public int getVersion() {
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

    public void setBooks(List<BibleBookDto> books) {
        this.books = books;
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

    public void setVersion(int version) {
        this.version = version;
    }
}
