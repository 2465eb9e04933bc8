/*
 * Holds the network endpoints as static state: three fixed version-check URLs, the main API
 * domain, and the customer and donate hosts. Only the main domain is private, so it is read
 * through getDomain and changed through setDomain.
 */
package com.calmenia.httplib.base;

public class BaseApi {
    public static int appId;

    public static final String domain1 = "https://mirror1.example/bible/appversion.json";
    public static final String domain2 = "https://mirror2.example/bible/appversion.json";
    public static final String domain3 = "https://mirror2.example/bible/appversion.json";

    private static String domain = "https://api.example";
    public static String CUSTOMER_HOST = "https://service.example";
    /**
     * 赞助地址
     */
    public static String donateHost = "https://donate.example";

    //支付协议
    public static String getPayAgreement() { return getDonateHost() + "/static/index.html#/agreement";}

    public static String getDomain() {
        return domain;
    }

    public static String getDonateHost() { return donateHost; }

    /**
     * Changes the value that every later getDomain call returns, for the whole process.
     */
    public static void setDomain(String domain) {
        BaseApi.domain = domain;
    }
}
