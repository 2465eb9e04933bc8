/*
 * Mutable profile record holding city, country and province strings, an icon, an id, a name, an
 * integer sex, a sign and an integer type. Every field except sign has a setter, so callers can
 * build the object one field at a time after the implicit no-argument constructor. sign can only
 * be read and stays null unless set reflectively. Integer fields start at 0, so a sex or type of 0
 * cannot be told apart from one that was never set.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ThirdRegisterDto extends BaseDto {
    private String city;
    private String country;
    private String icon;
    private String id;
    private String name;
    private String province;
    private int sex;
    private String sign;
    private int type;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
