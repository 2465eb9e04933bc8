/*
 * Runs Bible verse searches against the local database for one edition and lets the user pick,
 * copy, share, jump to or return the matching verses. Typing feeds MySearchEditText callbacks into
 * either searchQuick (live search, no history) or search (full search that also saves history),
 * and both fill SearchAdapter from bibleReadDao.getSearchList using the shared bibleId and bookId
 * scope. Selection changes from list clicks, long clicks and layout_select all drive the same
 * choose-panel visibility rules, and the onClick switch then acts on
 * searchAdapter.getSelectChoose(). The text of tv_bottom_text doubles as a mode flag that inBottom
 * and the input_search toggle both read, so it must be set before inBottom is called. Results from
 * launched screens come back through onActivityResult, which either narrows the scope and
 * re-searches or forwards a result to the caller and finishes.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.adapter.EditionSelectAdapter;
import com.calmenia.biblevip.home.adapter.SearchAdapter;
import com.calmenia.biblevip.home.adapter.SearchHistoryAdapter;
import com.calmenia.biblevip.home.catalog.CatalogCheckActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseDto;
import com.calmenia.httplib.dto.BibleSearchDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseBibleActivity {

    /**
     * Intent extra key for the edition id; a non-empty value switches the screen into note-picking
     * mode in initWidget.
     */
    private static String bibleExtra = "extraBible";

    /**
     * Launches with request code 1018; passing a bibleId makes the caller receive selected verses
     * as JSON instead of a jump target.
     */
    public static void start(Activity activity, String bibleId) {
        Intent starter = new Intent(activity, SearchActivity.class);
        starter.putExtra(bibleExtra, bibleId);
        activity.startActivityForResult(starter, 1018);
    }

    @ViewInject(R.id.all_back)
    LinearLayout allBack;
    @ViewInject(R.id.all_book_select)
    FrameLayout allBookSelect;
    @ViewInject(R.id.old_t)
    FrameLayout oldT;
    @ViewInject(R.id.new_t)
    FrameLayout newT;
    @ViewInject(R.id.point_book)
    TextView pointBook;
    @ViewInject(R.id.search_book)
    TextView searchBook;

    @ViewInject(R.id.search_container)
    FrameLayout searchContainer;
    @ViewInject(R.id.search_under)
    FrameLayout searchUnder;
    @ViewInject(R.id.search_under_text)
    TextView searchUndeText;
    @ViewInject(R.id.history_container)
    LinearLayout historyContainer;
    @ViewInject(R.id.view_search)
    MySearchEditText searchEditText;
    @ViewInject(R.id.search_history_list)
    ListView searchHistoryList;
    @ViewInject(R.id.search_list)
    ListView searchList;
    @ViewInject(R.id.no_search)
    LinearLayout noneShow;
    @ViewInject(R.id.no_search_jl)
    LinearLayout no_search_jl;
    @ViewInject(R.id.no_search_history)
    LinearLayout no_search_history;
    @ViewInject(R.id.search_choose_container)
    LinearLayout searchChooseContainer;
    @ViewInject(R.id.jump_search)
    TextView jumpSearch;
    @ViewInject(R.id.line_search)
    View line_search;
    @ViewInject(R.id.choose_all_line)
    View chooseAllLine;
    @ViewInject(R.id.input_in)
    FrameLayout inputIn;
    @ViewInject(R.id.cancel_choose_note)
    TextView cancelChooseNote;
    @ViewInject(R.id.layout_select)
    LinearLayout layout_select;

    private TextView searchResult;
    private TextView moreSearch;
    @ViewInject(R.id.point_book_c)
    FrameLayout pointBookC;
    @ViewInject(R.id.choose_all_search)
    TextView chooseAllSearch;
    @ViewInject(R.id.input_search)
    ImageView inputSearch;
    @ViewInject(R.id.tv_bottom_text)
    TextView tv_bottom_text;
    @ViewInject(R.id.edition_list)
    RecyclerView editionList;
    @ViewInject(R.id.search_edition_container)
    LinearLayout searchEditionContainer;

    private EditionSelectAdapter editionSelectAdapter;
    /**
     * Search scope passed to getSearchList, getSearchSize and getType: empty means the whole
     * Bible, [-1] is set by the old_t filter, [-2] by the new_t filter, and any other contents are
     * book ids from the catalog screens.
     */
    private ArrayList<Integer> bookId = new ArrayList<>();
    /**
     * True when the caller supplied a bibleId; every branch that would show inputIn hides it again
     * while this is set, and search_book returns NoteBibleDto JSON instead of opening the book
     * chooser.
     */
    private boolean isNoteSearch = false;
    /**
     * Live-search preference, loaded from PersonPre and flipped by the input_search button; when
     * on, every text change runs searchQuick.
     */
    private boolean isInputSearch;
    /**
     * Gates live search only; it is refreshed from bibleReadDao.isNc for the starting edition and
     * set again by the edition-switch dialog in initTransList.
     */
    private boolean canNotSearch = true;

    private String bibleId;

    private SearchAdapter searchAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;
    private PopupWindows windows;
    private Gson gson;
    private BibleReadDao bibleReadDao;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        // Widgets are injected by the xUtils annotations before this runs, so every view field is
        // usable from here on.
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        allBookSelect.setSelected(true);
        // An empty or missing extra falls back to the edition the reader last used, so bibleId is
        // always set when initTransList reads it.
        bibleId = getIntent().getStringExtra(bibleExtra);
        if (!TextUtils.isEmpty(bibleId)) {
            isNoteSearch = true;
            searchEditionContainer.setVisibility(View.GONE);
            // In note mode searchBook is relabelled as the confirm button that returns the chosen
            // verses.
            searchBook.setText(getString(R.string.complete));
            searchBook.setVisibility(View.GONE);
        } else {
            bibleId = PersonPre.getReadingBibleId();
        }
        isInputSearch = PersonPre.isSearchInput();
        inputSearch.setSelected(isInputSearch);
        editionSelectAdapter = new EditionSelectAdapter(editionList);
        editionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        editionList.setAdapter(editionSelectAdapter);
        // Tapping an edition chip makes it the active edition and, when the box holds a query,
        // re-runs the full search so results, header and history match the new edition.
        editionSelectAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                bibleId = editionSelectAdapter.getItem(position).getId();
                editionSelectAdapter.setSelectId(bibleId);
                if (!TextUtils.isEmpty(Tools.strReplace(searchEditText.getEditText()))) {
                    search();
                }
            }
        });
        // Must run after bibleId is final because it decides whether live search may run for this
        // edition.
        canNotSearch = bibleReadDao.isNc(bibleId);
        initTransList();
        // Watches the keyboard through the root allBack view; the two callbacks keep isShowKB and
        // the bottom bar mode in step with the keyboard.
        SoftKeyBroadManager manager = new SoftKeyBroadManager(allBack);
        manager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                // Opening the keyboard shows the input area again, except in note mode, and puts
                // the bottom bar into input mode.
                inputIn.setVisibility(View.VISIBLE);
                if (isNoteSearch) {
                    inputIn.setVisibility(View.GONE);
                }
                isShowKB = true;
                tv_bottom_text.setText(R.string.input_search_now);
                inBottom();
            }

            @Override
            public void onSoftKeyboardClosed(int keyboardHeightInPx) {
                // Closing the keyboard picks the bottom mode from whether results are listed: none
                // leaves input mode, any switches to click-to-jump.
                isShowKB = false;
                if (searchAdapter.getmDataList().isEmpty()) {
                    tv_bottom_text.setText(R.string.input_search_now);
                } else {
                    tv_bottom_text.setText(R.string.click_to_jump);
                }
                inBottom();
                // Live search never writes history, so with it on the current query is saved to
                // history here, when the keyboard closes.
                if (isInputSearch) {
                    if (!TextUtils.isEmpty(searchEditText.getEditText())) {
                        String text = Tools.strReplace(searchEditText.getEditText());
                        searchHistoryAdapter.addData(text);
                        PersonPre.saveSearchHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
                    }
                }
            }


        });

        // Touching the results area leaves typing: it hides the keyboard and switches the bottom
        // bar to click-to-jump mode.
        findViewById(R.id.search_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_bottom_text.setText(R.string.click_to_jump);
                inBottom();
                InputMethodUtils.hide(SearchActivity.this);
            }
        });
        // Any scroll state change of the edition strip does the same as touching the results area.
        editionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                tv_bottom_text.setText(R.string.click_to_jump);
                inBottom();
                //键盘消失
                InputMethodUtils.hide(SearchActivity.this);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Returns false so the ListView still handles the touch for scrolling and item clicks
        // after the keyboard is hidden.
        searchList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tv_bottom_text.setText(R.string.click_to_jump);
                inBottom();
                InputMethodUtils.hide(SearchActivity.this);
                return false;
            }
        });
        initList();
        initSharePop();
        // 200 ms after setup, focuses the search field and opens the keyboard.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEditText.getEdit_text().setFocusable(true);
                searchEditText.getEdit_text().requestFocus();
                InputMethodUtils.show(SearchActivity.this, searchEditText.getEdit_text());
            }
        }, 200);
        // onSearch is the explicit submit: an empty query shows a tip, otherwise it runs the full
        // search and logs the query with its scope code from getType.
        searchEditText.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String remainWord) {
                String content = Tools.strReplace(remainWord);
                // A query that Tools.strReplace reduces to a single space is ignored with no tip
                // and no search.
                if (" ".equals(content)) {
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    showTipsText(getString(R.string.search_text_empty));
                } else {
                    search();
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("data", content);
                    firebaseUtils.getBundle().putString("target", getType());
                    firebaseUtils.doLogEvent("page_home_search");
                }
            }

            @Override
            public void onTextChanged() {
                // Runs on every edit; an empty box restores the history or placeholder view, while
                // non-empty text triggers searchQuick only when live search is on and canNotSearch
                // is false.
                String content = Tools.strReplace(searchEditText.getEditText());
                if (" ".equals(content)) {
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    // With saved history the history list replaces the results and any choose
                    // panels; with none the searchUnder placeholder is shown.
                    if (!searchHistoryAdapter.isEmpty()) {
                        historyContainer.setVisibility(View.VISIBLE);
                        searchUnder.setVisibility(View.GONE);
                        searchChooseContainer.setVisibility(View.GONE);
                        cancelChooseNote.setVisibility(View.GONE);
                    } else {
                        searchUnder.setVisibility(View.VISIBLE);
                    }
                    // no_search_jl follows the edition list: visible only when initTransList
                    // loaded no editions.
                    if (editionSelectAdapter.getData().isEmpty()) {
                        no_search_jl.setVisibility(View.VISIBLE);
                    } else {
                        no_search_jl.setVisibility(View.GONE);
                    }
                    searchContainer.setVisibility(View.GONE);
                    tv_bottom_text.setText(R.string.input_search_now);
                    inBottom();
                } else {
                    if (isInputSearch && !canNotSearch) {
                        searchQuick(content);
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle().putString("data", content);
                        firebaseUtils.getBundle().putString("target", getType());
                        firebaseUtils.doLogEvent("page_home_search");
                    }
                }
            }
        });
    }

    /**
     * Tracks whether the keyboard is open; starts true and is updated by the SoftKeyBroadManager
     * callbacks so layout_re_enter knows whether it must reopen the keyboard.
     */
    private boolean isShowKB = true;


    /**
     * Syncs the bottom bar with its mode, which is read from tv_bottom_text: showing
     * input_search_now means input mode, where the inputSearch toggle mirrors isInputSearch and
     * layout_select is hidden. Any other text means click-to-jump mode, where the same toggle
     * mirrors PersonPre.isBottomClickJump and layout_select is shown only when that preference is
     * on.
     */
    private void inBottom() {
        if (getString(R.string.input_search_now).equals(tv_bottom_text.getText().toString())) {
            inputSearch.setSelected(isInputSearch);
            layout_select.setVisibility(View.GONE);
        } else {
            if (PersonPre.isBottomClickJump()) {
                layout_select.setVisibility(View.VISIBLE);
            } else {
                layout_select.setVisibility(View.GONE);
            }
            inputSearch.setSelected(PersonPre.isBottomClickJump());
        }
    }

    /**
     * Maps the scope to the code logged with Firebase search events: empty scope gives "1", [-1]
     * gives "2", [-2] gives "3", and any book list such as [5] gives "4".
     */
    private String getType() {
        if (bookId.isEmpty()) {
            return "1";
        } else if (bookId.get(0) == -1) {
            return "2";
        } else if (bookId.get(0) == -2) {
            return "3";
        } else {
            return "4";
        }
    }

    /**
     * Fills the edition chips from BibleTranslateDataTools and then selects the active edition.
     */
    private void initTransList() {
        try {
            List<BibleV2ItemDto> bibleV2ItemDtos = new BibleTranslateDataTools().getTransList();
            boolean find = false;
            for (BibleV2ItemDto bibleV2ItemDto : bibleV2ItemDtos) {
                // The loop checks every edition and, if none has the id bible_cuv_simple, a stub
                // with that id is inserted at index 0 so the fallback edition used by the dialogs
                // below is always offered.
                if (bibleV2ItemDto.getId().equals("bible_cuv_simple")) {
                    find = true;
                }
            }
            if (!find) {
                BibleV2ItemDto bibleV2ItemDto = new BibleV2ItemDto();
                bibleV2ItemDto.setAbbr("和合本");
                bibleV2ItemDto.setId("bible_cuv_simple");
                bibleV2ItemDtos.add(0, bibleV2ItemDto);
            }
            editionSelectAdapter.setData(bibleV2ItemDtos);
            // If the active edition is one bibleReadDao.isNc flags, a dialog is shown and
            // confirming it switches bibleId to bible_cuv_simple; otherwise the current edition is
            // highlighted.
            if (bibleReadDao.isNc(bibleId)) {
                DialogHelper.showEasyDialog(SearchActivity.this, getString(R.string.bible_can_not_search), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        bibleId = "bible_cuv_simple";
                        canNotSearch = bibleReadDao.isNc(bibleId);
                        editionSelectAdapter.setSelectId(bibleId);
                        dialogInterface.dismiss();
                    }
                });
            } else {
                editionSelectAdapter.setSelectId(bibleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates both adapters, the results header with its more_search link, loads saved history and
     * wires the history and result list listeners.
     */
    private void initList() {
        searchHistoryAdapter = new SearchHistoryAdapter(this);
        // Called by the history adapter when its contents change, so the history title and list
        // hide together once the last entry is gone.
        searchHistoryAdapter.setChangeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchHistoryAdapter.getCount() > 0) {
                    searchUndeText.setVisibility(View.VISIBLE);
                    searchHistoryList.setVisibility(View.VISIBLE);
                } else {
                    searchUndeText.setVisibility(View.GONE);
                    searchHistoryList.setVisibility(View.GONE);
                }
            }
        });
        searchAdapter = new SearchAdapter(SearchActivity.this);
        // The header is inflated without a parent and skinned by hand because it is added to the
        // ListView, not to the themed layout; it becomes list position 0, which is why the result
        // listeners subtract 1.
        View header = LayoutInflater.from(this).inflate(R.layout.header_search_result, null);
        SkinManager.getInstance().injectSkin(header);
        searchResult = header.findViewById(R.id.search_result);
        moreSearch = header.findViewById(R.id.more_search);
        // Opens the statistics screen for the current query and edition; oldState encodes the
        // scope: -1 for all books, 1 for the [-1] filter, 2 for the [-2] filter, and -1 again for
        // a book list.
        moreSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                int oldState = -1;
                if (!bookId.isEmpty()) {
                    if (bookId.get(0) == -1) {
                        oldState = 1;
                    } else if (bookId.get(0) == -2) {
                        oldState = 2;
                    }
                }
                String search_word = Tools.strReplace(searchEditText.getEditText());
                SearchStaticsActivity.start(SearchActivity.this, search_word, bibleId, oldState);
            }
        });
        searchList.addHeaderView(header);
        searchHistoryList.setAdapter(searchHistoryAdapter);
        searchList.setAdapter(searchAdapter);
        // History is stored as a JSON string array in PersonPre; a parse failure is only logged
        // and leaves the history empty.
        if (!TextUtils.isEmpty(PersonPre.getSearchHistory())) {
            try {
                no_search_jl.setVisibility(View.GONE);
                List<String> list = Arrays.asList(gson.fromJson(PersonPre.getSearchHistory(), String[].class));
                searchHistoryAdapter.setList(list);
                if (!searchHistoryAdapter.isEmpty()) {
                    searchUnder.setVisibility(View.GONE);
                    historyContainer.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            searchUnder.setVisibility(View.VISIBLE);
            no_search_jl.setVisibility(View.VISIBLE);
        }
        searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A position equal to the number of history entries lies past the entries and is
                // ignored.
                if (i == searchHistoryAdapter.getmDataList().size()) {
                    return;
                }
                // Fills the box with the chosen entry, puts the cursor at its end and runs the
                // full search, which also moves the entry through addData.
                searchEditText.getEdit_text().setText(searchHistoryAdapter.getValue(i));
                searchEditText.getEdit_text().setSelection(searchHistoryAdapter.getValue(i).length());
                search();
            }
        });
        // In delete mode a confirmed tap removes that entry, saves the remaining list and shows
        // the placeholder once none is left; outside delete mode it only copies the entry into the
        // box.
        searchHistoryAdapter.setUpHistoryListener(new SearchHistoryAdapter.UpHistoryListener() {
            @Override
            public void upHistory(int data) {
                if (searchHistoryAdapter.isDeleteMode()) {
                    DialogHelper.showEasyDialog(SearchActivity.this, getString(R.string.are_you_sure_delete_history), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            searchHistoryAdapter.remove(data);
                            PersonPre.saveSearchHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
                            if (searchHistoryAdapter.isEmpty()) {
                                searchUnder.setVisibility(View.VISIBLE);
                                no_search_jl.setVisibility(View.VISIBLE);
                            } else {
                                no_search_jl.setVisibility(View.GONE);
                            }

                        }
                    });
                } else {
                    searchEditText.getEdit_text().setText(searchHistoryAdapter.getValue(data));
                }
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the results header, so it is ignored and every other position maps
                // to adapter index i - 1.
                if (i == 0) {
                    return;
                }
                // With click-to-jump on and no selection in progress (inputIn still visible), a
                // tap returns that verse's book, chapter and verse to the caller and closes
                // instead of selecting it.
                if (PersonPre.isBottomClickJump()) {
                    if (inputIn.getVisibility() == View.VISIBLE) {
                        BibleSearchDto bibleSearchDto = searchAdapter.getItem(i - 1);
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                        intent.putExtra("BIBLE_VIPBACK_BOOK_ID", bibleSearchDto.getBookId());
                        intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", bibleSearchDto.getChapterId());
                        intent.putExtra("BIBLE_VIPBACK_VERSE_ID", bibleSearchDto.getVerseId());
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                }
                // Otherwise the tap toggles the verse's selection and the choose panels are
                // rebuilt from the new selection size.
                searchAdapter.selectSearch(i - 1);
                if (searchAdapter.getSelectChoose().isEmpty()) {
                    searchChooseContainer.setVisibility(View.GONE);
                    cancelChooseNote.setVisibility(View.GONE);
                    searchBook.setVisibility(View.GONE);
                    inputIn.setVisibility(View.VISIBLE);
                    if (isNoteSearch) {
                        inputIn.setVisibility(View.GONE);
                    }
                } else {
                    searchBook.setVisibility(View.VISIBLE);
                    line_search.setVisibility(View.VISIBLE);
                    jumpSearch.setVisibility(View.VISIBLE);
                    // One selected verse offers a direct jump; several offer the annotation view
                    // only when an annotation selection list is saved, otherwise the jump button
                    // and its divider are hidden.
                    if (searchAdapter.getSelectChoose().size() == 1) {
                        jumpSearch.setText(R.string.jump_to);
                    } else {
                        if (!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())) {
                            jumpSearch.setText(R.string.annotation);
                        } else {
                            line_search.setVisibility(View.GONE);
                            jumpSearch.setVisibility(View.GONE);
                        }
                    }

                    // Note mode shows only its own cancel button; normal mode shows the full
                    // choose bar with copy, share and jump actions.
                    if (isNoteSearch) {
                        cancelChooseNote.setVisibility(View.VISIBLE);
                        inputIn.setVisibility(View.GONE);
                    } else {
                        searchChooseContainer.setVisibility(View.VISIBLE);
                        inputIn.setVisibility(View.GONE);
                    }

                    // Select-all is offered only for 100 results or fewer, the same limit the
                    // choose_all_search handler checks.
                    if (searchAdapter.getmDataList().size() > 100) {
                        chooseAllSearch.setVisibility(View.GONE);
                        chooseAllLine.setVisibility(View.GONE);
                    } else {
                        chooseAllSearch.setVisibility(View.VISIBLE);
                        chooseAllLine.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Long press applies the same selection rules as a tap but never jumps, and returns true
        // so no tap is delivered afterwards.
        searchList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    return true;
                }
                searchAdapter.selectSearch(i - 1);
                if (searchAdapter.getSelectChoose().isEmpty()) {
                    searchChooseContainer.setVisibility(View.GONE);
                    cancelChooseNote.setVisibility(View.GONE);
                    searchBook.setVisibility(View.GONE);
                    inputIn.setVisibility(View.VISIBLE);
                    if (isNoteSearch) {
                        inputIn.setVisibility(View.GONE);
                    }
                } else {
                    searchBook.setVisibility(View.VISIBLE);
                    line_search.setVisibility(View.VISIBLE);
                    jumpSearch.setVisibility(View.VISIBLE);
                    if (searchAdapter.getSelectChoose().size() == 1) {
                        jumpSearch.setText(R.string.jump_to);
                    } else {
                        if (!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())) {
                            jumpSearch.setText(R.string.annotation);
                        } else {
                            line_search.setVisibility(View.GONE);
                            jumpSearch.setVisibility(View.GONE);
                        }
                    }

                    if (isNoteSearch) {
                        cancelChooseNote.setVisibility(View.VISIBLE);
                        inputIn.setVisibility(View.GONE);
                    } else {
                        searchChooseContainer.setVisibility(View.VISIBLE);
                        inputIn.setVisibility(View.GONE);
                    }
                    if (searchAdapter.getmDataList().size() > 100) {
                        chooseAllSearch.setVisibility(View.GONE);
                        chooseAllLine.setVisibility(View.GONE);
                    } else {
                        chooseAllSearch.setVisibility(View.VISIBLE);
                        chooseAllLine.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });
    }

    @Event(value = {R.id.activity_back, R.id.all_book_select, R.id.point_book, R.id.search_book, R.id.new_t, R.id.old_t, R.id.copy_search, R.id.jump_search, R.id.cancel_choose, R.id.check_search,
            R.id.share_search, R.id.choose_all_search, R.id.delete_mode, R.id.cancel_delete_mode, R.id.delete_all, R.id.cancel_choose_note, R.id.input_search, R.id.search_under_text, R.id.layout_select, R.id.layout_re_enter})
    private void onClick(View view) {
        // Every button is ignored when Tools.isButtonDubleClick500 reports true, so a quick second
        // tap on any of them does nothing.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_re_enter:
                // Clearing the box triggers the empty-text branch of onTextChanged; the keyboard
                // is reopened only if it was closed.
                searchEditText.getEdit_text().setText("");
                if (!isShowKB) {
                    Tools.getFocusAndKeyborad(searchEditText.getEdit_text());
                }
                tv_bottom_text.setText(R.string.input_search_now);
                inBottom();
                break;
            case R.id.layout_select:
                // Selects the first result (adapter index 0) and shows the choose panels using the
                // same rules as a list tap.
                if (!searchAdapter.getSelectChoose().contains(0)) {
                    searchAdapter.selectSearch(0);
                }
                searchBook.setVisibility(View.VISIBLE);
                line_search.setVisibility(View.VISIBLE);
                jumpSearch.setVisibility(View.VISIBLE);
                if (searchAdapter.getSelectChoose().size() == 1) {
                    jumpSearch.setText(R.string.jump_to);
                } else {
                    if (!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())) {
                        jumpSearch.setText(R.string.annotation);
                    } else {
                        line_search.setVisibility(View.GONE);
                        jumpSearch.setVisibility(View.GONE);
                    }
                }

                if (isNoteSearch) {
                    cancelChooseNote.setVisibility(View.VISIBLE);
                    inputIn.setVisibility(View.GONE);
                } else {
                    searchChooseContainer.setVisibility(View.VISIBLE);
                    inputIn.setVisibility(View.GONE);
                }
                if (searchAdapter.getmDataList().size() > 100) {
                    chooseAllSearch.setVisibility(View.GONE);
                    chooseAllLine.setVisibility(View.GONE);
                } else {
                    chooseAllSearch.setVisibility(View.VISIBLE);
                    chooseAllLine.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.input_search:
                // The button changes meaning with the bottom mode: in input mode it flips live
                // search, otherwise it flips the click-to-jump preference; both choices are saved
                // to PersonPre.
                if (getString(R.string.input_search_now).equals(tv_bottom_text.getText().toString())) {
                    if (isInputSearch) {
                        inputSearch.setSelected(false);
                        isInputSearch = false;
                        PersonPre.saveSearchInput(false);
                    } else {
                        inputSearch.setSelected(true);
                        isInputSearch = true;
                        PersonPre.saveSearchInput(true);
                        // Turning live search on immediately searches the current text, unless
                        // canNotSearch blocks it.
                        if (isInputSearch) {
                            if (!canNotSearch) {
                                searchQuick(searchEditText.getEditText());
                            }
                        }
                    }
                } else {
                    if (PersonPre.isBottomClickJump()) {
                        PersonPre.saveBottomClickJump(false);
                        layout_select.setVisibility(View.GONE);
                    } else {
                        PersonPre.saveBottomClickJump(true);
                        layout_select.setVisibility(View.VISIBLE);
                    }
                    inputSearch.setSelected(PersonPre.isBottomClickJump());
                }
                break;
            case R.id.cancel_choose_note:
                searchAdapter.clearSelect();
                cancelChooseNote.setVisibility(View.GONE);
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.delete_mode:
                // Delete mode is entered only when there is history to delete.
                if (!searchHistoryAdapter.isEmpty()) {
                    searchHistoryAdapter.setDeleteMode(true);
                }
                break;
            case R.id.search_under_text:
                break;
            case R.id.delete_all:
                // After confirmation the history is cleared in memory and saved as an empty
                // string, which initList reads as no history on the next start.
                DialogHelper.showEasyDialog(SearchActivity.this, getString(R.string.confirm_clear_all_history), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        searchHistoryAdapter.clear();
                        PersonPre.saveSearchHistory("");
                        searchUnder.setVisibility(View.VISIBLE);
                        searchUndeText.setVisibility(View.GONE);
                        searchHistoryList.setVisibility(View.GONE);
                        no_search_jl.setVisibility(View.VISIBLE);
                        dialogInterface.dismiss();
                    }
                });
                break;
            case R.id.cancel_delete_mode:
                searchHistoryAdapter.setDeleteMode(false);
                break;
            case R.id.all_book_select: {
                // The three scope filters reset or set bookId and the selection states, then
                // re-run the search only when a query is present and results are already on
                // screen.
                bookId.clear();
                allBookSelect.setSelected(true);
                oldT.setSelected(false);
                newT.setSelected(false);
                pointBookC.setSelected(false);
                if (!TextUtils.isEmpty(searchEditText.getEditText())) {
                    if (searchContainer.getVisibility() == View.VISIBLE) {
                        search();
                    }
                }
                break;
            }
            case R.id.point_book:
                // Opens the catalog picker; its answer comes back to onActivityResult.
                SearchCatalogActivity.start(this, bibleId);
                break;
            case R.id.search_book: {
                // Note mode builds its result here: selected verses are grouped by their position
                // value into CommonChooseDto entries, and each entry collects verse ids in
                // selection order.
                if (isNoteSearch) {
                    List<CommonChooseDto> commonChooseDtos = new ArrayList<>();
                    for (int i = 0; i < searchAdapter.getSelectChoose().size(); i++) {
                        int index = -1;
                        CommonChooseDto target = null;
                        for (int j = 0; j < commonChooseDtos.size(); j++) {
                            if (commonChooseDtos.get(j).getPosition() == searchAdapter.getValue(searchAdapter.getSelectChoose().get(i)).getPosition()) {
                                target = commonChooseDtos.get(j);
                                index = j;
                            }
                        }
                        if (target != null) {
                            ArrayList<Integer> verse = new ArrayList<>(target.getVerses());
                            verse.add(searchAdapter.getValue(searchAdapter.getSelectChoose().get(i)).getVerseId());
                            target.setVerses(verse);
                            commonChooseDtos.set(index, target);
                        } else {
                            CommonChooseDto commonChooseDto = new CommonChooseDto();
                            commonChooseDto.setBid(searchAdapter.getValue(searchAdapter.getSelectChoose().get(i)).getBookId());
                            commonChooseDto.setCid(searchAdapter.getValue(searchAdapter.getSelectChoose().get(i)).getChapterId());
                            commonChooseDto.setBnm(searchAdapter.getValue(searchAdapter.getSelectChoose().get(i)).getBnm());
                            commonChooseDto.setPosition(searchAdapter.getValue(searchAdapter.getSelectChoose().get(i)).getPosition());
                            ArrayList<Integer> verse = new ArrayList<>();
                            verse.add(searchAdapter.getValue(searchAdapter.getSelectChoose().get(i)).getVerseId());
                            commonChooseDto.setVerses(verse);
                            commonChooseDtos.add(commonChooseDto);
                        }
                    }
                    // Groups are put in order by CommonChooseDto's own ordering before being
                    // turned into notes.
                    Collections.sort(commonChooseDtos);
                    List<NoteBibleDto> noteBibleDtos = new ArrayList<>();
                    //获取选择最后的笔记
                    for (CommonChooseDto commonChooseDto : commonChooseDtos) {
                        // Splits each group's verse ids into runs of consecutive verses; ids 3, 4,
                        // 5, 8 give the strings "3,4,5" and "8", which become two NoteBibleDto
                        // entries with vids [3, 4, 5] and [8].
                        List<String> strings = new ArrayList<>();
                        int last = 0;
                        for (Integer verseId : commonChooseDto.getVerses()) {
                            if (strings.isEmpty()) {
                                strings.add(String.valueOf(verseId));
                                last = verseId;
                            } else {
                                if (verseId - last > 1) {
                                    strings.add(String.valueOf(verseId));
                                } else {
                                    strings.set(strings.size() - 1, strings.get(strings.size() - 1) + "," + verseId);
                                }
                                last = verseId;
                            }
                        }

                        for (String string : strings) {
                            NoteBibleDto noteBibleDto = new NoteBibleDto();
                            noteBibleDto.setBid(commonChooseDto.getBid());
                            noteBibleDto.setbName(commonChooseDto.getBnm());
                            noteBibleDto.setCid(commonChooseDto.getCid());
                            String[] parts = string.split(",");
                            List<Integer> vid = new ArrayList<>();
                            for (String s : parts) {
                                vid.add(Integer.valueOf(s));
                            }
                            noteBibleDto.setVids(vid);
                            noteBibleDtos.add(noteBibleDto);
                        }
                    }
                    // The notes are returned as JSON under BIBLE_VIPNOTE_VERSE and the screen
                    // closes.
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPNOTE_VERSE", gson.toJson(noteBibleDtos));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Outside note mode the button opens the single-book chooser instead.
                    SearchBookChooseActivity.start(this, bibleId);
                }
                break;
            }
            case R.id.old_t:
                bookId.clear();
                bookId.add(-1);
                allBookSelect.setSelected(false);
                oldT.setSelected(true);
                newT.setSelected(false);
                pointBookC.setSelected(false);
                if (!TextUtils.isEmpty(searchEditText.getEditText())) {
                    if (searchContainer.getVisibility() == View.VISIBLE) {
                        search();
                    }
                }
                break;
            case R.id.new_t:
                bookId.clear();
                bookId.add(-2);
                allBookSelect.setSelected(false);
                oldT.setSelected(false);
                newT.setSelected(true);
                pointBookC.setSelected(false);
                if (!TextUtils.isEmpty(searchEditText.getEditText())) {
                    if (searchContainer.getVisibility() == View.VISIBLE) {
                        search();
                    }
                }
                break;
            case R.id.copy_search:
                // Copy collects the selected results, groups them by position and renders each
                // group with the saved copy template.
                List<BibleSearchDto> dtos = new ArrayList<>();
                for (Integer index : searchAdapter.getSelectChoose()) {
                    dtos.add(searchAdapter.getValue(index));
                }
                //注意顺序
                Map<Integer, SearchCopyDto> printMap = new TreeMap<>();
                for (BibleSearchDto bibleSearchDto : dtos) {
                    SearchCopyDto searchCopyDto;
                    boolean contains;
                    try {
                        // A failing lookup counts as a new key, so that verse starts a fresh
                        // group.
                        contains = printMap.containsKey(bibleSearchDto.getPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                        contains = false;
                    }
                    // The TreeMap keys the groups by position, so output follows ascending
                    // position whatever order verses were chosen in; picks at positions 12, 5 and
                    // 12 give the group for 5 first, then one group for 12 holding both verses in
                    // selection order.
                    if (contains) {
                        searchCopyDto = printMap.get(bibleSearchDto.getPosition());
                        List<Integer> vs = new ArrayList<>(searchCopyDto.getVerses());
                        List<String> cs = new ArrayList<>(searchCopyDto.getContents());
                        cs.add(bibleSearchDto.getVerseText());
                        vs.add(bibleSearchDto.getVerseId());
                        searchCopyDto.setVerses(vs);
                        searchCopyDto.setContents(cs);
                    } else {
                        searchCopyDto = new SearchCopyDto();
                        List<Integer> vs = new ArrayList<>();
                        vs.add(bibleSearchDto.getVerseId());
                        List<String> cs = new ArrayList<>();
                        cs.add(bibleSearchDto.getVerseText());
                        searchCopyDto.setBid(bibleSearchDto.getBookId());
                        searchCopyDto.setCid(bibleSearchDto.getChapterId());
                        searchCopyDto.setBn(bibleSearchDto.getBookName());
                        // The short book name is looked up for the active edition and stored
                        // alongside the full name, and both are passed to the template.
                        searchCopyDto.setBnm(bibleReadDao.getBookNameMin(bibleId, String.valueOf(bibleSearchDto.getBookId())));
                        searchCopyDto.setVerses(vs);
                        searchCopyDto.setContents(cs);
                    }
                    printMap.put(bibleSearchDto.getPosition(), searchCopyDto);
                }
                StringBuilder copy = new StringBuilder();
                Set<Integer> keys = printMap.keySet();
                for (Integer key : keys) {
                    copy.append(getPositionCopy(printMap.get(key)));
                    copy.append("\n");
                }
                Log.e("com.biblevip.tag", "onClick: " + copy.toString());
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(copy.toString());
                showTipsId(R.string.copy_success);
                break;
            case R.id.jump_search:
                // The label set by the selection rules decides the action: jump_to returns the
                // first selected verse to the caller, any other label opens CatalogCheckActivity
                // with the grouped selection.
                if (jumpSearch.getText().equals(getString(R.string.jump_to))) {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPBACK_BOOK_ID", searchAdapter.getfirstSelect().getBookId());
                    intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", searchAdapter.getfirstSelect().getChapterId());
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID", searchAdapter.getfirstSelect().getVerseId());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    List<CommonChooseDto> dtoList = new ArrayList<>();
                    List<Integer> ch = searchAdapter.getSelectChoose();
                    List<BibleSearchDto> choose = searchAdapter.getmDataList();
                    // Groups are numbered from 1 in order of first appearance: the first verse
                    // gets 1, then position advances to 2 only when a new book and chapter group
                    // is added, so three chapters yield positions 1, 2, 3.
                    int position = 1;
                    for (Integer integer : ch) {
                        BibleSearchDto bto = choose.get(integer);
                        CommonChooseDto commonChooseDto = new CommonChooseDto();
                        commonChooseDto.setBid(bto.getBookId());
                        commonChooseDto.setCid(bto.getChapterId());
                        ArrayList<Integer> verses = new ArrayList<>();
                        verses.add(bto.getVerseId());
                        commonChooseDto.setVerses(verses);
                        commonChooseDto.setPosition(position);
                        boolean find = false;
                        for (int i = 0; i < dtoList.size(); i++) {
                            CommonChooseDto c = dtoList.get(i);
                            // A verse whose book and chapter match an existing group is appended
                            // to that group's verse list and its own new dto is dropped.
                            if (c.getBid() == bto.getBookId() && c.getCid() == bto.getChapterId()) {
                                ArrayList<Integer> vs = c.getVerses();
                                vs.add(bto.getVerseId());
                                dtoList.get(i).setVerses(vs);
                                find = true;
                            }
                        }
                        if (!find) {
                            position++;
                            dtoList.add(commonChooseDto);
                        }
                    }
                    String content = gson.toJson(dtoList);
                    CatalogCheckActivity.start(this, content, bibleId, 1);
                }
                break;
            case R.id.cancel_choose: {
                // Clears the selection and restores the input area (hidden again in note mode),
                // matching what an emptied selection does in the list handlers.
                searchAdapter.clearSelect();
                searchChooseContainer.setVisibility(View.GONE);
                cancelChooseNote.setVisibility(View.GONE);
                searchBook.setVisibility(View.GONE);
                inputIn.setVisibility(View.VISIBLE);
                if (isNoteSearch) {
                    inputIn.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.check_search: {
                ArrayList<String> checkVerses = new ArrayList<>();
                for (int i = 0; i < searchAdapter.getSelectChoose().size(); i++) {
                    List<Integer> ch = searchAdapter.getSelectChoose();
                    BibleSearchDto bto = searchAdapter.getValue(ch.get(i));
                    if (bto != null) {
                        // Each selected verse is passed as position and verse id joined by "%",
                        // for example position 12 verse 3 becomes "12%3"; null results are
                        // skipped.
                        String value = bto.getPosition() + "%" + bto.getVerseId();
                        checkVerses.add(value);
                    }
                }
                SearchPageActivity.start(SearchActivity.this, bibleId, checkVerses);
                break;
            }
            case R.id.share_search: {
                // Shows the share sheet built once by initSharePop.
                windows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.choose_all_search: {
                // Does nothing above 100 results; otherwise calls selectAllSearch and, if nothing
                // is left selected, resets the panels and the bottom bar to input mode.
                if (searchAdapter.getmDataList().size() <= 100) {
                    searchAdapter.selectAllSearch();
                    if (searchAdapter.getSelectChoose().size() == 0) {
                        searchChooseContainer.setVisibility(View.GONE);
                        cancelChooseNote.setVisibility(View.GONE);
                        searchBook.setVisibility(View.GONE);
                        inputIn.setVisibility(View.VISIBLE);
                        if (isNoteSearch) {
                            inputIn.setVisibility(View.GONE);
                        }
                        tv_bottom_text.setText(R.string.input_search_now);
                        inBottom();
                    }
                    // The label reads deselect_all only when every result is selected after the
                    // call.
                    if (searchAdapter.getSelectChoose().size() == searchAdapter.getmDataList().size()) {
                        chooseAllSearch.setText(R.string.deselect_all);
                    } else {
                        chooseAllSearch.setText(R.string.choose_all);
                    }
                }
                break;
            }
        }
    }

    /**
     * Holds all selected verses that share one position value, with verses and contents as
     * parallel lists in the same order, ready for ScriptureCopyUtil.renderByMore.
     */
    private class SearchCopyDto extends BaseDto {
        private int bid;
        private int cid;
        private String bnm;
        private String bn;

        private List<Integer> verses;
        private List<String> contents;

        public int getBid() {
            return bid;
        }

        public int getCid() {
            return cid;
        }

        public String getBnm() {
            return bnm;
        }

        public List<Integer> getVerses() {
            return verses;
        }

        public List<String> getContents() {
            return contents;
        }

        public void setBid(int bid) {
            this.bid = bid;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public void setBnm(String bnm) {
            this.bnm = bnm;
        }

        public void setVerses(List<Integer> verses) {
            this.verses = verses;
        }

        public void setContents(List<String> contents) {
            this.contents = contents;
        }

        public void setBn(String bn) {
            this.bn = bn;
        }

        public String getBn() {
            return bn;
        }
    }

    /**
     * Renders one group using the copy template stored as JSON in PersonPre; a template that fails
     * to parse is passed as null. The edition's full and short names come from bibleReadDao for
     * the active bibleId.
     */
    private String getPositionCopy(SearchCopyDto searchCopyDto) {
        ScriptureCopyTemplate scriptureCopyTemplate;
        try {
            scriptureCopyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
            scriptureCopyTemplate = null;
        }
        return ScriptureCopyUtil.renderByMore(
                searchCopyDto.getContents(),
                searchCopyDto.getVerses(),
                bibleReadDao.getBibleAllName(bibleId),
                bibleReadDao.getBibleName(bibleId),
                scriptureCopyTemplate,
                searchCopyDto.getBn(),
                searchCopyDto.getBnm(),
                searchCopyDto.getCid());
    }

    /**
     * Builds the share popup once; entries are hidden when the WeChat app or the QQ client is not
     * installed, with the QQ check reported through a callback.
     */
    private void initSharePop() {
        windows = new PopupWindows(this);
        View view = windows.initPopupWindow(R.layout.pop_share);
        TextView shareWeChat = view.findViewById(R.id.share_we_chat);
        TextView shareFriend = view.findViewById(R.id.share_we_chat_firend);
        TextView share_qq = view.findViewById(R.id.share_qq);
        if (JudgeUtils.isWeixinAvilible(this)) {
            shareWeChat.setVisibility(View.VISIBLE);
            shareFriend.setVisibility(View.VISIBLE);
        } else {
            shareWeChat.setVisibility(View.GONE);
            shareFriend.setVisibility(View.GONE);
        }
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (installed) {
                    share_qq.setVisibility(View.VISIBLE);
                } else {
                    share_qq.setVisibility(View.GONE);
                }
            }
        });
        shareWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Installation is checked again at tap time because it can change while the popup
                // exists.
                if (!JudgeUtils.isWeixinAvilible(SearchActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }
                List<BibleSearchDto> dtos = new ArrayList<>();
                for (Integer index : searchAdapter.getSelectChoose()) {
                    dtos.add(searchAdapter.getValue(index));
                }
                String shareWord = "";
                // Each selected verse becomes one line of the form verse text (book
                // chapter:verse), with chapter 0 written as the introduce label, for example "...
                // (John 3:16)".
                for (BibleSearchDto dto : dtos) {
                    shareWord = shareWord + TextChangeUtils.changeGodText(dto.getVerseText()) + " (" + dto.getBookName() + " " + getChapterName(dto.getChapterId()) + ":" + dto.getVerseId() + ")\n";
                }
                Platform wxF = ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setShareType(Platform.SHARE_TEXT);
                shareParams.setText(shareWord);
                wxF.share(shareParams);
                windows.dismiss();
            }
        });
        shareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!JudgeUtils.isWeixinAvilible(SearchActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }
                List<BibleSearchDto> dtos = new ArrayList<>();
                for (Integer index : searchAdapter.getSelectChoose()) {
                    dtos.add(searchAdapter.getValue(index));
                }
                String shareWord = "";
                for (BibleSearchDto dto : dtos) {
                    shareWord = shareWord + TextChangeUtils.changeGodText(dto.getVerseText()) + " (" + dto.getBookName() + " " + getChapterName(dto.getChapterId()) + ":" + dto.getVerseId() + ")\n";
                }
                Platform wxF = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setShareType(Platform.SHARE_TEXT);
                shareParams.setText(shareWord);
                wxF.share(shareParams);
                windows.dismiss();
            }
        });
        share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QQ sharing sends a plain-text ACTION_SEND intent aimed at the client's activity
                // through a chooser; if starting the chooser throws, the bare intent is started
                // instead.
                JudgeUtils.isQQClientAvailable(SearchActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            List<BibleSearchDto> dtos = new ArrayList<>();
                            for (Integer index : searchAdapter.getSelectChoose()) {
                                dtos.add(searchAdapter.getValue(index));
                            }
                            String shareWord = "";
                            for (BibleSearchDto dto : dtos) {
                                shareWord = shareWord + TextChangeUtils.changeGodText(dto.getVerseText()) + " (" + dto.getBookName() + " " + getChapterName(dto.getChapterId()) + ":" + dto.getVerseId() + ")\n";
                            }
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareWord);
                            shareIntent.setType("text/plain");
                            try {
                                shareIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                                Intent chooserIntent = Intent.createChooser(shareIntent, "选择分享途径");
                                if (null == chooserIntent) {
                                    return;
                                }
                                startActivity(chooserIntent);
                            } catch (Exception e) {
                                startActivity(shareIntent);
                            }
                            windows.dismiss();
                        } else {
                            showTipsText(getString(R.string.no_qq_notice));
                        }
                    }
                });
            }
        });
        View cancelShare = view.findViewById(R.id.cancel_share);
        cancelShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windows.dismiss();
            }
        });
    }

    /**
     * Chapter 0 is shown with the introduce label; any other chapter, such as 5, is shown as its
     * number "5".
     */
    private String getChapterName(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        }
        return String.valueOf(chapterId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1011 replaces the whole scope with the returned id list, marks the point-book
        // filter as active, hides more_search and re-searches when results are showing.
        if (requestCode == 1011) {
            if (data != null) {
                bookId = data.getIntegerArrayListExtra("BIBLE_VIPSEARCH_CATALOG");
                pointBook.setText(getString(R.string.point_book));
                pointBookC.setSelected(true);
                oldT.setSelected(false);
                newT.setSelected(false);
                moreSearch.setVisibility(View.GONE);
                allBookSelect.setSelected(false);
                if (!TextUtils.isEmpty(searchEditText.getEditText())) {
                    if (searchContainer.getVisibility() == View.VISIBLE) {
                        search();
                    }
                }
            }
        }
        if (requestCode == 1065) {
            if (data != null) {
                bookId.clear();
                // Request 1065 narrows the scope to the single returned book (1 if the extra is
                // missing) with the same UI updates as 1011.
                int book = data.getIntExtra("BIBLE_VIPBOOK_RESULT", 1);
                bookId.add(book);
                pointBook.setText(getString(R.string.point_book));
                pointBookC.setSelected(true);
                oldT.setSelected(false);
                newT.setSelected(false);
                moreSearch.setVisibility(View.GONE);
                allBookSelect.setSelected(false);
                if (!TextUtils.isEmpty(searchEditText.getEditText())) {
                    if (searchContainer.getVisibility() == View.VISIBLE) {
                        search();
                    }
                }
            }
        }
        // Any data from request 1012 closes this screen without a result.
        if (requestCode == 1012) {
            if (data != null) {
                finish();
            }
        }
        // Data from request 1010 is forwarded unchanged to the caller as RESULT_OK.
        if (requestCode == 1010) {
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
        // A RESULT_OK from request 1063 is copied field by field into a new intent and forwarded
        // with result code 2014; the locals shadow the bibleId and bookId fields.
        if (requestCode == 1063) {
            if (resultCode == RESULT_OK) {
                String bibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                ArrayList<Integer> verses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
                intent.putExtra("BIBLE_VIPhome_verse_result_id", verses);
                setResult(2014, intent);
                finish();
            }
        }
    }

    /**
     * Live-search path: shows results for the given text but, unlike search, never hides the
     * keyboard, checks isNc, saves history or changes the bottom bar mode.
     */
    private void searchQuick(String content) {
        searchBook.setVisibility(View.GONE);
        inputIn.setVisibility(View.VISIBLE);
        if (isNoteSearch) {
            inputIn.setVisibility(View.GONE);
        }
        String quickSearch = Tools.strReplace(content);
        // Text that strReplace empties is wiped from the box and nothing is searched.
        if (TextUtils.isEmpty(quickSearch)) {
            searchEditText.getEdit_text().setText("");
            return;
        }
        historyContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        searchUnder.setVisibility(View.GONE);
        // Whitespace-only text shows the empty results area but stops before querying.
        if (TextUtils.isEmpty(quickSearch.trim())) {
            return;
        }
        searchAdapter.setSearchText(quickSearch);
        // A new query always drops the previous selection and its panels, because selection
        // indices refer to the old result list.
        searchAdapter.clearSelect();
        searchChooseContainer.setVisibility(View.GONE);
        cancelChooseNote.setVisibility(View.GONE);
        List<BibleSearchDto> dtos = new ArrayList<>(bibleReadDao.getSearchList(bibleId, bookId, quickSearch));
        if (dtos.isEmpty()) {
            String language = getString(R.string.Applanguage);
            // The Applanguage resource picks which empty-result view is shown: no_search_history
            // for "CN" or "TW", noneShow for every other value.
            if ("CN".equals(language) || "TW".equals(language)) {
                no_search_history.setVisibility(View.VISIBLE);
                noneShow.setVisibility(View.GONE);
            } else {
                no_search_history.setVisibility(View.GONE);
                noneShow.setVisibility(View.VISIBLE);
            }
        } else {
            noneShow.setVisibility(View.GONE);
            no_search_history.setVisibility(View.GONE);
        }
        // The header combines edition name, scope label from getSearchSize and hit count, and is
        // hidden when there are no hits.
        searchResult.setText(getString(R.string.search_result, bibleReadDao.getBibleName(bibleId), getSearchSize(), dtos.size()));
        if (dtos.size() == 0) {
            searchResult.setVisibility(View.GONE);
        } else {
            searchResult.setVisibility(View.VISIBLE);
        }
        searchAdapter.setList(dtos);
        searchList.setSelection(0);
        // more_search is offered only when there are hits and the scope is the whole Bible or one
        // of the negative filters; a book list hides it.
        if (!dtos.isEmpty()) {
            if (bookId.isEmpty()) {
                moreSearch.setVisibility(View.VISIBLE);
            } else {
                if (bookId.get(0) < 0) {
                    moreSearch.setVisibility(View.VISIBLE);
                } else {
                    moreSearch.setVisibility(View.GONE);
                }
            }
        } else {
            moreSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Full search path used by submit, history taps, edition changes and scope changes: it resets
     * selection and input panels, then refuses editions flagged by isNc with a dialog before doing
     * anything else.
     */
    private void search() {
        tv_bottom_text.setText(R.string.click_to_jump);
        inBottom();
        searchAdapter.clearSelect();
        searchBook.setVisibility(View.GONE);
        inputIn.setVisibility(View.VISIBLE);
        if (isNoteSearch) {
            inputIn.setVisibility(View.GONE);
        }
        if (bibleReadDao.isNc(bibleId)) {
            DialogHelper.showEasyDialog(SearchActivity.this, getString(R.string.bible_can_not_search), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Confirming the dialog only highlights the bible_cuv_simple chip; bibleId
                    // itself is not changed here.
                    editionSelectAdapter.setSelectId("bible_cuv_simple");
                    dialogInterface.dismiss();
                }
            });
            return;
        }
        // Once the edition passes the check, the keyboard closes and the results area replaces
        // history and placeholder even if the query turns out blank.
        InputMethodUtils.hide(this);
        historyContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        searchUnder.setVisibility(View.GONE);
        String quickSearch = Tools.strReplace(searchEditText.getEditText());
        if (TextUtils.isEmpty(quickSearch.trim())) {
            return;
        }
        searchAdapter.setSearchText(quickSearch);
        searchAdapter.clearSelect();
        searchChooseContainer.setVisibility(View.GONE);
        cancelChooseNote.setVisibility(View.GONE);
        // Every non-blank submitted query is recorded and the whole history is saved as JSON
        // immediately.
        searchHistoryAdapter.addData(quickSearch);
        PersonPre.saveSearchHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
        List<BibleSearchDto> dtos = new ArrayList<>(bibleReadDao.getSearchList(bibleId, bookId, quickSearch));
        // Besides choosing the empty-result view, the hit count sets the bottom mode: no hits
        // returns to input mode, any hit switches to click-to-jump.
        if (dtos.isEmpty()) {
            String language = getString(R.string.Applanguage);
            if ("CN".equals(language) || "TW".equals(language)) {
                no_search_history.setVisibility(View.VISIBLE);
                noneShow.setVisibility(View.GONE);
            } else {
                no_search_history.setVisibility(View.GONE);
                noneShow.setVisibility(View.VISIBLE);
            }
            tv_bottom_text.setText(R.string.input_search_now);
            inBottom();
        } else {
            noneShow.setVisibility(View.GONE);
            no_search_history.setVisibility(View.GONE);
            tv_bottom_text.setText(R.string.click_to_jump);
            inBottom();
        }
        searchResult.setText(getString(R.string.search_result, bibleReadDao.getBibleName(bibleId), getSearchSize(), dtos.size()));
        if (dtos.size() == 0) {
            searchResult.setVisibility(View.GONE);
        } else {
            searchResult.setVisibility(View.VISIBLE);
        }
        searchAdapter.setList(dtos);
        searchList.setSelection(0);
        if (!dtos.isEmpty()) {
            if (bookId.isEmpty()) {
                moreSearch.setVisibility(View.VISIBLE);
            } else {
                if (bookId.get(0) < 0) {
                    moreSearch.setVisibility(View.VISIBLE);
                } else {
                    moreSearch.setVisibility(View.GONE);
                }
            }
        } else {
            moreSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Label for the search scope in the results header: all_bible when empty, old_t for [-1],
     * new_t for [-2], otherwise the book names bibleReadDao joins for the ids.
     */
    private String getSearchSize() {
        if (bookId.isEmpty()) {
            return getString(R.string.all_bible);
        } else {
            if (bookId.get(0) == -1) {
                return getString(R.string.old_t);
            } else if (bookId.get(0) == -2) {
                return getString(R.string.new_t);
            } else {
                return bibleReadDao.getManyBookName(bookId, bibleId);
            }
        }
    }
}
