/*
 * Exercises the resource manager reached from the Me tab. It lists translations, annotations,
 * dictionaries, original texts and fonts by language, then downloads, opens, updates and deletes
 * them. Tests change the stub server's seeded catalogue before opening the screen, and some give
 * it a cut-short archive or a missing file to cover failures. Files under the DownloadUtils
 * folders and the PersonPre settings are checked after each step. englishResources opens the
 * manager on a tab with English chosen, and reopenedWithNewerKjv reopens it until the newer
 * edition notice shows.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.function.original.OriginalPlanActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.resource.DictionaryRFNragment;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.mine.resource.TranslateDetailActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;

/** Resources listed by language, downloaded, opened, updated and deleted. */
public class ResourcesTest extends MineTestBase {
    /**
     * These are the row labels the tests search for in the lists, as the seeded catalogue names
     * them.
     */
    private static final String KJV = "King James Version", ASV = "American Standard Version",
            MHC = "Matthew Henry Commentary", DICTIONARY = "Bible Dictionary", SERIF = "宋体";

    @Test
    public void translations() throws Exception {
        MainActivity main = openMine();
        ResourceManageActivity resources = englishResources(main, 0, KJV);
        // Downloading moves a translation from the language list (recycle_language) to the
        // downloaded list (recycle_download), and the next two checks confirm that move.
        tap(row(resources, R.id.recycle_language, KJV).findViewById(R.id.download_icon));
        waitUntil(() -> rowShown(resources, R.id.recycle_download, KJV));
        tap(row(resources, R.id.recycle_language, ASV).findViewById(R.id.download_icon));
        waitUntil(() -> rowShown(resources, R.id.recycle_download, ASV));
        // The file name is the lower-case title joined by underscores with a bible_ prefix, the
        // same form used as the id in extra_book and the PersonPre lists.
        assertTrue(new File(DownloadUtils.downBook, "bible_king_james_version.db").exists());
        assertFalse(rowShown(resources, R.id.recycle_language, KJV));

        // A newer edition on the server is offered, and taken, on its detail screen.
        offerNewerEdition("title", KJV);
        ResourceManageActivity again = reopenedWithNewerKjv(main, resources);
        // The downloaded row opens the detail screen. The prompt accepted here takes the update,
        // and translate_update is hidden once the update is done.
        tap(row(again, R.id.recycle_download, KJV).findViewById(R.id.down_container));
        TranslateDetailActivity detail = followTo(TranslateDetailActivity.class);
        confirm();
        waitUntil(() -> detail.findViewById(R.id.translate_update).getVisibility() == View.GONE);

        // Read in it; the other one taken off the list read from, then deleted.
        tap(detail.findViewById(R.id.use_it_container));
        // Choosing to read in the translation sets result code 2028 and names the book, without
        // its .db suffix, in extra_book.
        assertEquals(2028, Shadows.shadowOf(detail).getResultCode());
        assertEquals("bible_king_james_version", Shadows.shadowOf(detail).getResultIntent().getStringExtra("extra_book"));
        tap(row(again, R.id.recycle_download, ASV).findViewById(R.id.down_container));
        TranslateDetailActivity other = followTo(TranslateDetailActivity.class);
        // For the second translation, join_translate is tapped before use_it_container. The
        // confirmation that follows ends with both its row and its file gone.
        tap(other.findViewById(R.id.join_translate));
        tap(other.findViewById(R.id.use_it_container));
        confirm();
        waitUntil(() -> !rowShown(again, R.id.recycle_download, ASV));
        assertFalse(new File(DownloadUtils.downBook, "bible_american_standard_version.db").exists());
    }

    @Test
    public void aTranslationWhoseUpdateCannotBeUnpackedKeepsItsText() throws Exception {
        MainActivity main = openMine();
        ResourceManageActivity resources = englishResources(main, 0, KJV);
        tap(row(resources, R.id.recycle_language, KJV).findViewById(R.id.download_icon));
        waitUntil(() -> rowShown(resources, R.id.recycle_download, KJV));

        // A newer edition, whose download arrives cut short.
        offerNewerEdition("title", KJV);
        // cutShortArchive returns the path the truncated archive is served from. Seeing that path
        // in server.requested proves the update download was attempted.
        String cut = cutShortArchive("bibles", "title", KJV);
        ResourceManageActivity again = reopenedWithNewerKjv(main, resources);
        tap(row(again, R.id.recycle_download, KJV).findViewById(R.id.down_container));
        TranslateDetailActivity detail = followTo(TranslateDetailActivity.class);
        confirm();
        waitUntil(() -> server.requested.contains(cut));
        // Lets the failed unpacking finish, so the two checks see the state it leaves. The old
        // file is kept and the update label stays.
        settle();
        assertTrue(new File(DownloadUtils.downBook, "bible_king_james_version.db").exists());
        assertEquals(str(R.string.update), ((TextView) detail.findViewById(R.id.translate_update)).getText().toString());
    }

