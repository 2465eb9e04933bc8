/*
 * Shows one verse's original-language words and the lexicon entry for a selected word, with a
 * draggable bar that splits the screen between them. initWidget loads the verse tokens for the
 * parent pager's book, chapter and verse, then setWordText renders them and loads the entry for
 * strongText through setStrongText and setContentText. The entry text is turned into tappable
 * verse references, which open a dialog, and tappable numeric codes, which open another screen.
 * The bar position is shared through the activity's Y value, so each page reapplies it in
 * onResume, onHiddenChanged and changeScape. The front and end buttons step showN through
 * neighbouring entries without changing the highlighted word.
 */
package com.calmenia.biblevip.function.original.fragment;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.original.OriginalPointActivity;
import com.calmenia.biblevip.function.original.RelevantActivity;
import com.calmenia.biblevip.function.original.adapter.VerseOriginalAdapter;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.OriginalBookDto;
import com.calmenia.httplib.dto.StrongNameDto;
import com.calmenia.httplib.intf.TextSizeChangeListener;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 解释
 */
@ContentView(value = R.layout.fragment_original_word)
public class OriginalWordFragment extends BaseFragment {

    @ViewInject(value = R.id.original_word_text)
    TextView originalWordText;
    @ViewInject(value = R.id.word_text)
    TextView wordText;
    @ViewInject(value = R.id.strong_title)
    TextView strongTitle;
    @ViewInject(value = R.id.strong_original)
    TextView strongOriginal;
    @ViewInject(value = R.id.top_container)
    ScrollView topContainer;
    @ViewInject(value = R.id.bottom_container)
    LinearLayout bottomContainer;
    @ViewInject(value = R.id.move_bar)
    FrameLayout moveBar;
    @ViewInject(value = R.id.relevant_word)
    TextView relevantWord;
    @ViewInject(value = R.id.front_word)
    TextView frontWord;
    @ViewInject(value = R.id.end_word)
    TextView endWord;
    /**
     * Set only when the enclosing fragment is an OriginalPagerFragment, yet book, chapter and
     * verse ids are read from it everywhere, so this fragment expects to live inside that pager.
     */
    private OriginalPagerFragment parent;
    private OriginalActivity activity;
    /**
     * Number of the entry being shown; empty until setWordText picks the first numbered token, and
     * replaced by a search term in onResume or by a tap on a word.
     */
    private String strongText = "";
    /**
     * Index in wordList of the highlighted token; -1 means none yet, which lets setWordText choose
     * one by matching strongText.
     */
    private int selectPosition = -1;
    private List<String> wordList;
    /**
     * Divider Y this page last applied; compared with the activity's shared value so layouts are
     * rebuilt only when another page or a drag has moved it.
     */
    private float y = 0;
    private Gson gson = new Gson();
    private String TAG = toString();

    /**
     * 用来点击前面或者后面以便于展示
     */
    private int showN;
    /**
     * 对话框解释经节内容
     */
    private AlertDialog dialog;
    private VerseOriginalAdapter verseOriginalAdapter;

