package com.calmenia.biblevip.home.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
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
import com.calmenia.biblevip.utils.PermissionUtil;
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

/**
 * Views are injected from the layout by annotation. initWidget still looks up the WebView, title
 * and progress bar by id, and the refresh action looks up the WebView again if it was null.
 */
@ContentView(R.layout.activity_public_web)
public class FunctionWebActivity extends BaseBibleActivity {
    @ViewInject(R.id.activity_back)
    ImageView activityBack ;
    @ViewInject(R.id.top_title)
    TextView topTitle ;
    @ViewInject(R.id.web_show)
    WebView webShow ;

    @ViewInject(R.id.all_back)
    FrameLayout allBack ;
    @ViewInject(R.id.web_more_container)
    LinearLayout webMoreContainer ;
    @ViewInject(R.id.web_progress)
    ProgressBar webProgress;
    @ViewInject(R.id.web_close)
    ImageView webClose ;
    @ViewInject(R.id.web_more)
    ImageView webMore ;
    @ViewInject(R.id.video_container)
    FrameLayout videoContainer ;
    /**
     * Helper that handles the v2 open-bible links whose verse data arrives as a JSON list.
     */
    PublicWebTools publicWebTools ;
    /**
     * The function being shown. Its id is the key for the saved resume URL, and the back, close
     * and run-in-back handlers compare it with the function held in ZBCache.
     */
    private RecommendDto recommendDto ;
    /**
     * URL that is actually loaded: the saved resume URL when one exists, otherwise the function's
     * link. Refresh and the focus retry reload it.
     */
    private String webSite ;
    private PopupWindows popupWindows ;
    /**
     * Intent extra key under which start() stores the RecommendDto and initWidget/onNewIntent read
     * it back.
     */
    private static String webExtra = "extraWebSite";
    /**
     * The function's original link, used as the homepage target and as the host that the
     * JavaScript user-info call is checked against.
     */
    private String host = "" ;
    /**
     * Phone permission level, the smaller of what the page asked for and what the server allows.
     * It is kept in a field so the login result (request 1036) can reuse it.
     */
    private int authPhone ;
    /**
     * Bible version used by the open-bible dialog. Each link sets it, and the dialog's copy
     * callback reads it later.
     */
    private String copyBibleId ;
    private BibleReadDao bibleReadDao ;

    /**
     * Becomes false when the WebView could not be found during initWidget. onWindowFocusChanged
     * and the refresh menu item then retry the setup and set it back to true.
     */
    private boolean isWebOn = true ;
    /**
     * Sharing platform picked by doShare. It is reset to null at the start of every call.
     */
    Platform share = null;
    private String TAG = FunctionWebActivity.this.toString();

    /**
     * Puts the DTO into the intent as a Serializable, so RecommendDto must stay serializable for
     * this to work.
     */
    public static void start(Context context,RecommendDto webDto){
        Intent intent = new Intent(context ,FunctionWebActivity.class);
        intent.putExtra(webExtra, webDto) ;
        context.startActivity(intent);
    }

