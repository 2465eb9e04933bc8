/*
 * Handles every tap on the home reading screen. One annotated handler sends each click, by view
 * id, to one of several kinds of work: actions on the chosen verses, opening the catalog, search,
 * notes, annotation and comparison screens, or sharing the daily verse. Chosen verses live in
 * verseChoose as "&"-joined strings whose second, third and fourth fields are the book, chapter
 * and verse ids. Most verse actions take the book and chapter from the first entry and the verse
 * ids from all entries, then call clearChoose. PersonPre supplies the reading Bible, list mode,
 * login state and catalog style, while the DAOs supply names, verse text, highlights and beats.
 */
package com.calmenia.biblevip.fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.ReadSettingActivity;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.contrast.ContrastActivity;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils ContentView annotation binds the fragment_home layout, and each ViewInject field
 * below is filled from it by view id.
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback {

    @ViewInject(R.id.translate_bar)
    RelativeLayout translateBar;
    /**
     * Backs translateList when the home show mode is true; recordAdapter backs it when the mode is
     * false, and the handler swaps between the two.
     */
    private TranslateAdapter translateAdapter;

    private RecordAdapter recordAdapter;
    private LinearLayoutManager linearLayoutManager;

    @ViewInject(R.id.share_container)
    FrameLayout shareContainer;
    @ViewInject(R.id.draw_card)
    TextView drawCard;
    @ViewInject(R.id.card_tick)
    ImageView cardTick;
    @ViewInject(R.id.translate_change)
    TextView translateChange;
    @ViewInject(R.id.book_name)
    TextView bookName;
    @ViewInject(R.id.translate_list)
    RecyclerView translateList;
    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;
    /**
     * Holds the daily verse shown in shareContainer; tapping the container does nothing while this
     * is null.
     */
    private DailyVerseDto dailyVerseDto;


    private HighLightDao highLightDao = null;
    private BibleReadDao bibleReadDao = null;
    private String readingName;
    private VersesDto positionData = new VersesDto();//当前书id章id
    private boolean isNeedInvisible = false;

    private List<IdeaAllDto> ideaList = new ArrayList<>();
    /**
     * Each entry is split on "&". Index 1 is the book id, 2 the chapter id and 3 the verse id, all
     * parsed as ints, and index 0 goes to LabelDto when highlighting. Many branches call get(0)
     * only after an isEmpty check.
     */
    private List<String> verseChoose;
    private CustomDialogFragment customDialogFragment;
    private Gson gson;
    private BibleBeatsDao bibleBeatsDao;
    private IdeaAvatarAdapter ideaAvatarAdapter;
    /**
     * Timestamp of the last accepted tap, shared by the contrast and catalog branches. A tap there
     * is ignored when it comes under 1500 ms after the last accepted one, so a catalog tap can
     * block a contrast tap too.
     */
    private long clickTime = 0;
    private MainActivity activity;

    /**
     * Every id listed here is routed to this method. A new button needs both its id in this list
     * and a case in the switch, or its taps are never handled.
     */
    @Event(value = {R.id.bible_draw, R.id.book_name, R.id.bible_name, R.id.home_set, R.id.home_search,
            R.id.add_new_book, R.id.close_choose, R.id.bible_note, R.id.bible_share, R.id.bible_label,
            R.id.bible_copy, R.id.read_icon, R.id.translate_change, R.id.chapter_num, R.id.chapter_name,
            R.id.card_draw, R.id.note_num, R.id.share_to_we_chat, R.id.share_to_circle, R.id.share_to_qq, R.id.share_close,
            R.id.share_container, R.id.home_note, R.id.bible_beats, R.id.bible_annotation,
            R.id.bible_original, R.id.home_set_simple, R.id.home_search_simple, R.id.read_icon_simple,
            R.id.bible_text_search, R.id.idea_container, R.id.idea_close, R.id.bible_idea, R.id.idea_num, R.id.idea_text, R.id.bible_trans_name, R.id.share_to_more,
            R.id.home_contrast})
    private void onClick(View view) {
        switch (view.getId()) {
            // Toggles the translation bar. If the list was showing records (mode false), it also
            // switches to translation mode so the bar opens on translations.
            case R.id.bible_trans_name:
                if (translateBar.getVisibility() == View.VISIBLE)
                    translateBar.setVisibility(View.GONE);
                else
                    translateBar.setVisibility(View.VISIBLE);

                if (!PersonPre.getHomeShowMode()) {
                    PersonPre.saveHomeShowMode(true);
                    translateChange.setText(getString(R.string.history_label));
                    translateList.setAdapter(translateAdapter);
                    // Called after the adapter swap so the add button matches the new mode.
                    changeAddIcon();
                }
                break;
            case R.id.home_contrast:
                // Example: an accepted tap at t=10000 ms makes any tap before t=11500 return here
                // without starting anything.
                if (System.currentTimeMillis() - clickTime < 1500) return;
                clickTime = System.currentTimeMillis();

                // With nothing chosen, the comparison screen opens with request code 1076.
                // Otherwise it opens at the verse id of the first chosen entry.
                if (verseChoose.isEmpty()) {
                    startActivityResult(1076, ContrastActivity.class);
                } else {
                    // Looks up the list position for the first chosen book and chapter in the
                    // reading Bible, and stores it only if it differs from the saved read record.
                    int mPosition = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), verseChoose.get(0).split("&")[1], verseChoose.get(0).split("&")[2]);//对比目录页，记录当前书架章滚动位置
                    if (mPosition != PersonPre.getReadRecord()) {
                        PersonPre.saveReadRecord(mPosition);
                    }
                    ContrastActivity.start(this, Integer.parseInt(verseChoose.get(0).split("&")[3]));
                }

                break;
            case R.id.idea_text:
                // Uses the avatar adapter's selected index into ideaList, so the two must stay in
                // step.
                judgeExist(ideaList.get(ideaAvatarAdapter.getSelectPosition()));
                break;
            case R.id.idea_num:
            case R.id.idea_container:
                IdeaListActivity.start(getActivity(), positionData.getBid(), positionData.getCid());
                break;
            case R.id.bible_idea:
                // Writing an idea needs a logged-in user; without one, the fast-login prompt is
                // shown and nothing else happens.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    ((MainActivity) getActivity()).showFastLogin();
                    return;
                }
                if (verseChoose.isEmpty()) return;

                SpannableStringBuilder dialogText = new SpannableStringBuilder();
                // The title is the book name plus the chapter name of the first chosen entry. It
                // is coloured by dark or light mode over its full length.
                SpannableString title = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseChoose.get(0).split("&")[1]) + " " + getChapterName(Integer.parseInt(verseChoose.get(0).split("&")[2])));
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialogText.append(title);
                dialogText.append("\n");
                // Verse ids are collected and sorted so the dialog lists them in ascending order
                // whatever order they were tapped in. Example: entries with verse ids 5 then 2
                // give 2 then 5.
                List<Integer> verseSort = new ArrayList<>();
                for (int i = 0; i < verseChoose.size(); i++)
                    verseSort.add(Integer.parseInt(verseChoose.get(i).split("&")[3]));
                Collections.sort(verseSort);

                for (int verse : verseSort) {
                    dialogText.append(verse + ".");
                    // Each verse is written as its number, a dot and its text. The text key uses
                    // the first entry's book and chapter, so with book 1 and chapter 3 verse 2
                    // reads "verse_1_3_2".
                    dialogText.append(bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + verseChoose.get(0).split("&")[1] + "_" + verseChoose.get(0).split("&")[2] + "_" + verse));
                }

                customDialogFragment.show(getChildFragmentManager(), "dialog");
                customDialogFragment.setBibleText(dialogText);

                break;
            case R.id.idea_close:
                isNeedInvisible = true;
                // Sets the flag first, then passes the position one before the first visible item,
                // so getIdeaNum sees both.
                getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                break;
            case R.id.close_choose:
                clearChoose();
                break;
            case R.id.bible_text_search:
                //搜索
                onShowSearch();
                new FirebaseUtils(activity).doLogEvent("event_verse_query");
                break;
            case R.id.share_close:
                shareContainer.setVisibility(View.GONE);
                // Stores today's day stamp as the daily-word date when the daily verse card is
                // dismissed.
                PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
                break;
            case R.id.read_icon:
            case R.id.read_icon_simple:
                startRead();
                break;
            case R.id.translate_change:
                // Flips the persisted show mode. True shows translations with the history label on
                // the button; false shows records with the translate label. The button names the
                // other list.
                if (PersonPre.getHomeShowMode()) {
                    PersonPre.saveHomeShowMode(false);
                    translateList.setAdapter(recordAdapter);
                    translateChange.setText(getString(R.string.translate_label));
                } else {
                    PersonPre.saveHomeShowMode(true);
                    translateChange.setText(getString(R.string.history_label));
                    translateList.setAdapter(translateAdapter);
                }
                changeAddIcon();
                break;
            case R.id.bible_draw:
                // Logged-in users take the online path. Locally, the button text decides the
                // action: if it reads the clear string, every chosen highlight is deleted;
                // otherwise every chosen verse gets one.
                if (verseChoose.isEmpty()) {
                    return;
                }
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    changeDrawOnline();
                } else {
                    //判断是高亮还是取消高亮
                    if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                        //取消高亮
                        for (String item : verseChoose) {
                            highLightDao.deleteHigh(item);
                        }
                    } else {
                        for (String item : verseChoose) {
                            // Builds a highlight from the entry's fields, the reading name, the
                            // book name looked up from field 1, and the current time, with an
                            // empty last argument.
                            LabelDto labelDto = new LabelDto(item, item.split("&")[0], readingName, Integer.parseInt(item.split("&")[1]), bibleReadDao.getBookName(PersonPre.getReadingBibleId(), item.split("&")[1]), Integer.parseInt(item.split("&")[2]), Integer.parseInt(item.split("&")[3]), System.currentTimeMillis(), "");
                            highLightDao.addHigh(labelDto);
                            // Logs one event per highlighted verse, not one per tap.
                            new FirebaseUtils(activity).doLogEvent("event_verse_highlight");
                        }
                    }
                    // The selection is cleared here only on the local path; changeDrawOnline
                    // handles the logged-in path.
                    clearChoose();
                }
                break;
            case R.id.bible_name:
            case R.id.book_name:
                if (System.currentTimeMillis() - clickTime < 1500) return;
                boolean old = false;
                // Example: book id 40 gives old true and passes 1 to the catalog; book id 39 or
                // lower passes 0.
                if (positionData.getBid() > 39)
                    old = true;
                clickTime = System.currentTimeMillis();
                int style = 1;
                // The catalog style picks the screen and the logged style. Case 0 opens classic,
                // logs 2 and sets the Fulu cache flag. Case 1 opens single-hand and logs 3. Case 2
                // opens traditional and keeps 1. Any other value opens nothing but still logs
                // style 1.
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.start(getActivity(), PersonPre.getReadingBibleId(), old ? 1 : 0);
                        style = 2;
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(getActivity(), PersonPre.getReadingBibleId(), old ? 1 : 0);
                        style = 3;
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(getActivity(), PersonPre.getReadingBibleId(), old ? 1 : 0);
                        break;
                }
                FirebaseUtils firebase = new FirebaseUtils(activity);
                firebase.getBundle().putString("from", "1");
                firebase.getBundle().putString("style", "" + style);
                firebase.doLogEvent("page_catalog");
                break;
            case R.id.home_note:
                if (Tools.isButtonDubleClick1000())
                    return;
                // An empty or "[]" annotation selection list sends the user to resource management
                // to pick annotations. Otherwise annotations open for the current chapter with
                // verse -1.
                String listJson = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(listJson) || "[]".equals(listJson)) {
                    ResourceManageActivity.start(getContext(), false, 1);
                    return;
                }
                AnnotationActivity.start(getActivity(), positionData.getBid(), positionData.getCid(), -1);
                break;
            case R.id.home_set:
            case R.id.home_set_simple:
                if (Tools.isButtonDubleClick()) return;
                startActivityClass(ReadSettingActivity.class);
                break;
            case R.id.home_search:
            case R.id.home_search_simple:
                if (Tools.isButtonDubleClick()) return;
                startActivityResult(1010, SearchActivity.class);
                break;
            case R.id.add_new_book:
                if (Tools.isButtonDubleClick()) return;
                // In translation mode the button opens the Bible resource picker with request code
                // 1008. In record mode it opens the bookmark list. Each path logs its own page
                // event.
                if (PersonPre.getHomeShowMode()) {
                    ResourceManageActivity.startF(this, true, 0, 1008);
                    FirebaseUtils firebase2 = new FirebaseUtils(activity);
                    firebase2.getBundle().putString("from", "1");
                    firebase2.doLogEvent("page_source_bible");
                } else {
                    ReadRecordLabelActivity.start(getActivity(), false);
                    FirebaseUtils firebase2 = new FirebaseUtils(activity);
                    firebase2.getBundle().putString("from", "1");
                    firebase2.getBundle().putString("target", "2");
                    firebase2.doLogEvent("page_me_bookmark");
                }
                break;
            case R.id.bible_note:
                if (Tools.isButtonDubleClick()) return;
                if (verseChoose.isEmpty()) {
                    return;
                }
                int bookIdNote = -1, chatIdNote = -1;
                ArrayList<Integer> idList = new ArrayList<>();
                // The loop overwrites the book and chapter on every pass, so the last entry's
                // values are used. The -1 defaults cannot survive, because an empty selection has
                // already returned.
                for (String idNote : verseChoose) {
                    bookIdNote = Integer.parseInt(idNote.split("&")[1]);
                    chatIdNote = Integer.parseInt(idNote.split("&")[2]);
                    idList.add(Integer.parseInt(idNote.split("&")[3]));
                }
                MyBibleNoteActivity.start(getActivity(), bookIdNote, chatIdNote, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookIdNote)), idList);
                clearChoose();
                break;
            case R.id.bible_share:
                if (Tools.isButtonDubleClick()) return;
                if (verseChoose.isEmpty()) {
                    return;
                }
                // The ids are copied out before clearChoose runs, so the share screen gets the
                // selection as it was.
                int bookIdShare = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int chatIdShare = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                ArrayList<Integer> verseIdSort = new ArrayList<>();
                for (String verseIdShare : verseChoose) {
                    verseIdSort.add(Integer.parseInt(verseIdShare.split("&")[3]));
                }
                clearChoose();
                HomeShareActivity.start(getContext(), bookIdShare, chatIdShare, verseIdSort);
                break;
            case R.id.bible_label:
                if (verseChoose.isEmpty()) {
                    return;
                }
                ArrayList<LabelDto> labelDtos = new ArrayList<>();
                int bookId = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int chatId = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                String bibleBookName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId));
                List<Integer> verses = new ArrayList<>();
                // Each chosen verse becomes a label with a fresh NumSetUtils id built from the
                // user id, or from "" when logged out. All labels share the first entry's book and
                // chapter. Each label is stored locally at once.
                for (String key : verseChoose) {
                    LabelDto labelDto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(PersonPre.getReadingBibleId());
                    labelDto.setBibleName(readingName);
                    labelDto.setBookId(bookId);
                    labelDto.setBookName(bibleBookName);
                    labelDto.setChapterId(chatId);
                    labelDto.setVerseId(Integer.parseInt(key.split("&")[3]));
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labelDtos.add(labelDto);
                    verses.add(Integer.parseInt(key.split("&")[3]));
                    highLightDao.addLabel(labelDto);

                }
                // Records are saved and reloaded before clearing, so the record list shows the new
                // labels.
                saveRecords(PersonPre.getReadingBibleId(), bookId, chatId, verses);
                getRecordData();
                showTips(getString(R.string.label_add_success));
                new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
                clearChoose();

                // Labels go to the server only for logged-in users; logged-out labels stay local.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    //添加标签云服务器对接
                    addLabels(labelDtos);
                }
                break;
            case R.id.bible_copy:
                if (verseChoose.isEmpty()) {
                    return;
                }
                ClipboardManager copyCopy = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> sequence = new ArrayList<>();
                List<Integer> verseList = new ArrayList<>();
                for (String key : verseChoose) {
                    // Each key is wrapped in single quotes in the form 'verse_book_chapter_verse'
                    // before it is passed to getAllData.
                    sequence.add("'verse_" + key.split("&")[1] + "_" + key.split("&")[2] + "_" + key.split("&")[3] + "'");
                    verseList.add(Integer.parseInt(key.split("&")[3]));

                }
                List verseDtos = bibleReadDao.getAllData(PersonPre.getReadingBibleId(), sequence);

                // The fetched rows and the verse numbers are both sorted, so text and numbers line
                // up in ascending order for rendering.
                Collections.sort(verseDtos);//取数据之后重新排序
                Collections.sort(verseList);//导入数据之后重新排序
                ScriptureCopyTemplate copyTemplate = null;
                // If the saved copy template cannot be parsed, the exception is printed and the
                // template stays null when it is passed to renderByMore.
                try {
                    copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The copied text comes from the sorted verses, their numbers, the Bible's full
                // name and short name, and the user's template.
                String renderResult = ScriptureCopyUtil.renderByMore(verseDtos, verseList, bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), copyTemplate);
                copyCopy.setText(renderResult);
                showTips(R.string.copy_success);
                new FirebaseUtils(activity).doLogEvent("event_verse_copy");

                clearChoose();
                break;
            case R.id.chapter_num:
            case R.id.chapter_name:

                showCatalogDialog();
                break;
            case R.id.card_draw:
                cardTick.getVisibility();
                drawCard(positionData.getBid(), positionData.getCid());
                break;
            case R.id.note_num:
                if (Tools.isButtonDubleClick()) return;
                MyNoteActivity.start(getActivity(), positionData.getBid(), positionData.getCid(), positionData.getBn());
                new FirebaseUtils(activity).doLogEvent("page_home_notes");
                break;
            case R.id.share_to_we_chat:
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(R.string.no_we_chat_notice);
                    return;
                }
                shareWechat();
                break;
            case R.id.share_to_circle:
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(R.string.no_we_chat_notice);
                    return;
                }
                shareWeChatCircle();
                break;
            case R.id.share_to_qq:
                // The check reports through a callback, so the tip or the QQ share runs whenever
                // the listener is called, not before this case returns.
                JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {//是否是qq安装了
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            showTips(R.string.no_qq_notice);
                        } else {
                            showShareQQ();
                        }

                    }
                });
                break;
            case R.id.share_to_more:
                shareToMore();
                break;
            case R.id.share_container:
                if (Tools.isButtonDubleClick())
                    return;
                if (dailyVerseDto != null) {
                    // Opens the share screen for the daily verse with source "3", then hides the
                    // card.
                    HomeShareActivity.start(getContext(), false, dailyVerseDto, "3");
                    shareContainer.setVisibility(View.GONE);
                }

                break;
            case R.id.bible_beats:
                if (Tools.isButtonDubleClick()) return;
                if (verseChoose.isEmpty()) {
                    return;
                }
                int bookIdB = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int chatIdB = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                List<Integer> verseInteger = new ArrayList<>();
                for (String verseIdB : verseChoose) {
                    verseInteger.add(Integer.parseInt(verseIdB.split("&")[3]));
                }
                // Asks which beats cover the chosen verses in the first entry's book and chapter.
                // An empty result shows a tip instead of opening the beats screen.
                ArrayList<Integer> beatsId = bibleBeatsDao.hasTheseBeats(bookIdB, chatIdB, verseInteger);
                if (beatsId.isEmpty() || beatsId == null) {
                    showTips(R.string.this_verss_no_beats);
                    return;
                }
                BibleBeatsActivity.start(getActivity(), bookIdB, chatIdB, beatsId, true);
                break;
            case R.id.bible_annotation:
                if (verseChoose.isEmpty()) {
                    return;
                }
                if (Tools.isButtonDubleClick()) return;
                // Like home_note: with no annotation sources chosen, resource management opens
                // instead.
                String listAnno = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(listAnno) || "[]".equals(listAnno)) {
                    ResourceManageActivity.start(getContext(), false, 1);
                    return;
                }
                // A single chosen verse opens annotations at that verse id. Several chosen verses
                // pass all their ids as a list, with book and chapter from the first entry.
                if (verseChoose.isEmpty() || verseChoose.size() <= 1) {
                    AnnotationActivity.start(getActivity(), Integer.parseInt(verseChoose.get(0).split("&")[1]), Integer.parseInt(verseChoose.get(0).split("&")[2]), Integer.parseInt(verseChoose.get(0).split("&")[3]));
                } else {
                    ArrayList<Integer> mutliSelect = new ArrayList<>();
                    for (String key : verseChoose)
                        mutliSelect.add(Integer.valueOf(key.split("&")[3]));
                    AnnotationActivity.start(getActivity(), Integer.parseInt(verseChoose.get(0).split("&")[1]), Integer.parseInt(verseChoose.get(0).split("&")[2]), mutliSelect);
                }
                break;
            case R.id.bible_original:
                if (verseChoose.isEmpty()) return;
                if (Tools.isButtonDubleClick()) return;
                // With no original-language text set, the resource picker opens with a
                // "book-chapter-verse" string, for example "1-3-5". Otherwise the original screen
                // opens with "book-chapter" plus the verse list for several verses, or
                // "book-chapter-verse" for one.
                if (TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    ResourceManageActivity.startOriginal(getContext(), true, verseChoose.get(0).split("&")[1] + "-" + verseChoose.get(0).split("&")[2] + "-" + verseChoose.get(0).split("&")[3]);
                } else {
                    if (verseChoose.size() > 1) {
                        ArrayList<Integer> versesIntegers = new ArrayList<>();
                        for (String key : verseChoose) versesIntegers.add(Integer.parseInt(key.split("&")[3]));
                        OriginalActivity.start(getContext(), verseChoose.get(0).split("&")[1] + "-" + verseChoose.get(0).split("&")[2], versesIntegers);
                    } else
                        OriginalActivity.start(getContext(), verseChoose.get(0).split("&")[1] + "-" + verseChoose.get(0).split("&")[2] + "-" + verseChoose.get(0).split("&")[3]);
                }
                break;

        }
    }
}
