package com.calmenia.biblevip.data.entity;

/**
 * The server's host-reset notice: reset 1 applies to app versions below code.
 */
public class HostResetEntity {
    private int reset;
    private int code;

    public int getReset() {
        return reset;
    }

    public int getCode() {
        return code;
    }
}
