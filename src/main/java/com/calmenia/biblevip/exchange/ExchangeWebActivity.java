package com.calmenia.biblevip.exchange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.utils.ExchangeManager;
import com.calmenia.biblevip.utils.AndroidBug5497Workaround;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.httplib.dto.UserDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_exchange_web)
public class ExchangeWebActivity extends BaseBibleActivity {

    /**
     * Intent extra keys shared by start, which writes them, and initWidget, which reads them.
     */
    private static String webUrlExtra = "extraWeb";
    private static String positionExtra = "extraPosition";
    @ViewInject(R.id.exchange_web)
    WebView exchangeWeb;
    /**
     * List position sent by the caller; it is -1 when the extra is absent, and it is returned to
     * the caller when the page reports the account check.
     */
    private int position;
    private String webUrl;
    /**
     * Filled by initLoginData on each page load and handed to the ExchangeManager praise and
     * prayer-box calls; it stays null until the first parse succeeds.
     */
    private UserDto userDto;
    private Gson gson;
    @ViewInject(R.id.view_loading)
    View view_loading;

    /**
     * Uses request code 1067, so the caller's onActivityResult receives RESULT_OK with
     * "BIBLE_VIPmessage_result", result code 2001, or the position set as the result code in
     * initWidget.
     */
    public static void start(Activity activity, String jsonStr, int position) {
        Intent intent =  new Intent(activity,ExchangeWebActivity.class);
        intent.putExtra(webUrlExtra,jsonStr);
        intent.putExtra(positionExtra,position);
        activity.startActivityForResult(intent, 1067);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();

        webUrl = getIntent().getStringExtra(webUrlExtra);
        position = getIntent().getIntExtra(positionExtra,-1);

        AndroidBug5497Workaround.getInstance(exchangeWeb);


        // Settings are applied before the client is set and the URL is loaded, so JavaScript and
        // DOM storage are already on when the first page script runs.
        initSet();
        exchangeWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("com.biblevip.tag", "shouldOverrideUrlLoading: "+url);
                if (url.equals("bible://service/check/exists")) {
                    //检查账户是否存在
                    Intent intent = new Intent();
                    // The caller's list position goes back in the result so it knows which item
                    // the check was about.
                    intent.putExtra("BIBLE_VIPmessage_result",position);
                    ExchangeWebActivity.this.setResult(RESULT_OK,intent);
                    finish();
                }else if (url.equals("bible://service/open/easyLogin")) {
                    Intent intent = new Intent();
                    ExchangeWebActivity.this.setResult(2001,intent);
                    finish();
                }else {
                    setUrl(url);
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Requests that ExchangeMainActivity.outsideCommunity reports as outside are
                // answered with a plain-text response with no body instead of being fetched.
                if (ExchangeMainActivity.outsideCommunity(request.getUrl())) {
                    return new WebResourceResponse("text/plain", "UTF-8", null);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs after every finished load, so the page's JavaScript functions exist when
                // they are called and the data is pushed again after in-page navigation.
                initLoginData();
            }
        });
        Log.e("com.biblevip.tag", "initWidget: "+webUrl);
        exchangeWeb.loadUrl(webUrl);

        // Until a bridge URL sets another result, leaving the screen returns the list position
        // itself as the result code.
        setResult(position);

