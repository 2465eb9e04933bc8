/*
 * Tests for the home-screen reading widgets while a chapter is being read aloud, built on
 * ListenTestBase with the launcher shadow from WidgetsTest. The widgets are placed through
 * Robolectric's widget manager before the app opens. The speech engine is then brought up and the
 * first chapter played, and each widget's last views are checked. The checks cover the title, the
 * single line, the content list rows from ReadContentService, and the intents that taps on the
 * widgets start.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;


import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.widget.ReadContentService;
import com.calmenia.biblevip.home.widget.ReadContentWidget;
import com.calmenia.biblevip.home.widget.ReadSingleLineWidget;
import com.calmenia.biblevip.home.widget.ReadWidget;
import com.calmenia.biblevip.read.ListenTestBase;
import com.calmenia.biblevip.start.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The reading widgets follow the chapter being read aloud and open the app. */
@Config(shadows = WidgetsTest.Launcher.class)
public class ReadWidgetsTest extends ListenTestBase {

    @Test
    public void readingWidgetsShowTheChapterBeingRead() throws Exception {
        // Widgets are placed before the app opens and the chapter plays, so they already exist
        // when the reading updates them.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int title = widgets.createWidget(ReadWidget.class, R.layout.read_widget);
        int line = widgets.createWidget(ReadSingleLineWidget.class, R.layout.read_single_line_widget);
        widgets.createWidget(ReadContentWidget.class, R.layout.read_content_widget);
        openMain();
        speechReady();
        playFirstChapter(0);

        View single = widgets.getViewFor(line);
        // The title widget only has to show some text; its exact wording is not fixed here.
        assertTrue(((TextView) widgets.getViewFor(title).findViewById(R.id.read_title)).getText().length() > 0);
        // The single-line widget shows the verse number, a dot and the verse's text.
        assertTrue(((TextView) single.findViewById(R.id.read_show_text)).getText().toString().startsWith("1.In the beginning God created"));

        // The chapter's lines of the content widget, as its list asks the app's service for them.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ReadContentService.class).create().get()
                .onGetViewFactory(new Intent(app, ReadContentService.class));
        // The first row of the content list is applied into a real view so its text can be read
        // the way the launcher would show it.
        RemoteViews first = rows.getViewAt(0);
        View shown = first.apply(app, null);
        assertTrue(((TextView) shown.findViewById(R.id.widget_text)).getText().toString().startsWith("1.In the beginning"));

        // Tapping the single-line widget can start more than one activity. The loop skips ahead to
        // the one aimed at WelcomeActivity; if none is found, open is null and the assertion fails
        // with an exception.
        tap(single.findViewById(R.id.all_container));
        Intent open = shadowOf(app).getNextStartedActivity();
        while (open != null && !WelcomeActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(4, open.getIntExtra("bridge_type", -1));
    }

    /** With two reader widgets placed, the play button of each reaches the reader once a chapter plays, also after the phone turns. */
    @Test
    public void everyReaderWidgetControlsTheReading() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Two widgets of the same class check that each placed instance is wired up, not only the
        // first.
        int[] placed = {widgets.createWidget(ReadWidget.class, R.layout.read_widget), widgets.createWidget(ReadWidget.class, R.layout.read_widget)};
        openMain();
        speechReady();
        playFirstChapter(0);

        for (int id : placed) {
            // The widget's view is rebuilt as after a rotation, so the play button works only if
            // its click wiring survives the rebuild.
            widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
            tap(widgets.getViewFor(id).findViewById(R.id.read_play));
            Intent click = shadowOf(app).getNextStartedService();
            // The loop takes started services in turn until one carries the play action. When the
            // queue runs out, click is null and assertNotNull fails.
            while (click != null && !"com.zn.bible.CLICK.PLAY".equals(click.getAction())) {
                click = shadowOf(app).getNextStartedService();
            }
            assertNotNull(click);
        }
    }
}
