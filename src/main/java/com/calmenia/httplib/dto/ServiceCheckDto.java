/*
 * Read-only service entry with two integer auth fields, an icon and a name. With no setters, unset
 * integers read 0 and strings read null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ServiceCheckDto extends BaseDto {
    private int authMode;
    private int authPhone;
    private String icon;
    private String name;

    public int getAuthMode() {
        return authMode;
    }

    public int getAuthPhone() {
        return authPhone;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
