/*
 * Plain data holder for app version details. It has int fields such as app, code, gp, ltcode,
 * lttype, target and type, and string fields such as downUrl, host, intro, introUrl, ltintro and
 * version. It also has a long pubTime and two LanguageBackDto objects. It has only getters and
 * setters, with no toString.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AppVersionDto extends BaseDto {

    /**
     * These fields are package-private, not private, so other classes in com.calmenia.httplib.dto
     * can read and write them directly without the setters.
     */
    int app;
    int code;
    String downUrl;
    int gp;
    String host;
    String intro;
    String introUrl;
    /**
     * intros and ltintros hold LanguageBackDto objects beside the plain intro and ltintro strings.
     * Both forms are stored, and neither is derived from the other here.
     */
    LanguageBackDto intros;
    int ltcode;
    String ltintro;
    LanguageBackDto  ltintros;
    int lttype;
    /**
     * pubTime is the only long field, and version is a String rather than a number like code or
     * ltcode.
     */
    long pubTime;
    int target;
    int type;
    String version;

    public int getApp() {
        return app;
    }

    public int getCode() {
        return code;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public int getGp() {
        return gp;
    }

    public String getHost() {
        return host;
    }

    public String getIntro() {
        return intro;
    }

    public String getIntroUrl() {
        return introUrl;
    }

    public LanguageBackDto getIntros() {
        return intros;
    }

    public int getLtcode() {
        return ltcode;
    }

    public String getLtintro() {
        return ltintro;
    }

    public LanguageBackDto getLtintros() {
        return ltintros;
    }

    public int getLttype() {
        return lttype;
    }

    public long getPubTime() {
        return pubTime;
    }

    public int getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setGp(int gp) {
        this.gp = gp;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIntroUrl(String introUrl) {
        this.introUrl = introUrl;
    }

    public void setIntros(LanguageBackDto intros) {
        this.intros = intros;
    }

    public void setLtcode(int ltcode) {
        this.ltcode = ltcode;
    }

    public void setLtintro(String ltintro) {
        this.ltintro = ltintro;
    }

    public void setLtintros(LanguageBackDto ltintros) {
        this.ltintros = ltintros;
    }

    public void setLttype(int lttype) {
        this.lttype = lttype;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
