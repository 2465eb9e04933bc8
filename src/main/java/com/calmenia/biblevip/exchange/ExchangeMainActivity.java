package com.calmenia.biblevip.exchange;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.exchange.utils.ExchangeManager;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.utils.AndroidBug5497Workaround;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.ExchangeBibleAddDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.WebShareDto;
import com.calmenia.httplib.utils.Logger;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Describe:交流界面
 */
@ContentView(R.layout.activity_exchange_web)
public class ExchangeMainActivity extends BaseBibleActivity {

  /**
   * Matches a plain or dotted JavaScript identifier path such as "app.onVerses". onCommonResult
   * runs the page callback only when the stored name matches this pattern in full, so the
   * generated script is exactly a call and nothing more.
   */
  private static final Pattern JS_FUNCTION_NAME =
      Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

  /**
   * Self-reference used as the Context for FirebaseUtils and for starting other screens; set in
   * initWidget.
   */
  private ExchangeMainActivity activity;
  @ViewInject(R.id.exchange_web)
  WebView exchangeWeb;
  private Gson gson;
  private PopupWindows windows;
  BibleReadDao bibleReadDao;
  /**
   * Last share request from the page. It is created on the first share URL and overwritten field
   * by field on each later one. The popup's click handlers read it, and the popup is only shown
   * from that same branch, after the fields are filled.
   */
  private WebShareDto cacheShareDto;
  /**
   * Icon fetched by Glide for the current share. It is reset to null on every share request, so an
   * icon from an earlier share is never reused; while it is null the handlers fall back to the
   * bundled share_out_logo.
   */
  private Bitmap cacheShareBitmap;
  private String cacheCallback;
  Context mContext;
  /**
   * Wraps the WebView; urlLinkSet calls show() on it when the page asks for the bottom bar.
   */
  private AndroidBug5497Workaround changeUtil;
  PublicWebTools publicWebTools;
  /**
   * False until the first onPageFinished. It stops that callback from repeating its setup on later
   * loads and keeps changeColor silent before the page can accept scripts.
   */
  private boolean hasChange = false;
  @ViewInject(R.id.view_loading)
  View view_loading;
  private UserDto userDto;
  boolean isTop = false;
  private AlertDialog noticeDialog;
  private TextView noticeKnow;
  /**
   * Set to true only when the countdown ends; until then the notice button ignores taps.
   */
  private boolean canClose = false;
  /**
   * Seconds shown on the notice button; reset to 5 each time the dialog is shown.
   */
  int timeNum = 5;

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    int width;
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      width = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
      layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
      exchangeWeb.setLayoutParams(layoutParams);
      exchangeWeb.reload();
    } else {
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      exchangeWeb.setLayoutParams(layoutParams);
      exchangeWeb.reload();
    }
    changeColor();
  }

  @Override
  public void initWidget(@Nullable Bundle savedInstanceState) {
    super.initWidget(savedInstanceState);
    mContext = this;
    gson = new Gson();
    bibleReadDao = new BibleReadDao();
    publicWebTools = new PublicWebTools(this);
    activity = this;
    changeUtil = new AndroidBug5497Workaround(exchangeWeb);
    // Applies the same landscape column as onConfigurationChanged, since that callback is not
    // invoked for the orientation the activity starts in.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      int width = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
      FrameLayout.LayoutParams layoutParams
          = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
      layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
      exchangeWeb.setLayoutParams(layoutParams);
    }
    // Paired with the unregister in onDestroy; Event is delivered on the main thread.
    EventBus.getDefault().register(this);
    initSet();
    exchangeWeb.setWebViewClient(new WebViewClient() {
      @Override
      public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Logger.d("test", "ExchangeMainActivity url:" + url);
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (outsideCommunity(request.getUrl())) {
          return new WebResourceResponse("text/plain", "UTF-8", null);
        }
        return super.shouldInterceptRequest(view, request);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("bible://")) {
          //处理bible://协议
          urlLinkSet(url);
        }
        if (url.equals("bible://service/open/bottombar/show")) {
          isTop = true;
        } else {
          isTop = false;
        }
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (hasChange) {
          return;
        }
        //加载成功后 把老的色调传递给交流web
        String script = String.format("javascript:setSystemThemeColor(%s)", PersonPre.getDark() ? "1" : "0");
        Logger.d("test", "onPageFinished:" + url);
        exchangeWeb.loadUrl(script);
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
          initLoginData();
        }
        hasChange = true;
      }
    });
    // Builds the start URL from the download folder, the community hash route, the system language
    // ISO code and the API domain. When a user ID is stored, it is appended too; for example, ID
    // 42 adds "&userId=42".
    String language = LanguageUtil.getIsoBySystemLanguage();
    String host = BaseApi.getDomain();
    String url = "file:///"
        + AppConstants.downloadHomeHtml
        + "/community/index.html#/community/center?language="
        + language
        + "&host=" + host;
    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
      url += ("&userId=" + PersonPre.getUserID());
    }
    // The page is requested with an extra Referer header.
    Map<String, String> extraHeaders = new HashMap<>();
    extraHeaders.put("Referer", "http://app.example");
    Logger.d("test", "initWidget url:" + url);
    exchangeWeb.loadUrl(url, extraHeaders);
    // The loading overlay is hidden after a fixed 1000 ms, whether or not the page has finished
    // loading.
    view_loading.setVisibility(View.VISIBLE);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        view_loading.setVisibility(View.GONE);
      }
    }, 1000);
    // The share popup is built once here and reused for every share request.
    initSharePop();
    showExchangeNotice();
  }

  private void showExchangeNotice() {
    // Does nothing for logged-out users. If the identify status is below 3 and the notice was
    // never acknowledged, it shows a dialog that cannot be dismissed by back press or outside
    // taps, starts the countdown, and logs the event with from "1". Otherwise it logs the same
    // event with from "2".
    if (TextUtils.isEmpty(PersonPre.getUserID())) {
      return;
    }
    FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
    if (PersonalPre.getIdentifyStatus() < 3 && !PersonPre.isExchangeNoticeHasShow()) {
      canClose = false;
      noticeDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
      //点击空白区域，弹出框不消失
      noticeDialog.setCanceledOnTouchOutside(false);
      //按返回键，弹出框不消失
      noticeDialog.setCancelable(false);
      View noticeView = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_notice, null);
      SkinManager.getInstance().injectSkin(noticeView);
      noticeKnow = noticeView.findViewById(R.id.i_know_notice);
      noticeKnow.setOnClickListener(v -> {
        if (canClose) {
          // The acknowledgement is saved only here, so the notice keeps appearing on each visit
          // until the button is pressed after the countdown.
          PersonPre.saveExchangeNoticeHasShow(true);
          noticeDialog.dismiss();
        }
      });
      noticeDialog.setView(noticeView);
      noticeDialog.show();
      timeNum = 5;
      // Message 1 starts the once-per-second countdown handled below.
      handler.sendEmptyMessage(1);
      firebaseUtils.getBundle().putString("from", "1");
      firebaseUtils.doLogEvent("page_discover_community");
    } else {
      firebaseUtils.getBundle().putString("from", "2");
      firebaseUtils.doLogEvent("page_discover_community");
    }
  }

  /**
   * Each message shows the remaining seconds, then decrements timeNum. Starting from 5, messages
   * at 0 to 4 s show 5s down to 1s. The message at 5 s writes 0s, drops timeNum to -1, and at once
   * replaces the text with the plain label and theme colour while enabling canClose. Every earlier
   * message reposts itself after 1000 ms.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        noticeKnow.setText(String.format("%s(%ss)", getString(R.string.i_know_that), timeNum));
        timeNum--;
        if (timeNum == -1) {
          noticeKnow.setText(getString(R.string.i_know_that));
          // The colour is the dark-theme colour, or else the colour resource named "bible_color_"
          // plus the stored style colour.
          noticeKnow.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
          canClose = true;
        } else {
          handler.sendEmptyMessageDelayed(1, 1000);
        }
      }
    }
  };

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void Event(MessageEvent event) {
    switch (event.getMessage()) {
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
          userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
          e.printStackTrace();
        }
        exchangeWeb.loadUrl(String.format("javascript:nativeLoadUserInfo(%s)", jsString(PersonPre.getUserInfo())));
        break;
      case "person_exchange":
        exchangeWeb.loadUrl(String.format("javascript:setSystemHandEvent(%s)", jsString(String.valueOf(event.getOther()))));
        break;
      case "ignore":
        exchangeWeb.loadUrl(String.format("javascript:systemIgnore(%s)", jsString(String.valueOf(event.getOther()))));
        break;
    }
  }

  private String jsString(String value) {
    return gson.toJson(String.valueOf(value)).replace("%", "\\u0025");
  }

  public void changeColor() {
    // Skipped before the first page finishes, because onPageFinished sends the theme itself at
    // that point.
    if (!hasChange) return;
    exchangeWeb.loadUrl(String.format("javascript:setSystemThemeColor(%s)", PersonPre.getDark() ? "1" : "0"));
  }

  private void initLoginData() {
    // Parses the stored user info into userDto, which ExchangeManager's praise and intercede calls
    // receive later. If parsing fails, userDto keeps its earlier value and may be null. It then
    // pushes the user info and each cached list as JSON text, with one javascript: load per page
    // function.
    try {
      userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadUserInfo(%s)", jsString(PersonPre.getUserInfo())));
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadFollowsUsers(%s)", jsString(gson.toJson(PersonalPre.getFollowList()))));
    Log.e("com.biblevip.tag", "initLoginData: " + PersonalPre.getFollowList());
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadThroughsFavorite(%s)", jsString(gson.toJson(PersonalPre.getIdeaCollectList()))));
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadThroughLikes(%s)", jsString(gson.toJson(PersonalPre.getIdeaLikeList()))));
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadThroughLikesComment(%s)", jsString(gson.toJson(PersonalPre.getCommentLikeList()))));
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayLikes(%s)", jsString(gson.toJson(PersonalPre.getUserHasPray()))));
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayWaiting(%s)", jsString(gson.toJson(PersonalPre.getIntercedeBox()))));
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayLikesComment(%s)", jsString(gson.toJson(PersonalPre.getPrayPraiseList()))));
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadPrayLikesAmen(%s)", jsString(gson.toJson(PersonalPre.getUserHasPrayPraise()))));
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadQasFavorite(%s)", jsString(gson.toJson(PersonalPre.getTroubleCollectList()))));
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadQasLikes(%s)", jsString(gson.toJson(PersonalPre.getTroubleRightList()))));
    exchangeWeb.loadUrl(String.format("javascript:nativeLoadQasLikesComment(%s)", jsString(gson.toJson(PersonalPre.getTroubleCommentPraiseList()))));
  }

  private void initLogoutData() {
    exchangeWeb.loadUrl(String.format("javascript:setSystemLogout()"));
  }

  private void initSet() {
    WebSettings settings = exchangeWeb.getSettings();
    settings.setJavaScriptEnabled(true);// 设置js可用
    settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js自动打开窗口
    settings.setAllowFileAccess(true);// 可以读取文件
    settings.setAllowFileAccessFromFileURLs(true);
    settings.setAllowUniversalAccessFromFileURLs(true);
    settings.setSupportZoom(false);// 不支持缩放
    settings.setDatabaseEnabled(true);// 开启数据库
    settings.setBuiltInZoomControls(true);// 使用内置的缩放控件
    settings.setUseWideViewPort(true);// 使用宽视口
    settings.setDisplayZoomControls(false);// 隐藏原生缩放控件
    settings.setSupportMultipleWindows(true);// 支持多窗口
    settings.setLoadsImagesAutomatically(true);// 支持自动加载图片
    settings.setLoadWithOverviewMode(true);// 将页面调整到适合webview的大小
    settings.setDomStorageEnabled(true);// 开启DOM储存
    settings.setGeolocationEnabled(true);// 开启定位
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存方式
    settings.setDatabaseEnabled(true);// 开启数据库
    settings.setAllowContentAccess(true);// 允许访问ContentProvider内容

    // Appends the app marker, the versionCode and, in dark mode, a night-mode token to the default
    // user agent, so the page can detect the app and theme at load time. No space is inserted
    // before the marker.
    String oldAgent = settings.getUserAgentString();
    settings.setUserAgentString(oldAgent + "app.example version/"
        + getPackageInfo().versionCode + (PersonPre.getDark() ? " zny.nightmode" : ""));
    exchangeWeb.setDrawingCacheEnabled(true);
    exchangeWeb.setScrollbarFadingEnabled(true);
  }

  /**
   * Whether a file URL names a file outside the unpacked community pages. The pages keep file and
   * universal access for their own files and the host's lists; other app files stay unread.
   */
  static boolean outsideCommunity(Uri uri) {
    // Non-file schemes are never blocked here.
    if (!"file".equals(uri.getScheme())) return false;
    try {
      // Canonical paths resolve ".." segments and symbolic links before the prefix test, and the
      // trailing separator keeps a sibling folder such as "community2" from matching. A null path
      // or a failed resolution counts as outside.
      String folder = new File(AppConstants.downloadHomeHtml, "community").getCanonicalPath();
      return uri.getPath() == null || !new File(uri.getPath()).getCanonicalPath().startsWith(folder + File.separator);
    } catch (IOException e) {
      return true;
    }
  }

  private void initSharePop() {
    // Builds the share popup once. The WeChat items show only when WeChat is installed, the QQ
    // item's visibility is set later by the install listener, and "more" always shows. Each click
    // re-checks installation, since the app may be removed after the popup is built.
    windows = new PopupWindows(this);
    View view = windows.initPopupWindow(R.layout.pop_share);
    TextView wechatTv = view.findViewById(R.id.share_we_chat);
    TextView momentsTv = view.findViewById(R.id.share_we_chat_firend);
    TextView qqTv = view.findViewById(R.id.share_qq);
    TextView moreTv = view.findViewById(R.id.share_more);
    if (JudgeUtils.isWeixinAvilible(this)) {
      wechatTv.setVisibility(View.VISIBLE);
      momentsTv.setVisibility(View.VISIBLE);
    } else {
      wechatTv.setVisibility(View.GONE);
      momentsTv.setVisibility(View.GONE);
    }
    JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
      @Override
      public void onInstalled(boolean installed) {
        if (installed) {
          qqTv.setVisibility(View.VISIBLE);
        } else {
          qqTv.setVisibility(View.GONE);
        }
      }
    });
    moreTv.setVisibility(View.VISIBLE);
    wechatTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!JudgeUtils.isWeixinAvilible(mContext)) {
          showTipsText(getString(R.string.no_we_chat_notice));
          return;
        }
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        // WeChat friends get a webpage share, while Moments and QQ below use the image share type.
        // All three pass the cached icon or else the bundled logo.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(cacheShareDto.getTitle());
        sp.setText(cacheShareDto.getDesc());
        if (cacheShareBitmap != null) {
          sp.setImageData(cacheShareBitmap);
        } else {
          sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share_out_logo));
        }
        sp.setUrl(cacheShareDto.getUrl());
        wechat.share(sp);
        windows.dismiss();
      }
    });
    momentsTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!JudgeUtils.isWeixinAvilible(mContext)) {
          showTipsText(getString(R.string.no_we_chat_notice));
          return;
        }
        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setTitle(cacheShareDto.getTitle());
        sp.setText(cacheShareDto.getDesc());
        if (cacheShareBitmap != null) {
          sp.setImageData(cacheShareBitmap);
        } else {
          sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share_out_logo));
        }
        sp.setUrl(cacheShareDto.getUrl());
        moments.share(sp);
        windows.dismiss();
      }
    });
    qqTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        JudgeUtils.isQQClientAvailable(mContext, new JudgeUtils.QQInstalledListener() {
          @Override
          public void onInstalled(boolean installed) {
            if (installed) {
              Platform qq = ShareSDK.getPlatform(QQ.NAME);
              Platform.ShareParams sp = new Platform.ShareParams();
              sp.setShareType(Platform.SHARE_IMAGE);
              sp.setTitle(cacheShareDto.getTitle());
              sp.setText(cacheShareDto.getDesc());
              if (cacheShareBitmap != null) {
                sp.setImageData(cacheShareBitmap);
              } else {
                sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share_out_logo));
              }
              sp.setUrl(cacheShareDto.getUrl());
              qq.share(sp);
              windows.dismiss();
            } else {
              showTipsText(getString(R.string.no_qq_notice));
            }
          }
        });
      }
    });
    moreTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sends only the share URL as plain text, with the share title as the chooser's title.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, cacheShareDto.getUrl());
        startActivity(Intent.createChooser(shareIntent, cacheShareDto.getTitle()));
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

  private void urlLinkSet(String url) {
    // Routes page requests by prefix, and the branch order matters because some prefixes contain
    // others. The likes/comm and likes/amen branches must come before their plain likes prefixes,
    // or comment likes would reach praiseIdea or amenPray. Paired post and delete URLs go to the
    // same ExchangeManager method with the full URL. URLs matching no branch are ignored.
    if (url.startsWith("bible://service/open/bottombar/show")) {//显示底部栏
      changeUtil.show();
    } else if (url.startsWith("bible://service/open/bottombar/hide")) {
      // The hide request only logs an analytics event; the bottom bar is not changed here.
      FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
      firebaseUtils.doLogEvent("page_discover_through");
    } else if (url.equals("bible://service/open/reback")) {
      if (exchangeWeb.canGoBack() && !isTop) {
        exchangeWeb.goBack();
      } else {
        finish();
      }
    } else if (url.startsWith("bible://service/open/msgs")) {//消息页面
      openMsg(url);
    } else if (url.startsWith("bible://service/post/bible")) {
      addBible(url);
    } else if (url.startsWith("bible://service/share/url")) {
      // Each share request starts without an icon so the popup never shows the previous share's
      // image.
      cacheShareBitmap = null;
      Map<String, String> params = UrlParse.getUrlParams(url);
      if (cacheShareDto == null) {
        cacheShareDto = new WebShareDto();
      }
      cacheShareDto.setUrl(params.get("url"));
      cacheShareDto.setDesc(params.get("desc"));
      cacheShareDto.setIcon(params.get("icon"));
      cacheShareDto.setTitle(params.get("title"));
      // Glide loads the icon asynchronously; a share tapped before it arrives uses the bundled
      // logo.
      if (!TextUtils.isEmpty(cacheShareDto.getIcon())) {
        //加载分享图片
        Glide.with(mContext).asBitmap()
            .load(cacheShareDto.getIcon())
            .into(new SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                cacheShareBitmap = resource;
              }
            });
      }
      windows.showAtLocation(exchangeWeb, Gravity.BOTTOM, 0, 0);
    } else if (url.startsWith("bible://service/find/bible")) {//获取经文内容
      ExchangeManager.getInstance(mContext, exchangeWeb).getBibleContent(url, exchangeWeb);
    } else if (url.startsWith("bible://v2/openBible")) {
      // The "bs" parameter holds a JSON array of WebJsonEntity; when it is missing, unparsable to
      // a list, or empty, nothing opens.
      Map<String, String> params = UrlParse.getUrlParams(url);
      Type type = new TypeToken<List<WebJsonEntity>>() {
      }.getType();
      List<WebJsonEntity> datas = Tools.getJson2ArrayList(params.get("bs"), type);
      if (datas == null || datas.isEmpty()) return;
      publicWebTools.doOpenBibleV2(datas);
    } else if (url.startsWith("bible://openBible")) {//打开经文
      ExchangeManager.getInstance(mContext, exchangeWeb).openDialogBible(url);
    } else if (url.startsWith("bible://service/open/user/index")) {//打开用户中心
      Map<String, String> params = UrlParse.getUrlParams(url);
      // Opens a profile only when the URL carries a userId parameter.
      if (params.containsKey("userId")) {
        PersonPageActivity.start(mContext, params.get("userId"));
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        firebaseUtils.getBundle().putString("from", "2");
        firebaseUtils.doLogEvent("page_community_profile");
      }
    } else if (url.startsWith("bible://service/open/pray/room")) {//前往祷告室
      openPrayRoom(url);
    } else if (url.startsWith("bible://service/post/through/favorite")) {//收藏感悟
      ExchangeManager.getInstance(mContext, exchangeWeb).collectIdea(url);
    } else if (url.startsWith("bible://service/delete/through/favorite")) {//取消收藏感悟
      ExchangeManager.getInstance(mContext, exchangeWeb).collectIdea(url);
    } else if (url.startsWith("bible://service/post/qas/favorite")) {//收藏常见疑问
      ExchangeManager.getInstance(mContext, exchangeWeb).collectQuest(url);
    } else if (url.startsWith("bible://service/delete/qas/favorite")) {//取消收藏常见疑问
      ExchangeManager.getInstance(mContext, exchangeWeb).collectQuest(url);
    } else if (url.startsWith("bible://service/post/through/likes/comm")) {
      ExchangeManager.getInstance(mContext, exchangeWeb).praiseComment(url, userDto);
    } else if (url.startsWith("bible://service/delete/through/likes/comm")) {
      ExchangeManager.getInstance(mContext, exchangeWeb).praiseComment(url, userDto);
    } else if (url.startsWith("bible://service/post/through/likes")) {//点赞感悟
      ExchangeManager.getInstance(mContext, exchangeWeb).praiseIdea(url, userDto);
    } else if (url.startsWith("bible://service/delete/through/likes")) {
      ExchangeManager.getInstance(mContext, exchangeWeb).praiseIdea(url, userDto);
    } else if (url.startsWith("bible://service/post/pray/waiting")) {
      ExchangeManager.getInstance(mContext, exchangeWeb).joinIntercedeBox(url, userDto);
    } else if (url.startsWith("bible://service/delete/pray/waiting")) {
      ExchangeManager.getInstance(mContext, exchangeWeb).joinIntercedeBox(url, userDto);
    } else if (url.startsWith("bible://service/post/pray/likes/comm")) {//祷告评论点赞
      ExchangeManager.getInstance(mContext, exchangeWeb).praisePrayDiscuss(url);
    } else if (url.startsWith("bible://service/delete/pray/likes/comm")) {//取消祷告评论点赞
      ExchangeManager.getInstance(mContext, exchangeWeb).praisePrayDiscuss(url);
    } else if (url.startsWith("bible://service/post/pray/likes/amen")) {//祷告留言点赞
      ExchangeManager.getInstance(mContext, exchangeWeb).addPrayPrayAmen(url);
    } else if (url.startsWith("bible://service/delete/pray/likes/amen")) {//取消祷告留言点赞
      ExchangeManager.getInstance(mContext, exchangeWeb).addPrayPrayAmen(url);
    } else if (url.startsWith("bible://service/post/pray/likes")) {
      ExchangeManager.getInstance(mContext, exchangeWeb).amenPray(url);
    } else if (url.startsWith("bible://service/delete/pray/likes")) {
      ExchangeManager.getInstance(mContext, exchangeWeb).amenPray(url);
    } else if (url.startsWith("bible://service/post/qas/likes/comm")) {
      ExchangeManager.getInstance(mContext, exchangeWeb).addQuesCommonPraise(url);
    } else if (url.startsWith("bible://service/delete/qas/likes/comm")) {
      ExchangeManager.getInstance(mContext, exchangeWeb).addQuesCommonPraise(url);
    } else if (url.startsWith("bible://service/post/qas/likes")) {//常见疑问点赞
      ExchangeManager.getInstance(mContext, exchangeWeb).addCommonAsk(url);
    } else if (url.startsWith("bible://service/delete/qas/likes")) {//取消常见疑问点赞
      ExchangeManager.getInstance(mContext, exchangeWeb).addCommonAsk(url);
    } else if (url.equals("bible://service/close/community/close")) {//关闭交流 回到面板
      finish();
    } else if (url.equals("bible://service/open/easyLogin")) {//加载网页缓存的数据
      // Lets the page ask again for the user data that onPageFinished sends, but only while logged
      // in.
      if (!TextUtils.isEmpty(PersonPre.getUserID())) {
        initLoginData();
      }
    }
  }

  private void openMsg(String url) {
    // The "type" parameter must be present, but its value is not used.
    Map<String, String> params = UrlParse.getUrlParams(url);
    if (params.containsKey("type")) {
      startActivityClass(MessageCenterActivity.class);
    }
  }

  public WebView getExchangeWeb() {
    return exchangeWeb;
  }

  @Override
  public void onBackPressed() {
    if (exchangeWeb.canGoBack() && !isTop) {
      exchangeWeb.goBack();
    } else {
      finish();
    }
  }

  private void addBible(String url) {
    // Remembers the page's callback name for onCommonResult, which sends the picked verses to it,
    // then opens the catalog with the bible currently being read.
    Map<String, String> params = UrlParse.getUrlParams(url);
    cacheCallback = params.get("callback");
    BibleNoteDto requestDto = new BibleNoteDto();
    requestDto.setBibleId(PersonPre.getReadingBibleId());
    HomeCatalogClassicActivity.start(activity, PersonPre.getReadingBibleId(), requestDto, 5);
  }

  private void openPrayRoom(String url) {
    // Both ctime and ttime must be present, non-empty and all digits. The emptiness checks matter
    // because isDigitsOnly returns true for an empty string, which parseInt would reject.
    Map<String, String> params = UrlParse.getUrlParams(url);
    if (params.containsKey("ctime") && params.containsKey("ttime")) {
      String cTime = params.get("ctime");
      String tTime = params.get("ttime");
      if (TextUtils.isDigitsOnly(cTime) && TextUtils.isDigitsOnly(tTime)
          && !TextUtils.isEmpty(cTime) && !TextUtils.isEmpty(tTime)) {
        PrayRoomActivity.start(activity, Integer.parseInt(cTime), Integer.parseInt(tTime));
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1066) {
      //跳转到祷告记录
      if (resultCode == 2026) {
        exchangeWeb.loadUrl("javascript:nativeRouterToPrayRecords(1)");
      } else if (resultCode == 2027) {
        exchangeWeb.loadUrl("javascript:nativeRouterToPrayRecords(0)");
      }
    }
    onCommonResult(requestCode, resultCode, data);
  }

  private void onCommonResult(int requestCode, int resultCode, Intent data) {
    // Handles request 1034 with data. Book and chapter come from the first picked entry, while
    // verse IDs from all entries are merged into a TreeSet, so they end up sorted and unique. For
    // example, [3,1] and [2,3] give "[1,2,3]". Book and bible names are looked up by the returned
    // bible ID. The result is sent only when the callback name passes JS_FUNCTION_NAME, and
    // cacheCallback is cleared either way.
    if (requestCode == 1034 && data != null) {
      String res = data.getStringExtra("BIBLE_VIPNOTE_VERSE");
      String isTbg = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
      Log.e("com.biblevip.tag", "onCommonResult: " + isTbg);
      NoteBibleDto[] datas = gson.fromJson(res, NoteBibleDto[].class);
      if (datas.length < 1) return;
      ExchangeBibleAddDto addDto = new ExchangeBibleAddDto();
      addDto.setT(isTbg);
      addDto.setB(datas[0].getBid());
      addDto.setBnm(datas[0].getbName());
      addDto.setC(datas[0].getCid());
      addDto.setBn(bibleReadDao.getBookName(isTbg, String.valueOf(datas[0].getBid())));
      addDto.setTbm(bibleReadDao.getBibleName(isTbg));
      Set<Integer> vids = new TreeSet<>();
      for (NoteBibleDto dto : datas) {
        vids.addAll(dto.getVids());
      }
      addDto.setV(gson.toJson(vids));
      String script = String.format("javascript:%s(%s)", cacheCallback, jsString(gson.toJson(addDto)));
      Log.e("com.biblevip.tag", "onCommonResult: " + script);
      if (cacheCallback != null && JS_FUNCTION_NAME.matcher(cacheCallback).matches()) {
        exchangeWeb.loadUrl(script);
      }
      cacheCallback = "";

    }
  }

  private String changeV(List<Integer> vids) {
    // Builds a verse label from the first and last list elements in list order, not from the
    // minimum and maximum. For example, [3,4,7] gives "3-7", [5] gives "5", and a null or empty
    // list gives "".
    if (vids == null || vids.isEmpty()) return "";
    if (vids.size() > 1) {
      return String.valueOf(vids.get(0)) + "-" + String.valueOf(vids.get(vids.size() - 1));
    } else {
      return String.valueOf(vids.get(0));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
}
