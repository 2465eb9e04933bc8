/*
 * Read-only record of fourteen fields: name, phone, address and free-text strings, a status int,
 * longs baptismTime and cerId, and a list of IdentifyUserDto references. No setter or constructor
 * is declared, so callers can read but not change these values through the class.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class IdentifyDataDto extends BaseDto {
    private String address;
    private long baptismTime;
    private String beliefProcess;
    private long cerId;
    private String churchBgDesc;
    private String churchName;
    private String msg;
    private String phone;
    /**
     * getReferences returns the stored list itself, so edits to it change this object; it is null
     * when never assigned.
     */
    private List<IdentifyUserDto> references;
    private String serveName;
    private String shepherdName;
    private String shepherdPhone;
    /**
     * status is a plain int, 0 by default.
     */
    private int status;
    private String userName;

    public String getAddress() {
        return address;
    }

    public long getBaptismTime() {
        return baptismTime;
    }

    public String getBeliefProcess() {
        return beliefProcess;
    }

    public long getCerId() {
        return cerId;
    }

    public String getChurchBgDesc() {
        return churchBgDesc;
    }

    public String getChurchName() {
        return churchName;
    }

    public String getMsg() {
        return msg;
    }

    public String getPhone() {
        return phone;
    }

    public List<IdentifyUserDto> getReferences() {
        return references;
    }

    public String getServeName() {
        return serveName;
    }

    public String getShepherdName() {
        return shepherdName;
    }

    public String getShepherdPhone() {
        return shepherdPhone;
    }

    public int getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }
}
