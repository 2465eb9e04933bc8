/*
 * User profile and session data: location strings, nickname, icon, phone, qqid and wxid, sex,
 * sign, token, user id, a long vipetime and several integer fields. Some fields have both a getter
 * and a setter. Others are read-only: gag, token, userId, auths, hasAttention, markName, city and
 * country. Code can therefore edit profile parts of a filled object but not its user id or token.
 * UserInfoDto extends this class without adding fields.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class UserDto extends BaseDto {
    private String city;
    private String country;
    private int gag;
    private String icon;
    private String nickName;
    private String phone;
    private String province;
    private String qqid;
    private int sex;
    private String sign;
    private String socialicon;
    /**
     * There is no setter, so the token only changes through reflection or a new instance.
     */
    private String token;
    private String userId;
    private long vipetime;
    private String wxid;
    private int authvip;
    private int auths;
    private String churchName;
    /**
     * An int rather than a boolean, so whatever number is stored is kept as is; it reads 0 until
     * set.
     */
    private int hasAttention;
    private String markName;
    private String serveName;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getGag() {
        return gag;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getQqid() {
        return qqid;
    }

    public void setQqid(String qqid) {
        this.qqid = qqid;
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

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSocialicon() {
        return socialicon;
    }

    public void setSocialicon(String socialicon) {
        this.socialicon = socialicon;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public long getVipetime() {
        return vipetime;
    }

    public void setVipetime(long vipetime) {
        this.vipetime = vipetime;
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }

    public void setAuthvip(int authvip) {
        this.authvip = authvip;
    }

    public int getAuths() {
        return auths;
    }

    public String getChurchName() {
        return churchName;
    }

    public void setChurchName(String churchName) {
        this.churchName = churchName;
    }

    public int getHasAttention() {
        return hasAttention;
    }

    public String getMarkName() {
        return markName;
    }

    public String getServeName() {
        return serveName;
    }

    public void setServeName(String serveName) {
        this.serveName = serveName;
    }
}
