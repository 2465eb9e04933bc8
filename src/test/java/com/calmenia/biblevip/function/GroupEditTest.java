/*
 * reader02 edits group 501 from its page, and the changes are checked on the server and in the
 * page's title. The edit screen is opened for a result through the settings dialog and filled in,
 * and its result is handed back before the page resumes; only then is the server asked through
 * getGet.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.NewBibleStudyGroupActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GroupEditTest extends FunctionTestBase {

    @Test
    public void theLeaderRenamesTheGroupRewritesItsIntroAndMovesIt() throws Exception {
        signIn("100002");
        BibleStudyGroupDesActivity page = firstGroup(2);
        waitUntil(() -> field(page, "dto") != null);
        Thread.sleep(600);
        tap(page, R.id.layout_set);
        // The settings dialog's modify row starts the edit screen for a result, whose intent is
        // kept for result().
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_modify_information));
        Intent request = requestOf(page);
        NewBibleStudyGroupActivity edit = followTo(NewBibleStudyGroupActivity.class);
        EditText name = edit.findViewById(R.id.input_group_name);
        assertEquals("晨光读经组", name.getText().toString());
        name.setText("晨光读经小组");
        ((EditText) edit.findViewById(R.id.input_group_introduction)).setText("每天清晨一起读经。");
        place(edit, "中国", "上海", "浦东");
        tap(edit, R.id.complete_set);
        waitUntil(edit::isFinishing);
        result(page, request, edit);
        backTo(page);

        JsonObject about = call("100002", "getGet", "gid", "501").getAsJsonObject();
        assertEquals("每天清晨一起读经。", about.get("summary").getAsString());
        assertEquals("上海", about.get("province").getAsString());
        assertEquals("浦东", about.get("city").getAsString());
        assertEquals(1, about.get("opened").getAsInt());
        // The name is read from the page's tv_name field and waited for, as it may change only
        // after the page resumes.
        waitUntil(() -> "晨光读经小组".equals(((TextView) field(page, "tv_name")).getText().toString()));
    }
}
