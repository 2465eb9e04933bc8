/*
 * Shows one or more Bible chapters found by a search as swipeable pages, with a horizontal strip
 * of chapter labels above them and a slide-up panel for linked verses or dictionary look-ups. A
 * caller passes a Bible id and a list of "chapterId%verseId" strings through start. initWidget
 * splits these into sorted chapter ids and per-chapter verse lists, and SearchPagerAdapter turns
 * them into one SearchPagerFragment per chapter. Page swipes and label taps both update
 * nowPagePos, the title and the fragments' selection. The jump button and a catalog pick (request
 * 1046) return book, chapter and verse to the caller as the activity result, while other results
 * feed the panel, the note screens or the search-engine label.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.fragment.SearchPagerFragment;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search_page)
public class SearchPageActivity extends BaseBibleActivity {

    @ViewInject(R.id.top_title)
    TextView topTitle;

    @ViewInject(R.id.search_text)
    TextView searchText;

    @ViewInject(R.id.all_back)
    FrameLayout allBack;

    @ViewInject(R.id.search_pager)
    ViewPager searchPager;

    @ViewInject(R.id.search_type)
    TextView searchType; //搜索引擎

    @ViewInject(R.id.search_view_show)
    FrameLayout searchViewShow;

    @ViewInject(R.id.recycler_bible)
    RecyclerView recycler_bible;

    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;

    /**
     * 搜索的书籍ID
     */
    private String bibleId;

    /**
     * Intent extra keys written by start and read back in initWidget; both sides must use the same
     * keys.
     */
    private final static String bibleExtra = "extraBible";
    private final static String positionDataExtra = "extraPositionData";

    private Gson gson;

    /**
     * Position data for the chapter on the current page; it is reloaded on every page change and
     * read by the title, getChapterName and the jump result.
     */
    private VersesDto positionData;//搜索的经文信息

    private HighLightDao highLightDao; //划线数据

    private BibleReadDao bibleReadDao; // 圣经书籍

    /**
     * Distinct chapter ids from the input, sorted ascending; page i shows positionList.get(i), so
     * the size of this list is the page count.
     */
    private List<Integer> positionList; //经文列表

    private ArrayList<String> versePositionData; //原经文列表

    /**
     * Verse ids per chapter, index-aligned with positionList; it stays empty when the input is a
     * single entry whose verse part is -1.
     */
    private List<ArrayList<Integer>> verseList; //新经文列表

    private SearchPagerAdapter searchPagerAdapter;

    private Typeface typeface;        //书籍字体

    /**
     * Labels for the horizontal chapter strip, one per distinct chapter, index-aligned with
     * positionList.
     */
    List<String> strings;

    CommonRecyclerAdapter adapter;

    /**
     * Index of the selected page; the strip adapter paints the item at this index with the
     * highlight colour.
     */
    private int nowPagePos;

    private ScriptureCopyTemplate template = null;

    private BibleV2ItemDto bibleItemDto; //当前的书籍信息

    @ViewInject(R.id.layout_fragment)
    FrameLayout layout_fragment;

    private DictionaryFragment detailFragment;

    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;

    @ViewInject(R.id.handle)
    RelativeLayout handle;

    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;

    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;

    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;

    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;

    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;

    @ViewInject(R.id.content)
    RecyclerView content;

    BibleLinkAdapter drag_adapter;

    @ViewInject(R.id.jump_text)
    TextView jumpText;

    /**
     * Opens the page with request code 1010. Each positionData entry must have the shape
     * "chapterId%verseId", because initWidget parses both halves as integers.
     */
    public static void start(Activity activity, String bibleId, ArrayList<String> positionData) {
        Intent intent = new Intent(activity, SearchPageActivity.class);
        intent.putExtra(bibleExtra, bibleId);
        intent.putStringArrayListExtra(positionDataExtra, positionData);
        activity.startActivityForResult(intent, 1010);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ori = newConfig.orientation;
    }

    int ori;

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        highLightDao = new HighLightDao();
        bibleReadDao = new BibleReadDao();
        positionList = new ArrayList<>();
        verseList = new ArrayList<>();
        strings = new ArrayList<>();
        try {
            // A missing or unparsable saved copy template is only logged, which leaves template
            // null for getTemplate callers.
            template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchType.setText(PersonPre.getSearchEngine());

        //书籍和使用的字体
        bibleId = getIntent().getStringExtra(bibleExtra);
        // Looks up the translation entry for bibleId, so it must run after bibleId has been read
        // from the intent.
        getReadItemData();

        typeface = BibleTTfTools.getTextTTf(bibleId);

        versePositionData = getIntent().getStringArrayListExtra(positionDataExtra);


        // Builds positionList; the first time a chapter id appears it is added, and later
        // duplicates are skipped. After sorting, the first verse row of each chapter supplies
        // its "bookName chapter" label.
        for (int i = 0; i < versePositionData.size(); i++) {
            if (!positionList.contains(Integer.parseInt(versePositionData.get(i).split("%")[0]))) {
                int cId = Integer.parseInt(versePositionData.get(i).split("%")[0]);
                positionList.add(cId);
            }
        }

        //从小到大排序
        Collections.sort(positionList);
        for (Integer cId : positionList) {
            VersesDto dto = bibleReadDao.getVerse(bibleId, cId).get(0);
            strings.add(dto.getBnm() + " " + dto.getCid());
        }

        // The search_page_notice tip is shown only when there is more than one page.
        if (positionList.size() > 1) {
            showTipsText(getString(R.string.search_page_notice));
        }


        // A single entry whose verse part is -1 hides the jump button and leaves verseList empty,
        // so every page receives an empty verse list.
        if (versePositionData.size() == 1 && versePositionData.get(0).split("%")[1].equals("-1")) {
            jumpText.setVisibility(View.GONE);
            verseList.clear();
        } else {
            // Groups verse ids under each sorted chapter id. For example, input ["12%3", "7%1",
            // "12%5"] gives positionList [7, 12] and verseList [[1], [3, 5]]; within a chapter,
            // verses keep their input order.
            for (Integer position : positionList) {
                ArrayList<Integer> integers = new ArrayList<>();
                for (String s : versePositionData) {
                    if (String.valueOf(position).equals(s.split("%")[0])) {
                        integers.add(Integer.parseInt(s.split("%")[1]));
                    }
                }
                verseList.add(integers);
            }
        }

        //搜索第一条数据
        nowPagePos = 0;
        // The first page is shown initially, so the title starts from the smallest chapter id.
        positionData = bibleReadDao.getPositionData(bibleId, positionList.get(0));


        topTitle.setText(String.format("%s %s", positionData.getBn(), getChapterName()));



        //设置适配器
        searchPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        searchPager.setAdapter(searchPagerAdapter);
        // Swiping keeps the strip, the title and the pages in step. The new index becomes
        // nowPagePos, the strip is redrawn to move its highlight, positionData is reloaded for the
        // title, and every attached SearchPagerFragment is told through changeChoose.
        searchPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                nowPagePos = position;
                adapter.notifyDataSetChanged();
                positionData = bibleReadDao.getPositionData(bibleId, positionList.get(position));
                topTitle.setText(String.format("%s %s", positionData.getBn(), getChapterName()));

                //刷新界面
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    // FragmentPagerAdapter keeps neighbouring pages attached as well, so all of
                    // them, not only the visible one, receive changeChoose.
                    if (fragment instanceof SearchPagerFragment) {
                        ((SearchPagerFragment) fragment).changeChoose();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        // In dark mode the layout's own background is kept; otherwise the reader's chosen
        // background colour is applied.
        if (!PersonPre.getDark()) {
            allBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }


        adapter = new CommonRecyclerAdapter<String>(this, strings, R.layout.item_only_text_wrap) {

            @Override
            public void convert(ViewHolder holder, String s, int position) {
                TextView textView = (TextView) holder.getView(R.id.text_id);
                // The selected strip item uses dark_common_color and the others use
                // main_text_light; each notifyDataSetChanged redraw moves this highlight.
                if (position == nowPagePos) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_common_color));
                } else {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.main_text_light));
                }
                textView.setText(s);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.public_white));
                // Tapping a label moves the pager, which also fires onPageSelected when the page
                // actually changes. nowPagePos is set and the strip is redrawn here as well, so a
                // tap on the current page still refreshes.
                holder.setOnItemClickListener(v -> {
                    searchPager.setCurrentItem(position);
                    nowPagePos = position;
                    adapter.notifyDataSetChanged();
                });
            }
        };
        recycler_bible.setAdapter(adapter);
        // A horizontal, non-reversed layout makes the chapter labels a single scrolling row.
        recycler_bible.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        initDragLayout();

    }

    /**
     * Prepares the slide-up panel once: its background, its close, drag and show-all handlers, and
     * the DictionaryFragment that fills layout_fragment. showDragLayoutWords and
     * showDragLayoutBible both use detailFragment, so this must run in initWidget before either of
     * them is called.
     */
    private void initDragLayout() {
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        Rect rect = new Rect(20, 20, 20, 20);
        drawable.setBounds(rect);
        layout_body_bg.setBackground(drawable);
        // The panel is left visible for 100 ms and only then hidden, instead of being hidden at
        // once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);
        // Closing hides the back arrow, animates the panel shut, hides it and clears everything
        // the dictionary fragment holds, so the next opening starts empty.
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_drag_back.setVisibility(View.GONE);
                dragLayout.animateClose();
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {

            }

            @Override
            public void initLayout(int height) {
                // On first layout the body takes the panel height minus 30 dp, and then the panel
                // animates open.
                int h = height - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(-1, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onDrag(int top) {
                // The body height follows the drag: parent height minus 30 dp minus the panel's
                // top. For example, a 2000 px parent, 30 dp = 90 px at 3x density and a top of 500
                // px give a body of 1410 px.
                int windowAllHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int height = windowAllHeight - top;
                Logger.d("test", "h:" + height + ",windonHeight:" + windowAllHeight + ",top:" + top);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
            }
        });
        // The empty click listeners on the handle and the body make these views clickable, so they
        // consume taps instead of letting them reach views beneath the panel.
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
        //显示所有按钮
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button has two roles. With the verse list showing, it expands the list and
                // hides itself. With the dictionary showing, it switches between the dictionary
                // and the web search by exchanging the texts of the title and this button.
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    if (detailFragment.isShowWeb()) {

                        // Returning from the web view: the dictionary name held on this button
                        // goes back to the title, and the button shows the engine name again.
                        String str = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(str);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();
                    } else {
                        // Going to the web view: the current title is parked on this button, the
                        // title shows the engine name and the back arrow is hidden.
                        String str = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(str);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }
                }
            }
        });
        detailFragment = new DictionaryFragment();
        // The fragment reports its back state through codes. Code 2 closes and empties the panel,
        // 1 shows the back arrow, and any other code hides it; onWebBack shows the arrow only when
        // passed true.
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int i) {
                if (i == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (i == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWebBack(boolean type) {
                if (type) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }
        });
        // The fragment is added only once, here; later look-ups reuse it through setSerMessage and
        // removeAll.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragment, detailFragment);
        transaction.commit();

        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Tools.isButtonDubleClick500 returns true the tap is dropped. Otherwise back
                // steps through the web view while it is showing, or else to the fragment's
                // previous page.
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
    }

    /**
     * Chapter id 0 gets the introduce string; any other id is formatted into chapter_name, for
     * example 3 fills that string's placeholder.
     */
    private String getChapterName() {
        if (positionData.getCid() == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, positionData.getCid());
        }
    }

    /**
     * 页面按钮点击
     */
    @Event(value = {R.id.activity_back, R.id.jump_text, R.id.close_pop, R.id.search_bai, R.id.search_dictionary, R.id.search_type})
    private void onClick(View view) {
        // This is the same Tools.isButtonDubleClick500 guard as on the panel's back arrow; a true
        // result drops the click.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.search_type:
                SearchEngineActivity.start(this);
                break;
            case R.id.activity_back:
                finish();
                break;

            // Returns the current page's book and chapter to the caller as RESULT_OK. jumpText is
            // gone when verseList is empty, so this case only runs when verseList has an entry for
            // every page.
            case R.id.jump_text:
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                intent.putExtra("BIBLE_VIPBACK_BOOK_ID", positionData.getBid());
                intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", positionData.getCid());

                // Exactly one marked verse is sent as is, and several are sent as -1. For example,
                // verseList [[1], [3, 5]] sends verse 1 on page 0 and -1 on page 1.
                if (verseList.get(searchPager.getCurrentItem()).size() == 1) {
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID", verseList.get(searchPager.getCurrentItem()).get(0));
                } else {
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID", -1);
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.close_pop:
                searchViewShow.setVisibility(View.GONE);
                break;
            // Web search needs a selection in searchText. Only the selected substring is put into
            // the engine URL and opened in PublicWebActivity; with no selection, the long-press
            // hint is shown.
            case R.id.search_bai://网址搜索

                if (searchText.hasSelection()) {
                    PublicWebActivity.start(this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd())), true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    try {
                        // If the chosen dictionary has a non-empty short name,
                        // DictionarySearchActivity searches the selection directly; otherwise the
                        // resource manager opens with it. Any exception from the lookup is printed
                        // and nothing opens.
                        if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                            DictionarySearchActivity.start(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        } else {
                            ResourceManageActivity.startDictionary(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is paired with its own result codes. 1080 with 2030 refreshes the
        // engine label, 1016 routes to the note screens, 1034 fills the verse panel, and 1046 ends
        // this page with a chosen position.
        switch (requestCode) {
            case 1080:
                if (resultCode == 2030) {
                    searchType.setText(PersonPre.getSearchEngine());
                }
                break;
            // Results 2017 and 2018 both open the note preview for the returned appNoteId, and
            // 2023 opens the note list at note_change_id; a null data intent is ignored.
            case 1016://搜索笔记 ,阅读笔记笔记

                if (resultCode == 2017) { //预览笔记
                    if (data != null) {
                        //根据id 返回点击显示的笔记
                        NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                    }
                } else if (resultCode == 2023) {
                    if (data != null) {
                        MyBibleNoteActivity.start(this, data.getStringExtra("note_change_id"));
                    }
                } else if (resultCode == 2018) {
                    if (data != null) {
                        //根据id 返回点击显示的笔记
                        NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                    }
                }
                break;

            case 1034:
                // A 1034 result is handled only when it follows a tap on the panel title. The flag
                // is cleared first, so a later 1034 result is not mistaken for one.
                if (isDragLayoutClick) {
                    isDragLayoutClick = false;
                    try {
                        // Every step below runs inside one try; a missing extra or a parse failure
                        // is printed and the panel is left unchanged.
                        String id = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        if (!PersonPre.getReadingBibleId().equals(id)) {
                            ZBCache.setGoalId(id);
                        } else {
                            ZBCache.setGoalId(PersonPre.getReadingBibleId());
                        }
                        // The result comes in one of two shapes: a JSON list of CommonChooseDto,
                        // or separate book, chapter and verse extras for a single chapter.
                        String chooseList = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> backDtos = new ArrayList<>();
                        String bidStr = "";
                        String resultStr = "";
                        String resultAll = "";
                        BibleLinkEntity linkEntity = new BibleLinkEntity();
                        if (!TextUtils.isEmpty(chooseList)) {
                            List<CommonChooseDto> chooseDtos = Tools.getJson2ArrayList(chooseList, new TypeToken<List<CommonChooseDto>>() {
                            }.getType());
                            for (CommonChooseDto commonChooseDto : chooseDtos) {

                                BibleGetContentDto dto = Tools.doChooseDtoToBibleDto(commonChooseDto);
                                String result = Tools.doChooseDtoToResult(commonChooseDto);
                                backDtos.add(dto);
                                String bidName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), commonChooseDto.getBid() + "");
                                // Each choice passes linkEntity's current message into
                                // Tools.getChooseMsg, so the text accumulates across all chosen
                                // items.
                                resultAll = Tools.getChooseMsg(linkEntity.getMsg(), result, bidName, commonChooseDto);
                                linkEntity.setMsg(resultAll);
                            }
                        } else {
                            int bid = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int cid = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            List<Integer> verseIds = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto dto = new BibleGetContentDto();
                            dto.setB(bid);
                            dto.setC(cid);
                            // The verse ids are sorted so that the loop below can merge
                            // consecutive ids into ranges.
                            Collections.sort(verseIds);
                            bidStr = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bid + "");
                            backDtos.add(dto);
                            // status 0 means outside a run, 1 means inside a run, and 2 marks the
                            // last id. For example, [1, 2, 3, 5] appends "1-", skips 2, appends
                            // "3," and then "5", giving "1-3,5".
                            int status = 0;
                            for (int i = 0; i < verseIds.size(); i++) {
                                // Setting status 2 at the last index before the checks keeps get(i
                                // + 1) from reading past the end of the list.
                                if (i == verseIds.size() - 1) {
                                    status = 2;
                                }
                                //判断下一个是否是自增加
                                if (status == 0) {
                                    if (verseIds.get(i + 1) == verseIds.get(i) + 1) {
                                        resultStr = resultStr + Integer.toString(verseIds.get(i)) + "-";
                                        status = 1;
                                    } else {
                                        resultStr = resultStr + Integer.toString(verseIds.get(i)) + ",";
                                    }
                                } else if (status == 1) {
                                    if (verseIds.get(i + 1) != verseIds.get(i) + 1) {
                                        resultStr = resultStr + Integer.toString(verseIds.get(i)) + ",";
                                        status = 0;
                                    }
                                } else {
                                    resultStr = resultStr + Integer.toString(verseIds.get(i));

                                }
                            }
                            // The verses are stored as their JSON array, for example "[1,2,3,5]";
                            // a lone -1 becomes "0".
                            String result = gson.toJson(verseIds);//经文
                            if ("[-1]".equals(result)) {
                                result = "0";
                            }
                            dto.setV(result);
                            // resultStr is empty only when no verse ids came back. In that case
                            // the message is the book name plus the chapter; otherwise it is "book
                            // chapter:ranges".
                            if (TextUtils.isEmpty(resultStr)) {
                                resultAll = bidStr + cid;
                            } else {
                                resultAll = bidStr + cid + ":" + resultStr;
                            }
                            linkEntity.setMsg(resultAll);
                        }
                        // The built entity reopens the panel with the newly chosen verses.
                        linkEntity.setDtos(backDtos);
                        showDragLayoutBible(linkEntity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                break;

            // Any non-null data finishes this page and passes the chosen book, chapter and first
            // verse to the caller. A missing book or chapter defaults to 1, and an absent or empty
            // verse list sends verse 1.
            case 1046:
                if (data != null) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent1.putExtra("BIBLE_VIPBACK_BOOK_ID", data.getIntExtra("BIBLE_VIPhome_book_result_id", 1));
                    intent1.putExtra("BIBLE_VIPBACK_CHAPTER_ID", data.getIntExtra("BIBLE_VIPhome_chapter_result_id", 1));
                    ArrayList<Integer> verseIds = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    if (verseIds != null && !verseIds.isEmpty()) {
                        intent1.putExtra("BIBLE_VIPBACK_VERSE_ID", verseIds.get(0));
                    } else {
                        intent1.putExtra("BIBLE_VIPBACK_VERSE_ID", 1);
                    }

                    setResult(RESULT_OK, intent1);
                    finish();

                }

                break;
        }
    }

    /**
     * Puts text into the search box and shows the search bar; the web and dictionary buttons act
     * on a selection made in that text.
     */
    public void showSearchView(String s) {
        searchText.setText(s);
        searchViewShow.setVisibility(View.VISIBLE);
    }

    /**
     * 获取当前书籍信息
     */
    private void getReadItemData() {
        // Scans all translations and keeps the last entry whose id equals bibleId. bibleItemDto
        // stays null when nothing matches or when loading the list throws.
        BibleTranslateDataTools tools = new BibleTranslateDataTools();
        bibleItemDto = null;
        try {
            for (BibleV2ItemDto itemBean : tools.getTransList()) {
                if (itemBean.getId().equals(bibleId)) {
                    bibleItemDto = itemBean;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the panel on the dictionary for a tapped word, but only when a dictionary is chosen
     * and its .db file exists under DownloadUtils.downDictionary; otherwise a dialog leads to the
     * resource manager.
     */
    public void showDragLayoutWords(UnderlineEntity entity) {
        detailFragment.removeAll();
        // Tapping the title opens the engine settings when the title shows the engine name, and
        // the resource manager otherwise; either way the panel is hidden and emptied.
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到设置搜索页
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.start(mContext);
                } else {
                    ResourceManageActivity.start(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            // A chosen dictionary whose file is missing is cleared from preferences before the
            // resource manager opens, so the next look-up takes the no-dictionary branch.
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) -> {
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.start(mContext, false, 2);
                });
            } else {
                // The panel opens on the dictionary. The title holds the dictionary's short name
                // (empty if the lookup throws), the button holds the engine name for switching,
                // and the verse list is hidden.
                dragLayout.setVisibility(View.VISIBLE);
                tv_drag_show_all.setText(PersonPre.getSearchEngine());
                String dicName = "";
                try {
                    dicName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_drag_title.setText(dicName);
                content.setVisibility(View.GONE);
                layout_fragment.setVisibility(View.VISIBLE);
                detailFragment.setSerMessage(entity.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) ->
                    ResourceManageActivity.start(mContext, false, 2));
        }
    }

    /**
     * Set when the panel title opens a catalog, so that onActivityResult accepts the next 1034
     * result.
     */
    boolean isDragLayoutClick;

    /**
     * Fills the panel with linked verses and hides the dictionary fragment. Links tapped inside
     * the panel call this method again, which replaces the adapter each time.
     */
    public void showDragLayoutBible(BibleLinkEntity entity) {
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDragLayoutClick = true;
                // Opens the catalog in the user's style 0, 1 or 2; any other value opens nothing,
                // although the flag stays set.
                switch (PersonPre.getHomeCatalogStyle()) {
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
        // The verses are rendered for the reading Bible from PersonPre, not for this page's
        // bibleId.
        drag_adapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), entity.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkClick(BibleLinkEntity entity) {
                showDragLayoutBible(entity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity entity) {
                showDragLayoutWords(entity);
            }

            @Override
            public void onBodyClick(BibleReadEntity entity, String bibleId) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity entity, String bibleId) {
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        // The "{{}}" markers are removed, and titles longer than 19 characters are cut; for
        // example, a 25-character message shows its first 19 characters followed by "...".
        String title = entity.getMsg().replace("{{}}", "");
        if (title.length() > 19) {
            tv_drag_title.setText(title.substring(0, 19) + "...");
        } else {
            tv_drag_title.setText(title);
        }
        // Show-all is made visible again because expanding a previous list hid it.
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }

    /**
     * These accessors hand out state built in initWidget; template and bibleItemDto may be null,
     * as described above.
     */
    public String getBibleId() {
        return bibleId;
    }

    public BibleV2ItemDto getBibleItemDto() {
        return bibleItemDto;
    }

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    public HighLightDao getHighLightDao() {
        return highLightDao;
    }

    public ScriptureCopyTemplate getTemplate() {
        return template;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Creates one page per distinct chapter. getItem runs only when the FragmentManager has no
     * fragment for that index yet, and it passes the chapter id and that chapter's verse ids as
     * arguments.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            SearchPagerFragment fragment = new SearchPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BIBLE_VIPsearch_page_position", positionList.get(i));
            // When verseList is empty (the single -1 case), every page gets an empty verse list
            // instead of an index lookup that would fail.
            if (verseList.isEmpty()) {
                bundle.putIntegerArrayList("BIBLE_VIPsearch_page_verses", new ArrayList<>());
            } else {
                bundle.putIntegerArrayList("BIBLE_VIPsearch_page_verses", verseList.get(i));
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return positionList.size();
        }
    }
}
