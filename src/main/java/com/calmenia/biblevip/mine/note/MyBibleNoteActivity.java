/*
 * Edits one Bible note. It either loads an existing note by id from HighLightDao, or starts a new
 * one for the reading Bible, which can be seeded with a book, chapter and verse list from the
 * caller. Title and content edits set hasChange and show or hide the save button. The markdown
 * toolbar stores a mode in markSelect, which either opens a snippet grid or inserts text at the
 * cursor. Attached verses live in noteVerseAdapter and are picked in HomeCatalogClassicActivity.
 * The picker's result comes back in onActivityResult, where isMarkChoose decides whether it
 * becomes an inline link or replaces attachments. saveNote stores the note locally, also sends it
 * to the server when a user id exists, then finishes with 2017 plus the existing id or 2018 plus a
 * new one.
 */
package com.calmenia.biblevip.mine.note;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.inter.EditDoubleWordListener;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_bible_note)
public class MyBibleNoteActivity extends BaseBibleActivity{
    @ViewInject(R.id.note_title)
    EditText noteTitle;
    @ViewInject(R.id.note_content)
    EditText noteContent;
    @ViewInject(R.id.verse_choose)
    GridView verseChoose;
    @ViewInject(R.id.markdown_grid)
    GridView markDownGrid;
    @ViewInject(R.id.markdown_list)
    RecyclerView markdownList;
    @ViewInject(R.id.markdown_under)
    LinearLayout markdownUnder;
    @ViewInject(R.id.markdown_use)
    TextView markDownUse;
    @ViewInject(R.id.save_note)
    TextView saveNote;
    @ViewInject(R.id.no_verse_text)
    TextView noVerseText;
    @ViewInject(R.id.markdown_table)
    LinearLayout markdownTable;
    @ViewInject(R.id.table_grid)
    GridView tableGrid;
    @ViewInject(R.id.table_line_grid)
    GridView tableLineGrid;

    /**
     * One instance backs both tableGrid and tableLineGrid. Both grids therefore always show the
     * same ten numbered cells.
     */
    private TableGridAdapter tableGridAdapter;
    /**
     * Holds the verse groups attached to the note, one NoteBibleDto per book/chapter/run.
     * saveNote, the verse picker and the verse detail dialog all read from this list.
     */
    private NoteVerseAdapter noteVerseAdapter;
    /**
     * Its list is swapped in showSelectMark for every grid-based mode. Its getView also reads
     * markSelect, so the list and the mode must change together.
     */
    private MarkTypeAdapter markTypeAdapter;
    private MarkListAdapter markListAdapter;
    /**
     * For an existing note, the record loaded from HighLightDao, which saveNote updates in place.
     * For a new note, it only carries the Bible id and is sent to the verse picker with the
     * current attachments.
     */
    private BibleNoteDto bibleNoteDto;
    /**
     * Translation entry whose id matches the note's Bible. getAESText uses it to decide whether
     * verse text must be decoded. It stays null when no entry matches or the lookup throws.
     */
    private BibleV2ItemDto bibleItemDto;
    private HighLightDao highLightDao;
    private BibleReadDao bibleReadDao;
    /**
     * Bible id used for every verse, book-name and Bible-name lookup in this screen. It comes from
     * the stored note, or from the current reading Bible for a new note.
     */
    private String noteBibleId;
    /**
     * Empty for a new note. It decides update versus create in saveNote, and whether a result
     * intent is set when leaving without saving.
     */
    private String noteId;
    /**
     * Toolbar mode. -1 means none. Positions 0 to 5 open a panel and toggle off when tapped again.
     * Positions 6 and up insert text at once each time they are tapped.
     */
    private int markSelect = -1;
    /**
     * Remembers whether the markdown toolbar is switched on. The focus listener can then bring it
     * back when the content field regains focus.
     */
    private boolean markShow = false;
    /**
     * True when the verse picker was opened from the link panel, so its result is inserted into
     * the content as a link. False when it was opened from the add-verse button, so the result
     * replaces attachments.
     */
    private boolean isMarkChoose = false;
    /**
     * Set by any title, content or attachment change, even one that restores the old text. Leaving
     * the screen asks about saving only when this is set and the content is non-empty.
     */
    private boolean hasChange = false;
    /**
     * Both are -1 unless the verse-seeding start form supplied them. When creating a note without
     * them, saveNote fills them from the first attached verse group.
     */
    private int bookId, chapterId;
    /**
     * Time of the last accepted add-verse tap. Taps within 1500 ms of it are ignored.
     */
    private long clickTime;
    /**
     * Verse numbers passed by the caller, or null when none were passed. saveNote may later
     * replace them with the first attachment's verses.
     */
    private ArrayList<Integer> versesId;
    private Gson gson;

    /**
     * Intent extra keys shared by the start methods and initWidget.
     */
    private static String noteIdExtra = "extraNoteId", fromTextExtra = "extraFromText";
    private static String bookIdExtra = "extraBook";
    private static String chapterExtra = "extraChapterId";
    private static String verseExtra = "extraVersesId";
    private static String bookNameExtra = "extraBookName";

    /**
     * Opens an existing note by id. The caller gets the 2017 or 2018 result under request code
     * 1016.
     */
    public static void start(Activity activity, String noteId) {
        Intent intent = new Intent(activity, MyBibleNoteActivity.class);
        intent.putExtra(noteIdExtra, noteId);
        activity.startActivityForResult(intent, 1016);
    }


    /**
     * Same as the one-argument form, but also puts the fromPlayText flag into the intent under
     * fromTextExtra.
     */
    public static void start(Activity activity, String noteId, boolean fromPlayText) {
        Intent intent = new Intent(activity, MyBibleNoteActivity.class);
        intent.putExtra(noteIdExtra, noteId);
        intent.putExtra(fromTextExtra, fromPlayText);
        activity.startActivityForResult(intent, 1016);
    }

