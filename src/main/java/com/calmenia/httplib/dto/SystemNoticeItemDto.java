/*
 * Holds one notice: int id, title, level, summary, long pubTime, links, type, body and os. Notices
 * sort by pubTime descending, so the most recent comes first in a sorted list. toString prints
 * every field.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class SystemNoticeItemDto extends BaseDto implements Comparable<SystemNoticeItemDto> {
    private int id;
    private String title;
    private int level;
    private String summary;
    private long pubTime;
    private String links;
    private int type;
    private String body;
    private int os;

    @Override
    public String toString() {
        return "SystemNoticeItemDto{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", level=" + level +
                ", summary='" + summary + '\'' +
                ", pubTime=" + pubTime +
                ", links='" + links + '\'' +
                ", type=" + type +
                ", body='" + body + '\'' +
                ", os=" + os +
                '}';
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLinks() {
        return links;
    }

    public int getOs() {
        return os;
    }

    public long getPubTime() {
        return pubTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(SystemNoticeItemDto o) {
        // Subtracts this from other in long arithmetic and returns only 1, -1 or 0. For example, this
        // pubTime 100 against 200 gives 100 > 0, so 1, and this notice goes after the newer one.
        // Equal times give 0, so the result is 0. Testing the
        // sign, rather than casting the long difference to int, keeps large gaps from being
        // truncated.
        long time=o.getPubTime()-this.getPubTime();
        if(time>0){
            return 1;
        }else if(time<0){
            return -1;
        }else {
            return 0;
        }

    }
}
