package com.calmenia.biblevip.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.VoiceCopyrightDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 资料简介
 */
@ContentView(R.layout.activity_voice_info)
public class VoiceDataActivity extends BaseBibleActivity {
    @ViewInject(R.id.voice_intro)
    TextView voiceIntro;
    @ViewInject(R.id.copyright_info)
    TextView copyRightInfo;
    /**
     * This extra key is read only by this screen's initWidget; it is set by start.
     */
    private static String readTypeExtra = "ExtraReadType";
    private BibleReadDao bibleReadDao;
    private String readType;

    public static void start(Context context, String readType) {
        Intent intent = new Intent(context, VoiceDataActivity.class);
        intent.putExtra(readTypeExtra, readType);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        readType = getIntent().getStringExtra(readTypeExtra);
        bibleReadDao = new BibleReadDao();
        VoiceCopyrightDto copyRight = bibleReadDao.getCopyrightData(PersonPre.getReadingBibleId(), readType);
        // With no record, the text views keep whatever the layout defines.
        if (copyRight == null) {
            return;
        }
        voiceIntro.setText(copyRight.getSummary());
        // Each optional part adds its label and two trailing newlines only when its value is
        // non-empty. The website part adds no newline because it comes last.
        String pubTime = TextUtils.isEmpty(copyRight.getPublish_time()) ? "" : getString(R.string.pub_time_v) + copyRight.getPublish_time() + "\n\n";
        String site = TextUtils.isEmpty(copyRight.getWebsite()) ? "" : getString(R.string.homepage_v) + copyRight.getWebsite();
        String copyright = TextUtils.isEmpty(copyRight.getCopyright()) ? "" : copyRight.getCopyright() + "\n\n";
        if (TextUtils.isEmpty(copyright + pubTime + site)) {
            copyRightInfo.setText(getString(R.string.now_have_no));
        } else {
            copyRightInfo.setText(String.format("%s%s%s", copyright, pubTime, site));
        }
    }

    @Event({R.id.activity_back})
    private void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.activity_back) {
            finish();
        }
    }
}
