/*
 * Shows every annotation of one book chapter in a WebView and handles the links inside that
 * content. initWidget reads the book and chapter, sets the title and configures the WebView. It
 * then joins the annotation texts of the selected annotation set, decrypting them when the set is
 * flagged as encrypted, and loads HTML built from the set's style and script at the current
 * reading font size. Link taps are intercepted: v2 bible links go to PublicWebTools, older bible
 * links open a verse dialog with show-all and copy actions, and any other URL opens in
 * PublicWebActivity. After each page load an injected script makes image taps call back through
 * the "imagelistener" interface to open a picture viewer.
 */
package com.calmenia.biblevip.home.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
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
import com.calmenia.biblevip.utils.dao.AnnotationDao;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.VivoWebview;
import com.calmenia.httplib.dto.AnnotationDto;
import com.calmenia.httplib.dto.AnnotationSumDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_annotation_guide)
public class AnnotationGuideActivity extends BaseBibleActivity {


    /**
     * Intent extra keys shared by start and initWidget.
     */
    private static String bookIdExtra = "extraBookId";
    private static String chapterIdExtra = "extraChapterId";


    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.guide_web)
    VivoWebview guideWeb;


    private int bookId;
    private int chapterId;
    private AnnotationDao annotationDao;
    private Gson gson;
    private AnnotationListDao annotationListDao;
    private BibleReadDao bibleReadDao;
    private Typeface typeface;
    PublicWebTools publicWebTools;

    /**
     * Opened with plain startActivity, so no result is returned to the caller.
     */
    public static void start(Context context, int bookId, int chapterId) {
        Intent intent = new Intent(context, AnnotationGuideActivity.class);
        intent.putExtra(bookIdExtra, bookId);
        intent.putExtra(chapterIdExtra, chapterId);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        publicWebTools = new PublicWebTools(this);
        // Both ids fall back to -1 when the extra is absent.
        bookId = getIntent().getIntExtra(bookIdExtra, -1);
        chapterId = getIntent().getIntExtra(chapterIdExtra, -1);
        annotationDao = new AnnotationDao();
        annotationListDao = new AnnotationListDao();
        bibleReadDao = new BibleReadDao();
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
        // If the injected title view is missing, the rest of setup is skipped, including loading
        // the page.
        if (titleText == null) {
            return;
        }
        // The title is "<book name> <chapter label>", where getChapterName turns chapter 0 into
        // the introduction label.
        titleText.setText(String.format("%s %s",
                bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)),
                getChapterName()));
        initSet();
        initWeb();
        List<AnnotationDto> list = new ArrayList<>(annotationDao.getAnnotationList(PersonPre.getAnnotationReadId(), bookId, chapterId));
        String inputText = "";
        for (int i = 0; i < list.size(); i++) {
            AnnotationDto chapterData = list.get(i);
            // The annotation set record is looked up again for every annotation; if no record
            // exists for the selected set, every annotation is skipped and the empty-chapter
            // message is shown.
            if (annotationListDao.findData(PersonPre.getAnnotationReadId()) == null) {
                continue;
            }
            // The set's getNcrypted() value of 1 decides whether each content is AES-decoded
            // before changeGodText; each annotation ends with a newline.
            inputText = inputText + getAESText(annotationListDao.findData(PersonPre.getAnnotationReadId()).getNcrypted() == 1, chapterData.getContent()) + "\n";
        }
        // The text counts as empty only when nothing was appended, because an annotation with
        // empty content still adds a newline.
        if (TextUtils.isEmpty(inputText)) {
            inputText = inputText + getString(R.string.this_chapter_not_have_annotation);
        }
        AnnotationSumDto data = annotationDao.getAnnSum(PersonPre.getAnnotationReadId());
        // The base URL points at the DownloadUtils.textTypeSave directory so relative resources in
        // the HTML resolve there; the font size comes from the easy-mode setting when easy mode is
        // on, otherwise from the normal size.
        guideWeb.loadDataWithBaseURL("file://" + DownloadUtils.textTypeSave + "/", AppConstants.webAnnotationText(data.getStyle(),
                inputText, data.getScript(), PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()),
                "text/html", "UTF-8", null);
    }

    private void initWeb() {
        guideWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A v2 link carries a JSON array of WebJsonEntity in its "bs" parameter; nothing
                // happens when it is missing, fails to parse or is empty.
                if (url.startsWith("bible://v2/openBible")) {
                    Map<String, String> map = UrlParse.getUrlParams(url);
                    List<WebJsonEntity> webJsonEntities = Tools.getJson2ArrayList(map.get("bs"), new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (webJsonEntities == null || webJsonEntities.isEmpty()) {
                        return true;
                    }
                    publicWebTools.doOpenBibleV2(webJsonEntities);
                } else if (url.contains("bible://openBible")) {
                    Map<String, String> map = UrlParse.getUrlParams(url);
                    String bibleId = PersonPre.getReadingBibleId();
                    // The "t" parameter switches the translation only when bibleReadDao.initDbNo
                    // accepts it; otherwise the current reading bible is used.
                    if (map.containsKey("t") && bibleReadDao.initDbNo(map.get("t"))) {
                        bibleId = map.get("t");
                    }
                    // Both "b" and "c" are needed to show the dialog; a link without them does
                    // nothing.
                    if (map.containsKey("b") && map.containsKey("c")) {
                        List<VersesDto> data = initVerse(bibleId, map.get("b"), map.get("c"), map.get("v"));
                        final String dialogBibleId = bibleId;
                        if (data.isEmpty()) {
                            return true;
                        }
                        Alert_Dialog_WebBible bible = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onShowAll() {
                                BibleAllActivity.start(mContext, map.get("b"), map.get("c"));
                            }

                            @Override
                            public void onCopy(ArrayList<VersesDto> alertData) {
                                // The copy reads verse text from the bible shown in the dialog,
                                // the one picked by "t". Keys take the form 'verse_<b>_<c>_<id>',
                                // for example 'verse_1_3_16' for book 1, chapter 3, verse 16.
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                List<String> verseNames = new ArrayList<>();
                                List<Integer> list = new ArrayList<>();
                                for (VersesDto dto : alertData) {
                                    verseNames.add("'" + "verse" + "_" + map.get("b")
                                            + "_" + map.get("c") + "_" + dto.getId() + "'");
                                    list.add(dto.getId());
                                }
                                List<VersesDto> versesContent = bibleReadDao.getAllData(dialogBibleId, verseNames);
                                // The texts and the ids are sorted separately before rendering.
                                Collections.sort(versesContent);
                                Collections.sort(list);
                                ScriptureCopyTemplate customCopySave = null;
                                // The user's saved custom template is parsed from preference JSON;
                                // if parsing throws, it stays null and null is passed to
                                // renderByMore.
                                try {
                                    customCopySave = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                clipboard.setText(ScriptureCopyUtil.renderByMore(versesContent, list,
                                        bibleReadDao.getBibleAllName(dialogBibleId), bibleReadDao.getBibleName(dialogBibleId),
                                        customCopySave));
                                showTipsId(R.string.copy_success);
                            }
                        });
                        // The dialog title is "Book c:v" when a verse parameter exists, otherwise
                        // "Book c"; the verse list is queried again for the dialog.
                        bible.setV1Data(map.containsKey("v") ? String.format("%s %s:%s",
                                bibleReadDao.getBookName(bibleId, map.get("b")),
                                map.get("c"), map.get("v")) :
                                String.format("%s %s",
                                        bibleReadDao.getBookName(bibleId, map.get("b")),
                                        map.get("c")), initVerse(bibleId, map.get("b"), map.get("c"), map.get("v")));
                        bible.show();
                    }
                } else {
                    // A tap that Tools.isButtonDubleClick500 reports as a repeat is swallowed so
                    // the page is not opened twice.
                    if (Tools.isButtonDubleClick500()) {
                        return true;
                    }
                    PublicWebActivity.start(AnnotationGuideActivity.this, url, false);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {//页面加载完成
                // onPageFinished runs after every load, so the image handlers are attached again
                // on each page.
                super.onPageFinished(view, url);
                //添加图片点击事件
                addImageClickListener();
            }
        });
    }

    /**
     * Returns an empty list when the book or chapter is not all digits. With no verse parameter it
     * returns the whole chapter, for example "1" and "3" give getVerse(table, 1, 3). Otherwise the
     * verse text is normalized by resetVerseText, and an empty normalized value also gives an
     * empty list.
     */
    private List<VersesDto> initVerse(String datatable, String bookId, String chapterId, String verseId) {
        if (TextUtils.isDigitsOnly(bookId) && TextUtils.isDigitsOnly(chapterId)) {
            if (TextUtils.isEmpty(verseId)) {
                return bibleReadDao.getVerse(datatable, Integer.parseInt(bookId), Integer.parseInt(chapterId));
            } else if (TextChangeUtils.resetVerseText(verseId).isEmpty()) {
                return new ArrayList<>();
            } else {
                return bibleReadDao.getNoteVerseData(datatable, bookId, chapterId, TextChangeUtils.resetVerseText(verseId));
            }
        } else {
            return new ArrayList<>();
        }
    }

    private void addImageClickListener() {
        // The script sets onclick only on img elements present when it runs; each handler passes
        // the image src to the interface registered under "imagelistener" in initSet.
        guideWeb.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {" +
                "          window.imagelistener.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }

    private void initSet() {
        WebSettings webSettings = guideWeb.getSettings();
        // JavaScript is needed for the injected image script and the JavaScript interface.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);                 //开启 database storage API 功能
        webSettings.setBuiltInZoomControls(true);//启用内置缩放
        webSettings.setUseWideViewPort(true);//支持 viewport
        webSettings.setDisplayZoomControls(false);//不显示webview缩放按钮
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        guideWeb.setDrawingCacheEnabled(true);
        guideWeb.setScrollbarFadingEnabled(true);
        // The name "imagelistener" must match window.imagelistener in the script injected by
        // addImageClickListener.
        guideWeb.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");
    }


    private class MJavascriptInterface {

        public MJavascriptInterface() {
        }

        @JavascriptInterface
        public void openImage(String img) {
            if (Tools.isButtonDubleClick500()) {
                return;
            }
            PicShowActivity.start(AnnotationGuideActivity.this, img);
        }

    }


    private String getChapterName() {
        // Chapter 0 is shown as the introduction label; any other number is formatted into the
        // chapter_name string.
        if (chapterId == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, chapterId);
        }
    }

    private String getAESText(boolean isEncrypt, String text) {
        // Both paths pass the text through changeGodText; only encrypted text is AES-decoded
        // first.
        if (isEncrypt) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }


    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    public BibleReadDao getBibleReadDao() {
        // Exposes the same BibleReadDao instance this activity uses for its own lookups.
        return bibleReadDao;
    }
}
