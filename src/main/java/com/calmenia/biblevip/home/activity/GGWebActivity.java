/*
 * Shows an HTML page built by AppConstants from a body and a title passed in the intent, inside a
 * WebView with JavaScript enabled. Script in the page can call imagelistener.openImage with an
 * image address to open that image in PicShowActivity. Callers open this screen through start,
 * which sets both extras.
 */
package com.calmenia.biblevip.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.view.VivoWebview;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_annotation_guide)
public class GGWebActivity extends BaseBibleActivity {

    @ViewInject(R.id.guide_web)
    VivoWebview guideWeb;
    @ViewInject(R.id.title_text)
    TextView titleText;
    private String body;
    /**
     * start and initWidget both use these as the extra keys, so the two sides must keep the same
     * values.
     */
    private static String extraBody = "extraBody";
    private static String extraTitle = "extraTitle";

    public static void start(Context context, String extraBody, String extraTitle) {
        Intent intent = new Intent(context, GGWebActivity.class);
        intent.putExtra(GGWebActivity.extraBody, extraBody);
        intent.putExtra(GGWebActivity.extraTitle, extraTitle);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();

        body = getIntent().getStringExtra(extraBody);
        String title = getIntent().getStringExtra(extraTitle);

        String resultText = AppConstants.webGGwebText(body, title);

        // The settings and the JavaScript bridge are applied before the page is loaded.
        initNoteWeb();

        // The content is loaded from a string, with no base URL and no history URL.
        guideWeb.loadDataWithBaseURL(null, resultText, "text/html", "UTF-8", null);
    }

    private void initNoteWeb() {
        WebSettings settings = guideWeb.getSettings();
        //启用JavaScript
        settings.setJavaScriptEnabled(true);
        //JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //html中的文件能够访问本地系统文件
        settings.setAllowFileAccess(true);
        //是否允许当前file域加载的JavaScript读取其他目录下的文件内容 true：允许读取
        settings.setAllowFileAccessFromFileURLs(false);
        // Together with the line above, stops pages loaded from file URLs from reading other files
        // or other origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 支持缩放
        settings.setSupportZoom(true);

        settings.setDatabaseEnabled(true);

        //是否使用内置的缩放机制 true：用内置的/false：不用
        settings.setBuiltInZoomControls(true);
        //支持viewport标签
        settings.setUseWideViewPort(true);
        //不显示屏幕上的缩放控件
        settings.setDisplayZoomControls(false);
        //是否支持多窗体
        settings.setSupportMultipleWindows(true);
        //支持自动加载图片
        settings.setLoadsImagesAutomatically(true);
        //以概览模式加载页面，内容缩放至屏幕宽度
        settings.setLoadWithOverviewMode(true);
        //启用或禁用 DOM 存储 API。默认禁用。
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        //缓存策略设置
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        guideWeb.setDrawingCacheEnabled(true);
        settings.setDatabaseEnabled(true);

        guideWeb.setScrollbarFadingEnabled(true);
        // Exposes the interface to page script under the name imagelistener; only methods marked
        // @JavascriptInterface can be called from script.
        guideWeb.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");
    }

    private class MJavascriptInterface {
        @JavascriptInterface
        public void openImage(String img) {
            // Passes the string to the image viewer exactly as the page supplied it.
            PicShowActivity.start(mContext, img);
        }

        public MJavascriptInterface() {
        }
    }


    @Event({R.id.activity_back})
    private void onClick(View view) {
        // Only the back button is bound, and it closes the page with no further checks.
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }
}
