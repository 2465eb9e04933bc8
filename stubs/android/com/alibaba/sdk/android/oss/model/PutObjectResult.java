/*
 * Stand-in for Alibaba OSS's PutObjectResult (com.alibaba.sdk.android.oss.model): a finished upload.
 */
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
