/*
 * Shows one verse's original-language text above a list of its word entries and keeps the two in
 * step. initWidget loads the verse through the activity's dao using the parent pager's book,
 * chapter and verse ids, and puts the translation in wordText. It then parses the word list into
 * the adapter and builds the clickable text. Books numbered above 39 take the Greek path, where
 * resetOriginal(String) fills resetNewList and resetGreek renders it; the rest take the Hebrew
 * path, where resetedList and resetSize are rendered by resetOriginal(). Tapping a word selects
 * and scrolls to its list row, and each list scroll selects the first visible row and rebuilds the
 * text so the highlight follows. A drag bar splits the screen between the halves, and its position
 * is stored on the activity so onResume, onHiddenChanged and changeScape can restore it.
 */
package com.calmenia.biblevip.function.original.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.original.OriginalPointActivity;
import com.calmenia.biblevip.function.original.RelevantActivity;
import com.calmenia.biblevip.function.original.adapter.OriginalWordAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.GreekOriginalDto;
import com.calmenia.httplib.dto.OriginalTextDto;
import com.calmenia.httplib.dto.OriginalWordDto;
import com.calmenia.httplib.intf.TextSizeChangeListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_original_analysis)
public class OriginalAnalysisFragment extends BaseFragment {
    @ViewInject(R.id.original_word_list)
    ListView originalWordList;
    @ViewInject(R.id.original_text)
    EditText originalText;
    @ViewInject(R.id.word_text)
    TextView wordText;
    @ViewInject(R.id.move_bar)
    FrameLayout moveBar;
    @ViewInject(R.id.top_container)
    ScrollView topContainer;
    @ViewInject(R.id.bottom_container)
    LinearLayout bottomContainer;
    @ViewInject(R.id.top_word_container)
    LinearLayout topWordContainer;
    /**
     * Supplies the book, chapter and verse ids and the text-size change callback.
     */
    private OriginalPagerFragment parent;
    private OriginalWordAdapter originalWordAdapter;
    /**
     * Every word entry parsed from the verse's JSON, including those with sid "00000" that the
     * Greek path hides from the adapter; the Hebrew alignment walks this full list.
     */
    private ArrayList<OriginalWordDto> textList;
    private Gson gson;
    /**
     * Hebrew path only: one entry per text line, its tokens joined by "##" so resetOriginal() can
     * split them again.
     */
    private List<String> resetedList;
    /**
     * Hebrew path: the running total of word entries matched up to and including each line, so
     * entry i is the list index where line i+1 starts.
     */
    private List<Integer> resetSize;
    /**
     * Greek path: for each placeholder entry made by two markers in a row, the index of the entry
     * just before it; getGreekPosition subtracts these.
     */
    private List<Integer> emptyWord;
    /**
     * Greek path: one display entry per shown token with its prefix, suffix, bracket type and
     * line-break flag; only ever appended to.
     */
    private List<GreekOriginalDto> resetNewList;
    /**
     * Adapter position of the highlighted word, shared by the list and the text.
     */
    private int selectPosition = 0;
    private OriginalActivity activity;
    /**
     * Bar position last applied by this fragment, compared with the activity's stored value to
     * skip repeated relayouts; 0 until one is applied.
     */
    private float y = 0;
    /**
     * Set by a word tap so the onScroll caused by setSelection keeps the tapped position instead
     * of taking the first visible row; cleared after every onScroll.
     */
    private boolean scrolled = false;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The setup below calls both parent and activity, so this fragment is meant to sit in an
        // OriginalPagerFragment inside an OriginalActivity.
        if (getParentFragment() instanceof OriginalPagerFragment) {
            parent = (OriginalPagerFragment) getParentFragment();
        }
        if (getActivity() instanceof OriginalActivity) {
            this.activity = (OriginalActivity) getActivity();
        }
        gson = new Gson();
        resetSize = new ArrayList<>();
        textList = new ArrayList<>();
        emptyWord = new ArrayList<>();
        resetNewList = new ArrayList<>();
        moveBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events resize, but returning true for every event keeps the bar
                // receiving the rest of the gesture.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float y = v.getY();
                    // v.getY() is the bar's top in its parent and event.getY() is relative to the
                    // bar, so the sum is the finger's position in the parent; a bar at 400 px
                    // touched 12 px down gives 412.
                    float top = y + event.getY();
                    // Drags closer than 70 dp to the top or than 275 dp to the activity's getH()
                    // value are ignored, so neither half can collapse.
                    if (top > DensityUtil.dip2px(70) && top < activity.getH() - DensityUtil.dip2px(275)) {
                        // The top half takes the finger position minus the bar height plus 28 dp,
                        // with a 28 dp bottom margin; the bottom half fills what is left.
                        LinearLayout.LayoutParams m1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) top - v.getHeight() + DensityUtil.dip2px(28));
                        m1.setMargins(0, 0, 0, DensityUtil.dip2px(28));
                        LinearLayout.LayoutParams m2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        topContainer.setLayoutParams(m1);
                        bottomContainer.setLayoutParams(m2);
                        v.setY(top);
                        // Stored on the activity so later relayouts and other instances of this
                        // fragment reuse this position.
                        activity.setY(top);
                    }
                }
                return true;
            }
        });
        OriginalTextDto originalTextDto = activity.getOriginalDao().getOriginalText(parent.getBookId(), parent.getChapterId(), parent.getVerseId());
        String verse = originalTextDto.getTranslation();
        wordText.setText(verse);
        // initData must run before resetTextSize and the scroll listener, because both use the
        // adapter it creates.
        initData(originalTextDto);
        originalWordList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int position, int i1, int i2) {
                // Called on every scroll step, layout passes included; unless a tap set scrolled,
                // the first visible row becomes the selection.
                if (!scrolled) {
                    selectPosition = position;
                    originalWordAdapter.setSelectPosition(selectPosition);
                }
                // The whole text is rebuilt on each call so the highlight follows selectPosition;
                // each path first checks that its own entries exist.
                if (parent.getBookId() > 39) {
                    if (!resetNewList.isEmpty()) {
                        resetGreek();
                    }
                } else {
                    if (resetedList != null && !resetedList.isEmpty()) {
                        resetOriginal();
                    }
                }
                scrolled = false;
            }
        });
        resetTextSize();
        parent.setSizeChangeListener(new TextSizeChangeListener() {
            @Override
            public void onSizeChange() {
                resetTextSize();
            }
        });
        // setShowSoftInputOnFocus is invoked by reflection with false so the field can take focus
        // and taps without raising the keyboard; any failure is printed and ignored.
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(originalText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // As a second measure, any open keyboard is hidden whenever the field gains focus.
        originalText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) originalText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(originalText.getWindowToken(), 0);

                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relayout only when a position was stored (1 or less counts as none and keeps the XML
        // layout) and it differs from the one applied here, for example after another instance
        // moved the bar.
        if (activity.getY() > 1 && y != activity.getY()) {
            y = activity.getY();
            // Unlike the drag handler, the 28 dp gap goes on the bottom half as a top margin, and
            // the bar gets a fixed 28 dp height and top margin before being placed at y.
            LinearLayout.LayoutParams m1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) y - moveBar.getHeight() + DensityUtil.dip2px(28));
            LinearLayout.LayoutParams m2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            m2.setMargins(0, DensityUtil.dip2px(28), 0, 0);
            topContainer.setLayoutParams(m1);
            bottomContainer.setLayoutParams(m2);
            FrameLayout.LayoutParams m3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
            m3.gravity = Gravity.CENTER_HORIZONTAL;
            m3.setMargins(0, DensityUtil.dip2px(28), 0, 0);
            moveBar.setLayoutParams(m3);
            moveBar.setY(y);
            activity.setY(y);
        }
    }

    public void changeScape() {
        // Reapplies the stored position without comparing it to y; with no OriginalActivity there
        // is no stored position, so nothing is done.
        if (activity == null) {

            return;
        }
        y = activity.getY();
        LinearLayout.LayoutParams m1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) y - moveBar.getHeight() + DensityUtil.dip2px(28));
        LinearLayout.LayoutParams m2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        m2.setMargins(0, DensityUtil.dip2px(28), 0, 0);
        topContainer.setLayoutParams(m1);
        bottomContainer.setLayoutParams(m2);
        FrameLayout.LayoutParams m3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
        m3.gravity = Gravity.CENTER_HORIZONTAL;
        m3.setMargins(0, DensityUtil.dip2px(28), 0, 0);
        moveBar.setLayoutParams(m3);
        moveBar.setY(y);

        activity.setY(y);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same relayout as onResume for when the fragment is shown again, since show and hide do
        // not run onResume.
        if (!hidden && activity.getY() > 1 && y != activity.getY()) {

            LinearLayout.LayoutParams m1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) activity.getY() - moveBar.getHeight() + DensityUtil.dip2px(28));
            LinearLayout.LayoutParams m2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            m2.setMargins(0, DensityUtil.dip2px(28), 0, 0);
            topContainer.setLayoutParams(m1);
            bottomContainer.setLayoutParams(m2);
            FrameLayout.LayoutParams m3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
            m3.gravity = Gravity.CENTER_HORIZONTAL;
            m3.setMargins(0, DensityUtil.dip2px(28), 0, 0);
            moveBar.setLayoutParams(m3);
            moveBar.setY(activity.getY());

            y = activity.getY();
        }
    }

    private void resetTextSize() {
        // Applies the stored original-text size to both text views and rebinds the list rows; it
        // needs the adapter, so it runs only after initData.
        originalText.setTextSize(PersonPre.getOriginalTextSize());
        wordText.setTextSize(PersonPre.getOriginalTextSize());
        originalWordAdapter.notifyDataSetChanged();
    }

    private void initData(OriginalTextDto originalTextDto) {
        originalWordAdapter = new OriginalWordAdapter(activity);
        originalWordAdapter.setBookId(parent.getBookId());
        // The verse key has the form book&chapter&verse, for example 40&1&1.
        originalWordAdapter.setVerseInfo(parent.getBookId() + "&" + parent.getChapterId() + "&" + parent.getVerseId());
        originalWordAdapter.setClickListener(new OriginalWordAdapter.OriginalWordAdapterClickListener() {
            @Override
            public void onOriginalNumClick(String num, String word) {
                OriginalPointActivity.start(activity, num, word);
            }

            @Override
            public void onRelated(String num, String word) {
                int pointNum = 0;
                // num is parsed only when it is all digits, otherwise 0 is sent; the round trip
                // drops leading zeros, so "0123" becomes "123" and "G123" becomes "0".
                if (TextUtils.isDigitsOnly(num)) {
                    pointNum = Integer.parseInt(num);
                }
                RelevantActivity.start(activity, pointNum + "", word, true);
            }
        });
        originalWordList.setAdapter(originalWordAdapter);
        try {
            // The word field holds a JSON array of OriginalWordDto; if parsing fails the exception
            // is printed, textList stays empty, no list is given to the adapter and the text is
            // still built below.
            textList.addAll(Arrays.asList(gson.fromJson(originalTextDto.getWord(), OriginalWordDto[].class)));
            // On the Greek path, entries whose sid is "00000" are left out of the adapter, so list
            // positions count only the other entries.
            if (parent.getBookId() > 39) {
                List<OriginalWordDto> zzsList = new ArrayList<>();
                for (int i = 0; i < textList.size(); i++) {
                    if (!textList.get(i).getSid().equals("00000")) {
                        zzsList.add(textList.get(i));
                    }
                }
                originalWordAdapter.setList(zzsList);
            } else {
                originalWordAdapter.setList(textList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetOriginal(originalTextDto.getOriginal());
    }

    private void resetOriginal(String verseStr) {
        // Empty original text leaves both paths without entries.
        if (TextUtils.isEmpty(verseStr)) {
            return;
        }
        String[] verses = verseStr.split("\n");
        resetedList = new ArrayList<>();
        if (parent.getBookId() > 39) {
            // Greek path: each line is trimmed and split on single spaces; tokens containing "+"
            // are markers that are not shown but advance the bracket type of what follows.
            for (String verse : verses) {
                String[] words = verse.trim().split(" ");
                for (int i = 0; i < words.length; i++) {
                    if (!words[i].contains("+")) {
                        GreekOriginalDto greekOriginalDto = new GreekOriginalDto();
                        // A word inherits the previous entry's type, so it stays in the current
                        // bracket group until the next marker.
                        if (!resetNewList.isEmpty()) {
                            greekOriginalDto.setType(resetNewList.get(resetNewList.size() - 1).getType());
                        }
                        // After a marker the type cycles 0 to 1 to 2 to 0: type 1 opens with
                        // "（韦：", type 2 with "（联：", type 0 has no prefix, and with no earlier
                        // entry the type is 1.
                        if (i > 0 && words[i - 1].contains("+")) {
                            if (!resetNewList.isEmpty()) {
                                if (resetNewList.get(resetNewList.size() - 1).getType() == 0) {
                                    greekOriginalDto.setType(1);
                                    greekOriginalDto.setStart("（韦：");
                                } else if (resetNewList.get(resetNewList.size() - 1).getType() == 1) {
                                    greekOriginalDto.setType(2);
                                    greekOriginalDto.setStart("（联：");
                                } else {
                                    greekOriginalDto.setType(0);
                                }
                            } else {
                                greekOriginalDto.setType(1);
                                greekOriginalDto.setStart("（韦：");
                            }
                        }
                        // A word directly before a marker closes its group with "）" when it has
                        // type 1 or 2.
                        if (i < words.length - 1) {
                            if (words[i + 1].contains("+")) {
                                if (greekOriginalDto.getType() == 1) {
                                    greekOriginalDto.setEnd("）");
                                } else if (greekOriginalDto.getType() == 2) {
                                    greekOriginalDto.setEnd("）");
                                }
                            }
                        }
                        greekOriginalDto.setWord(words[i]);
                        // The word ending a line, or the last word when only a marker follows it,
                        // is flagged so resetGreek puts a newline after it.
                        if (i == words.length - 1) {
                            greekOriginalDto.setChange(true);
                        }
                        if (i == words.length - 2) {
                            if (words[i + 1].contains("+")) {
                                greekOriginalDto.setChange(true);
                            }
                        }
                        resetNewList.add(greekOriginalDto);
                    } else {
                        // A marker right after another marker adds an empty placeholder so the
                        // type still advances and the group closes with ")"; a lone marker adds
                        // nothing.
                        if (i > 0 && words[i - 1].contains("+")) {
                            GreekOriginalDto greekOriginalDto = new GreekOriginalDto();
                            greekOriginalDto.setWord("");
                            if (!resetNewList.isEmpty()) {
                                if (resetNewList.get(resetNewList.size() - 1).getType() == 0) {
                                    greekOriginalDto.setType(1);
                                    greekOriginalDto.setStart("（韦：");
                                } else if (resetNewList.get(resetNewList.size() - 1).getType() == 1) {
                                    greekOriginalDto.setType(2);
                                    greekOriginalDto.setStart("（联：");
                                } else {
                                    greekOriginalDto.setType(0);
                                }
                            } else {
                                greekOriginalDto.setType(1);
                                greekOriginalDto.setStart("（韦：");
                            }
                            greekOriginalDto.setEnd(")");
                            if (i == words.length - 1) {
                                greekOriginalDto.setChange(true);
                            }
                            // The recorded index is that of the entry before the placeholder,
                            // taken before the add; with three entries already present, 2 is
                            // stored.
                            emptyWord.add(resetNewList.size() - 1);
                            resetNewList.add(greekOriginalDto);
                        }
                    }
                }

            }
            // The Greek path renders here and skips the Hebrew alignment below.
            resetGreek();
            return;
        }
        // index is the last word entry matched so far and errorSum the running count of matches;
        // both carry across lines.
        int index = -1;
        int errorSum = 0;
        for (int i = 0; i < verses.length; i++) {
            String[] textWord = verses[i].split(" ");
            List<String> textList = new ArrayList<>();
            // Words joined by the maqaf "־" are split into pieces, each but the last keeping its
            // trailing maqaf, so every piece is tappable and resetOriginal() can rejoin them
            // without a space.
            for (String word : textWord) {
                if (word.contains("־")) {
                    String[] texts = word.split("־");
                    for (int j = 0; j < texts.length; j++) {
                        String text = texts[j];
                        if (j < texts.length - 1)
                            text += "־";
                        textList.add(text);
                    }
                } else {
                    textList.add(word);
                }
            }

            // Tokens are joined with "##" so the line is stored as one string and split again when
            // rendered.
            String verse = "";
            for (int j = 0; j < textList.size(); j++) {
                if (TextUtils.isEmpty(verse)) {
                    verse += textList.get(j);
                } else {
                    verse += "##" + textList.get(j);
                }
            }
            String word = "";
            // Entries are consumed in order: entry j is taken only when it follows the last taken
            // one and occurs in this line, until the collected text equals the line; the first
            // entry not found ends matching for the line.
            for (int j = 0; j < this.textList.size(); j++) {
                if (index == j - 1) {
                    if (verses[i].contains(this.textList.get(j).getWord())) {
                        if (!textEqual(word, verses[i])) {
                            // Each match goes in front of the text collected so far, which is what
                            // textEqual compares with the line.
                            word = String.format("%s%s", this.textList.get(j).getWord(), word);
                            index = j;
                            errorSum++;
                        }
                    }
                }
            }
            resetSize.add(errorSum);
            resetedList.add(verse);
        }
        resetOriginal();
    }

    private boolean textEqual(String originText, String word) {
        // True when originText matches word exactly or with a trailing comma added, against word
        // both with spaces removed and as is; "ab" against "a b," matches.
        return originText.equals(word.replace(" ", "")) || (originText + ",").equals(word.replace(" ", "")) || originText.equals(word) || (originText + ",").equals(word);

    }

    private void resetGreek() {
        // Rebuilds the whole Greek text: prefix, clickable word, suffix and a space per entry,
        // plus a newline after flagged entries.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < resetNewList.size(); i++) {
            spannableStringBuilder.append(resetNewList.get(i).getStart());
            SpannableString spannableString = new SpannableString(resetNewList.get(i).getWord());
            int finalI = i;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // The entry index is mapped to a list position first, and scrolled is set
                    // before setSelection so the onScroll it causes keeps this position.
                    selectPosition = getGreekPosition(finalI);
                    originalWordAdapter.setSelectPosition(selectPosition);
                    scrolled = true;
                    originalWordList.setSelection(selectPosition);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Removes the link look: no underline and the normal text color for the
                    // current theme.
                    ds.setUnderlineText(false);
                    ds.setColor(PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : getResources().getColor(R.color.main_text_light));
                }
            };
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Only the entry whose mapped position equals the selection gets the theme's highlight
            // background.
            if (selectPosition == getGreekPosition(i)) {
                spannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getContext(),PersonPre.getDark() ? R.color.original_cover_dark : R.color.original_cover_light)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.append(spannableString);
            spannableStringBuilder.append(resetNewList.get(i).getEnd());
            spannableStringBuilder.append(" ");
            if (resetNewList.get(i).isChange()) {
                spannableStringBuilder.append("\n");
            }
        }
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        originalText.setMovementMethod(LinkMovementMethod.getInstance());
        originalText.setText(spannableStringBuilder);
    }

    /**
     * 针对联索比词性，获取联索比对应的位置
     */
    private int getGreekPosition(int position) {
        if (emptyWord.isEmpty()) {
            return position;
        }
        // One is subtracted for every recorded index below position; with emptyWord [1, 4],
        // position 3 maps to 2 and position 6 to 4.
        int finalPosition = position;
        for (int i = 0; i < emptyWord.size(); i++) {
            if (position > emptyWord.get(i)) {
                finalPosition--;
            }
        }
        return finalPosition;
    }

    private void resetOriginal() {
        // Hebrew rendering: clears the field, then rebuilds every stored line as clickable tokens.
        originalText.setText("");
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (int line = 0; line < resetedList.size(); line++) {
            String text = resetedList.get(line);
            // Empty lines are skipped together with their line break.
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            String[] textList = text.split("##");
            for (int i = 0; i < textList.length; i++) {
                String strText = textList[i];
                SpannableString spannableString = new SpannableString(strText);
                int finalI = i;
                int finalLine = line;

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // The tapped token's line and index become a list position through
                        // getTruePosition.
                        selectPosition = getTruePosition(finalI, finalLine);
                        originalWordAdapter.setSelectPosition(selectPosition);
                        scrolled = true;
                        originalWordList.setSelection(selectPosition);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : getResources().getColor(R.color.main_text_light));
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (getTruePosition(i, line) == selectPosition) {
                    // The highlight colors here are not the ones the Greek path uses.
                    int color = PersonPre.getDark() ? getResources().getColor(R.color.home_catalog_line) : getResources().getColor(R.color.trans_10_black);
                    spannableString.setSpan(new BackgroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                stringBuilder.append(spannableString);
                // No space follows a piece ending in a maqaf, so split compound words show joined.
                stringBuilder.append(textList[i].endsWith("־") ? "" : " ");
            }
            // Lines are separated by newlines, with none after the last.
            if (line != resetedList.size() - 1) {
                stringBuilder.append("\n");
            }
        }
        originalText.setText(stringBuilder);
        originalText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private int getTruePosition(int index, int line) {
        return line == 0 ? index : resetSize.get(line - 1) + index;
    }
}
