/*
 * Shows a dictionary search screen that switches between two panels: search history and dictionary
 * results. The chosen dictionary comes from PersonPre.getDictionaryRead(). onCreate builds the
 * views and adapters first, then initDate picks the starting panel. After that, clicks, typing,
 * keyboard changes and returns from the resource screen all go through showDictionary, showHistory
 * and addHistory. The flags isShowDictionary and isInputSearch decide which panel is shown and
 * whether typing alone runs a search. Results open DictionaryDetailActivity by entry key.
 */
package com.calmenia.biblevip.function;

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
import com.calmenia.biblevip.function.dictionary.DictionaryDetailActivity;
import com.calmenia.biblevip.home.adapter.SearchHistoryRecyclerAdapter;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.dao.DictionaryDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.DictionarySearchDto;

import java.util.ArrayList;
import java.util.Arrays;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DictionarySearchActivity extends BaseBibleActivity {


    MySearchEditText view_search;
    RecyclerView recycler_history;

    TextView clear_history;
    LRecyclerView dictionaryList;

    FrameLayout inputIn;
    ImageView inputSearch;

    FrameLayout allBack;

    TextView catalog_text;

    //搜索历史
    LinearLayout layout_history;
    //搜索结果
    LinearLayout layout_dictionary;

    TextView searchBook;

    private ArrayList<DictionarySearchDto> resultData = new ArrayList<>();//搜索结果
    DicSearchAdapter dicSearchAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    SearchHistoryRecyclerAdapter historyRecyclerAdapter;

    /**
     * Tracks which panel is visible, so a click on catalog_text flips to the other panel.
     */
    boolean isShowDictionary;//TRUE.dictionary，FALSE.history
    /**
     * Mirrors the persisted PersonPre.isSearchInput() value, set in initView.
     */
    private boolean isInputSearch;//TRUE 输入即搜索，FALSE点确定搜索
    private static String searchTextExtra = "extraSearchText";
    String searchOtherText;
    BaseBibleActivity mActivity;

    /**
     * The given text is passed as an intent extra and prefilled in the search field by initDate.
     */
    public static void start(Context context, String bibleSearchText) {
        Intent intent = new Intent(context, DictionarySearchActivity.class);
        intent.putExtra(searchTextExtra, bibleSearchText);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mActivity must be set before initView, because the DicSearchAdapter constructor reads it
        // for its context. initView must run before initDate, which uses the views and adapters it
        // creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_search_n);
        searchOtherText = getIntent().getStringExtra(searchTextExtra);
        mActivity = this;
        initView();
        initDate();
    }

    /**
     * Order of precedence: the dictionary panel is the default, saved history switches to the
     * history panel, and a non-empty extra text forces the dictionary panel again with that text
     * prefilled. For example, saved history plus the extra "love" gives the dictionary panel with
     * results for "love".
     */
    private void initDate() {
        String name="";
        // If the name lookup throws for any reason, the exception is printed and the label is set
        // to an empty string.
        try {
          name=  DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchBook.setText(name);
        isShowDictionary = true;
        if (!TextUtils.isEmpty(PersonPre.getDictionaryHistory())) {
            isShowDictionary = false;
        }
        if (!TextUtils.isEmpty(searchOtherText)) {
            view_search.setEditText(searchOtherText);
            isShowDictionary = true;
        }
        if (isShowDictionary) {
            showDictionary();
        } else
            showHistory();
    }

    /**
     * catalog_text uses the plain text colour here and the red colour in showDictionary, so its
     * colour shows which panel is active.
     */
    private void showHistory() {
        catalog_text.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));

        layout_history.setVisibility(View.VISIBLE);
        layout_dictionary.setVisibility(View.GONE);
        String historyData = PersonPre.getDictionaryHistory();
        if (!TextUtils.isEmpty(historyData)) {
            // The history is stored as a JSON array of strings and is copied into a mutable
            // ArrayList for the adapter.
            ArrayList<String> list = new ArrayList<>(Arrays.asList(gson.fromJson(historyData, String[].class)));
            historyRecyclerAdapter.setList(list);
            // The clear button is visible only when at least one history entry exists.
            if (historyRecyclerAdapter.getmDataList().size() > 0) {
                clear_history.setVisibility(View.VISIBLE);
            } else {
                clear_history.setVisibility(View.GONE);
            }
        } else {
            clear_history.setVisibility(View.GONE);
        }
    }

    /**
     * An empty keyword lists the whole catalog of the current dictionary; any other keyword runs
     * searchDic on it.
     */
    private void showDictionary() {
        catalog_text.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_red_dark : R.color.text_color_red_light));

        layout_history.setVisibility(View.GONE);
        layout_dictionary.setVisibility(View.VISIBLE);
        // resultData is cleared and refilled on every call, so results from earlier keywords never
        // pile up. The adapter gets the same list instance each time.
        resultData.clear();
        String keyWord = view_search.getEditText();
        if (!TextUtils.isEmpty(keyWord)) {
            resultData.addAll(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), keyWord));
        } else {
            resultData.addAll(DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead()));
        }
        dicSearchAdapter.setDataList(resultData);
    }

    private void initView() {
        searchBook = findViewById(R.id.search_book);
        searchBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1013 is the one handled in onActivityResult.
                ResourceManageActivity.startF(mContext, false, 2, 1013);
            }
        });

        view_search = findViewById(R.id.view_search);
        catalog_text = view_search.getTv_left();
        catalog_text.setVisibility(View.VISIBLE);

        view_search.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String edString) {
                // An explicit search with empty text does nothing: no panel switch and no history
                // entry.
                if (!TextUtils.isEmpty(edString)) {
                    isShowDictionary = true;
                    showDictionary();
                    addHistory();
                }
            }

            @Override
            public void onTextChanged() {
                // In type-to-search mode every text change reruns the search and also passes the
                // current text to addHistory.
                if (isInputSearch) {
                    isShowDictionary = true;
                    showDictionary();
                    addHistory();
                }
            }
        });

        dictionaryList = findViewById(R.id.dictionary_list);
        inputIn = findViewById(R.id.input_in);
        inputSearch = findViewById(R.id.input_search);
        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle state is persisted through PersonPre.saveSearchInput, so it survives
                // restarts. Switching the mode on runs a search right away with the current text.
                if (isInputSearch) {
                    inputSearch.setSelected(false);
                    isInputSearch = false;
                    PersonPre.saveSearchInput(false);
                } else {
                    inputSearch.setSelected(true);
                    isInputSearch = true;
                    PersonPre.saveSearchInput(true);
                    if (isInputSearch) {
                        showDictionary();
                        addHistory();
                    }
                }
            }
        });
        allBack = findViewById(R.id.all_back);
        recycler_history = findViewById(R.id.recycler_history);
        layout_history = findViewById(R.id.layout_history);
        layout_dictionary = findViewById(R.id.layout_dictionary);
        clear_history = findViewById(R.id.clear_history);

        clear_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the adapter and the clear button are touched here; the panel stays as it
                // is.
                historyRecyclerAdapter.clear();
                clear_history.setVisibility(View.GONE);
            }
        });
        dicSearchAdapter = new DicSearchAdapter();
        // The list wrapper gets pull-to-refresh and load-more turned off below, because each
        // search loads its whole result set at once.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(dicSearchAdapter);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.line_width)
                .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                .build();
        dictionaryList.addItemDecoration(divider);
        dictionaryList.setLayoutManager(new LinearLayoutManager(this));
        dictionaryList.setAdapter(lRecyclerViewAdapter);
        dictionaryList.setPullRefreshEnabled(false);
        dictionaryList.setLoadMoreEnabled(false);
        // The saved mode is restored here, and the button's selected state is set to match it.
        isInputSearch = PersonPre.isSearchInput();
        inputSearch.setSelected(isInputSearch);
        catalog_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowDictionary) {
                    isShowDictionary = false;
                    showHistory();
                } else {
                    isShowDictionary = true;
                    showDictionary();
                }
            }
        });

        historyRecyclerAdapter = new SearchHistoryRecyclerAdapter(this);
        historyRecyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // A tapped history entry fills the field and shows its results, but it is not
                // added to history again.
                String clickString = historyRecyclerAdapter.getValue(position);
                view_search.setEditText(clickString);
                isShowDictionary = true;
                showDictionary();
            }
        });

        historyRecyclerAdapter.setUpHistoryListener(new SearchHistoryRecyclerAdapter.UpHistoryListener() {
            @Override
            public void upHistory(int position) {
                // This fills the search field only, without running a search.
                String clickString = historyRecyclerAdapter.getValue(position);
                view_search.setEditText(clickString);
            }
        });

        recycler_history.setAdapter(historyRecyclerAdapter);
        recycler_history.setLayoutManager(new LinearLayoutManager(this));


        SoftKeyBroadManager softKeyBroadManager = new SoftKeyBroadManager(allBack);
        softKeyBroadManager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                // The mode toggle container is visible only while the soft keyboard is open.
                inputIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardClosed(int keyboardHeightInPx) {
                inputIn.setVisibility(View.GONE);
                // In type-to-search mode, closing the keyboard records the current text. Closing
                // it with an empty field records nothing.
                if (isInputSearch) {
                    String search = view_search.getEditText();
                    if (!TextUtils.isEmpty(search)) {//不输入搜索字符回退不记录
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only result code 2011 reloads the dictionary name and panel and then empties the
            // field; 2015 closes this screen too.
            case 1013:
                if(resultCode== 2011){
                    initDate();
                    view_search.getEdit_text().setText("");
                }
                if(resultCode== 2015){
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加搜索记录
     */
    private void addHistory() {
        // The text is trimmed before the check, so whitespace-only input is never saved. For
        // example, "  grace " is stored as "grace".
        String getString = view_search.getEditText().toString().trim();
        if (!TextUtils.isEmpty(getString)) {
            historyRecyclerAdapter.addData(getString);
        }
    }

    /**
     * Binds DictionarySearchDto rows to item_dictionary_search, showing each title in the theme
     * colour.
     */
    private class DicSearchAdapter extends BaseAdapter<DictionarySearchDto> {
        private LayoutInflater inflater;

        /**
         * This reads the outer mActivity, so it only works once onCreate has assigned that field.
         */
        DicSearchAdapter() {
            //绑定上下文
            mContext = mActivity;
            //初始化布局
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_dictionary_search, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder viewHolder, int listPosition) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.dicName.setText(mDataList.get(listPosition).getTitle());
            holder.dicName.setTextColor(getResources().getColor(PersonPre.getDark()? R.color.main_text_dark: R.color.main_text_light));
            holder.titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped row's key is what DictionaryDetailActivity.start receives.
                    DictionaryDetailActivity.start(mContext, mDataList.get(listPosition).getKey());
                }
            });
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.title_container)
            FrameLayout titleContainer;

            @ViewInject(R.id.dic_search_name)
            TextView dicName;

            ViewHolder(View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
            }
        }
    }
}