    /**
     * Setup order matters: the DTO must be read before anything uses its id or links. EventBus
     * registration comes before the null check, so an activity that finishes at once is still
     * registered, and onDestroy unregisters it.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        publicWebTools = new PublicWebTools(this) ;
        webShow = findViewById(R.id.web_show) ;
        topTitle = findViewById(R.id.top_title) ;
        webProgress = findViewById(R.id.web_progress);
        setSwipeBackEnable(false);
        bibleReadDao = new BibleReadDao();
        if(PersonPre.getDark()){
            webClose.setImageResource(R.drawable.web_close_dark);
            webMore.setImageResource(R.drawable.web_more_dark);
            activityBack.setImageResource(R.drawable.public_dark);
            allBack.setBackgroundResource(R.drawable.common_bg_dark);
            topTitle.setTextColor(ContextCompat.getColor(this ,R.color.main_text_dark));
            webMoreContainer.setBackgroundResource(R.drawable.web_container_dark);
        }
        videoContainer =findViewById(R.id.video_container);
        gson = new Gson() ;
        recommendDto = (RecommendDto) getIntent().getSerializableExtra(webExtra);

        EventBus.getDefault().register(this);
        if(recommendDto==null){
            finish();
            return;
        }
        View view = LayoutInflater.from(FunctionWebActivity.this).inflate(R.layout.float_button,null);
        ImageView floatIcon = view.findViewById(R.id.float_icon) ;
        GlideHelper.showCircleImg(recommendDto.getIcon(),floatIcon);
        webSite = recommendDto.getLinks() ;
        host = recommendDto.getLinks() ;
        // A saved resume URL for this function id overrides its link. For example, id 42 looks up
        // key "42", and if a page was saved there, that page is loaded instead of the start link.
        if(!TextUtils.isEmpty(PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId())))){
            webSite = PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId())) ;
        }

        // Without a WebView the settings, clients and menu cannot be built, so this only sets the
        // flag and leaves the work to the retry paths.
        if(this.webShow ==null){
            isWebOn = false ;
        }else{
            initSet();
            webSet();
            initPop() ;
            // Newlines are stripped from the URL before loading. The Referer header is set to the
            // URL being loaded.
            webSite = webSite.replaceAll("\n","") ;
            Map<String,String> extraHeaders = new HashMap<>() ;
            extraHeaders.put("Referer", webSite) ;
            webShow.loadUrl(webSite,extraHeaders);
            Log.d("test" ,webShow.getUrl());
        }

    }

    /**
     * Only a DTO with a different id replaces the current one and reloads. The same function, or a
     * missing extra, keeps the page as it is. Note that a new DTO resets host too, so homepage and
     * the user-info check follow the new function.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        RecommendDto recommendDto1 = (RecommendDto) intent.getSerializableExtra(webExtra);
        if(recommendDto1!=null&&recommendDto1.getId()!=recommendDto.getId()){
            recommendDto = recommendDto1 ;
            webSite = recommendDto1.getLinks() ;
            host = recommendDto1.getLinks() ;

            View view = LayoutInflater.from(FunctionWebActivity.this).inflate(R.layout.float_button,null);
            ImageView floatIcon = view.findViewById(R.id.float_icon) ;
            GlideHelper.showCircleImg(recommendDto.getIcon(),floatIcon);
            if(!TextUtils.isEmpty(PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId())))){
                webSite = PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId())) ;
            }
            Map<String,String> extraHeaders = new HashMap<>() ;
            extraHeaders.put("Referer", webSite) ;
            webShow.loadUrl(webSite,extraHeaders);
        }

    }

    /**
     * Retry path for a WebView that was missing in initWidget. Each focus change tries again until
     * the view exists, then runs the same setup and load as initWidget.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!isWebOn){
            if(this.webShow ==null){
                showTipsText("网页控件加载失败，请刷新");
                return ;
            }else{
                initSet();
                webSet();
                initPop() ;

                Map<String,String> extraHeaders = new HashMap<>() ;
                extraHeaders.put("Referer", webSite) ;
                webShow.loadUrl(webSite,extraHeaders);
                isWebOn = true ;
            }
        }
    }

    /**
     * Returns verses only when book and chapter are digit strings, and otherwise an empty list. An
     * empty verse spec loads the whole chapter. A non-empty one is normalized by resetVerseText
     * first and gives an empty list if nothing is left. Example: book "1", chapter "3", v ""
     * queries chapter 3 of book 1.
     */
    private List<VersesDto> initVerse(String bibleId ,String book, String chapter,String v) {
        List<VersesDto> list = new ArrayList<>();
        if(TextUtils.isDigitsOnly(book)&&TextUtils.isDigitsOnly(chapter)){
            if(TextUtils.isEmpty(v)){
                list = bibleReadDao.getVerse(bibleId ,Integer.parseInt(book),Integer.parseInt(chapter)) ;
            }
            else{
                if(TextChangeUtils.resetVerseText(v).isEmpty()){
                    return list ;
                }
                list = bibleReadDao.getNoteVerseData(bibleId , book,chapter,TextChangeUtils.resetVerseText(v));
            }
        }

        return list;
    }
    /**
     * Installs the page client (navigation, links), the chrome client (title, progress, file
     * chooser, fullscreen video) and the download listener. It does nothing when the WebView is
     * null.
     */
    private void webSet(){
        if(this.webShow==null){
            return;
        }
        this.webShow.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webShow.setVisibility(View.VISIBLE);
            }

