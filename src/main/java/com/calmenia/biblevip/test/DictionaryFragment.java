/*
 * Browses an offline dictionary inside a ViewFlipper that works as a page stack. The pages are a
 * search or catalog list, HTML detail pages in plain WebViews, and a web search page hosted by
 * AgentWeb. setSerMessage clears the stack and shows either the detail of a single match or the
 * result list. Tapping a row pushes a detail page, and links inside a detail page push further
 * details, open a verse popup or launch an outside page. view_num mirrors how many children the
 * flipper holds, so every push and pop must go through showFirstView, showNextView, showPrevious
 * or removeAll. The host's OnShowBackListener is called without a null check, so setListener must
 * run before the user can navigate.
 */
package com.calmenia.biblevip.test;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.adapter.DialogVerseAdapter;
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

public class DictionaryFragment extends BaseFragment {
    ViewFlipper view_pages;
    /**
     * Number of pages on the flipper stack. showFirstView and showNextView increment it,
     * removeView decrements it and removeAll resets it to 0. After a pop it equals the index of
     * the top child.
     */
    private int view_num;
    private ArrayList<DictionarySearchDto> resultData = new ArrayList<>();
    CommonRecyclerAdapter searchAdapter;

    /**
     * Cached search page, inflated once by getSearchView, so every lookup of editText,
     * recycler_history and layout_error reaches the same views.
     */
    View SearchView;
    View desList;
    /**
     * Cached web page holder that getWebView inflates once and reuses.
     */
    View webView;
    MySearchEditText editText;
    TextView catalog_text;
    LinearLayout layout_web;
    /**
     * Last query passed to initSearch.
     */
    String searchIn;
    View webViewLayout;
    BibleReadDao bibleReadDao;

