/*
 * Runs part of the Bible reading screen: a drag panel that shows either a dictionary lookup for a
 * linked word or a list of linked verses, a top strip of recent reading records with translation
 * switching, and a row of idea avatars. initPositionData follows the first visible list item to
 * refresh the book and chapter headers and, when isSave is set, writes reading history. History
 * lives in recordSaveMap, keyed by DateStampUtils.dayTime(), with values like
 * "bibleId#book#chapter[#verses]". saveRecord serializes the whole map with gson into PersonPre,
 * and getRecordData reads back up to 15 entries for the current translation. The listeners
 * dereference linearLayoutManager, bibleReadDao, mainReadAdapter, recordSaveMap and gson without
 * null checks, so these must be set first.
 */
package com.calmenia.biblevip.home.activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_read)
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {

    @ViewInject(R.id.bible_trans_name)
    TextView bibleTransName;
    @ViewInject(R.id.hide_book_name)
    TextView hideBookName;
    @ViewInject(R.id.hide_chapter_name)
    TextView hideChapterName;
    @ViewInject(R.id.translate_change)
    TextView translateChange;
    @ViewInject(R.id.translate_change_cha)
    TextView translate_change_cha;
    @ViewInject(R.id.translate_list)
    RecyclerView translateList;
    @ViewInject(R.id.idea_avatar_list)
    RecyclerView ideaAvatarList;
    @ViewInject(R.id.idea_container)
    FrameLayout ideaContainer;
    @ViewInject(R.id.idea_num)
    TextView ideaNum;
    @ViewInject(R.id.content)
    RecyclerView content;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    @ViewInject(R.id.layout_fragment)
    FrameLayout layout_fragment;



    private TranslateAdapter translateAdapter;
    private RecordAdapter recordAdapter;
    BibleLinkAdapter drag_adapter;
    DictionaryFragment detailFragment;
    private LinearLayoutManager linearLayoutManager;
    private IdeaAvatarAdapter ideaAvatarAdapter;
    /**
     * Starts as an empty VersesDto and is replaced by initPositionData; the idea-avatar and
     * translation click handlers read its book and chapter ids.
     */
    private VersesDto positionData = new VersesDto();
    private MainReadAdapter mainReadAdapter;
    /**
     * Maps a day stamp to that day's record strings, newest first; getRecordData walks the days in
     * the map's key order.
     */
    private TreeMap<Long, List<String>> recordSaveMap;
    private BibleReadDao bibleReadDao;
    private Gson gson;
    BaseBibleActivity mActivity;
    /**
     * Last first-visible adapter position handled, so repeated scroll callbacks for the same item
     * do nothing.
     */
    private int startPosition = 0;
    /**
     * When true, initPositionData also stores the reading position and history; when false it only
     * refreshes the headers.
     */
    private boolean isSave = false;
    /**
     * Keys look like "key_<book>_<chapter>" and values are how many extra images showPhoto adds
     * for that chapter.
     */
    private Map<String, Integer> imageInfoMap = new HashMap<>();
    /**
     * When true, a translation switch loads only the idea count (getIdeaNum) instead of the
     * avatars (getUserIdea).
     */
    private boolean isNeedInvisible = false;
    /**
     * Set true when the drag-panel title is tapped in verse-link mode, before the catalog screen
     * opens.
     */
    boolean isDragLayoutClick;

    /**
     * Puts the drag panel in dictionary mode: the content list is hidden and the fragment
     * container shows entity's body. It only does this if a dictionary is chosen and its .db file
     * is present; otherwise it prompts the user to get one.
     */
    private void showDragLayoutWords(UnderlineEntity entity){
        clearChoose();
        // Tapping the title opens the search-engine screen when its text equals the saved search
        // engine, otherwise the resource manager. Either way it closes the panel and empties the
        // fragment.
        tv_drag_title.setOnClickListener(v -> {
            if (tv_drag_title.getText().equals(PersonPre.getSearchEngine())){
                SearchEngineActivity.start(mContext);
            }else {
                ResourceManageActivity.start(mContext, false, 2);
            }
            dragLayout.setVisibility(View.GONE);
            detailFragment.removeAll();
        });
        // The database path comes from the chosen dictionary id; the emptiness check below runs
        // first, so an unset id never reaches file.exists().
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) -> {
                    // Clears the saved choice, so the next call falls into the no-dictionary
                    // branch instead of asking for the same missing file again.
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.start(mContext, false, 2);
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                tv_drag_show_all.setText(PersonPre.getSearchEngine());
                String min = "";
                // If the dictionary lookup fails, the title stays an empty string and the panel
                // still opens.
                try {
                    min = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_drag_title.setText(min);
                // The panel switches between the verse list (content) and the dictionary fragment;
                // showDragLayoutBible sets these two the other way round.
                content.setVisibility(View.GONE);
                layout_fragment.setVisibility(View.VISIBLE);
                detailFragment.setSerMessage(entity.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) -> ResourceManageActivity.start(mContext, false, 2));
        }
    }

    /**
     * Puts the drag panel in verse-link mode and lists entity's verses from the current
     * translation. Links tapped inside the list call this method again, or showDragLayoutWords,
     * and so replace the panel in place.
     */
    public void showDragLayoutBible(BibleLinkEntity entity){
        clearChoose();
        tv_drag_title.setOnClickListener(v -> {
            isDragLayoutClick = true;
            // style is only an analytics value: catalog style 0 logs 1, 1 logs 3 and 2 logs 2. Any
            // other value opens no catalog but still logs style 1.
            int style = 1;
            switch (PersonPre.getHomeCatalogStyle()) {
                case 0:
                    // Only the classic catalog is told to show extra entries before it opens.
                    ZBCache.setShowFulu(true);
                    HomeCatalogClassicActivity.start(mActivity, PersonPre.getReadingBibleId(), true);
                    style = 1;
                    break;
                case 1:
                    HomeCatalogSingleHandActivity.start(mActivity, PersonPre.getReadingBibleId(), true);
                    style = 3;
                    break;
                case 2:
                    HomeCatalogTraditionalActivity.start(mActivity, PersonPre.getReadingBibleId(), true);
                    style = 2;
                    break;
            }
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "3");
            firebaseUtils.getBundle().putString("style", style+"");
            firebaseUtils.doLogEvent("page_catalog");
        });
        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        layout_fragment.setVisibility(View.GONE);
        drag_adapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), entity.getDtos());
        // Body taps and long presses are ignored; only link taps are handled, and they recurse
        // into the panel methods.
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onBodyClick(BibleReadEntity body, String bibleBody) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity body, String bibleBody) {

            }
            @Override
            public void onLinkClick(BibleLinkEntity entity) {
                showDragLayoutBible(entity);
            }
            @Override
            public void onLinkWordsClick(UnderlineEntity entity) {
                showDragLayoutWords(entity);
            }
        });

        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        // Strips every "{{}}" marker, then caps the title at 19 characters plus "...". A
        // 25-character message shows its first 19 characters followed by the dots.
        String msg = entity.getMsg().replace("{{}}", "");
        if (msg.length() > 19) {
            tv_drag_title.setText(msg.substring(0, 19) + "...");
        } else {
            tv_drag_title.setText(msg);
        }
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }

    /**
     * Counts saved cards whose string starts with "chapter%book%", chapter first. For book 1
     * chapter 3 the prefix is "3%1%", and the trailing % keeps "3%12%..." from matching. A
     * non-zero count picks the label that shows the number.
     */
    private String cardNum(int jumpBook, int jumpChapter) {
        int cardNum = 0;
        for (String card : PersonalPre.getBibleCardList()) {
            if (card.startsWith(jumpChapter + "%" + jumpBook + "%")) {
                cardNum++;
            }
        }
        if (cardNum > 0) {
            return getString(R.string.draw_card_num, cardNum);
        } else {
            return getString(R.string.draw_card);
        }
    }

    /**
     * Builds the image list for the viewer: extra images 1..n when the chapter has an entry in
     * imageInfoMap, then the main chapter image last. A count of 2 gives [extra1, extra2, main];
     * with no entry only the main image is shown.
     */
    private void showPhoto(int jumpBook, int jumpChapter) {
        String key = "key_" + jumpBook + "_" + jumpChapter;
        ArrayList<String> list = new ArrayList<>();
        if (imageInfoMap.containsKey(key)) {
            for (int i = 1; i <= imageInfoMap.get(key); i++) {
                list.add(NumSetUtils.getMoreImgUrl(jumpBook, jumpChapter, i));
            }
        }
        list.add(NumSetUtils.getImgUrl(jumpBook, jumpChapter));
        PhotoShowActivity.start(this, list);
    }

    private void initStartIdea() {
        ideaAvatarAdapter = new IdeaAvatarAdapter(ideaAvatarList);
        // Horizontal and reversed, so index 0 sits at the right edge.
        ideaAvatarList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        ideaAvatarList.setAdapter(ideaAvatarAdapter);
        ideaAvatarList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every avatar gets a -10 left offset so it overlaps its neighbour, except the
                // last data item, or the one before it when isHasTurn() adds a trailing item. With
                // 5 items and a turn item, position 3 gets offset 0.
                if (parent.getChildLayoutPosition(view) != ideaAvatarAdapter.getData().size() - 1 - (ideaAvatarAdapter.isHasTurn() ? 1 : 0)) {
                    outRect.left = -10;
                } else {
                    outRect.left = 0;
                }
            }
        });
        ideaAvatarAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Every child tap opens the idea list for the chapter in positionData, whichever
                // avatar was tapped.
                IdeaListActivity.start(MainReadActivity.this, positionData.getBid(), positionData.getCid());
            }
        });
    }

    /**
     * Refreshes positionData from the first visible item and updates both header pairs. It returns
     * early when that position equals startPosition.
     */
    private void initPositionData() {
        if (startPosition == linearLayoutManager.findFirstVisibleItemPosition()) {
            return;
        }
        startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), linearLayoutManager.findFirstVisibleItemPosition());
        // Chapter id 0 marks an intro entry; when intros are hidden, the next position is used
        // instead so the headers show a real chapter.
        if (positionData.getCid() == 0 && !PersonPre.getIntroVisible()) {
            positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), linearLayoutManager.findFirstVisibleItemPosition() + 1);
        }
        if (isSave) {
            // The raw adapter position is saved, not the adjusted one; the record below is
            // chapter-level because of the -1 verse.
            PersonPre.saveReadRecord(linearLayoutManager.findFirstVisibleItemPosition());
            saveRecord(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), -1);
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                // Each entry is "bibleId&book&chapter&day", where day is whole days since the
                // epoch (millis / 86400000), kept only for a logged-in user.
                PersonalPre.addPersonRead(PersonPre.getReadingBibleId() + "&" + positionData.getBid() + "&" + positionData.getCid() + "&" + System.currentTimeMillis() / 86400000);
            }
        }
        hideBookName.setText(positionData.getBn());
        hideChapterName.setText(changeChapterName(positionData.getCid()));
        translateChange.setText(positionData.getBn());
        translate_change_cha.setText(changeChapterName(positionData.getCid()));
    }

    /**
     * Collects records whose first "#" field matches the current translation id and shows at most
     * 15.
     */
    private void getRecordData() {
        List<String> recordList = new ArrayList<>();
        if (!recordSaveMap.isEmpty()) {
            Iterator<Long> it = recordSaveMap.keySet().iterator();
            while (it.hasNext()) {
                long time = it.next();
                List<String> saveList = recordSaveMap.get(time);
                for (String s : saveList) {
                    String id = s.split("#")[0];
                    if (id.equals(PersonPre.getReadingBibleId())) {
                        recordList.add(s);
                    }

                }
                // The limit is checked only after a whole day has been scanned, so the list can
                // pass 15 and is cut back with subList below.
                if (recordList.size() > 15) {
                    break;
                }
            }
        }
        if (recordList.size() > 15) {
            recordAdapter.setData(recordList.subList(0, 15));
        } else {
            recordAdapter.setData(recordList);
        }
        translateList.scrollToPosition(0);
    }

    /**
     * Moves one record to the front of today's list and saves the whole map again. A verse of -1
     * gives a chapter entry "id#book#chapter"; otherwise the verse is appended as a fourth field.
     */
    private void saveRecord(String bibleId, int bibleNum, int bibleChapter, int bibleVerse) {
        // Intro chapters (0) are not recorded while intros are hidden, which matches the skip in
        // initPositionData.
        if (!PersonPre.getIntroVisible() && bibleChapter == 0) {
            return;
        }
        List<String> recordList = null;
        if (!recordSaveMap.isEmpty() && recordSaveMap.containsKey(DateStampUtils.dayTime())) {
            recordList = recordSaveMap.get(DateStampUtils.dayTime());
        }
        if (recordList == null) {
            recordList = new ArrayList<>();
        }
        if (bibleVerse == -1) {
            // Removing before inserting at 0 keeps each string once per day. Saving "id#43#3"
            // twice leaves one copy at the head.
            recordList.remove(bibleId + "#" + bibleNum + "#" + bibleChapter);
            recordList.add(0, bibleId + "#" + bibleNum + "#" + bibleChapter);
        } else {
            recordList.remove(bibleId + "#" + bibleNum + "#" + bibleChapter + "#" + bibleVerse);
            recordList.add(0, bibleId + "#" + bibleNum + "#" + bibleChapter + "#" + bibleVerse);
        }

        recordSaveMap.put(DateStampUtils.dayTime(), recordList);
        // The full map is re-serialized on every call, so every earlier day is rewritten too.
        PersonPre.saveReadRecordList(gson.toJson(recordSaveMap));
    }

    /**
     * Both adapters are built on translateList, and the record adapter is the one attached here.
     * The translation listener switches the reading translation and tries to keep the reader on
     * the same chapter or chosen verse.
     */
    private void initTopTranslate() {
        translateAdapter = new TranslateAdapter(translateList);
        recordAdapter = new RecordAdapter(translateList);

        translateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        translateList.setAdapter(recordAdapter);
        changeAddIcon();
        translateAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) {
                    return;
                }
                // Tapping the current translation, or one whose .db file is gone, changes nothing.
                if (translateAdapter.getItem(position).getId().equals(PersonPre.getReadingBibleId())) {
                    return;
                }
                if (positionData == null) {
                    return;
                }
                File file = new File(DownloadUtils.downBook + "/" + translateAdapter.getItem(position).getId() + ".db");
                if (!file.exists()) {
                    showTipsId(R.string.this_bible_trans_has_delete);
                    return;
                }
                translateAdapter.notifyDataSetChanged();
                // The new id is saved before changeAllData so the adapter reloads from it;
                // getPosition below also reads this id.
                PersonPre.saveReadingBibleId(translateAdapter.getItem(position).getId());
                int bookStartPosition = -1;
                String jumpLocal = "";
                // Where to land in the new text: first the first chosen verse, if it lies in the
                // current chapter. Next the jump string "book%chapter%verse", rewritten to
                // "id&book&chapter&verse" to match the chosen-verse form. Failing both, the
                // chapter start position is looked up in the new translation.
                if (!mainReadAdapter.getVerseChoose().isEmpty() && mainReadAdapter.getVerseChoose().get(0).split("&")[1].equals(String.valueOf(positionData.getBid())) && mainReadAdapter.getVerseChoose().get(0).split("&")[2].equals(String.valueOf(positionData.getCid()))) {
                    jumpLocal = mainReadAdapter.getVerseChoose().get(0);
                } else if (!TextUtils.isEmpty(mainReadAdapter.getJumps()) && mainReadAdapter.getJumps().split("%")[0].equals(String.valueOf(positionData.getBid())) && mainReadAdapter.getJumps().split("%")[1].equals(String.valueOf(positionData.getCid()))) {
                    jumpLocal = "id&" + mainReadAdapter.getJumps().replace("%", "&");
                } else {
                    bookStartPosition = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), String.valueOf(positionData.getBid()), String.valueOf(positionData.getCid()), "2");
                }
                mainReadAdapter.changeAllData();
                bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                if (bookStartPosition != -1) {
                    linearLayoutManager.scrollToPositionWithOffset(bookStartPosition, 0);
                } else {
                    if (jumpLocal.split("&").length > 2) {
                        scrollToLocal(Integer.parseInt(jumpLocal.split("&")[1]), Integer.parseInt(jumpLocal.split("&")[2]), Integer.parseInt(jumpLocal.split("&")[3]));
                    }
                }
                // Ideas stay hidden in easy mode or when turned off; otherwise they are loaded for
                // the item before the first visible one.
                if (PersonPre.isReadEasyMode() || !PersonPre.isIdeaShow()) {
                    ideaContainer.setVisibility(View.GONE);
                    ideaNum.setVisibility(View.GONE);
                } else {
                    if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                        getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                    } else {
                        getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                    }
                }
            }
        });
        recordAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) {
                    return;
                }
                int versesId = -1;
                int bookId = Integer.parseInt(recordAdapter.getItem(position).split("#")[1]);
                int chapterId = Integer.parseInt(recordAdapter.getItem(position).split("#")[2]);
                if (recordAdapter.getItem(position).split("#").length == 4) {
                    // A verse field with ranges or lists is expanded. "1-3,5" becomes [1,2,3,5],
                    // each becomes a jump "book%chapter%n", scrolling targets verse 1 and
                    // saveRecords stores the whole list.
                    if (recordAdapter.getItem(position).split("#")[3].contains("-") || recordAdapter.getItem(position).split("#")[3].contains(",")) {
                        List<Integer> verses = new ArrayList<>();
                        for (String verse : recordAdapter.getItem(position).split("#")[3].split(",")) {
                            if (verse.contains("-")) {
                                int start = Integer.parseInt(verse.split("-")[0]);
                                int end = Integer.parseInt(verse.split("-")[1]);
                                for (int i = start; i <= end; i++) {
                                    verses.add(i);
                                }
                            } else {
                                verses.add(Integer.parseInt(verse));
                            }
                        }
                        if (!mainReadAdapter.getJumpLists().isEmpty()) {
                            mainReadAdapter.clearJumps();
                        }
                        for (int i : verses) {
                            mainReadAdapter.addJumps(bookId + "%" + chapterId + "%" + i);
                        }
                        versesId = verses.get(0);
                        saveRecords(PersonPre.getReadingBibleId(), bookId, chapterId, verses);
                    } else {
                        versesId = Integer.parseInt(recordAdapter.getItem(position).split("#")[3]);
                        saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, versesId);
                    }
                } else {
                    // A record without a verse field is saved again at chapter level, and versesId
                    // stays -1 for the scroll and the jump string.
                    saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, -1);
                }
                scrollToLocal(bookId, chapterId, versesId);
                mainReadAdapter.setJumps(bookId + "%" + chapterId + "%" + versesId);
            }
        });
    }
}
