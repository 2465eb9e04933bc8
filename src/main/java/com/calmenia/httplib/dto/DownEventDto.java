/*
 * Carries one progress event: an id, a hasDone flag and a downPercent int. The values are set
 * either one by one through setters or all at once by the three-argument constructor.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class DownEventDto extends BaseDto {
    private String id;
    private boolean hasDone;
    private int downPercent;

    public DownEventDto() {
    }

    /**
     * Stores the values as given. Nothing checks that downPercent stays between 0 and 100 or that
     * hasDone agrees with it.
     */
    public DownEventDto(String id, boolean hasDone, int downPercent) {
        this.id = id;
        this.hasDone = hasDone;
        this.downPercent = downPercent;
    }

    /**
     * Quotes only the id, for example DownEventDto{id='x', hasDone=false, downPercent=40}.
     */
    @Override
    public String toString() {
        return "DownEventDto{" +
                "id='" + id + '\'' +
                ", hasDone=" + hasDone +
                ", downPercent=" + downPercent +
                '}';
    }

    public int getDownPercent() {
        return downPercent;
    }

    public String getId() {
        return id;
    }

    public boolean isHasDone() {
        return hasDone;
    }

    public void setDownPercent(int downPercent) {
        this.downPercent = downPercent;
    }

    public void setHasDone(boolean hasDone) {
        this.hasDone = hasDone;
    }

    public void setId(String id) {
        this.id = id;
    }
}
