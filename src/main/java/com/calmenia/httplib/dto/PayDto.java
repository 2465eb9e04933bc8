/*
 * Read-only record of thirteen fields with getters only: eight strings and five ints.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PayDto extends BaseDto {
    private String appid;
    /**
     * apptoken is held as a plain string and getApptoken returns it as stored.
     */
    private String apptoken;
    private String img;
    private int level;
    private String links;
    private String miniid;
    private String minipath;
    private String minizfb;
    /**
     * osgt and oslt are separate ints, each 0 unless assigned; this class only reads them.
     */
    private int osgt;
    private int oslt;
    /**
     * shows and stype are plain ints with no range enforced here.
     */
    private int shows;
    private int stype;
    private String title;

    public String getAppid() {
        return appid;
    }

    public String getApptoken() {
        return apptoken;
    }

    public String getImg() {
        return img;
    }

    public int getLevel() {
        return level;
    }

    public String getLinks() {
        return links;
    }

    public String getMiniid() {
        return miniid;
    }

    public String getMinipath() {
        return minipath;
    }

    public String getMinizfb() {
        return minizfb;
    }

    public int getOsgt() {
        return osgt;
    }

    public int getOslt() {
        return oslt;
    }

    public int getShows() {
        return shows;
    }

    public int getStype() {
        return stype;
    }

    public String getTitle() {
        return title;
    }
}
