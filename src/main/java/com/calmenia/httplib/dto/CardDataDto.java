/*
 * Holds one record: an id, a punchDate, a like count and a list of CardBodyDto entries. Records
 * order by punchDate with later dates first. The body list is handed back sorted by bid, then cid.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.Collections;
import java.util.List;

public class CardDataDto extends BaseDto implements Comparable<CardDataDto> {
    private String id;
    private long punchDate;
    private int likes;
    private List<CardBodyDto> body;

    public CardDataDto() {
    }

    /**
     * Sorts the stored list in place on every call before returning it. The caller therefore gets
     * the same list object, now in CardBodyDto order, and whatever order was passed to setBody is
     * not kept.
     */
    public List<CardBodyDto> getBody() {
        Collections.sort(body);
        return body;
    }

    /**
     * Returns 1 when the other record's punchDate is greater, so Collections.sort puts later dates
     * first; dates 100 and 200 end up as 200, 100.
     */
    @Override
    public int compareTo(CardDataDto dataDto) {
        if (dataDto.getPunchDate() > getPunchDate()) {
            return 1;
        } else if (dataDto.getPunchDate() < getPunchDate()) {
            return -1;
        } else {
            return 0;
        }
    }

    public String getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    public long getPunchDate() {
        return punchDate;
    }

    public void setBody(List<CardBodyDto> body) {
        this.body = body;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setPunchDate(long punchDate) {
        this.punchDate = punchDate;
    }
}
