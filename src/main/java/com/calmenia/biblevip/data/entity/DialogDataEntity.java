package com.calmenia.biblevip.data.entity;

/**
 * A row of the web Bible popup: type 0 is a heading, 1 a verse of book b, chapter c.
 */
public class DialogDataEntity {
    private int type;
    private String body;
    private int b;
    private int c;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }
}
