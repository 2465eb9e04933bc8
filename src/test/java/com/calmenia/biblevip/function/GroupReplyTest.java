/*
 * Checks that a reply to a comment is threaded to the right parent. 100001 joins group 501, 100002
 * comments on the group's first reflection, and 100001 then replies through the comment popup on
 * the group page. On the server, the reply must point at the first comment and record both users.
 * The new row must show the text prefixed with the addressee's @nickname.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;

public class GroupReplyTest extends FunctionTestBase {

    @Test
    public void replyToACommentOnAReflection() throws Exception {
        signIn("100001");
        call("100001", "postApply", "gid", "501", "nickname", "reader01", "body", "");
        // The first reflection of group 501, read as 100002, comes from the server's seed data;
        // its cid is the target of every comment here.
        String cid = call("100002", "getCheckinIdeas", "gid", "501", "start", "0", "rowSize", "30")
                .getAsJsonArray().get(0).getAsJsonObject().get("cid").getAsString();
        call("100002", "postIdeasComment", "cid", cid, "funame", "reader02", "content", "欢迎一起分享");
        BibleStudyGroupDesActivity page = firstGroup(1);
        RecyclerView ideas = page.findViewById(R.id.recycler_ideas);
        waitUntil(() -> items(ideas) == 2); // the header, reader02's reflection

        // Row 2 holds reader02's reflection, which follows the header counted in the wait above.
        tap(row(ideas, 2).findViewById(R.id.tv_comment));
        // The comments open in a PopupWindow, which is found through the application's shadow
        // rather than through a view id.
        waitUntil(() -> Shadows.shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow comments = Shadows.shadowOf(app).getLatestPopupWindow();
        RecyclerView list = comments.getContentView().findViewById(R.id.recycler_comment);
        // Tapping tv_reply on the first comment makes it the reply target; the text is then typed
        // into the page's commentEdit and sent with postComment.
        tap(row(list, 1).findViewById(R.id.tv_reply));
        ((EditText) field(page, "commentEdit")).setText("谢谢！");
        tap((View) field(page, "postComment"));

        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        JsonArray thread = call("100001", "getComment", "cid", cid).getAsJsonArray();
        JsonObject first = thread.get(0).getAsJsonObject(), reply = thread.get(1).getAsJsonObject();
        // rrid equal to the first comment's rid links the reply to it; ruid is the user being
        // replied to, and fuid is the sender.
        assertEquals(first.get("rid"), reply.get("rrid"));
        assertEquals("100002", reply.get("ruid").getAsString());
        assertEquals("100001", reply.get("fuid").getAsString());
        assertEquals("@reader02谢谢！", ((TextView) row(list, 2).findViewById(R.id.tv_comment_body)).getText().toString());
    }
}
