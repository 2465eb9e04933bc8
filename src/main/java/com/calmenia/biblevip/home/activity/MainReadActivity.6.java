/*
 * Drives a Bible reading screen: it holds the current location in positionData, opens a chapter
 * catalog dialog, records reading history and handles daily chapter cards. Picking a chapter or
 * verse in the dialog highlights it in mainReadAdapter, stores a reading record and scrolls the
 * reader there. saveRecords keeps a per-day history in recordSaveMap and persists the whole map as
 * JSON after every change. drawCard and judgeExist make network calls and update the screen from
 * their callbacks. The back key first leaves full-screen video or closes the search overlay.
 */
package com.calmenia.biblevip.home.activity;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.CatalogChapterAdapter;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView("R.layout.activity_main_read")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {

    /**
     * Injected by the xUtils ViewInject annotation from the layout named in ContentView, like the
     * other annotated view fields.
     */
    @ViewInject("R.id.superVodPlayerView")
    SuperPlayerView mSuperPlayerView;
    private BibleReadDao bibleReadDao;
    private MainReadAdapter mainReadAdapter;
    /**
     * Current reading position; its bid, cid and bn feed the catalog dialog title, the testament
     * choice, the idea list and the card text.
     */
    private VersesDto positionData = new VersesDto();
    /**
     * Reading history keyed by DateStampUtils.dayTime(); each value is a list of
     * "bibleId#bookId#chapterId#verses" strings, newest first.
     */
    private TreeMap<Long, List<String>> recordSaveMap;
    @ViewInject("R.id.search_view_show")
    FrameLayout searchViewShow;
    @ViewInject("R.id.draw_card")
    TextView drawCard;
    @ViewInject("R.id.card_tick")
    ImageView cardTick;
    private Gson gson;
    private int bookId;
    private int chapterId;
    private ImageView openVerse;
    private AlertDialog dialog;
    private ScrollView outScroll;
    private CatalogChapterAdapter bibleChapterAdapter;
    /**
     * Time of the last catalog title tap, used to ignore repeat taps within 1500 ms.
     */
    private long clickTime;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Requires recordSaveMap and gson to be set and verseList to hold at least one verse; an empty
     * list reaches get(0) and throws.
     */
    private void saveRecords(String bibleId, int bookId, int chapterId, List<Integer> verseList) {

        List<String> recordKeys = null;
        if (!recordSaveMap.isEmpty()) {
            if (recordSaveMap.containsKey(DateStampUtils.dayTime())) {
                recordKeys = recordSaveMap.get(DateStampUtils.dayTime());
            }
        }
        if (recordKeys == null) {
            recordKeys = new ArrayList<>();
        }
        String recordKey;
        if (verseList.size() > 1) {
            // Collapse consecutive verses into ranges, e.g. "1-3,5"
            List<String> keyList = new ArrayList<>();
            // temp is the start of the open run and temp1 its last verse; temp == 0 means no run
            // is open yet, so verse numbers are expected to be positive and ascending.
            int temp = 0;
            int temp1 = 0;
            for (int i = 0; i < verseList.size(); i++) {
                if (temp == 0) {
                    temp = verseList.get(i);
                    temp1 = verseList.get(i);
                } else {
                    // Trace for [1,2,3,5]: 2 and 3 extend the run to temp1 = 3, then 5 - 3 = 2
                    // closes it as "1-3" and starts a new run at 5.
                    if (verseList.get(i) - temp1 > 1) {
                        if (temp1 <= temp) {
                            keyList.add(String.valueOf(temp));
                        } else
                            keyList.add(temp + "-" + temp1);
                        temp = verseList.get(i);
                        temp1 = verseList.get(i);
                    } else {
                        temp1 = verseList.get(i);
                    }
                }
            }
            // Flushes the run still open after the loop; in the trace above this adds the lone
            // "5".
            if (temp > 0) {
                if (temp1 <= temp) {
                    keyList.add(String.valueOf(temp));
                } else
                    keyList.add(temp + "-" + temp1);
            }
            // Joins the ranges with commas, so no separator comes before the first entry.
            recordKey = "";
            for (int i = 0; i < keyList.size(); i++) {
                if (i == 0) {
                    recordKey = recordKey + keyList.get(i);
                } else {
                    recordKey = recordKey + "," + keyList.get(i);
                }
            }
        } else {
            recordKey = String.valueOf(verseList.get(0));
        }


        // Removing before inserting at index 0 keeps one copy of a repeated record and moves it to
        // the top of today's list.
        recordKeys.remove(bibleId + "#" + bookId + "#" + chapterId + "#" + recordKey);
        recordKeys.add(0, bibleId + "#" + bookId + "#" + chapterId + "#" + recordKey);
        // The whole map is written back and serialised on every call, so history from earlier days
        // is rewritten unchanged.
        recordSaveMap.put(DateStampUtils.dayTime(), recordKeys);
        PersonPre.saveReadRecordList(gson.toJson(recordSaveMap));


    }

    private void goOutForLogin() {
        // Reports result code 2022 to the calling activity before closing.
        setResult(2022);
        finish();
    }

    /**
     * Builds the chapter numbers shown in the catalog, shifted down by hasSum: chapterCount 3 with
     * hasSum 0 gives 1..3, with hasSum 1 gives 0..2.
     */
    private List<Integer> chapterList(int chapterCount, int hasSum) {
        List<Integer> list = new ArrayList<>();
        for (int i = 1 - hasSum; i <= chapterCount - hasSum; i++) {
            list.add(i);
        }

        return list;
    }

    /**
     * Builds a new dialog on each call and stores it in dialog, which the listeners below dismiss.
     */
    private void showCatalogDialog() {
        dialog = new AlertDialog.Builder(MainReadActivity.this, R.style.home_dialog).create();
        View dialogView = LayoutInflater.from(MainReadActivity.this).inflate(R.layout.dialog_catalog, null);
        SkinManager.getInstance().injectSkin(dialogView);
        TextView titleTv = dialogView.findViewById(R.id.cata_book_name);


        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - clickTime < 1500) {
                    return;
                }
                // Books with bid up to 39 open the catalog on testament 0, later books on
                // testament 1.
                int testament = positionData.getBid() <= 39 ? 0 : 1;
                clickTime = System.currentTimeMillis();
                int style = 1;
                // Maps the saved catalog style to the activity opened and to the style logged: 0
                // gives 1, 1 gives 3, 2 gives 2.
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.start(MainReadActivity.this, PersonPre.getReadingBibleId(), testament);
                        style = 1;
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(MainReadActivity.this, PersonPre.getReadingBibleId(), testament);
                        style = 3;
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(MainReadActivity.this, PersonPre.getReadingBibleId(), testament);
                        style = 2;
                        break;
                }
                // Logs a page_catalog event with from = 3 and the chosen style before closing the
                // dialog.
                FirebaseUtils mFirebaseUtils;
                mFirebaseUtils = new FirebaseUtils(mContext);
                mFirebaseUtils.getBundle().putString("from", "3");
                mFirebaseUtils.getBundle().putString("style", style + "");
                mFirebaseUtils.doLogEvent("page_catalog");
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.verse_show_container).setVisibility(View.VISIBLE);
        openVerse = dialogView.findViewById(R.id.verse_open);
        outScroll = dialogView.findViewById(R.id.out_scroll);
        ListView catalogList = dialogView.findViewById(R.id.catalog_list);

        // The chapter list comes from bibleReadDao for the reading Bible and the current book, so
        // positionData must already be set.
        CatalogBookDto bookData = bibleReadDao.getCatalogData(PersonPre.getReadingBibleId(), positionData.getBid());
        bibleChapterAdapter = new CatalogChapterAdapter(MainReadActivity.this, bookData.getChapters(), 74, positionData.getBid());
        bibleChapterAdapter.setVerseVisible(PersonPre.getHomeVersesVisible());
        catalogList.setAdapter(bibleChapterAdapter);
        catalogList.setDivider(ContextCompat.getDrawable(MainReadActivity.this, PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.line_color_light));
        catalogList.setDividerHeight(DensityUtil.dip2px(0.6f));
        titleTv.setText(positionData.getBn());
        openVerse.setSelected(PersonPre.getHomeVersesVisible());

        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialogView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Toggles verse visibility, keeping the icon state, the saved preference and the adapter
        // in step.
        openVerse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getHomeVersesVisible()) {
                    openVerse.setSelected(false);
                    PersonPre.saveHomeVersesVisible(false);
                    bibleChapterAdapter.setVerseVisible(false);
                } else {
                    openVerse.setSelected(true);
                    PersonPre.saveHomeVersesVisible(true);
                    bibleChapterAdapter.setVerseVisible(true);
                }

            }
        });

        bibleChapterAdapter.setList(chapterList(bookData.getChapterCount(), bookData.getHasSum()));
        bibleChapterAdapter.setItemInClick(new CatalogChapterAdapter.ItemInClick() {
            @Override
            public void onItemInClick(int chapter, int verseId) {
                if (verseId == -2) {
                    //点击的是全章
                    List<Integer> list = new ArrayList<>();
                    // Whole-chapter selection passes verses 1 to 199; saveRecords collapses this
                    // consecutive run into the key "1-199".
                    for (int i = 1; i < 200; i++) {
                        list.add(i);
                    }
                    Collections.sort(list);
                    // This branch uses the bookId and chapterId fields, while the single-verse
                    // branch uses positionData's book and the tapped chapter.
                    mainReadAdapter.setAllJumps(bookId, chapterId, list);
                    saveRecords(PersonPre.getReadingBibleId(), bookId, chapterId, list);
                    scrollToLocal(bookId, chapterId, list.get(0));
                } else {
                    saveRecord(PersonPre.getReadingBibleId(), positionData.getBid(), chapter, verseId);
                    // Jump keys use the form "bid%chapter%verse".
                    mainReadAdapter.setJumps(positionData.getBid() + "%" + chapter + "%" + verseId);
                    scrollToLocal(positionData.getBid(), chapter, verseId);
                }
                dialog.dismiss();

            }
        });

        bibleChapterAdapter.setItemOnClick(new CatalogChapterAdapter.ItemOnClick() {
            @Override
            public void onItemOnClick(final int linePosition) {
                // Only rows past index 4 scroll the list. After 300 ms the code returns to the UI
                // thread and moves outScroll to 45 dp per row less two rows, so row 6 scrolls to
                // 180 dp.
                if (linePosition > 4) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outScroll.scrollTo(0, DensityUtil.dip2px(45 * (linePosition - 2)));
                                }
                            });
                        }
                    }, 300);
                }

            }
        });

        // Window size and padding are set after show(), giving a full-width dialog with 25 dp side
        // margins and height that fits the content.
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(DensityUtil.dip2px(25), 0, DensityUtil.dip2px(25), 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // In full-screen video the player is switched back to window mode, and super.onBackPressed
        // still runs afterwards.
        if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
        } else if (searchViewShow.getVisibility() == View.VISIBLE) {
            searchViewShow.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Asks the server whether the thought res.getThinkId() exists, with the progress indicator
     * turned off.
     */
    private void judgeExist(IdeaAllDto res) {
        UserHttpHelper.getInstace(this).checkExist(res.getThinkId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object t, CommonResponse response) {
                // Data 0 opens the idea list for the current book and chapter; any other value
                // opens the community thought page built from the thought id.
                if (response.getData() == 0) {
                    IdeaListActivity.start(MainReadActivity.this, positionData.getBid(), positionData.getCid());
                } else {
                    String postId = Long.toString(res.getThinkId());
                    ExchangeWebActivity.start(MainReadActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(postId), -1);
                }
            }
        });
    }

    /**
     * Skips the request if today's card for this chapter, keyed "bid%cid%dayTime", is already
     * stored locally.
     */
    private void drawCard(int bid, int cid) {
        long now = DateStampUtils.dayTime();
        if (PersonalPre.getBibleCardList().contains(bid + "%" + cid + "%" + now)) {
            return;
        }
        // The request id is the user id followed by the day timestamp, and the progress indicator
        // is turned off in onStarted.
        UserHttpHelper.getInstace(this).addCard(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + String.valueOf(now), now, bid, cid, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object t, CommonResponse response) {
                // Only data 1 counts as a new card: the last card and today's key are saved, the
                // tick is shown and the card text is refreshed.
                if (response.getData() == 1) {
                    PersonalPre.saveBibleCardLast(bid + "%" + cid);
                    PersonalPre.addBibleCard(bid + "%" + cid + "%" + now);
                    cardTick.setVisibility(View.VISIBLE);
                    drawCard.setText(cardNum(positionData.getCid(), positionData.getBid()));
                }
                // This scroll runs on any successful response, whether or not data was 1.
                if (PersonPre.getCardToNext()) {
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    // Stops when the first visible position is at or past the chapter count, so
                    // the scroll never goes past the last chapter.
                    if (position >= mainReadAdapter.getAllChapter()) {
                        return;
                    }
                    // When the row at this position has cid 0, one more row is skipped: first
                    // visible 10 scrolls to 11, but to 12 if row 10 has cid 0.
                    if (bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), position).getCid() == 0) {
                        position = position + 1;
                    }
                    linearLayoutManager.scrollToPositionWithOffset(position + 1, 0);
                }
            }

            @Override
            public void onResultFail(Object t, CommonResponse response) {
                super.onResultFail(t, response);
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                super.onError(t, isOnCallback);
            }
        });
    }

}
