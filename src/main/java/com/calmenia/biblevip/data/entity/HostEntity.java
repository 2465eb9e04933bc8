package com.calmenia.biblevip.data.entity;

/**
 * A selectable API host: shown title, its URL and its place in the list.
 */
public class HostEntity {
    private String title;
    private String host;
    private int sorts;

    public String getTitle() {
        return title;
    }

    public String getHost() {
        return host;
    }

    public int getSorts() {
        return sorts;
    }
}
