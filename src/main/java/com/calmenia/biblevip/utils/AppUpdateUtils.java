/*
 * Asks a version endpoint whether an app update exists, trying a chain of hosts until one answers.
 * doCheck picks the host from type: 0 is BaseApi.getDomain(), and 1 to 4 are the fixed hosts
 * below. A failed result or an error raises type and calls doCheck again, so each failure moves on
 * to the next host. Only a success reaches the listener.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

//app更新检测
public class AppUpdateUtils {
    Context activity;
    OnResultListener listener;
    /**
     * Index of the host to try next. It is reset only in the constructor, so a later doCheck on
     * the same instance starts from the last host reached.
     */
    int type =0;
    public AppUpdateUtils(Context activity, OnResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        type =0;
    }

    public void doCheck(){
        // Once type passes 4, no case matches, so the chain ends without calling the listener.
        switch (type){
            case 4:
                check(url4);
                break;
            case 3:
                check(url3);
                break;
            case 2:
                check(url2);
                break;
            case 1:
                check(url1);
                break;
            case 0:
                check(BaseApi.getDomain());
                break;
        }
    }


    final String url1= "https://update-a.example";
    final String url2 = "https://update-b.example";
    final String url3 = "https://update-c.example:3927";
    final String url4 = "https://update-d.example:3927";
    private void check(String api) {
        UserHttpHelper.getInstace(activity).getAppVersion(api, new BaseHttpCallBack<AppVersionResponse>(AppVersionResponse.class, activity) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object params, AppVersionResponse result) {
                Logger.d("http", result.toString());
                listener.onResultSuccess(result);
            }

            @Override
            public void onResultFail(Object params, AppVersionResponse result) {
                // Failure advances to the next host. For example, type 0 failing makes the next
                // call use url1.
                type++;
                doCheck();
            }

            @Override
            public void onError(Throwable ex, boolean b) {
                type++;
                doCheck();
            }
        });
    }

    public interface OnResultListener {
        void onResultSuccess(AppVersionResponse result);
    }
}
