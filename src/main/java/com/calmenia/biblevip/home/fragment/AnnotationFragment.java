/*
 * Shows scripture from a "%"-separated key passed in the arguments: a whole chapter, a chosen list
 * of verses, or a single verse. It also gives a toolbar for acting on selected verses. initWidget
 * parses the key and sorts the verse list, then builds the idea dialog before initBaseData fills
 * the adapter and the footer counters. The adapter calls back into addTextSelect or onLongClick to
 * change the selection, and onClick dispatches the toolbar buttons; most actions end with
 * closeChoice, which clears the selection, hides the toolbar and restores the activity's bottom
 * bar. Highlights and bookmarks are always written through the activity's highlight dao, and are
 * also sent to the server when a user id is stored.
 */
package com.calmenia.biblevip.home.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTextSSBClick;
import com.calmenia.biblevip.bibletools.BibleTextSSBTools;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.bibletools.OnSSBClick;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.adapter.AnnotationMainAdapter;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Holds the parsed key (bookId, chapterId, verseId), the adapter that owns both the verse rows and
 * the current selection, and the footer views. readDo is the selection toolbar, and it is visible
 * only while at least one verse is selected.
 */
@ContentView(value = R.layout.fragment_annotation)
public class AnnotationFragment extends BaseFragment {

    @ViewInject(value = R.id.content_list)
    ListView contentList;
    @ViewInject(value = R.id.bible_draw)
    TextView bibleDraw;
    @ViewInject(value = R.id.layout_main)
    FrameLayout layout_main;
    @ViewInject(value = R.id.read_do)
    LinearLayout readDo;
    /**
     * Set by casting getActivity() in initWidget, so this fragment must be hosted by
     * AnnotationActivity; every dao, typeface and panel call goes through it.
     */
    private AnnotationActivity activity;
    private AnnotationMainAdapter annotationMainAdapter;
    private String annoKey;
    /**
     * verseId is -1 when the key has only book and chapter parts; any other value makes
     * initBaseData show just that one verse.
     */
    private int bookId, chapterId, verseId;
    /**
     * Sorted ascending in initWidget. When verseId is -1, an empty list means the whole chapter
     * and a non-empty list means only those verses.
     */
    private List<Integer> verseIds;
    private TextView noteNum;
    private TextView ideaNum;
    private Gson gson;
    private LinearLayout cardDraw;
    private ImageView cardTick;
    private TextView drawCard;
    private JudgeUtils judgeUtils;
    private CustomDialogFragment customDialogFragment;
    /**
     * Shared by the idea-count and card-draw footer listeners, so a tap on either one blocks both
     * for 1.5 seconds.
     */
    private long cacheClickTime = 0;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // In dark mode the layout keeps its default background; otherwise it takes the reader's
        // chosen background colour.
        if (!PersonPre.getDark()) {
            layout_main.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        gson = new Gson();
        activity = (AnnotationActivity) getActivity();
        annotationMainAdapter = new AnnotationMainAdapter(this, activity.getTypeface());
        // The footer is added before setAdapter, an order that older ListView versions require for
        // footer views.
        addFoot();
        contentList.setAdapter(annotationMainAdapter);
        annoKey = getArguments().getString("BIBLE_VIPannotation_id");
        verseIds = getArguments().getIntegerArrayList("BIBLE_VIPannotation_verses");
        gson = new Gson();
        judgeUtils = new JudgeUtils(getContext());
        // The key is "book%chapter" or "book%chapter%verse". For example, "43%3%16" gives bookId
        // 43, chapterId 3 and verseId 16, while "43%3" gives verseId -1. A key with fewer than two
        // numeric parts throws here.
        String[] keys = annoKey.split("%");
        bookId = Integer.parseInt(keys[0]);
        chapterId = Integer.parseInt(keys[1]);
        if (keys.length == 2) {
            verseId = -1;
        } else {
            verseId = Integer.parseInt(keys[2]);
        }
        // Sorting puts the verse ids in ascending order before initBaseData passes them to the
        // dao.
        Collections.sort(verseIds);
        // This must run before any toolbar tap, because the idea button and submitIdea both use
        // customDialogFragment.
        initIdeaPop();
        initBaseData();
    }

