/*
 * Shows one stored note read-only: initData loads it by id through HighLightDao, renders its HTML
 * body into two WebViews, lists its linked scripture passages in an expandable list, and builds a
 * one-line-per-width summary of those passages. Links tapped in noteContentWeb are intercepted and
 * sent to in-app bible dialogs or PublicWebActivity, and images call back through a JavaScript
 * bridge to open PicShowActivity. A drag handle splits the screen between the web body and the
 * passage list. The share popup draws the shareAll ScrollView into a bitmap, writes it as a JPEG
 * and passes it to ShareSDK platforms, the system chooser or the gallery. Editing returns the note
 * id to the caller, and a 2017 result from a child screen makes initData reload everything.
 */
package com.calmenia.biblevip.mine.note;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.view.VivoWebview;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 预览笔记
 *
 */

@ContentView(R.layout.activity_note_preview)
public class NotePreviewActivity extends BaseBibleActivity {
    /**
     * Intent extra key written by start() and read back in initWidget; both sides must use this
     * same key or noteId arrives null.
     */
    private static String noteIdExtra = "extraNoteId";
    /**
     * Id from the launching intent; initData loads the note with it, and the edit button hands it
     * back to the caller as "note_change_id".
     */
    private String noteId;
    @ViewInject(R.id.note_title)
    TextView noteTitle;
    @ViewInject(R.id.note_bible_list)
    ListView noteBibleList;
    @ViewInject(R.id.note_content)
    VivoWebview noteContent;
    @ViewInject(R.id.note_content_web)
    VivoWebview noteContentWeb;
    @ViewInject(R.id.share_all)
    ScrollView shareAll;
    @ViewInject(R.id.share_title)
    TextView shareTitle;
    @ViewInject(R.id.drag_img)
    ImageView dragImage;

    @ViewInject(R.id.close_all)
    TextView closeAll;
    @ViewInject(R.id.move_bar)
    FrameLayout moveBar;
    @ViewInject(R.id.move_tool)
    View moveTool;
    /**
     * Number of characters allowed on one line of the passage summary. initData derives it from
     * the screen width and the width of one "6" glyph.
     */
    private int maxLineNum = 0;

    @ViewInject(R.id.note_preview)
    LinearLayout notePreview;
    @ViewInject(R.id.note_preview_verse)
    TextView noteVerse;
    @ViewInject(R.id.preview_line)
    View previewLine;

    /**
     * The note currently shown; initData replaces it on every reload, and setToContent and
     * getBookName read its bible id.
     */
    private BibleNoteDto bibleNoteDto;
    private NoteBibleAdapter noteBibleAdapter;
    private BibleReadDao bibleReadDao;
    private HighLightDao highLightDao;
    /**
     * True when initDbNo accepts the note's bible id; getBookName then asks the local database for
     * book names instead of using the stored bName.
     */
    private boolean hasBible = false;
    /**
     * Share popup built once in initSharePop and reused each time the share button is pressed.
     */
    private PopupWindows windows;

    private Gson gson;

    /**
     * Bible chosen by the last legacy openBible link. It is a field because the copy callback runs
     * later and needs the same id that filled the dialog.
     */
    String copyBibleId;
    PublicWebTools publicWebTools;

    /**
     * Launches for result with request code 1016, the only code onActivityResult acts on.
     */
    public static void start(Activity activity, String noteId) {
        Intent starter = new Intent(activity, NotePreviewActivity.class);
        starter.putExtra(noteIdExtra, noteId);
        activity.startActivityForResult(starter, 1016);
    }

    /**
     * Chapter texts keyed "bid%cid", checked by setToContent before it queries the database; each
     * list must hold verse n at index n-1.
     */
    private Map<String, List<String>> chapterContentsMap = new HashMap<>();

