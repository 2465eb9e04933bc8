package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VoiceCopyrightDto  extends BaseDto {
    private String copyright;
    private String id;
    private String publish_time;
    private String summary;
    private String website;

    @Override
    public String toString() {
        return "VoiceCopyrightDto{" +
                "id='" + id + '\'' +
                ", summary='" + summary + '\'' +
                ", copyright='" + copyright + '\'' +
                ", website='" + website + '\'' +
                ", publish_time='" + publish_time + '\'' +
                '}';
    }

    public String getCopyright() {
        return copyright;
    }

    public String getId() {
        return id;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getSummary() {
        return summary;
    }

    public String getWebsite() {
        return website;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
