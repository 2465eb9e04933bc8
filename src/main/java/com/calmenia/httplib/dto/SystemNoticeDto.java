/*
 * Pairs an int version with a list of SystemNoticeItemDto notices. No ordering is defined here.
 * Sorting the list uses each notice's compareTo, which puts the newest first.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class SystemNoticeDto extends BaseDto {
    private int version;
    private List<SystemNoticeItemDto> item;

    @Override
    public String toString() {
        // The list prints through its own toString and therefore through each notice's toString.
        return "SystemNoticeDto{" +
                "version=" + version +
                ", item=" + item +
                '}';
    }

    public List<SystemNoticeItemDto> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<SystemNoticeItemDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