            // Each finished page is saved as the resume URL. The injected script then rewrites
            // links with target _blank: a link to page P gets href "newtab:P" and target _self, so
            // clicking it reaches shouldOverrideUrlLoading, which strips the prefix and opens P in
            // this WebView.
            @Override
            public void onPageFinished(WebView view, String url) {
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()),url);
                view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.href = 'newtab:'+link.href;link.setAttribute('target','_self');}}}");
            }

            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                DialogHelper.showEasyDialog(FunctionWebActivity.this, "SSL错误，是否继续", "继续", getString(R.string.cancel), new DialogInterface.OnClickListener() {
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

            // Every branch returns true, so the WebView never follows a link by itself. Bible
            // links open native dialogs, and all other URLs are reloaded here with a Referer
            // header equal to the target.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "shouldOverrideUrlLoading: "+url );
                    // v2 links carry their verses as a JSON array in the "bs" parameter. A
                    // missing, unparsable or empty list consumes the link without doing anything.
                    if(url.startsWith("bible://v2/openBible")){//主内圣经链接回调
                        Map<String,String> data = UrlParse.getUrlParams(url);
                        String json = data.get("bs") ;
                        List<WebJsonEntity> jsonEntities = Tools.getJson2ArrayList(json ,new TypeToken<List<WebJsonEntity>>() {}.getType());
                        if(jsonEntities==null||jsonEntities.isEmpty()){
                            return true ;
                        }
                        publicWebTools.doOpenBibleV2(jsonEntities);

                        return true;
                    }else if(url.contains("bible://openBible")){

                        Map<String,String> data = UrlParse.getUrlParams(url);

                        copyBibleId = PersonPre.getReadingBibleId() ;
                        // The requested version replaces the reading version only when initDbNo
                        // accepts it. Otherwise the user's current reading version is used.
                        if(data.containsKey("t")&&bibleReadDao.initDbNo(data.get("t"))){
                            copyBibleId = data.get("t") ;
                        }
                        // Book and chapter are required. Without them, or when no verses are
                        // found, the link is consumed with nothing shown.
                        if(!data.containsKey("b")||!data.containsKey("c")){
                            Log.e(TAG, "shouldOverrideUrlLoading: 121" );
                            return true ;
                        }
                        List<VersesDto> versesDtoList = initVerse(copyBibleId , data.get("b") ,data.get("c") ,data.get("v"));
                        if(versesDtoList.isEmpty()){
                            Log.e(TAG, "shouldOverrideUrlLoading: 122" );
                            return true ;
                        }
                        Log.e(TAG, "shouldOverrideUrlLoading: 123" );
                        // The dialog's "show all" opens the full chapter for b and c. Copy builds
                        // text for the verses the user selected.
                        Alert_Dialog_WebBible bibleDialog = new Alert_Dialog_WebBible(mContext , new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onShowAll() {
                                BibleAllActivity.start(mContext ,data.get("b") ,data.get("c"));
                            }

                            @Override
                            public void onCopy(ArrayList<VersesDto> selData) {
                                ClipboardManager clipboard = (ClipboardManager)
                                        getSystemService(Context.CLIPBOARD_SERVICE);
                                List<String> sels = new ArrayList<>();
                                List<Integer> verseNos = new ArrayList<>();
                                for (VersesDto versesDto : selData) {
                                    // Each selected verse becomes a quoted key. Example: book 1,
                                    // chapter 3, verse id 16 gives 'verse_1_3_16'.
                                    sels.add("'verse_"+data.get("b")+"_"+ data.get("c")+"_"+versesDto.getId()+"'");
                                    verseNos.add(versesDto.getId());
                                }
                                List verses = bibleReadDao.getAllData(copyBibleId ,sels) ;
                                // Both lists are put in natural order so the rendered text and the
                                // verse number list line up even if the selection was made out of
                                // order.
                                Collections.sort(verses);
                                Collections.sort(verseNos);
                                ScriptureCopyTemplate template = null ;
                                // A saved copy template that fails to parse leaves the template
                                // null, and renderByMore receives null.
                                try {
                                    template = gson.fromJson(PersonPre.getCopySaveTemp(),ScriptureCopyTemplate.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                clipboard.setText(ScriptureCopyUtil.renderByMore(verses ,
                                        verseNos ,
                                        bibleReadDao.getBibleAllName(copyBibleId),
                                        bibleReadDao.getBibleName(copyBibleId),template));
                                showTipsId(R.string.copy_success);
                            }
                        } );
                        // Dialog title: book name, chapter and, if present, the verse spec. For
                        // example, chapter "3" with v "16" gives "<book> 3:16", and with no v
                        // gives "<book> 3".
                        String title ;
                        if(data.containsKey("v")){
                            title = String.format("%s %s:%s",
                                    bibleReadDao.getBookName(copyBibleId, data.get("b")),
                                    data.get("c") ,
                                    data.get("v")) ;
                        }else{
                            title = String.format("%s %s",
                                    bibleReadDao.getBookName(copyBibleId, data.get("b")),
                                    data.get("c")) ;
                        }

                        bibleDialog.setV1Data(title,versesDtoList);
                        bibleDialog.show();
                        return true ;
                    }

                // Ordinary navigations are saved as the resume URL before loading, so a later
                // restart resumes here.
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()),url);
                if(url.startsWith("newtab:")){
                    String outUrl = url.replace("newtab:","");
                    Map<String,String> extraHeaders = new HashMap<>() ;
                    extraHeaders.put("Referer", outUrl) ;
                    FunctionWebActivity.this.webShow.loadUrl(outUrl,extraHeaders);
                }else{
                    Map<String,String> extraHeaders = new HashMap<>() ;
                    extraHeaders.put("Referer", url) ;
                    webShow.loadUrl(url,extraHeaders);
                }

                return true;
            }

        });


        // The chrome client drives the title bar, the progress bar, file uploads and fullscreen
        // video.
        this.webShow.setWebChromeClient(new WebChromeClient() {

            // An empty page title falls back to the app's help string.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(!TextUtils.isEmpty(title)){
                        topTitle.setText(title);
                }else{
                    topTitle.setText(getString(R.string.use_help));
                }

            }

            // The bar is hidden at 100 and shown again the next time progress drops below 100.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    webProgress.setVisibility(View.GONE);

                }else {
                    if (View.GONE == webProgress.getVisibility()) {
                        webProgress.setVisibility(View.VISIBLE);
                    }
                    webProgress.setProgress(progress);
                }
            }

            // A callback left pending from an earlier chooser is answered with null before the new
            // one is stored. The chosen file comes back in onActivityResult under request 188.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if(mUploadMsgs != null){
                    mUploadMsgs.onReceiveValue(null);
                }
                mUploadMsgs = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                startActivityForResult(intent,188) ;

                return true;
            }

            // Fullscreen video: fullScreen() flips the orientation, the WebView is hidden, and the
            // player view is placed in videoContainer. onConfigurationChanged then sets the window
            // fullscreen flags for the new orientation.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) { //显示横屏全屏播放webView
                fullScreen();
                webShow.setVisibility(View.GONE);

                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);
                super.onShowCustomView(view, callback);

            }

            // Leaving fullscreen reverses the steps: it flips the orientation again, shows the
            // WebView and empties the container.
            @Override
            public void onHideCustomView() {     //当播放视频退出到竖屏显示
                fullScreen();
                webShow.setVisibility(View.VISIBLE);

                videoContainer.setVisibility(View.GONE);

                videoContainer.removeAllViews();

                super.onHideCustomView();

            }
        });

        // A download offers three choices: confirm hands the URL to downloadUrl, cancel closes the
        // dialog, and the third loads the function's homepage unless the WebView is already on it.
        this.webShow.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DialogHelper.showMoreDialog(FunctionWebActivity.this ,
                        getString(R.string.has_down_task),
                        getString(R.string.confirm),
                        getString(R.string.cancel) ,
                        getString(R.string.back_to_homepage) ,
                        new DialogInterface.OnClickListener() {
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
                        if(TextUtils.isEmpty(webShow.getUrl())||!webShow.getUrl().equals(host)){
                            Map<String,String> extraHeaders = new HashMap<>() ;
                            extraHeaders.put("Referer", host) ;
                            webShow.loadUrl(host,extraHeaders);
                        }
                        dialog.dismiss();
                    }
                });

            }
        });
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause: 1" );
        super.onPause();
    }

    /**
     * EventBus delivers these on the main thread. "voice_log_open" opens the voice screen at the
     * floating window's height and passes whether the window sits on the left half. For example, x
     * 200 on a 1080-pixel-wide screen is under 540, so it passes true. "finish_fw" closes this
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent){
        String msg = messageEvent.getMessage();
        switch (msg){
            case "voice_log_open" :
                VoiceLongActivity.start(this ,
                        FloatWindow.get("voice_tag").getY() ,
                        FloatWindow.get("voice_tag").getX() < DensityUtil.getScreenWidth() / 2 );
                break ;
            case "finish_fw" :
                finish();
                break ;
            default:break ;
        }
    }
    /**
     * Keeps the window fullscreen flags in step with orientation: fullscreen in landscape, not
     * fullscreen in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:break;
        }
    }

    /**
     * Toggles the orientation: portrait asks for landscape, and anything else asks for portrait.
     */
    private void fullScreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Only URLs that contain "https" anywhere are handed to an external viewer. Others show an
     * error tip. If no app can open the URL, the exception is caught and nothing is shown.
     */
    private void downloadUrl(String url){
        if(url.contains("https")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            showTipsId(R.string.request_wrong);
        }
    }

    /**
     * Builds the bottom "more" menu. Items are matched in doMoreClick by their display name, so a
     * renamed string must match in both places. "Run in background" is added only above Android M.
     */
    private void initPop(){
        popupWindows = new PopupWindows(this) ;
        View popWebMore = popupWindows.initPopupWindow(R.layout.pop_web_more_recyclerview);
        RecyclerView view = popWebMore.findViewById(R.id.recycler_view) ;
        List<ShareMoreEntity> data = new ArrayList<>() ;
        data.add(new ShareMoreEntity(R.drawable.website_homepage,getString(R.string.web_homepage)));
        data.add(new ShareMoreEntity(R.drawable.web_refresh,getString(R.string.refresh)));
        data.add(new ShareMoreEntity(R.drawable.copy_website,getString(R.string.copy_website)));
        data.add(new ShareMoreEntity(R.drawable.share_back,getString(R.string.share)));
        data.add(new ShareMoreEntity(R.drawable.open_in_out,getString(R.string.open_in_web)));
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            data.add(new ShareMoreEntity(R.drawable.website_back,getString(R.string.run_in_back)));
        }

        CommonRecyclerAdapter<ShareMoreEntity> appGroupAdapter = new CommonRecyclerAdapter<ShareMoreEntity>(FunctionWebActivity.this ,data ,R.layout.item_share_more) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, ShareMoreEntity shareMoreEntity, int i) {
                holder.setImageResourse(R.id.img_icon ,shareMoreEntity.getIconId());
                holder.setText(R.id.tv_name ,shareMoreEntity.getName());
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindows.dismiss();
                        doMoreClick(shareMoreEntity.getName());
                    }
                });

            }
        } ;

        MyLayoutManager layoutManager = new MyLayoutManager() ;
        layoutManager.setAutoMeasureEnabled(true);
        view.setLayoutManager(layoutManager);
        view.setAdapter(appGroupAdapter);

    }

    /**
     * The copied and externally opened link gets a time parameter appended with "&" or "?".
     * Example: a URL with no "?" becomes URL + "?time=" + the formatted current time, and a URL
     * that already has a query gets "&time=".
     */
    private void doMoreClick(String title){
        String name = webShow.getUrl() + (String.valueOf(webShow.getUrl()).contains("?") ? "&time=" : "?time=")+DateStampUtils.formatUnixTime0(System.currentTimeMillis()) ;
        // Homepage loads host only when the WebView is empty or showing some other URL.
        if(title.equals(getString(R.string.web_homepage))&&(TextUtils.isEmpty(webShow.getUrl())||!webShow.getUrl().equals(host))){
            Map<String,String> extraHeaders = new HashMap<>() ;
            extraHeaders.put("Referer", host) ;
            webShow.loadUrl(host,extraHeaders);
        }
        // Refresh either finishes a setup that failed earlier (finding the view, setting up and
        // loading webSite) or simply reloads the current page.
        if(title.equals(getString(R.string.refresh))){
            if(!isWebOn){
                if(this.webShow ==null){
                    try{
                        this.webShow = findViewById(R.id.web_show) ;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(this.webShow ==null){
                        showTipsText("网页控件加载失败，请刷新");
                        popupWindows.dismiss();
                        return ;
                    }
                }

                initSet();
                webSet();
                initPop() ;

                Map<String,String> extraHeaders = new HashMap<>() ;
                extraHeaders.put("Referer", webSite) ;
                webShow.loadUrl(webSite,extraHeaders);
                isWebOn = true ;
            }else{
                webShow.reload();
            }
        }
        if(title.equals(getString(R.string.copy_website))){
            try {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(name);
                showTipsId(R.string.copy_success);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // Sharing uses the bottom sheet with its own copy option hidden. The chosen type index
        // goes to doShare.
        if(title.equals(getString(R.string.share))){
            ShareBottomDialog shareBottomDialog = new ShareBottomDialog(mContext, new ShareBottomDialog.OnShareClick() {
                @Override
                public void share(int type) {
                    doShare(type);
                }
            }) ;
            shareBottomDialog.getShare_copy().setVisibility(View.GONE);
            shareBottomDialog.show();
        }
        if(title.equals(getString(R.string.open_in_web))){
            try {
                downloadUrl(name);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // Background run has three cases. Another function already in the background: ask to
        // replace it, update the floating icon, record this function, post "finish_fwo" and hide
        // the task. This same function: just hide the task. None: check the overlay permission,
        // then build the floating window.
        if(title.equals(getString(R.string.run_in_back))){
            popupWindows.dismiss();
            if(ZBCache.getRecommendDto()!=null){
                if(ZBCache.getRecommendDto().getId()!=recommendDto.getId()){
                    DialogHelper.showEasyDialog(FunctionWebActivity.this ,
                            "当前已经有应用在后台运行,是否将其替换?" ,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            View view = FloatWindow.get().getView() ;
                            ImageView floatIcon = view.findViewById(R.id.float_icon) ;
                            GlideHelper.showCircleImg(recommendDto.getIcon(),floatIcon);
                            ZBCache.setRecommendDto(recommendDto);
                            ZBCache.setNowWebType(1);
                            EventBus.getDefault().post(new MessageEvent("finish_fwo"));
                            FunctionWebActivity.this.moveTaskToBack(true) ;
                        }
                    });
                }else{
                    FunctionWebActivity.this.moveTaskToBack(true);
                }
            }else{
                // This menu item exists only above M, so this version check always passes when the
                // branch is reached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    if (!PermissionUtil.hasPermissionOnActivityResult(FunctionWebActivity.this)) {
                        DialogHelper.showConfirmDialog(FunctionWebActivity.this,
                                "独立运行显示需要你允许主内圣经显示悬浮窗(显示在顶部)权限,请确定后找到显示悬浮窗(或显示在顶部)并允许",
                                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //开启悬浮窗的授权界面
                                if (!PermissionUtil.hasPermissionOnActivityResult(FunctionWebActivity.this)) {
                                    // Opens the system overlay-permission screen for this package.
                                    // Request code 11 is handled in onActivityResult, which builds
                                    // the floating window once permission is granted.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    intent.setData(Uri.parse("package:"+FunctionWebActivity.this.getPackageName()));
                                    startActivityForResult(intent, 11);
                                    dialog.dismiss();
                                } else {
                                    if (FloatWindow.get() != null)
                                        FloatWindow.get().show();
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // Floating button, 54dp square, placed 54dp from the right edge and 100dp
                        // from the bottom. For example, on a 1080-pixel-wide screen at density 3,
                        // 54dp is 162px, so x = 918.
                        View view = LayoutInflater.from(ZBCache.getContext()).inflate(R.layout.float_button,null);
                        ImageView floatIcon = view.findViewById(R.id.float_icon) ;
                        GlideHelper.showCircleImg(recommendDto.getIcon(),floatIcon);
                        FloatWindow
                                .with(getApplicationContext())
                                .setView(view)
                                .setWidth(DensityUtil.dip2px(54))
                                .setHeight(DensityUtil.dip2px(54))
                                .setDesktopShow(true)
                                .setFilter(false,FunctionOtherWebActivity.class ,FunctionWebActivity.class)
                                .setX(DensityUtil.getScreenWidth()-DensityUtil.dip2px(54))
                                .setY(DensityUtil.getScreenHeight()-DensityUtil.dip2px(100))
                                .setPermissionListener(new PermissionListener() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFail() {

                                    }
                                })
                                .build();
                        // Type 1 together with this DTO marks this function as the one running in
                        // the background. The back and close handlers check both values.
                        ZBCache.setRecommendDto(recommendDto);
                        ZBCache.setNowWebType(1);
                        FunctionWebActivity.this.moveTaskToBack(true) ;

                    }
            }

        }
    }

    /**
     * Type 0 = chat share, 1 = moments share, 2 = QQ, 3 = copy link, 4 = system share sheet. A
     * missing chat client returns early with a tip. The shared link points at the app's discover
     * page and carries the app id, current URL and icon as Base64-encoded JSON.
     */
    private void doShare(int type){
        share =null;
        switch (type){
            case 1:
                boolean mWXSupported = JudgeUtils.isWeixinAvilible(getBaseContext());

                if (!mWXSupported) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                }
                share = ShareSDK.getPlatform( WechatMoments.NAME);
                break;
            case 0:
                mWXSupported = JudgeUtils.isWeixinAvilible(getBaseContext());
                if (!mWXSupported) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                }
                share = ShareSDK.getPlatform( Wechat.NAME);
                break;
            case 2:
                // The QQ check reports through a listener, so share stays null unless the listener
                // has already run with true. The type 2 branch below checks for null and skips
                // sharing then.
                JudgeUtils.isQQClientAvailable(this.getBaseContext(), new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean successed) {
                        if (successed) {
                            share = ShareSDK.getPlatform( QQ.NAME);
                        }
                        else {
                            ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_qq_notice));
                        }
                    }
                });
                break;
        }

        Platform.ShareParams sp = new Platform.ShareParams();
        WebShareAppEntity entity = new WebShareAppEntity() ;
        entity.setF(BaseApi.appId);
        entity.setL(webShow.getUrl());
        entity.setI(recommendDto.getIcon());
        String shareParam = Base64.encodeToString(gson.toJson(entity).getBytes() ,Base64.DEFAULT) ;
        String name = AppConstants.appBaseHost +"/apps_discover.html?msg="+shareParam+"&time="+DateStampUtils.formatUnixTime0(System.currentTimeMillis()) ;
        // Types 0 and 1 share as a web page with the link as URL. QQ sets the link as the title
        // URL instead.
        if(type<2){
            sp.setShareType(Platform.SHARE_WEBPAGE);
        }
        sp.setTitle(webShow.getTitle());
        sp.setText("");
        sp.setImageUrl(this.recommendDto.getIcon());

        try {//图文分享(带网络图片的分享)
            if(type<2){
                sp.setUrl(name);
                share.share(sp);
            }else if (type == 2) {
                if (share != null) {
                    sp.setTitleUrl(name);
                    share.share(sp);
                }
            }
            // Copy and the system share sheet use only the built link. The platform stays null for
            // them, and the branches above do not touch it for types 3 and 4.
            if(type==3){
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(name);
                ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.copy_link_success));
                return;
            }
            if(type==4){
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, name);
                startActivity(Intent.createChooser(sendIntent, recommendDto.getName()));
            }
        } catch (Exception e) {
            e.printStackTrace() ;
        }
    }

    /**
     * Enables JavaScript, storage, zoom, multiple windows and mixed content. It appends the app's
     * version code to the user agent, plus a night-mode marker in dark mode; there is no
     * separator, so it attaches straight to the end of the default string. Last, it registers the
     * JavaScript bridge under the name given below.
     */
    private void initSet() {
        if(this.webShow==null){
            return;
        }
        WebSettings webSettings = webShow.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持javascript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件。若为false,则该WebView不可缩放
        webSettings.setUseWideViewPort(true);// 扩大比例的缩放
        webSettings.setDisplayZoomControls(false);// 隐藏原生的缩放控件
        webSettings.setSupportMultipleWindows(true);//设置是否支持多窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);  //开启 DOM storage 功能
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webSettings.setOffscreenPreRaster(true);
        }
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        String baseUA = webSettings.getUserAgentString();
        webSettings.setUserAgentString(baseUA +
                "calmenia.com version/" +
                getPackageInfo().versionCode +
                (PersonPre.getDark()?" zny.nightmode":""));
        this.webShow.setDrawingCacheEnabled(true);

        this.webShow.setScrollbarFadingEnabled(true) ;

        this.webShow.addJavascriptInterface(new MJavascriptInterface(FunctionWebActivity.this),"InHimBibleOpenService");
    }

    /**
     * Methods marked with JavascriptInterface are called from page script on a WebView background
     * thread, not the UI thread, which is why getUserInfos hands its work to the UI thread.
     */
    private class MJavascriptInterface {

        private Context context;

        public MJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String openCheckVersion(){

            // Returns a slash-joined string of a fixed prefix, the version code and the version
            // name.
            return "InHimBible/"+getPackageInfo().versionCode +"/"+getPackageInfo().versionName ;
        }

        /**
         * Blocks the script's thread until the result is set. A page from a different host gets
         * null at once. Otherwise the result comes from the checkRequest callbacks or, after a
         * login or other screen, from onActivityResult. Each call replaces the shared handler, so
         * overlapping calls answer only the newest waiter.
         */
        @JavascriptInterface
        public String getUserInfos(final String openId , final String token, final int mode, final int phone, final int login){
            handler = new WaitingHandler();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a page of the function's own site gets the user's details.
                    if(webShow!=null&&TextUtils.equals(Uri.parse(host).getHost() ,Uri.parse(String.valueOf(webShow.getUrl())).getHost())){
                        checkRequest(openId ,token , mode ,phone ,login);
                    }else{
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
            return result ;
        }

        public void setContext(Context context, Object backHandledFragment) {
            this.context = context;
        }
    }

    /**
     * Shared between the JavaScript thread that waits and the main-thread callbacks that set the
     * result, which is why it is volatile.
     */
    volatile WaitingHandler handler ;
    private Gson gson ;

    /**
     * Click handlers bound by annotation to the listed view ids.
     */
    @Event(value = {R.id.activity_back ,R.id.all_help,R.id.web_more,R.id.reload_error,R.id.web_close})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back :
                // Same back logic as onBackPressed. Before going back, the previous history entry
                // is saved as the resume URL. For example, history [A, B, C] at index 2 saves B.
                // With no history, a function held in the background is only hidden, and any other
                // function finishes.
                if(webShow.canGoBack()){
                    WebBackForwardList mWebBackForwardList = webShow.copyBackForwardList();
                    if (mWebBackForwardList != null && mWebBackForwardList.getSize() != 0) {
                        if (mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1) != null) {

                            String prevurl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                            PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()),prevurl);
                        }
                    }
                    webShow.goBack();
                }else{
                    if(ZBCache.getRecommendDto()!=null&&ZBCache.getRecommendDto().getId()==recommendDto.getId()){
                        moveTaskToBack(true);
                    }else{
                        FunctionWebActivity.this.finish();
                    }

                }
                break;
            // Closing tears down the floating window and clears the background record whenever one
            // is active, even if it belongs to another function, then finishes.
            case R.id.web_close :
                if (ZBCache.getNowWebType() == 1) {
                    FloatWindow.destroy();
                    ZBCache.setNowWebType(0);
                    ZBCache.setRecommendDto(null);
                }
                Log.e(TAG, "onClick: move6" );
                FunctionWebActivity.this.finish() ;
                break;
            case R.id.web_more:
                popupWindows.showAtLocation(view, Gravity.BOTTOM , 0 ,0);
                break ;
            case R.id.reload_error:
                webShow.reload();
                break ;
            default:break ;
        }
    }

    /**
     * Asks the server what the service may access. Phone access is capped at the smaller level;
     * for example, page 1 and server 0 give 0. When the page mode and the server mode are both 1,
     * a logged-in user's data is fetched directly. A logged-out user is sent to login (login == 0)
     * or gets a code 202 answer.
     */
    private void checkRequest(final String openId , final String token, final int mode, final int phone, final int login){
        UserHttpHelper.getInstace(this).checkService(openId, token, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class ,this) {

            @Override
            public void onStarted() {
                // Progress display is turned off before the base onStarted runs, so the base class
                // sees the setting when it starts.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, ServiceCheckResponse serviceCheckResponse) {
                String txt = gson.toJson(serviceCheckResponse.getData()) ;
                ServiceCheckDto serviceCheckDto;
                try {
                    serviceCheckDto = gson.fromJson(txt, ServiceCheckDto.class);
                    authPhone = Math.min(phone,serviceCheckDto.getAuthPhone());

                    if(mode ==1&&serviceCheckDto.getAuthMode()==1){
                        if(!TextUtils.isEmpty(PersonPre.getUserID())){
                            getData(PersonPre.getUserID(), PersonPre.getUserToken(),authPhone);
                        }else{
                            if(login==0){
                                startActivityResult(JumpLoginActivity.class ,1036);
                            }else{
                                BaseResponse baseResponse = new BaseResponse() ;
                                baseResponse.setCode(202);
                                baseResponse.setMsg("用户未登录");
                                handler.setResult(gson.toJson(baseResponse));
                            }
                        }
                    }
                    else{
                        JumpActivity.start(FunctionWebActivity.this , true , openId ,token , mode ,phone ,login);
                    }
                } catch (Exception e) {
                    e.printStackTrace() ;
                    BaseResponse baseResponse = new BaseResponse() ;
                    baseResponse.setCode(202);
                    baseResponse.setMsg(e.getMessage());
                    handler.setResult(gson.toJson(baseResponse));
                }
            }

            @Override
            public void onResultFail(Object o, ServiceCheckResponse serviceCheckResponse) {
                // A failed check passes the callback's raw object through as the script's answer
                // string.
                handler.setResult((String) o);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                BaseResponse baseResponse = new BaseResponse() ;
                baseResponse.setCode(202);
                baseResponse.setMsg(ex.getMessage());
                handler.setResult(gson.toJson(baseResponse));
            }
        });
    }
    /**
     * Callers pass the saved or newly logged-in user id first and the user token second. Of its
     * callbacks, only onResultError sets the waiting script's answer.
     */
    private void getData(String token, String refreshToken ,final int authPhone){
        UserHttpHelper.getInstace(this).openServiceUserInfos(token, refreshToken, authPhone,  new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class ,this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, ServiceCheckResponse serviceCheckResponse) {
            }

            @Override
            public void onResultFail(Object o, ServiceCheckResponse serviceCheckResponse) {
            }

            @Override
            public void onResultError(String s) {
                handler.setResult(s);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * The pending file chooser callback, answered and cleared under request 188 or replaced by the
     * next chooser.
     */
    private ValueCallback<Uri[]> mUploadMsgs;

    /**
     * Goes back through WebView history first, saving the previous entry as the resume URL. At the
     * start of history, a function held in the background is hidden instead of closed.
     */
    @Override
    public void onBackPressed() {

        if(webShow.canGoBack()){//可以返回就返回
            WebBackForwardList mWebBackForwardList = webShow.copyBackForwardList();
            if (mWebBackForwardList != null && mWebBackForwardList.getSize() != 0) {
                if (mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1) != null) {

                    String prevurl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                    PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()),prevurl);
                }
            }
            webShow.goBack();
        }else{
            if(ZBCache.getRecommendDto()!=null&&ZBCache.getRecommendDto().getId()==recommendDto.getId()){
                moveTaskToBack(true);
            }else{
                super.onBackPressed();
            }

        }
    }

    /**
     * Tears the WebView down before the activity is destroyed, catching any error along the way.
     * Nulling the field lets later null checks see it as gone. The EventBus registration from
     * initWidget ends here.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy: 1" );
        if (webShow != null) {
            webShow.removeAllViews();
            try{
                webShow.clearCache(true);
                webShow.clearHistory();
                webShow.destroy() ;
            }catch (Exception e){
                e.printStackTrace();
            }

            webShow = null ;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * List adapter that shows each verse as its number and its decoded text, using the bible
     * version given at construction.
     */
    private class DialogVerseAdapter extends BaseListAdapter<VersesDto> {
        private LayoutInflater inflater;
        private String bibleId ;
        public DialogVerseAdapter(String bibleId) {
            inflater = LayoutInflater.from(FunctionWebActivity.this);
            this.bibleId = bibleId ;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text,
                        parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row text is the verse id, two tabs, then the text. For example, id 16 gives
            // "16\t\t<text>".
            holder.verseText.setText(String.format("%s\t\t%s" ,
                    mDataList.get(position).getId() ,
                    getAESText(bibleId ,  mDataList.get(position).getContent())));

            return convertView;
        }

        private class ViewHolder {

            @ViewInject(R.id.verse_text)
            private TextView verseText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

    }

    /**
     * Versions that isNc reports are decoded with AES first. Every text then goes through
     * changeGodText.
     */
    private String getAESText(String bibleId ,String text){
        if(bibleReadDao.isNc(bibleId)){
            return TextChangeUtils.changeGodText( AESCBC128Util.decode(text)) ;
        }else{
            return TextChangeUtils.changeGodText(text) ;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1036 login for the bridge, 102 another screen's result for the bridge, 11
        // overlay permission, 188 file chooser. No returned data on 1036 or 102 answers the
        // waiting script with code 203.
        switch (requestCode){
            case 1036 :
                if(data==null){
                    BaseResponse baseResponse = new BaseResponse() ;
                    baseResponse.setCode(203);
                    baseResponse.setMsg("用户已取消");
                    handler.setResult(gson.toJson(baseResponse));
                }else{

                    // The login screen returns the user id and token. They are used with the phone
                    // level saved by checkRequest to fetch the data the script is waiting for.
                    getData(data.getStringExtra("BIBLE_VIPlogin_user_id") ,
                            data.getStringExtra("BIBLE_VIPlogin_user_token"),authPhone);
                }
                break ;
            case 102 :
                if(data==null){
                    BaseResponse baseResponse = new BaseResponse() ;
                    baseResponse.setCode(203);
                    baseResponse.setMsg("用户已取消");
                    handler.setResult(gson.toJson(baseResponse));
                }else{
                        handler.setResult(data.getStringExtra("login_result"));
                }
                break ;
            case 11:
                // Builds the floating button only if permission was granted. The icon is used when
                // the DTO has one; otherwise the function's name is shown in its place.
                if (PermissionUtil.hasPermissionOnActivityResult(this)) {
                    View view = LayoutInflater.from(ZBCache.getContext()).inflate(R.layout.float_button,null);
                    ImageView floatIcon = view.findViewById(R.id.float_icon) ;
                    TextView floatName = view.findViewById(R.id.float_name) ;
                    if(!TextUtils.isEmpty(recommendDto.getIcon())){
                        floatIcon.setVisibility(View.VISIBLE);
                        floatName.setVisibility(View.GONE);
                        GlideHelper.showCircleImg(recommendDto.getIcon(),floatIcon);
                    }else{
                        floatIcon.setVisibility(View.GONE);
                        floatName.setVisibility(View.VISIBLE);
                        floatName.setText(recommendDto.getName());
                    }

                    FloatWindow
                            .with(getApplicationContext())
                            .setView(view)
                            .setWidth(DensityUtil.dip2px(54))
                            .setHeight(DensityUtil.dip2px(54))
                            .setDesktopShow(true)
                            .setFilter(false,FunctionOtherWebActivity.class ,FunctionWebActivity.class)
                            .setX(DensityUtil.getScreenWidth()-DensityUtil.dip2px(54))
                            .setY(DensityUtil.getScreenHeight()-DensityUtil.dip2px(100))
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFail() {

                                }
                            })
                            .build();
                    ZBCache.setRecommendDto(recommendDto);
                    ZBCache.setNowWebType(1);
                    FunctionWebActivity.this.moveTaskToBack(true) ;
                }
                break ;
            case 188 :
                // A picked file is passed back as a one-element array. A result with no data, or
                // no URI, answers null, which tells the page nothing was chosen. The callback is
                // then cleared.
                if(data!=null){
                    Uri result = data.getData();
                    Intent t = new Intent();
                    t.setData(result);
                    mUploadMsgs.onReceiveValue(result != null ? new Uri[]{result} : null);
                    mUploadMsgs = null ;
                }else{
                    mUploadMsgs.onReceiveValue(null);
                    mUploadMsgs = null ;
                }
                break ;
            default: break ;
        }
    }

}
