/*
 * Pairs an int version with a list of ScheduleItemDto entries and defines no ordering. toString
 * includes the list, so the output is only as detailed as each item's own toString.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class ScheduleDto extends BaseDto {
    private int version;
    private List<ScheduleItemDto> item;

    @Override
    public String toString() {
        // A null list prints as item=null, and an empty list prints as item=[].
        return "ScheduleDto{" +
                "version=" + version +
                ", item=" + item +
                '}';
    }

    public List<ScheduleItemDto> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<ScheduleItemDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
