package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;
import java.util.List;

public class CardSelectDto extends BaseDto {
    /** Chapters picked on the day; empty until one is (the chapter grid reads it while drawing). */
    private List<CardBodyDto> bList = new ArrayList<>();
    private String sId;

    public List<CardBodyDto> getbList() {
        return bList;
    }

    public void setbList(List<CardBodyDto> bList) {
        this.bList = bList;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }
}
