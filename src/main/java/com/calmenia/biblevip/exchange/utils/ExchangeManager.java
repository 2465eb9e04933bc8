/*
 * Handles actions that web pages in a WebView send as URLs, reading their query parameters through
 * UrlParse. openDialogBible shows a passage in a dialog that can copy verses or open the whole
 * chapter. getBibleContent looks up verses and sends them back to a JavaScript callback through
 * loadUrl. The remaining methods record an id in a PersonalPre list when the URL has both id and
 * callback. One shared instance holds a Gson, a lazily created BibleReadDao, and the context and
 * WebView from the most recent getInstance call.
 */
package com.calmenia.biblevip.exchange.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.dto.exchange.ExchangeContentDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ExchangeManager {

    /**
     * Accepts only plain or dotted identifiers such as "cb" or "app.onVerses_1". Anything with
     * parentheses, quotes or spaces fails the match, so getBibleContent puts only a bare name in
     * front of the "(...)" it builds.
     */
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    private static ExchangeManager INSTANCE;
    private Context mContext;
    private WebView mWebView;
    private Gson gson;
    private BibleReadDao bibleReadDao;

    /**
     * Created on first use. Methods below reach the DAO through this getter, except onCopy, which
     * reads the field directly.
     */
    public BibleReadDao getBibleReadDao() {
        if(bibleReadDao == null)
        {
            bibleReadDao = new BibleReadDao();
        }
        return bibleReadDao;
    }

    /**
     * The instance is built once under the class lock. Every call, the first included, then
     * overwrites context and WebView, so later dialogs and toasts use the latest caller's context.
     */
    public static ExchangeManager getInstance(Context context, WebView webView) {
        if(INSTANCE == null) {
            synchronized (ExchangeManager.class) {
                if(INSTANCE == null) {
                    INSTANCE = new ExchangeManager(context, webView);
                }
            }
        }
        INSTANCE.mContext = context;
        INSTANCE.mWebView = webView;
        return INSTANCE;
    }

    private ExchangeManager(Context mContext, WebView mWebView)
    {
        this.gson = new Gson();
        this.mContext = mContext;
        this.mWebView = mWebView;
    }

    // 显示一个经文
    public void openDialogBible(String bibleUrl){
        // The version defaults to the reading bible in PersonPre. A "t" parameter replaces it only
        // when initDbNo accepts it. Without both "b" and "c" the method does nothing.
        Map<String, String> params = UrlParse.getUrlParams(bibleUrl);
        String versionNo = PersonPre.getReadingBibleId();
        if(params.containsKey("t"))    // 切换版本
        {
            String t = params.get("t");
            if(getBibleReadDao().initDbNo(t))
            {
                versionNo = t;
            }
        }
        if(params.containsKey("b") && params.containsKey("c"))
        {
            String b = params.get("b");
            String c = params.get("c");
            String v = params.get("v");
            List<VersesDto> data = initVerse(versionNo, b, c, v);
            // No matching verses, for example a non-numeric book or an empty verse range, only
            // shows a toast.
            if(data.isEmpty())
            {
                showTips(mContext.getString(R.string.bible_link_wrong));
                return;
            }
            // versionNo may be reassigned above, so a final copy is captured for the anonymous
            // listener.
            final String dialogBibleId = versionNo;
            Alert_Dialog_WebBible bible = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                @Override
                public void onShowAll() {
                    // Passes only book and chapter, so the chapter view does not receive the
                    // dialog's version or selected verses.
                    BibleAllActivity.start(mContext, params.get("b"), params.get("c"));
                }

                @Override
                public void onCopy(ArrayList<VersesDto> a) {
                    ClipboardManager cmb = (ClipboardManager) (mContext.getSystemService(Context.CLIPBOARD_SERVICE));
                    List<String> vkeys = new ArrayList<>();
                    List<Integer> vIds = new ArrayList<>();
                    for (VersesDto versesDto : a) {
                        // Builds a quoted key per selected verse. With b=1, c=3 and id 16 the key
                        // is 'verse_1_3_16'.
                        vkeys.add("'verse_" + params.get("b") + "_" + params.get("c") + "_" + versesDto.getId() + "'");
                        vIds.add(Integer.valueOf(versesDto.getId()));
                    }
                    // bibleReadDao is set by now: the dialog is shown only after initVerse
                    // returned verses, which needs the getter to have run.
                    List verses = bibleReadDao.getAllData(dialogBibleId, vkeys);
                    // Both lists go into natural order, so the copied text follows verse order
                    // rather than the order of tapping.
                    Collections.sort(verses);
                    Collections.sort(vIds);
                    ScriptureCopyTemplate template = null;
                    try{
                        // If the saved template cannot be parsed, the exception is printed and
                        // template stays null, and renderByMore receives null.
                        template = new Gson().fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                    }catch (Exception e)
                    {
                        e.printStackTrace();

                    }
                    String copyText = ScriptureCopyUtil.renderByMore(verses, vIds, bibleReadDao.getBibleAllName(dialogBibleId), bibleReadDao.getBibleName(dialogBibleId), template);
                    cmb.setText(copyText);
                    Toast.makeText(mContext,mContext.getString(R.string.copy_success),Toast.LENGTH_SHORT).show();
                }
            });
            String title;
            // Title is "Book c:v" when a verse is given, for example "Book 3:16", otherwise "Book
            // 3".
            if(params.containsKey("v"))
            {
                title = String.format("%s %s:%s",getBibleReadDao().getBookName(versionNo, params.get("b")), params.get("c"), params.get("v"));
            }else{
                title = String.format("%s %s",getBibleReadDao().getBookName(versionNo, params.get("b")), params.get("c"));
            }
            bible.setV1Data(title, data);
            bible.show();
        }
    }

    // 获取经文内容
    public void getBibleContent(String url, WebView webView){
        // The "bible" parameter is a JSON array of entries with t, b, c and v. Missing parameters,
        // a callback name that fails CALLBACK_NAME, or an empty array all return without calling
        // back.
        Map<String, String> params = UrlParse.getUrlParams(url);
        if(!params.containsKey("bible")) return;
        if(!params.containsKey("callback")) return;
        String callback = params.get("callback");
        if(callback == null || !CALLBACK_NAME.matcher(callback).matches()) return;
        String bibleArrayStr = params.get("bible");
        if(TextUtils.isEmpty(bibleArrayStr)) return;
        try {
            List<BibleGetContentDto> bibleGetContentDtos = new ArrayList<>(Arrays.asList(gson.fromJson(bibleArrayStr, BibleGetContentDto[].class)));
            if(bibleGetContentDtos.isEmpty()) return;
            // Only the first entry's version is used, and every entry is looked up in it.
            String versionNo = bibleGetContentDtos.get(0).getT();
            if(!getBibleReadDao().hasBible(versionNo)) return;
            List<String> vKeys = new ArrayList<>();
            for (BibleGetContentDto bibleGetContentDto : bibleGetContentDtos) {
                // A numeric v gives one key. Any other text goes through resetVerseText, which
                // yields verse ids that each get their own key.
                if(TextUtils.isDigitsOnly(bibleGetContentDto.getV())) {
                    vKeys.add("'verse_" + bibleGetContentDto.getB() + "_" + bibleGetContentDto.getC() + "_" + bibleGetContentDto.getV() + "'");
                }else{
                    List<Integer> vIds = new ArrayList<>(TextChangeUtils.resetVerseText(bibleGetContentDto.getV()));

                    for (Integer vId : vIds) {
                        vKeys.add("'verse_" + bibleGetContentDto.getB() + "_" + bibleGetContentDto.getC() + "_" + vId + "'");
                    }
                }
            }
            List<ExchangeContentDto> exchangeContentDtos = getBibleReadDao().getVerseKeyData(versionNo, vKeys);
            // The list is serialized twice. The first pass gives JSON text, and the second wraps
            // that text as a quoted string, so the callback receives one string argument: [{...}]
            // becomes "[{...}]".
            webView.loadUrl(String.format("javascript:%s(%s)", callback,gson.toJson(gson.toJson(exchangeContentDtos))));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private List<VersesDto> initVerse(String versionNo, String b, String c, String v){
        // Book and chapter must be digit strings or the result is empty. A null or empty v returns
        // the whole chapter.
        if(TextUtils.isDigitsOnly(b) && TextUtils.isDigitsOnly(c)) {
            if(TextUtils.isEmpty(v)) {
                return getBibleReadDao().getVerse(versionNo, Integer.parseInt(b), Integer.parseInt(c));
            }else{
                // An unparseable verse text such as one with no ids gives an empty list.
                // resetVerseText then runs a second time for the query.
                if(TextChangeUtils.resetVerseText(v).isEmpty()) return new ArrayList<>();
                return getBibleReadDao().getNoteVerseData(versionNo, b, c, TextChangeUtils.resetVerseText(v));
            }
        } else {
            return new ArrayList<>();
        }
    }

    private void showTips(String msg) {
        ToastUtil.showMessage(mContext, msg);
    }

    // 想法收藏
    public void collectIdea(String booksUrl){
        Map<String, String> params = UrlParse.getUrlParams(booksUrl);
        // Requires both id and callback, although callback is not used. A non-numeric id makes
        // parseLong throw to the caller. Parsing and re-stringifying normalizes the id, so "007"
        // is stored as "7".
        if(params.containsKey("id") && params.containsKey("callback")) {
            long id = Long.parseLong(params.get("id"));
            PersonalPre.updateIdeaCollectList(String.valueOf(id));
        }
    }

    // 问题收藏
    public void collectQuest(String booksUrl){
        Map<String, String> params = UrlParse.getUrlParams(booksUrl);
        if(params.containsKey("id") && params.containsKey("callback")) {
            long id = Long.parseLong(params.get("id"));
            // Same steps as collectIdea, but the id goes to the trouble collect list.
            PersonalPre.updateTroubleCollectList(String.valueOf(id));
        }
    }

    // 想法点赞
    public void praiseIdea(String booksUrl, UserDto userDto){
        // Without a logged-in user the like is not recorded.
        if(userDto == null) {
            return;
        }
        Map<String, String> params = UrlParse.getUrlParams(booksUrl);
        if(params.containsKey("id") && params.containsKey("callback")) {
            long id = Long.parseLong(params.get("id"));
            PersonalPre.updateIdeaLike(String.valueOf(id));
        }
    }
    // 评论点赞
    public void praiseComment(String booksUrl, UserDto userDto){
        // Same guard as praiseIdea, storing into the comment-like list.
        if(userDto == null) {
            return;
        }
        Map<String, String> params = UrlParse.getUrlParams(booksUrl);
        if(params.containsKey("id") && params.containsKey("callback")) {
            long id = Long.parseLong(params.get("id"));
            PersonalPre.updateCommentLike(String.valueOf(id));
        }
    }
    // 加入代祷
    public void joinIntercedeBox(String booksUrl, UserDto userDto){
        // No user means no change to the intercede box.
        if(userDto == null) {
            return;
        }
        Map<String, String> params = UrlParse.getUrlParams(booksUrl);
        if(params.containsKey("id") && params.containsKey("callback")) {
            long id = Long.parseLong(params.get("id"));
            PersonalPre.updateIntercedeBox(String.valueOf(id));
        }
    }
    // 阿门祷告
    public void amenPray(String booksUrl){
        Map<String, String> params = UrlParse.getUrlParams(booksUrl);
        // No user check here. The id is recorded as prayed by the user.
        if(params.containsKey("id") && params.containsKey("callback")) {
            long id = Long.parseLong(params.get("id"));
            PersonalPre.updateUserHasPray(String.valueOf(id));
        }
    }
    // 祷告讨论点赞
    public void praisePrayDiscuss(String booksUrl){
        Map<String, String> params = UrlParse.getUrlParams(booksUrl);
        // Records the id in the pray praise list.
        if(params.containsKey("id") && params.containsKey("callback")) {
            long id = Long.parseLong(params.get("id"));
            PersonalPre.updatePrayPraiseList(String.valueOf(id));
        }
    }
    // 祷告阿门
    public void addPrayPrayAmen(String booksUrl){
        Map<String, String> params = UrlParse.getUrlParams(booksUrl);
        // Records the id in the user's pray-praise list, a different list from praisePrayDiscuss.
        if(params.containsKey("id") && params.containsKey("callback")) {
            long id = Long.parseLong(params.get("id"));
            PersonalPre.updateUserHasPrayPraise(String.valueOf(id));
        }
    }
    // 常问回答
    public void addCommonAsk(String booksUrl){
        Map<String, String> params = UrlParse.getUrlParams(booksUrl);
        // Records the id in the trouble answer list.
        if(params.containsKey("id") && params.containsKey("callback")) {
            long id = Long.parseLong(params.get("id"));
            PersonalPre.updateTroubleRightList(String.valueOf(id));
        }
    }
    // 问题评论点赞
    public void addQuesCommonPraise(String booksUrl){
        Map<String, String> params = UrlParse.getUrlParams(booksUrl);
        // Records the id in the trouble comment praise list, with the same id and callback checks
        // as above.
        if(params.containsKey("id") && params.containsKey("callback")) {
            long id = Long.parseLong(params.get("id"));
            PersonalPre.updateTroubleCommentPraiseList(String.valueOf(id));
        }
    }

}
