/*
 * Holds four String values under the names EN, MM, TH and TW, each with a plain getter and setter.
 * There are no defaults, so any value that is not set is null.
 */
package com.calmenia.httplib.dto;

public class LanguageBackDto {
    String EN;
    String MM;
    String TH;
    String TW;

    public String getEN() {
        return this.EN;
    }

    public String getMM() {
        return this.MM;
    }

    public String getTH() {
        return this.TH;
    }

    public String getTW() {
        return this.TW;
    }

    public void setEN(String EN) {
        this.EN = EN;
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
}