    /**
     * Starts a new note pre-attached to verses of one chapter. initWidget sorts the verse numbers
     * and splits them into consecutive runs. The book label shown in each run comes from
     * bibleReadDao.getBookNameMin.
     */
    public static void start(Activity activity, int book, int chapterId, String bookName, ArrayList<Integer> verses) {
        Intent intent = new Intent(activity, MyBibleNoteActivity.class);
        intent.putExtra(bookIdExtra, book);
        intent.putExtra(chapterExtra, chapterId);
        intent.putExtra(bookNameExtra, bookName);
        intent.putIntegerArrayListExtra(verseExtra, verses);
        activity.startActivityForResult(intent, 1016);
    }

    /**
     * Builds the whole screen. It loads or creates the note and checks that its Bible database
     * opens; if not, it returns early. It then wires the markdown toolbar, snippet grids and table
     * grids, seeds attachments from the intent, and installs the text watchers that drive
     * hasChange and the save button.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        FirebaseUtils firebaseUtils = new FirebaseUtils(this);
        firebaseUtils.doLogEvent("event_verse_notes");
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        noteVerseAdapter = new NoteVerseAdapter();
        highLightDao = new HighLightDao();
        // The verse grid uses five columns on tablets and three elsewhere.
        verseChoose.setNumColumns(JudgeUtils.isPad(this) ? 5 : 3);
        verseChoose.setAdapter(noteVerseAdapter);
        noteId = getIntent().getStringExtra(noteIdExtra);
        if (!TextUtils.isEmpty(noteId)) {
            // Relies on getNote finding a stored note for this id. Its Bible id, rather than the
            // current reading Bible, is then used for every lookup.
            bibleNoteDto = highLightDao.getNote(noteId);
            noteBibleId = bibleNoteDto.getBibleId();
            noteTitle.setText(bibleNoteDto.getTitle());
            noteContent.setText(bibleNoteDto.getContent());
            noteVerseAdapter.addAll(bibleNoteDto.getBible());
        } else {
            noteBibleId = PersonPre.getReadingBibleId();
            //初始化一个注释，会后续逐步改变
            bibleNoteDto = new BibleNoteDto();
            // The new note is tied to whichever Bible is being read now. getReadItemData below
            // matches against this id.
            bibleNoteDto.setBibleId(PersonPre.getReadingBibleId());
        }
        //检测当前本子是不是可以查
        if (!bibleReadDao.initDbNo(noteBibleId)) {
            // Returning here skips everything below, including the toolbar listeners, the verse
            // seeding and the text watchers. The screen only shows the tip and whatever was loaded
            // above.
            showTipsText(getString(R.string.your_edit_note_bible_has_lost));
            return;
        }
        // Must run after bibleNoteDto is set, because the translation lookup compares against its
        // Bible id.
        getReadItemData();
        markTypeAdapter = new MarkTypeAdapter();
        markDownGrid.setAdapter(markTypeAdapter);
        markDownGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches a snippet tap by the current mode. position indexes the NumSetUtils
                // arrays, so each must line up with the string array that showSelectMark loaded
                // for the same mode. Mode 4 is absent because tables use their own grids.
                switch (markSelect) {
                    case 0:
                        addSelectText(NumSetUtils.getMarkTitleAdd()[position], 0);
                        break;
                    case 1:
                        addSelectText(NumSetUtils.getMarkSort()[position], 0);
                        break;
                    case 2:
                        addSelectText(NumSetUtils.getMarkUnSort()[position], 0);
                        break;
                    case 3:
                        addSelectText(NumSetUtils.getPrepare()[position], 0);
                        break;
                    case 5:
                        // In mode 5 the grid shows three entries: 0 picks a verse to link, 1 asks
                        // for a link, and any other position asks for an image.
                        if (position == 0) {
                            //经文
                            final BibleNoteDto bibleNoteDto = new BibleNoteDto();
                            isMarkChoose = true;
                            bibleNoteDto.setBibleId(noteBibleId);
                            HomeCatalogClassicActivity.start(MyBibleNoteActivity.this, noteBibleId, bibleNoteDto);
                        } else if (position == 1) {
                            //链接
                            DialogHelper.showMarkdownDialog(MyBibleNoteActivity.this, true, new EditDoubleWordListener() {
                                @Override
                                public void editInput(String content, String url) {
                                    // Both the text and the address are required. On empty input
                                    // the dialog is left open, because dismiss is only reached
                                    // after a successful insert.
                                    if (TextUtils.isEmpty(content))
                                        return;
                                    if (TextUtils.isEmpty(url))
                                        return;
                                    addLinkSelectText(true, 1, content, url);
                                    DialogHelper.dismiss();
                                }
                            });
                        } else {
                            //图片
                            DialogHelper.showMarkdownDialog(MyBibleNoteActivity.this, false, new EditDoubleWordListener() {
                                @Override
                                public void editInput(String content, String url) {
                                    if (TextUtils.isEmpty(content))
                                        return;
                                    if (TextUtils.isEmpty(url))
                                        return;
                                    addLinkSelectText(false, 1, content, url);
                                    DialogHelper.dismiss();
                                }
                            });
                        }
                        break;
                }
            }
        });
        // The toolbar is hidden whenever the content loses focus. On regaining focus it returns
        // only if the user had switched it on with markdown_use.
        noteContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    markdownUnder.setVisibility(View.GONE);
                } else {
                    if (markShow)
                        markdownUnder.setVisibility(View.VISIBLE);
                }
            }
        });
        //初始化MarkDown
        markdownList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Icons come from NumSetUtils.markdownIcons. Their positions are the markSelect values
        // handled in showSelectMark.
        markListAdapter = new MarkListAdapter(markdownList);
        markdownList.setAdapter(markListAdapter);
        markListAdapter.setData(NumSetUtils.markdownIcons());
        markListAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Tapping mode 2 once sets markSelect to 2. Tapping it again clears it to -1 and
                // hides the panel. Action positions, 6 and up, are set every time, so each tap
                // inserts again.
                if (position < 6) {
                    if (markSelect == position) {
                        markSelect = -1;
                    } else {
                        markSelect = position;
                    }
                } else {
                    markSelect = position;
                }
                // Rebinds every icon so fillData moves the highlight to the new mode.
                markListAdapter.notifyDataSetChanged();
                showSelectMark();
            }
        });
        tableGridAdapter = new TableGridAdapter();
        tableGrid.setAdapter(tableGridAdapter);
        tableLineGrid.setAdapter(tableGridAdapter);
        tableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell n builds a row of n empty cells. Tapping the third cell (position 2)
                // inserts "|  |  |  |" plus a newline on its own line.
                addSelectText(initTableText(position + 1), 0);
            }
        });
        tableLineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same as above but builds the separator row. The third cell inserts "|-- |-- |--
                // |" plus a newline.
                addSelectText(initTableLineText(position + 1), 0);
            }
        });

        // -1 marks a note that did not start from a chapter. saveNote checks for it.
        bookId = getIntent().getIntExtra(bookIdExtra, -1);
        chapterId = getIntent().getIntExtra(chapterExtra, -1);
        FirebaseUtils firebaseUtils1 = new FirebaseUtils(mContext);
        // The caller's list is copied, so later changes to versesId in saveNote do not touch the
        // intent's list.
        if (getIntent().getIntegerArrayListExtra(verseExtra) != null) {
            versesId = new ArrayList<>(getIntent().getIntegerArrayListExtra(verseExtra));
            firebaseUtils1.getBundle().putString("from", "1");
        } else {
            firebaseUtils1.getBundle().putString("from", "2");
        }
        firebaseUtils1.doLogEvent("page_me_notes_new");
        // Tapping an attached verse group opens a dialog with its heading and the text of each
        // verse in it.
        verseChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //展示经文详情

                final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.Dialog).create();
                View review = LayoutInflater.from(MyBibleNoteActivity.this).inflate(R.layout.dialog_bible_verse_show, null);
                TextView verseTitle = review.findViewById(R.id.verse_title);
                // Heading reads book, chapter and range. Verses 5, 6 and 7 of chapter 3 show as
                // chapter 3 then "5-7".
                verseTitle.setText(String.format("%s %s:%s", noteVerseAdapter.getValue(position).getbName(), String.valueOf(noteVerseAdapter.getValue(position).getCid()), getVerse(noteVerseAdapter.getValue(position).getVids())));
                ListView verseShow = review.findViewById(R.id.verse_show_list);
                DialogVerseAdapter dialogVerseAdapter = new DialogVerseAdapter();
                verseShow.setAdapter(dialogVerseAdapter);
                // initVerse sorts the group's verse numbers before reading them, so the dialog
                // lists them in ascending order.
                dialogVerseAdapter.addAll(initVerse(noteVerseAdapter.getValue(position).getBid(), noteVerseAdapter.getValue(position).getCid(), noteVerseAdapter.getValue(position).getVids()));
                review.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setView(review);
                dialog.show();

            }
        });
        // Relies on versesId being set, which the verse-seeding start form always does together
        // with the book. The sorted numbers are split into runs of consecutive verses. For 7, 3,
        // 4, 5, 9 the runs are "3,4,5", "7" and "9". A repeated number differs by zero, so it
        // joins the current run.
        if (bookId != -1) {
            List<String> verses = new ArrayList<>();
            Collections.sort(versesId);
            int lastId = 0;
            for (int s : versesId) {
                if (verses.isEmpty()) {
                    verses.add(String.valueOf(s));
                    lastId = s;
                } else {
                    if (s - lastId > 1) {
                        verses.add(String.valueOf(s));
                    } else {
                        String add = verses.get(verses.size() - 1) + "," + s;
                        verses.set(verses.size() - 1, add);
                    }
                }
                // lastId is updated on every step, so each comparison is against the previous
                // verse, not the first verse of the run.
                lastId = s;
            }
            List<NoteBibleDto> noteVerses = new ArrayList<>();
            for (String vid : verses) {
                // Each run becomes one attachment with the same book and chapter, holding its
                // verse numbers parsed back from the comma list.
                NoteBibleDto bibleDto = new NoteBibleDto();
                bibleDto.setBid(bookId);
                bibleDto.setbName(bibleReadDao.getBookNameMin(noteBibleId, String.valueOf(bookId)));
                bibleDto.setCid(chapterId);
                String[] s = vid.split(",");
                List<Integer> sInteger = new ArrayList<>();
                for (String str : s) {
                    sInteger.add(Integer.valueOf(str));
                }
                bibleDto.setVids(sInteger);
                noteVerses.add(bibleDto);
            }
            noteVerseAdapter.addAll(noteVerses);
            if (!noteVerseAdapter.isEmpty()) {
                noVerseText.setVisibility(View.GONE);
            } else {
                noVerseText.setVisibility(View.VISIBLE);
            }
        }
        // Any content edit marks the note as changed. The save button follows only this field:
        // emptying the content hides it even if the title has text.
        noteContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChange = true;
                if (!TextUtils.isEmpty(s)) {
                    if (saveNote.getVisibility() == View.GONE)
                        saveNote.setVisibility(View.VISIBLE);
                } else {
                    if (saveNote.getVisibility() == View.VISIBLE)
                        saveNote.setVisibility(View.GONE);
                }
            }
        });
        // Mirrors the content watcher for the title. Emptying the title hides the save button
        // regardless of the content.
        noteTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChange = true;
                if (!TextUtils.isEmpty(s)) {
                    if (saveNote.getVisibility() == View.GONE)
                        saveNote.setVisibility(View.VISIBLE);
                } else {
                    if (saveNote.getVisibility() == View.VISIBLE)
                        saveNote.setVisibility(View.GONE);
                }
            }
        });


        // Shows the "no verse" placeholder only when nothing is attached, whether the verses were
        // loaded or seeded.
        if (!noteVerseAdapter.isEmpty()) {
            noVerseText.setVisibility(View.GONE);
        } else {
            noVerseText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Replaces the current selection with text placed at the start of a line. It adds a newline
     * before the text unless one is already there, then puts the caret back positions before the
     * end of the insert. With content "ab" at the end, "```\n\n```" and back 4, the new prefix is
     * 11 characters long and the caret lands at 7, on the empty line inside the fence.
     */
    private void addSelectText(String text,int back) {
        String oldText = noteContent.getText().toString();
        String subOldText = oldText.substring(0, noteContent.getSelectionStart());
        String subExtraText = oldText.substring(noteContent.getSelectionEnd());
        if (!subOldText.endsWith("\n")) {
            subOldText += "\n";
        }
        subOldText += text;
        noteContent.setText(String.format("%s%s", subOldText, subExtraText));
        //如果长度足够的话
        if (subOldText.length() - back <= noteContent.getText().length()) {
            noteContent.setSelection(subOldText.length() - back);
        }

    }

