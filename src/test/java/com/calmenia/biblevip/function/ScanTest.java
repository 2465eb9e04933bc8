/*
 * Drives the QR scanner by writing a picture to the file CameraFrame.picture names, which the
 * scanner reads as the camera's view. Tests cover a desktop login code scanned signed in and
 * signed out, a study group's share card scanned from the join screen, and an unrelated link. The
 * desktop helper asks the stub server for a login code and its state, so a test can check what the
 * phone's confirmation changed.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupIntroduceActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupShareActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.JoinInBibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupFragment;
import com.calmenia.biblevip.login.LoginByScanActivity;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.zbar.Capture2Activity;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import camera.CameraFrame;

/** The QR scanner, reading what the camera stand-in sees. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the scanner reads the picture's pixels
public class ScanTest extends FunctionTestBase {

    @Test
    public void desktopCodeScannedFromTheFunctionTabSignsTheDesktopIn() throws Exception {
        signIn("100001");
        // The stub issues a desktop login with a code and an id, both read below.
        JsonObject qr = desktop("qr?os=mac");
        // The QR code carries the whole login JSON as text, drawn at 400 by 400.
        lensSees(QRCodeUtils.createQRImage(qr.toString(), 400, 400, true));
        tap(functionTab().getView().findViewById(R.id.activity_sq));
        LoginByScanActivity confirm = followTo(LoginByScanActivity.class);
        // The confirm screen shows the login's code.
        assertEquals(qr.get("code").getAsString(), ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        tap(confirm, R.id.confirm_button);
        waitUntil(confirm::isFinishing);
        JsonObject state = desktop("state?id=" + qr.get("id").getAsString());
        // After the confirmation, the login's state is 1 and it belongs to the signed-in user.
        assertEquals(1, state.get("state").getAsInt());
        assertEquals("100001", state.get("userId").getAsString());
    }

    @Test
    public void desktopCodeScannedSignedOutBringsUpTheFastSignIn() throws Exception {
        lensSees(QRCodeUtils.createQRImage(desktop("qr?os=win").toString(), 400, 400, true));
        tap(functionTab().getView().findViewById(R.id.activity_sq));
        // Captures the scanner request so its result can be handed back to the main screen.
        Intent scan = requestOf(main);
        Capture2Activity scanner = followTo(Capture2Activity.class);
        // With no one signed in, the scanner closes right after reading the code.
        assertTrue(scanner.isFinishing());
        result(main, scan, scanner);
        // The main screen answers the result with its fast sign-in dialog.
        assertTrue(((Dialog) field(main, "outDialog")).isShowing());
    }

    @Test
    public void groupInviteCardScannedFromTheJoinScreenOpensItsIntroduction() throws Exception {
        signIn("100001");
        // Group 502's details, as user 100002 sees them, put in the app's data store under dto for
        // the share card screen.
        MyApp.getDataM().putData("dto", new Gson().fromJson(call("100002", "getGet", "gid", "502"), BibleStudyGroupDto.class));
        BibleStudyGroupShareActivity card = start(new Intent(app, BibleStudyGroupShareActivity.class));
        View face = card.findViewById(R.id.layout_share_card);
        // Renders the card's layout at its laid-out size and shows it to the scanner.
        lensSees(Tools.layoutToBitmap(face, face.getWidth(), face.getHeight()));
        card.finish();

        BibleStudyGroupActivity groups = open(functionTab(), R.id.bible_check, BibleStudyGroupActivity.class);
        // This button on the groups page opens the join screen, whose scan button starts the
        // scanner.
        tap(fragment(groups, BibleStudyGroupFragment.class).getView().findViewById(R.id.history_plan));
        tap(followTo(JoinInBibleStudyGroupActivity.class), R.id.activity_sq);
        Capture2Activity scanner = followTo(Capture2Activity.class);
        waitUntil(scanner::isFinishing);
        BibleStudyGroupIntroduceActivity intro = followTo(BibleStudyGroupIntroduceActivity.class);
        waitUntil(() -> "诗篇小组".equals(((TextView) intro.findViewById(R.id.tv_name)).getText().toString()));
    }

    /** Only the app's own codes lead anywhere: another site's link, even with a gid, is a cancelled scan. */
    @Test
    public void anyOtherCodeClosesAsACancelledScan() throws Exception {
        signIn("100001");
        lensSees(QRCodeUtils.createQRImage("https://example.org/join?gid=502", 400, 400, true));
        tap(functionTab().getView().findViewById(R.id.activity_sq));
        Capture2Activity scanner = followTo(Capture2Activity.class);
        settle();
        assertTrue(scanner.isFinishing());
        // The scanner closes with RESULT_CANCELED and starts nothing after it.
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(scanner).getResultCode());
        assertNull(follow());
    }

    /** Puts the picture in place of what the camera's lens sees. */
    private void lensSees(Bitmap picture) throws Exception {
        // Overwrites the file the scanner reads; the stream is closed before any scan starts.
        try (FileOutputStream out = new FileOutputStream(CameraFrame.picture(app))) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What a desktop client asks the server about its login. */
    private JsonObject desktop(String query) throws Exception {
        // Reads the stub's desktop login endpoint as UTF-8 and returns its data object.
        try (InputStreamReader in = new InputStreamReader(new URL(server.url() + "/v2/user/login/desktop/" + query).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