    @Test
    public void hebrewAndGreekTranslationsShareOneTab() throws Exception {
        JsonArray items = server.seed("catalog.json").getAsJsonObject().getAsJsonObject("bibles").getAsJsonArray("item");
        for (String[] added : new String[][]{{"HE", "Westminster Leningrad Codex"}, {"GR", "Textus Receptus"}}) {
            // Item 2 is deep-copied as a template, so changing the copy's id, iso and title leaves
            // the seeded entry as it was.
            JsonObject item = items.get(2).getAsJsonObject().deepCopy();
            // For example, HE gives the id bible_he, and GR gives bible_gr.
            item.addProperty("id", "bible_" + added[0].toLowerCase());
            item.addProperty("iso", added[0]);
            item.addProperty("title", added[1]);
            items.add(item);
        }
        MainActivity main = openMine();
        tap(main.findViewById(R.id.resource_manager));
        ResourceManageActivity resources = followTo(ResourceManageActivity.class);
        waitUntil(() -> rowShown(resources, R.id.recycler_list, "Ελληνική"));
        // Both the HE and GR entries are expected under the single Ελληνική tab.
        tap(row(resources, R.id.recycler_list, "Ελληνική"));
        assertTrue(rowShown(resources, R.id.recycle_language, "Westminster Leningrad Codex"));
        assertTrue(rowShown(resources, R.id.recycle_language, "Textus Receptus"));
    }

    @Test
    public void aTranslationFirstDownloadedOnItsDetailScreenIsSavedOnce() throws Exception {
        // The server's catalogue lists not the bundled translation, so none listed is downloaded.
        server.seed("catalog.json").getAsJsonObject().getAsJsonObject("bibles").getAsJsonArray("item").remove(0);
        ResourceManageActivity resources = englishResources(openMine(), 0, KJV);
        tap(row(resources, R.id.recycle_language, KJV));
        TranslateDetailActivity detail = followTo(TranslateDetailActivity.class);
        // The download starts from the detail screen, and trans_do_container becomes visible once
        // it is done.
        tap(detail.findViewById(R.id.down_word));
        waitUntil(() -> detail.findViewById(R.id.trans_do_container).getVisibility() == View.VISIBLE);
        // Both stored lists are parsed as JSON arrays, and entries with the King James id are
        // counted. Each list must hold exactly one, and the raw string is the failure message.
        for (String saved : new String[]{PersonPre.getAlreadyDown(), PersonPre.getTransList()}) {
            int times = 0;
            for (JsonElement item : JsonParser.parseString(saved).getAsJsonArray()) {
                if ("bible_king_james_version".equals(item.getAsJsonObject().get("id").getAsString())) times++;
            }
            assertEquals(saved, 1, times);
        }
    }

    @Test
    public void aTranslationWhoseDownloadCannotBeUnpackedIsNotTakenAsDownloaded() throws Exception {
        // The archive is cut short before the manager opens, so the first download already gets
        // it.
        String cut = cutShortArchive("bibles", "title", KJV);
        ResourceManageActivity resources = englishResources(openMine(), 0, KJV);
        tap(row(resources, R.id.recycle_language, KJV));
        TranslateDetailActivity detail = followTo(TranslateDetailActivity.class);
        tap(detail.findViewById(R.id.down_word));
        waitUntil(() -> server.requested.contains(cut));
        settle();
        // A download that cannot be unpacked must not be recorded in the already-downloaded list.
        assertFalse(PersonPre.getAlreadyDown().contains("bible_king_james_version"));
    }

