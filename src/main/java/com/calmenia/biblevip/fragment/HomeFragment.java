/*
 * Home screen of the Bible reader. It holds the views that xUtils injects, the reading position,
 * the data-access objects, the list adapters and an embedded video player. Two one-second loops
 * run beside the UI. handler_voide redraws the clock and battery on the player overlay from
 * percent, which BatteryReceiver keeps up to date. runnable adds to the reading-time counters,
 * rotates the idea avatars and counts down the daily-verse share panel. A configuration change
 * records the new orientation and re-lays out the players, and onCreate caches the host activity
 * before anything else can use it.
 *
 * Sets up the home reading screen. initWidget builds parsers and DAOs, seeds missing preference
 * defaults, wires the idea-avatar strip, schedules a delayed jump to the catalog, loads the
 * reading position, shows the chapter note count and share buttons, configures the embedded video
 * player and a battery receiver, and finally asks the server for translation versions.
 * positionData is replaced from bibleReadDao partway through initWidget; the avatar click handler
 * and the delayed catalog runnable read it only when they fire, so they see the reloaded position.
 * The server version map feeds upNewBible, which compares it with the downloaded translation's
 * vers to show or hide an update banner. Video sizing depends on the orientation captured once in
 * ori.
 *
 * Drives the home screen. It fetches the daily verse into a shareable card and renders that card
 * to a bitmap for WeChat, Moments, QQ or the system chooser. It also submits verse thoughts typed
 * in a dialog and refreshes the cached image and video chapter data. Network callbacks write
 * results to PersonPre preferences and to the views, and initVideoData rebuilds the in-memory
 * lists from those preferences before the adapter is notified. gson, the list fields, verseChoose,
 * judgeUtils, bibleReadDao and customDialogFragment must be set before the callbacks that read
 * them run.
 *
 * Drives a scripture-reading screen by reacting to string-keyed EventBus messages: each key
 * triggers view visibility changes, adapter refreshes, a list jump, or a saved reading record. All
 * branches share positionData (the book and chapter last resolved from the list),
 * linearLayoutManager and the three adapters, and read the user's settings from PersonPre each
 * time rather than caching them. noteVisible swaps between the easy-mode and normal toolbars,
 * changeDark repaints for the colour mode, closeData stops video playback, and onMaxPage enters or
 * leaves full-screen reading. The handler dereferences activity, the DAOs, the adapters and the
 * layout manager without null checks, so these must be assigned before any event is posted.
 *
 * Shows a Bible text as one vertically scrolling list and keeps the on-screen labels, the check-in
 * card, the note count, the video player and the saved reading history in step with the row at the
 * top. One raw scroll listener adds up scroll distance in a single direction to toggle the page
 * state and the share panel. A second listener looks up the verse data for the first visible row
 * on every scroll and drives the rest of the screen from it. Reading history lives in
 * recordSaveMap, keyed by day stamp. Every change rewrites the whole map to preferences as JSON,
 * so the map must be loaded before any record method runs.
 *
 * Drives a Bible reading screen: a horizontal strip of translations or reading history sits above
 * a vertically paged chapter list, with a panel of users' ideas for the current chapter. A tap on
 * the strip either switches translation or jumps to a recorded book, chapter and verse. Both paths
 * update the shared position state (bookId, chapterId, verseId, jumpVerseIds, positionData) and
 * then scroll the list. Idea requests are keyed by translation id and list position through
 * ideaBible, ideaScrollPosition and ideaNumPosition, so asking again for the same place skips the
 * network. The two video player views are paused in onStop and reset in onDestroy.
 *
 * Drives the home reading screen. It picks and checks the Bible translation being read, puts the
 * bundled default database and translation list in place on first use, and keeps the read-record
 * list, the translation adapter and the chapter pager in step with stored preferences. getCache
 * runs the startup path: it resolves the reading id through PersonPre, copies assets when needed,
 * and loads the translation list and read records before calling upNewBible. resetTop repeats the
 * translation check later, when the list may have changed. The catalog dialog lets the user jump
 * to a chapter or verse, which saves a record and scrolls the pager, or open a full catalog
 * activity. Shared fields such as positionData, bibleReadDao, transList and verseChoose link these
 * paths, and bibleReadDao is created by whichever of initData or getCache runs first.
 *
 * Handles every tap on the home reading screen. One annotated handler sends each click, by view
 * id, to one of several kinds of work: actions on the chosen verses, opening the catalog, search,
 * notes, annotation and comparison screens, or sharing the daily verse. Chosen verses live in
 * verseChoose as "&"-joined strings whose second, third and fourth fields are the book, chapter
 * and verse ids. Most verse actions take the book and chapter from the first entry and the verse
 * ids from all entries, then call clearChoose. PersonPre supplies the reading Bible, list mode,
 * login state and catalog style, while the DAOs supply names, verse text, highlights and beats.
 *
 * Shows the current Bible text as a scrolling verse list and keeps track of which verses the user
 * has selected. The selection is built in setDataBase and then used to share or search text, to
 * add or remove highlights and favorites, and to read verses aloud. Results from other screens
 * come back through onActivityResult, which saves the reading record and calls scrollToLocal to
 * jump to a book, chapter and verse. scrollToLocal scrolls at once and, after a 500 ms delay,
 * calls getGoalXY to line up the target verse. verseChoose, jumpVerseId, jumpVerseIds and the
 * book, chapter and verse fields are shared by all of these paths.
 *
 * Acts as the reading screen's fragment, routing results from other screens by request code and
 * result code. For a jump, it switches the bible, moves bookId/chapterId/verseId to the target,
 * saves a reading record and scrolls there. A multi-verse target is also expanded into
 * jumpVerseIds entries shaped "book%chapter%verse". It also draws a once-a-day card per chapter
 * over HTTP and records it locally, and opens chapter images. Video playback moves between the
 * list's embedded player and the full-screen mSuperPlayerView, with window system-UI flags set to
 * match.
 *
 * Builds the reading views for a Bible chapter: each verse's JSON content is split into segments
 * and turned into styled TextViews using the user's saved size, spacing, bold and typeface
 * settings, with the verse matching jumpVerseId highlighted. Verse text is passed through AES
 * decoding only when the active translation flags it, and always through the text substitution in
 * TextChangeUtils. Nested adapters format reading-history entries and size the chapter page
 * layout, writing the shared horParam and verParam fields. The fragment also opens a Flutter page
 * to share a URL to TV, and it receives video player callbacks.
 *
 * Renders a vertical list of Bible chapters in which each RecyclerView row is bound from the local
 * read database for the current bible, styled from user settings, and may carry a chapter image or
 * a book intro video. Binding a row fetches its verses, picks which verse ids to mark as selected,
 * wires verse clicks back to the fragment and the host activity, and draws either a combined body
 * or one view per verse. All intro-video rows share one inline-player field, so binding a new
 * video row resets the previous one. Going full screen hands the inline player's progress and
 * speed to the fragment's own player and hides the reading body. The fields moreId, moreName,
 * tvUrl and playPostion hold the latest bound or playing video, and callbacks act on those values.
 *
 * Turns a chapter's stored verse records into text views stacked in a LinearLayout for the home
 * screen. Each record's content is parsed from JSON into text fragments, with italic tags swapped
 * for marker characters first. Body fragments collect in one shared SpannableStringBuilder, and
 * each title fragment first flushes that builder into a TextView and then adds its own SgTextView.
 * The marker pass then turns marked ranges into italic spans and strips the markers before text
 * reaches a view. Layout values such as font size, line spacing and visibility flags are read from
 * PersonPre on each call.
 *
 * Renders a Bible chapter as a vertical stack of verse TextViews inside a LinearLayout, and keeps
 * a battery percentage taken from a broadcast. The adapter's textLineSetO reads font sizes,
 * spacing and visibility switches from PersonPre, parses each verse's stored JSON content into
 * NewBibleTextEntity lists and asks BibleUiTools for the styled text. When the layout already
 * holds views tagged for this chapter, it restyles them in place. Otherwise it clears the layout
 * and builds, for each verse, an optional heading view, an optional note view and the verse view,
 * in that order. The fragment fields typeface, judgeTextView and verseChoose are shared by every
 * row: they set the font, the width of the hanging indent and which verses get the selection
 * colour.
 */
package com.calmenia.biblevip.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bible.CatalogChapterAdapter;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.demo.superplayer.model.FullPlayerListener;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.resource.TranslateDetailActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.utils.Logger;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.home.widget.DailyWordShowWidget;
import com.calmenia.biblevip.home.widget.DailyWordWidget;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.ShareUtils;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.DailyVerseResponse;
import com.calmenia.httplib.resp.VideoImgResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import android.util.Log;
import android.view.Gravity;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.calmenia.biblevip.utils.MessageEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.annotation.NonNull;
import android.graphics.drawable.Drawable;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.httplib.resp.IdeaResponse;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ListView;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.zhy.changeskin.SkinManager;
import java.util.Comparator;
import java.util.LinkedHashSet;
import org.xutils.x;
import android.content.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.ReadSettingActivity;
import com.calmenia.biblevip.home.contrast.ContrastActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.httplib.dto.LabelDto;
import org.xutils.view.annotation.Event;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.read.HorReadActivity;
import com.calmenia.biblevip.read.VerReadActivity;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.FavorDto;
import android.app.Activity;
import com.calmenia.biblevip.home.activity.PhotoShowActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import android.text.method.LinkMovementMethod;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.bible.BibleChapterDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import com.calmenia.biblevip.view.SgTextView;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.LeadingMarginSpan;
import com.calmenia.biblevip.persent.PercentLinearLayout;

