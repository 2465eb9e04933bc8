package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class CardSelectDto extends BaseDto {
    private List<CardBodyDto> bList;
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
