/*
 * Builds a video browsing screen with a collapsible header and a list of grouped series. The
 * header holds a flow grid of top series tiles, and two tabs switch the list between two fixed
 * catalogues. initData fills three in-memory lists each time the view is created: the header grid
 * reads the single entry of overViewData, while collectionAdapter starts on oldData and the tab
 * listener swaps it between newData and oldData. The AppBarLayout offset listener and scrollToTop
 * share isCollapsed and the visibility of the third tab and divider, which are shown only while
 * the header is fully collapsed. Search goes through a dialog whose edit field is kept in
 * search_edit, and every tile or search result opens SeriesDetailActivity.
 */
package com.calmenia.biblevip.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.fragment.weight.VideoSearchDialog;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.FlowLayoutManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.biblevip.video.activity.SeriesManageActivity;
import com.calmenia.biblevip.video.activity.VideoSpeakerActivity;
import com.calmenia.biblevip.video.adapter.VideoCollectionAdapter;
import com.calmenia.biblevip.video.adapter.VideoTopAdapter;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.httplib.dto.video.VideoCollectionDto;
import com.calmenia.httplib.dto.video.VideoItem;
import com.calmenia.httplib.dto.video.VideoSeriesDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * Handles two kinds of clicks: tab switches go through getTabClickListener, and the download,
 * record, search and speaker entries go through this class's own onClick.
 */
