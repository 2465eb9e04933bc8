/*
 * Stand-in for Alibaba OSS's ClientException (com.alibaba.sdk.android.oss): the upload could not
 * reach the server or read the file.
 */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(Throwable cause) {
        super(cause);
    }
}
