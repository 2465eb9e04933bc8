/*
 * Hosts a full-screen, page-by-page Bible reader in which each ViewPager page is an
 * NReadModeFragment for one "bid&cid" chapter entry of chapterArrays. Page changes update the
 * chapter title, the stored read position and the counts shown in a bottom popup (notes, ideas,
 * check-ins). The activity also drives an intro video player, a chapter-picture viewer, a
 * pull-down-to-exit header and a draggable bottom panel that shows either linked Bible passages or
 * a dictionary/web lookup. The panel state is shared through isDragLayoutClick, tv_drag_title and
 * detailFragment, and catalog results return through onActivityResult. onCreate must run initData
 * and initPop before the popup views are used, and onDestroy writes the "bibleId%position" record
 * that the next onCreate reads back.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.activity.PhotoShowActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.activity.SearchPageActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.fragment.ReadModeFragment;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.MyCardActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.biblevip.view.DragFloatActionButton;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.view.ReadModePopupWindows;
import com.calmenia.biblevip.view.SmartRefreshLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;

/**
 * A single onClick routes most of the activity's own buttons by view id. The panel, popup and
 * video widgets get their own anonymous listeners.
 */
public class NReadModeActivity extends BaseBibleActivity implements View.OnClickListener {
    /**
     * These are static, so every instance of this activity shares them. onCreate resets both to 0
     * each time the screen opens.
     */
    public static float layoutX;
    public static float layoutY;
    /**
     * This is a pull-down container. Its refresh callback closes the activity instead of loading
     * data (see initCloser).
     */
    SmartRefreshLayout outCloser;
    ViewPager readPager;
    /**
     * Each entry has the form "bookId&chapterId", and a page index is the index into this list.
     * Every consumer splits an entry on "&" to get the book and chapter for that page.
     */
    List<String> chapterArrays;
    TextView pageChapter;
    ImageView readingPic;

    private BibleReadDao bibleReadDao;
    SuperPlayerView introVideo;
    FrameLayout videoContainer;
    TextView readLastRecord;
    /**
     * This is set by initNote from the current chapter's note count. The popup's note entry shows
     * a tip instead of opening the note list while this is false.
     */
    private boolean noteCanOpen = true;
    private ReadModePopupWindows maxPopupWindows;
    private PopupWindows popupWindows;
    private ImageView chapterImg;
    private TextView noteNum;
    private TextView ideaNum;
    private TextView dateNum;
    /**
     * The field starts at 0, which is not ORIENTATION_LANDSCAPE. Until the first configuration
     * change, initVideoLayout therefore takes the portrait sizing branch.
     */
    private int ori;
    /**
     * These hold the ACTION_DOWN coordinates. onTouchEvent compares them with the ACTION_UP point
     * to tell a tap from a drag.
     */
    float x;
    float x1;
    float y;

