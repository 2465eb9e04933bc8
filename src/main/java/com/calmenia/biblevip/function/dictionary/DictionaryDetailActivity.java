package com.calmenia.biblevip.function.dictionary;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.adapter.DialogVerseAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.httplib.dto.DictionaryHtmlDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_web)
public class DictionaryDetailActivity extends BaseBibleActivity {
    @ViewInject(R.id.top_title)
    TextView topTitle;
    @ViewInject(R.id.web_more_container)
    LinearLayout webMoreContainer;
    @ViewInject(R.id.web_progress)
    ProgressBar webProgress;
    @ViewInject(R.id.web_show)
    WebView webShow;
    /**
     * The intent extra key shared by start() and initWidget.
     */
    private static String textExtra = "extraText";

    PublicWebTools publicWebTools;

    private String text;
    private BibleReadDao bibleReadDao;
    private DialogVerseAdapter dialogVerseAdapter;
    private Gson gson;
    /**
     * The Bible that verse dialogs read from. It is reset on every openBible link.
     */
    private String copyBibleId;

    public static void start(Context context, String text) {
        Intent intent = new Intent(context, DictionaryDetailActivity.class);
        intent.putExtra(textExtra, text);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        webMoreContainer.setVisibility(View.GONE);
        webProgress.setVisibility(View.GONE);
        text = getIntent().getStringExtra(textExtra);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        publicWebTools = new PublicWebTools(this);
        // The lookup uses the dictionary chosen in PersonPre. A null result leads to finish() in
        // the else branch.
        DictionaryHtmlDto dictionaryHtmlDto = DictionaryDao.getInstance().detailDic(PersonPre.getDictionaryRead(), text);
        if (dictionaryHtmlDto != null) {
            topTitle.setText(dictionaryHtmlDto.getTitle());

            String htmlContent = dictionaryHtmlDto.getBody();
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("title", dictionaryHtmlDto.getTitle());
            firebaseUtils.doLogEvent("page_discover_dict_details");
            // Relative links and resources in the entry's HTML resolve against this local folder.
            String baseUrl = "file://" + DownloadUtils.textTypeSave + "/";

            // Easy-read mode picks its own font size setting instead of the normal Bible size.
            String content = AppConstants.webAnnotationTextDetail(dictionaryHtmlDto.getStyle(), htmlContent, dictionaryHtmlDto.getScript(), PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
            webShow.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
            webShow.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The v2 form is tested with startsWith first. A missing or empty bs list
                    // still returns true, so the link is consumed without doing anything.
                    if (url.startsWith("bible://v2/openBible")) {
                        String params = UrlParse.getUrlParams(url).get("bs");
                        List<WebJsonEntity> bsList = Tools.getJson2ArrayList(params, new TypeToken<List<WebJsonEntity>>() {
                        }.getType());
                        if (bsList == null || bsList.isEmpty()) {
                            return true;
                        }
                        publicWebTools.doOpenBibleV2(bsList);
                    } else if (url.contains("bible://openDict")) {
                        final String id = UrlParse.getUrlParams(url).get("id");
                        // Opens another entry on top of this one, with the link's id as the lookup
                        // text.
                        DictionaryDetailActivity.start(mContext, id);
                    } else if (url.contains("bible://openBible")) {
                        Map<String, String> map = UrlParse.getUrlParams(url);
                        // Defaults to the reading Bible. A t parameter replaces it only when
                        // initDbNo accepts it; for example, t=X with initDbNo("X") true makes the
                        // dialog read from X.
                        copyBibleId = PersonPre.getReadingBibleId();
                        if (map.containsKey("t")) {
                            if (bibleReadDao.initDbNo(map.get("t"))) {
                                copyBibleId = map.get("t");
                            }
                        }
                        // Both b and c are needed. Without them, or when no verses are found, the
                        // link is consumed and no dialog is shown.
                        if (map.containsKey("b") && map.containsKey("c")) {
                            if (initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v")).isEmpty()) {
                                return true;
                            }
                            Alert_Dialog_WebBible webBible = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                                @Override
                                public void onShowAll() {
                                    BibleAllActivity.start(mContext, map.get("b"), map.get("c"));
                                }

                                @Override
                                public void onCopy(ArrayList<VersesDto> copyData) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    List<String> verseIds = new ArrayList<>();
                                    List<Integer> verseNos = new ArrayList<>();
                                    for (VersesDto v : copyData) {
                                        // Each id is built as a quoted string; for example, b=1,
                                        // c=3 and verse id 16 give 'verse_1_3_16'. These rows are
                                        // read from the Bible the dialog showed.
                                        verseIds.add("'verse_" + map.get("b") + "_" + map.get("c") + "_" + v.getId() + "'");
                                        verseNos.add(v.getId());
                                    }
                                    List bibleReadDtoList = bibleReadDao.getAllData(copyBibleId, verseIds);

                                    // Both lists are sorted so the copied text follows verse order
                                    // whatever order the dialog returned.
                                    Collections.sort(bibleReadDtoList);
                                    Collections.sort(verseNos);
                                    // Stays null when the saved template is missing or fails to
                                    // parse, and null is passed on to renderByMore.
                                    ScriptureCopyTemplate template = null;
                                    try {
                                        template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String copyText = ScriptureCopyUtil.renderByMore(bibleReadDtoList, verseNos, bibleReadDao.getBibleAllName(copyBibleId), bibleReadDao.getBibleName(copyBibleId), template);
                                    clipboard.setText(copyText);
                                    showTipsId(R.string.copy_success);
                                }
                            });
                            // With v the title looks like "Book 3:16", and without it like "Book
                            // 3".
                            String title = map.containsKey("v") ?
                                    String.format("%s %s:%s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"), map.get("v")) :
                                    String.format("%s %s", bibleReadDao.getBookName(copyBibleId, map.get("b")), map.get("c"));

                            // initVerse runs a second time here to fill the dialog with the same
                            // arguments used in the check above.
                            webBible.setV1Data(title, initVerse(copyBibleId, map.get("b"), map.get("c"), map.get("v")));
                            webBible.show();
                        }
                    } else {
                        // Every branch returns true, so the WebView itself never navigates away
                        // from the entry.
                        PublicWebActivity.start(DictionaryDetailActivity.this, url, false);
                    }
                    return true;
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Returns an empty list for missing or non-numeric book or chapter values. The isEmpty check
     * is needed because isDigitsOnly("") is true. A null or empty verse loads the whole chapter.
     * Any exception, such as a number that is too large for parseInt, also gives an empty list.
     */
    private List<VersesDto> initVerse(String bibleId, String book, String chapter, String verse) {
        try {
            if ((!TextUtils.isDigitsOnly(book) || !TextUtils.isDigitsOnly(chapter)) || (TextUtils.isEmpty(book) || TextUtils.isEmpty(chapter))) {
                return new ArrayList<>();
            }
            if (TextUtils.isEmpty(verse)) {
                return bibleReadDao.getVerse(bibleId, Integer.parseInt(book), Integer.parseInt(chapter));
            } else {
                // When the verse text is reduced to nothing by resetVerseText, the result is
                // treated as no match.
                if (TextChangeUtils.resetVerseText(verse).isEmpty()) return new ArrayList<>();
                return bibleReadDao.getNoteVerseData(bibleId, book, chapter, TextChangeUtils.resetVerseText(verse));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

    }

    @Event(R.id.activity_back)
    private void onClick(View v) {
        if (v.getId() == R.id.activity_back) {
            finish();
        }
    }


}
