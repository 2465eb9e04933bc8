/*
 * Holds one item: an id, a link, two image strings (himg and wimg), a pubTime String, an int showp
 * and a level. Items order by level ascending.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class DailyWordItemDto extends BaseDto implements Comparable<DailyWordItemDto> {
    private int id;
    private String link;
    private int level;
    private String himg;
    private String wimg;
    private int showp;
    private String pubTime;

    /**
     * Subtracts the levels, so level 1 sorts before level 3 (1-3 = -2), and equal levels compare
     * as 0 whatever their ids.
     */
    @Override
    public int compareTo(DailyWordItemDto o) {
        return getLevel() - o.getLevel();
    }

    public String getHimg() {
        return himg;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLink() {
        return link;
    }

    public String getPubTime() {
        return pubTime;
    }

    /**
     * Reads showp even though the method is named getShow. The matching setter is setShowp, so the
     * reader and the writer of this field do not share a name.
     */
    public int getShow() {
        return showp;
    }

    public String getWimg() {
        return wimg;
    }

    public void setHimg(String himg) {
        this.himg = himg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public void setShowp(int showp) {
        this.showp = showp;
    }

    public void setWimg(String wimg) {
        this.wimg = wimg;
    }
}
