/*
 * Runs a search screen over original-language Bible text with two modes: word search over verses,
 * limited by a book scope, and dictionary search, limited by testament. Both search() and
 * searchQuick() read the query, record it in a history list saved as JSON in PersonPre (under a
 * separate key per mode), run an OriginalDao query and fill OriginalSearchAdapter. search() runs
 * on submit and also hides the keyboard, while searchQuick() runs on each text change when live
 * input search is on. The book-scope buttons, the dictionary toggle and the catalog result all
 * change shared fields (bookId, isOld, isDicMode), then search again. Tapping a result opens a
 * detail screen, opens a reader at that verse, or returns the hit to the caller, depending on
 * mode.
 */
package com.calmenia.biblevip.function.original;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.original.adapter.OriginalSearchAdapter;
import com.calmenia.biblevip.function.plan.adapter.DicSearchAdapter;
import com.calmenia.biblevip.home.activity.SearchCatalogActivity;
import com.calmenia.biblevip.home.adapter.SearchHistoryAdapter;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.OriginalDao;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.OriginalSearchDto;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_original_search)
public class OriginalSearchActivity extends BaseBibleActivity {

    @ViewInject(R.id.all_back)
    FrameLayout allBack;
    @ViewInject(R.id.search_history_list)
    ListView searchHistory;
    @ViewInject(R.id.search_list)
    ListView searchList;
    @ViewInject(R.id.search_container)
    FrameLayout searchContainer;
    @ViewInject(R.id.view_search)
    MySearchEditText view_search;
    @ViewInject(R.id.all_book_select)
    TextView allBookSelect;
    @ViewInject(R.id.old_t)
    TextView oldT;
    @ViewInject(R.id.new_t)
    TextView newT;
    @ViewInject(R.id.point_book)
    TextView pointBook;
    @ViewInject(R.id.dictionary_search)
    TextView dictionarySearch;
    @ViewInject(R.id.top_title)
    TextView topTitle;
    @ViewInject(R.id.input_search)
    ImageView inputSearch;
    @ViewInject(R.id.none_show)
    TextView noneShow;
    @ViewInject(R.id.input_in)
    FrameLayout inputIn;

    /**
     * Intent extra keys shared by the two static starters and initWidget; searchExtra marks a
     * launch from startBySearch, and searchTextExtra carries a query to run as soon as the screen
     * opens.
     */
    private static String searchExtra = "extraSearch";
    private static String searchTextExtra = "extraSearchText";
    private OriginalSearchAdapter originalSearchAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;
    private DicSearchAdapter dicSearchAdapter;
    /**
     * Index map read by getSim from the downloaded original's index JSON; it stays null if the
     * file is missing or fails to parse, and it is handed to the adapter in initData.
     */
    private Map<String, String> originalSim;
    private TextView searchResult;
    private Gson gson;
    private OriginalDao originalDao;
    private String searchText;
    private boolean isInputSearch;

    /**
     * Sets only the boolean extra, so isBySearch becomes true and a tapped word-search result
     * opens OriginalActivity instead of returning a result.
     */
    public static void startBySearch(Context context){
        Intent in = new Intent(context, OriginalSearchActivity.class);
        in.putExtra(searchExtra, true);
        context.startActivity(in);
    }

