/*
 * Carries one verse-like record: an id, text fields and the two ints cid and bid, plus extra
 * fields that are filled only through setters. The getters for title, links, comment and content
 * rework the stored raw string on every call. Each turns a literal backslash followed by n into a
 * real line break and passes the result through LibPre.changeGodText. Content also loses its <u>
 * and </u> tags, while all other getters return stored values untouched. Instances order by id
 * through compareTo, so sorting a list gives ascending ids.
 */
package com.calmenia.httplib.dto.bible;

import android.text.TextUtils;

import com.calmenia.httplib.base.BaseDto;
import com.calmenia.httplib.utils.LibPre;

/**
 * Stored values stay raw, so a setter and its getter are not symmetric: text set with a
 * backslash-n pair comes back from the getter with a line break instead.
 */
public class VersesDto extends BaseDto implements Comparable<VersesDto> {

    /**
     * Only key used by compareTo.
     */
    private int id;
    private String title;
    private String links;
    private String comment;
    private String content;
    private int cid;
    private int bid;
    // 金句需要的字段
    private String bnm;
    private String text;
    private String title_spell;
    private String comment_spell;
    private String spell;
    // 书名
    private String bn;
    // 分类标签
    private String hid;
    private String hnm;
    private int index;

    public VersesDto() {
    }

    /**
     * Fills only id and content, so getTitle, getLinks and getComment return an empty string for
     * such an instance.
     */
    public VersesDto(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public VersesDto(int id, String title, String links, String comment, String content, int cid, int bid) {
        this.id = id;
        this.title = title;
        this.links = links;
        this.comment = comment;
        this.content = content;
        this.cid = cid;
        this.bid = bid;
    }

    public String getTitle() {
        // Null or empty returns an empty string at once, so changeGodText never sees it; getLinks
        // and getComment follow the same rule.
        if (TextUtils.isEmpty(title)) return "";
        return LibPre.changeGodText(title.replace("\\n", "\n"));
    }

    public String getLinks() {
        if (TextUtils.isEmpty(links)) return "";
        return LibPre.changeGodText(links.replace("\\n", "\n"));
    }

    public String getComment() {
        if (TextUtils.isEmpty(comment)) return "";
        return LibPre.changeGodText(comment.replace("\\n", "\n"));
    }

    public String getContent() {
        // Unlike the other processed getters, null becomes an empty string and still goes through
        // changeGodText rather than returning early.
        String content = this.content == null ? "" : this.content;
        content = content.replace("\\n", "\n");
        String s = LibPre.changeGodText(content);
        // A null from changeGodText is passed on as is; otherwise underline tags are dropped, e.g.
        // a<u>b</u>c becomes abc.
        return s == null ? s : s.replace("<u>", "").replace("</u>", "");
    }

    @Override
    public int compareTo(VersesDto o) {
        // Ids 3 and 7 give -4, so 3 sorts first; equal ids give zero.
        return this.getId() - o.getId();
    }

    public int getBid() {
        return bid;
    }

    public String getBn() {
        return bn;
    }

    public String getBnm() {
        return bnm;
    }

    public int getCid() {
        return cid;
    }

    public String getComment_spell() {
        return comment_spell;
    }

    public String getHid() {
        return hid;
    }

    public String getHnm() {
        return hnm;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getSpell() {
        return spell;
    }

    public String getText() {
        return text;
    }

    public String getTitle_spell() {
        return title_spell;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setComment_spell(String comment_spell) {
        this.comment_spell = comment_spell;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public void setHnm(String hnm) {
        this.hnm = hnm;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_spell(String title_spell) {
        this.title_spell = title_spell;
    }
}
