/*
 * Mutable record of eight fields; seven have both accessors, while avatar has only a setter and
 * cannot be read back through this class.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PrayContentDto extends BaseDto {
    /**
     * anony, listento and tostay are plain ints, 0 by default, and their setters take any int.
     */
    private int anony;
    private int listento;
    private String path;
    /**
     * plinkLen and path are separate fields; setting either leaves the other unchanged.
     */
    private int plinkLen;
    /**
     * prayId is a long, matching the long prayId of PrayBaseDto.
     */
    private long prayId;
    private int tostay;
    private String userId;
    private String avatar;

    public int getAnony() {
        return anony;
    }

    public void setAnony(int anony) {
        this.anony = anony;
    }

    public int getListento() {
        return listento;
    }

    public void setListento(int listento) {
        this.listento = listento;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPlinkLen() {
        return plinkLen;
    }

    public void setPlinkLen(int plinkLen) {
        this.plinkLen = plinkLen;
    }

    public long getPrayId() {
        return prayId;
    }

    public void setPrayId(long prayId) {
        this.prayId = prayId;
    }

    public int getTostay() {
        return tostay;
    }

    public void setTostay(int tostay) {
        this.tostay = tostay;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
