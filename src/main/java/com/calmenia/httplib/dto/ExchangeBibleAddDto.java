/*
 * Write-only bundle of ints b and c and strings bn, bnm, t, tbm and v; each has a setter but none
 * has a getter, so code outside the class cannot read them back through its methods.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ExchangeBibleAddDto extends BaseDto {
    private int b;
    private String bn;
    private String bnm;
    private int c;
    private String t;
    private String tbm;
    private String v;

    public void setB(int b) {
        this.b = b;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setTbm(String tbm) {
        this.tbm = tbm;
    }

    public void setV(String v) {
        this.v = v;
    }
}