public class VideoListFragment extends BaseFragment implements View.OnClickListener {
    RelativeLayout video_tab_new, video_tab_old, video_tab_overview;
    RecyclerView video_first_recycler;
    RecyclerView video_top_rv;
    RelativeLayout layout_top;
    LinearLayout top_container;
    NestedScrollView video_nsv;
    View video_last_line;
    private View view;
    VideoSearchDialog videoSearchDialog;
    ClearableEditTextWithIcon search_edit;
    VideoCollectionAdapter collectionAdapter;
    /**
     * Filled by initData. overViewData always holds exactly one collection, and the other two are
     * the same list objects passed to collectionAdapter.setData on every tab switch.
     */
    private List<VideoCollectionDto> overViewData, oldData, newData;
    AppBarLayout video_top_abl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video_list, container, false);
        video_tab_old = view.findViewById(R.id.video_tab_old);
        video_tab_new = view.findViewById(R.id.video_tab_new);
        video_tab_overview = view.findViewById(R.id.video_tab_overview);
        video_first_recycler = view.findViewById(R.id.video_first_recycler);
        video_top_rv = view.findViewById(R.id.video_top_rv);
        video_top_abl = view.findViewById(R.id.video_top_abl);
        video_last_line = view.findViewById(R.id.video_last_line);
        video_nsv = view.findViewById(R.id.video_nsv);
        top_container = view.findViewById(R.id.top_container);
        // The first tab starts selected to match the adapter, which is created below with oldData.
        // The tab listener ignores clicks on an already-selected tab, so this initial state must
        // agree with the adapter's data.
        video_tab_old.setSelected(true);
        layout_top = view.findViewById(R.id.layout_top);
        // Must run before the adapters are built, because both read the lists it creates and
        // overViewData.get(0) needs the single entry it adds.
        initData();
        video_first_recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        collectionAdapter = new VideoCollectionAdapter(getContext(), oldData, new VideoCollectionAdapter.OnItemListener() {
            @Override
            public void onItemClick(VideoSeriesDto dto) {
                // Tile clicks pass the series name and id with an empty query string and a final
                // argument of 0. Searches instead pass an empty id, the query text and 2.
                SeriesDetailActivity.start(getContext(), dto.name, dto.id, "", 0);
            }
        });
        video_first_recycler.setAdapter(collectionAdapter);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        video_top_rv.setLayoutManager(flowLayoutManager);
        video_top_rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 15 dp is converted to pixels once, when the decoration is created. Every item gets
            // this gap on its right and bottom edges only, so neighbouring tiles are separated by
            // one gap rather than two.
            private int space = DensityUtil.dip2px(15);
            @Override
            public void getItemOffsets(
                    @NonNull Rect outRect,
                    @NonNull View view,
                    @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                outRect.right = space;
                outRect.bottom = space;
            }
        });
        // Shows the series list of the only collection in overViewData, built by initData from
        // stored data or the fallback entries.
        video_top_rv.setAdapter(new VideoTopAdapter(getContext(), overViewData.get(0).series, new VideoTopAdapter.OnItemListener() {
            @Override
            public void onItemClick(VideoSeriesDto dto) {
                SeriesDetailActivity.start(getContext(), dto.name, dto.id, "", 0);
            }
        }));

        // verticalOffset is 0 when the bar is fully expanded and negative as it scrolls up. The
        // header counts as collapsed only when the absolute offset equals getTotalScrollRange(),
        // e.g. an offset of -300 with a range of 300. isCollapsed makes the visibility changes run
        // only on a transition, not on every offset callback.
        video_top_abl.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                Log.e(TAG, "onOffsetChanged: COLLAPSED");
                if (!isCollapsed) {
                    isCollapsed = true;
                    video_tab_overview.setVisibility(View.VISIBLE);
                    video_last_line.setVisibility(View.VISIBLE);
                }
            } else {
                if (isCollapsed) {
                    isCollapsed = false;
                    video_tab_overview.setVisibility(View.GONE);
                    video_last_line.setVisibility(View.GONE);
                }
            }
        });

        // Each tab gets its own listener instance, which decides what to do by comparing the
        // clicked view with the three tab fields.
        video_tab_old.setOnClickListener(getTabClickListener());
        video_tab_new.setOnClickListener(getTabClickListener());
        video_tab_overview.setOnClickListener(getTabClickListener());
        // Hidden at start to match isCollapsed being false; the offset listener shows them again
        // once the bar collapses.
        video_tab_overview.setVisibility(View.GONE);
        video_last_line.setVisibility(View.GONE);
        // These four views route to onClick below, which applies the double-click check; the tabs
        // above do not go through it.
        view.findViewById(R.id.video_already_download_ll).setOnClickListener(this);
        view.findViewById(R.id.video_record).setOnClickListener(this);
        view.findViewById(R.id.video_search).setOnClickListener(this);
        view.findViewById(R.id.video_speaker_rl).setOnClickListener(this);
        // Creates the dialog and assigns search_edit, which onClick reads later, so it must run
        // before any click can be handled.
        setSearchDialog();
        return view;
    }

    private void setSearchDialog() {
        // The callback receives the typed text. An empty string shows a toast and keeps the dialog
        // open. Otherwise the dialog closes, the results screen opens with the text as the query,
        // and the field is cleared for the next search.
        videoSearchDialog = new VideoSearchDialog(getActivity(), new EditWordListener() {
            @Override
            public void editInput(String input) {
                if (input.isEmpty()) {
                    ToastUtil.showMessage(getContext(), getString(R.string.search_text_empty));
                } else {
                    videoSearchDialog.dismiss();
                    SeriesDetailActivity.start(getContext(),getString(R.string.search_result_title), "", input, 2);
                    search_edit.setText("");
                }
            }
        });
        search_edit = videoSearchDialog.getSearch_edit();
        // Caps queries at 20 characters on every entry path, since the dialog callback, the
        // keyboard action and the search button all read this field.
        search_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Empty text is ignored without
                // a toast and the dialog stays open. Returning true for every action consumes it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText())) {
                        videoSearchDialog.dismiss();
                        SeriesDetailActivity.start(getContext(), getString(R.string.search), "", v.getText().toString(), 2);
                        search_edit.setText("");
                    }
                }
                return true;
            }
        });
    }

    /**
     * Sets the header background on every resume, so a dark-mode setting changed elsewhere is
     * applied when the user returns to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ImageView) view.findViewById(R.id.video_top_bg_iv)).setImageResource(PersonPre.getDark() ? R.mipmap.nav_bg_dark : R.mipmap.nav_bg_light);
    }

    /**
     * Tracks the last state the offset listener acted on. It starts false to match the tab and
     * divider being GONE when the view is created.
     */
    private boolean isCollapsed = false;

    /**
     * Builds all three lists from new ArrayLists on each call, so creating the view again does not
     * duplicate entries.
     */
    private void initData(){
        overViewData = new ArrayList<>();
        oldData = new ArrayList<>();
        newData = new ArrayList<>();
        VideoCollectionDto overview = new VideoCollectionDto();
        overview.bid = "1";
        overview.title = "纵览";

        // Stored JSON array of VideoItem. Both an empty value and the literal "[]" fall back to
        // the five fixed entries below.
        String videoData = PersonPre.geVideoTopData();
        if (!TextUtils.isEmpty(videoData) && !"[]".equals(videoData)) {
            List<VideoItem> list = Tools.getJson2ArrayList(videoData, new TypeToken<List<VideoItem>>() {
            }.getType());
            // Orders items by ascending getSorts(), e.g. sorts 3, 1, 2 become 1, 2, 3, so the grid
            // follows that field rather than the stored order.
            Collections.sort(list, new Comparator<VideoItem>() {
                @Override
                public int compare(VideoItem o1, VideoItem o2) {
                    if (o1.getSorts() > o2.getSorts()) return 1;
                    if (o1.getSorts() < o2.getSorts()) return -1;
                    return 0;
                }
            });
            for (VideoItem item : list) {
                // Numeric ids become strings by concatenation, and the third field is left empty,
                // as in the fallback entries.
                overview.series.add(new VideoSeriesDto("" + item.getId(), item.getTitle(), ""));
            }
        } else {
            // Fallback tiles with fixed negative ids, shown in this order whenever no stored data
            // exists.
            overview.series.add(new VideoSeriesDto("-1005", "旧约纵览", ""));
            overview.series.add(new VideoSeriesDto("-1004", "新约纵览", ""));
            overview.series.add(new VideoSeriesDto("-1003", "如何读圣经", ""));
            overview.series.add(new VideoSeriesDto("-1002", "圣经工程", ""));
            overview.series.add(new VideoSeriesDto("-1001", "LUMO 福音电影", ""));
        }
        overViewData.add(overview);

        //old
        VideoCollectionDto pentateuch = new VideoCollectionDto();
        // The groups added to oldData carry bid values 2 to 6 and series ids 1 to 39 in one
        // unbroken run. The third argument is a short label for each series.
        pentateuch.bid = "2";
        pentateuch.title = "摩西五经";
        pentateuch.series.add(new VideoSeriesDto("1", "创世记", "创"));
        pentateuch.series.add(new VideoSeriesDto("2", "出埃及记", "出"));
        pentateuch.series.add(new VideoSeriesDto("3", "利未记", "利"));
        pentateuch.series.add(new VideoSeriesDto("4", "民数记", "民"));
        pentateuch.series.add(new VideoSeriesDto("5", "申命记", "申"));
        oldData.add(pentateuch);

        VideoCollectionDto history = new VideoCollectionDto();
        history.bid = "3";
        history.title = "旧约历史书";
        history.series.add(new VideoSeriesDto("6", "约书亚记", "书"));
        history.series.add(new VideoSeriesDto("7", "士师记", "士"));
        history.series.add(new VideoSeriesDto("8", "路得记", "得"));
        history.series.add(new VideoSeriesDto("9", "撒母耳记上", "撒上"));
        history.series.add(new VideoSeriesDto("10", "撒母耳记下", "撒下"));
        history.series.add(new VideoSeriesDto("11", "列王纪上", "王上"));
        history.series.add(new VideoSeriesDto("12", "列王纪下", "王下"));
        history.series.add(new VideoSeriesDto("13", "历代志上", "代上"));
        history.series.add(new VideoSeriesDto("14", "历代志下", "代下"));
        history.series.add(new VideoSeriesDto("15", "以斯拉记", "拉"));
        history.series.add(new VideoSeriesDto("16", "尼希米记", "尼"));
        history.series.add(new VideoSeriesDto("17", "以斯帖记", "斯"));
        oldData.add(history);

        VideoCollectionDto poetry = new VideoCollectionDto();
        poetry.bid = "4";
        poetry.title = "诗歌智慧书";
        poetry.series.add(new VideoSeriesDto("18", "约伯记", "伯"));
        poetry.series.add(new VideoSeriesDto("19", "诗篇", "诗"));
        poetry.series.add(new VideoSeriesDto("20", "箴言", "箴"));
        poetry.series.add(new VideoSeriesDto("21", "传道书", "传"));
        poetry.series.add(new VideoSeriesDto("22", "雅歌", "歌"));
        oldData.add(poetry);

        VideoCollectionDto prophecies = new VideoCollectionDto();
        prophecies.bid = "5";
        prophecies.title = "大先知书";
        prophecies.series.add(new VideoSeriesDto("23", "以赛亚书", "赛"));
        prophecies.series.add(new VideoSeriesDto("24", "耶利米书", "耶"));
        prophecies.series.add(new VideoSeriesDto("25", "耶利米哀歌", "哀"));
        prophecies.series.add(new VideoSeriesDto("26", "以西结书", "结"));
        prophecies.series.add(new VideoSeriesDto("27", "但以理书", "但"));
        oldData.add(prophecies);

        VideoCollectionDto minor = new VideoCollectionDto();
        minor.bid = "6";
        minor.title = "小先知书";
        minor.series.add(new VideoSeriesDto("28", "何西阿书", "何"));
        minor.series.add(new VideoSeriesDto("29", "约珥书", "珥"));
        minor.series.add(new VideoSeriesDto("30", "阿摩司书", "摩"));
        minor.series.add(new VideoSeriesDto("31", "俄巴底亚书", "俄"));
        minor.series.add(new VideoSeriesDto("32", "约拿书", "拿"));
        minor.series.add(new VideoSeriesDto("33", "弥迦书", "弥"));
        minor.series.add(new VideoSeriesDto("34", "那鸿书", "鸿"));
        minor.series.add(new VideoSeriesDto("35", "哈巴谷书", "哈"));
        minor.series.add(new VideoSeriesDto("36", "西番雅书", "番"));
        minor.series.add(new VideoSeriesDto("37", "哈该书", "该"));
        minor.series.add(new VideoSeriesDto("38", "撒迦利亚书", "亚"));
        minor.series.add(new VideoSeriesDto("39", "玛拉基书", "玛"));
        oldData.add(minor);

        //new
        VideoCollectionDto gospel = new VideoCollectionDto();
        // The groups added to newData continue the numbering, with bid values 7 to 11 and series
        // ids 40 to 66, so no id repeats across the two lists.
        gospel.bid = "7";
        gospel.title = "福音书";
        gospel.series.add(new VideoSeriesDto("40", "马太福音", "太"));
        gospel.series.add(new VideoSeriesDto("41", "马可福音", "可"));
        gospel.series.add(new VideoSeriesDto("42", "路加福音", "路"));
        gospel.series.add(new VideoSeriesDto("43", "约翰福音", "约"));
        newData.add(gospel);

        VideoCollectionDto ntHistory = new VideoCollectionDto();
        ntHistory.bid = "8";
        ntHistory.title = "新约历史书";
        ntHistory.series.add(new VideoSeriesDto("44", "使徒行传", "徒"));
        newData.add(ntHistory);

        VideoCollectionDto usec = new VideoCollectionDto();
        usec.bid = "9";
        usec.title = "保罗书信";
        usec.series.add(new VideoSeriesDto("45", "罗马书", "罗"));
        usec.series.add(new VideoSeriesDto("46", "哥林多前书", "林前"));
        usec.series.add(new VideoSeriesDto("47", "哥林多后书", "林后"));
        usec.series.add(new VideoSeriesDto("48", "加拉太书", "加"));
        usec.series.add(new VideoSeriesDto("49", "以弗所书", "弗"));
        usec.series.add(new VideoSeriesDto("50", "腓立比书", "腓"));
        usec.series.add(new VideoSeriesDto("51", "歌罗西书", "西"));
        usec.series.add(new VideoSeriesDto("52", "帖撒罗尼迦前书", "帖前"));
        usec.series.add(new VideoSeriesDto("53", "帖撒罗尼迦后书", "帖后"));
        usec.series.add(new VideoSeriesDto("54", "提摩太前书", "提前"));
        usec.series.add(new VideoSeriesDto("55", "提摩太后书", "提后"));
        usec.series.add(new VideoSeriesDto("56", "提多书", "多"));
        usec.series.add(new VideoSeriesDto("57", "腓利门书", "门"));
        newData.add(usec);

        VideoCollectionDto usoc = new VideoCollectionDto();
        usoc.bid = "10";
        usoc.title = "普通书信";
        usoc.series.add(new VideoSeriesDto("58", "希伯来书", "来"));
        usoc.series.add(new VideoSeriesDto("59", "雅各书", "雅"));
        usoc.series.add(new VideoSeriesDto("60", "彼得前书", "彼前"));
        usoc.series.add(new VideoSeriesDto("61", "彼得后书", "彼后"));
        usoc.series.add(new VideoSeriesDto("62", "约翰一书", "约壹"));
        usoc.series.add(new VideoSeriesDto("63", "约翰二书", "约贰"));
        usoc.series.add(new VideoSeriesDto("64", "约翰三书", "约叁"));
        usoc.series.add(new VideoSeriesDto("65", "犹大书", "犹"));
        newData.add(usoc);

        VideoCollectionDto prophecy = new VideoCollectionDto();
        prophecy.bid = "11";
        prophecy.title = "末了";
        prophecy.series.add(new VideoSeriesDto("66", "启示录", "启"));
        newData.add(prophecy);
    }

    /**
     * Returns the list and header to their initial state. The nested scroll view goes to the top,
     * the third tab and divider are hidden directly, and the app bar is forced fully open.
     */
    private void scrollToTop() {
        video_nsv.scrollTo(0, 0);
        video_tab_overview.setVisibility(View.GONE);
        video_last_line.setVisibility(View.GONE);
        // The app bar's behavior is reachable only through its CoordinatorLayout params. The
        // instanceof check skips the reset when another behavior is attached.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) video_top_abl.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            // Acts only when the bar is offset. Setting the offset to 0 snaps it open at once, and
            // setExpanded(true, true) then brings the bar's own expanded state in line. The offset
            // listener then sees a non-collapsed value and clears isCollapsed.
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
                video_top_abl.setExpanded(true,true);
            }
        }
    }

    private View.OnClickListener getTabClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the current tab again does nothing, so the adapter is not reset to the
                // list it already shows.
                if (v.isSelected()) return;
                if (v.equals(video_tab_old)) {
                    collectionAdapter.setData(oldData);
                    video_tab_old.setSelected(true);
                    video_tab_new.setSelected(false);
                    video_tab_overview.setSelected(false);
                } else if (v.equals(video_tab_new)) {
                    collectionAdapter.setData(newData);
                    video_tab_old.setSelected(false);
                    video_tab_new.setSelected(true);
                    video_tab_overview.setSelected(false);
                } else {
                    // The third tab is never marked selected. Clicking it only scrolls back to the
                    // top, which also hides it again.
                    scrollToTop();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Every action below is skipped when Tools.isButtonDubleClick500() reports true.
        if (Tools.isButtonDubleClick500()) return;
        int id = v.getId();

        if (id == R.id.video_already_download_ll) {
            // The boolean picks the manage screen mode: true here and false for the record entry.
            // Each entry also logs its own event name.
            SeriesManageActivity.start(getContext(), true);
            new FirebaseUtils(getContext()).doLogEvent("page_video_downed");
        } else if (id == R.id.video_record) {
            SeriesManageActivity.start(getContext(), false);
            new FirebaseUtils(getContext()).doLogEvent("page_video_record");
        } else if (id == R.id.video_search) {
            // Focus and the keyboard are requested 200 ms later through a Handler on the current
            // thread. By then show() below has run, so the edit field inside the visible dialog
            // can take focus.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Tools.getFocusAndKeyborad(search_edit);
                }
            }, 200);
            videoSearchDialog.show();
            new FirebaseUtils(getContext()).doLogEvent("page_video_search");
        } else if (id == R.id.video_search_back) {
            videoSearchDialog.dismiss();
        } else if (id == R.id.video_speaker_rl) {
            VideoSpeakerActivity.start(getContext());
        }
        else if(id==R.id.video_search_tv){
            // Follows the same rules as the dialog callback: empty text shows a toast; otherwise
            // the dialog closes, results open with the text as the query, and the field is
            // cleared.
            String input = search_edit.getText().toString();
            if (input.isEmpty()) {
                ToastUtil.showMessage(getContext(), getString(R.string.search_text_empty));
            } else {
                videoSearchDialog.dismiss();
                SeriesDetailActivity.start(getContext(), getString(R.string.search_result_title), "", input, 2);
                search_edit.setText("");
            }
        }
    }
}
