/*
 * Drives the home reading screen. It picks and checks the Bible translation being read, puts the
 * bundled default database and translation list in place on first use, and keeps the read-record
 * list, the translation adapter and the chapter pager in step with stored preferences. getCache
 * runs the startup path: it resolves the reading id through PersonPre, copies assets when needed,
 * and loads the translation list and read records before calling upNewBible. resetTop repeats the
 * translation check later, when the list may have changed. The catalog dialog lets the user jump
 * to a chapter or verse, which saves a record and scrolls the pager, or open a full catalog
 * activity. Shared fields such as positionData, bibleReadDao, transList and verseChoose link these
 * paths, and bibleReadDao is created by whichever of initData or getCache runs first.
 */
package com.calmenia.biblevip.fragment;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bible.CatalogChapterAdapter;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback {
    @ViewInject(R.id.ver_show_list)
    LRecyclerView verShow;
    @ViewInject(R.id.bible_name)
    TextView bibleName;
    @ViewInject(R.id.full_container)
    FrameLayout fullContainer;
    /**
     * Ids of the verses the user has selected; initData and clearChoose empty it whenever they
     * hide the readDo action bar.
     */
    private List<String> verseChoose;
    @ViewInject(R.id.read_do)
    LinearLayout readDo;
    private Gson gson;
    private TranslateAdapter translateAdapter;
    private VerticalPageAdapter verticalPageAdapter;
    private BibleReadDao bibleReadDao = null;
    /**
     * Current reading position. Its book id drives the catalog dialog, the testament choice and
     * the idea lookup, so it must be filled before those run.
     */
    private VersesDto positionData = new VersesDto();
    /**
     * Gson target type for the stored read-record JSON, a map from a long key to lists of record
     * strings; it is needed because generic types are erased at runtime.
     */
    private Type sType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    private RecordAdapter recordAdapter;
    private MainActivity activity;
    private int ori;
    /**
     * Read records keyed by a long. Each value is a list of strings whose first '#'-separated
     * field is a translation id, and getRecordData filters on that field.
     */
    private TreeMap<Long, List<String>> recordSaveMap;
    private String readingName;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Verse keys in book%chapter%verse form that mark what to highlight after a catalog jump; the
     * list is cleared at the start of every jump.
     */
    private List<String> jumpVerseIds = new ArrayList<>();
    private String TAG = this.toString();
    private ScrollView outScroll;
    private CatalogChapterAdapter bibleChapterAdapter;
    private AlertDialog dialog;
    private ImageView openVerse;
    @ViewInject(R.id.bible_trans_name)
    TextView bibleTransName;
    /**
     * Time of the last accepted book-title click, used to drop repeat clicks that come within 1500
     * ms.
     */
    private long clickTime = 0;
    private int bookId, chapterId, verseId;
    private List<BibleV2ItemDto> transList;

    /**
     * Volume keys page the verse list up or down by about one visible screen. With the scroll-max
     * preference on, the step is screen height minus fullContainer height minus 100 px, e.g. 1920
     * - 200 - 100 = 1620 px. Otherwise the step also subtracts 48 dp, the status bar height and 60
     * dp. Other keys are ignored, and nothing is returned, so the caller decides whether the event
     * is consumed.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (PersonPre.getScrollMax()) {
                    verShow.scrollBy(0, -(DensityUtil.getScreenHeight() - fullContainer.getHeight() - 100));
                } else {
                    verShow.scrollBy(0, -(DensityUtil.getScreenHeight() - fullContainer.getHeight() - DensityUtil.dip2px(48) - 100 - ImmerseModeUtils.getStatusBarHeight(getActivity()) - DensityUtil.dip2px(60)));
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (PersonPre.getScrollMax()) {
                    verShow.scrollBy(0, DensityUtil.getScreenHeight() - fullContainer.getHeight() - 100);
                } else {
                    verShow.scrollBy(0, DensityUtil.getScreenHeight() - fullContainer.getHeight() - DensityUtil.dip2px(48) - 100 - ImmerseModeUtils.getStatusBarHeight(getActivity()) - DensityUtil.dip2px(60));
                }
                break;

        }
    }

    /**
     * Sets the pager size and title for the translation now stored as reading, and publishes its
     * id to AppConstants.AllBibleId. If the verse action bar is open, it clears the selection and
     * hides the bar, so a selection never outlives a translation change.
     */
    private void initData() {
        if (bibleReadDao == null) {
            bibleReadDao = new BibleReadDao();
        }
        verticalPageAdapter.setSize(bibleReadDao.getChapterNum(PersonPre.getReadingBibleId()));
        readingName = bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
        AppConstants.AllBibleId = PersonPre.getReadingBibleId();
        bibleTransName.setText(readingName);
        if (readDo != null && readDo.getVisibility() == View.VISIBLE) {
            verseChoose.clear();
            readDo.setVisibility(View.GONE);
            String name = bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
            bibleTransName.setText(name);
        }
    }

    /**
     * Builds the catalog's chapter numbers. The list always has max entries and starts at 1 - min:
     * max 5 with min 0 gives 1..5, and max 5 with min 1 gives 0..4, so a leading 0 appears.
     */
    private List<Integer> chapterList(int max, int min) {
        int size = 1 - min;
        List<Integer> chapterList = new ArrayList<>();
        for (int i = size; i <= max - min; i++) {
            chapterList.add(i);
        }
        return chapterList;
    }

    /**
     * Builds and shows the chapter catalog for the book in positionData. The dialog is kept in a
     * field so that every listener can dismiss it.
     */
    private void showCatalogDialog() {
        dialog = new AlertDialog.Builder(getContext(), R.style.home_dialog).create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_catalog, null);
        SkinManager.getInstance().injectSkin(view);

        TextView bookTitle = view.findViewById(R.id.cata_book_name);
        bookTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a second tap within 1500 ms of the last accepted tap does nothing.
                if (System.currentTimeMillis() - clickTime < 1500) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // Book ids above 39 open the catalog at testament 1; all other ids open it at 0.
                int testament = (positionData.getBid() > 39) ? 1 : 0;
                // Analytics style code: 2 for catalog style 0 and 3 for style 1. It stays 1 for
                // style 2 and for any unknown value, and an unknown value opens no activity.
                int style = 1;
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.start(getActivity(), PersonPre.getReadingBibleId(), testament);//经典
                        style = 2;
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(getActivity(), PersonPre.getReadingBibleId(), testament);//简洁
                        style = 3;
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(getActivity(), PersonPre.getReadingBibleId(), testament);
                        break;//传统
                }
                // Logs the catalog page event with source 3 and the style code, then closes the
                // dialog whichever branch ran.
                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.getBundle().putString("from", "3");
                firebaseUtils.getBundle().putString("style", style + "");
                firebaseUtils.doLogEvent("page_catalog");
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.verse_show_container).setVisibility(View.VISIBLE);

        openVerse = view.findViewById(R.id.verse_open);
        outScroll = view.findViewById(R.id.out_scroll);
        ListView bibleChapterList = view.findViewById(R.id.catalog_list);
        // Loads this book's catalog from the reading translation. The adapter's verse visibility
        // is seeded from the stored preference, so it matches the openVerse toggle.
        CatalogBookDto bookDto = bibleReadDao.getCatalogData(PersonPre.getReadingBibleId(), positionData.getBid());
        bibleChapterAdapter = new CatalogChapterAdapter(getContext(), bookDto.getChapters(), 74, positionData.getBid());
        bibleChapterAdapter.setVerseVisible(PersonPre.getHomeVersesVisible());
        bibleChapterList.setAdapter(bibleChapterAdapter);
        bibleChapterList.setDivider(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.line_color_light));
        bibleChapterList.setDividerHeight(DensityUtil.dip2px(0.6f));
        bookTitle.setText(positionData.getBn());
        openVerse.setSelected(PersonPre.getHomeVersesVisible());

        // A tap on the root view closes the dialog, as does the close button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Flips verse visibility and keeps the button state, the stored preference and the adapter
        // in agreement.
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
        // The chapter rows come from chapterList, using the book's chapter count and its getHasSum
        // value.
        bibleChapterAdapter.setList(chapterList(bookDto.getChapterCount(), bookDto.getHasSum()));
        bibleChapterAdapter.setItemInClick(new CatalogChapterAdapter.ItemInClick() {
            // Jumps the reader to the tapped chapter or verse. A vid of -2 stands for the whole
            // chapter: the record is saved at verse 1 and keys for verses 1 through 199 are
            // queued, e.g. 1%3%1 up to 1%3%199 for book 1, chapter 3. Any other vid is saved and
            // scrolled to directly, with nothing queued for highlighting.
            @Override
            public void onItemInClick(int cid, int vid) {
                jumpVerseIds.clear();
                bookId = positionData.getBid();
                chapterId = cid;
                if(vid == -2){
                    verseId = 1;
                    saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,1);
                    for (int i = 1; i < 200; i++) {//高亮整个章节
                        jumpVerseIds.add(bookId + "%" + chapterId + "%" + i);
                    }
                }else {
                    verseId = vid;
                    saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
                }
                scrollToLocal(bookId,chapterId,verseId);
                dialog.dismiss();
            }
        });
        bibleChapterAdapter.setItemOnClick(new CatalogChapterAdapter.ItemOnClick() {
            @Override
            public void onItemOnClick(int position) {
                // For rows past index 4, scrolls the outer ScrollView to (position - 2) * 45 dp
                // after 300 ms, e.g. 180 dp for position 6. The delayed task hands the scroll to
                // runOnUiThread so the view is touched only on the main thread.
                if (position > 4) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outScroll.scrollTo(0, DensityUtil.dip2px((position - 2) * 45));
                                }
                            });

                        }
                    }, 300);

                }
            }
        });

        dialog.setView(view);
        dialog.show();
        // Window settings are applied after show(): centered, 25 dp padding on each side, full
        // width, and a fixed height from the ori field, 350 dp in landscape and 450 dp otherwise.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(DensityUtil.dip2px(25), 0, DensityUtil.dip2px(25), 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = DensityUtil.dip2px(350);
        } else {
            params.height = DensityUtil.dip2px(450);
        }
        window.setAttributes(params);
    }

    /**
     * Startup loading. Any failure inside the try block is only logged, and saveFirstDown(true)
     * and upNewBible still run afterwards.
     */
    private void getCache() {
        // If no reading translation is set, bible_cuv_simple becomes the default and the only
        // contrast entry. If one is set but its .db file is absent from downBook, the reading id
        // falls back to the default and the contrast list is left as it is.
        if (TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            PersonPre.saveReadingBibleId("bible_cuv_simple");
            Set<String> linkedHashSet = new LinkedHashSet<>();
            linkedHashSet.add("bible_cuv_simple");
            PersonPre.saveContrastList(linkedHashSet);
        } else if (!new File(DownloadUtils.downBook + "/" + PersonPre.getReadingBibleId() + ".db").exists()) {
            PersonPre.saveReadingBibleId("bible_cuv_simple");
        }
        // newest day first
        recordSaveMap = new TreeMap<>(new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                return Long.compare(o2, o1);
            }
        });
        // The fallbacks above point at the default database, so it must exist on disk; if it is
        // missing, it is copied from assets along with the relation database. The downBeats and
        // cacheSave directories are created only when downBook itself is absent, and a copy
        // failure is printed and ignored.
        File file = new File(DownloadUtils.downBook + "/bible_cuv_simple" + ".db");
        if (!file.exists()) {
            File fileP = new File(DownloadUtils.downBook);
            if (!fileP.exists()) {
                fileP.mkdirs();
                File fileCache = new File(DownloadUtils.downBeats);
                fileCache.mkdirs();
                File file1 = new File(DownloadUtils.cacheSave);
                file1.mkdirs();
            }
            try {
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/" + "bible_cuv_simple" + ".db", true);
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cbol_relation.db", DownloadUtils.downBeats + "/" + "bible_cbol_relation" + ".db", true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bibleReadDao == null) {
            bibleReadDao = new BibleReadDao();
        }
        try {
            transList.clear();
            // A stored translation list is rebuilt through BibleTranslateDataTools. Otherwise the
            // list is seeded with the single entry from the biblejson.txt asset, the reading id is
            // reset to the default, and the same JSON is written to the trans, downloaded and
            // all-versions preferences.
            if (!TextUtils.isEmpty(PersonPre.getTransList())) {
                BibleTranslateDataTools translateDataTools = new BibleTranslateDataTools();
                transList = translateDataTools.getTransList();
            } else {
                PersonPre.saveReadingBibleId("bible_cuv_simple");
                BibleV2ItemDto familyDto = Tools.jsonToBean(Tools.readAssets(activity, "biblejson.txt"), BibleV2ItemDto.class);
                transList.add(familyDto);
                PersonPre.saveTransList(gson.toJson(transList));
                PersonPre.saveAlreadyDown(gson.toJson(transList));
                PersonPre.saveAllBibleV2List(gson.toJson(transList));
            }
            // Duplicate ids are removed before the list is saved and shown, keeping the first
            // occurrence of each.
            List<BibleV2ItemDto> newList = resetList(transList);
            PersonPre.saveTransList(gson.toJson(newList));
            translateAdapter.setData(newList);
            // Stored records are merged into the reverse-ordered map; with no stored JSON the map
            // stays empty.
            if (!TextUtils.isEmpty(PersonPre.getReadRecordList())) {
                Map<Long, List<String>> readRecordMap = gson.fromJson(PersonPre.getReadRecordList(), sType);//获取
                recordSaveMap.putAll(readRecordMap);
            }
            // If the reading id is not among the translations, the first one becomes the reading
            // translation. An empty list throws at that point, and the catch block handles it.
            boolean isExist = false;
            for (BibleV2ItemDto translate : transList) {
                if (translate.getId().equals(PersonPre.getReadingBibleId())) {
                    isExist = true;
                }
            }
            if (!isExist) {
                PersonPre.saveReadingBibleId(transList.get(0).getId());
            }
        } catch (Exception e) {
            Log.e(TAG, "getCache: " + e.getMessage());
            e.printStackTrace();
        }
        PersonPre.saveFirstDown(true);
        upNewBible();
    }

    /**
     * Re-reads the translation list. Only when the reading translation has disappeared does it
     * switch to the first entry, refresh the title and pager, update the activity's text, and
     * scroll to verse 1 of the current chapter, one past the index that getPosition returns. The
     * translation adapter gets the deduplicated list in every case, and errors are printed and
     * swallowed.
     */
    public void resetTop() {
        try {
            transList.clear();
            BibleTranslateDataTools translateDataTools = new BibleTranslateDataTools();
            transList = translateDataTools.getTransList();
            boolean isExist = false;
            for (int i = 0; i < transList.size(); i++) {
                if (transList.get(i).getId().equals(PersonPre.getReadingBibleId())) {
                    isExist = true;
                }
            }
            if (!isExist) {
                PersonPre.saveReadingBibleId(transList.get(0).getId());
                initData();
                activity.changeJudgeText();
                int position = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), String.valueOf(positionData.getBid()), String.valueOf(positionData.getCid()), "1");
                linearLayoutManager.scrollToPositionWithOffset(position + 1, 0);
                upNewBible();
            }
            List<BibleV2ItemDto> newList = resetList(transList);
            translateAdapter.setData(newList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the record list with entries for the reading translation, newest key first. The size
     * check runs only after a whole key's list has been added, so more than 15 can be gathered
     * before the loop stops; the result is then cut to the first 15. Example: keys with 10 and 8
     * matches give 18 gathered and 15 shown.
     */
    private void getRecordData() {
        List<String> recordList = new ArrayList<>();
        if (!recordSaveMap.isEmpty()) {
            for (long key : recordSaveMap.keySet()) {
                List<String> list = recordSaveMap.get(key);
                for (String s : list) {
                    String[] splitRecordData = s.split("#");
                    if (splitRecordData[0].equals(PersonPre.getReadingBibleId())) {
                        recordList.add(s);
                    }
                }
                if (recordList.size() > 15) {
                    break;
                }
            }
        }
        if (recordList.size() > 15) {
            recordAdapter.setData(recordList.subList(0, 15));
        } else recordAdapter.setData(recordList);
    }

    /**
     * Removes duplicate translation ids while keeping the first occurrence and the original order,
     * e.g. ids a, b, a give a, b. Each item is checked against every kept item, so the cost grows
     * with the square of the list size.
     */
    private ArrayList<BibleV2ItemDto> resetList(List<BibleV2ItemDto> list) {
        ArrayList<BibleV2ItemDto> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            boolean flag = true;
            for (BibleV2ItemDto cursorDto1 : newList) {
                if (cursorDto1.getId().equals(list.get(i).getId()))
                    flag = false;
            }
            if (flag) newList.add(list.get(i));
        }
        return newList;
    }

    /**
     * In dark mode the three color getters return fixed resource colors; otherwise they return the
     * user's saved text, selection and drawing colors.
     */
    private int getTextColor() {
        return PersonPre.getDark() ? getContext().getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

    private int getSelectColor() {
        return PersonPre.getDark() ? getContext().getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    private int getDrawColor() {
        return PersonPre.getDark() ? getContext().getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    /**
     * Builds a highlight key in bibleId&book&chapter&verse order, e.g. verse 3 of chapter 2 in
     * book 1 of translation x gives x&1&2&3. The parameters arrive in the reverse of that order.
     */
    private String getHighId(int verse, int chapter, int book, String bibleId) {
        return bibleId + "&" + book + "&" + chapter + "&" + verse;
    }

    /**
     * Drops the verse selection, hides the action bar and redraws the pager so that no verse stays
     * highlighted.
     */
    private void clearChoose() {
        verseChoose.clear();
        readDo.setVisibility(View.GONE);
        verticalPageAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server whether the thought still exists, without a progress indicator. A data value
     * of 0 opens the idea list for the current book and chapter; any other value opens the
     * thought's community page in the web activity.
     */
    private void judgeExist(IdeaAllDto ideaAllDto) {
        UserHttpHelper.getInstace(getContext()).checkExist(ideaAllDto.getThinkId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // The flag is set before super.onStarted() so the base class sees it when
                // starting.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonResponse response) {
                if (response.getData() == 0) {
                    IdeaListActivity.start(getActivity(), positionData.getBid(), positionData.getCid());
                } else {
                    String thinkId = Long.toString(ideaAllDto.getThinkId());
                    ExchangeWebActivity.start(getActivity(), AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(thinkId), -1);
                }
            }
        });
    }

}
