/*
 * Holds three ints b, c and fv and tv plus a string v, with a toString for logging.
 */
package com.calmenia.biblevip.data.entity;

public class WebJsonEntity {
    private int b;
    private int c;
    private String v;
    private int fv;
    private int tv;

    public int getB() {
        return b;
    }

    public int getC() {
        return c;
    }

    public int getFv() {
        return fv;
    }

    public int getTv() {
        return tv;
    }

    public String getV() {
        return v;
    }

    public void setB(int b) {
        this.b = b;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setFv(int fv) {
        this.fv = fv;
    }

    public void setTv(int tv) {
        this.tv = tv;
    }

    public void setV(String v) {
        this.v = v;
    }

    @Override
    public String toString() {
        // Formats every field on one line with v in single quotes; for example b=1, c=2, v="3",
        // fv=0, tv=0 gives WebJsonEntity{b=1, c=2, v='3', fv=0, tv=0}.
        return "WebJsonEntity{" +
                "b=" + b +
                ", c=" + c +
                ", v='" + v + '\'' +
                ", fv=" + fv +
                ", tv=" + tv +
                '}';
    }
}
