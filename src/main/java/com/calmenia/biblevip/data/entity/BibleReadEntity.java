/*
 * Holds one row read from a Bible database's bible table, as built by BibleV2TextDBTools. The
 * chapter query fills verse_key through vid plus bid, while the book query fills cid, vid, title,
 * subtitle, content, bid, bn, bnm and tag. Ids such as cid, vid and bid are kept as strings
 * because the rows are read with getString.
 */
package com.calmenia.biblevip.data.entity;

public class BibleReadEntity {
    String verse_key;
    String key_index;
    String page_index;
    String page_lr;
    String bn;
    String bnm;
    String tab;
    String txt;
    String content;
    String cid;
    String vid;
    /**
     * Set from the method argument by the chapter query and from the bid column by the book query.
     */
    String bid;
    String title;
    /**
     * Filled from the table's comment column, not from a column named subtitle.
     */
    String subtitle;
    /**
     * Only the book query sets tag; entities from the chapter query keep 0.
     */
    int tag;
    public String getVerse_key() {
        return verse_key;
    }

    public String getKey_index() {
        return key_index;
    }

    public String getPage_index() {
        return page_index;
    }

    public String getPage_lr() {
        return page_lr;
    }

    public String getBn() {
        return bn;
    }

    public String getBnm() {
        return bnm;
    }

    public String getTab() {
        return tab;
    }

    public String getTxt() {
        return txt;
    }

    public String getContent() {
        return content;
    }

    public String getCid() {
        return cid;
    }

    public String getVid() {
        return vid;
    }

    public String getBid() {
        return bid;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getTag() {
        return tag;
    }

    public void setVerse_key(String verse_key) {
        this.verse_key = verse_key;
    }

    public void setKey_index(String key_index) {
        this.key_index = key_index;
    }

    public void setPage_index(String page_index) {
        this.page_index = page_index;
    }

    public void setPage_lr(String page_lr) {
        this.page_lr = page_lr;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
