/*
 * Shows where the number in strongText occurs: a header with the chosen verse and the total count,
 * a list of books with per-book counts, and a drag-up panel of matching verses for a tapped book.
 * Tapping a verse returns it to the caller as the result. initWidget reads the extras and loads
 * the book-name map from PersonPre's JSON. It then builds the header through setTitleText, counts
 * per book on a background task and fills the list back on the UI thread. verseInfo is an
 * "&"-joined string whose first field is a book id, followed by chapter and verse unless isCommon
 * is set.
 */
package com.calmenia.biblevip.function.original;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.original.adapter.OriginalSearchAdapter;
import com.calmenia.biblevip.function.original.adapter.RelevantAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.OriginalDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.dto.BodyDto;
import com.calmenia.httplib.dto.OriginalSearchDto;
import com.calmenia.httplib.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_relevant_dialog_book)
public class RelevantActivity extends BaseBibleActivity {
    /**
     * Intent extra keys; start writes them and initWidget reads them back, so both must use the
     * same strings.
     */
    private static String strongExtra = "extraStrongText";
    private static String verseInfoExtra = "extraVerseInfo";
    private static String commonExtra = "extraCommon";
    @ViewInject(R.id.relevant_list)
    ListView relevantList;
    /**
     * Built anew on every book tap in showRelevantBook; the panel's expand/collapse button and
     * verse list act on whichever adapter was built last.
     */
    OriginalSearchAdapter originalSearchAdapter;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    @ViewInject(R.id.handle)
    RelativeLayout handle;
    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(R.id.content)
    ListView content;
    @ViewInject(R.id.layout_dialog)
    LinearLayout layout_dialog;
    private String strongText;
    private String verseInfo;
    private Gson gson;
    private RelevantAdapter relevantAdapter;
    /**
     * Book id as a string mapped to the book's display name, parsed from
     * PersonPre.getOriginalSim(); replaced by an empty map when parsing throws.
     */
    private Map<String, String> relevantMap;
    private Type type = new TypeToken<Map<String, String>>() {
    }.getType();
    /**
     * Book id mapped to occurrence count, kept sorted by the comparator set in initWidget.
     */
    private Map<Integer, Integer> intMap;
    private OriginalDao originalDao;
    private TextView relevantTitle;
    private boolean isCommon = false;

