/*
 * Checks the message centre end to end: notices opened from the centre, likes, replies and deletes
 * in a comment's thread, and the notification settings. Each change is confirmed on the server
 * through call, as another client would see it. thread reads back comment 203 and prayerComment
 * reads prayer comment 651. centreShowing opens the centre from the Me tab and waits for a given
 * text, and postReply writes in the thread's comment dialog. The last test runs signed out and
 * only checks that a public notice is listed.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.mine.message.MessageReplyActivity;
import com.calmenia.biblevip.mine.message.MessageSetActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.CommunityEndpoints;
import stubserver.StubServer;

/** The message centre, a reply thread, notices and their detail, notification settings. */
public class MessagesTest extends MineTestBase {
    /**
     * Texts the tests look for in the centre and its threads; ANSWER only shows once the second
     * test has added its notice.
     */
    private static final String COMMENT = "Order out of nothing, by a word.", ANSWER = "读的时候先看神在做什么。",
            PRAYER_REPLY = "Thank you, she is resting now.";

    @Test
    public void messageCentreReplyThreadNoticesAndSettings() throws Exception {
        signIn("100001");
        // Finding COMMENT in the centre also shows that its notices have loaded.
        MessageCenterActivity centre = centreShowing(COMMENT);

        // The comment's thread: liked, answered, the answer deleted again.
        tapRow(centre, R.id.message_list, COMMENT);
        MessageReplyActivity thread = followTo(MessageReplyActivity.class);
        waitUntil(() -> rowShown(thread, R.id.reply_list, COMMENT));
        // Takes the first like button that is visible, since the id may match views that are
        // hidden.
        tap(shown(thread, R.id.like_num));
        // Waits for the server's count of likers on comment 203 to reach 1.
        waitUntil(() -> thread().get("praiserCount").getAsInt() == 1);
        postReply(thread, "It is, every morning.");
        waitUntil(() -> thread().getAsJsonArray("replies").size() == 1);
        waitUntil(() -> rowShown(thread, R.id.reply_list, "It is, every morning."));
        // The delete button is looked up inside the new reply's own row, so that reply and no
        // other is deleted.
        tap(row(thread, R.id.reply_list, "It is, every morning.").findViewById(R.id.delete_reply));
        // Deleting a reply asks for confirmation first.
        confirm();
        waitUntil(() -> thread().getAsJsonArray("replies").size() == 0);

        // An important notice marked read; a system notice opened.
        tap(centre.findViewById(R.id.import_page));
        // Marks the first important notice read; the server stores this as read equal to 1.
        tap(row(centre, R.id.message_list, "你的认证资料已收到").findViewById(R.id.point_read));
        waitUntil(() -> server.accounts.byId("100001").list("importNotice").get(0).get("read").getAsInt() == 1);
        tap(centre.findViewById(R.id.system_notice_page));
        tapRow(centre, R.id.message_list, "笔记可以附上经文了");
        MessageDetailActivity detail = followTo(MessageDetailActivity.class);
        // The detail page shows the notice's scripture card text in its content.
        assertTrue(rowShown(detail, android.R.id.content, "经文卡片"));

        // Comment notices switched off in the settings leave the list.
        tap(centre.findViewById(R.id.all_page));
        assertTrue(rowShown(centre, R.id.message_list, COMMENT));
        tap(centre.findViewById(R.id.message_set));
        MessageSetActivity settings = followTo(MessageSetActivity.class);
        // The switch, once the settings screen is left and its result handed back, takes comment
        // notices out of the centre's list.
        tap(settings.findViewById(R.id.idea_comment_show));
        tap(settings.findViewById(R.id.activity_back));
        result(centre, settings);
        assertFalse(rowShown(centre, R.id.message_list, COMMENT));
    }

    /** The asker adopts an answer from its notice's thread and replies to it twice: the title counts the replies. */
    @Test
    public void adoptAndReplyToAnAnswer() throws Exception {
        // Gives account 100002 a notice of an answer from reader01 (100001) on discussion 501, so
        // that 100002 can open the thread from the centre.
        server.accounts.byId("100002").list("commentNotice").add(StubServer.obj("id", "cn2", "idx", 1, "ctime", 1718230000000L,
                "content", ANSWER, "flag", 2, "fmid", "501", "fid", "401", "fuid", "100001", "funame", "reader01",
                "messagetype", 2, "uid", "100002"));
        signIn("100002");
        tapRow(centreShowing(ANSWER), R.id.message_list, ANSWER);
        MessageReplyActivity thread = followTo(MessageReplyActivity.class);
        // The button's text changes from the adopt string to the already-adopted one only after
        // the adoption is stored.
        waitUntil(() -> str(R.string.agree_this_answer).equals(text(thread, R.id.agree_text)));
        tap(thread.findViewById(R.id.quest_agree));
        waitUntil(() -> str(R.string.already_agree_trouble).equals(text(thread, R.id.agree_text)));
        // The server marks discussion 501 adopted with 1.
        assertEquals(1, call("getTroubleDiscuss", "discussId", "501").getAsJsonObject("data").get("adopt").getAsInt());
        for (String reply : new String[]{"Thank you.", "That settles it."}) {
            postReply(thread, reply);
            waitUntil(() -> rowShown(thread, R.id.reply_list, reply));
        }
        // Two replies posted give a title of the reply string followed by (2).
        assertEquals(str(R.string.reply) + "(2)", text(thread, R.id.reply_title));
    }