    /**
     * The DAOs, Gson and adapter are created before initData because it uses all of them, and
     * params is assigned before initMove so the drag handler has layout params to apply.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        publicWebTools = new PublicWebTools(this);
        highLightDao = new HighLightDao();
        bibleReadDao = new BibleReadDao();
        noteBibleAdapter = new NoteBibleAdapter();
        noteId = getIntent().getStringExtra(noteIdExtra);
        noteBibleList.setAdapter(noteBibleAdapter);
        noteBibleList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_e_dark : R.drawable.line_color_e_light));
        noteBibleList.setDividerHeight(DensityUtil.dip2px(0.6f));
        // A row tap toggles that row's position in the adapter's list, then sets the header button
        // label from whether that list is now empty.
        noteBibleAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int resId, int position) {
                noteBibleAdapter.toggleOpen(position);
                if (noteBibleAdapter.getOpenedList().isEmpty()) {
                    closeAll.setText(getString(R.string.close_all));
                } else {
                    closeAll.setText(getString(R.string.expand_all));
                }
            }
        });
        dragImage.setImageResource(R.drawable.drag);
        initData();
        initSet();

        // shouldOverrideUrlLoading returns true on every path, so this WebView never navigates
        // itself; each kind of link is handled inside the app or dropped.
        noteContentWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // v2 links carry a JSON array of WebJsonEntity in parameter "bs"; a missing,
                // unparsable or empty array leaves the tap with no effect.
                if (url.startsWith("bible://v2/openBible")) {
                    Map<String, String> map = UrlParse.getUrlParams(url);
                    List<WebJsonEntity> bibleSelected = Tools.getJson2ArrayList(map.get("bs"), new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (bibleSelected == null || bibleSelected.isEmpty()) {
                        return true;
                    }
                    publicWebTools.doOpenBibleV2(bibleSelected);
                } else if (url.contains("bible://openBible")) {
                    Map<String, String> map = UrlParse.getUrlParams(url);
                    copyBibleId = PersonPre.getReadingBibleId();
                    if (map.containsKey("t")) {
                        if (bibleReadDao.initDbNo(map.get("t"))) {
                            copyBibleId = map.get("t");
                        }
                    }
                    if (!map.containsKey("b") || !map.containsKey("c")) {
                        return true;
                    }
                    // A first lookup checks that any verse exists; with none, no dialog is shown.
                    List<VersesDto> versesDtos = initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v"));
                    if (versesDtos.isEmpty()) return true;
                    Alert_Dialog_WebBible.WebBibleClickListener listener = new Alert_Dialog_WebBible.WebBibleClickListener() {
                        @Override
                        public void onShowAll() {
                            BibleAllActivity.start(mContext, map.get("b"), map.get("c"));
                        }

                        @Override
                        public void onCopy(ArrayList<VersesDto> className) {


                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);


                            ArrayList<String> listResult = new ArrayList<>();
                            List<Integer> vids = new ArrayList<>();

                            for (VersesDto dto : className) {
                                listResult.add("'" + "verse_" + map.get("b") + "_" + map.get("c") + "_" + dto.getId() + "'");
                                vids.add(dto.getId());
                            }

                            List versesList = bibleReadDao.getAllData(copyBibleId, listResult);

                            Collections.sort(versesList);

                            Collections.sort(vids);
                            ScriptureCopyTemplate template;
                            try {
                                template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                template = null;
                            }

                            clipboardManager.setText(ScriptureCopyUtil.renderByMore(versesList, vids, bibleReadDao.getBibleAllName(copyBibleId), bibleReadDao.getBibleName(copyBibleId), template));
                            showTipsId(R.string.copy_success);
                        }
                    };

                    Alert_Dialog_WebBible bibleDialog = new Alert_Dialog_WebBible(NotePreviewActivity.this, listener);

                    // Dialog title is "Book c:v" when a verse is given, for example "Book 3:16",
                    // and "Book 3" for a whole chapter.
                    String name;
                    if (map.containsKey("v")) {
                        name = String.format("%s %s:%s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"), map.get("v"));

                    } else {
                        name = String.format("%s %s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"));
                    }

                    // The verse list is queried again here, with the same arguments as the
                    // emptiness check above.
                    bibleDialog.setV1Data(name, initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v")));
                    bibleDialog.show();
                } else {
                    // Any other link is first filtered by Tools.isButtonDubleClick500 to drop
                    // repeated taps; only http and https links open PublicWebActivity, and every
                    // other scheme is ignored.
                    if (Tools.isButtonDubleClick500()) {
                        return true;
                    }
                    Log.e("com.biblevip.tag", "shouldOverrideUrlLoading: " + url);
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        PublicWebActivity.start(NotePreviewActivity.this, url, false);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                addImageClickListner();
            }
        });
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, DensityUtil.dip2px(28), 0, 0);
        initMove();

        initSharePop();

    }

    /**
     * Lowest allowed position of the drag bar, set on each ACTION_DOWN. Until the first touch it
     * is -1, which rejects every move.
     */
    int max = -1;
    /**
     * Layout for the passage list while dragging: fills the parent with a 28dp top margin.
     */
    private LinearLayout.LayoutParams params;

