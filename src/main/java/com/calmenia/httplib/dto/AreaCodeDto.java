/*
 * Holds two lists of AreaCodeItemDto, staple and international, with getters and setters that pass
 * the list references straight through.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class AreaCodeDto extends BaseDto {
    private List<AreaCodeItemDto> staple;
    private List<AreaCodeItemDto> international;

    /**
     * Prints both lists, so each item appears through AreaCodeItemDto.toString.
     */
    @Override
    public String toString() {
        return "AreaCodeDto{" +
                "staple=" + staple +
                ", international=" + international +
                '}';
    }

    public List<AreaCodeItemDto> getInternational() {
        return international;
    }

    public List<AreaCodeItemDto> getStaple() {
        return staple;
    }

    public void setInternational(List<AreaCodeItemDto> international) {
        this.international = international;
    }

    public void setStaple(List<AreaCodeItemDto> staple) {
        this.staple = staple;
    }
}
