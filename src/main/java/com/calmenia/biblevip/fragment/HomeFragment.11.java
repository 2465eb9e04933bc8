/*
 * Builds the reading views for a Bible chapter: each verse's JSON content is split into segments
 * and turned into styled TextViews using the user's saved size, spacing, bold and typeface
 * settings, with the verse matching jumpVerseId highlighted. Verse text is passed through AES
 * decoding only when the active translation flags it, and always through the text substitution in
 * TextChangeUtils. Nested adapters format reading-history entries and size the chapter page
 * layout, writing the shared horParam and verParam fields. The fragment also opens a Flutter page
 * to share a URL to TV, and it receives video player callbacks.
 */
package com.calmenia.biblevip.fragment;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.bible.BibleChapterDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;

@ContentView(value = R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback {
    /**
     * The current reading position; bookId and chapterId build the jump key in textLineJJ, and
     * verseId picks the highlight id.
     */
    private int bookId, chapterId, verseId;
    private MainActivity activity;
    Typeface typeface;
    private TranslateAdapter translateAdapter;
    private LinearLayout.LayoutParams horParam, verParam;
    private boolean isMaxSize = false;
    private BibleReadDao bibleReadDao = null;
    private VersesDto positionData = new VersesDto();
    /**
     * Compared against keys of the form "bookId%chapterId%vid"; every key built contains '%', so
     * the empty default never matches and nothing is highlighted.
     */
    private String jumpVerseId = "";
    private boolean startSearch = false;

    public void startSearch() {
        startSearch = true;
    }

    /**
     * For each verse, parses its JSON content into segments, adds an optional title view, then one
     * TextView per non-empty segment. Title segments use the caller's layoutParams and all others
     * use the shared def params, so every view is appended to layout in reading order.
     */
    private void textLineJJ(LinearLayout layout, List<BibleReadEntity> bibleTextEntityList, BibleUiTools tools, LinearLayout.LayoutParams layoutParams) {
        int lineSpacing = PersonPre.getLineSpaceSave();
        int textSize;
        // Easy reading mode keeps its own font size, separate from the normal Bible size.
        if (PersonPre.isReadEasyMode()) {
            textSize = PersonPre.getSimpleBibleSize();
        } else {
            textSize = PersonPre.getBibleSize();
        }

        int leg = lineSpacing;

        // The same line-spacing value, converted to px, is used both as the bottom margin of each
        // verse view and as extra spacing between lines.
        int dip2px = DensityUtil.dip2px(leg);
        LinearLayout.LayoutParams def = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One params object is shared by all non-title views, so changing it here changes every
        // one of them.
        def.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, dip2px);

        for (int i = 0; i < bibleTextEntityList.size(); i++) {
            BibleReadEntity versesDto = bibleTextEntityList.get(i);
            List<NewBibleTextEntity> jsonSc = Tools.getJson2ArrayList(versesDto.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            // The tools object is shared across verses, so the sizes are set again before each
            // verse's text is built.
            tools.setTextSize(textSize);
            tools.setVerseSize(textSize);
            String id = versesDto.getVid();

            // For example, book 1, chapter 3 and vid "16" give "1%3%16", which must equal
            // jumpVerseId exactly.
            String b = "" + bookId + "%" + chapterId + "%" + id;
            if (jumpVerseId.equals(b)) {
                List<String> idSelect = new ArrayList<>();
                // The highlight id is built from the verseId field rather than the loop's vid, and
                // the selection list stays on tools for the verses that follow because this method
                // never clears it.
                String highId = getHighId(verseId, chapterId, bookId, PersonPre.getReadingBibleId());
                idSelect.add(highId);
                tools.setSelectIdList(idSelect);
            }

            SpannableStringBuilder stringBuilder1 = tools.getTextBuiledrOnlyTitleNoLine(versesDto, jsonSc);
            if (!TextUtils.isEmpty(stringBuilder1)) {
                // An empty TextView acts as a spacer between a title and the preceding verse; the
                // first verse gets no spacer.
                if (i > 0) {
                    TextView textView0 = new TextView(getContext());
                    layout.addView(textView0);
                }
                TextView textView1 = new TextView(getContext());

                // A loaded custom typeface overrides the bold preference.
                if (typeface != null) {
                    textView1.setTypeface(typeface);
                } else {
                    textView1.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                textView1.setLineSpacing(DensityUtil.dip2px(leg), 1);
                textView1.setLayoutParams(def);
                textView1.setTextColor(getTextColor());
                textView1.setTextSize(textSize);
                textView1.setText(stringBuilder1);
                // Needed so that clickable spans inside the built text respond to taps.
                textView1.setMovementMethod(LinkMovementMethod.getInstance());
                layout.addView(textView1);
            }
            // Each segment is wrapped in a one-element list so that it gets its own TextView;
            // segments that build to empty text are skipped.
            for (NewBibleTextEntity entity : jsonSc) {
                // A segment with t greater than zero is treated as a title and uses the caller's
                // layout params.
                boolean isTitle = entity.getT() > 0;
                List<NewBibleTextEntity> entities = new ArrayList<>();
                entities.add(entity);
                SpannableStringBuilder text = tools.getTextBuiledrOnlyText(versesDto, entities);
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                TextView textView = new TextView(getContext());
                if (typeface != null) {
                    textView.setTypeface(typeface);
                } else {
                    textView.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                textView.setLineSpacing(DensityUtil.dip2px(leg), 1);
                if (isTitle) {
                    textView.setLayoutParams(layoutParams);
                } else {
                    textView.setLayoutParams(def);
                }
                textView.setTextSize(textSize);
                textView.setTextColor(getTextColor());
                textView.setText(text);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                layout.addView(textView);
            }

        }

    }

    /**
     * Opens the Flutter route "shareToTvPage" with the localized title and the given URL as its
     * arguments.
     */
    private void doShareToTv(String url) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("title", getString(R.string.share_to_tv));
        arguments.put("url", url);
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                .pageName("shareToTvPage")
                .arguments(arguments)
                .build();
        FlutterBoost.instance().open(options);
    }


    /**
     * Looks up the translation by textId and decodes the text with AES only when its getNcrypted()
     * returns 1. An unknown id or any other flag leaves the text as it is, and every path finishes
     * with changeGodText.
     */
    private String getAESText(String text, String textId) {
       if (translateAdapter.getIdData(textId) == null) {
            return TextChangeUtils.changeGodText(text);
        } else if (translateAdapter.getIdData(textId).getNcrypted() == 1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Picks a fixed string from number and whether bibleId is above 98. For example, bibleId 120
     * with number 1 gives "66", and bibleId 5 with number 2 gives an empty string; any other
     * number gives an empty string.
     */
    private String setPText(int number, int bibleId0) {
        int bibleId = bibleId0;
        if (bibleId > 98) {
            switch (number) {
                case 1:
                    return "66";
                case 2:
                    return "6";
            }
        } else {

            switch (number) {
                case 1:
                    return "6";
                case 2:
                    return "";
            }
        }
        return "";
    }

    public VersesDto getPositionData() {
        return positionData;
    }

    public Typeface getTypefaceMap() {
        return typeface;
    }

    public boolean isMaxSize() {
        return isMaxSize;
    }

    public void setMaxSize(boolean isMaxSize) {
        this.isMaxSize = isMaxSize;
    }

    public void showTopNotice(PayDto dto) {

    }

    /**
     * Each history item is a '#'-separated string whose first two parts are used to look up the
     * book name, the third part is the chapter and an optional fourth part is the verse.
     */
    private class RecordAdapter extends BGARecyclerViewAdapter<String> {
        public RecordAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_cata_record);
        }


        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, String badge) {
            TextView textView = helper.getTextView(R.id.record_text);
            ImageView imageView = helper.getImageView(R.id.img_icon);
            imageView.setVisibility(View.GONE);
            String bookName;
            // If the lookup throws, the entry is still shown, with an empty book name.
            try  {
                bookName = bibleReadDao.getBookNameAdapter(badge.split("#")[0],badge.split("#")[1]);
            }catch (Exception e){
                bookName="";
                e.printStackTrace();
            }

            // For example, the parts "a#b#3#16" give "Name 3:16", and a chapter of "0" shows the
            // introduction label instead of a number.
            String bookChapterVerse = bookName + " " + getCName(badge.split("#")[2]);
            if (badge.split("#").length==4){
                bookChapterVerse = bookChapterVerse +":"+ badge.split("#")[3];
            }
            textView.setText(bookChapterVerse);
            // Dark mode uses the fixed dark text color; otherwise the user's chosen Bible text
            // color is used.
            textView.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : PersonPre.getBibleTextColor());

        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Clicks on the record text are forwarded to the adapter's item-child click listener.
            helper.setItemChildClickListener(R.id.record_text);
        }
    }


    /**
     * Chapter page adapter; its constructor also writes the fragment-level horParam and verParam
     * through initParam.
     */
    private class VerticalPageAdapter extends BaseAdapter<BibleChapterDto> {
        private int size = 0;
        private LayoutInflater inflater;

        public VerticalPageAdapter() {
            inflater = LayoutInflater.from(getContext());
            initParam();
        }

        /**
         * The horizontal params are a fixed 440 by 220 dp box, centered. The vertical params span
         * the full width, with a height of 51 percent of the screen width in dp when in picture
         * mode (a width of 400 dp gives dip2px(204)), and 55 percent of the pixel screen width
         * otherwise.
         */
        public void initParam() {
            horParam = new LinearLayout.LayoutParams(DensityUtil.dip2px(440), DensityUtil.dip2px(220));

            if (activity.isInPictureMode()) {

                verParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getResources().getConfiguration().screenWidthDp * 0.51f));

            } else {
                verParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtil.getScreenWidth() * 0.55f));

            }
            horParam.gravity = Gravity.CENTER_HORIZONTAL;
            horParam.setMargins(0, DensityUtil.dip2px(5), 0, DensityUtil.dip2px(15));
            verParam.setMargins(0, DensityUtil.dip2px(5), 0, DensityUtil.dip2px(15));

        }

        /**
         * Stores the count and refreshes every row, since any row may depend on it.
         */
        public void setSize(int size0) {
            this.size = size0;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_home_ver_main, parent, false);
            return new VerViewHolder(view);
        }

        /**
         * Chapter 0 shows only the book name. Chapter 1 gets the book name prefixed only when the
         * reading Bible has no summary; every other chapter shows only the chapter label.
         */
        private String chapterTitle(String bookName, int chapter) {
            if (chapter == 0) {
                return bookName;
            }
            if (chapter == 1 && !bibleReadDao.hasSum(PersonPre.getReadingBibleId())) {
                return bookName + " " + getString(R.string.chapter_name, chapter);
            } else {
                return getString(R.string.chapter_name, chapter);
            }
        }

    }

    /**
     * Chapter "0" is shown as the introduction label, and any other value is shown unchanged.
     */
    private String getCName(String chapterId) {
        return chapterId.equals("0") ? getString(R.string.introduce) : chapterId;
    }

    /**
     * The player callbacks below have empty bodies, so these player events cause no action in this
     * fragment.
     */
    @Override
    public void onStartFloatWindowPlay() {

    }

    @Override
    public void onClickFloatCloseBtn() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onPicInPic() {

    }

    public void listenNow(int churchId, int columnId) {

    }

    @Override
    public void helpVideoDiscuss() {

    }

    @Override
    public void helpVideoShare() {

    }

    @Override
    public void helpVideoBottomSpeedClick() {

    }

}
