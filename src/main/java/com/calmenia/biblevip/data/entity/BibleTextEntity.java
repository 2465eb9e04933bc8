/*
 * Plain holder for seven single-letter fields, four strings and three ints. The ints default to 0
 * and the strings to null until they are set, and the getters and setters only copy values in and
 * out.
 */
package com.calmenia.biblevip.data.entity;

public class BibleTextEntity {
    String l;
    int b;
    String u;
    String m;
    int t;
    int f;
    String d;

    public int getB() {
        return b;
    }

    public String getD() {
        return d;
    }

    public int getF() {
        return f;
    }

    public String getL() {
        return l;
    }

    public String getM() {
        return m;
    }

    public int getT() {
        return t;
    }

    public String getU() {
        return u;
    }

    public void setB(int b) {
        this.b = b;
    }

    public void setD(String d) {
        this.d = d;
    }

    public void setF(int f) {
        this.f = f;
    }

    public void setL(String l) {
        this.l = l;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setU(String u) {
        this.u = u;
    }
}