    /**
     * Injects a script that sets onclick on every img to call window.imagelistener.openImage with
     * the image src; that name matches the MJavascriptInterface registered in initSet.
     */
    private void addImageClickListner() {

        noteContentWeb.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()      " +
                "{          window.imagelistener.openImage(this.src);      }  }" +
                "})()");


    }


    /**
     * Returns an empty list when book or chapter is not all digits. With no verse it returns the
     * whole chapter; otherwise the verse text is normalised by resetVerseText, and an empty result
     * also gives an empty list.
     */
    private List<VersesDto> initVerse(String bibleId, String book, String chapter, String verse) {

        if (TextUtils.isDigitsOnly(book) && TextUtils.isDigitsOnly(chapter)) {
            if (TextUtils.isEmpty(verse)) {
                return bibleReadDao.getVerse(bibleId, Integer.parseInt(book), Integer.parseInt(chapter));
            } else {
                if (TextChangeUtils.resetVerseText(verse).isEmpty()) {
                    return new ArrayList<>();
                }
                return bibleReadDao.getNoteVerseData(bibleId, book, chapter, TextChangeUtils.resetVerseText(verse));
            }
        } else {
            return new ArrayList<>();
        }

    }


    /**
     * Dragging moves the bar to y, the bar's top plus the touch offset inside it, and gives the
     * web body exactly y pixels of height. For example, with max 1500 and a finger at 600, the
     * body becomes 600px tall; moves outside 0..max are ignored.
     */
    private void initMove() {
        moveTool.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = moveBar.getY() + event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (y > 0 && y < max) {
                            noteContentWeb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) y));
                            noteBibleList.setLayoutParams(params);
                            moveBar.setY(y);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Limit = screen height minus status bar, title height and 76dp,
                        // recomputed on every touch so it follows the title's current size.
                        max = DensityUtil.getScreenHeight() - ImmerseModeUtils.getStatusBarHeight(NotePreviewActivity.this) - noteTitle.getHeight() - DensityUtil.dip2px(76);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Both WebViews get identical settings and both expose MJavascriptInterface as
     * "imagelistener", but only noteContentWeb has the click script injected through
     * onPageFinished.
     */
    private void initSet() {
        WebSettings webSettings = noteContentWeb.getSettings();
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
        noteContentWeb.setDrawingCacheEnabled(true);
        noteContentWeb.setScrollbarFadingEnabled(true);

        noteContentWeb.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");


        WebSettings contentSet = noteContent.getSettings();
        contentSet.setJavaScriptEnabled(true);
        contentSet.setJavaScriptCanOpenWindowsAutomatically(true);
        contentSet.setAllowFileAccess(true);
        contentSet.setAllowFileAccessFromFileURLs(false);
        contentSet.setAllowUniversalAccessFromFileURLs(false);
        contentSet.setSupportZoom(true);
        contentSet.setDatabaseEnabled(true);
        contentSet.setBuiltInZoomControls(true);
        contentSet.setUseWideViewPort(true);
        contentSet.setDisplayZoomControls(false);
        contentSet.setSupportMultipleWindows(true);
        contentSet.setLoadsImagesAutomatically(true);
        contentSet.setLoadWithOverviewMode(true);
        contentSet.setDomStorageEnabled(true);
        contentSet.setGeolocationEnabled(true);
        contentSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        contentSet.setDatabaseEnabled(true);
        noteContent.setDrawingCacheEnabled(true);
        noteContent.setScrollbarFadingEnabled(true);
        noteContent.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");
    }


    /**
     * Bridge object for page script: openImage receives an image src from the injected handler and
     * opens it in PicShowActivity.
     */
    private class MJavascriptInterface {

        public MJavascriptInterface() {
        }

        @JavascriptInterface
        public void openImage(String img) {
            PicShowActivity.start(NotePreviewActivity.this, img);
        }
    }

    /**
     * Chapter id 0 is shown as the introduce string; any other id is printed as a number.
     */
    private String changeChapter(int cid) {
        String chapter;
        if (cid == 0) {
            chapter = getString(R.string.introduce);
        } else {
            chapter = String.valueOf(cid);
        }
        return chapter;
    }

    /**
     * The bitmap height is the sum of the ScrollView's child heights, so the whole scrolled
     * content is captured, not just the visible part. RGB_565 has no alpha channel and uses two
     * bytes per pixel.
     */
    public Bitmap getShareBitmap() {
        int height = 0;
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            height += shareAll.getChildAt(i).getHeight();
        }

        Bitmap b = Bitmap.createBitmap(shareAll.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        c.drawColor(PersonPre.getDark() ? 0xff111111 : 0xffffffff);
        shareAll.draw(c);

        return b;
    }

    /**
     * Collapses verse ids to a range after sorting the caller's list in place: [5,3,4] gives
     * "3-5", [7] gives "7", and null or empty gives "". Gaps are not shown, so [3,7] also gives
     * "3-7".
     */
    private String getVerse(List<Integer> vids) {
        String ids = "";
        if (vids != null && !vids.isEmpty()) {
            if (vids.size() > 1) {
                Collections.sort(vids);
                ids = String.valueOf(vids.get(0)) + "-" + String.valueOf(vids.get(vids.size() - 1));
            } else {
                ids = String.valueOf(vids.get(0));
            }
        }
        return ids;
    }

    /**
     * Back only finishes. Edit finishes with result 2023 carrying the note id, leaving the caller
     * to open the editor. The header button opens every row when none are open and clears them
     * otherwise.
     */
    @Event(value = {R.id.activity_back, R.id.note_share, R.id.close_all, R.id.edit_note})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.edit_note:
                Intent intent = new Intent();
                intent.putExtra("note_change_id", noteId);
                setResult(2023, intent);
                finish();
                break;
            case R.id.close_all:
                if (noteBibleAdapter.getOpenedList().isEmpty()) {
                    noteBibleAdapter.addAllOpen();
                    closeAll.setText(getString(R.string.expand_all));
                } else {
                    noteBibleAdapter.clearAll();
                    closeAll.setText(getString(R.string.close_all));
                }
                break;
            case R.id.note_share:
                windows.showAtLocation(v,
                        Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * WeChat buttons are shown only if the app is present when the popup is built, while QQ
     * visibility is set later by an async callback. Each share button checks availability again at
     * tap time, since the app could be removed meanwhile.
     */
    private void initSharePop() {
        windows = new PopupWindows(this);
        View popView = windows.initPopupWindow(R.layout.pop_share);
        popView.findViewById(R.id.layout_main).setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
        TextView textView = popView.findViewById(R.id.tv_title);
        final TextView wechat = popView.findViewById(R.id.share_we_chat);
        final TextView wechatFrind = popView.findViewById(R.id.share_we_chat_firend);
        final TextView qq = popView.findViewById(R.id.share_qq);
        TextView moreShare = popView.findViewById(R.id.share_more);
        TextView cancel = popView.findViewById(R.id.cancel_share);
        TextView saveLocal = popView.findViewById(R.id.save_to_local);
        Tools.initTitleColor(mContext, textView);
        Tools.initTitleColor(mContext, wechat);
        Tools.initTitleColor(mContext, wechatFrind);
        Tools.initTitleColor(mContext, qq);
        Tools.initTitleColor(mContext, moreShare);
        Tools.initTitleColor(mContext, cancel);
        Tools.initTitleColor(mContext, saveLocal);

        Tools.initLineColo2(mContext, popView.findViewById(R.id.line_bottom));

        if (JudgeUtils.isWeixinAvilible(this)) {
            wechat.setVisibility(View.VISIBLE);
            wechatFrind.setVisibility(View.VISIBLE);
        } else {
            wechat.setVisibility(View.GONE);
            wechatFrind.setVisibility(View.GONE);
        }
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (installed) {
                    qq.setVisibility(View.VISIBLE);
                } else {
                    qq.setVisibility(View.GONE);
                }
            }
        });
        moreShare.setVisibility(View.VISIBLE);
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!JudgeUtils.isWeixinAvilible(NotePreviewActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }

                // Renders the share view, writes it to the fixed share.jpg under
                // AppConstants.downLoadMain and shares that path as an image; every share
                // overwrites the same file.
                Platform wechats = ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_IMAGE);
                File file = saveBitmapFile(getShareBitmap());
                if (file == null) {
                    showTipsText(getString(R.string.photo_save_failed));
                    return;
                }
                sp.setImagePath(file.getPath());
                wechats.share(sp);
                windows.dismiss();
            }
        });
        wechatFrind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!JudgeUtils.isWeixinAvilible(NotePreviewActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }

                Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_IMAGE);
                File file = saveBitmapFile(getShareBitmap());
                if (file == null) {
                    showTipsText(getString(R.string.photo_save_failed));
                    return;
                }
                sp.setImagePath(file.getPath());
                moments.share(sp);
                windows.dismiss();
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QQ is checked through a callback, so the share itself runs inside onInstalled
                // and the popup is dismissed only on success.
                JudgeUtils.isQQClientAvailable(NotePreviewActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            Platform qqs = ShareSDK.getPlatform(QQ.NAME);
                            Platform.ShareParams sp = new Platform.ShareParams();
                            sp.setShareType(Platform.SHARE_IMAGE);
                            File file = saveBitmapFile(getShareBitmap());
                            if (file == null) {
                                showTipsText(getString(R.string.photo_save_failed));
                                return;
                            }
                            sp.setImagePath(file.getPath());
                            qqs.share(sp);
                            windows.dismiss();
                        } else {
                            showTipsText(getString(R.string.no_qq_notice));
                        }
                    }
                });

            }
        });

        moreShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The image is copied into MediaStore and the returned content string is sent
                    // with ACTION_SEND through a chooser. Any exception is logged and shown as a
                    // failure tip, and the popup is dismissed either way.
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), saveBitmapFile(getShareBitmap()).getPath(), "share_note", "share_img");
                    Uri uri = Uri.parse(path);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                } catch (Exception e) {
                    e.printStackTrace();
                    showTipsText(getString(R.string.photo_save_failed));
                }

                windows.dismiss();
            }
        });

        saveLocal.setVisibility(View.VISIBLE);
        saveLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Android 10 the storage permissions go through the permission manager, and
                // when requestPermissions returns true the tap ends without saving. The file name
                // uses the current milliseconds, so each save gets a new name.
                if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.Q
                        &&getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                    return;
                }

                String name = "np" + System.currentTimeMillis() + ".jpg";
                if (Tools.saveImg(mContext, getShareBitmap(), name)) {
                    showTipsText(getString(R.string.photo_save_success));
                } else {
                    showTipsText(getString(R.string.photo_save_failed));
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windows.dismiss();
            }
        });

    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the given path. An IOException is only logged
     * and the File is still returned, so it may point to a missing or partial file.
     */
    private File saveBitmapFile(Bitmap bitmap, String path) {
        File file = new File(path);//将要保存图片的路径
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Same write to the fixed share.jpg path, catching any Exception; on an exception null is
     * returned.
     */
    private File saveBitmapFile(Bitmap bitmap) {
        File file = new File(AppConstants.downLoadMain + "/share.jpg");//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }


    /**
     * Also called from onActivityResult, so it resets every view from the freshly loaded note.
     * Both WebViews get the same HTML from contentToHtml with a null base URL.
     */
    private void initData() {
        bibleNoteDto = highLightDao.getNote(noteId);
        hasBible = bibleReadDao.initDbNo(bibleNoteDto.getBibleId());
        noteTitle.setText(bibleNoteDto.getTitle());
        noteTitle.setText(bibleNoteDto.getTitle());
        shareTitle.setText(bibleNoteDto.getTitle());
        noteBibleAdapter.setList(bibleNoteDto.getBible());
        noteContentWeb.loadDataWithBaseURL(null, TextChangeUtils.contentToHtml(this, bibleNoteDto.getContent()), "text/html", "UTF-8", null);
        noteContent.loadDataWithBaseURL(null, TextChangeUtils.contentToHtml(this, bibleNoteDto.getContent()), "text/html", "UTF-8", null);

        List<NoteBibleDto> justVerses = bibleNoteDto.getBible();

        // A note with no linked passages hides the list, summary, divider and drag bar, leaving
        // only the body.
        if (justVerses == null || justVerses.isEmpty()) {
            noteBibleList.setVisibility(View.GONE);
            notePreview.setVisibility(View.GONE);
            previewLine.setVisibility(View.GONE);
            moveBar.setVisibility(View.GONE);
        } else {
            notePreview.setVisibility(View.VISIBLE);
            noteBibleList.setVisibility(View.VISIBLE);
            moveBar.setVisibility(View.VISIBLE);
            previewLine.setVisibility(View.VISIBLE);
        }

        // Example: a screen 1080px wide, 52dp = 156px at density 3, and a "6" 30px wide give
        // (1080-156)/30 = 30 characters per line.
        maxLineNum = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(52)) / (int) noteVerse.getPaint().measureText("6");
        if (justVerses != null && !justVerses.isEmpty()) {
            String info = "";
            int totalNum = 0;
            // Greedy wrap by character count: each entry is "bName c:range" plus an ideographic
            // space. If adding it would pass maxLineNum, a newline goes in first and the count
            // restarts at that entry's length. With 30 allowed and entries of 12, 12 and 12, the
            // first two share a line (24) and the third starts a new one (36 > 30).
            for (int i = 0; i < justVerses.size(); i++) {
                String isText = justVerses.get(i).getbName() + " " + changeChapter(justVerses.get(i).getCid()) + ":"
                        + getVerse(justVerses.get(i).getVids()) + "\u3000";
                if (isText.length() + totalNum > maxLineNum) {
                    totalNum = isText.length();
                    info = info + "\n";
                } else {
                    totalNum += isText.length();
                }
                info = info + isText;
            }

            noteVerse.setText(info);
        }
    }

    /**
     * Only result 2017 for request 1016 reloads the note; 2017 is then set as this activity's own
     * result so the change reaches its caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1016 && resultCode == 2017) {
            initData();
            setResult(2017);
        }
    }

    /**
     * Adapter for the note's passages. Positions in openedList are rows whose verse text is hidden
     * and whose selector is unselected; every other row shows its text.
     */
    private class NoteBibleAdapter extends BaseListAdapter<NoteBibleDto> {

        private LayoutInflater inflater;
        private List<Integer> openedList = new ArrayList<>();
        private OnViewClickListener onViewClickListener;

        public void addAllOpen() {
            openedList.clear();
            for (int i = 0; i < mDataList.size(); i++) {
                openedList.add(i);
            }
            notifyDataSetChanged();

        }

        public void clearAll() {
            openedList.clear();
            notifyDataSetChanged();

        }

        /**
         * The parameter is Integer so remove(Object) deletes the value; with an int, remove would
         * treat it as an index and drop the wrong entry or throw.
         */
        public void toggleOpen(Integer position) {
            if (openedList.contains(position)) {
                openedList.remove(position);
            } else {
                openedList.add(position);
            }
            notifyDataSetChanged();
        }

        /**
         * Rows are recycled through the ViewHolder tag, so theme colours, selection, text size
         * (bible size minus 4) and both texts are reapplied on every bind.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (null == view) {
                view = inflater.inflate(R.layout.item_bible_beats, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.linkStatue.setImageResource(PersonPre.getDark() ? R.drawable.open_select_dark : R.drawable.open_select_light);
            viewHolder.beatsLink.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.linkText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            if (openedList.contains(i)) {
                viewHolder.linkStatue.setSelected(false);
                viewHolder.linkText.setVisibility(View.GONE);
            } else {
                viewHolder.linkStatue.setSelected(true);
                viewHolder.linkText.setVisibility(View.VISIBLE);
            }
            viewHolder.beatsLink.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.linkText.setTextSize((PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()) - 4);

            viewHolder.linkText.setText(setToContent(mDataList.get(i)));

            viewHolder.beatsLink.setText(String.format("%s %s:%s", getBookName(mDataList.get(i).getBid(), mDataList.get(i).getbName()), changeChapter(mDataList.get(i).getCid()), getVerse(mDataList.get(i).getVids())));

            // The listener is recreated on each bind with the current i, so a recycled row reports
            // its new position rather than the old one.
            viewHolder.linkAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClickListener.onViewClick(view.getId(), i);
                }
            });
            return view;
        }

        /**
         * Returns the live list; callers only test whether it is empty to pick labels and actions.
         */
        public List<Integer> getOpenedList() {
            return openedList;
        }

        public void setOnViewClickListener(OnViewClickListener viewClickListener) {
            this.onViewClickListener = viewClickListener;
        }

        private class ViewHolder {
            @ViewInject(R.id.beats_link)
            TextView beatsLink;
            @ViewInject(R.id.link_statue)
            ImageView linkStatue;
            @ViewInject(R.id.link_text)
            TextView linkText;
            @ViewInject(R.id.item_back)
            LinearLayout itemBack;
            @ViewInject(R.id.link_all)
            LinearLayout linkAll;

            /**
             * Fields are injected from the row view; the background colour is set once here, when
             * the row is first inflated.
             */
            ViewHolder(View view) {
                x.view().inject(this, view);
                itemBack.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.back_gray_light));
            }
        }

        /**
         * mContext is set before the inflater is created from it, and getView and ViewHolder later
         * use it for colours.
         */
        NoteBibleAdapter() {
            mContext = NotePreviewActivity.this;
            inflater = LayoutInflater.from(mContext);
        }
    }

    /**
     * Takes chapter texts from the cache or else from the database, returning "" when the database
     * has none. Verse ids are sorted in place, and verse n uses index n-1; ids beyond the chapter
     * are skipped. For ids [3,1] the result is "1 text\n3 text\n".
     */
    private String setToContent(NoteBibleDto noteBibleDto) {
        StringBuilder content = new StringBuilder();
        List<String> chapterContent;
        if (chapterContentsMap.containsKey(noteBibleDto.getBid() + "%" + noteBibleDto.getCid())) {
            chapterContent = new ArrayList<>(chapterContentsMap.get(noteBibleDto.getBid() + "%" + noteBibleDto.getCid()));
        } else {
            chapterContent = new ArrayList<>(bibleReadDao.getBookChapterContents(bibleNoteDto.getBibleId(), noteBibleDto.getBid(), noteBibleDto.getCid()));
            if (chapterContent.isEmpty()) {
                return "";
            }
        }
        Collections.sort(noteBibleDto.getVids());
        for (Integer vid : noteBibleDto.getVids()) {
            if (vid <= chapterContent.size()) {
                content.append(vid + " " + chapterContent.get(vid - 1));
                content.append("\n");
            }
        }
        return content.toString();
    }

    /**
     * Uses the local database's book name when the note's bible is available there; otherwise it
     * falls back to the name stored with the passage.
     */
    private String getBookName(int bid, String bName) {
        if (hasBible) {
            return bibleReadDao.getBookName(bibleNoteDto.getBibleId(), String.valueOf(bid));
        }
        return bName;
    }

    /**
     * Text from a bible for which isNc is true is decoded with AESCBC128Util first; text from
     * either path then goes through changeGodText.
     */
    private String getAESText(String bibleId, String text) {
        if (bibleReadDao.isNc(bibleId)) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * List adapter that shows each verse as "id, two tabs, text", decoding the text through
     * getAESText with the bible id given at construction.
     */
    private class DialogVerseAdapter extends BaseListAdapter<VersesDto> {

        private LayoutInflater inflater = LayoutInflater.from(NotePreviewActivity.this);
        private String bibleId;

        public DialogVerseAdapter(String bibleId) {
            this.bibleId = bibleId;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (null == view) {
                view = inflater.inflate(R.layout.item_verse_text, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.verseText.setText(String.format("%s\t\t%s", String.valueOf(mDataList.get(i).getId()), getAESText(bibleId, mDataList.get(i).getContent())));
            viewHolder.verseText.setTextColor(ContextCompat.getColor(NotePreviewActivity.this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            return view;
        }

        private class ViewHolder {

            @ViewInject(R.id.verse_text)
            TextView verseText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }


}
