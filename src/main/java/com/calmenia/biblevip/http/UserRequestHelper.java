/*
 * Builds the app's GET requests against BaseApi's domains by adding each endpoint path from
 * MainApi and passing the parameters to RequestP's doGet. Every method that fills the one params
 * map held by the instance clears it first, so keys from earlier calls on the same helper are not
 * written into later query strings. The requests are only built here; HttpConnect sends them.
 */
package com.calmenia.biblevip.http;

import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;

import java.util.HashMap;

import okhttp3.Request;

public class UserRequestHelper extends RequestP {

    /**
     * Shared by every method of this instance; each method that uses it clears it before adding
     * its own keys.
     */
    HashMap<String, String> params = new HashMap<>();


    public Request getBibleStudyGroupDes(String uid, long gid) {
        params.clear();
        params.put("userId", uid);
        params.put("gid", "" + gid);
        return this.doGet(BaseApi.getDomain() + MainApi.getGet, params);
    }


    public Request doTodayTopic(String uid, String password, long gid, long epochdayId) {
        params.clear();
        params.put("userId", uid);
        // The password argument goes into the query string under the name token.
        params.put("token", password);
        params.put("gid", "" + gid);
        params.put("epochday", "" + epochdayId);
        return this.doGet(BaseApi.getDomain() + MainApi.getTodayTopic, params);
    }



    public Request getHostWebsite(String app) {
        params.clear();
        params.put("app", app);
        return this.doGet(BaseApi.getDomain() + MainApi.getHostWebsite, params);
    }

    public Request getCarouselItems() {
        return this.doGet(BaseApi.getDomain() + MainApi.getCarouselItems);
    }

    /**
     * 获得解经版本列表
     */
    public Request getBibleAnnotationVersion() {
        return this.doGet(BaseApi.getDomain() + MainApi.findBibleCommentVersion);
    }

    /**
     * 获得所有的圣经版本
     */
    public Request getBibleVersion() {
        return this.doGet(BaseApi.getDomain() + MainApi.findBibletVersion);
    }

    public Request getHostReset() {
        return this.doGet(BaseApi.getDomain() + MainApi.getHostReset);
    }

    public Request getfindV2Bible(int bibleVersion) {
        params.clear();
        params.put("version", "" + bibleVersion);
        return this.doGet(BaseApi.getDomain() + MainApi.getFindV2Bible, params);
    }

    public Request getVideoTops(long serverVersion) {
        params.clear();
        params.put("version", "" + serverVersion);
        return this.doGet(BaseApi.getDomain() + MainApi.getVideoTops, params);
    }

    /**
     * 下载字库
     */
    public Request getFindfonts(int fontV) {
        params.clear();
        params.put("version", "" + fontV);
        return this.doGet(BaseApi.getDomain() + MainApi.getFindfonts, params);
    }

    public Request getDonate() {
        return this.doGet(BaseApi.getDomain() + MainApi.getDonate);
    }

    public Request getCommunityVersion() {
        params.clear();
        // The app parameter comes from BaseApi.appId, not from a caller argument.
        params.put("app", "" + BaseApi.appId);
        return this.doGet(BaseApi.getDomain() + MainApi.getCommunityVersion, params);
    }
    public Request getDentrance(String uid,String token) {
        params.clear();
        params.put("appId", uid);
        params.put("ticket", token);
        // This request alone uses BaseApi.getDonateHost instead of getDomain, and it sends uid as
        // appId and token as ticket.
        return this.doGet(BaseApi.getDonateHost()+MainApi.getDentrance, params);
    }
}
