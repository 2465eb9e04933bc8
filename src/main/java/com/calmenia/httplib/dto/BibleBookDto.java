/*
 * Pairs an int version with a list of BibleItemDto in item. The getter returns the stored list
 * itself, and toString prints both fields.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BibleBookDto extends BaseDto {

    private int version;
    /**
     * item stays null until setItem is called.
     */
    private List<BibleItemDto> item;

    @Override
    public String toString() {
        return "BibleBookDto{" +
                "version=" + version +
                ", item=" + item +
                '}';
    }

    public List<BibleItemDto> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<BibleItemDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }


}
