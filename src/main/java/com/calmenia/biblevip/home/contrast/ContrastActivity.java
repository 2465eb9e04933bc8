/*
 * Shows several downloaded Bible versions side by side and reads their verses aloud. There is one
 * ViewPager page per chapter of the version that has the most chapters. The activity holds the
 * shared state that each ContrastFragment page reads back through getters: the chosen version set,
 * a summary for each version, each version's voice setting stored as "aid%speed", and the current
 * verse selection. Play-all works as a loop: a fragment reports the page's verses, playNowAll
 * plays one, and the completion callbacks of StarrySky or the speech engine move
 * allPlayingPosition forward until the list ends. Changes to versions, voices or playback are
 * pushed to the pages by walking the fragment manager. A drag panel at the bottom shows linked
 * verses or dictionary results.
 */
package com.calmenia.biblevip.home.contrast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.adapter.EditionSelectAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AiSpeakPlanUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.OfflineResource;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_contrast)
public class ContrastActivity extends BaseBibleActivity {

    @ViewInject(value = R.id.search_text)
    TextView searchText;
    @ViewInject(value = R.id.bible_list)
    RecyclerView bibleList;
    @ViewInject(value = R.id.contrast_container)
    LinearLayout contrastContainer;
    @ViewInject(value = R.id.reading_name)
    TextView readingName;
    @ViewInject(value = R.id.reading_speed)
    TextView readingSpeed;
    @ViewInject(value = R.id.contrast_read)
    ImageView contrastRead;
    @ViewInject(value = R.id.contrast_read_info)
    LinearLayout contrastReadInfo;
    @ViewInject(value = R.id.contrast_pager)
    ViewPager contrastPager;
    @ViewInject(value = R.id.contrast_title)
    TextView contrastTitle;
    @ViewInject(value = R.id.play_all_icon)
    ImageView playAllIcon;
    @ViewInject(value = R.id.play_all_text)
    TextView playAllText;
    @ViewInject(value = R.id.search_view_show)
    FrameLayout searchViewShow;
    @ViewInject(value = R.id.search_type)
    TextView searchType;
    @ViewInject(value = R.id.dragLayout)
    DragLayout dragLayout;
    /**
     * Font of the reading version. It is looked up once in initWidget and handed to the pages
     * through getTypefaceMap.
     */
    Typeface typeface;
    private Gson gson;
    private EditionSelectAdapter editionSelectAdapter;
    private ContrastPagerAdapter contrastPagerAdapter;
    /**
     * Ids of the versions chosen for comparison. The LinkedHashSet keeps insertion order and drops
     * duplicates. It is replaced with the persisted set in initWidget and after the version
     * chooser returns, and the edition click handler never lets it drop below one entry.
     */
    private Set<String> contrasts = new LinkedHashSet<>();
    /**
     * Summary for each chosen version id, filled from bibleReadDao. The language, the encryption
     * flag, the chapter count and the has-intro flag used throughout this class all come from
     * these entries.
     */
    private Map<String, BibleSumDto> contrastSum;
    /**
     * Colour strings for each version, restored from the stored JSON map in initContrast.
     * getContrastColor creates the map lazily, so callers never receive null.
     */
    private Map<String, String> contrastColor;
    /**
     * Voice setting for each version, stored as "aid%speed". A digits-only aid means
     * text-to-speech; any other aid is a key into contrastVoiceData for streamed audio. New
     * entries default to speed 75, so "abc%75" splits on "%" into voice "abc" and speed 75. The
     * speed part is always parsed with Integer.parseInt.
     */
    private Map<String, String> contrastVoice;

    private BibleReadDao bibleReadDao;//阅读
    private HighLightDao highLightDao;//高亮
    private BibleBeatsDao bibleBeatsDao;

    /**
     * Downloaded versions as returned by BibleTranslateDataTools, with duplicate ids removed by
     * changeCommonData. It is the data of the horizontal edition list.
     */
    private List<BibleV2ItemDto> loadedList = new ArrayList<>();//已下载
    /**
     * Every voice entry, from the cache file or the server. It is sorted by VerseVoiceDto's
     * natural order, so filtering it by version keeps that order.
     */
    private List<VerseVoiceDto> voiceAllList = new ArrayList<>();//全部发音
    /**
     * Pager positions are positions in this version's chapter list. Every conversion between a
     * pager index and book/chapter through bibleReadDao therefore uses this id.
     */
    private String mostChapterId;//章节最多的版本
    /**
     * Chapter count of mostChapterId. getAllChapterNum derives the page count from it.
     */
    private int allChapters;//最多的章数
    /**
     * Voice entries keyed by aid and rebuilt by initVoice. Non-TTS voices are looked up here for
     * the audio index, the summary flag and the excluded books.
     */
    private	Map<String, VerseVoiceDto> contrastVoiceData;
    /**
     * Version whose voice the open voice dialog edits. It is set just before the dialog is shown
     * and read whenever a voice or a speed is saved.
     */
    private String insideId;//当前选中的版本ID
    /**
     * Gson type for the String-to-String JSON maps kept in preferences.
     */
    private Type changeType = new TypeToken<Map<String, String>>() {
    }.getType();

    /**
     * Book and chapter of the page in view. changeContrast uses its bid and cid to find the same
     * chapter again after the pager is rebuilt for another version.
     */
    private VersesDto readingData;//记录当前滑动的位置信息
    /**
     * Selected verses as "hid&bid&cid&id" keys from getVerseGoalId. updateSelect keeps all of them
     * within one book and chapter.
     */
    private ArrayList<String> selectIds = new ArrayList<>();

    /**
     * Set when play-all starts on this screen. While it is false, the player and speech callbacks
     * ignore their events, so playback started elsewhere does not drive these pages.
     */
    private boolean hasInPlayed = false;
    private OnPlayerEventListener onPlayerEventListener;
    private AiSpeakPlanUtil mSpeechSynthesizer = null;
    /**
     * Remaining repeats for loop playback. playAiLoop and changeSingleToLoop set it to 4 and each
     * completion takes one away, so a looped verse is heard five times in total.
     */
    private int loopTime = 0;
    /**
     * Pager page to open. -1 means none was passed, and initWidget then derives the page from the
     * reading record.
     */
    private int startPosition = -1;
    /**
     * Verse to start at, read from the verse extra. -1 means none; fragments read it through
     * getStartVerse.
     */
    private int startVerse = -1;
    private int startItem = -1;
    /**
     * Intent extra keys shared by the start methods and initWidget.
     */
    private static String verseStartExtra = "startVerseExtra";
    private static String itemStartExtra = "itemVerseExtra";
    /**
     * Id of the utterance the speech engine last started.
     */
    private String cacheReadId;
    /**
     * When true, the next StarrySky stop event is swallowed once and the flag is cleared, so that
     * one stop does not reset the pages' playing state.
     */
    private boolean firstStopOut = false;//第一次停止任务
    /**
     * Guards onPageSelected against the call made while the pager is first set up.
     */
    private boolean hasScroll = false;
    /**
     * Loop mode for a single verse. The speech path replays cacheAiText. The StarrySky path also
     * counts down when the player's own repeat mode loops.
     */
    private boolean isLoop = false;
    private String cacheAiText = "";
    private VoiceChangePopupWindows voiceChoosePop;
    private ReadSpeedPopWindows popupWindows;
    /**
     * Speed part of the voice being edited. It is parsed from contrastVoice when the dialog opens,
     * changed by the speed popup, and written back together with the selected aid.
     */
    private int nowSpeed = -1;
    /**
     * True when opening the voice dialog paused a running play-all. Closing the dialog without a
     * change then resumes that playback.
     */
    private boolean isDialogPause = false;
    /**
     * Marks that the voice dialog was dismissed only to open the speed popup. The voice dialog's
     * dismiss listener returns early while it is set; the speed popup's dismiss listener clears it
     * and reopens the voice dialog.
     */
    private boolean hasShowSpeed = false;
    /**
     * Version of the verse last shown in the playing bar by showContrastInfo. Outside play-all,
     * the settings button edits this version's voice.
     */
    private String cacheId;
    /**
     * True after the speed popup saved a new speed. Closing the voice dialog then restarts the
     * current verse so the new speed is heard.
     */
    private boolean hasChangeSpeed = false;
    /**
     * Verses of the current page queued for play-all. An empty list means no play-all is running;
     * most handlers test this to choose between single-verse and play-all behaviour.
     */
    private List<VersesDto> pageAllVerse = new ArrayList<>();
    /**
     * Page on which play-all started; -1 when none is running.
     */
    private int cachePlayingPage = -1;//听全部时所在的页
    /**
     * Index into pageAllVerse of the verse now playing; -1 when idle.
     */
    private int allPlayingPosition = -1;//听全部时正在播放的位置
    private boolean isBold;
    /**
     * Height passed to the voice dialog. It is computed from the screen size in initWidget and
     * again on rotation.
     */
    private int totalHeight;
    /**
     * Cleared only when the activity relaunches itself for a single chosen verse. onDestroy then
     * skips stopping audio, releasing speech and removing the player listener.
     */
    boolean isChangeMl = true;

    /**
     * Builds the "&"-joined verse key from version, book, chapter and verse id; ("v", 1, 3, 16)
     * gives "v&1&3&16". updateSelect relies on this field order when it splits keys.
     */
    public String getVerseGoalId(String v_id, int b_id, int c_id, int b_v_id) {
        return v_id + "&" + b_id + "&" + c_id + "&" + b_v_id;
    }

    /**
     * Same key as above taken from a VersesDto: hid, bid, cid and verse id, in that order.
     */
    public String getVerseGoalId(VersesDto dto) {
        return dto.getHid() + "&" + dto.getBid() + "&" + dto.getCid() + "&" + dto.getId();
    }

    /**
     * Creates the map on first use, so a page asking before initWidget still gets an empty map
     * rather than null.
     */
    public Map<String, String> getContrastColor() {
        if (contrastColor == null) {
            contrastColor = new HashMap<>();
        }
        return contrastColor;
    }

    /**
     * Lazy accessor like getContrastColor. updateContrastVoice and the play code use the field
     * directly instead of this getter.
     */
    public Map<String, String> getContrastVoice() {
        if (contrastVoice == null) {
            contrastVoice = new HashMap<>();
        }
        return contrastVoice;
    }

    /**
     * Stores one version's "aid%speed" and writes the whole map to preferences as JSON, so the
     * choice survives a restart. It uses the field directly, so it relies on initWidget having
     * created the map.
     */
    public void updateContrastVoice(String hid, String contrastVoice) {
        this.contrastVoice.put(hid, contrastVoice);
        PersonPre.saveContrastVoiceMap(gson.toJson(this.contrastVoice));
    }

    /**
     * Returns the chosen ids in the order of the downloaded list rather than the order of
     * selection. Ids still chosen but no longer downloaded are left out.
     */
    public List<String> getSortContrast() {
        List<String> versions = new ArrayList<>();
        for (int i = 0; i < loadedList.size(); i++) {
            if (contrasts.contains(loadedList.get(i).getId())) {
                versions.add(loadedList.get(i).getId());
            }
        }
        return versions;
    }

    /**
     * Starts this screen with request code 1076 and only the verse extra. initWidget reads that
     * extra as startVerse, and the page then comes from the current reading record.
     */
    public static void start(Activity mContext, int position) {
        Intent intent = new Intent(mContext, ContrastActivity.class);
        intent.putExtra(verseStartExtra, position);
        mContext.startActivityForResult(intent, 1076);
    }