    @Test
    public void aTranslationDownloadedWhileAnotherTabShowsLeavesItsOwnTab() throws Exception {
        ResourceManageActivity resources = englishResources(openMine(), 0, KJV);
        // The download starts, and the 繁體中文 tab is shown while it runs. On returning to English,
        // KJV must no longer be offered for download.
        row(resources, R.id.recycle_language, KJV).findViewById(R.id.download_icon).performClick();
        tap(row(resources, R.id.recycler_list, "繁體中文"));
        waitUntil(() -> rowShown(resources, R.id.recycle_download, KJV));
        tap(row(resources, R.id.recycler_list, "English"));
        assertFalse(rowShown(resources, R.id.recycle_language, KJV));
    }

    @Test
    public void annotations() throws Exception {
        ResourceManageActivity resources = englishResources(openMine(), R.id.layout_annotation, MHC);
        tap(row(resources, R.id.recycle_language, MHC).findViewById(R.id.download_icon));
        waitUntil(() -> rowShown(resources, R.id.recycle_download, MHC));
        // Annotations go to their own folder, downAnnotation, with a comment_ file name.
        assertTrue(new File(DownloadUtils.downAnnotation, "comment_matthew_henry_complete.db").exists());

        // Shown beside the text no more, then deleted.
        View shownBeside = row(resources, R.id.recycle_download, MHC).findViewById(R.id.down_select);
        if (shownBeside.isSelected()) tap(shownBeside);
        // Delete mode must be on before the row's delete_view is tapped.
        tap(shown(resources, R.id.img_delete_mode));
        tap(row(resources, R.id.recycle_download, MHC).findViewById(R.id.delete_view));
        waitUntil(() -> !rowShown(resources, R.id.recycle_download, MHC));
        assertFalse(new File(DownloadUtils.downAnnotation, "comment_matthew_henry_complete.db").exists());
    }

    @Test
    public void annotationWhoseDownloadFailsCanBeTakenAgain() throws Exception {
        // The server has not the archive this time.
        for (JsonElement item : server.seed("catalog.json").getAsJsonObject().getAsJsonObject("annotations").getAsJsonArray("item")) {
            // Only the entry named MHC is changed, and its archive path becomes gone.7z.
            if (MHC.equals(item.getAsJsonObject().get("name").getAsString())) item.getAsJsonObject().addProperty("downUrl", "{host}/files/annotation/gone.7z");
        }
        ResourceManageActivity resources = englishResources(openMine(), R.id.layout_annotation, MHC);
        tap(row(resources, R.id.recycle_language, MHC).findViewById(R.id.download_icon));
        // This waits both for the request to be made and for the downloading text to be hidden, so
        // the second tap comes after the failed attempt is over.
        waitUntil(() -> server.requested.contains("/files/annotation/gone.7z")
                && row(resources, R.id.recycle_language, MHC).findViewById(R.id.downloading_text).getVisibility() == View.GONE);
        tap(row(resources, R.id.recycle_language, MHC).findViewById(R.id.download_icon));
        // A second request for the same path shows that the failed download could be started
        // again.
        waitUntil(() -> server.requested.stream().filter("/files/annotation/gone.7z"::equals).count() == 2);
    }

    @Test
    public void dictionaries() throws Exception {
        ResourceManageActivity resources = englishResources(openMine(), R.id.layout_dictionary, DICTIONARY);
        // For dictionaries, load_img starts the download, and in delete mode it deletes instead.
        tap(row(resources, R.id.recycle_language, DICTIONARY).findViewById(R.id.load_img));
        waitUntil(() -> rowShown(resources, R.id.recycle_download, DICTIONARY));
        File db = new File(DownloadUtils.downDictionary, "free_bible_dictionarys.db");
        assertTrue(db.exists());

        tap(shown(resources, R.id.img_delete_mode));
        tap(row(resources, R.id.recycle_download, DICTIONARY).findViewById(R.id.load_img));
        waitUntil(() -> !rowShown(resources, R.id.recycle_download, DICTIONARY));
        assertFalse(db.exists());

        // Downloaded again, and opened to look words up in.
        tap(shown(resources, R.id.tv_cancel_delete_mode));
        tap(row(resources, R.id.recycle_language, DICTIONARY).findViewById(R.id.load_img));
        waitUntil(() -> rowShown(resources, R.id.recycle_download, DICTIONARY));
        tap(row(resources, R.id.recycle_download, DICTIONARY).findViewById(R.id.use_dic));
        // Using the dictionary records its id as the one to read and finishes the manager.
        assertEquals("free_bible_dictionarys", PersonPre.getDictionaryRead());
        assertTrue(resources.isFinishing());
    }

