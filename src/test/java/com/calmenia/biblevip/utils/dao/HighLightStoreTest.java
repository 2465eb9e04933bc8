/*
 * Exercises HighLightDao directly on a fresh database: highlights and bookmarks are stored with an
 * owner, and lookups depend on the signed-in user id and the every-Bible setting in PersonPre.
 * Highlight keys are bible, book, chapter and verse joined by "&", with the user id in front for a
 * signed-in owner.
 */
package com.calmenia.biblevip.utils.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.LabelDto;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Highlights and bookmarks in cache_save.db (HighLightDao): whose they are, which verse they mark. */
public class HighLightStoreTest extends AppTestBase {
    /**
     * Built after freshStorage, so each test starts with an empty store.
     */
    HighLightDao store;

    @Before
    public void ownStorage() throws Exception {
        freshStorage();
        store = new HighLightDao();
    }

    /**
     * Only id, bible id, verse and user id vary; book 1 "Genesis" chapter 1 and the rest are
     * fixed.
     */
    static LabelDto mark(String id, String bibleId, int verse, String userId) {
        return new LabelDto(id, bibleId, "KJV", 1, "Genesis", 1, verse, 1L, userId);
    }

    @Test
    public void highlightsBelongToTheirAccount() {
        store.addHigh(mark("kjv&1&1&1", "kjv", 1, ""));
        store.addHigh(mark("u1&kjv&1&1&2", "kjv", 2, "u1"));
        assertTrue(store.hasData("kjv&1&1&1"));
        assertTrue(store.hasHigh());

        // Signed in, a verse key looks for that account's highlight only.
        PersonPre.saveUserId("u1");
        // The same key now finds u1's highlight of verse 2 but no longer the signed-out one of
        // verse 1.
        assertFalse(store.hasData("kjv&1&1&1"));
        assertTrue(store.hasData("kjv&1&1&2"));
        assertTrue(store.hasData(Collections.singletonList("kjv&1&1&2")));
        // The list form holds only when each key is marked; verse 3 is not, so the result is
        // false.
        assertFalse("every chosen verse must be marked", store.hasData(Arrays.asList("kjv&1&1&2", "kjv&1&1&3")));
        // Lists the marked verse numbers of kjv book 1 chapter 1 for u1: just 2, the signed-out
        // verse 1 is left out.
        assertEquals(Collections.singletonList(2), store.showIdData(1, 1, "kjv"));

        // With "highlight in every Bible" on, the same verse of another Bible counts.
        assertFalse(store.hasData("asv&1&1&2"));
        PersonPre.saveEveryBibleHigh(true);
        // The asv key matches because the kjv highlight of the same verse now counts for every
        // Bible.
        assertTrue(store.hasData("asv&1&1&2"));

        // Clearing the logged-out highlights leaves the account's.
        store.clearHigh();
        assertFalse(store.hasHigh());
        // deleteHigh takes the full stored id, user prefix included.
        store.deleteHigh("u1&kjv&1&1&2");
        assertFalse(store.hasData("kjv&1&1&2"));
    }

    @Test
    public void bookmarksAreKeptPerAccount() {
        store.addLabel(mark("b1", "kjv", 3, "ignored"));
        PersonPre.saveUserId("u1");
        store.addLabel(mark("b2", "kjv", 4, ""));
        // Same id as the line above: one bookmark is kept, with verse 5, so a second add replaces
        // the first.
        store.addLabel(mark("b2", "kjv", 5, ""));
        assertEquals("b1", store.getLabelList("").get(0).getId());
        assertEquals(1, store.getLabelList("u1").size());
        assertEquals(5, store.getLabelList("u1").get(0).getVerseId());
        store.clearLabel("u1");
        assertTrue(store.getLabelList("u1").isEmpty());
        // b1, saved signed out, is not u1's, so the store still has a bookmark.
        assertTrue(store.hasLabel());
    }
}
