/*
 * Pairs one language string with the list of voice items for that language, matching a JSON object
 * keyed by a language code.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

/**
 * 最外层实体类
 */

public class VoiceParentDto extends BaseDto{
    /*{
    "ZH-CN":[]
    }*/
    private String language;
    /**
     * Held by reference; the constructor and setter keep the caller's list rather than a copy.
     */
    private List<VoiceListItemDto> voiceList;

    public VoiceParentDto() {
    }

    public VoiceParentDto(String language, List<VoiceListItemDto> voiceList) {
        this.language = language;
        this.voiceList = voiceList;
    }

    public String getLanguage() {
        return language;
    }

    public List<VoiceListItemDto> getVoiceList() {
        return voiceList;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVoiceList(List<VoiceListItemDto> voiceList) {
        this.voiceList = voiceList;
    }
}
