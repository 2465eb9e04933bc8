package com.calmenia.biblevip.home.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.start.JumpActivity;
import com.calmenia.biblevip.start.JumpLoginActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.WaitingHandler;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ServiceCheckDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.ServiceCheckResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_public_web)
public class PublicWebActivity extends BaseBibleActivity {
    /**
     * Intent extra keys shared by the start overloads and initWidget; the writer and reader must
     * use the same key for each value to arrive.
     */
    private static String webExtra = "extraWebSite";
    private static String hasDownExtra = "extraHasDown";
    private static String modeExtra = "extraMode";
    private static String needOverExtra = "extraNeedOver";
    /**
     * URL the screen was opened with. It is loaded first, reloaded by the popup's homepage item,
     * and its host is compared with the current page in getUserInfos.
     */
    private String webSite;
    /**
     * When false, onPageFinished rewrites target=_blank links so they open inside this WebView.
     */
    private boolean hasDown = false;
    /**
     * -1 when no mode extra was passed; mode 1 shows the bottom bar and sends the help button to
     * feedback instead of the help page.
     */
    private int mode = -1;
    /**
     * When true, back (button or system) closes the screen at once instead of stepping back
     * through the page history.
     */
    private boolean needOver = false;
    /**
     * Shown instead of the WebView when the main frame fails to load, and hidden again as soon as
     * the next page starts.
     */
    @ViewInject(R.id.error_show)
    LinearLayout errorShow;
    @ViewInject(R.id.all_back)
    FrameLayout allBack;
    @ViewInject(R.id.activity_back)
    ImageView activityBack;
    @ViewInject(R.id.top_title)
    TextView topTitle;
    /**
     * Holds the full-screen view a page supplies (for example a playing video) between
     * onShowCustomView and onHideCustomView.
     */
    @ViewInject(R.id.video_container)
    FrameLayout videoContainer;
    /**
     * Bottom bar, visible only in mode 1.
     */
    @ViewInject(R.id.web_under)
    LinearLayout webUnder;
    @ViewInject(R.id.web_close)
    ImageView webClose;
    @ViewInject(R.id.web_more)
    ImageView webMore;
    @ViewInject(R.id.web_more_container)
    LinearLayout webMoreContainer;
    @ViewInject(R.id.web_show)
    WebView webShow;
    @ViewInject(R.id.web_progress)
    ProgressBar webProgress;
    @ViewInject(R.id.all_help)
    TextView allHelp;
    /**
     * The "more" menu, built once in initPop and shown from the web_more button.
     */
    private PopupWindows popupWindows;
    /**
     * Callback of the file chooser that is currently open. It is answered and cleared in
     * onActivityResult under request code 188.
     */
    private ValueCallback<Uri[]> mUploadMsgs;


    private String TAG = this.toString();

    /**
     * Opens a page with only the URL and download flag; needOver stays false and mode stays -1.
     */
    public static void start(Context context, String webUrl, boolean hasDown) {
        Intent intent = new Intent(context, PublicWebActivity.class);
        intent.putExtra(webExtra, webUrl);
        intent.putExtra(hasDownExtra, hasDown);
        context.startActivity(intent);
    }

    /**
     * Same as the first overload, and also sets needOver so that back closes the screen instead of
     * going back in history.
     */
    public static void start(Context context, String webUrl, boolean hasDown, boolean needOver) {
        Intent intent = new Intent(context, PublicWebActivity.class);
        intent.putExtra(webExtra, webUrl);
        intent.putExtra(needOverExtra, needOver);
        intent.putExtra(hasDownExtra, hasDown);
        context.startActivity(intent);
    }


    /**
     * Opens a page in a given mode; hasDown is not passed, so it reads as false and the _blank
     * link rewrite runs.
     */
    public static void start(Context context, String webUrl, int mode) {
        Intent intent = new Intent(context, PublicWebActivity.class);
        intent.putExtra(webExtra, webUrl);
        intent.putExtra(modeExtra, mode);
        context.startActivity(intent);
    }

    private BibleReadDao bibleReadDao;

    PublicWebTools publicWebTools;

    private Gson gson;

