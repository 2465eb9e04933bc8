/*
 * Wraps FirebaseAnalytics with one Bundle built in the constructor, holding "uid" (the user ID, or
 * PersonPre.getUUid() when that is empty) and "iso". Every doLogEvent sends that same bundle, and
 * getBundle exposes it, so keys a caller adds go out with all later events.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils {
    FirebaseAnalytics mFirebaseAnalytics;// 谷歌统计
    Bundle bundle;
    public FirebaseUtils(Context context){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        bundle = new Bundle();
        String uid = TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUUid() : PersonPre.getUserID();
        bundle.putString("uid", uid);
        bundle.putString("iso", LanguageUtil.getNowIso(PersonPre.getSystemLanguage()));
    }
    public void doLogEvent(String str){
        mFirebaseAnalytics.logEvent(str, bundle);
    }
    public Bundle getBundle(){
        return bundle;
    }
}