/**
 * The layout is inflated through the xUtils ContentView annotation, and the ViewInject fields
 * below are bound from it, so they are usable only after the view exists.
 *
 * The xUtils ContentView annotation binds the fragment_home layout, and each ViewInject field
 * below is filled from it by view id.
 *
 * The layout comes from the ContentView annotation, and each ViewInject field is filled from it,
 * so every injected id must exist in fragment_home.
 *
 * Fragment bound to fragment_home through the xUtils ContentView annotation; it also receives
 * SuperPlayerView callbacks.
 *
 * The xUtils annotation binds the fragment to its layout resource, and the class also receives the
 * video player view's callbacks.
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback{

    /**
     * 电量广播接收，更新电量百分比
     * Turns battery broadcasts into a whole-number percentage using integer division: level 45 of
     * scale 100 gives 45, and level 2 of scale 3 gives 66 because the fraction is truncated.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are read as plain ints, so getInt yields 0 for a missing key.
            int level = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            // Integer arithmetic truncates the result, e.g. level 37 with scale 50 gives 37 * 100
            // / 50 = 74, and level 1 with scale 3 gives 33.
            HomeFragment.this.percent = level * 100 / scale;
        }
    }

    /**
     * json编解码
     */
    private Gson gson;
    /**
     * 主Activity对象
     * Host activity: initWidget calls it for the bridge type check, judge text, layout change
     * callbacks and UI-thread posting, and sendData broadcasts through it.
     * Host activity: several event branches and onMaxPage call it unguarded, so it must be set
     * before events or page changes arrive.
	 * Host activity; used to hide or show its layout and drawer, and its isDragLayoutClick flag
	 * suppresses request 1034.
     * Click and full-screen callbacks call into the activity directly, so it must be assigned
     * before any row is bound.
     * Used only as the Context for color lookup when a title view's verse number is made
     * transparent.
     */
    private MainActivity activity;
    /**
     * 用户
     */
    private UserDto userDto;
    private boolean isSave = false;
    /**
     * Only updated while the scroll-max setting is on, because onMaxPage ignores calls otherwise.
     */
    private boolean isMaxSize = false;

    //高亮数据库
    private HighLightDao highLightDao = null;

    /**
     * Starts null and is dereferenced in submitIdea, so it has to be assigned before a thought can
     * be posted.
     */
    //bible阅读数据库
    /**
     * Starts as null and is queried directly in every bind, so it must be assigned before the
     * adapter binds any row.
     */
    private BibleReadDao bibleReadDao = null;

    /**
     * Starts as an empty object rather than null, so code that reads the current position before a
     * real verse is loaded still has an instance to work with.
     */
    //start position
    /**
     * Starts as an empty VersesDto so the card and note branches can read getBid and getCid before
     * any "read_change" has filled it; a cid of 0 is treated as no chapter loaded.
     * Starts as an empty dto so the label code has an object to read. It is replaced on every
     * scroll by the dao lookup for the first visible row.
     * The chapter currently shown; its getBid and getCid feed the idea requests and the jump logic
     * when switching translation.
     * Current reading position. Its book id drives the catalog dialog, the testament choice and
     * the idea lookup, so it must be filled before those run.
     * scrollToLocal replaces this with the row one before the scroll target.
     */
    private VersesDto positionData = new VersesDto();


	/**
	 * Maps "key_<book>_<chapter>" to the number of extra images for that chapter; read by
	 * showPhoto.
	 */
    private Map<String,Integer> imageInfoMap = new HashMap<>();

    /**
     * Translation id to server version, parsed from the getBibleVersion response; it stays null
     * until that succeeds, and upNewBible returns early while it is null.
     */
    Map<String,Integer> versionMaps;


    @ViewInject(R.id.contrast_read_do)
    LinearLayout contrastReadDo;

    @ViewInject(R.id.read_do)
    LinearLayout readDo;

    @ViewInject(R.id.view_top)
    View view_top;


    @ViewInject(R.id.all_container)
    FrameLayout allContainer;

    @ViewInject(R.id.top_container)
    LinearLayout topContainer;

    @ViewInject(R.id.idea_container)
    FrameLayout ideaContainer;

    @ViewInject(R.id.full_container)
    FrameLayout fullContainer;

    @ViewInject(R.id.no_easy_container)
    LinearLayout noEasyContainer;

    @ViewInject(R.id.common_function_container)
    LinearLayout commonFunctionContainer;

    @ViewInject(R.id.layout_body)
    LinearLayout layout_body;

    @ViewInject(R.id.layout_now_bible)
    LinearLayout layout_now_bible;

    @ViewInject(R.id.daily_img)
    ImageView dailyImg;

    @ViewInject(R.id.no_easy_line)
    View noEasyLine;

    @ViewInject(R.id.img_arrow)
    ImageView img_arrow;

    @ViewInject(R.id.idea_avatar_list)
    RecyclerView ideaAvatarList;

    /**
     * 灵想头像适配器
     */
    private IdeaAvatarAdapter ideaAvatarAdapter;

	/**
	 * When true, onStopFullScreenPlay hands playback back to adpterSuperPlayerView; it is always
	 * reset to false there.
      * True from the start of full-screen play until the stop callback runs.
	 */
    boolean islistFull;

    private ImageView openVerse;

    private LinearLayout.LayoutParams horParam, verParam;

    /**
     * 扫码分享按钮
     */
    @ViewInject(R.id.qr_show)
    ImageView qrShow;

    @ViewInject(R.id.tv_update)
    TextView tv_update;

    // 圣经名字
    @ViewInject(R.id.bible_name)
    TextView bibleName;

    @ViewInject(R.id.bible_trans_name)
    TextView bibleTransName;

    // 书名
    @ViewInject(R.id.book_name)
    TextView bookName;

    // 章节名
    @ViewInject(R.id.chapter_name)
    TextView chapterName;

    @ViewInject(R.id.chapter_num)
    TextView chapterNum;

    @ViewInject(R.id.need_change_1)
    ImageView needChange1;

    @ViewInject(R.id.need_change_2)
    ImageView needChange2;

    @ViewInject(R.id.need_change_3)
    ImageView needChange3;

    @ViewInject(R.id.need_change_4)
    ImageView needChange4;

    @ViewInject(R.id.need_change_5)
    ImageView needChange5;

    @ViewInject(R.id.need_change_6)
    ImageView needChange6;

    @ViewInject(R.id.need_change_7)
    ImageView needChange7;

    @ViewInject(R.id.bible_text_search)
    TextView bibleTextSearch;

    @ViewInject(R.id.bible_idea)
    TextView bibleIdea;


    @ViewInject(R.id.translate_change)
    TextView translateChange;


    @ViewInject(R.id.bible_note)
    TextView bibleNote;

    /**
     * The button's text also serves as state: changeDrawOnline reads it to choose between clearing
     * and adding highlights, and setDataBase sets it from highLightDao.hasData.
     */
    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;

    @ViewInject(R.id.idea_text)
    TextView ideaText;

    @ViewInject(R.id.bible_beats)
    TextView bibleBeats;

    @ViewInject(R.id.note_num)
    TextView noteNum;

    @ViewInject(R.id.idea_num)
    TextView ideaNum;

    @ViewInject(R.id.idea_nums)
    TextView ideaNums;

    @ViewInject(R.id.bible_original)
    TextView bibleOriginal;

    @ViewInject(R.id.bible_annotation)
    TextView bibleAnnotation;

    @ViewInject(R.id.normal_set)
    LinearLayout normalSet;

    @ViewInject(R.id.simple_set)
    LinearLayout simpleSet;

    @ViewInject(R.id.translate_bar)
    RelativeLayout translateBar;

    /**
     * getGoalXY looks up this list's view holders by layout position and casts them to
     * VerticalPageAdapter.VerViewHolder.
     */
    @ViewInject(R.id.ver_show_list)
    LRecyclerView verShow;

    private LRecyclerViewAdapter verRecyclerAdapter;
    /**
     * Notified after initVideoData rebuilds the shared lists, so it must already be bound to
     * imageNoList, videoNoList and videoInfoList.
     */
    private VerticalPageAdapter verticalPageAdapter;
    private RecordAdapter recordAdapter;
    private CatalogChapterAdapter bibleChapterAdapter;

    /**
     * Chapter number lists and video details rebuilt from preferences by initVideoData; these same
     * list objects are cleared and refilled rather than replaced.
     * Holds keys of the form bid-cid, for example "1-3"; a matching chapter gets no image.
     */
    private List<String> imageNoList;
    private List<VideoInfoDto> videoInfoList;
    /**
     * Holds book ids as strings; a matching book gets no intro video.
     */
    private List<String> videoNoList;
    /**
     * Selected verses as "&"-separated strings whose parts 1, 2 and 3 are read as book, chapter
     * and verse numbers; the first entry decides the book and chapter for the whole submission.
     * Entries are split on "&", with the book at index 1 and the chapter at index 2; the
     * translation handler calls isEmpty on it directly, so it must be set before a tap.
     * Ids of the verses the user has selected; initData and clearChoose empty it whenever they
     * hide the readDo action bar.
     * Each entry is split on "&". Index 1 is the book id, 2 the chapter id and 3 the verse id, all
     * parsed as ints, and index 0 goes to LabelDto when highlighting. Many branches call get(0)
     * only after an isEmpty check.
     */
    //选择词组记录
    /**
     * Must be non-null: it is the default selection list, and whether it is empty after a tap
     * decides whether readDo is shown.
     * Tags of the selected verses; a verse is drawn in the selection colour when its getHighId tag
     * is in this list.
     */
    private List<String> verseChoose;
    /**
     * Reading records keyed by a Long; "record_clear" empties it before getRecordData rebuilds the
     * list.
     * Maps a day stamp from DateStampUtils.dayTime() to that day's records, newest first. It is
     * never created here, so it must be set before saveRecord, saveRecords or removeRecord run.
     * Read records keyed by a long. Each value is a list of strings whose first '#'-separated
     * field is a translation id, and getRecordData filters on that field.
     */
    private TreeMap<Long,List<String>> recordSaveMap;
    /**
     * Gson cannot see generic parameters at runtime because of erasure, so these anonymous
     * TypeToken subclasses capture the full map types for fromJson. sType matches the
     * Long-to-string-list shape of recordSaveMap, and imageType matches imageInfoMap.
     * Gson target type for the stored read-record JSON, a map from a long key to lists of record
     * strings; it is needed because generic types are erased at runtime.
	 * Gson target type used to parse the saved read-record JSON back into a Map<Long,
	 * List<String>>.
     */
    private Type sType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    /**
     * A TypeToken is needed because Gson cannot recover the Map<String,Integer> generic type from
     * a Class object.
     */
    private Type imageType = new TypeToken<Map<String, Integer>>() {
    }.getType();
    /**
     * Gson needs this token to rebuild the stored JSON as Map<Integer, Integer> instead of a map
     * of strings to doubles.
     */
    private Type changeType = new TypeToken<Map<Integer, Integer>>() {
    }.getType();

    String tvUrl;
    String moreId;
    String moreName;

    // 翻译更改界面
    @ViewInject(R.id.translate_list)
    RecyclerView translateList;

    // 屏幕高度
    int windonHeight;
    /**
     * 翻译界面适配器
     * Backs translateList when the home show mode is true; recordAdapter backs it when the mode is
     * false, and the handler swaps between the two.
     */
    private TranslateAdapter translateAdapter;

    /**
     * 翻译列表
     */
    private List<BibleV2ItemDto> transList;

    private LinearLayoutManager linearLayoutManager;

    @ViewInject(R.id.add_new_book)
    ImageView addNewBook;

    /**
     * The current reading position; bookId and chapterId build the jump key in textLineJJ, and
     * verseId picks the highlight id.
     */
    private int bookId;
    private int chapterId;
    /**
     * These three are set from intent extras in onActivityResult and default to -1 when the extra
     * is missing.
     */
    private int verseId;
    /**
     * Running scroll distance in the current direction; it is reset to zero whenever the direction
     * flips, and ±300 is the threshold checked in onScrolled.
     */
    private int cacheY;
    /**
     * Approximate number of characters per screen line, recomputed on every bind and read by
     * getEnd and getStart.
     */
    private int textNumLine;
    /**
     * readingName is copied into every FavorDto and LabelDto that changeDrawOnline builds.
     */
    private String readingName;

    @ViewInject(R.id.share_title)
    TextView shareTitle;
    @ViewInject(R.id.share_content)
    TextView shareContent;
    @ViewInject(R.id.share_close)
    TextView shareClose;

    @ViewInject(R.id.share_to_we_chat)
    ImageView shareToWeChat;
    @ViewInject(R.id.share_to_circle)
    ImageView shareToCircle;
    @ViewInject(R.id.share_to_qq)
    ImageView shareToQQ;

    /************************分享**********************/
    /**
     * If this container is visible when setDataBase runs, it is hidden and hasScrolled is set to
     * true.
     */
    @ViewInject(R.id.share_container)
    FrameLayout shareContainer;
    @ViewInject(R.id.share_daily_img)
    ImageView shareDailyImg;
    @ViewInject(R.id.share_all_img)
    ScrollView shareAllImg;

    @ViewInject(R.id.card_tick)
    ImageView cardTick;

    @ViewInject(R.id.card_draw)
    LinearLayout cardDraw;

    @ViewInject(R.id.draw_card)
    TextView drawCard;
    /**
     * Written only in onConfigurationChanged within the code shown, so it holds the orientation of
     * the most recent change.
     * Orientation read once in initWidget; initVideoLayout treats 2
     * (Configuration.ORIENTATION_LANDSCAPE) as landscape and anything else as portrait.
     * Compared with Configuration.ORIENTATION_LANDSCAPE to choose between horParam and verParam
     * for the media views.
     */
    private int ori;
    private BibleBeatsDao bibleBeatsDao;
    private ScrollView outScroll;
    /**
     * Latest daily verse accepted by initShareData; replaced only when the response has non-empty
     * content.
     * Holds the daily verse shown in shareContainer; tapping the container does nothing while this
     * is null.
     */
    private DailyVerseDto dailyVerseDto;
    private CustomDialogFragment customDialogFragment;
    private AlertDialog dialog;
    /**
     * Used to measure line counts; in verse-by-verse mode its text size is kept equal to the
     * verse-number size of the active mode.
     * Used only for its Paint, to measure the sample verse numbers that set the hanging indent
     * width.
     */
    private TextView judgeTextView;
    private JudgeUtils judgeUtils;
    /**
     * When set, this typeface is used for every generated view in place of the bold or regular
     * default chosen from PersonPre.isTextBold().
     * When null, the platform default typefaces are used. When set, bold is requested through the
     * style argument where the bold setting applies.
     */
    Typeface typeface;

    @ViewInject(R.id.home_note)
    LinearLayout homeNote;

    /**
     * scrollToLocal hides this player when it jumps to chapter 0 and topModel.url turns into
     * non-empty text.
     * The fragment-level player stays hidden until an inline video goes full screen; onPlaying
     * loads it ahead of time with the playing row's model.
     */
    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;
    /**
     * A second player, separate from the injected mSuperPlayerView; it may be null, so every use
     * checks it first, and closeData only pauses it when it is playing.
     * Player held by a list row. It can be null, and the second handoff branch checks for that
     * before reading its state.
     * A second player view, separate from the injected one; it is paused and reset alongside it
     * whenever it is non-null.
	 * Embedded list player that resumes, at the full-screen player's progress and speed, when full
	 * screen ends with islistFull set.
     * The single inline player currently owned by the list; it is replaced and reset each time an
     * intro-video row binds.
     */
    SuperPlayerView adpterSuperPlayerView;

    TextView tv_battery;
    TextView tv_time;
    BatteryView view_battery;
    /**
     * Shared between BatteryReceiver, which writes it, and handler_voide, which displays it. It
     * stays 0 until the first battery broadcast arrives.
     * The latest battery percentage, updated on each battery broadcast.
     */
    int percent;

    /**
     * Holds a verse key in "book%chapter%verse" form; the translation handler turns "1%2%3" into
     * "id&1&2&3" by replacing each % with &.
     * Holds one "book%chapter%verse" key, such as "1%3%16". An empty string means there is no
     * single jump target; setDataBase clears it, and so does scrollToLocal when no verse is given.
     * Compared against keys of the form "bookId%chapterId%vid"; every key built contains '%', so
     * the empty default never matches and nothing is highlighted.
     */
    //导航点击经文跳转点
    private String jumpVerseId = "";
    /**
     * Holds one "book%chapter%verse" entry per selected verse after a multi-verse jump, and is
     * cleared before every new jump.
     * Verse keys in book%chapter%verse form that mark what to highlight after a catalog jump; the
     * list is cleared at the start of every jump.
     * Filled by onActivityResult (request 1010) when several verses come back, with one
     * "book%chapter%verse" key per verse.
	 * Verse keys "book%chapter%verse" for the current multi-verse jump; cleared before each new
	 * jump is stored.
     * When non-empty, this list takes precedence over jumpVerseId and verseChoose as the selection
     * passed to every bound row.
     */
    private List<String> jumpVerseIds = new ArrayList<>();
    /**
     * -1 marks the saved thought positions as reset; submitIdea sets both to -1 before reloading.
	 * -1 means no idea position is set; request 1044 resets both of these before recomputing.
     */
    private int ideaScrollPosition = -1;
    private int ideaNumPosition = -1;
    /**
     * While true, a new post refreshes the thought counts instead of scrolling to the user's
     * thoughts.
     * Every idea event resets this to false before deciding what to show.
     * When true, the translation handler fetches only the idea count, even if scrolling ideas are
     * enabled.
     * When true, scrollToLocal calls getIdeaNum in place of getUserIdea, even when idea scrolling
     * is on.
     */
    private boolean isNeedInvisible = false;
    private boolean isScrollHide = false;

    // 每秒刷新播放器上的时间和电量
    Handler handler_voide = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message 0 drives the loop. tv_time, tv_battery and view_battery must be
            // assigned before the first message 0 is sent, or these calls dereference null.
            if (message.what == 0) {
                tv_time.setText(DateStampUtils.formatUnixTime4(System.currentTimeMillis()));
                tv_battery.setText(percent + "%");
                view_battery.setPower(percent);
                // The handler re-posts itself, giving a self-sustaining one-second refresh that
                // runs until message 0 is removed from the queue.
                handler_voide.sendEmptyMessageDelayed(0, 1000L);
            }
        }
    };

    /**
     * Seconds left on the share-panel countdown. runnable decrements it only while canAltoClose is
     * true, and it keeps going below zero after the panel closes.
     * Reset to 5 together with canAltoClose when the first scroll of the list starts; hasScrolled
     * keeps that from happening again.
     */
    private int time = 5;
    private boolean canAltoClose = false;
    /**
     * Set to true in onResume.
     * While true, "read_change" events are dropped so the list is not moved or recorded.
     */
    private boolean isOn = false;
    private boolean isVerseChange = false;
    private boolean hasScrolled = false;
    /**
     * Key of the form readingBibleId-bid-cid-userId, for example X-1-3-7. The note count is
     * queried again only when the key built for the current position differs from this one.
     * Key of the last chapter whose note count was queried, built as
     * bibleId-bookId-chapterId-userId; the count is only requested again when this key changes.
     */
    private String cacheNoteId = "";
    /**
     * Compared with the current row position to decide which of the two players should carry
     * playback; starts at -1.
     * -1 means no row has started playing; onPlaying stores that row's adapter position.
     */
    private int playPostion = -1;
    /**
     * The translation id of the last successful idea request; it is compared with the current
     * reading id to decide whether to fetch again.
     */
    private String ideaBible = "";
    private List<IdeaAllDto> ideaList = new ArrayList<>();
    /**
     * A Handler built without an explicit looper attaches to the creating thread, so runnable runs
     * on that thread's queue.
     */
    private Handler handler = new Handler();

    // 每秒执行：累计阅读时长、轮换灵想头像、每日金句倒计时关闭
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Total reading time goes to the per-user store when a user ID exists and to the
            // general store otherwise. The daily counter below is incremented in both cases, so
            // each one-second tick adds 1 to two counters.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                PersonalPre.saveReadTime(PersonalPre.getReadTime() + 1L);
            } else {
                PersonPre.saveReadTime(PersonPre.getReadTime() + 1L);
            }
            PersonPre.saveTodayReadTime(PersonPre.getTodayReadTime() + 1L);
            // The share panel is hidden on every tick while the daily-word preference is off,
            // whatever the countdown says.
            if (shareContainer != null && shareContainer.getVisibility() == View.VISIBLE
                    && !PersonPre.getDailyWordShow()) {
                shareContainer.setVisibility(View.GONE);
            }
            // Rotation needs at least two avatars and at least 3000 ms since the last selection.
            // Without the time check the avatar would change on every one-second tick.
            if (ideaAvatarAdapter.getData().size() > 1
                    && System.currentTimeMillis() - ideaAvatarAdapter.getSelectTime() > 3000L) {
                ideaAvatarAdapter.setHasTurn(true);
                if (ideaList.size() > 4) {
                    // The slot four ahead of the selection wraps by subtracting the list size.
                    // With 6 ideas and selection 3, 3 + 4 = 7 exceeds the last index 5, so the
                    // result is 7 - 6 = 1. With selection 1 it stays 5. The wrap only yields a
                    // valid index while the selection is below the list size.
                    int nextIdeaIndex = ideaAvatarAdapter.getSelectPosition() + 4 > ideaList.size() - 1
                            ? ideaAvatarAdapter.getSelectPosition() + 4 - ideaList.size()
                            : ideaAvatarAdapter.getSelectPosition() + 4;
                    // The last adapter slot is overwritten with the idea four ahead, so the
                    // visible row slides forward through the full list one idea at a time.
                    ideaAvatarAdapter.reChangeIdea(ideaAvatarAdapter.getItemCount() - 1,
                            ideaList.get(nextIdeaIndex));
                    int selectPosition = ideaAvatarAdapter.getSelectPosition();
                    // The selection advances by one and returns to 0 after the last index, e.g.
                    // with 6 ideas, 5 becomes 0.
                    int newSelectPosition = selectPosition != ideaList.size() - 1 ? selectPosition + 1 : 0;
                    ideaAvatarAdapter.setSelectPosition(newSelectPosition);
                } else {
                    // With four or fewer ideas there is nothing further to pull in. The current
                    // last item is written back into its own slot, presumably so the adapter
                    // redraws it, and only the selection moves, wrapping the same way, e.g. with 3
                    // ideas, 2 becomes 0.
                    IdeaAllDto lastItem = ideaAvatarAdapter.getLastItem();
                    ideaAvatarAdapter.reChangeIdea(ideaAvatarAdapter.getItemCount() - 1, lastItem);
                    int selectPosition = ideaAvatarAdapter.getSelectPosition();
                    if (selectPosition == ideaList.size() - 1) {
                        ideaAvatarAdapter.setSelectPosition(0);
                    } else {
                        ideaAvatarAdapter.setSelectPosition(selectPosition + 1);
                    }
                }
                // The caption always shows the idea now in the adapter's last slot, not the
                // selected one. The timestamp is reset below so that the next rotation waits
                // another 3 s.
                ideaText.setText(ideaAvatarAdapter.getLastItem().getContent());
                ideaAvatarAdapter.setSelectTime(System.currentTimeMillis());
            }
            // Starting from 5, the button reads 4s, 3s, 2s and 1s on successive ticks. When time
            // reaches 0 and the panel is still visible, the panel closes and today's date is
            // stored as the date the daily word was shown.
            if (canAltoClose) {
                time--;
                if (time > 0) {
                    // requireActivity throws IllegalStateException when the fragment is not
                    // attached, so this branch depends on the loop running only while attached.
                    requireActivity().runOnUiThread(() -> shareClose.setText(getString(R.string.share_close, time + "s")));
                } else if (shareContainer != null && shareContainer.getVisibility() == View.VISIBLE) {
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareClose.setText(getString(R.string.close));
                            shareContainer.setVisibility(View.GONE);
                            PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
                        }
                    });
                }
            }
            // Re-posting keeps the loop alive indefinitely. It stops only when the callback is
            // removed from handler.
            handler.postDelayed(runnable, 1000L);
        }
    };

    private BatteryReceiver receiver = null;
    /**
     * Object.toString includes the identity hash, so the tag differs between instances of this
     * fragment.
     * Per-instance log tag taken from toString(), so log lines from different fragment instances
     * can be told apart.
     * toString() of the fragment, so the log tag carries the class name and the instance hash.
     * Object.toString gives the class name plus a hash, so the log tag differs for each instance.
     */
    private String TAG = toString();
    /**
     * Time of the last accepted book-title click, used to drop repeat clicks that come within 1500
     * ms.
     * Timestamp of the last accepted tap, shared by the contrast and catalog branches. A tap there
     * is ignored when it comes under 1500 ms after the last accepted one, so a catalog tap can
     * block a contrast tap too.
     */
    private long clickTime = 0L;
    /**
     * When true at initWidget, SearchActivity is opened with request code 1010 and the flag is
     * cleared so it fires only once.
     */
    private boolean startSearch = false;

    /**
     * An empty url in this model means no video, so the player handoff in onScrolled is skipped.
     * Replaced by the model of whichever row last reported that it is playing, and fed to
     * mSuperPlayerView.
     */
    SuperPlayerModel topModel = new SuperPlayerModel();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The delay below gives the new configuration 100 ms to lay out before verticalPageAdapter
        // recomputes its parameters and the adapter's player is given verParam.
        // verticalPageAdapter must already exist at that point, while adpterSuperPlayerView may be
        // null and is skipped.
        ori = newConfig.orientation;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                verticalPageAdapter.initParam();
                if (adpterSuperPlayerView!=null){
                    adpterSuperPlayerView.setLayoutParams(verParam);
                }
            }
        },100);
        // This runs at once, before the delayed block above.
        initVideoLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException if the host is not MainActivity. It runs in
        // onCreate so that activity is set before view setup and the timers use it.
        activity = (MainActivity) getActivity();
    }


    @Override
    public void initWidget(View parent) {
        super.initWidget(parent);
        gson = new Gson();
        judgeUtils = new JudgeUtils(getContext());
        ori = getResources().getConfiguration().orientation;
        try {
            // Any parse failure of the stored user JSON falls back to an empty UserDto, so userDto
            // is never null after this block.
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            userDto = new UserDto();
            e.printStackTrace();
        }
        judgeTextView = new TextView(getContext());
        EventBus.getDefault().register(this);
        highLightDao = new HighLightDao();
        bibleBeatsDao = new com.calmenia.biblevip.utils.dao.BibleBeatsDao();
        verseChoose = new ArrayList<>();
        transList = new ArrayList<>();
        imageNoList = new ArrayList<>();

        videoInfoList = new ArrayList<>();
        videoNoList = new ArrayList<>();

        initTypeface();
        // 同步视频数据
        if (PersonPre.getImageVideoVersion() != -1){
            initVideoData();
        }

        // The verse id size is seeded before the bible size gets its default. On a first run both
        // are -1, so the verse id size becomes 18 and the bible size then becomes 28. If the bible
        // size is already set, say 30, the verse id size copies 30.
        if (PersonPre.getSimpleVerseIdSize() == -1) {
            if (PersonPre.getSimpleBibleSize()==-1){
                PersonPre.saveSimpleVerseIdSize(18);
            }else{
                PersonPre.saveSimpleVerseIdSize(PersonPre.getSimpleBibleSize());
            }
        }

        if (PersonPre.getSimpleBibleSize()==-1){
            PersonPre.saveSimpleBibleSize(28);
        }
        ideaAvatarAdapter = new IdeaAvatarAdapter(ideaAvatarList);
        // A horizontal layout with reverseLayout true, so avatars are placed starting from the
        // right edge.
        ideaAvatarList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true));
        ideaAvatarList.setAdapter(ideaAvatarAdapter);
        ideaAvatarList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every avatar except the one at the last data position gets a -10 px left offset
                // so it overlaps its neighbour. When the adapter has a turn item, the exempt
                // position moves back by one: with 5 items and a turn item, position 3 gets 0 and
                // all others get -10.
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
                // Any child click opens the idea list for the bid and cid held in positionData at
                // the moment of the click.
                IdeaListActivity.start(getActivity(), positionData.getBid(), positionData.getCid());
            }
        });


        // Runs 200 ms later on the main thread. It does nothing if a double-click guard trips, or
        // unless the bible-choose preference is 1 and the bridge type is -1. Catalog styles 0, 1
        // and 2 open different catalog screens and log style ids 1, 3 and 2. Any other style opens
        // nothing but still logs the event with style 1.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                int testament = positionData.getBid() > 39 ? 1 : 0;
                if (PersonPre.getBibleChoose()!=1||activity.getBridgeType()!=-1){
                    return;
                }
                int styleId = 1;
                switch (PersonPre.getHomeCatalogStyle()){
                    case 0:
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.start(getActivity(), PersonPre.getReadingBibleId(), testament);
                        Logger.d("test","启动到目录");
                        styleId = 1;
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(getActivity(), PersonPre.getReadingBibleId(), testament);
                        styleId = 3;
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(getActivity(), PersonPre.getReadingBibleId(), testament);
                        styleId = 2;
                        break;
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.getBundle().putString("from", "4");
                firebaseUtils.getBundle().putString("style", styleId+"");
                firebaseUtils.doLogEvent("page_catalog");
            }
        }, 200);

        initTopTranslate();

        getCache();
        initVertical();
        initStartShow();

        initData();
        activity.changeJudgeText();
        // The list scrolls to the saved record plus one. isSave is turned on only after that
        // scroll, and runnable is then posted to run after one second.
        linearLayoutManager.scrollToPosition(PersonPre.getReadRecord() + 1);
        isSave = true;
        handler.postDelayed(runnable, 1000);
        getRecordData();
        noteVisible();
        getNoImgChapter();

        // positionData must be reloaded here, before the change map check, the note key and the
        // idea requests, all of which depend on it.
        positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
        initCacheChangePosition();


        // The note count is shown only when it is above 0 and the home-note preference is on;
        // otherwise the label is hidden.
        if (!cacheNoteId.equals(PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID())) {
            cacheNoteId = PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID();
            int num = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
            if (num > 0 && PersonPre.getHomeNoteShow()) {
                noteNum.setText(getString(R.string.num_of_notes,num));
                noteNum.setVisibility(View.VISIBLE);
            } else {
                noteNum.setVisibility(View.GONE);
            }
        }

        // Ideas load only outside easy mode and when idea display is enabled. In scrolling mode,
        // full user ideas are fetched unless isNeedInvisible is set; in every other case only the
        // count is fetched.
        if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()){
            if (PersonPre.isIdeaScroll()&&!isNeedInvisible){
                getUserIdea(PersonPre.getReadRecord());
            }else{
                getIdeaNum(PersonPre.getReadRecord());
            }
        }
        initIdeaPop();

        // The share-to-chat and share-to-circle buttons are shown or hidden together, based on
        // whether that client is installed.
        if (JudgeUtils.isWeixinAvilible(getContext())){
            shareToWeChat.setVisibility(View.VISIBLE);
            shareToCircle.setVisibility(View.VISIBLE);
        }else{
            shareToWeChat.setVisibility(View.GONE);
            shareToCircle.setVisibility(View.GONE);
        }
        // The listener may answer after initWidget has returned; it only toggles the QQ share
        // button.
        JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstall) {
                if (isInstall) {
                    shareToQQ.setVisibility(View.VISIBLE);
                } else {
                    shareToQQ.setVisibility(View.GONE);
                }
            }
        });
        if (startSearch) {
            startActivityResult(1010, SearchActivity.class);
            startSearch = false;
        }

        mSuperPlayerView.setPlayerViewCallback(this);

        mSuperPlayerView.showSeepView(true);
        mSuperPlayerView.showTopView(false);
        mSuperPlayerView.upMoreViewText(getString(R.string.more_video));
        initVideoLayout();
        // On show, the full-screen clock and battery views are stored and handler_voide is started
        // with message 0. On hide, all of its pending callbacks and messages are removed, which
        // stops those updates.
        mSuperPlayerView.setFullPlayerListener(new FullPlayerListener() {
            @Override
            public void show(TextView tvTime, TextView tv_battery, BatteryView view_battery) {
                HomeFragment.this.tv_time = tvTime;
                HomeFragment.this.tv_battery = tv_battery;
                HomeFragment.this.view_battery = view_battery;
                handler_voide.sendEmptyMessage(0);
            }

            @Override
            public void hide() {
                handler_voide.removeCallbacksAndMessages(null);
            }
        });
        //注册广播接收者java代码
        receiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter();
        /** 注册接收系统广播消息 */
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        /** 注册广播接受者 */
        getActivity().registerReceiver(receiver, filter);

        getBibleVersion();
    }

    /**
     * The OkHttp callbacks run off the main thread. A network failure is ignored, and a
     * non-success status is reported as 500 through onResultFail. After a parse attempt, whether
     * it succeeded or not, upNewBible is posted to the UI thread and relies on versionMaps being
     * non-null.
     */
    private void getBibleVersion() {
        HttpConnect httpConnect = new HttpConnect((HttpBaseActivity) getActivity(),false);
        httpConnect.doCallBase(new UserRequestHelper().getBibleVersion(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    httpConnect.onResultFail(500);
                    return;
                }
                try {
                    JSONObject obj = JSONObject.parseObject(response.body().string());
                    String data = obj.getString("data");
                    // The data field is parsed as a JSON object and cast to a map without checking
                    // its value types.
                    versionMaps = (Map) JSON.parse(data);
                }catch (Exception e){
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upNewBible();
                    }
                });
            }
        });
    }

    /**
     * A translation missing from the server map counts as version 0. With a local vers of 3, a
     * server version of 5 shows the banner, while a server version of 3 or a missing entry hides
     * it. The method also returns early when there is no reading id or the translation is not
     * among the downloaded ones.
     */
    private void upNewBible() {
        String bibleId = PersonPre.getReadingBibleId();
        if (versionMaps==null)
            return;
        if (TextUtils.isEmpty(bibleId))
            return;
        Integer ver = versionMaps.get(bibleId);
        if (ver==null)
            ver = 0;
        BibleV2ItemDto dto = getSelectVersion(bibleId);
        if (dto==null)
            return;
        long localVers = dto.getVers();
        if (ver>localVers){
            layout_now_bible.setVisibility(View.VISIBLE);
            // In dark mode the update label, its background and the arrow switch to their
            // dark-theme resources; otherwise the layout's own styling stays.
            if (PersonPre.getDark()){
                tv_update.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                tv_update.setBackgroundResource(R.drawable.rect_radius_2__update_white);
                img_arrow.setImageResource(R.drawable.arrow_dark);
            }
            layout_now_bible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dto is passed through MyApp's data store under "BibleItemDto" rather
                    // than in the intent; the detail screen is opened with request code 2017.
                    MyApp.getDataM().putData("BibleItemDto",dto);
                    startActivityResult(2017, TranslateDetailActivity.class);
                }
            });
        }else{
            layout_now_bible.setVisibility(View.GONE);
        }

    }

    /**
     * Does a linear search by id over the downloaded translations. It returns null for a null or
     * empty list or when nothing matches. The local transList hides the field of the same name.
     */
    private BibleV2ItemDto getSelectVersion(String versionCode) {
        List<BibleV2ItemDto> transList = new BibleTranslateDataTools().getDownList();
        if (transList==null||transList.isEmpty())
            return null;
        for (BibleV2ItemDto itemDto:transList){
            if (itemDto.getId().equals(versionCode)){
                return itemDto;
            }
        }
        return null;
    }

    private void initVideoLayout(){
        if(ori == Configuration.ORIENTATION_LANDSCAPE){
            initVideoH();
            this. windonHeight = DensityUtil.getScreenWidth();
        }else{
            initVideoS();
            this. windonHeight = DensityUtil.getScreenHeight();
        }
    }

    /**
     * Makes the player fill its parent and tells the activity to hide its own chrome with
     * View.GONE.
     */
    private void initVideoF(){
        ViewGroup.LayoutParams lp = mSuperPlayerView.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSuperPlayerView.setLayoutParams(lp);
        }
        activity.onChange(View.GONE);

    }

    private void initVideoS(){
        try {
            android.view.WindowManager wm = getActivity().getWindow().getWindowManager();
            Point outPoint = new Point();
            Display display = wm.getDefaultDisplay();
            display.getRealSize(outPoint);
            int widthPixels = outPoint.x;
            int heightPixels = outPoint.y;
            ViewGroup.LayoutParams lp = mSuperPlayerView.getLayoutParams();
            if (lp != null) {
                // Portrait sizing uses the smaller real screen side as the width, with a 16:9
                // height. For a 1080x2340 display this gives 1080 by 607.
                lp.height = Math.min(widthPixels, heightPixels) * 9 / 16;
                lp.width = Math.min(widthPixels, heightPixels);
                mSuperPlayerView.setLayoutParams(lp);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        activity.onChange(View.VISIBLE);

    }

    private void initVideoH(){
        try {

            android.view.WindowManager wm = getActivity().getWindow().getWindowManager();
            Point outPoint = new Point();
            Display display = wm.getDefaultDisplay();
            display.getRealSize(outPoint);
            int widthPixels = outPoint.x;
            int heightPixels = outPoint.y;
            ViewGroup.LayoutParams lp = mSuperPlayerView.getLayoutParams();
            if (lp != null) {

                // Landscape sizing uses half the smaller side at 16:9. For a 1080-pixel side this
                // gives 540 by 303. Unlike portrait sizing, it does not call activity.onChange.
                int width = Math.min(widthPixels, heightPixels)/2;
                int height =width* 9 / 16;
                lp.height = height;
                lp.width = width;
                mSuperPlayerView.setLayoutParams(lp);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }






    private void initTypeface() {
        // The font depends on the current reading translation, so it must be reloaded whenever
        // that translation changes.
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
    }

    /**
     * The chapter map is rebuilt when the preference is empty, parses to an empty map, or fails to
     * parse. A stored "null" also ends up rebuilding it: Gson returns null, the HashMap copy
     * throws, and the catch handles it.
     */
    private void initCacheChangePosition() {
        if (TextUtils.isEmpty(PersonPre.getChangedMap())) {
            saveNoMap();
        } else {
            try {
                Map<Integer, Integer> indexMap = gson.fromJson(PersonPre.getChangedMap(), changeType);
                Map<Integer, Integer> map = new HashMap<>(indexMap);
                if (map.isEmpty()) {
                    saveNoMap();
                }
            } catch (Exception e) {
                saveNoMap();
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the catalog books in order, with allChipter holding the chapters of all earlier books.
     * Each book's index 0 position is added to the intro set. Later indexes map key chapter minus
     * book id to the running position. For example, book 1 with 3 chapters gives set {"0"} and
     * 0→1, 1→2; book 2 with 2 chapters then gives set {"3"} and 2→4. When ids run 1, 2, 3, ...,
     * the keys form a gap-free sequence that skips the intro positions.
     */
    private void saveNoMap() {
        int allChipter = 0;
        Map<Integer, Integer> map = new HashMap<>();
        Set<String> set = new HashSet<>();
        List<CatalogBookDto> data = bibleReadDao.getAllCatalogDataList("bible_cuv_simple");
        for (CatalogBookDto item : data) {
            for (int index = 0; index < item.getChapterCount(); index++) {
                if (index > 0) {
                    int chapter = allChipter + index;
                    map.put(chapter - item.getId(), chapter);
                } else {
                    set.add(String.valueOf(allChipter));
                }
            }
            allChipter += item.getChapterCount();
        }
        PersonPre.saveChangedMap(gson.toJson(map));
        PersonPre.saveIntroNumSet(set);
    }

    // 向指定页面广播数据
    private void sendData(String visable, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        intent.setAction("com.zn.bible.DATA.READ");
        intent.putExtra("data", visable);
        activity.sendBroadcast(intent);
    }

    /**
     * Shows the daily word at most once per day. Today's day stamp is saved before initShareData
     * runs, so any further calls on the same day do nothing; nothing happens at all when the
     * daily-word preference is off.
     */
    public void showDaily() {
        if (PersonPre.getDailyWordShow()&&PersonPre.getDailyWordDate()!= DateStampUtils.absDayTime()){
            PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
            initShareData();
        }

    }

    /**
     * Requests the daily verse and, on success, fills the share card, saves the verse as JSON and
     * pushes its fimg value to both home widgets. Failure and error callbacks are empty, so a
     * failed fetch leaves the card and the saved verse as they were.
     */
    private void initShareData() {
        UserHttpHelper.getInstace(getContext())
                .getDailyWord(new BaseHttpCallBack<DailyVerseResponse>(DailyVerseResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        // Progress display is switched off for this background request before the
                        // base start handling runs.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object response, DailyVerseResponse data) {
                        // A missing payload or empty content returns here, so nothing is shown,
                        // saved or sent to the widgets.
                        if (data.getData() == null || TextUtils.isEmpty(data.getData().getContent())) {
                            return;
                        }
                        // Both flags are reset so the newly shown card starts unscrolled and
                        // cannot close itself.
                        canAltoClose = false;
                        hasScrolled = false;
                        shareClose.setText(getString(R.string.close));
                        dailyVerseDto = data.getData();
                        shareContainer.setVisibility(View.VISIBLE);
                        String mId = getActivity().getString(R.string.today_word);
                        // The title joins the localized label and the verse link with " | ", for
                        // example "label | link".
                        shareTitle.setText(mId + " | " + data.getData().getLink());
                        shareContent.setText(data.getData().getContent());
                        PersonPre.saveFunctionDailyWord(gson.toJson(data.getData()));
                        GlideHelper.showHomeDailyImg(data.getData().getNsimg(), dailyImg);
                        GlideHelper.showHomeDailyImg(data.getData().getNsimg(), shareDailyImg);
                        // The card starts with the common QR code; getShareBitmap later swaps it
                        // depending on the share target.
                        qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
                        //每日一言
                        sendData(data.getData().getFimg(), DailyWordWidget.class);
                        // Both widget classes receive the same fimg value, one call per class.
                        sendData(data.getData().getFimg(), DailyWordShowWidget.class);
                    }

                    @Override
                    public void onResultFail(Object response, DailyVerseResponse data) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }
                });
    }
    /**
     * Captures the whole share card as one bitmap. addPro true draws the WeChat share code into
     * qrShow, and false draws the common code. The height is the sum of the ScrollView's children,
     * so content scrolled out of view is still captured. For example, children of 1200 and 300
     * pixels give a 1500-pixel-tall bitmap at the ScrollView's width. The view must be laid out,
     * because a zero width or height makes Bitmap.createBitmap throw.
     */
    private Bitmap getShareBitmap(boolean addPro){
        if(addPro){
            //带小程序码
            qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        }else{
            qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        }
        int bitmapHeight = 0;
        for(int i = 0;i<shareAllImg.getChildCount();i++){
            bitmapHeight += shareAllImg.getChildAt(i).getHeight();
            // RGB_565 has no alpha channel, so each child gets an opaque background color;
            // unpainted bitmap areas would otherwise come out black.
            shareAllImg.getChildAt(i).setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        //创建包含所有子布局的图像，生成图片
        Bitmap bitmap = Bitmap.createBitmap(shareAllImg.getWidth(),bitmapHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw paints the ScrollView and its children onto the canvas, which writes into the
        // bitmap created above.
        shareAllImg.draw(canvas);
        return bitmap;
    }
    /**
     * Writes the bitmap as a quality-100 JPEG to one fixed file under AppConstants.downLoadMain,
     * overwriting it on every call. On an exception it is printed and null is returned.
     */
    private File saveBitmapFile(Bitmap bitmap){
        File file = new File(AppConstants.downLoadMain + "/share.jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);   //将图片压缩到流中
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
    /**
     * Shares the card as an image to the WeChat platform, using the version that carries the
     * WeChat share code as both in-memory data and a saved file. The card is then hidden and the
     * value of DateStampUtils.absDayTime() is stored as the daily-word date.
     */
    private void shareWechat(){
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams msg = new Platform.ShareParams();
        msg.setShareType(Platform.SHARE_IMAGE);
        msg.setTitle("\u4e3b\u5185\u5723\u7ecf");
        msg.setImageData(getShareBitmap(true));
        File file = saveBitmapFile(getShareBitmap(true));
        if (file == null) {
            showTips(getString(R.string.photo_save_failed));
            return;
        }
        msg.setImagePath(file.getPath());

        wechat.share(msg);
        shareContainer.setVisibility(View.GONE);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }
    /**
     * Inserts the saved JPEG into MediaStore, parses the returned string as a content Uri and
     * offers it through a system chooser. If insertImage returns null, Uri.parse throws, and any
     * exception here skips both hiding the card and storing the date.
     */
    private void shareToMore(){
        try {
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), saveBitmapFile(getShareBitmap(false)).getPath(),"share_Home","share_img"));
            Intent imageIntent = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK is set on the send intent itself; the chooser wraps it.
            imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            imageIntent.setType("image/*");
            imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(imageIntent, getString(R.string.share)));
            shareContainer.setVisibility(View.GONE);
            PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same flow as shareWechat, but through the WechatMoments platform.
     */
    private void shareWeChatCircle(){
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams msg = new Platform.ShareParams();
        msg.setShareType(Platform.SHARE_IMAGE);
        msg.setImageData(getShareBitmap(true));
        File file = saveBitmapFile(getShareBitmap(true));
        if (file == null) {
            showTips(getString(R.string.photo_save_failed));
            return;
        }
        msg.setImagePath(file.getPath());
        msg.setTitle("\u4e3b\u5185\u5723\u7ecf");

        wechat.share(msg);
        shareContainer.setVisibility(View.GONE);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }

    /**
     * Uses Tools.saveBitmap to get an image path for the QQ share and draws the common QR code
     * instead of the WeChat one; afterwards it hides the card and stores the date like the other
     * targets.
     */
    private void showShareQQ(){
        String image = Tools.saveBitmap(getActivity(),getShareBitmap(false));
        ShareUtils.getInstance(getContext())
                .shareQQImg(image);
        shareContainer.setVisibility(View.GONE);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }


    /**
     * Builds the thought dialog and its click handling. Choice 0 submits and choice 1 closes.
     * Submitting requires judgeUtils to accept the text and at least 30000 ms since the last
     * successful post. For example, a post saved at time t followed by a tap at t+12000 gives
     * 12000 < 30000, so a tip is shown and nothing is sent.
     */
    private void initIdeaPop(){
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int choice) {
                switch (choice){
                    case 0:
                        if(!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())){
                            return;
                        }
                        int needSplit30 = 30000;
                        if (System.currentTimeMillis() - PersonPre.getLastTime() < needSplit30) {
                            showTips(getString(R.string.submit_time_need_over_30));
                            return;
                        }
                        submitIdea();
                        break;
                    case 1:
                        // An empty editor closes at once; otherwise a confirmation dialog clears
                        // the text and the verse label before dismissing, so a reopened dialog
                        // starts blank.
                        if (customDialogFragment.isEditEmpty()) {
                            customDialogFragment.dismiss();
                            clearChoose();
                        } else {
                            DialogHelper.showEasyDialog(getContext(), getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    customDialogFragment.clearEdit();
                                    customDialogFragment.setBibleText("");
                                    customDialogFragment.dismiss();
                                    clearChoose();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends the thought for the selected verses; an empty selection does nothing. For a selection
     * of "a&43&3&16" and "a&43&3&17" the book is 43, the chapter is 3 and the verses go out as the
     * JSON array [16,17]. A user whose gag value is 1 gets a tip and the selection is cleared
     * without any request.
     */
    private void submitIdea(){
        if(verseChoose.isEmpty()){
            return;
        }
        int bookNo = Integer.parseInt(verseChoose.get(0).split("&")[1]);
        int chapterNo = Integer.parseInt(verseChoose.get(0).split("&")[2]);
        List<Integer> verses = new ArrayList<>();
        for(String each:verseChoose){
            verses.add(Integer.parseInt(each.split("&")[3]));
        }
        try {
            // If parsing fails, the exception is printed and userDto keeps whatever value it
            // already held.
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(userDto.getGag() == 1){
            showTips(R.string.sorry_you_gag);
            clearChoose();
            return;
        }
        FirebaseUtils utils = new FirebaseUtils(activity);
        utils.getBundle().putString("from", "2");
        utils.doLogEvent("event_verse_thought_create");
        // The audit value is both sent with the post and used on success to pick which
        // confirmation message is shown.
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        UserHttpHelper.getInstace(getContext())
                .postIdea(PersonPre.getReadingBibleId(), bookNo, chapterNo, gson.toJson(verses),
                        PersonPre.getUserID(), PersonPre.getUserToken(),
                        bibleReadDao.getBibleName(PersonPre.getReadingBibleId()),
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookNo)),
                        customDialogFragment.getIdeaText(), userDto.getNickName(),userDto.getIcon(),
                        audit,(PersonalPre.getIdentifyStatus() > 2 ? 1 : 0),
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                            @Override
                            public void onResultSuccess(Object response, CommonResponse data) {
                                // The saved time is what the 30-second check in initIdeaPop
                                // compares against, so only successful posts start the wait.
                                PersonPre.saveLastTime(System.currentTimeMillis());
                                customDialogFragment.clearEdit();
                                customDialogFragment.dismiss();
                                if (PersonPre.isIdeaShow()) {
                                    // Both positions are reset to -1 before reloading thoughts
                                    // from the item above the first visible row; scroll mode is
                                    // used only when PersonPre allows it and isNeedInvisible is
                                    // false.
                                    ideaScrollPosition = -1;
                                    ideaNumPosition = -1;
                                    if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                                        getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                                    } else {
                                        getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                                    }
                                }
                                if(audit == 1){
                                    showTips(getString(R.string.idea_post_success));
                                }else {
                                    showTips(getString(R.string.idea_post_success_no_audit));
                                }
                                clearChoose();
                            }
                        });
    }
    /**
     * Sends the cached data version and only acts when the server returns a strictly higher one.
     * It then stores the new version and all four lists, rebuilds the in-memory copies and
     * refreshes the adapter. An equal or lower version, a failure or an error changes nothing.
     */
    private void getNoImgChapter(){
        UserHttpHelper.getInstace(getContext())
                .getMovieAndImg(PersonPre.getImageVideoVersion(), new BaseHttpCallBack<VideoImgResponse>(VideoImgResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, VideoImgResponse data) {
                        if(data.getData().getVersion() > PersonPre.getImageVideoVersion()){
                            PersonPre.saveImageVideoVersion(data.getData().getVersion());
                            PersonPre.saveTopVideoNoList(data.getData().getMovies());
                            PersonPre.saveTopImageNoList(data.getData().getImages());
                            PersonPre.saveVideoInfo(data.getData().getMoviesInfo());
                            PersonPre.saveImageInfos(data.getData().getImagesInfo());
                            initVideoData();
                            verticalPageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onResultFail(Object o, VideoImgResponse data) {

                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }
                });
    }
    /**
     * Replaces the in-memory image and video data with what PersonPre currently holds. Both
     * chapter number lists are parsed inside one try, so a failure on the image list also leaves
     * the video list empty. The video info parse is not guarded, while the image info map is.
     * Collections.sort depends on VideoInfoDto's natural ordering.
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
        try {
            imageNoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopImageNoList(), String[].class)));
            videoNoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopVideoNoList(), String[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String videoInfoString = PersonPre.getVideoInfo();
        if (!TextUtils.isEmpty(videoInfoString)) {
            videoInfoList.addAll(
                    Arrays.asList(gson.fromJson(videoInfoString, VideoInfoDto[].class)));
        }
        if (!TextUtils.isEmpty(PersonPre.getImageInfo())) {
            try {
                imageInfoMap.putAll(gson.fromJson(PersonPre.getImageInfo(), imageType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(videoInfoList);
    }
    /**
     * When dark mode is off, the container and translation bar take the stored bible background
     * color, and the activity is asked to update its dialog background. The bar's visibility
     * always follows the show-translate preference, whatever the color mode.
     */
    private void initStartShow(){
        //每次启动初始化背景色
        boolean deep = !PersonPre.getDark();
        if(deep){
            allContainer.setBackgroundColor(PersonPre.getBibleBackColor());
            translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
            activity.changDialogBackgroundColor();
        }
        //显示翻译
        if(!PersonPre.getShowTranslate()){
            translateBar.setVisibility(View.GONE);
        }else{
            translateBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the fragment as resumed and picks light or dark toolbar icons on each resume, so a
     * theme change made elsewhere shows on return. Only needChange1 is checked for null before all
     * seven views are used; icons 5 to 7 reuse the same drawables as 2 to 4.
     */
    @Override
    public void onResume() {
        super.onResume();
        isOn = true;
        if(needChange1 != null){
            needChange1.setImageResource(PersonPre.getDark() ? R.drawable.home_notes_dark : R.drawable.home_notes_light);
            needChange2.setImageResource(PersonPre.getDark() ? R.drawable.home_read_notice_dark : R.drawable.home_read_notice_light);
            needChange3.setImageResource(PersonPre.getDark() ? R.drawable.homepage_search_dark : R.drawable.homepage_search_light);
            needChange4.setImageResource(PersonPre.getDark() ? R.drawable.homepage_set_dark : R.drawable.homepage_set_light);
            needChange5.setImageResource(PersonPre.getDark() ? R.drawable.home_read_notice_dark : R.drawable.home_read_notice_light);
            needChange6.setImageResource(PersonPre.getDark() ? R.drawable.homepage_search_dark : R.drawable.homepage_search_light);
            needChange7.setImageResource(PersonPre.getDark() ? R.drawable.homepage_set_dark : R.drawable.homepage_set_light);
        }
    }

    /**
     * Runs on the main thread, so every branch may touch views directly; keys with no case fall
     * through to default and do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "dismiss_progress":
                dismissProgress();
                break;
            case "record_delete":
                removeRecord(event.getOther());
                break;
            case "daily_share_show_close":
                // Hides the daily share panel only when the daily-word setting has been turned off
                // and the panel is currently showing.
                if (shareContainer != null && !PersonPre.getDailyWordShow()) {
                    if (shareContainer.getVisibility() == View.VISIBLE) {
                        shareContainer.setVisibility(View.GONE);
                    }
                }
                break;
            case "trans_show":
                if (PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.VISIBLE);
                } else {
                    translateBar.setVisibility(View.GONE);
                }
                break;
            case "draw":
                clearChoose();
                break;
            case "extra_book_change":
                changeBook(event.getOther());
                break;
            case "record_clear":
                recordSaveMap.clear();
                getRecordData();
                break;
            case "recover":
                // Order matters: cached values are reloaded before initData uses them, then the
                // top bar and record list are rebuilt from the result.
                getCache();
                initData();
                resetTop();
                getRecordData();
                break;
            case "scroll_max_close":
                // Leaves full-screen the same way onMaxPage(false) does, and restores the
                // translate bar according to the current setting.
                activity.onChange(0);
                if (PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.VISIBLE);
                } else {
                    translateBar.setVisibility(View.GONE);
                }
                break;
            case "bible_trans_change":
                resetTop();
                break;
            case "read_change":
                if (isOn) {
                    return;
                }
                // The payload is a decimal index; a non-numeric string makes parseInt throw. The
                // list is one row ahead of the data, so index 5 scrolls adapter row 6 to the top,
                // matching the "- 1" used with findFirstVisibleItemPosition elsewhere.
                int position = Integer.parseInt(event.getOther());
                Log.e(TAG, "Event: 1");
                linearLayoutManager.scrollToPositionWithOffset(position + 1, 0);
                // Resolves the book and chapter at that index and records it as the current
                // reading place, then refreshes the record list.
                positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), position);
                saveRecord(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), -1);
                getRecordData();
                break;
            case "annotation_change":
                // Switches book only when the payload names a different one than the one being
                // read.
                if (!event.getOther().equals(PersonPre.getReadingBibleId())) {
                    changeBook(event.getOther());
                }
                // type packs the book id and the chapter id as bookId * 10000 + chapterId
                int bookId = event.getType() / 10000;
                int chapId = event.getType() % 10000;
                scrollToLocal(bookId, chapId, -1);
                saveRecord(PersonPre.getReadingBibleId(), bookId, chapId, -1);
                getRecordData();
                break;
            case "read_position_post":
                // Expects "bibleId%bookId%chapterId", for example "X%43%12". Payloads with fewer
                // than three parts are ignored, and non-numeric ids make parseInt throw.
                String[] ves = event.getOther().split("%");
                if (ves.length > 2) {
                    saveRecord(ves[0], Integer.parseInt(ves[1]), Integer.parseInt(ves[2]), -1);
                    getRecordData();
                }
                break;
            case "idea_show":
                isNeedInvisible = false;
                // The idea panel appears only outside easy mode with idea display on. Scroll mode
                // loads full ideas, otherwise only a count, both for the first visible data row.
                if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
                    if (PersonPre.isIdeaScroll()) {
                        getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                    } else {
                        getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                    }
                } else {
                    ideaContainer.setVisibility(View.GONE);
                    ideaNum.setVisibility(View.GONE);
                }
                break;
            case "idea_scroll":
                isNeedInvisible = false;
                // In easy mode this return leaves the whole handler without touching the idea
                // views.
                if (PersonPre.isReadEasyMode()) {
                    return;
                }
                if (PersonPre.isIdeaScroll()) {
                    getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                } else {
                    getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                }
                break;
            case "note":
                verticalPageAdapter.notifyDataSetChanged();
                // When the intro video setting is off, both the injected player and the adapter's
                // player are reset.
                if (!PersonPre.getIntroVideoShow()) {
                    mSuperPlayerView.resetPlayer();
                    if (adpterSuperPlayerView != null) {
                        adpterSuperPlayerView.resetPlayer();
                    }
                }
                break;
            case "note_change":
                // Counts the current user's notes for the chapter held in positionData; zero hides
                // the label instead of showing "0".
                int num = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
                if (num > 0) {
                    noteNum.setText(getString(R.string.num_of_notes, num));
                    noteNum.setVisibility(View.VISIBLE);
                } else {
                    noteNum.setVisibility(View.GONE);
                }
                break;
            case "every_high":
            case "intro_visible_change":
            case "error_bible_reset":
                // Failures from the refresh are printed and swallowed so these three events never
                // crash the screen.
                try {
                    verticalPageAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "verse_change":
                verticalPageAdapter.notifyDataSetChanged();
                break;
            case "date":
                // The card entry needs a logged-in user (non-empty id), card mode on and easy mode
                // off; otherwise it is hidden.
                if (!TextUtils.isEmpty(PersonPre.getUserID()) && PersonPre.getCardMode() && !PersonPre.isReadEasyMode()) {
                    // first < last means more than one row is on screen, and cid != 0 means a
                    // chapter has been resolved.
                    if (linearLayoutManager.findFirstVisibleItemPosition() < linearLayoutManager.findLastVisibleItemPosition() && positionData.getCid() != 0) {
                        cardDraw.setVisibility(View.VISIBLE);
                        // Today's card key is "bid%cid%day", for example "43%12%" followed by
                        // DateStampUtils.dayTime(); the tick shows when that key is already in the
                        // saved card list.
                        String todayCardKey = String.valueOf(positionData.getBid()) + "%" + positionData.getCid() + "%" + DateStampUtils.dayTime();
                        if (PersonalPre.getBibleCardList().contains(todayCardKey)) {
                            cardTick.setVisibility(View.VISIBLE);
                        } else {
                            cardTick.setVisibility(View.GONE);
                        }
                        drawCard.setText(cardNum(positionData.getCid(), positionData.getBid()));
                    } else {
                        cardDraw.setVisibility(View.GONE);
                    }
                } else {
                    cardDraw.setVisibility(View.GONE);
                }
                break;
            case "easy_change":
                verticalPageAdapter.notifyDataSetChanged();
                noteVisible();
                if (PersonPre.isReadEasyMode()) {
                    // Easy mode prefixes the book name with the catalog label; leaving easy mode
                    // first stops everything through the activity's binder.
                    bookName.setText(String.format("%s%s", getString(R.string.catalog_is), positionData.getBn()));
                } else {
                    activity.getMyBinder().stopAll();
                    bookName.setText(positionData.getBn());
                }
                activity.changeMode();
                break;
            case "card_change":
                // Same card logic as "date" but without the user, card-mode and easy-mode checks.
                if (linearLayoutManager.findFirstVisibleItemPosition() < linearLayoutManager.findLastVisibleItemPosition() && positionData.getCid() != 0) {
                    cardDraw.setVisibility(View.VISIBLE);
                    String todayCardKey = String.valueOf(positionData.getBid()) + "%" + positionData.getCid() + "%" + DateStampUtils.dayTime();
                    if (PersonalPre.getBibleCardList().contains(todayCardKey)) {
                        cardTick.setVisibility(View.VISIBLE);
                    } else {
                        cardTick.setVisibility(View.GONE);
                    }
                    drawCard.setText(cardNum(positionData.getCid(), positionData.getBid()));
                } else {
                    cardDraw.setVisibility(View.GONE);
                }
                break;
            case "color":
                activity.changeJudgeText();
                changeDark();
                break;
            case "typeface_change":
                initTypeface();
                verticalPageAdapter.notifyDataSetChanged();
                activity.changeJudgeText();
                break;
            case "clear":
                // Resets backgrounds to the Bible back colour, points translateList at
                // recordAdapter with its label, then clears the ZBCache flag last so it stays set
                // until every view has been reset.
                allContainer.setBackgroundColor(PersonPre.getBibleBackColor());
                translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
                activity.changDialogBackgroundColor();
                verticalPageAdapter.notifyDataSetChanged();
                translateAdapter.notifyDataSetChanged();
                translateList.setAdapter(recordAdapter);
                translateChange.setText(getString(R.string.translate_label));
                initTypeface();
                activity.changeJudgeText();
                changeAddIcon();
                ZBCache.setHasClear(false);
                break;
            case "contrast_show_name":
                verticalPageAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Backgrounds are repainted only when dark mode is off, while the translate label colour
     * follows the dark flag either way. The whole body sits in one try block, so a null adapter or
     * missing context prints a trace and skips the remaining steps.
     */
    public void changeDark() {
        try {
            if (!PersonPre.getDark()) {
                if (allContainer != null) {
                    allContainer.setBackgroundColor(PersonPre.getBibleBackColor());
                }
                if (translateBar != null) {
                    translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
                }
                activity.changDialogBackgroundColor();
            }
            if (translateChange != null) {
                translateChange.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            }
            verticalPageAdapter.notifyDataSetChanged();
            translateAdapter.notifyDataSetChanged();
            recordAdapter.notifyDataSetChanged();
            changeAddIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows exactly one of two view sets: easy mode shows only simpleSet, normal mode shows the
     * annotation, search, beats, original, note and function rows and hides simpleSet.
     */
    private void noteVisible() {
        if (PersonPre.isReadEasyMode()) {
            bibleAnnotation.setVisibility(View.GONE);
            bibleTextSearch.setVisibility(View.GONE);
            bibleBeats.setVisibility(View.GONE);
            bibleOriginal.setVisibility(View.GONE);
            homeNote.setVisibility(View.GONE);
            bibleNote.setVisibility(View.GONE);
            simpleSet.setVisibility(View.VISIBLE);
            normalSet.setVisibility(View.GONE);
            commonFunctionContainer.setVisibility(View.GONE);
            noEasyContainer.setVisibility(View.GONE);
            noEasyLine.setVisibility(View.GONE);
        } else {
            bibleAnnotation.setVisibility(View.VISIBLE);
            bibleTextSearch.setVisibility(View.VISIBLE);
            bibleBeats.setVisibility(View.VISIBLE);
            bibleOriginal.setVisibility(View.VISIBLE);
            bibleNote.setVisibility(View.VISIBLE);
            homeNote.setVisibility(View.VISIBLE);
            simpleSet.setVisibility(View.GONE);
            normalSet.setVisibility(View.VISIBLE);
            commonFunctionContainer.setVisibility(View.VISIBLE);
            noEasyContainer.setVisibility(View.VISIBLE);
            noEasyLine.setVisibility(View.VISIBLE);
        }
        // The action bar is 347dp wide and 49dp tall in easy mode or 88dp otherwise, centred 60dp
        // above the bottom; new params replace the old ones on every call.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(347), (DensityUtil.dip2px(PersonPre.isReadEasyMode() ? 49 : 88)));
        layoutParams.bottomMargin = DensityUtil.dip2px(60);
        layoutParams.leftMargin = DensityUtil.dip2px(10);
        layoutParams.rightMargin = DensityUtil.dip2px(10);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        readDo.setLayoutParams(layoutParams);
    }

    /**
     * 关闭时回收
     */
    public void closeData() {
        // The current selection is cleared only while the action bar is visible.
        if (readDo != null && readDo.getVisibility() == View.VISIBLE) {
            clearChoose();
        }
        // The page's own player is reset and hidden, whereas the adapter's player is only paused
        // and only if it is playing.
        if (mSuperPlayerView != null) {
            mSuperPlayerView.resetPlayer();
            mSuperPlayerView.setVisibility(View.GONE);
        }
        if (adpterSuperPlayerView != null) {
            if (adpterSuperPlayerView.getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)) {
                adpterSuperPlayerView.onPause();
            }
        }
    }

    public void onMaxPage(boolean isMax) {
        // Does nothing unless the scroll-max setting is on, so isMaxSize keeps its old value when
        // the setting is off.
        if (PersonPre.getScrollMax()) {
            isMaxSize = isMax;
            if (isMax) {
                // Entering full-screen hides the top and translate bars and shows fullContainer;
                // onChange(8) here pairs with onChange(0) on leaving.
                activity.onChange(8);
                translateBar.setVisibility(View.GONE);
                fullContainer.setVisibility(View.VISIBLE);
                topContainer.setVisibility(View.GONE);
            } else {
                topContainer.setVisibility(View.VISIBLE);
                fullContainer.setVisibility(View.GONE);
                activity.onChange(0);
                // The translate bar comes back only if the show-translate setting is on, as in the
                // "trans_show" event.
                if (PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.VISIBLE);
                } else {
                    translateBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Wires the adapter and layout manager to the list, turns off pull refresh and load-more, and
     * installs both scroll listeners. linearLayoutManager must exist before any listener fires
     * because every position lookup goes through it.
     */
    private void initVertical() {
        verticalPageAdapter = new VerticalPageAdapter();
        verRecyclerAdapter = new LRecyclerViewAdapter(verticalPageAdapter);
        linearLayoutManager=new LinearLayoutManager(getContext());

        // With no item animator, row changes appear at once without animating.
        verShow.setItemAnimator(null);
        verShow.setLayoutManager(linearLayoutManager);
        verShow.setAdapter(verRecyclerAdapter);
        verShow.setLoadMoreEnabled(false);
        verShow.setPullRefreshEnabled(false);
        verShow.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A change of direction discards the distance gathered the other way. For example,
                // cacheY -120 followed by dy +40 becomes 0 and then 40, so the ±300 checks measure
                // one continuous swipe.
                if(dy>0&&cacheY<0){
                    cacheY=0;

                }
                if(dy<0&&cacheY>0){
                    cacheY=0;

                }
                cacheY += dy;
                // cacheY is not reset after passing the threshold, so every further scroll event
                // the same way calls onMaxPage(true) again.
                if(cacheY> 300){
                    onMaxPage(true);
                    // The share panel is only hidden when it exists and the scroll-max preference
                    // is on. isScrollHide records that this code hid it, so scrolling back only
                    // restores a panel that scrolling removed.
                    if(shareContainer!=null)
                    if(PersonPre.getScrollMax()){
                        if(shareContainer.getVisibility()== View.VISIBLE) {
                            shareContainer.setVisibility(View.GONE);
                            isScrollHide=true;
                        }
                    }

                }else if(cacheY < -300){
                    onMaxPage(false);
                    if(isScrollHide){
                        shareContainer.setVisibility(View.VISIBLE);
                        isScrollHide=false;
                    }
                }
            }
        });
        verShow.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrolled(int i, int i1) {
                // The row position minus one is the index the dao is queried with. The first
                // visible row decides which chapter counts as current.
                int position=linearLayoutManager.findFirstVisibleItemPosition()-1; //获取当前position
                positionData=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),position);

                // If the lookup lands on an introduction (chapter 0) while introductions are
                // hidden, the unshifted position is used instead. This reads the next row so the
                // labels show a real chapter.
                if(positionData.getCid()==0&&!PersonPre.getIntroVisible()){
                    position=linearLayoutManager.findFirstVisibleItemPosition(); //获取当前position
                    positionData=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),position);

                }

                //查看是否需要加载播放器
                if (positionData.getCid() == 0&&!TextUtils.isEmpty(topModel.url)) {
                    if(position==playPostion){
                        mSuperPlayerView.setVisibility(View.GONE);
                        if(mSuperPlayerView.getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)){
                            mSuperPlayerView.onPause();
                            double progress=mSuperPlayerView.getProgress();
                            adpterSuperPlayerView.setStartTime(progress);
                            adpterSuperPlayerView.play();
                            adpterSuperPlayerView.onSpeedChange(mSuperPlayerView.getPlayerspeed());
                        }

                    }
                }else{
                    // Anywhere else, a playing row player hands its progress and speed back to the
                    // now visible top player. This does not happen when the position equals
                    // playPostion - 1.
                    if(adpterSuperPlayerView!=null&&adpterSuperPlayerView .getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)){
                        if(position!=playPostion-1) {
                            mSuperPlayerView.setVisibility(View.VISIBLE);
                            initVideoLayout();
                            adpterSuperPlayerView.onPause();
                            double progress=adpterSuperPlayerView.getProgress();
                            mSuperPlayerView.setStartTime(progress);
                            mSuperPlayerView.play();
                            mSuperPlayerView.onSpeedChange(adpterSuperPlayerView.getPlayerspeed());
                        }
                    }
                }

                chapterNum.setText(changeChapterName(positionData.getCid())); //封面章节数
                chapterName.setText(changeChapterName(positionData.getCid()));
                // In easy-read mode the catalog prefix is put in front of the book name, otherwise
                // only the name is shown.
                bookName.setText(String.format("%s%s",PersonPre.isReadEasyMode()?getString(R.string.catalog_is):"",positionData.getBn())); //设置中间
                bibleName.setText(positionData.getBn());

                // Records are only written while isSave is set. The saved index uses the same
                // minus-one offset as the lookup.
                if(isSave){
                    PersonPre.saveReadRecord(linearLayoutManager.findFirstVisibleItemPosition()-1);  //保存到本地
                    // A verseId of -1 makes saveRecord store a chapter-level entry without a verse
                    // part.
                    saveRecord(PersonPre.getReadingBibleId(),positionData.getBid(),positionData.getCid(),-1);

                    // currentTimeMillis / 86400000 counts whole UTC days since the epoch, for
                    // example 172800000 ms gives day 2. The stored entry is
                    // bibleId&bookId&chapterId&day.
                    if(!TextUtils.isEmpty(PersonPre.getUserID()))
                        PersonalPre.addPersonRead(PersonPre.getReadingBibleId()+"&"+positionData.getBid()+"&"+positionData.getCid()+"&"+System.currentTimeMillis()/86400000); //本地阅读统计
                }


                //查看是否需要显示打卡


                if(!TextUtils.isEmpty(PersonPre.getUserID())&&PersonPre.getCardMode()&& !PersonPre.isReadEasyMode()) {
                // The card is only offered when more than one row is visible and the current row
                // is not an introduction.
                if (linearLayoutManager.findFirstVisibleItemPosition() < linearLayoutManager.findLastVisibleItemPosition() && positionData.getCid()!=0) {

                    //查看是否需要显示整本圣经
                    if(positionData.getCid()==1&&!PersonPre.getIntroVisible()){
                        int readPosi=linearLayoutManager.findLastVisibleItemPosition()-1; //最后显示的position获取
                        VersesDto lastDto=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),readPosi);
                        int readChapterId=lastDto.getCid();
                        if(bibleReadDao.hasSum(PersonPre.getReadingBibleId())&&readChapterId==1){
                            cardDraw.setVisibility(View.GONE);
                        }else{
                            cardDraw.setVisibility(View.VISIBLE);
                        }
                    }else{
                        cardDraw.setVisibility(View.VISIBLE);
                    }

                    // %% in the format gives a literal %, so book 40, chapter 5 produces "40%5%"
                    // followed by the day stamp. This must match the entries in the check-in list
                    // for the tick to show.
                    String cacheChapter=String.format("%s%%%s%%%s", String.valueOf(positionData.getBid()), String.valueOf(positionData.getCid()), String.valueOf(DateStampUtils.dayTime()));
                    if(PersonalPre.getBibleCardList().contains(cacheChapter)){
                        cardTick.setVisibility(View.VISIBLE);
                    }else{
                        cardTick.setVisibility(View.GONE);
                    }
                    drawCard.setText(cardNum(positionData.getCid(),positionData.getBid()));
                }else if(linearLayoutManager.findFirstVisibleItemPosition()==verticalPageAdapter.getSize()){
                    cardDraw.setVisibility(View.VISIBLE);
                    //判断是否被打卡了
                        String    cacheChapter=String.format("%s%%%s%%%s", String.valueOf(positionData.getBid()), String.valueOf(positionData.getCid()), String.valueOf(DateStampUtils.dayTime()));
                    if(PersonalPre.getBibleCardList().contains(cacheChapter)){
                            cardTick.setVisibility(View.VISIBLE);
                        }else{
                            cardTick.setVisibility(View.GONE);
                        }
                    drawCard.setText(cardNum(positionData.getCid(),positionData.getBid()));
                }else{
                    cardDraw.setVisibility(View.GONE);
                }
                }else{
                    // No logged-in user, card mode off, or easy-read mode hides the card entirely.
                    cardDraw.setVisibility(View.GONE);
                }

                //查看是否需要显示笔记数量
                if (!cacheNoteId.equals(PersonPre.getReadingBibleId()+"-"+positionData.getBid()+"-"+positionData.getCid()+"-"+PersonPre.getUserID())) {
                    cacheNoteId=PersonPre.getReadingBibleId()+"-"+positionData.getBid()+"-"+positionData.getCid()+"-"+PersonPre.getUserID();
                    int noteSize = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
                    // The count is shown only when it is positive and the home note preference is
                    // on; otherwise the label is hidden.
                    if (noteSize > 0&&PersonPre.getHomeNoteShow()) {
                        noteNum.setText(getString(R.string.num_of_notes,noteSize));
                        noteNum.setVisibility(View.VISIBLE);
                    } else{
                        noteNum.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollStateChanged(int i) {
                // Runs only on the first non-idle state after hasScrolled was false, which starts
                // the close countdown once.
                if(i!=RecyclerView.SCROLL_STATE_IDLE&&!hasScrolled){
                    hasScrolled=true;
                    canAltoClose=true;
                    time=5;
                }
                // Only when scrolling stops are records reloaded and the idea data requested,
                // which keeps this work off every scroll frame.
                if(i==RecyclerView.SCROLL_STATE_IDLE){
                    getRecordData();

                    if(!PersonPre.isReadEasyMode()&&PersonPre.isIdeaShow()) { //判断是否想法滑动
                        // With idea scrolling on and hiding not requested, the user's ideas are
                        // loaded; otherwise only their count is fetched. Both use the same
                        // minus-one row index.
                        if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                            getUserIdea(linearLayoutManager.findFirstVisibleItemPosition()-1);
                        } else {
                            getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition()-1);
                        }
                    }
                }
            }
        });


    }

    /**
     * Moves an entry to the front of today's list. remove then add(0) means a repeat save reorders
     * instead of duplicating, so [A, B] becomes [B, A] when B is saved again.
     */
    private void saveRecord(String id, int bookId, int chapterId, int verseId){
        // With introductions hidden, chapter 0 is never recorded.
        if(!PersonPre.getIntroVisible()){
            if(chapterId==0) {
                return;
            }
        }
        List<String> recordMap=null;
        if(!recordSaveMap.isEmpty()){
            if(recordSaveMap.containsKey(DateStampUtils.dayTime())){
                recordMap=recordSaveMap.get(DateStampUtils.dayTime());
            }
        }
        // A day with no list yet gets a new one, which put then stores under today's stamp.
        if(recordMap==null){
            recordMap=new ArrayList<>();
        }
        if(verseId==-1) {
            recordMap.remove(id + "#" + bookId + "#" + chapterId);
            recordMap.add(0, id + "#" + bookId + "#" + chapterId);
        }else{
            recordMap.remove(id + "#" + bookId + "#" + chapterId +"#"+verseId);
            recordMap.add(0,id + "#" + bookId + "#" + chapterId+"#"+verseId );
        }
        recordSaveMap.put(DateStampUtils.dayTime(),recordMap);

        PersonPre.saveReadRecordList(gson.toJson(recordSaveMap));
    }

    //保存一连串的
    private void saveRecords(String id, int bookId, int chapterId, List<Integer> verseList){
        // Collapses a list of verses into runs and saves them as a single entry for the chapter.
        List<String> recordMap=null;
        if(!recordSaveMap.isEmpty()){
            if(recordSaveMap.containsKey(DateStampUtils.dayTime())){
                recordMap=recordSaveMap.get(DateStampUtils.dayTime());
            }
        }
        if(recordMap==null){
            recordMap=new ArrayList<>();
        }
        String records="";
        // Runs of consecutive verses are merged. For example, [3,4,5,8,10,11] gives "3-5", "8" and
        // "10-11", joined as "3-5,8,10-11". The list is expected in ascending order, and
        // startVerse of 0 means "no run open", so verse 0 cannot start a run.
        if(verseList.size()>1){
            List<String> verses=new ArrayList<>();
            int startVerse=0;
            int endVerse=0;
            for(int i=0;i<verseList.size();i++){
                if(startVerse==0){
                    startVerse=verseList.get(i);
                    endVerse=verseList.get(i);
                }else{
                    // A gap larger than one closes the current run. A repeated verse, difference
                    // 0, just extends it.
                    if(verseList.get(i)-endVerse>1){
                        if(endVerse<=startVerse){
                            verses.add(String.valueOf(startVerse));
                        }else{
                            verses.add(startVerse+"-"+endVerse);
                        }
                        startVerse=verseList.get(i);
                        endVerse=verseList.get(i);
                    }else{
                        endVerse=verseList.get(i);
                    }
                }
            }
            // Adds the last open run, which the loop never closes itself.
            if(startVerse>0){
                if(endVerse<=startVerse){
                    verses.add(String.valueOf(startVerse));
                }else{
                    verses.add(startVerse+"-"+endVerse);
                }
            }

            for(int i=0;i<verses.size();i++){
                if(i==0){
                    records+=verses.get(i);
                }else{
                    records+=",";
                    records+=verses.get(i);
                }
            }
        }else{
            // verseList must hold at least one verse, because get(0) on an empty list throws.
            records=String.valueOf(verseList.get(0));
        }
        // Deduplicates only on the exact string, so the same verses in a different grouping count
        // as a new entry.
        recordMap.remove(id + "#" + bookId + "#" + chapterId +"#"+ records );
        recordMap.add(0,id + "#" + bookId + "#" + chapterId+"#"+records );

        recordSaveMap.put(DateStampUtils.dayTime(),recordMap);
        PersonPre.saveReadRecordList(gson.toJson(recordSaveMap));
    }

    /**
     * key is "dayStamp%record". For example, "19000%b#1#2" removes "b#1#2" from day 19000's list.
     * Long.parseLong throws if the part before % is not a number. A missing day ends up stored
     * with an empty list. The list view is then reloaded through getRecordData.
     */
    private void removeRecord(String key){

        List<String> recordMap=null;
        if(!recordSaveMap.isEmpty()){
            if(recordSaveMap.containsKey(Long.parseLong(key.split("%")[0]))){
                recordMap=recordSaveMap.get(Long.parseLong(key.split("%")[0]));
            }
        }
        if(recordMap==null){
            recordMap=new ArrayList<>();
        }
        recordMap.remove(key.split("%")[1]);

        recordSaveMap.put(Long.parseLong(key.split("%")[0]),recordMap);
        PersonPre.saveReadRecordList(gson.toJson(recordSaveMap));
        getRecordData();
    }

    //章节名，0为介绍
    private String changeChapterName(int chapterId){
        if(chapterId==0){
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, chapterId);
    }

    /**
     * Home show mode picks the add-to icons, otherwise the extend icons. Each has a dark and a
     * light version chosen by the theme preference.
     */
    private void changeAddIcon(){
        if(PersonPre.getHomeShowMode()){
            addNewBook.setImageResource(PersonPre.getDark()?R.drawable.home_addto_dark:R.drawable.home_addto_light);
        }else{
            addNewBook.setImageResource(PersonPre.getDark()?R.drawable.extend_dark:R.drawable.extend_light);
        }
    }


    /**
     * Builds both adapters on the same RecyclerView and attaches one, chosen by getHomeShowMode.
     * The toggle label names the other mode: it shows the history label while translations are
     * listed. It then wires the click handlers for both adapters.
     */
    private void initTopTranslate() {
        translateAdapter = new TranslateAdapter(translateList);
        recordAdapter = new RecordAdapter(translateList);
        translateList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        if (PersonPre.getHomeShowMode()){
            translateList.setAdapter(translateAdapter);
            translateChange.setText(getString(R.string.history_label));
        }else {
            translateList.setAdapter(recordAdapter);
            translateChange.setText(getString(R.string.translate_label));
        }
        changeAddIcon();
        translateAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener(){

            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) {
                    return;
                }
                // Tapping the translation already being read does nothing.
                if (translateAdapter.getItem(position).getId().equals(PersonPre.getReadingBibleId())){
                    return;
                }
                if (positionData == null){
                    return;
                }
                //判断译本文件是否存在，如果不存在则提醒用户重新下载
                File file = new File(DownloadUtils.downBook + "/" + translateAdapter.getItem(position).getId() + ".db");
                if (!file.exists()){
                    showTips(R.string.this_bible_trans_has_delete);
                    return;
                }
                translateAdapter.notifyDataSetChanged();
                // The new id is saved before upNewBible and the DAO lookup, so both read the new
                // translation from PersonPre.
                PersonPre.saveReadingBibleId(translateAdapter.getItem(position).getId());
                upNewBible();
                //切换到指定位置
                String jump = "";
                int position2 = -1;
                // Picks the jump target in order: first, the first chosen verse if it lies in the
                // current chapter; next, jumpVerseId if it matches; otherwise, the list position
                // of verse 1 in the new translation. For example, with bid 5 and cid 3, the entry
                // "x&5&3&7" jumps to 5:3:7.
                if (!verseChoose.isEmpty() && verseChoose.get(0).split("&")[1].equals(String.valueOf(positionData.getBid())) && verseChoose.get(0).split("&")[2].equals(String.valueOf(positionData.getCid()))) {
                    jump = verseChoose.get(0);
                }else{
                    // The isEmpty test short-circuits, so the split never runs on an empty id.
                    if (TextUtils.isEmpty(jumpVerseId)||!jumpVerseId.split("%")[0].equals(String.valueOf(positionData.getBid()))||!jumpVerseId.split("%")[1].equals(String.valueOf(positionData.getCid()))) {
                        Log.e(TAG, "onItemChildClick: "+gson.toJson(positionData) );
                        position2 = bibleReadDao.getPosition(PersonPre.getReadingBibleId(),String.valueOf(positionData.getBid()),String.valueOf(positionData.getCid()),"1");
                    }else {
                        jump = "id&" + jumpVerseId.replace("%", "&");
                    }
                }
                //翻译
                initData();
                activity.changeJudgeText();
                if (position2!=-1){
                    // Scrolls one item past the position returned by the DAO and places it at the
                    // top with zero offset.
                    linearLayoutManager.scrollToPositionWithOffset(position2+1,0);
                }else if (jump.split("&").length>2){
                    scrollToLocal(Integer.parseInt(jump.split("&")[1]),Integer.parseInt(jump.split("&")[2]) , Integer.parseInt(jump.split("&")[3]));
                }
                //请求话语
                if (!PersonPre.isReadEasyMode()) {
                    if (PersonPre.isIdeaShow()) {
                        if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                            getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        } else {
                            getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        }
                    } else {
                        ideaContainer.setVisibility(View.GONE);
                        ideaNum.setVisibility(View.GONE);
                    }
                }else {
                    ideaContainer.setVisibility(View.GONE);
                    ideaNum.setVisibility(View.GONE);
                }
                //字体相关
                initTypeface();

            }
        });
        recordAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) {
                    return;
                }
                // Record items are split on "#", with the book at index 1, the chapter at 2 and
                // the optional verses at 3. A verse part such as "3-5,8" expands to 3, 4, 5, 8,
                // and verse 3 becomes the target.
                bookId = Integer.parseInt(recordAdapter.getItem(position).split("#")[1]);
                chapterId = Integer.parseInt(recordAdapter.getItem(position).split("#")[2]);
                if (recordAdapter.getItem(position).split("#").length==4) {
                    if (recordAdapter.getItem(position).split("#")[3].contains("-") || recordAdapter.getItem(position).split("#")[3].contains(",")) {
                        //解析vid
                        List<Integer> vids = new ArrayList<>();
                        for (String vid : recordAdapter.getItem(position).split("#")[3].split(",")) {
                            if (vid.contains("-")) {
                                for (int i = Integer.parseInt(vid.split("-")[0]); i <= Integer.parseInt(vid.split("-")[1]); i++) {
                                    vids.add(i);
                                }
                            }else {
                                vids.add(Integer.parseInt(vid));
                            }
                        }
                        if (!jumpVerseIds.isEmpty()) {
                            jumpVerseIds.clear();
                        }
                        for (int vid:vids ) {
                            jumpVerseIds.add(bookId + "%" + chapterId + "%" + vid);
                        }
                        // The first verse in parsed order is the target; unlike initBibleBeasts,
                        // the list is not sorted here.
                        verseId = vids.get(0);
                        //保存历史纪录
                        saveRecords(PersonPre.getReadingBibleId(), bookId, chapterId, vids);
                        scrollToLocal(bookId, chapterId, verseId);
                    }else {
                        verseId = Integer.parseInt(recordAdapter.getItem(position).split("#")[3]);
                        //保存历史纪录
                        saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                    }
                } else {
                    // A record without a verse part passes -1 as the verse id.
                    verseId = -1;
                    //保存历史纪录
                    saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                }
                scrollToLocal(bookId, chapterId, verseId);
            }
        });
    }

    /**
     * Reloads the cache through getCache, then has the vertical adapter rebind every page.
     */
    public void loginChange() {
        getCache();
        refreshAllData();
    }

    /**
     * 刷新数据
     */
    private void refreshAllData() {
        verticalPageAdapter.notifyDataSetChanged();
    }

    /**
     * 从服务端获取数据
     */
    private void getIdeaNum(int position) {
        ideaContainer.setVisibility(View.GONE);
        ideaNum.setVisibility(View.VISIBLE);
        //判断是否需要重新请求
        if (ideaBible.equals(PersonPre.getReadingBibleId()) && position == ideaNumPosition) {
            return;
        }
        ideaNum.setText(getString(R.string.write_idea));
        UserHttpHelper.getInstace(getContext()).ideaNum(PersonPre.getReadingBibleId(),positionData.getBid(),positionData.getCid(),new BaseHttpCallBack<CommonResponse>(CommonResponse.class,getContext()){
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, CommonResponse data) {
                ideaBible = PersonPre.getReadingBibleId();
                ideaNumPosition = position;
                // A count of 0 shows the write prompt instead of "0 ideas".
                if (data.getData()==0) {
                    ideaNum.setText(getString(R.string.write_idea));
                }else{
                    ideaNum.setText(getString(R.string.idea_num,data.getData()));
                }
            }

            @Override
            public void onResultFail(Object object, CommonResponse data) {
                ideaNum.setText(getString(R.string.write_idea));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ideaNum.setText(R.string.write_idea);
            }
        });
    }


    /**
     * 从服务端获取数据
     */
    private void getUserIdea(int position) {
        // An already loaded list replaces the count label right away.
        if (!ideaList.isEmpty()) {
            ideaNum.setVisibility(View.GONE);
        }
        //判断是否需要重新请求
        if (ideaBible.equals(PersonPre.getReadingBibleId()) && position == ideaScrollPosition) {
            if (!ideaList.isEmpty()) {
                ideaContainer.setVisibility(View.VISIBLE);
            }
            return;
        }
        UserHttpHelper.getInstace(getContext()).getChapterIdea(PersonPre.getReadingBibleId(),positionData.getBid(),positionData.getCid(),0,15, new BaseHttpCallBack<IdeaResponse>(IdeaResponse.class,getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, IdeaResponse data) {
                ideaBible = PersonPre.getReadingBibleId();
                ideaScrollPosition = position;
                ideaNumPosition = position;
                if (!ideaList.isEmpty()) {
                    ideaList.clear();
                }
                if (data.getData() != null && !data.getData().getContent().isEmpty()) {
                    //头像最多显示四个，倒序排列
                    List<IdeaAllDto> dtos = new ArrayList<>();
                    for (IdeaAllDto ideaAllDto: data.getData().getContent()) {
                        ideaList.add(ideaAllDto);
                    }
                    // Shows at most four avatars, in reverse order. With 6 ideas, items 3, 2, 1, 0
                    // are shown; with 3 ideas, items 2, 1, 0.
                    if (data.getData().getContent().size()>4) {
                        for (int i =3;i>=0;i--){
                            dtos.add(ideaList.get(i));
                        }
                    }else{
                        for (int i =ideaList.size();i>0;i--){
                            dtos.add(ideaList.get(i-1));
                        }
                    }

                    ideaAvatarAdapter.setHasTurn(false);
                    ideaAvatarAdapter.setData(dtos);
                    ideaNums.setText(getString(R.string.more_person_idea,data.getData().getTotalElements()));
                    ideaNum.setText(getString(R.string.idea_num,data.getData().getTotalElements()));
                    // The first idea's text is shown, with avatar 0 selected and stamped with the
                    // current time.
                    ideaText.setText(ideaList.get(0).getContent());
                    ideaAvatarAdapter.setSelectPosition(0);
                    ideaAvatarAdapter.setSelectTime(System.currentTimeMillis());
                    ideaContainer.setVisibility(View.VISIBLE);
                    ideaNum.setVisibility(View.GONE);
                } else {
                    // An empty or null page resets the avatar selection to -1, clears the adapter
                    // and falls back to the write prompt. Failure and error below do the same.
                    ideaNum.setText(getString(R.string.write_idea));
                    ideaNum.setVisibility(View.VISIBLE);
                    ideaAvatarAdapter.setSelectPosition(-1);
                    ideaAvatarAdapter.setSelectTime(-1L);
                    ideaAvatarAdapter.clear();
                    ideaContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object object, IdeaResponse data) {
                ideaNum.setText(getString(R.string.write_idea));
                ideaNum.setVisibility(View.VISIBLE);
                ideaAvatarAdapter.setSelectPosition(-1);
                ideaAvatarAdapter.setSelectTime(-1L);
                ideaAvatarAdapter.clear();
                ideaContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ideaNum.setText(getString(R.string.write_idea));
                ideaNum.setVisibility(View.VISIBLE);
                ideaAvatarAdapter.setSelectPosition(-1);
                ideaAvatarAdapter.setSelectTime(-1L);
                ideaAvatarAdapter.clear();
                ideaContainer.setVisibility(View.GONE);
            }
        });
    }




    /**
     * In dark mode this uses seekbar_under_dark; otherwise it uses seekbar_under_<styleColor>.
     * Both names are resolved by getResId.
     */
    private Drawable getSeekDrawable() {
        if (PersonPre.getDark()) {
            return getResources().getDrawable(getResId("seekbar_under_dark"));
        }else {
            return ContextCompat.getDrawable(getContext(),getResId("seekbar_under_" + PersonPre.getStyleColor()));
        }
    }

    /**
     * Looks up a drawable by name in this app's package. getIdentifier returns 0 when the name is
     * unknown, and 0 is also returned while no context is attached.
     */
    private int getResId(String fileName) {
        if (getContext() != null) {
            return getResources().getIdentifier(fileName,
                    "drawable", getContext().getPackageName());
        }
        return 0;
    }

    /**
     * Unregisters from EventBus, drops the pending runnable, resets both players and unregisters
     * the receiver from the host activity.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(runnable);
        if (mSuperPlayerView != null) {
            mSuperPlayerView.resetPlayer();
        }
        if (adpterSuperPlayerView != null) {
            adpterSuperPlayerView.resetPlayer();
        }
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * In fullscreen, back returns the player to window mode and is consumed; false lets the caller
     * handle it.
     */
    public boolean onBackPressed() {
        if (mSuperPlayerView != null && mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            return true;
        }
        return false;
    }


    /**
     * Switches to the given translation, then jumps. A null or empty vids becomes [-1]. One verse
     * clears jumpVerseIds. Several verses are sorted and the lowest is the target: [7,3,5] becomes
     * verseId 3, with three jump keys. The caller's list is changed in place by the add or the
     * sort. Any exception is printed and resetTop is called.
     */
    public void initBibleBeasts(String bibleId, int bid, int cid, ArrayList<Integer> vids) {
        try{
            changeBook(bibleId);
            bookId = bid;
            chapterId = cid;
            if (vids == null) {
                vids = new ArrayList<>();
            }
            if (vids.isEmpty()) {
                vids.add(-1);
            }
            if (vids.size()==1) {
                if (!jumpVerseIds.isEmpty()) {
                    jumpVerseIds.clear();
                }
                verseId = vids.get(0);
                //保存历史纪录
                saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                scrollToLocal(bookId, chapterId, verseId);
            }else{
                Collections.sort(vids);
                verseId = vids.get(0);
                if (!jumpVerseIds.isEmpty()) {
                    jumpVerseIds.clear();
                }
                for (int vid:vids ) {
                    jumpVerseIds.add(bookId + "%" + chapterId + "%" + vid);
                }
                //保存历史纪录
                saveRecords(PersonPre.getReadingBibleId(), bookId, chapterId, vids);

                scrollToLocal(bookId, chapterId, verseId);
            }
        }catch (Exception e){
            e.printStackTrace();
            resetTop();
        }

    }


    /**
     * Pauses both players whenever the fragment stops being visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSuperPlayerView != null) {
            mSuperPlayerView.onPause();
        }
        if (adpterSuperPlayerView != null) {
            adpterSuperPlayerView.onPause();
        }
    }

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

    /**
     * Every id listed here is routed to this method. A new button needs both its id in this list
     * and a case in the switch, or its taps are never handled.
     */
    @Event(value = {R.id.bible_draw, R.id.book_name, R.id.bible_name, R.id.home_set, R.id.home_search,
            R.id.add_new_book, R.id.close_choose, R.id.bible_note, R.id.bible_share, R.id.bible_label,
            R.id.bible_copy, R.id.read_icon, R.id.translate_change, R.id.chapter_num, R.id.chapter_name,
            R.id.card_draw, R.id.note_num, R.id.share_to_we_chat, R.id.share_to_circle, R.id.share_to_qq, R.id.share_close,
            R.id.share_container, R.id.home_note, R.id.bible_beats, R.id.bible_annotation,
            R.id.bible_original, R.id.home_set_simple, R.id.home_search_simple, R.id.read_icon_simple,
            R.id.bible_text_search, R.id.idea_container, R.id.idea_close, R.id.bible_idea, R.id.idea_num, R.id.idea_text, R.id.bible_trans_name, R.id.share_to_more,
            R.id.home_contrast})
    private void onClick(View view) {
        switch (view.getId()) {
            // Toggles the translation bar. If the list was showing records (mode false), it also
            // switches to translation mode so the bar opens on translations.
            case R.id.bible_trans_name:
                if (translateBar.getVisibility() == View.VISIBLE)
                    translateBar.setVisibility(View.GONE);
                else
                    translateBar.setVisibility(View.VISIBLE);

                if (!PersonPre.getHomeShowMode()) {
                    PersonPre.saveHomeShowMode(true);
                    translateChange.setText(getString(R.string.history_label));
                    translateList.setAdapter(translateAdapter);
                    // Called after the adapter swap so the add button matches the new mode.
                    changeAddIcon();
                }
                break;
            case R.id.home_contrast:
                // Example: an accepted tap at t=10000 ms makes any tap before t=11500 return here
                // without starting anything.
                if (System.currentTimeMillis() - clickTime < 1500) return;
                clickTime = System.currentTimeMillis();

                // With nothing chosen, the comparison screen opens with request code 1076.
                // Otherwise it opens at the verse id of the first chosen entry.
                if (verseChoose.isEmpty()) {
                    startActivityResult(1076, ContrastActivity.class);
                } else {
                    // Looks up the list position for the first chosen book and chapter in the
                    // reading Bible, and stores it only if it differs from the saved read record.
                    int mPosition = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), verseChoose.get(0).split("&")[1], verseChoose.get(0).split("&")[2]);//对比目录页，记录当前书架章滚动位置
                    if (mPosition != PersonPre.getReadRecord()) {
                        PersonPre.saveReadRecord(mPosition);
                    }
                    ContrastActivity.start(this, Integer.parseInt(verseChoose.get(0).split("&")[3]));
                }

                break;
            case R.id.idea_text:
                // Uses the avatar adapter's selected index into ideaList, so the two must stay in
                // step.
                judgeExist(ideaList.get(ideaAvatarAdapter.getSelectPosition()));
                break;
            case R.id.idea_num:
            case R.id.idea_container:
                IdeaListActivity.start(getActivity(), positionData.getBid(), positionData.getCid());
                break;
            case R.id.bible_idea:
                // Writing an idea needs a logged-in user; without one, the fast-login prompt is
                // shown and nothing else happens.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    ((MainActivity) getActivity()).showFastLogin();
                    return;
                }
                if (verseChoose.isEmpty()) return;

                SpannableStringBuilder dialogText = new SpannableStringBuilder();
                // The title is the book name plus the chapter name of the first chosen entry. It
                // is coloured by dark or light mode over its full length.
                SpannableString title = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseChoose.get(0).split("&")[1]) + " " + getChapterName(Integer.parseInt(verseChoose.get(0).split("&")[2])));
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialogText.append(title);
                dialogText.append("\n");
                // Verse ids are collected and sorted so the dialog lists them in ascending order
                // whatever order they were tapped in. Example: entries with verse ids 5 then 2
                // give 2 then 5.
                List<Integer> verseSort = new ArrayList<>();
                for (int i = 0; i < verseChoose.size(); i++)
                    verseSort.add(Integer.parseInt(verseChoose.get(i).split("&")[3]));
                Collections.sort(verseSort);

                for (int verse : verseSort) {
                    dialogText.append(verse + ".");
                    // Each verse is written as its number, a dot and its text. The text key uses
                    // the first entry's book and chapter, so with book 1 and chapter 3 verse 2
                    // reads "verse_1_3_2".
                    dialogText.append(bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + verseChoose.get(0).split("&")[1] + "_" + verseChoose.get(0).split("&")[2] + "_" + verse));
                }

                customDialogFragment.show(getChildFragmentManager(), "dialog");
                customDialogFragment.setBibleText(dialogText);

                break;
            case R.id.idea_close:
                isNeedInvisible = true;
                // Sets the flag first, then passes the position one before the first visible item,
                // so getIdeaNum sees both.
                getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                break;
            case R.id.close_choose:
                clearChoose();
                break;
            case R.id.bible_text_search:
                //搜索
                onShowSearch();
                new FirebaseUtils(activity).doLogEvent("event_verse_query");
                break;
            case R.id.share_close:
                shareContainer.setVisibility(View.GONE);
                // Stores today's day stamp as the daily-word date when the daily verse card is
                // dismissed.
                PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
                break;
            case R.id.read_icon:
            case R.id.read_icon_simple:
                startRead();
                break;
            case R.id.translate_change:
                // Flips the persisted show mode. True shows translations with the history label on
                // the button; false shows records with the translate label. The button names the
                // other list.
                if (PersonPre.getHomeShowMode()) {
                    PersonPre.saveHomeShowMode(false);
                    translateList.setAdapter(recordAdapter);
                    translateChange.setText(getString(R.string.translate_label));
                } else {
                    PersonPre.saveHomeShowMode(true);
                    translateChange.setText(getString(R.string.history_label));
                    translateList.setAdapter(translateAdapter);
                }
                changeAddIcon();
                break;
            case R.id.bible_draw:
                // Logged-in users take the online path. Locally, the button text decides the
                // action: if it reads the clear string, every chosen highlight is deleted;
                // otherwise every chosen verse gets one.
                if (verseChoose.isEmpty()) {
                    return;
                }
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    changeDrawOnline();
                } else {
                    //判断是高亮还是取消高亮
                    if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                        //取消高亮
                        for (String item : verseChoose) {
                            highLightDao.deleteHigh(item);
                        }
                    } else {
                        for (String item : verseChoose) {
                            // Builds a highlight from the entry's fields, the reading name, the
                            // book name looked up from field 1, and the current time, with an
                            // empty last argument.
                            LabelDto labelDto = new LabelDto(item, item.split("&")[0], readingName, Integer.parseInt(item.split("&")[1]), bibleReadDao.getBookName(PersonPre.getReadingBibleId(), item.split("&")[1]), Integer.parseInt(item.split("&")[2]), Integer.parseInt(item.split("&")[3]), System.currentTimeMillis(), "");
                            highLightDao.addHigh(labelDto);
                            // Logs one event per highlighted verse, not one per tap.
                            new FirebaseUtils(activity).doLogEvent("event_verse_highlight");
                        }
                    }
                    // The selection is cleared here only on the local path; changeDrawOnline
                    // handles the logged-in path.
                    clearChoose();
                }
                break;
            case R.id.bible_name:
            case R.id.book_name:
                if (System.currentTimeMillis() - clickTime < 1500) return;
                boolean old = false;
                // Example: book id 40 gives old true and passes 1 to the catalog; book id 39 or
                // lower passes 0.
                if (positionData.getBid() > 39)
                    old = true;
                clickTime = System.currentTimeMillis();
                int style = 1;
                // The catalog style picks the screen and the logged style. Case 0 opens classic,
                // logs 2 and sets the Fulu cache flag. Case 1 opens single-hand and logs 3. Case 2
                // opens traditional and keeps 1. Any other value opens nothing but still logs
                // style 1.
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.start(getActivity(), PersonPre.getReadingBibleId(), old ? 1 : 0);
                        style = 2;
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(getActivity(), PersonPre.getReadingBibleId(), old ? 1 : 0);
                        style = 3;
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(getActivity(), PersonPre.getReadingBibleId(), old ? 1 : 0);
                        break;
                }
                FirebaseUtils firebase = new FirebaseUtils(activity);
                firebase.getBundle().putString("from", "1");
                firebase.getBundle().putString("style", "" + style);
                firebase.doLogEvent("page_catalog");
                break;
            case R.id.home_note:
                if (Tools.isButtonDubleClick1000())
                    return;
                // An empty or "[]" annotation selection list sends the user to resource management
                // to pick annotations. Otherwise annotations open for the current chapter with
                // verse -1.
                String listJson = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(listJson) || "[]".equals(listJson)) {
                    ResourceManageActivity.start(getContext(), false, 1);
                    return;
                }
                AnnotationActivity.start(getActivity(), positionData.getBid(), positionData.getCid(), -1);
                break;
            case R.id.home_set:
            case R.id.home_set_simple:
                if (Tools.isButtonDubleClick()) return;
                startActivityClass(ReadSettingActivity.class);
                break;
            case R.id.home_search:
            case R.id.home_search_simple:
                if (Tools.isButtonDubleClick()) return;
                startActivityResult(1010, SearchActivity.class);
                break;
            case R.id.add_new_book:
                if (Tools.isButtonDubleClick()) return;
                // In translation mode the button opens the Bible resource picker with request code
                // 1008. In record mode it opens the bookmark list. Each path logs its own page
                // event.
                if (PersonPre.getHomeShowMode()) {
                    ResourceManageActivity.startF(this, true, 0, 1008);
                    FirebaseUtils firebase2 = new FirebaseUtils(activity);
                    firebase2.getBundle().putString("from", "1");
                    firebase2.doLogEvent("page_source_bible");
                } else {
                    ReadRecordLabelActivity.start(getActivity(), false);
                    FirebaseUtils firebase2 = new FirebaseUtils(activity);
                    firebase2.getBundle().putString("from", "1");
                    firebase2.getBundle().putString("target", "2");
                    firebase2.doLogEvent("page_me_bookmark");
                }
                break;
            case R.id.bible_note:
                if (Tools.isButtonDubleClick()) return;
                if (verseChoose.isEmpty()) {
                    return;
                }
                int bookIdNote = -1, chatIdNote = -1;
                ArrayList<Integer> idList = new ArrayList<>();
                // The loop overwrites the book and chapter on every pass, so the last entry's
                // values are used. The -1 defaults cannot survive, because an empty selection has
                // already returned.
                for (String idNote : verseChoose) {
                    bookIdNote = Integer.parseInt(idNote.split("&")[1]);
                    chatIdNote = Integer.parseInt(idNote.split("&")[2]);
                    idList.add(Integer.parseInt(idNote.split("&")[3]));
                }
                MyBibleNoteActivity.start(getActivity(), bookIdNote, chatIdNote, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookIdNote)), idList);
                clearChoose();
                break;
            case R.id.bible_share:
                if (Tools.isButtonDubleClick()) return;
                if (verseChoose.isEmpty()) {
                    return;
                }
                // The ids are copied out before clearChoose runs, so the share screen gets the
                // selection as it was.
                int bookIdShare = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int chatIdShare = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                ArrayList<Integer> verseIdSort = new ArrayList<>();
                for (String verseIdShare : verseChoose) {
                    verseIdSort.add(Integer.parseInt(verseIdShare.split("&")[3]));
                }
                clearChoose();
                HomeShareActivity.start(getContext(), bookIdShare, chatIdShare, verseIdSort);
                break;
            case R.id.bible_label:
                if (verseChoose.isEmpty()) {
                    return;
                }
                ArrayList<LabelDto> labelDtos = new ArrayList<>();
                int bookId = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int chatId = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                String bibleBookName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId));
                List<Integer> verses = new ArrayList<>();
                // Each chosen verse becomes a label with a fresh NumSetUtils id built from the
                // user id, or from "" when logged out. All labels share the first entry's book and
                // chapter. Each label is stored locally at once.
                for (String key : verseChoose) {
                    LabelDto labelDto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(PersonPre.getReadingBibleId());
                    labelDto.setBibleName(readingName);
                    labelDto.setBookId(bookId);
                    labelDto.setBookName(bibleBookName);
                    labelDto.setChapterId(chatId);
                    labelDto.setVerseId(Integer.parseInt(key.split("&")[3]));
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labelDtos.add(labelDto);
                    verses.add(Integer.parseInt(key.split("&")[3]));
                    highLightDao.addLabel(labelDto);

                }
                // Records are saved and reloaded before clearing, so the record list shows the new
                // labels.
                saveRecords(PersonPre.getReadingBibleId(), bookId, chatId, verses);
                getRecordData();
                showTips(getString(R.string.label_add_success));
                new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
                clearChoose();

                // Labels go to the server only for logged-in users; logged-out labels stay local.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    //添加标签云服务器对接
                    addLabels(labelDtos);
                }
                break;
            case R.id.bible_copy:
                if (verseChoose.isEmpty()) {
                    return;
                }
                ClipboardManager copyCopy = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> sequence = new ArrayList<>();
                List<Integer> verseList = new ArrayList<>();
                for (String key : verseChoose) {
                    // Each key is wrapped in single quotes in the form 'verse_book_chapter_verse'
                    // before it is passed to getAllData.
                    sequence.add("'verse_" + key.split("&")[1] + "_" + key.split("&")[2] + "_" + key.split("&")[3] + "'");
                    verseList.add(Integer.parseInt(key.split("&")[3]));

                }
                List verseDtos = bibleReadDao.getAllData(PersonPre.getReadingBibleId(), sequence);

                // The fetched rows and the verse numbers are both sorted, so text and numbers line
                // up in ascending order for rendering.
                Collections.sort(verseDtos);//取数据之后重新排序
                Collections.sort(verseList);//导入数据之后重新排序
                ScriptureCopyTemplate copyTemplate = null;
                // If the saved copy template cannot be parsed, the exception is printed and the
                // template stays null when it is passed to renderByMore.
                try {
                    copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The copied text comes from the sorted verses, their numbers, the Bible's full
                // name and short name, and the user's template.
                String renderResult = ScriptureCopyUtil.renderByMore(verseDtos, verseList, bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), copyTemplate);
                copyCopy.setText(renderResult);
                showTips(R.string.copy_success);
                new FirebaseUtils(activity).doLogEvent("event_verse_copy");

                clearChoose();
                break;
            case R.id.chapter_num:
            case R.id.chapter_name:

                showCatalogDialog();
                break;
            case R.id.card_draw:
                cardTick.getVisibility();
                drawCard(positionData.getBid(), positionData.getCid());
                break;
            case R.id.note_num:
                if (Tools.isButtonDubleClick()) return;
                MyNoteActivity.start(getActivity(), positionData.getBid(), positionData.getCid(), positionData.getBn());
                new FirebaseUtils(activity).doLogEvent("page_home_notes");
                break;
            case R.id.share_to_we_chat:
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(R.string.no_we_chat_notice);
                    return;
                }
                shareWechat();
                break;
            case R.id.share_to_circle:
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(R.string.no_we_chat_notice);
                    return;
                }
                shareWeChatCircle();
                break;
            case R.id.share_to_qq:
                // The check reports through a callback, so the tip or the QQ share runs whenever
                // the listener is called, not before this case returns.
                JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {//是否是qq安装了
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            showTips(R.string.no_qq_notice);
                        } else {
                            showShareQQ();
                        }

                    }
                });
                break;
            case R.id.share_to_more:
                shareToMore();
                break;
            case R.id.share_container:
                if (Tools.isButtonDubleClick())
                    return;
                if (dailyVerseDto != null) {
                    // Opens the share screen for the daily verse with source "3", then hides the
                    // card.
                    HomeShareActivity.start(getContext(), false, dailyVerseDto, "3");
                    shareContainer.setVisibility(View.GONE);
                }

                break;
            case R.id.bible_beats:
                if (Tools.isButtonDubleClick()) return;
                if (verseChoose.isEmpty()) {
                    return;
                }
                int bookIdB = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int chatIdB = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                List<Integer> verseInteger = new ArrayList<>();
                for (String verseIdB : verseChoose) {
                    verseInteger.add(Integer.parseInt(verseIdB.split("&")[3]));
                }
                // Asks which beats cover the chosen verses in the first entry's book and chapter.
                // An empty result shows a tip instead of opening the beats screen.
                ArrayList<Integer> beatsId = bibleBeatsDao.hasTheseBeats(bookIdB, chatIdB, verseInteger);
                if (beatsId.isEmpty() || beatsId == null) {
                    showTips(R.string.this_verss_no_beats);
                    return;
                }
                BibleBeatsActivity.start(getActivity(), bookIdB, chatIdB, beatsId, true);
                break;
            case R.id.bible_annotation:
                if (verseChoose.isEmpty()) {
                    return;
                }
                if (Tools.isButtonDubleClick()) return;
                // Like home_note: with no annotation sources chosen, resource management opens
                // instead.
                String listAnno = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(listAnno) || "[]".equals(listAnno)) {
                    ResourceManageActivity.start(getContext(), false, 1);
                    return;
                }
                // A single chosen verse opens annotations at that verse id. Several chosen verses
                // pass all their ids as a list, with book and chapter from the first entry.
                if (verseChoose.isEmpty() || verseChoose.size() <= 1) {
                    AnnotationActivity.start(getActivity(), Integer.parseInt(verseChoose.get(0).split("&")[1]), Integer.parseInt(verseChoose.get(0).split("&")[2]), Integer.parseInt(verseChoose.get(0).split("&")[3]));
                } else {
                    ArrayList<Integer> mutliSelect = new ArrayList<>();
                    for (String key : verseChoose)
                        mutliSelect.add(Integer.valueOf(key.split("&")[3]));
                    AnnotationActivity.start(getActivity(), Integer.parseInt(verseChoose.get(0).split("&")[1]), Integer.parseInt(verseChoose.get(0).split("&")[2]), mutliSelect);
                }
                break;
            case R.id.bible_original:
                if (verseChoose.isEmpty()) return;
                if (Tools.isButtonDubleClick()) return;
                // With no original-language text set, the resource picker opens with a
                // "book-chapter-verse" string, for example "1-3-5". Otherwise the original screen
                // opens with "book-chapter" plus the verse list for several verses, or
                // "book-chapter-verse" for one.
                if (TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    ResourceManageActivity.startOriginal(getContext(), true, verseChoose.get(0).split("&")[1] + "-" + verseChoose.get(0).split("&")[2] + "-" + verseChoose.get(0).split("&")[3]);
                } else {
                    if (verseChoose.size() > 1) {
                        ArrayList<Integer> versesIntegers = new ArrayList<>();
                        for (String key : verseChoose) versesIntegers.add(Integer.parseInt(key.split("&")[3]));
                        OriginalActivity.start(getContext(), verseChoose.get(0).split("&")[1] + "-" + verseChoose.get(0).split("&")[2], versesIntegers);
                    } else
                        OriginalActivity.start(getContext(), verseChoose.get(0).split("&")[1] + "-" + verseChoose.get(0).split("&")[2] + "-" + verseChoose.get(0).split("&")[3]);
                }
                break;

        }
    }


    /**
     * Builds the text header from the first selected entry only; setDataBase clears the selection
     * whenever the book or chapter changes, so every entry shares them. Example: entries for
     * chapter 3, verses 16 and 5, give "Name 3:5,16", then a newline, then the content of verse 5,
     * a newline and verse 16. Chapter 0 uses the introduce string in place of a number.
     */
    private void onShowSearch() {
        if (verseChoose.isEmpty()) {
            return;
        }
        String shareShowBase = "";
        String shareShowString = "";
        String bookName;
        // Entries are split on "&": field 1 is the book, field 2 the chapter and field 3 the verse
        // number.
        int bookId = Integer.parseInt(verseChoose.get(0).split("&")[1]);
        int chapterId = Integer.parseInt(verseChoose.get(0).split("&")[2]);
        bookName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseChoose.get(0).split("&")[1])
                + " " + (chapterId == 0 ? getString(R.string.introduce) : String.valueOf(chapterId)) + ":";
        List<Integer> ids = new ArrayList<>();
        for (int j = 0; j < verseChoose.size(); j++) {
            ids.add(Integer.parseInt(verseChoose.get(j).split("&")[3]));
        }
        // Sorting makes the verse list ascending, whatever order the verses were tapped in.
        Collections.sort(ids);
        for (int j = 0; j < ids.size(); j++) {
            if (j > 0) {
                shareShowBase += ",";
                shareShowString += "\n";
            }
            shareShowBase += ids.get(j);
            shareShowString += bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(),
                    "verse_" + bookId + "_" + chapterId + "_" + ids.get(j));
        }
        shareShowBase = bookName + shareShowBase + "\n" + shareShowString;
        activity.showSearchView(shareShowBase);
        clearChoose();
    }

    /**
     * Refuses to start only when the Bible has no audio and JudgeUtils.isInLanguage rejects its
     * language. Otherwise it destroys any "voice_tag" floating window and stops the binder's
     * current reading, so two readers never run at once. The voice-mode preference then picks
     * VerReadActivity or HorReadActivity, and both get the same extra.
     */
    private void startRead() {

        BibleSumDto bibleSum = bibleReadDao.getBibleSum(PersonPre.getReadingBibleId());
        if (bibleSum.getHasAudio() == 0 && !JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
            showTips(getString(R.string.no_audio_can_play));
            return;
        }

        if (FloatWindow.get("voice_tag") != null) {
            FloatWindow.destroy("voice_tag");
        }

        if (activity.getReadBinder() != null) {
            activity.getReadBinder().quitAllRead();
        }
        if (PersonPre.getReadVoiceMode()) {
            Intent intent = new Intent(getContext(), VerReadActivity.class);
            intent.putExtra("read_activity", "1233");
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(getContext(), HorReadActivity.class);
        intent.putExtra("read_activity", "1233");
        startActivity(intent);
    }

    /**
     * Chapter 0 maps to the introduce string; any other number is put into the chapter_name format
     * string.
     */
    private String getChapterName(int psalm) {
        if (psalm == 0) {
            return (getString(R.string.introduce));
        }
        return getString(R.string.chapter_name, psalm);

    }

    /**
     * Sends the labels as one JSON array. All result callbacks are empty, so the outcome is
     * ignored.
     */
    private void addLabels(List<LabelDto> data) {
        UserHttpHelper.getInstace(getContext()).addLabelList(
                PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(data), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        // Progress display is switched off before the base onStarted runs.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object call, CommonResponse res) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object call, CommonResponse res) {

                    }
                }
        );
    }

    /**
     * The button text picks the branch. "Clear" deletes local highlights and sends a delete
     * request; any other text stores highlights locally and sends favorites. The local database
     * changes before the request goes out, and no callback undoes it.
     */
    private void changeDrawOnline() {
        if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
            List<String> deleteNum = new ArrayList<>();
            for (String s : verseChoose) {
                // Keys join the user ID to the entry, so user "u1" with entry "X&1&3&16" gives
                // "u1&X&1&3&16".
                deleteNum.add(PersonPre.getUserID() + "&" + s);
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + s);
            }
            // The delete payload is already built, so clearing the selection here does not change
            // what is sent.
            clearChoose();
            UserHttpHelper.getInstace(getContext()).deleteFavor
                    (PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(deleteNum),
                            new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                                @Override
                                public void onResultSuccess(Object call, CommonResponse res) {
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                @Override
                                public void onResultFail(Object call, CommonResponse res) {

                                }

                                @Override
                                public void onStarted() {
                                    setShowProgress(false);
                                    super.onStarted();
                                }
                            });

        } else {
            List<FavorDto> favorStringS = new ArrayList<>();
            // One timestamp is shared by all favorites in this batch, while each LabelDto reads
            // System.currentTimeMillis on its own.
            long time = DateStampUtils.getUnixTimeByCalendar();
            for (String s : verseChoose) {
                FavorDto cache = new FavorDto(PersonPre.getUserID() + "&" + s, s.split("&")[0],
                        readingName, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), s.split("&")[1]),
                        time);
                favorStringS.add(cache);
                // Fields 1, 2 and 3 are parsed as integers here, so an entry with a non-numeric
                // field throws NumberFormatException.
                LabelDto labelDto = new LabelDto(PersonPre.getUserID() + "&" + s, s.split("&")[0],
                        readingName, Integer.parseInt(s.split("&")[1]),
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), s.split("&")[1]),
                        Integer.parseInt(s.split("&")[2]), Integer.parseInt(s.split("&")[3]),
                        System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(labelDto);
            }
            clearChoose();
            UserHttpHelper.getInstace(getContext()).addFavorMore(
                    PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorStringS), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object call, CommonResponse result) {

                        }
                    }
            );

        }

    }


    /**
     * Looks up the list position of verse "1" in the chapter and adds one to it. Example:
     * getPosition returns 40, so the list scrolls to 41 and positionData is read from row 40.
     * After that it loads the record data and the idea data, then sets or clears the jump
     * highlight.
     */
    public void scrollToLocal(int bookId, int chapterId, int verseId) {
        if (chapterId == 0 && !TextUtils.isEmpty(String.valueOf(topModel.url))) {
            mSuperPlayerView.setVisibility(View.GONE);
        }
        int position = bibleReadDao.getPosition(PersonPre.getReadingBibleId(),
                String.valueOf(bookId), String.valueOf(chapterId),
                "1");
        position++;
        Log.e(TAG, "scrollToLocal: " + position + " " + bookId + "  " + chapterId + "  " + verseId);
        positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), position - 1);
        //滑动到总标题的底部
        linearLayoutManager.scrollToPositionWithOffset(position, 0);
        linearLayoutManager.scrollToPosition(position);
        getRecordData();
        // Idea data is loaded only when easy mode is off and ideas are shown.
        if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
            if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                getUserIdea(position);
            } else {
                getIdeaNum(position);
            }
        }
        String highId = getHighId(verseId, chapterId, bookId, PersonPre.getReadingBibleId());
        // For a real verse, getGoalXY is run after 500 ms, which gives the list time to lay out
        // the target holder; it returns null until then, and getGoalXY skips the fine scroll in
        // that case.
        if (verseId >= 1) {
            //跳转共同高亮显示
            jumpVerseId = bookId + "%" + chapterId + "%" + verseId;
            // position was changed by the increment above, so the anonymous Runnable needs this
            // unchanged copy.
            int finalPosition = position;
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGoalXY(finalPosition, verseId, highId);
                }
            }, 500);
        } else {
            // A verse below 1, such as the -1 default, clears the jump key and redraws the list.
            jumpVerseId = "";
            verticalPageAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Each request code is handled in its own way. 1010 jumps to one or more verses, 1076 only
     * redraws, 1006 may reload and then jumps, and 1008 resets the top or switches Bible.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1010:
                if (resultCode == 2014) {
                    if (data == null) {
                        break;
                    }
                    List<Integer> translateList;
                    // changeBook returns at once when this ID is already the reading Bible.
                    changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                    bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    translateList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    if (translateList == null) {
                        translateList = new ArrayList<>();
                    }
                    // An empty result becomes [-1], which takes the single-verse path with verseId
                    // -1; scrollToLocal treats that as no verse.
                    if (translateList.isEmpty()) {
                        translateList.add(-1);
                    }
                    if (translateList.size() == 1) {
                        if (!jumpVerseIds.isEmpty()) {
                            jumpVerseIds.clear();
                        }
                        verseId = translateList.get(0);
                        saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                        scrollToLocal(bookId, chapterId, verseId);
                    } else {
                        // The lowest verse becomes the scroll target. Example: [7,3,5] for book 1,
                        // chapter 2 scrolls to verse 3 and stores the keys 1%2%3, 1%2%5 and 1%2%7.
                        Collections.sort(translateList);
                        verseId = translateList.get(0);
                        if (!jumpVerseIds.isEmpty()) {
                            jumpVerseIds.clear();
                        }
                        for (Integer index : translateList) {
                            jumpVerseIds.add(bookId + "%" + chapterId + "%" + index);
                        }
                        saveRecords(PersonPre.getReadingBibleId(), bookId, chapterId, translateList);
                        scrollToLocal(bookId, chapterId, verseId);
                    }
                } else if (data != null) {
                    if (!jumpVerseIds.isEmpty()) {
                        jumpVerseIds.clear();
                    }
                    String goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    if (!goalId.equals(PersonPre.getReadingBibleId())) {
                        changeBook(goalId);
                    }
                    bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
                    chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
                    verseId = data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1);
                    saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                    Log.e(TAG, "onActivityResult: \n" + bookId + "\n" + chapterId + "\n" + verseId);
                    scrollToLocal(bookId, chapterId, verseId);
                }
                break;
            case 1076:
                verticalPageAdapter.notifyDataSetChanged();
                break;
            case 1006:
                if (resultCode == 2014) {
                    resetTop();
                    initData();
                }
                // A reload for 2014 has already happened by this point, even when no data came
                // back.
                if (data == null) {
                    return;
                }
                bookId = data.getIntExtra("BIBLE_VIPBOOK_RESULT", -1);
                chapterId = data.getIntExtra("BIBLE_VIPCHAPTER_RESULT", -1);
                verseId = data.getIntExtra("BIBLE_VIPVERSE_RESULT", -1);
                if (chapterId == -1) {
                    // A missing chapter falls back to 0 when hasSum is true and to 1 otherwise.
                    chapterId = bibleReadDao.hasSum(PersonPre.getReadingBibleId()) ? 0 : 1;
                }
                saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                scrollToLocal(bookId, chapterId, verseId);
                break;
            case 1008:
                if (resultCode == 2009) {
                    resetTop();
                } else if (resultCode == 2028) {
                    changeBook(data.getStringExtra("extra_book"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls so that the tagged verse view sits 110 px below the top of the list. Example: the
     * view's y is 400, so the offset is 290 and the item is placed 290 px above the top. When y is
     * 110 or less, the offset stays 0. A missing tag or a failed cast throws, which is caught, and
     * the list is redrawn in every case.
     */
    private void getGoalXY(int position, int num, String tag) {
        if (num < 0) {
            return;
        }
        try {
            VerticalPageAdapter.VerViewHolder holder = (VerticalPageAdapter.VerViewHolder) verShow.findViewHolderForLayoutPosition(position);
            if (holder != null) {
                int offset = 0;
                if (holder.textVerLine.findViewWithTag(tag).getY() > 110.0F) {
                    offset = (int) (holder.textVerLine.findViewWithTag(tag).getY() - 110.0F);
                }
                linearLayoutManager.scrollToPositionWithOffset(position, -offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        verticalPageAdapter.notifyDataSetChanged();
    }

    /**
     * Switches only when the ID differs. It saves the new ID, updates AppConstants and the
     * activity's label, and then reloads with initData, resetTop and upNewBible, in that order.
     */
    private void changeBook(String bibleId) {
        if (PersonPre.getReadingBibleId().equals(bibleId)) {
            return;
        }
        PersonPre.saveReadingBibleId(bibleId);
        AppConstants.AllBibleId = bibleId;
        activity.changeJudgeText();
        initData();
        resetTop();
        upNewBible();
    }

    /**
     * Clears any jump highlight and hides the share container. Ids below 1 stop here, after that
     * cleanup.
     */
    private void setDataBase(String bibleId, int bookId, int chapterId, int versesId, int position) {
        jumpVerseId = "";
        jumpVerseIds.clear();
        if (shareContainer.getVisibility() == View.VISIBLE) {
            shareContainer.setVisibility(View.GONE);
            hasScrolled = true;
        }
        if (versesId < 1) {
            return;
        }
        if (!verseChoose.isEmpty()) {
            // If the existing selection belongs to another chapter or book, it is dropped first,
            // so the selection always stays within one chapter.
            if (Integer.parseInt(verseChoose.get(0).split("&")[2]) != chapterId ||
                    Integer.parseInt(verseChoose.get(0).split("&")[1]) != bookId) {
                verseChoose.clear();
                verticalPageAdapter.notifyDataSetChanged();
            }
        }
        // Tapping an already selected verse removes it, so each tap toggles the verse.
        if (!verseChoose.contains(getHighId(versesId, chapterId, bookId, bibleId))) {
            verseChoose.add(getHighId(versesId, chapterId, bookId, bibleId));
        } else {
            verseChoose.remove(getHighId(versesId, chapterId, bookId, bibleId));
        }
        // The button shows "clear" when highLightDao.hasData is true for the current selection,
        // and "book_draw" otherwise.
        if (highLightDao.hasData(verseChoose))//if Choose
        {
            bibleDraw.setText(getString(R.string.clear));
        } else {
            bibleDraw.setText(getString(R.string.book_draw));
        }
        verticalPageAdapter.notifyItemChanged(position);
    }

	/**
	 * 结果回调
	 * @param requestCode requestCode
	 * @param resultCode resultCode
	 * @param data data
	 */
	public void onCommonResult(int requestCode, int resultCode, Intent data) {
		// Placeholder verse id used when a result carries an empty verse list, so the single-verse
		// path runs with verse -1.
		int missId = -1;
		switch (requestCode) {
			case 2017:
				if(resultCode==Activity.RESULT_OK){
					upNewBible();
				}
				break;
			case 1015:
				if(data==null)return;
				if(resultCode == Activity.RESULT_OK) {
					changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
					bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
					chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
					verseId = data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1);
					saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
					scrollToLocal(bookId, chapterId, verseId);
				}
				else if(resultCode == 2012){
					changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
					bookId=data.getIntExtra("BIBLE_VIPBACK_BOOK_ID",-1);
					chapterId=data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID",-1);
					String versesData=data.getStringExtra("BIBLE_VIPBACK_VERSE_ID");
					// && binds tighter than ||, so this is ("-" present and not "-1") or ","
					// present; "-1" falls to the else branch and parses to verse -1.
					if(versesData.contains("-") && !versesData.equals("-1") || versesData.contains(",")) {//经文包含多节 或者 多段
						List<Integer> verseIdS = new ArrayList<>();
						String[] verseArray = versesData.split(",");
						for (int j = 0; j < verseArray.length; j++) {
							if (verseArray[j].contains("-")) {
								//按区间展开经文
								for (int c = Integer.parseInt(verseArray[j].split("-")[0]); c <= Integer.parseInt(verseArray[j].split("-")[1]); c++) {
									verseIdS.add(c);
								}
							} else {
								verseIdS.add(Integer.parseInt(verseArray[j]));
							}
						}
						if (!jumpVerseIds.isEmpty()) jumpVerseIds.clear();
						for (Integer id : verseIdS) {
							jumpVerseIds.add(bookId + "%" + chapterId + "%" + id);
						}
						// The first parsed verse becomes the scroll target; this list is not
						// sorted, so input order decides it.
						verseId = verseIdS.get(0);
						saveRecords(PersonPre.getReadingBibleId(),bookId,chapterId,verseIdS);
						scrollToLocal(bookId, chapterId, verseId);
					}else {
						verseId=Integer.parseInt(versesData);
						saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
						scrollToLocal(bookId, chapterId, verseId);
					}
				}
				break;
			// Request 1016 only forwards to a note screen, chosen by result code; it never changes
			// the reading position.
			case 1016:
				if(data==null)return;
				if(resultCode==2017) {
					NotePreviewActivity.start(getActivity(),data.getStringExtra("appNoteId"));
				}
				else if(resultCode==2018) {
					String note_id = data.getStringExtra("appNoteId");
					NotePreviewActivity.start(getActivity(),note_id);
				}
				else if(resultCode==2023){
					MyBibleNoteActivity.start(getActivity(),data.getStringExtra("note_change_id"));
				}
				break;
			case 1020:
				if(resultCode==2007)return;
				if(data==null)return;
				changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
				bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
				chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
				verseId = data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1);
				saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
				scrollToLocal(bookId, chapterId, verseId);
				break;
			case 1030:
				// Scrolls to the stored record position plus one, the same +1 shift drawCard uses
				// for its scroll below.
				linearLayoutManager.scrollToPositionWithOffset(PersonPre.getReadRecord() + 1, 0);
				verticalPageAdapter.notifyDataSetChanged();
				if(!TextUtils.isEmpty(PersonPre.getReadRecordList())){
					// Cleared before putAll so entries removed from the saved JSON do not linger
					// in memory.
					recordSaveMap.clear();
					Map<Long,List<String>>tempMap=  gson.fromJson(PersonPre.getReadRecordList(), sType);
					recordSaveMap.putAll(tempMap);
				}
				// Runs after the map is refreshed, so it sees the reloaded records.
				getRecordData();
				break;
			case 1034:
				// Results are ignored while the host reports a drag-layout click.
				if(activity.isDragLayoutClick)return;
				if(resultCode==Activity.RESULT_OK) {
					if (data==null)return;
					bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
					chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
					ArrayList<Integer>verseIds=data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
					if(verseIds==null)verseIds=new ArrayList<>();
					// An empty list becomes [-1], taking the single-verse branch with verseId -1.
					if(verseIds.isEmpty())verseIds.add(missId);
					if(verseIds.size()==1){//只跳到当前经文
						if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
						verseId=verseIds.get(0);
						saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
						scrollToLocal(bookId, chapterId, verseId);
					}else{
						// Sorting makes the smallest verse the scroll target, e.g. [7, 3, 5]
						// scrolls to 3 and stores keys for 3, 5 and 7.
						Collections.sort(verseIds);
						verseId=verseIds.get(0);
						if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
						for(Integer id:verseIds){
							jumpVerseIds.add(bookId + "%" + chapterId + "%" + id);
						}
						saveRecords(PersonPre.getReadingBibleId(),bookId,chapterId,verseIds);
						scrollToLocal(bookId, chapterId, verseId);
					}
				}
				//切换页面
				else if(resultCode==2014&&data!=null){
					changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
					bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
					chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
					ArrayList<Integer>verseIds=data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
					if(verseIds==null)verseIds=new ArrayList<>();
					if(verseIds.isEmpty())verseIds.add(missId);
					if(verseIds.size()==1){//只跳到当前经文
						if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
						verseId=verseIds.get(0);
						saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
						scrollToLocal(bookId, chapterId, verseId);
					}else{
						Collections.sort(verseIds);
						verseId=verseIds.get(0);
						if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
						for(Integer id:verseIds){
							jumpVerseIds.add(bookId + "%" + chapterId + "%" + id);
						}
						saveRecords(PersonPre.getReadingBibleId(),bookId,chapterId,verseIds);
						scrollToLocal(bookId, chapterId, verseId);
					}
				}
				//重置页面
				else if(resultCode==2014){
					resetTop();
				}
				else if(resultCode==2024){
					// Result 2024 reads the BACK-prefixed extras rather than the home_*_result_id
					// ones used by RESULT_OK and 2014.
					changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
					bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
					chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
					verseId = data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1);
					saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
					scrollToLocal(bookId, chapterId, verseId);
				}
				break;
			case 1044:
				//判断idea位置
				ideaNumPosition = -1;
				ideaScrollPosition = -1;
				// Ideas are located only outside easy mode with ideas shown; both calls use the
				// first visible position minus one.
				if(!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
					if (PersonPre.isIdeaScroll() && !isNeedInvisible) {//读经文 滚动
						// Scroll mode calls getUserIdea unless isNeedInvisible is set; otherwise
						// getIdeaNum is used.
						getUserIdea(linearLayoutManager.findFirstVisibleItemPosition()-1);
					} else {//读经文
						getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition()-1);
					}
				}
				break;
			case 1046:
				if(data==null)return;
				// Same jump flow as 1034 RESULT_OK, but with no result-code or drag checks.
				bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
				chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
				ArrayList<Integer>verseIds=data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
				if(verseIds.isEmpty())verseIds.add(missId);
				if(verseIds.size()==1){//只跳到当前经文
					if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
					verseId=verseIds.get(0);
					saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
					scrollToLocal(bookId, chapterId, verseId);
				}else{
					Collections.sort(verseIds);
					verseId=verseIds.get(0);
					if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
					for(Integer id:verseIds){
						jumpVerseIds.add(bookId + "%" + chapterId + "%" + id);
					}
					saveRecords(PersonPre.getReadingBibleId(),bookId,chapterId,verseIds);
					scrollToLocal(bookId, chapterId, verseId);
				}
				break;
			default: break;
		}
	}

	/**
	 * 获取该章已抽卡数量的文字
	 * @param chapterId chapterId
	 * @param bookId bookId
	 */
	private String cardNum(int chapterId,int bookId){
		// Each drawn card is stored as "book%chapter%date", so the prefix count is the number of
		// days this chapter was drawn; e.g. two matching entries give the draw_card_num text with
		// 2.
		int count = 0;
		for(String card:PersonalPre.getBibleCardList()){
			if(card.startsWith(bookId + "%" + chapterId + "%")){
				count++;
			}
		}
		if(count>0){
			return getString(R.string.draw_card_num, count);
		}
		return getString(R.string.draw_card);
	}

	/**
	 * 抽卡，每章每天一次
	 * @param bookId bookId
	 * @param chapterId chapterId
	 */
	private void drawCard(int bookId,int chapterId){
		// The day stamp forms the key "book%chapter%date", so a chapter already drawn today
		// returns before any request is sent.
		long date = DateStampUtils.dayTime();
		if(PersonalPre.getBibleCardList().contains(bookId + "%" + chapterId + "%" + date)){
			return;
		}
		UserHttpHelper.getInstace(getContext())
				.addCard(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + date, date, bookId,
				chapterId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
			@Override
			public void onResultSuccess(Object o, CommonResponse response) {
				// Only a data value of 1 records the card: last-drawn chapter, card key, visible
				// tick and a refreshed label for positionData's chapter.
				if(response.getData() == 1){
					PersonalPre.saveBibleCardLast(bookId + "%" + chapterId);
					PersonalPre.addBibleCard(bookId + "%" + chapterId + "%" + date);
					cardTick.setVisibility(View.VISIBLE);
					drawCard.setText(cardNum(positionData.getCid(),positionData.getBid()));
				}
				//抽卡后跳到下一章
				if(PersonPre.getCardToNext()){
					int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
					// Stops if the first visible position is beyond the adapter's size.
					if(firstPosition >= verticalPageAdapter.getSize()){
						return;
					}
					// If the item at the first visible position has chapter id 0, the target is
					// one further. The +1 below matches the offset used for request 1030.
					int position = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
							firstPosition).getCid() == 0 ? firstPosition + 1 : firstPosition;
					linearLayoutManager.scrollToPositionWithOffset(position + 1, 0);
				}
			}

			@Override
			public void onResultFail(Object o, CommonResponse response) {
				super.onResultFail(o, response);
			}

			@Override
			public void onError(Throwable e, boolean z) {
				super.onError(e, z);
			}
		});
	}

	/**
	 * 显示章节图片
	 * @param bookId bookId
	 * @param chapterId chapterId
	 */
	private void showPhoto(int bookId,int chapterId){
		// Same key format that imageInfoMap is filled with.
		String key = "key_" + bookId + "_" + chapterId;
		ArrayList<String> list = new ArrayList<>();
		if(imageInfoMap.containsKey(key)){
			int index = 0;
			// index is incremented before use, so a count of 2 adds extra images 1 and 2; the
			// chapter's main image is always appended last.
			while(index < imageInfoMap.get(key)){
				index++;
				list.add(NumSetUtils.getMoreImgUrl(bookId, chapterId, index));
			}
		}
		list.add(NumSetUtils.getImgUrl(bookId, chapterId));
		PhotoShowActivity.start(getContext(), list);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the fragment as not active.
		isOn = false;
		// A visible readDo panel means a selection is open, so it is cleared when the fragment
		// pauses.
		if(readDo!=null&& readDo.getVisibility()==View.VISIBLE){
			clearChoose();
		}
	}

	/**
	 * 设置全屏
	 */
	public void setFullscreen(boolean fullscreen, boolean hasCutout){
		int uiOption;
		// In dark mode, LIGHT_STATUS_BAR is left out so the status bar icons stay light.
		if (PersonPre.getDark()) {
			uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		// Passing false adds SYSTEM_UI_FLAG_FULLSCREEN, which hides the status bar.
		if (!fullscreen) {
			uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		// Without a cutout, the navigation bar is hidden as well.
		if (!hasCutout) {
			uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOption);
		// Bars are made transparent so the layout-behind flags above show content under them.
		setNavigationStatusColor(Color.TRANSPARENT);

	}

	public void setNavigationStatusColor(int color) {
		// Android applies the bar colors set below only while this flag is on.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getActivity().getWindow().setNavigationBarColor(color);
		getActivity().getWindow().setStatusBarColor(color);
	}

	@Override
	public void onStartFullScreenPlay() {
		// Hides the host layout and the drawer, then shows only the full-screen player; initVideoF
		// runs 200 ms later.
		activity.goneLayout(true);
		activity.closeDrawerContainer(false);
		mSuperPlayerView.setVisibility(View.VISIBLE);
		layout_body.setVisibility(View.GONE);
		view_top.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initVideoF();
			}
		},200);
	}

	@Override
	public void onStopFullScreenPlay() {
		activity.goneLayout(false);
		activity.closeDrawerContainer(true);
		view_top.setVisibility(View.VISIBLE);
		layout_body.setVisibility(View.VISIBLE);
		// The handback reads progress and speed from the full-screen player before resetPlayer
		// clears it. The list player is switched to window mode and started 400 ms later.
		if(islistFull) {
			mSuperPlayerView.setVisibility(View.GONE);
			mSuperPlayerView.onPause();
			adpterSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
			adpterSuperPlayerView.setStartTime(mSuperPlayerView.getProgress());
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					adpterSuperPlayerView.play2();
				}
			},400);

			adpterSuperPlayerView.onSpeedChange(mSuperPlayerView.getPlayerspeed());
			mSuperPlayerView.resetPlayer();
		}
		islistFull = false;
		// System UI is restored 200 ms after the layouts become visible again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setFullscreen(true,false);
			}
		},200);
		initVideoLayout();
	}

	@Override
	public void onClickSmallReturnBtn() {
		// The small return button hides, pauses and resets the full-screen player without handing
		// playback back.
		mSuperPlayerView.setVisibility(View.GONE);
		mSuperPlayerView.onPause();
		mSuperPlayerView.resetPlayer();
	}

	@Override
	public void onShareToTv() {
		// Sharing happens only when tvUrl is non-empty.
		if(!TextUtils.isEmpty(tvUrl)) {
			doShareToTv(tvUrl);
		}
	}

	@Override
	public void onMoreVideo() {
		// Opens the series detail screen for moreName and moreId, with an empty string and 0 as
		// the last two arguments.
		SeriesDetailActivity.start(getContext(),moreName,moreId, "",0);
	}

    public void startSearch() {
        startSearch = true;
    }

    /**
     * For each verse, parses its JSON content into segments, adds an optional title view, then one
     * TextView per non-empty segment. Title segments use the caller's layoutParams and all others
     * use the shared def params, so every view is appended to layout in reading order.
     */
    private void textLineJJ(LinearLayout layout, List<BibleReadEntity> bibleTextEntityList, BibleUiTools tools, LinearLayout.LayoutParams layoutParams) {
        int lineSpacing = PersonPre.getLineSpaceSave();
        int textSize;
        // Easy reading mode keeps its own font size, separate from the normal Bible size.
        if (PersonPre.isReadEasyMode()) {
            textSize = PersonPre.getSimpleBibleSize();
        } else {
            textSize = PersonPre.getBibleSize();
        }

        int leg = lineSpacing;

        // The same line-spacing value, converted to px, is used both as the bottom margin of each
        // verse view and as extra spacing between lines.
        int dip2px = DensityUtil.dip2px(leg);
        LinearLayout.LayoutParams def = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One params object is shared by all non-title views, so changing it here changes every
        // one of them.
        def.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, dip2px);

        for (int i = 0; i < bibleTextEntityList.size(); i++) {
            BibleReadEntity versesDto = bibleTextEntityList.get(i);
            List<NewBibleTextEntity> jsonSc = Tools.getJson2ArrayList(versesDto.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            // The tools object is shared across verses, so the sizes are set again before each
            // verse's text is built.
            tools.setTextSize(textSize);
            tools.setVerseSize(textSize);
            String id = versesDto.getVid();

            // For example, book 1, chapter 3 and vid "16" give "1%3%16", which must equal
            // jumpVerseId exactly.
            String verseKey = "" + bookId + "%" + chapterId + "%" + id;
            if (jumpVerseId.equals(verseKey)) {
                List<String> idSelect = new ArrayList<>();
                // The highlight id is built from the verseId field rather than the loop's vid, and
                // the selection list stays on tools for the verses that follow because this method
                // never clears it.
                String highId = getHighId(verseId, chapterId, bookId, PersonPre.getReadingBibleId());
                idSelect.add(highId);
                tools.setSelectIdList(idSelect);
            }

            SpannableStringBuilder titleText = tools.getTextBuiledrOnlyTitleNoLine(versesDto, jsonSc);
            if (!TextUtils.isEmpty(titleText)) {
                // An empty TextView acts as a spacer between a title and the preceding verse; the
                // first verse gets no spacer.
                if (i > 0) {
                    TextView spacer = new TextView(getContext());
                    layout.addView(spacer);
                }
                TextView titleView = new TextView(getContext());

                // A loaded custom typeface overrides the bold preference.
                if (typeface != null) {
                    titleView.setTypeface(typeface);
                } else {
                    titleView.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                titleView.setLineSpacing(DensityUtil.dip2px(leg), 1);
                titleView.setLayoutParams(def);
                titleView.setTextColor(getTextColor());
                titleView.setTextSize(textSize);
                titleView.setText(titleText);
                // Needed so that clickable spans inside the built text respond to taps.
                titleView.setMovementMethod(LinkMovementMethod.getInstance());
                layout.addView(titleView);
            }
            // Each segment is wrapped in a one-element list so that it gets its own TextView;
            // segments that build to empty text are skipped.
            for (NewBibleTextEntity entity : jsonSc) {
                // A segment with t greater than zero is treated as a title and uses the caller's
                // layout params.
                boolean isTitle = entity.getT() > 0;
                List<NewBibleTextEntity> entities = new ArrayList<>();
                entities.add(entity);
                SpannableStringBuilder text = tools.getTextBuiledrOnlyText(versesDto, entities);
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                TextView textView = new TextView(getContext());
                if (typeface != null) {
                    textView.setTypeface(typeface);
                } else {
                    textView.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                textView.setLineSpacing(DensityUtil.dip2px(leg), 1);
                if (isTitle) {
                    textView.setLayoutParams(layoutParams);
                } else {
                    textView.setLayoutParams(def);
                }
                textView.setTextSize(textSize);
                textView.setTextColor(getTextColor());
                textView.setText(text);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                layout.addView(textView);
            }

        }

    }

    /**
     * Opens the Flutter route "shareToTvPage" with the localized title and the given URL as its
     * arguments.
     */
    private void doShareToTv(String url) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("title", getString(R.string.share_to_tv));
        arguments.put("url", url);
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                .pageName("shareToTvPage")
                .arguments(arguments)
                .build();
        FlutterBoost.instance().open(options);
    }


    /**
     * Looks up the translation by textId and decodes the text with AES only when its getNcrypted()
     * returns 1. An unknown id or any other flag leaves the text as it is, and every path finishes
     * with changeGodText.
     */
    private String getAESText(String text, String textId) {
       if (translateAdapter.getIdData(textId) == null) {
            return TextChangeUtils.changeGodText(text);
        } else if (translateAdapter.getIdData(textId).getNcrypted() == 1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Picks a fixed string from digitCount and whether verseCount is above 98. For example,
     * verseCount 120 with digitCount 1 gives "66", and verseCount 5 with digitCount 2 gives an empty
     * string; any other digitCount gives an empty string.
     */
    private String verseNumberPadding(int digitCount, int verseCount) {
        if (verseCount > 98) {
            switch (digitCount) {
                case 1:
                    return "66";
                case 2:
                    return "6";
            }
        } else {

            switch (digitCount) {
                case 1:
                    return "6";
                case 2:
                    return "";
            }
        }
        return "";
    }

    public VersesDto getPositionData() {
        return positionData;
    }

    public Typeface getTypefaceMap() {
        return typeface;
    }

    public boolean isMaxSize() {
        return isMaxSize;
    }

    public void setMaxSize(boolean isMaxSize) {
        this.isMaxSize = isMaxSize;
    }

    public void showTopNotice(PayDto dto) {

    }

    /**
     * Each history item is a '#'-separated string whose first two parts are used to look up the
     * book name, the third part is the chapter and an optional fourth part is the verse.
     */
    private class RecordAdapter extends BGARecyclerViewAdapter<String> {
        public RecordAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_cata_record);
        }


        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, String badge) {
            TextView textView = helper.getTextView(R.id.record_text);
            ImageView imageView = helper.getImageView(R.id.img_icon);
            imageView.setVisibility(View.GONE);
            String bookName;
            // If the lookup throws, the entry is still shown, with an empty book name.
            try  {
                bookName = bibleReadDao.getBookNameAdapter(badge.split("#")[0],badge.split("#")[1]);
            }catch (Exception e){
                bookName="";
                e.printStackTrace();
            }

            // For example, the parts "a#b#3#16" give "Name 3:16", and a chapter of "0" shows the
            // introduction label instead of a number.
            String bookChapterVerse = bookName + " " + getCName(badge.split("#")[2]);
            if (badge.split("#").length==4){
                bookChapterVerse = bookChapterVerse +":"+ badge.split("#")[3];
            }
            textView.setText(bookChapterVerse);
            // Dark mode uses the fixed dark text color; otherwise the user's chosen Bible text
            // color is used.
            textView.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : PersonPre.getBibleTextColor());

        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Clicks on the record text are forwarded to the adapter's item-child click listener.
            helper.setItemChildClickListener(R.id.record_text);
        }
    }


    /**
     * Chapter page adapter; its constructor also writes the fragment-level horParam and verParam
     * through initParam.
     * One item per chapter position; each bind reads that position's verses and records from
     * bibleReadDao.
     * Adapter over BibleChapterDto items whose shown methods build the text views for one chapter
     * into a given layout.
     * RecyclerView adapter over BibleChapterDto items; the number of rows it reports comes only
     * from the size field, not from the data list.
     */
    private class VerticalPageAdapter extends BaseAdapter<BibleChapterDto> {
        /**
         * Compared with position to show the bottom spacer on the last row; at 0, no position
         * equals size - 1, so the spacer stays hidden.
         * Backs both getItemCount and getSize; it starts at 0, so the list reports no rows until
         * it is assigned.
         */
        private int size = 0;
        private LayoutInflater inflater;

        public VerticalPageAdapter() {
            inflater = LayoutInflater.from(getContext());
            initParam();
        }

        /**
         * The horizontal params are a fixed 440 by 220 dp box, centered. The vertical params span
         * the full width, with a height of 51 percent of the screen width in dp when in picture
         * mode (a width of 400 dp gives dip2px(204)), and 55 percent of the pixel screen width
         * otherwise.
         */
        public void initParam() {
            horParam = new LinearLayout.LayoutParams(DensityUtil.dip2px(440), DensityUtil.dip2px(220));

            if (activity.isInPictureMode()) {

                verParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getResources().getConfiguration().screenWidthDp * 0.51f));

            } else {
                verParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtil.getScreenWidth() * 0.55f));

            }
            horParam.gravity = Gravity.CENTER_HORIZONTAL;
            horParam.setMargins(0, DensityUtil.dip2px(5), 0, DensityUtil.dip2px(15));
            verParam.setMargins(0, DensityUtil.dip2px(5), 0, DensityUtil.dip2px(15));

        }

        /**
         * Stores the count and refreshes every row, since any row may depend on it.
         */
        public void setSize(int size0) {
            this.size = size0;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_home_ver_main, parent, false);
            return new VerViewHolder(view);
        }

        /**
         * Chapter 0 shows only the book name. Chapter 1 gets the book name prefixed only when the
         * reading Bible has no summary; every other chapter shows only the chapter label.
         */
        private String chapterTitle(String bookName, int chapter) {
            if (chapter == 0) {
                return bookName;
            }
            if (chapter == 1 && !bibleReadDao.hasSum(PersonPre.getReadingBibleId())) {
                return bookName + " " + getString(R.string.chapter_name, chapter);
            } else {
                return getString(R.string.chapter_name, chapter);
            }
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position)
        {
            // Side margins are the user's spacing plus 10 dp; for example, a setting of 5 gives 15
            // dp, which is 45 px at density 3. The same params are applied to all three text
            // containers.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin=DensityUtil.dip2px(PersonPre.getLeftRightSpace()+10);
            layoutParams.rightMargin=DensityUtil.dip2px(PersonPre.getLeftRightSpace()+10);
            final VerViewHolder verViewHolder = (VerViewHolder) holder;
            verViewHolder.bibleChapterText.setLayoutParams(layoutParams);
            verViewHolder.textVerLine.setLayoutParams(layoutParams);
            verViewHolder.text_ver_book.setLayoutParams(layoutParams);

            // Screen width divided by the body text size in pixels, for example 1080 / dip2px(18)
            // = 1080 / 54 = 20 at density 3; the size comes from the easy-mode setting or the
            // normal one.
            textNumLine=DensityUtil.getScreenWidth()/DensityUtil.dip2px(PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize():PersonPre.getBibleSize());

            // The adapter position is used as the chapter index. An empty result hides the row
            // body and returns before any styling or listeners are set.
            List<VersesDto> entities = bibleReadDao.getVerse(PersonPre.getReadingBibleId(), position);
            if (entities.isEmpty())
            {
                verViewHolder.layout_body.setVisibility(View.GONE);
                //空章节不处理
                return;
            }
            // Read records for the same position; they feed combined mode and the intro branch,
            // where the first record's cid is checked.
            final List<BibleReadEntity> entityList = bibleReadDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), position);

            //字体设置
            verViewHolder.chapterTitle.setTextSize((PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize():PersonPre.getBibleSize())+2);
            verViewHolder.chapterTitle.setTextColor(getTextColor());
            // A custom typeface overrides the bold setting for the title.
            if (typeface != null) {
                verViewHolder.chapterTitle.setTypeface(typeface);
            } else {
                verViewHolder.chapterTitle.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }

            //Click
            final BibleUiTools bibleUiTools = new BibleUiTools(activity, PersonPre.getReadingBibleId());

            // Selection precedence: jumpVerseIds if not empty, else a one-item list holding
            // jumpVerseId if it is set, else verseChoose.
            if (jumpVerseIds.isEmpty()) {
                if (TextUtils.isEmpty(jumpVerseId)) {
                    bibleUiTools.setSelectIdList(verseChoose);
                } else {
                    List<String> ids = new ArrayList<>();
                    ids.add(jumpVerseId);
                    bibleUiTools.setSelectIdList(ids);
                }

            } else bibleUiTools.setSelectIdList(jumpVerseIds);


            bibleUiTools.setBibleClick(new BibleUiTools.BibleClickListener()
            {
                @Override
                public void onBodyClick(BibleReadEntity bibleReadEntity, String word)
                {
                    // Ids are stored as strings; parseInt throws NumberFormatException if one is
                    // not numeric.
                    int bid = Integer.parseInt(bibleReadEntity.getBid());
                    int cid = Integer.parseInt(bibleReadEntity.getCid());
                    int vid = Integer.parseInt(bibleReadEntity.getVid());

                    // Visibility is decided after setDataBase, so the action bar reflects
                    // verseChoose as it stands at that point; a non-empty choice also closes the
                    // drag layout.
                    setDataBase(PersonPre.getReadingBibleId(), bid, cid, vid, position);
                    if (verseChoose.isEmpty()) {
                        readDo.setVisibility(View.GONE);
                    } else {
                        readDo.setVisibility(View.VISIBLE);
                        activity.doCloseDragLayout();
                    }
                }

                @Override
                public void onBodyLongClick(BibleReadEntity bibleReadEntity, String word)
                {
                    // A long press acts only when press-to-search is enabled; the previous choice
                    // is cleared first, so the search starts from this verse alone.
                    if (PersonPre.getPressToSearch()) {
                        int bid = Integer.parseInt(bibleReadEntity.getBid());
                        int cid = Integer.parseInt(bibleReadEntity.getCid());
                        int vid = Integer.parseInt(bibleReadEntity.getVid());
                        clearChoose();
                        setDataBase(PersonPre.getReadingBibleId(), bid, cid, vid, position);
                        onShowSearch();
                    }
                }

                @Override
                public void onLinkClick(BibleLinkEntity linkEntity)
                {
                    // Rebinding every row after the activity handles the link lets link and
                    // underline styling refresh.
                    activity.doLickClick(linkEntity);
                    notifyDataSetChanged();
                }

                @Override
                public void onLinkWordsClick(UnderlineEntity linkEntity)
                {
                    activity.onLinWordsClick(linkEntity);
                    notifyDataSetChanged();
                }
            });
            // Always true here, because the empty case returned earlier.
            if (!entities.isEmpty()) {
                String chapterTitle = chapterTitle(entities.get(0).getBn(), entities.get(0).getCid());
                verViewHolder.chapterTitle.setText(chapterTitle);
            }

            //sx视频简介
            if ((PersonPre.getIntroVideoShow() || PersonPre.getIntroVisible()||entities.isEmpty())){
                verViewHolder.noIntroOther.setVisibility(View.VISIBLE);
            }else{
                if(entities.get(0).getCid()==1){
                    verViewHolder.noIntroOther.setVisibility(View.GONE);
                }else{
                    verViewHolder.noIntroOther.setVisibility(View.VISIBLE);
                }
            }
            // Only position 0 keeps the top intro area; every later row hides both areas, so the
            // choice above matters only for the first row.
            if(position==0){
                verViewHolder.noIntroTop.setVisibility(View.VISIBLE);
            }else{
                verViewHolder.noIntroTop.setVisibility(View.GONE);
                verViewHolder.noIntroOther.setVisibility(View.GONE);
            }

            if (position == size - 1) {
                verViewHolder.lastBottom.setVisibility(View.VISIBLE);
            } else {
                verViewHolder.lastBottom.setVisibility(View.GONE);
            }

            // Text is cleared before restyling; in verse-by-verse mode this view is then hidden.
            verViewHolder.bibleChapterText.setText("");
            if (typeface != null) {
                // The style ints 1 and 0 are Typeface.BOLD and Typeface.NORMAL.
                verViewHolder.bibleChapterText.setTypeface(typeface, PersonPre.isTextBold() ? 1 : 0);
            } else {
                verViewHolder.bibleChapterText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            verViewHolder.bibleChapterText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
            // Extra line spacing is the user's setting converted to pixels, with a multiplier of
            // 1.
            verViewHolder.bibleChapterText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1F);
            // Combined mode empties text_ver_book and lets textBookSet rebuild it from the read
            // records.
            if(PersonPre.getReadMode()){
                //集合模式
                verViewHolder.text_ver_book.removeAllViews();
                verViewHolder.text_ver_book.setVisibility(View.VISIBLE);
                verViewHolder.textVerLine.setVisibility(View.GONE);
                textBookSet(verViewHolder.text_ver_book, entityList,bibleUiTools);


            }else{
                //逐节模式
                if (PersonPre.isReadEasyMode()) {
                    // Keeps the measuring view's size in step with the verse-number size setting
                    // for the active mode.
                    if (judgeTextView.getTextSize() != PersonPre.getSimpleVerseIdSize()) {
                        judgeTextView.setTextSize(PersonPre.getSimpleVerseIdSize());
                    }
                } else {
                    if (judgeTextView.getTextSize() != PersonPre.getVerseIdSize()) {
                        judgeTextView.setTextSize(PersonPre.getVerseIdSize());
                    }
                }
                verViewHolder.textVerLine.removeAllViews();
                // A record cid of "0" marks an intro chapter. Its body is drawn only when the
                // intro setting is visible, with a top margin of the extra verse spacing and a
                // bottom margin of the line spacing.
                if (entityList.get(0).getCid().equals("0")) {
                        int  lineSpaceSave=DensityUtil.dip2px(PersonPre.getLineSpaceSave());
                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams1.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpaceSave);
                        if(PersonPre.getIntroVisible()){
                            textLineJJ(verViewHolder.textVerLine, entityList, bibleUiTools,layoutParams1);
                        }

                } else {
                    // Normal chapters are drawn from the verse list. When position is below the
                    // verse count, the row is redrawn, unless the intro video is hidden and the
                    // first verse's cid is 0, in which case the container is emptied so no text
                    // shows.
                    if (!entities.isEmpty()) {
                        textLineSetO(verViewHolder.textVerLine, entities, position,entities.get(0).getCid(), entities.get(0).getBid(), entityList, bibleUiTools);
                        if(position<entities.size()){
                            if(PersonPre.getIntroVideoShow() || entities.get(0).getCid() != 0){
                                textLineSetO(verViewHolder.textVerLine, entities, position,entities.get(0).getCid(), entities.get(0).getBid(), entityList, bibleUiTools);
                            }else{
                                //如果影片简介隐藏，是不应该文字的
                                verViewHolder.textVerLine.removeAllViews();
                            }
                        }else{
                            textLineSetO(verViewHolder.textVerLine, entities, position,entities.get(0).getCid(), entities.get(0).getBid(), entityList, bibleUiTools);

                        }
                    }

                }
                // Verse-by-verse mode shows only textVerLine.
                verViewHolder.bibleChapterText.setVisibility(View.GONE);
                verViewHolder.textVerLine.setVisibility(View.VISIBLE);
                verViewHolder.text_ver_book.setVisibility(View.GONE);
            }

            // Hidden by default, so a recycled row never keeps a video from a previous binding.
            verViewHolder.bookVideo.setVisibility(View.GONE);
            // Images and videos are considered only when the image-video version setting is above
            // 0.
            if (PersonPre.getImageVideoVersion() > 0) {
                if (!entities.isEmpty()) {
                    // Landscape applies horParam to both the image container and the video;
                    // portrait changes only the video's params.
                    if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                        verViewHolder.chapterImgContainer.setLayoutParams(horParam);
                        verViewHolder.bookVideo.setLayoutParams(horParam);
                    } else {
                        verViewHolder.bookVideo.setLayoutParams(verParam);
                    }
                    // A verse cid of 0 takes the video branch; any other chapter takes the image
                    // branch.
                    if (entities.get(0).getCid() == 0) {
                        verViewHolder.chapterImgContainer.setVisibility(View.GONE);
                        if (PersonPre.getIntroVideoShow() && !videoNoList.contains(String.valueOf(entities.get(0).getBid())))
                        {
                            verViewHolder.bookVideo.setVisibility(View.VISIBLE);
                            String url = NumSetUtils.getVideoUrl(entities.get(0).getBid());
                            String title = entities.get(0).getBn() + " " + getString(R.string.video_intro);//视频title
                            final SuperPlayerModel superPlayerModel = new SuperPlayerModel();
                            superPlayerModel.title = title;
                            superPlayerModel.url = url;
                            superPlayerModel.placeholderImage = PersonPre.getDark() ? R.drawable.loading_pictures1_dark : R.drawable.loading_pictures1_light;
                            verViewHolder.bookVideo.showSeepView(true);
                            verViewHolder.bookVideo.showTopView(false);
                            verViewHolder.bookVideo.upMoreViewText(getString(R.string.more_video));
                            // Final copies let this row's callbacks keep its own book even after
                            // later binds overwrite moreId and moreName.
                            final String adapter_moreName = entities.get(0).getBn();
                            final String adapter_moreId = entities.get(0).getBid() + "";
                            moreId=adapter_moreId;
                            moreName=adapter_moreName;
                            // The previously bound player is reset before the field is reassigned,
                            // so only the newest intro row keeps a live inline player.
                            if(adpterSuperPlayerView!=null){
                                adpterSuperPlayerView.resetPlayer();
                            }
                            adpterSuperPlayerView=null;
                            adpterSuperPlayerView=verViewHolder.bookVideo;

                            tvUrl=url;
                            superPlayerModel.playAction = 1;
                            adpterSuperPlayerView.playWithModel(superPlayerModel);//视频播放
                            adpterSuperPlayerView.showOrHideBackBtn(false);
                            adpterSuperPlayerView.updateTitle(title);
                            adpterSuperPlayerView.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback()
                                {
                                    @Override
                                    public void onStartFullScreenPlay()
                                    {//全屏状态
                                        // Pauses the inline player, then starts the full-screen
                                        // player at the same progress and speed, while hiding the
                                        // body and disabling the side drawer.
                                        islistFull=true;
                                        mSuperPlayerView.setVisibility(View.VISIBLE);
                                        layout_body.setVisibility(View.GONE);
                                        activity.goneLayout(true);
                                        activity.closeDrawerContainer(false);//关闭侧滑
                                        adpterSuperPlayerView.onPause();//暂停小播放器播放，准备播放大播放器
                                        mSuperPlayerView.startFull();
                                        double pogress = adpterSuperPlayerView.getProgress();
                                        mSuperPlayerView.setStartTime(pogress);
                                        mSuperPlayerView.play();//播放素材
                                        mSuperPlayerView.onSpeedChange(adpterSuperPlayerView.getPlayerspeed());//小屏幕调节播放进度之后，大屏幕速度改变
                                        initVideoF();
                                    }

                                    @Override
                                    public void onStopFullScreenPlay()
                                    {
                                        // Reverses the full-screen state: hides the big player,
                                        // shows the body and re-enables the drawer.
                                        islistFull=false;
                                        mSuperPlayerView.setVisibility(View.GONE);
                                        layout_body.setVisibility(View.VISIBLE);
                                        activity.goneLayout(false);
                                        activity.closeDrawerContainer(true);
                                        initVideoLayout();
                                    }

                                    @Override
                                    public void onPlaying()
                                    {
                                        // Records which row is playing and loads its model into
                                        // the hidden full-screen player so it is ready to take
                                        // over.
                                        playPostion= position;
                                        topModel=superPlayerModel;
                                        moreId= adapter_moreId;
                                        moreName=adapter_moreName;
                                        mSuperPlayerView.setVisibility(View.GONE);
                                        mSuperPlayerView.playWithModel(topModel);//播放素材
                                        mSuperPlayerView.showOrHideBackBtn(true);
                                    }

                                    @Override
                                    public void onClickSmallReturnBtn()
                                    {
                                    }

                                    @Override
                                    public void onError(int i)
                                    {

                                    }

                                    @Override
                                    public void onShareToTv()
                                    {
                                        // Shares the url captured for this row rather than the
                                        // shared tvUrl field.
                                        doShareToTv(superPlayerModel.url);
                                    }

                                    @Override
                                    public void onMoreVideo()
                                    {
                                        // Uses the fields, which hold the book of the latest bound
                                        // or playing row.
                                        SeriesDetailActivity.start(getContext(), moreName, moreId, "", 0);
                                    }

                                    @Override
                                    public void helpVideoShare()
                                    {

                                    }

                                    @Override
                                    public void helpVideoDiscuss()
                                    {

                                    }

                                    @Override
                                    public void helpVideoBottomSpeedClick()
                                    {

                                    }

                                    @Override
                                    public void onStartFloatWindowPlay()
                                    {

                                    }

                                    @Override
                                    public void onClickFloatCloseBtn()
                                    {

                                    }

                                    @Override
                                    public void onPlayEnd()
                                    {

                                    }

                                    @Override
                                    public void onPicInPic()
                                    {

                                    }
                                });
                        } else
                        {
                            verViewHolder.bookVideo.setVisibility(View.GONE);
                        }
                    } else
                    {
                        //代表显示图片
                        verViewHolder.bookVideo.setVisibility(View.GONE);
                        // The image shows only if enabled and the bid-cid key is not excluded; for
                        // example, book 1 chapter 3 is checked as "1-3".
                        if (PersonPre.getChapterImgShow() && !imageNoList.contains(entities.get(0).getBid() + "-" + entities.get(0).getCid()))
                        {//判断该章节地址是否存在
                            verViewHolder.chapterImgContainer.setVisibility(View.VISIBLE);
                            // The click listener reads the bid and cid of this binding's first
                            // verse.
                            verViewHolder.chapterImg.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    showPhoto(entities.get(0).getBid(),entities.get(0).getCid());
                                }
                            });
                            // The placeholder logo follows the dark-mode setting, and Glide then
                            // loads the chapter image into chapterImg.
                            verViewHolder.backImg.setImageResource(PersonPre.getDark() ? R.drawable.bible_logo_dark : R.drawable.bible_logo);
                            GlideHelper.showChapterImg(NumSetUtils.getImgUrl(entities.get(0).getBid(), entities.get(0).getCid()), verViewHolder.chapterImg);
                        } else
                        {
                            verViewHolder.chapterImgContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }



        /**
         * With textNumLine 20: getEnd(5, 10, 30) returns 26, because 10 < 27 and 10 - 5 < 21;
         * getEnd(0, 25, 30) returns 25, because 25 - 0 >= 21; getEnd(5, 28, 30) returns 28,
         * because 28 >= 27.
         */
        private int  getEnd(int p,int size,int l){
            if(size>=l-3){
                return size;
            }else{
                if(size-p<textNumLine+1){
                    return p+textNumLine+1;
                }else{
                    return size;
                }

            }
        }
        /**
         * With textNumLine 20: getStart(5, 28, 30) returns 28 - 21 = 7, because 28 >= 27 and 28 >
         * 21; getStart(5, 10, 30) returns 5, because 10 < 27; when size >= l - 3 but size <= 21, p
         * is returned.
         */
        private int  getStart(int p,int size,int l){
            if(size>=l-3){
                return size>textNumLine+1?size-textNumLine-1:p;
            }else{
                return p;
            }
        }

        /**
         * Precondition: list must be non-empty, since the first entry's cid is read at once and an
         * empty list throws IndexOutOfBoundsException.
         */
        private void textBookSet(LinearLayout layout1,List<BibleReadEntity> list, BibleUiTools bibleUiTools) {
            boolean are_the_introductions_displayed = PersonPre.getIntroVisible();//是否显示简介
            boolean isVerseNumShow = PersonPre.getIsVerseNumShow();//是否显示节号

            int lineSpaceSave = PersonPre.getLineSpaceSave();
            // Easy-read mode has its own font size, and that size drives text size, verse size and
            // the title and intro margins below.
            int bibleSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            int dip2px = DensityUtil.dip2px(lineSpaceSave);

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; one params object is shared by every
            // body and title view, with top margin from the extra verse spacing and bottom margin
            // from the saved line spacing.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, dip2px);

            List<NewBibleTextEntity> bibleTextList = new ArrayList<>();
            // Only the first record decides whether the whole list is handled as an introduction;
            // if intro display is off, nothing is added to the layout.
            if (list.get(0).getCid().equals("0")) {//简介
                LinearLayout.LayoutParams layoutParamsJJ = new LinearLayout.LayoutParams(-1, -2);
                // The intro gets a left indent equal to the font size in dp, e.g. size 18 gives an
                // 18dp indent.
                layoutParamsJJ.setMargins(DensityUtil.dip2px(bibleSize), DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, dip2px);
                if (!are_the_introductions_displayed) {
                    return;
                } else {//设置简介
                    textLineJJ(layout1, list, bibleUiTools, layoutParamsJJ);
                }
            } else {
                // Body text builds up here across fragments and records, and is flushed into one
                // TextView at each title and once at the end.
                SpannableStringBuilder spannableStringBuilderSum = new SpannableStringBuilder();
                // Carries italic state from one fragment to the next and is reset by the title
                // lookahead below.
                boolean italic = false; // 是否是斜体
                for (int y = 0; y < list.size(); y++) {
                    BibleReadEntity bean = list.get(y);
                    String content = bean.getContent();
                    // Tags become single marker characters before JSON parsing, so italic ranges
                    // survive as plain text and are later turned into spans by
                    // italicizeItalicAndRemoveMarkers.
                    content = content.replace("<i>", "▶").replace("</i>", "◀");
                    bibleTextList = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());

                    bibleUiTools.setTextSize( bibleSize);
                    bibleUiTools.setVerseSize( bibleSize);
                    List<NewBibleTextEntity> bibleTextListNext = null;
                    String vid = bean.getVid();
                    if (!bean.getCid().equals("0")) {//正文
                        // Lookahead into the next record is parsed only so the last fragment of
                        // this record can see whether the next record starts with a title (f ==
                        // 1); the final record has no lookahead.
                        if (y < list.size() - 1) bibleTextListNext = Tools.getJson2ArrayList(list.get(y + 1).getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                        String verseId = "";
                        for (int j = 0; j < bibleTextList.size(); j++) {
                            NewBibleTextEntity newBibleTextEntity = bibleTextList.get(j);
                            // Fragments with empty d are skipped completely, so they neither add
                            // text nor change italic or verseId.
                            if (!TextUtils.isEmpty(newBibleTextEntity.getD())) {
                                NewBibleTextEntity newBibleTextEntityNext = null;
                                if (j < bibleTextList.size() - 1) newBibleTextEntityNext = bibleTextList.get(j + 1);
                                NewBibleTextEntity newBibleTextEntityUp = null;
                                if (j > 0) newBibleTextEntityUp = bibleTextList.get(j - 1);
                                // A positive b sets the italic state for the next fragment,
                                // applied at the end of this iteration.
                                boolean italicNext = newBibleTextEntity.getB() > 0 ? true : false;
                                boolean isParsing = false;
                                if (newBibleTextEntityNext != null) {
                                    // isParsing is true unless the following fragment is a title.
                                    // When a title follows, italic is kept on only if the previous
                                    // fragment had f == 2.
                                    isParsing = newBibleTextEntityNext.getF() != 1;
                                    if (!isParsing) {
                                        if (newBibleTextEntityUp != null && newBibleTextEntityUp.getF() == 2)
                                            italic = true;
                                        else italic = false;
                                    }
                                } else {
                                    if (bibleTextListNext != null && bibleTextListNext.size() > 0) {
                                        isParsing = bibleTextListNext.get(0).getF() != 1;
                                        if (!isParsing) italic = false;
                                    } else {
                                        // With no following fragment in this record or the next,
                                        // isParsing defaults to true.
                                        isParsing = true;
                                    }
                                }

                                List<NewBibleTextEntity> arrayList = new ArrayList<>();
                                arrayList.add(newBibleTextEntity);
                                SpannableStringBuilder spannableStringBuilderPage;
                                // The two calls differ only in the third argument, which is
                                // isParsing.
                                if (isParsing) {
                                    spannableStringBuilderPage = bibleUiTools.getTextBuiledrHome(bean, arrayList, true, false, italic);
                                } else {
                                    spannableStringBuilderPage = bibleUiTools.getTextBuiledrHome(bean, arrayList, false, false, italic);
                                }

                                // f == 1 marks a title. Pending body text must be flushed first,
                                // or it would appear below the title instead of above it.
                                if (newBibleTextEntity.getF() == 1) {//标题
                                    if (!TextUtils.isEmpty(spannableStringBuilderSum)) {//添加之前的文章
                                        setBuilderItalic(  spannableStringBuilderSum,lineSpaceSave, layoutParams, layout1, bibleUiTools);
                                        spannableStringBuilderSum.clear();
                                    }
                                    SgTextView tv = new SgTextView(HomeFragment.this.getContext());
                                    tv.setGravity(Gravity.TOP);
                                    tv.setLayoutParams(layoutParams);
                                    // Title margin is twice the font size in dp, e.g. 18 gives
                                    // 36dp.
                                    tv.setLayoutMargin(DensityUtil.dip2px(bibleSize)*2);
                                    tv.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                                    tv.setTextColor(getTextColor());
                                    tv.setTextSize( bibleSize);
                                    // Long-press lookup runs only when press-to-search is on: it
                                    // marks the long click on bibleUiTools and fires the first
                                    // ClickableSpan found in the selected range.
                                    tv.getTv_body().setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            if (PersonPre.getPressToSearch()) {//长按查词
                                                bibleUiTools.setLongClick(true);
                                                ClickableSpan cs[] = ((Spannable) spannableStringBuilderPage).getSpans(tv.getTv_body().getSelectionStart(), tv.getTv_body().getSelectionEnd(), ClickableSpan.class);
                                                if (null != cs && cs.length > 0) {
                                                    cs[0].onClick(tv.getTv_body());
                                                }
                                            }
                                            return true;
                                        }
                                    });
                                    // Markers must be converted before setText, or the raw ▶ and ◀
                                    // characters would be shown.
                                    italicizeItalicAndRemoveMarkers(spannableStringBuilderPage);
                                    tv.setText(spannableStringBuilderPage);
                                    if (typeface != null) tv.setTypeface(typeface);
                                    else {
                                        tv.setTypeface(PersonPre.isTextBold()?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
                                    }
                                    // The title view gets the current vid and the vid of the last
                                    // verse recorded before it.
                                    tv.setVidText(vid, verseId);
                                    if (bean.getCid().equals("0"))
                                        tv.setVidTextColor(ContextCompat.getColor(activity, R.color.transparent));
                                    layout1.addView(tv);
                                    verseId = vid;
                                } else {//正文
                                    // With intros shown, every body fragment is appended. With
                                    // intros hidden, only records whose cid is not "0" are
                                    // appended.
                                    if (are_the_introductions_displayed) {
                                        String string = spannableStringBuilderPage.toString();
                                        if (isVerseNumShow) {
                                            Tools.getStrInStrinNum("　", string);
                                            vid.length();
                                        }
                                        spannableStringBuilderSum.append(spannableStringBuilderPage);
                                    } else {
                                        if (bean.getCid().equals("0")) {//简介，过滤

                                        } else {
                                            spannableStringBuilderSum.append(spannableStringBuilderPage);
                                        }
                                    }
                                    // Fragments with f of 2, 3 or 4 leave verseId unchanged, so a
                                    // following title still pairs with the last verse that was
                                    // recorded.
                                    if (newBibleTextEntity.getF() != 2 && newBibleTextEntity.getF() != 4 && newBibleTextEntity.getF() != 3)
                                        verseId = vid;
                                }
                                // The b value read at the start of this fragment becomes the
                                // italic state for the next one.
                                italic = italicNext;
                            }
                        }
                    }
                }

                // Final flush for any body text after the last title; it does nothing when the
                // builder is empty.
                setBuilderItalic(  spannableStringBuilderSum,lineSpaceSave, layoutParams, layout1, bibleUiTools);
            }

        }

        /**
         * Turns the accumulated builder into one TextView with the shared layout params and
         * long-press lookup, then clears the builder so the caller can keep reusing the same
         * instance.
         */
        public void setBuilderItalic(SpannableStringBuilder spannableStringBuilderSum,int lineSpaceSave,LinearLayout.LayoutParams layoutParams, LinearLayout layout1, BibleUiTools bibleUiTools) {
            if (!TextUtils.isEmpty(spannableStringBuilderSum)) {
                TextView textView = new TextView(HomeFragment.this.getContext());

                if (typeface != null) textView.setTypeface(typeface);
                else {
                    textView.setTypeface(PersonPre.isTextBold()?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
                }
                textView.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1f);
                textView.setLayoutParams(layoutParams);
                textView.setTextColor(getTextColor());
                italicizeItalicAndRemoveMarkers(spannableStringBuilderSum);
                textView.setText(spannableStringBuilderSum);
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (PersonPre.getPressToSearch()) {//长按查词
                            bibleUiTools.setLongClick(true);
                            ClickableSpan cs[] = new SpannableString(textView.getText()).getSpans(textView.getSelectionStart(), textView.getSelectionEnd(), ClickableSpan.class);
                            if (null != cs && cs.length > 0) {
                                cs[0].onClick(textView);
                            }
                        }
                        return true;
                    }
                });
                // LinkMovementMethod lets ClickableSpans in the text respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                layout1.addView(textView);
                // Clearing here is what lets textBookSet start each new block of body text empty.
                spannableStringBuilderSum.clear();
            }
        }



        /**
         * Pairs the i-th ▶ with the i-th ◀, italicizes the text between them and deletes both
         * markers. A ▶ with no matching ◀ is italicized to the end of the text.
         */
        private void italicizeItalicAndRemoveMarkers(SpannableStringBuilder builder) {
            String text = builder.toString();

            // Check if there are any markers
            if (!text.contains("▶") && !text.contains("◀")) {
                return; // No markers to process
            }

            // Find all marker positions
            List<Integer> leftMarkerIndices = getMarkerPositions(text, "▶");
            // Both index lists come from the text before any deletion, so the loop below must
            // shift them by the markers already removed.
            List<Integer> rightMarkerIndices = getMarkerPositions(text, "◀");

            // If more right markers than left, remove extras
            while (rightMarkerIndices.size() > leftMarkerIndices.size()) {
                // Surplus ◀ markers are dropped from the end of the list, so they are not paired
                // here and are only deleted by the cleanup passes.
                rightMarkerIndices.remove(rightMarkerIndices.size() - 1);
            }

            // Apply italics and remove markers
            for (int i = 0; i < leftMarkerIndices.size(); i++) {
                int startIndex = leftMarkerIndices.get(i);
                // Example "a▶bc◀d▶e◀": pairs are (1,4) and (6,8). Pair 0 italicizes "bc", then
                // deletes index 4 and index 1, giving "abcd▶e◀".
                int endIndex = (rightMarkerIndices.size() > i)
                        ? rightMarkerIndices.get(i)
                        : text.length();

                // Adjust positions for removed markers
                int adjustedStart = startIndex - (i * 2);
                // Each finished pair removed two characters before later markers, so pair 1 shifts
                // (6,8) to (4,6), italicizes "e" and leaves "abcde".
                int adjustedEnd = endIndex - (i * 2);

                // Italicize the text between markers
                builder.setSpan(
                        new StyleSpan(Typeface.ITALIC),
                        adjustedStart + 1,  // +1 to exclude the left marker
                        adjustedEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                // Remove the right marker, if there is one
                if (rightMarkerIndices.size() > i) {
                    // The right marker is deleted before the left one, so adjustedStart stays
                    // valid. The span is shifted by the builder on each delete.
                    builder.delete(adjustedEnd, adjustedEnd + 1);
                }

                // Remove the left marker
                builder.delete(adjustedStart, adjustedStart + 1);
            }

            // Remove any remaining markers
            if(builder.toString().contains("▶")){
                // Indices are re-read from the current text because it has changed. Deleting from
                // last to first keeps the lower indices valid.
                List<Integer> remainingLeftIndices = getMarkerPositions(builder.toString(), "▶");
                for (int i = remainingLeftIndices.size() - 1; i >= 0; i--) {
                    int index = remainingLeftIndices.get(i);
                    builder.delete(index, index + 1);
                }
            }
            // Remove any remaining markers
            if(builder.toString().contains("◀")){
                // Second cleanup pass for any surplus ◀ markers dropped from pairing above,
                // deleted last to first for the same reason.
                List<Integer> remainingLeftIndices = getMarkerPositions(builder.toString(), "◀");
                for (int i = remainingLeftIndices.size() - 1; i >= 0; i--) {
                    int index = remainingLeftIndices.get(i);
                    builder.delete(index, index + 1);
                }
            }
        }

        // Helper method to get all positions of a marker
        private List<Integer> getMarkerPositions(String text, String marker) {
            List<Integer> indices = new ArrayList<>();
            int index = text.indexOf(marker);
            while (index >= 0) {
                indices.add(index);
                index = text.indexOf(marker, index + 1);
            }
            return indices;
        }

        /**
         * 行的方式设置内容
         *
         * @param tvLine      布局
         * @param data        数据
         * @param chapterInt  页码
         */
        private void textLineSetO(LinearLayout tvLine, List<VersesDto> data, int chapterInt, int jumpChapter, int instruction, List<BibleReadEntity> bibleReadEntities, BibleUiTools bibleUiTools) {
            // Easy mode has its own verse-number and body sizes; the verse number size is later
            // applied in dip through AbsoluteSizeSpan.
            int verNumSzie = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
            int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            int lineSaveDis = PersonPre.getLineSpaceSave();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A single LayoutParams object carries the extra verse spacing as a top margin and is
            // shared by every child view built or refreshed below.
            layoutParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);

            // 已有视图时只刷新样式和内容
            if (tvLine.getChildCount() > data.size() - 2 && tvLine.findViewWithTag(getHighId(1, jumpChapter, instruction, PersonPre.getReadingBibleId())) != null) {
                // The tags are collected first: one verse tag per item, plus note and title tags
                // keyed by the item's list index i, not by its verse id.
                List<String> tags = new ArrayList<>();
                List<String> titleTag = new ArrayList<>();
                List<String> noteView = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    tags.add(getHighId(data.get(i).getId(), jumpChapter, instruction, PersonPre.getReadingBibleId()));
                    if (!TextUtils.isEmpty(data.get(i).getComment())) {
                        noteView.add(PersonPre.getReadingBibleId() + "#" + instruction + "#" + jumpChapter + "#" + (i) + "#comment");
                    }
                    if (!TextUtils.isEmpty(data.get(i).getTitle())) {
                        titleTag.add(PersonPre.getReadingBibleId() + "#" + instruction + "#" + jumpChapter + "#" + (i) + "#title");
                    }
                }
                for (int i = 0; i < tags.size(); i++) {
                    // With introductions hidden, an item whose cid is 0 empties the whole layout
                    // and ends the refresh, so the next call takes the rebuild path.
                    if (!PersonPre.getIntroVisible() && data.get(i).getCid() == 0) {
                        tvLine.removeAllViews();
                        return;
                    }
                    String tag = tags.get(i);
                    TextView child = tvLine.findViewWithTag(tag);
                    child.setGravity(Gravity.TOP);
                    child.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                    child.setLayoutParams(layoutParams);
                    child.setTextColor(getTextColor());
                    if (typeface != null) {
                        child.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        child.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    child.setTextSize(textSize);

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The fourth '&'-separated field of the verse tag is shown as the verse number
                    // text.
                    String verIdText = tag.split("&")[3];
                    String container = verseNumberPadding(tag.split("&")[3].length(), data.size()) + verIdText + " ";
                    SpannableString spannableStringByIds = new SpannableString(container);
                    spannableStringByIds.setSpan(new AbsoluteSizeSpan(verNumSzie, true), 0, spannableStringByIds.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小 true表示前面的字体大小单位为dip
                    // For cid 0 the whole number prefix is transparent, which leaves only its
                    // width. For other verses only the leading padding is transparent, so the
                    // digits stay visible and aligned.
                    if (data.get(i).getCid() == 0) {
                        spannableStringByIds.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0,
                                spannableStringByIds.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableStringByIds.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0,
                                verseNumberPadding(tag.split("&")[3].length(), data.size()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                    }
                    if (PersonPre.getIsVerseNumShow()) {
                        builder.append(spannableStringByIds);
                    }
                    BibleReadEntity bibleReadEntity = bibleReadEntities.get(i);
                    List<NewBibleTextEntity> main = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    bibleUiTools.setTextSize(textSize);
                    SpannableStringBuilder textBuilder = bibleUiTools.getTextBuiledrOnlyText(bibleReadEntity, main);
                    // A trailing space is added after the verse body before the selection colour
                    // is applied, so the colour span covers it too.
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(" ");
                    textBuilder.append(spannableString);
                    // A verse whose tag is in verseChoose is fully recoloured with the selection
                    // colour, which overrides the colours produced by BibleUiTools.
                    if (verseChoose.contains(tag)) {
                        textBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), 0, textBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    builder.append(textBuilder);
                    // This is a hanging indent: the first line starts at 0 and wrapped lines start
                    // at the width of a sample number. Chapters with more than 99 verses measure
                    // "666 ", others "66 ". For a 150-verse chapter, wrapped lines therefore line
                    // up under a three-digit number.
                    if (PersonPre.getIsVerseNumShow()) {
                        LeadingMarginSpan.Standard span7 = new LeadingMarginSpan.Standard(0,
                                (int) judgeTextView.getPaint().measureText(data.size() > 99 ? "666 " : "66 "));
                        builder.setSpan(span7, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    child.setText(builder);
                }
                // Note views use a text size 2 smaller than the body, and their visibility follows
                // the verse-title switch rather than a separate setting.
                for (String noteTag : noteView) {
                    TextView child = tvLine.findViewWithTag(noteTag);
                    child.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                    child.setTextSize(textSize - 2);
                    if (typeface != null) {
                        child.setTypeface(typeface);
                    } else {
                        child.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    child.setTextColor(getTextColor());
                    if (PersonPre.getShowVerseTitle()) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                }
                for (String noteTag : titleTag) {
                    TextView child = tvLine.findViewWithTag(noteTag);
                    child.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                    child.setTextColor(getTextColor());
                    if (typeface != null) {
                        child.setTypeface(typeface);
                    } else {
                        child.setTypeface(Typeface.DEFAULT);
                    }
                    // The fourth '#'-separated field of the title tag is the list index written at
                    // creation, which maps the view back to its entry in bibleReadEntities.
                    BibleReadEntity bibleReadEntity = bibleReadEntities.get(Integer.parseInt(noteTag.split("#")[3]));
                    List<NewBibleTextEntity> main = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    bibleUiTools.setTextSize(textSize);
                    Object tem = bibleUiTools.getTextBuiledrOnlyTitle(bibleReadEntity, main);
                    // setText replaces whatever the view already holds with the title text.
                    child.setText((CharSequence) tem);
                    child.setMovementMethod(LinkMovementMethod.getInstance());
                    if (PersonPre.getShowVerseTitle()) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                }
            } else {
                // Rebuild path: every row is created from scratch, so listeners and tags are
                // attached fresh.
                tvLine.removeAllViews();
                for (int i = 0; i < data.size(); i++) {
                    // Hitting a cid 0 item while introductions are hidden stops building further
                    // rows; rows added earlier in this loop stay in the layout.
                    if (!PersonPre.getIntroVisible() && data.get(i).getCid() == 0) {
                        return;
                    }
                    TextView textView = new TextView(HomeFragment.this.getContext());
                    textView.setTextColor(getTextColor());
                    if (typeface != null) {
                        textView.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        textView.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    textView.setIncludeFontPadding(true);
                    textView.setLayoutParams(layoutParams);
                    textView.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                    textView.setTextSize(textSize);
                    // The loop index is copied for the listener. Adding 1 turns the zero-based
                    // position into the one-based verse number passed to setDataBase.
                    int finalI = i;
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The long press is consumed even when press-to-search is off, so no
                            // other long-click handling runs on the verse view.
                            if (PersonPre.getPressToSearch()) {
                                clearChoose();
                                setDataBase(PersonPre.getReadingBibleId(), instruction, jumpChapter, finalI + 1, chapterInt);
                                onShowSearch();
                            }
                            return true;
                        }
                    });
                    // A heading view is made when the verse has a title or links. It is added
                    // before the note and verse views, so it appears above them.
                    if (!TextUtils.isEmpty(data.get(i).getTitle()) || !TextUtils.isEmpty(data.get(i).getLinks())) {
                        TextView title = new TextView(HomeFragment.this.getContext());
                        if (typeface != null) {
                            title.setTypeface(typeface);
                        } else {
                            title.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        }
                        title.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                        title.setTextColor(getTextColor());
                        BibleReadEntity bibleReadEntity = bibleReadEntities.get(i);
                        List<NewBibleTextEntity> main = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                        bibleUiTools.setTextSize(textSize);
                        Object tem = bibleUiTools.getTextBuiledrOnlyTitle(bibleReadEntity, main);

                        title.setText((CharSequence) tem);

                        //设置可点击文本时才可以响应点击事件
                        title.setMovementMethod(LinkMovementMethod.getInstance());
                        title.setLayoutParams(layoutParams);
                        // The tag format is readingBibleId#instruction#jumpChapter#index#title,
                        // the same string the refresh path rebuilds to find this view.
                        title.setTag(PersonPre.getReadingBibleId() + "#" + instruction + "#" + jumpChapter + "#" + (i) + "#title");
                        if (PersonPre.getShowVerseTitle()) {
                            title.setVisibility(View.VISIBLE);
                        } else {
                            title.setVisibility(View.GONE);
                        }
                        tvLine.addView(title);
                    }
                    if (!TextUtils.isEmpty(data.get(i).getComment())) {
                        TextView noteTV = new TextView(HomeFragment.this.getContext());
                        noteTV.setTextColor(getTextColor());
                        noteTV.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                        if (typeface != null) {
                            noteTV.setTypeface(typeface);
                        } else {
                            noteTV.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        }
                        noteTV.setLayoutParams(layoutParams);
                        noteTV.setTextSize(textSize - 2);
                        // The note tag uses the same '#' format with a comment suffix, which is
                        // how the refresh path finds note views to restyle.
                        noteTV.setTag(PersonPre.getReadingBibleId() + "#" + instruction + "#" + jumpChapter + "#" + (i) + "#comment");
                        if (PersonPre.getShowVerseTitle()) {
                            noteTV.setVisibility(View.VISIBLE);
                        } else {
                            noteTV.setVisibility(View.GONE);
                        }
                        tvLine.addView(noteTV);
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    String tag = data.get(i).getId() + "";
                    // Here the number comes first, then the padding from verseNumberPadding, then a space.
                    // The span at the next step hides only the padding. For id 7 the visible "7"
                    // covers offset 0 to 1, and the transparent span runs from 1 to 1 plus the
                    // padding length.
                    SpannableString spannableStringByIds = new SpannableString(tag + verseNumberPadding((data.get(i).getId() + "").length(), data.size()) + " ");
                    spannableStringByIds.setSpan(new AbsoluteSizeSpan(verNumSzie, true), 0, spannableStringByIds.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小 true表示前面的字体大小单位为dip
                    spannableStringByIds.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), (data.get(i).getId() + "").length(),
                            verseNumberPadding((data.get(i).getId() + "").length(), data.size()).length() + (data.get(i).getId() + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                    if (PersonPre.getIsVerseNumShow()) {
                        builder.append(spannableStringByIds);
                    }
                    BibleReadEntity bibleReadEntity = bibleReadEntities.get(i);
                    List<NewBibleTextEntity> main = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    bibleUiTools.setTextSize(textSize);
                    // The rebuild path uses the full text builder with fixed flags, while the
                    // refresh path uses getTextBuiledrOnlyText, so the two paths can render
                    // different text for the same verse.
                    Object tem = bibleUiTools.getTextBuiledr(bibleReadEntity, main, false, false, true, false);
                    builder.append((CharSequence) tem);

                    if (PersonPre.getIsVerseNumShow()) {
                        LeadingMarginSpan.Standard span7 = new LeadingMarginSpan.Standard(0,
                                (int) judgeTextView.getPaint().measureText(data.size() > 99 ? "666 " : "66 "));
                        builder.setSpan(span7, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(builder);
                    // This tag is what the refresh path and the verseChoose check look up, so it
                    // must stay in step with getHighId's arguments there.
                    textView.setTag(getHighId(data.get(i).getId(), jumpChapter, instruction, PersonPre.getReadingBibleId()));
                    // A verse whose tag is already present is not added again, so two items with
                    // the same id produce a single row.
                    if (tvLine.findViewWithTag(getHighId(data.get(i).getId(), jumpChapter, instruction, PersonPre.getReadingBibleId())) == null) {
                        tvLine.addView(textView);
                    }
                    // LinkMovementMethod is what makes clickable spans in the verse text respond
                    // to taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());//设置可点击文本时才可以响应点击事件
                }
            }
        }

        /**
         * The row count comes from the size field alone.
         */
        @Override
        public int getItemCount() {
            return size;
        }

        public int getSize() {
            return size;
        }

        /**
         * Holds one chapter page: the video player, the chapter image and title, spacer views and
         * the LinearLayouts that textLineSetO fills.
         */
        public class VerViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.book_video)
            SuperPlayerView bookVideo;
            @ViewInject(R.id.bible_all_data)
            FrameLayout bibleAllData;
            @ViewInject(R.id.bible_chapter_text)
            TextView bibleChapterText;
            @ViewInject(R.id.back_img)
            ImageView backImg;
            @ViewInject(R.id.chapter_img)
            ImageView chapterImg;
            @ViewInject(R.id.chapter_title)
            TextView chapterTitle;
            @ViewInject(R.id.chapter_img_container)
            RelativeLayout chapterImgContainer;
            @ViewInject(R.id.no_intro_other)
            View noIntroOther;
            @ViewInject(R.id.no_intro_top)
            View noIntroTop;
            @ViewInject(R.id.last_bottom)
            View lastBottom;
            @ViewInject(R.id.text_ver_line)
            LinearLayout textVerLine;
            @ViewInject(R.id.text_ver_book)
            LinearLayout text_ver_book;
            @ViewInject(R.id.layout_body)
            PercentLinearLayout layout_body;

            public VerViewHolder(View itemView) {
                super(itemView);
                // xUtils fills every @ViewInject field from itemView, so the fields are non-null
                // only after this call.
                x.view().inject(this, itemView);
            }

        }

    }

    /**
     * Chapter "0" is shown as the introduction label, and any other value is shown unchanged.
     */
    private String getCName(String chapterId) {
        return chapterId.equals("0") ? getString(R.string.introduce) : chapterId;
    }

    /**
     * The player callbacks below have empty bodies, so these player events cause no action in this
     * fragment.
     */
    @Override
    public void onStartFloatWindowPlay() {

    }

    @Override
    public void onClickFloatCloseBtn() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onPicInPic() {

    }

    public void listenNow(int churchId, int columnId) {

    }

    @Override
    public void helpVideoDiscuss() {

    }

    @Override
    public void helpVideoShare() {

    }

    @Override
    public void helpVideoBottomSpeedClick() {

    }
}
