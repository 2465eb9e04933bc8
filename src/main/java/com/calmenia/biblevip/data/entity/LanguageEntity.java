/*
 * Holds a key and a title with one string each for CN, EN, MM, TH and TW. Nothing here chooses
 * among them, so callers read the field they need, and any field never set stays null.
 */
package com.calmenia.biblevip.data.entity;

public class LanguageEntity {
    String key, title, CN, EN, MM, TH, TW;

    public String getCN() {
        return CN;
    }

    public String getEN() {
        return EN;
    }

    public String getKey() {
        return key;
    }

    public String getMM() {
        return MM;
    }

    public String getTH() {
        return TH;
    }

    public String getTW() {
        return TW;
    }

    public String getTitle() {
        return title;
    }

    public void setCN(String CN) {
        this.CN = CN;
    }

    public void setEN(String EN) {
        this.EN = EN;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMM(String MM) {
        this.MM = MM;
    }

    public void setTH(String TH) {
        this.TH = TH;
    }

    public void setTW(String TW) {
        this.TW = TW;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
