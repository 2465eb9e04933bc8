package com.calmenia.biblevip.home.catalog.fragment;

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
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.adapter.DialogVerseAdapter;
import com.calmenia.biblevip.home.catalog.CatalogCheckActivity;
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
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *  摘要内容
 */
@ContentView(value = R.layout.fragment_annotation_content)
public class AnnotationCatalogCheckFragment extends BaseFragment {
    /**
     * The annotation set id, read from the arguments in initWidget and used for every DAO lookup
     * here.
     */
    private String chooseId = "";
    /**
     * Accumulates the decoded annotation text. stopMusic also reads it to decide whether the page
     * has audio.
     */
    private String content = "";
    @ViewInject(R.id.annotation_content)
    VivoWebview annotationWeb;
    @ViewInject(R.id.tv_loading)
    TextView tv_loading;

    AnnotationDao annotationDao;//摘要数据操作
    BibleReadDao bibleReadDao;//圣经数据操作
    PublicWebTools publicWebTools;
    AnnotationListDao annotationListDao;

    private Gson gson;
    private DialogVerseAdapter dialogVerseAdapter;
    private AnnotationSumDto annotationSumDto;//摘要的一些配置
    private List<CommonChooseDto> chooseDatas;//选择的圣经数据
    /**
     * Written while a v1 link is handled and read later by the dialog's onCopy callback. The copy
     * therefore uses the bible of the most recently tapped link.
     */
    private String copyBibleId;
    private CatalogCheckActivity activity;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        publicWebTools = new PublicWebTools((HttpBaseActivity) getActivity());
        activity = (CatalogCheckActivity) getActivity();
        gson = new Gson();
        // getArguments must be present and carry this key, or every lookup below runs with a null
        // id.
        chooseId = getArguments().getString("BIBLE_VIPannotation_id");
        annotationDao = new AnnotationDao();
        annotationSumDto = new AnnotationDao().getAnnSum(chooseId);
        // Kept invisible until initTextData shows it, with tv_loading shown in the meantime.
        annotationWeb.setVisibility(View.INVISIBLE);//把文本内容选择隐藏
        bibleReadDao = new BibleReadDao();
        // May be null; initTextData then shows the no-annotation message.
        chooseDatas = activity.getChooseData();//获取选择的圣经数据
        annotationListDao = new AnnotationListDao();//获取摘要本数据
        // Settings and the JavaScript bridge must be in place before initTextData loads the page,
        // so this order matters.
        initSet();
        initWeb();//初始化文本展示
        initTextData();//初始化文本内容数据
    }

    public void initTextData() {
        List<AnnotationDto> annotationDtos = new ArrayList<>();
        if (chooseDatas != null) {
            for (CommonChooseDto choose : chooseDatas) { //获取所有选择的数据
                // Queries each chosen chapter with its own verse list and gathers all results into
                // one list.
                annotationDtos.addAll(annotationDao.getAnnotationData(chooseId, choose.getBid(), choose.getCid(), choose.getVerses()));//遍历获取每一个章节的摘要
            }
        } else {
            // Loads the bare message without the style template or base URL, and shows the WebView
            // at once instead of using the delayed reveal.
            annotationWeb.loadDataWithBaseURL(null, getString(R.string.this_chapter_not_have_annotation), "text/html", "UTF-8", null);
            annotationWeb.setVisibility(View.VISIBLE);
            return;
        }
        for (AnnotationDto aDto : annotationDtos) {
            // Text is added only if the set exists in the annotation list. Its getNcrypted flag,
            // checked per item, decides whether to decrypt.
            if (annotationListDao.findData(chooseId) != null)//判断摘要是否存在
                content = content + getAESText(annotationListDao.findData(chooseId).getNcrypted() == 1, aDto.getContent()) + "\n";//ncrypted  1 存在加密,0 不存在加密
        }
        if (TextUtils.isEmpty(content)) {
            // Picks the message: if initDbNo is false the set's data is gone, otherwise the set
            // exists but has nothing for these verses.
            if (!annotationDao.initDbNo(chooseId)) {//判断数据库是否存在此内容,如果没有查询到当前数据
                content = content + getString(R.string.this_bible_has_been_delete);
            } else {
                content = content + getString(R.string.this_chapter_not_have_annotation);
            }
        }
        // A file URL base lets relative resources in the template resolve against the saved
        // text-type folder.
        String baseURL = "file://" + DownloadUtils.textTypeSave + "/";
        // Wraps the content with the set's style and script. The font size comes from the
        // easy-mode setting or the normal setting.
        String text = AppConstants.webAnnotationText(annotationSumDto.getStyle(), content, annotationSumDto.getScript(), PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
        annotationWeb.loadDataWithBaseURL(baseURL, text, "text/html", "UTF-8", null);
        tv_loading.setVisibility(View.VISIBLE);
        // Reveals the WebView 500 ms after the load call starts and hides the loading label.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                annotationWeb.setVisibility(View.VISIBLE);//把文本内容选择显示
                tv_loading.setVisibility(View.GONE);
            }
        }, 500);
    }

    public void stopMusic() {
        // Calls the page's audioStop function only when the content mentions an mp3 or m3u8
        // source.
        if (content.contains(".mp3") || content.contains(".m3u8")) {
            annotationWeb.loadUrl("javascript:audioStop()");
        }
    }

    /**
     * Both branches pass through changeGodText; only the encrypted branch first decodes with
     * AESCBC128Util.
     */
    private String getAESText(boolean isNcrypted, String text) {
        if (isNcrypted) {//解密
            text = AESCBC128Util.decode(text);
            return TextChangeUtils.changeGodText(text);
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }


    /**
     * 对聖经的本内容进行操作和图片的点击查看
     */
    private void initWeb() {
        // Every branch returns true, so the WebView never navigates itself and all links are
        // handled in code.
        annotationWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A second tap that Tools.isButtonDubleClick500 treats as repeated is swallowed.
                if (Tools.isButtonDubleClick500()) {
                    return true;
                }
                if (url.startsWith("bible://v2/openBible")) {
                    // The bs parameter holds a JSON array of WebJsonEntity. An empty or unparsable
                    // array does nothing.
                    String bible = UrlParse.getUrlParams(url).get("bs");
                    List<WebJsonEntity> dto = Tools.getJson2ArrayList(bible, new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (dto != null && !dto.isEmpty()) {
                        publicWebTools.doOpenBibleV2(dto);
                    }
                } else if (url.contains("bible://openBible")) {
                    Map<String, String> map = UrlParse.getUrlParams(url);
                    // Falls back to the reading bible, and uses the link's t parameter only when
                    // initDbNo reports that bible exists.
                    copyBibleId = PersonPre.getReadingBibleId();
                    if (map.containsKey("t") &&
                            bibleReadDao.initDbNo(map.get("t")))
                        copyBibleId = map.get("t");

                    // Book and chapter are required; the verse v is optional and means the whole
                    // chapter when absent.
                    if (!map.containsKey("b") || !map.containsKey("c"))
                        return true;

                    List<VersesDto> allDtos = initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v"));

                    // No verses means the bible is not present or the reference matched nothing,
                    // so no dialog is shown.
                    if (allDtos.isEmpty()) {//判断是否是没下载或没有的圣经
                        return true;
                    }

                    Alert_Dialog_WebBible webBibleDialog = new Alert_Dialog_WebBible(getContext(), new Alert_Dialog_WebBible.WebBibleClickListener() {
                        @Override
                        public void onShowAll() {
                            BibleAllActivity.start(activity, map.get("b"), map.get("c"));
                        }

                        @Override
                        public void onCopy(ArrayList<VersesDto> selects) {
                            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            List<String> allDtos = new ArrayList<>();
                            List<Integer> checks = new ArrayList<>();
                            for (VersesDto verdto : selects) {
                                // Builds quoted keys for the DAO query. For b=43, c=3 and verse id
                                // 16, the key is 'verse_43_3_16'.
                                allDtos.add("'verse_" + map.get("b") + "_" + map.get("c") + "_" + verdto.getId() + "'");
                                checks.add(Integer.valueOf(verdto.getId()));
                            }

                            List bibleReadDtos = bibleReadDao.getAllData(copyBibleId, allDtos);
                            // Both lists are sorted so that verse texts and verse numbers line up
                            // in reference order for renderByMore.
                            Collections.sort(bibleReadDtos);//排序
                            Collections.sort(checks);

                            ScriptureCopyTemplate template = null;
                            try {
                                // A saved template that fails to parse leaves template null, and
                                // that null is passed on to renderByMore.
                                template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cmb.setText(ScriptureCopyUtil.renderByMore(bibleReadDtos, checks, bibleReadDao.getBibleAllName(copyBibleId), bibleReadDao.getBibleName(copyBibleId), template));
                            showTips(R.string.copy_success);
                        }
                    });

                    // The dialog title is "Book c:v" when v is given, such as "John 3:16",
                    // otherwise "Book c".
                    String chepter = map.containsKey("v") ? String.format("%s %s:%s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"), map.get("v")) : String.format("%s %s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"));
                    webBibleDialog.setV1Data(chepter, initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v")));
                    webBibleDialog.show();
                } else {//点击普通的链接
                    PublicWebActivity.start(getContext(), url, false);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, so images in each newly loaded page get tap
                // handlers.
                super.onPageFinished(view, url);
                //添加图片点击
                addImageClickListener();
            }
        });
    }


    /**
     * 获取经文
     */
    private List<VersesDto> initVerse(String bibleId, String book, String chapter, String verse) {
        try {
            // The explicit empty checks matter because isDigitsOnly returns true for an empty
            // string. A null book or chapter ends in the catch and returns an empty list.
            if (!TextUtils.isDigitsOnly(book) || !TextUtils.isDigitsOnly(chapter) || TextUtils.isEmpty(book) || TextUtils.isEmpty(chapter)) {
                return new ArrayList<>();
            }


            if (TextUtils.isEmpty(verse)) {
                // With no verse the whole chapter is read by numeric book and chapter.
                return bibleReadDao.getVerse(bibleId, Integer.parseInt(book), Integer.parseInt(chapter));
            } else {
                // A verse text that normalizes to empty returns no verses instead of querying.
                if (TextChangeUtils.resetVerseText(verse).isEmpty())
                    return new ArrayList<>();
                return bibleReadDao.getNoteVerseData(bibleId, book, chapter, TextChangeUtils.resetVerseText(verse));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }


    private void initSet() {
        WebSettings mWebSettings = annotationWeb.getSettings();
        // JavaScript is needed for audioStop, the image script and the imageListener bridge.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File access lets the file base URL load local resources, while file pages still may not
        // reach other files or origins.
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);    //很关键，若使用自动播放功能必须设置为false


        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mWebSettings.setOffscreenPreRaster(true);
        }
        annotationWeb.setDrawingCacheEnabled(true);
        annotationWeb.setScrollbarFadingEnabled(true);
        // The name must match window.imageListener in the script injected by
        // addImageClickListener.
        annotationWeb.addJavascriptInterface(new MJavascriptInterface(), "imageListener");
    }


    /**
     * 给webview的图片加上点击事件
     */
    private void addImageClickListener() {
        //  遍历所有的img节点,并添加onclick监听方法
        annotationWeb.loadUrl("javascript:" + "(function(){"
                + "var objS = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objS.length;i++)  {"
                + "    objS[i].onclick=function()      " + "{"
                + "          window.imageListener.openImage(this.src);      "
                + "}  }" + "})()");
    }


    /**
     * 点击图片时的JS调用方法
     */
    private class MJavascriptInterface {
        /**
         * Without this annotation the method would not be callable from page script on current
         * Android versions.
         */
        @JavascriptInterface
        public void openImage(String url) {
            PicShowActivity.start(getContext(), url);
        }
    }

}
