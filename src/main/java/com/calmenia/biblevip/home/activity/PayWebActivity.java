/*
 * Shows one web page, passed in by URL through the launch intent, inside an embedded WebView and
 * copies the page title into the header. start() puts the URL into the intent. initWidget reads it
 * back, configures the WebView through initSet, installs the navigation and title clients, builds
 * the overflow menu, and only then loads the page. Every request, the first load and each later
 * link, carries a Referer header equal to its own URL. Both back controls step through the WebView
 * history before the screen closes, and onDestroy tears the WebView down.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay)
public class PayWebActivity extends BaseBibleActivity {

    /**
     * Intent key shared by start() and initWidget; both sides must use it or initWidget reads no
     * URL.
     */
    private static String webExtra = "extraWebSite";

    private String webSite;
    private Gson gson;
    private PopupWindows popupWindows;

    @ViewInject(R.id.pay_web)
    WebView payWeb;
    @ViewInject(R.id.title_text)
    TextView titleText;

    public static void start(Context context, String webSite) {
        Intent intent = new Intent(context, PayWebActivity.class);
        intent.putExtra(webExtra, webSite);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();
        webSite = getIntent().getStringExtra(webExtra);
        // Runs before the first loadUrl so JavaScript, DOM storage and the custom user agent
        // already apply to the initial request.
        initSet();
        payWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", url);
                payWeb.loadUrl(url, extraHeaders);
                return true;
            }
        });
        payWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Fires for each page that reports a title, so the header follows in-page
                // navigation.
                titleText.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // Must run before any tap on pay_function, because onClick shows popupWindows without a
        // null check.
        initPop();

        // The first load gets the same self-referencing Referer that shouldOverrideUrlLoading adds
        // to later navigations.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", webSite);
        payWeb.loadUrl(webSite, extraHeaders);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape swaps the force-not-fullscreen flag for fullscreen. Portrait does the reverse,
        // so the two flags are never both set after a rotation.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //横屏
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;

        }
    }

    /**
     * Reuses the shared web-menu layout but hides every item except refresh. Refresh reloads the
     * current page and closes the menu.
     */
    private void initPop() {
        popupWindows = new PopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.pop_web_more);
        view.findViewById(R.id.run_in_back).setVisibility(View.GONE);
        view.findViewById(R.id.refresh_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWeb.reload();
                popupWindows.dismiss();
            }
        });
        view.findViewById(R.id.copy_website).setVisibility(View.GONE);
        view.findViewById(R.id.open_in_web).setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSet() {
        WebSettings settings = payWeb.getSettings();
        settings.setJavaScriptEnabled(true);  //支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File access stays on, but the next two settings stop scripts loaded from file URLs from
        // reading other files or other origins.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);  //支持缩放
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);  //启用内置缩放装置
        settings.setUseWideViewPort(true);      //将图片调整到适合webView的大小
        settings.setDisplayZoomControls(false); //禁用放大/缩小控件
        settings.setSupportMultipleWindows(true);  //多窗口
        settings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);  //启用地理定位
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);  //设置缓存模式
        settings.setDatabaseEnabled(true);
        String useragent = settings.getUserAgentString();
        // The app marker and version code are appended straight after the stock user agent. A
        // night-mode token is added only while the dark theme is on, so pages can tell the app and
        // its theme apart from a normal browser.
        String appUserAgent = useragent + "vendor.example version/" + getPackageInfo().versionCode + (PersonPre.getDark() ? " zny.nightmode" : "");
        settings.setUserAgentString(appUserAgent);
        payWeb.setDrawingCacheEnabled(true);
        payWeb.setScrollbarFadingEnabled(true);
    }


    @Event(value = {R.id.activity_back, R.id.pay_function})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // The header back arrow walks the WebView history first and closes the screen only
                // when there is no earlier page.
                if (payWeb.canGoBack()) {
                    payWeb.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.pay_function:
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rule as the header back arrow.
        if (payWeb.canGoBack()) {
            payWeb.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check guards against a repeat call, since payWeb is cleared below. Child views
        // are removed before destroy(), and any exception from destroy() is printed rather than
        // allowed to stop super.onDestroy().
        if (payWeb != null) {
            payWeb.removeAllViews();
            try {
                payWeb.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            payWeb = null;
        }
        super.onDestroy();
    }

}
