/*
 * Shows a single-page Bible reader: a RecyclerView of chapters from BibleNewAdapter, which starts
 * at the chapter key "19&119", plus a toolbar for tapped verses and a bottom drag panel for
 * cross-reference links. Tapping verses fills selectMap, the one piece of shared selection state.
 * The adapter mirrors it through setSelectList, and every toolbar action hands it to
 * BibleVerseClickTools before doGoneRead resets it. Link taps rebuild the panel's adapter, and
 * nested link taps re-enter onLinkClick. The adapter also hands out embedded video players; the
 * latest one opens series detail or the share-to-TV Flutter page and is reset on destroy.
 */
package com.calmenia.biblevip.test;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.bibletools.BibleVerseClickTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.biblevip.view.DragLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 单页圣经界面
 *
 */
public class ReadBibleActivity extends BaseBibleActivity
        implements BibleUiTools.BibleClickListener, BibleNewAdapter.PlayerViewListener {

    RecyclerView recycler_view;
    BibleNewAdapter adapter;
    /**
     * Default version id; onCreate overwrites it with the stored reading version before the
     * adapter and verse tools are built from it.
     */
    String readId = "bible_cuv_simple";
    BibleVerseClickTools verseClickTools;
    LinearLayout read_do;
    //底部弹出链接界面
    DragLayout dragLayout;
    RecyclerView content;
    BibleLinkAdapter drag_adapter;
    TextView tv_drag_title;
    TextView tv_drag_show_all;
    //正文背景
    LinearLayout layout_body_bg;
    //常用功能
    TextView bible_draw;
    //数据库操作
    HighLightDao highLightDao;


    /**
     * Self reference used by the drag panel's nested listener to re-enter onLinkClick.
     */
    ReadBibleActivity readBibleActivity;
    String moreName;
    String moreId;

    LinearLayout search_view_show;
    /**
     * Selected verses keyed by verse id. Each id is split on "&", with part 1 compared to the book
     * id and part 2 to the chapter id, so all entries belong to one chapter. It is created in
     * onCreate after initView but is only read inside click handlers.
     */
    Map<String, BibleReadEntity> selectMap;

    //记录上次播放位置
    private String cacheNoteId = "";
    /**
     * -1 until a player reports playing; then holds that item's adapter position.
     */
    private int playPostion = -1;
    SuperPlayerModel topModel = new SuperPlayerModel();
    SuperPlayerView listPlayerView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape opens the link panel and portrait closes it; this relies on dragLayout having
        // been found in initView.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dragLayout.animateOpen();
        } else {
            dragLayout.animateClose();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_bible);
        readBibleActivity = this;
        initView();
        selectMap = new HashMap<>();
        try {
            // Copies the bundled database from assets into the download folder before the adapter
            // reads Bible text; an IOException is only printed, so the screen still opens.
            FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //读取当前阅读的圣经版本
        readId = PersonPre.getReadingBibleId();
        adapter = new BibleNewAdapter(this, readId);
        adapter.setClickListener(this);
        adapter.setPlayerViewListener(this);
        recycler_view.setAdapter(adapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // Uses the same bid&cid key format that onBodyClick builds, so the list starts at the item
        // for bid 19, cid 119.
        int pos = adapter.getPos("19&119");
        recycler_view.scrollToPosition(pos);

        verseClickTools = new BibleVerseClickTools(this, readId);
        highLightDao = new HighLightDao();

    }


    /**
     * Binds views and click handlers. The listeners only touch selectMap, adapter and
     * verseClickTools when clicked, which is why those may be created after this call.
     */
    private void initView() {
        read_do = findViewById(R.id.read_do);
        recycler_view = findViewById(R.id.recycler_view);
        //实现 adapter的某个Item任意刷新
        ((SimpleItemAnimator) recycler_view.getItemAnimator()).setSupportsChangeAnimations(false);

        findViewById(R.id.close_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGoneRead();
            }
        });
        // Every toolbar action passes the current selection to verseClickTools first and only then
        // calls doGoneRead, since doGoneRead clears selectMap.
        findViewById(R.id.bible_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verseClickTools.doCopy(selectMap);
                doGoneRead();
            }
        });

        findViewById(R.id.bible_text_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_view_show.setVisibility(View.VISIBLE);

                new FirebaseUtils(mContext).doLogEvent("event_verse_query");

            }
        });

        findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_view_show.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.bible_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verseClickTools.doLabel(selectMap);
                doGoneRead();
            }
        });
        bible_draw = findViewById(R.id.bible_draw);
        bible_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label doubles as state: onBodyClick sets it to the clear text when
                // the selection already has highlights, so isClear becomes true and doDraw gets
                // the request to remove rather than add.
                boolean isClear = bible_draw.getText().toString().equals(ReadBibleActivity.this.getString(R.string.clear));
                verseClickTools.doDraw(selectMap, isClear);
                doGoneRead();
            }
        });

        findViewById(R.id.bible_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verseClickTools.doShare(selectMap);
                doGoneRead();
            }
        });
        findViewById(R.id.bible_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verseClickTools.doNote(selectMap);
                doGoneRead();
            }
        });
        findViewById(R.id.bible_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user id the tip is shown and the handler returns before doGoneRead, so
                // the selection and toolbar stay open.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText(getString(R.string.please_use_function_after_login));
                    return;
                }
                verseClickTools.doIdea(selectMap);
                doGoneRead();
            }
        });
        findViewById(R.id.bible_annotation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verseClickTools.doAnnotation(selectMap);
                doGoneRead();
            }
        });
        findViewById(R.id.bible_beats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verseClickTools.doBeats(selectMap);
                doGoneRead();
            }
        });
        findViewById(R.id.bible_original).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verseClickTools.doOriginal(selectMap);
                doGoneRead();
            }
        });

        dragLayout = findViewById(R.id.dragLayout);
        dragLayout.setVisibility(View.GONE);
        content = findViewById(R.id.content);
        // An empty listener still makes the handle clickable, so taps on it are consumed instead
        // of reaching views underneath.
        findViewById(R.id.handle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_drag_title = findViewById(R.id.tv_drag_title);
        findViewById(R.id.tv_drag_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragLayout.setVisibility(View.GONE);
            }
        });
        tv_drag_show_all = findViewById(R.id.tv_drag_show_all);
        // drag_adapter stays null until the first onLinkClick, which makes the panel visible and
        // sets up this button.
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After expanding, the button hides and the title is replaced by the adapter's
                // full title instead of the 19-character cut made in onLinkClick.
                drag_adapter.setShowAll();
                tv_drag_show_all.setVisibility(View.GONE);
                tv_drag_title.setText(drag_adapter.getTitle());
            }
        });

        layout_body_bg = findViewById(R.id.layout_body_bg);
        // The body background takes the user's stored Bible background color.
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(drawable);
    }


    /**
     * Closes the toolbar and drops every selection; a full refresh redraws whichever item showed
     * the selection without needing its position.
     */
    private void doGoneRead() {
        read_do.setVisibility(View.GONE);
        selectMap.clear();
        adapter.setSelectList(new ArrayList<>());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBodyClick(BibleReadEntity lineEntity, String id) {
        //展示高亮信息

        read_do.setVisibility(View.VISIBLE);
        // Takes a snapshot of the keys before any change. If the first selected id belongs to a
        // different book or chapter than the tapped line, the old selection is dropped, so a
        // selection never spans chapters.
        List<String> selectList = new ArrayList<>(selectMap.keySet());
        if (!selectList.isEmpty()
                && (!selectList.get(0).split("&")[2].equals(lineEntity.getCid())
                || !selectList.get(0).split("&")[1].equals(lineEntity.getBid()))) {
            selectMap.clear();
            adapter.notifyDataSetChanged();
        }
        // Tapping a selected verse again removes it; otherwise it is added. Example: with ids A
        // and B selected in one chapter, tapping B leaves only A.
        if (!selectList.contains(id)) {
            selectMap.put(id, lineEntity);
        } else {
            selectMap.remove(id);
        }
        List<String> last = new ArrayList<>(selectMap.keySet());
        // Only the tapped line's chapter item is refreshed, found by its bid&cid key.
        adapter.setSelectList(last);
        int pos = adapter.getPos(lineEntity.getBid() + "&" + lineEntity.getCid());
        adapter.notifyItemChanged(pos);

        // Sets the draw button's label from whether the remaining selection already has highlight
        // records. An empty selection still leaves the toolbar shown.
        if (highLightDao.hasData(last)) {
            bible_draw.setText(getString(R.string.clear));
        } else {
            bible_draw.setText(getString(R.string.book_draw));
        }
    }

    @Override
    public void onBodyLongClick(BibleReadEntity lineEntity, String id) {


    }

    @Override
    public void onLinkClick(BibleLinkEntity linkEntity) {
        dragLayout.setVisibility(View.VISIBLE);
        // Each link tap replaces the panel adapter with one built from the link's entries. Its
        // nested listener forwards link and link-word taps back to this activity and ignores verse
        // taps.
        drag_adapter = new BibleLinkAdapter(this, readId, linkEntity.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                ReadBibleActivity.this.onLinkWordsClick(underlineEntity);
            }

            @Override
            public void onLinkClick(BibleLinkEntity linkEntity) {
                readBibleActivity.onLinkClick(linkEntity);
            }

            @Override
            public void onBodyClick(BibleReadEntity lineEntity, String id) {
            }

            @Override
            public void onBodyLongClick(BibleReadEntity lineEntity, String id) {
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(this));
        // The title strips {{}} markers, then cuts to 19 characters: a 25-character message shows
        // its first 19 plus "...", and one of 19 or fewer is shown whole.
        String str = linkEntity.getMsg().replace("{{}}", "");
        if (str.length() > 19) {
            str = str.substring(0, 19);
            tv_drag_title.setText(str + "...");
        } else {
            tv_drag_title.setText(str);
        }
        // Show-all is re-shown on every link tap because a previous expand may have hidden it.
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLinkWordsClick(UnderlineEntity underlineEntity) {

    }

    @Override
    public void onNewPlayerView(SuperPlayerView superPlayerView, int position, SuperPlayerModel model, String adapter_moreName, String adapter_moreId) {
        // Only the most recent player view is kept, and onDestroy resets just this one.
        listPlayerView = superPlayerView;
        listPlayerView.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onStartFullScreenPlay() {
            }

            @Override
            public void onStopFullScreenPlay() {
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
            public void onError(int errCode) {
            }

            @Override
            public void onPlaying() {
                //记录上次播放的position
                playPostion = position;
                // Captured values are copied into fields only once playback starts, so onMoreVideo
                // uses the moreName and moreId of whichever player last played, not necessarily
                // this one.
                topModel = model;
                moreId = adapter_moreId;
                moreName = adapter_moreName;
            }

            @Override
            public void onShareToTv() {
                // Shares this player's own model url, captured when the callback was set.
                doShareToTv(model.url);
            }

            @Override
            public void onMoreVideo() {
                SeriesDetailActivity.start(mContext, moreName, moreId, "", 0);
            }

            @Override
            public void helpVideoShare() {
            }

            @Override
            public void helpVideoDiscuss() {
            }

            @Override
            public void helpVideoBottomSpeedClick() {
            }

            @Override
            public void onPicInPic() {
            }

            @Override
            public void onPlayEnd() {
            }
        });
    }

    //打开flutter页面分享到电视
    private void doShareToTv(String url) {
        // Opens the Flutter page named shareToTvPage through FlutterBoost, passing a localized
        // title and the video url as route arguments.
        Map<String, Object> map = new HashMap<>();
        map.put("title", getString(R.string.share_to_tv));
        map.put("url", url);
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                .pageName("shareToTvPage")
                .arguments(map)
                .build();
        FlutterBoost.instance().open(options);
    }

    //释放播放器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no adapter item ever supplied a player.
        if (listPlayerView != null) {
            listPlayerView.resetPlayer();
        }
    }

}
