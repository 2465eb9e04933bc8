/*
 * Hosts the Bible reading screen: a verse list, a side drawer, a compare-translation bar, idea
 * avatars, a dictionary and search panel inside a draggable sheet, and an embedded video player.
 * The static start methods put a start position and an optional verse or verse list into the
 * launch intent. initWidget reads them back, falling back to the saved reading record, then builds
 * the DAOs, lists, player and drag panel in a fixed order. A battery broadcast receiver keeps
 * percent current, and a self-repeating handler copies it and the clock into the full-screen
 * player's views each second. Orientation changes are stored in ori and re-apply the video layout.
 *
 * Runs the main Bible reading screen. It sizes the embedded video player, reacts to string-keyed
 * EventBus messages by refreshing the verse list, the translation bar, the note count, the daily
 * card widget and the reading-record history, and sets up a two-sided drawer. Dragging the drawer
 * animates hint icons. Opening it either closes the screen or launches the reading-mode screen.
 * The handlers share `positionData` (the current book and chapter) and `recordSaveMap`. `isOn`,
 * set in `onResume` and cleared in `onPause`, decides whether list-position messages are applied.
 *
 * Drives a Bible reading screen built from layout-injected views: a toolbar with icon buttons, a
 * verse list, a translation bar and video players. Its helpers read saved preferences and cached
 * files (reading records, translation list, voice list, top image and video numbers) into fields,
 * then pass them to the list adapters or apply them to views. getNoImgChapter fetches newer image
 * and video data, stores it in PersonPre and rebuilds through initVideoData, so the saved
 * preferences are the single source the lists are rebuilt from. Every helper assumes gson and
 * mainReadAdapter, translateAdapter and recordAdapter are already assigned, since they dereference
 * them without checks.
 *
 * Sets up the main Bible reading list: a RecyclerView driven by MainReadAdapter, with callbacks
 * for link taps, verse selection and long press, and for video players embedded in list items.
 * Playback moves between the item's player (adpterSuperPlayerView, handed over by the adapter) and
 * the activity's own mSuperPlayerView, copying progress and speed each time so playback resumes
 * where it stopped. Scroll events drive most of the screen: the chapter under the first visible
 * row is looked up, the bars hide or return after 100 px of one-way scrolling, and the card-draw
 * and note-count views refresh. initList needs ori, startPosition, startVerse or startVerses and
 * both DAOs set before it runs, and layoutParams set before the first scroll.
 *
 * Runs part of the Bible reading screen: a drag panel that shows either a dictionary lookup for a
 * linked word or a list of linked verses, a top strip of recent reading records with translation
 * switching, and a row of idea avatars. initPositionData follows the first visible list item to
 * refresh the book and chapter headers and, when isSave is set, writes reading history. History
 * lives in recordSaveMap, keyed by DateStampUtils.dayTime(), with values like
 * "bibleId#book#chapter[#verses]". saveRecord serializes the whole map with gson into PersonPre,
 * and getRecordData reads back up to 15 entries for the current translation. The listeners
 * dereference linearLayoutManager, bibleReadDao, mainReadAdapter, recordSaveMap and gson without
 * null checks, so these must be set first.
 *
 * Drives a Bible reading screen: it holds the current location in positionData, opens a chapter
 * catalog dialog, records reading history and handles daily chapter cards. Picking a chapter or
 * verse in the dialog highlights it in mainReadAdapter, stores a reading record and scrolls the
 * reader there. saveRecords keeps a per-day history in recordSaveMap and persists the whole map as
 * JSON after every change. drawCard and judgeExist make network calls and update the screen from
 * their callbacks. The back key first leaves full-screen video or closes the search overlay.
 *
 * Handles every toolbar and verse-action click on the main Bible reading screen. The views are
 * injected through xUtils annotations, and one click handler is bound to all the ids in its @Event
 * list. Verse actions read the current selection from mainReadAdapter, where each chosen verse is
 * a string of "&"-separated fields (index 1 book, 2 chapter, 3 verse). They look up names and text
 * through bibleReadDao, then open another screen or write to highLightDao, and most finish with
 * clearChoose to reset the selection. Chapter-level actions use the book and chapter held in
 * positionData instead, and preferences come from PersonPre.
 *
 * Builds the Bible reading screen's flows for choosing a listening voice, switching translations
 * and toggling verse highlights. A voice picked in the grid dialog goes through startOut, which
 * may first call loadTransFollow to download and unpack the follow-text database, then
 * initCatalogData to fetch the audio catalog JSON, and only then opens VoiceReadActivity. Each
 * async step restarts the rest of the chain itself, so a missing file only delays the launch.
 * Translation switching saves the new id before reloading adapter data and restores the position
 * from the selection, the jump target or a DAO lookup. Highlights are written to the local DAO
 * first and then sent to the server with results ignored.
 *
 * Shows a Bible text list in a RecyclerView and lets the reader jump to a book, chapter and verse,
 * page with the volume keys, and post ideas on selected verses. scrollToLocal finds the list
 * position through BibleReadDao and stores that position's VersesDto in positionData. It scrolls
 * there and then loads either the chapter's idea avatars (getUserIdea) or only their count
 * (getIdeaNum). After a 200 ms delay, getGoalXY fine-scrolls to the verse itself. Both idea
 * loaders share ideaBible and the cached positions, so a repeat call for the same Bible and
 * position skips the request. initIdeaPop must run before submitIdea, because submitIdea reads the
 * dialog that initIdeaPop creates.
 *
 * Applies the results of screens this reader launched, chosen by request code, to the reading
 * state: the current translation, the book and chapter position, saved reading records, the
 * translation list, and note or catalog navigation. Most location branches follow the same order:
 * store the new reading id in PersonPre, call changeAllData on mainReadAdapter, reset the title
 * from the adapter's id, store the position with saveRecord or saveRecords, then call
 * scrollToLocal. Where a branch marks verses, setJumps takes one "book%chapter%verse" key and
 * setAllJumps takes a sorted list. The translation-list branches compare transList with
 * PersonPre's stored list and reload it when they differ. getHighId joins a translation, book,
 * chapter and position into one key.
 *
 * Hosts a reading screen's video player and reading-record list. It answers the player view
 * callbacks to switch between an in-page player (adpterSuperPlayerView) and the full-screen
 * mSuperPlayerView, hiding the drawer and top view while full screen and restoring them
 * afterwards. Reading records are kept in a map keyed by a number, saved as JSON through
 * PersonPre, and shown as list rows built from "#"-separated strings. A broadcast receiver keeps
 * the shared percent field current from level and scale extras.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.model.FullPlayerListener;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.CatalogChapterAdapter;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.ChageBibleDialog;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.Logger;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import androidx.customview.widget.ViewDragHelper;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.VideoImgResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import androidx.annotation.NonNull;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.inter.HomeChooseListener;
import org.xutils.x;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import java.util.Iterator;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ListView;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.zhy.changeskin.SkinManager;
import android.content.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.contrast.ContrastActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.dto.LabelDto;
import org.xutils.view.annotation.Event;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.httplib.resp.IdeaResponse;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import android.graphics.Color;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

@ContentView(value = R.layout.activity_main_read)
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    /**
     * Intent extra keys shared by the start methods and initWidget, so both sides must use these
     * same constants.
     */
    private static String startPositionExtra = "extraStartPosition";
    private static String startVerseExtra = "extraStartVerse";
    private static String startVersesExtra = "extraStartVerses";

    /**
     * Holds this activity itself, assigned first thing in initWidget, so anonymous listeners can
     * pass it where a BaseBibleActivity or Context is needed.
     * Context passed to extraction and VoiceReadActivity.start from inside network callbacks,
     * where `this` would refer to the callback object.
     * Used as the context for FirebaseUtils when submitIdea logs an idea-creation event.
     */
    BaseBibleActivity mActivity;
    @ViewInject(R.id.view_top)
    View view_top;
    @ViewInject(R.id.img_change)
    ImageView img_change;

    @ViewInject(R.id.search_view_show)
    FrameLayout searchViewShow;
    @ViewInject(R.id.search_type)
    TextView searchType;
    @ViewInject(R.id.search_text)
    TextView searchText;
    @ViewInject(R.id.translate_change_cha)
    TextView translate_change_cha;
    @ViewInject(R.id.activity_back)
    TextView backText;
    @ViewInject(R.id.note_num)
    TextView noteNum;
    @ViewInject(R.id.add_new_book)
    ImageView addNewBook;
    @ViewInject(R.id.bible_trans_name)
    TextView bibleTransName;
    @ViewInject(R.id.content)
    RecyclerView content;
    @ViewInject(R.id.read_do)
    LinearLayout readDo;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;
    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    @ViewInject(R.id.handle)
    RelativeLayout handle;
    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;
    @ViewInject(R.id.layout_fragment)
    FrameLayout layout_fragment;
    @ViewInject(R.id.translate_bar)
    LinearLayout translateBar;
    @ViewInject(R.id.slide_left_img)
    ImageView slideLeftImg;
    @ViewInject(R.id.slide_left_text)
    TextView slideLeftText;
    @ViewInject(R.id.slide_left_container)
    FrameLayout slideLeftContainer;
    @ViewInject(R.id.translate_list)
    RecyclerView translateList;
    @ViewInject(R.id.slide_text)
    TextView slideText;
    @ViewInject(R.id.slide_container)
    FrameLayout slideContainer;
    @ViewInject(R.id.translate_change)
    TextView translateChange;
    @ViewInject(R.id.slide_img)
    ImageView slidingImg;
    @ViewInject(R.id.drawer_container)
    XDrawerLayout drawerContainer;
    @ViewInject(R.id.wd_slide_left_text)
    TextView wdSlidLeftText;
    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;
    @ViewInject(R.id.card_draw)
    LinearLayout cardDraw;
    @ViewInject(R.id.draw_card)
    TextView drawCard;
    @ViewInject(R.id.card_tick)
    ImageView cardTick;
    @ViewInject(R.id.bottom_container)
    LinearLayout bottomContainer;
    @ViewInject(R.id.hide_left)
    View hideLeft;
    @ViewInject(R.id.hide_container)
    LinearLayout hideContainer;
    @ViewInject(R.id.hide_book_name)
    TextView hideBookName;
    @ViewInject(R.id.hide_chapter_name)
    TextView hideChapterName;
    @ViewInject(R.id.hide_right)
    View hideRight;
    @ViewInject(R.id.show_book_name)
    TextView showBookName;
    @ViewInject(R.id.judge_text)
    TextView judgeText;
    @ViewInject(R.id.top_show_bar)
    LinearLayout topShowBar;
    @ViewInject(R.id.read_main_list)
    RecyclerView readMainList;
    @ViewInject(R.id.idea_container)
    FrameLayout ideaContainer;
    @ViewInject(R.id.idea_avatar_list)
    RecyclerView ideaAvatarList;
    @ViewInject(R.id.idea_num)
    TextView ideaNum;
    @ViewInject(R.id.idea_nums)
    TextView ideaNums;
    @ViewInject(R.id.idea_text)
    TextView ideaText;
    @ViewInject(R.id.home_catalog)
    TextView homeCatalog;
    @ViewInject(R.id.home_note)
    TextView homeNote;
    @ViewInject(R.id.home_voice)
    TextView homeVoice;
    @ViewInject(R.id.home_contrast)
    TextView homeContrast;
    @ViewInject(R.id.home_set)
    TextView homeSet;
    @ViewInject(R.id.home_search)
    TextView homeSearch;
    /**
     * Activity-level player that takes over playback for full screen and for the floating window
     * shown once the playing item leaves the top of the list.
     * Injected by the xUtils ViewInject annotation from the layout named in ContentView, like the
     * other annotated view fields.
     */
    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;
    /**
     * Only declared here; nothing in this class assigns or reads it.
     * Not injected from the layout, so it can be null; every reset of it below checks for null
     * first.
     * A second player that may be null. onStop pauses it only when it has been set.
     * Player inside the list item, received only through the adapter's initData callback;
     * onScrolled checks it for null before use.
     * Target of playback when leaving full screen while islistFull is set.
     */
    SuperPlayerView adpterSuperPlayerView;
    private AlertDialog dialog;
    /**
     * Last orientation from onConfigurationChanged; it stays 0
     * (Configuration.ORIENTATION_UNDEFINED) until the first change, so initVideoLayout takes the
     * initVideoS branch at startup.
     * Compared with 2 to choose between the two dialog height caps in showPlayVoiceDialog.
     */
    private int ori;
    private ProgressDialog pd;
    DictionaryFragment detailFragment;
    /**
     * Reading position record; initWidget reads its book and chapter ids after all the init calls,
     * so it must be filled by then.
     * Starts as an empty `VersesDto` and is replaced on "read_change". Card logic treats a chapter
     * id of 0 as "no chapter yet" and hides the card widget.
     * Chapter data for the first visible row, refreshed on every scroll.
     * Starts as an empty VersesDto and is replaced by initPositionData; the idea-avatar and
     * translation click handlers read its book and chapter ids.
     * Current reading position; its bid, cid and bn feed the catalog dialog title, the testament
     * choice, the idea list and the card text.
     * Current reading position; its book and chapter drive the chapter-level actions (annotations,
     * voice, catalog, ideas, card, notes). It starts as an empty VersesDto, so reads before it is
     * filled never hit a null reference.
     * Current reading position; translation switching compares its bid and cid with the selection
     * and jump target and returns early if it is null.
     * VersesDto at the position scrollToLocal last jumped to; its bid and cid choose which chapter
     * both idea loaders request, so it must be set before they run.
     */
    private VersesDto positionData = new VersesDto();
    /**
     * Scroll distance summed in one direction only; it resets to 0 when the direction flips. For
     * example, dy values of 40, 40 and 40 give 120, which is over 100 and hides the bars; a
     * following dy of -10 resets it to 0 and then makes it -10.
     * List position the reader opens at; it is also saved as the read record.
     * Last first-visible adapter position handled, so repeated scroll callbacks for the same item
     * do nothing.
     * Book and chapter saved before leaving for the text-to-speech settings screen, started with
     * request code 1078, so they are still available after that screen returns.
     * Current book and chapter as set by the last location result; they become -1 when the intent
     * lacks the extra.
     */
    private int startPosition = 0, bookId, chapterId, cacheB, cacheC, cacheY;
    /**
     * Holds the verse selection that nearly every verse action reads through getVerseChoose,
     * getChooseBook, getChooseChapter and getChooseVerse.
     */
    private MainReadAdapter mainReadAdapter;
    private HighLightDao highLightDao;
    private BibleBeatsDao bibleBeatsDao;
    private Gson gson;
    /**
     * When true, initPositionData also stores the reading position and history; when false it only
     * refreshes the headers.
     */
    private boolean isSave = false;
    /**
     * Gson type token for deserializing the saved reading records as a Long-keyed map of string
     * lists, the shape recordSaveMap holds.
     * The anonymous TypeToken subclass keeps the generic argument types, which erasure would
     * otherwise drop, so Gson can rebuild a Map<Long, List<String>> for the saved reading records.
     * TypeToken keeps the generic type that erasure would lose, so Gson builds a Map<Long,
     * List<String>> with Long keys instead of a raw map.
     */
    private Type sType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    /**
     * Reading-record history keyed by `Long`. "record_clear" empties it and then reloads it
     * through `getRecordData()`.
     * Sorted newest first by its Long key, through the comparator built in initStartCache.
     * Maps a day stamp to that day's record strings, newest first; getRecordData walks the days in
     * the map's key order.
     * Reading history keyed by DateStampUtils.dayTime(); each value is a list of
     * "bibleId#bookId#chapterId#verses" strings, newest first.
     * Refilled from the JSON in PersonPre.getReadRecordList() when request 1030 returns; TreeMap
     * keeps the Long keys in ascending order.
     * Keyed by the number before "%" in a record string; TreeMap keeps keys ascending, so the
     * saved JSON is ordered by key.
     */
    private TreeMap<Long, List<String>> recordSaveMap;
    private RecordAdapter recordAdapter;
    /**
     * Gson type token for a String-to-Integer map, matching imageInfoMap.
     */
    private Type imageType = new TypeToken<Map<String, Integer>>() {
    }.getType();
    /**
     * Keys look like "key_<book>_<chapter>" and values are how many extra images showPhoto adds
     * for that chapter.
     */
    private Map<String, Integer> imageInfoMap = new HashMap<>();
    private List<String> imageNoList = new ArrayList<>();
    private List<VideoInfoDto> videoInfoList = new ArrayList<>();
    private List<String> videoNoList = new ArrayList<>();
    /**
     * Cleared to false whenever the idea display is re-evaluated on "idea_show" or "idea_scroll".
     * When true, scrolling loads only idea counts, even if idea scrolling is switched on.
     * When true, a translation switch loads only the idea count (getIdeaNum) instead of the
     * avatars (getUserIdea).
     * Set by the idea close button just before getIdeaNum is called.
     * When true, idea scroll mode is skipped and only the idea count is fetched after a
     * translation switch.
     * When true, the avatar strip is bypassed and only the idea count is shown, even if idea
     * scrolling is enabled.
     */
    private boolean isNeedInvisible = false;
    private CatalogChapterAdapter bibleChapterAdapter;
    private LinearLayoutManager linearLayoutManager;
    private TranslateAdapter translateAdapter;
    /**
     * Picks the dark or light extend icon in changeAddIcon.
     */
    private boolean isDark;
    private String bibleName;
    /**
     * List positions whose idea data was last loaded; -1 means nothing is cached and forces the
     * next load to hit the network.
     * Request 1044 resets both this and ideaNumPosition to -1 before idea data is fetched again.
     */
    private int ideaScrollPosition = -1, ideaNumPosition = -1;
    /**
     * Serialized with Gson and compared to PersonPre.getTransList() to see whether the list
     * changed; setInTransData reloads it, and its first entry is the fallback when the reading
     * translation is no longer listed.
     */
    private List<BibleV2ItemDto> transList = new ArrayList<>();
    /**
     * Dialog used by the idea button; it is shown first and then given the formatted verse text.
     */
    private CustomDialogFragment customDialogFragment;
    BibleLinkAdapter drag_adapter;
    /**
     * True from onStartFullScreenPlay until onStopFullScreenPlay.
     * Set true when the drag-panel title is tapped in verse-link mode, before the catalog screen
     * opens.
     * Sends the next 1034 result to the drag-layout branch instead of normal navigation; every
     * 1034 result clears it.
     * When true at the end of full-screen play, position and speed are handed back to
     * adpterSuperPlayerView; onStopFullScreenPlay always clears it.
     */
    boolean isDragLayoutClick, islistFull;
    /**
     * Key "bible-book-chapter-user" of the last chapter whose note count was queried, so the count
     * is not queried again while the reader stays in the same chapter.
     */
    private String cacheNoteId = "";
    /**
     * True only between `onResume` and `onPause`. While it is true, "read_change" messages are
     * ignored, so list jumps from that message apply only when this screen is not in the
     * foreground.
     */
    private boolean isOn = false;
    private BibleReadDao bibleReadDao;
    /**
     * Verse to jump to; -1 means none was given, which is also the intent default.
     * Single verse to jump to after opening; -1 means none, and startVerses is checked instead.
     */
    private int startVerse = -1;
    /**
     * Verses from the list-based start overload; left empty when the intent carries no such extra.
     */
    private ArrayList<Integer> startVerses = new ArrayList<>();
    private FrameLayout.LayoutParams layoutParams;
    private AlertDialog voiceDialog;
    private VoiceSetDialogAdapter voiceDialogAdapter;
    /**
     * Voice list entries keyed by id. An entry with a repeated id overwrites the earlier one.
     * Voice entries keyed by string; the voice button scans the values for the ones whose tid
     * matches the reading Bible id.
     */
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();
    private JudgeUtils judgeUtils;
    private boolean isInPictureMode = false;
    ChageBibleDialog chageBibledialog;
    /**
     * Time of the last catalog title tap, used to ignore repeat taps within 1500 ms.
     * Time of the last accepted contrast or catalog click, shared by both buttons. A tap on either
     * one within 1500 ms of an accepted tap on the other is also ignored.
     */
    private long clickTime;
    /**
     * Its selected position indexes into ideaList, so the two must stay in step for the idea text
     * button to pick the right entry.
     */
    private IdeaAvatarAdapter ideaAvatarAdapter;
    private ImageView openVerse;
    private ScrollView outScroll;
    private UserDto userDto;
    TextView tv_time, tv_battery;
    /**
     * Drives the clock and battery readout in the full-screen player: each what==0 message updates
     * the views and re-posts itself after 1000 ms, so one sendEmptyMessage(0) starts a loop that
     * runs until removeCallbacksAndMessages(null). The views come from FullPlayerListener.show, so
     * the loop must not start before that call.
     */
    Handler handler_voide = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tv_time.setText(DateStampUtils.formatUnixTime4(System.currentTimeMillis()));
                // percent is written by BatteryReceiver on each battery broadcast; until the first
                // broadcast it reads as 0.
                tv_battery.setText(percent + "%");
                view_battery.setPower(percent);
                handler_voide.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    BatteryView view_battery;
    /**
     * Integer battery percentage written by BatteryReceiver.
     */
    int percent;
    /**
     * Only created here; no other line in this class reads or writes it.
     * Model last reported by onPlaying; an empty url means nothing has played, so the player
     * handoff at the top of onScrolled is skipped.
     */
    SuperPlayerModel topModel = new SuperPlayerModel();
    /**
     * Starts at -1 and is not changed in this class.
     * Adapter position of the item that started playing; -1 until onPlaying runs.
     */
    private int playPostion = -1;
    private BatteryReceiver receiver = null;
    /**
     * Bible id for which the cached positions hold; after switching Bibles the id no longer
     * matches, so the cache is ignored.
     */
    private String ideaBible = "";
    /**
     * Full set of ideas from the last successful getUserIdea; index 0 is the one whose text is
     * shown and selected in the avatar strip.
     */
    private List<IdeaAllDto> ideaList = new ArrayList<>();

    /**
     * Opens the reader at a position without a target verse by passing -1, the same value
     * initWidget treats as no verse.
     */
    public static void start(Activity activity, int position) {
        start(activity, position, -1);
    }

    /**
     * Launched for a result with request code 1077, so the caller's onActivityResult must check
     * that code to see this screen closing.
     */
    public static void start(Activity activity, int position, int verse) {
        Intent intent = new Intent(activity, MainReadActivity.class);
        intent.putExtra(startPositionExtra, position);
        intent.putExtra(startVerseExtra, verse);
        activity.startActivityForResult(intent, 1077);
    }

    /**
     * Variant that highlights several verses; it sets no single-verse extra, so startVerse falls
     * back to -1 in initWidget.
     */
    public static void start(Activity activity, int position, ArrayList<Integer> verses) {
        Intent intent = new Intent(activity, MainReadActivity.class);
        intent.putExtra(startPositionExtra, position);
        intent.putIntegerArrayListExtra(startVersesExtra, verses);
        activity.startActivityForResult(intent, 1077);
    }

    /**
     * Handles rotation without recreating the activity: any open dialog is dismissed first, then
     * the new orientation goes to the adapter and the video layout.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        ori = configuration.orientation;
        if (mainReadAdapter != null) {
            mainReadAdapter.setOri(ori);
        }
        initVideoLayout();
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mActivity = this;
        new FirebaseUtils(mActivity).doLogEvent("page_read");
        // isInPictureInPictureMode exists only from API 24 (N), so older devices keep the false
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            isInPictureMode = this.isInPictureInPictureMode();
        gson = new Gson();
        // Registers for EventBus events; it needs a matching unregister when the activity is
        // destroyed.
        EventBus.getDefault().register(this);
        isDark = PersonPre.getDark();
        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();//高亮
        bibleBeatsDao = new BibleBeatsDao();
        judgeUtils = new JudgeUtils(this);
        // A missing extra yields -1, which the next steps replace with the saved reading record
        // (position) or keep as meaning no verse.
        startPosition = getIntent().getIntExtra(startPositionExtra, -1);
        startVerse = getIntent().getIntExtra(startVerseExtra, -1);
        // The list extra is checked for null first because the single-position start overloads
        // never set it.
        if (getIntent().getIntegerArrayListExtra(startVersesExtra) != null)
            startVerses.addAll(getIntent().getIntegerArrayListExtra(startVersesExtra));
        if (startPosition == -1) startPosition = PersonPre.getReadRecord();
        // Bottom-anchored layout params 74 dp tall, built once and kept in a field for later
        // views.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(74));
        layoutParams.gravity = Gravity.BOTTOM;
        initDrawer();//抽屉
        initImageText();//插图
        initVoiceData();//语音
        initList();
        initVideoData();
        getNoImgChapter();
        initTopTranslate();//初始化对照版本适配器
        setInTransData();
        bibleTransName.setText(bibleReadDao.getBibleName(PersonPre.getReadingBibleId()));
        initStartIdea();//初始化idea
        initStartCache();//缓存
        // Records the current Bible id, book and chapter read from positionData, with -1 as the
        // last argument; it runs after the cache setup so it stores the position that setup
        // produced.
        saveRecord(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), -1);
        getRecordData();
        initStartShow();
        initIdeaPop();
        judgeTextLineHeight();
        // Both edge shades use the same dark or light drawable so they match the theme read from
        // PersonPre.
        hideLeft.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);
        hideRight.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);
        searchType.setText(PersonPre.getSearchEngine());
        mSuperPlayerView.setPlayerViewCallback(this);
        mSuperPlayerView.showSeepView(true);
        mSuperPlayerView.showTopView(false);
        mSuperPlayerView.upMoreViewText(mActivity.getString(R.string.more_video));
        initVideoLayout();
        // Full-screen player hooks: show hands over the time and battery views and starts the
        // one-second refresh loop; hide clears every pending message so the loop stops and stale
        // views are not touched.
        mSuperPlayerView.setFullPlayerListener(new FullPlayerListener() {
            @Override
            public void show(TextView tv_time_, TextView tv_battery_, BatteryView view_battery_) {
                tv_time = tv_time_;
                tv_battery = tv_battery_;
                view_battery = view_battery_;
                handler_voide.sendEmptyMessage(0);
            }

            @Override
            public void hide() {
                handler_voide.removeCallbacksAndMessages(null);
            }
        });
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is normally called right
        // after registering and percent is set before full screen opens.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        receiver = new BatteryReceiver();
        registerReceiver(receiver, filter);
        initDragLayout();
    }

    /**
     * Sets up the bottom sheet holding DictionaryFragment: its background, sizing while dragging,
     * the title and label toggle, back navigation, and closing.
     */
    private void initDragLayout() {
        ColorDrawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(drawable);
        // Hides the sheet 100 ms after setup instead of at once, so it starts hidden without
        // blocking initLayout from running first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_drag_back.setVisibility(View.GONE);
                onDragClose();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int windowHeight) {
                // The sheet body is 30 dp shorter than the window; for example a 2000 px window at
                // density 3 (30 dp = 90 px) gives a 1910 px body.
                int height = windowHeight - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onDrag(int top) {
                int windowHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                // Body height follows the drag: with the parent at 2000 px and 30 dp = 90 px, a
                // top of 500 gives 1910 - 500 = 1410 px.
                int h = windowHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windowHeight + ",top:" + top);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }
        });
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
        // Three-way toggle: with the verse list visible it expands the link adapter and hides the
        // button. Otherwise the title and this label swap text, with the search engine name going
        // to whichever side is not showing the previous title, so pressing again restores the
        // earlier view.
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else if (detailFragment.isShowWeb()) {
                    String s = tv_drag_show_all.getText().toString();
                    tv_drag_title.setText(s);
                    tv_drag_show_all.setText(PersonPre.getSearchEngine());
                    detailFragment.showPrevious();
                } else {
                    String s = tv_drag_title.getText().toString();
                    tv_drag_show_all.setText(s);
                    tv_drag_title.setText(PersonPre.getSearchEngine());
                    img_drag_back.setVisibility(View.GONE);
                    detailFragment.showBaidu();
                }
            }
        });
        // The fragment is created after the show-all listener above is set, which is fine because
        // that listener only reads detailFragment when clicked.
        detailFragment = new DictionaryFragment();
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int scrollY) {
                // Codes from the fragment: 2 hides the sheet and clears the fragment, 1 shows the
                // back arrow, and any other value hides it.
                if (scrollY == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (scrollY == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else img_drag_back.setVisibility(View.GONE);
            }

            @Override
            public void onWebBack(boolean isBack) {
                if (isBack) img_drag_back.setVisibility(View.VISIBLE);
                else img_drag_back.setVisibility(View.GONE);
            }
        });
        // Attaches the fragment to layout_fragment once, here; removeAll clears its content rather
        // than removing the fragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.layout_fragment, detailFragment);
        fragmentTransaction.commit();
        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when Tools.isButtonDubleClick500() reports true, so a rapid repeat
                // tap does not step back twice.
                if (Tools.isButtonDubleClick500()) return;
                // Web pages get their own history navigation first; otherwise the fragment returns
                // to its previous view.
                if (detailFragment.isShowWeb()) detailFragment.onWebViewBack();
                else detailFragment.showPrevious();
            }
        });
    }


    private void onDragClose() {
        // Only acts while visible, so repeated close taps or a close on a hidden sheet do nothing.
        if (dragLayout.getVisibility() == View.VISIBLE) {
            dragLayout.animateClose();
            dragLayout.setVisibility(View.GONE);
            detailFragment.removeAll();
        }
    }

    /**
     * Chooses the landscape or portrait video layout from the stored ori, so it must run after ori
     * is updated.
     */
    private void initVideoLayout() {
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            initVideoH();
        } else {
            initVideoS();
        }
    }

    /**
     * Makes the player fill its parent; when the view has no layout params yet it leaves the view
     * unchanged.
     */
    private void initVideoF() {
        ViewGroup.LayoutParams layoutParams = mSuperPlayerView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSuperPlayerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Turns the battery broadcast into a whole-number percent for the full-screen readout.
     */
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            // Integer math truncates: level 2 with scale 3 gives 200 / 3 = 66, and level 45 with
            // scale 100 gives 45.
            percent = level * 100 / scale;

        }
    }


    /**
     * Sizes the player to the full width of the shorter screen side at a 16:9 ratio. For a
     * 1080x2400 real size, the width is 1080 and the height is 1080*9/16 = 607 after integer
     * division. `getRealSize` includes system bars, and any exception leaves the layout unchanged.
     */
    private void initVideoS() {
        try {
            WindowManager w = getWindow().getWindowManager();
            Point screenSizePoint = new Point();
            w.getDefaultDisplay().getRealSize(screenSizePoint);
            int mScreenWidth = screenSizePoint.x;//屏幕宽度
            int mScreenHeight = screenSizePoint.y;//屏幕高度
            ViewGroup.LayoutParams mLayoutParams = mSuperPlayerView.getLayoutParams();
            if (mLayoutParams != null) {
                int tempHeight = Math.min(mScreenWidth, mScreenHeight);
                mLayoutParams.height = tempHeight * 9 / 16;
                mLayoutParams.width = Math.min(mScreenWidth, mScreenHeight);
                mSuperPlayerView.setLayoutParams(mLayoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Half-size variant of `initVideoS`. For 1080x2400, the shorter side halves to 540, giving
     * width 540 and height 540*9/16 = 303 after integer division.
     */
    private void initVideoH() {
        try {
            WindowManager w = getWindow().getWindowManager();
            Point screenSizePoint = new Point();
            w.getDefaultDisplay().getRealSize(screenSizePoint);
            int mScreenWidth = screenSizePoint.x;//屏幕宽度
            int mScreenHeight = screenSizePoint.y;//屏幕高度
            ViewGroup.LayoutParams mLayoutParams = mSuperPlayerView.getLayoutParams();
            if (mLayoutParams != null) {
                int tempHeight = Math.min(mScreenWidth, mScreenHeight) / 2;
                mLayoutParams.height = tempHeight * 9 / 16;
                mLayoutParams.width = tempHeight;
                mSuperPlayerView.setLayoutParams(mLayoutParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the message string on the main thread. Messages that match no case are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent refund) {
        switch (refund.getMessage()) {
            case "scroll_max_close":
                bottomContainer.setVisibility(View.VISIBLE);
                topShowBar.setVisibility(View.VISIBLE);
                hideContainer.setVisibility(View.GONE);
                // The translation bar is restored only if the show-translation preference is on;
                // otherwise it stays gone.
                if (PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.VISIBLE);
                } else {
                    translateBar.setVisibility(View.GONE);
                }
                break;
            case "dismiss_progress":
                dismissProgress();
                break;
            case "note_change":
                //判断段落是否有笔记
                int nums = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
                // The count comes from the note DAO for the current translation, book, chapter and
                // user. A count of zero hides the badge.
                if (nums > 0) {
                    noteNum.setText(getString(R.string.num_of_notes, nums));
                    noteNum.setVisibility(View.VISIBLE);
                } else {
                    noteNum.setVisibility(View.GONE);
                }
                break;
            case "typeface_change":
                // The adapter refreshes its font data first, then the line height is re-measured,
                // and only then are rows redrawn, so the redraw uses the new measurements.
                mainReadAdapter.notifyData();
                judgeTextLineHeight();
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "bible_trans_change":
                setInTransData();
                boolean isIn = false;
                // After the translation list is rebuilt, this checks whether the saved reading
                // translation is still among its items.
                for (BibleV2ItemDto bibleV2ItemDto : translateAdapter.getData()) {
                    if (bibleV2ItemDto.getId().equals(PersonPre.getReadingBibleId())) {
                        isIn = true;
                    }
                }
                //译本名字
                if (!isIn) {
                    // If the saved translation is no longer listed, reading falls back to the
                    // first listed translation, and all list data and the title are reloaded for
                    // it.
                    PersonPre.saveReadingBibleId(translateAdapter.getItem(0).getId());
                    mainReadAdapter.changeAllData();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                }
                break;
            case "card_change":
                // The card widget is hidden when at most one list item is visible (first visible
                // >= last visible) or no chapter is set.
                if (linearLayoutManager.findFirstVisibleItemPosition() >= linearLayoutManager.findLastVisibleItemPosition() || positionData.getCid() == 0)
                    cardDraw.setVisibility(View.GONE);
                else {
                    cardDraw.setVisibility(View.VISIBLE);
                    // Today's card is marked done when the saved card list holds the key
                    // "bid%cid%dayTime". For book 1, chapter 3, the key is "1%3%" followed by
                    // today's `DateStampUtils.dayTime()`.
                    if (PersonalPre.getBibleCardList().contains(String.valueOf(positionData.getBid()) + "%" + String.valueOf(positionData.getCid()) + "%" + String.valueOf(DateStampUtils.dayTime())))
                        cardTick.setVisibility(View.VISIBLE);
                    else
                        cardTick.setVisibility(View.GONE);
                    drawCard.setText(cardNum(positionData.getCid(), positionData.getBid()));
                }
                break;
            case "clear":
                // Applies the stored background color to the list, the translation bar and the
                // body, then redraws both adapters so rows pick up the color.
                readMainList.setBackgroundColor(PersonPre.getBibleBackColor());
                translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
                Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
                drawable.setBounds(new Rect(20, 20, 20, 20));
                layout_body_bg.setBackground(drawable);
                mainReadAdapter.notifyDataSetChanged();
                translateAdapter.notifyDataSetChanged();
                // The translation list's adapter is switched to the record adapter here.
                translateList.setAdapter(recordAdapter);
                changeAddIcon();
                // Resets the cache's clear flag once the "clear" handling has run.
                ZBCache.setHasClear(false);
                break;
            case "verse_change":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "draw":
                clearChoose();
                break;
            case "intro_visible_change":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "note":
                mainReadAdapter.notifyDataSetChanged();
                // When intro videos are turned off, both the screen player and the one held by the
                // adapter are reset, so nothing keeps playing.
                if (!PersonPre.getIntroVideoShow()) {
                    mSuperPlayerView.resetPlayer();
                    if (adpterSuperPlayerView != null) {
                        adpterSuperPlayerView.resetPlayer();
                    }
                }
                break;
            case "every_high":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "record_delete":
                removeRecord(refund.getOther());
                break;
            case "record_clear":
                recordSaveMap.clear();
                getRecordData();
                break;
            case "trans_show":
                if (!PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.GONE);
                } else {
                    translateBar.setVisibility(View.VISIBLE);
                }
                break;
            case "error_bible_reset":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "annotation_change":
                // Switches the reading translation only if it differs, to avoid needless redraws.
                if (!refund.getOther().equals(PersonPre.getReadingBibleId())) {
                    PersonPre.saveReadingBibleId(refund.getOther());
                    mainReadAdapter.notifyDataSetChanged();
                    translateAdapter.notifyDataSetChanged();
                }
                // The message type packs book and chapter as `bid*10000+cid`. For example, 430012
                // gives book 43, chapter 12.
                int bid = refund.getType() / 10000;
                int cid = refund.getType() % 10000;
                scrollToLocal(bid, cid, -1);
                // Scrolls first, then stores the location as a reading record and reloads the
                // history. The trailing -1 is passed just as in the other `saveRecord` calls.
                saveRecord(PersonPre.getReadingBibleId(), bid, cid, -1);
                getRecordData();
                break;
            case "read_change":
                // Skipped while this screen is in the foreground; see `isOn`.
                if (isOn) return;
                int positoipn = Integer.parseInt(refund.getOther());
                // List positions run one ahead of the index given to `getPositionData`; the idea
                // handlers below subtract 1 from the first visible position for the same reason. A
                // non-numeric payload makes `parseInt` throw.
                linearLayoutManager.scrollToPositionWithOffset(positoipn + 1, 0);
                positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), positoipn);
                saveRecord(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), -1);
                getRecordData();
                break;
            case "date":
                // The card widget appears only for a signed-in user (non-empty user id) with card
                // mode on and easy reading mode off. It then uses the same visibility and tick
                // rules as "card_change".
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    if (PersonPre.getCardMode() && !PersonPre.isReadEasyMode()) {
                        if (linearLayoutManager.findFirstVisibleItemPosition() >= linearLayoutManager.findLastVisibleItemPosition() || positionData.getCid() == 0)
                            cardDraw.setVisibility(View.GONE);
                        else {
                            cardDraw.setVisibility(View.VISIBLE);
                            if (PersonalPre.getBibleCardList().contains(String.valueOf(positionData.getBid()) + "%" + String.valueOf(positionData.getCid()) + "%" + String.valueOf(DateStampUtils.dayTime())))
                                cardTick.setVisibility(View.VISIBLE);
                            else
                                cardTick.setVisibility(View.GONE);
                            drawCard.setText(cardNum(positionData.getCid(), positionData.getBid()));
                        }
                    } else {
                        cardDraw.setVisibility(View.GONE);
                    }
                } else {
                    cardDraw.setVisibility(View.GONE);
                }

                break;
            case "idea_show":
                isNeedInvisible = false;
                // Easy reading mode always hides the idea views. Otherwise the idea preference
                // decides between a scrolling idea view and an idea count, both keyed to the first
                // visible chapter.
                if (PersonPre.isReadEasyMode()) {
                    ideaContainer.setVisibility(View.GONE);
                    ideaNum.setVisibility(View.GONE);
                } else {
                    if (PersonPre.isIdeaShow()) {
                        if (PersonPre.isIdeaScroll()) {
                            getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        } else {
                            getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        }
                    } else {
                        ideaContainer.setVisibility(View.GONE);
                        ideaNum.setVisibility(View.GONE);
                    }
                }
                break;
            case "idea_scroll":
                isNeedInvisible = false;
                // In easy reading mode nothing changes, and the views keep their current state.
                if (PersonPre.isReadEasyMode()) return;
                if (PersonPre.isIdeaScroll()) {
                    getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                } else {
                    getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                }
                break;
            case "read_position_post":
                // The payload is "translation%book%chapter". Fewer than three parts are ignored,
                // and non-numeric book or chapter parts make `parseInt` throw.
                final String[] datas = refund.getOther().split("%");
                if (datas.length > 2) {
                    saveRecord(datas[0], Integer.parseInt(datas[1]), Integer.parseInt(datas[2]), -1);
                    getRecordData();
                }
                break;
            case "color":
                // Re-measures the line height before applying the dark or light colors.
                judgeTextLineHeight();
                changeDark();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sets `isOn` after posting "main_read_show_float", so this screen's own "read_change"
        // handling is already suppressed while in the foreground.
        EventBus.getDefault().post(new MessageEvent("main_read_show_float"));
        isOn = true;
        // Dark mode uses a fixed catalog icon. Otherwise the icon is looked up by name with the
        // style color as a suffix.
        img_change.setImageResource(PersonPre.getDark() ? R.mipmap.wd_nav_bible_catalog_choose_dark :
                UIUtils.getMipId(this, "wd_nav_bible_catalog_choose_" + PersonPre.getStyleColor())
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOn = false;
        // Leaving the screen clears any verse selection whose action bar is still shown.
        if (readDo != null && readDo.getVisibility() == View.VISIBLE) {
            clearChoose();
        }
    }


    /**
     * Configures both drawers. Sliding animates hint icons, and fully opening the right drawer
     * launches reading-mode selection.
     */
    private void initDrawer() {
        //配置侧滑抽屉
        setCustomLeftEdgeSize(drawerContainer, 0.6f);
        drawerContainer.setDrawerElevation(3f);
        drawerContainer.setHomePage(true);
        slideLeftText.setVisibility(View.GONE);
        drawerContainer.addDrawerListener(new XDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // `slideOffset` runs from 0 to 1 and is mapped to a hint width of 0 to 200 dp, so
                // the bands below fall at offsets 0.1, 0.3 and 0.5.
                switch (drawerView.getId()) {
                    case R.id.right_show:
                        float slidingImgWidth = slideOffset * 200;
                        FrameLayout.LayoutParams layoutParams =
                                new FrameLayout.LayoutParams(DensityUtil.dip2px(slidingImgWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        slideContainer.setLayoutParams(layoutParams);
                        // Between widths 20 and 60 (offset 0.1 to 0.3), the scale grows from 0.5
                        // to 1.0 and the rotation falls from 30 to 0 degrees. At offset 0.2, the
                        // scale is 0.75 and the rotation is 15, so the band meets the fixed band
                        // that follows without a jump.
                        if (slidingImgWidth > 20 && slidingImgWidth <= 60) {
                            slidingImg.setVisibility(View.VISIBLE);

                            float scale = (slideOffset - 0.1f) * 2.5f + 0.5f;
                            float rotation = 30f - (slideOffset - 0.1f) * 150f;
                            slidingImg.setRotation(rotation);
                            slidingImg.setScaleX(scale);
                            slidingImg.setScaleY(scale);
                            slidingImg.setAlpha(scale);
                            slideText.setVisibility(View.GONE);

                        } else if (slidingImgWidth > 60 && slidingImgWidth < 100) {
                            slidingImg.setVisibility(View.VISIBLE);
                            slidingImg.setScaleY(1);
                            slidingImg.setAlpha(1);
                            slidingImg.setScaleX(1);
                            slidingImg.setRotation(0);
                            slideText.setVisibility(View.GONE);
                        } else if (slidingImgWidth >= 100) {
                            slideText.setVisibility(View.VISIBLE);
                            slidingImg.setVisibility(View.GONE);
                        } else {
                            slidingImg.setVisibility(View.GONE);
                            slideText.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.left_show_in:
                        float slidingImgWidth2 = slideOffset * 200;
                        FrameLayout.LayoutParams layoutParams2 =
                                new FrameLayout.LayoutParams(DensityUtil.dip2px(slidingImgWidth2), ViewGroup.LayoutParams.WRAP_CONTENT);
                        // END gravity makes this hint grow in from the right edge of its
                        // container, mirroring the right drawer's hint.
                        layoutParams2.gravity = Gravity.CENTER | Gravity.END;
                        slideLeftContainer.setLayoutParams(layoutParams2);
                        if (slidingImgWidth2 > 20 && slidingImgWidth2 <= 60) {
                            slideLeftImg.setVisibility(View.VISIBLE);
                            float scale = (slideOffset - 0.1f) * 2.5f + 0.5f;
                            // The rotation runs from -30 up to 0 degrees, the mirror image of the
                            // right-hand hint.
                            float rotation = (slideOffset - 0.1f) * 150f - 30f;
                            slideLeftImg.setRotation(rotation);
                            slideLeftImg.setScaleX(scale);
                            slideLeftImg.setScaleY(scale);
                            slideLeftImg.setAlpha(scale);
                            wdSlidLeftText.setVisibility(View.GONE);
                        } else if (slidingImgWidth2 > 60 && slidingImgWidth2 < 100) {
                            slideLeftImg.setVisibility(View.VISIBLE);
                            slideLeftImg.setScaleY(1);
                            slideLeftImg.setAlpha(1);
                            slideLeftImg.setScaleX(1);
                            slideLeftImg.setRotation(0);
                            wdSlidLeftText.setVisibility(View.GONE);
                        } else if (slidingImgWidth2 >= 100) {
                            wdSlidLeftText.setVisibility(View.VISIBLE);
                            slideLeftImg.setVisibility(View.GONE);
                        } else {
                            slideLeftImg.setVisibility(View.GONE);
                            wdSlidLeftText.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                switch (drawerView.getId()) {
                    case R.id.left_show_in:
                        // Fully opening the left drawer closes this screen.
                        finish();
                        break;
                    case R.id.right_show:
                        if (judgeText.getLayout() != null) {
                            PersonPre.savePhoneTextHeight(judgeText.getLayout().getLineTop(2) - judgeText.getLayout().getLineTop(1));

                        } else {
                            PersonPre.savePhoneTextHeight(judgeText.getLineHeight() - judgeText.getPaint().getFontMetricsInt().leading);
                        }
                        Log.e("com.biblevip.tag", "onDrawerOpened: " + PersonPre.getPhoneTextHeight());

                        // Reading-mode selection is started with request code 1030, and both
                        // players are stopped before leaving.
                        startActivityResult(NReadModeActivity.class, 1030);
                        mSuperPlayerView.resetPlayer();
                        if (adpterSuperPlayerView != null) {
                            adpterSuperPlayerView.resetPlayer();
                        }
                        // 8388613 is the value of `Gravity.END`, so the right drawer is closed and
                        // the reading view is showing again on return.
                        drawerContainer.closeDrawer(8388613);
                        break;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Only the right-hand hints are reset here; the left-hand hint views keep their
                // last state.
                slidingImg.setVisibility(View.GONE);
                slideText.setVisibility(View.GONE);
            }
        });
    }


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
                DownloadUtils.deleteFile(voicefile.getPath());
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
    private void initList() {
        linearLayoutManager =new LinearLayoutManager(this);
        readMainList.setLayoutManager(linearLayoutManager);
        // Item animations are turned off, so item changes are redrawn without animating.
        readMainList.setItemAnimator(null);
        mainReadAdapter = new MainReadAdapter(this);
        mainReadAdapter.setOri(ori);
        // Link and word taps open drag layouts; plain body taps and long presses are left empty
        // here.
        mainReadAdapter.settBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                showDragLayoutBible(bibleLinkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                showDragLayoutWords(underlineEntity);
            }

            @Override
            public void onBodyClick(BibleReadEntity bibleReadEntity,String verseTxt) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity bibleReadEntity,String verseTxt) {

            }
        });
        mainReadAdapter.setVideoDataListener(new MainReadAdapter.VideoDataListener() {

            @Override
            public void initData(SuperPlayerView mPlayerView) {
                adpterSuperPlayerView = mPlayerView;
            }

            @Override
            public void onStartFullScreenPlay() {
                islistFull = true;
                mSuperPlayerView.setVisibility(View.VISIBLE);
                drawerContainer.setVisibility(View.GONE);
                adpterSuperPlayerView.onPause();
                double progress =  adpterSuperPlayerView.getProgress();
                mSuperPlayerView.setStartTime(progress );
                mSuperPlayerView.play();
                mSuperPlayerView.onSpeedChange(adpterSuperPlayerView.getPlayerspeed());
                mSuperPlayerView.startFull();
                initVideoF();
            }

            @Override
            public void onStopFullScreenPlay() {
                islistFull = false;
                mSuperPlayerView.setVisibility(View.GONE);
                drawerContainer.setVisibility(View.VISIBLE);
                initVideoLayout();
            }

            @Override
            public void onPlaying(int position, SuperPlayerModel superPlayerModel) {
                playPostion = position;
                topModel = superPlayerModel;
                mSuperPlayerView.setVisibility(View.GONE);
                mSuperPlayerView.playWithModel(topModel);
                mSuperPlayerView.showOrHideBackBtn(true);
            }

            @Override
            public void doShareToTv(String name) {
                doShareToTvA(name);
            }

            @Override
            public void resetPlayer() {

            }
        });
        readMainList.setAdapter(mainReadAdapter);
        hideContainer.setVisibility(View.GONE);
        mainReadAdapter.setHomeChooseListener(new HomeChooseListener() {
            // "show_photo" only opens the photo. Any other type closes the drag layout, clears
            // jump marks and updates the selection. The boolean from setSelectData decides whether
            // the action bar shows, and its button reads "clear" when any chosen verse already has
            // a highlight.
            @Override
            public void onChoose(String type,int book, int chapter, int verse, int position) {
                if (type.equals("show_photo")) {
                    showPhoto(book,chapter);
                }else {
                    onDragClose();
                    mainReadAdapter.clearJumps();
                    if (mainReadAdapter.setSelectData(position, book, chapter, verse)) {
                        if (highLightDao.hasData(mainReadAdapter.getVerseChoose())) {
                            bibleDraw.setText(getString(R.string.clear));
                        } else {
                            bibleDraw.setText(getString(R.string.book_draw));
                        }
                        readDo.setVisibility(View.VISIBLE);
                    } else {
                        readDo.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPress(String type, int book, int chapter, int verse, int position) {
                clearChoose();
                mainReadAdapter.clearJumps();
                mainReadAdapter.setSelectData(position, book, chapter, verse);

                // The press selected nothing, so there is nothing to show.
                if (mainReadAdapter.getVerseChoose().isEmpty()){
                    return;
                }
                String versesTitle = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(mainReadAdapter.getChooseBook()))+" "+(mainReadAdapter.getChooseChapter() ==0? getString(R.string.introduce) : String.valueOf(mainReadAdapter.getChooseChapter()))+":";
                String versesalls = "";
                for (int j = 0; j < mainReadAdapter.getChooseVerse().size(); j++) {
                    if (j > 0) {
                        versesTitle+=",";
                        versesalls+="\n";
                    }
                    versesTitle+=mainReadAdapter.getChooseVerse().get(j);
                    // Verse text is looked up by the key "verse_book_chapter_verse" in the current
                    // reading Bible.
                    versesalls += bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_"+mainReadAdapter.getChooseBook()+"_"+mainReadAdapter.getChooseChapter()+"_"+mainReadAdapter.getChooseVerse().get(j));
                }
                searchText.setText(String.format("%s\n%s",versesTitle,versesalls));
                searchViewShow.setVisibility(View.VISIBLE);
                clearChoose();
            }

        });
        readMainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reading records and ideas are updated only when scrolling stops, not on every
                // scrolled pixel.
                if (newState==RecyclerView.SCROLL_STATE_IDLE){
                    getRecordData();
                    if (PersonPre.isIdeaShow()){
                        if (PersonPre.isIdeaScroll()&&!isNeedInvisible){
                            getUserIdea(linearLayoutManager.findFirstVisibleItemPosition());
                        }else {
                            getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition());
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int positon=linearLayoutManager.findFirstVisibleItemPosition();
                positionData=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),positon);
                if (positionData.getCid()==0&&!PersonPre.getIntroVisible()){
                    positon=linearLayoutManager.findFirstVisibleItemPosition();
                    positionData=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),positon+1);
                }
                //判断播放器是否应该显示隐藏
                if (positionData.getCid()==0 && !TextUtils.isEmpty(topModel.url)){
                    // The playing item is back at the top of the list, so the floating player is
                    // hidden, and if it is playing, its progress and speed move back to the list
                    // player.
                    if (positon == playPostion){
                        mSuperPlayerView.setVisibility(View.GONE);
                        if (mSuperPlayerView.getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)){
                            //暂停并继续列表播放
                            mSuperPlayerView.onPause();
                            double progress = mSuperPlayerView.getProgress();
                            adpterSuperPlayerView.setStartTime(progress );
                            adpterSuperPlayerView.play();
                            adpterSuperPlayerView.onSpeedChange(mSuperPlayerView.getPlayerspeed());
                        }
                    }
                }else if (adpterSuperPlayerView!=null&&adpterSuperPlayerView.getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)){
                    // When the list player is playing and the first visible row is not the one
                    // just above playPostion, playback moves into the floating player with the
                    // same progress and speed.
                    if (positon != playPostion - 1) {
                        //继续小窗播放并隐藏列表播放
                        mSuperPlayerView.setVisibility(View.VISIBLE);
                        initVideoLayout();
                        adpterSuperPlayerView.onPause();
                        double progress = adpterSuperPlayerView.getProgress();
                        mSuperPlayerView.setStartTime(progress);
                        mSuperPlayerView.play();
                        mSuperPlayerView.onSpeedChange(adpterSuperPlayerView.getPlayerspeed());
                    }
                }
                // With this setting on, 100 px of downward scrolling hides the bars and shows the
                // compact header, and 100 px upward brings them back. readDo's bottom margin
                // switches between 60 dp and 90 dp to match.
                if (PersonPre.getScrollMax()){
                    if (dy>0&&cacheY<0){
                        cacheY=0;
                    }
                    if (dy<0&&cacheY>0){
                        cacheY=0;
                    }
                    cacheY=cacheY+dy;
                    if (cacheY>100){
                        translateBar.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.GONE);
                        hideContainer.setVisibility(View.VISIBLE);
                        topShowBar.setVisibility(View.GONE);
                        layoutParams.setMargins(DensityUtil.dip2px(10),0,DensityUtil.dip2px(10),DensityUtil.dip2px(60));
                        readDo.setLayoutParams(layoutParams);
                    }else if (cacheY<-100){
                        bottomContainer.setVisibility(View.VISIBLE);
                        topShowBar.setVisibility(View.VISIBLE);
                        hideContainer.setVisibility(View.GONE);
                        // The translate bar comes back only if the user has it enabled.
                        if (PersonPre.getShowTranslate()){
                            translateBar.setVisibility(View.VISIBLE);
                        }else {
                            translateBar.setVisibility(View.GONE);
                        }
                        layoutParams.setMargins(DensityUtil.dip2px(10),0,DensityUtil.dip2px(10),DensityUtil.dip2px(90));
                        readDo.setLayoutParams(layoutParams);
                    }
                }
                initPositionData();
                // The card-draw button needs a logged-in user and card mode; otherwise it stays
                // hidden whatever the position.
                if (TextUtils.isEmpty(PersonPre.getUserID())||!PersonPre.getCardMode()){
                    cardDraw.setVisibility(View.GONE);
                }else if (linearLayoutManager.findFirstVisibleItemPosition()<linearLayoutManager.findLastVisibleItemPosition()&&positionData.getCid()!=0){//列表中间
                    // For chapter 1 with the introduction visible, the button is hidden when
                    // hasSum is true and the row before the last visible one is also chapter 1.
                    if (positionData.getCid()==1&&PersonPre.getIntroVisible()){
                        VersesDto positionData2=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),linearLayoutManager.findLastVisibleItemPosition()-1);
                        int upcid = positionData2.getCid();
                        boolean isHasone =bibleReadDao.hasSum(PersonPre.getReadingBibleId());
                        if (isHasone&&upcid==1){
                            cardDraw.setVisibility(View.GONE);
                        }else {
                            cardDraw.setVisibility(View.VISIBLE);
                        }
                    }else {
                        cardDraw.setVisibility(View.VISIBLE);
                    }
                    // "%%" prints a literal "%", so book 1 chapter 3 gives "1%3%" followed by
                    // dayTime(). The tick shows when that key is already in the stored card list.
                    String shareLastPre = String.format("%s%%%s%%%s",positionData.getBid(),positionData.getCid(), DateStampUtils.dayTime());
                    if (PersonalPre.getBibleCardList().contains(shareLastPre)){
                        cardTick.setVisibility(View.VISIBLE);
                    }else {
                        cardTick.setVisibility(View.GONE);
                    }
                    drawCard.setText(cardNum(positionData.getCid(),positionData.getBid()));
                    //列表结尾
                }else if (linearLayoutManager.findFirstVisibleItemPosition()==mainReadAdapter.getDataList().size()-1){
                    cardDraw.setVisibility(View.VISIBLE);
                    String shareLastPre = String.format("%s%%%s%%%s",positionData.getBid(),positionData.getCid(), DateStampUtils.dayTime());
                    if (PersonalPre.getBibleCardList().contains(shareLastPre)){
                        cardTick.setVisibility(View.VISIBLE);
                    }else {
                        cardTick.setVisibility(View.GONE);
                    }
                    drawCard.setText(cardNum(positionData.getCid(),positionData.getBid()));
                } else {
                    cardDraw.setVisibility(View.GONE);
                }

                // The note count is queried again only when the Bible, book, chapter or user
                // changes.
                if (!cacheNoteId.equals(PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID())) {
                    cacheNoteId =PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID();
                    int count =  highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
                    if (count > 0&&PersonPre.getHomeNoteShow()) {
                        // The count appears only if it is above 0 and home note display is on.
                        noteNum.setText(getString(R.string.num_of_notes,count));
                        noteNum.setVisibility(View.VISIBLE);
                    } else {
                        noteNum.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Listeners are attached first, then the data is reset and the list is scrolled to the
        // start chapter.
        mainReadAdapter.resetData();
        positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), startPosition);
        linearLayoutManager.scrollToPosition(startPosition);
        if (PersonPre.isIdeaShow()){
            if (PersonPre.isIdeaScroll()&&!isNeedInvisible){
                getUserIdea(startPosition);
            }else {
                getIdeaNum(startPosition);
            }
        }
        PersonPre.saveReadRecord(startPosition);
        // Jump marks use the key "book%chapter%verse". getGoalXY runs 100 ms later, after the
        // scrollToPosition request, to locate the verse.
        if (startVerse >= 1) {
            mainReadAdapter.setJumps( positionData.getBid()+"%"+  positionData.getCid()+"%"+startVerse);
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGoalXY(startPosition, startVerse, getHighId(startVerse,positionData.getCid(),positionData.getBid(),PersonPre.getReadingBibleId()));
                }
            }, 100);
        }else if (!startVerses.isEmpty()){
            // Several verses are marked at once, and the view then goes to the first one.
            mainReadAdapter.setAllJumps( positionData.getBid(),positionData.getCid(),startVerses);
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGoalXY(startPosition, startVerses.get(0), getHighId(startVerses.get(0),positionData.getCid(),positionData.getBid(),PersonPre.getReadingBibleId()));
                }
            }, 100);
        }
        // Both the full header and the compact header show the start chapter.
        translateChange.setText(positionData.getBn());
        translate_change_cha.setText(changeChapterName(positionData.getCid()));
        hideBookName.setText(positionData.getBn());
        hideChapterName.setText(changeChapterName(positionData.getCid()));
        // From here on, reading progress is allowed to be saved.
        isSave = true;          //记录是否要保存
        //刷新笔记
        if (!cacheNoteId.equals(PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID())) {
            cacheNoteId =PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID();
            int count =  highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
            if (count > 0&&PersonPre.getHomeNoteShow()) {
                noteNum.setText(getString(R.string.num_of_notes,count));
                noteNum.setVisibility(View.VISIBLE);
            } else {
                noteNum.setVisibility(View.GONE);
            }
        }
    }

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
            // runStart is the start of the open run and runEnd its last verse; runStart == 0
            // means no run is open yet, so verse numbers are expected to be positive and ascending.
            int runStart = 0;
            int runEnd = 0;
            for (int i = 0; i < verseList.size(); i++) {
                if (runStart == 0) {
                    runStart = verseList.get(i);
                    runEnd = verseList.get(i);
                } else {
                    // Trace for [1,2,3,5]: 2 and 3 extend the run to runEnd = 3, then 5 - 3 = 2
                    // closes it as "1-3" and starts a new run at 5.
                    if (verseList.get(i) - runEnd > 1) {
                        if (runEnd <= runStart) {
                            keyList.add(String.valueOf(runStart));
                        } else
                            keyList.add(runStart + "-" + runEnd);
                        runStart = verseList.get(i);
                        runEnd = verseList.get(i);
                    } else {
                        runEnd = verseList.get(i);
                    }
                }
            }
            // Flushes the run still open after the loop; in the trace above this adds the lone
            // "5".
            if (runStart > 0) {
                if (runEnd <= runStart) {
                    keyList.add(String.valueOf(runStart));
                } else
                    keyList.add(runStart + "-" + runEnd);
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
                    // Like the single-verse branch, this uses positionData's book and the tapped
                    // chapter.
                    mainReadAdapter.setAllJumps(positionData.getBid(), chapter, list);
                    saveRecords(PersonPre.getReadingBibleId(), positionData.getBid(), chapter, list);
                    scrollToLocal(positionData.getBid(), chapter, list.get(0));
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
        // In full-screen video the player is switched back to window mode and the screen stays
        // open.
        if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            return;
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

    @Event(value = {R.id.activity_back, R.id.home_contrast, R.id.home_note, R.id.home_voice, R.id.home_set
            , R.id.home_catalog, R.id.home_search, R.id.bible_draw, R.id.bible_note, R.id.bible_share,
            R.id.bible_label, R.id.bible_copy, R.id.bible_annotation, R.id.bible_original,
            R.id.bible_text_search, R.id.bible_idea, R.id.idea_num, R.id.idea_text, R.id.close_choose,
            R.id.translate_change, R.id.home_catalog, R.id.home_search, R.id.add_new_book,
            R.id.hide_chapter_name, R.id.bible_trans_name, R.id.close_pop, R.id.search_bai,
            R.id.search_dictionary, R.id.search_view_show, R.id.bible_beats, R.id.idea_close,
            R.id.idea_container, R.id.card_draw, R.id.hide_book_name, R.id.search_type, R.id.note_num,
            R.id.layout_change_bible, R.id.translate_change_cha})
    private void onClick(View view) {
        // A general repeat-tap guard checked before any id is handled; when it reports a repeated
        // click the event is dropped.
        if(Tools.isButtonDubleClick500()){
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back:
                Log.d("","finish 123123");
                finish();
                break;
            // Consumes taps on the search panel itself so they do nothing.
            case R.id.search_view_show:
                return;
            case R.id.add_new_book:
                ReadRecordLabelActivity.start(this, false);
                // Logs the bookmark page visit with from "1" and target "2" after the record
                // screen is started.
                FirebaseUtils mFirebaseAnalytics1 = new FirebaseUtils(mActivity);
                mFirebaseAnalytics1.getBundle().putString("from", "1");
                mFirebaseAnalytics1.getBundle().putString("target", "2");
                mFirebaseAnalytics1.doLogEvent("page_me_bookmark");
                break;
            case R.id.translate_change_cha:
            case R.id.hide_chapter_name:
                showCatalogDialog();
                break;
            case R.id.bible_trans_name:
            case R.id.layout_change_bible:
                showChangeBible();
                break;
            case R.id.home_contrast:
                // Second, longer guard on top of the general one: repeated taps within 1.5 seconds
                // of the last accepted contrast or catalog tap are ignored.
                if (System.currentTimeMillis() - clickTime < 1500) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // With no verse chosen, the contrast screen opens for a result under request code
                // 1076. Otherwise the chosen chapter's position is saved as the read record, only
                // when it differs from the stored one, and the screen opens at the first chosen
                // verse.
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    startActivityResult(ContrastActivity.class, 1076);
                } else {
                    int randPos = bibleReadDao.getPosition(mainReadAdapter.getBibleId(), mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter());
                    if (randPos != PersonPre.getReadRecord()) {
                        PersonPre.saveReadRecord(randPos);
                    }
                    ContrastActivity.start(this, mainReadAdapter.getChooseVerse().get(0));
                    clearChoose();
                }
                break;
            case R.id.home_note:
                // An empty or "[]" annotation list means no annotation resource is selected, so
                // the resource manager opens instead. Otherwise annotations open for the current
                // chapter, with -1 as the verse argument.
                String s = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(s) || "[]".equals(s)) {
                    ResourceManageActivity.start(this, false, 1);
                } else {
                    AnnotationActivity.start(this, positionData.getBid(), positionData.getCid(), -1);
                }
                break;
            case R.id.home_voice:
                String readingBibleId = PersonPre.getReadingBibleId();
                // When hasTidRecord returns null, the audio choices are built here from dataMap.
                // Otherwise a "main_need_read" event is posted for another part of the app to
                // handle.
                if (VoiceRecordDao.getInstance(this).hasTidRecord(readingBibleId) == null) {
                    List<VoiceListItemDto> languageList = new ArrayList<>();

                    String voiceTid = PersonPre.getReadingBibleId();
                    // Maps this reading id to "bible_cuv_simple" before filtering, so readers of
                    // "bible_cuvs_simple" are offered the entries whose tid is "bible_cuv_simple".
                    if ("bible_cuvs_simple".equals(voiceTid)) {
                        voiceTid = "bible_cuv_simple";
                    }
                    int bid = positionData.getBid();
                    int cid = positionData.getCid();
                    for (String key : dataMap.keySet()) {
                        if (dataMap.get(key).getTid().equals(voiceTid)) {
                            languageList.add(dataMap.get(key));
                        }
                    }
                    // Sorts by VoiceListItemDto's natural order. An empty result shows a "voice
                    // not found" tip instead of the dialog.
                    Collections.sort(languageList);
                    if (languageList.isEmpty()) {
                        showTipsText(getString(R.string.can_not_find_goal_voice));
                    } else {
                        showPlayVoiceDialog(languageList, bid, cid);
                    }

                } else {
                    EventBus.getDefault().post(new MessageEvent("main_need_read"));
                }
                break;
            case R.id.home_set:
                startActivityClass(ReadSettingActivity.class);
                break;
            case R.id.home_catalog:
            case R.id.translate_change:
                // Analytics style code for the chosen catalog layout. Catalog style 0 maps to 1, 1
                // to 3 and 2 to 2. Any other style opens no catalog but still logs with the
                // default of 1.
                int cacheStyle = 1;
                if (System.currentTimeMillis() - clickTime < 1500) {
                    return;
                }
                // Books above 39 give testament 1, others 0; for example, book 40 gives 1 and book
                // 39 gives 0. The catalog opens on that testament.
                int testament = positionData.getBid() > 39 ? 1 : 0;
                clickTime = System.currentTimeMillis();
                int catalogStyle = PersonPre.getHomeCatalogStyle();
                switch (catalogStyle) {
                    case 0:
                        // Only the classic catalog sets ZBCache's show-appendix flag before
                        // starting.
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.start(this, PersonPre.getReadingBibleId(), testament);
                        cacheStyle = 1;
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(this, PersonPre.getReadingBibleId(), testament);
                        cacheStyle = 3;
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(this, PersonPre.getReadingBibleId(), testament);
                        cacheStyle = 2;
                        break;
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                if (view.getId() == R.id.home_catalog) {
                    firebaseUtils.getBundle().putString("from", "2");
                } else {
                    firebaseUtils.getBundle().putString("from", "1");
                }
                firebaseUtils.getBundle().putString("style", cacheStyle + "");
                firebaseUtils.doLogEvent("page_catalog");
                break;
            case R.id.home_search:
                startActivityResult(SearchActivity.class, 1010);
                break;
            case R.id.idea_container:
            case R.id.idea_num:
                IdeaListActivity.start(this, positionData.getBid(), positionData.getCid());
                break;
            case R.id.bible_idea:
                // Writing an idea requires a logged-in user; otherwise the login flow starts and
                // nothing else happens.
                if (!isLoginAfter()) {
                    goOutForLogin();
                    return;
                }
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The title is built from the first chosen entry only: the book name for field 1,
                // then the chapter name for field 2, coloured with the text colour for the current
                // dark or light mode.
                SpannableString title = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), mainReadAdapter.getVerseChoose().get(0).split("&")[1]) + " " + changeChapterName(Integer.parseInt(mainReadAdapter.getVerseChoose().get(0).split("&")[2])));
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (TextUtils.isEmpty(title)) {
                    Log.e("wu", "String is empty");
                }
                builder.append(title);
                builder.append("\n");
                // Verse numbers from field 3 are sorted numerically, so the text reads in order
                // whatever order the verses were tapped in. For example, taps on "…&1&3&5" and
                // then "…&1&3&2" give [2, 5].
                List<Integer> sortList = new ArrayList<>();
                for (int i = 0; i < mainReadAdapter.getVerseChoose().size(); i++) {
                    sortList.add(Integer.parseInt(mainReadAdapter.getVerseChoose().get(i).split("&")[3]));
                }
                Collections.sort(sortList);
                for (Integer arrayVerse : sortList) {
                    builder.append(arrayVerse + ".");
                    // Each line is "<verse>." followed by the content for key
                    // verse_<book>_<chapter>_<verse>. Book and chapter always come from the first
                    // entry, so every chosen verse is read from that one chapter; for the example
                    // this gives keys verse_1_3_2 and verse_1_3_5.
                    builder.append(bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + mainReadAdapter.getVerseChoose().get(0).split("&")[1] + "_" + mainReadAdapter.getVerseChoose().get(0).split("&")[2] + "_" + arrayVerse));
                }
                // The dialog is shown before its text is set, so setBibleText runs against a
                // dialog that has already been asked to show.
                customDialogFragment.show(getSupportFragmentManager(), "dialog");
                customDialogFragment.setBibleText(builder);
                break;
            case R.id.bible_draw:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                // When a user id is stored, highlighting goes through changeDrawOnline, and this
                // branch does not clear the selection itself.
                changeReadingName();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    changeDrawOnline();
                } else {
                    // Offline, the button's label decides the action. If it reads the "clear"
                    // string, every chosen verse's highlight is deleted; otherwise a highlight
                    // record is added per verse.
                    if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                        for (String item : mainReadAdapter.getVerseChoose()) {
                            highLightDao.deleteHigh(item);
                        }
                    } else {
                        for (String data : mainReadAdapter.getVerseChoose()) {
                            // The full selection string is passed as the record's first argument,
                            // with field 0 next. Book, chapter and verse are parsed from fields 1
                            // to 3, and the current time is the creation time.
                            LabelDto labelDto = new LabelDto(data,
                                    data.split("&")[0],
                                    bibleName,
                                    Integer.parseInt(data.split("&")[1]),
                                    bibleReadDao.getBookName(PersonPre.getReadingBibleId(), data.split("&")[1]),
                                    Integer.parseInt(data.split("&")[2]),
                                    Integer.parseInt(data.split("&")[3]),
                                    System.currentTimeMillis(), ""
                            );
                            highLightDao.addHigh(labelDto);
                            FirebaseUtils mFirebaseAnalytics = new FirebaseUtils(mActivity);
                            // One highlight event is logged per verse, not per tap.
                            mFirebaseAnalytics.doLogEvent("event_verse_highlight");
                        }
                    }
                    clearChoose();
                }
                break;
            case R.id.bible_note:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                MyBibleNoteActivity.start(this, mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                        String.valueOf(mainReadAdapter.getChooseBook())), mainReadAdapter.getChooseVerse());
                clearChoose();
                break;
            case R.id.bible_share:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                HomeShareActivity.start(this, mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse());
                clearChoose();
                break;
            case R.id.bible_label:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                changeReadingName();
                // Builds one bookmark per chosen verse, stores each locally at once, and keeps the
                // list for a later upload.
                ArrayList<LabelDto> labelDtos = new ArrayList<>();
                // The book name is looked up once from getChooseBook and reused for every entry,
                // which fits only if all chosen verses share that book.
                String bookName1 = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(mainReadAdapter.getChooseBook()));
                for (String item : mainReadAdapter.getVerseChoose()) {
                    LabelDto labelDto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        // The bookmark id comes from NumSetUtils, seeded with the user id when one
                        // is stored and with an empty string otherwise.
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(PersonPre.getReadingBibleId());
                    labelDto.setBibleName(bibleName);
                    labelDto.setBookId(Integer.parseInt(item.split("&")[1]));
                    labelDto.setBookName(bookName1);
                    labelDto.setChapterId(Integer.parseInt(item.split("&")[2]));
                    labelDto.setVerseId(Integer.parseInt(item.split("&")[3]));
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labelDtos.add(labelDto);
                    highLightDao.addLabel(labelDto);
                }
                // After the local writes, the reading record is saved for the chosen verses and
                // getRecordData is called before the success tip.
                saveRecords(PersonPre.getReadingBibleId(), mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse());
                getRecordData();
                showTipsText(getString(R.string.label_add_success));
                FirebaseUtils mFirebaseAnalytics = new FirebaseUtils(mActivity);
                mFirebaseAnalytics.doLogEvent("event_verse_bookmark");
                clearChoose();
                // clearChoose has already run here, but the upload uses the labelDtos list built
                // beforehand, so it still sends every chosen verse; it happens only for a
                // logged-in user.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    addLabels(labelDtos);
                }
                break;
            case R.id.bible_text_search:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                String header = bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                        String.valueOf(mainReadAdapter.getChooseBook())) + " ";
                String verseTexts = "";
                // Chapter 0 is shown with the "introduce" string instead of a number. The header
                // reads "<book> <chapter>:<v1>,<v2>…", for example "Book 3:2,5" for verses 2 and 5
                // of chapter 3.
                header = header + (mainReadAdapter.getChooseChapter() == 0 ?
                        getString(R.string.introduce) : String.valueOf(mainReadAdapter.getChooseChapter())) + ":";
                // Builds the header's comma-separated verse list and the newline-separated verse
                // texts in one pass, adding separators only from the second verse on.
                for (int i = 0; i < mainReadAdapter.getChooseVerse().size(); i++) {
                    if (i > 0) {
                        header += ",";
                        verseTexts += "\n";
                    }
                    header += String.valueOf(mainReadAdapter.getChooseVerse().get(i));
                    verseTexts += bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + mainReadAdapter.getChooseBook() + "_" + mainReadAdapter.getChooseChapter() + "_" + String.valueOf(mainReadAdapter.getChooseVerse().get(i)));
                }
                // Shows the header and texts in the search panel so the user can long-press to
                // select a word for the web or dictionary lookups.
                searchText.setText(header + "\n" + verseTexts);
                searchViewShow.setVisibility(View.VISIBLE);
                clearChoose();
                FirebaseUtils queryFirebaseUtils = new FirebaseUtils(mActivity);
                queryFirebaseUtils.doLogEvent("event_verse_query");
                break;
            case R.id.close_pop:
                // Hides the search panel, calls setHomePage(true) on the drawer and sets its lock
                // mode to 0.
                searchViewShow.setVisibility(View.GONE);
                drawerContainer.setHomePage(true);
                drawerContainer.setDrawerLockMode(0);
                break;
            case R.id.search_bai:
                // Both lookups need a text selection in the search panel. The selected range of
                // searchText is cut out with substring and passed on; without a selection a "long
                // press first" tip is shown.
                if (searchText.hasSelection()) {
                    PublicWebActivity.start(this,
                            TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),
                                    searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd())), true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    try {
                        // If the chosen dictionary's entry has a non-empty short name, the
                        // dictionary search opens with the selected text. Otherwise the resource
                        // manager opens on dictionaries, carrying the text along. Any exception is
                        // printed and the click ends there.
                        if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                            DictionarySearchActivity.start(this,
                                    searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        } else {
                            ResourceManageActivity.startDictionary(this,
                                    searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.bible_copy:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> listInt = new ArrayList<>();
                for (String item : mainReadAdapter.getVerseChoose()) {
                    // Each verse key is wrapped in single quotes, as
                    // verse_<book>_<chapter>_<verse>, before being passed to getAllData.
                    listInt.add("'verse_" + item.split("&")[1] + "_" + item.split("&")[2] + "_" + item.split("&")[3] + "'");
                }
                List entities = bibleReadDao.getAllData(PersonPre.getReadingBibleId(), listInt);
                // The entities come back as a raw List and are sorted by their natural order
                // before rendering.
                Collections.sort(entities);
                ScriptureCopyTemplate scriptureCopyTemplate = null;
                try {
                    // Reads the saved copy template from JSON. If parsing throws, the template
                    // stays null and is still passed to renderByMore.
                    scriptureCopyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The rendered text includes the Bible's full and short names along with the
                // sorted verses and the chosen verse numbers; it replaces the clipboard contents.
                String selectContent = ScriptureCopyUtil.renderByMore(entities, mainReadAdapter.getChooseVerse(), bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), scriptureCopyTemplate);
                cm.setText(selectContent);
                showTipsId(R.string.copy_success);
                FirebaseUtils firebaseUtils1 = new FirebaseUtils(mActivity);
                firebaseUtils1.doLogEvent("event_verse_copy");
                clearChoose();
                break;
            case R.id.bible_beats:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                // Asks bibleBeatsDao which of the chosen verses have entries. An empty result
                // shows a tip, and the beats screen does not open.
                ArrayList<Integer> bibleBeatsList = bibleBeatsDao.hasTheseBeats(mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse());
                if (bibleBeatsList.isEmpty() || bibleBeatsList == null) {
                    showTipsId(R.string.this_verss_no_beats);
                    return;
                }
                // Unlike most verse actions, this one does not clear the selection after opening
                // its screen.
                BibleBeatsActivity.start(this, mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), bibleBeatsList, true);
                break;
            case R.id.bible_annotation:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                String annotationSelectList = PersonPre.getAnnotationSelectList();
                // Uses the same annotation-resource check as the toolbar note button.
                if (TextUtils.isEmpty(annotationSelectList) || "[]".equals(annotationSelectList)) {
                    ResourceManageActivity.start(this, false, 1);
                } else {
                    // More than one chosen verse opens annotations with the whole verse list; a
                    // single verse opens at that verse.
                    if (!mainReadAdapter.getVerseChoose().isEmpty() && mainReadAdapter.getVerseChoose().size() > 1) {
                        List<Integer> integers = new ArrayList<>();
                        for (String data : mainReadAdapter.getVerseChoose()) {
                            integers.add(Integer.parseInt(data.split("&")[3]));
                        }
                        AnnotationActivity.start(this, mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse());
                    } else {
                        AnnotationActivity.start(this, mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse().get(0));
                    }
                }
                break;
            case R.id.bible_original:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                // When an original-text resource is set, several verses are passed as
                // "<book>-<chapter>" plus the verse list, and a single verse as
                // "<book>-<chapter>-<verse>". For example, book 43, chapter 3, verse 16 gives
                // "43-3-16".
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (mainReadAdapter.getVerseChoose().size() > 1) {
                        OriginalActivity.start(this, mainReadAdapter.getChooseBook() + "-" + mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse());
                    } else {
                        OriginalActivity.start(this, mainReadAdapter.getChooseBook() + "-" + mainReadAdapter.getChooseChapter() + "-" + mainReadAdapter.getChooseVerse().get(0));
                    }
                } else {
                    // Without an original-text resource, the resource manager opens and is passed
                    // the first chosen verse's "<book>-<chapter>-<verse>" reference.
                    ResourceManageActivity.startOriginal(this, true, mainReadAdapter.getChooseBook() + "-" + mainReadAdapter.getChooseChapter() + "-" + mainReadAdapter.getChooseVerse().get(0));
                }
                break;
            case R.id.close_choose:
                clearChoose();
                break;
            case R.id.idea_text:
                // Opens the idea at the avatar adapter's selected position; this relies on
                // ideaList matching the adapter's items.
                judgeExist(ideaList.get(ideaAvatarAdapter.getSelectPosition()));
                break;
            case R.id.idea_close:
                isNeedInvisible = true;
                // Passes the first visible position minus one; for example, when position 0 is
                // first visible the argument is -1.
                getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                break;
            case R.id.card_draw:
                // A visible tick means this chapter's card is already done, so the tap is ignored;
                // otherwise a card is recorded for the current book and chapter.
                if (cardTick.getVisibility() == View.VISIBLE) {
                    return;
                }
                drawCard(positionData.getBid(), positionData.getCid());
                break;
            case R.id.note_num:
                // Opens the note list for the current chapter, passing the position's book id,
                // chapter id and bn value, then logs the notes page visit.
                MyNoteActivity.start(this, positionData.getBid(), positionData.getCid(), positionData.getBn());
                new FirebaseUtils(this).doLogEvent("page_home_notes");
                break;
            case R.id.search_type:
                SearchEngineActivity.start(this);
                break;
        }
    }

    /**
     * The adapter is created once and reused, but the dialog and its view are rebuilt on every
     * call, so the list passed in replaces the previous one.
     */
    private void showPlayVoiceDialog(List<VoiceListItemDto> dataList, int bid, int cid) {
        if (voiceDialogAdapter == null) {
            voiceDialogAdapter = new VoiceSetDialogAdapter(mContext);
        }
        // Built on the activity AppManager reports as current, which is not necessarily this one.
        voiceDialog = new AlertDialog.Builder(AppManager.getAppManager().currentActivity(),  R.style.voice_bottom_dialog).create();
        View voiceText = LayoutInflater.from(this).inflate(R.layout.dialog_contrast_choose_voice, null);
        SkinManager.getInstance().injectSkin(voiceText);
        StickyGridHeadersGridView voiceList = voiceText.findViewById(R.id.voice_list);
        voiceText.findViewById(R.id.confirm_button).setVisibility(View.GONE);
        voiceList.setAdapter(voiceDialogAdapter);
        voiceList.setOnItemClickListener((parent, view, menuPosition, id) -> {
            // Entries without a name, such as a filler item, cannot be selected.
            if (TextUtils.isEmpty(voiceDialogAdapter.getValue(menuPosition).getAname())) {
                return;
            }
            if (voiceDialogAdapter.getValue(menuPosition).getAname().equals(getString(R.string.alto_play))) {
                // The two synthesized phone-voice entries carry sorts 0 and 1. Tapping the second
                // one marks the first (menuPosition-1), records the position and opens the system
                // text-to-speech settings instead of playing. For example, with four voices plus
                // the pair at positions 4 and 5, tapping 5 selects 4.
                if(voiceDialogAdapter.getValue(menuPosition).getSorts()==1){
                    //设置手机语音
                    voiceDialogAdapter.setSelect(menuPosition-1);
                    cacheB = bid;
                    try {
                        // A failure while computing the chapter is swallowed so the settings
                        // screen still opens; cacheC then keeps its previous value.
                        cacheC = getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary() == 1, cid);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                    voiceDialog.dismiss();
                    return;
                }else{
                    // Starts at time 0 with mode 2 through the five-argument overload, so unlike
                    // ordinary voices the reading voice id is not persisted.
                    voiceDialogAdapter.setSelect(menuPosition);
                    startOut(voiceDialogAdapter.getSelectData(), bid, getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary() == 1, cid), 0, 2);
                }
            } else {
                voiceDialogAdapter.setSelect(menuPosition);
                // The three-argument overload also saves this voice as the reading voice.
                startOut(voiceDialogAdapter.getSelectData(), bid, getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary() == 1, cid));
            }
            voiceDialog.dismiss();
        });
        // When the first voice's iso passes the check, two phone-voice entries copied from it are
        // appended. An odd-length list is padded first so the length stays even, matching the
        // size/2 row count used for the height below.
        if(JudgeUtils.isInIso(dataList.get(0).getIso())) {
            if(dataList.size()%2==1){
                dataList.add(new VoiceListItemDto());
            }
            VoiceListItemDto myP = dataList.isEmpty()?null:dataList.get(0);
            for (int i = 0; i < 2; i++) {
                if(myP!=null){
                    VoiceListItemDto item = new VoiceListItemDto(myP);
                    item.setSorts(i);
                    item.setAname(getString(R.string.alto_play));
                    dataList.add(item);
                }
            }
        }
        voiceDialogAdapter.setList(dataList);
        // Cap base: when ori is 2, the shorter screen side divided by 5; otherwise the longer side
        // divided by 4. For a 1080x2340 px screen with ori not 2, that is 2340/4 = 585, so the cap
        // is 1755 px.
        int defMaxHeight = ori == 2 ? Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 : Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4;
        int showTransHeight = defMaxHeight*3;
        if (dataList.size() > 2 && dataList.get(dataList.size() - 1).getAname().equals(getString(R.string.alto_play))) {
            // Height is a 60dp header plus 70dp per row, limited by the cap. For example, 6
            // entries give 3 rows, so 60+210 = 270dp.
            int realHeight = Math.min(DensityUtil.dip2px(60) + dataList.size()/2 * DensityUtil.dip2px(70), showTransHeight);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realHeight);
            params.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10),  0);
            voiceList.setLayoutParams(params);
        } else if (dataList.size() == 2 && dataList.get(dataList.size() - 1).getAname().equals(getString(R.string.alto_play))) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(170));
            params.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10),  0);
            voiceList.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(120));
            params.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10),  0);
            voiceList.setLayoutParams(params);
        }
        voiceText.findViewById(R.id.cancel_button).setOnClickListener(v -> voiceDialog.dismiss());
        voiceDialog.setView(voiceText);
        voiceDialog.show();
    }

    /**
     * Persists the chosen voice, then passes -1 for both time and mode to mark an ordinary launch.
     */
    public void startOut(VoiceListItemDto voiceData, int b, int c) {
        PersonPre.saveReadingVoiceId(voiceData.getId());
        startOut(voiceData, b, c, -1, -1);
    }

    /**
     * Each precondition is checked in order and handed to an async step that resumes the launch
     * itself. The order is the follow-text database (only when hasPeo is 1), then the catalog
     * JSON, then VoiceReadActivity.
     */
    public void startOut(VoiceListItemDto voiceData, int b, int c, long time, int mode) {
        if (voiceData.getHasPeo() == 1) {
            // Downloads when the stored data version is older than the voice's version or the
            // aid.db file is missing. The return is needed because loadTransFollow continues the
            // chain after unpacking.
            if(PersonPre.getVoiceDataVersion(voiceData.getAid())<voiceData.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceData.getAid() + ".db")){
                //下载同步文字
                loadTransFollow(voiceData, b, c);
                return;
            }
        }
        //更新音频目录json
        if (!new File(DownloadUtils.cacheTextSave + "/" + voiceData.getId() + "_catalog.json").exists()&& voiceData.getHasPeo()>0) {
            //下载目录
            initCatalogData(voiceData, b, c);
        } else {
            // -1 means no explicit start time. The phone-voice entry still starts at time 0 with
            // mode 2, and other voices use the default start.
            if (time == -1) {
                if (voiceData.getAname().equals(getString(R.string.alto_play))) {
                    VoiceReadActivity.start(this, voiceData, b, c, 0, 2);
                } else {
                    VoiceReadActivity.start(this, voiceData, b, c);
                }
            } else {
                VoiceReadActivity.start(this, voiceData, b, c, time, mode);
            }
            // Runs only on the direct launch path; the async paths call it in their own callbacks.
            enterPendingLeftAnim();
        }
    }

    /**
     * A new dialog is created on each call; the theme argument 2 is used only in dark mode. Max
     * 100 matches the percentage set in onLoading.
     */
    private void initProgress(){
        if(PersonPre.getDark()){
            pd = new ProgressDialog(this, 2);
        }else{
            pd = new ProgressDialog(this);
        }
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平进度条
        pd.setCancelable(false);// 设置是否可以通过点击Back键取消
        pd.setMax(100);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.setCanceledOnTouchOutside(false);
    }

    // 文件下载方法
    private void loadTransFollow(VoiceListItemDto voiceData, int b, int c) {
        //显示对话框
        initProgress();
        // The voice version is sent as a query parameter so each version is fetched separately.
        String voiceUrl = DownloadUtils.getVoiceUrl(voiceData.getAid())+"?version="+voiceData.getVersion();
        // The archive is saved as aid.7z and deleted after it is unpacked.
        String storagePath = AppConstants.downLoadMain + "/" +voiceData.getAid() + ".7z";
        pd.show();
        RequestParams requestParams = new RequestParams(voiceUrl);
        requestParams.setHeader("Referer", "http://vendor.example");
        requestParams.setSaveFilePath(storagePath);
        // xUtils writes the response to the save path and hands the resulting File to onSuccess.
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    // The version is saved only after extraction returns, so a failed extraction
                    // leaves the version check in startOut true and the download is retried next
                    // time.
                    Z7ExtractFile.extractFile(mActivity, result.getPath(), DownloadUtils.downVoiceFollow);
                    PersonPre.saveVoiceDataVersion(voiceData.getAid(), voiceData.getVersion());
                    pd.dismiss();
                    DownloadUtils.deleteFile(result.getPath());
                    //更新目录json
                    if (!new File(DownloadUtils.cacheTextSave + "/" + voiceData.getId() + "_catalog.json").exists()) {
                        //下载目录
                        initCatalogData(voiceData, b, c);
                        // Returns because initCatalogData launches the player and plays the
                        // animation itself.
                        return;
                    }else {
                        if (voiceData.getAname().equals(getString(R.string.alto_play))) {
                            VoiceReadActivity.start(mActivity, voiceData, b, c, 0, 2);
                        } else {
                            VoiceReadActivity.start(mActivity, voiceData, b, c);
                        }
                    }
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
                enterPendingLeftAnim();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows a network error and closes the progress dialog; no launch happens on this
                // path.
                showTipsText(getString(R.string.network_error));
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Converts bytes to a percentage; for example, 512000 of 2048000 gives 25.
                pd.setProgress((int) (current * 100 / total));
            }
        });
    }

    //切换译本
    private void showChangeBible() {
        chageBibledialog = new ChageBibleDialog(this);
        chageBibledialog.getAdd_bible().setText(getString(R.string.add_bible_book));
        chageBibledialog.setChangeListener(new ChageBibleDialog.OnChangeListener() {
            @Override
            public void onChange(BibleV2ItemDto data) {
                //切换译本
                if (data.getId().equals(PersonPre.getReadingBibleId())) {
                    return;
                }
                if (positionData == null) {
                    return;
                }
                // A translation whose .db file is gone from the download folder is rejected with a
                // tip instead of being opened.
                if (!new File(DownloadUtils.downBook + "/" + data.getId() +".db").exists()) {
                    showTipsId(R.string.this_bible_trans_has_delete);
                }else{
                    translateAdapter.notifyDataSetChanged();
                    // Saved before changeAllData and getPosition so that both read the newly
                    // chosen translation.
                    PersonPre.saveReadingBibleId(data.getId());
                    int scrollTo = -1;
                    String localTitleId = "";
                    // Selection entries are '&'-separated, with index 1 the book id, index 2 the
                    // chapter and index 3 the verse. The first selected verse is reused only if it
                    // lies in the current chapter.
                    if (!mainReadAdapter.getVerseChoose().isEmpty() && mainReadAdapter.getVerseChoose().get(0).split("&")[1].equals(String.valueOf(positionData.getBid())) && mainReadAdapter.getVerseChoose().get(0).split("&")[2].equals(String.valueOf(positionData.getCid()))) {
                        //对比第一个值
                        localTitleId = mainReadAdapter.getVerseChoose().get(0); //此时切换译本
                    } else {
                        if(!TextUtils.isEmpty(mainReadAdapter.getJumps()) && mainReadAdapter.getJumps().split("%")[0].equals(String.valueOf(positionData.getBid())) && mainReadAdapter.getJumps().split("%")[1].equals(String.valueOf(positionData.getCid()))) {
                            // The jump string uses '%' as separator; prefixing "id&" puts book,
                            // chapter and verse at the same indices as a selection entry. For
                            // example, "43%3%16" becomes "id&43&3&16", which leads to
                            // scrollToLocal(43, 3, 16).
                            localTitleId = "id" + "&" + mainReadAdapter.getJumps().replace("%", "&"); //此时切换译本
                        }else{
                            // When neither a selection nor a jump matches, the row position of
                            // this chapter in the new translation is looked up; scrollTo stays -1
                            // in the other branches.
                            scrollTo = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), String.valueOf(positionData.getBid()), String.valueOf(positionData.getCid()),"2");
                        }
                    }
                    mainReadAdapter.changeAllData();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    if (scrollTo != -1) {
                        linearLayoutManager.scrollToPositionWithOffset(scrollTo, 0);
                    } else if (localTitleId.split("&").length > 2) {
                        scrollToLocal(Integer.parseInt(localTitleId.split("&")[1]), Integer.parseInt(localTitleId.split("&")[2]), Integer.parseInt(localTitleId.split("&")[3]));
                    }
                    //获取意见
                    if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
                        if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                            // Both idea calls receive the first visible adapter position minus
                            // one.
                            getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        } else {
                            getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        }
                    } else {
                        // The idea panel and count are hidden in easy mode or when ideas are
                        // turned off.
                        ideaContainer.setVisibility(View.GONE);
                        ideaNum.setVisibility(View.GONE);
                    }
                    showBookName.setText(data.getAbbr());
                }
            }
        });
        chageBibledialog.show();
    }

    /**
     * 根据听经点击初始化
     */
    private void initCatalogData(VoiceListItemDto voiceData, int b, int c) {
        // Fetches the voice catalog and saves its body as <id>_catalog.json along with the catalog
        // version, then opens the player. Only the success callback launches, so a failed request
        // leaves the user on this screen.
        String voiceId = voiceData.getId();
        UserHttpHelper.getInstace(this).getVoiceCatalog(voiceId, new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, VoiceCatalogResponse obj) {
                FileUtil.saveLargeTxt(gson.toJson(obj.getData().getBody()), "/"+voiceId+"_catalog.json");
                PersonPre.saveVoiceCatalogVersion(voiceData.getId(), obj.getData().getVersions());
                if (voiceData.getAname().equals(getString(R.string.alto_play))) {
                    VoiceReadActivity.start(mActivity, voiceData, b, c, 0, 2);
                } else {
                    VoiceReadActivity.start(mActivity, voiceData, b, c);
                }
                enterPendingLeftAnim();
            }
        });
    }

    /**
     * Caches the reading translation's name, which changeDrawOnline puts into every favor and
     * label it builds.
     */
    private void changeReadingName() {
        bibleName = bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
    }

    private String getCName(String ss) {
        // The chapter string "0" stands for the introduction.
        return ss.equals("0") ? getString(R.string.introduce) : ss;
    }

    private String changeChapterName(int c) {
        // Chapter 0 is labeled as the introduction only while intros are visible; otherwise it is
        // formatted like any other chapter number.
        return (c == 0 && PersonPre.getIntroVisible()) ? getString(R.string.introduce) : getString(R.string.chapter_name, c);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the event subscription, both players (the adapter's only if one was set) and
        // the battery receiver registered elsewhere in this activity.
        EventBus.getDefault().unregister(this);
        mSuperPlayerView.resetPlayer();
        if (adpterSuperPlayerView != null) {
            adpterSuperPlayerView.resetPlayer();
        }
        unregisterReceiver(receiver);
    }

    /**
     * 在线笔记
     */
    private void changeDrawOnline() {
        // A button reading "clear" means the selection is already highlighted, so this branch
        // removes it; the other branch adds it. Both key each verse as userID&selection.
        if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
            List<String> listStr = new ArrayList<>();//id
            for (String s : mainReadAdapter.getVerseChoose()) {
                listStr.add(PersonPre.getUserID() + "&" + s);
                // Each row is deleted locally before the server call, and the request ignores
                // every result, so the server and local state can differ after a failure.
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + s);
            }
            // Safe to clear here because the id list is already built from the selection.
            clearChoose();
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(listStr),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onStarted() {
                            this.setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, CommonResponse obj) {

                        }

                        @Override
                        public void onResultFail(Object tag, CommonResponse obj) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });

        } else {
            List<FavorDto> favorList = new ArrayList<>();
            // One timestamp is shared by all favors in the batch, while each label uses
            // System.currentTimeMillis().
            long timeStamp = DateStampUtils.getUnixTimeByCalendar();
            for (String s : mainReadAdapter.getVerseChoose()) {
                FavorDto notes = new FavorDto(PersonPre.getUserID() + "&" + s, s.split("&")[0], bibleName, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), s.split("&")[1]), timeStamp);
                favorList.add(notes);
                // Selection fields 2 and 3 are parsed as integers, so a non-numeric entry throws
                // here after earlier labels were already added.
                LabelDto labelDto = new LabelDto(PersonPre.getUserID() + "&" + s, s.split("&")[0], bibleName,Integer.parseInt(s.split("&")[1]) , bibleReadDao.getBookName(PersonPre.getReadingBibleId(), s.split("&")[1]),
                        Integer.parseInt(s.split("&")[2]), Integer.parseInt(s.split("&")[3]), System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(labelDto);
            }
            clearChoose();
            UserHttpHelper.getInstace(this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorList),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onStarted() {
                            // Progress is disabled before the base handler starts, so these
                            // background syncs show no loading dialog.
                            this.setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, CommonResponse obj) {

                        }
                    });
        }
    }

    /**
     * 添加标签
     * @param listStr 标签
     */
    private void addLabels(List<LabelDto> listStr){
        // Sends the labels as one JSON array under the current user's token; success and failure
        // are both ignored.
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(listStr),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        this.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse obj) {

                    }

                    @Override
                    public void onResultFail(Object tag, CommonResponse obj) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }
                });
    }

    private void changeAddIcon(){
        addNewBook.setImageResource(isDark ? R.drawable.extend_dark : R.drawable.extend_light);
    }

    private void scrollToLocal(int bid, int cid, int vid){
        // The lookup uses verse "1", so this position is the chapter's start; the chosen verse is
        // reached later by getGoalXY.
        int position = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), String.valueOf(bid), String.valueOf(cid), "1");

        positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), position);

        linearLayoutManager.scrollToPositionWithOffset(position, 0);

        getRecordData();

        // Ideas load only outside easy mode with idea display on; scroll mode without
        // isNeedInvisible shows avatars, anything else only the count.
        if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()){
            if (PersonPre.isIdeaScroll() && !isNeedInvisible){
                getUserIdea(position);
            } else {
                getIdeaNum(position);
            }
        }

        // Tag value that getGoalXY compares against the verse views to find the target verse.
        String high = getHighId(vid, cid, bid, PersonPre.getReadingBibleId());

        // The 200 ms delay lets the list lay out the item it just scrolled to, so its verse
        // children exist when getGoalXY searches them; a vid of 0 or less instead clears the
        // adapter's jump value.
        if (vid >= 1){
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGoalXY(position, vid, high);
                }
            }, 200);
        } else {
            mainReadAdapter.setJumps("");
        }
    }

    /**
     * Moves the scroll from the chapter start to the chosen verse. It takes the item under the
     * list's top-left corner, finds the child of text_ver_line tagged fId, and scrolls with that
     * child's negative y as offset so the verse lands at the top. Example: a verse at y = 340
     * gives scrollToPositionWithOffset(position, -340).
     */
    private void getGoalXY(final int position, final int vId, String fId){
        if (vId < 0){
            return;
        }

        // Does nothing while the read-mode preference is set.
        if (PersonPre.getReadMode()){
            return;
        }

        if (readMainList.findChildViewUnder(0, 0) instanceof LinearLayout){
            LinearLayout linearLayout = (LinearLayout) readMainList.findChildViewUnder(0, 0);
            if (linearLayout == null) return;
            LinearLayout verLayout = linearLayout.findViewById(R.id.text_ver_line);

            View verView = null;
            // If several children share the tag, the last match wins.
            for (int i = 0 ; i < verLayout.getChildCount() ; i++){
                if (String.valueOf(verLayout.getChildAt(i).getTag()).equals(fId)){
                    verView = verLayout.getChildAt(i);
                }
            }

            if (verView != null){
                try {
                    int y = (int) verView.getY();
                    linearLayoutManager.scrollToPositionWithOffset(position, -y);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The adapter is refreshed even when no verse view matched.
            mainReadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the avatar strip, shows the count label and fetches the idea count for positionData's
     * chapter, unless the same Bible and position are already loaded.
     */
    private void getIdeaNum(final int position){
        ideaContainer.setVisibility(View.GONE);
        ideaNum.setVisibility(View.VISIBLE);

        if (ideaBible.equals(PersonPre.getReadingBibleId()) && position == ideaNumPosition){
            return;
        }

        // Placeholder while the request runs; onError leaves it in place.
        ideaNum.setText(getString(R.string.write_idea));

        UserHttpHelper.getInstace(this).ideaNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onStarted() {
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, CommonResponse resp) {
                // The cache is updated only on success, so a failed load is retried on the next
                // call.
                ideaBible = PersonPre.getReadingBibleId();
                ideaNumPosition = position;
                // A count of zero shows the write prompt instead of "0".
                if (resp.getData() == 0){
                    ideaNum.setText(getString(R.string.write_idea));
                } else {
                    ideaNum.setText(getString(R.string.idea_num, resp.getData()));
                }
            }

            @Override
            public void onResultFail(Object data, CommonResponse resp) {
                ideaNum.setText(getString(R.string.write_idea));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}
        });
    }

    private void getUserIdea(final int position){
        // Hides the count label as soon as earlier ideas exist, so the avatar strip takes its
        // place.
        if (!ideaList.isEmpty()){
            ideaNum.setVisibility(View.GONE);
        }

        // Cache hit: show the container again only if there is something in it.
        if (ideaBible.equals(PersonPre.getReadingBibleId()) && position == ideaScrollPosition){
            if (!ideaList.isEmpty()){
                ideaContainer.setVisibility(View.VISIBLE);
            }
            return;
        }

        UserHttpHelper.getInstace(this).getChapterIdea(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), 0, 15, new BaseHttpCallBack<IdeaResponse>(IdeaResponse.class, this) {
            @Override
            public void onStarted() {
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, IdeaResponse resp) {
                ideaBible = PersonPre.getReadingBibleId();
                ideaScrollPosition = position;
                // Also marks the count as loaded, so switching to count mode at the same position
                // skips its request.
                ideaNumPosition = position;

                // Cleared before refilling so ideas from an earlier chapter are not mixed in.
                if (!ideaList.isEmpty()){
                    ideaList.clear();
                }

                // A missing or empty result resets the adapter selection to -1 and falls back to
                // the count label.
                if (resp.getData() == null || resp.getData().getContent().isEmpty()){
                    ideaNum.setText(getString(R.string.write_idea));
                    ideaNum.setVisibility(View.VISIBLE);
                    ideaAvatarAdapter.setSelectPosition(-1);
                    ideaAvatarAdapter.setSelectTime(-1);
                    ideaAvatarAdapter.clear();

                    ideaContainer.setVisibility(View.GONE);

                    return;
                }

                List<IdeaAllDto> newIdeaList = new ArrayList<>();

                for (IdeaAllDto ideaAllDto : resp.getData().getContent()){
                    ideaList.add(ideaAllDto);
                }

                // Avatars are shown newest-last: at most the first four, reversed
                if (resp.getData().getContent().size() > 4){
                    for (int i = 3 ; i >= 0 ; i --){
                        newIdeaList.add(ideaList.get(i));
                    }
                } else {
                    // With 3 ideas, i runs 3, 2, 1 and adds indices 2, 1, 0; exactly four ideas
                    // also land here and give the same reversed four as the other branch.
                    for (int i = ideaList.size() ; i > 0 ; i--){
                        newIdeaList.add(ideaList.get(i - 1));
                    }
                }

                ideaAvatarAdapter.setHasTurn(false);
                ideaAvatarAdapter.setData(newIdeaList);
                ideaNums.setText(getString(R.string.more_person_idea, resp.getData().getTotalElements()));
                ideaNum.setText(getString(R.string.idea_num, resp.getData().getTotalElements()));
                // Shows the first idea's text, matching the selection of avatar 0 set next.
                ideaText.setText(ideaList.get(0).getContent());
                ideaAvatarAdapter.setSelectPosition(0);
                ideaAvatarAdapter.setSelectTime(System.currentTimeMillis());

                ideaContainer.setVisibility(View.VISIBLE);
                ideaNum.setVisibility(View.GONE);
            }

            @Override
            public void onResultFail(Object data, IdeaResponse resp) {
                ideaNum.setText(getString(R.string.write_idea));
                ideaNum.setVisibility(View.VISIBLE);
                ideaAvatarAdapter.setSelectPosition(-1);
                ideaAvatarAdapter.setSelectTime(-1);
                ideaAvatarAdapter.clear();
                ideaContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ideaNum.setText(getString(R.string.write_idea));
                ideaNum.setVisibility(View.VISIBLE);
                ideaAvatarAdapter.setSelectPosition(-1);
                ideaAvatarAdapter.setSelectTime(-1);
                ideaAvatarAdapter.clear();
                ideaContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Active only with the volume-paging preference on; otherwise the keys go to the default
        // handling.
        if (PersonPre.getPagingVolume()){
            // Volume keys page the reading list by roughly one screen
            switch (keyCode){
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Step is the screen height minus 78dp, 100 px, the status bar and 60dp.
                    // Example: at density 3 with a 1920 px screen and a 72 px status bar, 1920 −
                    // 234 − 100 − 72 − 180 = 1334 px, negated here to scroll up.
                    int y = -(DensityUtil.getScreenHeight() - DensityUtil.dip2px(78f) - 100 - ImmerseModeUtils.getStatusBarHeight(this) - DensityUtil.dip2px(60f));
                    readMainList.scrollBy(0, y);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    readMainList.scrollBy(0, DensityUtil.getScreenHeight() - DensityUtil.dip2px(78f) - 100 - ImmerseModeUtils.getStatusBarHeight(this) - DensityUtil.dip2px(60f));
                    break;
            }

            // Both volume keys are consumed, so the system volume does not change; other keys fall
            // through to super.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deselects all verses and hides the readDo action bar.
     */
    private void clearChoose(){
        mainReadAdapter.clearChoose();
        readDo.setVisibility(View.GONE);
    }

    /**
     * Builds the idea dialog: action 0 submits and action 1 closes. A submit must pass judgeUtils'
     * text check and come at least 30 s after the last successful post, whose time submitIdea
     * saves.
     */
    private void initIdeaPop() {
        customDialogFragment = new CustomDialogFragment();

        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int which) {
                switch (which){
                    case 0:
                        if (!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())) return;

                        // Example: a post 12 s ago gives 12000 < 30000, so the tip is shown and
                        // nothing is sent.
                        if ((System.currentTimeMillis() - PersonPre.getLastTime()) < 1000 * 30){
                            showTipsText(getString(R.string.submit_time_need_over_30));

                            return;
                        }

                        submitIdea();

                        break;
                    case 1:
                        // An empty editor closes at once; otherwise text and selection are cleared
                        // only after the user confirms.
                        if (customDialogFragment.isEditEmpty()){
                            customDialogFragment.dismiss();
                            clearChoose();
                            return;
                        }

                        DialogHelper.showEasyDialog(MainReadActivity.this, getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customDialogFragment.clearEdit();
                                customDialogFragment.setBibleText("");
                                customDialogFragment.dismiss();
                                clearChoose();
                            }
                        });

                        break;
                }
            }
        });

    }

    /**
     * Selected entries are '&'-separated with bid, cid and verse at fields 1, 2 and 3. bid and cid
     * come from the first entry only, while every entry adds its verse; fields 43, 3 and 16 give
     * bid 43, cid 3 and verse 16.
     */
    private void submitIdea() {
        if (mainReadAdapter.getVerseChoose().isEmpty()) return;

        int bid = Integer.parseInt(mainReadAdapter.getVerseChoose().get(0).split("&")[1]);
        int cid = Integer.parseInt(mainReadAdapter.getVerseChoose().get(0).split("&")[2]);

        List<Integer> ver = new ArrayList<>();

        for (String str : mainReadAdapter.getVerseChoose()){
            ver.add(Integer.parseInt(str.split("&")[3]));
        }

        // The user is read lazily from the stored JSON; a parse failure is only printed.
        if (userDto == null){
            try {
                userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // A gag value of 1 blocks posting and drops the verse selection.
        if (userDto.getGag() == 1){
            showTipsId(R.string.sorry_you_gag);
            clearChoose();
            return;
        }

        FirebaseUtils firebaseUtils = new FirebaseUtils(mActivity);
        Bundle bun = firebaseUtils.getBundle();
        bun.putString("from", "2");
        firebaseUtils.doLogEvent("event_verse_thought_create");

        // Audit value computed from the text; it is sent with the post and picks which success tip
        // is shown.
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());

        // Verses go as a JSON array such as [16,17]; the second-to-last argument is 1 only when
        // the identify status is above 2.
        UserHttpHelper.getInstace(this).postIdea(PersonPre.getReadingBibleId(), bid, cid, gson.toJson(ver), PersonPre.getUserID(), PersonPre.getUserToken(), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bid)), customDialogFragment.getIdeaText(), userDto.getNickName(), userDto.getIcon(), audit, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this){
            @Override
            public void onStarted() {
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, CommonResponse resp) {
                // Saving this time starts the 30 s cooldown that initIdeaPop checks.
                PersonPre.saveLastTime(System.currentTimeMillis());

                customDialogFragment.clearEdit();
                customDialogFragment.dismiss();

                if (PersonPre.isIdeaShow()){
                    // Resetting both cached positions to -1 forces a reload that includes the new
                    // idea; the position passed below only serves as the cache key, since the
                    // request itself uses positionData.
                    ideaScrollPosition = -1;
                    ideaNumPosition = -1;

                    if (PersonPre.isIdeaScroll() && !isNeedInvisible){
                        getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                    } else {
                        getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                    }
                }
                if (audit == 1){
                    showTipsText(getString(R.string.idea_post_success));
                } else {
                    showTipsText(getString(R.string.idea_post_success_no_audit));
                }

                clearChoose();
            }

        });
    }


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

    /**
     * Expects "<long>%<entry>", e.g. "5%abc" removes "abc" from the list under key 5. If key 5 is
     * absent, an empty list is stored under it, so the key is created. The whole map is then
     * re-saved and getRecordData called. A prefix that is not a long throws NumberFormatException,
     * and a string without "%" throws ArrayIndexOutOfBoundsException.
     */
    private void removeRecord(String sb) {
        List<String> list = null;
        if (!recordSaveMap.isEmpty() && recordSaveMap.containsKey(Long.parseLong(sb.split("%")[0]))) {
            list = recordSaveMap.get(Long.parseLong(sb.split("%")[0]));
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        // List.remove(Object) drops only the first equal entry, so duplicates survive one call.
        list.remove(sb.split("%")[1]);
        recordSaveMap.put(Long.parseLong(sb.split("%")[0]), list);
        PersonPre.saveReadRecordList(gson.toJson(recordSaveMap));
        getRecordData();
    }
    @Override
    public void onStartFullScreenPlay() {
        this.mSuperPlayerView.setVisibility(View.VISIBLE);
        drawerContainer.setVisibility(View.GONE);
        view_top.setVisibility(View.GONE);
        // Handler() binds to the calling thread's looper, so initVideoF runs on that thread 200 ms
        // after the visibility changes above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initVideoF();
            }
        }, 200);
    }
    @Override
    public void onStopFullScreenPlay() {
        view_top.setVisibility(View.VISIBLE);
        drawerContainer.setVisibility(View.VISIBLE);
        if (islistFull) {
            mSuperPlayerView.setVisibility(View.GONE);
            mSuperPlayerView.onPause();
            // Order matters: progress and speed are read from mSuperPlayerView before resetPlayer
            // clears it. play2 is delayed 400 ms, so it runs after the reset and after
            // setStartTime has taken the full-screen position.
            adpterSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            adpterSuperPlayerView.setStartTime(mSuperPlayerView.getProgress());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adpterSuperPlayerView.play2();
                }
            }, 400);
            adpterSuperPlayerView.onSpeedChange(mSuperPlayerView.getPlayerspeed());
            mSuperPlayerView.resetPlayer();
        }
        islistFull = false;
        // Runs 200 ms later with isFullscreen true and hasNav false, so the status bar stays
        // visible and the navigation bar is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setFullscreen(true, false);
            }
        }, 200);
        initVideoLayout();
    }
    @Override
    public void onClickSmallReturnBtn() {
        this.mSuperPlayerView.setVisibility(View.GONE);
        mSuperPlayerView.onPause();
        mSuperPlayerView.resetPlayer();
    }
    @Override
    public void onClickFloatCloseBtn() {

    }
    @Override
    public void onStartFloatWindowPlay() {

    }
    @Override
    public void onMoreVideo() {

    }
    @Override
    public void onShareToTv() {
        // Passes the URL of the model currently loaded in the full-screen player.
        doShareToTvA(mSuperPlayerView.getmCurrentSuperPlayerModel().url);
    }

    @Override
    public void helpVideoBottomSpeedClick() {

    }

    @Override
    public void helpVideoShare() {

    }

    @Override
    public void helpVideoDiscuss() {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onPicInPic() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPlaying() {

    }

    /**
     * Opens the Flutter route "shareToTvPage" through FlutterBoost, with a localized title and the
     * video URL as arguments.
     */
    private void doShareToTvA(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", getString(R.string.share_to_tv));
        params.put("url",url);
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                .pageName("shareToTvPage")
                .arguments(params).build();
        FlutterBoost.instance().open(options);
    }

    /**
     * @param isFullscreen 是否显示状态栏
     * @param hasNav       是否有虚拟导航栏
     */
    public void setFullscreen(boolean isFullscreen, boolean hasNav) {
        // The base flags depend only on the dark-mode setting, and the two booleans only add
        // flags. For example, (false, false) ORs in FULLSCREEN, HIDE_NAVIGATION and
        // LAYOUT_HIDE_NAVIGATION on top of the base.
        int vis;
        if (PersonPre.getDark()) {
            vis = 5888;
        } else {
            vis = 14080;
        }
        if (!isFullscreen) {
            vis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!hasNav) {
            vis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
            this.getWindow().getDecorView().setSystemUiVisibility(vis);
        setNavigationStatusColor(Color.TRANSPARENT);
    }

    public void setNavigationStatusColor(int color) {
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window ignores the bar colours set on the
        // next two lines.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setNavigationBarColor(color);
        this.getWindow().setStatusBarColor(color);
    }

    /**
     * Only a non-selection call maps chapter 0 to 1. For example, (false, 0) gives 1, (true, 0)
     * gives 0, and any other chapter passes through unchanged.
     */
    private int getCorrectChapter(boolean isChapterSelect, int chapter) {
        if (isChapterSelect) {
            return chapter;
        }
        if (chapter == 0) {
            return 1;
        }
        return chapter;
    }
    public boolean isInPictureMode() {
        return isInPictureMode;
    }


    private class RecordAdapter extends BGARecyclerViewAdapter<String> {

        public RecordAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_cata_record);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, final int position, final String model) {
            TextView textView = helper.getTextView(R.id.record_text);
            ImageView imgIcon = helper.getImageView(R.id.img_icon);
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReadRecordLabelActivity.start(mActivity,false);
                    FirebaseUtils fu = new FirebaseUtils(mActivity);
                    fu.getBundle().putString("from", "1");
                    fu.getBundle().putString("target", "2");
                    fu.doLogEvent("page_me_bookmark");
                }
            });
            // Visibility is set in both branches because rows are recycled, so the icon appears
            // only on the first row.
            if (position == 0) {
                imgIcon.setVisibility(View.VISIBLE);
            } else {
                imgIcon.setVisibility(View.GONE);
            }
            String bookName = "";
            try {
                bookName = bibleReadDao.getBookNameAdapter(model.split("#")[0], model.split("#")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String rStr = bookName + " " + getCName(model.split("#")[2]);
            if (model.split("#").length == 4) {
                rStr += ":" + model.split("#")[3];
            }
            textView.setText(rStr);
            textView.setTextColor(getResources().getColor(R.color.text_gray_light));
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Clicks on record_text reach the adapter's item-child click listener rather than a
            // listener set here.
            helper.setItemChildClickListener(R.id.record_text);
        }
    }
}
