/*
 * Holds one range in a reading plan that is being built. It has a start and an end, each with a
 * day, book, chapter and verse number. It also has flags for a verse-level range and for whether
 * an end was picked, plus an int p. No method checks that the end follows the start or keeps the
 * flags in step with the numbers; callers set each field themselves. toString prints the positions
 * and hasVerse only.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanAddDto extends BaseDto {
    private int startDay;//0-n
    private int startB;//比如一创1
    private int startC;//第几章
    private int startVerse;//节
    private int endDay;
    private int endB;
    private int endC;
    private int endVerse;
    /**
     * Both flags start false. A new range therefore counts as chapter-based, with no end picked,
     * until a setter changes them.
     */
    private boolean hasVerse = false;//判断是按照章还是节
    private boolean isClickEnd = false;//是否点击了结束
    private int p;//计划的时候区分用的参数

    public PlanAddDto() {
    }

    /**
     * Sets only p. Every position stays 0 and both flags stay false.
     */
    public PlanAddDto(int p) {
        this.p = p;
    }


    @Override
    public String toString() {
        // isClickEnd and p are not printed, so two objects with the same toString output can still
        // differ in those fields.
        return "PlanAddDto{" +
                "startDay=" + startDay +
                ", startB=" + startB +
                ", startC=" + startC +
                ", startVerse=" + startVerse +
                ", endDay=" + endDay +
                ", endB=" + endB +
                ", endC=" + endC +
                ", endVerse=" + endVerse +
                ", hasVerse=" + hasVerse +
                '}';
    }

    public int getEndB() {
        return endB;
    }

    public int getEndC() {
        return endC;
    }

    public int getEndDay() {
        return endDay;
    }

    public int getEndVerse() {
        return endVerse;
    }

    public int getP() {
        return p;
    }

    public int getStartB() {
        return startB;
    }

    public int getStartC() {
        return startC;
    }

    public int getStartDay() {
        return startDay;
    }

    public int getStartVerse() {
        return startVerse;
    }

    /**
     * The getter is isClickEnd and the setter is setClickEnd; both use the field isClickEnd.
     */
    public boolean isClickEnd() {
        return isClickEnd;
    }

    public boolean isHasVerse() {
        return hasVerse;
    }

    public void setClickEnd(boolean clickEnd) {
        isClickEnd = clickEnd;
    }

    public void setEndB(int endB) {
        this.endB = endB;
    }

    public void setEndC(int endC) {
        this.endC = endC;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public void setEndVerse(int endVerse) {
        this.endVerse = endVerse;
    }

    public void setHasVerse(boolean hasVerse) {
        this.hasVerse = hasVerse;
    }

    public void setP(int p) {
        this.p = p;
    }

    public void setStartB(int startB) {
        this.startB = startB;
    }

    public void setStartC(int startC) {
        this.startC = startC;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setStartVerse(int startVerse) {
        this.startVerse = startVerse;
    }
}
