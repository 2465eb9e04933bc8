/*
 * Holds an int id, with len and size kept as strings. Entries sort ascending by id. len and size
 * are never parsed, so this class gives no numeric ordering by them.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VideoInfoDto extends BaseDto implements Comparable<VideoInfoDto> {
    private String len;
    private String size;
    private int id;

    public int getId() {
        return this.id;
    }

    public String getLen() {
        return this.len;
    }

    public String getSize() {
        return this.size;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public int compareTo(VideoInfoDto other) {
        // For example, ids 12 and 4 give 8, so the entry with id 4 comes first.
        return this.id-(other.id);
    }
}
