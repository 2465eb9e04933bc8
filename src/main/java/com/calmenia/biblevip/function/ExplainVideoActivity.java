/*
 * Shows a static text page introducing a series of comic-style videos about the books of the Bible
 * and naming the channel they come from. The only other behaviour is the back button, which closes
 * the screen.
 */
package com.calmenia.biblevip.function;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_explain_video)
public class ExplainVideoActivity extends BaseBibleActivity {

    @ViewInject(R.id.video_intro)
    TextView explainVideo;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The description is in Chinese; the source line and channel line are appended after it,
        // separated by newline characters.
        explainVideo.setText("系列漫画视频《圣经工程》制作精美，将圣经每卷书的人物、关系以及要义以独特创意的形式展现出来，配以轻松的旁白，让理解圣经更为容易。" );
        explainVideo.append("\n\n来源(YT): Sample Uploader");
        explainVideo.append("\nchannel : UC0000000000000000000000");

    }

    /**
     * xUtils routes clicks on activity_back to this method, which closes the activity.
     */
    @Event({R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;

            default:
                break;
        }
    }
}
