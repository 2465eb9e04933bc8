/*
 * Handles every toolbar and verse-action click on the main Bible reading screen. The views are
 * injected through xUtils annotations, and one click handler is bound to all the ids in its @Event
 * list. Verse actions read the current selection from mainReadAdapter, where each chosen verse is
 * a string of "&"-separated fields (index 1 book, 2 chapter, 3 verse). They look up names and text
 * through bibleReadDao, then open another screen or write to highLightDao, and most finish with
 * clearChoose to reset the selection. Chapter-level actions use the book and chapter held in
 * positionData instead, and preferences come from PersonPre.
 */
package com.calmenia.biblevip.home.activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.contrast.ContrastActivity;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_read)
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {

    @ViewInject(R.id.drawer_container)
    XDrawerLayout drawerContainer;

    @ViewInject(R.id.card_tick)
    ImageView cardTick;

    @ViewInject(R.id.search_text)
    TextView searchText;

    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;

    @ViewInject(R.id.search_view_show)
    FrameLayout searchViewShow;

    @ViewInject(R.id.draw_card)
    TextView drawCard;

    /**
     * Holds the verse selection that nearly every verse action reads through getVerseChoose,
     * getChooseBook, getChooseChapter and getChooseVerse.
     */
    private MainReadAdapter mainReadAdapter;
    private BibleReadDao bibleReadDao;
    private HighLightDao highLightDao;
    private BibleBeatsDao bibleBeatsDao;

    private String bibleName;
    /**
     * Current reading position; its book and chapter drive the chapter-level actions (annotations,
     * voice, catalog, ideas, card, notes). It starts as an empty VersesDto, so reads before it is
     * filled never hit a null reference.
     */
    private VersesDto positionData = new VersesDto();
    BaseBibleActivity mActivity;
    /**
     * Time of the last accepted contrast or catalog click, shared by both buttons. A tap on either
     * one within 1500 ms of an accepted tap on the other is also ignored.
     */
    private long clickTime;
    /**
     * Set by the idea close button just before getIdeaNum is called.
     */
    private boolean isNeedInvisible = false;
    /**
     * Voice entries keyed by string; the voice button scans the values for the ones whose tid
     * matches the reading Bible id.
     */
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();
    private Gson gson;
    /**
     * Dialog used by the idea button; it is shown first and then given the formatted verse text.
     */
    private CustomDialogFragment customDialogFragment;
    /**
     * Its selected position indexes into ideaList, so the two must stay in step for the idea text
     * button to pick the right entry.
     */
    private IdeaAvatarAdapter ideaAvatarAdapter;
    private LinearLayoutManager linearLayoutManager;
    private List<IdeaAllDto> ideaList = new ArrayList<>();

    @Event(value = {R.id.activity_back, R.id.home_contrast, R.id.home_note, R.id.home_voice, R.id.home_set
            , R.id.home_catalog, R.id.home_search, R.id.bible_draw, R.id.bible_note, R.id.bible_share,
            R.id.bible_label, R.id.bible_copy, R.id.bible_annotation, R.id.bible_original,
            R.id.bible_text_search, R.id.bible_idea, R.id.idea_num, R.id.idea_text, R.id.close_choose,
            R.id.translate_change, R.id.home_catalog, R.id.home_search, R.id.add_new_book,
            R.id.hide_chapter_name, R.id.bible_trans_name, R.id.close_pop, R.id.search_bai,
            R.id.search_dictionary, R.id.search_view_show, R.id.bible_beats, R.id.idea_close,
            R.id.idea_container, R.id.card_draw, R.id.hide_book_name, R.id.search_type, R.id.note_num,
            R.id.layout_change_bible, R.id.translate_change_cha})
    private void onClick(View view) {
        // A general repeat-tap guard checked before any id is handled; when it reports a repeated
        // click the event is dropped.
        if(Tools.isButtonDubleClick500()){
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back:
                Log.d("","finish 123123");
                finish();
                break;
            // Consumes taps on the search panel itself so they do nothing.
            case R.id.search_view_show:
                return;
            case R.id.add_new_book:
                ReadRecordLabelActivity.start(this, false);
                // Logs the bookmark page visit with from "1" and target "2" after the record
                // screen is started.
                FirebaseUtils mFirebaseAnalytics1 = new FirebaseUtils(mActivity);
                mFirebaseAnalytics1.getBundle().putString("from", "1");
                mFirebaseAnalytics1.getBundle().putString("target", "2");
                mFirebaseAnalytics1.doLogEvent("page_me_bookmark");
                break;
            case R.id.translate_change_cha:
            case R.id.hide_chapter_name:
                showCatalogDialog();
                break;
            case R.id.bible_trans_name:
            case R.id.layout_change_bible:
                showChangeBible();
                break;
            case R.id.home_contrast:
                // Second, longer guard on top of the general one: repeated taps within 1.5 seconds
                // of the last accepted contrast or catalog tap are ignored.
                if (System.currentTimeMillis() - clickTime < 1500) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // With no verse chosen, the contrast screen opens for a result under request code
                // 1076. Otherwise the chosen chapter's position is saved as the read record, only
                // when it differs from the stored one, and the screen opens at the first chosen
                // verse.
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    startActivityResult(ContrastActivity.class, 1076);
                } else {
                    int randPos = bibleReadDao.getPosition(mainReadAdapter.getBibleId(), mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter());
                    if (randPos != PersonPre.getReadRecord()) {
                        PersonPre.saveReadRecord(randPos);
                    }
                    ContrastActivity.start(this, mainReadAdapter.getChooseVerse().get(0));
                    clearChoose();
                }
                break;
            case R.id.home_note:
                // An empty or "[]" annotation list means no annotation resource is selected, so
                // the resource manager opens instead. Otherwise annotations open for the current
                // chapter, with -1 as the verse argument.
                String s = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(s) || "[]".equals(s)) {
                    ResourceManageActivity.start(this, false, 1);
                } else {
                    AnnotationActivity.start(this, positionData.getBid(), positionData.getCid(), -1);
                }
                break;
            case R.id.home_voice:
                String readingBibleId = PersonPre.getReadingBibleId();
                // When hasTidRecord returns null, the audio choices are built here from dataMap.
                // Otherwise a "main_need_read" event is posted for another part of the app to
                // handle.
                if (VoiceRecordDao.getInstance(this).hasTidRecord(readingBibleId) == null) {
                    List<VoiceListItemDto> languageList = new ArrayList<>();

                    String s1 = PersonPre.getReadingBibleId();
                    // Maps this reading id to "bible_cuv_simple" before filtering, so readers of
                    // "bible_cuvs_simple" are offered the entries whose tid is "bible_cuv_simple".
                    if ("bible_cuvs_simple".equals(s1)) {
                        s1 = "bible_cuv_simple";
                    }
                    int bid = positionData.getBid();
                    int cid = positionData.getCid();
                    for (String key : dataMap.keySet()) {
                        if (dataMap.get(key).getTid().equals(s1)) {
                            languageList.add(dataMap.get(key));
                        }
                    }
                    // Sorts by VoiceListItemDto's natural order. An empty result shows a "voice
                    // not found" tip instead of the dialog.
                    Collections.sort(languageList);
                    if (languageList.isEmpty()) {
                        showTipsText(getString(R.string.can_not_find_goal_voice));
                    } else {
                        showPlayVoiceDialog(languageList, bid, cid);
                    }

                } else {
                    EventBus.getDefault().post(new MessageEvent("main_need_read"));
                }
                break;
            case R.id.home_set:
                startActivityClass(ReadSettingActivity.class);
                break;
            case R.id.translate_change:
                // Analytics style code for the chosen catalog layout. Catalog style 0 maps to 1, 1
                // to 3 and 2 to 2. Any other style opens no catalog but still logs with the
                // default of 1.
                int cacheStyle = 1;
                if (System.currentTimeMillis() - clickTime < 1500) {
                    return;
                }
                // Books above 39 give testament 1, others 0; for example, book 40 gives 1 and book
                // 39 gives 0. The catalog opens on that testament.
                int testament = positionData.getBid() > 39 ? 1 : 0;
                clickTime = System.currentTimeMillis();
                int catalogStyle = PersonPre.getHomeCatalogStyle();
                switch (catalogStyle) {
                    case 0:
                        // Only the classic catalog sets ZBCache's show-appendix flag before
                        // starting.
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.start(this, PersonPre.getReadingBibleId(), testament);
                        cacheStyle = 1;
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(this, PersonPre.getReadingBibleId(), testament);
                        cacheStyle = 3;
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(this, PersonPre.getReadingBibleId(), testament);
                        cacheStyle = 2;
                        break;
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                if (view.getId() == R.id.home_catalog) {
                    firebaseUtils.getBundle().putString("from", "2");
                } else {
                    firebaseUtils.getBundle().putString("from", "1");
                }
                firebaseUtils.getBundle().putString("style", cacheStyle + "");
                firebaseUtils.doLogEvent("page_catalog");
                break;
            case R.id.home_search:
                startActivityResult(SearchActivity.class, 1010);
                break;
            case R.id.idea_container:
            case R.id.idea_num:
                IdeaListActivity.start(this, positionData.getBid(), positionData.getCid());
                break;
            case R.id.bible_idea:
                // Writing an idea requires a logged-in user; otherwise the login flow starts and
                // nothing else happens.
                if (!isLoginAfter()) {
                    goOutForLogin();
                    return;
                }
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The title is built from the first chosen entry only: the book name for field 1,
                // then the chapter name for field 2, coloured with the text colour for the current
                // dark or light mode.
                SpannableString title = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), mainReadAdapter.getVerseChoose().get(0).split("&")[1]) + " " + changeChapterName(Integer.parseInt(mainReadAdapter.getVerseChoose().get(0).split("&")[2])));
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (TextUtils.isEmpty(title)) {
                    Log.e("wu", "String is empty");
                }
                builder.append(title);
                builder.append("\n");
                // Verse numbers from field 3 are sorted numerically, so the text reads in order
                // whatever order the verses were tapped in. For example, taps on "…&1&3&5" and
                // then "…&1&3&2" give [2, 5].
                List<Integer> sortList = new ArrayList<>();
                for (int i = 0; i < mainReadAdapter.getVerseChoose().size(); i++) {
                    sortList.add(Integer.parseInt(mainReadAdapter.getVerseChoose().get(i).split("&")[3]));
                }
                Collections.sort(sortList);
                for (Integer arrayVerse : sortList) {
                    builder.append(arrayVerse + ".");
                    // Each line is "<verse>." followed by the content for key
                    // verse_<book>_<chapter>_<verse>. Book and chapter always come from the first
                    // entry, so every chosen verse is read from that one chapter; for the example
                    // this gives keys verse_1_3_2 and verse_1_3_5.
                    builder.append(bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + mainReadAdapter.getVerseChoose().get(0).split("&")[1] + "_" + mainReadAdapter.getVerseChoose().get(0).split("&")[2] + "_" + arrayVerse));
                }
                // The dialog is shown before its text is set, so setBibleText runs against a
                // dialog that has already been asked to show.
                customDialogFragment.show(getSupportFragmentManager(), "dialog");
                customDialogFragment.setBibleText(builder);
                break;
            case R.id.bible_draw:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                // When a user id is stored, highlighting goes through changeDrawOnline, and this
                // branch does not clear the selection itself.
                changeReadingName();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    changeDrawOnline();
                } else {
                    // Offline, the button's label decides the action. If it reads the "clear"
                    // string, every chosen verse's highlight is deleted; otherwise a highlight
                    // record is added per verse.
                    if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                        for (String item : mainReadAdapter.getVerseChoose()) {
                            highLightDao.deleteHigh(item);
                        }
                    } else {
                        for (String data : mainReadAdapter.getVerseChoose()) {
                            // The full selection string is passed as the record's first argument,
                            // with field 0 next. Book, chapter and verse are parsed from fields 1
                            // to 3, and the current time is the creation time.
                            LabelDto labelDto = new LabelDto(data,
                                    data.split("&")[0],
                                    bibleName,
                                    Integer.parseInt(data.split("&")[1]),
                                    bibleReadDao.getBookName(PersonPre.getReadingBibleId(), data.split("&")[1]),
                                    Integer.parseInt(data.split("&")[2]),
                                    Integer.parseInt(data.split("&")[3]),
                                    System.currentTimeMillis(), ""
                            );
                            highLightDao.addHigh(labelDto);
                            FirebaseUtils mFirebaseAnalytics = new FirebaseUtils(mActivity);
                            // One highlight event is logged per verse, not per tap.
                            mFirebaseAnalytics.doLogEvent("event_verse_highlight");
                        }
                    }
                    clearChoose();
                }
                break;
            case R.id.bible_note:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                MyBibleNoteActivity.start(this, mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                        String.valueOf(mainReadAdapter.getChooseBook())), mainReadAdapter.getChooseVerse());
                clearChoose();
                break;
            case R.id.bible_share:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                HomeShareActivity.start(this, mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse());
                clearChoose();
                break;
            case R.id.bible_label:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                changeReadingName();
                // Builds one bookmark per chosen verse, stores each locally at once, and keeps the
                // list for a later upload.
                ArrayList<LabelDto> labelDtos = new ArrayList<>();
                // The book name is looked up once from getChooseBook and reused for every entry,
                // which fits only if all chosen verses share that book.
                String bookName1 = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(mainReadAdapter.getChooseBook()));
                for (String item : mainReadAdapter.getVerseChoose()) {
                    LabelDto labelDto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        // The bookmark id comes from NumSetUtils, seeded with the user id when one
                        // is stored and with an empty string otherwise.
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(PersonPre.getReadingBibleId());
                    labelDto.setBibleName(bibleName);
                    labelDto.setBookId(Integer.parseInt(item.split("&")[1]));
                    labelDto.setBookName(bookName1);
                    labelDto.setChapterId(Integer.parseInt(item.split("&")[2]));
                    labelDto.setVerseId(Integer.parseInt(item.split("&")[3]));
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labelDtos.add(labelDto);
                    highLightDao.addLabel(labelDto);
                }
                // After the local writes, the reading record is saved for the chosen verses and
                // getRecordData is called before the success tip.
                saveRecords(PersonPre.getReadingBibleId(), mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse());
                getRecordData();
                showTipsText(getString(R.string.label_add_success));
                FirebaseUtils mFirebaseAnalytics = new FirebaseUtils(mActivity);
                mFirebaseAnalytics.doLogEvent("event_verse_bookmark");
                clearChoose();
                // clearChoose has already run here, but the upload uses the labelDtos list built
                // beforehand, so it still sends every chosen verse; it happens only for a
                // logged-in user.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    addLabels(labelDtos);
                }
                break;
            case R.id.bible_text_search:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                String s2 = bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                        String.valueOf(mainReadAdapter.getChooseBook())) + " ";
                String s3 = "";
                // Chapter 0 is shown with the "introduce" string instead of a number. The header
                // reads "<book> <chapter>:<v1>,<v2>…", for example "Book 3:2,5" for verses 2 and 5
                // of chapter 3.
                s2 = s2 + (mainReadAdapter.getChooseChapter() == 0 ?
                        getString(R.string.introduce) : String.valueOf(mainReadAdapter.getChooseChapter())) + ":";
                // Builds the header's comma-separated verse list and the newline-separated verse
                // texts in one pass, adding separators only from the second verse on.
                for (int i = 0; i < mainReadAdapter.getChooseVerse().size(); i++) {
                    if (i > 0) {
                        s2 += ",";
                        s3 += "\n";
                    }
                    s2 += String.valueOf(mainReadAdapter.getChooseVerse().get(i));
                    s3 += bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + mainReadAdapter.getChooseBook() + "_" + mainReadAdapter.getChooseChapter() + "_" + String.valueOf(mainReadAdapter.getChooseVerse().get(i)));
                }
                // Shows the header and texts in the search panel so the user can long-press to
                // select a word for the web or dictionary lookups.
                searchText.setText(s2 + "\n" + s3);
                searchViewShow.setVisibility(View.VISIBLE);
                clearChoose();
                FirebaseUtils queryFirebaseUtils = new FirebaseUtils(mActivity);
                queryFirebaseUtils.doLogEvent("event_verse_query");
                break;
            case R.id.close_pop:
                // Hides the search panel, calls setHomePage(true) on the drawer and sets its lock
                // mode to 0.
                searchViewShow.setVisibility(View.GONE);
                drawerContainer.setHomePage(true);
                drawerContainer.setDrawerLockMode(0);
                break;
            case R.id.search_bai:
                // Both lookups need a text selection in the search panel. The selected range of
                // searchText is cut out with substring and passed on; without a selection a "long
                // press first" tip is shown.
                if (searchText.hasSelection()) {
                    PublicWebActivity.start(this,
                            TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),
                                    searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd())), true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    try {
                        // If the chosen dictionary's entry has a non-empty short name, the
                        // dictionary search opens with the selected text. Otherwise the resource
                        // manager opens on dictionaries, carrying the text along. Any exception is
                        // printed and the click ends there.
                        if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                            DictionarySearchActivity.start(this,
                                    searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        } else {
                            ResourceManageActivity.startDictionary(this,
                                    searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.bible_copy:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> listInt = new ArrayList<>();
                for (String item : mainReadAdapter.getVerseChoose()) {
                    // Each verse key is wrapped in single quotes, as
                    // verse_<book>_<chapter>_<verse>, before being passed to getAllData.
                    listInt.add("'verse_" + item.split("&")[1] + "_" + item.split("&")[2] + "_" + item.split("&")[3] + "'");
                }
                List entities = bibleReadDao.getAllData(PersonPre.getReadingBibleId(), listInt);
                // The entities come back as a raw List and are sorted by their natural order
                // before rendering.
                Collections.sort(entities);
                ScriptureCopyTemplate scriptureCopyTemplate = null;
                try {
                    // Reads the saved copy template from JSON. If parsing throws, the template
                    // stays null and is still passed to renderByMore.
                    scriptureCopyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The rendered text includes the Bible's full and short names along with the
                // sorted verses and the chosen verse numbers; it replaces the clipboard contents.
                String selectContent = ScriptureCopyUtil.renderByMore(entities, mainReadAdapter.getChooseVerse(), bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), scriptureCopyTemplate);
                cm.setText(selectContent);
                showTipsId(R.string.copy_success);
                FirebaseUtils firebaseUtils1 = new FirebaseUtils(mActivity);
                firebaseUtils1.doLogEvent("event_verse_copy");
                clearChoose();
                break;
            case R.id.bible_beats:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                // Asks bibleBeatsDao which of the chosen verses have entries. An empty result
                // shows a tip, and the beats screen does not open.
                ArrayList<Integer> bibleBeatsList = bibleBeatsDao.hasTheseBeats(mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse());
                if (bibleBeatsList.isEmpty() || bibleBeatsList == null) {
                    showTipsId(R.string.this_verss_no_beats);
                    return;
                }
                // Unlike most verse actions, this one does not clear the selection after opening
                // its screen.
                BibleBeatsActivity.start(this, mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), bibleBeatsList, true);
                break;
            case R.id.bible_annotation:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                String s1 = PersonPre.getAnnotationSelectList();
                // Uses the same annotation-resource check as the toolbar note button.
                if (TextUtils.isEmpty(s1) || "[]".equals(s1)) {
                    ResourceManageActivity.start(this, false, 1);
                } else {
                    // More than one chosen verse opens annotations with the whole verse list; a
                    // single verse opens at that verse.
                    if (!mainReadAdapter.getVerseChoose().isEmpty() && mainReadAdapter.getVerseChoose().size() > 1) {
                        List<Integer> integers = new ArrayList<>();
                        for (String data : mainReadAdapter.getVerseChoose()) {
                            integers.add(Integer.parseInt(data.split("&")[3]));
                        }
                        AnnotationActivity.start(this, mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse());
                    } else {
                        AnnotationActivity.start(this, mainReadAdapter.getChooseBook(), mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse().get(0));
                    }
                }
                break;
            case R.id.bible_original:
                if (mainReadAdapter.getVerseChoose().isEmpty()) {
                    return;
                }
                // When an original-text resource is set, several verses are passed as
                // "<book>-<chapter>" plus the verse list, and a single verse as
                // "<book>-<chapter>-<verse>". For example, book 43, chapter 3, verse 16 gives
                // "43-3-16".
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (mainReadAdapter.getVerseChoose().size() > 1) {
                        OriginalActivity.start(this, mainReadAdapter.getChooseBook() + "-" + mainReadAdapter.getChooseChapter(), mainReadAdapter.getChooseVerse());
                    } else {
                        OriginalActivity.start(this, mainReadAdapter.getChooseBook() + "-" + mainReadAdapter.getChooseChapter() + "-" + mainReadAdapter.getChooseVerse().get(0));
                    }
                } else {
                    // Without an original-text resource, the resource manager opens and is passed
                    // the first chosen verse's "<book>-<chapter>-<verse>" reference.
                    ResourceManageActivity.startOriginal(this, true, mainReadAdapter.getChooseBook() + "-" + mainReadAdapter.getChooseChapter() + "-" + mainReadAdapter.getChooseVerse().get(0));
                }
                break;
            case R.id.close_choose:
                clearChoose();
                break;
            case R.id.idea_text:
                // Opens the idea at the avatar adapter's selected position; this relies on
                // ideaList matching the adapter's items.
                judgeExist(ideaList.get(ideaAvatarAdapter.getSelectPosition()));
                break;
            case R.id.idea_close:
                isNeedInvisible = true;
                // Passes the first visible position minus one; for example, when position 0 is
                // first visible the argument is -1.
                getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                break;
            case R.id.card_draw:
                // A visible tick means this chapter's card is already done, so the tap is ignored;
                // otherwise a card is recorded for the current book and chapter.
                if (cardTick.getVisibility() == View.VISIBLE) {
                    return;
                }
                drawCard(positionData.getBid(), positionData.getCid());
                break;
            case R.id.note_num:
                // Opens the note list for the current chapter, passing the position's book id,
                // chapter id and bn value, then logs the notes page visit.
                MyNoteActivity.start(this, positionData.getBid(), positionData.getCid(), positionData.getBn());
                new FirebaseUtils(this).doLogEvent("page_home_notes");
                break;
            case R.id.search_type:
                SearchEngineActivity.start(this);
                break;
        }
    }
}
