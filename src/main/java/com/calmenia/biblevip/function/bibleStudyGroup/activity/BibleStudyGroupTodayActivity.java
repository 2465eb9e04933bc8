/*
 * Shows one study-group daily topic: it fetches the topic by tid and renders its title, date
 * range, HTML body and list of reading passages. For in-progress groups it also loads a paged list
 * of members' check-in ideas below the topic. Inputs arrive through the shared dataM store (flag,
 * gid, tid, topicDay) and are copied into the saved-instance Bundle so they survive recreation.
 * Control runs initWidget → doGetDailyTopic → iniView → getIdeasData and initListData, and reading
 * or posting ideas happens in other activities whose results (2040, 2033) refresh this page. As
 * the ideas adapter's callback, the class handles likes, comments, replies and deletions through
 * UserHttpHelper requests and one reusable bottom comment dialog.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.BiblePlayTools;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.DesIdeasAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupIdeasCommentDialog;
import com.calmenia.biblevip.function.plan.activity.StartReadPlanActivity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.VivoWebview;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.BibleStudyGroupDailyTopicDto;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupDailyTopicResponse;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.ToastUtil;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 圣经共读 当日主题页面
 */
@ContentView(R.layout.activity_bible_today)
public class BibleStudyGroupTodayActivity extends BaseBibleActivity implements
        DesIdeasAdapter.DesIdeasClickListener {

    /**
     * Scrolling body of the page; initWidget hides it and iniView shows it only after the daily
     * topic request succeeds.
     */
    @ViewInject(R.id.layout_body)
    NestedScrollView layout_body;
    @ViewInject(R.id.line1)
    View line1;
    @ViewInject(R.id.layout_ideas)
    LinearLayout layout_ideas;
    /**
     * Error panel, made visible only when the topic request fails with an error text that does not
     * contain "200".
     */
    @ViewInject(R.id.layout_error)
    LinearLayout layout_error;
    @ViewInject(R.id.layout_idea_title)
    RelativeLayout layout_idea_title;

    @ViewInject(R.id.lost_center_line)
    View lost_center_line;
    /**
     * Empty-state view for the ideas list; it is shown whenever desIdeasAdapter holds no items and
     * is re-evaluated after every page load, deletion and onResume.
     */
    @ViewInject(R.id.no_plan_in)
    LinearLayout no_plan_in;
    @ViewInject(R.id.recycler_bible)
    RecyclerView recycler_bible;
    /**
     * Shows the topic's check-in count; tapping it opens the check-in ranking for gid and tid.
     */
    @ViewInject(R.id.tv_chick_num)
    TextView tv_chick_num;
    @ViewInject(R.id.recycler_ideas)
    LRecyclerView recyclerView;
    @ViewInject(R.id.layout_main)
    LinearLayout layout_main;


    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_day)
    TextView tv_day;
    /**
     * Main action button; visible only for flag "1" when topicDay is today or earlier, and its
     * text switches to the publish-experience string once checkin is 1.
     */
    @ViewInject(R.id.tv_apply)
    TextView tv_apply;


    /**
     * Built in iniView, so it stays null until the topic has loaded; onResume checks for null
     * before using it.
     */
    CommonRecyclerAdapter bibleAdapter;
    DesIdeasAdapter desIdeasAdapter;
    List<PlanReadDto> planData;
    PublicWebTools publicWebTools;

    /**
     * Check-mark drawables for passage rows; iniView gives them bounds because
     * setCompoundDrawables draws a drawable only within its set bounds.
     */
    private Drawable correctDrawable;
    private Drawable wrongDrawable;
    private boolean hasSum = false;
    private Gson gson;
    private BibleReadDao bibleReadDao;

    /**
     * Group id, set from dataM only when flag is "1"; while it is 0, getIdeasData sends no
     * request.
     */
    long gid;
    /**
     * tid is the topic id; flag "1" marks an in-progress group and "2" a page opened from the
     * ended list; copyBibleId is the bible used by the last openBible link dialog.
     */
    String tid, flag,copyBibleId;
    BibleStudyGroupDailyTopicDto dailyTopicDto;
    LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Verse counts of every chapter with a nonzero id across all books of the reading bible,
     * rebuilt by initVerseArray.
     */
    private List<Integer> verseArrays = new ArrayList<>();
    /**
     * Paging offset and page size for ideas: after each non-empty page, limit becomes the number
     * received and start advances by it, so pages of 30 and then 12 leave start at 42 and limit at
     * 12.
     */
    private int start = 0;
    private int limit = 30;
    /**
     * Receives the text typed into the comment dialog; set by showEditDialog and cleared 100 ms
     * after the dialog is dismissed.
     */
    BibleStudyGroupDesActivity.DialogEditListener editListener;
    private EditText commentEdit;
    private TextView postComment;
    private AlertDialog alertDialog;
    /**
     * topicDay is an epoch-day number compared with Tools.getNoeEpochDay(); checkin is 1 once the
     * current user has checked in for the topic.
     */
    long topicDay;
    int checkin;
    /**
     * Any nonzero value makes isManager return true for every idea, whoever wrote it.
     */
    int levelFlag;
    Drawable like;
    Drawable unLike;
    /**
     * Set when the reading activity returns RESULT_OK, so that the back key reports RESULT_OK to
     * whoever opened this page.
     */
    boolean isReadFinish = false;
    @ViewInject(R.id.note_content)
    VivoWebview noteContentWeb;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // gid and topicDay are stored boxed as Long, matching the casts back to long on restore.
        outState.putSerializable("gid", gid);
        outState.putSerializable("tid", tid);
        outState.putSerializable("flag", flag);
        outState.putSerializable("topicDay", topicDay);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        gid = (long) savedInstanceState.getSerializable("gid");
        tid = (String) savedInstanceState.getSerializable("tid");
        flag = (String) savedInstanceState.getSerializable("flag");
        topicDay = (long) savedInstanceState.getSerializable("topicDay");

        // initWidget reads its inputs from dataM rather than from the Bundle, so the restored
        // values are put back there before the widget is rebuilt.
        dataM.putData("flag", flag);
        dataM.putData("gid", gid);
        dataM.putData("tid", tid);
        dataM.putData("topicDay", topicDay);
        initWidget(savedInstanceState);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        publicWebTools = new PublicWebTools(this);
        // flag and tid are always read, but gid and topicDay only for flag "1"; for other flags
        // gid stays 0 and no ideas are requested.
        flag = (String) dataM.getData("flag");
        tid = (String) dataM.getData("tid");
        //flag==1 进行中的 二级页面
        if ("1".equals(flag)) {
            gid = (long) dataM.getData("gid");
            // If dataM has no Long under topicDay the cast throws, and today's epoch day is used
            // instead.
            try {
                topicDay = (long) dataM.getData("topicDay");
            } catch (Exception e) {
                topicDay = Tools.getNoeEpochDay();
            }

        }

        // Pages reached from the ended list hide the ideas title, divider, empty state and ideas
        // section, and use a gray background that depends on dark mode.
        if ("2".equals(flag)) {//已结束页面过来的
            layout_idea_title.setVisibility(View.GONE);//隐藏标题
            line1.setVisibility(View.GONE);
            layout_body.setBackgroundColor(mContext.getResources().getColor(
                    PersonPre.getDark() ? R.color.back_gray_dark : R.color.back_gray_light));

            no_plan_in.setVisibility(View.GONE);
            layout_ideas.setVisibility(View.GONE);
        }

        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        hasSum = bibleReadDao.hasSum(PersonPre.getReadingBibleId());

        layout_body.setVisibility(View.GONE);
        // Like and unlike icons are chosen by dark mode and reused by the comment dialog's onLike
        // callback.
        like = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_like_select_dark
                : R.drawable.idea_like_select_light);
        unLike = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_like_dark
                : R.drawable.idea_like_light);
        tv_apply.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ?
                R.color.read_main_dark : R.color.read_main_red));

        levelFlag = PersonPre.getGroupLeaders();

        noteContentWeb.setVisibility(View.GONE);

        // The request is asynchronous; its success path reaches getIdeasData, which uses
        // desIdeasAdapter and lRecyclerViewAdapter created just below.
        doGetDailyTopic();


        desIdeasAdapter = new DesIdeasAdapter(this, this);
        desIdeasAdapter.setGoneYY(true);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(desIdeasAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // Pull-to-refresh is off, so the list changes only through getIdeasData, onHttpDeleteIdeas
        // and the reload after posting.
        recyclerView.setPullRefreshEnabled(false);
        initVerseArray();

        // The comment dialog is built once here and reused by every showEditDialog call.
        initDialog();
        Tools.initLineColo2(mContext,lost_center_line);

        recycler_bible.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    /**
     * Configures the WebView that shows the topic body; JavaScript is enabled so the image-click
     * script and the imagelistener interface can run, while file access is turned off.
     */
    private void  initNoteWeb() {
        WebSettings settings = noteContentWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        noteContentWeb.setDrawingCacheEnabled(true);
        noteContentWeb.setScrollbarFadingEnabled(true);
        // The name "imagelistener" must match window.imagelistener in the script injected by
        // addImageClickListner.
        noteContentWeb.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");
        noteContentWeb.setWebViewClient(new WebViewClient() {
            // Every link tap is handled here and the method always returns true, so the WebView
            // never navigates on its own: v2 bible links go to PublicWebTools, older bible links
            // open a verse popup, http and https links open PublicWebActivity, and anything else
            // is only logged.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("bible://v2/openBible")) {
                    Map map = UrlParse.getUrlParams(url);
                    String BS = (String) map.get("bs");
                    // The bs parameter is parsed as a JSON array of WebJsonEntity; a null or empty
                    // result does nothing.
                    List<WebJsonEntity> bsarray = Tools.getJson2ArrayList(BS,
                            new TypeToken<List<WebJsonEntity>>() {
                            }.getType());
                    if (bsarray != null && !bsarray.isEmpty()) {
                        publicWebTools.doOpenBibleV2(bsarray);
                    }

                } else if (url.contains("bible://openBible")) {
                    final Map map = UrlParse.getUrlParams(url);
                    // The popup defaults to the user's reading bible, and a t parameter replaces
                    // it only when bibleReadDao.initDbNo accepts that id.
                    copyBibleId = PersonPre.getReadingBibleId();
                    if (map.containsKey("t")) {
                        if (bibleReadDao.initDbNo((String) map.get("t")))
                            copyBibleId = (String) map.get("t");
                    }

                    // Links without a book (b) or chapter (c) parameter are swallowed without
                    // opening anything.
                    if (!map.containsKey("b") || !map.containsKey("c"))
                        return true;
                    // A link that resolves to no verses opens no dialog; the same lookup runs
                    // again below to fill the dialog.
                    if (initVerse(copyBibleId, (String) map.get("b"), (String) map.get("c"), (String) map.get("v")).isEmpty()) {
                        return true;
                    }

                    // The popup offers opening the whole chapter in BibleAllActivity, or copying
                    // the selected verses to the clipboard.
                    Alert_Dialog_WebBible dialogBible= new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                        @Override
                        public void onShowAll() {
                            BibleAllActivity.start(mContext,  (String) map.get("b"),  (String) map.get("c"));
                        }

                        @Override
                        public void onCopy(ArrayList<VersesDto> verses) {
                            ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            List<String> verseIds = new ArrayList<>();
                            List<Integer> verseNumbers = new ArrayList<>();
                            for (VersesDto dto : verses) {
                                // Each selected verse becomes a quoted key; book 43, chapter 3,
                                // verse 16 gives 'verse_43_3_16', and these keys select rows from
                                // the bible database.
                                verseIds.add("'verse_" + (String) map.get("b") + "_"+ (String) map.get("c") + "_" + dto.getId() + "'");
                                verseNumbers.add(dto.getId());
                            }
                            List items = bibleReadDao.getAllData(copyBibleId, verseIds);
                            // Both lists are sorted so the copied text and its verse numbers come
                            // out in ascending order, whatever order the verses were selected in.
                            Collections.sort(items);
                            Collections.sort(verseNumbers);

                            // If no template was saved or its JSON fails to parse, template stays
                            // null and renderByMore is called with null.
                            ScriptureCopyTemplate template = null;
                            try {
                                template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String content = ScriptureCopyUtil.renderByMore(items, verseNumbers,
                                    bibleReadDao.getBibleAllName(copyBibleId), bibleReadDao.getBibleName(copyBibleId),
                                    template);

                            myClipboard.setText(content);
                            showTipsId(R.string.copy_success);
                        }
                    });


                    // The title reads "Book c:v" when a verse is given and "Book c" for a whole
                    // chapter, with the book name taken from copyBibleId's database.
                    String strTitle = "";
                    if(map.containsKey("v")) {
                        strTitle = String.format("%s %s:%s", bibleReadDao.getBookName(copyBibleId, (String) map.get("b")), map.get("c"), map.get("v"));
                    } else {
                        strTitle = String.format("%s %s", bibleReadDao.getBookName(copyBibleId,(String) map.get("b")), map.get("c"));
                    }

                    dialogBible.setV1Data(strTitle,initVerse(copyBibleId, (String) map.get("b"), (String) map.get("c"), (String) map.get("v")));
                    dialogBible.show();

                } else {
                    Log.e("com.biblevip.tag", "shouldOverrideUrlLoading: " + url);
                    // Only http and https links are opened; other schemes are dropped after
                    // logging.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        PublicWebActivity.start(mContext, url, false);
                    }
                }
                return true;
            }

            // The image-click script is injected after each page finishes loading, so only img
            // elements present at that moment get click handlers.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // html加载完成之后，注入js和js接口
                addImageClickListner();
            }

        });
    }
    /**
     * When bibleReadDao.isNc reports true for the bible, content is first decoded with
     * AESCBC128Util; in both cases the text then passes through changeGodText.
     */
    private String getAESText(String bibleId, String content) {
        if (bibleReadDao.isNc(bibleId)) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        } else {
            return TextChangeUtils.changeGodText(content);
        }
    }
    /**
     * Bridge object exposed to page script; openImage receives the src of a clicked image and
     * opens it in PicShowActivity.
     */
    private class MJavascriptInterface {

        @JavascriptInterface
        public void openImage(String img) {
            PicShowActivity.start(mContext, img);
        }
    }

    /**
     * Runs a script that sets onclick on every img element to pass its src to
     * window.imagelistener.openImage.
     */
    private void addImageClickListner() {
        // 遍历所有的img标签，并添加onClick方法
        noteContentWeb.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    " +
                "objs[i].onclick=function()      " +
                "{          window.imagelistener.openImage(this.src);      " +
                "}  " +
                "}" +
                "})()");
    }




    /**
     * Returns an empty list when the book or chapter is not all digits; without a verse it returns
     * the whole chapter, otherwise the verse text is normalised by resetVerseText and an empty
     * normalised value also yields an empty list.
     */
    private List<VersesDto> initVerse(String bibleId, String bookId, String chapterId, String verseId) {
        if (!TextUtils.isDigitsOnly(bookId) || !TextUtils.isDigitsOnly(chapterId)) {
            return new ArrayList<>();
        }
        if (TextUtils.isEmpty(verseId)) {
           return bibleReadDao.getVerse(bibleId, Integer.parseInt(bookId), Integer.parseInt(chapterId));
        } else {
            if (TextChangeUtils.resetVerseText(verseId).isEmpty())
                return new ArrayList<>();
            else
                return bibleReadDao.getNoteVerseData(bibleId, bookId, chapterId, TextChangeUtils.resetVerseText(verseId));
        }
    }
    /**
     * Loads one page of check-in ideas for gid and tid, starting at offset start and asking for
     * limit items; pages from the ended list, and pages where gid is 0, send no request.
     */
    private void getIdeasData() {
        if("2".equals(flag)) //已结束页面过来的不加载该数据
            return;
        if (gid == 0) return;
        UserHttpHelper.getInstace(this).getBibleStudyGroupCheckinIdeasTid(PersonPre.getUserID(),
                PersonPre.getUserToken(), gid, tid, start, limit,
                new BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse>(
                        BibleStudyGroupCheckinIdeasResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, BibleStudyGroupCheckinIdeasResponse m) {
                        // A request at offset 0 is a reload, so the adapter is cleared before the
                        // page is added.
                        if (start == 0) {
                           desIdeasAdapter.clear();
                            if (m.getData() != null && !m.getData().isEmpty()) {
                                List<BibleStudyGroupCheckinIdeasDto> data = m.getData();
                                Set<String> users = new HashSet<>();
                                for (BibleStudyGroupCheckinIdeasDto dto : data) {
                                    users.add(dto.getUserId());
                                }
                            }
                        }
                        // Each non-empty page is appended, and start and limit advance as
                        // described at the paging fields.
                        if (m.getData() != null && !m.getData().isEmpty()) {
                            desIdeasAdapter.addAll(m.getData());
                            limit = m.getData().size();
                            start = start + limit;

                        } else {
                            // An empty page sets limit to 0 while start keeps its value.
                            limit = 0;
                        }
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        // refreshComplete(0) ends the list's loading state.
                        recyclerView.refreshComplete(0);

                        if (desIdeasAdapter.getDataList().isEmpty()) {
                            no_plan_in.setVisibility(View.VISIBLE);
                        } else {
                            no_plan_in.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onResultError(String errors) {
                        super.onResultError(errors);
                        // On a server error the page size is set to 0 and the list keeps whatever
                        // it already holds.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        recyclerView.refreshComplete(0);

                        if (desIdeasAdapter.getDataList().isEmpty()) {
                            no_plan_in.setVisibility(View.VISIBLE);
                        } else {
                            no_plan_in.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // Network failure is handled the same way as a server error: limit becomes
                        // 0 and the empty state is re-evaluated.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        recyclerView.refreshComplete(0);

                        if (desIdeasAdapter.getDataList().isEmpty()) {
                            no_plan_in.setVisibility(View.VISIBLE);
                        } else {
                            no_plan_in.setVisibility(View.GONE);
                        }
                    }
                });

    }


    /**
     * Parses each book's chapters JSON into CatalogVerseDto entries and collects their verse
     * counts in book order, skipping entries whose id is 0.
     */
    private void initVerseArray() {
        verseArrays.clear();

        List<CatalogBookDto> bookDtos = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < bookDtos.size(); i++) {
            CatalogVerseDto[] verses = gson.fromJson(
                    bookDtos.get(i).getChapters(), CatalogVerseDto[].class);
            for (CatalogVerseDto verseDto : verses) {
                if (verseDto.getId() != 0)
                    verseArrays.add(verseDto.getVerses());
            }
        }
    }


    private void doGetDailyTopic() {
        // The request type is 1 for in-progress topics (flag "1") and 0 otherwise.
        int type = 0;
        if ("1".equals(flag)) type = 1;
        UserHttpHelper.getInstace(this).getBibleStudyGroupDailyTopic(
                PersonPre.getUserID(), PersonPre.getUserToken(), tid, type,
                new BaseHttpCallBack<BibleStudyGroupDailyTopicResponse>(
                        BibleStudyGroupDailyTopicResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        // Toasts from ToastUtil are switched off for this request, on top of
                        // hiding the progress indicator.
                        ToastUtil.setIsCanShow(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, BibleStudyGroupDailyTopicResponse m) {
                        dailyTopicDto = m.getData();
                        // checkin taken from the response controls the apply button text and the
                        // check marks drawn in iniView; a response without a topic leaves both to
                        // iniView's empty page.
                        if (dailyTopicDto != null) {
                            checkin = dailyTopicDto.getCheckin();

                            tv_chick_num.setText(mContext.getString(R.string.sort_by_readed_num, dailyTopicDto.getCcount()));
                        }
                        iniView();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                    }

                    @Override
                    public void onResultError(String errors) {
                        super.onResultError(errors);
                        // An error whose text contains "200" leaves the error panel hidden.
                        if (!errors.contains("200"))
                            layout_error.setVisibility(View.VISIBLE);
                    }
                });
    }


    /**
     * Builds the visible page from dailyTopicDto; it runs after the topic loads and again when the
     * reading activity returns, each time creating a new passage adapter and starting an ideas
     * request.
     */
    private void iniView() {
        getIdeasData();
        layout_body.setVisibility(View.VISIBLE);
        if (dailyTopicDto != null) {

            tv_title.setText(dailyTopicDto.getTitle());

            if (TextUtils.isEmpty(dailyTopicDto.getBody())) {
                noteContentWeb.setVisibility(View.GONE);
            } else {
                noteContentWeb.setVisibility(View.VISIBLE);
                // The WebView is configured, then the body is converted to HTML and loaded with a
                // null base URL.
                initNoteWeb();
                noteContentWeb.loadDataWithBaseURL(null, TextChangeUtils.contentToHtml(this,dailyTopicDto.getBody()), "text/html", "UTF-8", null);
            }


            // In light mode the check-mark icon is looked up by name from "home_correct_selected_"
            // plus the current style colour.
            correctDrawable = ContextCompat.getDrawable(mContext, PersonPre.getDark() ?
                    R.drawable.home_correct_selected_dark : UIUtils.getResId(mContext, "home_correct_selected_" + PersonPre.getStyleColor()));

            wrongDrawable = ContextCompat.getDrawable(mContext, PersonPre.getDark() ?
                    R.drawable.home_correct_nodark : R.drawable.home_correct_selected);

            // The null checks cover a failed resource lookup, for example when no drawable exists
            // under the built name.
            if (correctDrawable != null) {
                correctDrawable.setBounds(0, 0, correctDrawable.getIntrinsicWidth(), correctDrawable.getIntrinsicHeight());
            }
            if (wrongDrawable != null) {
                wrongDrawable.setBounds(0, 0, wrongDrawable.getIntrinsicWidth(), wrongDrawable.getIntrinsicHeight());
            }

            final StudyThemeUtils bibleTextTools = new StudyThemeUtils();
            // Each row shows one reading passage; for in-progress topics it draws a check mark by
            // progress. When checked in, every row is marked done; otherwise rows after the saved
            // plan-read position for the key tid_topicDay get the not-done icon, so a saved
            // position of 2 marks rows 0 to 2 done and row 3 onward not done.
            bibleAdapter = new CommonRecyclerAdapter<PlanReadDto>(this, R.layout.item_plan_data) {
                @Override
                public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, PlanReadDto planDto, final int position) {
                    TextView textView = (TextView) holder.getView(R.id.plan_data);
                    textView.setText(bibleTextTools.changeText(planDto));
                    textView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?
                            R.color.text_color_not_dark : R.color.text_color_not_light));
                    if ("1".equals(flag)) {//进行中 展示状态
                        if (checkin == 1) {
                            textView.setCompoundDrawables(correctDrawable, null, null, null);
                        } else {
                            if (position > PersonPre.getPlanReadPosition(dailyTopicDto.getTid() + "_" + dailyTopicDto.getTopicDay())) {
                                textView.setCompoundDrawables(wrongDrawable, null, null, null);
                            } else {
                                textView.setCompoundDrawables(correctDrawable, null, null, null);
                            }
                        }
                    }
                    // Tapping a passage starts the check-in reading flow only for in-progress
                    // topics dated today or earlier; future or ended topics open
                    // StartReadPlanActivity with the topic's bibles.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ("1".equals(flag)) {//进行中的方案
                                if (topicDay <= Tools.getNoeEpochDay()) {
                                    startOtherRead();
                                } else {
                                    StartReadPlanActivity.start(BibleStudyGroupTodayActivity.this, dailyTopicDto.getBibles(), tid, 0, true, true);
                                }
                            } else {//历史方案
                                StartReadPlanActivity.start(BibleStudyGroupTodayActivity.this, dailyTopicDto.getBibles(), tid, 0, true, true);
                            }
                        }
                    });
                }
            };
            recycler_bible.setAdapter(bibleAdapter);
            recycler_bible.setLayoutManager(new LinearLayoutManager(this));

            // For in-progress topics dated in the future, the button's visibility is left as the
            // layout sets it.
            if ("1".equals(flag)) {//进行中 展示状态
                if(topicDay <= Tools.getNoeEpochDay()) {
                    tv_apply.setVisibility(View.VISIBLE);
                    if (checkin == 1) {
                        tv_apply.setText(R.string.publish_experience);
                    }
                }
            }else{
                tv_apply.setVisibility(View.GONE);
            }

            initListData();
        } else {
            tv_title.setText("");
        }
    }

    /**
     * Fills the passage list from the topic's bibles JSON and shows its date range. When enday is
     * 0 or equals topicDay only the start date is shown, otherwise "start-end" in yyyy/MM/dd form.
     */
    private void initListData() {
        BiblePlayTools playTools = new BiblePlayTools();
        planData = playTools.getReadPlanDataShow(dailyTopicDto.getBibles());
        bibleAdapter.addData(planData);

        String startTime = DateStampUtils.formatUnixTime1(Tools.getNoeEpochDayToTime(dailyTopicDto.getTopicDay()), "yyyy/MM/dd");
        if (dailyTopicDto.getEnday() > 0 && dailyTopicDto.getTopicDay() != dailyTopicDto.getEnday()) {
            String endTime = DateStampUtils.formatUnixTime1(Tools.getNoeEpochDayToTime(dailyTopicDto.getEnday()), "yyyy/MM/dd");
            tv_day.setText(startTime + "-" + endTime);
        } else {
            tv_day.setText(startTime);
        }
    }


    /**
     * Rows are redrawn on every resume so their check marks reflect plan-read positions saved
     * while another screen was open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bibleAdapter != null) {
            bibleAdapter.notifyDataSetChanged();
            if (desIdeasAdapter.getDataList().isEmpty()) {
                no_plan_in.setVisibility(View.VISIBLE);
            } else {
                no_plan_in.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs the reading bible's database; if initDb fails, it shows a deleted-bible tip and stops.
     * Otherwise the topic's bibles JSON is turned into a PlanItemDto list, reshaped by
     * StudyThemeUtils, and handed to StartReadTodayThemeDZActivity through dataM with request code
     * 2040.
     */
    private void startOtherRead() {
        if (!bibleReadDao.initDb(PersonPre.getReadingBibleId())) {
            showTipsText(getString(R.string.this_bible_has_been_delete));
            return;
        }

        List<PlanItemDto> itemDtos = gson.fromJson(dailyTopicDto.getBibles(), new TypeToken<List<PlanItemDto>>() {
        }.getType());
        StudyThemeUtils bibleTextTools = new StudyThemeUtils();
        bibleTextTools.initQcList();
        bibleTextTools.setPlanItemList(itemDtos);
        List<PlanItemDto> planItemDtos = bibleTextTools.getIosPlanList();
        dataM.putData("bodyExtra", gson.toJson(planItemDtos));
        dataM.putData("gid", gid);
        dataM.putData("tid", tid);
        // These two keys are capitalised ("TopicDay", "Checkin"), unlike the "topicDay" key this
        // page reads in initWidget.
        dataM.putData("TopicDay", topicDay);
        dataM.putData("Checkin", checkin);

        startActivityForResult(new Intent(mContext, StartReadTodayThemeDZActivity.class), 2040);
    }

    /**
     * Request 2040 is the reading flow and 2033 is posting an idea; results other than RESULT_OK
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2040 && resultCode == RESULT_OK) {
            isReadFinish = true;
            DialogHelper.showEasyDialog(mContext, "是否发布心得?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    toEdit();
                    dialogInterface.dismiss();
                }
            });

            // checkin is set before iniView rebuilds the page, so the apply button and every
            // passage row show the checked-in state.
            checkin = 1;
            iniView();
        }
        if (requestCode == 2033 && resultCode == RESULT_OK) {
            // After a post, paging returns to offset 0 with page size 30, so the next request
            // clears and reloads the list.
            start = 0;
            limit = 30;
            getIdeasData();
        }
    }

    /**
     * Passes gid, the loaded topic's tid and its title (empty when missing) to the idea editor,
     * started with request code 2033.
     */
    private void toEdit(){



        dataM.putData("gid", gid);
        dataM.putData("tid", dailyTopicDto.getTid());
        String title = dailyTopicDto.getTitle();
        if (TextUtils.isEmpty(title)) title = "";
        dataM.putData("title", title);

        startActivityForResult(new Intent(mContext, BibleStudyGroupAppleIdeasActivity.class), 2033);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports RESULT_OK only if a reading was finished on this page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isReadFinish)
                setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * userId is not used; the answer depends only on the stored leader level.
     */
    @Override
    public boolean isManager(String userId) {//是不是管理员
        return levelFlag != 0;
    }

    /**
     * Asks for confirmation first; only the positive button sends the delete request.
     */
    @Override
    public void doDeleteIdeas(final long cid, final int type) {// 删除心得
        DialogHelper.showEasyDialog(mContext, "您确定要删除该数据吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onHttpDeleteIdeas(cid, type);
            }
        });
    }

    /**
     * Sends the delete request for idea cid; a result of 1 removes that idea locally, 0 shows a
     * failure toast, and any other value changes nothing.
     */
    private void onHttpDeleteIdeas(final long cid, final int type) {
        // 调用接口 删除心得
        UserHttpHelper.getInstace(this).getBibleStudyGroupdeleteIdeas(
                PersonPre.getUserID(), PersonPre.getUserToken(), cid, type,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, CommonResponse m) {
                        if (m.getData() == 0) {
                            Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        if (m.getData() == 1) {
                            desIdeasAdapter.delete(cid);
                            lRecyclerViewAdapter.notifyDataSetChanged();
                            if (desIdeasAdapter.getDataList().isEmpty()) {
                                no_plan_in.setVisibility(View.VISIBLE);
                            } else {
                                no_plan_in.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    public void onYYClick(BibleStudyGroupCheckinIdeasDto mIdea) {}



    @Override
    public void onAvatarClick(BibleStudyGroupCheckinIdeasDto mIdea) {// 点击头像，进入信息页面
        dataM.putData("usreId", mIdea.getUserId());
        startActivityClass(BibleStudyGroupInformationActivity.class);
    }

    /**
     * Tools.isLike is false while a like request is pending and becomes true again on success; the
     * new like count returned by the server replaces the text of tv_like.
     */
    @Override
    public void onLike(final TextView tv_like, final long cid, final String content) {
        Tools.isLike = false;
        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyGroupLikesCheckinIdeas(
                PersonPre.getUserID(), PersonPre.getUserToken(), cid, content,
                new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getBaseContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, CommonStringResponse m) {
                        tv_like.setText(m.getData());
                        Tools.isLike = true;
                    }
                });
    }

    /**
     * The sender's nickname comes from the stored user JSON. fuid, funame and rid name the comment
     * being replied to and are empty strings for a comment on the idea itself. A result of 1 runs
     * the dialog's refresh listener and 0 shows a failure toast.
     */
    @Override
    public void doReplyComment(int position, BibleStudyGroupCheckinIdeasDto mIdea, String fuid, String funame,
                               String rid, String content, final View.OnClickListener onRefreshListener) {
        UserDto userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        String userName = userDto.getNickName();
        // 调用接口  回复评论
        UserHttpHelper.getInstace(this).getBibleStudyGroupReplyComment(
                PersonPre.getUserID(), PersonPre.getUserToken(), userName, mIdea.getCid(), fuid, funame, rid, content,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, CommonResponse m) {
                        if (m.getData() == 0) {
                            Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                        }
                        if (m.getData() == 1) {
                            onRefreshListener.onClick(null);
                        }
                    }
                });
    }

    /**
     * Stores the listener that will receive the text, shows the dialog, and 100 ms later focuses
     * the field and opens the keyboard.
     */
    @Override
    public void showEditDialog(BibleStudyGroupDesActivity.DialogEditListener listener) {
        editListener = listener;
        alertDialog.show();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                InputMethodUtils.show(mContext,commentEdit);
            }
        }, 100);
    }

    /**
     * Fetches the comments for one idea and opens the comment dialog with them on success;
     * failures open nothing.
     */
    @Override
    public void doGetComment(final int position, final BibleStudyGroupCheckinIdeasDto mIdea, final TextView tv_like) {
        // 获取心得评论接口
        UserHttpHelper.getInstace(this).getBibleStudyGroupIdeasComment(
                PersonPre.getUserID(), PersonPre.getUserToken(), mIdea.getCid(),
                new BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse>(
                        BibleStudyGroupIdeasCommentResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, BibleStudyGroupIdeasCommentResponse m) {
                        initShowIdeasComment(position, mIdea, m.getData(), tv_like);
                    }
                });
    }

    @Event(value = {R.id.activity_back, R.id.tv_apply, R.id.tv_chick_num})
    private void onClick(View view) {
        int id = view.getId();
        // The back control finishes without setting a result, unlike the hardware back key.
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.tv_apply) {
            // Once checked in, the apply button opens the idea editor; before that it starts the
            // reading flow.
            if(checkin == 1){
                toEdit();
            }else {
                startOtherRead();
            }
        } else if (id == R.id.tv_chick_num) {//读经打卡排行榜
            dataM.putData("gid", gid);
            dataM.putData("tid", tid);
            startActivityClass(BibleStudyGroupClockActivity.class);
        }
    }

    /**
     * Opens the bottom comment dialog for one idea and connects its actions; replies and comment
     * deletions call the dialog's refresh listener when they succeed.
     */
    private void initShowIdeasComment(final int position,
                                      final BibleStudyGroupCheckinIdeasDto mIdea,
                                      List<BibleStudyGroupIdeasCommentDto> mData, final TextView tv_like) {
        BibleStudyGroupIdeasCommentDialog dialog = new BibleStudyGroupIdeasCommentDialog(mContext, mIdea, mData);
        final View.OnClickListener onRefreshListener = dialog.getOnRefreshListener();
        dialog.setReplyClickListener(new BibleStudyGroupIdeasCommentDialog.ReplyClickListener() {
            @Override
            public void onReply(final BibleStudyGroupIdeasCommentDto item) {
                // 回复评论
                BibleStudyGroupDesActivity.DialogEditListener listener = new BibleStudyGroupDesActivity.DialogEditListener() {
                    @Override
                    public void onEdit(String s) {
                        // A null item means a comment on the idea itself, sent with empty reply
                        // target fields.
                        if(item != null) {
                            String cid = item.getFuid();
                            String userName = item.getFuname();
                            String rid = item.getRid();
                            doReplyComment(position, mIdea, cid, userName, rid, s, onRefreshListener);
                        }else{
                            doReplyComment(position, mIdea, "", "","" , s, onRefreshListener);
                        }
                    }
                };
                showEditDialog(listener);
            }

            @Override
            public void onDelete(BibleStudyGroupIdeasCommentDto item, int type) {
                final long cid = mIdea.getCid();
                    // A non-null item deletes that comment by its rid; a null item means deleting
                    // the idea itself through doDeleteIdeas, which asks for confirmation.
                    if(item != null) {
                        final String rid = item.getRid();
                        UserHttpHelper.getInstace(mContext).getBibleStudyGroupdeleteComment(
                                PersonPre.getUserID(), PersonPre.getUserToken(), cid, rid, type,
                                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                                    @Override
                                    public void onStarted() {
                                        setShowProgress(false);
                                        super.onStarted();
                                    }

                                    @Override
                                    public void onResultSuccess(Object result, CommonResponse m) {
                                        if (m.getData() == 1) {
                                            onRefreshListener.onClick(null);
                                        }
                                    }
                                });
                    }else{
                        doDeleteIdeas(cid,type);
                    }
            }



            @Override
            public void onLike(String tv_like2) {
                tv_like.setText(tv_like2);
                if(PersonalPre.getBibleStudyGroupIdeaLikeListFlag(mIdea.getCid())){
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(like,null,null,null);
                    tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.bible_color_red));
                }else{
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(unLike,null,null,null);
                    tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.text_not_light));
                }
            }
        });
        dialog.showAtLocation(layout_main, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Builds a full-screen-width dialog anchored at the bottom, holding the comment field and post
     * button with the current skin applied.
     */
    private void initDialog() {
        alertDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
        p.width = DensityUtil.getScreenWidth();
        alertDialog.getWindow().setAttributes(p);

        //评论对话框
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_comment_write, null);
        SkinManager.getInstance().injectSkin(contentView);
        commentEdit = (EditText) contentView.findViewById(R.id.write_comment);
        postComment = (TextView) contentView.findViewById(R.id.post_comment);

        commentEdit.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ?
                R.color.text_gray_dark : R.color.text_gray_light));

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The post button is coloured as active only while the field holds text.
                if (!TextUtils.isEmpty(editable)) {
                    postComment.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    postComment.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });

        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows the empty-comment tip when the hint is the write-comment
                // string, and the empty-reply tip for any other hint.
                if (commentEdit.getHint().toString().equals(getString(R.string.write_comment))
                        && TextUtils.isEmpty(commentEdit.getText())) {
                    showTipsText(getString(R.string.comment_word_empty));
                } else if (TextUtils.isEmpty(commentEdit.getText())) {
                    showTipsText(getString(R.string.reply_empty));
                } else {
                    // With no listener set the text is dropped, but the field is still cleared and
                    // the dialog dismissed.
                    if (editListener != null) {
                        editListener.onEdit(commentEdit.getText().toString());
                    }
                    commentEdit.setText("");
                    alertDialog.dismiss();
                }
            }
        });


        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The keyboard is hidden and editListener cleared 100 ms after dismissal, so
                // typing posted later without a new showEditDialog call reaches no one.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(mContext);
                        editListener = null;
                    }
                }, 100);
            }
        });

        alertDialog.setView(contentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tools.isLike is a static flag, so it is set back to true here in case a like request was
        // still pending when the page closed.
        Tools.isLike=true;
    }

    /**
     * List adapter that shows each verse as its number, two tabs, then its text, decoded through
     * getAESText with the bible id given at construction.
     */
    private class DialogVerseAdapter extends BaseListAdapter<VersesDto> {
        private LayoutInflater inflater;
        private String bibleId;

        public DialogVerseAdapter(String bibleId, BaseBibleActivity context) {
            this.mContext = context;
            inflater = LayoutInflater.from(this.mContext);
            this.bibleId = bibleId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is passed in, and its
            // holder is kept in the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VersesDto verse = mDataList.get(position);
            holder.verseText.setText(String.format("%s\t\t%s", String.valueOf(verse.getId()),
                    getAESText(bibleId, verse.getContent())));
            holder.verseText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?
                    R.color.main_text_dark : R.color.main_text_light));
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.verse_text)
            TextView verseText;

            /**
             * The holder's verseText field is filled by xUtils view injection from the row view.
             */
            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }
}
