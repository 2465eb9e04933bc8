package com.calmenia.biblevip.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.exchange.PrayRoomActivity;
import com.calmenia.biblevip.exchange.utils.ExchangeManager;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.utils.AndroidBug5497Workaround;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.ExchangeBibleAddDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.WebShareDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home_exchange)
public class ExchangeFragment extends BaseFragment {

    @ViewInject(R.id.exchange_web)
    WebView exchangeWeb;
    /**
     * The share popup is built once in initSharePop and reused for every share request; each
     * successful share and the cancel button dismiss it.
     */
    private PopupWindows windows;
    private Gson gson;
    /**
     * Parsed from stored user info on login and on user_info_change, then handed to
     * ExchangeManager for like and intercede actions; it stays null before login or when parsing
     * throws.
     */
    private UserDto userDto;
    /**
     * Cast from getActivity in initWidget, so hosting this fragment in any activity other than
     * MainActivity throws ClassCastException there.
     */
    private MainActivity activity;
    /**
     * Reset to null on each share request and filled later by Glide; a tap before the icon arrives
     * falls back to the bundled logo.
     */
    private Bitmap cacheShareBitmap;
    /**
     * Created lazily on the first share URL and overwritten field by field on each later one; the
     * share click handlers read it, which works because the popup is only shown after it is
     * filled.
     */
    private WebShareDto cacheShareDto;
    /**
     * False until a page loaded here has finished, and set back to false before each reload, so
     * onPageFinished sends the theme and login data once to every such page; changeColor does
     * nothing while it is false.
     */
    private boolean hasChange = false;
    /**
     * JavaScript function name taken from a post/bible URL, kept while the verse picker is open
     * and consumed in onCommonResult.
     */
    private String cacheCallback;
    /**
     * Wraps the WebView and is told to show or hide together with the bottom bar.
     */
    private AndroidBug5497Workaround changeUtil;
    @ViewInject(R.id.web_container)
    FrameLayout webContainer;

