/*
 * Dispatches an incoming intent by its action to MainActivity, AnnotationActivity or
 * ResourceManageActivity. It runs the same checks in the same order as BridgeActivity but does not
 * log the URI. initWidget filters out intents with no action, the getFirstStatue() check and
 * "jump" URIs. intoActivity then loads the reading position and switches on the action. The DAO
 * must exist before intoActivity runs.
 */
package com.calmenia.biblevip.start;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.bible.VersesDto;

public class BridgeVersionActivity extends BaseBibleActivity {
    private BibleReadDao bibleReadDao;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // An intent without an action cannot be routed, so the activity finishes.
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
        if (uri != null) {
            // Only the URI host is checked. Paths and queries after "jump" do not matter.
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
        // The reading position comes from the current Bible id and read record, but only the
        // "annotation" case uses it.
        VersesDto yMBible = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
        switch (getIntent().getAction()) {
            case "only":
                startActivityClass(MainActivity.class);
                // All activities tracked by AppManager are closed, not just this one.
                AppManager.getAppManager().finishAllActivity();
                break;
            case "play_bible":
                MainActivity.startBridge(this);
                finish();
                break;
            case "annotation":
                String annotationSelectList = PersonPre.getAnnotationSelectList();
                // Either an empty preference or the text "[]" sends the user to resource
                // management rather than to annotations.
                if (TextUtils.isEmpty(annotationSelectList) || "[]".equals(annotationSelectList)) {
                    ResourceManageActivity.start(this, false, 1);
                } else {
                    AnnotationActivity.start(this, yMBible.getBid(), yMBible.getCid(), -1);
                }
                finish();
                break;
            case "search":
                // The search and catalog actions differ only in the type number handed to
                // MainActivity: 1 and 2.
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
