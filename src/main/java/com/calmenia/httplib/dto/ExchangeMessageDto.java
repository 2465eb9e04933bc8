/*
 * Message record of 25 fields whose access differs by field: some are only read, some only
 * written, and some both; no constructor is declared, so a new instance starts with every number
 * at 0 and every string null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ExchangeMessageDto extends BaseDto {
    private String body;
    private int clz;
    private String content;
    private long ctime;
    /**
     * From fid through fuvip, only fsum and funame have setters; the rest can be read but not
     * changed through this class.
     */
    private String fid;
    private int flag;
    private String fmid;
    private String fsum;
    private String fuicon;
    private String fuid;
    private String funame;
    private int fuvip;
    private String id;
    /**
     * idx and ctime are the two long fields; idx is read-only while ctime can be set.
     */
    private long idx;
    /**
     * linkLen and plink are read-only; messagetype, read, res and type have both accessors.
     */
    private int linkLen;
    private int messagetype;
    private String plink;
    private int read;
    private int res;
    private int type;
    /**
     * aosgt, aoslt, os, popup and uid have setters only, so these values can be filled in but
     * never read back through this class's methods.
     */
    private int aosgt;
    private int aoslt;
    private int os;
    private int popup;
    private String uid;

    /**
     * body and content are separate strings, each with its own getter and setter; setting one
     * leaves the other unchanged.
     */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getClz() {
        return clz;
    }

    public void setClz(int clz) {
        this.clz = clz;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getFid() {
        return fid;
    }

    public int getFlag() {
        return flag;
    }

    public String getFmid() {
        return fmid;
    }

    public String getFsum() {
        return fsum;
    }

    public void setFsum(String fsum) {
        this.fsum = fsum;
    }

    public String getFuicon() {
        return fuicon;
    }

    public String getFuid() {
        return fuid;
    }

    public String getFuname() {
        return funame;
    }

    public void setFuname(String funame) {
        this.funame = funame;
    }

    public int getFuvip() {
        return fuvip;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getIdx() {
        return idx;
    }

    public int getLinkLen() {
        return linkLen;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(int messagetype) {
        this.messagetype = messagetype;
    }

    public String getPlink() {
        return plink;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAosgt(int aosgt) {
        this.aosgt = aosgt;
    }

    public void setAoslt(int aoslt) {
        this.aoslt = aoslt;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setPopup(int popup) {
        this.popup = popup;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
