/*
 * Provides an embeddable dictionary panel whose pages sit on a ViewFlipper used as a back stack,
 * with the count of pages kept in view_num. setSerMessage is the entry point: it queries
 * DictionaryDao and shows either one entry's HTML detail page or a searchable result list as the
 * first page. Tapping a result pushes a detail page, and links inside detail pages can push
 * further entries, open verse dialogs or launch other screens. Each search also reloads an
 * AgentWeb page for the same term, which showBaidu can push later. The host must call setListener
 * and setActivity before the user interacts, since callbacks and link handling use both without
 * checks.
 */
package com.calmenia.biblevip.test;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.biblevip.view.WebLayout;
import com.calmenia.httplib.dto.DictionaryHtmlDto;
import com.calmenia.httplib.dto.DictionarySearchDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Pages are pushed with showNextView and popped with showPrevious; after every push or pop the
 * host is told through OnShowBackListener whether a back step remains.
 */
public class DictionaryView extends LinearLayout {
    View SearchView;
    View webView, webViewLayout;
    LinearLayout layout_web;
    ViewFlipper view_pages;
    /**
     * Number of pages currently in view_pages, and so also the index where the next page will be
     * added; showNextView raises it and removeView lowers it.
     */
    private int view_num;
    RecyclerView recycler_history;
    CommonRecyclerAdapter searchAdapter;
    /**
     * Never read or filled in the shown code; the adapters are built from local result lists
     * instead.
     */
    private ArrayList<DictionarySearchDto> resultData = new ArrayList<>();
    MySearchEditText editText;
    TextView catalog_text;
    /**
     * Last search term; the result adapter highlights this substring in each row title.
     */
    String searchIn = "";
    /**
     * True while the catalog toggle shows the full entry list; false while it shows search results
     * for the current term.
     */
    boolean isShowDictionary;
    OnShowBackListener listener;
    HttpBaseActivity activity;
    PublicWebTools publicWebTools;
    /**
     * Last canGoBack value reported for the AgentWeb page; it is sent to the listener whenever it
     * changes.
     */
    boolean isCanGonBack;
    /**
     * Set by showBaidu and cleared by any pop or reset, so the host can tell whether the web page
     * is the page on show.
     */
    boolean isShowWeb;
    LinearLayout layout_error;
    protected AgentWeb mAgentWeb;
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * Used only by the AgentWeb page built in initWebViewDate, not by the detail pages, which
     * install their own client.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // canGoBack is read before the new load starts, so it reflects the history up to the
            // page being left. listener must already be set.
            isCanGonBack = view.canGoBack();
            listener.onWebBack(isCanGonBack);
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");

        }
    };

    public DictionaryView(Context context) {
        this(context, null);
    }

    public DictionaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DictionaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors chain here. mContext and bibleReadDao are set before initView,
     * because later pages and link handlers rely on both.
     */
    public DictionaryView(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = getContext();
        mInflater.inflate(R.layout.fragment_dialog_dictionary, this);
        bibleReadDao = new BibleReadDao();
        initView();
    }

    /**
     * Must be called before detail-page links are followed; the v2 openBible handler uses
     * publicWebTools and the verse dialog uses activity.
     */
    public void setActivity(HttpBaseActivity activity) {
        this.activity = activity;
        publicWebTools = new PublicWebTools(activity);
    }

    /**
     * Inflates the cached web and search pages once up front, so layout_web, editText,
     * recycler_history and layout_error are non-null before any search runs.
     */
    protected void initView() {
        view_pages = findViewById(R.id.view_pages);
        webViewLayout = getWebView();
        layout_web = webViewLayout.findViewById(R.id.layout_web);
        View searchView = getSearchView();
        editText = searchView.findViewById(R.id.view_search);
        recycler_history = searchView.findViewById(R.id.recycler_history);
        layout_error = searchView.findViewById(R.id.layout_error);
    }

    /**
     * An empty or null term lists the catalog instead of searching. Either way the previous stack
     * is discarded and the chosen page becomes the only page.
     */
    public void setSerMessage(final String search) {
        List<DictionarySearchDto> result = new ArrayList<>();
        View sView;
        // removeAll resets view_num to 0, so showFirstView below adds sView as the root instead of
        // pushing it. It runs before initSearch, so the AgentWeb built for this term stays alive.
        if (view_num > 0) {
            removeAll();
        }
        if (!TextUtils.isEmpty(search)) {
            result.addAll(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), search));
        } else {
            result.addAll(DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead()));
        }
        // A single hit skips the list and opens that entry's detail page directly. Zero or several
        // hits show the search page, which itself shows layout_error when nothing matched.
        if (result.size() == 1) {
            sView = initDesView(result.get(0).getKey());
        } else {
            sView = getSearchView();
            editText = sView.findViewById(R.id.view_search);
            catalog_text = editText.getTv_left();
            catalog_text.setVisibility(VISIBLE);
            editText.setSearchClick(new MySearchEditText.SearchClick() {
                @Override
                public void onSearch(String str) {
                    initSearch(str);
                }

                @Override
                public void onTextChanged() {

                }
            });
            catalog_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips between the full entry list (label turns red) and the results
                    // for the original term (label returns to normal text colour). The term used
                    // is the one captured when setSerMessage ran, not a term typed since.
                    if (isShowDictionary) {
                        isShowDictionary = false;
                        catalog_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
                        initSearch(search);
                    } else {
                        isShowDictionary = true;
                        catalog_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_red_dark : R.color.text_color_red_light));
                        initDictionaryData();
                    }
                }
            });
            editText.initDayNight(PersonPre.getDark());
            recycler_history = sView.findViewById(R.id.recycler_history);
            initSearch(search);
        }
        showFirstView(sView);
    }

    /**
     * Rebuilds both the web page and the result list for the term. The list is replaced by a new
     * adapter each time, not updated in place.
     */
    private void initSearch(String search) {
        // Stored before the adapter is built because convert reads searchIn for every row it
        // binds.
        searchIn = search;
        editText.setEditText(search);
        catalog_text = editText.getTv_left();
        catalog_text.setVisibility(VISIBLE);
        // Reloads the AgentWeb page now, so showBaidu shows results for this same term without a
        // further load.
        initWebViewDate(search);
        List<DictionarySearchDto> result = new ArrayList<>();
        if (!TextUtils.isEmpty(search)) {
            result.addAll(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), search));
        } else {
            result.addAll(DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead()));
        }
        // Empty results swap the list for the error layout; the adapter is still installed, with
        // no rows.
        if (result.isEmpty()) {
            layout_error.setVisibility(VISIBLE);
            recycler_history.setVisibility(GONE);
        } else {
            layout_error.setVisibility(GONE);
            recycler_history.setVisibility(VISIBLE);
        }
        searchAdapter = new CommonRecyclerAdapter<DictionarySearchDto>(getContext(), result, R.layout.item_dictionary_search) {
            @Override
            public void convert(ViewHolder holder, final DictionarySearchDto item, int poisiton) {
                View line = holder.getView(R.id.line);
                line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                // On the last row the divider is hidden and the view_bottom spacer is shown in its
                // place; every other row shows the divider and hides the spacer.
                if (poisiton == getmDatas().size() - 1) {
                    line.setVisibility(GONE);
                    holder.setViewVisibility(R.id.view_bottom, VISIBLE);
                } else {
                    line.setVisibility(VISIBLE);
                    holder.setViewVisibility(R.id.view_bottom, GONE);
                }
                TextView name = holder.getView(R.id.dic_search_name);
                int color = PersonPre.getDark() ? mContext.getResources().getColor(R.color.select_white) : mContext.getResources().getColor(R.color.read_main_red);
                String nameStr = item.getTitle();
                try {
                    SpannableStringBuilder builder1 = new SpannableStringBuilder(nameStr);
                    ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    builder1.setSpan(span1, 0, nameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan span2 = new ForegroundColorSpan(color);
                    // The search ignores case and outer spaces, so a title may hold no exact
                    // searchIn; it is then shown without the highlight.
                    if (nameStr.indexOf(searchIn) >= 0) {
                        builder1.setSpan(span2, nameStr.indexOf(searchIn), nameStr.indexOf(searchIn) + searchIn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    name.setText(builder1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FrameLayout title_container = holder.getView(R.id.title_container);
                // Each row's click captures its own item, so showDes opens the entry whose key
                // that row was bound with.
                title_container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDes(item.getKey());
                    }
                });
            }
        };
        recycler_history.setAdapter(searchAdapter);
        recycler_history.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Lists every entry by passing an empty term to searchDic. Rows are drawn in plain text colour
     * with no highlight, since no term is being matched.
     */
    private void initDictionaryData() {
        List<DictionarySearchDto> result = DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), "");
        if (result.isEmpty()) {
            layout_error.setVisibility(VISIBLE);
            recycler_history.setVisibility(GONE);
        } else {
            layout_error.setVisibility(GONE);
            recycler_history.setVisibility(VISIBLE);
        }
        searchAdapter = new CommonRecyclerAdapter<DictionarySearchDto>(getContext(), result, R.layout.item_dictionary_search) {
            @Override
            public void convert(ViewHolder holder, final DictionarySearchDto item, int poisiton) {
                View line = holder.getView(R.id.line);
                line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                if (poisiton == getmDatas().size() - 1) {
                    line.setVisibility(GONE);
                    holder.setViewVisibility(R.id.view_bottom, VISIBLE);
                } else {
                    line.setVisibility(VISIBLE);
                    holder.setViewVisibility(R.id.view_bottom, GONE);
                }
                TextView name = holder.getView(R.id.dic_search_name);
                String nameStr = item.getTitle();
                FrameLayout title_container = holder.getView(R.id.title_container);
                title_container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDes(item.getKey());
                    }
                });
                name.setText(nameStr);
                name.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            }
        };
        recycler_history.setAdapter(searchAdapter);
        recycler_history.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initWebViewDate(String search) {
        // Re-fetches the cached web page in case it has not been inflated yet; getWebView returns
        // the same instance once created.
        if (webViewLayout == null) {
            webViewLayout = getWebView();
            layout_web = webViewLayout.findViewById(R.id.layout_web);
        }
        // The engine URL comes from the user's saved preference, and TextChangeUtils combines it
        // with the term.
        String url = TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), search);
        // Clears the previous AgentWeb view first, so repeated searches leave only one WebView in
        // layout_web.
        layout_web.removeAllViews();
        // getContext() is cast to HttpBaseActivity, so this view must be inflated with that
        // activity as its context. The layout params -1 and -2 are MATCH_PARENT width and
        // WRAP_CONTENT height.
        mAgentWeb = AgentWeb.with((HttpBaseActivity) getContext())
                .setAgentWebParent(layout_web, new LinearLayout.LayoutParams(-1, -2))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebLayout(new WebLayout((HttpBaseActivity) getContext()))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(url);
    }

    /**
     * Tells the host a back step now exists before pushing the entry's detail page.
     */
    private void showDes(String posi) {
        listener.onShowBack(1);
        showNextView(initDesView(posi));
    }

    /**
     * Builds a new detail page for one entry key. Every call inflates a separate page, so entries
     * reached through openDict links stack up one per visit.
     */
    private View initDesView(String posi) {
        DictionaryHtmlDto searchDto = DictionaryDao.getInstance().detailDic(PersonPre.getDictionaryRead(), posi);
        // Base URL for loadDataWithBaseURL, so relative resource references in the entry HTML
        // resolve against the download directory.
        String url = "file://" + DownloadUtils.textTypeSave + "/";
        String body = searchDto.getBody();
        // Wraps the raw body with the entry's own style and script, and uses the simple-mode font
        // size when easy reading mode is on, else the normal Bible size.
        body = AppConstants.webAnnotationTextDetail(searchDto.getStyle(), body, searchDto.getScript(), PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
        View webView = getDesList();
        WebView web_show = webView.findViewById(R.id.web_show);
        web_show.loadDataWithBaseURL(url, body, "text/html", "UTF-8", null);
        // Always returns true, so the detail WebView never navigates by itself; each link is
        // routed to an app action instead.
        web_show.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Checked first and by prefix. The bs parameter holds a JSON array of
                // WebJsonEntity; if it is missing or empty, nothing opens.
                if (url.startsWith("bible://v2/openBible")) {
                    Map<String, String> map = UrlParse.getUrlParams(url);
                    String bs = map.get("bs");
                    List<WebJsonEntity> horizontalArray = Tools.getJson2ArrayList(bs, new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (horizontalArray == null || horizontalArray.isEmpty()) return true;
                    publicWebTools.doOpenBibleV2(horizontalArray);
                } else if (url.contains("bible://openDict")) {
                    Map<String, String> map = UrlParse.getUrlParams(url);
                    String id = map.get("id");
                    View desView = initDesView(id);
                    showNextView(desView);
                } else if (url.contains("bible://openBible")) {
                    Map<String, String> map = UrlParse.getUrlParams(url);
                    // Defaults to the Bible being read. The t parameter overrides it only when
                    // bibleReadDao.initDbNo accepts that id.
                    copyBibleId = PersonPre.getReadingBibleId();
                    if (map.containsKey("t") && bibleReadDao.initDbNo(map.get("t"))) {
                        copyBibleId = map.get("t");
                    }
                    // Book and chapter are required; without either, or with no verses found
                    // below, the link does nothing.
                    if (!map.containsKey("b") || !map.containsKey("c")) {
                        return true;
                    }
                    List<VersesDto> d = initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v"));
                    if (d.isEmpty()) {
                        return true;
                    }
                    // onShowAll and onCopy run later, when the user presses them in the dialog,
                    // and read map and copyBibleId at that time.
                    Alert_Dialog_WebBible alert_dialog_webBible = new Alert_Dialog_WebBible(getContext(), new Alert_Dialog_WebBible.WebBibleClickListener() {
                        @Override
                        public void onShowAll() {
                            BibleAllActivity.start(activity, map.get("b"), map.get("c"));
                        }

                        @Override
                        public void onCopy(ArrayList<VersesDto> selectDto) {
                            // copyBibleId is a field, so a copy uses whichever Bible the most
                            // recent openBible link chose, not necessarily this dialog's.
                            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            List<String> findData = new ArrayList<>();
                            List<Integer> versesPos = new ArrayList<>();
                            for (VersesDto dto : selectDto) {
                                // Builds quoted lookup keys of the form 'verse_b_c_id'; for book
                                // 43, chapter 3 and verse 16 that gives 'verse_43_3_16'.
                                findData.add("'verse_" + map.get("b") + "_" + map.get("c") + "_" + dto.getId() + "'");
                                versesPos.add(dto.getId());
                            }
                            List<VersesDto> cd = bibleReadDao.getAllData(copyBibleId, findData);
                            String resultStr = "";
                            // Both the fetched verses and their ids are sorted, so the text comes
                            // out in verse order whatever order the user selected.
                            Collections.sort(cd);
                            Collections.sort(versesPos);
                            ScriptureCopyTemplate copyTemplate;
                            // The saved copy template is JSON. If it fails to parse, the template
                            // becomes null and renderByMore receives null.
                            try {
                                Gson gson = new Gson();
                                copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                copyTemplate = null;
                            }
                            resultStr = ScriptureCopyUtil.renderByMore(cd, versesPos, bibleReadDao.getBibleAllName(copyBibleId), bibleReadDao.getBibleName(copyBibleId), copyTemplate);
                            cm.setText(resultStr);
                            activity.showTipsId(R.string.copy_success);
                        }
                    });
                    String title;
                    // With a verse parameter the title reads "Book 3:16"; without one it reads
                    // "Book 3" for the whole chapter.
                    if (map.containsKey("v")) {
                        title = String.format("%s %s:%s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"), map.get("v"));
                    } else {
                        title = String.format("%s %s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"));
                    }
                    alert_dialog_webBible.setV1Data(title, initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v")));
                    alert_dialog_webBible.show();
                } else {
                    // Any other link, including plain http pages, opens in PublicWebActivity and
                    // not inside the panel.
                    PublicWebActivity.start(getContext(), url, false);
                }
                return true;
            }
        });
        return webView;
    }

    /**
     * Pushes the cached web page prepared by the last initSearch; it shows whatever term was
     * searched most recently.
     */
    public void showBaidu() {
        isShowWeb = true;
        showNextView(webViewLayout);
    }

    /**
     * The search page is inflated once and reused. The skin is re-injected on every call so a
     * theme switch takes effect.
     */
    public View getSearchView() {
        if (SearchView == null) {
            SearchView = LayoutInflater.from(getContext()).inflate(R.layout.view_diction_search, null);
        }
        SkinManager.getInstance().injectSkin(SearchView);
        return SearchView;
    }

    /**
     * Unlike the search and web pages, detail pages are never cached, because several can sit on
     * the stack at once.
     */
    public View getDesList() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_diction_des, null);
        SkinManager.getInstance().injectSkin(view);
        return view;
    }

    /**
     * Cached like the search page, so layout_web and the AgentWeb inside it persist across pushes
     * and pops.
     */
    public View getWebView() {
        if (webView == null) {
            webView = LayoutInflater.from(getContext()).inflate(R.layout.view_diction_web, null);
        }
        SkinManager.getInstance().injectSkin(webView);
        return webView;
    }

    /**
     * Adds the root page without an animation or flip when the stack is empty; otherwise behaves
     * like a normal push.
     */
    public void showFirstView(View v) {
        if (view_num > 0) {
            showNextView(v);
            return;
        }
        view_pages.addView(v);
        view_num++;
        view_pages.setFlipInterval(0);
    }

    /**
     * Used for pushes; showPrevious switches to the left-to-right pair before popping.
     */
    private void startAnimRightToLeft() {
        view_pages.setInAnimation(mContext, R.anim.push_in_right);
        view_pages.setOutAnimation(mContext, R.anim.push_out_right);
    }

    private void startAnimLeftToRight() {
        view_pages.setInAnimation(mContext, R.anim.push_in_left);
        view_pages.setOutAnimation(mContext, R.anim.push_out_left);
    }

    /**
     * The count rises before addView and showNext, so view_num always matches the child count once
     * the push is done.
     */
    public void showNextView(View v) {
        startAnimRightToLeft();
        view_num++;
        view_pages.addView(v);
        view_pages.showNext();
    }

    /**
     * For example, with pages [search, entry A, entry B] and view_num 3: the flipper shows A,
     * removeView drops B at index 2 and leaves view_num at 2, and the listener gets 1 because a
     * back step still remains.
     */
    public void showPrevious() {
        startAnimLeftToRight();
        view_pages.showPrevious();
        removeView();
        if (view_num > 1) {
            listener.onShowBack(1);
        } else {
            listener.onShowBack(0);
        }
    }

    /**
     * Asks AgentWeb to step back in its own history. Only when back() reports it could not go back
     * is the host told that web back navigation is over.
     */
    public void onWebViewBack() {
        if (mAgentWeb != null && !mAgentWeb.back()) {
            isCanGonBack = false;
            listener.onWebBack(isCanGonBack);
        }
    }

    /**
     * Removes the child at the new count, which is the page just flipped away from. When the count
     * reaches 0, nothing is removed.
     */
    private void removeView() {
        isShowWeb = false;
        view_num--;
        if (view_num > 0) {
            view_pages.removeViewAt(view_num);
        }
    }

    /**
     * onShowBack gets 1 when a page can be popped and 0 at the root. onWebBack reports whether the
     * AgentWeb page has history to go back through.
     */
    public interface OnShowBackListener {
        void onShowBack(int i);

        void onWebBack(boolean canBack);
    }

    /**
     * Clears every page and ends the AgentWeb lifecycle. The cached search and web views stay in
     * their fields for reuse by the next setSerMessage.
     */
    public void removeAll() {
        isShowWeb = false;
        view_num = 0;
        view_pages.removeAllViews();
        if (mAgentWeb != null)
            mAgentWeb.getWebLifeCycle().onDestroy();
    }

    public void setListener(OnShowBackListener listener) {
        this.listener = listener;
    }

    /**
     * Bible database id for the open verse dialog, shared by the link handler and the dialog's
     * copy callback.
     */
    String copyBibleId;
    Context mContext;
    BibleReadDao bibleReadDao;

    /**
     * Returns the verses for one chapter, or for a verse selection within it. It never returns
     * null: bad input or any exception gives an empty list.
     */
    private List<VersesDto> initVerse(String dbId, String bid, String cid, String vids) {
        List<VersesDto> result;
        try {
            // The isEmpty checks matter because isDigitsOnly accepts an empty string; non-numeric
            // ids are rejected before parseInt is reached.
            if (!TextUtils.isDigitsOnly(bid) || !TextUtils.isDigitsOnly(cid) || TextUtils.isEmpty(bid) || TextUtils.isEmpty(cid)) {
                return new ArrayList<>();
            }
            // With no verse parameter the whole chapter is loaded by numeric book and chapter.
            if (TextUtils.isEmpty(vids)) {
                result = bibleReadDao.getVerse(dbId, Integer.parseInt(bid), Integer.parseInt(cid));
            } else {
                // The verse parameter is normalised by resetVerseText; if nothing usable remains,
                // the result is an empty list and the dialog is skipped.
                List<Integer> addrVerse = TextChangeUtils.resetVerseText(vids);
                if (addrVerse.isEmpty()) return new ArrayList<>();
                result = bibleReadDao.getNoteVerseData(dbId, bid, cid, addrVerse);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Lets the host check whether the web page is on show, for example before routing a back press
     * to onWebViewBack.
     */
    public boolean isShowWeb() {
        return isShowWeb;
    }

}
