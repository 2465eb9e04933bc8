package com.calmenia.biblevip.data.entity;

/**
 * An entry of the web page "more" menu: icon and name.
 */
public class ShareMoreEntity {
    private final int iconId;
    private final String name;

    public ShareMoreEntity(int iconId, String name) {
        this.iconId = iconId;
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public String getName() {
        return name;
    }
}