        // The loading overlay is hidden after a fixed 1000 ms, whatever the progress of the page
        // load.
        view_loading.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    view_loading.setVisibility(View.GONE);
            }
        },1000);
    }



    private String jsArg(String value) {
        return gson.toJson(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * Each loadUrl with a javascript: URL calls one page function. The theme is sent first, then
     * the user info, then the lists read from PersonalPre. Each list is serialized by Gson and
     * then wrapped again by jsArg, so the page receives JSON text inside a string argument.
     */
    private void initLoginData() {
        //初始登录信息
        //设置皮肤
        exchangeWeb.loadUrl(String.format("javascript:setSystemThemeColor(%s)",String.valueOf(PersonPre.getDark()? 1: 0)));
        try {
           // If parsing fails, userDto keeps its previous value, which is null the first time, and
           // the page data below is still sent.
           userDto = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
        //用户信息
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadUserInfo(%s)",jsArg(PersonPre.getUserInfo())));
        //关注列表页面
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadFollowsUsers(%s)",jsArg(gson.toJson(PersonalPre.getFollowList()))));
        //文字所感C1
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadThroughsFavorite(%s)",jsArg(gson.toJson(PersonalPre.getIdeaCollectList()))));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadThroughLikes(%s)",jsArg(gson.toJson(PersonalPre.getIdeaLikeList()))));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadThroughLikesComment(%s)",jsArg(gson.toJson(PersonalPre.getCommentLikeList()))));
        //代祷字列表C2
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayLikes(%s)",jsArg(gson.toJson(PersonalPre.getUserHasPray()))));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayWaiting(%s)",jsArg(gson.toJson(PersonalPre.getIntercedeBox()))));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayLikesComment(%s)",jsArg(gson.toJson(PersonalPre.getPrayPraiseList()))));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayLikesAmen(%s)",jsArg(gson.toJson(PersonalPre.getUserHasPrayPraise()))));
        //问答C4
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadQasFavorite(%s)",jsArg(gson.toJson(PersonalPre.getTroubleCollectList()))));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadQasLikes(%s)",jsArg(gson.toJson(PersonalPre.getTroubleRightList()))));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadQasLikesComment(%s)",jsArg(gson.toJson(PersonalPre.getTroubleCommentPraiseList()))));
    }

    private void setUrl(String url) {
        UrlParse.getUrlParams(url);
        if (url.equals("bible://service/open/reback")) {
            //返回上个页面
            finish();
        }else if (url.startsWith("bible://service/open/user/index?userId=")) {
            //进入个人页面
            PersonPageActivity.start(this,url.replace("bible://service/open/user/index?userId=",""));

            // Logs the "page_community_profile" analytics event with "from" set to "2" after
            // opening the profile.
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from","2");
            firebaseUtils.doLogEvent("page_community_profile");
        }else if (url.startsWith("bible://service/post/through/favorite")) {
            //文字所感收藏
            ExchangeManager.getInstance(this,exchangeWeb).collectIdea(url);
        }else if (url.startsWith("bible://service/delete/through/favorite")) {
            //文字所感取消收藏
            ExchangeManager.getInstance(this,exchangeWeb).collectIdea(url);
        }else if (url.startsWith("bible://service/post/qas/favorite")) {
            //我来答，我的分享列表，收藏
            ExchangeManager.getInstance(this,exchangeWeb).collectQuest(url);
        }else if (url.startsWith("bible://service/delete/qas/favorite")) {
            //我来答，我的分享列表，取消收藏
            ExchangeManager.getInstance(this,exchangeWeb).collectQuest(url);
        }else if (url.startsWith("bible://service/post/through/likes/comm")) {
            //文字所感发表的评论点赞
            ExchangeManager.getInstance(this,exchangeWeb).praiseComment(url,userDto);
        }else if (url.startsWith("bible://service/delete/through/likes/comm")) {
            //文字所感发表的评论取消点赞
            ExchangeManager.getInstance(this,exchangeWeb).praiseComment(url,userDto);
        }else if (url.startsWith("bible://service/post/through/likes")) {
            //文字所感点赞
            ExchangeManager.getInstance(this,exchangeWeb).praiseIdea(url,userDto);
        }else if (url.startsWith("bible://service/delete/through/likes")) {
            //文字所感取消点赞
            ExchangeManager.getInstance(this,exchangeWeb).praiseIdea(url,userDto);
        }else if (url.startsWith("bible://service/post/pray/waiting")) {
            //代祷，想收藏
            //添加到祷告箱
            ExchangeManager.getInstance(this,exchangeWeb).joinIntercedeBox(url,userDto);
        }else if (url.startsWith("bible://service/delete/pray/waiting")) {
            //代祷，取消收藏
            ExchangeManager.getInstance(this,exchangeWeb).joinIntercedeBox(url,userDto);
        }else if (url.startsWith("bible://service/post/pray/likes/comm")) {
            //代祷，评论的阿门
            ExchangeManager.getInstance(this,exchangeWeb).praisePrayDiscuss(url);
        }else if (url.startsWith("bible://service/delete/pray/likes/comm")) {
            //代祷，评论的阿门,取消赞
            ExchangeManager.getInstance(this,exchangeWeb).praisePrayDiscuss(url);
        }else if (url.startsWith("bible://service/post/pray/likes/amen")) {
            //代祷，点赞点赞
            ExchangeManager.getInstance(this,exchangeWeb).addPrayPrayAmen(url);
        }else if (url.startsWith("bible://service/delete/pray/likes/amen")) {
            //代祷，点赞点赞，取消赞
            ExchangeManager.getInstance(this,exchangeWeb).addPrayPrayAmen(url);
        }else if (url.startsWith("bible://service/post/pray/likes")) {
            //代祷点赞阿门
            ExchangeManager.getInstance(this,exchangeWeb).amenPray(url);
        }else if (url.startsWith("bible://service/delete/pray/likes")) {
            //取消点赞阿门
            ExchangeManager.getInstance(this,exchangeWeb).amenPray(url);
        }else if (url.startsWith("bible://service/post/qas/likes/comm")) {
            //问答,评论点赞
            ExchangeManager.getInstance(this,exchangeWeb).addQuesCommonPraise(url);
        }else if (url.startsWith("bible://service/delete/qas/likes/comm")) {
            //问答,评论点赞，取消赞
            ExchangeManager.getInstance(this,exchangeWeb).addQuesCommonPraise(url);
        }else if (url.startsWith("bible://service/post/qas/likes")) {
            //问答点赞
            ExchangeManager.getInstance(this,exchangeWeb).addCommonAsk(url);
        }else if (url.startsWith("bible://service/delete/qas/likes")) {
            //问答点赞，取消赞
            ExchangeManager.getInstance(this,exchangeWeb).addCommonAsk(url);
        }else if (url.startsWith("bible://service/find/bible")) {
            //根据代祷需求，跳转地址，查询经文内容
            ExchangeManager.getInstance(mContext,exchangeWeb).getBibleContent(url,exchangeWeb);
        }
    }

    /**
     * Applied once per activity from initWidget. These settings turn on JavaScript, file and
     * storage access, multiple windows, geolocation and wide-viewport layout, and they disable
     * zooming.
     */
    private void initSet() {
        WebSettings webSettings = exchangeWeb.getSettings();

        //设置是否支持JS
        webSettings.setJavaScriptEnabled(true);

        //设置是否支持通过JS打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //设置是否支持文件访问
        webSettings.setAllowFileAccess(true);

        //设置是否支持通过file域加载的JavaScript读取其他的本地文件
        webSettings.setAllowFileAccessFromFileURLs(true);

        //设置是否允许通过file域访问其他的源
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        //设置是否启用缩放
        webSettings.setSupportZoom(false);

        //设置是否开启数据库
        webSettings.setDatabaseEnabled(true);

        //设置是否启用缩放功能，此功能需setSupportZoom(true)为前提
        webSettings.setBuiltInZoomControls(true);

        //WebView将照顾html的viewport(视窗)设置，或者该站点使用宽视窗
        webSettings.setUseWideViewPort(true);

        //设置是否显示WebView的缩放工具
        webSettings.setDisplayZoomControls(false);

        //设置是否支持多窗口
        webSettings.setSupportMultipleWindows(true);

        //设置webView是否自动加载图片资源
        webSettings.setLoadsImagesAutomatically(true);

        //设置WebView的内容宽度适应WebView控件的宽度
        webSettings.setLoadWithOverviewMode(true);

        //设置是否开启文档储存APi
        webSettings.setDomStorageEnabled(true);

        //设置是否允许页面获取地理位置
        webSettings.setGeolocationEnabled(true);

        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //开启数据库api
        webSettings.setDatabaseEnabled(true);

        //开启绘制缓存
        exchangeWeb.setDrawingCacheEnabled(true);

        // Scrollbars fade out while the page is not being scrolled.
        exchangeWeb.setScrollbarFadingEnabled(true);

    }

}
