/*
 * Holds the values used to upload an image: a storage bucket name, an expiry value, an id, a
 * secret and a token, all set through setters. None of them is checked or derived here. toString
 * prints all five fields.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ImageUploadDto extends BaseDto {
    //存储空间名称
    private String bucket;
    //过期时效
    private long time;
    /**
     * id has no description here and is kept as a String.
     */
    private String id;
    //密钥
    private String secret;
    //验证token
    private String token;

    public ImageUploadDto() {

    }

    @Override
    public String toString() {
        return "ImageUploadDto{bucket='" + this.bucket + '\'' + ", time=" + this.time + ", id='" + this.id + '\'' + ", secret='" + this.secret + '\'' + ", token='" + this.token + '\'' + '}';
    }

    public String getBucket() {
        return this.bucket;
    }

    public String getId() {
        return this.id;
    }

    public String getSecret() {
        return this.secret;
    }

    /**
     * Returns time exactly as stored; this class does not fix its unit.
     */
    public long getTime() {
        return this.time;
    }

    public String getToken() {
        return this.token;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
