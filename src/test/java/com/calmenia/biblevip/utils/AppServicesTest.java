/*
 * Covers four flows around the main screen. A newer version from the server opens the update
 * dialog and its store link. A picture chosen in the user info screen is uploaded to the server's
 * storage. Denying the notification permission brings up a prompt that leads to the system
 * settings. Cancelling logout keeps the user signed in. Each test shapes the server seed or stored
 * flags before openMain, then moves between screens by taps and the started-activity queue.
 */
package com.calmenia.biblevip.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.SettingActivity;
import com.calmenia.biblevip.mine.UserInfoActivity;
import com.calmenia.biblevip.view.LoginOutDialog;
import com.calmenia.biblevip.view.PushDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Update check, picture upload, the notifications prompt and the logout confirmation. */
public class AppServicesTest extends UtilsTestBase {

    @Test
    public void startOffersNewerVersion() throws Exception {
        // The seed is changed before launch. Code 999999 is well above the app's own code, and
        // intro is expected as the dialog message.
        JsonObject version = server.seed("system.json").getAsJsonObject().getAsJsonObject("appVersion");
        version.addProperty("code", 999999);
        version.addProperty("version", "9.0.0");
        version.addProperty("type", 1);
        version.addProperty("gp", 1);
        version.addProperty("target", 1);
        version.addProperty("intro", "Reading plans sync across devices.");
        PersonPre.saveHomeFirstShow(false);
        MainActivity main = openMain();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_content) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Reading plans sync across devices.", ((TextView) update.findViewById(R.id.message_content)).getText().toString());
        tap(update.findViewById(R.id.confirm_button));
        Intent store = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The confirm button is expected to open a view intent whose data is the server URL.
        assertEquals(server.url(), store.getDataString());
    }

    @Test
    public void avatarUploadsToStorage() throws Exception {
        signIn("100001");
        MainActivity main = openMain();
        tap(main.findViewById(R.id.tab_mine));
        tap(main.findViewById(R.id.person_avatar));
        UserInfoActivity info = followTo(UserInfoActivity.class);
        tap(info.findViewById(R.id.avatar_container));
        // The system photo picker answers with the chosen picture.
        File picture = new File(app.getCacheDir(), "lamb.png");
        // Eight bytes starting with the PNG signature. The upload is compared byte for byte, so
        // the content need not be a whole image.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Files.write(picture.toPath(), bytes);
        // Takes the picker intent the avatar tap started and answers it with the file's URI, as
        // the system picker would.
        Intent picker = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The save button becoming visible is treated as the end of the upload. The stored object
        // is then read back over HTTP from the server's path for user 100001.
        waitRunning(() -> info.findViewById(R.id.save_edit).getVisibility() == View.VISIBLE);
        try (InputStream in = new URL(server.url() + "/oss/usericon/100001").openStream()) {
            ByteArrayOutputStream stored = new ByteArrayOutputStream();
            in.transferTo(stored);
            assertArrayEquals(bytes, stored.toByteArray());
        }
    }

    @Test
    public void deniedNotificationsPromptForSettings() throws Exception {
        // With notifications disabled, the screen is expected to ask for POST_NOTIFICATIONS at
        // start-up.
        Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        PersonPre.savePayCloseDate(System.currentTimeMillis()); // the donation prompt was closed today
        MainActivity main = openMain();
        waitUntil(() -> Shadows.shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 123214, which the activity's handler
        // is expected to recognise.
        main.onRequestPermissionsResult(123214, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        PushDialog prompt = (PushDialog) ShadowDialog.getLatestDialog();
        tap(prompt.findViewById(R.id.btn_start));
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", Shadows.shadowOf(app).getNextStartedActivity().getAction());
        // The tap both opens the app notification settings and dismisses the prompt.
        assertFalse(prompt.isShowing());
    }

    @Test
    public void logoutNeedsConfirming() throws Exception {
        signIn("100001");
        MainActivity main = openMain();
        tap(main.findViewById(R.id.tab_mine));
        tap(main.findViewById(R.id.setting));
        SettingActivity settings = followTo(SettingActivity.class);
        tap(settings.findViewById(R.id.logout));
        LoginOutDialog confirm = (LoginOutDialog) frontDialog();
        // lin_left acts as cancel: the user id stays stored and the settings screen is not
        // finishing.
        tap(confirm.findViewById(R.id.lin_left));
        assertFalse(confirm.isShowing());
        assertEquals("100001", PersonPre.getUserID());
        assertFalse(settings.isFinishing());
    }
}
