/*
 * Read-only series details: cover, icon, infos, nickname, summary and title strings, integer id,
 * tag and total, and six more strings lt, mt, st, ult, umt and ust. No setters exist, so the
 * fields change only by reflection. Strings read null and integers read 0 when absent. infos is a
 * single string, not a list, so any splitting is left to the caller.
 */
package com.calmenia.httplib.dto.video;

import com.calmenia.httplib.base.BaseDto;

public class SeriesDetailDto extends BaseDto {
    private String cover;
    private String icon;
    private int id;
    private String infos;
    private String lt;
    private String mt;
    private String nickname;
    private String st;
    private String summary;
    private int tag;
    private String title;
    private int total;
    private String ult;
    private String umt;
    private String ust;

    public String getCover() {
        return cover;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getInfos() {
        return infos;
    }

    public String getLt() {
        return lt;
    }

    public String getMt() {
        return mt;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSt() {
        return st;
    }

    public String getSummary() {
        return summary;
    }

    public int getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public String getUlt() {
        return ult;
    }

    public String getUmt() {
        return umt;
    }

    public String getUst() {
        return ust;
    }
}
