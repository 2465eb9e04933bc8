/*
 * Tests for the share screen reached from a chosen verse or from the comparison screen.
 * sharingAVerse chooses Genesis 1:3 on the home reader and opens sharing; shared takes the next
 * started activity, requires a chooser, and returns the intent inside it. The tests pick a gallery
 * background and share it as a card and as text. They also refill the gallery from the server
 * after a broken stored list, share a coloured poster, and pass a compared verse to sharing.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.GalleryActivity;
import com.calmenia.biblevip.home.activity.GalleryPictureActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.contrast.ContrastActivity;
import com.calmenia.biblevip.home.contrast.ContrastFragment;
import com.calmenia.biblevip.home.share.SharePosterFragment;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Sharing verses or a comparison as an image card, a poster or as text (the daily verse: WidgetsTest). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the card is drawn and stored as a picture
public class ShareTest extends HomeTestBase {

    private Intent shared() {
        // The share button starts a chooser; the real share intent travels as its EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The home reader's share screen for a verse of Genesis 1. */
    private HomeShareActivity sharingAVerse() throws Exception {
        View r = openHome().getView();
        tapWords(r, "And God said, Let there be light");
        tap(r.findViewById(R.id.bible_share));
        return followTo(HomeShareActivity.class);
    }

    @Test
    public void sharesVersesAsCardOrTextOnAGalleryPicture() throws Exception {
        HomeShareActivity share = sharingAVerse();

        // A background from the picture library.
        share.showPop();
        // The background popup comes from showPop, and its library entry opens the gallery.
        tap(Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choose_from_library));
        GalleryActivity gallery = followTo(GalleryActivity.class);
        AbsListView libraries = gallery.findViewById(R.id.gallery_grid);
        // The library list is filled from the test server, so the grid is polled until all three
        // libraries are there.
        waitUntil(() -> libraries.getAdapter().getCount() == 3);
        libraries.performItemClick(null, 1, 1);
        GalleryPictureActivity pictures = followTo(GalleryPictureActivity.class);
        ((AbsListView) pictures.findViewById(R.id.gallery_grid)).performItemClick(null, 0, 0);
        // Results go back in the order the screens were opened, picture screen to gallery and then
        // gallery to share.
        back(pictures, gallery);
        back(gallery, share);
        // The chosen path is the test server's address followed by the picture's path.
        assertEquals(server.url() + "/img/gallery_sky_1.png", share.getChoosePath());

        tap(share.findViewById(R.id.share_more));
        Intent card = shared();
        assertEquals("image/*", card.getType());

        // After bible_share is tapped, the same share button sends the verse as text.
        tap(share.findViewById(R.id.bible_share));
        tap(share.findViewById(R.id.share_more));
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).contains("Let there be light"));
    }

    /** A stored library list that no longer parses is dropped and the server's list of the same version fills the grid. */
    @Test
    public void galleryRefillsFromTheServerWhenItsStoredListIsUnreadable() throws Exception {
        PersonPre.saveGalleryVersion(1);
        // Version 1 comes with a list of "{", which cannot be parsed. The grid must still end up
        // with the three libraries.
        PersonPre.saveGalleryList("{");
        HomeShareActivity share = sharingAVerse();
        share.showPop();
        tap(Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choose_from_library));
        GalleryActivity gallery = followTo(GalleryActivity.class);
        AbsListView libraries = gallery.findViewById(R.id.gallery_grid);
        waitUntil(() -> libraries.getAdapter().getCount() == 3);
    }

    /** The poster: the chosen text colour swatch shows its colour and colours the poster's text; the poster is shared as a picture. */
    @Test
    public void sharesVersesAsAPosterInAChosenColour() throws Exception {
        HomeShareActivity share = sharingAVerse();
        tap(share.findViewById(R.id.poster_share));
        View poster = fragment(share, SharePosterFragment.class).getView();
        View blue = poster.findViewById(R.id.choose_blue);
        tap(blue);
        assertTrue(blue.isSelected());
        // The swatch's background and the poster text share the colour 0xFF5FBBFB.
        assertEquals(0xFF5FBBFB, ((ColorDrawable) blue.getBackground()).getColor());
        assertEquals(0xFF5FBBFB, ((TextView) poster.findViewById(R.id.poster_text)).getCurrentTextColor());
        // The share screen is laid out before sharing, so the poster has a size when it is drawn
        // into a picture.
        layout(share);
        tap(share.findViewById(R.id.share_more));
        assertEquals("image/*", shared().getType());
    }

    @Test
    public void sharesAComparison() throws Exception {
        View r = openHome().getView();
        tap(r.findViewById(R.id.home_contrast));
        ContrastActivity contrast = followTo(ContrastActivity.class);
        RecyclerView verses = fragment(contrast, ContrastFragment.class).getView().findViewById(R.id.contrast_list);
        tapWords(inList(verses, "Let there be light"), "Let there be light");
        tap(fragment(contrast, ContrastFragment.class).getView().findViewById(R.id.contrast_share));
        HomeShareActivity comparison = followTo(HomeShareActivity.class);
        // The tapped verse, Genesis 1:3, appears as the translation id followed by 1, 1 and 3
        // joined by percent signs.
        assertTrue(comparison.getContrastShareList().contains("bible_cuv_simple%1%1%3"));
    }
}
