/*
 * Drives a Bible reading screen built from layout-injected views: a toolbar with icon buttons, a
 * verse list, a translation bar and video players. Its helpers read saved preferences and cached
 * files (reading records, translation list, voice list, top image and video numbers) into fields,
 * then pass them to the list adapters or apply them to views. getNoImgChapter fetches newer image
 * and video data, stores it in PersonPre and rebuilds through initVideoData, so the saved
 * preferences are the single source the lists are rebuilt from. Every helper assumes gson and
 * mainReadAdapter, translateAdapter and recordAdapter are already assigned, since they dereference
 * them without checks.
 */
package com.calmenia.biblevip.home.activity;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.VideoImgResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_read)
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    @ViewInject(R.id.show_book_name)
    TextView showBookName;
    @ViewInject(R.id.home_contrast)
    TextView homeContrast;
    @ViewInject(R.id.home_note)
    TextView homeNote;
    @ViewInject(R.id.home_voice)
    TextView homeVoice;
    @ViewInject(R.id.home_set)
    TextView homeSet;
    @ViewInject(R.id.home_search)
    TextView homeSearch;
    @ViewInject(R.id.home_catalog)
    TextView homeCatalog;
    @ViewInject(R.id.activity_back)
    TextView backText;
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;

    @ViewInject(R.id.read_main_list)
    RecyclerView readMainList;
    private BibleReadDao bibleReadDao;
    private Gson gson;
    private MainReadAdapter mainReadAdapter;
    private boolean isDark;
    @ViewInject(R.id.translate_bar)
    LinearLayout translateBar;
    @ViewInject(R.id.judge_text)
    TextView judgeText;

    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;
    /**
     * A second player that may be null. onStop pauses it only when it has been set.
     */
    SuperPlayerView adpterSuperPlayerView;

    /**
     * The anonymous TypeToken subclass keeps the generic argument types, which erasure would
     * otherwise drop, so Gson can rebuild a Map<Long, List<String>> for the saved reading records.
     */
    private Type sType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    private Type imageType = new TypeToken<Map<String, Integer>>() {
    }.getType();
    private Map<String, Integer> imageInfoMap = new HashMap<>();
    private List<String> imageNoList = new ArrayList<>();
    private List<VideoInfoDto> videoInfoList = new ArrayList<>();
    private List<String> videoNoList = new ArrayList<>();
    /**
     * Sorted newest first by its Long key, through the comparator built in initStartCache.
     */
    private TreeMap<Long, List<String>> recordSaveMap;
    private RecordAdapter recordAdapter;
    private List<BibleV2ItemDto> transList = new ArrayList<>();
    private TranslateAdapter translateAdapter;
    /**
     * Voice list entries keyed by id. An entry with a repeated id overwrites the earlier one.
     */
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();


    /**
     * Fills judgeText with three lines of sample text at the saved size, line spacing, typeface
     * and boldness, so that the view's laid-out height matches three lines of the current reading
     * text.
     */
    private void judgeTextLineHeight() {
        judgeText.setTextSize(PersonPre.getBibleSize());
        judgeText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
        String language = JudgeUtils.languageChangeISO(bibleReadDao.bibleLanguage(PersonPre.getReadingBibleId()));
        // Chinese text, or no selected Bible, uses a CJK glyph. English uses "j", whose descender
        // gives the full line height. Any other language uses real text from the Bible being read.
        if (language.equals("CN") || TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            judgeText.setText("你\n你\n你");
            if (mainReadAdapter.getTypefaceMap() != null) {
                // The adapter's custom typeface is used when present. The bold preference then
                // becomes a style flag instead of choosing a default face.
                judgeText.setTypeface(mainReadAdapter.getTypefaceMap(), PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        } else if (language.equals("EN")) {
            judgeText.setText("j\nj\nj");
            if (mainReadAdapter.getTypefaceMap() != null) {
                judgeText.setTypeface(mainReadAdapter.getTypefaceMap(), PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        } else {
            // Book 1, chapter 1 of the current Bible gives a sample in the right script. This
            // branch always uses a default typeface, even when the adapter has a custom one.
            String text = bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), 1, 1);
            judgeText.setText(text + "\n" + text + "\n" + text);
            judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /**
     * Uses reflection to read the drawer's mLeftDragger and mRightDragger ViewDragHelper fields
     * and raise each one's mEdgeSize, so an edge swipe that opens a drawer can start farther in
     * from the screen side. getDeclaredField searches only the exact runtime class. If a field is
     * not declared there, the exception is printed and the remaining steps are skipped.
     */
    private void setCustomLeftEdgeSize(XDrawerLayout drawerLayout, float displayWidthPercentage) {
        try {
            // 找到 ViewDragHelper 并设置 Field
            Field mLeftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            if (null == mLeftDraggerField) {
                return;
            }
            mLeftDraggerField.setAccessible(true);
            ViewDragHelper mLeftDraggerObject = (ViewDragHelper) mLeftDraggerField.get(drawerLayout);
            Field mEdgeSizeField = mLeftDraggerObject.getClass().getDeclaredField("mEdgeSize");
            mEdgeSizeField.setAccessible(true);
            int edgeSize = mEdgeSizeField.getInt(mLeftDraggerObject);
            // Math.max never shrinks a larger existing edge. For example, at density 3.0
            // dip2px(200) is about 600 px, so a 60 px edge becomes 600 px.
            mEdgeSizeField.setInt(mLeftDraggerObject, Math.max(edgeSize, DensityUtil.dip2px(200)));
            // This is reached only if every left-side step succeeded, because an exception there
            // jumps straight to the catch blocks.
            Field mRightDraggerField = drawerLayout.getClass().getDeclaredField("mRightDragger");
            if (null == mRightDraggerField) {
                return;
            }
            mRightDraggerField.setAccessible(true);
            ViewDragHelper mRightDraggerObject = (ViewDragHelper) mRightDraggerField.get(drawerLayout);
            Field mREdgeSizeField = mRightDraggerObject.getClass().getDeclaredField("mEdgeSize");
            mREdgeSizeField.setAccessible(true);
            int rEdgeSize = mREdgeSizeField.getInt(mRightDraggerObject);
            mREdgeSizeField.setInt(mRightDraggerObject, Math.max(rEdgeSize, DensityUtil.dip2px(200)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses both players whenever the screen stops being visible, so video does not keep playing
     * in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mSuperPlayerView.onPause();
        if (null != adpterSuperPlayerView) {
            adpterSuperPlayerView.onPause();
        }
    }

    /**
     * Loads the saved reading records into a map ordered by descending key. Keys 100, 300 and 200
     * iterate as 300, 200, 100.
     */
    private void initStartCache() {
        // Newest record first
        recordSaveMap = new TreeMap<Long, List<String>>(new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                return Long.compare(o2, o1);
            }
        });
        // A malformed saved string is only printed. The map stays empty, or holds whatever was
        // added before the failure.
        try {
            if (!TextUtils.isEmpty(PersonPre.getReadRecordList())) {
                Map<Long, List<String>> list = gson.fromJson(PersonPre.getReadRecordList(), sType);
                recordSaveMap.putAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs whether or not the records parsed.
        PersonPre.saveFirstDown(true);
    }


    /**
     * Replaces transList with a fresh list from BibleTranslateDataTools and hands it to the
     * translation adapter. The header then shows the abbreviation of the entry whose id matches
     * the reading Bible. If several entries match, the last one wins. If none match, the header
     * keeps its old text.
     */
    private void setInTransData() {
        transList.clear();
        transList = new BibleTranslateDataTools().getTransList();
        translateAdapter.setData(transList);
        for (BibleV2ItemDto dto : transList) {
            if (dto.getId().equals(PersonPre.getReadingBibleId())) {
                showBookName.setText(dto.getAbbr());
            }
        }
    }


    /**
     * Applies the saved background colour only in light mode. In dark mode the views keep their
     * existing backgrounds. The translation bar is then shown or hidden from its own preference.
     */
    private void initStartShow() {
        if (!PersonPre.getDark()) {
            readMainList.setBackgroundColor(PersonPre.getBibleBackColor());
            translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
            Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
            drawable.setBounds(new Rect(20, 20, 20, 20));
            layout_body_bg.setBackground(drawable);
        }
        if (!PersonPre.getShowTranslate()) {
            translateBar.setVisibility(View.GONE);
        } else {
            translateBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the cached voice list file into dataMap. When the file is missing, the saved voice
     * list version is set to -1. When parsing fails, the version is also set to -1 and the cache
     * file is deleted.
     */
    private void initVoiceData() {
        File voicefile = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        if (!voicefile.exists()) {
            PersonPre.saveVoiceListVersion(-1L);
        } else {
            String text = FileUtil.readTxtFile(voicefile);
            try {
                VoiceListItemDto[] itemDtos = gson.fromJson(text, VoiceListItemDto[].class);
                for (VoiceListItemDto dto : itemDtos) {
                    dataMap.put(dto.getId(), dto);
                }
            } catch (Exception e) {
                PersonPre.saveVoiceListVersion(-1L);
                DownloadUtils.deleteFile(voicefile.getName());
                e.printStackTrace();
            }
        }
    }

    /**
     * Reapplies the light-mode colours, then makes all three adapters and the add icon redraw with
     * the current theme. Switching to dark does not reset the backgrounds here.
     */
    private void changeDark() {
        if (!PersonPre.getDark()) {
            readMainList.setBackgroundColor(PersonPre.getBibleBackColor());
            translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
            Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
            drawable.setBounds(new Rect(20, 20, 20, 20));
            layout_body_bg.setBackground(drawable);
        }
        mainReadAdapter.notifyData();
        translateAdapter.notifyDataSetChanged();
        recordAdapter.notifyDataSetChanged();
        changeAddIcon();
    }

    /**
     * Picks the dark or light icon for each toolbar button from isDark. setCompoundDrawables uses
     * a drawable's existing bounds, so each one is first bounded to its minimum size. A null
     * drawable simply shows no icon.
     */
    private void initImageText() {
        Drawable bookmark = ContextCompat.getDrawable(this, isDark ? R.drawable.nav_contrast_dark : R.drawable.nav_contrast_light);
        Drawable notice = ContextCompat.getDrawable(this, isDark ? R.drawable.nav_notes_dark : R.drawable.nav_notes_light);
        Drawable voice = ContextCompat.getDrawable(this, isDark ? R.drawable.nav_read_notice_dark : R.drawable.nav_read_notice_light);
        Drawable set = ContextCompat.getDrawable(this, isDark ? R.drawable.nav_set_dark : R.drawable.nav_set_light);
        Drawable more = ContextCompat.getDrawable(this, isDark ? R.drawable.hp_in_catalog_dark : R.drawable.hp_in_catalog_light);
        Drawable edit = ContextCompat.getDrawable(this, isDark ? R.drawable.hp_in_search_dark : R.drawable.hp_in_search_light);
        Drawable add = ContextCompat.getDrawable(this, isDark ? R.drawable.public_dark : R.drawable.public_light);
        if (bookmark != null) {
            bookmark.setBounds(0, 0, bookmark.getMinimumWidth(), bookmark.getMinimumHeight());
        }
        if (notice != null) {
            notice.setBounds(0, 0, notice.getMinimumWidth(), notice.getMinimumHeight());
        }
        if (voice != null) {
            voice.setBounds(0, 0, voice.getMinimumWidth(), voice.getMinimumHeight());
        }
        if (set != null) {
            set.setBounds(0, 0, set.getMinimumWidth(), set.getMinimumHeight());
        }
        if (more != null) {
            more.setBounds(0, 0, more.getMinimumWidth(), more.getMinimumHeight());
        }
        if (edit != null) {
            edit.setBounds(0, 0, edit.getMinimumWidth(), edit.getMinimumHeight());
        }
        if (add != null) {
            add.setBounds(0, 0, add.getMinimumWidth(), add.getMinimumHeight());
        }
        // The four action buttons get their icons on top. Search, catalog and back get theirs on
        // the left.
        homeContrast.setCompoundDrawables(null, bookmark, null, null);
        homeNote.setCompoundDrawables(null, notice, null, null);
        homeVoice.setCompoundDrawables(null, voice, null, null);
        homeSet.setCompoundDrawables(null, set, null, null);
        homeSearch.setCompoundDrawables(edit, null, null, null);
        homeCatalog.setCompoundDrawables(more, null, null, null);
        backText.setCompoundDrawables(add, null, null, null);
    }

    /**
     * Rebuilds the image and video lists from the saved preferences. Clearing first means repeated
     * calls, such as the one after a server update, never duplicate entries.
     */
    private void initVideoData() {
        if (!videoNoList.isEmpty()) {
            videoNoList.clear();
        }
        if (!imageNoList.isEmpty()) {
            imageNoList.clear();
        }
        if (!videoInfoList.isEmpty()) {
            videoInfoList.clear();
        }
        if (!imageInfoMap.isEmpty()) {
            imageInfoMap.clear();
        }
        // With no saved image list, the method returns with all four collections empty and the
        // adapter is not updated.
        if (TextUtils.isEmpty(PersonPre.getTopImageNoList())) {
            return;
        }
        imageNoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopImageNoList(), String[].class)));
        videoNoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopVideoNoList(), String[].class)));
        videoInfoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getVideoInfo(), VideoInfoDto[].class)));
        if (!TextUtils.isEmpty(PersonPre.getImageInfo())) {
            try {
                // Only the image info parse is guarded. A malformed image or video string above
                // throws out of this method.
                Map<String, Integer> gsonInfo = gson.fromJson(PersonPre.getImageInfo(), imageType);
                imageInfoMap.putAll(gsonInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Uses VideoInfoDto's own ordering before the lists go to the adapter. imageInfoMap is
        // filled but not passed on here.
        Collections.sort(videoInfoList);
        mainReadAdapter.setImgVideoData(imageNoList, videoNoList, videoInfoList);
    }

    /**
     * Sends the saved version to the server and accepts the reply only when its version is
     * strictly higher. With a local version of 3, a reply of 5 is saved and the lists rebuilt,
     * while a reply of 3 is ignored. Errors and failed replies are ignored, so the cached data
     * stays in use.
     */
    private void getNoImgChapter() {
        UserHttpHelper.getInstace(this).getMovieAndImg(PersonPre.getImageVideoVersion(), new BaseHttpCallBack<VideoImgResponse>(VideoImgResponse.class, this) {
            @Override
            public void onStarted() {
                // The flag is set before super.onStarted() runs, so the base callback already sees
                // progress display turned off.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, VideoImgResponse response) {
                if (response.getData().getVersion() > PersonPre.getImageVideoVersion()) {
                    // The version and all four data strings are saved before initVideoData runs,
                    // because that method reads them back from PersonPre.
                    PersonPre.saveImageVideoVersion(response.getData().getVersion());
                    PersonPre.saveTopVideoNoList(response.getData().getMovies());
                    PersonPre.saveTopImageNoList(response.getData().getImages());
                    PersonPre.saveVideoInfo(response.getData().getMoviesInfo());
                    PersonPre.saveImageInfos(response.getData().getImagesInfo());
                    initVideoData();
                    mainReadAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultFail(Object tag, VideoImgResponse response) {

            }
        });
    }

}
