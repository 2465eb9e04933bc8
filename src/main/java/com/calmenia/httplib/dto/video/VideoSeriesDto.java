/*
 * One video series tile: id, name and short name, built in code.
 */
package com.calmenia.httplib.dto.video;

import com.calmenia.httplib.base.BaseDto;

public class VideoSeriesDto extends BaseDto {
    public String id;
    public String name;
    public String nameMin;

    public VideoSeriesDto(String id, String name, String nameMin) {
        this.id = id;
        this.name = name;
        this.nameMin = nameMin;
    }
}