    /**
     * URL of the page most recently reported by onPageStarted. shouldOverrideUrlLoading compares
     * against it to decide whether to let the WebView load a URL itself.
     */
    private String startUrl;

    private String copyBibleId;

    /**
     * Looks up verses for a book and chapter given as digit strings. With no verse it returns the
     * whole chapter; with a verse spec it returns the verses that TextChangeUtils.resetVerseText
     * makes of it.
     */
    private List<VersesDto> initVerse(String bibleId, String book, String chapter, String verse) {
        // Non-numeric book or chapter values, such as a book name like "Gen", give an empty list
        // before Integer.parseInt is reached.
        if (!TextUtils.isDigitsOnly(book) || !TextUtils.isDigitsOnly(chapter)) {
            return new ArrayList<>();
        }
        // No verse given: book "1", chapter "3" becomes getVerse(bibleId, 1, 3) for the whole
        // chapter.
        if (TextUtils.isEmpty(verse)) {
            return bibleReadDao.getVerse(bibleId, Integer.parseInt(book), Integer.parseInt(chapter));
        } else {
            // A verse spec that resetVerseText reduces to nothing returns an empty list instead of
            // querying the database.
            if (TextChangeUtils.resetVerseText(verse).isEmpty()) {
                return new ArrayList<>();
            }
            return bibleReadDao.getNoteVerseData(bibleId, book, chapter, TextChangeUtils.resetVerseText(verse));
        }
    }

