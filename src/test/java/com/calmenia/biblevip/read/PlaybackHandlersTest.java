/*
 * Starts playback on each of the two playback services and presses the buttons of its
 * notification, then checks the binder's state and position. The notification's content view is
 * read from Robolectric's NotificationManager shadow; the reading service posts id 2 and the easy
 * service posts id 1. The reading test also adds a home-screen widget and taps its buttons,
 * running the started services before each check.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;


import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.widget.ReadContentWidget;

import org.junit.Test;

/** Job: both playback services play, pause, skip and stop from their notification and the home widget. */
public class PlaybackHandlersTest extends ListenTestBase {

    private RemoteViews notification(int id) {
        // Takes the content view of the notification currently posted under id, so each press
        // reads the current buttons.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id).contentView;
    }

    @Test
    public void readServiceFollowsItsNotificationAndTheHomeWidget() throws Exception {
        openMain();
        speechReady();
        playFirstChapter(0);
        VoiceReadService.MyBinder player = main.getReadBinder();
        assertEquals(2, player.getVoiceState());

        // Next moves from chapter 1 to 2, play/pause toggles state 2 to 3 and back, and previous
        // returns to chapter 1.
        press(notification(2), R.id.img_notifyNext);
        assertEquals(2, player.getReadingChapter());
        press(notification(2), R.id.img_notifyPlayOrPause);
        assertEquals(3, player.getVoiceState());
        press(notification(2), R.id.img_notifyPlayOrPause);
        assertEquals(2, player.getVoiceState());
        press(notification(2), R.id.img_notifyPre);
        assertEquals(1, player.getReadingChapter());

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(ReadContentWidget.class, R.layout.read_content_widget);
        // Pauses first so the widget's play button has something to resume, taking state 3 back to
        // 2.
        press(notification(2), R.id.img_notifyPlayOrPause);
        View home = shadowOf(widgets).getViewFor(widget);
        tap(home.findViewById(R.id.read_play));
        runStartedServices();
        assertEquals(2, player.getVoiceState());
        tap(home.findViewById(R.id.read_next));
        runStartedServices();
        assertEquals(2, player.getReadingChapter());

        // Close ends the service's playback, leaving state 0.
        press(notification(2), R.id.img_notifyClose);
        assertEquals(0, player.getVoiceState());
    }

    @Test
    public void easyServiceFollowsItsNotification() throws Exception {
        openMain();
        speechReady();
        tap(main.findViewById(R.id.read_icon));
        HorReadActivity hor = shown(followTo(HorReadActivity.class));
        tap(hor.findViewById(R.id.play_pause));
        VoiceService.MyBinder player = hor.myBinder;
        // The easy service counts its read position from 0, and next and previous step it by one.
        assertEquals(0, player.getReadPosition());

        press(notification(1), R.id.img_notifyNext);
        assertEquals(1, player.getReadPosition());
        press(notification(1), R.id.img_notifyPlayOrPause);
        assertEquals(3, player.getVoiceState());
        press(notification(1), R.id.img_notifyPlayOrPause);
        assertEquals(2, player.getVoiceState());
        press(notification(1), R.id.img_notifyPre);
        assertEquals(0, player.getReadPosition());
        press(notification(1), R.id.img_notifyClose);
        assertEquals(0, player.getVoiceState());
    }
}
