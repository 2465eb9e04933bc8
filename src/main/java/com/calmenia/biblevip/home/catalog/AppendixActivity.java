package com.calmenia.biblevip.home.catalog;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.data.entity.AppendixWebEntity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.adapter.DialogVerseAdapter;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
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
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.VivoWebview;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppendixActivity extends BaseBibleActivity {
    VivoWebview web_show;
    ProgressBar webProgress;
    PublicWebTools publicWebTools;
    BibleReadDao bibleReadDao;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_web);
        TextView topTitle = findViewById(R.id.top_title);
        topTitle.setGravity(Gravity.CENTER);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        web_show = findViewById(R.id.web_show);
        publicWebTools = new PublicWebTools(this);
        bibleReadDao = new BibleReadDao();
        // Settings and the JavaScript bridge must be set before loadDataWithBaseURL, or the first
        // page would render without them.
        initSet();
        initWeb();
        topTitle.setText(getIntent().getStringExtra("title"));
        AppendixWebEntity webEntity = Tools.jsonToBean(getIntent().getStringExtra("dataJson"), AppendixWebEntity.class);
        String baseUrl = "file://" + DownloadUtils.textTypeSave + "/";
        // Easy reading mode has its own font size preference; otherwise the normal Bible size is
        // applied.
        String textBody = AppConstants.webAnnotationText(webEntity.getStyle(), webEntity.getBody(), webEntity.getScript(), PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
        web_show.loadDataWithBaseURL(baseUrl, textBody,
                "text/html", "UTF-8", null);
        webProgress = findViewById(R.id.web_progress);
        webProgress.setVisibility(View.GONE);
    }

    private void initWeb() {
        web_show.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Rapid repeat taps are swallowed; returning true still stops the WebView from
                // navigating.
                if (Tools.isButtonDubleClick500()) return true;
                if (url.startsWith("bible://v2/openBible")) {
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    // The bs parameter holds a JSON array of WebJsonEntity; when parsing yields
                    // null or an empty list nothing is opened.
                    String bsValue = params.get("bs");
                    List<WebJsonEntity> webJsonList = Tools.getJson2ArrayList(bsValue, new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (webJsonList != null && !webJsonList.isEmpty()) {
                        publicWebTools.doOpenBibleV2(webJsonList);
                    }
                } else if (url.contains("bible://openBible")) {
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    // The lookup Bible defaults to the one being read and switches to parameter t
                    // only when bibleReadDao.initDbNo returns true for it; copyBibleId is a field
                    // so the dialog's copy callback later uses the same id.
                    copyBibleId = PersonPre.getReadingBibleId();
                    if (params.containsKey("t") && bibleReadDao.initDbNo(params.get("t"))) {
                        copyBibleId = params.get("t");
                    }
                    // Links lacking b or c are consumed without any action.
                    if (params.containsKey("b") && params.containsKey("c")) {
                        List<VersesDto> verses = initVerse(copyBibleId, params.get("b"), params.get("c"), params.get("v"));
                        // No dialog is shown when the lookup finds no verses, which includes
                        // malformed book or chapter values.
                        if (verses.isEmpty()) return true;
                        Alert_Dialog_WebBible bibleDialog = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onShowAll() {
                                BibleAllActivity.start(mContext, params.get("b"), params.get("c"));
                            }

                            @Override
                            public void onCopy(ArrayList<VersesDto> list) {
                                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                List<String> ids = new ArrayList<>();
                                List<Integer> verses = new ArrayList<>();
                                for (VersesDto dto : list) {
                                    // Each selected verse becomes a quoted key such as
                                    // 'verse_1_3_16' for book 1, chapter 3, verse 16, used to load
                                    // those rows from the chosen Bible.
                                    ids.add("'verse_" + params.get("b") + "_" + params.get("c") + "_" + dto.getId() + "'");
                                    verses.add(dto.getId());
                                }
                                List<VersesDto> allData = bibleReadDao.getAllData(copyBibleId, ids);
                                // Both lists are sorted so the copied text follows verse order,
                                // not the order in which verses were selected.
                                Collections.sort(allData);
                                Collections.sort(verses);
                                ScriptureCopyTemplate template;
                                // A saved template that fails to parse falls back to null, which
                                // is passed on to renderByMore unchanged.
                                try {
                                    template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    template = null;
                                }
                                cmb.setText(ScriptureCopyUtil.renderByMore(allData, verses, bibleReadDao.getBibleAllName(copyBibleId), bibleReadDao.getBibleName(copyBibleId), template));
                                showTipsId(R.string.copy_success);
                            }
                        });
                        String title;
                        // With v the title reads like "<book name> 3:16"; without it only book
                        // name and chapter, e.g. "<book name> 3".
                        if (params.containsKey("v")) {
                            title = String.format("%s %s:%s", bibleReadDao.getBookName(copyBibleId, params.get("b")), params.get("c"), params.get("v"));
                        } else {
                            title = String.format("%s %s", bibleReadDao.getBookName(copyBibleId, params.get("b")), params.get("c"));
                        }
                        // The verses are fetched again here with the same arguments used for the
                        // emptiness check above.
                        bibleDialog.setV1Data(title, initVerse(copyBibleId, params.get("b"), params.get("c"), params.get("v")));
                        bibleDialog.show();
                    }
                } else {
                    PublicWebActivity.start(mContext, url, false);
                }
                // Every URL is handled in this method, so the WebView itself never navigates away
                // from the appendix.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Injected after every finished load, since a new document no longer carries the
                // earlier onclick handlers.
                addImageClickListener();
            }
        });
    }

    private String copyBibleId;
    private DialogVerseAdapter dialogVerseAdapter;

    /**
     * Returns a chapter's verses, or only those named in verseNumber, and an empty list for
     * anything unusable. Book and chapter must be digit strings; isDigitsOnly accepts an empty
     * string, so emptiness is checked separately. A missing verseNumber gives the whole chapter;
     * otherwise TextChangeUtils.resetVerseText normalises it and an empty result yields no verses.
     * Any exception, such as a digit string too large for parseInt, also yields an empty list.
     */
    private List<VersesDto> initVerse(String bibleId, String bookId, String chapterId, String verseNumber) {
        try {
            if (TextUtils.isDigitsOnly(bookId) && TextUtils.isDigitsOnly(chapterId)) {
                if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId))
                    return new ArrayList<>();
                if (TextUtils.isEmpty(verseNumber)) {
                    return bibleReadDao.getVerse(bibleId, Integer.parseInt(bookId), Integer.parseInt(chapterId));
                }
                if (TextChangeUtils.resetVerseText(verseNumber).isEmpty()) {
                    //空值，
                    return new ArrayList<>();
                } else {
                    return bibleReadDao.getNoteVerseData(bibleId, bookId, chapterId, TextChangeUtils.resetVerseText(verseNumber));
                }
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private String chooseId = "";

    //为页面中的图片注入点击事件的JS
    private void addImageClickListener() {
        // Runs inside the page: every img element gets an onclick that passes its src to the
        // imageListener bridge.
        web_show.loadUrl("javascript:(function(){" +
                "var objS = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objS.length;i++)  {" +
                "    objS[i].onclick=function()  " +
                "    {  " +
                "        window.imageListener.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }


    //点击响应类
    private class MJavascriptInterface {
        public MJavascriptInterface() {
        }

        /**
         * The annotation exposes this method to page scripts as window.imageListener.openImage.
         */
        @JavascriptInterface
        public void openImage(String img) {
            PicShowActivity.start(mContext, img);
        }
    }


    private void initSet() {
        WebSettings settings = web_show.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        //设置js是否允许弹窗
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置文件访问
        settings.setAllowFileAccess(true);
        // Pages loaded from file URLs may not use scripts to read other file URLs or content from
        // other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 设置缩放。默认为true
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        //关闭webview中缩放按钮
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(true);

        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        // setOffscreenPreRaster exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settings.setOffscreenPreRaster(true);
        }
        web_show.setDrawingCacheEnabled(true);
        web_show.setScrollbarFadingEnabled(true);
        // Registers the bridge under the same name the injected image script calls.
        web_show.addJavascriptInterface(new MJavascriptInterface(), "imageListener");
    }
}
