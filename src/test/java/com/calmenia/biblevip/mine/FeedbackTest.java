/*
 * Walks feedback for account 100001 from the Me tab: the help screen, writing a message, the list
 * of the reader's own threads, one thread's replies, and a picture in it. The account starts with
 * one seeded thread. The test reads the feedback list and that thread's entry to see what the app
 * posted.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackTalkActivity;
import com.calmenia.biblevip.mine.feedback.MyFeedbackActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.mine.help.HelpActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

/** Feedback posted, listed and answered in its thread; a picture in it viewed. */
public class FeedbackTest extends MineTestBase {

    @Test
    public void postListReplyAndViewAPicture() throws Exception {
        signIn("100001");
        MainActivity main = openMine();
        // The feedback badge reads 1 from the seeded data before anything is opened.
        waitUntil(() -> "1".equals(text(main, R.id.feed_num)));
        tap(main.findViewById(R.id.feed_back));
        HelpActivity help = followTo(HelpActivity.class);
        tap(help.findViewById(R.id.help_feedback_ll));
        FeedbackActivity write = followTo(FeedbackActivity.class);
        tap(write.findViewById(R.id.send_feed));
        // Sending with an empty input is refused with a toast and posts nothing.
        waitUntil(() -> str(R.string.feedback_empty).equals(toast()));
        type(write, R.id.feed_input, "Please add a night theme");
        tap(write.findViewById(R.id.send_feed));
        List<JsonObject> threads = server.accounts.byId("100001").list("feedback");
        // The seeded thread plus the new one make two.
        waitUntil(() -> threads.size() == 2);

        tap(write.findViewById(R.id.my_feedback));
        MyFeedbackActivity mine = followTo(MyFeedbackActivity.class);
        waitUntil(() -> rowShown(mine, R.id.my_feed_list, "Please add a night theme"));
        tapRow(mine, R.id.my_feed_list, "希望增加大字体");
        FeedbackTalkActivity talk = followTo(FeedbackTalkActivity.class);
        assertTrue(rowShown(talk, R.id.feed_talk_list, "已在设置中加入字号调节。"));
        JsonObject seeded = threads.get(0);
        // Opening the thread must mark it read on the server, bringing its unread count to 0.
        waitUntil(() -> seeded.get("unread").getAsInt() == 0);
        type(talk, R.id.feed_input, "Thank you");
        tap(talk.findViewById(R.id.send_feed));
        JsonArray body = seeded.getAsJsonArray("body");
        // The seeded thread holds one message, so the reply lands at index 1.
        waitUntil(() -> body.size() == 2);
        assertEquals("Thank you", body.get(1).getAsJsonObject().get("msg").getAsString());

        tap(shown(talk, R.id.talk_img));
        PicShowActivity picture = followTo(PicShowActivity.class);
        // The picture screen receives the image URL as the extraPicUrl extra, ending with the
        // feedback image path.
        assertTrue(picture.getIntent().getStringExtra("extraPicUrl").endsWith("/img/feedback_1.png"));
    }
}