    FrameLayout searchViewShow;
    TextView searchText;
    private HighLightDao highLightDao;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new orientation is stored before initVideoLayout runs, because that method picks the
        // landscape or portrait video size from ori.
        ori = newConfig.orientation;
        initVideoLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_mode);
        setSwipeBackEnable(false);
        openTime = System.currentTimeMillis();
        FirebaseUtils firebaseUtils = new FirebaseUtils(this);
        // Opening the reader is logged as an analytics event.
        firebaseUtils.doLogEvent("page_home_readmode");
        layoutX = 0f;
        layoutY = 0f;
        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();
        outCloser = findViewById(R.id.out_closer);
        readPager = findViewById(R.id.read_pager);
        pageChapter = findViewById(R.id.page_chapter);
        readingPic = findViewById(R.id.reading_pic);
        introVideo = findViewById(R.id.intro_video);
        videoContainer = findViewById(R.id.video_container);
        readLastRecord = findViewById(R.id.read_last_record);
        searchViewShow = findViewById(R.id.search_view_show);
        searchText = findViewById(R.id.search_text);
        readMoreData = findViewById(R.id.read_more_data);
        searchType = findViewById(R.id.search_type);
        findViewById(R.id.quit_read_mode).setOnClickListener(this);
        pageChapter.setOnClickListener(this);
        readingPic.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        readLastRecord.setOnClickListener(this);
        findViewById(R.id.search_bai).setOnClickListener(this);
        findViewById(R.id.search_dictionary).setOnClickListener(this);
        findViewById(R.id.close_pop).setOnClickListener(this);
        searchViewShow.setOnClickListener(this);
        readMoreData.setOnClickListener(this);
        searchType.setOnClickListener(this);


        cardButton = findViewById(R.id.card_button);
        // Check-in is handled by the page currently on screen. Before nowFragment is first
        // assigned (by the page listener or the 1-second delayed task), a tap does nothing.
        cardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowFragment != null) {
                    nowFragment.doCardButtonClick();
                }
            }
        });
        // The popup-opening icon has a dark and a light variant chosen from the stored dark-mode
        // flag.
        readMoreData.setImageResource(PersonPre.getDark() ? R.drawable.home_open_dark : R.drawable.home_open_light);
        // The last-exit record has the form "bibleId%position". The "last read to" banner appears
        // only when that record differs from the current bible and position and names the same
        // bible. For example, with a stored "X%120" and a current "X%130", position 120 is looked
        // up and its book and chapter are shown. With a stored "Y%120" the banner stays hidden.
        if (!TextUtils.isEmpty(PersonPre.getLastReadModeRecord())) {
            String lastRecord = PersonPre.getReadingBibleId() + "%" + PersonPre.getReadRecord();
            if (!PersonPre.getLastReadModeRecord().equals(lastRecord)) {
                if (PersonPre.getReadingBibleId().equals(PersonPre.getLastReadModeRecord().split("%")[0])) {
                    readLastRecord.setVisibility(View.VISIBLE);
                    VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(PersonPre.getLastReadModeRecord().split("%")[1]));
                    readLastRecord.setText(String.format("%s %s %s", getString(R.string.last_read_to), versesDto.getBn(), getCName(versesDto.getCid())));
                }
            }
        }
        // initData builds the pager and jumps to the saved chapter before it registers the page
        // listener, so that first jump does not call initNote. initPop then creates noteNum and
        // dateNum, which the visibility checks just below depend on.
        initData();
        initPop();
        initCloser();
        if (!PersonPre.getDark()) {
            readPager.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        if (!PersonPre.getHomeNoteShow()) {
            noteNum.setVisibility(View.GONE);
        }
        // The check-in count is hidden when card mode is off or no user id is stored, since
        // check-ins are tied to the user id.
        if (!PersonPre.getCardMode() || TextUtils.isEmpty(PersonPre.getUserID())) {
            dateNum.setVisibility(View.GONE);
        }
        if (PersonPre.isReadEasyMode()) {
            readMoreData.setVisibility(View.GONE);
        }


        // All panel views must be looked up before initDragLayout runs, because it attaches
        // listeners to them.
        dragLayout = findViewById(R.id.dragLayout);
        content = findViewById(R.id.content);
        handle = findViewById(R.id.handle);
        tv_drag_title = findViewById(R.id.tv_drag_title);
        tv_drag_close = findViewById(R.id.tv_drag_close);
        tv_drag_show_all = findViewById(R.id.tv_drag_show_all);
        layout_drag_body = findViewById(R.id.layout_drag_body);
        layout_fragment = findViewById(R.id.layout_fragment);
        img_drag_back = findViewById(R.id.img_drag_back);
        initDragLayout();
    }

    /**
     * Wires the bottom drag panel: its sizing callbacks, its close and "show all" buttons, the
     * DictionaryFragment placed inside it, and the back arrow that steps back through web or
     * dictionary history.
     */
    private void initDragLayout() {
        layout_body_bg = findViewById(R.id.layout_body_bg);
        // The panel is hidden 100 ms after creation rather than at once, so it stays visible
        // through the first moments after setContentView.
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
            public void initLayout(int layoutHeight) {
                // The body fills the layout height minus 30dp for the handle row. With a 2000 px
                // layout and 30dp = 90 px, the body is 1910 px high, and then the panel animates
                // open.
                int h = layoutHeight - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onDrag(int top) {
                // The body height follows the drag so that it always reaches from the panel top to
                // the bottom. With a 2000 px parent, 90 px for 30dp and top = 500, the body
                // becomes 1410 px.
                int ph = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = ph - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + ph + ",top:" + top);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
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
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the Bible list is showing, this button expands the list and hides itself.
                // In dictionary mode, the title and button labels swap between the dictionary name
                // and the search-engine name, and the fragment switches between the web page and
                // the dictionary result.
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    if (detailFragment.isShowWeb()) {
                        String text = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(text);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();
                    } else {
                        String title = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(title);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }
                }
            }
        });
        // A single DictionaryFragment instance lives in layout_fragment for the whole activity.
        // Every lookup clears it with removeAll and reuses it.
        detailFragment = new DictionaryFragment();
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int t) {
                // For code 2 the fragment asks for the whole panel to close and be cleared. For
                // code 1 the back arrow is shown, and for any other code it is hidden.
                if (t == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (t == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWebBack(boolean canBack) {
                if (canBack) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragment, detailFragment);
        transaction.commit();
        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps inside the short guard window are ignored, so one tap does not
                // step back twice.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                if (detailFragment.isShowWeb()) {
                    detailFragment.onWebViewBack();
                } else {
                    detailFragment.showPrevious();
                }
            }
        });
        // The panel body gets the same background color as the reading pages.
        ColorDrawable g2 = new ColorDrawable(PersonPre.getBibleBackColor());
        int s = 20;
        g2.setBounds(new Rect(s, s, s, s));
        layout_body_bg.setBackground(g2);
    }

    /**
     * This only acts while the panel is visible. It plays the close animation, hides the panel and
     * empties the dictionary fragment, so the next lookup starts from a blank state.
     */
    private void onDragClose() {
        if (dragLayout.getVisibility() == View.VISIBLE) {
            dragLayout.animateClose();
            dragLayout.setVisibility(View.GONE);
            detailFragment.removeAll();
        }
    }

    /**
     * 点击的字典的选项
     *
     * @param myLink
     */
    public void onLinWordsClick(final UnderlineEntity myLink) {
        // The previous lookup is cleared first. The title click handler is then replaced, because
        // the same title view opens the Bible catalog when the panel shows passages.
        detailFragment.removeAll();
        // The title shows either the search-engine name or the dictionary name. Tapping it opens
        // the matching settings screen and then closes and clears the panel.
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.start(mContext);
                } else {
                    ResourceManageActivity.start(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });

        // The chosen dictionary is expected as "<dictionary id>.db" inside the download folder.
        // With no dictionary id stored, this path is only built and is never checked.
        File downDictionaryT = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        // There are three cases: a dictionary is chosen and its file exists, so the panel opens;
        // it is chosen but the file is missing, so the choice is cleared and the resource screen
        // is offered; or none is chosen, so the resource screen is offered.
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!downDictionaryT.exists()) {
                DialogHelper.showEasyDialog(mContext, this.getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.start(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                tv_drag_show_all.setText(PersonPre.getSearchEngine());
                String dictionaryName = "";
                try {
                    // If the lookup throws, for example because no record matches the id, the
                    // title stays empty and the lookup still proceeds.
                    dictionaryName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_drag_title.setText(dictionaryName);
                content.setVisibility(View.GONE);
                layout_fragment.setVisibility(View.VISIBLE);
                // The fragment receives the underline body text as the search term. The Bible list
                // is hidden so that only the fragment is visible.
                detailFragment.setSerMessage(myLink.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, this.getString(R.string.download_and_use_a_dictionary_first)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ResourceManageActivity.start(mContext, false, 2);
                        }
                    });
        }
    }

    private void initCloser() {
        // These header texts are static fields of ClassicsHeader, so they also apply to any
        // ClassicsHeader created later in the process, not only to this screen.
        ClassicsHeader.REFRESH_HEADER_PULLING = this.getString(R.string.quit_read_for_pull);//"下拉退出阅读模式";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = this.getString(R.string.quit_read);//"退出阅读模式";
        ClassicsHeader.REFRESH_HEADER_RELEASE = this.getString(R.string.quit_read);//"退出阅读模式";
        // With a drag rate of 0.4, a 200-unit finger pull shows 80 units, which equals header
        // height × trigger rate (80 × 1) and fires the exit. The shown pull stops at 2.5 × 80 =
        // 200 units.
        outCloser.setDragRate(0.4f);//显示下拉高度/手指真实下拉高度=阻尼效果
        outCloser.setHeaderHeight(80);//Header标准高度（显示下拉高度>=标准高度 触发刷新）
        outCloser.setHeaderMaxDragRate(2.5f);//最大显示下拉高度/Header标准高度
        outCloser.setHeaderTriggerRate(1);//触发刷新距离 与 HeaderHeight 的比率
        // The header is text only: no arrow, no last-refresh time and no progress drawable.
        outCloser.setRefreshHeader(new ClassicsHeader(this).setDrawableArrowSize(0).setEnableLastTime(false).setProgressDrawable(null));
        outCloser.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.doLogEvent("event_home_readmode_down");
                finish();
            }
        });
    }

    public void setButtonVisible(boolean isVisible) {
    }

    private void initNote(VersesDto versesDto) {
        // Chapter id 0 is the book introduction page. There the picture button means "intro
        // video", and on other chapters it means "chapter picture". The selected state records
        // which mode applies for the click handler.
        if (versesDto.getCid() == 0) {
            if (PersonPre.getIntroVideoShow()) {
                // Exclusion keys have the form "bookId-chapterId", so the introduction of book 1
                // is "1-0". A listed key hides the button for that page.
                if (videoNoList.contains(versesDto.getBid() + "-" + versesDto.getCid())) {
                    readingPic.setVisibility(View.GONE);
                } else {
                    readingPic.setVisibility(View.VISIBLE);
                }
            } else {
                readingPic.setVisibility(View.GONE);
            }
            readingPic.setSelected(false);
        } else {
            if (PersonPre.getChapterImgShow()) {
                if (imageNoList.contains(versesDto.getBid() + "-" + versesDto.getCid())) {
                    readingPic.setVisibility(View.GONE);
                } else {
                    readingPic.setVisibility(View.VISIBLE);
                }
            } else {
                readingPic.setVisibility(View.GONE);
            }
            readingPic.setSelected(true);
        }
        // The note count depends on the reading bible, the book, the chapter and the user id, so
        // the same chapter can show different counts per bible or account.
        int chapterNum = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), versesDto.getBid(), versesDto.getCid(), PersonPre.getUserID());
        if (chapterNum == 0) {
            noteCanOpen = false;
        } else {
            noteCanOpen = true;
        }
        // A count of 0 shows only the label. Otherwise the count is appended, so 5 notes show as
        // label(5) and 150 notes as label(99+).
        noteNum.setText(chapterNum == 0 ? this.getString(R.string.note) : String.format("%s(%s)", this.getString(R.string.note), changeNum(chapterNum)));
        // The check-in count is computed locally from the stored card list, not requested from the
        // server.
        int cardNum = cardNum(versesDto.getCid(), versesDto.getBid());
        dateNum.setText(cardNum == 0 ? this.getString(R.string.draw_card) : String.format("%s(%s)", this.getString(R.string.draw_card), changeNum(cardNum)));
    }

    private String changeNum(int num) {
        // Counts above 99 are capped for display, so 100 becomes "99+" and 99 stays "99".
        if (num > 99) {
            return "99+";
        } else {
            return String.valueOf(num);
        }
    }

    private int cardNum(int cid, int bid) {
        int count = 0;
        // Stored cards have the form "bid%cid%dayTime", so book 1 chapter 2 matches the prefix
        // "1%2%". The trailing "%" keeps chapter 20 ("1%20%...") out of the count.
        for (String bookCard : PersonalPre.getBibleCardList()) {
            if (bookCard.startsWith(bid + "%" + cid + "%")) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps are routed here by getCustomMovement as well as by the activity itself, so page
        // turning also works when the touch starts on the text.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int deviceWidth = dm.widthPixels;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                x1 = event.getX();
                Logger.d("test", "activity按下");
                break;

            case MotionEvent.ACTION_UP:
                Logger.d("test", "activity抬起");
                float x2 = event.getX();
                float y2 = event.getY();
                // This is the straight-line distance between the press and release points.
                // Anything under 5 px counts as a tap and not a drag.
                float distance = PointF.length(x2 - x, y2 - y);
                // 判断是否为单击操作
                if (distance < 5) { //触摸距离小于5限定为单击
                    int reverse = 1;
                    // 1 means the left half and 2 the right half. On a 1080 px wide screen, x =
                    // 300 gives 1 and x = 700 gives 2.
                    int location = x < deviceWidth / 2 ? reverse : 2;
                    // A long press that selected text must not also turn the page, so the shared
                    // CustomMethod's long-click flag suppresses the tap.
                    if (!CustomMethod.getInstance().isLongClick()) {
                        Logger.d("test", "activity翻页");
                        NReadModeFragment nowFragment = adapter.getReadFragment(readPager.getCurrentItem());
                        if (nowFragment != null) {
                            nowFragment.onViewLeftOrRightClick(location);
                        }
                    }
                }
                break;

            default:
                break;
        }

        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false;
    }

    private void initData() {
        // The help dialog appears until the user picks the first button, which stores the flag.
        // The second button only closes the dialog, so the dialog comes back next time.
        if (PersonPre.isFirstReadMode()) {
            DialogHelper.showTitleDialog(this, this.getString(R.string.use_help), this.getString(R.string.read_mode_helper),
                    this.getString(R.string.do_not_warn),
                    this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PersonPre.saveFirstReadMode(false);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        BibleV2TextDBTools tools = new BibleV2TextDBTools(this, PersonPre.getReadingBibleId());
        // The chapter list comes from the currently selected bible's text database. The
        // intro-visibility preference is passed through, so it decides which entries the pager
        // gets.
        chapterArrays = tools.getChapterList(PersonPre.getIntroVisible());
        adapter = new TextPageAdapter(getSupportFragmentManager());
        readPager.setAdapter(adapter);
        // Two pages on each side are kept alive, so the neighbours that onPageSelected notifies
        // usually already exist in the adapter's map.
        readPager.setOffscreenPageLimit(2);
        // The saved read record is a position index. It is turned back into a book and chapter so
        // the pager can find the matching "bid&cid" entry.
        VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
        scrollPagerBookChapter(versesDto.getBid(), versesDto.getCid());
        readPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This runs on every scroll frame: the page before the visible one is told to end,
                // so work started on a page stops as soon as it moves out.
                if (position > 0) {
                    NReadModeFragment nowFragment = adapter.getReadFragment(position - 1);
                    if (nowFragment != null) {
                        nowFragment.onPostEnd();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The order of steps is: end the previous page, start the next one, clear the
                // selection on the new page, then refresh the title, the stored read position and
                // the popup counts for the new chapter. Hiding the "last read to" banner on any
                // page change means it is offered only until the user moves.
                nowPosition = position;
                if (position > 0) {
                    NReadModeFragment nowFragment = adapter.getReadFragment(position - 1);
                    if (nowFragment != null) {
                        nowFragment.onPostEnd();
                    }
                }
                if (position < adapter.getCount() - 1) {
                    NReadModeFragment nowFragment = adapter.getReadFragment(position + 1);
                    if (nowFragment != null) {
                        nowFragment.onPostStart();
                    }
                }
                nowFragment = adapter.getReadFragment(position);
                if (nowFragment != null) {
                    nowFragment.clearChoose();
                }
                readLastRecord.setVisibility(View.GONE);
                String s = chapterArrays.get(position);
                VersesDto versesDto1 = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), s.split("&")[0], s.split("&")[1]);
                pageChapter.setText(String.format("%s %s", versesDto1.getBn(), getCName(versesDto1.getCid())));
                // The stored read record holds the position index of the new chapter. This value,
                // prefixed by the bible id, is what onDestroy saves as the last-exit record.
                PersonPre.saveReadRecord(bibleReadDao.getPosition(PersonPre.getReadingBibleId(), s.split("&")[0], s.split("&")[1]));
                initNote(versesDto1);
                saveRecord(PersonPre.getReadingBibleId(), versesDto1.getBid(), versesDto1.getCid());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // One second after setup, the fragment at nowPosition gets its selection cleared. Before
        // then the adapter may not have created it, and getReadFragment returns null in that case.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nowFragment = adapter.getReadFragment(nowPosition);
                if (nowFragment != null) {
                    nowFragment.clearChoose();
                }
            }
        }, 1000);

        // The player is set up once with its speed control shown, its top bar hidden and a "more
        // videos" label. onClick on the picture button loads a model into it.
        introVideo.showSeepView(true);
        introVideo.showTopView(false);
        introVideo.upMoreViewText(this.getString(R.string.more_video));
        introVideo.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {

            @Override
            public void onStartFullScreenPlay() {
                // The full-screen resize is delayed 200 ms so that it runs after the player has
                // finished its own switch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initVideoF();
                    }
                }, 200);
            }

            @Override
            public void onStopFullScreenPlay() {
                // After 200 ms, the window is set to show the status bar while keeping the
                // navigation bar hidden, because fullscreen = true skips FLAG_FULLSCREEN. The
                // inline size is restored at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFullscreen(true, false);
                    }
                }, 200);
                initVideoLayout();
            }

            @Override
            public void onClickFloatCloseBtn() {

            }

            @Override
            public void onClickSmallReturnBtn() {

            }

            @Override
            public void onStartFloatWindowPlay() {

            }

            @Override
            public void onShareToTv() {
                // The URL of the video now in the player is handed to a Flutter page.
                doShareToTv(introVideo.getmCurrentSuperPlayerModel().url);
            }

            @Override
            public void onPicInPic() {

            }

            @Override
            public void onMoreVideo() {
                // moreName and moreId were set when this book's video was started, so the series
                // screen opens for the same book.
                SeriesDetailActivity.start(mContext, moreName, moreId, "", 0);
            }

            @Override
            public void onPlaying() {

            }

            @Override
            public void onPlayEnd() {

            }

            @Override
            public void onError(int i) {

            }

            @Override
            public void helpVideoBottomSpeedClick() {

            }

            @Override
            public void helpVideoDiscuss() {

            }

            @Override
            public void helpVideoShare() {

            }
        });
    }

    /**
     * Chapter 0 is labelled with the localized "introduction" string, and any other chapter with
     * its number.
     */
    private String getCName(int cid) {
        if (cid == 0) {
            return this.getString(R.string.introduce);
        } else {
            return String.valueOf(cid);
        }
    }

    /**
     * This is used only while the player is full screen: the player fills its parent in both
     * directions.
     */
    private void initVideoF() {
        ViewGroup.LayoutParams layoutParams = introVideo.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            introVideo.setLayoutParams(layoutParams);
        }
    }

    private void initVideoH() {
        try {
            WindowManager windowManager = getWindow().getWindowManager();
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            // In landscape the player is half the shorter screen side wide, at 16:9. With a
            // shorter side of 1080, the width is 540 and the height is 540 × 9 / 16 = 303 in
            // integer arithmetic.
            int minoSide = Math.min(point.x, point.y);
            int width = minoSide / 2;
            int height = width * 9 / 16;
            ViewGroup.LayoutParams layoutParams = introVideo.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = height;
                layoutParams.width = width;
                introVideo.setLayoutParams(layoutParams);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void initVideoS() {
        try {
            WindowManager windowManager = getWindow().getWindowManager();
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            int fullWidth = point.x;
            int fullHeight = point.y;
            ViewGroup.LayoutParams layoutParams = introVideo.getLayoutParams();
            if (layoutParams != null) {
                // In portrait the player spans the shorter screen side at 16:9. A shorter side of
                // 1080 gives 1080 × 9 / 16 = 607 in integer arithmetic.
                layoutParams.height = Math.min(fullWidth, fullHeight) * 9 / 16;
                layoutParams.width = Math.min(fullWidth, fullHeight);
                introVideo.setLayoutParams(layoutParams);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setFullscreen(boolean fullscreen, boolean onlyImmersive) {
        int mUIFlag;
        // In light mode LIGHT_STATUS_BAR is added so that status-bar icons are drawn dark. In dark
        // mode it is left out and the icons stay light.
        if (PersonPre.getDark()) {
            mUIFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            mUIFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // fullscreen = false adds FLAG_FULLSCREEN, which hides the status bar. fullscreen = true
        // leaves the status bar visible.
        if (!fullscreen) {
            mUIFlag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!onlyImmersive) { // 导航栏 is hidden
            mUIFlag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(mUIFlag);
        // Both system bars are painted with color 0, which is fully transparent, so the layout
        // drawn under them shows through.
        setNavigationStatusColor(0);
    }

    public void setNavigationStatusColor(final int color) {
        // The window must draw the system bar backgrounds itself, or the two color calls below
        // have no visible effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(color);
        getWindow().setStatusBarColor(color);
    }

    private void doShareToTv(String url) {
        // The Flutter route receives a localized title and the video URL in its argument map.
        Map<String, Object> map = new HashMap<>();
        map.put("title", this.getString(R.string.share_to_tv));
        map.put("url", url);
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                .pageName("shareToTvPage")
                .arguments(map)
                .build();
        FlutterBoost.instance().open(options);
    }

    int windonHeight;




    /**
     * The video size is chosen from the last orientation seen in onConfigurationChanged.
     * windonHeight takes the screen dimension that matches that branch.
     */
    private void initVideoLayout() {
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            initVideoH();
            windonHeight = DensityUtil.getScreenWidth();
        } else {
            initVideoS();
            windonHeight = DensityUtil.getScreenHeight();
        }
    }

    /**
     * Keys have the form "key_bid_cid" and values give the number of extra pictures for that
     * chapter. It is filled from a JSON map stored in preferences.
     */
    private Map<String, Integer> imageInfoMap = new HashMap<>();
    private List<String> imageNoList;
    private List<String> videoNoList;
    private List<VideoInfoDto> videoInfoList;

    /**
     * 初始化pop
     */
    private void initPop() {
        // An empty stored string leaves the map empty, and showPhoto then offers only the main
        // picture.
        if (!TextUtils.isEmpty(PersonPre.getImageInfo())) {
            Type type = new TypeToken<Map<String, Integer>>() {
            }.getType();
            imageInfoMap.putAll(gson.fromJson(PersonPre.getImageInfo(), type));
        }
        imageNoList = new ArrayList<>();
        videoNoList = new ArrayList<>();
        videoInfoList = new ArrayList<>();
        // The three lists are parsed in order inside one try. If one stored value is missing or
        // invalid, the exception is printed and that list and all later ones stay empty.
        try {
            imageNoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopImageNoList(), String[].class)));
            videoNoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopVideoNoList(), String[].class)));
            videoInfoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getVideoInfo(), VideoInfoDto[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        maxPopupWindows = new ReadModePopupWindows(this);
        View chapterPop = maxPopupWindows.initPopupWindow(R.layout.pop_read_mode_pic);
        chapterImg = chapterPop.findViewById(R.id.chapter_img);
        maxPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toMax();
            }
        });
        popupWindows = new PopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.pop_read_mode);
        // The skin is injected into the inflated popup view so its colors follow the current
        // theme.
        SkinManager.getInstance().injectSkin(view);
        noteNum = view.findViewById(R.id.note_num);
        ideaNum = view.findViewById(R.id.idea_num);
        dateNum = view.findViewById(R.id.date_num);
        view.findViewById(R.id.check_all_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chapter is sent as "position%-1" in a one-item list, built from the current
                // page's position index.
                ArrayList<String> sbId = new ArrayList<>();
                String s = chapterArrays.get(readPager.getCurrentItem());
                int i = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), s.split("&")[0], s.split("&")[1]);
                sbId.add(i + "%" + -1);
                SearchPageActivity.start(mContext, PersonPre.getReadingBibleId(), sbId);
                popupWindows.dismiss();
            }
        });
        noteNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noteCanOpen reflects the count computed by the last initNote call, so the tip
                // appears when that count was 0.
                if (!noteCanOpen) {
                    showTipsText(getString(R.string.this_chapter_has_no_note));
                    return;
                }
                String s = chapterArrays.get(readPager.getCurrentItem());
                VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), s.split("&")[0], s.split("&")[1]);
                MyNoteActivity.start(mContext, versesDto.getBid(), versesDto.getCid(), versesDto.getBn());
                popupWindows.dismiss();
            }
        });
        ideaNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = chapterArrays.get(readPager.getCurrentItem());
                VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), s.split("&")[0], s.split("&")[1]);
                IdeaListActivity.start(mContext, versesDto.getBid(), versesDto.getCid());
                popupWindows.dismiss();
            }
        });
        ideaNum.setText(this.getString(R.string.idea));
        dateNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityClass(MyCardActivity.class);
                popupWindows.dismiss();
            }
        });
        view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
    }

    private void toMax() {

    }

    int nowPosition;
    long openTime;
    NReadModeFragment nowFragment;

    @Override
    public void onClick(View view) {
        // A second tap within the guard window is ignored for every button routed through here.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.search_type) {
            SearchEngineActivity.start(this);
        } else if (id == R.id.read_more_data) {
            // With an empty chapter list there is no current page to read, so indexing the list is
            // skipped.
            if (chapterArrays.isEmpty()) {
                return;
            }
            String s = chapterArrays.get(readPager.getCurrentItem());
            VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), s.split("&")[0], s.split("&")[1]);
            initNote(versesDto);
            // The note and card counts are refreshed synchronously. The idea count comes from the
            // server and updates the label when the response arrives.
            getIdeaNum(versesDto.getBid(), versesDto.getCid());
            popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.search_view_show) {

        } else if (id == R.id.quit_read_mode) {
            finish();
        } else if (id == R.id.read_last_record) {
            // The last-exit record has the form "bibleId%position". The position after "%" is
            // turned back into a book and chapter, and the pager jumps to the matching page.
            VersesDto lastDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(PersonPre.getLastReadModeRecord().split("%")[1]));
            scrollPagerBookChapter(lastDto.getBid(), lastDto.getCid());
            readLastRecord.setVisibility(View.GONE);
        } else if (id == R.id.page_chapter) {
            HomeCatalogClassicActivity.start(this, PersonPre.getReadingBibleId(), false, 3);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.doLogEvent("page_home_readmode_catalog");
        } else if (id == R.id.reading_pic) {
            if (chapterArrays.isEmpty()) {
                return;
            }
            String s = chapterArrays.get(readPager.getCurrentItem());
            VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), s.split("&")[0], s.split("&")[1]);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.doLogEvent("event_home_readmode_vimg");
            // The selected state was set by initNote: selected means a picture chapter and
            // unselected means an introduction page with a video.
            if (readingPic.isSelected()) {
                if (imageNoList.contains(versesDto.getBid() + "-" + versesDto.getCid())) {
                    showTipsText(this.getString(R.string.chapter_has_no_img));
                } else {
                    showPhoto(versesDto.getBid(), versesDto.getCid());
                    introVideo.setVisibility(View.GONE);
                    chapterImg.setVisibility(View.VISIBLE);
                }
            } else {
                // Introductions listed in videoNoList get no response to the tap.
                if (videoNoList.contains(versesDto.getBid() + "-" + versesDto.getCid())) {
                } else {
                    introVideo.setVisibility(View.VISIBLE);
                    chapterImg.setVisibility(View.GONE);
                    introVideo.resetPlayer();
                    // The video URL is derived from the book id alone, so every page of the same
                    // book plays the same video.
                    String videoUrl = NumSetUtils.getVideoUrl(versesDto.getBid());
                    String title = pageChapter.getText().toString();
                    // These are remembered for the player's "more videos" callback.
                    moreName = versesDto.getBn();
                    moreId = versesDto.getBid() + "";
                    SuperPlayerModel superPlayerModel = new SuperPlayerModel();
                    superPlayerModel.title = title;
                    superPlayerModel.url = videoUrl;
                    superPlayerModel.placeholderImage = PersonPre.getDark() ? R.drawable.loading_pictures1_dark : R.drawable.loading_pictures1_light;
                    superPlayerModel.playAction = 1;
                    introVideo.playWithModel(superPlayerModel);
                    introVideo.showOrHideBackBtn(false);
                    introVideo.showSeepView(true);
                    introVideo.showTopView(false);
                    introVideo.upMoreViewText(getString(R.string.more_video));
                    videoContainer.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.video_container) {
            // Tapping outside the player asks for confirmation before the container is hidden and
            // the player reset.
            DialogHelper.showEasyDialog(this, this.getString(R.string.are_you_sure_quit_video), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    videoContainer.setVisibility(View.GONE);
                    toMax();
                    introVideo.resetPlayer();
                }
            });
        } else if (id == R.id.search_bai) {
            // Only the selected range of the search text is sent to the configured search engine.
            // With no selection, the user is asked to long-press first.
            if (searchText.hasSelection()) {
                PublicWebActivity.start(this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), searchText.getText().toString()
                        .substring(searchText.getSelectionStart(), searchText.getSelectionEnd())), true);
            } else {
                this.showTipsText(getString(R.string.please_long_press_first));
            }
        } else if (id == R.id.search_dictionary) {
            if (searchText.hasSelection()) {
                try {
                    // A non-empty short name for the chosen dictionary means a dictionary is set
                    // up, so the selected word is looked up directly. Otherwise the word is passed
                    // to the resource screen. If the dictionary lookup throws, the tap does
                    // nothing.
                    if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                        DictionarySearchActivity.start(this, searchText.getText().toString()
                                .substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    } else {
                        ResourceManageActivity.startDictionary(this, searchText.getText().toString()
                                .substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.showTipsText(getString(R.string.please_long_press_first));
            }
        } else if (id == R.id.close_pop) {
            searchViewShow.setVisibility(View.GONE);
        }
    }

    public void drawCard(final int bid, final int cid) {
        // Cards are keyed per book, chapter and day, so a second check-in for the same chapter on
        // the same day is skipped before any request is sent.
        long dayTime = DateStampUtils.dayTime();
        if (PersonalPre.getBibleCardList().contains(bid + "%" + cid + "%" + dayTime)) {
            return;
        }
        // The request id is the user id followed by the day stamp, and the day stamp is also sent
        // as its own field.
        UserHttpHelper.getInstace(this).addCard(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + String.valueOf(dayTime), dayTime, bid, cid,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        // Only a data value of 1 counts as success. The card is stored locally,
                        // which makes cardNum count it and blocks repeats, and the "note" event is
                        // posted to other screens.
                        if (response.getData() == 1) {
                            PersonalPre.addBibleCard(bid + "%" + cid + "%" + dayTime);
                            PersonalPre.saveBibleCardLast(bid + "%" + cid);
                            EventBus.getDefault().post(new MessageEvent("note"));
                            // When the "card to next" preference is on and this is not the last
                            // page, the pager moves on one chapter after a successful check-in.
                            if (PersonPre.getCardToNext() && readPager.getCurrentItem() < adapter.getCount() - 1) {
                                readPager.setCurrentItem(readPager.getCurrentItem() + 1);
                                nowPosition = readPager.getCurrentItem();
                            }
                            cardButton.setVisibility(View.GONE);
                            showTipsText("打卡成功");
                        }
                        toMax();
                    }

                    @Override
                    public void onResultFail(Object tag, CommonResponse response) {
                        super.onResultFail(tag, response);
                        toMax();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        toMax();
                    }

                });
    }

    String moreName;
    String moreId;

    private void showPhoto(int bid, int cid) {
        // Extra pictures come first and the main picture last. For example, with "key_1_3" → 2,
        // the list is extra picture 1, extra picture 2, then the main picture of book 1 chapter 3.
        String s = "key_" + bid + "_" + cid;
        ArrayList<String> photoList = new ArrayList<>();
        if (imageInfoMap.containsKey(s)) {
            for (int i = 0; i < imageInfoMap.get(s); i++) {
                photoList.add(NumSetUtils.getMoreImgUrl(bid, cid, i + 1));
            }
        }
        photoList.add(NumSetUtils.getImgUrl(bid, cid));
        PhotoShowActivity.start(this, photoList);
    }


    private void getIdeaNum(int bookId, int chapterId) {
        // The idea count is requested per bible, book and chapter and only updates the popup
        // label.
        UserHttpHelper.getInstace(this).ideaNum(PersonPre.getReadingBibleId(), bookId, chapterId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                // The progress indicator is turned off before the base start handling runs, so
                // this background count does not show a loading state.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                // 0 shows only the label. Other counts are appended and capped at "99+" by
                // changeNum.
                if (response.getData() == 0) {
                    ideaNum.setText(getString(R.string.idea));
                } else {
                    ideaNum.setText(String.format("%s(%s)", getString(R.string.idea), changeNum(response.getData())));
                }
            }
        });
    }

    private void scrollPager(int position) {
        // A position beyond the page count goes to the last page. For example, with 50 pages,
        // position 80 shows page 49. nowPosition is kept in step with the page chosen.
        if (adapter.getCount() < position) {
            readPager.setCurrentItem(adapter.getCount() - 1, false);
            nowPosition = adapter.getCount() - 1;
        } else {
            readPager.setCurrentItem(position, false);
            nowPosition = position;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A catalog result with a null intent is ignored. Otherwise its book and chapter extras
        // choose the page, and -1 is used when an extra is missing.
        if (requestCode == 1046 && data != null) {
            scrollPagerBookChapter(data.getIntExtra("BIBLE_VIPhome_book_result_id", -1),
                    data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1));
        }
        // The same request code serves two callers. When the drag-panel title opened the catalog
        // (isDragLayoutClick), the result becomes a new passage in the panel; otherwise it just
        // moves the pager.
        if (requestCode == 1034) {
            if (isDragLayoutClick) {
                isDragLayoutClick = false;
                try {
                    // The goal id picked in the catalog is stored in ZBCache, falling back to the
                    // reading bible's id when the two match.
                    String goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    if (!PersonPre.getReadingBibleId().equals(goalId)) {
                        ZBCache.setGoalId(goalId);
                    } else {
                        ZBCache.setGoalId(PersonPre.getReadingBibleId());
                    }

                    // A multi-selection arrives as a JSON list. Each item adds one content request
                    // and is appended to the panel title through getChooseMsg.
                    String result = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                    List<BibleGetContentDto> bibleGetContentDtos = new ArrayList<>();
                    BibleLinkEntity bibleLinkEntity = new BibleLinkEntity();
                    if (!TextUtils.isEmpty(result)) {
                        List<CommonChooseDto> json2List = Tools.getJson2ArrayList(result, new TypeToken<List<CommonChooseDto>>() {
                        }.getType());
                        for (CommonChooseDto js : json2List) {
                            BibleGetContentDto dto = Tools.doChooseDtoToBibleDto(js);
                            String msg = Tools.doChooseDtoToResult(js);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), js.getBid() + "");
                            bibleLinkEntity.setMsg(Tools.getChooseMsg(bibleLinkEntity.getMsg(), msg, bookName, js));
                            bibleGetContentDtos.add(dto);
                        }
                    } else {
                        // Without a JSON list the single book, chapter and verse list are used.
                        // The verse list is sorted because the range builder below assumes
                        // ascending order.
                        int bid = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int cid = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> result1 = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        BibleGetContentDto dto = new BibleGetContentDto();
                        dto.setB(bid);
                        dto.setC(cid);
                        Collections.sort(result1);
                        String verse = "";
                        // Consecutive verses are merged into ranges. For [3,4,5,8], j=0 adds "3-";
                        // j=1 adds nothing; j=2 sees 8 ≠ 6 and adds "5,"; j=3 is last and adds
                        // "8", giving "3-5,8". A single verse [7] gives "7".
                        int dingSendFlag = 0;
                        for (int j = 0; j < result1.size(); j++) {
                            //dingSendFlag 为 2 时为最后一个
                            if (j == result1.size() - 1) {
                                dingSendFlag = 2;
                            }
                            //dingSendFlag 为 0 时为开始状态
                            if (dingSendFlag == 0) {
                                //下一个值比当前值大1，开始连续区间，加-
                                if (result1.get(j + 1) == result1.get(j) + 1) {
                                    verse += Integer.toString(result1.get(j));
                                    verse += "-";
                                    dingSendFlag = 1;
                                } else {
                                    verse += Integer.toString(result1.get(j));
                                    verse += ",";
                                }
                            } else if (dingSendFlag == 1) {
                                //dingSendFlag 为 1 时为连续状态
                                //下一个值不是比当前值大1，结束连续区间，加值和,
                                if (result1.get(j + 1) != result1.get(j) + 1) {
                                    verse += Integer.toString(result1.get(j));
                                    verse += ",";
                                    dingSendFlag = 0;
                                }
                            } else {
                                //dingSendFlag 为 2 时为结束值
                                verse += Integer.toString(result1.get(j));
                            }
                        }
                        // The sorted list is sent to the server as JSON. A list of exactly [-1] is
                        // sent as "0".
                        String dingVerses = gson.toJson(result1);
                        dto.setV("[-1]".equals(dingVerses) ? "0" : dingVerses);

                        bibleGetContentDtos.add(dto);
                        String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bid + "");
                        // The title is the book name followed by the chapter, plus ":" and the
                        // verse text when there are verses, for example book name + "3:3-5,8".
                        if (TextUtils.isEmpty(verse)) {
                            bibleLinkEntity.setMsg(bookName + cid);
                        } else {
                            bibleLinkEntity.setMsg(bookName + cid + ":" + verse);
                        }
                    }
                    bibleLinkEntity.setDtos(bibleGetContentDtos);
                    showDragLayoutBible(bibleLinkEntity);
                } catch (Exception e) {
                    // Any exception while building the passage is printed and the panel is simply
                    // not updated. This includes a null intent when the catalog returns without
                    // data.
                    e.printStackTrace();
                }
            } else {
                // For a normal catalog pick the pager moves to the chosen book and chapter. The
                // verse list is read but not used here.
                if (data != null) {
                    int bid = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    int cid = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    scrollPagerBookChapter(bid, cid);
                }
            }
        } else if (requestCode == 1044) {
            // Result 2001 is passed on to this activity's caller as 2022, and read mode closes.
            if (resultCode == 2001) {
                setResult(2022);
                finish();
            }
        } else if (requestCode == 1010) {
            // Only fragments of type ReadModeFragment among the support fragment manager's
            // fragments are refreshed here.
            for (Fragment item : getSupportFragmentManager().getFragments()) {
                if (item instanceof ReadModeFragment) {
                    ((ReadModeFragment) item).notifyData();
                }
            }
        } else if (requestCode == 1016) {
            // Results 2017 and 2018 open the note preview for the returned note id, and 2023 opens
            // the Bible note screen for the changed note id.
            switch (resultCode) {
                case 2017:
                    if (data != null) {
                        NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                    }
                    break;
                case 2018:
                    if (data != null) {
                        NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                    }
                    break;
                case 2023:
                    if (data != null) {
                        MyBibleNoteActivity.start(this, data.getStringExtra("note_change_id"));
                    }
                    break;
            }
        } else if (requestCode == 1080 && resultCode == 2030) {
            // After the search engine changes, the label shows the newly stored engine name.
            searchType.setText(PersonPre.getSearchEngine());
        }
    }

    private TextPageAdapter adapter;

    /**
     * Creates one NReadModeFragment per chapter entry and remembers it by position, so the
     * activity can reach neighbouring pages to start, end or clear them.
     */
    private class TextPageAdapter extends FragmentStatePagerAdapter {

        /**
         * Entries are added on creation and never removed. A lookup for a page the pager has not
         * yet requested returns null.
         */
        Map<Integer, NReadModeFragment> fragmentMap = new HashMap<>();

        public TextPageAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {//每次notifyDataSetChange页面都会刷新
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // A fragment already made for this position is returned again instead of a new one.
            // Its only argument is the "bid&cid" entry under BID_KEY.
            NReadModeFragment readModeFragment = fragmentMap.get(position);
            if (readModeFragment == null) {
                readModeFragment = new NReadModeFragment();
                Bundle bundle = new Bundle();
                bundle.putString(NReadModeFragment.BID_KEY, chapterArrays.get(position));
                readModeFragment.setArguments(bundle);
                fragmentMap.put(position, readModeFragment);
            }
            return readModeFragment;
        }

        public NReadModeFragment getReadFragment(int position) {
            return fragmentMap.get(position);
        }

        @Override
        public int getCount() {
            // The page count is always the current size of chapterArrays.
            return chapterArrays.size();
        }
    }

    /**
     * Finds the page whose entry equals "bookId&chapterId" by linear search and shows its title
     * before jumping there.
     */
    private void scrollPagerBookChapter(int bookId, int chapterId) {
        String s = "";
        int index = 0;
        for (int i = 0; i < chapterArrays.size(); i++) {
            String entry = chapterArrays.get(i);
            // Entries are compared as strings, so book 2 chapter 5 matches only the exact entry
            // "2&5".
            if (entry.equals(bookId + "&" + chapterId)) {
                s = entry;
                index = i;
                break;
            }
        }
        //如果没有章节取第一章
        if (TextUtils.isEmpty(s)) {
            // When there is no match, the pager goes to chapter 1 of the requested book. If that
            // is not listed either, the first page is used, and the title follows the page shown.
            s = bookId + "&" + 1;
            int firstIndex = chapterArrays.indexOf(s);
            if (firstIndex >= 0) {
                index = firstIndex;
            } else if (!chapterArrays.isEmpty()) {
                s = chapterArrays.get(0);
            }
        }
        VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), s.split("&")[0], s.split("&")[1]);
        pageChapter.setText(String.format("%s %s", versesDto.getBn(), getCName(versesDto.getCid())));
        scrollPager(index);
    }

    public void showLast() {
        // This moves back one page with animation. On the first page nothing happens.
        int currentItem = readPager.getCurrentItem();
        if (currentItem > 0) {
            readPager.setCurrentItem(currentItem - 1);
            nowPosition = currentItem - 1;
        }
    }

    public void showNext() {
        int currentItem = readPager.getCurrentItem();
        // This moves on one page with animation. On the last page nothing happens.
        if (currentItem < adapter.getCount() - 1) {
            readPager.setCurrentItem(currentItem + 1);
            nowPosition = currentItem + 1;
        }
    }

    /**
     * This is recreated on every showDragLayoutBible call, so "show all" always acts on the
     * passage now in the panel.
     */
    BibleLinkAdapter drag_adapter;

    public void showDragLayoutBible(BibleLinkEntity entity) {
        // Tapping the passage title opens the catalog style the user prefers. isDragLayoutClick
        // makes the 1034 result feed back into this panel instead of moving the pager.
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDragLayoutClick = true;
                int homeCatalogStyle = PersonPre.getHomeCatalogStyle();
                switch (homeCatalogStyle) {
                    case 0:
                        HomeCatalogClassicActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                }
            }
        });
        // Bible mode shows the passage list and hides the dictionary fragment. In dictionary mode
        // the reverse applies.
        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        layout_fragment.setVisibility(View.GONE);
        drag_adapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), entity.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                // A link inside the panel replaces the panel's contents in place, so passages can
                // be followed repeatedly without leaving the panel.
                showDragLayoutBible(bibleLinkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                showDragLayoutWords(underlineEntity);
            }

            @Override
            public void onBodyClick(BibleReadEntity userReadEntity, String s) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity userReadEntity, String s) {

            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        // "{{}}" markers are removed and long titles are cut to 19 characters plus "...". A
        // 25-character message therefore shows as its first 19 characters followed by "...".
        String msg = entity.getMsg().replace("{{}}", "");
        if (msg.length() > 19) {
            tv_drag_title.setText(msg.substring(0, 19) + "...");
        } else {
            tv_drag_title.setText(msg);
        }
        tv_drag_show_all.setText(getText(R.string.show_all));
        // The "show all" button comes back for every new passage, because a previous "show all"
        // tap hid it.
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }

    public void showDragLayoutWords(UnderlineEntity myLink) {
        // Same flow as onLinWordsClick: there are three cases, depending on whether a dictionary
        // is chosen and its file exists, and the title tap leads to the search-engine or resource
        // screen and then closes the panel.
        detailFragment.removeAll();
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.start(mContext);
                } else {
                    ResourceManageActivity.start(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });

        File downDictionaryT = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!downDictionaryT.exists()) {
                DialogHelper.showEasyDialog(mContext, this.getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.start(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                tv_drag_show_all.setText(PersonPre.getSearchEngine());
                String dictionaryName = "";
                try {
                    dictionaryName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_drag_title.setText(dictionaryName);
                content.setVisibility(View.GONE);
                layout_fragment.setVisibility(View.VISIBLE);
                detailFragment.setSerMessage(myLink.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, this.getString(R.string.download_and_use_a_dictionary_first)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When no dictionary is chosen, the stored choice is also set to empty
                            // before the resource screen opens.
                            PersonPre.saveDictionaryRead("");
                            ResourceManageActivity.start(mContext, false, 2);
                        }
                    });
        }
    }

    /**
     * The shared CustomMethod instance is given a touch listener that forwards every event to
     * onTouchEvent, so taps on text pages turn pages like taps on the activity.
     */
    public CustomMethod getCustomMovement() {
        CustomMethod customMethod = CustomMethod.getInstance();
        customMethod.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the text view keep handling the same touch, so long-press
                // selection still works.
                onTouchEvent(motionEvent);
                return false;
            }
        });
        return customMethod;
    }

    public DragFloatActionButton cardButton;
    DictionaryFragment detailFragment;
    ImageView img_drag_back;
    DragLayout dragLayout;
    LinearLayout layout_body_bg;
    RecyclerView content;
    RelativeLayout handle;
    TextView tv_drag_title, tv_drag_close, tv_drag_show_all;
    LinearLayout layout_drag_body;
    FrameLayout layout_fragment;
    /**
     * This is set when the panel title opens the catalog and cleared on the first 1034 result. It
     * tells onActivityResult whether the result is a panel passage or a page jump.
     */
    public boolean isDragLayoutClick;

    /**
     * The text is shown in the selectable search box. The search and dictionary buttons later read
     * the user's selection from it.
     */
    public void showSearchView(String s) {
        searchText.setText(s);
        searchViewShow.setVisibility(View.VISIBLE);
    }

    TextView searchType;
    ImageView readMoreData;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This saves "bibleId%position" as the last-exit record; onCreate compares it with the
        // current position to offer the "last read to" banner. The player is reset so playback
        // stops with the screen.
        PersonPre.saveLastReadModeRecord(PersonPre.getReadingBibleId() + "%" + PersonPre.getReadRecord());
        introVideo.resetPlayer();
    }

    private void saveRecord(String bibleId, int bookId, int chapterId) {
    }

}
