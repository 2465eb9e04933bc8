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
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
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

import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.data.entity.ShareMoreEntity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.data.entity.WebShareAppEntity;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.start.JumpActivity;
import com.calmenia.biblevip.start.JumpLoginActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.WaitingHandler;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.MyLayoutManager;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.view.ShareBottomDialog;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.RecommendDto;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_public_web)
public class FunctionOtherWebActivity extends BaseBibleActivity {

    /**
     * Intent extra key that start() writes and initWidget reads the serialized RecommendDto from.
     */
    private static String webExtra = "extraWebSite";
    @ViewInject(value = R.id.web_show)
    WebView webShow;
    @ViewInject(value = R.id.top_title)
    TextView topTitle;
    @ViewInject(value = R.id.activity_back)
    ImageView activityBack;
    @ViewInject(value = R.id.web_close)
    ImageView webClose;
    @ViewInject(value = R.id.web_more)
    ImageView webMore;
    @ViewInject(value = R.id.web_progress)
    ProgressBar webProgress;
    @ViewInject(value = R.id.video_container)
    FrameLayout videoContainer;
    @ViewInject(value = R.id.all_back)
    FrameLayout allBack;
    @ViewInject(value = R.id.web_more_container)
    LinearLayout webMoreContainer;
    /**
     * URL loaded at start: the function's own link, or the page last saved for its id when one
     * exists.
     */
    private String webSite;
    private PopupWindows popupWindows;
    private RecommendDto recommendDto;
    /**
     * Always the function's own link; it is the target of the homepage actions, and its host part
     * decides which pages may call getUserInfos.
     */
    private String host = "";//应用官网
    private String TAG = toString();
    /**
     * Pending file-chooser callback; it is answered and cleared when request 188 returns, or
     * answered with null when a newer chooser replaces it.
     */
    private ValueCallback<Uri[]> mUploadMsgs;
    private BibleReadDao bibleReadDao;
    private Gson gson;//json转obj
    /**
     * Bible version chosen by the latest openBible link; the copy callback reads this field when
     * it runs, not when its dialog was built.
     */
    private String copyBibleId;
    /**
     * Written by the bridge thread in getUserInfos and completed from UI-thread callbacks and
     * onActivityResult; volatile so those callbacks see the instance the bridge thread just
     * stored.
     */
    volatile WaitingHandler handler;
    PublicWebTools publicWebTools;
    /**
     * Phone authorization level kept across the login round trip, so getData can reuse it when
     * request 1036 returns.
     */
    private int authPhone;//授权到第几位

