/*
 * Markdown note editor: an EditText holds the note body, while a horizontal toolbar, an option
 * grid and two table grids insert Markdown snippets at the cursor, and a list shows the Bible
 * verse references attached to the note. initWidget loads an existing note from HighLightDao or
 * starts a new one, builds verse references from intent extras, and wires every listener.
 * markSelect is the shared state that ties together the toolbar, showSelectMark, the option grid
 * adapter and the grid's click handler. Verse picks and scripture links come back through
 * onActivityResult, previews go to EditTextPreviewActivity, and saveNote writes the note locally
 * and, for a signed-in user, to the server as well.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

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
import android.widget.TextView;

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
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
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

/**
 * 笔记编辑文本内容（Markdown 编辑）
 */

@ContentView(R.layout.activity_bible_study_edit)
public class EditTextActivity extends BaseBibleActivity {

    /**
     * Intent extra keys. The start helpers write them, and initWidget reads noteIdExtra,
     * bookIdExtra, chapterExtra and verseExtra back.
     */
    private static String noteIdExtra = "extraNoteId";
    private static String fromTextExtra = "extraFromText";
    private static String bookIdExtra = "extraBook";
    private static String chapterExtra = "extraChapterId";
    private static String verseExtra = "extraVersesId";
    private static String bookNameExtra = "extraBookName";
    private BibleReadDao bibleReadDao;
    private HighLightDao highLightDao;
    /**
     * The note being edited. It is loaded from HighLightDao when a note id is passed; otherwise it
     * is a fresh object whose bible id is the translation being read.
     */
    private BibleNoteDto bibleNoteDto;
    /**
     * Empty for a new note. saveNote uses it to choose between updating an existing note and
     * creating a new one.
     */
    private String noteId;
    /**
     * Both are -1 when no book extra was passed. saveNote may fill them from the first attached
     * verse reference.
     */
    private int bookId, chapterId;
    /**
     * Verse numbers from the intent. Null unless the verse extra was present.
     */
    private ArrayList<Integer> versesId;
    private NoteVerseAdapter noteVerseAdapter;
    private Gson gson;
    /**
     * Translation id used for every BibleReadDao lookup and for the scripture-link picker.
     */
    private String noteBibleId; // 经文Id
    /**
     * Translation metadata matched by getReadItemData. It is null when nothing matched or the
     * lookup failed, and then getAESText skips decoding.
     */
    private BibleV2ItemDto bibleItemDto;

    /**
     * Starts MyBibleNoteActivity with request code 1016, passing only the id of the note to edit.
     */
    public static void start(Activity activity, String noteId) {
        Intent intent = new Intent(activity, MyBibleNoteActivity.class);
        intent.putExtra(noteIdExtra, noteId);
        activity.startActivityForResult(intent, 1016);
    }

    /**
     * Same launch as above, with the fromText flag added as an extra.
     */
    public static void start(Activity activity, String noteId, boolean fromText) {
        Intent intent = new Intent(activity, MyBibleNoteActivity.class);
        intent.putExtra(noteIdExtra, noteId);
        intent.putExtra(fromTextExtra, fromText);
        activity.startActivityForResult(intent, 1016);
    }

    /**
     * Starts with a book, chapter, book name and verse list instead of a note id, for a note that
     * begins from selected verses.
     */
    public static void start(Activity activity, int bookId, int chapterId, String bookName, ArrayList<Integer> verseIds) {
        Intent intent = new Intent(activity, MyBibleNoteActivity.class);
        intent.putExtra(bookIdExtra, bookId);
        intent.putExtra(chapterExtra, chapterId);
        intent.putExtra(bookNameExtra, bookName);
        intent.putIntegerArrayListExtra(verseExtra, verseIds);
        activity.startActivityForResult(intent, 1016);
    }

