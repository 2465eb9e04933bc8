/*
 * Holds two strings, l and i, and an int f; f defaults to 0 and the strings to null until set.
 */
package com.calmenia.biblevip.data.entity;

public class WebShareAppEntity {
    String l;
    String i;
    int f;

    public int getF() {
        return f;
    }

    public String getI() {
        return i;
    }

    public String getL() {
        return l;
    }

    public void setF(int f) {
        this.f = f;
    }

    public void setI(String i) {
        this.i = i;
    }

    public void setL(String l) {
        this.l = l;
    }
}
