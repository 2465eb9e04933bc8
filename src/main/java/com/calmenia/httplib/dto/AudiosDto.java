/*
 * Holds a string id and name plus two int fields, has_summary and has_track, with plain getters
 * and setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AudiosDto extends BaseDto {

    private String id;
    private String name;
    private int has_summary;
    private int has_track;

    public AudiosDto() {
    }

    /**
     * Takes name first and id second, the reverse of the field order, so swapped arguments store
     * each value in the other field. has_summary and has_track stay 0.
     */
    public AudiosDto(String name, String id) {
        this.id = id;
        this.name = name;
    }

    public int getHas_summary() {
        return has_summary;
    }

    public int getHas_track() {
        return has_track;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setHas_summary(int has_summary) {
        this.has_summary = has_summary;
    }

    public void setHas_track(int has_track) {
        this.has_track = has_track;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