    /**
     * Launches with request code 1029, the same code onActivityResult checks for when passing
     * results upward.
     */
    public static void start(Activity activity, String strongText, String verseInfo, boolean isCommon) {
        Intent intent = new Intent(activity, RelevantActivity.class);
        intent.putExtra(strongExtra, strongText);
        intent.putExtra(verseInfoExtra, verseInfo);
        intent.putExtra(commonExtra, isCommon);
        activity.startActivityForResult(intent, 1029);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        strongText = getIntent().getStringExtra(strongExtra);
        verseInfo = getIntent().getStringExtra(verseInfoExtra);
        isCommon = getIntent().getBooleanExtra(commonExtra, false);
        // Ascending comparator, so the adapter receives books in increasing id order, e.g. 1, 19,
        // 40.
        intMap = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1 - o2;
            }
        });
        relevantAdapter = new RelevantAdapter(this);
        gson = new Gson();
        originalDao = new OriginalDao();
        // A parse failure leaves an empty map, so book-name lookups in the header return null
        // instead of aborting setup.
        try {
            String json = PersonPre.getOriginalSim();
            relevantMap = gson.fromJson(json, type);
        } catch (Exception e) {
            relevantMap = new HashMap<>();
            e.printStackTrace();
        }
        // The header becomes list position 0, which is why the click handler skips position 0 and
        // reads the adapter at position - 1.
        View headView = LayoutInflater.from(this).inflate(R.layout.head_relevant, null);
        relevantTitle = (TextView) headView.findViewById(R.id.relevant_head);
        relevantTitle.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.text_gray_dark) : getResources().getColor(R.color.text_gray_light));
        setTitleText(relevantTitle);
        relevantList.addHeaderView(headView);
        relevantList.setAdapter(relevantAdapter);
        relevantAdapter.setSimMap(relevantMap);
        relevantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    return;
                }
                // Returns early when Tools.isButtonDubleClick500() reports true, so a quick second
                // tap does not rebuild the panel.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // Each adapter item is an entry of intMap, so its key is the book id to search in.
                int bookID =  (int)relevantAdapter.getValue(position - 1).getKey();
                showRelevantBook(bookID);
            }
        });
        // The count query runs off the UI thread; only the adapter and header updates are posted
        // back with runOnUiThread.
        showProgress(getString(R.string.search));
        x.task().run(new Runnable() {
            @Override
            public void run() {
                // The count is scoped by the first field of verseInfo, the book id, and all
                // returned counts are merged into the sorted intMap.
                intMap.putAll(originalDao.getRelevantNum(strongText,verseInfo.split("&")[0]));
                dismissProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        relevantAdapter.setList(intMap.entrySet());
                        // Sums the per-book counts, e.g. {1:3, 40:2} gives 5, which is appended to
                        // the header followed by the R.string.time text.
                        int count = 0;
                        for (int i = 0; i < relevantAdapter.getmDataList().size(); i++) {
                            count += relevantAdapter.getmDataList().get(i).getValue();
                        }
                        String countString = String.valueOf(count);
                        SpannableString timeSpanStr = new SpannableString(countString);
                        // In dark mode the count uses bible_color_dark; otherwise it uses the
                        // color resource named "bible_color_" plus the user's style color.
                        timeSpanStr.setSpan(new ForegroundColorSpan(PersonPre.getDark() ? getResources().getColor(R.color.bible_color_dark) : getResources().getColor(UIUtils.getColorId(RelevantActivity.this, "bible_color_" + PersonPre.getStyleColor()))), 0, timeSpanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        relevantTitle.append(timeSpanStr);
                        relevantTitle.append(getString(R.string.time));
                    }
                });
            }
        });
        initDragLayout();
    }

    /**
     * The verse panel stays hidden until a book is tapped; tapping layout_dialog itself hides it
     * again.
     */
    private void initDragLayout() {
        layout_dialog.setVisibility(View.GONE);
        layout_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_dialog.setVisibility(View.GONE);

            }
        });
        //设置滑动监听
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onClosed() {


            }

            @Override
            public void onOpened() {


            }

            @Override
            public void initLayout(int windonHeight) {
                // Sizes the panel body to the window height minus 30dp and then animates it open.
                int h = windonHeight - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test","initLayout");

            }

            @Override
            public void onDrag(int yPort) {
                // The body height shrinks by the drag offset: a 1000px parent with 30dp at 90px
                // gives 910, and yPort 200 leaves a 710px body.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - yPort;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + yPort);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }
        });
        // The empty listener makes the handle consume its own taps.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //拦截windows点击事件
        layout_drag_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label doubles as its state: when it reads expand_all, every item is
                // opened and the label flips to close_all, and the reverse happens otherwise.
                if (getString(R.string.expand_all).equals(tv_drag_close.getText().toString())) {
                    originalSearchAdapter.onOpenAll();
                    tv_drag_close.setText(R.string.close_all);
                } else {
                    originalSearchAdapter.onCloseAll();
                    tv_drag_close.setText(R.string.expand_all);
                }

            }
        });
        // This list has no header view, so position indexes the adapter directly, unlike
        // relevantList.
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The caller reads these two extras: the tapped verse and the searched number.
                intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_RESULT", originalSearchAdapter.getValue(position));
                intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_TEXT", strongText);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Searches one book for the number and shows the hits in the drag panel. Books above 39 use
     * the "G" prefix and the rest use "H", e.g. book 40 with strongText "25" searches "G25>". The
     * panel opens with the label set to close_all and the title showing the hit count.
     */
    private void showRelevantBook(int bookId) {

        String eleText = bookId>39?"G"+strongText+">":"H"+strongText+">";
        List<Integer> bookIdList = new ArrayList<>();
        bookIdList.add(bookId);
        List<OriginalSearchDto> originalSearchDtoList = originalDao.searchVerse(eleText, bookIdList);
        originalSearchAdapter = new OriginalSearchAdapter(this);
        originalSearchAdapter.setOriginalSim(relevantMap);
        bookIdList.add(bookId);
        originalSearchAdapter.setList(originalSearchDtoList);
        originalSearchAdapter.setSearchText(strongText);
        tv_drag_close.setText(R.string.close_all);
        layout_dialog.setVisibility(View.VISIBLE);
        int time = originalSearchAdapter.getmDataList().size();
        tv_drag_title.setText(mContext.getString(R.string.appear,time));
        content.setAdapter(originalSearchAdapter);
    }
    /**
     * Same prefix rule as showRelevantBook, returned as a string for setTitleText.
     */
    private String getElText(int book){
        if (book > 39) {
            return "G"+strongText+">";
        }else {
            return "H"+strongText+">";
        }
    }
    /**
     * Writes the header in four parts: a reference line in 16dp text, the verse with numbers set
     * apart, and a closing line formatted from R.string.relevant_head. With isCommon, the first
     * matching verse in the book from verseInfo supplies the text and reference, or both stay
     * empty when none is found. Otherwise verseInfo's book&chapter&verse fields select the verse
     * directly.
     */
    private void setTitleText(TextView textView) {
        String verse;
        SpannableString name;
        if (isCommon){
             OriginalSearchDto originalSearchDto=originalDao.getFirstSearch(getElText(Integer.parseInt(verseInfo.split("&")[0])),Integer.parseInt(verseInfo.split("&")[0]));
            if (originalSearchDto!=null){
                verse = originalSearchDto.getVerse();
                // The book name comes from relevantMap keyed by the book id as a string; a missing
                // key prints "null".
                name = new SpannableString(relevantMap.get(String.valueOf(originalSearchDto.getBookId()))
                        + " " + originalSearchDto.getChapterId() + ":" + originalSearchDto.getVerseId());
            }else {
                verse = "";
                name = new SpannableString("");
            }

        }
        else {
                verse = originalDao.getOriginalWord(verseInfo.split("&")[0], verseInfo.split("&")[1], verseInfo.split("&")[2]);
                name = new SpannableString(relevantMap.get(verseInfo.split("&")[0])
                        + " " + verseInfo.split("&")[1] + ":" + verseInfo.split("&")[2]);
        }
        name.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(16)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(name);
        textView.append("\n");
        // Strips these marker sequences before splitting, so only the words and numbers remain to
        // be grouped.
        String verseHand = verse.replace("WTH", "").replace("WAH", "").replace("WH", "")
                .replace("WTG", "").replace("WAG", "").replace("WG", "");
        // Splitting on "" yields single characters for changedList to regroup into runs.
        String[] s = verseHand.split("");
        List<BodyDto> bodyDtoList = changedList(s);
        for (BodyDto bodyDto : new ArrayList<>(bodyDtoList)) {
            switch (bodyDto.getType()) {
                case 0:
                    textView.append(bodyDto.getContent());
                    break;
                case 1:
                    // Numbers other than the searched one are printed with leading zeros removed.
                    textView.append(changeText(bodyDto.getContent()));
                    break;
                case 2:
                    // The run that equals strongText is drawn in the user's style color.
                    SpannableString section = new SpannableString(changeText(bodyDto.getContent()));
                    section.setSpan(new ForegroundColorSpan(UIUtils.getStyleColor(this)), 0, section.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.append(section);
                    break;
            }
        }
        textView.append("\n\n");
        // The last line shows the searched number without leading zeros, formatted into
        // R.string.relevant_head.
        textView.append(getString(R.string.relevant_head, changeText(strongText), getString(R.string.bible)));

    }

    /**
     * Strips leading zeros from all-digit strings by parsing them to an int, e.g. "0025" gives
     * "25". Text containing any non-digit is returned unchanged, and the isEmpty check keeps empty
     * or null input from reaching the parse.
     */
    private String changeText(String originalText) {
        String str;
        if (!TextUtils.isEmpty(originalText)) {
            if (TextUtils.isDigitsOnly(originalText)) {
                str = String.valueOf(Integer.parseInt(originalText));
            } else {
                str = originalText;
            }
        } else {
            str = originalText;
        }
        return str;
    }

    // Groups characters into runs of text (type 0), numbers (type 1) and the searched number (type 2)
    private List<BodyDto> changedList(String[] s) {
        // Accumulates characters into str and closes the run whenever the next character switches
        // between digit and non-digit. For "ab12c" with strongText "12", the result is (0,"ab"),
        // (2,"12") and then (0,"c").
        List<BodyDto> bodyDtoList = new ArrayList<>();
        String str = "";
        for (String aS : s) {
            if (TextUtils.isEmpty(str)) {
                str = aS;
            } else {
                if (TextUtils.isDigitsOnly(str)) {
                    if (TextUtils.isDigitsOnly(aS)) {
                        str += aS;
                    } else {
                        // Exact string comparison, so "012" does not match strongText "12" and is
                        // stored as type 1.
                        if (str.equals(strongText)) {
                            bodyDtoList.add(new BodyDto(2, str));
                        } else {
                            bodyDtoList.add(new BodyDto(1, str));
                        }
                        str = aS;
                    }
                } else {
                    if (!TextUtils.isDigitsOnly(aS)) {
                        str += aS;
                    } else {
                        bodyDtoList.add(new BodyDto(0, str));
                        str = aS;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(str)) {
            if (!TextUtils.isDigitsOnly(str)) {
                bodyDtoList.add(new BodyDto(0, str));
            } else if (str.equals(strongText)) {
                bodyDtoList.add(new BodyDto(2, str));
            } else {
                bodyDtoList.add(new BodyDto(1, str));
            }
        }
        return bodyDtoList;
    }

    @Event({R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving with request code 1029 are handed on unchanged to this activity's own
        // caller, and this screen closes.
        if (requestCode == 1029 && data != null) {
            setResult(Activity.RESULT_OK,data);
            finish();
        }
    }
}