    @Test
    public void aDictionaryWhoseDownloadCannotBeUnpackedIsNotTakenAsDownloaded() throws Exception {
        // Dictionary entries are matched on name, while translations are matched on title.
        String cut = cutShortArchive("dictionaries", "name", DICTIONARY);
        ResourceManageActivity resources = englishResources(openMine(), R.id.layout_dictionary, DICTIONARY);
        tap(row(resources, R.id.recycle_language, DICTIONARY).findViewById(R.id.load_img));
        waitUntil(() -> server.requested.contains(cut));
        settle();
        assertFalse(rowShown(resources, R.id.recycle_download, DICTIONARY));
    }

    @Test
    public void anEmptyDictionaryListIsNotAskedForAgainAndAgainAndCanBePulled() throws Exception {
        // The dictionary catalogue is emptied to an empty item array.
        server.seed("catalog.json").getAsJsonObject().getAsJsonObject("dictionaries").add("item", new JsonArray());
        MainActivity main = openMine();
        tap(main.findViewById(R.id.resource_manager));
        ResourceManageActivity resources = followTo(ResourceManageActivity.class);
        tap(resources.findViewById(R.id.layout_dictionary));
        DictionaryRFNragment dictionaries = fragment(resources, DictionaryRFNragment.class);
        // A pull-to-refresh is simulated by setting the spinner on and calling onRefresh directly.
        // The refresh is over once the spinner stops.
        SwipeRefreshLayout pulled = dictionaries.getView().findViewById(R.id.main_refresh);
        pulled.setRefreshing(true);
        dictionaries.onRefresh();
        waitUntil(() -> !pulled.isRefreshing());
        // The list requests are counted after the refresh, and after 3000 ms more the count must
        // be unchanged, so an empty list is not fetched again.
        long asked = server.requested.stream().filter("/bible/dictionary/list"::equals).count();
        passTime(3000);
        assertEquals(asked, server.requested.stream().filter("/bible/dictionary/list"::equals).count());
    }

    @Test
    public void hebrewAndGreekDictionariesShareOneTab() throws Exception {
        JsonArray items = server.seed("catalog.json").getAsJsonObject().getAsJsonObject("dictionaries").getAsJsonArray("item");
        for (String[] added : new String[][]{{"HE", "Hebrew Lexicon"}, {"GR", "Greek Lexicon"}}) {
            // Item 1 is the template here, and dictionaries are labelled by name, not title.
            JsonObject item = items.get(1).getAsJsonObject().deepCopy();
            item.addProperty("id", "dictionary_" + added[0].toLowerCase());
            item.addProperty("iso", added[0]);
            item.addProperty("name", added[1]);
            items.add(item);
        }
        MainActivity main = openMine();
        tap(main.findViewById(R.id.resource_manager));
        ResourceManageActivity resources = followTo(ResourceManageActivity.class);
        tap(resources.findViewById(R.id.layout_dictionary));
        waitUntil(() -> rowShown(resources, R.id.recycler_list, "Ελληνική"));
        tap(row(resources, R.id.recycler_list, "Ελληνική"));
        assertTrue(rowShown(resources, R.id.recycle_language, "Hebrew Lexicon"));
        assertTrue(rowShown(resources, R.id.recycle_language, "Greek Lexicon"));
    }

    @Test
    public void originalText() throws Exception {
        MainActivity main = openMine();
        tap(main.findViewById(R.id.resource_manager));
        ResourceManageActivity resources = followTo(ResourceManageActivity.class);
        tap(resources.findViewById(R.id.layout_original));
        File simplified = new File(DownloadUtils.downOriginal, "CBOL_Simplified");
        // s_unload starts the download of the simplified original text, which is unpacked as the
        // CBOL_Simplified folder. s_load appears once it is in place.
        tap(shown(resources, R.id.s_unload));
        waitUntil(() -> resources.findViewById(R.id.s_load).getVisibility() == View.VISIBLE);
        assertTrue(simplified.isDirectory());

        tap(resources.findViewById(R.id.simple_container));
        OriginalPlanActivity plan = followTo(OriginalPlanActivity.class);
        // Deletion is confirmed on the plan screen, and its result is handed back so the manager
        // shows s_unload again.
        tap(plan.findViewById(R.id.delete_original));
        confirm();
        result(resources, plan);
        waitUntil(() -> resources.findViewById(R.id.s_unload).getVisibility() == View.VISIBLE);
        assertFalse(simplified.exists());

        tap(shown(resources, R.id.s_unload));
        waitUntil(() -> resources.findViewById(R.id.s_load).getVisibility() == View.VISIBLE);
        // Choosing the downloaded text records CBOL_Simplified as the original being read and
        // finishes the manager.
        tap(resources.findViewById(R.id.s_load));
        assertEquals("CBOL_Simplified", PersonPre.getReadingOriginal());
        assertTrue(resources.isFinishing());
    }

