/*
 * Launcher screen. It keeps the unlocalized base context (see BaseTranslateActivity) and shows no
 * layout of its own: until the first-launch flow has completed (PersonPre.getFirstStatue()) it
 * opens the language choice in first-launch mode, afterwards MainActivity, passing an int
 * bridge_type extra (widgets send 4) on. It starts the host check, whose failure AppCheckHost posts
 * as "START_GET_HOST_ERROR" to the screen that is then open, and closes itself. On a first launch it
 * also asks for the CDN host as MainActivity does, since the first launch downloads the original
 * text from there (AppConstants.simpleUrl / traditionalUrl) before MainActivity ever opens.
 */
package com.calmenia.biblevip.start;

import android.os.Bundle;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.http.DomainSpeedTester;
import com.calmenia.biblevip.utils.AppCheckHost;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

public class WelcomeActivity extends BaseTranslateActivity {

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        new AppCheckHost(this, new AppCheckHost.CallBack() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
            }
        }).checkHost();
        if (!PersonPre.getFirstStatue()) {
            getCdnHOST();
            StartLanguageChooseActivity.start(this, true);
        } else {
            int bridgeType = getIntent().getIntExtra("bridge_type", -1);
            if (bridgeType != -1) {
                MainActivity.startBridgeType(this, bridgeType);
            } else {
                MainActivity.start(this);
            }
        }
        finish();
    }

    /** As MainActivity.getCdnHOST: the fastest of the server's CDN hosts becomes AppConstants'. */
    private void getCdnHOST() {
        UserHttpHelper.getInstace(this).getCdnHOST(new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, getApplicationContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonStringArryResponse resp) {
                new DomainSpeedTester(resp.getData(), 3).getFastestDomain(new DomainSpeedTester.Callback() {
                    @Override
                    public void onResult(String fastestDomain) {
                        if (fastestDomain != null && !fastestDomain.isEmpty()) {
                            AppConstants.setCdnHOST(fastestDomain);
                        }
                    }
                });
            }
        });
    }
}
