/*
 * Displays one entry fetched from OriginalDao by book id and entry number, and turns the entry's
 * content into tappable links. start passes the entry id and an '&'-separated verse info string;
 * initWidget reads both, loads the map used for dialog titles and renders the entry through
 * setStrongText. setContentText splits the content so that '#'-marked references become blue
 * spans, parsed by getBookDto or getBookList into OriginalBookDto and opened in showBibleDialog,
 * while <digits> tokens become spans that load another entry in place. strongNum is the shared
 * cursor that the previous and next buttons move. Results from screens started with request code
 * 1029 are passed up, and this screen then closes.
 */
package com.calmenia.biblevip.function.original;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.original.adapter.VerseOriginalAdapter;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.OriginalDao;
import com.calmenia.httplib.dto.OriginalBookDto;
import com.calmenia.httplib.dto.StrongNameDto;
import com.zhy.changeskin.SkinManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_original_point)
public class OriginalPointActivity extends BaseBibleActivity {
    /**
     * Intent extra keys shared by start and initWidget; both must use the same pair of keys, or
     * initWidget reads null.
     */
    private static String verseInfoExtra = "extraBookInfo";
    private static String strongExtra = "extraStrongId";
    @ViewInject(R.id.front_word)
    TextView frontWord;
    @ViewInject(R.id.end_word)
    TextView endWord;
    @ViewInject(R.id.strong_title)
    TextView strongTitle;
    @ViewInject(R.id.strong_original)
    TextView strongOriginal;
    @ViewInject(R.id.original_word_text)
    TextView originalWordText;
    /**
     * Numeric cursor for previous and next navigation. It stays 0 when the incoming id is not
     * digits only, and the front and end buttons move it by one.
     */
    private int strongNum;
    private OriginalDao originalDao;
    /**
     * Maps a reference's nameMin key to the text shown as the verse dialog title. It is filled
     * from JSON kept in PersonPre, and falls back to an empty map when that JSON fails to parse.
     */
    private Map<String, String> originalSim;
    private String verseInfo;
    private String strongId;
    /**
     * Gson type token that lets fromJson build a Map<String, String> instead of a raw map.
     */
    private Type type = new TypeToken<Map<String, String>>() {
    }.getType();
    /**
     * Holds the most recent verse dialog, so that the close button's listener dismisses the dialog
     * that is currently showing.
     */
    private AlertDialog dialog;
    private Gson gson;
    /**
     * One adapter shared by every verse dialog; each showBibleDialog call replaces its list before
     * attaching it.
     */
    private VerseOriginalAdapter verseOriginalAdapter;


    /**
     * Launches the screen with request code 1029. verseInfo must start with a numeric book id
     * before the first '&', because every lookup here parses that field.
     */
    public static void start(Activity activity, String strongStr, String verseInfo) {
        Intent intent = new Intent(activity, OriginalPointActivity.class);
        intent.putExtra(verseInfoExtra, verseInfo);
        intent.putExtra(strongExtra, strongStr);
        activity.startActivityForResult(intent, 1029);
    }

    /**
     * Reads the extras, sets strongNum only for digit-only ids, and logs a page event. It then
     * loads the entry for the book id in verseInfo's first '&' field. A null entry leaves the
     * views as inflated, because setStrongText returns early.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        originalDao = new OriginalDao();
        verseInfo = getIntent().getStringExtra(verseInfoExtra);
        strongId = getIntent().getStringExtra(strongExtra);
        Log.e("com.biblevip.tag", "initWidget: " + strongId);
        if (TextUtils.isDigitsOnly(strongId)) {
            strongNum = Integer.parseInt(strongId);
        }
        new FirebaseUtils(mContext).doLogEvent("page_original_number");
        verseOriginalAdapter = new VerseOriginalAdapter(this);

        // A failed parse must not stop the screen, so the title map falls back to an empty map,
        // and dialog titles then come out null.
        try {
            originalSim = gson.fromJson(PersonPre.getOriginalSim(), type);
        } catch (Exception e) {
            originalSim = new HashMap<>();
            e.printStackTrace();
        }
        StrongNameDto strongNameDto = originalDao.getStrongNameWord(Integer.parseInt(verseInfo.split("&")[0]), strongId);
        setStrongText(strongNameDto);
    }

    /**
     * Left-pads a number string with zeros to five characters, for example "7" becomes "00007" and
     * "123" becomes "00123"; strings of five or more characters come back unchanged.
     */
    private String changeNum(String num) {
        if (num.length() < 5) {
            switch (num.length()) {
                case 1:
                    num = "0000" + num;
                    break;
                case 2:
                    num = "000" + num;
                    break;
                case 3:
                    num = "00" + num;
                    break;
                case 4:
                    num = "0" + num;
                    break;
            }
        }
        return num;
    }