    /**
     * Also passes item, which initWidget reads as startPosition, the page to open.
     * onActivityResult uses this overload to reopen on a chapter and verse chosen in the catalog.
     */
    public static void start(Activity mContext, int item, int position) {
        Intent intent = new Intent(mContext, ContrastActivity.class);
        intent.putExtra(itemStartExtra, item);
        intent.putExtra(verseStartExtra, position);
        mContext.startActivityForResult(intent, 1076);
    }

    /**
     * Fragment-based launch. The result, under code 1076, goes to that fragment.
     */
    public static void start(Fragment mContext, int position) {
        Intent intent = new Intent(mContext.getContext(), ContrastActivity.class);
        intent.putExtra(verseStartExtra, position);
        mContext.startActivityForResult(intent, 1076);
    }

    int ori;

    /**
     * Rotation with the config change handled here: recomputes the dialog height and rebuilds the
     * voice dialog, because the old popup was sized for the previous orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ori = newConfig.orientation;
        voiceChoosePop.dismiss();
        // Integer division happens before the multiply. Landscape takes three fifths of the
        // shorter side, e.g. 1080 / 5 * 3 = 648 px. Portrait takes three quarters of the longer
        // side, e.g. 2400 / 4 * 3 = 1800 px.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        // Replaces voiceChoosePop with a new popup and listener. Flags such as hasShowSpeed and
        // isDialogPause carry over unchanged.
        showVoiceDialog();
    }

    /**
     * Sets up data access and maps, loads the chosen versions, finds the start page, registers the
     * StarrySky listener, loads voices, builds the pager and wires the edition list. The order
     * matters: initContrast must fill contrastSum before getMostSum reads it, or the screen closes
     * with an error tip. hasScroll is forced true only after the first setCurrentItem.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();
        bibleBeatsDao = new BibleBeatsDao();
        contrastSum = new HashMap<>();
        contrastColor = new HashMap<>();
        contrastVoice = new HashMap<>();
        contrastVoiceData = new HashMap<>();
        readingData = new VersesDto();

        // Replaces the empty set with the persisted list. If that list is empty, initContrast
        // fills it with every downloaded version.
        contrasts = PersonPre.getContrastList();
        isBold = PersonPre.isTextBold();
        // The verse extra becomes startVerse and the item extra becomes startPosition. Both stay
        // -1 when the launcher passed nothing.
        startVerse = getIntent().getIntExtra(verseStartExtra, -1);
        startPosition = getIntent().getIntExtra(itemStartExtra, -1);
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
        searchType.setText(PersonPre.getSearchEngine());
        // Same height rule as onConfigurationChanged, applied to the orientation at launch.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }

        // In dark mode the pager keeps its layout background; otherwise it takes the user's Bible
        // background colour.
        if (!PersonPre.getDark()) {
            contrastPager.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        bibleList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        editionSelectAdapter = new EditionSelectAdapter(bibleList);
        editionSelectAdapter.setContrastSelect(true);
        bibleList.setAdapter(editionSelectAdapter);

        // Must come before the position lookups below, which read contrastSum through getMostSum.
        initContrast();
        // hasInt is true when the version with the most chapters has intro chapters and intros are
        // hidden. getMostSum also fills mostChapterId here when it is not yet a key of
        // contrastSum. The same test is repeated wherever a position crosses between the pager and
        // bibleReadDao.
        boolean hasInt = getMostSum().getHasSum() == 1 && !PersonPre.getIntroVisible();
        // Book and chapter come from the reading record of the reading version, passed through the
        // intro adjustment.
        int book = bibleReadDao.getBookId(PersonPre.getReadingBibleId(), NumSetUtils.getBeforeNum(hasInt, PersonPre.getReadRecord()));
        int chapter = bibleReadDao.getChapterId(PersonPre.getReadingBibleId(), NumSetUtils.getBeforeNum(hasInt, PersonPre.getReadRecord()));

        // Without a page extra (or with 0), the page is the position of that book and chapter in
        // mostChapterId's list.
        if (startPosition <= 0) {
            startPosition = bibleReadDao.getPosition(mostChapterId, book, chapter);
        }
        // readingData feeds the title now and lets changeContrast find the same chapter later.
        readingData = bibleReadDao.getPositionData(mostChapterId, NumSetUtils.getLastNum(hasInt, startPosition));
        contrastTitle.setText(String.format("%s %s", readingData.getBn(), changeChapter(readingData.getCid())));

        // Recomputes the version with the most chapters from bibleReadDao counts. allChapters
        // starts at 0, so the first version with any chapters wins, and a later one replaces it
        // only with strictly more chapters; ties keep the earlier one in set order.
        for (String key : contrasts) {
            int allNum = bibleReadDao.getChapterNum(key);
            if (allChapters < allNum) {
                mostChapterId = key;
                allChapters = allNum;
            }
        }

        // Drops any listener left under the same tag before adding a new one, so reopening the
        // screen does not stack callbacks.
        StarrySky.with().removePlayerEventListener("ContrastActivity");
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {
            @Override
            public void onPlayerStart() {
                super.onPlayerStart();
                // Keeps the two engines from sounding together: streamed audio is paused as soon
                // as it starts if the speech engine is still talking.
                if (mSpeechSynthesizer.isSpeaking()) {
                    StarrySky.with().pauseMusic();
                }
            }

            @Override
            public void onPlayerStop() {
                // Stops are ignored until this screen has started playback.
                if (!isHasInPlayed()) {
                    return;
                }
                // Consumes the one-shot skip requested through setFirstStopOut.
                if (isFirstStopOut()) {
                    firstStopOut = false;
                    return;
                }
                // getFragments also returns the dictionary fragment, hence the instanceof check.
                // Each ContrastFragment is told the current page index.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ContrastFragment) {
                        ((ContrastFragment) fragment).stopSingle(contrastPager.getCurrentItem());
                    }
                }
                playAllIcon.setSelected(false);
                playAllText.setText(getString(R.string.play));
            }

            @Override
            public void onPlayCompletion(SongInfo songInfo) {
                if (!isHasInPlayed()) {
                    return;
                }
                // With no play-all queue, the finished item was a single verse. In loop mode (this
                // screen's flag or the player's repeat mode) it counts loopTime down and stops
                // after the last repeat; otherwise it hides the playing bar and tells the pages
                // the single play ended.
                if (pageAllVerse.isEmpty()) {
                    if (isLoop || StarrySky.with().getRepeatMode().isLoop()) {
                        if (loopTime > 0) {
                            loopTime--;
                        } else {
                            StarrySky.with().stopMusic();
                            contrastReadInfo.setVisibility(View.GONE);
                            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                if (fragment instanceof ContrastFragment) {
                                    ((ContrastFragment) fragment).stopLoopOut(contrastPager.getCurrentItem());
                                }
                            }
                        }
                    } else {
                        contrastReadInfo.setVisibility(View.GONE);
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof ContrastFragment) {
                                ((ContrastFragment) fragment).stopSingle(contrastPager.getCurrentItem());
                            }
                        }
                    }
                } else {
                    // In play-all, finishing the last verse resets the queue and shows the
                    // read-over tip; any other index moves by one and plays on. With 12 queued
                    // verses, index 11 ends the run and index 5 moves to 6.
                    if (allPlayingPosition == pageAllVerse.size() - 1) {
                        allPlayingPosition = -1;
                        pageAllVerse.clear();
                        contrastReadInfo.setVisibility(View.GONE);
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof ContrastFragment) {
                                ((ContrastFragment) fragment).endAllRead(contrastPager.getCurrentItem());
                            }
                        }
                        playAllIcon.setSelected(false);
                        playAllText.setText(getString(R.string.play));
                        showTipsText(getString(R.string.read_over));
                    } else {
                        allPlayingPosition++;
                        playNowAll();
                    }
                }
            }


        }, "ContrastActivity");

        // getAllVerseVoice fills voiceAllList, contrastVoiceData and default voices. initSpeaker
        // creates mSpeechSynthesizer, which the listener above dereferences in onPlayerStart.
        getAllVerseVoice();
        initSpeaker();
        // FragmentStatePagerAdapter builds ContrastFragment pages on demand; each page reads its
        // shared data back from this activity.
        contrastPagerAdapter = new ContrastPagerAdapter(getSupportFragmentManager());
        contrastPager.setAdapter(contrastPagerAdapter);
        contrastPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // The first call during setup is skipped through hasScroll. After that, a page change
            // reloads readingData, updates the title, ends play-all and loop playback, clears the
            // selection and refreshes every page.
            @Override
            public void onPageSelected(int i) {
                //因为初始化viewpager会刷新一次，没意义
                if (!hasScroll) {
                    hasScroll = true;
                    return;
                }
                boolean hasInt = getMostSum().getHasSum() == 1 && !PersonPre.getIntroVisible();
                readingData = bibleReadDao.getPositionData(mostChapterId, NumSetUtils.getLastNum(hasInt, i));
                // Tells listeners which chapter is in view, packed as bid * 10000 + cid: book 43,
                // chapter 3 gives 430003.
                EventBus.getDefault().post(new MessageEvent("annotation_change", PersonPre.getReadingBibleId(), readingData.getBid() * 10000 + readingData.getCid()));
                contrastTitle.setText(String.format("%s %s", readingData.getBn(), changeChapter(readingData.getCid())));

                // Play-all state is reset before the pages are told, so setInAllPosition receives
                // -1 for the new page.
                allPlayingPosition = -1;
                cachePlayingPage = -1;
                pageAllVerse.clear();
                // The engines are stopped only when this screen started them.
                if (isHasInPlayed()) {
                    StarrySky.with().stopMusic();
                    mSpeechSynthesizer.stop();
                    stopLoop();
                }
                clearSelect();
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ContrastFragment) {
                        ContrastFragment contrastFragment = (ContrastFragment) fragment;
                        contrastFragment.setInAllPosition(allPlayingPosition, contrastPager.getCurrentItem());
                        contrastFragment.upUi();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Tapping a version toggles it in contrasts, refusing to remove the last one. It then
        // persists the set, rebuilds contrastSum and calls changeContrast to rebuild or refresh
        // the pages. Outside play-all only the page's single-verse audio is stopped; a running
        // play-all is stopped completely and the pages are redrawn, since its queue may hold
        // verses of a removed version.
        editionSelectAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (contrasts.contains(editionSelectAdapter.getItem(position).getId())) {
                    //若只剩一个，拦截
                    if (contrasts.size() == 1) {
                        return;
                    }
                    // Removing an id is allowed only while at least two remain, so the pages
                    // always have a version to show.
                    contrasts.remove(editionSelectAdapter.getItem(position).getId());
                } else {
                    contrasts.add(editionSelectAdapter.getItem(position).getId());
                }

                PersonPre.saveContrastList(contrasts);
                editionSelectAdapter.notifyItemChanged(position);

                // Only versions with a summary are put back. initContrast, by contrast, stores
                // whatever getBibleSum returns.
                contrastSum.clear();
                for (String key : contrasts) {
                    if (bibleReadDao.getBibleSum(key) != null) {
                        contrastSum.put(key, bibleReadDao.getBibleSum(key));
                    }
                }
                changeContrast();
                if (pageAllVerse.isEmpty()) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof ContrastFragment) {
                            ((ContrastFragment) fragment).stopPageVoice(contrastPager.getCurrentItem());
                        }
                    }
                } else {
                    StarrySky.with().stopMusic();
                    mSpeechSynthesizer.stop();
                    stopAllPlay();
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof ContrastFragment) {
                            ((ContrastFragment) fragment).notifyAllData();
                        }
                    }
                }
            }
        });

        // setCurrentItem may report onPageSelected while hasScroll is still false; that call is
        // consumed there. hasScroll is then forced true so later page changes are handled.
        contrastPager.setCurrentItem(startPosition);
        hasScroll = true;
        // initPop must run before the voice dialog is used, because the dialog's speed action
        // reads popupWindows.
        initPop();
        showVoiceDialog();
        // Builds the bottom drag panel used for linked verses and dictionary lookups.
        initDragLayout();
    }
    // 滑动界面事件
    @ViewInject(value = R.id.tv_drag_close)
    TextView tv_drag_close;//关闭界面
    @ViewInject(value = R.id.tv_drag_title)
    TextView tv_drag_title;//弹出窗标题
    @ViewInject(value = R.id.tv_drag_show_all)
    TextView tv_drag_show_all;//弹出窗内的 显示全文
    @ViewInject(value = R.id.content)
    RecyclerView content;
    /**
     * Adapter for linked verses in the drag panel. showDragLayoutBible replaces it on every call.
     */
    BibleLinkAdapter drag_adapter;
    @ViewInject(value = R.id.img_drag_back)
    ImageView img_drag_back;
    @ViewInject(value = R.id.handle)
    RelativeLayout handle;
    @ViewInject(value = R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(value = R.id.layout_body_bg)
    LinearLayout layout_body_bg;
    @ViewInject(value = R.id.layout_fragment)
    FrameLayout layout_fragment;
    /**
     * Dictionary view inside the drag panel. It is added to layout_fragment once, and
     * showDragLayoutWords reuses it.
     */
    DictionaryFragment detailFragment;//碎片

    /**
     * Set when the panel title opens a catalog. onActivityResult for 1034 then treats the result
     * as a link to show in the panel instead of a page jump, and clears the flag.
     */
    boolean isDragLayoutClick;//点击了章节跳转目录

    /**
     * Prepares the drag panel: background colour, starting body height, a brief initial show,
     * close and back buttons, drag resizing, the show-all toggle and the dictionary fragment.
     */
    private void initDragLayout() {
        Drawable background = new ColorDrawable(PersonPre.getBibleBackColor());
        background.setBounds( new Rect(20,20,20,20));
       layout_body_bg.setBackground(background);
        // The body starts at 380 dp; the drag callbacks below resize it as the handle moves.
        layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        // Makes the panel visible 200 ms after setup and hides it again 100 ms later, so it is
        // shown once before any content is put in it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.VISIBLE);
               new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       dragLayout.setVisibility(View.GONE);
                    }
                },100);
            }
        },200);

        // Close hides the back arrow, then closes and clears the panel through onDragClose.
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_drag_back.setVisibility(View.GONE);
                onDragClose();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onDrag(int top) {
                // The body fills the space from the dragged top down to 30 dp above the parent's
                // bottom. With a 2000 px parent, 30 dp = 90 px and top 600, the body gets 2000 -
                // 90 - 600 = 1310 px.
                int max = dragLayout.getParentHeight()-DensityUtil.dip2px(30);
                int h = max - top;
                Logger.d("test","h:"+h+",windonHeight:"+max+",top:"+top);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,h));
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }

            // On first layout the body takes the full window height minus 30 dp, and the panel
            // then animates open.
            @Override
            public void initLayout(int windonHeight) {
                int h = windonHeight-DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,h));
                dragLayout.animateOpen();
                Logger.d("test","initLayout");
            }
        });
        // The empty listeners make the handle and body clickable, so taps on them are consumed
        // there instead of reaching views behind the panel.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layout_drag_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The button has two roles. When the verse list is showing, it expands the linked verses
        // to full text and hides itself. When the dictionary is showing, it toggles detailFragment
        // between its web view and its previous view.
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                }else{
                    // The title and the button swap labels on each toggle. The search engine name
                    // sits on the title while the web view shows and on the button otherwise, so
                    // the old title text is not lost.
                    if(detailFragment.isShowWeb()){
                        String str = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(str);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();
                    }else{
                        String str = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(str);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }

                }
            }
        });

       // onShowBack(2) closes and clears the panel, 1 shows the back arrow, and any other value
       // hides it. onWebBack shows the arrow only when going back lands on the dictionary list.
       detailFragment = new DictionaryFragment();
       detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int number) {
                if (number == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (number == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

           @Override
           public void onWebBack(boolean isDictionary) {
               if(isDictionary){//返回词典列表
                   img_drag_back.setVisibility(View.VISIBLE);
               }else{
                   img_drag_back.setVisibility(View.GONE);
               }
           }
       });
        // The fragment is added a single time here. Later calls only change its content and the
        // visibility of layout_fragment.
        FragmentTransaction foTransaction = getSupportFragmentManager().beginTransaction();
        foTransaction.add(R.id.layout_fragment, detailFragment);
        foTransaction.commit();
        // The back arrow first steps back inside the web view when it is showing, otherwise inside
        // the dictionary. Taps within 500 ms of the last one are dropped.
        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                if(detailFragment.isShowWeb()){
                    detailFragment.onWebViewBack();
                }else{
                    detailFragment.showPrevious();
                }
            }
        });
    }

    /**
     * Closes the panel with its animation, hides it at once and clears the dictionary fragment's
     * content.
     */
    public void onDragClose() {
        dragLayout.animateClose();
        dragLayout.setVisibility(View.GONE);
        detailFragment.removeAll();
    }

    /**
     * Initialises the shared speech engine and registers its progress listener. onDone drives
     * text-to-speech playback the same way onPlayCompletion drives streamed audio.
     */
    private void initSpeaker() {
        AiSpeakPlanUtil.init(this.getApplication());
        mSpeechSynthesizer = AiSpeakPlanUtil.getInstance();
        mSpeechSynthesizer.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Remembers the utterance id so the current utterance can be tracked.
                cacheReadId = utteranceId;
            }

            @Override
            public void onDone(String utteranceId) {
                // Completion events are ignored until this screen has started playback.
                if (!isHasInPlayed()) {
                    return;
                }

                // In play-all, the last verse ends the run with the read-over tip; otherwise the
                // index moves on and the next verse plays.
                if (!pageAllVerse.isEmpty()) {
                    // onDone may arrive off the main thread, so the queue and the views are
                    // handled in a Runnable posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pageAllVerse.isEmpty()) {
                                return;
                            }
                            if (allPlayingPosition == pageAllVerse.size() - 1) {
                                allPlayingPosition = -1;
                                pageAllVerse.clear();
                                contrastReadInfo.setVisibility(View.GONE);
                                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                    if (fragment instanceof ContrastFragment) {
                                        ((ContrastFragment) fragment).endAllRead(contrastPager.getCurrentItem());
                                    }
                                }
                                playAllIcon.setSelected(false);
                                playAllText.setText(getString(R.string.play));
                                showTipsText(getString(R.string.read_over));
                            } else {
                                allPlayingPosition++;
                                playNowAll();
                            }
                        }
                    });
                } else {
                    // In loop mode the same text is spoken again until loopTime reaches 0. At 0
                    // loop mode ends and the pages are told the loop finished.
                    if (isLoop) {
                        if (loopTime > 0) {
                            loopTime--;
                            mSpeechSynthesizer.speakSingleOnlyText(cacheAiText);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoop();
                                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                        if (fragment instanceof ContrastFragment) {
                                            ((ContrastFragment) fragment).stopLoopOut(contrastPager.getCurrentItem());
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // Without loop or play-all, the single verse is done: the playing bar is
                        // hidden and the pages are told on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contrastReadInfo.setVisibility(View.GONE);
                                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                    if (fragment instanceof ContrastFragment) {
                                        ((ContrastFragment) fragment).stopSingle(contrastPager.getCurrentItem());
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String utteranceId) {
            }

        });
    }

    /**
     * Stops speech only and hides the playing bar; streamed audio is not touched.
     */
    public void stopAi() {
        mSpeechSynthesizer.stop();
        contrastReadInfo.setVisibility(View.GONE);
    }

    /**
     * Returns the summary of mostChapterId. If that id is missing from contrastSum, it picks again
     * the version with the largest chapter count there. With no summaries at all it shows an error
     * tip, finishes the activity and returns an empty BibleSumDto, so callers can still read
     * fields.
     */
    private BibleSumDto getMostSum() {
        if (contrastSum.containsKey(mostChapterId)) {
            return contrastSum.get(mostChapterId);
        } else {
            if (contrastSum.isEmpty()) {
                showTipsText("数据出错，请重新打开对照");
                finish();
                return new BibleSumDto();
            }
            //取章数最多的版本
            int maxChapterNum = 0;
            // The strictly-greater test keeps the first of equal chapter counts in HashMap
            // iteration order.
            for (String key : contrastSum.keySet()) {
                if (contrastSum.get(key).getChapterNum() > maxChapterNum) {
                    mostChapterId = key;
                    maxChapterNum = contrastSum.get(key).getChapterNum();
                }
            }
            return contrastSum.get(mostChapterId);
        }
    }

    /**
     * Stops streamed audio first so only one engine sounds, sets the speech rate from num and
     * speaks the text.
     */
    public void playAiSingle(String content, String type, float num) {
        if (StarrySky.with().isPlaying()) {
            StarrySky.with().stopMusic();
        }
        mSpeechSynthesizer.changeAiSpeed(num);
        mSpeechSynthesizer.speakSingleOnlyText(content);//播放
    }

    /**
     * Leaves loop mode and hides the playing bar. The speech engine itself is not stopped here.
     */
    public void stopLoop() {
        isLoop = false;
        cacheAiText = "";
        contrastReadInfo.setVisibility(View.GONE);
    }

    /**
     * Speaks once, then arms loop mode. onDone replays cacheAiText while loopTime counts 4, 3, 2,
     * 1 down to 0, which gives five plays.
     */
    public void playAiLoop(String content, String type, float num) {
        playAiSingle(content, type, num);
        isLoop = true;
        cacheAiText = content;
        loopTime = 4;
    }

    /**
     * Returns null when constructing OfflineResource throws IOException, so callers must handle a
     * null result.
     */
    private OfflineResource createOfflineResource(String voiceType) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(this, voiceType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return offlineResource;
    }

    /**
     * Chapter id 0 stands for the introduction. Any other id fills R.string.chapter_name, so 3
     * gives that string with 3 in it.
     */
    public String changeChapter(int chapterId) {
        //版本标题说明  第 几 章
        String chapter = "";
        if (chapterId == 0) {
            chapter = getString(R.string.introduce);
        } else {
            chapter = getString(R.string.chapter_name, chapterId);
        }
        return chapter;
    }

    /**
     * Shows or hides the version comparison container; the pages call these.
     */
    public void showContrast() {
        contrastContainer.setVisibility(View.VISIBLE);
    }

    public void hideContrast() {
        contrastContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens the search bar with the verse text. The search and dictionary buttons act on the part
     * the user selects in searchText.
     */
    public void showSearchView(String text) {
        searchViewShow.setVisibility(View.VISIBLE);
        searchText.setText(text);
    }

    /**
     * Redraws the pages only when something was selected, so page changes without a selection skip
     * the refresh.
     */
    private void clearSelect() {
        if (!selectIds.isEmpty()) {
            selectIds.clear();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ContrastFragment) {
                    ((ContrastFragment) fragment).notifyAllData();
                }
            }
        }
    }

    /**
     * Empties the selection without redrawing. Callers redraw themselves, as changeContrast does
     * through initPageData.
     */
    public void clearAllSelect() {
        selectIds.clear();
    }

    //vhid,bid,cid,id
    public void updateSelect(VersesDto dto) {
        // Toggles one verse key. If the first stored key, split on "&", has a different book
        // (index 1) or chapter (index 2) than dto, the old selection is dropped first, so a
        // selection never spans chapters. Holding "v&1&3&5" and tapping a verse of book 1, chapter
        // 4 leaves only the new key. Parse failures are swallowed and the toggle still happens.
        try {
            if (!selectIds.isEmpty()) {
                if (!selectIds.get(0).split("&")[1].equals(String.valueOf(dto.getBid())) || !selectIds.get(0).split("&")[2].equals(String.valueOf(dto.getCid()))) {
                    selectIds.clear();
                }
            }
        } catch (Exception e) {

        }

        if (selectIds.contains(getVerseGoalId(dto))) {
            selectIds.remove(getVerseGoalId(dto));
        } else {
            selectIds.add(getVerseGoalId(dto));
        }
    }

    /**
     * Steps one page back; page 0 is the lower bound.
     */
    public void toFront() {
        if (contrastPager.getCurrentItem() == 0) {
            return;
        }
        contrastPager.setCurrentItem(contrastPager.getCurrentItem() - 1);
    }

    /**
     * Steps one page forward. The last page is getAllChapterNum() - 1, which matches the adapter's
     * count.
     */
    public void toNext() {
        if (contrastPager.getCurrentItem() == getAllChapterNum() - 1) {
            return;
        }

        contrastPager.setCurrentItem(contrastPager.getCurrentItem() + 1);
    }


    /**
     * Removes repeated ids from loadedList and keeps the first occurrence of each. The cleaned
     * list is saved back to preferences only if something was removed.
     */
    private void changeCommonData(){
        List<String> ids = new ArrayList<>();
        List<Integer> index = new ArrayList<>();
        // Indices of later duplicates are collected: for ids [a, b, a, a] the list is [2, 3].
        for(int i = 0;i<loadedList.size();i++){
            if(!ids.contains(loadedList.get(i).getId())){
                ids.add(loadedList.get(i).getId());
            }else{
                index.add(i);
            }
        }
        if(!index.isEmpty()) {
            // Indices are removed from the highest down, [3, 2], so each removal does not shift
            // the indices still waiting to be removed.
            Collections.reverse(index);
            for (int i = 0; i < index.size(); i++) {
                loadedList.remove(index.get(i).intValue());
            }
            //重新保存去重后的已下载列表
            PersonPre.saveAlreadyDown(gson.toJson(loadedList));
        }
    }

    /**
     * Loads the downloaded versions, fixes the chosen set against them, fills the edition list,
     * restores colours and rebuilds contrastSum. On first use every downloaded version is chosen.
     * Errors are printed and the screen keeps whatever was loaded before the failure.
     */
    private void initContrast() {
        try {
            loadedList.clear();
            BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
            loadedList = bibleTranslateDataTools.getDownList();
            if (loadedList == null) {
                loadedList = new ArrayList<>();
            }
            changeCommonData();
            //首次使用需默认全选，所有的操作都在此基础上进行
            boolean isInit = false;
            // An empty saved set counts as first use, and every downloaded id is added to it
            // below.
            if (contrasts.isEmpty()) {
                isInit = true;
            }
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < loadedList.size(); i++) {
                if (isInit) {
                    contrasts.add(loadedList.get(i).getId());
                }
                ids.add(loadedList.get(i).getId());
            }

            if (!isInit) {
                //选中的已下载
                boolean remove = false;
                // Any chosen id missing from the downloaded list triggers a prune. The removal
                // loop runs over a copy, so removing from contrasts while iterating does not
                // throw.
                for (String code : contrasts) {

                    if (!ids.contains(code)) {
                        remove = true;
                    }
                }
                if (remove) {
                    for (String code : new LinkedHashSet<>(contrasts)) {
                        if (!ids.contains(code)) {
                            contrasts.remove(code);
                        }
                    }

                    PersonPre.saveContrastList(contrasts);
                }

            } else {
                PersonPre.saveContrastList(contrasts);
            }

            editionSelectAdapter.setData(loadedList);
            contrastSum.clear();
            // Stored colours are merged into the map without clearing it first, so entries already
            // in memory are kept unless the JSON overrides them.
            if (!TextUtils.isEmpty(PersonPre.getContrastColorMap())) {
                contrastColor.putAll(gson.fromJson(PersonPre.getContrastColorMap(), changeType));
            }

            // Whatever getBibleSum returns is stored for each id. getMostSum and others test with
            // containsKey, not for null values.
            for (String key : contrasts) {
                contrastSum.put(key, bibleReadDao.getBibleSum(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs an analytics event with the number of downloaded versions (ts) and chosen versions
        // (cts).
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("ts", "" + loadedList.size());
        firebaseUtils.getBundle().putString("cts", "" + PersonPre.getContrastList().size());
        firebaseUtils.doLogEvent("page_home_contrast");
    }

    /**
     * Loads the voice list, first from the local cache and then from the server when a newer list
     * version exists. Both paths sort the list, rebuild contrastVoiceData and give chosen versions
     * a default voice.
     */
    private void getAllVerseVoice() {
        // A version of -1 means no usable cache. The cache is read only when a version is stored
        // and the JSON file exists. A missing file or unreadable JSON resets the version to -1 and
        // deletes the file, so the request below sends -1.
        if (PersonPre.getVerseVoiceListVersion() != -1) {
            File file = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!file.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1);
            } else {
                //拿缓存
                String json = FileUtil.readTxtFile(file);
                try {

                    voiceAllList.clear();
                    voiceAllList.addAll(Arrays.asList(gson.fromJson(json, VerseVoiceDto[].class)));
                    Collections.sort(voiceAllList);
                    initVoice(voiceAllList);
                } catch (Exception e) {
                    PersonPre.saveVerseVoiceListVersion(-1);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    e.printStackTrace();
                }
            }
            //全部发音未设置的设置默认发音
            if (!voiceAllList.isEmpty()) {
                for (String key : contrasts) {
                    if (!contrastVoice.containsKey(key)) {
                        if (getTopVerseVoice(key) != null) {
                            updateContrastVoice(key, getTopVerseVoice(key) + "%75");
                        }
                    }
                }
            }
        }

        // Asks the server with the stored list version; progress display is switched off for this
        // call.
        UserHttpHelper.getInstace(this).audioVerseItem(PersonPre.getVerseVoiceListVersion(), new BaseHttpCallBack<VerseVoiceResponse>(VerseVoiceResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, VerseVoiceResponse result) {
                if (result.getData() != null) {
                    // Only a strictly newer version replaces the cache. The stored version is
                    // raised, the old file is deleted and the new list written, then the in-memory
                    // lists, the defaults and the pages are refreshed.
                    if (result.getData().getVersion() > PersonPre.getVerseVoiceListVersion()) {
                        PersonPre.saveVerseVoiceListVersion(result.getData().getVersion());
                        //删除旧文件
                        File fileToDel = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                        if (fileToDel.exists()) {
                            DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                        }
                        FileUtil.saveLargeTxt(gson.toJson(result.getData().getItem()), "/verse_voice_data_save.json");
                        voiceAllList.clear();
                        voiceAllList.addAll(result.getData().getItem());
                        Collections.sort(voiceAllList);
                        initVoice(result.getData().getItem());
                        if (!voiceAllList.isEmpty()) {
                            for (String key : contrasts) {
                                if (!contrastVoice.containsKey(key)) {
                                    if (getTopVerseVoice(key) != null) {
                                        updateContrastVoice(key, getTopVerseVoice(key) + "%75");
                                    }
                                }
                            }
                        }
                        //拉完数据刷新页面
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof ContrastFragment) {
                                ((ContrastFragment) fragment).notifyAllData();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Collects the voices whose tid equals id. "bible_cuvs_simple" also takes the voices of
     * "bible_cuv_simple", since the two share audio. Sorting again gives the same order as
     * voiceAllList.
     */
    public List<VerseVoiceDto> getBibleVoice(String id) {
        List<VerseVoiceDto> tid = new ArrayList<>();
        for (VerseVoiceDto dto : voiceAllList) {
            if (dto.getTid().equals(id)) {
                tid.add(dto);
            } else {
                if ("bible_cuvs_simple".equals(id) && dto.getTid().equals("bible_cuv_simple")) {
                    tid.add(dto);
                }
            }
        }

        Collections.sort(tid);
        return tid;
    }

    /**
     * Returns the first voice aid for the version. With no voices, it returns "3" when the
     * version's language passes JudgeUtils.isInLanguage; that digits-only aid is treated as
     * text-to-speech everywhere else. Otherwise it returns null.
     */
    public String getTopVerseVoice(String id) {
        List<VerseVoiceDto> dtos = getBibleVoice(id);
        if (dtos.isEmpty()) {
            if (contrastSum.containsKey(id)) {
                //判断是否是中英文
                if (JudgeUtils.isInLanguage(contrastSum.get(id).getLanguage())) {
                    return "3";
                }
            }
            return null;
        } else {
            return dtos.get(0).getAid();
        }
    }

    /**
     * Rebuilds the aid lookup from the given list. A later entry with the same aid replaces an
     * earlier one. Defaults are then applied and the pages refreshed.
     */
    private void initVoice(List<VerseVoiceDto> items) {
        contrastVoiceData.clear();
        for (VerseVoiceDto dto : items) {
            contrastVoiceData.put(dto.getAid(), dto);
        }
        initContrastVoice();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContrastFragment) {
                ((ContrastFragment) fragment).notifyAllData();
            }
        }
    }

    /**
     * Runs only when the in-memory map is empty. With nothing stored, each chosen version gets its
     * top voice at speed 75. With a stored JSON map, that map is loaded into memory, once per
     * chosen id, with the same result each time. The merged map is then saved back.
     */
    private void initContrastVoice() {
        if (contrastVoice.isEmpty()) {//内存中判空
            for (String key : contrasts) {
                String contrastVoiceMap = PersonPre.getContrastVoiceMap();
                if (TextUtils.isEmpty(contrastVoiceMap)) {
                    String verseVoice = getTopVerseVoice(key);
                    if (verseVoice != null) {
                        updateContrastVoice(key, verseVoice + "%75");
                        contrastVoice.put(key, verseVoice + "%75");
                    }
                } else {
                    Type sSize = new TypeToken<Map<String, String>>() {
                    }.getType();
                    contrastVoice.putAll(gson.fromJson(contrastVoiceMap, sSize));
                }
            }
            PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoice));
        }
    }

    /**
     * Builds a spoken heading from bookName plus a chapter part. English versions get "
     * introduction " or " chapter" + c_id, so c_id 3 gives bookName + " chapter3 ". Other versions
     * get a Chinese intro word or a Chinese chapter phrase, with a different counter word when
     * b_id is 19. The version must have an entry in contrastSum.
     */
    public String aiBookStart(String vhid, String bookName, int b_id, int c_id) {
        String chapter = "";
        if (contrastSum.get(vhid).getLanguage().equals("English")) {
            if (c_id == 0) {
                chapter = " introduction ";
            } else {
                chapter = " chapter" + String.valueOf(c_id) + " ";
            }
        } else {
            if (b_id == 19) {
                if (c_id == 0) {
                    chapter = "简介";
                } else {
                    chapter = "第" + String.valueOf(c_id) + "篇  ";
                }
            } else {
                if (c_id == 0) {
                    chapter = "简介";
                } else {
                    chapter = "第" + String.valueOf(c_id) + "章  ";
                }
            }
        }

        return bookName + chapter;
    }

    /**
     * Shows the playing bar for a single verse: the voice name (or the text-to-speech label for a
     * digits-only aid) and the version name with the speed text.
     */
    public void showContrastInfo(String aid, VersesDto dto) {
        cacheId = dto.getHid();
        contrastReadInfo.setVisibility(View.VISIBLE);
        try {
            // aid is expected as "voice%speed". An aid without "%" makes index 1 throw; the catch
            // then leaves the name set while the speed text and the selected state stay unchanged.
            if (TextUtils.isDigitsOnly(aid.split("%")[0])) {
                readingName.setText(getString(R.string.tts_read));
            } else {
                readingName.setText(getAname(dto.getHid(), aid.split("%")[0]));
            }
            readingSpeed.setText(String.format("%s %s", dto.getHnm(), NumSetUtils.speedText(Integer.parseInt(aid.split("%")[1]))));
            contrastRead.setSelected(true);//不是选中就是正在播放
        } catch (Exception e) {

        }
    }

    /**
     * Finds the display name of a voice by version and aid. When several entries match, the last
     * one wins; with no match the result is an empty string.
     */
    private String getAname(String tid, String aid) {
        String name = "";
        for (VerseVoiceDto dto : voiceAllList) {
            if (dto.getTid().equals(tid)) {
                if (dto.getAid().equals(aid)) {
                    name = dto.getAnamem();
                }
            }
        }
        return name;
    }

    /**
     * Tells whether a version's chosen voice can read a given chapter. It is false when the
     * version has no voice. Text-to-speech voices need a usable engine and a summary for the
     * version, and versions whose language fails JudgeUtils.isInLanguage cannot read intro
     * chapters. Streamed voices need a known voice entry, summary support when c_id is 0, and a
     * book that getNbooks does not list. Any parse error returns false.
     */
    public boolean judgeVoiceCanPlay(String vhid, int c_id, int b_id) {
        if (!contrastVoice.containsKey(vhid)) {
            return false;
        } else {
            try {
                String aid = contrastVoice.get(vhid);
                if (TextUtils.isDigitsOnly(aid.split("%")[0])) {
                    //TTS
                    if (!AiSpeakPlanUtil.aiCanUse()) {
                        return false;
                    }
                    if (contrastSum == null) {
                        return false;
                    }
                    if (contrastSum.isEmpty()) {
                        return false;
                    }
                    if (contrastSum.get(vhid) == null) {
                        return false;
                    }
                    //引擎可以使用不代表有通用包可以播放
                    if (!JudgeUtils.isInLanguage(contrastSum.get(vhid).getLanguage())) {
                        if (c_id == 0) {
                            return false;
                        }
                    }
                } else {
                    // Streamed voices are looked up by the aid part before "%". An aid missing
                    // from contrastVoiceData means the voice list has not loaded it.
                    VerseVoiceDto dto = contrastVoiceData.get(aid.split("%")[0]);
                    if (dto == null) {
                        return false;
                    }
                    if (dto.getHasSummary() == 0 && c_id == 0) {
                        return false;
                    }
                    // Books listed in getNbooks are refused for this voice.
                    if (dto.getNbooks().contains(b_id)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

    }

    /**
     * Click handler bound by xUtils for the toolbar, search bar, playing bar and play-all buttons.
     * Most branches depend on whether pageAllVerse is empty, that is, whether play-all is running.
     */
    @Event(value = {R.id.contrast_more, R.id.activity_back, R.id.search_bai
            , R.id.search_dictionary, R.id.close_pop, R.id.contrast_read
            , R.id.contrast_set, R.id.contrast_info_close, R.id.play_all_contrast
            , R.id.contrast_title, R.id.search_view_show, R.id.search_type})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_type:
                SearchEngineActivity.start(this);
                break;
            case R.id.search_view_show:
                return;
            case R.id.contrast_more:
                // Before opening the version chooser, this ends any playback the screen started
                // and resets play-all, then refreshes the pages. The chooser's result arrives as
                // request 1072.
                if(hasInPlayed) {
                    try {
                        if (StarrySky.with().isPlaying()) {
                            StarrySky.with().stopMusic();
                        }
                        mSpeechSynthesizer.stop();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    setHasInPlayed(false);
                    playAllIcon.setSelected(false);
                    playAllText.setText(getString(R.string.play));
                    pageAllVerse.clear();
                    contrastReadInfo.setVisibility(View.GONE);
                }

                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ContrastFragment) {
                        ((ContrastFragment) fragment).notifyAllData();
                    }
                }
                startActivityResult(ContrastTranslateChooseActivity.class, 1072);
                new FirebaseUtils(mContext).doLogEvent("page_home_contrast_more");
                break;
            case R.id.contrast_title:
                // The contrast flag is set before the catalog opens and is reset in onDestroy. The
                // catalog is opened for mostChapterId, the version whose chapters the pages
                // follow.
                AppConstants.isContras = true;
                HomeCatalogClassicActivity.start(this, mostChapterId, false, 6);
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.close_pop:
                searchViewShow.setVisibility(View.GONE);
                break;
            case R.id.search_bai:
                // Only the selected part of searchText is searched. Without a selection the user
                // is asked to long-press first.
                if (searchText.hasSelection()) {
                    PublicWebActivity.start(this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd())), true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    // With no stored book abbreviation JSON, a tip is shown and the dictionary
                    // resource screen opens. Otherwise the search opens only when the current
                    // dictionary has a short name; if it has none, the resource screen opens
                    // instead.
                    if (TextUtils.isEmpty(PersonPre.getBibleBookJson())) {
                        //没有下载书的简写表
                        showTipsText(getString(R.string.please_download_the_dictionary_first));
                        ResourceManageActivity.startDictionary(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    } else {
                        try {
                            if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                                DictionarySearchActivity.start(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                            } else {
                                ResourceManageActivity.startDictionary(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.contrast_read:
                // Pause and resume toggle. Outside play-all, the engine is picked from the player
                // state: StarrySky if it is playing or paused, otherwise text-to-speech. In
                // play-all, the current verse's aid decides, and a digits-only aid means
                // text-to-speech.
                if (pageAllVerse.isEmpty()) {
                    if (contrastRead.isSelected()) {
                        if (StarrySky.with().isPlaying()) {
                            StarrySky.with().pauseMusic();
                        } else {
                            mSpeechSynthesizer.pauseText();
                        }
                        contrastRead.setSelected(false);
                    } else {
                        if (StarrySky.with().isPaused()) {
                            StarrySky.with().restoreMusic();
                        } else {
                            mSpeechSynthesizer.resumeText();
                        }
                        contrastRead.setSelected(true);
                    }
                } else {
                    // In play-all, allPlayingPosition must point into pageAllVerse and the verse's
                    // version must have a voice entry, or this line throws.
                    String aid = contrastVoice.get(pageAllVerse.get(allPlayingPosition).getHid()).split("%")[0];
                    if (contrastRead.isSelected()) {
                        playAllIcon.setSelected(false);
                        playAllText.setText(getString(R.string.play));
                        if (TextUtils.isDigitsOnly(aid)) {
                            mSpeechSynthesizer.pauseText();
                        } else {
                            StarrySky.with().pauseMusic();
                        }
                        contrastRead.setSelected(false);
                    } else {
                        playAllIcon.setSelected(true);
                        playAllText.setText(getString(R.string.pause));
                        if (TextUtils.isDigitsOnly(aid)) {
                            mSpeechSynthesizer.resumeText();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                        contrastRead.setSelected(true);
                        contrastReadInfo.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.play_all_contrast:
                // Marks playback as started here, so the player and speech callbacks start acting
                // on their events.
                setHasInPlayed(true);
                // With no queue, plan_to_stop is posted on EventBus and the pages are asked for
                // their verses. The list comes back through getPageAllVerse, which starts playing.
                // With a queue, the button toggles pause and resume like contrast_read.
                if (pageAllVerse.isEmpty()) {
                    EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                    playAllNoticePage();
                } else {
                    String aid = contrastVoice.get(pageAllVerse.get(allPlayingPosition).getHid()).split("%")[0];
                    if (contrastRead.isSelected()) {
                        playAllIcon.setSelected(false);
                        playAllText.setText(getString(R.string.play));
                        contrastRead.setSelected(false);
                        if (TextUtils.isDigitsOnly(aid)) {
                            mSpeechSynthesizer.pauseText();
                        } else {
                            StarrySky.with().pauseMusic();
                        }

                    } else {
                        playAllIcon.setSelected(true);
                        playAllText.setText(getString(R.string.pause));
                       contrastRead.setSelected(true);
                        if (TextUtils.isDigitsOnly(aid)) {
                            mSpeechSynthesizer.resumeText();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                        contrastReadInfo.setVisibility(View.VISIBLE);
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle().putString("target", "3");
                        firebaseUtils.doLogEvent("page_home_contrast_paly");


                    }

                }
                break;
            case R.id.contrast_info_close:
                contrastReadInfo.setVisibility(View.GONE);
                break;
            case R.id.contrast_set:
                // Opens the voice dialog for one version: cacheId outside play-all, or the playing
                // verse's version in play-all.
                if (pageAllVerse.isEmpty()) {
                    if (!TextUtils.isEmpty(cacheId)) {
                        List<VerseVoiceDto> items = new ArrayList<>(getBibleVoice(cacheId));
                        //判断是否是中英文
                        if (JudgeUtils.isInLanguage(contrastSum.get(cacheId).getLanguage())) {
                            //需考虑奇数情况
                            if (items.size() % 2 == 1) {
                                // For text-to-speech languages the list is padded to an even
                                // length, and two text-to-speech rows are then added, likely so
                                // they fill one row of the dialog. With 3 voices the list becomes
                                // 4 and then 6, with the text-to-speech rows at 4 and 5.
                                items.add(new VerseVoiceDto());
                            }
                            // The two rows differ only in hasSummary, 0 and 1. changeClick uses it
                            // to send row 1 to the system settings.
                            for (int i = 0; i < 2; i++) {
                                VerseVoiceDto dto = new VerseVoiceDto();
                                dto.setHasSummary(i);
                                dto.setAname(getString(R.string.alto_play));
                                items.add(dto);
                            }
                        }
                        if (items.isEmpty()) {
                            //此版本没有发音
                            showTipsText(getString(R.string.this_bible_has_no_audio));
                            return;
                        }
                        // The speed part of the stored setting seeds nowSpeed, which the dialog
                        // shows and later saves.
                        nowSpeed = Integer.parseInt(contrastVoice.get(cacheId).split("%")[1]);
                        voiceChoosePop.setSpeed(NumSetUtils.speedText(nowSpeed));
                        voiceChoosePop.setData(items);
                        // A digits-only aid preselects the text-to-speech row; otherwise the row
                        // with that aid is preselected.
                        if (TextUtils.isDigitsOnly(contrastVoice.get(cacheId).split("%")[0])) {
                            voiceChoosePop.setAiSelect();
                        } else {
                            voiceChoosePop.setIdSelect(contrastVoice.get(cacheId).split("%")[0]);
                        }
                        insideId = cacheId;
                        voiceChoosePop.showVoice(view, Gravity.BOTTOM, 0, 0,totalHeight);
                        // If play-all is running, it is paused while the dialog is open, and
                        // isDialogPause makes closing the dialog resume it.
                        if (playAllIcon.isSelected() && !pageAllVerse.isEmpty()) {
                            String aid = contrastVoice.get(pageAllVerse.get(allPlayingPosition).getHid()).split("%")[0];
                            playAllIcon.setSelected(false);
                            playAllText.setText(getString(R.string.play));
                            contrastRead.setSelected(false);
                            if (TextUtils.isDigitsOnly(aid)) {
                                mSpeechSynthesizer.pauseText();
                            } else {
                                StarrySky.with().pauseMusic();
                            }
                            isDialogPause = true;
                        }
                    }
                } else {
                    List<VerseVoiceDto> items = new ArrayList<>(getBibleVoice(pageAllVerse.get(allPlayingPosition).getHid()));
                    //判断是否是中英文
                    if (JudgeUtils.isInLanguage(contrastSum.get(pageAllVerse.get(allPlayingPosition).getHid()).getLanguage())) {
                        //需考虑奇数情况
                        if (items.size() % 2 == 1) {
                            items.add(new VerseVoiceDto());
                        }
                        for (int i = 0; i < 2; i++) {
                            VerseVoiceDto dto = new VerseVoiceDto();
                            dto.setHasSummary(i);
                            dto.setAname(getString(R.string.alto_play));
                            items.add(dto);
                        }
                    }
                    if (items.isEmpty()) {
                        //此版本没有发音
                        showTipsText(getString(R.string.this_bible_has_no_audio));
                        return;
                    }
                    nowSpeed = Integer.parseInt(contrastVoice.get(pageAllVerse.get(allPlayingPosition).getHid()).split("%")[1]);
                    voiceChoosePop.setSpeed(NumSetUtils.speedText(nowSpeed));
                    voiceChoosePop.setData(items);
                    if (TextUtils.isDigitsOnly(contrastVoice.get(pageAllVerse.get(allPlayingPosition).getHid()).split("%")[0])) {
                        voiceChoosePop.setAiSelect();
                    } else {
                        voiceChoosePop.setIdSelect(contrastVoice.get(pageAllVerse.get(allPlayingPosition).getHid()).split("%")[0]);
                    }
                    insideId = pageAllVerse.get(allPlayingPosition).getHid();
                    voiceChoosePop.showVoice(view, Gravity.BOTTOM, 0, 0,totalHeight);
                    if (playAllIcon.isSelected()) {
                        String aid = contrastVoice.get(pageAllVerse.get(allPlayingPosition).getHid()).split("%")[0];
                        playAllIcon.setSelected(false);
                        playAllText.setText(getString(R.string.play));
                        contrastRead.setSelected(false);
                       if (TextUtils.isDigitsOnly(aid)) {
                            mSpeechSynthesizer.pauseText();
                        } else {
                            StarrySky.with().pauseMusic();
                        }
                        isDialogPause = true;
                    }
                }
                break;

        }
    }

    /**
     * Creates the voice popup with speed shown and loop hidden. Action 0 picks a voice, 1 does
     * nothing, 2 opens the speed popup, and 3 is the cancel or complete button. Every accepted
     * change is saved to contrastVoice and preferences.
     */
    private void showVoiceDialog() {
        voiceChoosePop = new VoiceChangePopupWindows(this);
        voiceChoosePop.showSpeed(true);
        voiceChoosePop.showLoop(false);
        voiceChoosePop.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int position, int action) {
                switch (action) {
                    case 0:
                        //改变语音
                        if (TextUtils.isEmpty(voiceChoosePop.getValue(position).getAname())) {
                            //什么也不做
                            return;
                        }
                        // Blank rows are padding entries, and picking the row already selected
                        // changes nothing.
                        if (voiceChoosePop.getSelect() == position) {
                            //选择的和当前保持一致时
                            return;
                        }
                        // Text-to-speech rows need a usable engine; otherwise a dialog offers the
                        // system TTS settings screen.
                        if (getString(R.string.alto_play).equals(voiceChoosePop.getValue(position).getAname())) {
                            if (!AiSpeakPlanUtil.aiCanUse()) {
                                DialogHelper.showEasyDialog(ContrastActivity.this, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                                    }
                                });
                                return;
                            }
                            if (voiceChoosePop.getValue(position).getAname().equals(getString(R.string.alto_play))) {
                                // The second text-to-speech row (hasSummary 1) selects the row
                                // above it and opens the system TTS settings. The choice is saved
                                // when that screen returns as request 1078.
                                if (voiceChoosePop.getValue(position).getHasSummary() == 1) {
                                    //跳转
                                    voiceChoosePop.setDataSelect(position - 1);
                                    startActivityForResult(new Intent(new Intent("com.android.settings.TTS_SETTINGS")), 1078);
                                    return;
                                }
                            }
                        }
                        // hasChangeSpeed is cleared because the replay below already uses the
                        // saved speed.
                        voiceChoosePop.setDataSelect(position);
                        hasChangeSpeed = false;
                        // Result 2009 tells the launching screen that voice settings changed.
                        setResult(2009);
                        // Saves the picked aid with the current speed, e.g. "abc%90". In play-all
                        // the current verse replays with it; otherwise the pages replay their
                        // single verse.
                        contrastVoice.put(insideId, voiceChoosePop.getSelectValue().getAid() + "%" + nowSpeed);
                        PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoice));
                        if (!pageAllVerse.isEmpty()) {
                            playNowAll();
                            playAllIcon.setSelected(true);
                            playAllText.setText(getString(R.string.pause));
                        } else {
                            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                if (fragment instanceof ContrastFragment) {
                                    ((ContrastFragment) fragment).rePlayAudio(contrastPager.getCurrentItem());
                                }
                            }
                        }
                        isDialogPause = false;
                        contrastRead.setSelected(true);
                        break;
                    case 1:
                        break;
                    case 2:
                        // The speed popup opens at the current speed. hasShowSpeed keeps this
                        // dismiss from running the voice dialog's close logic.
                        popupWindows.setSpeed(nowSpeed);
                        hasShowSpeed = true;//状态，避免和dismiss监听冲突
                        voiceChoosePop.dismiss();
                        popupWindows.showAtLocation(playAllIcon, Gravity.BOTTOM, 0, 0);
                        break;
                    case 3:
                        // If the speed changed, the current verse replays at the new speed. If
                        // not, playback that the dialog paused is resumed on the engine that the
                        // verse's aid names.
                        if (hasChangeSpeed) {//当前有改变，需要重置状态
                            hasChangeSpeed = false;
                            if (!pageAllVerse.isEmpty()) {
                                playNowAll();
                                playAllIcon.setSelected(true);
                                playAllText.setText(getString(R.string.pause));
                            } else {
                                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                    if (fragment instanceof ContrastFragment) {
                                        ((ContrastFragment) fragment).rePlayAudio(contrastPager.getCurrentItem());
                                    }
                                }
                            }
                            isDialogPause = false;
                            contrastRead.setSelected(true);
                        } else {
                            if (isDialogPause) {
                                isDialogPause = false;
                                if (!pageAllVerse.isEmpty()) {
                                    playAllIcon.setSelected(true);
                                    playAllText.setText(getString(R.string.pause));
                                }
                                contrastRead.setSelected(true);
                                //恢复实际已暂停的操作
                                String aid = contrastVoice.get(pageAllVerse.get(allPlayingPosition).getHid()).split("%")[0];
                                if (TextUtils.isDigitsOnly(aid)) {
                                    mSpeechSynthesizer.resumeText();
                                } else {
                                    StarrySky.with().restoreMusic();
                                }
                            }
                        }
                        voiceChoosePop.getCancelButton().setText(getString(R.string.cancel));
                        voiceChoosePop.dismiss();
                        break;
                }
            }
        });
        // Closing the dialog any other way runs the same logic as action 3, except while it is
        // hidden only for the speed popup.
        voiceChoosePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (hasShowSpeed) {
                    //变速弹窗
                    return;
                }
                if (hasChangeSpeed) {//当前有改变，需要重置状态
                    hasChangeSpeed = false;
                    if (!pageAllVerse.isEmpty()) {
                        playNowAll();
                        playAllIcon.setSelected(true);
                        playAllText.setText(getString(R.string.pause));
                    } else {
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof ContrastFragment) {
                                ((ContrastFragment) fragment).rePlayAudio(contrastPager.getCurrentItem());
                            }
                        }
                    }
                    isDialogPause = false;
                    contrastRead.setSelected(true);
                } else {
                    if (isDialogPause) {
                        isDialogPause = false;
                        if (!pageAllVerse.isEmpty()) {
                            playAllIcon.setSelected(true);
                            playAllText.setText(getString(R.string.pause));
                        }
                        contrastRead.setSelected(true);
                        //恢复实际已暂停的操作
                        String aid = contrastVoice.get(pageAllVerse.get(allPlayingPosition).getHid()).split("%")[0];
                        if (TextUtils.isDigitsOnly(aid)) {
                            mSpeechSynthesizer.resumeText();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                    }
                }
                voiceChoosePop.getCancelButton().setText(getString(R.string.cancel));
            }
        });
    }

    /**
     * Creates the speed popup. A speed change is saved at once, and the voice dialog reopens when
     * the popup closes.
     */
    private void initPop() {
        popupWindows = new ReadSpeedPopWindows(this);
        popupWindows.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int change) {
                // The new speed is stored with the aid selected in the voice dialog. The dialog's
                // button turns into "complete", and hasChangeSpeed makes closing the dialog replay
                // at that speed.
                nowSpeed = change;
                contrastVoice.put(insideId, voiceChoosePop.getSelectValue().getAid() + "%" + nowSpeed);
                PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoice));
                voiceChoosePop.setSpeed(getString(R.string.p_voice_speed) + NumSetUtils.speedText(nowSpeed));
                voiceChoosePop.getCancelButton().setText(getString(R.string.complete));
                hasChangeSpeed = true;
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (hasShowSpeed) {
                    hasShowSpeed = false;
                    // The voice dialog is shown again 100 ms after the speed popup closes,
                    // anchored to the bottom of the screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voiceChoosePop.showAtLocation(searchViewShow, Gravity.BOTTOM, 0, 0);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Asks each page for the current page's verses. Only the matching page answers, through
     * getPageAllVerse.
     */
    private void playAllNoticePage() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContrastFragment) {
                ((ContrastFragment) fragment).postAllVerse(contrastPager.getCurrentItem());
            }
        }
    }

    //统计结束后回调
    public void getPageAllVerse(List<VersesDto> dtos) {
        // Callback from a page with its verses in play order; an empty list is ignored. When only
        // one version is chosen and it cannot read this chapter, the queue is dropped with a tip.
        // Otherwise playback starts at index 0.
        if (dtos.isEmpty()) {
            return;
        }

        pageAllVerse.clear();
        pageAllVerse.addAll(dtos);

        cachePlayingPage = contrastPager.getCurrentItem();
        //若当前就一个，得判断有无语音，没有的话 拦截
        String code = "";
        // "bible_cuvs_simple" is checked under the id "bible_cuv_simple" before judgeVoiceCanPlay,
        // because they share voices.
        if ("bible_cuvs_simple".equals(pageAllVerse.get(0).getHid())) {
            code = "bible_cuv_simple";
        } else {
            code = pageAllVerse.get(0).getHid();
        }
        if (contrasts.size() == 1) {
            if (!judgeVoiceCanPlay(code, pageAllVerse.get(0).getCid(), pageAllVerse.get(0).getBid())) {
                pageAllVerse.clear();
                showTipsText(getString(R.string.this_translate_has_no_audio));
                return;
            }
        }

        allPlayingPosition = 0;
        playAllIcon.setSelected(true);
        playAllText.setText(getString(R.string.pause));
        contrastRead.setSelected(true);
        contrastReadInfo.setVisibility(View.VISIBLE);
        playNowAll();
    }

    /**
     * Decrypts with AESCBC128Util only for versions whose summary has getEncrypt() == 1, then
     * applies TextChangeUtils.changeGodText in every case, including versions with no summary.
     */
    private String getAESText(String content, String vhid) {
        if (contrastSum.containsKey(vhid)) {
            if (contrastSum.get(vhid).getEncrypt() == 1) {
                content = AESCBC128Util.decode(content);
                return TextChangeUtils.changeGodText(content);
            } else {
                return TextChangeUtils.changeGodText(content);
            }
        } else {
            return TextChangeUtils.changeGodText(content);
        }
    }

    //播放全部
    private void playNowAll() {
        //播放当前位置
        if (allPlayingPosition > pageAllVerse.size() - 1 || allPlayingPosition == -1) {
            // Plays pageAllVerse[allPlayingPosition]. An index past the end or -1 stops both
            // engines and clears the queue. Verses with no text, verses of versions without a
            // voice, and verses the voice cannot read are skipped by moving the index and calling
            // this method again.
            if (StarrySky.with().isPlaying() || StarrySky.with().isPaused()) {
                StarrySky.with().stopMusic();
            }
            mSpeechSynthesizer.stop();
            allPlayingPosition = -1;
            pageAllVerse.clear();
            contrastReadInfo.setVisibility(View.GONE);
            playAllIcon.setSelected(false);
            playAllText.setText(getString(R.string.play));
            return;
        }
        // Both engines are stopped before the new verse starts, so one verse never overlaps the
        // next.
        VersesDto dto = pageAllVerse.get(allPlayingPosition);
        String vhid = dto.getHid();
        if (StarrySky.with().isPlaying() || StarrySky.with().isPaused() || mSpeechSynthesizer.isSpeaking()) {
            StarrySky.with().stopMusic();
            mSpeechSynthesizer.stop();
        }
        mSpeechSynthesizer.stop();
        // Empty text and "-" are skipped; at the last index the run simply ends.
        if (TextUtils.isEmpty(dto.getContent()) || dto.getContent().equals("-")) {
            if (allPlayingPosition == pageAllVerse.size() - 1) {
                allPlayingPosition = -1;
                pageAllVerse.clear();
                contrastReadInfo.setVisibility(View.GONE);
                playAllIcon.setSelected(false);
                playAllText.setText(getString(R.string.play));
            } else {
                allPlayingPosition++;
                playNowAll();
            }
            return;
        }

        // A version with no voice entry gets its top voice at speed 75 and plays with it. Without
        // any voice the verse is skipped.
        if (!contrastVoice.containsKey(vhid)) {
            if (getTopVerseVoice(vhid) == null) {
                //容错，有概率出现数据丢失
                if (allPlayingPosition == pageAllVerse.size() - 1) {
                    allPlayingPosition = -1;
                    pageAllVerse.clear();
                    contrastReadInfo.setVisibility(View.GONE);
                    playAllIcon.setSelected(false);
                    playAllText.setText(getString(R.string.play));
                } else {
                    allPlayingPosition++;
                    playNowAll();
                }
                return;
            }
            updateContrastVoice(vhid, getTopVerseVoice(vhid) + "%75");
        } else {
            // A version that has a voice but cannot read this chapter is skipped.
            if (!judgeVoiceCanPlay(vhid, dto.getCid(), dto.getBid())) {
                allPlayingPosition++;
                playNowAll();
                return;
            }
        }
        String aid = contrastVoice.get(vhid);
        String content = getAESText(dto.getText(), vhid);//得到正常的text
        if (!"".equals(content)) {
            // Digits-only aid: the text is spoken at a rate converted from the stored speed.
            if (TextUtils.isDigitsOnly(aid.split("%")[0])) {
                playAiSingle(content, aid.split("%")[0], NumSetUtils.speedChange(Integer.parseInt(aid.split("%")[1])));
                readingName.setText(getString(R.string.tts_read));
            } else {
                // Otherwise a one-item playlist is built. The song id joins version, book, chapter
                // and verse with "_", e.g. "v_1_3_16", and the URL comes from the voice's aid and
                // index together with the verse coordinates.
                mSpeechSynthesizer.stop();
                VerseVoiceDto voiceDto = contrastVoiceData.get(aid.split("%")[0]);
                if (voiceDto == null) {
                    return;
                }
                //中简和"bible_cuv_simple"共用语音
                String name = getAname("bible_cuvs_simple".equals(vhid) ? "bible_cuv_simple" : vhid, aid.split("%")[0]);
                SongInfo songInfo = new SongInfo();
                songInfo.setSongId(vhid + "_" + dto.getBid() + "_" + dto.getCid() + "_" + dto.getId());
                songInfo.setSongUrl(NumSetUtils.getContrastVoiceUrl(voiceDto.getAid(), voiceDto.getIndex(), dto.getBid(), dto.getCid(), dto.getId()));
                songInfo.setSongName(dto.getBnm() + " " + changeChapter(dto.getCid()));
                songInfo.setArtist(name);
                List<SongInfo> songInfos = new ArrayList<>();
                songInfos.add(songInfo);
                StarrySky.with().updatePlayList(songInfos);
                StarrySky.with().playMusicById(songInfo.getSongId());
                // The stored speed is converted by NumSetUtils.speedChange and applied to
                // StarrySky playback.
                StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(Integer.parseInt(aid.split("%")[1])));
                readingName.setText(name);
            }
        } else {
            // Text that decodes to an empty string is skipped as well.
            allPlayingPosition++;
            playNowAll();
            return;
        }
        // Updates the playing bar and tells every page which index now plays.
        readingSpeed.setText(String.format("%s %s", dto.getHnm(), NumSetUtils.speedText(Integer.parseInt(aid.split("%")[1]))));
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContrastFragment) {
                ContrastFragment contrastFragment = (ContrastFragment) fragment;
                contrastFragment.notifyAllData();
                contrastFragment.setInAllPosition(allPlayingPosition, contrastPager.getCurrentItem());
            }
        }
        playAllIcon.setSelected(true);
        playAllText.setText(getString(R.string.pause));
    }

    /**
     * Resets play-all state and buttons without stopping the engines; callers stop them first.
     */
    public void stopAllPlay() {
        pageAllVerse.clear();
        cachePlayingPage = -1;
        allPlayingPosition = -1;
        contrastReadInfo.setVisibility(View.GONE);
        playAllIcon.setSelected(false);
        playAllText.setText(getString(R.string.play));
    }

    /**
     * Keeps the pager in step with the chosen versions. If mostChapterId was deselected, the
     * largest remaining version is picked from scratch. Otherwise the pager switches only when
     * another version has more chapters. If none does, the page count is unchanged, so the voices
     * are reloaded and the pages rebuild their version tabs without a new adapter.
     */
    private void changeContrast() {
        //更新tab标签条数，更新标题
        if (!contrasts.contains(mostChapterId)) {
            // Starting from 0 and an empty id, the version with the strictly largest chapter count
            // wins.
            allChapters = 0;
            mostChapterId = "";
            for (String key : contrasts) {
                if (allChapters < bibleReadDao.getChapterNum(key)) {
                    mostChapterId = key;
                    allChapters = bibleReadDao.getChapterNum(key);
                }
            }
        } else {
            boolean changePager = false;
            for (String key : contrasts) {
                if (allChapters < bibleReadDao.getChapterNum(key)) {
                    mostChapterId = key;
                    allChapters = bibleReadDao.getChapterNum(key);
                    changePager = true;
                }
            }
            if (!changePager) {
                clearAllSelect();
                // Clearing the map makes initContrastVoice reload it from preferences and give
                // defaults to newly chosen versions.
                contrastVoice.clear();
                initContrastVoice();
                //刷新版本标签和布局
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ContrastFragment) {
                        ((ContrastFragment) fragment).initPageData();
                    }
                }
                return;
            }
        }
        // A new adapter is needed because the page count and the position scheme follow the new
        // version.
        contrastPagerAdapter = new ContrastPagerAdapter(getSupportFragmentManager());
        contrastPager.setAdapter(contrastPagerAdapter);
        // The current book and chapter are looked up in the new version, so the reader stays on
        // the same chapter.
        int b_id = readingData.getBid();
        int c_id = readingData.getCid();
        int position = bibleReadDao.getPosition(mostChapterId, b_id, c_id);
        readingData = bibleReadDao.getPositionData(mostChapterId, position);
        // Applies the intro adjustment when the new version has intro chapters and intros are
        // hidden.
        if (getMostSum().getHasSum() == 1 && !PersonPre.getIntroVisible()) {
            position = NumSetUtils.getBeforeNum(position);
        }
        contrastTitle.setText(String.format("%s %s", readingData.getBn(), changeChapter(readingData.getCid())));
        contrastPager.setCurrentItem(position);
    }

    /**
     * Stops audio only when this screen started playback and is not relaunching itself for a
     * chosen verse. Releases the speech engine and removes the player listener whenever it is not
     * relaunching itself. It always resets the contrast flag and records the reading version.
     */
    @Override
    protected void onDestroy() {
        try {
            if (isHasInPlayed() && isChangeMl) {
                StarrySky.with().stopMusic();
                if (mSpeechSynthesizer != null) {
                    mSpeechSynthesizer.stop();
                }
                setHasInPlayed(false);
            }
            if (isChangeMl) {
                if (mSpeechSynthesizer != null) {
                    mSpeechSynthesizer.releaseSpeech();
                }
                StarrySky.with().removePlayerEventListener("ContrastActivity");
            }
            AppConstants.isContras = false;
            AppConstants.AllBibleId = PersonPre.getReadingBibleId();
            super.onDestroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Request codes: 1044 and 1016/1025 refresh the counts on the current page, 1072 reloads
     * versions after the chooser, 1078 saves a text-to-speech pick, 1080 refreshes the search
     * engine label, and 1034 handles catalog choices.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1044:
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ContrastFragment) {
                        ((ContrastFragment) fragment).getIdeaNum(contrastPager.getCurrentItem());
                    }
                }
                break;
            case 1016:
            case 1025:
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ContrastFragment) {
                        ((ContrastFragment) fragment).getNoteNum(contrastPager.getCurrentItem());
                    }
                }
                break;
            // Only result 2009 means the chosen versions changed. The set is reloaded from
            // preferences and the pages are rebuilt.
            case 1072://对照设置
                if (resultCode == 2009) {
                    EventBus.getDefault().post(new MessageEvent("bible_trans_change"));
                    contrasts = PersonPre.getContrastList();
                    initContrast();
                    changeContrast();
                }
                break;
            // Back from the system TTS settings, the row chosen before leaving is saved and
            // played. Nothing happens if the dialog has no selection.
            case 1078://TTS设置返回
                if (voiceChoosePop.getSelectValue() == null) {
                    return;
                }
                hasChangeSpeed = false;
                setResult(2009);
                contrastVoice.put(insideId, voiceChoosePop.getSelectValue().getAid() + "%" + nowSpeed);
                PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoice));
                if (!pageAllVerse.isEmpty()) {
                    playNowAll();
                    playAllIcon.setSelected(true);
                    playAllText.setText(getString(R.string.pause));
                } else {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof ContrastFragment) {
                            ((ContrastFragment) fragment).rePlayAudio(contrastPager.getCurrentItem());
                        }
                    }
                }
                isDialogPause = false;
                contrastRead.setSelected(true);
                break;
            case 1080:
                if (resultCode == 2030) {
                    searchType.setText(PersonPre.getSearchEngine());
                }
                break;
            case 1034://目录选择返回

                // A catalog opened from the title moves the pager. One opened from the drag panel,
                // marked by isDragLayoutClick, shows the choice as a link in the panel.
                if (!isDragLayoutClick) {
                    if (data != null) {
                        int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        int chapterPosition = bibleReadDao.getPosition(mostChapterId, bookId, chapterId);
                        ArrayList<Integer> allChooseSection = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        //有没有介绍
                        int position = NumSetUtils.getBeforeNum(getMostSum().getHasSum() == 1 && !PersonPre.getIntroVisible(), chapterPosition);

                        // When exactly one verse is chosen, the activity restarts itself at that
                        // page and verse. isChangeMl is false so that onDestroy skips its audio
                        // teardown.
                        if (allChooseSection != null && !allChooseSection.isEmpty() && allChooseSection.size() == 1) {
                            isChangeMl = false;
                            StarrySky.with().stopMusic();
                            mSpeechSynthesizer.stop();
                            start(this, position, allChooseSection.get(0));
                            finish();
                        } else {
                            // Otherwise the pager jumps to the chapter, and startVerse is reset so
                            // no verse is targeted.
                            startVerse = -1;
                            startPosition = position;
                            contrastPager.setCurrentItem(position);
                        }
                    }
                    break;
                }else{
                    isDragLayoutClick = false;
                    try {
                        // The goal version becomes the returned id when it differs from the
                        // reading version; otherwise it becomes the reading version.
                        String mv_id = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        if (!PersonPre.getReadingBibleId().equals(mv_id)) {
                            ZBCache.setGoalId(mv_id);
                        } else {
                            ZBCache.setGoalId(PersonPre.getReadingBibleId());
                        }
                        // A JSON list of choices becomes one content entry per choice, and the
                        // message is built from each book name and its verse ranges.
                        String resultList = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> list = new ArrayList<>();
                        BibleLinkEntity linkEntity  = new BibleLinkEntity();
                        if (!TextUtils.isEmpty(resultList)) {
                            Type sSize = new TypeToken<List<CommonChooseDto>>() {
                            }.getType();
                            List<CommonChooseDto> listCommonChooseDtos = Tools.getJson2ArrayList(resultList, sSize);
                            for (CommonChooseDto dto : listCommonChooseDtos) {
                                BibleGetContentDto saveBibleContentDto = Tools.doChooseDtoToBibleDto(dto);
                                String    br_v_ids = Tools.doChooseDtoToResult(dto);
                                String b_name = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(),dto.getBid()+"");
                                linkEntity.setMsg(Tools.getChooseMsg(linkEntity.getMsg(),br_v_ids,b_name,dto));
                                list.add(saveBibleContentDto);
                            }
                        }else{
                            // A single book and chapter choice carries its verses as a list of
                            // numbers.
                            int b_id = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int c_id = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            ArrayList<Integer> allChooseSection = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto saveBibleContentDto = new BibleGetContentDto();
                            saveBibleContentDto.setB(b_id);
                            saveBibleContentDto.setC(c_id);
                            Collections.sort(allChooseSection);
                            String verses = "";
                            // Compresses the sorted verses into ranges. [1, 2, 3, 5] gives "1-",
                            // then nothing for 2, then "1-3," at 3 because 5 is not 4, and finally
                            // "1-3,5". A range is closed by the next non-consecutive number or by
                            // the last element.
                            int status =0; //0不在连续区间内，1在连续区间内，2最后一个
                            for (int i = 0; i < allChooseSection.size(); i++) {
                                if (i == allChooseSection.size() - 1) {
                                    status = 2;
                                }
                                if(status == 0){
                                    if (allChooseSection.get(i + 1) == allChooseSection.get(i) + 1) {
                                        verses += allChooseSection.get(i);
                                        verses += "-";
                                        status = 1;
                                    }else{
                                        verses += allChooseSection.get(i);
                                        verses += ",";
                                    }
                                }else if(status == 1){
                                    if (allChooseSection.get(i + 1) != allChooseSection.get(i) + 1) {
                                        verses += allChooseSection.get(i);
                                        verses += ",";
                                        status = 0;
                                    }
                                }else{
                                    verses += allChooseSection.get(i);
                                }

                            }

                            // A list of only -1 is stored as "0", and the message then carries no
                            // verse part.
                            String versesJson = gson.toJson(allChooseSection);
                            if("[-1]".equals(versesJson)){
                                versesJson = "0";
                            }
                            saveBibleContentDto.setV(versesJson);
                            list.add(saveBibleContentDto);
                            String b_name = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(),""+b_id);
                            if(TextUtils.isEmpty(verses)) {
                                linkEntity.setMsg(b_name + c_id);
                            }else{
                                linkEntity.setMsg(b_name + c_id+":" + verses);
                            }
                        }
                        linkEntity.setDtos(list);
                       showDragLayoutBible(linkEntity);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Page count used by the adapter and by toNext. When the most-chapter version has intro
     * chapters and intros are hidden, 66 is subtracted, so a count of 100 gives 34 pages.
     */
    public int getAllChapterNum() {
        boolean hasInt = getMostSum().getHasSum() == 1 && !PersonPre.getIntroVisible();
        //会有介绍的case。扣除66
        if (hasInt) {
            return allChapters - 66;
        } else {
            return allChapters;
        }
    }

    /**
     * Shows linked verses in the drag panel. Tapping the title opens the catalog style the user
     * chose, and isDragLayoutClick routes its result back into this panel.
     */
    public void showDragLayoutBible(BibleLinkEntity dto){
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDragLayoutClick = true;
                switch (PersonPre.getHomeCatalogStyle()){
                    case 0:
                        HomeCatalogClassicActivity.start(mContext,PersonPre.getReadingBibleId(),true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(mContext,PersonPre.getReadingBibleId(),true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(mContext,PersonPre.getReadingBibleId(),true);
                        break;
                }
            }
        });

        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        layout_fragment.setVisibility(View.GONE);
        drag_adapter = new BibleLinkAdapter(mContext,PersonPre.getReadingBibleId(), dto.getDtos());
        // A tapped link inside the panel opens in the same panel, and an underlined word opens the
        // dictionary view.
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkClick(BibleLinkEntity dto) {
                showDragLayoutBible(dto);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                showDragLayoutWords(underlineEntity);
            }

            @Override
            public void onBodyClick(BibleReadEntity bibleReadEntity, String openType) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity bibleReadEntity, String openType) {


            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        //设置标题
        String title = dto.getMsg();
        // The "{{}}" markers are removed from the title, and titles longer than 19 characters are
        // cut to 19 with "..." added.
        title = title.replace("{{}}","");
        if(title.length()>19){
            tv_drag_title.setText(title.substring(0,19)+"...");
        }else {
            tv_drag_title.setText(title);
        }
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a dictionary lookup for an underlined word in the drag panel. Without a chosen
     * dictionary, or without its .db file, the user is sent to add one.
     */
    public void showDragLayoutWords(UnderlineEntity dto){

        detailFragment.removeAll();
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the title shows the search engine name, tapping it opens the engine
                // chooser; otherwise it opens the dictionary resource screen. Either way the panel
                // is hidden and cleared.
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.start(mContext);
                } else {
                    ResourceManageActivity.start(mContext, false, 2);//跳转词典追加
                }
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db" );
        // The dialog's action clears the stored dictionary name before opening the resource
        // screen.
        if(TextUtils.isEmpty(PersonPre.getDictionaryRead())){
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.start(mContext, false, 2);//跳转词典追加
                }
            });
        }else{
                    // The dictionary's .db file must exist in the download folder before the
                    // lookup is shown.
                    if (!file.exists()) {
                        DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PersonPre.saveDictionaryRead("");
                                ResourceManageActivity.start(mContext, false, 2);//跳转词典追加
                            }
                        });
                    }else {
                        dragLayout.setVisibility(View.VISIBLE);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        //拿取字典标题
                        String title = "";
                        try {
                            // A failed lookup of the dictionary's short name leaves the title
                            // empty instead of aborting.
                            title = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                        }catch (Exception e){
                            e.printStackTrace();
                            title = "";
                        }
                        tv_drag_title.setText(title);
                        content.setVisibility(View.GONE);
                        layout_fragment.setVisibility(View.VISIBLE);
                        detailFragment.setSerMessage(dto.getBody());
                    }

        }

    }

    /**
     * Switches loop playback off without stopping the current verse.
     */
    public void changeLoopToSingle() {
        isLoop = false;
        cacheAiText = "";
    }

    /**
     * Switches the current verse into loop mode with the same 4 repeats as playAiLoop.
     */
    public void changeSingleToLoop(String content) {
        isLoop = true;
        cacheAiText = content;
        loopTime = 4;
    }

    public int getAllChapters() {
        return allChapters;
    }

    public BibleBeatsDao getBibleBeatsDao() {
        return bibleBeatsDao;
    }

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    public Map<String, BibleSumDto> getContrastSum() {
        return contrastSum;
    }

    public Map<String, VerseVoiceDto> getContrastVoiceData() {
        return contrastVoiceData;
    }

    public Set<String> getContrasts() {
        return contrasts;
    }

    public HighLightDao getHighLightDao() {
        return highLightDao;
    }

    public String getMostChapterId() {
        return mostChapterId;
    }

    public ArrayList<String> getSelectIds() {
        return selectIds;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getStartVerse() {
        return startVerse;
    }

    public Typeface getTypefaceMap() {
        return typeface;
    }

    public List<VerseVoiceDto> getVoiceAllList() {
        return voiceAllList;
    }

    public boolean isBold() {
        return isBold;
    }

    public boolean isFirstStopOut() {
        return firstStopOut;
    }

    public boolean isHasInPlayed() {
        return hasInPlayed;
    }

    public void setFirstStopOut(boolean firstStopOut) {
        this.firstStopOut = firstStopOut;
    }

    public void setHasInPlayed(boolean hasInPlayed) {
        this.hasInPlayed = hasInPlayed;
    }

    public void setLoopTime(int loopTime) {
        this.loopTime = loopTime;
    }

    public void setStartVerse(int startVerse) {
        this.startVerse = startVerse;
    }

    /**
     * FragmentStatePagerAdapter creates a ContrastFragment for each page on demand and passes only
     * the page index in its arguments. Everything else the page reads from this activity's
     * getters.
     */
    private class ContrastPagerAdapter extends FragmentStatePagerAdapter {
        public ContrastPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ContrastFragment fragment = new ContrastFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BIBLE_VIPcontrast_page", position);
            fragment.setArguments(bundle);
            return fragment;
        }


        /**
         * The count follows getAllChapterNum, so it changes whenever mostChapterId or the intro
         * setting changes; changeContrast sets a new adapter when the version changes.
         */
        @Override
        public int getCount() {
            //如果包含介绍，并且隐藏了介绍
            return getAllChapterNum();
        }

    }
}
