/*
 * One entry of an area-code list, with five strings: forName, zhName, code, iso and key. Each has
 * a plain getter and setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AreaCodeItemDto extends BaseDto {
    private String forName;
    private String zhName;
    private String code;
    private String iso;
    private String key;

    /**
     * Prints only forName, zhName and code, leaving out iso and key, so two items that differ only
     * in those look the same in logs.
     */
    @Override
    public String toString() {
        return "AreaCodeItemDto{" +
                "forName='" + forName + '\'' +
                ", zhName='" + zhName + '\'' +
                ", code='" + code + '\'' +
                '}';
    }

    public String getCode() {
        return code;
    }

    public String getForName() {
        return forName;
    }

    public String getIso() {
        return iso;
    }

    public String getKey() {
        return key;
    }

    public String getZhName() {
        return zhName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setForName(String forName) {
        this.forName = forName;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setZhName(String zhName) {
        this.zhName = zhName;
    }
}
