/*
 * Read-only details of one video: icon, id, index, len, title and vpath strings, an integer lenss,
 * six double values and a list of Fms entries. Nothing has a setter, so the fields are filled
 * reflectively or stay at null, 0 and 0.0. getFms returns the stored list itself.
 */
package com.calmenia.httplib.dto.video;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class VideoDetailDto extends BaseDto {
    private List<Fms> fms;
    private String icon;
    private String id;
    private String index;
    private String len;
    private int lenss;
    private double lw;
    private double mw;
    private double sw;
    private String title;
    private double ulw;
    private double umw;
    private double usw;
    private String vpath;

    public List<Fms> getFms() {
        return fms;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public String getLen() {
        return len;
    }

    public int getLenss() {
        return lenss;
    }

    public double getLw() {
        return lw;
    }

    public double getMw() {
        return mw;
    }

    public double getSw() {
        return sw;
    }

    public String getTitle() {
        return title;
    }

    public double getUlw() {
        return ulw;
    }

    public double getUmw() {
        return umw;
    }

    public double getUsw() {
        return usw;
    }

    public String getVpath() {
        return vpath;
    }

    /**
     * Static nested class, so an Fms can be created without an enclosing VideoDetailDto. It holds
     * two read-only strings.
     */
    public static class Fms extends BaseDto {
        private String ft;
        private String fs;

        public String getFt() {
            return ft;
        }

        public String getFs() {
            return fs;
        }
    }
}
