/*
 * Read-only speaker entry with icon, letter and nickname strings and an integer id, which read
 * null or 0 when unset.
 */
package com.calmenia.httplib.dto.video;

import com.calmenia.httplib.base.BaseDto;

public class VideoSpeakerDto extends BaseDto {
    private String icon;
    private int id;
    private String letter;
    private String nickname;

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getLetter() {
        return letter;
    }

    public String getNickname() {
        return nickname;
    }
}