    /** A reply to the reader's prayer comment: the comment's thread liked, answered, the answer and the comment deleted. */
    @Test
    public void prayerCommentThread() throws Exception {
        signIn("100001");
        tapRow(centreShowing(PRAYER_REPLY), R.id.message_list, PRAYER_REPLY);
        MessageReplyActivity thread = followTo(MessageReplyActivity.class);
        // Both the reply and the comment it answers must show before any action is taken.
        waitUntil(() -> rowShown(thread, R.id.reply_list, PRAYER_REPLY) && rowShown(thread, R.id.reply_list, "愿主医治你的母亲。"));
        tap(shown(thread, R.id.like_num));
        waitUntil(() -> prayerComment().get("praiserCount").getAsInt() == 1);
        postReply(thread, "Praying with you.");
        waitUntil(() -> rowShown(thread, R.id.reply_list, "Praying with you."));
        // replyCount is 2: the reply already there plus the one just posted.
        assertEquals(2, prayerComment().get("replyCount").getAsInt());
        tap(row(thread, R.id.reply_list, "Praying with you.").findViewById(R.id.delete_reply));
        confirm();
        waitUntil(() -> prayerComment().get("replyCount").getAsInt() == 1);
        // Deleting the comment itself closes the thread, and the server then answers GONE for
        // discussion 651.
        tap(shown(thread, R.id.delete_apply));
        confirm();
        waitUntil(thread::isFinishing);
        assertEquals(CommunityEndpoints.GONE, call("getPrayDiscuss", "discussId", "651").get("code").getAsInt());
    }

    /** Clearing the message centre deletes the reader's notices on the server too. */
    @Test
    public void clearingTheCentre() throws Exception {
        signIn("100001");
        MessageCenterActivity centre = centreShowing(COMMENT);
        tap(centre.findViewById(R.id.delete_message));
        confirm();
        // Clearing empties the account's important notices on the server, not only the list on
        // screen.
        waitUntil(() -> server.accounts.byId("100001").list("importNotice").isEmpty());
        assertFalse(rowShown(centre, R.id.message_list, COMMENT));
    }

    /** Signed out, the centre shows the public notices it has just fetched. */
    @Test
    public void signedOutCentreShowsNotices() throws Exception {
        // Not signed in, the centre still fetches and lists the public system notice.
        centreShowing("笔记可以附上经文了");
    }

    /** Writes a reply in the thread's comment box and posts it. */
    private void postReply(MessageReplyActivity thread, String text) throws Exception {
        // The reply box is a dialog opened from the thread's reply area.
        tap(thread.findViewById(R.id.reply_container));
        Dialog box = dialog();
        ((TextView) box.findViewById(R.id.write_comment)).setText(text);
        tap(box.findViewById(R.id.post_comment));
    }

    /** The Me tab's message centre, once it shows the text. */
    private MessageCenterActivity centreShowing(String text) throws Exception {
        MainActivity main = openMine();
        tap(main.findViewById(R.id.message_center));
        MessageCenterActivity centre = followTo(MessageCenterActivity.class);
        // The list fills after a fetch from the server, so this waits for the row instead of
        // checking once.
        waitUntil(() -> rowShown(centre, R.id.message_list, text));
        return centre;
    }

    /**
     * Reads prayer comment 651's data as the server holds it at this moment.
     */
    private JsonObject prayerComment() {
        return call("getPrayDiscuss", "discussId", "651").getAsJsonObject("data");
    }

    /** The comment and its replies, as the server holds them. */
    private JsonObject thread() {
        JsonObject reply = call("getReplys", "discussId", "203");
        // A code other than 200 fails the test here, before any data is read.
        assertEquals(200, reply.get("code").getAsInt());
        return reply.getAsJsonObject("data");
    }
}
