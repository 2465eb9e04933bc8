/*
 * Write-only group of clz, id, num and type: each has a setter and no getter, and unset ints stay
 * 0.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ExchangePostDto extends BaseDto {
    private int clz;
    private String id;
    private int num;
    private int type;

    public void setClz(int clz) {
        this.clz = clz;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setType(int type) {
        this.type = type;
    }
}
