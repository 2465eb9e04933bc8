/*
 * Shows one commentary's notes for the current passage in a WebView and turns taps on links,
 * images and audio in that page into app actions. initWidget reads the commentary id from the
 * arguments and loads its style and script record, then sets up the WebView settings and client
 * before initTextData loads the HTML. The client's onPageFinished injects a script that calls back
 * into MJavascriptInterface under the name "imageListener". The accumulated content string is
 * shared with stopMusic. htmlString is filled from the page and read through getHtmlString.
 */
package com.calmenia.biblevip.home.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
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
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.VivoWebview;
import com.calmenia.httplib.dto.AnnotationDto;
import com.calmenia.httplib.dto.AnnotationSumDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注释正文
 */
@ContentView(R.layout.fragment_annotation_content)
public class AnnotationContentFragment extends BaseFragment {
    @ViewInject(R.id.annotation_content)
    VivoWebview annotationWeb;
    @ViewInject(R.id.tv_loading)
    TextView tv_loading;
    /**
     * Commentary id from the fragment arguments; it keys every annotation DAO lookup below.
     */
    private String chooseId = "";//注释编码
    /**
     * Raw note text joined for the page; stopMusic also scans it for audio links.
     */
    private String content = "";//注释内容
    private AnnotationActivity activity;
    private Gson gson;
    private AnnotationSumDto annotationSumDto;
    private DialogVerseAdapter dialogVerseAdapter;
    private String copyBibleId;
    PublicWebTools publicWebTools;

    /**
     * Order matters: annotationSumDto must be loaded before initTextData reads its style and
     * script, and the WebView client must be set before the page loads so onPageFinished can
     * inject the bridge script.
     */
    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        this.activity = (AnnotationActivity) getActivity();
        publicWebTools = new PublicWebTools(this.activity);
        Logger.d("test","initWidget:");
        gson = new Gson();

        chooseId = getArguments().getString("BIBLE_VIPannotation_id");

        annotationSumDto = activity.getAnnotationDao().getAnnSum(chooseId);

        annotationWeb.setVisibility(View.INVISIBLE);

        initSet();

        initWeb();