    /**
     * Inserts a markdown link, or an image form with a leading "!", on its own line in place of
     * the selection. The caret is left after the closing parenthesis. Text "see" with address "u"
     * becomes "[see](u)".
     */
    private void addLinkSelectText(boolean isLink, int back, String content, String url) {
        String oldText = noteContent.getText().toString();
        String subOldText = oldText.substring(0, noteContent.getSelectionStart());
        String subExtraText = oldText.substring(noteContent.getSelectionEnd());
        if (!subOldText.endsWith("\n")) {
            subOldText += "\n";
        }
        // The compound assignment also grows subOldText. That does not matter, because subOldText
        // is replaced by the finished urlText just below.
        String urlText = subOldText += isLink ? "[" : "![";
        urlText += content;
        urlText += "](";
        urlText += url;
        urlText += ")";
        subOldText = urlText;
        noteContent.setText(String.format("%s%s", subOldText, subExtraText));
        //如果长度足够的话
        if (subOldText.length() <= noteContent.getText().length()) {
            noteContent.setSelection(subOldText.length());
        }

    }

    /**
     * Inline variant of addSelectText: no newline is added, so markup lands exactly at the cursor.
     * "**" with back 1 leaves the caret between the asterisks. "<u></u>" with back 4 leaves it
     * right after "<u>".
     */
    private void addSelectInText(String text,int back) {
        String oldText = noteContent.getText().toString();
        String subOldText = oldText.substring(0, noteContent.getSelectionStart());
        String subExtraText = oldText.substring(noteContent.getSelectionEnd());
        subOldText += text;
        noteContent.setText(String.format("%s%s", subOldText, subExtraText));
        //如果长度足够的话
        if (subOldText.length() - back <= noteContent.getText().length()) {
            noteContent.setSelection(subOldText.length() - back);
        }

    }

