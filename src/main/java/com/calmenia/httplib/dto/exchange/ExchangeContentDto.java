/*
 * Built through setters only: integers b, c and v and strings bn, bnm, content and t. No getter is
 * defined, so the values set here cannot be read back through this class's own methods.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

public class ExchangeContentDto extends BaseDto {
    private int b;
    private String bn;
    private String bnm;
    private int c;
    private String content;
    private String t;
    private int v;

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

    public void setContent(String content) {
        this.content = content;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setV(int v) {
        this.v = v;
    }
}