    @Test
    public void fonts() throws Exception {
        MainActivity main = openMine();
        tap(main.findViewById(R.id.resource_manager));
        ResourceManageActivity resources = followTo(ResourceManageActivity.class);
        tap(resources.findViewById(R.id.layout_typeface));
        waitUntil(() -> rowShown(resources, R.id.start_page_select, SERIF));
        tap(row(resources, R.id.start_page_select, SERIF).findViewById(R.id.download_icon));
        File ttf = new File(DownloadUtils.textTypeSave, "font_serif_regular.ttf");
        waitUntil(ttf::exists);
        waitUntil(() -> row(resources, R.id.start_page_select, SERIF).findViewById(R.id.img_delete_view).getVisibility() == View.VISIBLE);
        // Downloading the font raises the seeded catalogue's downCount for the first font entry to
        // 1.
        assertEquals(1, server.seed("catalog.json").getAsJsonObject().getAsJsonObject("fonts").getAsJsonArray("item")
                .get(0).getAsJsonObject().get("downCount").getAsInt());

        // Tapping the row itself selects the font, which is stored under its file name without
        // .ttf.
        tap(row(resources, R.id.start_page_select, SERIF));
        assertEquals("font_serif_regular", PersonPre.getTypeFaceChoiceID());

        // The font in use can't be deleted; once another is chosen it can.
        tap(row(resources, R.id.start_page_select, SERIF).findViewById(R.id.img_delete_view));
        waitUntil(() -> str(R.string.please_delete_after_cancel).equals(toast()));
        // The first row is taken to be a font other than SERIF. Choosing it lets SERIF be deleted
        // after confirmation.
        tap(((android.view.ViewGroup) resources.findViewById(R.id.start_page_select)).getChildAt(0));
        tap(row(resources, R.id.start_page_select, SERIF).findViewById(R.id.img_delete_view));
        confirm();
        waitUntil(() -> !ttf.exists());
    }

    /** The resource manager opened from the Me tab on the given tab (0: translations, shown first), English chosen. */
    private ResourceManageActivity englishResources(MainActivity main, int tab, String offered) throws Exception {
        tap(main.findViewById(R.id.resource_manager));
        ResourceManageActivity resources = followTo(ResourceManageActivity.class);
        // Translations are shown first, so tab 0 means no tab is tapped. Any other value is the id
        // of the tab view to tap.
        if (tab != 0) tap(resources.findViewById(tab));
        // The language list and then the offered row load from the server, so each is waited for
        // before it is used.
        waitUntil(() -> rowShown(resources, R.id.recycler_list, "English"));
        tap(row(resources, R.id.recycler_list, "English"));
        waitUntil(() -> rowShown(resources, R.id.recycle_language, offered));
        return resources;
    }

    /** Leaves the resource manager and opens it again from the Me tab, until the newer King James edition is noticed. */
    private ResourceManageActivity reopenedWithNewerKjv(MainActivity main, ResourceManageActivity resources) throws Exception {
        // The manager is left by its back button and opened again, so the new instance reads the
        // catalogue that offerNewerEdition changed.
        tap(resources.findViewById(R.id.activity_back));
        tap(main.findViewById(R.id.resource_manager));
        ResourceManageActivity again = followTo(ResourceManageActivity.class);
        // The new-version notice on the downloaded KJV row shows that the newer edition has been
        // noticed.
        waitUntil(() -> row(again, R.id.recycle_download, KJV).findViewById(R.id.tv_new_version_notice).getVisibility() == View.VISIBLE);
        return again;
    }
}
