/*
 * Holds code, app, gte, z7, version, links and lte, plus nativeCode and showc, which start with
 * defaults. All of them are exposed through plain accessors and there is no logic.
 */
package com.calmenia.httplib.dto;

public class ExchangeVersionDto {
    /**
     * This public constant can be compared against from other code, and it is also the starting
     * value of nativeCode.
     */
    public static final int COMMUNITY_CODE = 22;

    /**
     * These fields have package access, so classes in the same package can read them without the
     * getters.
     */
    long code;
    int app;
    long gte;
    String z7;
    String version;
    String links;
    long lte;
    /**
     * Every new instance starts with nativeCode equal to COMMUNITY_CODE and showc equal to 1. The
     * setters can overwrite both, and a value that is never set keeps its default.
     */
    int nativeCode = COMMUNITY_CODE;//本地版本号
    int showc = 1;

    public int getApp() {
        return app;
    }

    public long getCode() {
        return code;
    }

    public long getGte() {
        return gte;
    }

    public String getLinks() {
        return links;
    }

    public long getLte() {
        return lte;
    }

    public int getNativeCode() {
        return nativeCode;
    }

    public int getShowc() {
        return showc;
    }

    public String getVersion() {
        return version;
    }

    public String getZ7() {
        return z7;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public void setGte(long gte) {
        this.gte = gte;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setLte(long lte) {
        this.lte = lte;
    }

    public void setNativeCode(int nativeCode) {
        this.nativeCode = nativeCode;
    }

    public void setShowc(int showc) {
        this.showc = showc;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setZ7(String z7) {
        this.z7 = z7;
    }
}
