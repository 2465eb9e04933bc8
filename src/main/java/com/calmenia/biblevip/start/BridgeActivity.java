/*
 * Sends an incoming intent to a screen chosen by its action, then usually closes itself.
 * initWidget closes at once on an intent with no action and opens WelcomeActivity when
 * PersonPre.getFirstStatue() is false. It treats a data URI whose host is "jump" on its own and
 * hands everything else to intoActivity. intoActivity reads the saved reading position through
 * bibleReadDao, so initWidget must create the DAO before calling it.
 */
package com.calmenia.biblevip.start;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.bible.VersesDto;

public class BridgeActivity extends BaseBibleActivity {
    private BibleReadDao bibleReadDao;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // With no action the switch in intoActivity has nothing to match, so the activity closes
        // right away.
        if (getIntent().getAction() == null) {
            finish();
            return;
        }
        if (!PersonPre.getFirstStatue()) {
            startActivityClass(WelcomeActivity.class);
            return;
        }

        bibleReadDao = new BibleReadDao();
        Uri uri = getIntent().getData();
        Log.e("com.biblevip.tag", "initWidget: " + uri);
        if (uri != null) {
            // Only the host is compared, so any path or query after "jump" leads to the same
            // branch.
            if ("jump".equals(uri.getHost())) {
                if (!PersonPre.getFirstStatue()) {
                    startActivityClass(WelcomeActivity.class);
                } else {
                    MainActivity.start(this);
                }
                finish();
                return;
            }
        }
        intoActivity();
    }

    private void intoActivity() {
        // The position is loaded for every action, but only the "annotation" case reads it.
        VersesDto yMBible = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
        switch (getIntent().getAction()) {
            case "only":
                startActivityClass(MainActivity.class);
                // Rather than finishing only itself, this case asks AppManager to finish every
                // tracked activity once MainActivity has been started.
                AppManager.getAppManager().finishAllActivity();
                break;
            case "play_bible":
                MainActivity.startBridge(this);
                finish();
                break;
            case "annotation":
                String annotationSelectList = PersonPre.getAnnotationSelectList();
                // A missing preference and the text "[]" both count as no selection, so the user
                // goes to ResourceManageActivity instead of AnnotationActivity.
                if (TextUtils.isEmpty(annotationSelectList) || "[]".equals(annotationSelectList)) {
                    ResourceManageActivity.start(mContext, false, 1);
                } else {
                    AnnotationActivity.start(this, yMBible.getBid(), yMBible.getCid(), -1);
                }
                finish();
                break;
            case "search":
                // An action that matches no case starts nothing and leaves this activity open,
                // since the switch has no default.
                MainActivity.startBridgeType(this, 1);
                finish();
                break;
            case "catalog":
                MainActivity.startBridgeType(this, 2);
                finish();
                break;

        }
    }

}
