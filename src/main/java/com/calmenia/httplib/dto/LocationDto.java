/*
 * Single region string with a getter and a setter; it starts null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class LocationDto extends BaseDto {
    private String region;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
