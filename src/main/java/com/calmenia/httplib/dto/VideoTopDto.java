/*
 * Pairs a long version with a list of VideoItem entries. Unlike the other holders it does not
 * extend BaseDto, and its two fields are package-private, so code in the same package can read
 * them without the getters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.dto.video.VideoItem;

import java.util.List;

public class VideoTopDto {
    List<VideoItem> item;
    long version;

    public List<VideoItem> getItem() {
        return item;
    }

    public long getVersion() {
        return version;
    }

    public void setItem(List<VideoItem> item) {
        this.item = item;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
