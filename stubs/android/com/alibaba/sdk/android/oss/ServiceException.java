/*
 * Stand-in for Alibaba OSS's ServiceException (com.alibaba.sdk.android.oss): the server refused the
 * upload with an HTTP status.
 */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    private final int statusCode;

    public ServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