    RecyclerView recycler_history;
    LinearLayout layout_error;
    Context mContext;
    OnShowBackListener listener;
    /**
     * Last value of canGoBack on the AgentWeb page, also sent to the listener through onWebBack.
     */
    boolean isCanGonBack;
    /**
     * Catalog label mode. True means the full entry list from initDictionaryData is shown; false
     * means the results for the query are shown.
     */
    boolean isShowDictionary;
    /**
     * Set while the web search page is pushed, so showBaidu adds that view only once. It is
     * cleared by every pop and by removeAll.
     */
    boolean isShowWeb;
    /**
     * Bible version picked for the latest openBible link, which the copy callback reads later. A
     * newer link click overwrites it.
     */
    String copyBibleId;
    DialogVerseAdapter dialogVerseAdapter;
    PublicWebTools publicWebTools;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the framework attaches the returned view
        // itself.
        View v = View.inflate(getContext(), R.layout.fragment_dialog_dictionary, null);
        publicWebTools = new PublicWebTools((HttpBaseActivity) getActivity());
        view_pages = v.findViewById(R.id.view_pages);
        bibleReadDao = new BibleReadDao();
        mContext = getContext();
        // The web and search pages are inflated here, before any lookup, so layout_web, editText,
        // recycler_history and layout_error exist when initSearch or initDictionaryData first
        // touch them.
        webViewLayout = getWebView();
        layout_web = webViewLayout.findViewById(R.id.layout_web);
        View searchView = getSearchView();
        editText = searchView.findViewById(R.id.view_search);
        recycler_history = searchView.findViewById(R.id.recycler_history);
        layout_error = searchView.findViewById(R.id.layout_error);
        return v;

    }

    /**
     * Starts a new lookup for in. An empty in lists the catalog instead of searching. Exactly one
     * hit opens its detail page directly; zero or several hits show the list page, where zero
     * shows the error layout.
     */
    public void setSerMessage(String in) {
        List<DictionarySearchDto> finData;
        View fr;
        // Pages from an earlier lookup are cleared first, so view_num is 0 and showFirstView adds
        // fr as the only page, with no animation. Clearing before initSearch keeps the AgentWeb
        // it builds for this lookup alive.
        if (view_num > 0) {
            removeAll();
        }
        if (!TextUtils.isEmpty(in)) {
            finData = new ArrayList<>(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), in));
        } else {
            finData = new ArrayList<>(DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead()));
        }
        // A single match skips the list. Zero matches also take the list branch, where initSearch
        // shows layout_error.
        if (finData.size() == 1) {
            fr = initDesView(finData.get(0).getKey());

        } else {
            fr = getSearchView();
            editText = fr.findViewById(R.id.view_search);
            // Submitting the search box calls initSearch again, which rebuilds the list and
            // reloads the web search for the new text.
            editText.setSearchClick(new MySearchEditText.SearchClick() {

                @Override
                public void onTextChanged() {

                }

                @Override
                public void onSearch(final String s) {
                    initSearch(s);
                }
            });
            editText.initDayNight(PersonPre.getDark());
            catalog_text = editText.getTv_left();
            catalog_text.setVisibility(View.VISIBLE);
            // The label toggles between the whole dictionary (red) and the result list (normal
            // color). Switching back searches the in captured when setSerMessage ran, not text
            // typed later.
            catalog_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isShowDictionary) {
                        isShowDictionary = false;
                        catalog_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
                        initSearch(in);
                    } else {
                        isShowDictionary = true;
                        catalog_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_red_dark : R.color.text_color_red_light));
                        initDictionaryData();
                    }
                }
            });
            recycler_history = fr.findViewById(R.id.recycler_history);
            initSearch(in);
        }
        showFirstView(fr);
    }

    /**
     * Builds a new detail page for key on every call, because getDesList inflates a fresh view and
     * several detail pages can be stacked. The HTML is put together from the entry's style, body
     * and script, at the font size of the reading mode in use.
     */
    private View initDesView(String key) {
        DictionaryHtmlDto dto = DictionaryDao.getInstance().detailDic(PersonPre.getDictionaryRead(), key);
        // Relative resources in the entry HTML resolve against the DownloadUtils.textTypeSave
        // folder.
        String baseUrl = "file://" + DownloadUtils.textTypeSave + "/";
        String finHtml;
        if (PersonPre.isReadEasyMode()) {
            finHtml = AppConstants.webAnnotationTextDetail(dto.getStyle(), dto.getBody(), dto.getScript(), PersonPre.getSimpleBibleSize());
        } else {
            finHtml = AppConstants.webAnnotationTextDetail(dto.getStyle(), dto.getBody(), dto.getScript(), PersonPre.getBibleSize());
        }
        View view = getDesList();
        WebView showView = view.findViewById(R.id.web_show);
        showView.loadDataWithBaseURL(baseUrl, finHtml, "text/html", "UTF-8", null);
        // Every link in the detail HTML is handled here, and the method always returns true, so
        // the WebView never navigates on its own.
        showView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // v2 links carry a JSON array in the bs parameter. If that array is missing or
                // empty, the link is consumed and nothing is opened.
                if (url.startsWith("bible://v2/openBible")) {//阅读经文
                    Map<String, String> dataMap = UrlParse.getUrlParams(url);
                    List<WebJsonEntity> btDataList = Tools.getJson2ArrayList(dataMap.get("bs"), new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (btDataList == null || btDataList.isEmpty()) {
                        return true;
                    }
                    publicWebTools.doOpenBibleV2(btDataList);
                } else if (url.contains("bible://openDict")) {
                    Map<String, String> map = UrlParse.getUrlParams(url);
                    String urlId = map.get("id");
                    View fra = initDesView(urlId);
                    showNextView(fra);
                } else if (url.contains("bible://openBible")) {
                    final Map<String, String> map = UrlParse.getUrlParams(url);
                    copyBibleId = PersonPre.getReadingBibleId();
                    if (map.containsKey("t") && bibleReadDao.initDbNo(map.get("t"))) {
                        copyBibleId = map.get("t");
                    }
                    // A link without both b and c does nothing, yet it is still consumed by the
                    // final return true.
                    if (map.containsKey("b") && map.containsKey("c")) {
                        final List<VersesDto> vd = initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v"));
                        // If no verses can be loaded, no dialog is shown.
                        if (vd.isEmpty()) {
                            return true;
                        }
                        Alert_Dialog_WebBible alert_dialog_webBible = new Alert_Dialog_WebBible(getContext(), new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onShowAll() {
                                // Opens the whole chapter and reports show type 2 to the host.
                                BibleAllActivity.start(getContext(), map.get("b"), map.get("c"));
                                listener.onShowBack(2);
                            }

                            @Override
                            public void onCopy(ArrayList<VersesDto> selectList) {
                                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                List<String> selectIds = new ArrayList<>();
                                List<Integer> selectNos = new ArrayList<>();
                                for (VersesDto dto : selectList) {
                                    String sectionId = "'verse_" + map.get("b") + "_" + map.get("c") + "_" + dto.getId() + "'";
                                    selectIds.add(sectionId);
                                    selectNos.add(dto.getId());
                                }
                                List<VersesDto> allData = bibleReadDao.getAllData(copyBibleId, selectIds);
                                // Both the verse texts and their numbers are sorted, so the copied
                                // passage and its numbering stay in verse order whatever the tap
                                // order was.
                                Collections.sort(allData);
                                Collections.sort(selectNos);
                                ScriptureCopyTemplate template = null;
                                try {
                                    // The saved copy template is parsed from JSON. If parsing
                                    // fails, template stays null and is passed to renderByMore as
                                    // null.
                                    template = new Gson().fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String copy = bibleReadDao.getBibleAllName(copyBibleId);
                                String reference = bibleReadDao.getBibleName(copyBibleId);
                                cmb.setText(ScriptureCopyUtil.renderByMore(allData, selectNos, copy, reference, template));
                                showTips(R.string.copy_success);
                            }
                        });
                        String refer;
                        // Builds the dialog title, for example "BookName 3:16" when v is present
                        // and "BookName 3" for a whole chapter.
                        if (map.containsKey("v")) {
                            refer = String.format("%s %s:%s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"), map.get("v"));
                        } else {
                            refer = String.format("%s %s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"));
                        }
                        alert_dialog_webBible.setV1Data(refer, initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v")));
                        alert_dialog_webBible.show();
                    }
                } else {
                    // Any other URL opens in PublicWebActivity.
                    PublicWebActivity.start(getContext(), url, false);
                }
                return true;
            }
        });
        return view;
    }

    /**
     * Shows every entry, fetched by searchDic with an empty query, as plain titles with no
     * highlight. A new adapter replaces the old one on each call.
     */
    private void initDictionaryData() {
        final List<DictionarySearchDto> finData = new ArrayList<>(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), ""));
        if (finData.isEmpty()) {
            layout_error.setVisibility(View.VISIBLE);
            recycler_history.setVisibility(View.GONE);
        } else {
            layout_error.setVisibility(View.GONE);
            recycler_history.setVisibility(View.VISIBLE);
        }
        searchAdapter = new CommonRecyclerAdapter<DictionarySearchDto>(getContext(), finData, R.layout.item_dictionary_search) {

            @Override
            public void convert(ViewHolder holder, final DictionarySearchDto item, int position) {
                View line = holder.getView(R.id.line);
                line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

                // The last row hides its divider and shows the bottom spacer instead.
                if (position == getmDatas().size() - 1) {
                    line.setVisibility(View.GONE);
                    holder.setViewVisibility(R.id.view_bottom, View.VISIBLE);
                } else {
                    line.setVisibility(View.VISIBLE);
                    holder.setViewVisibility(R.id.view_bottom, View.GONE);
                }
                TextView name = holder.getView(R.id.dic_search_name);
                String text = item.getTitle();
                FrameLayout title_container = holder.getView(R.id.title_container);
                title_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a row pushes that entry's detail page through showDes.
                        showDes(item.getKey());
                    }
                });
                name.setText(text);
                name.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            }
        };
        recycler_history.setAdapter(searchAdapter);
        recycler_history.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Records the query, puts it in the search box, reloads the web search and fills the list. A
     * non-empty s is searched; an empty s shows the catalog.
     */
    private void initSearch(final String s) {
        searchIn = s;
        editText.setEditText(s);
        catalog_text = editText.getTv_left();
        catalog_text.setVisibility(View.VISIBLE);
        // The web search page is reloaded on every search, even while it is not on screen, so
        // showBaidu always shows results for the current text.
        initWebViewDate(s);
        final List<DictionarySearchDto> finData = new ArrayList<>();
        if (!TextUtils.isEmpty(s)) {
            finData.addAll(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), s));
        } else {
            finData.addAll(DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead()));
        }
        if (finData.isEmpty()) {
            layout_error.setVisibility(View.VISIBLE);
            recycler_history.setVisibility(View.GONE);
        } else {
            layout_error.setVisibility(View.GONE);
            recycler_history.setVisibility(View.VISIBLE);
        }
        searchAdapter = new CommonRecyclerAdapter<DictionarySearchDto>(getContext(), finData, R.layout.item_dictionary_search) {

            @Override
            public void convert(ViewHolder holder, final DictionarySearchDto item, int position) {
                View line = holder.getView(R.id.line);
                line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

                if (position == getmDatas().size() - 1) {
                    line.setVisibility(View.GONE);
                    holder.setViewVisibility(R.id.view_bottom, View.VISIBLE);
                } else {

                    line.setVisibility(View.VISIBLE);
                    holder.setViewVisibility(R.id.view_bottom, View.GONE);
                }
                TextView name = holder.getView(R.id.dic_search_name);
                int color = mContext.getResources().getColor(PersonPre.getDark() ? R.color.select_white : R.color.read_main_red);
                String text = item.getTitle();
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // The whole title gets the normal text color first, and then the first match of s
                // is recolored. For example, title "Abraham" with s "bra" colors indexes 1 to 4.
                // With an empty s the span is zero-length, so nothing stands out. The search
                // ignores case and outer spaces, so a title may hold no exact s; it is left plain.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (text.indexOf(s) >= 0) {
                    style.setSpan(new ForegroundColorSpan(color), text.indexOf(s), text.indexOf(s) + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                name.setText(style);
                FrameLayout title_container = holder.getView(R.id.title_container);
                title_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDes(item.getKey());
                    }
                });
            }
        };
        recycler_history.setAdapter(searchAdapter);
        recycler_history.setLayoutManager(new LinearLayoutManager(getContext()));
    }


    /**
     * AgentWeb instance for the web search page. Each initWebViewDate call replaces it. It stays
     * null until the first search, which onWebViewBack and removeAll check.
     */
    protected AgentWeb mAgentWeb;


    /**
     * Clears the old web view out of layout_web, builds the search URL from the user's search
     * engine setting and s, then creates a new AgentWeb that loads it.
     */
    private void initWebViewDate(String s) {
        if (webViewLayout == null) {
            webViewLayout = getWebView();
            layout_web = webViewLayout.findViewById(R.id.layout_web);

        }
        layout_web.removeAllViews();
        String webUrl = TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), s);
        // The context is cast to HttpBaseActivity, so the fragment only works inside such an
        // activity.
        mAgentWeb = AgentWeb.with((HttpBaseActivity) getContext())//传入Activity or Fragment
                .setAgentWebParent(layout_web, new LinearLayout.LayoutParams(-1, -2))//传入AgentWeb 的父控件。
                .useDefaultIndicator()// 使用默认进度条
                .setWebChromeClient(mWebChromeClient) //设置WebChromeClient。
                .setWebViewClient(mWebViewClient) //设置WebViewClient。
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1) // 参数1是错误显示的布局，参数2点击刷新控件ID -1表示点击整个布局都刷新
                .setSecurityType(com.just.agentweb.AgentWeb.SecurityType.STRICT_CHECK) //校验过滤规则
                .setWebLayout(new WebLayout((HttpBaseActivity) getContext()))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(webUrl);
    }

    /**
     * showType values sent from this class: 0 when only the first page is left, 1 while a detail
     * or deeper page is on top, and 2 when leaving for a full chapter. onWebBack reports whether
     * the web page has history to go back to.
     */
    public interface OnShowBackListener {
        void onShowBack(int showType);

        void onWebBack(boolean isCanBack);
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };
    /**
     * On each navigation it reports canGoBack, measured before the new page loads, to the host.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            isCanGonBack = view.canGoBack();
            listener.onWebBack(isCanGonBack);
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }
    };

    /**
     * Tells the host that a deeper page is showing, then pushes the entry's detail page.
     */
    private void showDes(final String key) {
        listener.onShowBack(1);
        View fr = initDesView(key);
        showNextView(fr);
    }

    /**
     * Pushes the cached web page only if it is not already pushed. Adding a view that still has a
     * parent to the flipper again would throw an IllegalStateException.
     */
    public void showBaidu() {
        if (!isShowWeb) {
            isShowWeb = true;
            showNextView(webViewLayout);
        }
    }


    /**
     * Lazily inflated. The skin is re-applied on every call, so a theme change since the last call
     * takes effect.
     */
    public View getSearchView() {
        if (SearchView == null) {
            SearchView = LayoutInflater.from(getContext()).inflate(R.layout.view_diction_search, null);
        }
        SkinManager.getInstance().injectSkin(SearchView);
        return SearchView;
    }

    /**
     * A new view on every call, because several detail pages can sit on the stack at once.
     */
    public View getDesList() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_diction_des, null);
        SkinManager.getInstance().injectSkin(v);
        return v;
    }

    public View getWebView() {
        if (webView == null) {
            webView = LayoutInflater.from(getContext()).inflate(R.layout.view_diction_web, null);
        }
        SkinManager.getInstance().injectSkin(webView);
        return webView;
    }

    /**
     * On an empty stack it adds the page directly, without animation. Otherwise it behaves like
     * showNextView.
     */
    public void showFirstView(View v) {
        if (view_num > 0) {
            showNextView(v);
        } else {
            view_pages.addView(v);
            view_num++;
            view_pages.setFlipInterval(0);
        }
    }

    private void startAnimRightToLeft() {
        view_pages.setInAnimation(mContext, R.anim.push_in_right);
        view_pages.setOutAnimation(mContext, R.anim.push_out_right);
    }

    private void startAnimLeftToRight() {
        view_pages.setInAnimation(mContext, R.anim.push_in_left);
        view_pages.setOutAnimation(mContext, R.anim.push_out_left);
    }

    /**
     * Sets the right-to-left animation, appends v and steps forward one child. That step lands on
     * v when the previous top page was the one displayed.
     */
    public void showNextView(View v) {
        startAnimRightToLeft();
        view_num++;
        view_pages.addView(v);
        view_pages.showNext();
    }

    /**
     * Flips back, then drops the top page. The remaining count picks the callback: list plus two
     * details (3) leaves 2, so 1 is sent; list plus one detail (2) leaves 1, so 0 is sent.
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
     * AgentWeb.back returns false when the web page has no history left. The host is then told
     * that web back is no longer possible.
     */
    public void onWebViewBack() {
        if (mAgentWeb == null) {
            return;
        }
        if (!mAgentWeb.back()) {
            isCanGonBack = false;
            listener.onWebBack(false);
        }

    }

    /**
     * After the decrement, view_num is the index of the top child. For example, 3 pages become 2
     * and child 2 is removed. At 0 nothing is removed, so the first page is never taken off here.
     */
    private void removeView() {
        isShowWeb = false;
        view_num--;
        if (view_num > 0) {
            view_pages.removeViewAt(view_num);
        }

    }

    /**
     * Empties the stack and ends the AgentWeb WebView lifecycle. The cached search and web page
     * views are kept for reuse.
     */
    public void removeAll() {
        isShowWeb = false;
        view_num = 0;
        view_pages.removeAllViews();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
    }

    /**
     * Loads the verses for a link. Non-numeric or empty b or c gives an empty list; the isEmpty
     * checks are needed because isDigitsOnly accepts an empty string. An empty v loads the whole
     * chapter. Otherwise v is normalized by resetVerseText, and an empty result means no verses.
     * Any exception, such as parseInt overflowing on a long digit string, also gives an empty
     * list.
     */
    private List<VersesDto> initVerse(String bibleId, String b, String c, String v) {
        try {
            if (!TextUtils.isDigitsOnly(b) || !TextUtils.isDigitsOnly(c) || TextUtils.isEmpty(b) || TextUtils.isEmpty(c)) {
                return new ArrayList<>();
            }
            if (TextUtils.isEmpty(v)) {
                return bibleReadDao.getVerse(bibleId, Integer.parseInt(b), Integer.parseInt(c));
            }
            if (TextChangeUtils.resetVerseText(v).isEmpty()) {
                return new ArrayList<>();
            }
            return bibleReadDao.getNoteVerseData(bibleId, b, c, TextChangeUtils.resetVerseText(v));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Tells the host whether the web search page is currently pushed.
     */
    public boolean isShowWeb() {
        return isShowWeb;
    }

    /**
     * Registers the host callbacks that the navigation and web methods call directly.
     */
    public void setListener(OnShowBackListener listener) {
        this.listener = listener;
    }
}
