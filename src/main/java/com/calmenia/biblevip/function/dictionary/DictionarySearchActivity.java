/*
 * Lets the user search the currently selected dictionary, switching between a panel of saved
 * search terms and a result list. The result list shows either matches for the typed word or the
 * dictionary's catalog. onCreate reads an optional starting term from the intent, builds the views
 * in initView, and then initDate picks the starting panel and checks whether the chosen dictionary
 * has a newer version. Terms are added to history on an explicit search, and in live-search mode
 * on each text change and when the keyboard closes. Picking another dictionary goes through a
 * resource screen opened with request code 1013, and its result either reloads this screen or
 * closes it.
 */
package com.calmenia.biblevip.function.dictionary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.home.adapter.SearchHistoryRecyclerAdapter;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.dao.DictionaryDao;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.DictionarySearchDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DictionarySearchActivity extends BaseBibleActivity {

    FrameLayout allBack;
    ImageView inputSearch;
    MySearchEditText view_search;
    TextView clear_history;

    /**
     * Live-search flag, kept in step with the saved PersonPre setting and the selected state of
     * inputSearch; while true, every text change reruns the query and records history.
     */
    private boolean isInputSearch;
    SearchHistoryRecyclerAdapter historyRecyclerAdapter;
    RecyclerView recycler_history;

    TextView catalog_text;
    private DicSearchAdapter dicSearchAdapter;
    LRecyclerView dictionaryList;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * One list reused for every query: showDictionary clears and refills it, then hands the same
     * instance to the adapter.
     */
    private ArrayList<DictionarySearchDto> resultData = new ArrayList<>();

    LinearLayout layout_history;//历史记录
    LinearLayout layout_dictionary;//词典

    /**
     * True while the result list is visible and false while history is visible; catalog_text flips
     * it and calls the matching show method.
     */
    boolean isShowDictionary;

    /**
     * Intent extra key shared by start, which writes the term, and onCreate, which reads it into
     * searchOtherText.
     */
    private static String searchTextExtra = "extraSearchText";
    String searchOtherText;

    BaseBibleActivity mActivity;

    TextView searchBook;

    FrameLayout inputIn;

    LinearLayout layout_now_dictionary;

    /**
     * A null or empty searchText makes the screen open on history when saved history exists, and
     * on the catalog otherwise.
     */
    public static void start(Context context, String searchText) {
        Intent intent = new Intent(context, DictionarySearchActivity.class);
        intent.putExtra(searchTextExtra, searchText);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_search_n);
        searchOtherText=getIntent().getStringExtra(searchTextExtra);
        // Must be set before initView, because the DicSearchAdapter constructor takes its context
        // from mActivity.
        mActivity=this;
        // initView must run before initDate, which uses searchBook, layout_now_dictionary,
        // view_search and both adapters created there.
        initView();
        initDate();
    }

    private void initDate() {
        DictionaryDataTools dictionaryDataTools=new DictionaryDataTools();
        List<BibleItemDto> allList=dictionaryDataTools.getAllList();
        List<BibleItemDto> downList=dictionaryDataTools.getDownloadList();
        // If the current dictionary id is not among the downloads, this empty DTO stays in place
        // and supplies the header name and the version used below.
        BibleItemDto itemDto=new BibleItemDto();
        String nowName=PersonPre.getDictionaryRead();
        boolean canUp=false;
        // If ids repeat, the last matching downloaded entry wins.
        for(BibleItemDto bibleItemDto:downList){
            if(bibleItemDto.getId().equals(nowName)){
                itemDto= bibleItemDto;
            }
        }
        searchBook.setText(itemDto.getNameMin());
        // canUp follows the last matching catalog entry: a downloaded version 3 against a catalog
        // version 4 gives true and shows the update row, while equal versions hide it. With no
        // match, it stays false.
        for(BibleItemDto bibleItemDto:allList){
            if(bibleItemDto.getId().equals(nowName)){
                if(itemDto.getVersion()<bibleItemDto.getVersion()){
                    canUp=true;
                }else {
                    canUp=false;
                }
            }
        }
        if(canUp){
            layout_now_dictionary.setVisibility(View.VISIBLE);
        }else {
            layout_now_dictionary.setVisibility(View.GONE);
        }

        // Priority of the starting panel: an intent term beats saved history, and saved history
        // beats the default dictionary view. For example, history plus no term shows history,
        // while a term shows the dictionary searched for that term.
        isShowDictionary=true;
        //如果有历史记录，显示历史记录
        if(!TextUtils.isEmpty(PersonPre.getDictionaryHistory())){
            isShowDictionary=false;
        }
        if(!TextUtils.isEmpty(searchOtherText)){//如果是其他界面传过来的，状况就是词典，然后搜索
            view_search.setEditText(searchOtherText);
            isShowDictionary=true;
        }

        if(isShowDictionary){
            showDictionary();
        }else {
            showHistory();
        }
    }

    /**
     * Grays catalog_text to mark history mode and reloads the list from the stored value, which
     * must be a JSON array of strings.
     */
    private void showHistory() {
        catalog_text.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
        layout_history.setVisibility(View.VISIBLE);
        layout_dictionary.setVisibility(View.GONE);
        String searchHistory=PersonPre.getDictionaryHistory();
        if(!TextUtils.isEmpty(searchHistory)){
            ArrayList<String> searchHistoryList = new ArrayList<>(Arrays.asList(gson.fromJson(searchHistory, String[].class)));
            historyRecyclerAdapter.setList(searchHistoryList);
            // The clear button appears only when the parsed list is non-empty, so a stored "[]"
            // keeps it hidden.
            if(historyRecyclerAdapter.getmDataList().size()>0){
                clear_history.setVisibility(View.VISIBLE);
            }else {
                clear_history.setVisibility(View.GONE);
            }
        }else {
            clear_history.setVisibility(View.GONE);
        }
    }
    /**
     * Red catalog_text marks dictionary mode; the query runs on the calling thread against the
     * dictionary id saved in PersonPre.
     */
    private void showDictionary() {
        catalog_text.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_red_dark : R.color.text_color_red_light));
        layout_history.setVisibility(View.GONE);
        layout_dictionary.setVisibility(View.VISIBLE);
        resultData.clear();
        // An empty box loads the catalog, and any text runs searchDic. The text is passed
        // untrimmed here, while addHistory trims it.
        String searchtextl=view_search.getEditText().toString();
        if(!TextUtils.isEmpty(searchtextl)){//输入框有词，搜索
            resultData.addAll(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), searchtextl));
        }else {//输入框没有词，显示目录
            resultData.addAll(DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead()));
        }
        dicSearchAdapter.setDataList(resultData);
    }

    private void initView() {
        //更换词典
        searchBook=findViewById(R.id.search_book);
        // Opens the resource manager with request code 1013, which onActivityResult handles, and
        // logs an analytics event with from=1.
        searchBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceManageActivity.startF(mContext,false, 2, 1013);
                FirebaseUtils firebaseUtils=new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from", "1");
                firebaseUtils.doLogEvent("page_source_dict");
            }
        });
        //输入框
        view_search = (MySearchEditText) findViewById(R.id.view_search);
        catalog_text=view_search.getTv_left();
        catalog_text.setVisibility(View.VISIBLE);
        layout_now_dictionary=findViewById(R.id.layout_now_dictionary);
        view_search.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String s) {
                // Empty submissions are ignored, so neither the list nor the history changes.
                if(!TextUtils.isEmpty(s)){//搜索内容不为空，添加历史记录，更新列表
                    isShowDictionary=true;
                    showDictionary();
                    addHistory();
                }
            }

            @Override
            public void onTextChanged() {
                // onTextChanged does nothing unless live search is on, so in normal mode only
                // onSearch updates the results.
                if(isInputSearch){//如果开启实时搜索，添加历史记录，更新列表
                    isShowDictionary=true;
                    showDictionary();
                    addHistory();
                }
            }
        });

        dictionaryList=findViewById(R.id.dictionary_list);
        inputIn=findViewById(R.id.input_in);

        inputSearch=findViewById(R.id.input_search);
        // The toggle saves the preference. Turning it on reruns the query for the current text at
        // once, so the results match the box.
        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isInputSearch){//取消搜索
                    inputSearch.setSelected(false);
                    isInputSearch=false;
                    PersonPre.saveSearchInput(false);//不能输入就搜
                }else {//开启搜索
                    inputSearch.setSelected(true);
                    isInputSearch=true;
                    PersonPre.saveSearchInput(true);
                    if(isInputSearch){//如果开启实时搜索，添加历史记录，更新列表
                        showDictionary();
                        addHistory();
                    }
                }
            }
        });

        allBack=findViewById(R.id.all_back);
        recycler_history=findViewById(R.id.recycler_history);
        layout_history=findViewById(R.id.layout_history);
        layout_dictionary=findViewById(R.id.layout_dictionary);
        clear_history=findViewById(R.id.clear_history);
        clear_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the adapter is cleared here, and the button hides right away, without
                // waiting for a refresh.
                historyRecyclerAdapter.clear();
                clear_history.setVisibility(View.GONE);
            }
        });

        //词典列表
        dicSearchAdapter =new DicSearchAdapter();
        lRecyclerViewAdapter=new LRecyclerViewAdapter(dicSearchAdapter);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.line_width)
                .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                .build();
        dictionaryList.addItemDecoration(divider);
        dictionaryList.setLayoutManager(new LinearLayoutManager(this));
        dictionaryList.setAdapter(lRecyclerViewAdapter);
        // Pull refresh and load more are off because showDictionary always loads the whole result
        // set in one call.
        dictionaryList.setPullRefreshEnabled(false);
        dictionaryList.setLoadMoreEnabled(false);

        //是否开启实时搜索
        isInputSearch=PersonPre.isSearchInput();
        inputSearch.setSelected(isInputSearch);

        // Switching to the dictionary always reruns the query for the current text, while
        // switching to history reloads the saved list.
        catalog_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowDictionary){
                    isShowDictionary=false;
                    showHistory();
                }else {
                    isShowDictionary=true;
                    showDictionary();
                }
            }
        });

        historyRecyclerAdapter=new SearchHistoryRecyclerAdapter(this);
        // Tapping a history entry fills the box and searches without calling addHistory. upHistory
        // below only fills the box and does not search.
        historyRecyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int positon) {
                String keyWord=historyRecyclerAdapter.getValue(positon);
                //单词可点
                view_search.setEditText(keyWord);
                isShowDictionary=true;
                showDictionary();
            }
        });
        historyRecyclerAdapter.setUpHistoryListener(new SearchHistoryRecyclerAdapter.UpHistoryListener() {
            @Override
            public void upHistory(int position) {
                String keyWord=historyRecyclerAdapter.getValue(position);
                view_search.setEditText(keyWord);
            }
        });

        recycler_history.setAdapter(historyRecyclerAdapter);
        recycler_history.setLayoutManager(new LinearLayoutManager(this));

        // Watches the root layout for keyboard changes and shows inputIn only while the keyboard
        // is open.
        SoftKeyBroadManager softKeyBroadManager=new SoftKeyBroadManager(allBack);
        softKeyBroadManager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                inputIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardClosed(int currentKeybaoadHeight) {
                inputIn.setVisibility(View.GONE);//隐藏输入框
               //如果开启输入搜索，对搜索内容加入历史记录
                if(isInputSearch){
                    if(!TextUtils.isEmpty(view_search.getEditText())){//键盘收起时，有内容，加入历史记录
                        addHistory();
                    }
                }
            }
        });

        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Trims the box text and ignores whitespace-only input. A valid term is added to the history
     * adapter and logged to analytics with the term as data.
     */
    private void addHistory() {
        //保存历史记录
        String searchContent=view_search.getEditText().trim();
        if(!TextUtils.isEmpty(searchContent)){
            historyRecyclerAdapter.addData(searchContent);
            FirebaseUtils firebaseUtils=new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("data", searchContent);
            firebaseUtils.doLogEvent("event_discover_dict_search");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2011 means the dictionary changed: the box is emptied, then initDate reloads the header,
        // update row and panel. 2015 closes this screen.
        if(requestCode==1013){
            if(resultCode==2011){
                searchOtherText=null;
                view_search.getEdit_text().setText("");
                initDate();
            }
            if(resultCode==2015){
                finish();
            }
        }
    }

    /**
     * Binds each result's title and opens the detail screen for that entry's key when its row is
     * tapped.
     */
    private class DicSearchAdapter extends BaseAdapter<DictionarySearchDto> {
        private LayoutInflater inflater;

        DicSearchAdapter() {
            // Depends on mActivity being assigned before construction; otherwise the inflater
            // would get a null context.
            this.mContext = DictionarySearchActivity.this.mActivity;
            inflater = LayoutInflater.from(mContext);
        }

        private class ViewHolder extends RecyclerView.ViewHolder{
            @ViewInject(value = R.id.dic_search_name)
            TextView dicName;

            @ViewInject(value = R.id.title_container)
            FrameLayout titleContainer;

            ViewHolder(View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_dictionary_search, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder=(ViewHolder)holder;
            viewHolder.dicName.setText(mDataList.get(position).getTitle());
            // Text color is resolved on every bind from the current dark-mode setting.
            viewHolder.dicName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time, and each rebind replaces the
                    // listener, so a tap uses the row's latest position.
                    DictionaryDetailActivity.start(mContext,mDataList.get(position).getKey());
                }
            });
        }
    }
}
