/*
 * Tests the idea detail screen and the comment reply screen against the community server. They are
 * reached through the reader's exchanges list in MyIdeaActivity, or started directly with an idea
 * object or an idea id. The checks cover what the author of the idea, the author of a comment, or
 * neither may do: post, reply, delete, edit, report and share. Server state is confirmed by
 * fetching /community/thoughts directly. The comments field holds the current detail list.
 * header() reads its row 1, which carries the idea's text and comment count, while items() and
 * item() count and index comments only.
 */
package com.calmenia.biblevip.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.exchange.CommunityTestBase;
import com.calmenia.biblevip.idea.activity.IdeaDetailActivity;
import com.calmenia.biblevip.idea.activity.IdeaReplyActivity;
import com.calmenia.biblevip.idea.activity.IdeaShareActivity;
import com.calmenia.biblevip.mine.MyIdeaActivity;
import com.calmenia.biblevip.mine.fragment.IdeaExchangeFragment;
import com.calmenia.httplib.dto.IdeaAllDto;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * An idea's detail and a comment's replies, opened from the reader's exchanges (what others wrote
 * on their ideas and comments), and the idea's share card.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdeaDetailTest extends CommunityTestBase {
    /**
     * Each test assigns this after its detail screen opens, and header() reads it, so it must be
     * set before any header() call.
     */
    private RecyclerView comments;

    /** The reader's exchanges: someone commented on their idea (row 0) and replied to their comment (row 1). */
    private <T extends android.app.Activity> T fromExchanges(int row, Class<T> screen) throws Exception {
        // Opens the main screen signed in as reader 100001, whose exchanges list the server fills.
        mainAs("100001");
        MyIdeaActivity.start(main, 2);
        MyIdeaActivity mine = followTo(MyIdeaActivity.class);
        tap(mine.findViewById(R.id.communicate_idea));
        RecyclerView list = fragment(mine, IdeaExchangeFragment.class).getView().findViewById(R.id.interact_list);
        // The exchanges arrive asynchronously, so both rows must be present before the chosen one
        // is tapped.
        waitUntil(() -> items(list) == 2);
        tap(item(list, row));
        return followTo(screen);
    }

    private View header() {
        return row(comments, 1);
    }

    private String thought(long id) throws Exception {
        // The thought is read straight from the server, bypassing the app, to check what was
        // stored.
        try (InputStream in = new URL(server.url() + "/community/thoughts?id=" + id).openStream()) {
            // The delimiter "\\A" matches only at the start of input, so next() returns the whole
            // response body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void ownIdeaWithCommentsReplyEditAndDelete() throws Exception {
        IdeaDetailActivity detail = fromExchanges(0, IdeaDetailActivity.class);
        comments = detail.findViewById(R.id.idea_detail_list);
        // The idea starts with one comment from another reader.
        waitUntil(() -> items(comments) == 1);
        assertEquals("起初，神创造天地。秩序从祂的话语开始。", text(header(), R.id.idea_content));
        assertEquals("1", text(header(), R.id.comment_num));

        // Tapping the count opens the comment dialog, and inDialog finds views in the dialog in
        // front.
        tap(header().findViewById(R.id.comment_num));
        ((TextView) inDialog(R.id.write_comment)).setText("Thank you, friend.");
        tap(inDialog(R.id.post_comment));
        // The new comment takes item 0 and the count goes from 1 to 2, so the other reader's
        // comment moves to item 1.
        waitUntil(() -> items(comments) == 2 && "2".equals(text(header(), R.id.comment_num)));
        assertEquals("Thank you, friend.", text(item(comments, 0), R.id.comment_content));

        // A reply to the other reader's comment shows under it.
        tap(item(comments, 1).findViewById(R.id.reply_comment));
        ((TextView) inDialog(R.id.write_comment)).setText("Yes, by a word.");
        tap(inDialog(R.id.post_comment));
        // The check allows other text before the reply in the row's reply line.
        waitUntil(() -> text(item(comments, 1), R.id.reply_one).endsWith("Yes, by a word."));

        // The idea's author may delete another reader's comment on it; the count follows.
        item(comments, 1).performLongClick();
        // confirm() accepts the delete prompt raised by the long press.
        confirm();
        waitUntil(() -> items(comments) == 1 && "1".equals(text(header(), R.id.comment_num)));

        tap(detail.findViewById(R.id.idea_more));
        // The author of the idea is not offered the report action.
        assertEquals(View.GONE, inPopup(R.id.report_idea).getVisibility());
        tap(inPopup(R.id.edit_idea));
        // The edit dialog quotes the idea's verses.
        assertTrue(((TextView) inDialog(R.id.bible_text)).getText().toString().contains("In the beginning God created"));
        ((TextView) inDialog(R.id.edit_content)).setText("In the beginning: order by His word.");
        tap(inDialog(R.id.submit_edit));
        waitUntil(() -> text(header(), R.id.idea_content).equals("In the beginning: order by His word."));
        // The edit reaches the server as well as the header.
        assertTrue(thought(102).contains("In the beginning: order by His word."));

        tap(detail.findViewById(R.id.idea_more));
        tap(inPopup(R.id.delete_idea));
        confirm();
        waitUntil(detail::isFinishing);
        // The screen finishes with result code 2020 for its caller after the delete.
        assertEquals(2020, resultOf(detail));
        // The regex keeps only the data array from the single-line JSON. For example,
        // {"code":200,"data":[]} yields "[]", which means thought 102 is no longer found.
        assertEquals("[]", thought(102).replaceAll(".*\"data\":(\\[[^]]*]).*", "$1"));
    }

    @Test
    public void anothersIdeaMayOnlyBeReportedAndItsCommentsKept() throws Exception {
        // The idea is started directly as thought 101 by user 100002, so reader 100001 is not its
        // author.
        mainAs("100001");
        IdeaAllDto idea = new IdeaAllDto();
        idea.setThinkId(101);
        idea.setUserId("100002");
        IdeaDetailActivity.start(main, idea);
        IdeaDetailActivity detail = followTo(IdeaDetailActivity.class);
        comments = detail.findViewById(R.id.idea_detail_list);
        // The selected comment (liked twice) first, then the others without it.
        waitUntil(() -> items(comments) == 2);
        // Item 0 is the selected comment and also the reader's own, as the reply steps below rely
        // on.
        assertEquals("阿们，光照进来了。", text(item(comments, 0), R.id.comment_content));

        tap(detail.findViewById(R.id.idea_more));
        // For someone else's idea, edit and delete are hidden and only report is offered.
        assertEquals(View.GONE, inPopup(R.id.edit_idea).getVisibility());
        assertEquals(View.GONE, inPopup(R.id.delete_idea).getVisibility());
        // The report dialog reuses the edit dialog's content field and submit button.
        tap(inPopup(R.id.report_idea));
        ((TextView) inDialog(R.id.edit_content)).setText("Not about this chapter.");
        tap(inDialog(R.id.submit_edit));
        waitUntil(() -> detail.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));

        // Neither author of idea nor comment: a long press on the other's comment offers nothing.
        ShadowDialog.reset();
        // After the dialog reset, a null front dialog shows that the long press on the other
        // reader's comment opened nothing.
        item(comments, 1).performLongClick();
        settle();
        assertNull(frontDialog());
        item(comments, 0).performLongClick();
        settle();
        // A long press on the reader's own comment does open a dialog.
        assertNotEquals(null, frontDialog());

        // Past three replies the reader's own comment offers all of them; deleting the comment
        // there removes its row here.
        frontDialog().dismiss();
        // Each reply waits until it shows as the row's latest before the next is posted, so the
        // three land in order.
        for (String reply : new String[]{"One.", "Two.", "Three."}) {
            tap(item(comments, 0).findViewById(R.id.reply_comment));
            ((TextView) inDialog(R.id.write_comment)).setText(reply);
            tap(inDialog(R.id.post_comment));
            waitUntil(() -> text(item(comments, 0), R.id.reply_one).endsWith(reply));
        }
        tap(item(comments, 0).findViewById(R.id.all_reply));
        IdeaReplyActivity replies = followTo(IdeaReplyActivity.class);
        // The reply screen's more button opens a list dialog, and item 0 deletes the comment.
        tap(replies.findViewById(R.id.reply_more));
        ((AlertDialog) frontDialog()).getListView().performItemClick(null, 0, 0);
        waitUntil(replies::isFinishing);
        // Returning to the detail screen hands back the reply screen's result, and the detail list
        // drops the deleted comment's row.
        back(replies, detail);
        assertEquals(1, items(comments));
        // Only the other reader's comment is left.
        assertEquals("Thank you for reading along.", text(item(comments, 0), R.id.comment_content));
    }

    @Test
    public void anothersIdeaOpenedByItsIdMayOnlyBeReported() throws Exception {
        mainAs("100001");
        // Started with the id alone (a long literal), the screen learns the author from the server
        // and offers the same actions as when started with the full idea.
        IdeaDetailActivity.start(main, 101L);
        IdeaDetailActivity detail = followTo(IdeaDetailActivity.class);
        comments = detail.findViewById(R.id.idea_detail_list);
        waitUntil(() -> items(comments) == 2);
        tap(detail.findViewById(R.id.idea_more));
        assertEquals(View.GONE, inPopup(R.id.edit_idea).getVisibility());
        assertEquals(View.GONE, inPopup(R.id.delete_idea).getVisibility());
        assertEquals(View.VISIBLE, inPopup(R.id.report_idea).getVisibility());
    }

    @Test
    public void repliesOfACommentWithReplyAndDelete() throws Exception {
        IdeaReplyActivity replies = fromExchanges(1, IdeaReplyActivity.class);
        RecyclerView list = replies.findViewById(R.id.reply_list);
        waitUntil(() -> items(list) == 1);
        // The title shows the reply count in parentheses.
        assertEquals("Reply(1)", text(replies.getWindow().getDecorView(), R.id.reply_title));

        // Tapping the comment's container opens the reply dialog.
        tap(replies.findViewById(R.id.reply_container));
        ((TextView) inDialog(R.id.write_comment)).setText("Amen again.");
        tap(inDialog(R.id.post_comment));
        waitUntil(() -> items(list) == 2 && text(replies.getWindow().getDecorView(), R.id.reply_title).equals("Reply(2)"));

        // As the comment's author the reader may delete the other reader's reply.
        item(list, 1).performLongClick();
        // The reader, as author of the comment, confirms deleting the other reader's reply, and
        // the title count follows.
        confirm();
        waitUntil(() -> items(list) == 1 && text(replies.getWindow().getDecorView(), R.id.reply_title).equals("Reply(1)"));
    }

    @Test
    public void shareAnIdeaAsAnImageCard() throws Exception {
        IdeaDetailActivity detail = fromExchanges(0, IdeaDetailActivity.class);
        comments = detail.findViewById(R.id.idea_detail_list);
        waitUntil(() -> items(comments) == 1);
        tap(detail.findViewById(R.id.idea_more));
        // Share in the idea's menu opens the card screen with the idea's text and its verses.
        tap(inPopup(R.id.share_idea));
        IdeaShareActivity share = followTo(IdeaShareActivity.class);
        View card = share.getWindow().getDecorView();
        assertEquals("起初，神创造天地。秩序从祂的话语开始。", text(card, R.id.share_content));
        assertTrue(text(card, R.id.share_bible).contains("In the beginning God created the heaven and the earth."));
        tap(share.findViewById(R.id.save_to_local));
        // The toast is checked without waiting, so saving must show it within the tap.
        assertEquals(share.getString(R.string.photo_save_success), ShadowToast.getTextOfLatestToast());
    }
}