    /**
     * Builds one table row of count empty cells. For count 2 it returns "|  |  |" plus a newline.
     */
    private String initTableText(int count) {
        String tableText = "|";
        for (int i = 0; i < count; i++) {
            tableText += "  |";
        }
        return tableText + "\n";
    }

    /**
     * Builds the header separator row. For count 2 it returns "|-- |-- |" plus a newline.
     */
    private String initTableLineText(int count) {
        String tableText = "|";
        for (int i = 0; i < count; i++) {
            tableText += "-- |";
        }
        return tableText + "\n";
    }

    /**
     * Applies markSelect. Modes 0 to 3 and 5 show the snippet grid with their string array and
     * column count, mode 4 shows the table panel, modes 6 to 14 hide both panels and insert their
     * markup at once, and -1 hides everything.
     */
    private void showSelectMark() {
        switch (markSelect) {
            case 0:
                markDownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markDownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_title_type)));
                break;
            case 1:
                markDownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markDownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_sort_type)));
                break;
            case 2:
                markDownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markDownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_un_sort_type)));
                break;
            case 3:
                markDownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markDownGrid.setNumColumns(2);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_quote_type)));
                break;
            case 4:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.VISIBLE);
                break;
            case 5:
                markDownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markDownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_url_type)));
                break;
            case 6:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // Block-level insert, so the marker starts on a fresh line.
                addSelectText("> ",0);
                break;
            case 7:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // Inline insert, so the tag lands at the cursor even in mid-line.
                addSelectInText("<br>",0);
                break;
            case 8:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                //全角空格
                addSelectInText("\u3000",0);
                break;
            case 9:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // Inserted on its own line, with a newline after it, so typing continues on the
                // next line.
                addSelectText("---\n",0);
                break;
            case 10:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // Four asterisks with back 2 put the caret between the pairs, ready for bold text.
                addSelectInText("****",2);
                break;
            case 11:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                addSelectInText("**",1);
                break;
            case 12:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // Same as bold: back 2 leaves the caret between the two pairs of tildes.
                addSelectInText("~~~~",2);
                break;
            case 13:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                addSelectInText("<u></u>",4);
                break;
            case 14:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // Opens a fenced block on its own line. back 4 places the caret on the empty line
                // between the fences.
                addSelectText("```\n\n```",4);
                break;
            default:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sorts the given list in place before reading the verses of this book and chapter from the
     * note's Bible.
     */
    private List<VersesDto> initVerse(int book, int chapter, List<Integer> verses) {

        Collections.sort(verses);
        return bibleReadDao.getNoteVerseData(noteBibleId, String.valueOf(book), String.valueOf(chapter), verses);
    }

    /**
     * The save prompt appears only if something changed and the content is non-empty. Choosing
     * save still requires a title. Choosing not to save returns 2017 with the id when editing an
     * existing note. With nothing to save, the same result is set before the default back handling
     * finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (hasChange && !TextUtils.isEmpty(noteContent.getText())){
                //要保存
                DialogHelper.showEasyDialog(this, getString(R.string.do_you_want_save_note), getString(R.string.save), getString(R.string.no_save),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (TextUtils.isEmpty(noteTitle.getText())) {
                                    showTipsText(getString(R.string.note_title_not_empty));
                                    return;
                                }
                                saveNote();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!TextUtils.isEmpty(noteId)) {
                                    //不为空
                                    Intent intent = new Intent();
                                    intent.putExtra("appNoteId", noteId);
                                    setResult(2017, intent);
                                }
                                finish();
                            }
                        });

        } else {
            if (!TextUtils.isEmpty(noteId)) {
                //不为空
                Intent intent = new Intent();
                intent.putExtra("appNoteId", noteId);
                setResult(2017, intent);
            }
            super.onBackPressed();
        }

    }

    @Event(value = {R.id.activity_back, R.id.add_note_verse, R.id.save_note,R.id.use_help,R.id.markdown_use})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                //先检测有没有变化
                if (hasChange && !TextUtils.isEmpty(noteContent.getText())){
                    //要保存
                    DialogHelper.showEasyDialog(this, getString(R.string.do_you_want_save_note), getString(R.string.save), getString(R.string.no_save),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (TextUtils.isEmpty(noteTitle.getText())) {
                                        showTipsText(getString(R.string.note_title_not_empty));
                                        return;
                                    }
                                    saveNote();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!TextUtils.isEmpty(noteId)) {
                                        //不为空
                                        Intent intent = new Intent();
                                        intent.putExtra("appNoteId", noteId);
                                        setResult(2017, intent);
                                    }
                                    finish();
                                }
                            });

                } else {
                    if (!TextUtils.isEmpty(noteId)) {
                        //不为空
                        Intent intent = new Intent();
                        intent.putExtra("appNoteId", noteId);
                        setResult(2017, intent);
                    }
                    finish();
                }
                break;
            case R.id.markdown_use:
                if (markShow) {
                    markShow = false;
                    // Turning the toolbar off greys the label using the dark or light colour.
                    // Turning it on tints it with the dark colour, or with the light theme colour
                    // named after the user's style setting.
                    markDownUse.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                    markdownUnder.setVisibility(View.GONE);
                } else {
                    markDownUse.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(this, "bible_color_" + PersonPre.getStyleColor())));
                    markShow = true;
                    markdownUnder.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.add_note_verse:
                //防止重复点击，带上已选经文去选择
                if ((System.currentTimeMillis() - clickTime) < 1500)
                    return;
                clickTime = System.currentTimeMillis();
                isMarkChoose = false;
                // Passing the current attachments lets the picker show them. Clearing isMarkChoose
                // makes its result replace attachments rather than insert a link.
                bibleNoteDto.setBible(noteVerseAdapter.getmDataList());
                HomeCatalogClassicActivity.start(MyBibleNoteActivity.this, noteBibleId, bibleNoteDto);
                break;
            case R.id.save_note:
                //检测输入
                if (TextUtils.isEmpty(noteTitle.getText().toString().trim())) {
                    showTipsText(getString(R.string.note_title_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(noteContent.getText().toString().trim())) {
                    showTipsText(getString(R.string.note_content_not_empty));
                    return;
                }
                saveNote();
                break;
            case R.id.use_help:
                // The help page address is built from the app host plus the ISO code of the user's
                // chosen system language.
                PublicWebActivity.start(this, AppConstants.appBaseHost+"/biblehelp/markdown/"+ LanguageUtil.getNowIso(PersonPre.getSystemLanguage())+".html",true,false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results under request code 1034 are handled. The verses arrive as a JSON array of
        // NoteBibleDto under the key "BIBLE_VIPNOTE_VERSE".
        if (requestCode == 1034) {
            if (data == null)
                return;
            String jsonData = data.getStringExtra("BIBLE_VIPNOTE_VERSE");
            List<NoteBibleDto> list = new ArrayList<>();
            try {
                // A parse failure is only logged. The list then stays empty and the method returns
                // below without changing anything.
                list.addAll(Arrays.asList(gson.fromJson(jsonData, NoteBibleDto[].class)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (list.isEmpty())
                return;
            // For a link, book and chapter come from the first returned entry, and verse numbers
            // from all entries. The HashSet drops repeated numbers and does not keep their order
            // before the link text is built.
            if (isMarkChoose) {
                //是经文
                int book = list.get(0).getBid();
                int cpId = list.get(0).getCid();
                Set<Integer> vps = new HashSet<>();
                for (int i = 0; i < list.size(); i++) {
                    vps.addAll(list.get(i).getVids());
                }
                List<Integer> vidList = new ArrayList<>(vps);
                String newText = TextChangeUtils.changeToBibleLink(bibleReadDao.getBookNameMin(noteBibleId,String.valueOf(book)), book, cpId, vidList);
                addSelectText(newText, 0);
            } else {
                // Replaces attachments chapter by chapter. With Gen 1 and Gen 2 attached and Gen 1
                // returned, the old Gen 1 is removed, Gen 2 stays, and the new Gen 1 is appended.
                // Looping over a copy lets remove run while iterating.
                if (!noteVerseAdapter.isEmpty()) {
                    List<NoteBibleDto> oldDatas = new ArrayList<>(noteVerseAdapter.getmDataList());
                    for (NoteBibleDto oldDto : oldDatas) {
                        for (int i = 0; i < list.size(); i++) {
                            if (oldDto.getBid() == list.get(i).getBid() && oldDto.getCid() == list.get(i).getCid()) {
                                noteVerseAdapter.remove(oldDto);
                            }
                        }
                    }
                }
                noteVerseAdapter.addAll(list);
            }
            // Unlike the text watchers, this looks at both fields: the save button shows when
            // either title or content has text.
            if (TextUtils.isEmpty(noteTitle.getText()) && TextUtils.isEmpty(noteContent.getText())) {
                if (saveNote.getVisibility() == View.VISIBLE)
                    saveNote.setVisibility(View.GONE);
            } else {
                if (saveNote.getVisibility() == View.GONE)
                    saveNote.setVisibility(View.VISIBLE);
            }
            if (!noteVerseAdapter.isEmpty()) {
                noVerseText.setVisibility(View.GONE);
            } else {
                noVerseText.setVisibility(View.VISIBLE);
            }
            // Both link insertion and attachment changes count as unsaved changes.
            hasChange = true;
        }
    }

    /**
     * Finds the translation entry whose id equals the note's Bible id. If several match, the last
     * one wins. Any exception while reading the list leaves bibleItemDto null, so verse text is
     * used without decoding.
     */
    private void getReadItemData() {
        bibleItemDto = null;
        try {
            List<BibleV2ItemDto> transList = new BibleTranslateDataTools().getTransList();
            for (BibleV2ItemDto item : transList) {
                if (item.getId().equals(bibleNoteDto.getBibleId())) {
                    bibleItemDto = item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * List of attached verse groups. Each row shows book, chapter and range, with a delete icon
     * that asks for confirmation first.
     */
    private class NoteVerseAdapter extends BaseListAdapter<NoteBibleDto> {
        private LayoutInflater inflater;

        public NoteVerseAdapter() {
            inflater = LayoutInflater.from(MyBibleNoteActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_note_verse, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Chapter 0 is labelled with the introduction string instead of a number, through
            // getCName.
            holder.noteVerse.setText(String.format("%s %s:%s", mDataList.get(position).getbName(), getCName(mDataList.get(position).getCid()), getVerse(mDataList.get(position).getVids())));
            //删除的逻辑
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showEasyDialog(MyBibleNoteActivity.this, getString(R.string.are_you_sure_delete_this_verse), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deleting a verse counts as a change. The save button is reset from
                            // both fields before the row is removed.
                            hasChange = true;
                            if (TextUtils.isEmpty(noteContent.getText()) && TextUtils.isEmpty(noteTitle.getText())) {
                                if (saveNote.getVisibility() == View.VISIBLE)
                                    saveNote.setVisibility(View.GONE);
                            } else {
                                if (saveNote.getVisibility() == View.GONE)
                                    saveNote.setVisibility(View.VISIBLE);
                            }
                            remove(position);
                            dialog.dismiss();
                        }
                    });
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.note_verse)
            TextView noteVerse;
            @ViewInject(R.id.delete_icon)
            ImageView deleteIcon;

            /**
             * After xUtils injects the row's views, SkinManager applies the current skin to the
             * row, because rows are inflated outside the activity layout.
             */
            public ViewHolder(View view) {
                x.view().inject(this, view);
                SkinManager.getInstance().injectSkin(view);
            }
        }
    }

    /**
     * Verse rows in the detail dialog. Each row shows the verse id, two tabs, then its text passed
     * through getAESText.
     */
    private class DialogVerseAdapter extends BaseListAdapter<VersesDto> {
        private LayoutInflater inflater;

        public DialogVerseAdapter() {
            inflater = LayoutInflater.from(MyBibleNoteActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.verseText.setText(String.format("%s\t\t%s", String.valueOf(mDataList.get(position).getId()), getAESText(mDataList.get(position).getContent())));
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.verse_text)
            TextView verseText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Option cells for the snippet grid. Heading cells are drawn at the sizes they insert, and
     * quote and unordered-list cells get a leading icon.
     */
    private class MarkTypeAdapter extends BaseListAdapter<String> {
        private LayoutInflater inflater;

        MarkTypeAdapter() {
            mContext = MyBibleNoteActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_markdown_type, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.typeText.setText(mDataList.get(position));
            // Size, colour and icon are reset on every bind. A recycled cell from another mode
            // would otherwise keep the heading size or icon it had there.
            holder.typeText.setTextSize(14);
            holder.typeText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.typeText.setCompoundDrawables(null, null, null, null);
            // position indexes the NumSetUtils size and icon arrays, so they must have at least as
            // many entries as the string array shown for that mode.
            switch (markSelect) {
                case 0:
                    holder.typeText.setTextSize(NumSetUtils.getMarkTitleSize()[position]);
                    break;
                case 3:
                    holder.typeText.setCompoundDrawables(UIUtils.getInitDrawable(mContext, NumSetUtils.getPrepareRes()[position]), null, null, null);
                    holder.typeText.setCompoundDrawablePadding(3);
                    break;
                case 2:
                    holder.typeText.setCompoundDrawables(UIUtils.getInitDrawable(mContext, NumSetUtils.getUnSortRes()[position]), null, null, null);
                    holder.typeText.setCompoundDrawablePadding(3);
                    break;
            }
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.type_text)
            TextView typeText;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Horizontal row of toolbar icons bound to drawable resource ids.
     */
    private class MarkListAdapter extends BGARecyclerViewAdapter<Integer> {

        MarkListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_markdown_list);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Integer model) {
            ImageView icon = helper.getImageView(R.id.item_icon);
            FrameLayout back = (FrameLayout) helper.getView(R.id.item_back);
            icon.setImageResource(model);
            // Only panel modes 0 to 5 stay highlighted. Action modes set markSelect too but show
            // the normal pressed background.
            if (markSelect < 6 && markSelect == position) {
                back.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.back_gray_light);
            } else {
                back.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.note_press_light);
            }
            // Registers the background frame for child clicks, which is what delivers taps to the
            // listener set in initWidget.
            helper.setItemChildClickListener(R.id.item_back);
        }
    }

    /**
     * Number cells for the table grids. The count is fixed at 10 no matter what list the adapter
     * holds, and cell n is labelled n+1 to match the columns it inserts.
     */
    private class TableGridAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;

        TableGridAdapter() {
            mContext = MyBibleNoteActivity.this;
            inflater = LayoutInflater.from(mContext);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_table_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_2_gray_stoke_dark : R.drawable.rect_radius_2_gray_stoke_light);
            holder.tableText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.tableText.setText(String.valueOf(position + 1));
            return convertView;
        }

        @Override
        public int getCount() {
            return 10;
        }

        private class ViewHolder {

            @ViewInject(R.id.table_text)
            TextView tableText;
            @ViewInject(R.id.item_back)
            FrameLayout itemBack;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Stores the note and then finishes the screen. A logged-in user's note is written locally
     * first, then sent to the server, and the screen closes with the same result whether the call
     * succeeds, fails or errors. Without a user id the note is only stored locally. Updates return
     * 2017 with the existing id, creates return 2018 with the new id.
     */
    private void saveNote() {
        Log.e("com.biblevip.tag","saveNote: "+noteContent.getText().toString());
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        if (getIntent().getIntegerArrayListExtra(verseExtra) != null) {
            firebaseUtils.getBundle().putString("from", "1");
        } else {
            firebaseUtils.getBundle().putString("from", "2");
        }
        firebaseUtils.getBundle().putString("title", noteTitle.getText().toString());
        firebaseUtils.doLogEvent("event_me_notes_create");
        long time = System.currentTimeMillis();
        // A non-empty user id selects the path that also syncs with the server.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {

            if (!TextUtils.isEmpty(noteId)) {
                //更新
                bibleNoteDto.setLastTime(time);
                bibleNoteDto.setTitle(noteTitle.getText().toString());
                bibleNoteDto.setBible(noteVerseAdapter.getmDataList());
                bibleNoteDto.setContent(noteContent.getText().toString());
                // The local record is updated before the network call, so the local copy changes
                // even when the request fails.
                highLightDao.updateNote(noteId, bibleNoteDto);
                UserHttpHelper.getInstace(this).resetBibleNote(PersonPre.getUserID(), PersonPre.getUserToken(), noteId, time, bibleNoteDto.getTitle(), bibleNoteDto.getContent(), noteVerseAdapter.isEmpty() ? "" : gson.toJson(noteVerseAdapter.getmDataList()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse data) {
                        //更新成功，直接跳转
                        Intent intent = new Intent();
                        intent.putExtra("appNoteId", noteId);
                        setResult(2017, intent);
                        finish();
                    }

                    @Override
                    public void onResultFail(Object o, CommonResponse data) {
                        Intent intent = new Intent();
                        intent.putExtra("appNoteId", noteId);
                        setResult(2017, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable ex, boolean flag) {
                        Intent intent = new Intent();
                        intent.putExtra("appNoteId", noteId);
                        setResult(2017, intent);
                        finish();
                    }
                });
            } else {
                //需要新建
                final String id = DownloadUtils.getPersonId();
                BibleNoteDto noteDto = new BibleNoteDto();
                noteDto.setId(id);
                noteDto.setLastTime(time);
                noteDto.setTitle(noteTitle.getText().toString());
                noteDto.setContent(noteContent.getText().toString());
                noteDto.setBibleId(noteBibleId);
                noteDto.setBibleName(bibleReadDao.getBibleName(noteBibleId));
                // A note that did not start from a chapter takes its book, chapter and verses from
                // the first attached group. With one group for chapter 23, verses 1 and 2, bookId
                // gets that group's book, chapterId becomes 23 and versesId becomes [1, 2].
                if (bookId == -1 && !noteVerseAdapter.isEmpty()) {
                    NoteBibleDto firstDto = noteVerseAdapter.getValue(0);
                    bookId = firstDto.getBid();
                    chapterId = firstDto.getCid();
                    if (firstDto.getVids() != null && !firstDto.getVids().isEmpty()) {
                        if (versesId == null)
                            versesId = new ArrayList<>();
                        versesId.clear();
                        versesId.addAll(firstDto.getVids());
                    }
                }
                noteDto.setBookId(bookId);
                noteDto.setChapterId(chapterId);
                noteDto.setBookName(bibleReadDao.getBookName(noteBibleId, String.valueOf(bookId)));
                // The verse list is attached only when non-empty. The server call then gets an
                // empty string instead of a JSON array.
                if (versesId != null && !versesId.isEmpty())
                    noteDto.setVerses(versesId);
                if (!noteVerseAdapter.isEmpty())
                    noteDto.setBible(noteVerseAdapter.getmDataList());
                highLightDao.addNote(noteDto);
                // Posts "note_change" after the local insert, before the network call, so
                // listeners see the new note even if syncing fails.
                EventBus.getDefault().post(new MessageEvent("note_change"));
                // Verses and attachments go to the server as Gson JSON, for example versesId 3, 4,
                // 5 as "[3,4,5]".
                UserHttpHelper.getInstace(this).addBibleNote(PersonPre.getUserID(), PersonPre.getUserToken(),
                        id, noteBibleId, noteDto.getBibleName(),
                        noteTitle.getText().toString(), noteContent.getText().toString(),
                        bookId, chapterId, (versesId == null || versesId.isEmpty()) ? "" : gson.toJson(versesId), noteDto.getBookName(),
                        noteVerseAdapter.isEmpty() ? "" : gson.toJson(noteVerseAdapter.getmDataList()), time, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse data) {
                        //创建成功，返回新笔记的id
                        Intent intent = new Intent();
                        // noteId is always empty on this create path, so every callback returns
                        // 2018 with the new id.
                        if (TextUtils.isEmpty(noteId)) {
                            intent.putExtra("appNoteId", id);
                            setResult(2018, intent);
                        } else {
                            intent.putExtra("appNoteId", noteId);
                            setResult(2017, intent);
                        }
                        finish();
                    }

                    @Override
                    public void onResultFail(Object o, CommonResponse data) {
                        Intent intent = new Intent();
                        if (TextUtils.isEmpty(noteId)) {
                            intent.putExtra("appNoteId", id);
                            setResult(2018, intent);
                        } else {
                            intent.putExtra("appNoteId", noteId);
                            setResult(2017, intent);
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable ex, boolean flag) {
                        Intent intent = new Intent();
                        if (TextUtils.isEmpty(noteId)) {
                            intent.putExtra("appNoteId", id);
                            setResult(2018, intent);
                        } else {
                            intent.putExtra("appNoteId", noteId);
                            setResult(2017, intent);
                        }
                        finish();
                    }
                });
            }
        } else {
            //未登录模式
            if (!TextUtils.isEmpty(noteId)) {
                //更新
                bibleNoteDto.setLastTime(System.currentTimeMillis());
                bibleNoteDto.setContent(noteContent.getText().toString());
                bibleNoteDto.setTitle(noteTitle.getText().toString());
                bibleNoteDto.setBible(noteVerseAdapter.getmDataList());
                highLightDao.updateNote(noteId, bibleNoteDto);
                Intent intent = new Intent();
                intent.putExtra("appNoteId", noteId);
                setResult(2017, intent);
                finish();
            } else {
                BibleNoteDto newNote = new BibleNoteDto();
                // Notes kept only on the device get their id from NumSetUtils.id instead of
                // DownloadUtils.getPersonId.
                newNote.setId(NumSetUtils.id(""));
                newNote.setBibleId(noteBibleId);
                newNote.setBible(noteVerseAdapter.getmDataList());
                newNote.setBibleName(bibleReadDao.getBibleName(noteBibleId));
                // Same fallback as the logged-in create path: book, chapter and verses come from
                // the first attachment when none were passed in.
                if (bookId == -1 && !noteVerseAdapter.isEmpty()) {
                    NoteBibleDto firstDto = noteVerseAdapter.getValue(0);
                    bookId = firstDto.getBid();
                    chapterId = firstDto.getCid();
                    if (firstDto.getVids() != null && !firstDto.getVids().isEmpty()) {
                        if (versesId == null)
                            versesId = new ArrayList<>();
                        versesId.clear();
                        versesId.addAll(firstDto.getVids());
                    }
                }
                newNote.setBookName(bibleReadDao.getBookName(noteBibleId, String.valueOf(bookId)));
                newNote.setBookId(bookId);
                newNote.setChapterId(chapterId);
                if (versesId != null && !versesId.isEmpty())
                    newNote.setVerses(versesId);
                newNote.setLastTime(System.currentTimeMillis());
                newNote.setContent(noteContent.getText().toString());
                newNote.setTitle(noteTitle.getText().toString());
                // Local insert plus the "note_change" event is all this path does. Nothing is sent
                // to the server.
                highLightDao.addNote(newNote);
                EventBus.getDefault().post(new MessageEvent("note_change"));
                Intent intent = new Intent();
                if (TextUtils.isEmpty(noteId)) {
                    intent.putExtra("appNoteId", newNote.getId());
                    setResult(2018, intent);
                } else {
                    intent.putExtra("appNoteId", noteId);
                    setResult(2017, intent);
                }
                finish();
            }
        }
    }


    /**
     * Decodes verse text with AESCBC128Util only when the matched translation has Ncrypted equal
     * to 1. Text from every other translation, including when no entry was found, goes straight to
     * changeGodText.
     */
    private String getAESText(String text) {
        if (bibleItemDto != null && bibleItemDto.getNcrypted() == 1) {
            String decodeText = AESCBC128Util.decode(text);
            return TextChangeUtils.changeGodText(decodeText);
        }
        return TextChangeUtils.changeGodText(text);
    }

    /**
     * Chapter 0 shows the localized introduction label. Any other chapter shows its number.
     */
    private String getCName(int chapter) {
        if (chapter == 0) {
            return getString(R.string.introduce);
        }
        return String.valueOf(chapter);
    }

    /**
     * The list must hold at least one entry. Several entries are sorted in place and shown as
     * first-last, so 7, 3, 5 shows as "3-7", and 3, 7 also shows as "3-7" without the gap. A
     * single entry shows alone.
     */
    private String getVerse(List<Integer> verses) {
        if (verses.size() > 1) {
            Collections.sort(verses);
            return String.valueOf(verses.get(0)) + "-" + String.valueOf(verses.get(verses.size() - 1));
        }
        return String.valueOf(verses.get(0));
    }
}
