/*
 * Holds one search keyword entry with a long id, an int sorts, iso and key. Entries sort ascending
 * by sorts alone. id, iso and key play no part in the ordering.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class SearchHotDto extends BaseDto implements Comparable<SearchHotDto> {
    private long id;
    private int sorts;
    private String iso;
    private String key;


    @Override
    public int compareTo(SearchHotDto o) {
        // For example, sorts 3 against 10 gives -7, placing this entry first. Equal sorts return
        // 0.
        return this.getSorts() - o.getSorts();
    }

    public long getId() {
        return id;
    }

    public String getIso() {
        return iso;
    }

    public String getKey() {
        return key;
    }

    public int getSorts() {
        return sorts;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }
}