    /**
     * Landscape narrows the WebView to the shorter screen side and centers it, while portrait
     * fills the container; both reload the page, and its onPageFinished pushes the theme flag and
     * login data again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hasChange = false;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            // The shorter side is used so the width matches portrait width, for example 1080 on a
            // 2400 by 1080 screen, whichever way the dimensions are reported.
            int width = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            exchangeWeb.setLayoutParams(params);
            exchangeWeb.reload();
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            exchangeWeb.setLayoutParams(params);
            exchangeWeb.reload();
        }
        changeColor();
    }

    /**
     * Sets up the WebView in a fixed order: settings and the URL client first, then the first page
     * load, and only then the share popup.
     */
    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        gson = new Gson();
        activity = (MainActivity) getActivity();
        // Created after super.initWidget, so it receives the injected WebView.
        changeUtil = new AndroidBug5497Workaround(exchangeWeb);
        // Applies the same landscape width rule as onConfigurationChanged, because a fragment
        // created in landscape gets no configuration change callback for its first layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            int width = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            exchangeWeb.setLayoutParams(params);
        }
        // Registration lets Event receive messages; onDestroy unregisters, so both calls must stay
        // paired.
        EventBus.getDefault().register(this);
        initSet();
        exchangeWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "shouldOverrideUrlLoading: " + url);
                if (url.startsWith("bible://")) {
                    urlLinkSet(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Guards against repeated injection, since every navigation also calls
                // onPageFinished; only a load started here sets hasChange back to false.
                if (hasChange) return;
                // The page receives 1 for dark mode and 0 otherwise.
                exchangeWeb.loadUrl(String.format("javascript:setSystemThemeColor(%s)", PersonPre.getDark() ? "1" : "0"));
                // Login data is pushed only when a user ID is stored; for guests the page keeps
                // its logged-out state.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    initLoginData();
                }
                hasChange = true;
            }
        });
        // The home URL is built from the system language ISO code and the API domain, with an
        // &userId= suffix only when a user is logged in.
        String currentURL = AppConstants.getCommunityHome(LanguageUtil.getIsoBySystemLanguage(), BaseApi.getDomain(),
                !TextUtils.isEmpty(PersonPre.getUserID()) ? "&userId=" + PersonPre.getUserID() : "");
        Map<String, String> map = new HashMap<>();
        // The Referer header applies only to this load, since it is passed as the headers map of
        // loadUrl.
        map.put("Referer", "http://community.example");
        Log.e(TAG, "initWidget: " + currentURL);
        exchangeWeb.loadUrl(currentURL, map);
        initSharePop();
    }

    /**
     * Runs on the main thread, which WebView.loadUrl requires, and switches on the message string;
     * messages not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case "login":
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    initLoginData();
                }
                break;
            case "log_out":
                initLogoutData();
                break;
            case "user_info_change":
                try {
                    // A parse failure is only printed, leaving the previous userDto in place.
                    userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Serializing the string through Gson turns it into a quoted JavaScript string
                // literal with its quotes escaped, so {"a":1} arrives as "{\"a\":1}"; a null
                // stored value becomes the text null.
                exchangeWeb.loadUrl(String.format("javascript:nativeLoadUserInfo(%s)", gson.toJson(String.valueOf(PersonPre.getUserInfo())).replace("%", "\\u0025")));
                break;
            case "person_exchange":
                // The event's extra value is passed the same way, as a JSON string literal.
                exchangeWeb.loadUrl(String.format("javascript:setSystemHandEvent(%s)", gson.toJson(String.valueOf(messageEvent.getOther()))));
                break;
            case "ignore":
                exchangeWeb.loadUrl(String.format("javascript:systemIgnore(%s)", gson.toJson(String.valueOf(messageEvent.getOther()))));
                break;
        }
    }

    /**
     * Public so the host can push a theme change; before the first page finish it is a no-op,
     * because onPageFinished sends the current theme itself.
     */
    public void changeColor() {
        if (!hasChange) return;
        exchangeWeb.loadUrl(String.format("javascript:setSystemThemeColor(%s)", PersonPre.getDark() ? "1" : "0"));
    }

    /**
     * Parses the stored user, pushes user info and twelve stored lists to the page, then, unless
     * that page has just loaded, reloads the community home with the user ID.
     */
    private void initLoginData() {
        try {
            // A failed parse leaves userDto as it was, but the raw stored info is still sent to
            // the page.
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadUserInfo(%s)", gson.toJson(String.valueOf(PersonPre.getUserInfo())).replace("%", "\\u0025")));
        // Each list is serialized to JSON and wrapped in single quotes, so the page receives JSON
        // text to parse rather than an object.
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadFollowsUsers('%s')", gson.toJson(PersonalPre.getFollowList())));
        Log.e(TAG, "initLoginData: " + PersonalPre.getFollowList());
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadThroughsFavorite('%s')", gson.toJson(PersonalPre.getIdeaCollectList())));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadThroughLikes('%s')", gson.toJson(PersonalPre.getIdeaLikeList())));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadThroughLikesComment('%s')", gson.toJson(PersonalPre.getCommentLikeList())));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayLikes('%s')", gson.toJson(PersonalPre.getUserHasPray())));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayWaiting('%s')", gson.toJson(PersonalPre.getIntercedeBox())));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayLikesComment('%s')", gson.toJson(PersonalPre.getPrayPraiseList())));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayLikesAmen('%s')", gson.toJson(PersonalPre.getUserHasPrayPraise())));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadQasFavorite('%s')", gson.toJson(PersonalPre.getTroubleCollectList())));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadQasLikes('%s')", gson.toJson(PersonalPre.getTroubleRightList())));
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadQasLikesComment('%s')", gson.toJson(PersonalPre.getTroubleCommentPraiseList())));
        // Called from onPageFinished (hasChange still false), the data has reached the page just
        // loaded. Otherwise the reload below drops it, and the reloaded page's onPageFinished
        // pushes it again.
        if (!hasChange) return;
        hasChange = false;
        String currentURL = AppConstants.getCommunityHome(LanguageUtil.getIsoBySystemLanguage(), BaseApi.getDomain(),
                !TextUtils.isEmpty(PersonPre.getUserID()) ? "&userId=" + PersonPre.getUserID() : "");
        Map<String, String> map = new HashMap<>();
        map.put("Referer", "http://community.example");
        exchangeWeb.loadUrl(currentURL, map);
    }

    /**
     * Tells the page to log out and then reloads home; if the stored user ID is already empty, the
     * URL carries no userId suffix.
     */
    private void initLogoutData() {
        exchangeWeb.loadUrl(String.format("javascript:setSystemLogout()"));
        // The reloaded home page gets the theme flag on its onPageFinished.
        hasChange = false;
        String currentURL = AppConstants.getCommunityHome(LanguageUtil.getIsoBySystemLanguage(), BaseApi.getDomain(),
                !TextUtils.isEmpty(PersonPre.getUserID()) ? "&userId=" + PersonPre.getUserID() : "");
        Map<String, String> map = new HashMap<>();
        map.put("Referer", "http://community.example");
        exchangeWeb.loadUrl(currentURL, map);
    }

    /**
     * Configures the WebView once from initWidget; JavaScript must be enabled for every
     * javascript: call this fragment makes.
     */
    private void initSet() {
        WebSettings webSettings = exchangeWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(false);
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
        String ua = webSettings.getUserAgentString();
        // Appends a marker, "version/" with the package versionCode and, in dark mode, "
        // zny.nightmode" directly after the stock agent with no separating space. It is set only
        // once, so a later theme change does not alter it.
        webSettings.setUserAgentString(ua + "community.example" + " " + "version/" + getPackageInfo().versionCode + (PersonPre.getDark() ? " zny.nightmode" : ""));
        exchangeWeb.setDrawingCacheEnabled(true);
        exchangeWeb.setScrollbarFadingEnabled(true);
    }

    /**
     * Builds the share popup once and wires its buttons to read cacheShareDto and cacheShareBitmap
     * when clicked.
     */
    private void initSharePop() {
        View view = (windows = new PopupWindows(getActivity())).initPopupWindow(R.layout.pop_share);
        TextView shareWeChat = view.findViewById(R.id.share_we_chat);
        TextView shareMoments = view.findViewById(R.id.share_we_chat_firend);
        TextView shareQQ = view.findViewById(R.id.share_qq);
        TextView shareMore = view.findViewById(R.id.share_more);
        // WeChat and Moments visibility is decided once, when the popup is built; the click
        // handlers check again in case the app was removed later.
        if (JudgeUtils.isWeixinAvilible(getContext())) {
            shareWeChat.setVisibility(View.VISIBLE);
            shareMoments.setVisibility(View.VISIBLE);
        } else {
            shareWeChat.setVisibility(View.GONE);
            shareMoments.setVisibility(View.GONE);
        }
        // QQ visibility is set in an asynchronous callback, so the button can change state after
        // the popup is built.
        JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstalled) {
                if (isInstalled) {
                    shareQQ.setVisibility(View.VISIBLE);
                } else {
                    shareQQ.setVisibility(View.GONE);
                }
            }
        });
        // The system share entry is always visible, since it needs no specific app.
        shareMore.setVisibility(View.VISIBLE);
        shareWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(getString(R.string.no_we_chat_notice));
                    return;
                }
                // Each platform handler fills title, description, image and URL from the cached
                // share data before sharing and then dismisses the popup.
                Platform WeChat = ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(4);
                sp.setTitle(cacheShareDto.getTitle());
                sp.setText(cacheShareDto.getDesc());
                // Uses the downloaded icon if Glide has already delivered it; otherwise it decodes
                // the bundled logo on each share.
                if (cacheShareBitmap != null) {
                    sp.setImageData(cacheShareBitmap);
                } else {
                    sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share_out_logo));
                }
                sp.setUrl(cacheShareDto.getUrl());
                WeChat.share(sp);
                windows.dismiss();
            }
        });
        shareMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(getString(R.string.no_we_chat_notice));
                    return;
                }
                Platform WeChat = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(2);
                sp.setTitle(cacheShareDto.getTitle());
                sp.setText(cacheShareDto.getDesc());
                if (cacheShareBitmap != null) {
                    sp.setImageData(cacheShareBitmap);
                } else {
                    sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share_out_logo));
                }
                sp.setUrl(cacheShareDto.getUrl());
                WeChat.share(sp);
                windows.dismiss();
            }
        });
        shareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Availability is rechecked asynchronously, and the share runs inside the
                // callback. When QQ is missing, a tip is shown and the popup stays open.
                JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean isInstalled) {
                        if (!isInstalled){
                            showTips(getString(R.string.no_qq_notice));
                        }else {
                            Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                            Platform.ShareParams sp = new Platform.ShareParams();
                            sp.setShareType(2);
                            sp.setTitle(cacheShareDto.getTitle());
                            sp.setText(cacheShareDto.getDesc());
                            if (cacheShareBitmap != null) {
                                sp.setImageData(cacheShareBitmap);
                            } else {
                                sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share_out_logo));
                            }
                            sp.setUrl(cacheShareDto.getUrl());
                            qqPlatform.share(sp);
                            windows.dismiss();
                        }
                    }
                });
            }
        });
        shareMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the URL as plain text through the system chooser, using the share
                // title as the chooser title.
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, cacheShareDto.getUrl());
                startActivity(Intent.createChooser(intent, cacheShareDto.getTitle()));
                windows.dismiss();
            }
        });
        view.findViewById(R.id.cancel_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windows.dismiss();
            }
        });
    }


    /**
     * Tests prefixes from top to bottom and runs only the first branch that matches; URLs that
     * match none are ignored.
     */
    private void urlLinkSet(String url) {
        if (url.startsWith("bible://service/open/bottombar/show")) {
            // Shows the host's bottom bar and tells changeUtil, so both views stay in step.
            activity.onChange(View.VISIBLE);
            changeUtil.show();
        } else if (url.startsWith("bible://service/open/bottombar/hide")) {
            // A hide request is honored only while this fragment is visible, so a request that
            // arrives while another tab is shown leaves the bar alone.
            if (!isHidden()) {
                activity.onChange(View.GONE);
                changeUtil.hide();
            }
        } else if (url.equals("bible://service/open/reback")) {
            // Matches the exact URL, not a prefix, so any added query string stops this branch
            // from running.
            exchangeWeb.goBack();
        } else if (url.startsWith("bible://service/open/msgs")) {
            openMsg(url);
        } else if (url.startsWith("bible://service/post/bible")) {
            addBible(url);
        } else if (url.startsWith("bible://service/share/url")) {
            // The old bitmap is cleared first so the icon from an earlier share is never attached
            // to this one.
            cacheShareBitmap=null;
            // Reads the url, desc, icon and title query parameters into the cached share data.
            Map<String, String> params = UrlParse.getUrlParams(url);
            if (cacheShareDto == null) {
                cacheShareDto = new WebShareDto();
            }
            cacheShareDto.setUrl(params.get("url"));
            cacheShareDto.setDesc(params.get("desc"));
            cacheShareDto.setIcon(params.get("icon"));
            cacheShareDto.setTitle(params.get("title"));
            if (!TextUtils.isEmpty(cacheShareDto.getIcon())) {
                // Glide loads asynchronously, and the popup is shown at once without waiting for
                // the icon.
                final String requestedIcon = cacheShareDto.getIcon();
                Glide.with(getContext()).asBitmap().load(requestedIcon).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (requestedIcon.equals(cacheShareDto.getIcon())) {
                            cacheShareBitmap = resource;
                        }
                    }
                });
            }
            windows.showAtLocation(exchangeWeb, Gravity.BOTTOM, 0, 0);
        } else if (url.startsWith("bible://service/find/bible")) {
            // ExchangeManager receives the WebView so it can send the result back to the page.
            ExchangeManager.getInstance(getContext(), exchangeWeb).getBibleContent(url, exchangeWeb);
        } else if (url.startsWith("bible://openBible")) {
            //直接打开圣经
            ExchangeManager.getInstance(getContext(), exchangeWeb).openDialogBible(url);
        } else if (url.startsWith("bible://service/open/user/index")) {
            Map<String, String> params = UrlParse.getUrlParams(url);
            // Opens the profile only when a userId parameter is present; otherwise the request is
            // dropped.
            if (params.containsKey("userId")) {
                PersonPageActivity.start(getContext(), params.get("userId"));
            }
        } else if (url.startsWith("bible://service/open/pray/room")) {
            openPrayRoom(url);
        } else if (url.startsWith("bible://service/post/through/favorite")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).collectIdea(url);
        } else if (url.startsWith("bible://service/delete/through/favorite")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).collectIdea(url);
        } else if (url.startsWith("bible://service/post/qas/favorite")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).collectQuest(url);
        } else if (url.startsWith("bible://service/delete/qas/favorite")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).collectQuest(url);
        } else if (url.startsWith("bible://service/post/through/likes/comm")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).praiseComment(url, userDto);
        } else if (url.startsWith("bible://service/delete/through/likes/comm")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).praiseComment(url, userDto);
        } else if (url.startsWith("bible://service/post/through/likes")) {
            // userDto is passed as it stands, which is null for a user who has not logged in since
            // the fragment started.
            ExchangeManager.getInstance(getContext(), exchangeWeb).praiseIdea(url, userDto);
        } else if (url.startsWith("bible://service/delete/through/likes")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).praiseIdea(url, userDto);
        } else if (url.startsWith("bible://service/post/pray/waiting")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).joinIntercedeBox(url, userDto);
        } else if (url.startsWith("bible://service/delete/pray/waiting")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).joinIntercedeBox(url, userDto);
        } else if (url.startsWith("bible://service/post/pray/likes/comm")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).praisePrayDiscuss(url);
        } else if (url.startsWith("bible://service/delete/pray/likes/comm")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).praisePrayDiscuss(url);
        } else if (url.startsWith("bible://service/post/pray/likes/amen")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).addPrayPrayAmen(url);
        } else if (url.startsWith("bible://service/delete/pray/likes/amen")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).addPrayPrayAmen(url);
        } else if (url.startsWith("bible://service/post/pray/likes")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).amenPray(url);
        } else if (url.startsWith("bible://service/delete/pray/likes")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).amenPray(url);
        } else if (url.startsWith("bible://service/post/qas/likes/comm")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).addQuesCommonPraise(url);
        } else if (url.startsWith("bible://service/delete/qas/likes/comm")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).addQuesCommonPraise(url);
        } else if (url.startsWith("bible://service/post/qas/likes")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).addCommonAsk(url);
        } else if (url.startsWith("bible://service/delete/qas/likes")) {
            ExchangeManager.getInstance(getContext(), exchangeWeb).addCommonAsk(url);
        } else if (url.equals("bible://service/open/easyLogin")) {
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                activity.showFastLogin();
            } else {
                initLoginData();
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                initLoginData();
            }

        }
    }

    /**
     * Only checks that a type parameter is present; its value does not affect which screen opens.
     */
    private void openMsg(String url) {
        Map<String, String> urlParams = UrlParse.getUrlParams(url);
        if (urlParams.containsKey("type")) {
            startActivityClass(MessageCenterActivity.class);
        }
    }

    /**
     * Stores the page's callback name, then opens the classic catalog on the currently read Bible
     * with a note DTO carrying that Bible ID. onCommonResult later reads cacheCallback to answer
     * the page.
     */
    private void addBible(String url) {
        Map<String, String> urlParams = UrlParse.getUrlParams(url);
        cacheCallback = urlParams.get("callback");
        BibleNoteDto dto = new BibleNoteDto();
        dto.setBibleId(PersonPre.getReadingBibleId());
        HomeCatalogClassicActivity.start(getActivity(), PersonPre.getReadingBibleId(), dto, 5);
    }

    /**
     * Opens the prayer room only when both ctime and ttime are present and contain digits only;
     * for example ctime=30&ttime=60 starts it with 30 and 60.
     */
    private void openPrayRoom(String url) {
        Map<String, String> urlParams = UrlParse.getUrlParams(url);
        if (urlParams.containsKey("ctime") && urlParams.containsKey("ttime") && TextUtils.isDigitsOnly(urlParams.get("ctime"))
                && TextUtils.isDigitsOnly(urlParams.get("ttime"))
                && !TextUtils.isEmpty(urlParams.get("ctime")) && !TextUtils.isEmpty(urlParams.get("ttime"))) {
            PrayRoomActivity.start(getActivity(), Integer.parseInt(urlParams.get("ctime")), Integer.parseInt(urlParams.get("ttime")));
        }
    }

    /**
     * For request 1066, result 2026 routes the page to prayer records with 1 and 2027 with 0; all
     * other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1066) {
            if (resultCode == 2026) {
                exchangeWeb.loadUrl("javascript:nativeRouterToPrayRecords(1)");
            } else if (resultCode == 2027) {
                exchangeWeb.loadUrl("javascript:nativeRouterToPrayRecords(0)");
            }
        }
    }

    /**
     * Builds a verse reference from a picker result for request 1034 and passes it to the page's
     * stored callback as a JSON string.
     */
    public void onCommonResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1034) {
            if (data != null) {
                String content = data.getStringExtra("BIBLE_VIPNOTE_VERSE");
                String bibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                Log.e(TAG, "onCommonResult: " + bibleId);
                // The intent carries the picked verses as a JSON array of NoteBibleDto.
                NoteBibleDto[] noteBibleDto = gson.fromJson(content, NoteBibleDto[].class);
                // An empty array returns here, before cacheCallback is cleared, so the stored
                // callback stays for a later result.
                if (noteBibleDto.length < 1) return;
                ExchangeBibleAddDto exchangeBibleAddDto = new ExchangeBibleAddDto();
                exchangeBibleAddDto.setT(bibleId);
                // Book, book name and chapter come from the first element only, so all picked
                // verses are treated as one chapter.
                exchangeBibleAddDto.setB(noteBibleDto[0].getBid());
                exchangeBibleAddDto.setBnm(noteBibleDto[0].getbName());
                exchangeBibleAddDto.setC(noteBibleDto[0].getCid());
                // Book and Bible display names are looked up through the host activity's reading
                // DAO using the returned Bible ID.
                exchangeBibleAddDto.setBn(activity.getBibleReadDao().getBookName(bibleId, String.valueOf(noteBibleDto[0].getBid())));
                exchangeBibleAddDto.setTbm(activity.getBibleReadDao().getBibleName(bibleId));
                // The TreeSet merges verse IDs from all elements, sorted and without duplicates;
                // [3,1] and [2,3] become [1,2,3], stored as the JSON text "[1,2,3]".
                Set<Integer> vs = new TreeSet<>();
                for (NoteBibleDto nd : noteBibleDto) {
                    vs.addAll(nd.getVids());
                }
                exchangeBibleAddDto.setV(gson.toJson(vs));
                // The callback is interpolated straight into the javascript: URL, so it is called
                // only when it passes isFunctionName.
                if (isFunctionName(cacheCallback)) {
                    Log.e(TAG, "onCommonResult: " + String.format("javascript:%s('%s')", cacheCallback, gson.toJson(exchangeBibleAddDto)));
                    exchangeWeb.loadUrl(String.format("javascript:%s('%s')", cacheCallback, gson.toJson(exchangeBibleAddDto)));
                }
                // Cleared after every non-empty result, so a later result without a new page
                // request calls nothing.
                cacheCallback = "";
            }
        }
    }

    /**
     * Accepts a JavaScript identifier or dot-separated chain of identifiers, such as app.onBible.
     * It rejects null, "foo()", "a..b" and the empty string.
     */
    private static boolean isFunctionName(String name) {
        return name != null && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    }

    /**
     * Formats a verse list as first-last, using only the two ends: [3,4,7] gives "3-7", [5] gives
     * "5", and null or empty gives "".
     */
    private String changeV(List<Integer> vs) {
        if (vs == null || vs.isEmpty()) return "";
        if (vs.size() > 1) {
            return String.valueOf(vs.get(0)) + "-" + String.valueOf(vs.get(vs.size() - 1));
        } else {
            return String.valueOf(vs.get(0));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initWidget, so the destroyed fragment gets no further
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gives other code direct access to the fragment's WebView.
     */
    public WebView getExchangeWeb() {
        return exchangeWeb;
    }
}