    /**
     * Fills the header and content from a found entry. The neighbour labels come from strongNum
     * plus or minus one, not from the entry's own sid.
     */
    private void setStrongText(StrongNameDto wordDto) {
        if (wordDto == null) {
            return;
        }
        if (strongNum > 0) {
            frontWord.setText(changeNum(String.valueOf(strongNum - 1)));
            frontWord.setVisibility(View.VISIBLE);
        } else {
            frontWord.setVisibility(View.GONE);
        }
        endWord.setText(changeNum(String.valueOf(strongNum + 1)));
        strongTitle.setText(wordDto.getSid());
        // The Unicode original text is preferred and the fhl text is the fallback. Newlines become
        // tabs so that the original stays on one line inside parentheses.
        if (!TextUtils.isEmpty(wordDto.getUnicode_original()) || !TextUtils.isEmpty(wordDto.getFhl_original())) {
            String text = TextUtils.isEmpty(wordDto.getUnicode_original()) ? wordDto.getFhl_original() : wordDto.getUnicode_original();
            String show = String.format("(%s)", text.replace("\n", "\t"));
            strongOriginal.setText(show);
        } else {
            strongOriginal.setText("");
        }
        setContentText(wordDto.getContent());
    }

    /**
     * Used when a lookup for strongNum returns null. It shows the padded number as the title,
     * clears the original text, and puts a fixed message in the content. The previous link is
     * hidden below 1, so navigation can't go under zero.
     */
    private void setEmptyWord() {
        String word = changeNum(String.valueOf(strongNum));
        strongTitle.setText(word);
        if (strongNum < 1) {
            frontWord.setVisibility(View.GONE);
        } else {
            frontWord.setVisibility(View.VISIBLE);
            String left = changeNum(String.valueOf(strongNum - 1));
            frontWord.setText(left);
        }
        endWord.setText(changeNum(String.valueOf(strongNum + 1)));
        strongOriginal.setText("");
        originalWordText.setText("该词条不存在");

    }