    /**
     * Reads the start extras, styles the views and installs the WebView clients, then loads
     * webSite last so that every handler is in place before the first request.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        publicWebTools = new PublicWebTools(this);
        // Missing boolean extras read as false and a missing mode reads as -1, so each start
        // overload leaves the values it does not pass at these defaults.
        webSite = getIntent().getStringExtra(webExtra);
        hasDown = getIntent().getBooleanExtra(hasDownExtra, false);
        needOver = getIntent().getBooleanExtra(needOverExtra, false);
        mode = getIntent().getIntExtra(modeExtra, -1);
        if (mode == 1) {
            webUnder.setVisibility(View.VISIBLE);
        } else {
            webUnder.setVisibility(View.GONE);
        }
        // The dark images and colours replace the layout defaults only when dark mode is on;
        // otherwise the layout's own resources stay.
        if (PersonPre.getDark()) {
            webClose.setImageResource(R.drawable.web_close_dark);
            webMore.setImageResource(R.drawable.web_more_dark);
            activityBack.setImageResource(R.drawable.public_dark);
            allBack.setBackgroundResource(R.drawable.common_bg_dark);
            topTitle.setTextColor(ContextCompat.getColor(this, R.color.main_text_dark));
            webMoreContainer.setBackgroundResource(R.drawable.web_container_dark);
        }
        // Settings and the JavaScript bridge are applied before the first loadUrl, so the first
        // page already sees them.
        initSet();
        webShow.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded so that a later shouldOverrideUrlLoading for the same URL is loaded
                // with a Referer header instead of going through the default path.
                startUrl = url;
                // Each new page load clears a previous error view, so pressing reload_error brings
                // the WebView back once loading starts.
                if (errorShow != null) {
                    errorShow.setVisibility(View.GONE);
                    webShow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                DialogHelper.showEasyDialog(PublicWebActivity.this, "SSL错误，是否继续", "继续", getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The injected script walks every anchor whose target is _blank. It reassigns href
                // to its resolved value and switches target to _self, so those links navigate in
                // this WebView.
                if (!hasDown) {
                    String redirectTarget = "var allLinks = document.getElementsByTagName('a');"
                            + " if (allLinks) {var i;for (i=0; i<allLinks.length; i++)"
                            + " {var link = allLinks[i];var target = link.getAttribute('target');"
                            + " if (target && target == '_blank') {link.href = link.href;"
                            + "link.setAttribute('target','_self');}}}";
                    // Runs the script in the finished page through a javascript: URL.
                    view.loadUrl("javascript: " + redirectTarget);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains(".apk")) {
                    doPhoneDownUrl(url);
                    return true;
                }

                // The "bs" query parameter holds a JSON array of WebJsonEntity references. A
                // missing, empty or unparsable list is swallowed by returning true, so the WebView
                // does not try to load the scheme.
                if (url.startsWith("bible://v2/openBible")) {
                    String vs = UrlParse.getUrlParams(url).get("bs");
                    List<WebJsonEntity> lists = Tools.getJson2ArrayList(vs, new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (lists == null || lists.isEmpty()) {
                        return true;
                    }
                    //多解析——多对应
                    publicWebTools.doOpenBibleV2(lists);
                    return true;
                } else if (url.contains("bible://openBible")) {
                    Map<String, String> urlParams = UrlParse.getUrlParams(url);
                    // Falls back to the reading version from preferences; t replaces it only when
                    // bibleReadDao.initDbNo accepts it.
                    copyBibleId = PersonPre.getReadingBibleId();
                    if (urlParams.containsKey("t") && bibleReadDao.initDbNo(urlParams.get("t"))) {
                        copyBibleId = urlParams.get("t");
                    }
                    // Without both book and chapter the link is consumed and nothing is shown.
                    if (!urlParams.containsKey("b") || !urlParams.containsKey("c")) {
                        return true;
                    }
                    // If no verses are found, the link is consumed without a dialog.
                    if (initVerse(copyBibleId, urlParams.get("b"), urlParams.get("c"), urlParams.get("v")).isEmpty()) {
                        return true;
                    }
                    String title;
                    // For example, b=43, c=3 and v=16 give "<book name> 3:16"; without v the title
                    // is "<book name> 3".
                    if (urlParams.containsKey("v")) {
                        title = String.format("%s %s:%s", bibleReadDao.getBookName(copyBibleId, urlParams.get("b")), urlParams.get("c"), urlParams.get("v"));
                    } else {
                        title = String.format("%s %s", bibleReadDao.getBookName(copyBibleId, urlParams.get("b")), urlParams.get("c"));
                    }
                    // Queried again here to feed the loops below.
                    List<VersesDto> versesDtos = initVerse(copyBibleId, urlParams.get("b"), urlParams.get("c"), urlParams.get("v"));
                    List<String> verseText = new ArrayList<>();
                    final List<String> verseForKeys = new ArrayList<>();
                    final List<Integer> verseForIds = new ArrayList<>();
                    for (VersesDto v : versesDtos) {
                        // Each line is the verse id, two tabs and the text passed through
                        // getAESText, which decodes it for versions flagged by isNc.
                        verseText.add(String.format("%s\t\t%s", String.valueOf(v.getId()), getAESText(copyBibleId, v.getContent())));
                        // Keys keep their single quotes, for example b=43, c=3 and id 16 give
                        // 'verse_43_3_16'. The same format is built again in onCopy for the
                        // database lookup.
                        verseForKeys.add("'verse_" + urlParams.get("b") + "_" + urlParams.get("c") + "_" + v.getId() + "'");
                        verseForIds.add(v.getId());
                    }


                    // The dialog's callbacks capture urlParams, so they still use this link's book
                    // and chapter when tapped later.
                    Alert_Dialog_WebBible alertDialog = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                        @Override
                        public void onShowAll() {
                            // Opens the whole chapter of the linked book.
                            BibleAllActivity.start(mContext, urlParams.get("b"), urlParams.get("c"));
                        }

                        @Override
                        public void onCopy(ArrayList<VersesDto> selected) {
                            // Copies only the verses the user picked: it builds their keys,
                            // fetches their rows with getAllData, sorts rows and ids into matching
                            // order, and renders them with the saved copy template.
                            ClipboardManager instance = (ClipboardManager) mContext.
                                    getSystemService(Context.CLIPBOARD_SERVICE);
                            List<String> collectVerseForKeys = new ArrayList<>();
                            List<Integer> collectVerseForIds = new ArrayList<>();
                            for (VersesDto v : selected) {
                                collectVerseForKeys.add("'verse_" + urlParams.get("b") + "_" + urlParams.get("c") + "_" + v.getId() + "'");
                                collectVerseForIds.add(v.getId());
                            }
                            List versesForDb = bibleReadDao.getAllData(copyBibleId, collectVerseForKeys);
                            // Both lists are sorted so that the rows and ids reach renderByMore in
                            // ascending order.
                            Collections.sort(versesForDb);
                            Collections.sort(collectVerseForIds);
                            ScriptureCopyTemplate scriptureCopyTemplate;
                            // A template that cannot be parsed is turned into null, and that null
                            // is passed to renderByMore.
                            try {
                                scriptureCopyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                scriptureCopyTemplate = null;
                            }
                            // The full and short version names come from copyBibleId as it is at
                            // the moment of the tap.
                            String sendText = ScriptureCopyUtil.renderByMore(versesForDb, collectVerseForIds,
                                    bibleReadDao.getBibleAllName(copyBibleId), bibleReadDao.getBibleName(copyBibleId), scriptureCopyTemplate);
                            instance.setText(sendText);
                            showTipsId(R.string.copy_success);

                        }
                    });
                    alertDialog.setV1Data(title, initVerse(copyBibleId, urlParams.get("b"),
                            urlParams.get("c"), urlParams.get("v")));
                    alertDialog.show();
                    return true;
                }
                // Ordinary links other than the current page get the default handling, which lets
                // the WebView load them itself.
                if (!url.startsWith("newtab:") && (TextUtils.isEmpty(startUrl) || !startUrl.equals(url))) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.startsWith("newtab:")) {
                    url = url.replace("newtab:", "");
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", url);
                    webShow.loadUrl(url, extraHeaders);
                } else {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", url);
                    webShow.loadUrl(url, extraHeaders);
                }
                // Both reload branches return true, because loadUrl has already started the
                // navigation.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of sub-resources such as images or scripts are ignored; only a
                // main-frame failure swaps in the error view.
                if (request.isForMainFrame() && errorShow != null) {
                    errorShow.setVisibility(View.VISIBLE);
                    webShow.setVisibility(View.GONE);
                }
            }
        });
        webShow.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Pages with an empty title show the help string instead.
                if (!TextUtils.isEmpty(title)) {
                    topTitle.setText(title);
                } else {
                    topTitle.setText(getString(R.string.use_help));
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if it was hidden and
                // sets the value, so a new load brings the bar back.
                if (newProgress == 100) {
                    webProgress.setVisibility(View.GONE);
                } else {
                    if (webProgress.getVisibility() == View.GONE) {
                        webProgress.setVisibility(View.VISIBLE);
                    }
                    webProgress.setProgress(newProgress);
                }
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // A chooser that is still pending is answered with null before it is replaced, so
                // the page waiting on it does not stay blocked.
                if (mUploadMsgs != null) {
                    mUploadMsgs.onReceiveValue(null);
                }
                mUploadMsgs = valueCallback;
                Log.e(TAG, "onShowFileChooser: " + fileChooserParams.createIntent());
                Intent intent = fileChooserParams.createIntent();
                // The result comes back in onActivityResult under the same request code 188.
                startActivityForResult(intent, 188);
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // fullScreen flips the requested orientation on each call, so entering a custom
                // view in portrait switches to landscape.
                fullScreen();
                webShow.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);
                super.onShowCustomView(view, callback);

            }

            @Override
            public void onHideCustomView() {
                // Flips the orientation back and restores the WebView, then empties the container
                // so the full-screen view is released.
                fullScreen();
                webShow.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                videoContainer.removeAllViews();
                super.onHideCustomView();
            }


        });

        // Downloads started by the page take the same confirmation path as .apk links.
        webShow.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                doPhoneDownUrl(url);
            }
        });

        // The popup is built before the first load so the "more" button works at once.
        initPop();
        webShow.loadUrl(webSite);
    }

    /**
     * Asks the user to confirm, then hands the URL to downloadUrl; nothing happens if the dialog
     * is dismissed.
     */
    private void doPhoneDownUrl(String url) {
        DialogHelper.showEasyDialog(PublicWebActivity.this, "有下载任务，确定下载吗?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadUrl(url);
                    }
                });
    }

    /**
     * Called when the system delivers the orientation change to this activity instead of
     * recreating it. Portrait clears the full-screen flag and forces the status bar back;
     * landscape does the opposite.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //停止横屏，所以要恢复activity状态
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//恢复Activity之前的状态（即显示状态）
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //横屏，保持全屏的状态
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles between landscape and portrait from the current orientation instead of taking a
     * target, so calls must come in pairs (show and hide) to return to the start.
     */
    private void fullScreen() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.i("ToVmp", "横屏");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i("ToVmp", "竖屏");
        }
    }

    /**
     * Opens the URL in whatever app handles a browsable VIEW intent, usually a browser, which then
     * performs the download.
     */
    private void downloadUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the popup items; every item dismisses the popup after acting. The run_in_back item is
     * hidden on this screen.
     */
    private void initPop() {
        popupWindows = new PopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.pop_web_more);
        view.findViewById(R.id.run_in_back).setVisibility(View.GONE);
        view.findViewById(R.id.web_homepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the page the screen was opened with, not to the previous page.
                webShow.loadUrl(webSite);
                popupWindows.dismiss();
            }
        });
        view.findViewById(R.id.refresh_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webShow.reload();
                popupWindows.dismiss();
            }
        });
        view.findViewById(R.id.copy_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the URL currently shown, which may differ from webSite after
                    // navigation.
                    cm.setText(webShow.getUrl());
                    showTipsId(R.string.copy_success);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupWindows.dismiss();
            }
        });

        view.findViewById(R.id.open_in_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Sends the current page to an external browser through the same intent as
                    // downloads.
                    downloadUrl(webShow.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupWindows.dismiss();
            }
        });

    }

    /**
     * Enables JavaScript, DOM storage, zoom without on-screen controls and wide viewport, appends
     * an app tag to the user agent and registers the JavaScript bridge.
     */
    private void initSet() {
        WebSettings webSetting = webShow.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(true);
        webSetting.setAllowUniversalAccessFromFileURLs(true);
        webSetting.setSupportZoom(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setCacheMode(-1);
        webSetting.setDatabaseEnabled(true);
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // The stock user agent gets the app's version code and, in dark mode, a nightmode marker,
        // so served pages can detect the app and its theme.
        String useAgent = webSetting.getUserAgentString();
        useAgent += "calmenia.com version/" + getPackageInfo().versionCode + (PersonPre.getDark() ? " zny.nightmode" : "");
        webSetting.setUserAgentString(useAgent);
        webShow.setDrawingCacheEnabled(true);
        webShow.setScrollbarFadingEnabled(true);
        // Exposes MJavascriptInterface to page scripts under the given object name; only its
        // @JavascriptInterface methods can be called.
        webShow.addJavascriptInterface(new MJavascriptInterface(this), "InHimBibleOpenService");
    }

    @Event({R.id.activity_back, R.id.all_help, R.id.web_more, R.id.reload_error, R.id.web_close, R.id.all_help, R.id.give_copyright})
    private void onClick(View view) {
        // Taps that Tools.isButtonDubleClick500 reports are ignored, so a fast double tap does not
        // trigger twice.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.activity_back) {
            // Same rule as onBackPressed: needOver closes at once; otherwise history is walked
            // until it is empty.
            if (needOver) {
                finish();
                return;
            }
            if (webShow.canGoBack()) {
                webShow.goBack();
            } else {
                finish();
            }
        } else if (i == R.id.web_close) {
            finish();
        } else if (i == R.id.all_help) {
            // Mode 1 opens feedback with type 8; any other mode opens the shared help page in a
            // new instance of this screen.
            if (mode == 1) {
                FeedbackActivity.start(this, 8);
            } else {
                PublicWebActivity.start(this, AppConstants.appBaseHost + "/biblehelp/all.html", false);
            }
        } else if (i == R.id.web_more) {
            // Shown at the bottom of the screen, anchored on the pressed view.
            popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else if (i == R.id.reload_error) {
            webShow.reload();
        } else if (i == R.id.give_copyright) {
            FeedbackActivity.start(this, 9);
        }
    }

    /**
     * Mirrors the activity_back button so the system back key and the on-screen back behave the
     * same.
     */
    @Override
    public void onBackPressed() {
        if (needOver) {
            super.onBackPressed();
            return;
        }
        if (webShow.canGoBack()) {
            webShow.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clears the WebView's child views, cache and history, then destroys it inside a try so a
     * failure still reaches super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (webShow != null) {
            webShow.removeAllViews();
            try {
                webShow.clearCache(true);
                webShow.clearHistory();
                webShow.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nulling the field makes later bridge work skip the page, because the runnable in
            // getUserInfos checks webShow for null.
            webShow = null;
        }
        super.onDestroy();
    }


    /**
     * Bridge object that page scripts call. Its annotated methods run on a WebView background
     * thread, not the UI thread.
     */
    private class MJavascriptInterface {
        private Context context;

        public MJavascriptInterface(Context context) {
            this.context = context;
        }


        /**
         * Returns "InHimBible/<versionCode>/<versionName>" built from the installed package.
         */
        @JavascriptInterface
        public String openCheckVersion() {
            return "InHimBible/" + getPackageInfo().versionCode + "/" + getPackageInfo().versionName;
        }

        /**
         * Creates a fresh WaitingHandler, starts the check on the UI thread and blocks this bridge
         * thread until some callback sets the result, which it returns to the page as a string.
         */
        @JavascriptInterface
        public String getUserInfos(final String openId, final String token, final int mode, final int phone, final int login) {
            // The handler is replaced on each call. The callbacks and onActivityResult write to
            // whatever handler the field holds when they run.
            handler = new WaitingHandler();
            // WebView.getUrl must be called on the UI thread, so the host comparison and the
            // network call are posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a page of the site this screen was opened on gets the user's details.
                    if (webShow != null && TextUtils.equals(Uri.parse(String.valueOf(webSite)).getHost(), Uri.parse(String.valueOf(webShow.getUrl())).getHost())) {
                        checkRequest(openId, token, mode, phone, login);
                    } else {
                        handler.setResult(null);
                    }
                }
            });
            // If the wait is interrupted, the page receives null.
            String result = null;
            try {
                result = handler.getResult();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return result;
        }

        public void setContext(Context context, Object jsObject) {
            this.context = context;
        }

    }


    /**
     * Routes results back to waiting parties. 102 and 1036 finish a pending getUserInfos call
     * through handler; 188 answers the file chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login_result extra is passed to the page as is.
        if (requestCode == 102) { // 登录
            if (data != null) {
                String loginInfos = data.getStringExtra("login_result");
                handler.setResult(loginInfos);
            } else {
                // Without data (for example when the user backed out) the page gets a BaseResponse
                // with code 203 serialized by Gson.
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(203);
                baseResponse.setMsg("用户已取消");
                handler.setResult(gson.toJson(baseResponse));
            }
        }
        // Result of the JumpLoginActivity started by checkRequest.
        if (requestCode == 1036) {
            if (data != null) {
                String userId = data.getStringExtra("BIBLE_VIPlogin_user_id");
                String userToken = data.getStringExtra("BIBLE_VIPlogin_user_token");
                // Uses the returned id and token with the authPhone value that checkRequest stored
                // before starting the login.
                getData(userId, userToken, authPhone);
            } else {
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(203);
                baseResponse.setMsg("用户已取消");
                handler.setResult(gson.toJson(baseResponse));
            }
        }

        // Started by onShowFileChooser. At most one URI is delivered, and the callback is cleared
        // in both branches so it is never answered twice.
        if (requestCode == 188) {
            if (data != null) {
                Uri uri = data.getData();
                Intent js = new Intent();
                js.setData(uri);
                // A result without a URI is reported as null, which the WebView treats as no file
                // chosen.
                mUploadMsgs.onReceiveValue(uri != null ? new Uri[]{uri} : null);
                mUploadMsgs = null;
            } else {
                mUploadMsgs.onReceiveValue(null);
                mUploadMsgs = null;
            }
        }
    }

    /**
     * Requests user information for the page with the given id, token and phone level. Of the
     * overridden callbacks, only onResultError passes a value to handler, here the message as is.
     */
    private void getData(String openId, String token, final int phone) {
        UserHttpHelper.getInstace(this).openServiceUserInfos(openId, token, phone,
                new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {

                    @Override
                    public void onStarted() {
                        // Turns off the base callback's progress display before the base onStarted
                        // runs.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, ServiceCheckResponse data) {

                    }

                    @Override
                    public void onResultFail(Object code, ServiceCheckResponse data) {

                    }

                    @Override
                    public void onResultError(String msg) {
                        handler.setResult(msg);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }
                });
    }

    /**
     * Shared between the bridge thread, which waits on it, and UI-thread callbacks, which set it;
     * volatile makes a newly assigned handler visible to both.
     */
    volatile WaitingHandler handler;

    /**
     * Phone level computed in checkRequest, kept until the login result arrives in
     * onActivityResult.
     */
    private int authPhone;

    /**
     * Asks the server how this openId and token may be served, then branches. Every failure path
     * finishes handler with a BaseResponse or message; success either continues to getData or
     * login, or hands off to JumpActivity.
     */
    private void checkRequest(String openId, final String token, final int mode, final int phone, final int login) {
        UserHttpHelper.getInstace(this).checkService(openId, token, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object code, ServiceCheckResponse data) {
                // The response payload is serialized to JSON again and parsed as ServiceCheckDto
                // to get a typed object.
                String json = gson.toJson(data.getData());
                try {
                    ServiceCheckDto serviceCheckDto = gson.fromJson(json, ServiceCheckDto.class);
                    // The lower of the page's request and the server's limit wins; for example
                    // phone 1 with a server value of 0 gives 0.
                    int minAuthPhone = Math.min(phone, serviceCheckDto.getAuthPhone());
                    authPhone = minAuthPhone;
                    // Handled here only when both the page and the server ask for mode 1; every
                    // other combination is handed to JumpActivity with the original arguments.
                    if (mode == 1 && serviceCheckDto.getAuthMode() == 1) {
                        // A user already logged in goes straight to getData with the stored id and
                        // token.
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            getData(PersonPre.getUserID(), PersonPre.getUserToken(), authPhone);
                        } else {
                            if (login == 0) {
                                // login 0 allows showing the login screen; its result arrives
                                // under request code 1036. Any other login value answers at once
                                // with code 202.
                                startActivityResult(JumpLoginActivity.class, 1036);
                            } else {
                                BaseResponse baseResponse = new BaseResponse();
                                baseResponse.setCode(202);
                                baseResponse.setMsg("用户未登录");
                                handler.setResult(gson.toJson(baseResponse));
                            }

                        }
                    } else {
                        JumpActivity.start(PublicWebActivity.this, true, openId, token, mode, phone, login);
                    }
                } catch (Exception e) {
                    // Any parse or flow error answers the page with code 202 and the exception
                    // message, so the waiting bridge call returns.
                    e.printStackTrace();
                    BaseResponse baseResponse = new BaseResponse();
                    baseResponse.setCode(202);
                    baseResponse.setMsg(e.getMessage());
                    handler.setResult(gson.toJson(baseResponse));
                }
            }

            @Override
            public void onResultFail(Object code, ServiceCheckResponse data) {
                // The failure code object is cast to String and passed through unchanged.
                handler.setResult((String) code);
            }


            // Network errors run the base handling first, then answer the page with code 202 and
            // the exception message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(202);
                baseResponse.setMsg(ex.getMessage());
                handler.setResult(gson.toJson(baseResponse));
            }
        });
    }

    //获取解密的原文
    private String getAESText(String bibleNo, String text) {
        // Versions for which isNc is true are decoded with AESCBC128Util before changeGodText;
        // others only go through changeGodText.
        if (bibleReadDao.isNc(bibleNo)) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * 使用一个自定义适配器
     */
    private class DialogVerseAdapter extends BaseListAdapter<String> {

        /**
         * Created once per adapter so getView does not look up the inflater on each row.
         */
        private LayoutInflater inflater;

        /**
         * Inflates rows with this activity as context.
         */
        public DialogVerseAdapter() {
            inflater = LayoutInflater.from(PublicWebActivity.this);
        }


        /**
         * Shows one verse string per row, taken from the base adapter's mDataList.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so inflation and view lookup happen
            // only for new rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.verseText.setText(mDataList.get(position));

            return convertView;
        }


        /**
         * Holds the row's TextView, bound once by xUtils injection.
         */
        private class ViewHolder {
            @ViewInject(R.id.verse_text)
            TextView verseText;

            public ViewHolder(View view) {
                // Binds the @ViewInject field from the inflated row view.
                x.view().inject(this, view);
            }
        }
    }
}
