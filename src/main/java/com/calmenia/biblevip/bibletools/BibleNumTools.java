/*
 * Counts verses and distinct chapters for plan ranges, using the reading translation stored in
 * PersonPre, and reads a chapter's verse list for the translation the caller passes in. All counts
 * come from the length of verse lists that BibleReadDao returns.
 */
package com.calmenia.biblevip.bibletools;

import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BibleNumTools {

    BibleReadDao bibleReadDao;

    public BibleNumTools() {
        bibleReadDao = new BibleReadDao();
    }

    /**
     * The verse count is the size of the chapter's content list.
     */
    public int getMaxVerse(String bible_id, int bid, int cid) {
        return getContents(bible_id, bid, cid).size();
    }

    public List<String> getContents(String bible_id, int bookIndex, int chapterIndex) {
        return bibleReadDao.getChapterContents(bible_id, bookIndex, chapterIndex);
    }

    /**
     * Counts every verse between the start and end positions, with verse bounds passed through to
     * the query.
     */
    public int getAllVerse(PlanAddDto planAddDto) {
        int startB = planAddDto.getStartB();
        int startC = planAddDto.getStartC();
        int startV = planAddDto.getStartVerse();
        int endB = planAddDto.getEndB();
        int endC = planAddDto.getEndC();
        int endV = planAddDto.getEndVerse();
        String readingbibleid = PersonPre.getReadingBibleId();
        List<VersesDto> book = bibleReadDao.getPlanVerses(readingbibleid, startB, endB, startC, endC, startV, endV);
        return book.size();
    }

    /**
     * Verses from the range are reduced to unique "book_chapter" keys, so 3 verses in 2 chapters
     * give 2.
     */
    public int getAllChapter(PlanItemDto itemDto) {
        int fb = itemDto.getFb();
        int fc = itemDto.getFc();
        int tb = itemDto.getTb();
        int tc = itemDto.getTc();
        String readingbibleid = PersonPre.getReadingBibleId();
        List<VersesDto> book = bibleReadDao.getPlanVerses(readingbibleid, fb, tb, fc, tc);
        Set<String> set = new HashSet<>();
        for (VersesDto versesDto : book) {
            set.add(versesDto.getBid() + "_" + versesDto.getCid());
        }
        return set.size();
    }

    /**
     * Same counting for a PlanAddDto, ignoring its start and end verses.
     */
    public int getAllChapter(PlanAddDto planAddDto) {
        int startB = planAddDto.getStartB();
        int startC = planAddDto.getStartC();
        int endB = planAddDto.getEndB();
        int endC = planAddDto.getEndC();
        String readingbibleid = PersonPre.getReadingBibleId();
        List<VersesDto> book = bibleReadDao.getPlanVerses(readingbibleid, startB, endB, startC, endC);
        Set<String> set = new HashSet<>();
        for (VersesDto versesDto : book) {
            set.add(versesDto.getBid() + "_" + versesDto.getCid());
        }
        return set.size();
    }
}