    @ViewInject(R.id.markdown_grid)
    GridView markDownGrid;
    @ViewInject(R.id.note_content)
    EditText noteContent;
    @ViewInject(R.id.markdown_list)
    RecyclerView markdownList;
    @ViewInject(R.id.save_note)
    TextView saveNote;
    @ViewInject(R.id.markdown_use)
    TextView markDownUse;
    @ViewInject(R.id.markdown_under)
    LinearLayout markdownUnder;
    @ViewInject(R.id.table_grid)
    GridView tableGrid;
    @ViewInject(R.id.table_line_grid)
    GridView tableLineGrid;
    @ViewInject(R.id.markdown_table)
    LinearLayout markdownTable;
    private MarkListAdapter markListAdapter;
    private MarkTypeAdapter markTypeAdapter;
    /**
     * Index of the chosen toolbar icon, or -1 when none is chosen. It is read by the toolbar
     * highlight, by the option grid's labels and by the grid's click handler.
     */
    private int markSelect = -1;
    /**
     * Whether the Markdown panel has been switched on through markDownUse. The focus listener only
     * shows the panel again when this is true.
     */
    private boolean markShow = false;
    private TableGridAdapter tableGridAdapter;
    /**
     * Set when the scripture-link picker is opened, so that onActivityResult inserts a link
     * instead of attaching verses.
     */
    private boolean isMarkChoose = false;
    /**
     * Set by text edits, verse deletions and verse picks.
     */
    private boolean hasChange = false;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        noteVerseAdapter = new NoteVerseAdapter();
        highLightDao = new HighLightDao();
        // The save button starts with a Preview label. The TextWatcher shows or hides it depending
        // on whether the body is empty.
        saveNote.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        saveNote.setText(R.string.preview);
        // Restores text stored under the lastStr key in dataM. If a note is loaded further down,
        // its content replaces this text.
        lastStr = (String) dataM.getData("lastStr");
        if (!TextUtils.isEmpty(lastStr)) {
            noteContent.setText(lastStr);
        }
        markdownList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        markListAdapter = new MarkListAdapter(markdownList);
        markdownList.setAdapter(markListAdapter);
        markListAdapter.setData(NumSetUtils.markdownIcons());
        markListAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Icons 0–5 open an option panel and toggle: tapping the selected icon again sets
                // markSelect to -1 and closes the panel. Icons 6 and up insert at once, so they
                // are always re-selected, and tapping one twice inserts its snippet twice.
                if (position < 6) {
                    if (markSelect == position) {
                        markSelect = -1;
                    } else {
                        markSelect = position;
                    }
                } else {
                    markSelect = position;
                }
                // Redraws the toolbar so fillData moves the highlight, then lets showSelectMark
                // show the panel or perform the insertion.
                markListAdapter.notifyDataSetChanged();
                showSelectMark();
            }
        });
        noteId = getIntent().getStringExtra(noteIdExtra);
        // Editing path: the translation, the body and the attached references all come from the
        // stored note.
        if (!TextUtils.isEmpty(noteId)) {
            bibleNoteDto = highLightDao.getNote(noteId);
            noteBibleId = bibleNoteDto.getBibleId();
            noteContent.setText(bibleNoteDto.getContent());
            noteVerseAdapter.addAll(bibleNoteDto.getBible());
        } else {
            // New-note path: references and book lookups use the translation currently being read.
            noteBibleId = PersonPre.getReadingBibleId();
            bibleNoteDto = new BibleNoteDto();
            bibleNoteDto.setBibleId(PersonPre.getReadingBibleId());
        }
        // If the note's translation database cannot be opened, the screen shows a tip and returns
        // here. The option grid's click handler, table grids, intent verses and TextWatcher set up
        // below are then left unset.
        if (!bibleReadDao.initDbNo(noteBibleId)) {
            showTipsText(getString(R.string.your_edit_note_bible_has_lost));
            markTypeAdapter = new MarkTypeAdapter();
            markDownGrid.setAdapter(markTypeAdapter);
            return;
        }
        getReadItemData();
        markTypeAdapter = new MarkTypeAdapter();
        markDownGrid.setAdapter(markTypeAdapter);
        // The grid position indexes the option array for the current markSelect. For example,
        // position 2 in the heading panel inserts getMarkTitleAdd()[2] on its own line. markSelect
        // 4 uses the table grids instead, so it has no case here.
        markDownGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (markSelect) {
                    case 0: // 标题
                        addSelectText(NumSetUtils.getMarkTitleAdd()[position], 0);
                        break;
                    case 1: // 有序列表
                        addSelectText(NumSetUtils.getMarkSort()[position], 0);
                        break;
                    case 2: // 无序列表
                        addSelectText(NumSetUtils.getMarkUnSort()[position], 0);
                        break;
                    case 3:
                        addSelectText(NumSetUtils.getPrepare()[position], 0);
                        break;
                    case 5: // 链接
                        // Position 0 opens the chapter picker for the note's translation. Its
                        // result arrives in onActivityResult with isMarkChoose set.
                        if (position == 0) { // 经文链接
                            BibleNoteDto bibleNoteDto = new BibleNoteDto();
                            isMarkChoose = true;
                            bibleNoteDto.setBibleId(noteBibleId);
                            HomeCatalogClassicActivity.start(EditTextActivity.this, noteBibleId, bibleNoteDto);
                        } else if (position == 1) { // 链接
                            // Both fields must be filled; otherwise the callback returns and the
                            // dialog stays open. The first value becomes the link text and the
                            // second the target.
                            DialogHelper.showMarkdownDialog(EditTextActivity.this, true, new EditDoubleWordListener() {
                                @Override
                                public void editInput(String word1, String word2) {
                                    if (TextUtils.isEmpty(word1)) {
                                        return;
                                    }
                                    if (TextUtils.isEmpty(word2)) {
                                        return;
                                    }
                                    addLinkSelectText(true, 1, word1, word2);
                                    DialogHelper.dismiss();
                                }
                            });
                        } else { // 图片
                            // Same dialog with false, which produces image syntax
                            // "![word1](word2)".
                            DialogHelper.showMarkdownDialog(EditTextActivity.this, false, new EditDoubleWordListener() {
                                @Override
                                public void editInput(String word1, String word2) {
                                    if (TextUtils.isEmpty(word1)) {
                                        return;
                                    }
                                    if (TextUtils.isEmpty(word2)) {
                                        return;
                                    }
                                    addLinkSelectText(false, 1, word1, word2);
                                    DialogHelper.dismiss();
                                }
                            });
                        }
                        break;
                }
            }
        });
        // The panel is hidden whenever the body loses focus. It is restored on regaining focus
        // only if markShow is on.
        noteContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    markdownUnder.setVisibility(View.GONE);
                } else {
                    if (markShow) {
                        markdownUnder.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Creates a second toolbar adapter and listener, replacing the ones set at the top of this
        // method; this adapter is the one that stays attached.
        markdownList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        markListAdapter = new MarkListAdapter(markdownList);
        markdownList.setAdapter(markListAdapter);
        markListAdapter.setData(NumSetUtils.markdownIcons());
        markListAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 6) {
                    if (markSelect == position) {
                        markSelect = -1;
                    } else {
                        markSelect = position;
                    }
                } else {
                    markSelect = position;
                }
                markListAdapter.notifyDataSetChanged();
                showSelectMark();
            }
        });
        // One adapter backs both table grids, each showing cells 1 to 10. The tapped cell number
        // becomes the column count of the inserted row.
        tableGridAdapter = new TableGridAdapter();
        tableGrid.setAdapter(tableGridAdapter);
        tableLineGrid.setAdapter(tableGridAdapter);
        tableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping cell 3 inserts "|  |  |  |" followed by a newline.
                addSelectText(initTableText(position + 1), 0);
            }
        });
        tableLineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addSelectText(initTableLineText(position + 1), 0);
            }
        });

        // The -1 default marks that no verse selection was passed.
        bookId = getIntent().getIntExtra(bookIdExtra, -1);
        chapterId = getIntent().getIntExtra(chapterExtra, -1);
        if (getIntent().getIntegerArrayListExtra(verseExtra) != null) {
            // A copy is kept because saveNote may clear and refill versesId.
            versesId = new ArrayList<>(getIntent().getIntegerArrayListExtra(verseExtra));
        }
        // The sorted verses are split into runs of consecutive numbers, and each run becomes one
        // NoteBibleDto. Example: [5, 3, 4, 8] sorts to [3, 4, 5, 8]. Verses 4 and 5 each differ by
        // 1 from the one before and join "3", while 8 differs by 3 and starts a new group, giving
        // "3,4,5" and "8". A repeated number differs by 0 and joins the current group.
        if (bookId != -1) {
            // 将连续的节号合并为一组
            List<String> seriaVerse = new ArrayList<>();
            // Sorting changes the versesId field itself, so saveNote later stores these verses in
            // ascending order.
            Collections.sort(versesId);
            // last starts at 0 but is not compared for the first verse, which always opens a
            // group.
            int last = 0;
            for (int verse : versesId) {
                if (seriaVerse.isEmpty()) {
                    seriaVerse.add(String.valueOf(verse));
                } else {
                    if ((verse - last) > 1) {
                        seriaVerse.add(String.valueOf(verse));
                    } else {
                        String value = seriaVerse.get(seriaVerse.size() - 1) + "," + verse;
                        seriaVerse.set(seriaVerse.size() - 1, value);
                    }
                }
                last = verse;
            }
            List<NoteBibleDto> myBibles = new ArrayList<>();
            for (String group : seriaVerse) {
                NoteBibleDto noteBibleDto = new NoteBibleDto();
                noteBibleDto.setBid(bookId);
                // Each group gets the short book name from the note's translation.
                noteBibleDto.setbName(bibleReadDao.getBookNameMin(noteBibleId, String.valueOf(bookId)));
                noteBibleDto.setCid(chapterId);
                String[] verse = group.split(",");
                List<Integer> versesId = new ArrayList<>();
                for (String verseNumber : verse) {
                    versesId.add(Integer.valueOf(verseNumber));
                }
                // The local versesId here is the group's own list and shadows the field.
                noteBibleDto.setVids(versesId);
                myBibles.add(noteBibleDto);
            }
            // These are appended after any references loaded from an existing note.
            noteVerseAdapter.addAll(myBibles);
        }
        // Every change counts as an edit. The save/preview button is shown only while the body is
        // non-empty.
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
                if (TextUtils.isEmpty(s)) {
                    if (saveNote.getVisibility() == View.VISIBLE) {
                        saveNote.setVisibility(View.GONE);
                    }
                } else {
                    if (saveNote.getVisibility() == View.GONE) {
                        saveNote.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Grid of ten fixed cells labelled 1–10, shared by the row grid and the separator grid.
     * getCount ignores the data list.
     */
    private class TableGridAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;

        TableGridAdapter() {
            this.mContext = EditTextActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_table_grid, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Background and text color are set again on every bind, so recycled cells follow the
            // current dark or light setting.
            viewHolder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_2_gray_stoke_dark : R.drawable.rect_radius_2_gray_stoke_light);
            viewHolder.tableText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.tableText.setText(String.valueOf(position + 1));
            return convertView;
        }

        @Override
        public int getCount() {
            // Fixed at 10, so an inserted table row can have 1 to 10 columns.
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
     * Replaces the current selection with selectValue placed at the start of a line, then moves
     * the cursor back by line characters from the end of the insert. Example: body "abc" with the
     * cursor at 3 and value "> " gives head "abc\n> ", body "abc\n> " and cursor 6.
     */
    private void addSelectText(String selectValue, int line) {
        String text = noteContent.getText().toString();
        // head is the text before the selection start and last is the text after the selection
        // end, so any selected text is discarded rather than wrapped.
        String head = text.substring(0, noteContent.getSelectionStart());
        String last = text.substring(noteContent.getSelectionEnd());
        if (!head.endsWith("\n")) {
            head += "\n";
        }
        head += selectValue;
        // setText fires the TextWatcher, so every insertion also marks the note as changed and
        // updates the save button.
        noteContent.setText(String.format("%s%s", head, last));
        // The bound check keeps setSelection within the length of the new text.
        if (head.length() - line <= noteContent.getText().length()) {
            noteContent.setSelection(head.length() - line);
        }
    }

    /**
     * Like addSelectText, but builds "[word1](word2)" for a link or "![word1](word2)" for an
     * image, leaving the cursor right after the closing parenthesis.
     */
    private void addLinkSelectText(boolean isUrl, int line, String word1, String word2) {
        String text = noteContent.getText().toString();
        String head = text.substring(0, noteContent.getSelectionStart());
        String last = text.substring(noteContent.getSelectionEnd());
        if (!head.endsWith("\n")) {
            head += "\n";
        }
        head += isUrl ? "[" : "![";
        head += word1 + "](" + word2 + ")";
        noteContent.setText(String.format("%s%s", head, last));
        if (head.length() <= noteContent.getText().length()) {
            noteContent.setSelection(head.length());
        }
    }

    private void addSelectInText(String selectValue, int line) {
        String text = noteContent.getText().toString();
        String head = text.substring(0, noteContent.getSelectionStart());
        String last = text.substring(noteContent.getSelectionEnd());
        head = head + selectValue;
        noteContent.setText(String.format("%s%s", head, last));
        if (head.length() - line <= noteContent.getText().length()) {
            noteContent.setSelection(head.length() - line);
        }
    }

    /**
     * Builds one table row of empty cells. Length 2 gives "|  |  |" followed by a newline.
     */
    private String initTableText(int length) {
        String row = "|";
        for (int i = 0; i < length; i++) {
            row += "  |";
        }
        row += "\n";
        return row;
    }

    /**
     * Builds the header separator row. Length 2 gives "|-- |-- |" followed by a newline.
     */
    private String initTableLineText(int length) {
        String row = "|";
        for (int i = 0; i < length; i++) {
            row += "-- |";
        }
        row += "\n";
        return row;
    }

    /**
     * Toolbar icon list. Each item is a drawable resource id shown in item_markdown_list.
     */
    private class MarkListAdapter extends BGARecyclerViewAdapter<Integer> {

        public MarkListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_markdown_list);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Integer item) {
            ImageView itemIcon = helper.getImageView(R.id.item_icon);
            FrameLayout itemCon = (FrameLayout) helper.getView(R.id.item_back);
            itemIcon.setImageResource(item);
            // Only panel icons (0–5) are highlighted, and only the one equal to markSelect. With
            // markSelect at -1 or at an instant action (6 and up), every icon shows the normal
            // background.
            if (markSelect < 6) {
                if (markSelect == position) {
                    itemCon.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.back_gray_light);
                } else {
                    itemCon.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.note_press_light);
                }
            } else {
                itemCon.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.note_press_light);
            }
            // Routes taps on item_back to the item child click listener set in initWidget.
            helper.setItemChildClickListener(R.id.item_back);
        }
    }

    /**
     * Labels for the option grid. showSelectMark replaces the list each time a panel icon is
     * chosen.
     */
    private class MarkTypeAdapter extends BaseListAdapter<String> {
        private LayoutInflater inflater;

        MarkTypeAdapter() {
            this.mContext = EditTextActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_markdown_type, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Size, color and drawables are reset before the per-category styling, so a recycled
            // cell does not keep the look of another category.
            viewHolder.typeText.setText(mDataList.get(position));
            viewHolder.typeText.setTextSize(14);
            viewHolder.typeText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.typeText.setCompoundDrawables(null, null, null, null);
            // Headings preview each level at its own text size. Bullet options and markSelect 3
            // options show an icon to the left of the label, chosen by the same position the click
            // handler uses for its arrays.
            switch (markSelect) {
                case 0: // 标题
                    viewHolder.typeText.setTextSize(NumSetUtils.getMarkTitleSize()[position]);
                    break;
                case 2: // 无序列表
                    viewHolder.typeText.setCompoundDrawables(UIUtils.getInitDrawable(mContext, NumSetUtils.getUnSortRes()[position]), null, null, null);
                    viewHolder.typeText.setCompoundDrawablePadding(3);
                    break;
                case 3:
                    viewHolder.typeText.setCompoundDrawables(UIUtils.getInitDrawable(mContext, NumSetUtils.getPrepareRes()[position]), null, null, null);
                    viewHolder.typeText.setCompoundDrawablePadding(3);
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
     * Applies markSelect: 0–3 and 5 show the option grid with that category's labels, 4 shows the
     * table panel, and 6–13 hide both panels and insert their snippet straight away.
     */
    private void showSelectMark() {
        switch (markSelect) {
            case 0: // 标题
                markDownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markDownGrid.setNumColumns(3);
                // Each category sets the labels MarkTypeAdapter shows. The grid click handler
                // indexes a parallel NumSetUtils array by the same position, so each pair must
                // match in order and length.
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_title_type)));
                break;
            case 1: // 有序列表
                markDownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markDownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_sort_type)));
                break;
            case 2: // 无序列表
                markDownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markDownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_un_sort_type)));
                break;
            case 3:
                markDownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                // The markSelect 3 options use two columns; the other categories use three.
                markDownGrid.setNumColumns(2);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_quote_type)));
                break;
            case 5: // 链接
                markDownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markDownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_url_type)));
                break;
            case 4: // 表格
                // Tables use the separate row and separator grids rather than the option grid.
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.VISIBLE);
                break;
            case 6: // 引用
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // Cases 6–13 insert on every tap, because the toolbar listener re-selects instant
                // icons instead of toggling them.
                addSelectText("> ", 0);
                break;
            case 7: // 换行
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                addSelectInText("<br>", 0);
                break;
            case 8: // 分段
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                addSelectText("---\n", 0);
                break;
            case 9: // 加粗
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // The cursor moves back 2 characters, landing between the two pairs of asterisks.
                addSelectInText("****", 2);
                break;
            case 10: // 斜体
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // The cursor moves back 1 character, between the two asterisks.
                addSelectInText("**", 1);
                break;
            case 11: // 删除线
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // The cursor moves back 2 characters, between the two pairs of tildes.
                addSelectInText("~~~~", 2);
                break;
            case 12: // 下划线
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // The cursor moves back 4 characters, so it sits just before "</u>".
                addSelectInText("<u></u>", 4);
                break;
            case 13: // 文字代码
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // The cursor moves back 4 characters, over the closing "```" and the newline
                // before it, which puts it on the empty line between the fences.
                addSelectText("```\n" + "\n" + "```", 4);
                break;
            // Reached with -1 after a panel icon is tapped a second time.
            default:
                markDownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Draft text restored in initWidget from dataM.
     */
    String lastStr;

    /**
     * Sorts vids in place, then reads the verse rows for that book and chapter from the note's
     * translation.
     */
    private List<VersesDto> initVerse(int bid, int cid, List<Integer> vids) {
        Collections.sort(vids);
        return bibleReadDao.getNoteVerseData(noteBibleId, String.valueOf(bid), String.valueOf(cid), vids);
    }

    /**
     * Back always hands the body to the caller through dataM under "saveNote" with RESULT_OK, even
     * when it is empty. The on-screen back button does this only for non-empty text.
     */
    @Override
    public void onBackPressed() {
        dataM.putData("saveNote", noteContent.getText().toString());
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Event(value = {R.id.use_help, R.id.activity_back, R.id.markdown_use, R.id.save_note})
    private void onClick(View v) {
        int viewId = v.getId();
        // Opens the Markdown help page for the current system language in the in-app web view.
        if (viewId == R.id.use_help) { // 使用帮助
            PublicWebActivity.start(this, AppConstants.appBaseHost + "/biblehelp/markdown/" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage().intValue()) + ".html", true, false);
        } else if (viewId == R.id.activity_back) {
            // Empty text leaves the result unset, so the caller receives no body from this exit.
            String text = noteContent.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                dataM.putData("saveNote", text);
                setResult(RESULT_OK);
            }
            finish();
        } else if (viewId == R.id.markdown_use) {
            // Toggles the panel and the button color. The active color is bible_color_dark in dark
            // mode, or otherwise the bible_color_ resource for the chosen style color.
            if (markShow) {
                markShow = false;
                markDownUse.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                markdownUnder.setVisibility(View.GONE);
            } else {
                markDownUse.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(EditTextActivity.this, "bible_color_" + PersonPre.getStyleColor())));
                markShow = true;
                markdownUnder.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.save_note) { // 预览笔记
            // The save_note button opens a read-only preview with the body in the Message extra;
            // nothing is stored at this point.
            String content = noteContent.getText().toString();
            Intent intent = new Intent(mContext, EditTextPreviewActivity.class);
            intent.putExtra("Message", content);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1034 carries a JSON array of NoteBibleDto under BIBLE_VIPNOTE_VERSE. A parse
        // failure is logged and leaves the list empty, which ends the handling.
        if (requestCode == 1034) {
            if (data != null) {
                String versString = data.getStringExtra("BIBLE_VIPNOTE_VERSE");
                List<NoteBibleDto> myBibleDtos = new ArrayList<>();
                try {
                    myBibleDtos.addAll(Arrays.asList(gson.fromJson(versString, NoteBibleDto[].class)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (myBibleDtos.isEmpty()) {
                    return;
                }
                // Link mode: book and chapter come from the first entry, and verse ids from all
                // entries are merged through a HashSet before TextChangeUtils builds the link
                // text. The set removes duplicates but does not keep order.
                if (isMarkChoose) { // 表示是链接插入
                    int bookId = myBibleDtos.get(0).getBid();
                    int chapterId = myBibleDtos.get(0).getCid();
                    Set<Integer> vids = new HashSet<>();
                    for (int i = 0; i < myBibleDtos.size(); i++) {
                        vids.addAll(myBibleDtos.get(i).getVids());
                    }
                    ArrayList<Integer> verseIds = new ArrayList<>(vids);
                    String textLink = TextChangeUtils.changeToBibleLink(bibleReadDao.getBookNameMin(noteBibleId, String.valueOf(bookId)), bookId, chapterId, verseIds);
                    addSelectText(textLink, 0);
                } else {
                    // Attach mode: any attached reference with the same book and chapter as an
                    // incoming entry is removed, then all incoming entries are appended, so
                    // picking a chapter again replaces its verses. The loop walks a copy so that
                    // removing from the adapter does not disturb the iteration.
                    if (!noteVerseAdapter.isEmpty()) {
                        List<NoteBibleDto> myBible = new ArrayList<>(noteVerseAdapter.getmDataList());
                        for (NoteBibleDto bible : myBible) {
                            for (int i = 0; i < myBibleDtos.size(); i++) {
                                if (bible.getBid() == myBibleDtos.get(i).getBid()) {
                                    if (bible.getCid() == myBibleDtos.get(i).getCid()) {
                                        noteVerseAdapter.remove(bible);
                                    }
                                }
                            }
                        }
                    }
                    noteVerseAdapter.addAll(myBibleDtos);
                }
                // Same visibility rule as the TextWatcher, needed here because attaching verses
                // does not change the text.
                if (!TextUtils.isEmpty(noteContent.getText())) { // 有内容才出现保存
                    if (saveNote.getVisibility() == View.GONE) {
                        saveNote.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (saveNote.getVisibility() == View.VISIBLE) {
                        saveNote.setVisibility(View.GONE);
                    }
                }
                hasChange = true;
            }
        }
    }

    /**
     * 查找笔记所用译本的信息（用于判断是否为加密经文）
     */
    private void getReadItemData() {
        // Reset first, so a failed or unmatched lookup leaves null. If several entries match, the
        // last one wins.
        bibleItemDto = null;
        try {
            BibleTranslateDataTools dataTools = new BibleTranslateDataTools();
            List<BibleV2ItemDto> bibleTransList = dataTools.getTransList();
            for (BibleV2ItemDto itemDto : bibleTransList) {
                if (itemDto.getId().equals(bibleNoteDto.getBibleId())) {
                    bibleItemDto = itemDto;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypted translations (getNcrypted() == 1) are decoded with AESCBC128Util first. Both paths
     * then pass through TextChangeUtils.changeGodText.
     */
    private String getAESText(String text) {
        if (bibleItemDto != null && bibleItemDto.getNcrypted() == 1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Log tag for the body dump at the start of saveNote.
     */
    private static final String TAG = "com.biblevip.tag";

    /**
     * Takes one of four paths, depending on sign-in state and whether noteId is set. A signed-in
     * update writes locally, then sends the note to the server. Signed-in and guest creation both
     * build a new note and post a note_change event. A guest update only writes locally. Updates
     * return 2017 with the existing id; guest creation returns 2018 with the new id.
     */
    private void saveNote() {
        Log.e(TAG, "saveNote: " + noteContent.getText().toString());
        long saveTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            if (!TextUtils.isEmpty(noteId)) {
                // 更新本地并同步到服务器
                bibleNoteDto.setLastTime(saveTime);
                bibleNoteDto.setBible(noteVerseAdapter.getmDataList());
                bibleNoteDto.setContent(noteContent.getText().toString());
                highLightDao.updateNote(noteId, bibleNoteDto);
                // The local copy is already updated, so success, failure and error all set result
                // 2017 with appNoteId and close the screen. Attached verses are sent as a JSON
                // array, or as an empty string when there are none.
                UserHttpHelper.getInstace(this).resetBibleNote(PersonPre.getUserID(), PersonPre.getUserToken(),
                        noteId, saveTime, bibleNoteDto.getTitle(), bibleNoteDto.getContent(),
                        noteVerseAdapter.isEmpty() ? "" : gson.toJson(noteVerseAdapter.getmDataList()),
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object tag, CommonResponse response) {
                                Intent intent = new Intent();
                                intent.putExtra("appNoteId", noteId);
                                EditTextActivity.this.setResult(2017, intent);
                                EditTextActivity.this.finish();
                            }

                            @Override
                            public void onResultFail(Object tag, CommonResponse response) {
                                Intent intent = new Intent();
                                intent.putExtra("appNoteId", noteId);
                                EditTextActivity.this.setResult(2017, intent);
                                EditTextActivity.this.finish();
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                Intent intent = new Intent();
                                intent.putExtra("appNoteId", noteId);
                                EditTextActivity.this.setResult(2017, intent);
                                EditTextActivity.this.finish();
                            }
                        });
            } else {
                // 创建并保存到本地
                String id = DownloadUtils.getPersonId();
                BibleNoteDto note = new BibleNoteDto();
                note.setId(id);
                note.setLastTime(saveTime);
                note.setContent(noteContent.getText().toString());
                note.setBibleId(noteBibleId);
                note.setBibleName(bibleReadDao.getBibleName(noteBibleId));
                // With no book from the intent, book, chapter and verses are taken from the first
                // attached reference. Example: a first entry with bid 43, cid 3 and vids [16, 17]
                // gives bookId 43, chapterId 3 and versesId [16, 17]. With no attached references,
                // bookId stays -1.
                if (bookId == -1) {
                    if (!noteVerseAdapter.isEmpty()) {
                        NoteBibleDto noteBibleDto = noteVerseAdapter.getValue(0);
                        bookId = noteBibleDto.getBid();
                        chapterId = noteBibleDto.getCid();
                        if (noteBibleDto.getVids() != null && !noteBibleDto.getVids().isEmpty()) {
                            if (versesId == null) {
                                versesId = new ArrayList<>();
                            }
                            versesId.clear();
                            versesId.addAll(noteBibleDto.getVids());
                        }
                    }
                }
                note.setBookId(bookId);
                note.setChapterId(chapterId);
                // The name is looked up after the fallback above, so a book id taken from the
                // first reference is used.
                note.setBookName(bibleReadDao.getBookName(noteBibleId, String.valueOf(bookId)));
                if (versesId != null && !versesId.isEmpty()) {
                    note.setVerses(versesId);
                }
                if (!noteVerseAdapter.isEmpty()) {
                    note.setBible(noteVerseAdapter.getmDataList());
                }
                highLightDao.addNote(note);
                EventBus.getDefault().post(new MessageEvent("note_change"));
            }
        } else {
            if (!TextUtils.isEmpty(noteId)) {
                // 更新本地笔记
                bibleNoteDto.setLastTime(System.currentTimeMillis());
                bibleNoteDto.setContent(noteContent.getText().toString());
                bibleNoteDto.setBible(noteVerseAdapter.getmDataList());
                highLightDao.updateNote(noteId, bibleNoteDto);
                Intent intent = new Intent();
                intent.putExtra("appNoteId", noteId);
                setResult(2017, intent);
                finish();
            } else {
                // 创建并保存到本地
                BibleNoteDto note = new BibleNoteDto();
                // Guest notes get their id from NumSetUtils.id, while signed-in notes use
                // DownloadUtils.getPersonId.
                note.setId(NumSetUtils.id(""));
                note.setBibleId(noteBibleId);
                note.setBible(noteVerseAdapter.getmDataList());
                note.setBibleName(bibleReadDao.getBibleName(noteBibleId));
                if (bookId == -1) {
                    if (!noteVerseAdapter.isEmpty()) {
                        NoteBibleDto noteBibleDto = noteVerseAdapter.getValue(0);
                        bookId = noteBibleDto.getBid();
                        chapterId = noteBibleDto.getCid();
                        if (noteBibleDto.getVids() != null && !noteBibleDto.getVids().isEmpty()) {
                            if (versesId == null) {
                                versesId = new ArrayList<>();
                            }
                            versesId.clear();
                            versesId.addAll(noteBibleDto.getVids());
                        }
                    }
                }
                // The same first-reference fallback as the signed-in path runs just above, so
                // bookId may no longer be -1 here.
                note.setBookName(bibleReadDao.getBookName(noteBibleId, String.valueOf(bookId)));
                note.setBookId(bookId);
                note.setChapterId(chapterId);
                if (versesId != null && !versesId.isEmpty()) {
                    note.setVerses(versesId);
                }
                note.setLastTime(System.currentTimeMillis());
                note.setContent(noteContent.getText().toString());
                highLightDao.addNote(note);
                EventBus.getDefault().post(new MessageEvent("note_change"));
                Intent intent = new Intent();
                // noteId is empty on this path, so the 2018 result carrying the new id is the one
                // returned.
                if (TextUtils.isEmpty(noteId)) {
                    intent.putExtra("appNoteId", note.getId());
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
     * Lists attached verse references as "bookName chapter:verses", with a delete icon on each
     * row.
     */
    private class NoteVerseAdapter extends BaseListAdapter<NoteBibleDto> {
        private LayoutInflater inflater = LayoutInflater.from(EditTextActivity.this);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoteVerseAdapter.ViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_note_verse, parent, false);
                viewHolder = new NoteVerseAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NoteVerseAdapter.ViewHolder) convertView.getTag();
            }
            // Example: bName "John", cid 3 and vids [18, 16] render as "John 3:16-18".
            viewHolder.noteVerse.setText(String.format("%s %s:%s", mDataList.get(position).getbName(), getCName(mDataList.get(position).getCid()), getVerse(mDataList.get(position).getVids())));
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation first. On confirm, the change flag and save
                    // button are updated and the row is removed using the position captured when
                    // the row was bound.
                    DialogHelper.showEasyDialog(EditTextActivity.this, EditTextActivity.this.getString(R.string.are_you_sure_delete_this_verse),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    hasChange = true;
                                    if (!TextUtils.isEmpty(noteContent.getText())) { // 有内容才出现保存
                                        if (saveNote.getVisibility() == View.GONE) {
                                            saveNote.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (saveNote.getVisibility() == View.VISIBLE) {
                                            saveNote.setVisibility(View.GONE);
                                        }
                                    }
                                    NoteVerseAdapter.this.remove(position);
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

            public ViewHolder(View view) {
                x.view().inject(this, view);
                // Applies the current skin to the row's views after injection.
                SkinManager.getInstance().injectSkin(view);
            }
        }
    }

    /**
     * Rows showing the verse number, two tabs and the verse text decoded through getAESText.
     */
    private class DialogVerseAdapter extends BaseListAdapter<VersesDto> {
        private LayoutInflater inflater = LayoutInflater.from(EditTextActivity.this);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DialogVerseAdapter.ViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
                viewHolder = new DialogVerseAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DialogVerseAdapter.ViewHolder) convertView.getTag();
            }
            viewHolder.verseText.setText(String.format("%s\t\t%s", String.valueOf(mDataList.get(position).getId()), getAESText(mDataList.get(position).getContent())));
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
     * Chapter 0 is shown as the introduction label; any other chapter is shown as its number.
     */
    private String getCName(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        } else {
            return String.valueOf(chapterId);
        }
    }

    /**
     * Sorts vids in place and shows only the first and last numbers, so [2, 5, 9] displays "2-9".
     * A single verse shows just its number.
     */
    private String getVerse(List<Integer> vids) {
        if (vids.size() > 1) {
            Collections.sort(vids);
            return String.valueOf(vids.get(0)) + "-" + String.valueOf(vids.get(vids.size() - 1));
        } else {
            return String.valueOf(vids.get(0));
        }
    }

}