    /**
     * Renders entry content. First it collects the distinct <digits> tokens in order of first
     * appearance, for example "<430>", "<1>". Content containing '#' is split by
     * TextChangeUtils.strongChange; pieces with '#' become reference links and the others are
     * plain text or token links. Content without '#' goes straight to appendText.
     */
    private void setContentText(String text) {
        Pattern pattern = Pattern.compile("(<[0-9]+>)");
        Matcher matcher = pattern.matcher(text);
        List<String> matchResult = new ArrayList<>();
        while (matcher.find()) {
            if (!matchResult.contains(matcher.group())) {
                matchResult.add(matcher.group());
            }

        }
        originalWordText.setText("");
        // LinkMovementMethod must be set after appending, or the ClickableSpans show but do not
        // respond to taps.
        if (text.contains("#")) {
            List<String> lines = TextChangeUtils.strongChange(text);
            for (String word : lines) {
                if (word.contains("#")) {
                    // Reference pieces drop their '#' and '|' marks. rechangeText may then rewrite
                    // a comma list spanning chapters into the ';' form, which sends the piece to
                    // the multi-reference branch.
                    word = rechangeText(word.replace("#", "").replace("|", ""));
                    if (!word.contains(";")) {
                        // Single reference: it is normalised for display, for example "Gen1:3"
                        // becomes "Gen 1:3", and parsed again from that display text when tapped.
                        String showWord = changeWordText(word);
                        SpannableString spanString = new SpannableString("\t" + showWord + "\t");
                        spanString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                showBibleDialog(getBookDto(showWord));
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);//去除下划线
                                ds.setColor(0xFF2791EF);
                            }
                        }, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        originalWordText.append(spanString);
                    } else {
                        // Multiple references: getBookList parses the whole string once, so entry
                        // i of multiWord matches entry i of originalBookDtos. finalI captures the
                        // index for each span's click.
                        String[] multiWord = word.split(";");
                        List<OriginalBookDto> originalBookDtos = getBookList(word);
                        originalWordText.append("\t");
                        for (int i = 0; i < multiWord.length; i++) {
                            if (i > 0) {
                                originalWordText.append(";");
                            }
                            word = multiWord[i];
                            String showWord = changeWordText(word);
                            SpannableString spanString = new SpannableString(showWord);
                            int finalI = i;
                            spanString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    showBibleDialog(originalBookDtos.get(finalI));
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);//去除下划线
                                    ds.setColor(0xFF2791EF);
                                }
                            }, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            originalWordText.append(spanString);

                        }
                        originalWordText.append("\t");
                    }
                    continue;
                }
                // When the content has no <digits> tokens, a non-reference piece is appended
                // unchanged.
                if (matchResult.isEmpty()) {
                    originalWordText.append(word);
                    continue;
                }
                appendText(word, matchResult);

            }
            originalWordText.setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        if (matchResult.isEmpty()) {
            originalWordText.setText(text);
            return;
        }
        originalWordText.setText("");
        appendText(text, matchResult);
        originalWordText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each distinct token is replaced by the marker "%&", the text is split on it, and after piece
     * i the number from token i is appended as a link. For example "see <12> and <34>" gives
     * pieces "see " and " and ", and the output reads "see 12 and 34". A trailing token still
     * appears, because the loop adds a link after the last kept piece.
     */
    private void appendText(String text, List<String> matchResult) {
        List<String> tokens = new ArrayList<>();
        Matcher tokenMatcher = Pattern.compile("(<[0-9]+>)").matcher(text);
        while (tokenMatcher.find()) {
            tokens.add(tokenMatcher.group());
        }
        for (int i = 0; i < matchResult.size(); i++) {
            text = text.replace(matchResult.get(i), "%&");
        }
        String[] strings = text.split("%&");
        for (int i = 0; i < strings.length; i++) {
            String cur = strings[i];
            originalWordText.append(cur);
            if (i < tokens.size()) {
                String spanText = tokens.get(i).replace("<", "").replace(">", "");
                SpannableString spanString = new SpannableString(spanText);
                spanString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Log.e("com.biblevip.tag", "onClick: " + spanString.toString());
                        // Tapping a number loads that entry in place, using the same book id as
                        // the first load. A missing entry shows the empty state.
                        strongNum = Integer.parseInt(spanString.toString());
                        StrongNameDto wordDto = originalDao.getStrongNameWord(Integer.parseInt(verseInfo.split("&")[0]), spanString.toString());
                        if (wordDto == null) {
                            setEmptyWord();
                        } else {
                            setStrongText(wordDto);
                        }
                    }


                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);//去除下划线
                        ds.setColor(UIUtils.getStyleColor(OriginalPointActivity.this));
                        // The second setColor overrides the first. It uses the dark colour in dark
                        // mode, otherwise the colour resource named after the user's style colour.
                        ds.setColor(ContextCompat.getColor(mContext,
                                PersonPre.getDark() ? R.color.bible_color_dark :
                                        UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                    }
                }, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalWordText.append(spanString);

            }
        }
    }

    /**
     * For input containing ';', it rebuilds the string from its ';' parts, joined again by ';'.
     * Input without ';' goes to moreChangeText.
     */
    private String rechangeText(String word) {
        if (word.contains(";")) {
            String[] multiWord = word.split(";");
            String showWord = "";
            for (String text : multiWord) {

                if (!showWord.isEmpty()) {
                    showWord += ";";
                }
                showWord = String.format("%s%s", showWord, text);
            }
            word = showWord;
        } else {
            word = moreChangeText(word);
        }
        return word;
    }

    /**
     * Acts only when the text has at least two ':'. It re-joins comma parts with ';' before a part
     * that has a chapter and with ',' before a bare verse. For example "Gen1:3,5,2:4" becomes
     * "Gen1:3,5;2:4".
     */
    private String moreChangeText(String word) {
        if (word.split(":").length > 2) {
            String[] multiWord = word.split(",");
            String showWord = "";
            for (String text : multiWord) {
                if (text.contains(":")) {
                    if (!showWord.isEmpty()) {
                        showWord += ";";
                    }
                } else {
                    if (!showWord.isEmpty()) {
                        showWord += ",";
                    }
                }
                showWord = String.format("%s%s", showWord, text);
            }
            word = showWord;
        }
        return word;
    }

    /**
     * Removes spaces and inserts one space after the leading run of non-digit characters. For
     * example "Gen 1:3" becomes "Gen1:3" and then "Gen 1:3". A word that starts with a digit is
     * returned without spaces and is not split. The start index skips a leading empty element that
     * split("") can produce.
     */
    private String changeWordText(String word) {
        String showWord;
        word = word.replace(" ", "");
        String[] mainWords = word.split("");
        int start = 0;
        if (TextUtils.isEmpty(mainWords[0])) {
            start = 1;
        }
        if (start >= mainWords.length || TextUtils.isDigitsOnly(mainWords[start])) {
            showWord = word;
        } else {
            String mainWord = "";
            for (int i = start; i < mainWords.length; i++) {
                if (TextUtils.isEmpty(mainWords[i]) || TextUtils.isDigitsOnly(mainWords[i])) {
                    break;
                }
                mainWord = String.format("%s%s", mainWord, mainWords[i]);
            }
            // replace removes every occurrence of the name part, not only the leading one.
            showWord = mainWord + " " + word.replace(mainWord, "");
        }
        return showWord;
    }


    /**
     * Builds a new skinned dialog for each tap. The title comes from originalSim by nameMin, and
     * the list holds the verses that OriginalDao returns for the parsed book, chapter and verse
     * ids.
     */
    private void showBibleDialog(OriginalBookDto bookDto) {
        if (TextUtils.isEmpty(bookDto.getNameMin())) {
            showTipsText("内置数据错误，请提交反馈");
            return;
        }
        dialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View dialogInflate = LayoutInflater.from(this).inflate(R.layout.dialog_bible_text, null);
        SkinManager.getInstance().injectSkin(dialogInflate);
        dialog.setCanceledOnTouchOutside(true);
        TextView textView = dialogInflate.findViewById(R.id.verse_title);
        ListView textList = dialogInflate.findViewById(R.id.verse_text_list);
        View closeView = dialogInflate.findViewById(R.id.close_dialog);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogInflate);
        textView.setText(originalSim.get(bookDto.getNameMin()));
        verseOriginalAdapter.setList(originalDao.getDialogVerse(bookDto));
        textList.setAdapter(verseOriginalAdapter);
        dialog.show();
    }


    /**
     * Parses display text such as "Gen 1:3-5" into name "Gen", chapter "1" and verses [3, 4, 5].
     * Text with no space becomes the name with chapter "1", and a missing ':' gives an empty verse
     * list.
     */
    private OriginalBookDto getBookDto(String word) {
        OriginalBookDto dto = new OriginalBookDto();
        if (!word.contains(" ")) {
            dto.setNameMin(word);
            dto.setChapterId("1");
            dto.setVerseId(new ArrayList<>());

        } else {
            dto.setNameMin(word.split(" ")[0]);
            if (!word.contains(":")) {
                dto.setChapterId(word.split(" ")[1]);
                dto.setVerseId(new ArrayList<>());

            } else {
                dto.setChapterId(word.split(" ")[1].split(":")[0]);
                dto.setVerseId(getVerseList(word.split(" ")[1].split(":")[1]));
            }
        }
        return dto;
    }

    /**
     * Parses ';'-separated references; an entry without a space is split at its first digit. For
     * example "Gen1:3;5:2" gives Gen 1 [3] and then Gen 5 [2]. The second entry starts with a
     * digit and follows an earlier entry, so it takes the previous entry's book name.
     */
    private List<OriginalBookDto> getBookList(String word) {
        List<OriginalBookDto> bookDtos = new ArrayList<>();
        String[] wordList = word.split(";");
        for (int i = 0; i < wordList.length; i++) {
            OriginalBookDto dto = new OriginalBookDto();
            word = wordList[i];
            word = word.trim();
            if (!word.contains(" ")) {
                if (bookDtos.isEmpty() || (!word.isEmpty() && !TextUtils.isDigitsOnly(String.valueOf(word.charAt(0))))) {
                    String bookName = "";
                    boolean findNum = false;
                    // Characters are collected until the first digit. findNum then stays true, so
                    // any later letters are left out of the name.
                    for (int j = 0; j < word.length(); j++) {
                        if (!findNum && !TextUtils.isDigitsOnly(String.valueOf(word.charAt(j)))) {
                            bookName += word.charAt(j);
                        } else {
                            findNum = true;
                        }
                    }
                    dto.setNameMin(bookName);
                    word = word.replace(bookName, "");
                    if (!word.contains(":")) {
                        dto.setChapterId(word);
                        dto.setVerseId(new ArrayList<>());

                    } else {
                        dto.setChapterId(word.split(":")[0]);
                        dto.setVerseId(getVerseList(word.split(":")[1]));
                    }
                } else {
                    dto.setNameMin(bookDtos.get(bookDtos.size() - 1).getNameMin());
                    if (!word.contains(":")) {
                        dto.setChapterId(word);
                        dto.setVerseId(new ArrayList<>());

                    } else {
                        dto.setChapterId(word.split(":")[0]);
                        dto.setVerseId(getVerseList(word.split(":")[1]));
                    }
                }
            } else {
                dto.setNameMin(word.split(" ")[0]);
                if (!word.contains(":")) {
                    dto.setChapterId(word.split(" ")[1]);
                    dto.setVerseId(new ArrayList<>());

                } else {
                    dto.setChapterId(word.split(" ")[1].split(":")[0]);
                    // When verse parsing fails here, the dto is still added to the list, without
                    // verse ids.
                    try {
                        dto.setVerseId(getVerseList(word.split(" ")[1].split(":")[1]));
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
            bookDtos.add(dto);
        }
        return bookDtos;
    }

    /**
     * Expands a comma list with dash ranges into single verse numbers, for example "3-5,8" gives
     * [3, 4, 5, 8]. The range ends must parse as integers.
     */
    private List<String> getVerseList(String verseIds) {
        List<String> verseList = new ArrayList<>();
        String[] ids = verseIds.split(",");
        for (String id : ids) {
            if (id.contains("-")) {
                String[] verseNum = id.split("-");
                for (int i = Integer.parseInt(verseNum[0]); i <= Integer.parseInt(verseNum[1]); i++) {
                    verseList.add(String.valueOf(i));
                }
            } else {
                verseList.add(id);
            }
        }
        return verseList;
    }

    @Event(value = {R.id.activity_back, R.id.relevant_word, R.id.front_word, R.id.end_word, R.id.check_more})
    private void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.check_more) {
            String mUrl;
            int bookId = Integer.parseInt(verseInfo.split("&")[0]);
            // The book id decides the N query parameter: ids above 39 use N=0, others use N=1. The
            // raw strongId is appended unchanged.
            if (bookId > 39) {
                mUrl = "https://bible.fhl.net/new/s.php?N=0&k=" + strongId;
            } else {
                mUrl = "https://bible.fhl.net/new/s.php?N=1&k=" + strongId;
            }
            PublicWebActivity.start(this, mUrl, false);
            return;
        }
        if (viewId == R.id.activity_back) {
            finish();
            return;
        }
        if (viewId == R.id.relevant_word) {
            try {
                Integer.parseInt(strongId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Opens the related-word screen with the current strongNum and the same verseInfo,
            // then logs an analytics event whose "from" value is "1".
            RelevantActivity.start(this, String.valueOf(strongNum), verseInfo, true);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "1");
            firebaseUtils.doLogEvent("page_original_links");
            return;
        }
        // Previous: does nothing at 0 or below, otherwise it decrements and loads that number, or
        // shows the empty state when no entry exists.
        if (viewId == R.id.front_word) {
            if (strongNum <= 0) {
                return;
            }
            --strongNum;
            Log.e("com.biblevip.tag", "onClick: " + strongNum);
            StrongNameDto wordDto = originalDao.getStrongNameWord(Integer.parseInt(verseInfo.split("&")[0]), String.valueOf(strongNum));
            if (wordDto == null) {
                setEmptyWord();
            } else {
                setStrongText(wordDto);
            }
            return;
        } else if (viewId == R.id.end_word) {
            strongNum++;
            Log.e("com.biblevip.tag", "onClick: " + strongNum);
            StrongNameDto wordDto = originalDao.getStrongNameWord(Integer.parseInt(verseInfo.split("&")[0]), String.valueOf(strongNum));
            if (wordDto == null) {
                setEmptyWord();
            } else {
                setStrongText(wordDto);
            }
            return;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 1029 that carry data are passed to the caller as
        // RESULT_OK, and this screen then closes, so the chain unwinds together.
        if (requestCode == 1029) {
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();

            }

        }
    }
}
