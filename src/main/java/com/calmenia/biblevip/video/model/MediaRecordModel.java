/*
 * One watched or downloaded episode: the episode (detail) of its series (seriesInfo), the media
 * URL, the quality index (0 small, 1 medium, 2 large), whether it is the audio track, and the play
 * position in seconds. PersonPre stores lists of these as JSON for the play and download records,
 * and MyApp keeps one for picture-in-picture; it travels as a Serializable extra.
 */
package com.calmenia.biblevip.video.model;

import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.calmenia.httplib.dto.video.VideoDetailDto;

import java.io.Serializable;

public class MediaRecordModel implements Serializable {
    public String id;
    public String url;
    public int sizeType;
    public boolean isAudio;
    public float progress;
    public VideoDetailDto detail;
    public SeriesDetailDto seriesInfo;

    public String getId() {
        return id;
    }

    public VideoDetailDto getDetail() {
        return detail;
    }
}
