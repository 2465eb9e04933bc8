/*
 * Holds a JSON string, a message and a list of BibleGetContentDto together. Each getter returns
 * whatever was last set, and null when nothing was set.
 */
package com.calmenia.biblevip.data.entity;

import com.calmenia.httplib.dto.exchange.BibleGetContentDto;

import java.util.List;

public class BibleLinkEntity {
    String json;
    String msg;
    List<BibleGetContentDto> dtos;

    public List<BibleGetContentDto> getDtos() {
        return dtos;
    }

    public String getJson() {
        return json;
    }

    public String getMsg() {
        return msg;
    }

    public void setDtos(List<BibleGetContentDto> dtos) {
        this.dtos = dtos;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
