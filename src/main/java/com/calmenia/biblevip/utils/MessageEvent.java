/*
 * Holds a message string, an optional second string and an int type, filled through whichever
 * constructor matches the values supplied; fields left out stay null or 0.
 */
package com.calmenia.biblevip.utils;

public class MessageEvent {

    private String message;

    private String other;

    /**
     * Stays 0 when a constructor without a type argument is used, so 0 cannot be told apart from
     * an unset type.
     */
    private int type;

    public MessageEvent() {
    }

    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, String other) {
        this.message = message;
        this.other = other;
    }

    public MessageEvent(String message, String other, int type) {
        this.message = message;
        this.other = other;
        this.type = type;
    }

    @Override
    public String toString() {
        return "MessageEvent{" +
                "message='" + message + '\'' +
                ", other='" + other + '\'' +
                ", type=" + type +
                '}';
    }

    public String getMessage() {
        return message;
    }

    public String getOther() {
        return other;
    }

    public int getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setType(int type) {
        this.type = type;
    }
}