    /**
     * Long-press jumps straight to the search view, but only when the press-to-search preference
     * is on. The verse is added to the selection first so showSearchUi has something to show;
     * showSearchUi then clears the selection again.
     */
    public void onLongClick(int pos) {
        if (!PersonPre.getPressToSearch())
            return;
        annotationMainAdapter.addSelect(pos);
        showSearchUi();
    }

    /**
     * Inflates the footer that holds the chapter's note count, the idea count and the daily
     * card-draw row, and wires their click handlers.
     */
    private void addFoot() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.footer_annotation, null);
        noteNum = view.findViewById(R.id.note_num);
        ideaNum = view.findViewById(R.id.idea_num);
        cardDraw = view.findViewById(R.id.card_draw);
        cardTick = view.findViewById(R.id.card_tick);
        drawCard = view.findViewById(R.id.draw_card);
        contentList.addFooterView(view);
        ideaNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce: a second tap within 1500 ms of the last accepted footer tap is
                // ignored.
                if (System.currentTimeMillis() - cacheClickTime < 1500L)
                    return;
                cacheClickTime = System.currentTimeMillis();
                IdeaListActivity.start(getActivity(), bookId, chapterId);
            }
        });
        cardDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - cacheClickTime < 1500L)
                    return;
                cacheClickTime = System.currentTimeMillis();
                drawCard();
            }
        });
        noteNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the note list for this chapter, using the book name from the activity's
                // back bible.
                MyNoteActivity.start(getActivity(), bookId, chapterId, activity.getBibleReadDao().getBookName(activity.getBackBibleId(), String.valueOf(bookId)));
            }
        });
    }

    /**
     * A card key is "book%chapter%dayStamp", so each chapter can be drawn once per day. The local
     * list is checked first so an already drawn card sends no request. The card id sent is the
     * user id followed by the day stamp.
     */
    private void drawCard() {
        long stamp = DateStampUtils.dayTime();
        if (PersonalPre.getBibleCardList().contains(bookId + "%" + chapterId + "%" + stamp))
            return;
        UserHttpHelper.getInstace(getContext()).addCard(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + String.valueOf(stamp), stamp, bookId, chapterId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object url, CommonResponse data) {
                // Only a data value of 1 counts as a draw. It records this chapter as the last one
                // drawn, stores the day key, shows the tick and recounts the cards. When the
                // card-to-next preference is on, it also moves the activity to the next page.
                if (data.getData() == 1) {
                    PersonalPre.saveBibleCardLast(bookId + "%" + chapterId);
                    PersonalPre.addBibleCard(bookId + "%" + chapterId + "%" + stamp);
                    cardTick.setVisibility(View.VISIBLE);
                    drawCard.setText(cardNum(chapterId, bookId));
                    if (PersonPre.getCardToNext())
                        activity.toNextPage();
                }
            }

            @Override
            public void onResultFail(Object url, CommonResponse data) {
                super.onResultFail(url, data);
            }

            @Override
            public void onError(Throwable ex, boolean service) {
                super.onError(ex, service);
            }
        });
    }

    /**
     * Dispatches the toolbar buttons. Every action except close, idea and search returns early on
     * an empty selection, and most of them finish with closeChoice so the toolbar hides.
     */
    @Event(value = {R.id.bible_copy, R.id.bible_note, R.id.bible_text_search, R.id.bible_idea, R.id.bible_label, R.id.bible_beats, R.id.bible_draw, R.id.bible_original, R.id.bible_share, R.id.close_choose})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_choose://close click
                closeChoice();
                break;
            case R.id.bible_share:
                if (annotationMainAdapter.getSelectVerses().isEmpty())
                    return;
                HomeShareActivity.start(getContext(), bookId, chapterId, annotationMainAdapter.getSelectVerses());
                closeChoice();
                break;
            case R.id.bible_original:
                if (annotationMainAdapter.getSelectVerses().isEmpty())
                    return;
                // When a reading original resource is set, several verses open by "book-chapter"
                // plus the verse list, and one verse opens by "book-chapter-verse" (book 1,
                // chapter 2, verse 3 gives "1-2-3"). Otherwise the resource manager opens with the
                // first selected verse so a resource can be fetched.
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (annotationMainAdapter.getSelectVerses().size() > 1) {
                        OriginalActivity.start(getContext(), bookId + "-" + chapterId, annotationMainAdapter.getSelectVerses());
                    } else {
                        OriginalActivity.start(getContext(), bookId + "-" + chapterId + "-" + String.valueOf(annotationMainAdapter.getSelectVerses().get(0)));
                    }
                } else {
                    ResourceManageActivity.startOriginal(getContext(), true, bookId + "-" + chapterId + "-" + String.valueOf(annotationMainAdapter.getSelectVerses().get(0)));
                }
                closeChoice();
                break;
            case R.id.bible_draw:
                if (annotationMainAdapter.getSelectVerses().isEmpty())
                    return;
                // Logged-in users go through changeDrawOnline, which prefixes each highlight id
                // with the user id and syncs with the server. Logged-out users keep highlights
                // only in the local dao, with an empty user field.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    changeDrawOnline();
                } else {
                    // The button label decides the action. addTextSelect shows "clear" when any
                    // selected verse is already highlighted, so a mixed selection gets cleared
                    // rather than highlighted.
                    if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                        for (int in : annotationMainAdapter.getSelectVerses()) {
                            activity.getHighLightDao().deleteHigh(getHighId(in, chapterId, bookId, activity.getBackBibleId()));
                            annotationMainAdapter.notifyHigh(in);
                        }
                    } else {
                        for (int verse : annotationMainAdapter.getSelectVerses()) {
                            LabelDto dto = new LabelDto(getHighId(verse, chapterId, bookId, activity.getBackBibleId()),
                                    activity.getBackBibleId(),
                                    activity.getBibleReadDao().getBibleName(activity.getBackBibleId()),
                                    bookId,
                                    activity.getBibleReadDao().getBookName(activity.getBackBibleId(), String.valueOf(bookId)),
                                    chapterId,
                                    verse,
                                    System.currentTimeMillis(),
                                    ""
                            );
                            activity.getHighLightDao().addHigh(dto);
                            annotationMainAdapter.notifyHigh(verse);
                        }
                    }
                    // closeChoice is called here only for the offline path; changeDrawOnline calls
                    // it on its own.
                    closeChoice();
                }
                break;
            case R.id.bible_beats:
                if (annotationMainAdapter.getSelectVerses().isEmpty())
                    return;
                BibleBeatsActivity.start(getActivity(), bookId, chapterId, annotationMainAdapter.getSelectVerses());
                closeChoice();
                break;
            case R.id.bible_label:
                if (annotationMainAdapter.getSelectVerses().isEmpty())
                    return;
                // Each selected verse becomes a bookmark LabelDto with a fresh id from
                // NumSetUtils.id and is saved locally right away. The full list is uploaded only
                // when a user id exists.
                List<LabelDto> labels = new ArrayList<>();
                LabelDto labelDto;
                String bookName = activity.getBibleReadDao().getBookName(activity.getBackBibleId(), String.valueOf(bookId));
                for (int ref : annotationMainAdapter.getSelectVerses()) {
                    labelDto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(activity.getBackBibleId());
                    labelDto.setBibleName(activity.getBibleReadDao().getBibleName(activity.getBackBibleId()));
                    labelDto.setBookId(bookId);
                    labelDto.setBookName(bookName);
                    labelDto.setChapterId(chapterId);
                    labelDto.setVerseId(ref);
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labels.add(labelDto);
                    activity.getHighLightDao().addLabel(labelDto);
                }
                showTips(getString(R.string.label_add_success));
                new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
                closeChoice();
                if (!TextUtils.isEmpty(PersonPre.getUserID()))
                    addLabels(labels);//上传到服务器
                break;
            case R.id.bible_idea:
                // Posting an idea needs a login. Confirming the dialog sends the user to login
                // through the activity.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {//未登录
                    DialogHelper.showEasyDialog(getContext(), getString(R.string.can_not_post_idea_un_login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finishToLogin();
                            dialogInterface.dismiss();
                        }
                    });
                    return;
                }
                if (annotationMainAdapter.getSelectVerses().isEmpty())
                    return;
                // Builds the dialog header: the book name and chapter name, coloured for the
                // current theme, then a newline. Each selected verse follows as its number and a
                // dot, then its text, with no separator between verses. For example, verses 3 and
                // 4 give "3.<text>4.<text>". The verse text comes from the reading bible id, while
                // the book name comes from the back bible id.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                SpannableString text = new SpannableString(activity.getBibleReadDao().getBookName(activity.getBackBibleId(), String.valueOf(bookId)) + " " + getChapterName(chapterId));
                text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(text);
                ssb.append("\n");
                for (int in : annotationMainAdapter.getSelectVerses()) {
                    ssb.append(in + ".");
                    ssb.append(activity.getBibleReadDao().getVerseContent(PersonPre.getReadingBibleId(), "verse_" + bookId + "_" + chapterId + "_" + in));
                }
                customDialogFragment.show(getChildFragmentManager(), "dialog");
                customDialogFragment.setBibleText(ssb);
                break;
            case R.id.bible_text_search:
                showSearchUi();
                new FirebaseUtils(activity).doLogEvent("event_verse_query");
                break;
            case R.id.bible_note:
                if (annotationMainAdapter.getSelectVerses().isEmpty())
                    return;
                MyBibleNoteActivity.start(getActivity(), bookId, chapterId, activity.getBibleReadDao().getBookName(activity.getBackBibleId(), String.valueOf(bookId)), annotationMainAdapter.getSelectVerses());
                closeChoice();
                break;
            case R.id.bible_copy:
                if (annotationMainAdapter.getSelectVerses().isEmpty())
                    return;
                // Copy looks up each selected verse by a quoted key of the form
                // 'verse_book_chapter_verse' and sorts the rows. If the saved template JSON fails
                // to parse, the template stays null before rendering to the clipboard.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> keys = new ArrayList<>();
                for (int ref : annotationMainAdapter.getSelectVerses()) {
                    keys.add("'verse_" + bookId + "_" + chapterId + "_" + ref + "'");
                }
                List<VersesDto> data = activity.getBibleReadDao().getAllData(activity.getBackBibleId(), keys);
                Collections.sort(data);
                ScriptureCopyTemplate template = null;
                try {
                    template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cmb.setText(ScriptureCopyUtil.renderByMore(data, annotationMainAdapter.getSelectVerses(), activity.getBibleReadDao().getBibleAllName(activity.getBackBibleId()), activity.getBibleReadDao().getBibleName(activity.getBackBibleId()), template));
                showTips(R.string.copy_success);
                new FirebaseUtils(activity).doLogEvent("event_verse_copy");
                closeChoice();
                break;
        }
    }

    /**
     * Builds a reference such as "Book 3:1,2,5" from the book name, the chapter (or the
     * introduction string for chapter 0) and the comma-joined verse numbers. The matching verse
     * texts follow, one per line, and the selection is then cleared.
     */
    private void showSearchUi() {
        if (annotationMainAdapter.getSelectVerses().isEmpty())
            return;
        String searchStr = activity.getBibleReadDao().getBookName(activity.getBackBibleId(), String.valueOf(bookId)) + " " + (chapterId == 0 ? getString(R.string.introduce) : String.valueOf(chapterId)) + ":";
        String readStr = "";
        for (int i = 0; i < annotationMainAdapter.getSelectVerses().size(); i++) {
            if (i > 0) {
                searchStr = searchStr + ",";
                readStr = readStr + "\n";
            }
            searchStr = searchStr + String.valueOf(annotationMainAdapter.getSelectVerses().get(i));
            readStr = readStr + activity.getBibleReadDao().getVerseContent(activity.getBackBibleId(), "verse_" + bookId + "_" + chapterId + "_" + String.valueOf(annotationMainAdapter.getSelectVerses().get(i)));
        }
        activity.showSearchView(searchStr + "\n" + readStr);
        closeChoice();
    }

    /**
     * Local highlight id "bibleId&book&chapter&verse". For example, "bid", book 43, chapter 3,
     * verse 16 gives "bid&43&3&16". changeDrawOnline prefixes it with "userId&".
     */
    private String getHighId(int verseId, int chapterId, int bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    /**
     * Counts stored card keys that start with "book%chapter%", across all days. Cards drawn on
     * three days give num 3 and the numbered label; zero gives the plain draw label. The trailing
     * "%" keeps chapter 2 from matching chapter 23.
     */
    private String cardNum(int chapterId, int bookId) {
        int num = 0;
        for (String key : PersonalPre.getBibleCardList()) {
            if (key.startsWith(bookId + "%" + chapterId + "%"))
                num++;
        }
        if (num > 0) {
            return getString(R.string.draw_card_num, num);
        } else {
            return getString(R.string.draw_card);
        }
    }

    /**
     * Checks for a null adapter so this can be called before initWidget has run. It only touches
     * the UI when something is selected, so repeated calls are harmless.
     */
    public void closeChoice() {
        if (annotationMainAdapter == null)
            return;
        if (!annotationMainAdapter.getSelectVerses().isEmpty()) {
            annotationMainAdapter.clearSelect();
            readDo.setVisibility(View.GONE);
            activity.showBottom();
        }
    }

    /**
     * The note count is for the reading bible, book, chapter and current user; zero hides the
     * footer label.
     */
    public void getNoteNum() {
        int num = activity.getHighLightDao().getChapterNoteNum(PersonPre.getReadingBibleId(), bookId, chapterId, PersonPre.getUserID());
        if (num > 0) {
            noteNum.setText(getString(R.string.num_of_notes, num));
            noteNum.setVisibility(View.VISIBLE);
        } else {
            noteNum.setVisibility(View.GONE);
        }
    }

    public void initBaseData() {
        getNoteNum();
        // The card row appears only when a user id exists, card mode is on, easy-read mode is off
        // and the chapter is not 0, the introduction.
        if (!TextUtils.isEmpty(PersonPre.getUserID()) && PersonPre.getCardMode() && !PersonPre.isReadEasyMode() && chapterId != 0) {
            cardDraw.setVisibility(View.VISIBLE);
            String key = String.valueOf(bookId) + "%" + String.valueOf(chapterId) + "%" + String.valueOf(DateStampUtils.dayTime());
            if (PersonalPre.getBibleCardList().contains(key)) {
                cardTick.setVisibility(View.VISIBLE);
            } else {
                cardTick.setVisibility(View.GONE);
            }
            drawCard.setText(cardNum(chapterId, bookId));
        } else {
            cardDraw.setVisibility(View.GONE);
        }
        getIdeaNum();//获取观想数量
        // There are three modes. With no verse and no list the whole chapter shows; with no verse
        // and a list only the listed verses show; with a verse id only that single verse shows.
        // Both filtered modes hide the card row even if it was shown above.
        if (verseId == -1) {
            if (verseIds.isEmpty()) {//章页面
                List<VersesDto> data = activity.getBibleReadDao().getVerses(activity.getBackBibleId(), bookId, chapterId);
                annotationMainAdapter.setList(data);
            } else {
                cardDraw.setVisibility(View.GONE);
                List<VersesDto> data = activity.getBibleReadDao().getAllData(activity.getBackBibleId(), bookId, chapterId, verseIds);
                Log.e(TAG, "initBaseData: " + gson.toJson(data));
                annotationMainAdapter.setList(data);
            }
        } else {
            cardDraw.setVisibility(View.GONE);
            // The single verse is fetched by its "verse_book_chapter_verse" key and wrapped in a
            // one-item list for the adapter.
            VersesDto data = activity.getBibleReadDao().getVersesContent(activity.getBackBibleId(), changeKey(bookId, chapterId, verseId));
            List<VersesDto> list = new ArrayList<>();
            list.add(data);
            annotationMainAdapter.setList(list);
        }
    }

    private String changeKey(int bookId, int chapterId, int verseId) {
        return "verse_" + bookId + "_" + chapterId + "_" + verseId;
    }

    public void changeTypeFace() {
        annotationMainAdapter.setTypeface(activity.getTypeface());
    }

    /**
     * The label starts as the write-idea prompt and is replaced by the count only when a non-zero
     * count arrives. A failed result resets it to the prompt, and a network error leaves it
     * unchanged.
     */
    public void getIdeaNum() {
        ideaNum.setVisibility(View.VISIBLE);
        ideaNum.setText(getString(R.string.write_idea));
        UserHttpHelper.getInstace(getContext()).ideaNum(activity.getBackBibleId(), bookId, chapterId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // setShowProgress(false) comes before super.onStarted so that this background
                // request runs without a progress indicator.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object bibleId, CommonResponse data) {
                if (data.getData() == 0) {
                    ideaNum.setText(getString(R.string.write_idea));
                } else {
                    ideaNum.setText(getString(R.string.idea_num, data.getData()));
                }
            }

            @Override
            public void onResultFail(Object url, CommonResponse data) {
                ideaNum.setText(getString(R.string.write_idea));
            }

            @Override
            public void onError(Throwable ex, boolean service) {

            }
        });
    }

    /**
     * Uploads bookmarks as JSON. The local copies are already saved, and success, failure and
     * error are all ignored.
     */
    private void addLabels(List<LabelDto> dtos) {
        UserHttpHelper.getInstace(getContext()).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(dtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object url, CommonResponse data) {

            }

            @Override
            public void onError(Throwable ex, boolean service) {

            }

            @Override
            public void onResultFail(Object url, CommonResponse data) {

            }

        });
    }

    /**
     * Called from the adapter when a verse is tapped. It closes the activity's drag panel, then
     * updates the selection. A non-empty selection shows the toolbar, and its draw label becomes
     * "clear" if any selected verse has highlight data. An empty selection hides the toolbar and
     * restores the bottom bar.
     */
    public void addTextSelect(Integer position) {
        activity.onDragClose();
        annotationMainAdapter.addSelect(position);
        if (!annotationMainAdapter.getSelectVerses().isEmpty()) {
            if (activity.getHighLightDao().hasData(bookId, chapterId, annotationMainAdapter.getSelectVerses(), activity.getBackBibleId())) {
                bibleDraw.setText(getString(R.string.clear));
            } else {
                bibleDraw.setText(getString(R.string.book_draw));
            }
            readDo.setVisibility(View.VISIBLE);
            activity.hideBottom();
        } else {
            readDo.setVisibility(View.GONE);
            activity.showBottom();
        }
    }

    /**
     * Writes to the local dao first and refreshes each row, then sends the same ids to the server.
     * The id lists are built before closeChoice clears the selection, so the request still carries
     * every verse.
     */
    private void changeDrawOnline() {
        String bibleName = activity.getBibleReadDao().getBibleName(activity.getBackBibleId());
        String bookName = activity.getBibleReadDao().getBookName(activity.getBackBibleId(), String.valueOf(bookId));
        if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
            List<String> ids = new ArrayList<>();
            for (int position : annotationMainAdapter.getSelectVerses()) {
                ids.add(PersonPre.getUserID() + "&" + getHighId(position, chapterId, bookId, activity.getBackBibleId()));
                activity.getHighLightDao().deleteHigh(PersonPre.getUserID() + "&" + getHighId(position, chapterId, bookId, activity.getBackBibleId()));
                annotationMainAdapter.notifyHigh(position);
            }
            closeChoice();
            UserHttpHelper.getInstace(getContext()).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(ids), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object url, CommonResponse data) {

                }

                @Override
                public void onError(Throwable ex, boolean service) {

                }

                @Override
                public void onResultFail(Object url, CommonResponse data) {

                }


            });

        } else {
            List<FavorDto> dtos = new ArrayList<>();
            // All FavorDtos in one batch share this single timestamp, while the local LabelDtos
            // each take System.currentTimeMillis().
            long createTime = DateStampUtils.getUnixTimeByCalendar();
            for (int position : annotationMainAdapter.getSelectVerses()) {
                dtos.add(new FavorDto(PersonPre.getUserID() + "&" + getHighId(position, chapterId, bookId, activity.getBackBibleId()), activity.getBackBibleId(), bibleName, bookName, createTime));
                LabelDto dto = new LabelDto(PersonPre.getUserID() + "&" + getHighId(position, chapterId, bookId, activity.getBackBibleId()),
                        activity.getBackBibleId(),
                        bibleName,
                        bookId,
                        bookName,
                        chapterId,
                        position,
                        System.currentTimeMillis(),
                        PersonPre.getUserID());
                activity.getHighLightDao().addHigh(dto);
                annotationMainAdapter.notifyHigh(position);
            }
            closeChoice();
            UserHttpHelper.getInstace(getContext()).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(dtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object url, CommonResponse data) {

                }
            });

        }
    }

    /**
     * Dialog button 0 submits and button 1 closes. Submitting requires text that passes
     * judgeUtils, and at least 30 seconds since the last successful post; that time is saved only
     * in submitIdea's success callback.
     */
    private void initIdeaPop() {
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int pos) {
                switch (pos) {
                    case 0:
                        if (!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText()))
                            return;
                        if (System.currentTimeMillis() - PersonPre.getLastTime() < 30000L) {
                            showTips(getString(R.string.submit_time_need_over_30));
                            return;
                        }
                        submitIdea();
                        break;
                    case 1:
                        // An empty editor closes at once. Otherwise a confirmation is shown, and
                        // confirming clears both the text and the verse header before dismissing.
                        if (customDialogFragment.isEditEmpty()) {
                            customDialogFragment.dismiss();
                            closeChoice();
                        } else {
                            DialogHelper.showEasyDialog(getContext(), getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    customDialogFragment.clearEdit();
                                    customDialogFragment.setBibleText("");
                                    customDialogFragment.dismiss();
                                    closeChoice();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * userDto starts as a new object so the gag check still has an object when the saved JSON
     * fails to parse. A gag value of 1 blocks posting and clears the selection.
     */
    private void submitIdea() {
        if (annotationMainAdapter.getSelectVerses().isEmpty())
            return;
        UserDto userDto = new UserDto();
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userDto.getGag() == 1) {
            showTips(R.string.sorry_you_gag);
            closeChoice();
            return;
        }
        FirebaseUtils ut = new FirebaseUtils(activity);
        ut.getBundle().putString("from", "1");
        ut.doLogEvent("event_verse_thought_create");
        // The audit value computed from the text is sent with the post and later chooses which
        // success message is shown. An identify status above 2 is sent as 1, and anything else as
        // 0.
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        UserHttpHelper.getInstace(getContext()).postIdea(PersonPre.getReadingBibleId(), bookId, chapterId, gson.toJson(annotationMainAdapter.getSelectVerses()), PersonPre.getUserID(), PersonPre.getUserToken(), activity.getBibleReadDao().getBibleName(activity.getBackBibleId()), activity.getBibleReadDao().getBookName(activity.getBackBibleId(), String.valueOf(bookId)), customDialogFragment.getIdeaText(), userDto.getNickName(), userDto.getIcon(), audit, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {

            @Override
            public void onResultSuccess(Object url, CommonResponse data) {
                // This success callback is the only place the 30-second limit is restarted. It
                // also refreshes the footer's idea count.
                PersonPre.saveLastTime(System.currentTimeMillis());
                customDialogFragment.clearEdit();
                customDialogFragment.dismiss();
                getIdeaNum();
                if (audit == 1) {
                    showTips(getString(R.string.idea_post_success));
                } else {
                    showTips(getString(R.string.idea_post_success_no_audit));
                }
                closeChoice();
            }

        });
    }

    /**
     * Chapter 0 is the book introduction and uses its own label instead of the numbered chapter
     * name.
     */
    private String getChapterName(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, chapterId);
    }

    /**
     * 显示经文underline
     *
     * @param textLink underline
     */
    public void doWordText(UnderlineEntity textLink) {
        // The selection is cleared first so the toolbar does not stay open under the word panel.
        closeChoice();
        activity.showDragLayoutWords(textLink);
    }

    /**
     * 跳转至经文link
     *
     * @param textLink underline
     */
    public void doTextLink(BibleLinkEntity textLink) {
        // The selection is cleared before opening the linked passage in the activity's panel.
        closeChoice();
        activity.showDragLayoutBible(textLink);
    }

    //显示经文
    public void showBibleDialog(UnderlineEntity from) {
        // Parses the underline text into entities. A single type-1 entity opens the word panel
        // directly, and a single type-4 entity with exactly one link opens that passage; in both
        // cases no dialog is shown. Every other case builds a dialog with clickable word and link
        // spans.
        Alert_Dialog_SingleBtn dialogOneBtn = new Alert_Dialog_SingleBtn(activity);
        dialogOneBtn.setBtnStr(activity.getString(R.string.close));
        dialogOneBtn.setTitleStr(from.getFrom());
        String mStr = from.getmStr();
        List<UnderlineEntity> entityList = new BibleTextTools().getUnderline(mStr);
        if (entityList.size() == 1) {
            UnderlineEntity entity = entityList.get(0);
            if (entity.getType() == 1) {
                activity.showDragLayoutWords(entity);
                return;
            } else if (entity.getType() == 4) {
                List<BibleLinkEntity> lickEntities = new BibleTextTools().getLink(entity.getmStr());
                if (lickEntities.size() == 1) {
                    activity.showDragLayoutBible(lickEntities.get(0));
                    return;
                }
            }
        }
        // Spans use the theme's grey text colour. Image and body clicks return null, so those
        // parts are not clickable. The font size follows the easy-read setting.
        int textColorId = ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light);
        BibleTextSSBClick click = new BibleTextSSBClick();
        dialogOneBtn.setMessageStr(new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan getTextWordTextClick(final UnderlineEntity lineEntity) {
                ClickableSpan textClick = click.getWordText(textColorId, dialogOneBtn, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        activity.showDragLayoutWords(lineEntity);
                    }
                });
                return textClick;
            }

            @Override
            public ClickableSpan getImageClick(UnderlineEntity lineEntity) {
                return null;
            }

            @Override
            public ClickableSpan getBodyTextClick() {
                return null;
            }

            @Override
            public ClickableSpan getTextLink(BibleLinkEntity lineEntity) {
                ClickableSpan textClick = click.getLickClick(textColorId, dialogOneBtn, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        activity.showDragLayoutBible(lineEntity);
                    }
                });
                return textClick;
            }
        }).getImageDialogSSB(entityList, PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize(), textColorId));
        dialogOneBtn.show();
    }
}