    //外部跳转打开
    public static void start(Context context, RecommendDto recommendDto) {
        // RecommendDto travels as a Serializable extra because initWidget reads it back with
        // getSerializableExtra under the same key.
        Intent intent = new Intent(context, FunctionOtherWebActivity.class);//创建Intent对象
        intent.putExtra(webExtra, recommendDto);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        publicWebTools = new PublicWebTools(this);
        // Registered before the null check so onDestroy's unregister stays balanced even when the
        // activity finishes at once.
        EventBus.getDefault().register(this);
        recommendDto = (RecommendDto) getIntent().getSerializableExtra(webExtra);
        bibleReadDao = new BibleReadDao();
        setSwipeBackEnable(false);
        // Without a RecommendDto there is no link or id to work with, so the activity closes
        // before any WebView setup.
        if (recommendDto == null) {
            finish();
            return;
        }
        // Night mode only swaps icons and backgrounds here; pages learn about it through the user
        // agent token set in initSet.
        if (PersonPre.getDark()) {
            webClose.setImageResource(R.drawable.web_close_dark);
            webMore.setImageResource(R.drawable.web_more_dark);
            activityBack.setImageResource(R.drawable.public_dark);
            allBack.setBackgroundResource(R.drawable.common_bg_dark);
            webMoreContainer.setBackgroundResource(R.drawable.web_container_dark);
        }
        // webSite may be replaced below, but host keeps the original link for homepage reloads and
        // the bridge's host check.
        webSite = recommendDto.getLinks();
        host = recommendDto.getLinks();
        //是否有保存的进入地址
        if (!TextUtils.isEmpty(PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId())))) {
            webSite = PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId()));
        }
        // Settings, clients and the popup must be in place before the first loadUrl, so the first
        // page already gets the custom user agent, link rewriting and progress updates.
        initSet();
        webSet();
        initPop();
        // The Referer is the target URL itself, the same pattern every load in this class follows.
        Map<String, String> extraHeaders = new HashMap<>();//添加referer
        extraHeaders.put("Referer", webSite);
        webShow.loadUrl(webSite, extraHeaders);
    }

    //根据参数获取数据
    //无经文参数取整章，有经文参数按经文位置查找
    private List<VersesDto> initVerse(String bibleId, String bookId, String chapterId, String verse) {

        // Book and chapter must be digit strings before they are parsed. Otherwise, or when the
        // cleaned verse text is empty, an empty list comes back and shouldOverrideUrlLoading shows
        // nothing. For example, b=3, c=5 and no v returns all of chapter 5 of book 3, while a v
        // value narrows the lookup to those verses through getNoteVerseData.
        if (TextUtils.isDigitsOnly(bookId) && TextUtils.isDigitsOnly(chapterId)) {
            List<VersesDto> versesDtoList = new ArrayList<>();
            if (TextUtils.isEmpty(verse)) {
                versesDtoList = bibleReadDao.getVerse(bibleId, Integer.parseInt(bookId), Integer.parseInt(chapterId));
            } else {
                // resetVerseText normalizes the raw v parameter; when nothing usable is left, the
                // database is not queried.
                if (TextChangeUtils.resetVerseText(verse).isEmpty()) {
                    return new ArrayList<>();
                }
                versesDtoList = bibleReadDao.getNoteVerseData(bibleId, bookId, chapterId, TextChangeUtils.resetVerseText(verse));
            }
            return versesDtoList;
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * Installs three hooks on the WebView. The WebViewClient handles navigation, link rewriting
     * and errors; the WebChromeClient handles title, progress, file picking and fullscreen video;
     * the DownloadListener offers to hand downloads to another app.
     */
    private void webSet() {
        webShow.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Undoes the GONE that onReceivedError sets after a failed main-frame load, so a
                // retried or new load becomes visible again.
                webShow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //当前页添加进入地址的修改，防止再次进入难以还原
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                // Saves the finished URL as the resume point first, then injects a script into the
                // page. The script rewrites each anchor with target _blank so it opens in the same
                // frame with a newtab: prefix, for example href p becomes newtab:p.
                // shouldOverrideUrlLoading then strips the prefix and loads the page in this
                // WebView.
                String javascript = "javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.href = 'newtab:'+link.href;link.setAttribute('target','_self');}}}";
                view.loadUrl(javascript);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler sslhandler, SslError error) {
                DialogHelper.showEasyDialog(FunctionOtherWebActivity.this, "SSL错误，是否继续", "继续",
                        getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sslhandler.cancel();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sslhandler.cancel();

                            }
                        });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView never follows a link by itself; each
                // non-bible URL is saved and reloaded explicitly with a Referer header. The v2
                // form is checked first: its bs parameter holds a JSON array of WebJsonEntity, and
                // a null or empty result is swallowed.
                if (url.startsWith("bible://v2/openBible")) {//打开圣经大全，打开多种书籍
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    String bsString = params.get("bs");
                    List<WebJsonEntity> versesList = Tools.getJson2ArrayList(bsString, new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (versesList != null && !versesList.isEmpty()) {
                        publicWebTools.doOpenBibleV2(versesList);
                    }
                    return true;
                } else if (url.contains("bible://openBible")) {//打开圣经版本
                    final Map<String, String> map = UrlParse.getUrlParams(url);
                    // The version defaults to the reader's current one; the link's t value
                    // replaces it only when initDbNo returns true for that value.
                    copyBibleId = PersonPre.getReadingBibleId();
                    if (map.containsKey("t") && bibleReadDao.initDbNo(map.get("t"))) {
                        copyBibleId = map.get("t");
                    }
                    // b and c are both required; without them the link is consumed and no dialog
                    // appears.
                    if (map.containsKey("b") && map.containsKey("c")) {
                        List<VersesDto> verseList = initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v"));
                        // Nothing matched, for example a non-numeric chapter, so the link is
                        // consumed without a dialog.
                        if (verseList.isEmpty()) {
                            return true;
                        }
                        Alert_Dialog_WebBible bible = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onShowAll() {
                                //显示更多
                                BibleAllActivity.start(mContext, map.get("b"), map.get("c"));
                            }

                            @Override
                            public void onCopy(ArrayList<VersesDto> verses) {
                                // Builds one quoted tag per selected verse so getAllData fetches
                                // them all in one call. For book 1, chapter 2 and verses 3 and 5
                                // the tags are 'verse_1_2_3' and 'verse_1_2_5'. Rows and verse
                                // numbers are both sorted ascending before rendering, and a saved
                                // copy template that fails to parse stays null.
                                ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                List<String> tags = new ArrayList<>();
                                List<Integer> verseNos = new ArrayList<>();
                                for (VersesDto verse : verses) {
                                    tags.add("'verse_" + map.get("b") + "_" + map.get("c") + "_" + verse.getId() + "'");
                                    verseNos.add(verse.getId());
                                }
                                List verseList = bibleReadDao.getAllData(copyBibleId, tags);
                                Collections.sort(verseList);
                                Collections.sort(verseNos);
                                ScriptureCopyTemplate scriptureCopyTemplate = null;
                                try {
                                    scriptureCopyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                copy.setText(ScriptureCopyUtil.renderByMore(verseList, verseNos, bibleReadDao.getBibleAllName(copyBibleId), bibleReadDao.getBibleName(copyBibleId), scriptureCopyTemplate));
                                showTipsId(R.string.copy_success);
                            }
                        });
                        // With v the title reads as book, chapter colon verse, for example a book
                        // name, 3 and 16 give "Name 3:16"; without v only book and chapter appear.
                        String title = "";
                        if (map.containsKey("v")) {
                            title = String.format("%s %s:%s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"), map.get("v"));
                        } else {
                            title = String.format("%s %s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"));
                        }


                        // Dialog rows come from a second initVerse call with the same arguments as
                        // the emptiness check above.
                        bible.setV1Data(title, initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v")));

                        bible.show();
                    }
                    return true;
                }

                // Any ordinary link becomes the resume point before it loads, so reopening the
                // function returns to it.
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                // The newtab: marker added by the injected script is removed before loading, so
                // the real address gets loaded and sent as the Referer.
                if (url.startsWith("newtab:")) {
                    String finalUrl = url.replace("newtab:", "");
                    Map<String, String> extraHeaders = new HashMap<>();//添加referer
                    extraHeaders.put("Referer", finalUrl);
                    webShow.loadUrl(finalUrl, extraHeaders);
                } else {
                    Map<String, String> extraHeaders = new HashMap<>();//添加referer
                    extraHeaders.put("Referer", url);
                    webShow.loadUrl(url, extraHeaders);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main-frame load hides the page; failed images or scripts leave it
                // visible.
                if (request.isForMainFrame()) {
                    webShow.setVisibility(View.GONE);
                }
            }
        });

        webShow.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty page title falls back to the use_help string.
                if (!TextUtils.isEmpty(title)) {
                    topTitle.setText(title);
                } else {
                    topTitle.setText(getString(R.string.use_help));
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar hides; any lower value shows it again, so a new load after a
                // finished one brings the bar back.
                if (progress == 100) {
                    webProgress.setVisibility(View.GONE);
                } else {
                    if (webProgress.getVisibility() == View.GONE) {
                        webProgress.setVisibility(View.VISIBLE);
                    }
                    webProgress.setProgress(progress);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // 5.0以上,Android提供了文件选择的回调
                if (mUploadMsgs != null) {
                    mUploadMsgs.onReceiveValue(null);
                }
                mUploadMsgs = filePathCallback;
                Log.e(TAG, "onShowFileChooser: " + fileChooserParams.createIntent());
                Intent intent = fileChooserParams.createIntent();
                // Returning true tells the WebView the callback will be answered; the picked file
                // comes back through onActivityResult under request code 188.
                startActivityForResult(intent, 188);
                return true;
            }

            //全屏播放
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                //全屏播放视频：切换屏幕方向，并把视频视图放入容器显示
                fullScreen();
                // fullScreen flips the current orientation, and onHideCustomView flips it again,
                // so a video round trip ends in the starting orientation. While the video view
                // fills videoContainer, the page itself is hidden.
                webShow.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                // The second toggle restores orientation, and the container is emptied so the next
                // custom view starts in an empty container.
                fullScreen();
                webShow.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                videoContainer.removeAllViews();
                super.onHideCustomView();
            }

        });
        webShow.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Three choices: confirm hands the URL to an outside app through downloadUrl,
                // cancel just dismisses, and the third reloads the function's homepage.
                DialogHelper.showMoreDialog(FunctionOtherWebActivity.this, getString(R.string.has_down_task),
                        getString(R.string.confirm), getString(R.string.cancel), getString(R.string.back_to_homepage), new DialogInterface.OnClickListener() {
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
                                //回到主界面
                                if (TextUtils.isEmpty(webShow.getUrl()) || !webShow.getUrl().equals(host)) {
                                    // Reloads only when the current URL is empty or not exactly
                                    // equal to host, so the same page with a different query
                                    // counts as elsewhere.
                                    Map<String, String> extraHeaders = new HashMap<>();//添加referer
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pairs window flags with orientation: landscape, entered for video, hides the status bar,
        // and portrait clears that and forces the normal window.
        int rotation = newConfig.orientation;
        switch (rotation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // voice_log_open reopens VoiceLongActivity where the floating window sits: its y, and
        // whether its x lies in the left half. With a 1080 px wide screen, x 300 is below 540, so
        // true is passed. finish_fwo closes this screen; it is a different message from the
        // finish_fw that doMoreClick posts.
        switch (messageEvent.getMessage()) {
            case "voice_log_open":
                //返回跳转回去原位
                VoiceLongActivity.start(this, FloatWindow.get("voice_tag").getY(), FloatWindow.get("voice_tag").getX() < (DensityUtil.getScreenWidth() / 2));
                break;
            case "finish_fwo":
                finish();
                break;
        }
    }

    private void fullScreen() {
        // Any orientation other than portrait counts as landscape here and switches back to
        // portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //切换成横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.i("ToVmp", "横屏");
        } else {
            //切换成竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i("ToVmp", "竖屏");
        }
    }


    private void downloadUrl(String url) {
        // A BROWSABLE ACTION_VIEW intent lets an outside app such as a browser open the URL. If no
        // app can take it, the exception is only printed and the user sees nothing. Both downloads
        // and the open-in-browser menu item use this path.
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


    private void initPop() {
        // The six menu items are matched back to actions by their display text in doMoreClick, so
        // each label must stay unique and equal to the string resource tested there.
        popupWindows = new PopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.pop_web_more_recyclerview);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        List<ShareMoreEntity> shares = new ArrayList<>();
        shares.add(new ShareMoreEntity(R.drawable.website_homepage, getString(R.string.web_homepage)));
        shares.add(new ShareMoreEntity(R.drawable.web_refresh, getString(R.string.refresh)));
        shares.add(new ShareMoreEntity(R.drawable.copy_website, getString(R.string.copy_website)));
        shares.add(new ShareMoreEntity(R.drawable.share_back, getString(R.string.share)));
        shares.add(new ShareMoreEntity(R.drawable.open_in_out, getString(R.string.open_in_web)));
        shares.add(new ShareMoreEntity(R.drawable.website_back, getString(R.string.run_in_back)));
        recyclerView.setAdapter(new CommonRecyclerAdapter<ShareMoreEntity>(FunctionOtherWebActivity.this, shares, R.layout.item_share_more) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, final ShareMoreEntity item, final int position) {
                holder.setImageResourse(R.id.img_icon, item.getIconId());
                holder.setText(R.id.tv_name, item.getName());
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes before the action runs, so dialogs opened by the action
                        // are not stacked under it.
                        popupWindows.dismiss();
                        doMoreClick(item.getName());
                    }
                });
            }
        });
        // Auto-measure lets the RecyclerView size itself to its six items inside the popup.
        MyLayoutManager manager = new MyLayoutManager();
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
    }

    private void doMoreClick(String name) {
        // Appends a time parameter, joined with & when the URL already has a query and with ?
        // otherwise. For example, a?x=1 becomes a?x=1&time=T and a becomes a?time=T. Only the copy
        // and open-in-browser actions use this string.
        String websiteUrl = webShow.getUrl() + (webShow.getUrl() != null && webShow.getUrl().contains("?") ? "&" : "?") + "time=" + DateStampUtils.formatUnixTime0(System.currentTimeMillis());
        // Same rule as the download dialog's third button: reload host only when not already
        // exactly on it.
        if (name.equals(getString(R.string.web_homepage))) {//应用官网
            if (TextUtils.isEmpty(webShow.getUrl()) || !webShow.getUrl().equals(host)) {
                Map<String, String> extraHeaders = new HashMap<>();//添加referer
                extraHeaders.put("Referer", host);
                webShow.loadUrl(host, extraHeaders);
            }
        }
        if (name.equals(getString(R.string.refresh))) {//刷新页面
            webShow.reload();
        }
        if (name.equals(getString(R.string.copy_website))) {//复制链接
            try {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(websiteUrl);
                showTipsId(R.string.copy_success);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The dialog's own copy entry is hidden, and the chosen index goes to doShare.
        if (name.equals(getString(R.string.share))) {//分享页面
            ShareBottomDialog shareBottomDialog = new ShareBottomDialog(mContext, new ShareBottomDialog.OnShareClick() {
                @Override
                public void share(int i) {
                    doShare(i);
                }
            });
            shareBottomDialog.getShare_copy().setVisibility(View.GONE);
            shareBottomDialog.show();
        }
        if (name.equals(getString(R.string.open_in_web))) {//在浏览器中打开
            try {
                downloadUrl(websiteUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (name.equals(getString(R.string.run_in_back))) {//后台运行
            // ZBCache holds the function parked in the floating window, if any; the same id just
            // sends the task to the background so its page keeps its state.
            if (ZBCache.getRecommendDto() != null) {
                if (ZBCache.getRecommendDto().getId() != recommendDto.getId()) {
                    DialogHelper.showEasyDialog(this, "当前已经有应用在后台运行,是否将其替换?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reuses the existing floating window: it shows the icon when this
                            // function has one, otherwise its name. ZBCache is then repointed,
                            // finish_fw is posted and the task goes to the background.
                            ImageView imageView = FloatWindow.get().getView().findViewById(R.id.float_icon);
                            TextView floatName = FloatWindow.get().getView().findViewById(R.id.float_name);
                            if (!TextUtils.isEmpty(recommendDto.getIcon())) {
                                imageView.setVisibility(View.VISIBLE);
                                floatName.setVisibility(View.GONE);
                                GlideHelper.showCircleImg(recommendDto.getIcon(), imageView);
                            } else {
                                imageView.setVisibility(View.GONE);
                                floatName.setVisibility(View.VISIBLE);
                                floatName.setText(recommendDto.getName());
                            }
                            ZBCache.setRecommendDto(recommendDto);
                            ZBCache.setNowWebType(2);
                            EventBus.getDefault().post(new MessageEvent("finish_fw"));
                            moveTaskToBack(true);
                        }
                    });
                } else {
                    moveTaskToBack(true);
                }
            } else {
                //添加悬浮窗
                View floatView = LayoutInflater.from(ZBCache.getContext()).inflate(R.layout.float_button, null);
                // No function is parked yet, so a new 54 dp floating button with this function's
                // icon is built.
                ImageView imageView = floatView.findViewById(R.id.float_icon);
                GlideHelper.showCircleImg(recommendDto.getIcon(), imageView);
                // Placed flush with the right edge and 100 dp above the bottom. On a 1080 px wide
                // screen at density 3, 54 dp is 162 px, so x is 918.
                FloatWindow.with(getApplicationContext())
                        .setView(floatView)
                        .setWidth(DensityUtil.dip2px(54f))
                        .setHeight(DensityUtil.dip2px(54f))
                        .setDesktopShow(true)
                        .setFilter(false, FunctionOtherWebActivity.class, FunctionWebActivity.class)
                        .setX(DensityUtil.getScreenWidth() - DensityUtil.dip2px(54f))
                        .setY(DensityUtil.getScreenHeight() - DensityUtil.dip2px(100f))
                        .build();
                ZBCache.setRecommendDto(recommendDto);
                // Type 2 is the value web_close checks before destroying the floating window and
                // clearing the cache.
                ZBCache.setNowWebType(2);
                moveTaskToBack(true);

            }

        }

    }

    //分享平台
    Platform share;

    /**
     * Index 0 is WeChat, 1 is Moments, 2 is QQ, 3 copies the link and 4 opens the system share
     * sheet. For each index, the app id, current page URL and icon are serialized to JSON. That
     * JSON is Base64-encoded and sent as the msg parameter of the apps_discover page on the app's
     * own host, together with a time stamp.
     */
    private void doShare(int i) {
        share = null;//重置平台值
        switch (i) {
            case 0:
                // Without WeChat installed, a toast is shown and the method returns before any
                // share parameters are built.
                if (!JudgeUtils.isWeixinAvilible(getBaseContext())) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                }
                share = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case 1:
                if (!JudgeUtils.isWeixinAvilible(getBaseContext())) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                }
                share = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case 2:
                /**
                 *检测是否有QQ客户端
                 * */
                JudgeUtils.isQQClientAvailable(getBaseContext(), new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            share = ShareSDK.getPlatform(QQ.NAME);
                        } else {
                            ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_qq_notice));
                        }
                    }
                });
                break;
            default:
                break;
        }

        Platform.ShareParams shareParams = new Platform.ShareParams();
        //文本分享伪装成http后的连接参数
        WebShareAppEntity appEntity = new WebShareAppEntity();
        appEntity.setF(BaseApi.appId);
        appEntity.setL(webShow.getUrl());
        appEntity.setI(recommendDto.getIcon());
        String params = Base64.encodeToString(gson.toJson(appEntity).getBytes(), Base64.DEFAULT);
        String url = AppConstants.appBaseHost + "/apps_discover.html?msg=" + params + "&time=" + DateStampUtils.formatUnixTime0(System.currentTimeMillis());
        // WeChat targets get a webpage share carrying the link in setUrl, while QQ takes the same
        // link through setTitleUrl.
        if (i < 2) {
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
        }
        shareParams.setTitle(webShow.getTitle());
        shareParams.setText("");
        shareParams.setImageUrl(recommendDto.getIcon());
        if (i < 2) {//微信和朋友圈
            shareParams.setUrl(url);
            share.share(shareParams);
        } else if (i == 2) {//QQ好友分享
            shareParams.setTitleUrl(url);
            if (share != null) {
                share.share(shareParams);
            }
        } else if (i == 3) {//复制链接
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(url);
            ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.copy_link_success));
        } else if (i == 4) {//更多方式
            // Index 4 offers the link as plain text through the system chooser, titled with the
            // function's name.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(shareIntent, recommendDto.getName()));
        }

    }

    private void initSet() {
        WebSettings webSettings = webShow.getSettings();
        // JavaScript must be on for the injected link-rewriting script and for the
        // InHimBibleOpenService bridge.
        webSettings.setJavaScriptEnabled(true);//支持JS交互
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        // File access stays allowed, but scripts from file URLs may read neither other files nor
        // other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);//设置是否允许通过 file url 加载的 Javascript 读取其他的本地文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);//设置是否允许通过 file url 加载的 Javascript 可以访问其他的源,包括其他的文件和 http,https 等其他的源
        webSettings.setSupportZoom(true);// 支持缩放
        //WEBVIEW 缓存方面
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);//设置是否支持缩放
        webSettings.setUseWideViewPort(true);//图片自适应
        webSettings.setDisplayZoomControls(false);//屏幕下面隐藏放大缩小
        webSettings.setSupportMultipleWindows(true);// 多窗口
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setLoadWithOverviewMode(true);//设置可以自适应屏幕,放大屏幕
        webSettings.setDomStorageEnabled(true); //开启DOM
        webSettings.setGeolocationEnabled(true); //是否使用定位
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);

        // Offscreen pre-rastering exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webSettings.setOffscreenPreRaster(true);
        }
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Appends a fixed marker and the version code to the stock user agent, plus a night-mode
        // token when dark mode is on, so pages can detect the app and its theme.
        String userAgent = webSettings.getUserAgentString();    //得到手机原来的User-Agent
        webSettings.setUserAgentString(userAgent + "app.example" + " version/" + getPackageInfo().versionCode + (PersonPre.getDark() ? " zny.nightmode" : "")); //得到新的User-Agent
        webShow.setDrawingCacheEnabled(true);  //开启绘图缓存
        webShow.setScrollbarFadingEnabled(true); //设置会自动淡出滚动条
        // Page scripts reach MJavascriptInterface's annotated methods through the global name
        // InHimBibleOpenService.
        webShow.addJavascriptInterface(new MJavascriptInterface(this), "InHimBibleOpenService");
    }

    @Event(value = {R.id.activity_back, R.id.all_help, R.id.web_more,R.id.reload_error, R.id.web_close})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // Before stepping back, the previous history entry is saved as the resume point,
                // so reopening lands where the user went back to. canGoBack guarantees that entry
                // exists.
                if (webShow.canGoBack()) {
                    WebBackForwardList webBackForwardList = webShow.copyBackForwardList();
                    if (webBackForwardList != null && webBackForwardList.getSize() != 0) {
                        if (webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1) != null) {
                            String url = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();
                            PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                        }
                    }
                    webShow.goBack();
                } else {
                    // At the first page, a function parked in the floating window only moves to
                    // the background so it stays alive; any other function is closed.
                    if (ZBCache.getRecommendDto() != null) {
                        if (ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
                            moveTaskToBack(true);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.web_close:
                // While a floating window is active, closing destroys it and clears the cached
                // function, whichever function it held.
                if(ZBCache.getNowWebType() == 2){
                    FloatWindow.destroy();
                    ZBCache.setNowWebType(0);
                    ZBCache.setRecommendDto(null);
                }
                finish();
                break;
            case R.id.web_more:
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.reload_error:
                // reload_error retries the current page, and onPageStarted makes the WebView
                // visible again.
                webShow.reload();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same flow as the back button, except that leaving falls through to the default back
        // behaviour instead of calling finish.
        if (webShow.canGoBack()) {
            WebBackForwardList webBackForwardList = webShow.copyBackForwardList();
            if (webBackForwardList != null && webBackForwardList.getSize() != 0) {
                if (webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1) != null) {
                    String url = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();
                    PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                }
            }
            webShow.goBack();
        } else {
            if (ZBCache.getRecommendDto() != null) {
                if (ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
                    moveTaskToBack(true);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 防止内存泄漏
        if (webShow != null) {
            // Child views, cache and history are cleared before destroy. The field is then nulled,
            // so a late bridge call sees webShow == null and answers null.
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
        // Balances the register in initWidget; otherwise EventBus would keep delivering messages
        // to a dead activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 102 returns a login_result string that goes straight to the waiting bridge call;
        // no data yields a 203 cancel response instead.
        if (requestCode == 102) {
            if (data != null) {
                handler.setResult(data.getStringExtra("login_result"));
            } else {
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(203);
                baseResponse.setMsg("用户已取消");
                handler.setResult(gson.toJson(baseResponse));
            }
        }
        // Request 1036 is the login started by checkRequest. On success, the returned id and token
        // fetch user info with the saved authPhone; with no data, the page gets the same 203
        // cancel response.
        if (requestCode == 1036) {
            if (data != null) {
                getData(data.getStringExtra("BIBLE_VIPlogin_user_id"), data.getStringExtra("BIBLE_VIPlogin_user_token"), authPhone);
            } else {
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(203);
                baseResponse.setMsg("用户已取消");
                handler.setResult(gson.toJson(baseResponse));
            }
        }
        // File chooser result: a single picked URI is wrapped in a one-element array and no URI
        // becomes null. The callback is cleared either way, so the next chooser starts fresh.
        if (requestCode == 188) {
            if (data != null) {
                Uri uriImg = data.getData();
                Intent intent = new Intent().setData(uriImg);
                mUploadMsgs.onReceiveValue(uriImg != null ? new Uri[]{uriImg} : null);
                mUploadMsgs = null;
            } else {
                mUploadMsgs.onReceiveValue(null);
                mUploadMsgs = null;
            }

        }
    }


    private class MJavascriptInterface {

        private Context context;

        public MJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String openCheckVersion() {
            //当前app的版本检测 InHimBible/版本号/版本名
            String verBuild = String.valueOf(getPackageInfo().versionCode);
            String verName = getPackageInfo().versionName;
            return "InHimBible/" + verBuild + "/" + verName;
        }

        @JavascriptInterface
        public String getUserInfos(final String openId, final String token, final int mode, final int phone, final int login) {
            // Each call stores a fresh WaitingHandler in the shared field. Whatever completes
            // later, a callback or onActivityResult, sets its result on the instance the field
            // holds at that moment.
            handler = new WaitingHandler();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a page of the function's own site gets the user's details.
                    if (webShow != null && TextUtils.equals(Uri.parse(host).getHost(), Uri.parse(String.valueOf(webShow.getUrl())).getHost())) {
                        // Hosts are compared exactly, so a page on a subdomain of the function's
                        // host is refused and the call returns null at once.
                        checkRequest(openId, token, mode, phone, login);
                    } else {
                        handler.setResult(null);
                    }
                }
            });
            String results = null;
            try {
                // Blocks this bridge thread until setResult is called; an interrupt returns null
                // to the page.
                results = handler.getResult();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return results;
        }

        public void setContext(Context context, Object adsList) {
            this.context = context;
        }


    }


    //请求开放服务的用户信息
    private void getData(String user_id, String token, final int auth_phone) {

        // Asks for the user's open-service details with the id, token and phone level. Only
        // onResultError writes to the waiting handler, and it passes the message text through
        // unchanged.
        UserHttpHelper.getInstace(this).openServiceUserInfos(user_id, token, auth_phone, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {
            @Override
            public void onStarted() {
                //重写开始方法，不显示默认的弹出框
                setShowProgress(false);
                // The flag is set before super.onStarted so the default progress dialog is already
                // off when super runs.
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object requestTag, final ServiceCheckResponse responseData) {

            }

            @Override
            public void onResultError(String message) {

                handler.setResult(message);
            }

            @Override
            public void onResultFail(Object requestTag, ServiceCheckResponse responseData) {

            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {


            }
        });
    }

    //检查用户请求服务
    private void checkRequest(final String user_id, final String token, final int mode, final int phone, final int login) {

        UserHttpHelper.getInstace(this).checkService(user_id, token, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {
            @Override
            public void onStarted() {
                //重写开始方法，不显示默认的弹出框
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object requestTag, final ServiceCheckResponse responseData) {
                // The response data is re-serialized and parsed as ServiceCheckDto, so any parse
                // error reaches the catch and becomes a 202 response.
                String aes = gson.toJson(responseData.getData());
                try {
                    ServiceCheckDto serviceCheckDto = gson.fromJson(aes, ServiceCheckDto.class);
                    // Grants the lower of the requested and allowed phone levels: a page asking
                    // for 3 against a service limit of 2 gets 2.
                    authPhone = Math.min(phone, serviceCheckDto.getAuthPhone());
                    // Mode 1 on both sides goes through the app's own login: a logged-in user's
                    // details are fetched at once. A logged-out user is sent to login when login
                    // is 0; any other login value gets a 202 not-logged-in response.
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
                        // Any other mode combination is handed to JumpActivity with the page's
                        // original arguments.
                        JumpActivity.start(FunctionOtherWebActivity.this, true, user_id, token, mode, phone, login);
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
            public void onResultFail(Object requestTag, ServiceCheckResponse responseData) {
                // A failed check returns the request tag, cast to a string, to the page.
                handler.setResult((String) requestTag);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // Transport errors become a 202 response carrying the exception message, so the
                // blocked bridge call still returns.
                super.onError(e, isOnCallback);
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(202);
                baseResponse.setMsg(e.getMessage());
                handler.setResult(gson.toJson(baseResponse));
            }
        });
    }

    //经文解密并转换文本
    private String getAESText(String orgBibleId, String text) {
        //加密版本先解密
        if (bibleReadDao.isNc(orgBibleId)) {
            // Only versions that isNc marks are decrypted first; both branches then apply the same
            // changeGodText step.
            String str = AESCBC128Util.decode(text);
            return TextChangeUtils.changeGodText(str);
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }


    /**
     * ListView adapter that shows verses of one bible version, decrypting each verse through
     * getAESText when that version needs it.
     */
    private class DialogVerseAdapter extends BaseListAdapter<VersesDto> {

        private LayoutInflater inflater;
        private String bibleId;

        public DialogVerseAdapter(String bibleId) {
            inflater = LayoutInflater.from(FunctionOtherWebActivity.this);
            this.bibleId = bibleId;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and tags a holder only for a new row; recycled rows reuse the holder stored
            // in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row reads as the verse number, two tabs, then the decoded text, for example
            // verse 16 shows 16 followed by its text.
            String text = String.format("%s\t\t%s", String.valueOf(mDataList.get(position).getId()), getAESText(bibleId, mDataList.get(position).getContent()));
            holder.verseText.setText(text);
            return convertView;
        }

        /**
         * xUtils injection binds verseText from the inflated row in the constructor.
         */
        private class ViewHolder {
            @ViewInject(value = R.id.verse_text)
            TextView verseText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

}
