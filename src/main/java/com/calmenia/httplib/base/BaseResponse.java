/*
 * The common reply envelope {code, msg, data}: code 200 means success. Subclasses add the typed
 * data field.
 */
package com.calmenia.httplib.base;

public class BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
