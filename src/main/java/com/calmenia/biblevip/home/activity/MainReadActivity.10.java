/*
 * Applies the results of screens this reader launched, chosen by request code, to the reading
 * state: the current translation, the book and chapter position, saved reading records, the
 * translation list, and note or catalog navigation. Most location branches follow the same order:
 * store the new reading id in PersonPre, call changeAllData on mainReadAdapter, reset the title
 * from the adapter's id, store the position with saveRecord or saveRecords, then call
 * scrollToLocal. Where a branch marks verses, setJumps takes one "book%chapter%verse" key and
 * setAllJumps takes a sorted list. The translation-list branches compare transList with
 * PersonPre's stored list and reload it when they differ. getHighId joins a translation, book,
 * chapter and position into one key.
 */
package com.calmenia.biblevip.home.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.ChageBibleDialog;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView("R.layout.activity_main_read")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {

    /**
     * Current book and chapter as set by the last location result; they become -1 when the intent
     * lacks the extra.
     */
    private int bookId;
    private int chapterId;
    private LinearLayoutManager linearLayoutManager;

    private Gson gson;
    @ViewInject("R.id.bible_trans_name")
    TextView bibleTransName;
    @ViewInject("R.id.search_type")
    TextView searchType;
    private BibleReadDao bibleReadDao;
    private MainReadAdapter mainReadAdapter;
    /**
     * Refilled from the JSON in PersonPre.getReadRecordList() when request 1030 returns; TreeMap
     * keeps the Long keys in ascending order.
     */
    private TreeMap<Long, List<String>> recordSaveMap;
    ChageBibleDialog chageBibledialog;
    /**
     * Sends the next 1034 result to the drag-layout branch instead of normal navigation; every
     * 1034 result clears it.
     */
    boolean isDragLayoutClick;
    /**
     * TypeToken keeps the generic type that erasure would lose, so Gson builds a Map<Long,
     * List<String>> with Long keys instead of a raw map.
     */
    private Type sType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    private TranslateAdapter translateAdapter;
    private boolean isNeedInvisible = false;//是否需要隐藏ideanum
    /**
     * Request 1044 resets both this and ideaNumPosition to -1 before idea data is fetched again.
     */
    private int ideaScrollPosition = -1;//展开的ideascroll的position
    private int ideaNumPosition = -1;// 展开的ideanum的position
    /**
     * Serialized with Gson and compared to PersonPre.getTransList() to see whether the list
     * changed; setInTransData reloads it, and its first entry is the fallback when the reading
     * translation is no longer listed.
     */
    private List<BibleV2ItemDto> transList = new ArrayList<>();


    /**
     * Requests 1010, 1020, 1046 and 1030 act whatever the resultCode is; the others check it
     * first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // The search engine screen returns 2030 only when the choice changed, and then the
            // label is read again from PersonPre.
            case 1080:
                if (resultCode == 2030) {
                    searchType.setText(PersonPre.getSearchEngine());
                }
                break;
            // Three note outcomes: 2023 opens the note list at the changed note id, while 2017 and
            // 2018 both open the preview for appNoteId.
            case 1016:
                if (resultCode == 2023) {
                    if (data != null) {
                        MyBibleNoteActivity.start(this, data.getStringExtra("note_change_id"));
                    }
                } else if (resultCode == 2017) {
                    if (data != null) {
                        NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                    }

                } else if (resultCode == 2018) {
                    if (data != null) {
                        NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                    }
                }
                break;
            // Always switches to the returned translation and also refreshes translateAdapter,
            // unlike 1020 and 1015, which switch only on a different id.
            case 1010:
                if (data != null) {
                    PersonPre.saveReadingBibleId(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                    translateAdapter.notifyDataSetChanged();
                    mainReadAdapter.changeAllData();
                    // The name is looked up from the adapter's id rather than the intent, so this
                    // must come after changeAllData.
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
                    chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
                    saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1));
                    scrollToLocal(bookId, chapterId, data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1));
                    // Key format is book%chapter%verse, e.g. book 40, chapter 5, verse 3 gives
                    // "40%5%3".
                    mainReadAdapter.setJumps(bookId + "%" + chapterId + "%" + data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1));
                }
                break;
            // Reloads the text only when the returned translation differs from the adapter's, then
            // records and scrolls without marking a verse.
            case 1020:
                if (null != data) {
                    if (!mainReadAdapter.getBibleId().equals(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"))) {
                        PersonPre.saveReadingBibleId(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                        mainReadAdapter.changeAllData();
                        bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    }
                    bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
                    chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
                    int threeCode = data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1);
                    saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, threeCode);
                    scrollToLocal(bookId, chapterId, threeCode);
                }
                break;
            // RESULT_OK carries the verse as an int extra, while 2012 carries it as a string that
            // may name several verses.
            case 1015:
                if (null != data) {
                    if (resultCode == RESULT_OK) {
                        if (!mainReadAdapter.getBibleId().equals(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"))) {
                            PersonPre.saveReadingBibleId(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                            mainReadAdapter.changeAllData();
                            bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                        }
                        bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
                        chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
                        saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1));
                        scrollToLocal(bookId, chapterId, data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1));
                    } else if (resultCode == 2012) {
                        // Same translation check as RESULT_OK, but the verse extra is then read
                        // with getStringExtra.
                        if (!mainReadAdapter.getBibleId().equals(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"))) {
                            PersonPre.saveReadingBibleId(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                            mainReadAdapter.changeAllData();
                            bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                        }
                        bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
                        chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
                        // The multi-verse test leaves out a lone "-1" so it takes the single-verse
                        // path; "1-3,5" takes the list path and "7" the single path.
                        String verseText = data.getStringExtra("BIBLE_VIPBACK_VERSE_ID");
                        //经文可能是多节，如 1-3,5
                        if ((verseText.contains("-") && !verseText.equals("-1")) || verseText.contains(",")) {
                            ArrayList<Integer> verses = new ArrayList<>();
                            String[] parts = verseText.split(",");
                            for (int y = 0; y < parts.length; y++) {
                                if (parts[y].contains("-")) {
                                    // Ranges are inclusive: "1-3" adds 1, 2 and 3, and a range
                                    // whose start exceeds its end adds nothing.
                                    for (int verse = Integer.parseInt(parts[y].split("-")[0]);
                                         verse <= Integer.parseInt(parts[y].split("-")[1]); verse++) {
                                        verses.add(verse);
                                    }
                                } else {
                                    verses.add(Integer.parseInt(parts[y]));
                                }
                            }
                            // Sorting lets get(0) be the lowest verse for the scroll, e.g. "5,1-2"
                            // becomes [1, 2, 5] and scrolls to verse 1.
                            Collections.sort(verses);
                            mainReadAdapter.setAllJumps(bookId, chapterId, verses);
                            saveRecords(PersonPre.getReadingBibleId(), bookId, chapterId,
                                    verses);
                            scrollToLocal(bookId, chapterId, verses.get(0));
                        } else {
                            // A single verse, possibly -1, is recorded and scrolled to without
                            // setJumps.
                            saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, Integer.parseInt(verseText));
                            scrollToLocal(bookId, chapterId, Integer.parseInt(verseText));
                        }
                    }
                }
                break;

            case 1034:
                // Cleared before any parsing, so a failure below still sends the next 1034 result
                // to the other branch.
                if (isDragLayoutClick) {
                    isDragLayoutClick = false;
                    // Any exception in this branch is only printed, and the drag layout is then
                    // not shown.
                    try {
                        String bibleIdReading = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        // Both branches store the returned id, since the else branch runs only
                        // when it equals the reading id.
                        if (!PersonPre.getReadingBibleId().equals(bibleIdReading)) {
                            ZBCache.setGoalId(bibleIdReading);
                        } else {
                            ZBCache.setGoalId(PersonPre.getReadingBibleId());
                        }
                        String chooseJson = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> dtoList = new ArrayList<>();
                        BibleLinkEntity linkDto = new BibleLinkEntity();
                        // A non-empty JSON list means the user picked text by hand; each pick
                        // becomes its own content dto and adds to one shared message.
                        if (!TextUtils.isEmpty(chooseJson)) {
                            //用户划选以后回来，需要分别赋值不同的bookname 和msg
                            Type type = new TypeToken<List<CommonChooseDto>>() {
                            }.getType();
                            List<CommonChooseDto> sJson = Tools.getJson2ArrayList(chooseJson, type);
                            for (CommonChooseDto s : sJson) {
                                BibleGetContentDto dto = Tools.doChooseDtoToBibleDto(s);
                                String content = Tools.doChooseDtoToResult(s);
                                String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(),
                                        s.getBid() + "");
                                // The message builds up: each call gets the text built so far from
                                // linkDto.getMsg() and returns the extended text.
                                linkDto.setMsg(Tools.getChooseMsg(linkDto.getMsg(), content, bookName, s));
                                dtoList.add(dto);
                            }

                        } else {
                            // These locals shadow the bookId and chapterId fields, so the drag
                            // path never moves the stored reading position.
                            int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            ArrayList<Integer> threeCodes = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto dto = new BibleGetContentDto();
                            dto.setB(bookId);
                            dto.setC(chapterId);
                            String vResult = "";
                            // The run detection below needs ascending order; a null list throws
                            // here and ends in the catch.
                            Collections.sort(threeCodes);
                            // State 0 means no open range, 1 means a "-" was written and a run
                            // continues, 2 marks the last element.
                            int TypeContentNumbers = 0;//内容为1, 2 ,3 或 1-3或1-2,5-8
                            for (int y = 0; y < threeCodes.size(); y++) {
                                // The last index is checked first so get(y + 1) is never read past
                                // the end of the list.
                                if (y == threeCodes.size() - 1) {
                                    TypeContentNumbers = 2;
                                }
                                int currentNum = threeCodes.get(y);
                                // Trace for [1, 2, 3, 5]: index 0 writes "1-", index 1 writes
                                // nothing, index 2 sees 5 is not 4 and writes "3,", index 3 writes
                                // "5", giving "1-3,5"; [2, 4] gives "2,4".
                                if (TypeContentNumbers == 0) {
                                    if (threeCodes.get(y + 1) == currentNum + 1) {
                                        vResult = vResult + Integer.toString(currentNum);
                                        vResult = vResult + "-";
                                        TypeContentNumbers = 1;
                                    } else {
                                        vResult = vResult + Integer.toString(currentNum);
                                        vResult = vResult + ",";
                                    }
                                } else if (TypeContentNumbers == 1) {
                                    // Inside a run a number is written only at its end; middle
                                    // numbers are skipped.
                                    if (threeCodes.get(y + 1) != currentNum + 1) {
                                        vResult = vResult + Integer.toString(currentNum);
                                        vResult = vResult + ",";
                                        TypeContentNumbers = 0;
                                    }
                                } else if (TypeContentNumbers == 2) {
                                    vResult = vResult + Integer.toString(currentNum);
                                }

                            }
                            // The sorted list is stored as JSON such as "[1,2,3,5]"; a list
                            // holding only -1 is stored as "0".
                            String vsJson = gson.toJson(threeCodes);
                            if ("[-1]".equals(vsJson)) {
                                vsJson = "0";
                            }
                            dto.setV(vsJson);
                            dtoList.add(dto);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(),
                                    bookId + "");
                            // vResult stays empty only for an empty verse list, and the message
                            // then holds just the book name and chapter.
                            if (TextUtils.isEmpty(vResult)) {
                                linkDto.setMsg(bookName + chapterId);
                            } else {
                                linkDto.setMsg(bookName + chapterId + ":" + vResult);
                            }

                        }

                        linkDto.setDtos(dtoList);
                        showDragLayoutBible(linkDto);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // This branch handles ordinary returns from the home picker screens, and the
                    // flag is reset here too.
                    isDragLayoutClick = false;
                    // 2007 reopens the catalog in the style from PersonPre, for the returned
                    // translation if an intent came back, otherwise the reading one.
                    if (resultCode == 2007) {
                        String bibleId = PersonPre.getReadingBibleId();
                        if (data != null) {
                            bibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        }
                        int book = PersonPre.getHomeCatalogStyle();
                        switch (book) {

                            // Only the classic style sets the ZBCache show-fulu flag before
                            // opening; a style other than 0, 1 or 2 opens nothing.
                            case 0:
                                ZBCache.setShowFulu(true);
                                HomeCatalogClassicActivity.start(this, bibleId);
                                break;
                            case 1:
                                HomeCatalogSingleHandActivity.start(this, bibleId);
                                break;
                            case 2:
                                HomeCatalogTraditionalActivity.start(this, bibleId);
                                break;
                        }
                    } else if (resultCode == RESULT_OK || resultCode == 2014) {
                        // Handles RESULT_OK and 2014 the same way: move to the returned book,
                        // chapter and verses.
                        if (data != null) {
                            String bibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                            bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            ArrayList<Integer> threeCodeS = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            // A missing or empty verse list becomes [-1], so the single-verse path
                            // runs and get(0) always exists.
                            if (threeCodeS == null) threeCodeS = new ArrayList<>();
                            if (threeCodeS.isEmpty()) threeCodeS.add(-1);
                            // Changing translation here also reloads the translation list, unlike
                            // the 1020 and 1015 paths.
                            if (!mainReadAdapter.getBibleId().equals(bibleId)) {
                                PersonPre.saveReadingBibleId(bibleId);
                                mainReadAdapter.changeAllData();
                                bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                                setInTransData();
                            }
                            if (threeCodeS.size() == 1) {
                                scrollToLocal(bookId, chapterId, threeCodeS.get(0));
                                // The single-verse record uses the intent's translation id, while
                                // the multi-verse path below uses the PersonPre id.
                                saveRecord(bibleId, bookId, chapterId, threeCodeS.get(0));
                                mainReadAdapter.setJumps(bookId + "%" + chapterId + "%" + threeCodeS.get(0));
                            } else {
                                // Sorted so the scroll goes to the lowest verse of the selection,
                                // e.g. [9, 3, 4] scrolls to 3.
                                Collections.sort(threeCodeS);
                                mainReadAdapter.setAllJumps(bookId, chapterId, threeCodeS);
                                saveRecords(PersonPre.getReadingBibleId(), bookId, chapterId,
                                        threeCodeS);
                                scrollToLocal(bookId, chapterId, threeCodeS.get(0));
                            }
                        } else {
                            //版本已更换时刷新经文
                            if (!mainReadAdapter.getBibleId().equals(PersonPre.getReadingBibleId())) {
                                // With no intent, the text reloads only if the reading translation
                                // changed while this screen was hidden.
                                mainReadAdapter.changeAllData();
                                bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                            }
                        }
                    }
                }
                break;
            // 2001 passes the outcome on as 2022 and closes the reader; any other result refreshes
            // idea data for the visible area.
            case 1044:
                if (resultCode == 2001) {
                    setResult(2022);
                    finish();
                } else {
                    // Both expanded positions go back to -1 so no idea row stays expanded after
                    // the refresh.
                    ideaNumPosition = -1;
                    ideaScrollPosition = -1;
                    // Idea data is fetched only outside easy mode and only when ideas are shown;
                    // scroll mode is used unless isNeedInvisible is set.
                    if (!PersonPre.isReadEasyMode()) {
                        if (PersonPre.isIdeaShow()) {
                            if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                                // Passes the first visible adapter position minus one, e.g. first
                                // visible item 5 requests 4.
                                getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                            } else {
                                getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                            }
                        }
                    }
                }
                break;
            // Acts only when the saved list JSON differs from the in-memory list, so an unchanged
            // list costs no reload.
            case 1076:
                if (!PersonPre.getTransList().equals(gson.toJson(transList))) {
                    setInTransData();
                    boolean isThis = false;
                    // The loop does not stop early; it only records whether the reading id is
                    // still in the refreshed list.
                    for (int y = 0; y < transList.size(); y++) {
                        if (transList.get(y).getId().equals(PersonPre.getReadingBibleId())) {
                            isThis = true;
                        }
                    }
                    // If the reading translation was removed, the first listed one takes its place
                    // before the text reloads.
                    if (!isThis) {
                        PersonPre.saveReadingBibleId(transList.get(0).getId());
                    }
                    mainReadAdapter.changeAllData();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                }
                break;
            // Same list check as 1076, but each path also resets the translation dialog so it
            // shows the new list.
            case 1008:
                if (resultCode == 2009) {
                    setInTransData();
                    boolean isThis = false;
                    for (int y = 0; y < transList.size(); y++) {
                        if (transList.get(y).getId().equals(PersonPre.getReadingBibleId())) {
                            isThis = true;
                        }
                    }
                    if (!isThis) {
                        PersonPre.saveReadingBibleId(transList.get(0).getId());
                    }
                    mainReadAdapter.changeAllData();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    chageBibledialog.initTransData();
                } else if (resultCode == 2028) {
                    // 2028 switches straight to the translation named by extra_book and closes the
                    // dialog.
                    setInTransData();
                    PersonPre.saveReadingBibleId(data.getStringExtra("extra_book"));
                    mainReadAdapter.changeAllData();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    chageBibledialog.initTransData();
                    chageBibledialog.dismiss();
                } else if (!PersonPre.getTransList().equals(gson.toJson(transList))) {
                    // Any other result reloads only if the stored list changed, keeping the dialog
                    // open.
                    setInTransData();
                    boolean isThis = false;
                    for (int y = 0; y < transList.size(); y++) {
                        if (transList.get(y).getId().equals(PersonPre.getReadingBibleId())) {
                            isThis = true;
                        }
                    }
                    if (!isThis) {
                        PersonPre.saveReadingBibleId(transList.get(0).getId());
                    }
                    mainReadAdapter.changeAllData();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    chageBibledialog.initTransData();
                }
                break;
            // Search results: verse ids are sorted, one id sets a single jump key, several set all
            // jumps and scroll to the lowest.
            case 1046:
                if (data != null) {
                    bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    ArrayList<Integer> searchIds = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    if (searchIds == null) {
                        searchIds = new ArrayList<>();
                    }
                    // An empty or missing list becomes [-1], which keeps get(0) valid and takes
                    // the single-jump path.
                    if (searchIds.isEmpty()) {
                        searchIds.add(-1);
                    }
                    Collections.sort(searchIds);
                    if (searchIds.size() == 1) {
                        mainReadAdapter.setJumps(bookId + "%" + chapterId + "%" + searchIds.get(0));
                        saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, searchIds.get(0));
                        scrollToLocal(bookId, chapterId, searchIds.get(0));
                    } else {
                        mainReadAdapter.setAllJumps(bookId, chapterId, searchIds);
                        saveRecords(PersonPre.getReadingBibleId(), bookId, chapterId,
                                searchIds);
                        scrollToLocal(bookId, chapterId, searchIds.get(0));
                    }
                }
                break;
            case 1030:
                // Scrolls to the adapter position held in PersonPre with no offset, so that item
                // lands at the top.
                linearLayoutManager.scrollToPositionWithOffset(PersonPre.getReadRecord(), 0);
                mainReadAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(PersonPre.getReadRecordList())) {
                    // Cleared before putAll so entries dropped from the stored JSON do not remain
                    // in memory.
                    recordSaveMap.clear();
                    Map<Long, List<String>> map = gson.fromJson
                            (PersonPre.getReadRecordList(), sType);
                    recordSaveMap.putAll(map);
                }
                // Runs even when the stored record list is empty, in which case recordSaveMap
                // keeps its previous contents.
                getRecordData();

                break;
        }
    }

    /**
     * Keys are joined with "&" in the order translation, book, chapter, position, not in parameter
     * order: getHighId(4, 2, 40, "B") returns "B&40&2&4".
     */
    private String getHighId(int position, int chapter, int bid, String bible) {
        return bible + "&" + bid + "&" + chapter + "&" + position;
    }


}
