package com.calmenia.biblevip.data.entity;

/**
 * Holds an underline's body text and int type, with an optional mStr given by the three-argument
 * constructor. The two-argument constructor leaves mStr null, and neither constructor sets from,
 * which stays null until setFrom is called.
 */
public class UnderlineEntity {
    String body;
    int type;
    String from,mStr;

    public UnderlineEntity(String body, int type) {
        this.body = body;
        this.type = type;
    }

    public UnderlineEntity(String body, int type,String mStr) {
        this.body = body;
        this.type = type;
        this.mStr = mStr;
    }

    public String getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public int getType() {
        return type;
    }

    public String getmStr() {
        return mStr;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setmStr(String mStr) {
        this.mStr = mStr;
    }
}
