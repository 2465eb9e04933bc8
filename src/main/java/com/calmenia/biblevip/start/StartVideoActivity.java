/*
 * Shows an intro video screen and then routes the user to the next setup step. Tapping the image
 * or the play label opens StartVideoFullActivity for result with code 15613. Returning with
 * RESULT_OK, or pressing preview, calls toNext, which picks the next activity and finishes this
 * one. Back and the back arrow just finish.
 */
package com.calmenia.biblevip.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.mob.MobSDK;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartVideoActivity extends BaseBibleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_video_well);
        ImageView imgVideo = findViewById(R.id.img_video);

        imgVideo.setImageResource(R.mipmap.sop_image_video_zn);
        imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityResult(StartVideoFullActivity.class, 15613);
            }
        });
        findViewById(R.id.tv_play_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityResult(StartVideoFullActivity.class, 15613);
            }
        });

        findViewById(R.id.preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNext();
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 选择下一步要打开的页面
     */
    private void toNext() {
        //已有用户判断当前版本是一次性版本升级还是商店版本升级
        if (PersonPre.isUpdat4()) {
            // An upgrading user with no recorded downloads and no files under downBook has both
            // download folders wiped and is sent to the Bible download screen; a user with either
            // is sent to Update4Activity instead.
            String alreadyDown = PersonPre.getAlreadyDown();
            List<String> fileNameList = Tools.getFileNames(new File(DownloadUtils.downBook + ""), new ArrayList<>());
            if (TextUtils.isEmpty(alreadyDown) && fileNameList.isEmpty()) {
                Tools.doDeletePath(new File(DownloadUtils.downBook));
                Tools.doDeletePath(new File(AppConstants.downLoadMain));
                //当前为老用户一次性升级
                startActivityClass(StartBibleDownActivity.class);
            } else {
                //升级用户从商店再次进来
                Log.e("test", "升级");
                startActivityClass(Update4Activity.class);
            }
        } else {
            Log.e("test", "推荐下载");
            // Other users get MobSDK initialised, with the policy grant submitted before init, and
            // then go to the download screen.
            MobSDK.submitPolicyGrantResult(true);
            MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
            startActivityClass(StartBibleDownActivity.class);
        }
        // Finishes on every path, so this screen is not left in the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the full-screen video moves on; cancelling leaves the user
        // on this screen.
        if (requestCode == 15613 && resultCode == RESULT_OK) {
            toNext();
        }
    }
}
