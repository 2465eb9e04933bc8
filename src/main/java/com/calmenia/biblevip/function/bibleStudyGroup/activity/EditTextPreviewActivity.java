package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.VivoWebview;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_bible_study_edit_preview)
public class EditTextPreviewActivity extends BaseBibleActivity {

    @ViewInject(value = R.id.note_content)
    VivoWebview noteContentWeb;

    private BibleReadDao bibleReadDao;

    /**
     * Bible used for the verse dialog: the reading bible unless the link's "t" names one that
     * initDbNo accepts.
     */
    String copyBibleId;
    Gson gson;
    PublicWebTools publicWebTools;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleReadDao = new BibleReadDao();
        gson = new Gson();
        publicWebTools = new PublicWebTools(this);
        String data = getIntent().getStringExtra("Message");
        initNoteWeb();
        //设置样式
        noteContentWeb.loadDataWithBaseURL(null, TextChangeUtils.contentToHtml(this, data), "text/html", "UTF-8", null);
    }

    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    /**
     * 点击连接跳转到其他界面
     */
    private void initNoteWeb() {
        WebSettings settings = noteContentWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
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
        // 与js交互
        noteContentWeb.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");
        noteContentWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
                // Every branch ends by returning true, so the WebView never navigates by itself,
                // and links matching no branch are only logged.
                if (urlStr.startsWith("bible://v2/openBible")) {
                    Map<String, String> map = UrlParse.getUrlParams(urlStr);
                    // The "bs" parameter holds a JSON array of WebJsonEntity; it is handed on only
                    // when it parses to a non-empty list.
                    List<WebJsonEntity> webJsonEntities = Tools.getJson2ArrayList(map.get("bs"), new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (webJsonEntities != null && !webJsonEntities.isEmpty()) {
                        publicWebTools.doOpenBibleV2(webJsonEntities);
                    }
                } else if (urlStr.contains("bible://openBible")) {
                    Map<String, String> map = UrlParse.getUrlParams(urlStr);
                    copyBibleId = PersonPre.getReadingBibleId();
                    // The empty branch keeps the reading bible when "t" is missing or initDbNo
                    // rejects it; otherwise "t" is used.
                    if (!map.containsKey("t") || !bibleReadDao.initDbNo(map.get("t"))) {
                    } else {
                        copyBibleId = map.get("t");
                    }
                    // A book and a chapter are both needed; without them the link does nothing.
                    if (map.containsKey("b") && map.containsKey("c")) {
                        //获取经文
                        List<VersesDto> entityList = initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v"));
                        // When no verses are found for the link, no dialog is shown.
                        if (entityList.isEmpty()) return true;
                        //处理点击事件
                        Alert_Dialog_WebBible alert_dialog = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onShowAll() {
                                BibleAllActivity.start(mContext, map.get("b"), map.get("c"));
                            }

                            @Override
                            public void onCopy(ArrayList<VersesDto> data) {
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                //复制操作
                                List<String> verseNames = new ArrayList<>();
                                List<Integer> ids = new ArrayList<>();
                                for (VersesDto entity : data) {
                                    // Builds quoted keys from book, chapter and verse id; for
                                    // example b=1, c=3 and verse 16 give 'verse_1_3_16'.
                                    String name = String.format("'verse_%s_%s_%s'", map.get("b"), map.get("c"), entity.getId());
                                    verseNames.add(name);
                                    ids.add(entity.getId());
                                }
                                // The copied text is read from copyBibleId, the bible the dialog
                                // showed, and both the verses and the ids are sorted before
                                // rendering.
                                List<VersesDto> verseList = bibleReadDao.getAllData(copyBibleId, verseNames);
                                Collections.sort(verseList);
                                Collections.sort(ids);
                                ScriptureCopyTemplate template;
                                try {
                                    // If the saved template cannot be parsed, null is passed on to
                                    // renderByMore.
                                    template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                } catch (Exception e) {
                                    template = null;
                                    e.printStackTrace();
                                }
                                cm.setText(ScriptureCopyUtil.renderByMore(verseList, ids, bibleReadDao.getBibleAllName(copyBibleId), bibleReadDao.getBibleName(copyBibleId), template));
                                showTipsId(R.string.copy_success);
                            }
                        });
                        String name;
                        // The title shows "book chapter:verses" when the link has "v", otherwise
                        // "book chapter".
                        if (map.containsKey("v")) {
                            name = String.format("%s %s:%s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"), map.get("v"));
                        } else {
                            name = String.format("%s %s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"));
                        }
                        // initVerse is queried again with the same arguments to fill the dialog.
                        alert_dialog.setV1Data(name, initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v")));
                        alert_dialog.show();
                    }
                } else {
                    Log.e("com.biblevip.tag", "shouldOverrideUrlLoading: " + urlStr);
                    // Any other scheme is only logged.
                    if (urlStr.startsWith("http://") || urlStr.startsWith("https://")) {
                        PublicWebActivity.start(mContext, urlStr, false);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // html加载完成之后，添加监听图片的点击js函数
                addImageClickListner();
            }
        });
    }

    /**
     * 获取经文数据
     *
     * @param bt
     * @param b
     * @param c
     */
    private List<VersesDto> initVerse(String bt, String b, String c, String v) {
        // Returns an empty list unless b and c are digit strings. An empty v loads the whole
        // chapter, a v that resetVerseText reduces to nothing gives an empty list, and anything
        // else loads only the verses v lists.
        List<VersesDto> dataList = new ArrayList<>();
        if (TextUtils.isDigitsOnly(b) && TextUtils.isDigitsOnly(c)) {
            if (TextUtils.isEmpty(v)) {
                //获取所有经文
                dataList = bibleReadDao.getVerse(bt, Integer.parseInt(b), Integer.parseInt(c));
            } else if (TextChangeUtils.resetVerseText(v).isEmpty()) {
                //传递的有错误
                return dataList;
            } else {
                //带版数据
                dataList = bibleReadDao.getNoteVerseData(bt, b, c, TextChangeUtils.resetVerseText(v));
            }
        }
        return dataList;
    }

    // js通信接口
    private class MJavascriptInterface {

        public MJavascriptInterface() {
        }

        @JavascriptInterface
        public void openImage(String img) {
            PicShowActivity.start(mContext, img);
        }
    }

    // 注入js函数监听
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        noteContentWeb.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "          window.imagelistener.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }

    /**
     * 重新封装
     */
    private class DialogVerseAdapter extends BaseListAdapter<VersesDto> {

        private LayoutInflater inflater;
        private String bibleId;

        public DialogVerseAdapter(String bibleId, BaseBibleActivity mContext) {
            this.mContext = mContext;
            inflater = LayoutInflater.from(mContext);
            this.bibleId = bibleId;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_verse_text, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Each row shows the verse id, two tabs, then the text run through getAESText for this
            // adapter's bibleId.
            holder.verseText.setText(String.format("%s\t\t%s", mDataList.get(i).getId(), getAESText(bibleId, mDataList.get(i).getContent())));
            holder.verseText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            return view;
        }

        private class ViewHolder {
            @ViewInject(value = R.id.verse_text)
            TextView verseText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    private String getAESText(String bibleCodeNo, String text) {
        // When isNc is true for the bible, the text is decoded with AESCBC128Util before
        // changeGodText; otherwise only changeGodText is applied.
        if (bibleReadDao.isNc(bibleCodeNo)) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }
}
