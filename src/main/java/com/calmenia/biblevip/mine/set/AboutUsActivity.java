/*
 * "About us" page opened from the settings hub: the app name with its version, and rows that open
 * the user agreement and the privacy policy, the same appBaseHost pages the first-run and login
 * screens link to.
 */
package com.calmenia.biblevip.mine.set;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseBibleActivity {
    @ViewInject(R.id.version_name)
    TextView versionName;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        versionName.setText(String.format("%s v%s", getString(R.string.app_name), getPackageInfo().versionName));
    }

    @Event(value = {R.id.activity_back, R.id.user_agreement, R.id.privacy_policy}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.user_agreement:
                openPage("Agreement_");
                break;
            case R.id.privacy_policy:
                openPage("Policy_");
                break;
        }
    }

    private void openPage(String name) {
        PublicWebActivity.start(this, AppConstants.appBaseHost + "/common/" + name + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
    }
}