    /**
     * Sets only the text extra, so initWidget fills the search box with it and searches at once;
     * result taps then go back to the caller through setResult.
     */
    public static void start(Context context, String text){
        Intent in = new Intent(context, OriginalSearchActivity.class);
        in.putExtra(searchTextExtra, text);
        context.startActivity(in);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // gson must exist before getSim parses the index file, and originalSim must be loaded
        // before initData passes it to the adapter, so these three steps have to stay in this
        // order.
        gson = new Gson();
        originalDao = new OriginalDao();
        allBookSelect.setSelected(true);
        isInputSearch = PersonPre.isSearchInput();
        inputSearch.setSelected(isInputSearch);
        isBySearch = getIntent().getBooleanExtra(searchExtra, false);
        getSim();
        // The keyboard callbacks use searchHistoryAdapter, which initData creates further down;
        // this is safe only because the callbacks fire after initWidget returns.
        new SoftKeyBroadManager(allBack).addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int height) {
                inputIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardClosed(int height) {
                inputIn.setVisibility(View.GONE);
                // When live search is on there is no submit step, so closing the keyboard is when
                // the typed text is added to history; it is saved under the same per-mode key
                // that search() uses.
                if (isInputSearch&&!TextUtils.isEmpty(view_search.getEditText())){
                    searchHistoryAdapter.addData(view_search.getEditText());
                    if (isDicMode){
                        PersonPre.saveOriginalDicHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
                    }else {
                        PersonPre.saveOriginalHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
                    }
                }
            }
        });
        view_search.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String text) {
                searchText = text;
                search();
            }

            @Override
            public void onTextChanged() {
                // An empty box shows the history list again (only if it holds entries) and hides
                // the result area; non-empty text triggers a search only in live input mode.
                if (TextUtils.isEmpty(view_search.getEditText())) {
                    if (!searchHistoryAdapter.isEmpty()) {
                        searchHistory.setVisibility(View.VISIBLE);
                    } else {
                        searchHistory.setVisibility(View.GONE);
                    }
                    searchContainer.setVisibility(View.GONE);
                }else if (isInputSearch){
                    searchQuick(view_search.getEditText());
                }
            }
        });
        initData();
        // Runs last so that the adapters and header view built in initData exist before the first
        // search() fills them.
        searchText = getIntent().getStringExtra(searchTextExtra);
        if (!TextUtils.isEmpty(searchText)){
            view_search.setEditText(searchText);
            search();
        }
    }

    /**
     * Strong-number patterns rebuilt by setInChangeWord for each short numeric query; search
     * methods test verse text against them.
     */
    private List<String> searchChanged = new ArrayList<>();

    /**
     * Builds "H" and "G" patterns with the number zero-padded to every width from its own length
     * up to 4 digits, each ending in ">". Example "12": i runs 0..2, giving H12>, G12>, H012>,
     * G012>, H0012>, G0012>. Input that is 4 or more characters long or not all digits leaves the
     * list empty, so no verse matches through this path.
     */
    private void setInChangeWord(String s){
        if (s == null)return;
        searchChanged.clear();
        if (s.length() >= 4 || !TextUtils.isDigitsOnly(s)){
            return;
        }
        for (int i = 0; i < 5 - s.length(); i ++){
            searchChanged.add("H" + changeZero(i) + s + ">");
            searchChanged.add("G" + changeZero(i) + s + ">");
        }
    }

    private void initData(){
        searchHistoryAdapter = new SearchHistoryAdapter(this);
        originalSearchAdapter = new OriginalSearchAdapter(this);
        originalSearchAdapter.setOriginalSim(originalSim);
        dicSearchAdapter = new DicSearchAdapter(this);

        // The history footer holds the clear button, and the result header shows the hit count;
        // both get skinning, and the clear button's background follows the dark-mode setting.
        View footHistory = LayoutInflater.from(this).inflate(R.layout.foot_search_history, null);
        View headerHistory = LayoutInflater.from(this).inflate(R.layout.header_search_result, null);
        SkinManager.getInstance().injectSkin(headerHistory);
        SkinManager.getInstance().injectSkin(footHistory);
        footHistory.findViewById(R.id.clear_history).setBackgroundResource(PersonPre.getDark() ? R.drawable.common_light_back_dark: R.drawable.back_gray_light);
        footHistory.findViewById(R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing writes an empty string to the current mode's key, which
                // setInHistoryData treats as no history; the list is hidden either way.
                if (!searchHistoryAdapter.isEmpty()){
                    searchHistoryAdapter.clear();
                    if (isDicMode){
                        PersonPre.saveOriginalDicHistory("");
                    }else {
                        PersonPre.saveOriginalHistory("");
                    }
                }
                searchHistory.setVisibility(View.GONE);
            }
        });
        searchResult = headerHistory.findViewById(R.id.search_result);

        searchHistory.addFooterView(footHistory);

        searchList.addHeaderView(headerHistory);

        searchHistory.setAdapter(searchHistoryAdapter);
        searchList.setAdapter(originalSearchAdapter);
        setInHistoryData();
        searchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer view sits at index equal to the entry count, so a tap on it is
                // ignored here and left to the clear button.
                if (position == searchHistoryAdapter.getmDataList().size()) return;
                searchText = searchHistoryAdapter.getValue(position);
                view_search.setEditText(searchHistoryAdapter.getValue(position));
                search();
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so real rows start at 1 and each lookup uses
                // position - 1.
                if (position - 0 == 0)return;
                if (Tools.isButtonDubleClick500())return;
                // Dictionary mode opens the entry's detail page with a start reference picked by
                // isOld and keeps this screen open. The other two paths end at finish(): a launch
                // from startBySearch posts "search_choose_back" and opens the reader at the
                // "book-chapter-verse" id, and any other launch returns the chosen item and the
                // query as RESULT_OK.
                if (isDicMode){
                    OriginalPointActivity.start(OriginalSearchActivity.this, originalSearchAdapter.getValue(position - 1).getStrongId(), isOld ? "1&1&1" : "41&1&1");
                    return;
                }else if (isBySearch){
                    EventBus.getDefault().post(new MessageEvent("search_choose_back"));
                    OriginalActivity.start(OriginalSearchActivity.this, chooseId(originalSearchAdapter.getValue(position - 1).getBookId(), originalSearchAdapter.getValue(position - 1).getChapterId(), originalSearchAdapter.getValue(position - 1).getVerseId()));
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_RESULT", (Serializable) originalSearchAdapter.getValue(position - 1));
                    intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_TEXT", searchText);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        // The history row's fill action only copies the entry into the box and does not search.
        searchHistoryAdapter.setUpHistoryListener(new SearchHistoryAdapter.UpHistoryListener() {
            @Override
            public void upHistory(int position) {
                view_search.setEditText(searchHistoryAdapter.getValue(position));
            }
        });
    }

    /**
     * Joins the three numbers with dashes, e.g. 40, 5, 3 gives "40-5-3", the id passed to
     * OriginalActivity.start.
     */
    private String chooseId(int bookId, int chapterId, int verseId){
        return bookId+"-"+chapterId+"-"+verseId;
    }

    /**
     * Loads the history list for the current mode from its own PersonPre key, stored as a JSON
     * string array. The adapter is emptied first; bad JSON is logged and leaves it empty, and an
     * empty key hides the list.
     */
    private void setInHistoryData(){
        searchHistoryAdapter.clear();
        if (isDicMode){
            if (!TextUtils.isEmpty(PersonPre.getOriginalDicHistory())){
                try {
                    searchHistoryAdapter.setList(Arrays.asList(gson.fromJson(PersonPre.getOriginalDicHistory(), String[].class)));
                    if (!searchHistoryAdapter.isEmpty()){
                        searchHistory.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else {
                searchHistory.setVisibility(View.GONE);
            }
        }else {
            if (!TextUtils.isEmpty(PersonPre.getOriginalHistory())){
                try {
                    searchHistoryAdapter.setList(Arrays.asList(gson.fromJson(PersonPre.getOriginalHistory(), String[].class)));
                    if (!searchHistoryAdapter.isEmpty()){
                        searchHistory.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else {
                searchHistory.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Book scope passed to searchVerse: empty for all books, a single -2 after the oldT button, a
     * single -3 after the newT button, or the ids returned by the catalog screen.
     */
    private ArrayList<Integer> bookId = new ArrayList<>();
    private Type type = new TypeToken<Map<String, String>>() {}.getType();

    private boolean isBySearch = false;

    private boolean isDicMode = false;

    /**
     * One xUtils-bound handler for all the filter and toggle buttons; the button id selects the
     * branch.
     */
    @Event(value = {R.id.activity_back, R.id.all_book_select, R.id.old_t, R.id.new_t, R.id.point_book, R.id.dictionary_search, R.id.input_search})
    private void onClick(View view){
        int id = view.getId();
        if (id == R.id.input_search){
            // Flips live input search and persists it, so the next launch reads it back through
            // PersonPre.isSearchInput.
            if (isInputSearch){//取消
                isInputSearch = false;
                inputSearch.setSelected(false);
                PersonPre.saveSearchInput(false);
            }else {//使用输入搜索
                isInputSearch = true;
                inputSearch.setSelected(true);
                PersonPre.saveSearchInput(true);
                if (isInputSearch && !canNotSearch){
                    searchQuick(view_search.getEditText());
                }
            }
        }else if (id == R.id.dictionary_search){
            // Leaving dictionary mode brings back the book-scope buttons, resets the scope to all
            // books and empties the box. Entering it hides those buttons and defaults to the oldT
            // button with isOld set. Either way the history list is reloaded, because each mode
            // keeps its own.
            if (isDicMode){
                isDicMode = false;
                dictionarySearch.setText(R.string.dictionary_search);
                topTitle.setText(R.string.word_search);
                allBookSelect.setVisibility(View.VISIBLE);
                pointBook.setVisibility(View.VISIBLE);
                allBookSelect.setSelected(true);
                oldT.setSelected(false);
                newT.setSelected(false);
                originalSearchAdapter.setDicMode(false);
                bookId.clear();
                view_search.getEdit_text().setHint(R.string.please_input_key_word_or_sn);
                view_search.getEdit_text().setText("");
            }else {
                isDicMode = true;
                topTitle.setText(R.string.dictionary_search);
                dictionarySearch.setText(R.string.word_search);
                allBookSelect.setVisibility(View.GONE);
                pointBook.setVisibility(View.GONE);
                originalSearchAdapter.setDicMode(true);
                oldT.setSelected(true);
                newT.setSelected(false);
                isOld = true;
                view_search.getEdit_text().setHint(R.string.please_input_key_word_or_sn);
                view_search.getEdit_text().setText("");
            }
            setInHistoryData();
        }else if (id == R.id.activity_back){
            finish();
        }else if (id == R.id.all_book_select){
            // Each scope button returns early if already selected, clears the other selections,
            // sets bookId, and searches again only when the box has text.
            if (allBookSelect.isSelected())return;
            allBookSelect.setSelected(true);
            oldT.setSelected(false);
            newT.setSelected(false);
            pointBook.setSelected(false);
            bookId.clear();
            if (!TextUtils.isEmpty(view_search.getEditText())){
                searchText = view_search.getEditText();
                search();
            }
        }else if (id == R.id.old_t){
            if (oldT.isSelected())return;
            // In dictionary mode isOld must change even with an empty box, so a later search uses
            // the chosen testament; the later assignment covers the word-search case when text is
            // present.
            if (isDicMode)isOld = true;
            allBookSelect.setSelected(false);
            oldT.setSelected(true);
            newT.setSelected(false);
            pointBook.setSelected(false);
            bookId.clear();
            bookId.add(-2);
            if (!TextUtils.isEmpty(view_search.getEditText())){
                isOld = true;
                searchText = view_search.getEditText();
                search();
            }
        }else if (id == R.id.new_t){
            if (newT.isSelected())return;
            if (isDicMode)isOld = false;
            allBookSelect.setSelected(false);
            oldT.setSelected(false);
            newT.setSelected(true);
            pointBook.setSelected(false);
            bookId.clear();
            bookId.add(-3);
            if (!TextUtils.isEmpty(view_search.getEditText())){
                isOld = false;
                searchText = view_search.getEditText();
                search();
            }
        }else if (id == R.id.point_book){
            // Opens the book catalog; its chosen ids come back through onActivityResult.
            SearchCatalogActivity.start(this, "bible_cuv_simple");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1011 with data is handled: the returned id list replaces bookId, the
        // pointBook button becomes the only selected scope, and any text in the box is searched
        // again.
        if (requestCode == 1011 && data != null){
            bookId = data.getIntegerArrayListExtra("BIBLE_VIPSEARCH_CATALOG");
            pointBook.setText(getString(R.string.point_book));
            pointBook.setSelected(true);
            allBookSelect.setSelected(false);
            oldT.setSelected(false);
            newT.setSelected(false);
            if (!TextUtils.isEmpty(view_search.getEditText())){
                searchText = view_search.getEditText();
                search();
            }
        }
    }

    private boolean canNotSearch = true;
    private boolean isOld = true;
    /**
     * Live search path, run on each text change when input search is on; the same steps as
     * search() except that it keeps the keyboard open and, in dictionary mode, does not clear the
     * adapter first.
     */
    private void searchQuick(String s){
        s = s.trim();
        //通过edit空判断
        if (TextUtils.isEmpty(s))return;
        // Every non-blank query, including each partial one typed in live mode, goes into history
        // and is saved under the current mode's key.
        searchHistoryAdapter.addData(s);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("data", s);
        firebaseUtils.doLogEvent("event_original_search");
        if (isDicMode){
            PersonPre.saveOriginalDicHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
            List<OriginalSearchDto> search = originalDao.searchDic(s, isOld);
            originalSearchAdapter.setList(search);
            if (originalSearchAdapter.isEmpty()){
                noneShow.setVisibility(View.VISIBLE);
            }else {
                noneShow.setVisibility(View.GONE);
            }
            searchHistory.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchResult.setText(getString(R.string.original_search_result, originalSearchAdapter.getmDataList().size()));
        }else {
            PersonPre.saveOriginalHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
            originalSearchAdapter.setSearchText(s);
            // A digits-only query shorter than 4 characters is taken as a Strong number. The verse
            // results are kept only where the verse text contains one of the padded patterns, and
            // changedSearchIndex keeps a verse that matches several patterns from being added
            // twice.
            if (s.length() < 4 && TextUtils.isDigitsOnly(s)){
                List<OriginalSearchDto> search = new ArrayList<>(originalDao.searchVerse(s, bookId));
                setInChangeWord(s);
                List<OriginalSearchDto> newSearch = new ArrayList<>();
                List<Integer> changedSearchIndex = new ArrayList<>();
                for (int i = 0; i < search.size(); i ++){
                    for (int j = 0; j < searchChanged.size(); j++){
                        //其中strongId="HG数字" 的字符串行
                        if (search.get(i).getVerse().contains(searchChanged.get(j)) && !changedSearchIndex.contains(i)){
                            newSearch.add(search.get(i));
                            changedSearchIndex.add(i);
                        }
                    }
                }
                originalSearchAdapter.setList(newSearch);
            }else {
                // Any other query shows the scoped verse search unfiltered; the adapter also gets
                // the query through setSearchText.
                List<OriginalSearchDto> search = originalDao.searchVerse(s, bookId);
                originalSearchAdapter.setList(search);
            }

            if (originalSearchAdapter.isEmpty()){
                noneShow.setVisibility(View.VISIBLE);
            }else {
                noneShow.setVisibility(View.GONE);
            }
            searchHistory.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            // The header count is the adapter's list size after filtering, formatted into
            // original_search_result.
            searchResult.setText(getString(R.string.original_search_result, originalSearchAdapter.getmDataList().size()));
        }
    }

    /**
     * Submit path, used by the search action, history taps, scope changes and the launch query. It
     * reads the searchText field rather than the box, so callers must set that field first; it
     * trims it, returns on blank, logs the query to Firebase as "event_original_search", then runs
     * the mode's query.
     */
    private void search(){
        searchText = searchText.trim();
        //通过edit空判断
        if (TextUtils.isEmpty(searchText))return;
        searchHistoryAdapter.addData(searchText);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("data", searchText);
        firebaseUtils.doLogEvent("event_original_search");
        if (isDicMode){
            PersonPre.saveOriginalDicHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
            List<OriginalSearchDto> search = originalDao.searchDic(searchText, isOld);
            // Clearing before setList drops the previous dictionary results even when the new
            // query returns nothing.
            originalSearchAdapter.clear();
            originalSearchAdapter.setList(search);
            if (originalSearchAdapter.isEmpty()){
                noneShow.setVisibility(View.VISIBLE);
            }else {
                noneShow.setVisibility(View.GONE);
            }
            InputMethodUtils.hide(this);
            searchHistory.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchResult.setText(getString(R.string.original_search_result, originalSearchAdapter.getmDataList().size()));
        }else {
            PersonPre.saveOriginalHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
            originalSearchAdapter.setSearchText(searchText);
            // Same Strong-number rule as searchQuick: for "7" the patterns are H7>, H07>, H007>,
            // H0007> and the G forms, and only verses containing one of them are shown.
            if (searchText.length() < 4 && TextUtils.isDigitsOnly(searchText)){
                List<OriginalSearchDto> search = new ArrayList<>(originalDao.searchVerse(searchText, bookId));
                setInChangeWord(searchText);
                List<OriginalSearchDto> newSearch = new ArrayList<>();
                List<Integer> changedSearchIndex = new ArrayList<>();
                for (int i = 0; i < search.size(); i ++){
                    for (int j = 0; j < searchChanged.size(); j++){
                        //其中strongId="HG数字" 的字符串行
                        if (search.get(i).getVerse().contains(searchChanged.get(j)) && !changedSearchIndex.contains(i)){
                            newSearch.add(search.get(i));
                            changedSearchIndex.add(i);
                        }
                    }
                }
                originalSearchAdapter.setList(newSearch);
            }else {
                List<OriginalSearchDto> search = originalDao.searchVerse(searchText, bookId);
                originalSearchAdapter.setList(search);
            }

            if (originalSearchAdapter.isEmpty()){
                noneShow.setVisibility(View.VISIBLE);
            }else {
                noneShow.setVisibility(View.GONE);
            }
            // Hiding the keyboard lets the result list fill the screen; with live search on, it
            // also fires the keyboard-closed callback, which saves history again.
            InputMethodUtils.hide(this);
            searchHistory.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchResult.setText(getString(R.string.original_search_result, originalSearchAdapter.getmDataList().size()));
        }
    }

    private void getSim(){
        try {
            // The path is built from the download folder and the current reading original, used
            // both as the folder name and as the file-name prefix before "_Bible_Indexes.json".
            File file = new File(DownloadUtils.downOriginal + "/" + PersonPre.getReadingOriginal() + "/" +PersonPre.getReadingOriginal() + "_Bible_Indexes.json");
            // The buffer is sized from the file length and filled by one read call; any exception,
            // such as a missing file, is only logged, and originalSim stays null.
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(buffer);
            fis.close();
            String res =  new String(buffer,"UTF-8");
            originalSim = gson.fromJson(res, type);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns j zeros for j from 1 to 4 and an empty string for anything else (0 included), so
     * setInChangeWord's first pattern has no padding.
     */
    private String changeZero(int j){
        switch (j){
            case 1:
                return "0";
            case 2:
                return "00";
            case 3:
                return "000";
            case 4:
                return "0000";
            default:
                return "";
        }
    }
}
