/*
 * A group of video series shown on the video tab, built in code.
 */
package com.calmenia.httplib.dto.video;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;
import java.util.List;

public class VideoCollectionDto extends BaseDto {
    public String bid;
    public String title;
    public List<VideoSeriesDto> series = new ArrayList<>();
}
