/*
 * Holds three lazily created shared OkHttpClient instances that differ only in read timeout: 30
 * seconds from getInstance, 5 seconds from getInstance10s, and 99999 seconds from getInstanceFile.
 * Each getter uses double-checked locking on the class with a volatile field, so all callers share
 * one client per kind, along with its connection pool.
 */
package com.calmenia.biblevip.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyOkHttpClient {
    private volatile static OkHttpClient httpClient;
    private volatile static OkHttpClient httpClient5s;
    private volatile static OkHttpClient httpClientFile;

    public static OkHttpClient getInstance(){
        if(httpClient==null){
            synchronized (MyOkHttpClient.class){
                if(httpClient==null){
                    httpClient = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return httpClient;
    }
    public static OkHttpClient getInstance10s(){
        if(httpClient5s==null){
            synchronized (MyOkHttpClient.class){
                if(httpClient5s==null){
                    httpClient5s = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return httpClient5s;
    }

    public static OkHttpClient getInstanceFile(){
        if(httpClientFile==null){
            synchronized (MyOkHttpClient.class){
                if(httpClientFile==null){
                    httpClientFile = new OkHttpClient.Builder().readTimeout(99999, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return httpClientFile;
    }
}
