/*
 * Holds one word entry keyed by the int wid and the string sid. It also carries the word, its
 * original form and the text fields exp, pro, analysis and remark. All are read and written
 * through plain accessors, and toString prints every field with the strings quoted.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class OriginalWordDto extends BaseDto {
    /**
     * wid reads 0 and sid reads null until they are set, because the class declares no constructor
     * beyond the implicit one.
     */
    private int wid;
    private String sid;
    private String word;
    private String original;
    private String exp;
    private String pro;
    private String analysis;
    private String remark;

    /**
     * The field order here matches the declaration order, so any new field has to be added to this
     * string by hand.
     */
    @Override
    public String toString() {
        return "OriginalWordDto{" +
                "wid=" + wid +
                ", sid='" + sid + '\'' +
                ", word='" + word + '\'' +
                ", original='" + original + '\'' +
                ", exp='" + exp + '\'' +
                ", pro='" + pro + '\'' +
                ", analysis='" + analysis + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getExp() {
        return exp;
    }

    public String getOriginal() {
        return original;
    }

    public String getPro() {
        return pro;
    }

    public String getRemark() {
        return remark;
    }

    public String getSid() {
        return sid;
    }

    public int getWid() {
        return wid;
    }

    public String getWord() {
        return word;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
