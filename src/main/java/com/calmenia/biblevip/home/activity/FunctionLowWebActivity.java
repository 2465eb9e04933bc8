/*
 * Shows one recommended web function inside a WebView, resuming at the last URL saved for that
 * function's id and updating that URL as pages finish, redirect or go back. Page navigations,
 * including links that would open a new tab, stay in the same WebView and carry a Referer header,
 * while the activity handles downloads, file choosers, fullscreen video and a popup menu. The menu
 * can park the page behind a floating icon, with ZBCache recording which function owns the icon;
 * closing from the page's root clears that record. A JavaScript bridge lets pages on the
 * function's own host ask for user details. The bridge thread waits on the shared volatile handler
 * while the UI thread runs the service check, an optional login screen and the user-info request,
 * whose callbacks pass the answer back by setting the handler's result.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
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

import com.google.gson.Gson;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.start.JumpActivity;
import com.calmenia.biblevip.start.JumpLoginActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.WaitingHandler;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.dto.ServiceCheckDto;
import com.calmenia.httplib.resp.ServiceCheckResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_web)
public class FunctionLowWebActivity extends BaseBibleActivity {

    @ViewInject(R.id.web_show)
    WebView webShow;
    @ViewInject(R.id.top_title)
    TextView topTitle;
    @ViewInject(R.id.web_progress)
    ProgressBar webProgress;
    @ViewInject(R.id.video_container)
    FrameLayout videoContainer;
    @ViewInject(R.id.error_show)
    LinearLayout errorShow;

    /**
     * Pending file chooser callback from onShowFileChooser. onActivityResult answers and clears it
     * under request code 188, and a newer chooser answers it with null before replacing it.
     */
    private ValueCallback<Uri[]> mUploadMsgs;
    private PopupWindows popupWindows;
    /**
     * The function's own link, fixed at start. The home page actions load it, and the JavaScript
     * bridge compares the current page's host against it.
     */
    private String host = "";
    /**
     * The URL for the first load, and for the load refresh_web does after a late setup. It starts
     * as the function's link and is replaced by the URL saved under the function id when one
     * exists.
     */
    private String webSite;
    /**
     * False when the WebView was missing at start, so refresh_web knows it must find and set up
     * the view before loading instead of just reloading.
     */
    private boolean isWebOn = true;
    private String TAG = this.toString();
    /**
     * Intent extra key under which start passes the RecommendDto that initWidget reads back.
     */
    private static String webExtra = "extraWebSite";
    private RecommendDto recommendDto;
    private Gson gson;
    /**
     * Bridge result holder. getUserInfos creates a new one on the JavaScript thread and UI-thread
     * callbacks set its result, so the field is volatile to make the new instance visible across
     * those threads.
     */
    volatile WaitingHandler handler;
    /**
     * Phone permission level kept from checkRequest for the user-info request made after the login
     * screen returns under request code 1036.
     */
    private int authPhone;

    /**
     * Opens this activity for one function; initWidget reads the dto back with
     * getSerializableExtra.
     */
    public static void start(Context context, RecommendDto recommendDto) {
        Intent starter = new Intent(context, FunctionLowWebActivity.class);
        starter.putExtra(webExtra, recommendDto);
        context.startActivity(starter);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        recommendDto = (RecommendDto) getIntent().getSerializableExtra(webExtra);
        // Registration happens before the null check, so an activity that finishes early is still
        // registered. onDestroy unregisters in every case, which keeps the pair balanced.
        EventBus.getDefault().register(this);
        // With no function there is nothing to show, so the activity closes at once.
        if (recommendDto == null) {
            finish();
            return;
        }
        ImageView floatIcon = LayoutInflater.from(FunctionLowWebActivity.this).inflate(R.layout.float_button, null).findViewById(R.id.float_icon);
        GlideHelper.showCircleImg(recommendDto.getIcon(), floatIcon);
        webSite = recommendDto.getLinks();
        // host keeps the function's original link even after webSite is swapped for the saved
        // resume URL below.
        host = recommendDto.getLinks();
        showTipsText("这是低版本功能中心");
        // View injection gave no WebView, so settings and loading are skipped but the menu is
        // still built; its refresh item retries the setup later.
        if (webShow == null) {
            isWebOn = false;
            initPop();
            return;
        }
        // Resumes where the user left off. The URL saved under the function id, written on every
        // page finish, override and back step, replaces the starting link.
        if (!TextUtils.isEmpty(PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId()))))
            webSite = PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId()));
        // Settings and clients must be in place before loadUrl, so the first page already gets
        // JavaScript, the custom user agent and the bridge.
        initSet();
        webSet();
        initPop();
        Map<String, String> extraHeaders = new HashMap<>();
        // The Referer sent with the first load is the page's own URL.
        extraHeaders.put("Referer", webSite);
        webShow.loadUrl(webSite, extraHeaders);
    }


    private void webSet() {
        if (webShow == null) return;

        //webview加载完毕回调
        webShow.setWebViewClient(new WebViewClient() {

            // Hides any error view left by an earlier failed load as soon as a new load begins, so
            // a reload or a link click clears it.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                errorShow.setVisibility(View.GONE);
                webShow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Saves each finished URL as the resume point, then injects a script. The script
                // rewrites every link whose target is _blank to use a newtab: prefix and target
                // _self. For a link to page P the href becomes newtab:P, so clicking it goes
                // through shouldOverrideUrlLoading instead of asking for a new window.
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.href = 'newtab:'+link.href;"
                        + "link.setAttribute('target','_self');" + "}}}");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Takes over every navigation. The URL is saved as the resume point and loaded
                // again in this WebView, with itself as the Referer. Returning true stops WebView
                // from also loading the original request.
                Log.e(TAG, "shouldOverrideUrlLoading: " + url);
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                Log.e(TAG, "shouldOverrideUrlLoading: " + url);
                // A newtab: URL comes from the injected script, and stripping the prefix turns
                // newtab:P back into P. replace removes every occurrence of the prefix, not only
                // the leading one.
                if (url.startsWith("newtab:")) {
                    String sendurl = url.replace("newtab:", "");
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", sendurl);
                    webShow.loadUrl(sendurl, extraHeaders);
                } else {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", url);
                    webShow.loadUrl(url, extraHeaders);
                }
                return true;
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) { // 只在主框架出错时显示错误页
                    // The error layout replaces the WebView until onPageStarted of the next load
                    // swaps them back.
                    errorShow.setVisibility(View.VISIBLE);
                    webShow.setVisibility(View.GONE);
                }
            }
        });


        //webview加载进度回调
        webShow.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String tit) {
                super.onReceivedTitle(view, tit);
                // An empty title falls back to the use_help string.
                if (!TextUtils.isEmpty(tit))
                    topTitle.setText(tit);
                else
                    topTitle.setText(getString(R.string.use_help));
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    webProgress.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (webProgress.getVisibility() == View.GONE) {//开始加载时候显示进度条
                        webProgress.setVisibility(View.VISIBLE);
                    }
                    webProgress.setProgress(newProgress);//更新进度
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // WebView waits for each chooser callback to be answered, so a still-pending one
                // gets null before the new one is stored.
                if (mUploadMsgs != null) {
                    mUploadMsgs.onReceiveValue(null);
                }
                mUploadMsgs = filePathCallback;
                // The chooser intent built from the page's parameters is started under request
                // code 188. Returning true tells WebView the app will answer the callback.
                Intent intent = fileChooserParams.createIntent();
                startActivityForResult(intent, 188);
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Fullscreen video: fullScreen flips the orientation, and the player view supplied
                // by WebView is shown in videoContainer while the WebView is hidden.
                fullScreen();
                webShow.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);//视频全屏播放
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                // Leaving fullscreen calls fullScreen again, which flips the orientation back. It
                // also empties videoContainer so the player view is detached.
                fullScreen();
                webShow.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                videoContainer.removeAllViews();
                super.onHideCustomView();
            }
        });


        //下载监听
        webShow.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Offers three choices for a download. Confirm hands the URL to an outside app
                // through downloadUrl, cancel only closes the dialog, and the third goes back to
                // the function's home page.
                DialogHelper.showMoreDialog(FunctionLowWebActivity.this, getString(R.string.has_down_task), getString(R.string.confirm), getString(R.string.cancel), getString(R.string.back_to_homepage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadUrl(url);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Already on the home page, so nothing is loaded and only the dialog
                        // closes.
                        if (!TextUtils.isEmpty(webShow.getUrl()) && webShow.getUrl().equals(host)) {

                        } else {
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", host);
                            webShow.loadUrl(host, extraHeaders);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause: 1");
        super.onPause();
    }

    /**
     * EventBus handler, run on the main thread. finish_fw closes this page. voice_log_open opens
     * VoiceLongActivity at the floating voice window's Y and passes whether that window sits in
     * the left half: on a 1080 px wide screen, an X of 100 gives 100 < 540, which is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent myEvent) {
        String message = myEvent.getMessage();
        switch (message) {
            case "finish_fw":
                finish();
                break;
            case "voice_log_open":
                VoiceLongActivity.start(this, FloatWindow.get("voice_tag").getY(),FloatWindow.get("voice_tag").getX() < DensityUtil.getScreenWidth() / 2);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait drops the fullscreen flag and forces a non-fullscreen window, and landscape
        // does the reverse. So the rotation that fullScreen requests for video also hides the
        // status bar.
        switch (newConfig.orientation) {
            //竖屏
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;

            //横屏
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
                break;
        }
    }

    /**
     * A portrait configuration requests landscape, and anything else requests portrait. It is
     * called both on entering and on leaving the custom video view, so the two calls flip the
     * orientation there and back.
     */
    private void fullScreen() {
        if (this.getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//转横屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//转竖屏
        }
    }

    /**
     * 调用第三方
     *
     * @param url
     */
    private void downloadUrl(String url) {
        // Opens the URL in whichever outside app handles a browsable ACTION_VIEW intent. If no app
        // does, the ActivityNotFoundException is logged and nothing else happens.
        Intent intent = new Intent(Intent.ACTION_VIEW); //Url 就是你要打开的网址
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化弹出管理
     */
    private void initPop() {
        // Builds the pop_web_more menu and wires each item. Calling it again, as refresh_web does,
        // replaces popupWindows with a new menu.
        popupWindows = new PopupWindows(FunctionLowWebActivity.this);
        View myMenuView = popupWindows.initPopupWindow(R.layout.pop_web_more);
        // Running in the background uses Settings.canDrawOverlays, which exists only from API 23,
        // so the item is hidden below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            myMenuView.findViewById(R.id.run_in_back).setVisibility(View.GONE);
        myMenuView.findViewById(R.id.run_in_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                // No function is parked yet, so a floating icon is built for this one. Without
                // overlay permission, a dialog asks the user first and the icon is built when they
                // confirm.
                if (ZBCache.getRecommendDto() == null) {
                    View view = LayoutInflater.from(ZBCache.getContext()).inflate(R.layout.float_button, null);
                    ImageView floatIcon = view.findViewById(R.id.float_icon);
                    GlideHelper.showCircleImg(recommendDto.getIcon(), floatIcon);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(FunctionLowWebActivity.this)) {
                            DialogHelper.showConfirmDialog(FunctionLowWebActivity.this, "独立运行显示需要你允许Lumen显示悬浮窗(显示在顶部)权限,请确定后找到显示悬浮窗(或显示在顶部)并允许", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The icon is 54 dp square, flush with the right edge and 100
                                    // dp above the bottom: at density 3 on a 1080 px wide screen,
                                    // X is 1080 - 162 = 918. ZBCache then records this function
                                    // with web type 1 and the task moves to the back.
                                    FloatWindow.with(getApplicationContext()).setView(view).setWidth(DensityUtil.dip2px(54)).setHeight(DensityUtil.dip2px(54)).setDesktopShow(true).setFilter(false, FunctionOtherWebActivity.class, FunctionLowWebActivity.class).setX(DensityUtil.getScreenWidth() - DensityUtil.dip2px(54)).setY(DensityUtil.getScreenHeight() - DensityUtil.dip2px(100)).setPermissionListener(new PermissionListener() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onFail() {
                                        }
                                    }).build();
                                    ZBCache.setRecommendDto(recommendDto);
                                    ZBCache.setNowWebType(1);
                                    moveTaskToBack(true);
                                }
                            });
                        } else {
                            // Same icon setup as in the permission dialog, used when overlay
                            // permission is already granted.
                            FloatWindow.with(getApplicationContext()).setView(view).setWidth(DensityUtil.dip2px(54)).setHeight(DensityUtil.dip2px(54)).setDesktopShow(true).setFilter(false, FunctionOtherWebActivity.class, FunctionLowWebActivity.class).setX(DensityUtil.getScreenWidth() - DensityUtil.dip2px(54)).setY(DensityUtil.getScreenHeight() - DensityUtil.dip2px(100)).setPermissionListener(new PermissionListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFail() {
                                }
                            }).build();
                            ZBCache.setRecommendDto(recommendDto);
                            ZBCache.setNowWebType(1);
                            moveTaskToBack(true);
                        }
                    }
                } else {
                    // A different function is parked, so after the user confirms, the existing
                    // float icon takes this function's icon, ZBCache switches to this function and
                    // finish_fwo is posted. If the same function is already parked, the task only
                    // moves to the back.
                    if (ZBCache.getRecommendDto().getId() != recommendDto.getId()) {
                        DialogHelper.showEasyDialog(FunctionLowWebActivity.this, "当前已经有应用在后台运行,是否将其替换?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ImageView floatIcon = FloatWindow.get().getView().findViewById(R.id.float_icon);
                                GlideHelper.showCircleImg(recommendDto.getIcon(), floatIcon);
                                ZBCache.setRecommendDto(recommendDto);
                                ZBCache.setNowWebType(1);
                                EventBus.getDefault().post(new MessageEvent("finish_fwo"));
                                moveTaskToBack(true);
                            }
                        });
                    } else {
                        moveTaskToBack(true);
                    }
                }
            }
        });
        myMenuView.findViewById(R.id.refresh_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView was missing at start. It is looked up again, and only if found does
                // the full setup and first load that initWidget skipped run; otherwise a tip is
                // shown and the menu closes.
                if (!isWebOn) {
                    if (webShow == null) {
                        try {
                            webShow = findViewById(R.id.web_show);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (webShow == null) {
                            showTipsText("网页控件加载失败，请刷新");
                            popupWindows.dismiss();
                            return;
                        }
                    }
                    initSet();
                    webSet();
                    initPop();
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", webSite);
                    webShow.loadUrl(webSite, extraHeaders);
                    isWebOn = true;
                } else {
                    // With the WebView already set up, refresh is a plain reload of the current
                    // page.
                    webShow.reload();
                }
                popupWindows.dismiss();
            }
        });
        myMenuView.findViewById(R.id.copy_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); // 获取剪切板管理器
                    // Copies the current page URL. Any exception is logged, and the menu still
                    // closes.
                    clip.setText(webShow.getUrl());
                    showTipsId(R.string.copy_success);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupWindows.dismiss();
            }
        });
        myMenuView.findViewById(R.id.open_in_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    downloadUrl(webShow.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupWindows.dismiss();
            }
        });
        myMenuView.findViewById(R.id.web_homepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads host with its Referer unless the current URL already equals it exactly.
                if (!TextUtils.isEmpty(webShow.getUrl()) && webShow.getUrl().equals(host)) {

                } else {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", host);
                    webShow.loadUrl(host, extraHeaders);
                }
                popupWindows.dismiss();
            }
        });
    }


    /**
     * Sets up WebView settings, the user agent and the JavaScript bridge. It returns early without
     * a WebView and is run again by refresh_web after a late lookup.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSet() {
        if (webShow == null) return;
        // Enables JavaScript, script-opened windows, multiple windows, DOM storage, databases,
        // geolocation, zoom without on-screen controls and a wide viewport. Pages loaded from file
        // URLs may not read other files or other origins.
        WebSettings webSettings = webShow.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);

        String oldUaString = webSettings.getUserAgentString();
        // Appends an app marker, the version code and, in dark mode, a night-mode token to the
        // default user agent, so pages can read both from the request.
        String newUaString = oldUaString + "app.example version/" + getPackageInfo().versionCode + (PersonPre.getDark() ? " zny.nightmode" : "");
        webSettings.setUserAgentString(newUaString);

        webShow.setDrawingCacheEnabled(true);
        webShow.setScrollbarFadingEnabled(true);
        //给wevView添加与javascript交互的桥梁
        webShow.addJavascriptInterface(new MJavascriptInterface(this), "InHimBibleOpenService");
    }


    /**
     * Handles the title bar, more menu and error view buttons. Back steps through the WebView
     * history while it can and otherwise closes the page, and the close button always closes it.
     * Whenever the page closes this way with web type 1, the floating icon and ZBCache are cleared
     * first.
     */
    @Event({R.id.activity_back, R.id.all_help, R.id.web_more, R.id.reload_error, R.id.web_close})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // Before going back, the previous history entry is saved as the resume URL. With
                // three entries and current index 2, the URL of item 1 is stored.
                if (webShow.canGoBack()) {
                    WebBackForwardList copyBackForwardList = webShow.copyBackForwardList();
                    if (copyBackForwardList != null) {
                        if (copyBackForwardList.getSize() != 0) {
                            if (copyBackForwardList.getItemAtIndex(copyBackForwardList.getCurrentIndex() - 1) != null) {
                                String orginalUrl = copyBackForwardList.getItemAtIndex(copyBackForwardList.getCurrentIndex() - 1).getUrl();
                                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), orginalUrl);
                            }
                        }
                    }
                    webShow.goBack();
                } else {
                    // Web type 1 is the value this activity stores when it parks a function.
                    // Closing from the root destroys the floating icon and clears ZBCache so
                    // nothing stays parked.
                    if (ZBCache.getNowWebType() == 1) {
                        FloatWindow.destroy();
                        ZBCache.setNowWebType(0);
                        ZBCache.setRecommendDto(null);
                    }
                    Log.e(TAG, "onClick: move5");
                    finish();
                }
                break;
            case R.id.web_close:
                if (ZBCache.getNowWebType() == 1) {
                    FloatWindow.destroy();
                    ZBCache.setNowWebType(0);
                    ZBCache.setRecommendDto(null);
                }
                finish();
                break;
            case R.id.web_more://更多操作
                // Shows the menu built by initPop along the bottom.
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.reload_error:
                webShow.reload();
                break;
        }
    }

    /**
     * Same history handling as the back button, but at the root it clears the parked state and
     * then defers to the system back.
     */
    @Override
    public void onBackPressed() {
        if (webShow.canGoBack()) {
            WebBackForwardList copyBackForwardList = webShow.copyBackForwardList();
            if (copyBackForwardList != null) {
                if (copyBackForwardList.getSize() != 0) {
                    if (copyBackForwardList.getItemAtIndex(copyBackForwardList.getCurrentIndex() - 1) != null) {
                        String orginalUrl = copyBackForwardList.getItemAtIndex(copyBackForwardList.getCurrentIndex() - 1).getUrl();
                        PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), orginalUrl);
                    }
                }
            }
            webShow.goBack();
        } else {
            if (ZBCache.getNowWebType() == 1) {
                FloatWindow.destroy();
                ZBCache.setNowWebType(0);
                ZBCache.setRecommendDto(null);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's child views, its cache including disk files, its history and its
        // native resources, then drops the field. A failure in these calls is only logged.
        if (webShow != null) {
            webShow.removeAllViews();
            try {
                webShow.clearCache(true);
                webShow.clearHistory();
                webShow.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webShow = null;
        }
        // Matches the register call in initWidget, which runs even when the activity finishes
        // early.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//重写onActivityResult方法
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (data != null) {
                String loginResult = data.getStringExtra("login_result");
                handler.setResult(loginResult);
            } else {
                // No data means the user backed out, so the bridge gets a JSON BaseResponse with
                // code 203 and a cancel message.
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(203);
                baseResponse.setMsg("用户已取消");
                handler.setResult(gson.toJson(baseResponse));
            }
        }
        if (requestCode == 1036) {
            if (data != null) {
                String loginResult = data.getStringExtra("BIBLE_VIPlogin_user_id");
                String otherInfo = data.getStringExtra("BIBLE_VIPlogin_user_token");
                // The id and token from the login screen feed the user-info request, together with
                // the phone level kept from checkRequest.
                getData(loginResult, otherInfo, authPhone);
            } else {
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(203);
                baseResponse.setMsg("用户已取消");
                handler.setResult(gson.toJson(baseResponse));
            }
        }
        if (requestCode == 188) {
            if (null != data) {
                Uri result = data.getData();
                Intent resultIntent = new Intent();
                resultIntent.setData(result);
                // A single chosen file is passed as a one-item array, and a missing Uri or missing
                // data answers null. The callback is cleared so a later chooser starts fresh.
                mUploadMsgs.onReceiveValue(result != null ? new Uri[]{result} : null);
                mUploadMsgs = null;
            } else {
                mUploadMsgs.onReceiveValue(null);
                mUploadMsgs = null;
            }
        }
    }

    /**
     * Requests the user's details with the given id, token and phone level; onResultError passes
     * its text to the bridge handler as the answer.
     */
    private void getData(String otherInfo, String otherToken, int otherAuth) {
        UserHttpHelper.getInstace(this).openServiceUserInfos(otherInfo, otherToken, otherAuth, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {
            @Override
            public void onResultSuccess(Object reStreng, ServiceCheckResponse baseData) {

            }

            @Override
            public void onResultFail(Object resultStreng, ServiceCheckResponse baseData) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultError(String baseData) {
                handler.setResult(baseData);

            }
        });
    }

    private class MJavascriptInterface {

        private Context context;

        public MJavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Returns a fixed app name, the version code and the version name joined by slashes; code
         * 12 and name 1.2 end in /12/1.2.
         */
        @JavascriptInterface
        public String openCheckVersion() {
            return "Lumen/" + getPackageInfo().versionCode + "/" + getPackageInfo().versionName;
        }

        /**
         * Page scripts call this for user details. It makes a fresh handler and hands the check to
         * the UI thread, which owns the WebView and starts the requests. It then reads the answer
         * back from the handler on this thread and returns it. getResult declares
         * InterruptedException, and an interrupt makes the call return null.
         */
        @JavascriptInterface
        public String getUserInfos(String openId, String token, int mode, int phone, int login) {
            handler = new WaitingHandler();
            FunctionLowWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a page of the function's own site gets the user's details.
                    if (webShow != null && TextUtils.equals(Uri.parse(host).getHost(), Uri.parse(String.valueOf(webShow.getUrl())).getHost())) {
                        // Same host: run the service check, whose callbacks set the handler's
                        // result.
                        checkRequest(openId, token, mode, phone, login);
                    } else {
                        // Any other host, or a destroyed WebView, is answered with null at once.
                        // String.valueOf keeps a null current URL from reaching Uri.parse.
                        handler.setResult(null);
                    }
                }
            });
            String result = null;
            try {
                result = handler.getResult();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return result;
        }

        public void setContext(Context context, Object o) {
            this.context = context;
        }
    }

    /**
     * Asks the service whether this openId and token may be used, then picks a path. The phone
     * level is the lower of the page's request and the service's allowance, so page 1 and service
     * 0 give 0. When both mode and the service's auth mode are 1, the saved login is used. With no
     * saved user, login 0 opens the login screen under 1036 and any other value answers code 202.
     * Every other combination hands all arguments to JumpActivity.
     */
    private void checkRequest(String openId, String token, int mode, int phone, int login) {
        UserHttpHelper.getInstace(this).checkService(openId, token, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {
            @Override
            public void onResultSuccess(Object reStreng, ServiceCheckResponse baseData) {
                // The data is round-tripped through Gson to read it as a ServiceCheckDto. A parse
                // failure or any later exception answers code 202 with the exception's message.
                String json = gson.toJson(baseData.getData());
                try {
                    ServiceCheckDto serviceCheckDto = gson.fromJson(json, ServiceCheckDto.class);
                    authPhone = Math.min(phone, serviceCheckDto.getAuthPhone());
                    if (mode == 1 && serviceCheckDto.getAuthMode() == 1) {
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            getData(PersonPre.getUserID(), PersonPre.getUserToken(), authPhone);
                        } else {
                            if (login == 0) {
                                startActivityResult(JumpLoginActivity.class, 1036);
                            } else {
                                BaseResponse baseResponse = new BaseResponse();
                                baseResponse.setCode(202);
                                baseResponse.setMsg("用户未登录");
                                handler.setResult(gson.toJson(baseResponse));
                            }
                        }
                    } else {
                        JumpActivity.start(FunctionLowWebActivity.this, true, openId, token, mode, phone, login);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseResponse baseResponse = new BaseResponse();
                    baseResponse.setCode(202);
                    baseResponse.setMsg(e.getMessage());
                    handler.setResult(gson.toJson(baseResponse));
                }
            }

            @Override
            public void onResultFail(Object resultStreng, ServiceCheckResponse baseData) {
                // A failed check passes its raw result, cast to String, straight to the bridge.
                handler.setResult((String) resultStreng);
            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or callback error answers code 202 with the error's message.
                super.onError(ex, isOnCallback);
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(202);
                baseResponse.setMsg(ex.getMessage());
                handler.setResult(gson.toJson(baseResponse));
            }
        });
    }
}