    /**
     * The casts below must succeed, because activity and parent are dereferenced without checks
     * right after them.
     */
    @Override
    public void initWidget(View parent) {
        super.initWidget(parent);
        if (getParentFragment() instanceof OriginalPagerFragment) {
            this.parent = (OriginalPagerFragment) getParentFragment();
        }
        if (getActivity() instanceof OriginalActivity) {
            activity = ((OriginalActivity) getActivity());
        }
        relevantWord.setBackgroundResource(PersonPre.getDark() ? R.drawable.original_word_back_dark : UIUtils.getResId(getContext(), "original_word_back_" + PersonPre.getStyleColor()));
        wordList = new ArrayList<>();
        verseOriginalAdapter = new VerseOriginalAdapter(getContext());
        // Raw verse text comes from the activity's DAO and is split into tokens by
        // TextChangeUtils.wordChange; numbered tokens are later told apart by their "<W" or "{<W"
        // prefix.
        wordList.addAll(TextChangeUtils.wordChange(activity.getOriginalDao().getOriginalWord(String.valueOf(this.parent.getBookId()), String.valueOf(this.parent.getChapterId()), String.valueOf(this.parent.getVerseId()))));
        moveBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events resize; returning true for every action consumes the whole
                // gesture so the bar keeps receiving it.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The bar's current Y plus the touch offset inside it gives the new bar
                    // position in the parent.
                    float moveY = v.getY() + event.getY();
                    // Keeps at least 70dp above and 275dp below the bar so neither pane can
                    // collapse.
                    if (moveY > DensityUtil.dip2px(70) && moveY < activity.getH() - DensityUtil.dip2px(275)) {
                        // Top pane height is the bar position minus the bar height plus 28dp, with
                        // a 28dp bottom margin; for example moveY 600px, bar 84px and 28dp = 84px
                        // gives a 600px pane.
                        final LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) moveY - v.getHeight() + DensityUtil.dip2px(28));
                        topParams.setMargins(0, 0, 0, DensityUtil.dip2px(28));
                        final LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        topContainer.setLayoutParams(topParams);
                        bottomContainer.setLayoutParams(bottomParams);
                        v.setY(moveY);
                        // Storing the position on the activity lets other pages read it when they
                        // are shown again.
                        activity.setY(moveY);
                    }
                }
                return true;
            }
        });
        wordText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press so nothing further happens on the word text.
                return true;
            }
        });
        setWordText();
        resetTextSize();
        this.parent.setSizeChangeListener(new TextSizeChangeListener() {
            @Override
            public void onSizeChange() {
                // Registered on the parent so a size change in the pager restyles this page
                // immediately.
                resetTextSize();
            }
        });
    }


    /**
     * The entry text is drawn two units smaller than the word line and the original-spelling line.
     */
    private void resetTextSize() {
        wordText.setTextSize(PersonPre.getOriginalTextSize());
        strongOriginal.setTextSize(PersonPre.getOriginalTextSize());
        originalWordText.setTextSize(PersonPre.getOriginalTextSize() - 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A shared Y of 1 or less means the bar has never been moved; otherwise the layout is
        // rebuilt only when the value differs from the one this page last applied.
        if (activity.getY() > 1 && y != activity.getY()) {
            final LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (activity.getY() - moveBar.getHeight() + DensityUtil.dip2px(28)));
            topParams.setMargins(0, 0, 0, DensityUtil.dip2px(28));
            final LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            topContainer.setLayoutParams(topParams);
            bottomContainer.setLayoutParams(bottomParams);
            // The bar gets a fixed 28dp height and top margin before setY places it at the shared
            // position.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMargins(0, DensityUtil.dip2px(28), 0, 0);
            moveBar.setLayoutParams(params);
            moveBar.setY(activity.getY());
            y = activity.getY();
        }
        // A pending search applies only to the page for the same book, chapter and verse.
        if (activity.getSearchDto() != null && activity.getSearchDto().getBookId() == parent.getBookId() && activity.getSearchDto().getChapterId() == parent.getChapterId() && activity.getSearchDto().getVerseId() == parent.getVerseId()) {
                strongText = activity.getSearchText();
            // Clearing the selection makes setWordText highlight the first token whose number
            // contains the search text.
            selectPosition = -1;
            setWordText();
            // Clearing the search dto stops it from being applied again on a later resume.
            activity.setSearchDto(null);
        }
    }

    /**
     * 切换竖排到横排
     */
    public void changeScape() {
        // May be called before initWidget has set activity, so it returns rather than failing.
        if (activity == null) return;
        // Unlike onResume, this applies the shared position unconditionally and records it in y.
        y = activity.getY();
        final LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (y - moveBar.getHeight() + DensityUtil.dip2px(28)));
        topParams.setMargins(0, 0, 0, DensityUtil.dip2px(28));
        final LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        topContainer.setLayoutParams(topParams);
        bottomContainer.setLayoutParams(bottomParams);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, DensityUtil.dip2px(28), 0, 0);
        moveBar.setLayoutParams(params);
        moveBar.setY(y);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs the same layout sync as onResume, because a fragment re-shown with show() does not
        // pass through onResume.
        if (!hidden) {
            if (activity.getY() > 1 && y != activity.getY()) {
                final LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (activity.getY() - moveBar.getHeight() + DensityUtil.dip2px(28)));
                topParams.setMargins(0, 0, 0, DensityUtil.dip2px(28));
                final LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                topContainer.setLayoutParams(topParams);
                bottomContainer.setLayoutParams(bottomParams);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.setMargins(0, DensityUtil.dip2px(28), 0, 0);
                moveBar.setLayoutParams(params);
                moveBar.setY(activity.getY());
                y = activity.getY();
            }
        }
    }

    /**
     * Rebuilds the whole word line on every call, so a tap on a word re-runs this method to move
     * the highlight and reload the entry.
     */
    private void setWordText() {
        wordText.setText("");
        for (int i = 0; i < wordList.size(); i++) {
            if (wordList.get(i).startsWith("{<W") || wordList.get(i).startsWith("<W")) {
                int finalI = i;
                final String sText = getStrongNum(wordList.get(i));
                String spannableString = changedText(wordList.get(i));
                // With no current entry, the first numbered token becomes both the entry and the
                // highlight.
                if (TextUtils.isEmpty(strongText)) {
                    strongText = sText;
                    selectPosition = i;
                }
                // Containment test: a search text "12" also matches a token numbered "1254", and
                // only the first match is taken.
                if (!TextUtils.isEmpty(strongText) && selectPosition == -1
                        && sText.contains(strongText)) {
                    selectPosition = i;
                }
                // showN follows strongText here, so the front and end buttons start from the
                // selected word's number.
                if (TextUtils.isDigitsOnly(strongText)) {
                    showN = Integer.parseInt(strongText);
                }
                // The span covers the token after changedText has removed its marker letters, e.g.
                // "<WH1254>" is shown as "<1254>".
                SpannableString spannable = new SpannableString(spannableString);
                //设置点击事件
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The captured index and number belong to this token, so a tap selects it
                        // and redraws everything.
                        selectPosition = finalI;
                        strongText = sText;
                        setWordText();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : getResources().getColor(R.color.main_text_light));
                        ds.setUnderlineText(false);
                    }
                }, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int color = UIUtils.getStyleColor(getContext());
                spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The highlight background uses the theme's light style color, or a fixed
                // dark-mode color.
                if (selectPosition == i) {
                    final int selectColor = PersonPre.getDark() ? getResources().getColor(R.color.color_style_l_dark) : getResources().getColor(UIUtils.getColorId(getContext(), "color_style_l_" + PersonPre.getStyleColor()));
                    spannable.setSpan(new BackgroundColorSpan(selectColor), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                wordText.append(spannable);
            } else {
                // Tokens without the prefix are plain text in the normal main text color and are
                // not clickable.
                SpannableString spannable = new SpannableString(wordList.get(i));
                final int color = PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : getResources().getColor(R.color.main_text_light);
                spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordText.append(spannable);
            }
        }
        // Without LinkMovementMethod, the ClickableSpans above would not receive taps.
        wordText.setMovementMethod(LinkMovementMethod.getInstance());
        // Looks up the entry by book id and number; when no entry is returned the empty-entry
        // view is shown.
        StrongNameDto dto = activity.getOriginalDao().getStrongNameWord(this.parent.getBookId(), strongText);
        if (dto == null) {
            setEmptyWord();
        } else {
            setStrongText(dto);
        }
    }

    /**
     * 将编号前面补0到五位，超过四位时返回空串
     */
    private String changeNumText(String strongText) {
        // For example "7" becomes "00007" and "1254" becomes "01254".
        if (strongText.length() < 5) {
            switch (strongText.length()) {
                case 1:
                    return "0000" + strongText;
                case 2:
                    return "000" + strongText;
                case 3:
                    return "00" + strongText;
                case 4:
                    return "0" + strongText;
            }
        }
        return "";
    }

    /**
     * 展示strong词条内容
     */
    private void setStrongText(StrongNameDto contentDto) {
        if (contentDto == null) return;
        strongTitle.setText(contentDto.getSid());
        // Neighbour labels are updated only for a numeric id; for id "0007" the number is 7, so
        // front shows "00006" and end "00008", and front is hidden for 0 and 1.
        if (!TextUtils.isEmpty(contentDto.getSid()) && TextUtils.isDigitsOnly(contentDto.getSid())) {
            int number = 0;
            if (TextUtils.isDigitsOnly(contentDto.getSid())) {
                number = Integer.parseInt(contentDto.getSid());
            }
            if (number < 2) {
                frontWord.setVisibility(View.GONE);
            } else {
                frontWord.setVisibility(View.VISIBLE);
                frontWord.setText(changeNumText(String.valueOf(number - 1)));
            }
            endWord.setText(changeNumText(String.valueOf(number + 1)));
        }
        if (TextUtils.isEmpty(contentDto.getUnicode_original()) && TextUtils.isEmpty(contentDto.getFhl_original())) {
            strongOriginal.setText("");
        } else {
            // The unicode spelling is preferred and the other field is used only when it is empty;
            // newlines become tabs so the spelling stays on one line.
            strongOriginal.setText(String.format("%s", (TextUtils.isEmpty(contentDto.getUnicode_original()) ? contentDto.getFhl_original() : contentDto.getUnicode_original()).replace("\n", "\t")));
        }
        setContentText(contentDto.getContent());
    }

    /**
     * 该词条不存在时，也要展示加号与减去号
     */
    private void setEmptyWord() {
        strongTitle.setText(changeNumText(String.valueOf(showN)));
        if (showN < 2) {
            frontWord.setVisibility(View.GONE);
        } else {
            frontWord.setVisibility(View.VISIBLE);
            frontWord.setText(changeNumText(String.valueOf(showN - 1)));
        }
        endWord.setText(changeNumText(String.valueOf(showN + 1)));
        strongOriginal.setText("");
        originalWordText.setText("该词条不存在");
    }

    /**
     * 设置原文下的经文
     */
    private void setContentText(String s) {
        //解析内容中的编码
        Pattern p = Pattern.compile("(<[0-9]+>)");
        Matcher m = p.matcher(s);
        List<String> codeList = new ArrayList<>();
        while (m.find()) {
            if (!codeList.contains(m.group())) codeList.add(m.group());
        }
        originalWordText.setText("");
        // A "#" marks verse references, so the text is first cut into pieces by
        // TextChangeUtils.strongChange and each piece is handled separately.
        if (s.contains("#")) {
            List<String> list = TextChangeUtils.strongChange(s);
            for (String text : list) {
                if (text.contains("#")) {
                    // Markers are removed, and rechangeText normalises separators so a ";"
                    // afterwards means several references.
                    String finalText = rechangeText(text.replace("#", "").replace("|", ""));
                    if (!finalText.contains(";")) {
                        // changeWordText puts a space between book name and chapter, which
                        // getBookDto needs to split the name off.
                        String t = changeWordText(finalText);
                        SpannableString spannable = new SpannableString("\t" + t + "\t");
                        spannable.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(0xFF2791EF);
                            }

                            @Override
                            public void onClick(@NonNull View widget) {
                                showBibleDialog(getBookDto(t));
                            }
                        }, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        originalWordText.append(spannable);
                    } else {
                        // The display pieces and bList come from the same ";" split, so index i of
                        // one matches index i of the other.
                        String[] textList = finalText.split(";");
                        List<OriginalBookDto> bList = getBookList(finalText);
                        originalWordText.append("\t");
                        for (int i = 0; i < textList.length; i++) {
                            if (i > 0) originalWordText.append(";");
                            SpannableString spannable = new SpannableString(changeWordText(textList[i]));
                            int finalI = i;
                            spannable.setSpan(new ClickableSpan() {
                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                    ds.setColor(0xFF2791EF);
                                }

                                @Override
                                public void onClick(@NonNull View widget) {
                                    showBibleDialog(bList.get(finalI));
                                }
                            }, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            originalWordText.append(spannable);
                        }
                        originalWordText.append("\t");
                    }
                } else {
                    // Pieces without a reference still carry their numeric codes when the entry
                    // has any.
                    if (codeList.isEmpty()) originalWordText.append(text);
                    else appendText(text, codeList);
                }
            }
            originalWordText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Without references or codes the entry is set as plain text and needs no link
            // handling.
            if (codeList.isEmpty())
                originalWordText.setText(s);
            else {
                originalWordText.setText("");
                appendText(s, codeList);
                originalWordText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * 添加经文文字，并带有编码及引用
     *
     * @param s        内容
     * @param codeList 编码数组
     */
    private void appendText(String s, List<String> codeList) {
        // The codes of this text in the order they occur, repeats included.
        List<String> codes = new ArrayList<>();
        Matcher m = Pattern.compile("(<[0-9]+>)").matcher(s);
        while (m.find()) codes.add(m.group());
        // Every occurrence of each code becomes the marker "%&", so the text splits into the
        // pieces around the codes.
        for (int i = 0; i < codeList.size(); i++) {
            s = s.replace(codeList.get(i), "%&");
        }
        String[] list = s.split("%&");
        // After piece i the i-th code is appended as a tappable number; for "a<12>b<34>c" the
        // result is "a 12b 34c". Trailing empty pieces are dropped by split, but "a<12>" still
        // yields "a 12" since piece 0 is followed by code 0.
        for (int i = 0; i < list.length; i++) {
            originalWordText.append(list[i]);
            if (i < codes.size()) {
                originalWordText.append(" ");
                String value = codes.get(i).replace("<", "").replace(">", "");
                SpannableString spannable = new SpannableString(value);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(UIUtils.getStyleColor(getContext()));
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        Log.e(TAG, "onClick: " + spannable.toString());
                        // Passes the tapped number and the verse as "book&chapter&verse" to the
                        // point screen.
                        OriginalPointActivity.start(activity, spannable.toString(), parent.getBookId() + "&" + parent.getChapterId() + "&" + parent.getVerseId());
                    }
                }, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalWordText.append(spannable);
            }
        }
    }

    /**
     * 调用变更後的文本
     */
    private String rechangeText(String s) {
        // With ";" present the items are rejoined with ";", which drops empty leading and trailing
        // segments but keeps inner ones.
        if (s.contains(";")) {
            String[] list = s.split(";");
            String finalString = "";
            for (String item : list) {
                if (!finalString.isEmpty()) finalString += ";";
                finalString = String.format("%s%s", finalString, item);
            }
            return finalString;
        } else {
            return moreChangeText(s);
        }
    }

    /**
     * 多处章节引用时，带":"的项之间改用";"分隔
     */
    private String moreChangeText(String s) {
        // More than one ":" means several chapter:verse groups; for "1:2,3,4:5" the items "1:2",
        // "3" and "4:5" become "1:2,3;4:5", so each group later becomes its own reference.
        String[] commaList = s.split(":");
        if (commaList.length > 2) {
            String[] list = s.split(",");
            String finalString = "";
            for (String item : list) {
                if (item.contains(":")) {
                    if (!finalString.isEmpty()) finalString += ";";
                    finalString = String.format("%s%s", finalString, item);
                } else {
                    if (!finalString.isEmpty()) finalString += ",";
                    finalString = String.format("%s%s", finalString, item);
                }
            }
            return finalString;
        } else {
            return s;
        }
    }

    @Event(value = {R.id.relevant_word, R.id.front_word, R.id.end_word, R.id.check_more})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_more:
                // Opens a web search for the current entry, with one query flag for book ids above
                // 39 and another for the rest.
                String url = this.parent.getBookId() > 39 ? "https://bible.fhl.net/new/s.php?N=0&k=" + strongText : "https://bible.fhl.net/new/s.php?N=1&k=" + strongText;
                PublicWebActivity.start(getContext(), url, false);
                break;
            case R.id.relevant_word:
                int number = 0;
                try {
                    number = Integer.parseInt(strongText);
                } catch (Exception e) {
                    number = 0;
                    e.printStackTrace();
                }
                // showN differs from the selected number after browsing with front or end, and
                // then the browsed number is sent with the flag set to true.
                if (showN != number) {
                    RelevantActivity.start(getActivity(), String.valueOf(showN), this.parent.getBookId() + "&" + this.parent.getChapterId() + "&" + this.parent.getVerseId(), true);
                } else {
                    RelevantActivity.start(getActivity(), strongText, this.parent.getBookId() + "&" + this.parent.getChapterId() + "&" + this.parent.getVerseId(), false);
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                // Records where the related-words screen was opened from before logging the event.
                firebaseUtils.getBundle().putString("from", "2");
                firebaseUtils.doLogEvent("page_original_links");
                break;
            case R.id.front_word:
                // Stops at zero; a number with no entry still shows the neighbour buttons through
                // setEmptyWord.
                if (showN > 0) {
                    showN--;
                    StrongNameDto dto = activity.getOriginalDao().getStrongNameWord(this.parent.getBookId(), String.valueOf(showN));
                    if (dto == null) {
                        setEmptyWord();
                    } else {
                        setStrongText(dto);
                    }
                }
                break;
            case R.id.end_word:
                // Has no upper bound; running past the last entry gives a null lookup and the
                // empty-entry view.
                showN++;
                StrongNameDto dto = activity.getOriginalDao().getStrongNameWord(this.parent.getBookId(), String.valueOf(showN));
                if (dto == null) {
                    setEmptyWord();
                } else {
                    setStrongText(dto);
                }
                break;
        }
    }

    /**
     * 在开头的书卷名与后面的章节之间加上空格
     */
    private String changeWordText(String text) {
        // Spaces are removed first so only the boundary between letters and the first digit
        // decides where the space goes; "Gen1:3" becomes "Gen 1:3".
        text = text.replace(" ", "");
        String[] list = text.split("");
        String one = "";
        int num = 0;
        // Skips a leading empty element in case split("") produces one.
        if (TextUtils.isEmpty(list[num])) num++;
        //判断文本首位是否为数字，如果为数字，那它是索引
        if (num >= list.length || TextUtils.isDigitsOnly(list[num])) return text;
        for (; num < list.length && !TextUtils.isEmpty(list[num]) && !TextUtils.isDigitsOnly(list[num]); num++) {
            one = String.format("%s%s", one, list[num]);
        }
        // replace removes every copy of the name, not only the leading one.
        return one + " " + text.replace(one, "");
    }

    /**
     * 弹框展示引用的经文
     */
    private void showBibleDialog(OriginalBookDto dto) {
        // A new dialog is built on every tap, while the verse adapter is shared and refilled each
        // time.
        dialog = new AlertDialog.Builder(getContext(), R.style.pay_success_dialog).create();
        final View infoView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bible_text, null);
        dialog.setCanceledOnTouchOutside(true);
        SkinManager.getInstance().injectSkin(infoView);
        TextView verseTitle = (TextView) infoView.findViewById(R.id.verse_title);
        ListView verseTextList = (ListView) infoView.findViewById(R.id.verse_text_list);
        View closeDialog = infoView.findViewById(R.id.close_dialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(infoView);
        // The title is the name looked up from the short book name in the activity's
        // getOriginalSim map.
        verseTitle.setText(activity.getOriginalSim().get(dto.getNameMin()));
        verseOriginalAdapter.setList(activity.getOriginalDao().getDialogVerse(dto));
        verseTextList.setAdapter(verseOriginalAdapter);
        dialog.show();
    }

    /**
     * 将文字变更为实体
     */
    private OriginalBookDto getBookDto(String text) {
        OriginalBookDto dto = new OriginalBookDto();
        // Expects "name chapter[:verses]"; for "Gen 3:1-2" this gives name "Gen", chapter "3" and
        // verses [1, 2], while "Gen 3" gives an empty verse list.
        dto.setNameMin(text.split(" ")[0]);
        if (!text.contains(":")) {
            dto.setChapterId(text.split(" ")[1].trim());
            dto.setVerseId(new ArrayList<>());
        } else {
            dto.setChapterId(text.split(" ")[1].split(":")[0].trim());
            dto.setVerseId(getVerseList(text.split(" ")[1].split(":")[1].trim()));
        }
        return dto;
    }

    /**
     * 一对多的文本数据
     */
    private List<OriginalBookDto> getBookList(String text) {
        List<OriginalBookDto> dtoList = new ArrayList<>();
        String[] list = text.split(";");
        for (String item : list) {
            OriginalBookDto dto = new OriginalBookDto();
            item = changeWordText(item);
            // No space means changeWordText found no leading name, so the book is taken from the
            // previous entry; the first item therefore has to carry a book name.
            if (!item.contains(" ")) {
                dto.setNameMin(dtoList.get(dtoList.size() - 1).getNameMin());
                if (!item.contains(":")) {
                    dto.setChapterId(item);
                    dto.setVerseId(new ArrayList<>());
                } else {
                    dto.setChapterId(item.split(":")[0]);
                    dto.setVerseId(getVerseList(item.split(":")[1]));
                }
            } else {
                dto.setNameMin(item.split(" ")[0]);
                if (!item.contains(":")) {
                    dto.setChapterId(item.split(" ")[1]);
                    dto.setVerseId(new ArrayList<>());
                } else {
                    dto.setChapterId(item.split(" ")[1].split(":")[0]);
                    dto.setVerseId(getVerseList(item.split(" ")[1].split(":")[1]));
                }
            }
            dtoList.add(dto);
        }
        return dtoList;
    }

    /**
     * 解析经节列表，展开"-"表示的范围
     */
    private List<String> getVerseList(String text) {
        List<String> list = new ArrayList<>();
        String[] verses = text.split(",");
        for (String itemVerse : verses) {
            if (itemVerse.contains("-")) {
                String[] list1 = itemVerse.split("-");
                // Ranges are expanded only when both ends are digits, so "3-5" gives 3, 4 and 5,
                // and a range with any other end is dropped. "1,3-5" gives [1, 3, 4, 5].
                if (TextUtils.isDigitsOnly(list1[0]) && TextUtils.isDigitsOnly(list1[1])) {
                    for (int i = Integer.parseInt(list1[0]); i <= Integer.parseInt(list1[1]); i++) {
                        list.add(String.valueOf(i));
                    }
                }
            } else {
                list.add(itemVerse);
            }
        }
        return list;
    }

    /**
     * 去掉strong标签中的标记
     */
    private String changedText(String text) {
        String[] list1 = text.split("");
        String one = "";
        String two = "";
        String three = "";
        // Splits the token into the characters before the first digit, all digits from there on,
        // and the other characters after the first digit; "<WH1254>" gives "<WH", "1254" and ">".
        for (int i = 0; i < list1.length; i++) {
            if (TextUtils.isEmpty(two)) {
                if (TextUtils.isDigitsOnly(list1[i])) {
                    two += list1[i];
                } else {
                    one += list1[i];
                }
            } else {
                if (TextUtils.isDigitsOnly(list1[i])) {
                    two += list1[i];
                } else {
                    three += list1[i];
                }
            }
        }
        // The marker letters are removed once; for the "WTH" or "WTG" kinds the angle brackets
        // also become parentheses, so "<WTH8804>" is shown as "(8804)".
        if (text.contains("WAH") || text.contains("WAG")) {
            return (one + two + three).replaceFirst("WAH", "").replaceFirst("WAG", "");
        } else if (text.contains("WTH") || text.contains("WTG")) {
            return (one + two + three).replace("WTH", "").replace("WTG", "").replace("<", "(").replace(">", ")");
        } else if (text.contains("WH") || text.contains("WG")) {
            return (one + two + three).replaceFirst("WH", "").replaceFirst("WG", "");
        }
        return one + two + three;
    }

    /**
     * Extracts the bare number by removing the prefix with its marker letters and the closing
     * bracket: "<WH1254>" and "{<WH1254>}" both give "1254". Text with none of the markers is
     * returned unchanged.
     */
    private String getStrongNum(String text) {
        String newString = "";
        if (text.contains("{")) {
            if (text.contains("WAH")) {
                newString = text.replace("{<WAH", "").replace(">}", "");
            } else if (text.contains("WTH")) {
                newString = text.replace("{<WTH", "").replace(">}", "");
            } else if (text.contains("WH")) {
                newString = text.replace("{<WH", "").replace(">}", "");
            } else if (text.contains("WAG")) {
                newString = text.replace("{<WAG", "").replace(">}", "");
            } else if (text.contains("WTG")) {
                newString = text.replace("{<WTG", "").replace(">}", "");
            } else if (text.contains("WG")) {
                newString = text.replace("{<WG", "").replace(">}", "");
            } else {
                newString = text;
            }
        } else {
            if (text.contains("WAH")) {
                newString = text.replace("<WAH", "").replace(">", "");
            } else if (text.contains("WTH")) {
                newString = text.replace("<WTH", "").replace(">", "");
            } else if (text.contains("WH")) {
                newString = text.replace("<WH", "").replace(">", "");
            } else if (text.contains("WAG")) {
                newString = text.replace("<WAG", "").replace(">", "");
            } else if (text.contains("WTG")) {
                newString = text.replace("<WTG", "").replace(">", "");
            } else if (text.contains("WG")) {
                newString = text.replace("<WG", "").replace(">", "");
            } else {
                newString = text;
            }
        }
        return newString;
    }
}
