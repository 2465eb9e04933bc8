/*
 * Shows Bible annotations for a passage in two stacked pagers. The upper pager pages through
 * passage keys ("book%chapter" or "book%chapter%verse") as AnnotationFragment pages. The lower
 * pager pages through the user's chosen annotation sources as AnnotationContentFragment pages, and
 * a draggable bar between them keeps its saved position. initWidget builds idsList and the source
 * list, then wires both pagers; turning an upper page updates the title and goalKey, posts an
 * "annotation_change" event and rebuilds the lower pager. The activity also reads the current
 * annotation aloud through AiSpeakPlanUtil, shows an update banner when the server has a newer
 * source version, and hosts a drag panel for linked verses and dictionary look-ups; fragments
 * reach shared state through the public getters.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.adapter.AnnotationBookAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.fragment.AnnotationContentFragment;
import com.calmenia.biblevip.home.fragment.AnnotationFragment;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.resource.AnnotationDetailActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AiSpeakPlanUtil;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.AnnotationDao;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.TTSChangeMenuDialog;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_annotation)
public class AnnotationActivity extends BaseBibleActivity {

    /**
     * Intent extra keys shared by both start overloads and initWidget; verseIdsExtra is written
     * only by the list overload, and its absence selects single-verse or chapter mode.
     */
    private static String bookIdExtra = "extraBookID";
    private static String chapterIdExtra = "extraChapterID";
    private static String verseIdExtra = "extraVerseID";
    private static String verseIdsExtra = "extraVerseIds";

    /**
     * Current passage. A verseId of -1 means the screen is not on a single verse, which covers
     * both chapter mode and multi-verse mode.
     */
    private int bookId;
    private int chapterId;
    private int verseId;
    /**
     * Sorted ascending in initWidget. When it is non-empty, idsList holds just one "book%chapter"
     * key, and every AnnotationFragment receives this same list instance as an argument.
     */
    private ArrayList<Integer> verseIds = new ArrayList<>();
    /**
     * Bible version used for book names, catalog data and typeface. It starts as the reading Bible
     * id and is written back as the reading id in onDestroy.
     */
    private String backBibleId;
    /**
     * Key of the upper page now selected. Fragments read it through getGoalKey, so it must be set
     * before initWebData builds new content pages.
     */
    private String goalKey = "";
    private Typeface typeface;
    private AnPagerAdapter anPagerAdapter;
    private LinearLayout.LayoutParams params;
    private AnnotationBookAdapter annotationBookAdapter;
    private WebPagerAdapter webPagerAdapter;
    private AnnotationListDao annotationListDao;
    private BibleReadDao bibleReadDao;
    private AnnotationDao annotationDao;
    private HighLightDao highLightDao;
    private Gson gson;
    private boolean isChapterMode = false;
    /**
     * Ordered keys of the upper pager, filled once by initChapter or initVerse (or one key in
     * multi-verse mode). Each key is split on "%" whenever a page is titled.
     */
    private List<String> idsList = new ArrayList<>();
    private ReadSpeedPopWindows popupWindows;
    private TTSChangeMenuDialog ttsChangeMenuDialog;

    /**
     * Opens the screen on one verse, or on the whole chapter when verseId is -1. It uses request
     * code 1033, so onActivityResult of a caller that is itself this activity refreshes the source
     * list.
     */
    public static void start(Activity from, int bookId, int chapterId, int verseId) {
        Intent intent = new Intent(from, AnnotationActivity.class);
        intent.putExtra(bookIdExtra, bookId);
        intent.putExtra(chapterIdExtra, chapterId);
        intent.putExtra(verseIdExtra, verseId);
        from.startActivityForResult(intent, 1033);
    }

    /**
     * Opens the screen on several verses of one chapter. initWidget sorts the list, so callers may
     * pass the verses in any order.
     */
    public static void start(Activity from, int bookId, int chapterId, ArrayList<Integer> verseIds) {
        Intent intent = new Intent(from, AnnotationActivity.class);
        intent.putExtra(bookIdExtra, bookId);
        intent.putExtra(chapterIdExtra, chapterId);
        intent.putIntegerArrayListExtra(verseIdsExtra, verseIds);
        from.startActivityForResult(intent, 1033);
    }

    /**
     * On rotation the display size is read again and doLayoutHor recomputes the default bar
     * position. Any position the user dragged to is replaced until the next drag.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        ori = newConfig.orientation;
        isHor = isCurOriLand(mContext);
        doLayoutHor(isHor);
    }


    private float screenHeight, screenWidth;
    int ori;

    /**
     * Places the bar at half the screen's long side in portrait, or half the short side in
     * landscape, less 10dp. For example, a 1080x2340 portrait screen at density 3 gives 2340/2 -
     * 30 = 1140 px. The upper pager is made 28dp taller than barY so it reaches under the
     * 28dp-high bar.
     */
    private void doLayoutHor(boolean isHor) {
        barY = (isHor ? Math.min(screenHeight, screenWidth) : Math.max(screenHeight, screenWidth)) / 2f - DensityUtil.dip2px(10);

        FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(28));
        annotationPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28) + (int) barY));
        bottomContainer.setLayoutParams(params);
        annotationBar.setLayoutParams(p2);
        annotationBar.setY(barY);
    }

    /**
     * Returns false if the configuration cannot be read, so callers fall back to the portrait
     * layout.
     */
    public boolean isCurOriLand(Context context) {
        try {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @ViewInject(value = R.id.annotation_pager)
    ViewPager annotationPager;
    @ViewInject(value = R.id.annotation_content_pager)
    ViewPager annotationContentPager;
    @ViewInject(value = R.id.point_t)
    View pointT;
    @ViewInject(value = R.id.trans_list)
    RecyclerView transList;
    @ViewInject(value = R.id.annotation_bar)
    FrameLayout annotationBar;
    @ViewInject(value = R.id.annotation_title)
    TextView annotationTitle;
    @ViewInject(value = R.id.move_ann_bar)
    View moveAnnBar;
    @ViewInject(value = R.id.img_annotation_play)
    ImageView img_annotation_play;
    @ViewInject(value = R.id.guide_read)
    TextView guideRead;
    @ViewInject(value = R.id.img_play)
    ImageView img_play;
    @ViewInject(value = R.id.layout_play)
    LinearLayout layout_play;
    @ViewInject(value = R.id.img_arrow)
    ImageView img_arrow;
    @ViewInject(value = R.id.layout_now_bible)
    LinearLayout layout_now_bible;
    @ViewInject(value = R.id.tv_update)
    TextView tv_update;

    @ViewInject(value = R.id.tv_text)
    TextView tv_text;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // Registered here and unregistered in onDestroy, so Event receives main-thread
        // MessageEvents only while the activity exists.
        EventBus.getDefault().register(this);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backBibleId = PersonPre.getReadingBibleId();
        bookId = getIntent().getIntExtra(bookIdExtra, 1);
        chapterId = getIntent().getIntExtra(chapterIdExtra, 1);
        verseId = getIntent().getIntExtra(verseIdExtra, -1);
        // Only the list extra switches on multi-verse mode; a single-verse start leaves verseIds
        // empty.
        if(getIntent().getIntegerArrayListExtra(verseIdsExtra)!=null){
            ArrayList<Integer> list = getIntent().getIntegerArrayListExtra(verseIdsExtra);
            verseIds.addAll(list);
            Collections.sort(verseIds);
        }

        bibleReadDao = new BibleReadDao();
        annotationDao = new AnnotationDao();
        highLightDao = new HighLightDao();
        initTypeface();
        // Both flags are cached now and written back in onActivityResult, because screens opened
        // from here may change these visibility settings.
        cacheVerseChoose = PersonPre.getVersesVisible();
        cacheChapterChoose = PersonPre.getChapterVisible();
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        isHor = isCurOriLand(mContext);
        doLayoutHor(isHor);


        if (!PersonPre.getDark()) annotationPager.setBackgroundColor(PersonPre.getBibleBackColor());
        anPagerAdapter = new AnPagerAdapter(getSupportFragmentManager());
        transList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        annotationBookAdapter = new AnnotationBookAdapter(transList);
        transList.setAdapter(annotationBookAdapter);
        // True whenever no single verse was given, which includes multi-verse mode; the flag only
        // decides between initChapter and initVerse.
        isChapterMode = verseId == -1;
        annotationListDao = new AnnotationListDao();
        // Without any annotation list there is nothing to show. The read id and the cached
        // annotation version are reset to "" and -1, and the activity closes before any pager is
        // set up.
        if (annotationListDao.getAllData() == null || annotationListDao.getAllData().isEmpty()) {
            PersonPre.saveAnntaationReadId("");
            PersonPre.saveBibleAnnotation(-1);
            finish();
            return;
        }
        // The title starts as the book name and gains the chapter name. In multi-verse mode it
        // appends ":" plus TextChangeUtils.resetVerse of the list; in single-verse mode it appends
        // ":" plus the verse number.
        String title = bibleReadDao.getBookName(backBibleId,
                String.valueOf(bookId));
        if (verseId == -1) {
            if (!verseIds.isEmpty()) {
                title = title + " " + getChapterName(String.valueOf(chapterId)) + ":" + TextChangeUtils.resetVerse(verseIds);
                guideRead.setText(getString(R.string.chapter_annotation));
            } else {
                title = title + " " + getChapterName(String.valueOf(chapterId));
                guideRead.setText(getString(R.string.guide_read));
            }
        } else {
            title = title + " " + getChapterName(String.valueOf(chapterId)) + ":" + verseId;
            guideRead.setText(getString(R.string.chapter_annotation));
        }
        annotationTitle.setText(title);

        annotationPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A key such as "43%3%16" splits into book "43", chapter "3" and verse "16". The
                // third part is read only when verseId is not -1, that is only for keys built by
                // initVerse.
                String title = bibleReadDao.getBookName(backBibleId,
                        idsList.get(position).split("%")[0]);
                if (verseId == -1) {
                    title = title + " " + getChapterName(idsList.get(position).split("%")[1]);
                } else {
                    title = title + " " + getChapterName(idsList.get(position).split("%")[1]) + ":" + idsList.get(position).split("%")[2];
                }
                annotationTitle.setText(title);
                // Closes choice state and stops audio in every attached page, including offscreen
                // ones, so nothing from the previous passage keeps running.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof AnnotationFragment) {
                        ((AnnotationFragment)fragment).closeChoice();
                    }
                    if (fragment instanceof AnnotationContentFragment) {
                        ((AnnotationContentFragment)fragment).stopMusic();
                    }
                }
                // hasMoved is still false while initAllData positions the pager for the first
                // time, so that initial jump posts no event. The value packs book and chapter:
                // book 43, chapter 3 gives 43*10000+3 = 430003.
                if (hasMoved) {
                    EventBus.getDefault().post(new MessageEvent("annotation_change", backBibleId,
                            Integer.parseInt(idsList.get(position).split("%")[0]) * 10000
                                    + Integer.parseInt(idsList.get(position).split("%")[1])));
                }
                // goalKey must change before initWebData, because the rebuilt content fragments
                // read it to load the new passage.
                goalKey = idsList.get(position);
                initWebData();
                stopTTS();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Multi-verse mode skips the catalog walk: its single key matches the one initAllData
        // assigns to goalKey.
        if (verseIds.isEmpty()) {
            if (isChapterMode) {
                initChapter();
            } else {
                initVerse();
            }
        }else {
            idsList.add(bookId+"%"+chapterId);
        }
        initMove();
        if (barY > 0) {

            // In picture-in-picture mode the bar is drawn higher. If barY exceeds
            // screenHeight/2+100, that amount is subtracted; otherwise, if it exceeds 200, 100 is
            // subtracted. With barY 1140 and screenHeight 2340, h1 is 1270, so the result is
            // 1140-100 = 1040. Only the layout uses tempY; barY keeps its value.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N&&isInPictureInPictureMode()){
                float h1 = screenHeight/2+100;
                float tempY = barY;
                if(tempY>h1){
                    tempY -= h1 ;
                }else if(tempY>200){
                    tempY -= 100;
                }
                FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(28));
                annotationPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28) + (int) tempY));
                bottomContainer.setLayoutParams(params);
                annotationBar.setLayoutParams(p2);
                annotationBar.setY(tempY);
            }else {
                FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(28));

                annotationPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28) + (int) barY));
                bottomContainer.setLayoutParams(params);
                annotationBar.setLayoutParams(p2);
                annotationBar.setY(barY);
            }
        }
        // idsList must already be filled here, because initAllData sets the adapter and looks up
        // the starting key's index in it.
        initAllData();

        // The source list is loaded 100 ms later through x.task(), then moved onto the UI thread
        // because initTransData touches views and the lower pager.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initTransData();
                    }
                });
            }
        }, 100);
        // Keeps up to three content pages on each side alive, so the fragments held in
        // webFragmentList survive short swipes.
        annotationContentPager.setOffscreenPageLimit(3);
        getBibleAnnotationVersion();

        initDragLayout();
        // A saved bar position overrides the computed default. Zero counts as "nothing saved", so
        // a bar left at the very top falls back to the default.
        float tempBarY = PersonPre.getAnnotationY();
        if (tempBarY != 0) initBarHeight(tempBarY);
        // Creates ttsChangeMenuDialog and popupWindows once; showPlaySet and the speed popup rely
        // on them existing.
        showVoiceDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The speech engine is fetched again on every resume, its speed is reapplied from
        // preferences and its listener reinstalled. The play button is hidden when AI speech
        // cannot be used.
        initSpeaker();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTTS();
    }


    private void initSpeaker() {
        AiSpeakPlanUtil.init(getApplication());
        mSpeechSynthesizer = AiSpeakPlanUtil.getInstance();
        mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(PersonPre.getPlanAiSpeed()));
        if (AiSpeakPlanUtil.aiCanUse()) {
            img_annotation_play.setVisibility(View.VISIBLE);
        } else {
            img_annotation_play.setVisibility(View.GONE);
        }
        mSpeechSynthesizer.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Utterance ids are positions in texts assigned by doAnnotationPlay, so the id
                // indexes back into texts for the subtitle line. aiReadId keeps the last started
                // id so pause can name it, and an index outside texts is silently ignored.
                int posi = Integer.parseInt(utteranceId);
                aiReadId = utteranceId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tv_text.setText(texts.get(posi).getText());
                        }catch (Exception ignored){}
                    }
                });
            }

            @Override
            public void onDone(String s) {

            }

            @Override
            public void onError(String s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Audio in content fragments is stopped before unregistering and restoring the reading
        // Bible id.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof AnnotationContentFragment) {
                ((AnnotationContentFragment)fragment).stopMusic();
            }
        }
        EventBus.getDefault().unregister(this);
        // Writes back the version shown here, so the reading Bible id left in preferences matches
        // what this screen last used.
        PersonPre.saveReadingBibleId(backBibleId);

        // The engine is stopped and released only when it is still speaking; a paused engine is
        // left as is.
        if(mSpeechSynthesizer!=null&&mSpeechSynthesizer.isSpeaking()) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.releaseSpeech();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restores the visibility flags cached in initWidget before acting on any result,
        // whichever screen returned.
        PersonPre.saveVersesVisible(cacheVerseChoose);
        PersonPre.saveChapterVisible(cacheChapterChoose);
        // An empty annotation read id after any returning screen means there is no source to show,
        // so the activity closes at once.
        if (TextUtils.isEmpty(PersonPre.getAnnotationReadId())) {
            finish();
            return;
        }
        // Codes 1016 and 1025 refresh note counts and 1044 refreshes idea counts in each attached
        // AnnotationFragment.
        switch (requestCode) {
            case 1016:
            case 1025:
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment f : fragments) {
                    if (f instanceof AnnotationFragment)
                        ((AnnotationFragment)f).getNoteNum();
                }
                break;
            case 1044:
                List<Fragment> fragments1 = getSupportFragmentManager().getFragments();
                for (Fragment f : fragments1) {
                    if (f instanceof AnnotationFragment)
                        ((AnnotationFragment)f).getIdeaNum();
                }
                break;
            // Codes 2017 (update detail) and 1033 (source manager) reload the source list; result
            // code 2015 then closes this screen too.
            case 2017:
            case 1033:
                initTransData();
                if (resultCode == 2015) {
                    finish();
                }
                break;
            // Code 1034 serves two flows: a catalog opened from the drag panel title
            // (isDragLayoutClick) builds a verse link, and otherwise it navigates the annotation
            // pagers.
            case 1034:
                if (isDragLayoutClick) {
                    isDragLayoutClick = false;
                    try {
                        // The goal version is the picked version when it differs from the reading
                        // Bible, otherwise the reading Bible id; either way ZBCache receives an
                        // id.
                        String vipGoalID = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        if (!PersonPre.getReadingBibleId().equals(vipGoalID)) {
                            ZBCache.setGoalId(vipGoalID);
                        } else {
                            ZBCache.setGoalId(PersonPre.getReadingBibleId());
                        }
                        String arraylist = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> list = new ArrayList<>();
                        BibleLinkEntity entity = new BibleLinkEntity();
                        // With a chosen list, each item becomes a BibleGetContentDto, and its text
                        // is folded into the entity message through Tools.getChooseMsg with the
                        // book name looked up for that item.
                        if (!TextUtils.isEmpty(arraylist)) {
                            final List<CommonChooseDto> arrayRes = Tools.getJson2ArrayList(arraylist, new TypeToken<List<CommonChooseDto>>() {
                            }.getType());

                            for (CommonChooseDto a : arrayRes) {
                                BibleGetContentDto dto = Tools.doChooseDtoToBibleDto(a);
                                String msg = Tools.doChooseDtoToResult(a);
                                String title = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), a.getBid() + "");
                                entity.setMsg(Tools.getChooseMsg(entity.getMsg(), msg, title, a));
                                list.add(dto);
                            }
                        } else {
                            int homeBookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int homeChapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            ArrayList<Integer> homeVerseId = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto dto = new BibleGetContentDto();
                            dto.setB(homeBookId);
                            dto.setC(homeChapterId);
                            // Range builder states: 0 means no open run, 1 means inside a run of
                            // consecutive verses, and 2 marks the last element. A number is
                            // written only when a run opens, closes or the list ends; a single
                            // verse [4] starts in state 2 and yields "4".
                            int state = 0;
                            String remsg = "";
                            Collections.sort(homeVerseId);
                            // Joins consecutive verses into ranges, e.g. "1-3,5"
                            for (int i = 0; i < homeVerseId.size(); i++) {
                                if (i == homeVerseId.size() - 1) state = 2;
                                if (state == 0) {
                                    if (homeVerseId.get(i + 1) == homeVerseId.get(i) + 1) {
                                        remsg += Integer.toString(homeVerseId.get(i));
                                        remsg += "-";
                                        state = 1;
                                    } else {
                                        remsg += Integer.toString(homeVerseId.get(i));
                                        remsg += ",";
                                    }
                                } else if (state == 1) {
                                    if (homeVerseId.get(i + 1) != homeVerseId.get(i) + 1) {
                                        remsg += Integer.toString(homeVerseId.get(i));
                                        remsg += ",";
                                        state = 0;
                                    }
                                } else {
                                    remsg += Integer.toString(homeVerseId.get(i));
                                }
                            }
                            // The verse list is sent as a JSON array. The chapter-only pick [-1]
                            // becomes "0", and then remsg is "-1", so the message still carries it
                            // after ":".
                            String msg = gson.toJson(homeVerseId);

                            dto.setV("[-1]".equals(msg) ? "0" : msg);
                            list.add(dto);
                            String title = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), homeBookId + "");
                            if (TextUtils.isEmpty(remsg)) {
                                entity.setMsg(title + homeChapterId);
                            } else {
                                entity.setMsg(title + homeChapterId + ":" + remsg);
                            }
                        }
                        // The built entity replaces the drag panel contents; exceptions in parsing
                        // the result are only logged, leaving the panel as it was.
                        entity.setDtos(list);
                        showDragLayoutBible(entity);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (data != null) {
                    // A pick whose mode differs from the current one relaunches the activity and
                    // finishes this one. No verses while on a single verse goes to chapter mode;
                    // several verses go to multi-verse mode; one verse while in chapter or
                    // multi-verse mode goes to verse mode. Otherwise the pagers move in place.
                    bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    ArrayList<Integer> verses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    String versionId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    // Uses the same book*10000+chapter encoding as the page listener, tagged with
                    // the picked version id.
                    EventBus.getDefault().post(new MessageEvent("annotation_change", versionId,
                            bookId * 10000 + chapterId));
                    if (verses == null || verses.isEmpty()) {
                        if (verseId != -1) {
                            start(this, bookId, chapterId, -1);
                            finish();
                            return;
                        }
                    } else {
                        if (verses.size() != 1) {
                            start(this, bookId, chapterId, verses);
                            finish();
                            return;
                        }else {
                            if (verseId == -1) {
                                start(this, bookId, chapterId, verses.get(0));
                                finish();
                                return;
                            }
                            // Same single-verse mode: only verseId changes, and the pager jumps to
                            // the new verse key below.
                            verseId = verses.get(0);
                        }
                    }
                    if (verseIds.isEmpty()) {
                        String tempid;
                        if (verseId != -1) {
                            tempid = bookId + "%" + chapterId + "%" + verseId;
                        } else {
                            tempid = bookId + "%" + chapterId;
                        }
                        // When the key is not in idsList, indexOf gives -1, which is handed to
                        // setCurrentItem unchanged.
                        annotationPager.setCurrentItem(idsList.indexOf(tempid));
                    }else {
                        // A chapter pick while in multi-verse mode turns the screen into chapter
                        // mode. verseIds is cleared, all chapter keys are added to idsList, and a
                        // new adapter is set because the page count changed.
                        verseIds.clear();
                        idsList.clear();
                        initChapter();
                        anPagerAdapter = new AnPagerAdapter(getSupportFragmentManager());
                        annotationPager.setAdapter(anPagerAdapter);
                        annotationPager.setCurrentItem(idsList.indexOf(bookId + "%" + chapterId));
                    }
                    // A different version resets typeface and fragment base data. The title is set
                    // to the book name alone until the next page change rebuilds the full title.
                    if (!versionId.equals(backBibleId)) {
                        backBibleId = versionId;
                        initTypeface();
                        List<Fragment> fragmen = getSupportFragmentManager().getFragments();
                        for (Fragment f : fragmen) {
                            if (f instanceof AnnotationFragment)
                                ((AnnotationFragment)f).initBaseData();
                        }
                        String title = bibleReadDao.getBookName(backBibleId,
                                String.valueOf(bookId));
                        annotationTitle.setText(title);
                    }
                } else if (resultCode == 2014 && !PersonPre.getReadingBibleId().equals(backBibleId)) {
                    backBibleId = PersonPre.getReadingBibleId();
                    initTypeface();
                    List<Fragment> fragmen = getSupportFragmentManager().getFragments();
                    for (Fragment f : fragmen) {
                        if (f instanceof AnnotationFragment)
                            ((AnnotationFragment)f).initBaseData();
                    }
                    String title = bibleReadDao.getBookName(backBibleId,
                            idsList.get(annotationPager.getCurrentItem()).split("%")[0]);
                    if (verseId == -1) {
                        title = title + " " + getChapterName(idsList.get(annotationPager.getCurrentItem()).split("%")[1]);
                    } else {
                        title = title + " " + getChapterName(idsList.get(annotationPager.getCurrentItem()).split("%")[1]) + ":" + idsList.get(annotationPager.getCurrentItem()).split("%")[2];
                    }
                    annotationTitle.setText(title);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the search popup first; only a second press leaves the activity.
        if (searchViewShow.getVisibility() == View.VISIBLE) {
            searchViewShow.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Result code 2022 lets the caller react after this screen closes.
     */
    public void finishToLogin() {
        setResult(2022);
        finish();
    }

    /**
     * Sends two independent requests. One fetches the per-source version map for the update
     * banner; the other refreshes the cached list of annotation sources.
     */
    private void getBibleAnnotationVersion() {
        final HttpConnect httpConnect = new HttpConnect(this, false);


        httpConnect.doCallBase(new UserRequestHelper().getBibleAnnotationVersion(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed HTTP status is reported as 500 through httpConnect. A body that fails
                // to parse is swallowed, leaving the previous versionMaps in place.
                if (!response.isSuccessful()) {
                    response.close();
                    httpConnect.onResultFail(500);
                } else {
                    try {
                        String res = response.body().string();
                        // fastjson parses the body into a map of source id to version. upNewBible
                        // then runs on the UI thread because it changes views.
                        versionMaps = (Map) JSON.parse(res);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                upNewBible();
                            }
                        });
                    } catch (Throwable e) {
                    }
                }
            }
        });
        // Without a cached list, the request is sent with version -1 and the stored version is
        // reset to -1, so any server version counts as newer below.
        int ver = PersonPre.getBibleAnnotation();
        String oldData = PersonPre.getllBibleAnnotationList();
        if (TextUtils.isEmpty(oldData)) {
            ver = -1;
            PersonPre.saveBibleAnnotation(-1);
        }
        UserHttpHelper.getInstace(this).findBibleComment(ver, new BaseHttpCallBack<BibleAnnotationResponse>(BibleAnnotationResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, BibleAnnotationResponse data) {
                // The list is stored only when the server version is newer: a cached 5 and server
                // 7 saves version 7 and its items, while server 5 leaves the cache untouched.
                if (data.getData() != null) {
                    int cacheVersion = PersonPre.getBibleAnnotation();
                    int newVersion = data.getData().getVersion();
                    if (newVersion > cacheVersion) {
                        PersonPre.saveBibleAnnotation(newVersion);
                        PersonPre.saveAllBibleAnnotationList(gson.toJson(data.getData().getItem()));
                    }
                }
            }
        });


    }

    Map<String, Integer> versionMaps = new HashMap<>();
    String selectId = "";

    /**
     * Shows the update banner for the selected source when the server map lists a higher version
     * than the downloaded copy. It returns early with no source selected, and when no downloaded
     * entry exists for that source.
     */
    private void upNewBible() {
        if (versionMaps == null) return;
        if (TextUtils.isEmpty(selectId)) return;
        Integer selectVer = versionMaps.get(selectId);
        // A source missing from the server map counts as version 0, so its banner stays hidden.
        if (selectVer == null) selectVer = 0;
        BibleAnnotationDto dto = getSelectVersion(selectId);
        if (dto == null) return;
        long ver = dto.getVersion();
        // Example: server 3 against local 2 shows the banner. Tapping it passes the local dto
        // through MyApp's data map and opens the detail screen with request 2017, whose result
        // reloads the source list.
        if (selectVer > ver) {
            layout_now_bible.setVisibility(View.VISIBLE);
            // Dark-theme styling is applied only in dark mode; light mode keeps the layout's own
            // colours.
            if (PersonPre.getDark()) {
                tv_update.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                tv_update.setBackgroundResource(R.drawable.rect_radius_2__update_white);
                img_arrow.setImageResource(R.drawable.arrow_dark);
            }
            layout_now_bible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApp.getDataM().putData("BibleAnnotationDto", dto);
                    startActivityResult(AnnotationDetailActivity.class, 2017);
                }
            });
        } else {
            layout_now_bible.setVisibility(View.GONE);
        }
    }


    /**
     * Searches the stored downloaded-source JSON for the entry with this id. It returns null when
     * nothing is stored or nothing matches, and upNewBible then does nothing.
     */
    private BibleAnnotationDto getSelectVersion(String id) {
        String oldData = PersonPre.getAnnotationDownList2();
        if (!TextUtils.isEmpty(oldData)) {
            List<BibleAnnotationDto> tempList =
                    Tools.getJson2ArrayList(oldData, new TypeToken<List<BibleAnnotationDto>>() {
                    }.getType());
            if (tempList == null) tempList = new ArrayList<>();
            for (BibleAnnotationDto versionList : tempList) {
                if (versionList.getId().equals(id)) {
                    return versionList;
                }
            }
        }
        return null;
    }

    /**
     * Loads the text font for backBibleId; it is called again whenever backBibleId changes, before
     * fragments are told to refresh.
     */
    private void initTypeface() {
        typeface = null;
        typeface = BibleTTfTools.getTextTTf(backBibleId);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public String getGoalKey() {
        return goalKey;
    }

    public AnnotationDao getAnnotationDao() {
        return annotationDao;
    }

    public AnnotationListDao getAnnotationListDao() {
        return annotationListDao;
    }

    public String getBackBibleId() {
        return backBibleId;
    }

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    public HighLightDao getHighLightDao() {
        return highLightDao;
    }

    /**
     * Returns the field itself, so fragments that hold it see the clear() done when
     * onActivityResult switches to chapter mode.
     */
    public ArrayList<Integer> getVerseIds() {
        return verseIds;
    }

    /**
     * Visibility flags cached in initWidget and written back on every activity result.
     */
    private boolean cacheVerseChoose = false;

    private boolean cacheChapterChoose = false;

    /**
     * Ordered source ids; position i is both item i of transList and page i of the lower pager, so
     * the two stay index-aligned.
     */
    private List<String> annTransList = new ArrayList<>();

    /**
     * Drops repeated ids and keeps the first occurrence of each, so ["a","b","a"] becomes
     * ["a","b"]. Preferences are rewritten only when something was dropped.
     */
    private void removeSame() {
        List<String> temp = new ArrayList<>();
        boolean isRemove = false;
        for (String s : annTransList) {
            if (!temp.contains(s)) {
                temp.add(s);
            } else {
                isRemove = true;
            }
        }
        annTransList.clear();
        annTransList.addAll(temp);
        if (isRemove) {
            PersonPre.saveAnnotationSelectList(gson.toJson(annTransList));
        }
    }

    private void initTransData() {
        annTransList.clear();
        // Missing or malformed JSON leaves the list empty, and the activity is then asked to
        // finish.
        try {
            annTransList.addAll(Arrays.asList(gson.fromJson(PersonPre.getAnnotationSelectList(), String[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (annTransList.isEmpty()) {
            finish();
        }
        removeSame();
        // Logs an analytics event carrying the number of sources as "ts".
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("ts",""+annTransList.size());
        firebaseUtils.doLogEvent("page_home_comment");
        annotationBookAdapter.setData(annTransList);
        annotationBookAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
                // Negative positions from the adapter are ignored before the item is read.
                if (position < 0) {
                    return;
                }
                // Tapping a source selects it, rechecks the update banner, saves it as the read id
                // and moves the lower pager to the same index.
                selectId = annotationBookAdapter.getItem(position);
                upNewBible();
                PersonPre.saveAnntaationReadId(selectId);
                annotationContentPager.setCurrentItem(position);
            }
        });
        // The saved read id wins; if it is empty, the first source is used. initWebData then
        // positions the lower pager from the saved id, not from selectId.
        selectId = PersonPre.getAnnotationReadId();
        if (TextUtils.isEmpty(selectId) && annTransList != null && !annTransList.isEmpty()) {
            selectId = annTransList.get(0);
        }
        upNewBible();
        transList.scrollToPosition(annTransList.indexOf(selectId));
        initWebData();
    }

    /**
     * Lets the upper pager fill the screen and hides both the bar and the lower area; showBottom
     * undoes this.
     */
    public void hideBottom() {
        if (barY > 0) {
            annotationPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bottomContainer.setVisibility(View.GONE);
        annotationBar.setVisibility(View.GONE);
    }

    /**
     * Restores the upper pager height, then reapplies and saves the bar position through
     * initBarHeight.
     */
    public void showBottom() {
        if (barY > 0) {
            annotationPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28) + (int) barY));
        }
        initBarHeight(barY);
        bottomContainer.setVisibility(View.VISIBLE);
        annotationBar.setVisibility(View.VISIBLE);
    }

    //最小0 最大pointT.getY
    private float barY = -1;

    private void initMove() {
        moveAnnBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // barY is the bar's top plus the touch offset inside the handle. While moving, the
                // layout follows only strictly between 0 and pointT's Y. On release, barY is
                // clamped into that range and saved: with pointT at 1800, releasing at 1900 stores
                // 1800.
                barY = annotationBar.getY() + event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (barY > 0 && barY < pointT.getY()) {
                            annotationPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28) + (int) barY));
                            bottomContainer.setLayoutParams(params);
                            annotationBar.setY(barY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        barY = Math.max(0, barY);
                        barY = Math.min(pointT.getY(), barY);
                        initBarHeight(barY);
                        break;
                }
                return true;
            }
        });
        // Touches on the title are also fed to the upper pager, so a swipe on the title turns
        // pages. A press shorter than 200 ms that moved under 10 px on both axes instead opens the
        // classic catalog.
        annotationTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    annotationPager.onTouchEvent(event);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        annotationTitleTouchTime = System.currentTimeMillis();
                        startChapterX = event.getX();
                        startChapterY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        long endtime = System.currentTimeMillis();
                        if (endtime - annotationTitleTouchTime < 200) {
                            float endChapterX = event.getX();
                            float endChapterY = event.getY();
                            if (Math.abs(startChapterX - endChapterX) < 10
                                    && Math.abs(startChapterY - endChapterY) < 10) {
                                HomeCatalogClassicActivity.start(mContext, backBibleId, new BibleNoteDto(), 4);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    private AiSpeakPlanUtil mSpeechSynthesizer = null;

    /**
     * Set by initAllData after the first positioning; the page listener posts "annotation_change"
     * only once this is true.
     */
    private boolean hasMoved = false;
    long annotationTitleTouchTime;
    private boolean isHor = false;
    float startChapterX;
    float startChapterY;

    /**
     * Moves the bar to newH, resizes the upper pager to 28dp more than that, and stores the value
     * so initWidget restores it next time.
     */
    private void initBarHeight(float newH) {
        barY = newH;
        annotationPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28) + (int) barY));
        bottomContainer.setLayoutParams(params);
        annotationBar.setY(barY);
        PersonPre.saveAnnotationY(barY);
    }

    /**
     * Each call builds a new content adapter, which also resets webFragmentList, so the content
     * fragments reload for the current goalKey.
     */
    private void initWebData() {
        webPagerAdapter = new WebPagerAdapter(getSupportFragmentManager());
        annotationContentPager.setAdapter(webPagerAdapter);
        annotationContentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a content page saves its source as the read id, scrolls and redraws
                // the source list, stops fragment audio and records webPosition for playback.
                PersonPre.saveAnntaationReadId(annTransList.get(position));
                transList.scrollToPosition(position);
                annotationBookAdapter.notifyDataSetChanged();
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof AnnotationContentFragment) {
                        ((AnnotationContentFragment)fragment).stopMusic();
                    }
                }
                webPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Both the page and webPosition follow the saved read id; an id absent from annTransList
        // gives -1 from indexOf.
        annotationContentPager.setCurrentItem(annTransList.indexOf(PersonPre.getAnnotationReadId()));
        webPosition = annTransList.indexOf(PersonPre.getAnnotationReadId());
    }

    private void initAllData() {
        // The adapter is set here, after idsList is built, so the page count is final before the
        // starting key is looked up.
        annotationPager.setAdapter(anPagerAdapter);
        String temp;
        // Single-verse and chapter modes jump to their key and make it goalKey. Multi-verse mode
        // has only one page, so only goalKey is set.
        if (verseIds.isEmpty()) {
            if (verseId == -1) {
                temp = bookId + "%" + chapterId;
            } else {
                temp = bookId + "%" + chapterId + "%" + verseId;
            }
            annotationPager.setCurrentItem(idsList.indexOf(temp));
            goalKey = temp;
        }else {
            goalKey = bookId + "%" + chapterId;
        }
        hasMoved = true;
        annotationPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saves the 1-based page number as the read record: page 0 is stored as 1.
                PersonPre.saveReadRecord(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Chapter "0" is shown with the introduction label; any other value is parsed and formatted,
     * so "3" becomes the chapter_name string with 3.
     */
    private String getChapterName(String num) {
        if ("0".equals(num)) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, Integer.parseInt(num));
        }
    }

    /**
     * Builds an AnnotationFragment per key in idsList and hands it the key and the shared verseIds
     * list.
     */
    private class AnPagerAdapter extends FragmentStatePagerAdapter {
        public AnPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            AnnotationFragment fragment = new AnnotationFragment();
            Bundle b = new Bundle();
                b.putString("BIBLE_VIPannotation_id", idsList.get(position));
                b.putIntegerArrayList("BIBLE_VIPannotation_verses", verseIds);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public int getCount() {
            return idsList.size();
        }
    }

    int webPosition;
    Map<Integer, AnnotationContentFragment> webFragmentList;

    /**
     * Creating the adapter replaces webFragmentList. getItem records each fragment by position, so
     * playback and resume look up the page at webPosition in this map.
     */
    private class WebPagerAdapter extends FragmentStatePagerAdapter {
        public WebPagerAdapter(FragmentManager fm) {
            super(fm);
            webFragmentList = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            AnnotationContentFragment fragment = new AnnotationContentFragment();
            Bundle b = new Bundle();
            b.putString("BIBLE_VIPannotation_id", annTransList.get(position));
            fragment.setArguments(b);
            webFragmentList.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return annTransList.size();
        }
    }


    /**
     * Appends one "book%chapter" key per chapter of every book in backBibleId's catalog, in
     * catalog order. Chapter 0 (introduction) is skipped unless intro visibility is on. The list
     * is appended to, not cleared, so callers start from an empty or cleared idsList.
     */
    private void initChapter() {
        List<CatalogBookDto> bookDtoList = new ArrayList<>(bibleReadDao.getHomeCatalogDataList(backBibleId));
        for (int i = 0; i < bookDtoList.size(); i++) {
            CatalogVerseDto[] list = gson.fromJson(bookDtoList.get(i).getChapters(),
                    CatalogVerseDto[].class);
            for (CatalogVerseDto aList : list) {
                if (aList.getId() == 0 && !PersonPre.getIntroVisible()) {
                    continue;
                }
                idsList.add(bookDtoList.get(i).getId() + "%" + aList.getId());
            }
        }
    }

    /**
     * Like initChapter but adds one key per verse, 1 through getVerses(); a chapter reporting 0
     * verses adds no keys.
     */
    private void initVerse() {
        List<CatalogBookDto> bookDtoList = new ArrayList<>(bibleReadDao.getHomeCatalogDataList(backBibleId));
        for (int i = 0; i < bookDtoList.size(); i++) {
            CatalogVerseDto[] list = gson.fromJson(bookDtoList.get(i).getChapters(),
                    CatalogVerseDto[].class);
            for (CatalogVerseDto aList : list) {
                if (aList.getId() == 0 && !PersonPre.getIntroVisible()) {
                    continue;
                }
                for (int v = 1; v <= aList.getVerses(); v++) {
                    idsList.add(bookDtoList.get(i).getId() + "%" + aList.getId() + "%" + v);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // "bible_trans_change" keeps backBibleId unless bibleReadDao.initDbNo returns false for
        // it, in which case it falls back to the reading Bible; fragments reload either way.
        // "typeface_change" reloads the font and tells fragments to apply it.
        switch (messageEvent.getMessage()) {
            case "bible_trans_change":
                if (!bibleReadDao.initDbNo(backBibleId)) {
                    backBibleId = PersonPre.getReadingBibleId();
                    initTypeface();
                }
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof AnnotationFragment)
                        ((AnnotationFragment)fragment).initBaseData();
                }
                break;
            case "typeface_change":
                initTypeface();
                List<Fragment> fragmen = getSupportFragmentManager().getFragments();
                for (Fragment f : fragmen) {
                    if (f instanceof AnnotationFragment)
                        ((AnnotationFragment)f).changeTypeFace();
                }
                break;
        }
    }

    @ViewInject(value = R.id.bottom_container)
    LinearLayout bottomContainer;
    @ViewInject(value = R.id.content)
    RecyclerView content;
    @ViewInject(value = R.id.search_view_show)
    FrameLayout searchViewShow;
    @ViewInject(value = R.id.search_text)
    TextView searchText;
    @ViewInject(value = R.id.search_type)
    TextView searchType;

    /**
     * Fills the search popup with the text and shows the current search engine name; search_bai
     * and search_dictionary later act on the user's selection in that text.
     */
    public void showSearchView(String content) {
        searchText.setText(content);
        searchViewShow.setVisibility(View.VISIBLE);
        searchType.setText(PersonPre.getSearchEngine());
    }

    @Event(value = {R.id.activity_back, R.id.guide_read,
            R.id.close_pop, R.id.search_bai, R.id.search_dictionary, R.id.add_translate, R.id.img_annotation_play, R.id.img_play, R.id.img_play_set, R.id.search_type})
    private void onClick(View view) {
        // Clicks within 500 ms of the previous one are dropped for every button handled here.
        if (Tools.isButtonDubleClick500()) {
            //防止快速点击
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.search_type:
                Log.e("com.biblevip.tag","search11==");
                SearchEngineActivity.start(this);
                break;
            case R.id.add_translate:
                ResourceManageActivity.startF(this, true, 1, 1033);
                FirebaseUtils firebaseUtils2 = new FirebaseUtils(mContext);
                firebaseUtils2.getBundle().putString("from","1");
                firebaseUtils2.doLogEvent("page_source_comm");
                break;
            case R.id.guide_read:
                // guide_read has its own 800 ms guard on top of the shared one, tracked in time.
                if (System.currentTimeMillis() - time < 800) {
                    return;
                }
                time = System.currentTimeMillis();
                // From single-verse or multi-verse mode, this button reopens the same chapter in
                // chapter mode and stops speech before finishing. In chapter mode it opens the
                // guide for the current page's book with 0.
                if (verseId != -1 || !verseIds.isEmpty()) {
                    start(this, bookId, chapterId, -1);
                    if(mSpeechSynthesizer.isSpeaking()) {
                        mSpeechSynthesizer.stop();
                        mSpeechSynthesizer.releaseSpeech();
                    }
                    finish();
                } else {
                    if (idsList.isEmpty()) return;
                    AnnotationGuideActivity.start(this,
                            Integer.parseInt(idsList.get(annotationPager.getCurrentItem()).split("%")[0]), 0);
                }
                break;
            case R.id.close_pop:
                searchViewShow.setVisibility(View.GONE);
                break;
            case R.id.search_bai:
                // Both searches need a selection in searchText; the selected substring is sent to
                // the web search page or the dictionary, otherwise a long-press hint is shown.
                if (searchText.hasSelection()) {
                    String text = this.searchText.getText().toString();
                    text = text.substring(
                            this.searchText.getSelectionStart(),
                            this.searchText.getSelectionEnd()
                    );
                    String url = "https://m.baidu.com/s?word=" + text;
                    PublicWebActivity.start(this, url, true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }

                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    DictionaryListDao dao = DictionaryListDao.getInstance();
                    // An empty short name for the chosen dictionary sends the word to the resource
                    // manager instead of the dictionary search screen.
                    String nameMin = dao.findData(PersonPre.getDictionaryRead()).getNameMin();
                    if(TextUtils.isEmpty(nameMin)) {
                        ResourceManageActivity.startDictionary(this, searchText.getText().toString()
                                .substring(
                                        searchText.getSelectionStart(),
                                        searchText.getSelectionEnd()
                                ));
                    }else {
                        DictionarySearchActivity.start(this, searchText.getText().toString()
                                .substring(
                                        searchText.getSelectionStart(),
                                        searchText.getSelectionEnd()
                                ));
                    }
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.img_annotation_play:
                try {
                    // Any exception while starting playback is reported as unsupported, and the
                    // play panel is hidden with the stopped icon.
                    doAnnotationPlay();
                }catch (Exception e){
                    e.printStackTrace();
                    showTipsId(R.string.not_support_playback);
                    layout_play.setVisibility(View.GONE);
                    img_annotation_play.setImageResource(PersonPre.getDark()?
                            R.drawable.annotation_stop_dark:R.drawable.annotation_stop_light);
                }

                break;
            case R.id.img_play:


                // Toggles pause and resume. Resuming also stops the current content page's own
                // audio, so the two do not play at once.
                if (mSpeechSynthesizer.isSpeaking()) {
                    img_annotation_play.setImageResource(PersonPre.getDark()?
                            R.drawable.annotation_stop_dark:R.drawable.annotation_stop_light);
                    img_play.setSelected(false);
                    mSpeechSynthesizer.pause(aiReadId);
                } else {
                    img_annotation_play.setImageResource(PersonPre.getDark()?
                            R.drawable.annotation_play_dark:R.drawable.annotation_play_light);
                    img_play.setSelected(true);

                    mSpeechSynthesizer.resume();
                    webFragmentList.get(webPosition).stopMusic();
                }
                break;
            case R.id.img_play_set:
                showPlaySet();
                break;

        }
    }

    /**
     * Pauses speech and shows the play-settings dialog with the saved speed; the dialog's dismiss
     * listener resumes speech.
     */
    private void showPlaySet() {
        img_annotation_play.setImageResource(PersonPre.getDark()?
                R.drawable.annotation_stop_dark:R.drawable.annotation_stop_light);
        img_play.setSelected(false);
        mSpeechSynthesizer.pause(aiReadId);
        int annSpeed = PersonPre.getPlanAiSpeed();

        ttsChangeMenuDialog.setSpeed(NumSetUtils.speedText(annSpeed));
        ttsChangeMenuDialog.show();
    }

    private void showVoiceDialog() {
        // All three dialog actions stop speech after a 100 ms delay. Choice 0 first checks that AI
        // speech can be used and offers the system TTS settings if not; choice 1 opens those
        // settings with request 1078.
        ttsChangeMenuDialog = new TTSChangeMenuDialog(this, new TTSChangeMenuDialog.TTSChangeClickListener() {
            @Override
            public void outPlay() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopTTS();
                    }
                }, 100);
            }

            @Override
            public void changeClick(int position) {
                if (position == 0) {

                    boolean c = AiSpeakPlanUtil.aiCanUse();
                    if (!c) {
                        DialogHelper.showEasyDialog(mContext, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                            }
                        });
                        return;
                    }
                }else if (position == 1) {
                    //去使用系统朗读
                    startActivityForResult(new Intent(new Intent("com.android.settings.TTS_SETTINGS")), 1078);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopTTS();
                    }
                }, 100);

            }

            @Override
            public void onClickSpeed() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopTTS();
                    }
                }, 100);

                // Opens the speed popup with the saved speed; choosing a speed saves it, applies
                // it to the engine and sets isSpeedChange.
                int annSpeed = PersonPre.getPlanAiSpeed();
                popupWindows.setSpeed(annSpeed);
                popupWindows.showAtLocation(layout_play, Gravity.BOTTOM, 0, 0);
            }
        });
        ttsChangeMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                layout_play.setVisibility(View.VISIBLE);
                mSpeechSynthesizer.resume();
                img_annotation_play.setImageResource(PersonPre.getDark()?
                        R.drawable.annotation_play_dark:R.drawable.annotation_play_light);
                img_play.setSelected(true);

            }
        });
        popupWindows = new ReadSpeedPopWindows(this);
        popupWindows.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int newSpeed) {
                PersonPre.savePlanAiSpeed(newSpeed);
                mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(newSpeed));
                isSpeedChange = true;
            }
        });
        // When the popup closes after a speed change, the settings dialog reopens 200 ms later and
        // the flag is cleared.
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isSpeedChange) {
                    isSpeedChange = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPlaySet();
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Advances the upper pager by one page; on the last page it does nothing.
     */
    public void toNextPage(){
        if(annotationPager.getCurrentItem() < idsList.size() -1) {
            annotationPager.setCurrentItem(annotationPager.getCurrentItem() + 1);
        }
    }

    long time = 0;
    boolean isSpeedChange = false;

    /**
     * texts holds the queued utterances, whose indexes are their ids. htmlString is the text last
     * queued, used to tell resume from a fresh start; aiReadId is the last utterance started.
     */
    List<SpeechSynthesizeBag> texts = new ArrayList<>();
    String htmlString, aiReadId;

    private void doAnnotationPlay() {
        // The play button toggles the panel. Hiding it pauses speech; showing it stops page audio
        // and either resumes or speaks the current page.
        if (layout_play.getVisibility() == View.VISIBLE) {
            layout_play.setVisibility(View.GONE);
            img_annotation_play.setImageResource(PersonPre.getDark()?
                    R.drawable.annotation_stop_dark:R.drawable.annotation_stop_light);
            img_play.setSelected(false);
            mSpeechSynthesizer.pause(aiReadId);
        } else {
            layout_play.setVisibility(View.VISIBLE);
            img_annotation_play.setImageResource(PersonPre.getDark()?
                    R.drawable.annotation_play_dark:R.drawable.annotation_play_light);
            img_play.setSelected(true);
            AnnotationContentFragment fragment = webFragmentList.get(webPosition);
            fragment.stopMusic();
            // Same text as last queued means speech resumes where it paused instead of being
            // rebuilt.
            if (fragment.getHtmlString().equals(htmlString)) {
                mSpeechSynthesizer.resume();
            } else {
                aiReadId = "";
                texts.clear();
                htmlString = fragment.getHtmlString();
                // Empty text throws, and onClick turns that into the unsupported-playback notice.
                if (TextUtils.isEmpty(htmlString)) throw new NullPointerException("htmlString is null");
                String[] vers = htmlString.split("\n");

                // Each non-empty line becomes one utterance whose id is its index in texts, which
                // the listener's onStart uses to show the subtitle.
                for (String v : vers) {
                    if (TextUtils.isEmpty(v)) {
                        continue;
                    }
                    texts.add(getSpeechSynthesizeBag(v, texts.size() + ""));
                }
                Logger.d("test",gson.toJson(texts));
                // Stops StarrySky music before batch speaking, so only the speech engine plays.
                StarrySky.with().stopMusic();
                if (mSpeechSynthesizer.isSpeaking()) {
                    EventBus.getDefault().post(new MessageEvent("notify", "play"));
                }
                mSpeechSynthesizer.batchSpeak(texts);
            }
        }
    }

    /**
     * For empty text, the spoken text becomes the id's part before "_" plus one when that part is
     * all digits ("3" gives "4"), otherwise the id itself. Non-empty text is kept as given.
     */
    private SpeechSynthesizeBag getSpeechSynthesizeBag(String text, String utteranceId) {

        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        String textStr = "";
        if (TextUtils.isEmpty(text)) {
            if(TextUtils.isDigitsOnly(utteranceId.split("_")[0]))textStr = String.valueOf(Integer.parseInt(utteranceId.split("_")[0]) + 1);
            else textStr = utteranceId;
        }
        speechSynthesizeBag.setText(TextUtils.isEmpty(textStr)?text:textStr);
        speechSynthesizeBag.setUtteranceId(utteranceId);
        return speechSynthesizeBag;
    }

    /**
     * Hides the panel and pauses speech, keeping the queue and htmlString, so the next play
     * resumes.
     */
    public void stopTTS() {
        layout_play.setVisibility(View.GONE);
        img_annotation_play.setImageResource(PersonPre.getDark()?
                R.drawable.annotation_stop_dark:R.drawable.annotation_stop_light);
        if (mSpeechSynthesizer!=null&&mSpeechSynthesizer.isSpeaking()) {
            mSpeechSynthesizer.pause(aiReadId);
            img_play.setSelected(false);
        }
    }

    /**
     * Unlike stopTTS, this stops and releases the engine and clears htmlString, so the next play
     * rebuilds the queue from the page.
     */
    public void stopTTS2(){
        layout_play.setVisibility(View.GONE);
        img_annotation_play.setImageResource(PersonPre.getDark()?
                R.drawable.annotation_stop_dark:R.drawable.annotation_stop_light);
        if (mSpeechSynthesizer!=null&&mSpeechSynthesizer.isSpeaking()) {
            img_play.setSelected(false);
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.releaseSpeech();
            htmlString = "";
        }
    }

    @ViewInject(value = R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(value = R.id.dragLayout)
    DragLayout dragLayout;
    @ViewInject(value = R.id.handle)
    RelativeLayout handle;
    @ViewInject(value = R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    @ViewInject(value = R.id.img_drag_back)
    ImageView img_drag_back;
    @ViewInject(value = R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(value = R.id.tv_drag_close)
    TextView tv_drag_close;
    @ViewInject(value = R.id.layout_fragment)
    FrameLayout layout_fragment;
    /**
     * drag_adapter shows linked verses in content; detailFragment shows dictionary and web results
     * in layout_fragment. isDragLayoutClick marks a catalog opened from the drag title for
     * onActivityResult.
     */
    BibleLinkAdapter drag_adapter;
    DictionaryFragment detailFragment;
    boolean isDragLayoutClick;

    private void initDragLayout() {
        // Makes dragLayout visible for 100 ms, starting 200 ms after setup, and then hides it
        // again.
        dragLayout.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dragLayout.setVisibility(View.GONE);
                    }
                }, 100);
            }
        }, 200);
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_drag_back.setVisibility(View.GONE);
                onDragClose();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int h) {
                // Body height is the given height less 30dp, and the panel then animates open.
                int newH = h - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newH));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onDrag(int topMargin) {
                // Body height follows the drag: for a parent of 2000 px, 30dp of 90 px and a top
                // margin of 500, the body becomes 1910-500 = 1410 px.
                int newH = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = newH - topMargin;
                Logger.d("test", "h:" + h + ",windonHeight:" + newH + ",top:" + topMargin);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {

            }
        });
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        layout_drag_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With verse links showing, the button expands all verses and hides itself. In
                // dictionary view it switches between web search and dictionary results, swapping
                // title and button text.
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    if (detailFragment.isShowWeb()) {
                        String s = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(s);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();
                    } else {
                        String clickText = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(clickText);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }
                }

            }
        });
        detailFragment = new DictionaryFragment();
        // A reported length of 2 closes and empties the panel, 1 shows the back arrow, and any
        // other value hides it.
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int length) {
                if (length == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (length == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWebBack(boolean isShow) {
                if (isShow) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }
        });
        // The dictionary fragment is added once here; later look-ups reuse it through removeAll
        // and setSerMessage.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.layout_fragment, detailFragment);
        fragmentTransaction.commit();

        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow steps back in the web view when it is showing, otherwise to the
                // previous dictionary result.
                if (Tools.isButtonDubleClick500()) return;
                if (detailFragment.isShowWeb()) {
                    detailFragment.onWebViewBack();
                } else {
                    detailFragment.showPrevious();
                }
            }
        });
    }

    public void onDragClose() {
        dragLayout.animateClose();
        dragLayout.setVisibility(View.GONE);
        detailFragment.removeAll();
    }

    public void showDragLayoutBible(BibleLinkEntity entity) {
        // Tapping the title opens the catalog in the user's chosen style (0, 1 or 2) and sets
        // isDragLayoutClick, so the 1034 result rebuilds this panel with the picked passage.
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDragLayoutClick = true;
                int style = PersonPre.getHomeCatalogStyle();
                switch (style) {
                    case 0:
                        HomeCatalogClassicActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        layout_fragment.setVisibility(View.GONE);
        drag_adapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), entity.getDtos());
        // Links inside the shown verses open again in this same panel, as verses or as dictionary
        // words.
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onBodyClick(BibleReadEntity bibleReadEntity, String remsg) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity bibleReadEntity, String remsg) {

            }

            @Override
            public void onLinkClick(BibleLinkEntity linkEntity) {
                showDragLayoutBible(linkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity entity) {
                showDragLayoutWords(entity);
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));

        String tempText = entity.getMsg();
        // "{{}}" markers are removed, and titles longer than 19 characters are cut to 19 plus
        // "...".
        tempText = tempText.replace("{{}}", "");
        if (tempText.length() > 19) {
            tv_drag_title.setText(tempText.substring(0, 19) + "...");
        } else {
            tv_drag_title.setText(tempText);
        }
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }

    public void showDragLayoutWords(UnderlineEntity entity) {
        detailFragment.removeAll();
        // Tapping the title opens the search engine picker when it shows the engine name,
        // otherwise the dictionary resources; either way the panel closes.
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.start(mContext);
                } else {
                    ResourceManageActivity.start(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });
        File res = new File(DownloadUtils.downDictionary
                + "/"
                + PersonPre.getDictionaryRead() + ".db");
        // No chosen dictionary, or a chosen one whose database file is missing, shows a download
        // prompt. For a missing file, the choice is cleared before opening resources. Only with
        // the file present is the word shown in detailFragment.
        if (TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });
        } else if (!res.exists()) {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });
        } else {
            dragLayout.setVisibility(View.VISIBLE);
            tv_drag_show_all.setText(PersonPre.getSearchEngine());
            String title = "";
            try {
                // A failed lookup of the dictionary name leaves the title empty while the word is
                // still searched.
                title = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_drag_title.setText(title);
            content.setVisibility(View.GONE);
            layout_fragment.setVisibility(View.VISIBLE);
            detailFragment.setSerMessage(entity.getBody());
        }
    }
}