        initTextData();
    }

    /**
     * The goal key is split on "%" into book, chapter and optional verse; for example "43%3%16"
     * gives book 43, chapter 3, verse 16. Fewer than two parts loads nothing.
     */
    public void initTextData() {
        List<AnnotationDto> treeShowNotes = new ArrayList<>();
        String[] goalList = activity.getGoalKey().split("%");
        if (goalList.length < 2) {
            return;
        }
        if (!TextUtils.isDigitsOnly(goalList[0]) || !TextUtils.isDigitsOnly(goalList[1])) {
            annotationWeb.loadDataWithBaseURL(null, getString(R.string.this_chapter_not_have_annotation), "text/html", "UTF-8",null);
            return;
        }
        int book = Integer.parseInt(goalList[0]);
        int chapter = Integer.parseInt(goalList[1]);
        int verse = -1;
        // A third part is used only if it is non-empty and all digits; otherwise verse stays -1
        // and the whole chapter or the activity's verse list is used.
        if (goalList.length == 3 && !TextUtils.isEmpty(goalList[2]) && TextUtils.isDigitsOnly(goalList[2])) {
            verse = Integer.parseInt(goalList[2]);
        }
        if (verse == -1) {
            if (!activity.getVerseIds().isEmpty()) {
                treeShowNotes.addAll(activity.getAnnotationDao().getAnnotationData(chooseId, book, chapter, activity.getVerseIds()));
            } else {
                treeShowNotes.addAll(activity.getAnnotationDao().getAnnotationList(chooseId, book, chapter));
            }
        } else {
            // A verse with no notes of its own falls back to every note of the chapter.
            treeShowNotes.addAll(activity.getAnnotationDao().getAnnotationData(chooseId, book, chapter, verse));
            if (treeShowNotes.isEmpty()) {
                treeShowNotes.addAll(activity.getAnnotationDao().getAnnotationList(chooseId, book, chapter));
            }
        }
        // Each note is added only if the commentary's list record exists; that record's Ncrypted
        // flag, when equal to 1, makes every note pass through AES decoding. Each note ends with a
        // newline.
        for (AnnotationDto note : treeShowNotes) {
            if (activity.getAnnotationListDao().findData(chooseId) != null) {
                content += getAESText(activity.getAnnotationListDao().findData(chooseId).getNcrypted() == 1, note.getContent());
                content += "\n";
            }
        }

        // With no notes, a missing commentary database shows the deleted message; otherwise the
        // page says the chapter has no notes.
        if (TextUtils.isEmpty(content)) {
            if (!activity.getAnnotationDao().initDbNo(chooseId)) {
                content += getString(R.string.this_bible_has_been_delete);
            } else {
                content += getString(R.string.this_chapter_not_have_annotation);
            }
        }
        String basePath = "file://" + DownloadUtils.textTypeSave + "/";
        String webStyle = annotationSumDto.getStyle();
        String webScript = annotationSumDto.getScript();
        // Easy reading mode uses its own font size setting.
        int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        String allData = AppConstants.webAnnotationText(webStyle, content, webScript, textSize);
        annotationWeb.loadDataWithBaseURL(basePath, allData, "text/html", "UTF-8",null);
        tv_loading.setVisibility(View.VISIBLE);
        // The page stays hidden behind the loading label for 500 ms after the load is started, and
        // is then shown.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                annotationWeb.setVisibility(View.VISIBLE);
                tv_loading.setVisibility(View.GONE);
            }
        },500);

    }

    /**
     * Calls the page's audioStop function only when the note text contains an .mp3 or .m3u8 link,
     * so pages without audio get no script call.
     */
    public void stopMusic() {
        if (content.contains(".mp3") || content.contains(".m3u8")) {
            annotationWeb.loadUrl("javascript:audioStop()");
        }
    }

    /**
     * God-name text substitution applies in both cases; decoding comes first only for encrypted
     * notes.
     */
    private String getAESText(boolean encrypt, String content) {
        if (encrypt) {
            content = AESCBC128Util.decode(content);
            content = TextChangeUtils.changeGodText(content);
        } else {
            content = TextChangeUtils.changeGodText(content);
        }
        return content;
    }

    private void initWeb() {
        // Every URL is handled by the app and the method returns true, so the WebView itself never
        // navigates.
        annotationWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A second tap within 500 ms is swallowed.
                if (Tools.isButtonDubleClick500()) {
                    return true;
                }
                // The v2 scheme carries a JSON array in its "bs" parameter. Any parse or open
                // error is caught and ignored, so a bad link does nothing.
                if (url.startsWith("bible://v2/openBible")) {
                    try {
                        Map map = UrlParse.getUrlParams(url);
                        List<WebJsonEntity> webJsonEntities = Tools.getJson2ArrayList((String) map.get("bs"),
                                new TypeToken<List<WebJsonEntity>>() {
                                }.getType());
                        //打开经文
                        if (webJsonEntities != null && !webJsonEntities.isEmpty()) {
                            publicWebTools.doOpenBibleV2(webJsonEntities);
                        }
                    } catch (Exception e) {
                    }

                } else if (url.contains("bible://openBible")) {
                    // Parameter t picks the Bible version but is used only if that version's
                    // database exists; otherwise the current reading Bible is used. Parameters b
                    // and c are required, and v is optional.
                    Map map = UrlParse.getUrlParams(url);
                    copyBibleId = PersonPre.getReadingBibleId();
                    if (map.containsKey("t")) {
                        if (activity.getBibleReadDao().initDbNo((String) map.get("t"))) {
                            copyBibleId = (String) map.get("t");
                        }
                    }
                    if (!map.containsKey("b") || !map.containsKey("c")) {
                        return true;
                    }
                    // An empty result covers bad numbers, an unreadable verse range and lookup
                    // errors; no popup is shown then.
                    List<VersesDto> data = initVerse(copyBibleId, (String) map.get("b"), (String) map.get("c"), (String) map.get("v"));
                    if (data.isEmpty()) {
                        return true;
                    }
                    Alert_Dialog_WebBible bibleContent = new Alert_Dialog_WebBible(getContext()
                            , new Alert_Dialog_WebBible.WebBibleClickListener() {
                        @Override
                        public void onShowAll() {
                            BibleAllActivity.start(activity, (String) map.get("b"), (String) map.get("c"));
                        }

                        @Override
                        public void onCopy(ArrayList<VersesDto> list) {
                            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            List<String> codes = new ArrayList<>();
                            List<Integer> vs = new ArrayList<>();
                            for (VersesDto m : list) {
                                // Builds quoted codes like 'verse_43_3_16' for the verse lookup.
                                // The fetched rows and the verse numbers are sorted so the copied
                                // text is in verse order.
                                codes.add("'verse_" + (String) map.get("b") + "_" + (String) map.get("c") + "_" + m.getId() + "'");
                                vs.add(Integer.valueOf(m.getId()));
                            }
                            List allData = activity.getBibleReadDao().getAllData(copyBibleId, codes);
                            Collections.sort(allData);
                            Collections.sort(vs);
                            ScriptureCopyTemplate template = null;
                            // A missing or malformed saved copy template leaves template null,
                            // which is then passed on to renderByMore.
                            try {
                                template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cm.setText(ScriptureCopyUtil.renderByMore(allData, vs, activity.getBibleReadDao().getBibleAllName(copyBibleId), activity.getBibleReadDao().getBibleName(copyBibleId), template));
                            showTips(R.string.copy_success);
                        }
                    });
                    // The title reads "Book c:v" when a verse is given, and "Book c" when it is
                    // not.
                    String title = map.containsKey("v") ? String.format("%s %s:%s", activity.getBibleReadDao().getBookName(copyBibleId, (String) map.get("b")), map.get("c"), map.get("v")) : String.format("%s %s", activity.getBibleReadDao().getBookName(copyBibleId, (String) map.get("b")), map.get("c"));
                    bibleContent.setV1Data(title, initVerse(copyBibleId, (String) map.get("b"), (String) map.get("c"), (String) map.get("v")));
                    bibleContent.show();
                } else {
                    // Any other link opens in the app's own web page activity.
                    PublicWebActivity.start(getContext(), url, false);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bridge script is injected after every finished load, since the listeners
                // need the page's elements to exist.
                appendAppScript();
            }
        });
    }

    /**
     * Never returns null. Non-digit or empty book and chapter give an empty list; the isEmpty
     * checks are needed because isDigitsOnly accepts an empty string. No verse means the whole
     * chapter. Otherwise the verse text is normalised by resetVerseText before the lookup.
     */
    private List<VersesDto> initVerse(String bibleId, String book, String chapter, String verse) {
        try {
            if (!TextUtils.isDigitsOnly(book) || !TextUtils.isDigitsOnly(chapter)
                    || TextUtils.isEmpty(book) || TextUtils.isEmpty(chapter)) {
                return new ArrayList<>();
            }
            if (TextUtils.isEmpty(verse)) {
                return activity.getBibleReadDao().getVerse(bibleId, Integer.parseInt(book), Integer.parseInt(chapter));
            }
            if (TextChangeUtils.resetVerseText(verse).isEmpty()) {
                return new ArrayList<>();
            }
            return activity.getBibleReadDao().getNoteVerseData(bibleId, book, chapter, TextChangeUtils.resetVerseText(verse));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private void initSet() {
        WebSettings ws = annotationWeb.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        ws.setAllowFileAccess(true);//设置可以访问文件
        // File pages may load local files, but scripts in file URLs may not read other files or
        // origins.
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setSupportZoom(true);//支持缩放
        ws.setDatabaseEnabled(true);//启用数据库
        ws.setBuiltInZoomControls(true); // 设置显示缩放按钮
        ws.setUseWideViewPort(true);// 让webview读取网页设置的viewport
        ws.setDisplayZoomControls(false); //隐藏原生的缩放控件
        ws.setSupportMultipleWindows(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        // Audio in the notes may start without a user tap.
        ws.setMediaPlaybackRequiresUserGesture(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        ws.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ws.setOffscreenPreRaster(true);//开启离屏光栅化
        }
        annotationWeb.setDrawingCacheEnabled(true);
        annotationWeb.setScrollbarFadingEnabled(true);
        // The name "imageListener" must match the window.imageListener calls in appendAppScript.
        annotationWeb.addJavascriptInterface(new MJavascriptInterface(), "imageListener");
    }

    /**
     * The injected script makes each image tap call openImage with the image source, makes the
     * play event of an element with id 'audio' call onPlay, and sends the page body text to
     * onHtmlStr.
     */
    private void appendAppScript() {
        String javascript = "javascript:(function(){var app_click_images = document.getElementsByTagName('img');" +
                "for (var i = 0; i < app_click_images.length; i++) { " +
                " app_click_images[i].addEventListener('click', function() {" +
                "    window.imageListener.openImage(this.src);" +
                "  });" +
                "}\n" +
                "var audio = document.getElementById('audio');" +
                "  if (audio != null) {" +
                "    audio.addEventListener('play', function() {" +
                "      window.imageListener.onPlay();" +
                "    }, false);" +
                "  }\n" +
                "if (window.imageListener != null) {" +
                "  var app_click_txt = document.body.innerText;" +
                "  window.imageListener.onHtmlStr(app_click_txt);" +
                "}\n" +
                "})()";
        annotationWeb.loadUrl(javascript);
    }

    /**
     * Plain page text reported by the script; it stays empty until the first page has finished
     * loading.
     */
    String htmlString = "";

    public String getHtmlString() {
        return htmlString;
    }

    /**
     * These methods are called from the WebView's script thread, so anything touching the UI is
     * posted with runOnUiThread.
     */
    private class MJavascriptInterface {
        public MJavascriptInterface() {
        }

        @JavascriptInterface
        public void openImage(final String html) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PicShowActivity.start(activity, html);
                }
            });
        }

        @JavascriptInterface
        public void onHtmlStr(String htmlString) {
            // Only stores the text, so no hop to the UI thread is needed.
            AnnotationContentFragment.this.htmlString = htmlString;
        }

        @JavascriptInterface
        public void onPlay() {
            // Starting note audio stops the activity's text-to-speech, so the two never play at
            // once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.stopTTS();
                }
            });

        }
    }
}
