/*
 * Shows the user's saved Bible notes in a list, either all notes or only those for one book and
 * chapter passed in by the launcher, and lets the user open, delete, add, search, sync and clear
 * them. Notes are read from the local HighLightDao, sorted and handed to NoteAdapter by initData,
 * which is run again after every sync or returning editor screen. Deletions and clears change the
 * local store first or after the server confirms, and then post a "note_change" EventBus message
 * so other screens can refresh. When a user ID is stored, deletes and clears are also sent to the
 * server through UserHttpHelper, and syncing pulls notes page by page into the local store.
 */
package com.calmenia.biblevip.mine.note;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.BottomCommonPopupWindows;
import com.calmenia.biblevip.view.BottomListDialog;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.BibleNoteResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_note)
public class MyNoteActivity extends BaseBibleActivity
{


    @ViewInject(R.id.no_note_show)
    LinearLayout noNoteShow;
    @ViewInject(R.id.note_list)
    ListView noteList;


    private NoteAdapter noteAdapter;
    private boolean haveChange = false;
    private BottomCommonPopupWindows popupWindows;
    private HighLightDao highLightDao;
    private Gson gson;
    @ViewInject(R.id.search_note)
    View searchNote;
    @ViewInject(R.id.more_function)
    View moreFunction;

    /**
     * Intent extra keys shared by start and initWidget, so the two must keep using the same
     * constants.
     */
    private static String goalBookExtra = "extraGoalBook";
    private static String goalChapterExtra = "extraGoalChapter";
    private static String bookNameExtra = "extraGoalBookName";
    /**
     * -1 when the activity was opened without a target book, which switches the screen to the
     * all-notes mode; goalChapter follows the same rule.
     */
    private int goalBook;
    private int goalChapter;
    private String goalBookName;
    private Typeface typeface;


    /**
     * Opens this screen filtered to one book and chapter with request code 1025, so the caller's
     * onActivityResult sees that code.
     */
    public static void start(Activity context, int bookId, int chapterId, String bookName)

    {
        Intent intent = new Intent(context, MyNoteActivity.class);
        intent.putExtra(goalBookExtra, bookId);
        intent.putExtra(goalChapterExtra, chapterId);
        intent.putExtra(bookNameExtra, bookName);
        context.startActivityForResult(intent,1025);
    }

    @Override
    public void initWidget(Bundle savedInstanceState)
    {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        highLightDao = new HighLightDao();
        // A missing extra yields -1 for book and chapter, and the search button is hidden only
        // when a target book is given.
        goalBook = getIntent().getIntExtra(goalBookExtra,-1);
        goalChapter = getIntent().getIntExtra(goalChapterExtra,-1);
        goalBookName = getIntent().getStringExtra(bookNameExtra);
        if(goalBook !=-1)
        {
            searchNote.setVisibility(View.GONE);
        }
        // Loaded once here and applied to every row's time text in NoteAdapter.getView.
        typeface = ResourcesCompat.getFont(this, R.font.simsun_number);
        noteAdapter = new NoteAdapter();
        noteList.setAdapter(noteAdapter);
        // Collects translation IDs from the download list; if reading it throws, loadArray is
        // replaced by an empty list so later contains calls still have a list to check.
        try {
            List<BibleV2ItemDto> dtos = new BibleTranslateDataTools().getDownList();
            for (BibleV2ItemDto dto:dtos)
            {
                loadArray.add(dto.getId());
            }
        } catch (Exception e) {
            loadArray = new ArrayList<>();
            e.printStackTrace();
        }
        noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Notes whose bible ID is in loadArray show a tip and are not opened; the
                // double-click guard then drops taps less than a second apart.
                if(loadArray.contains(noteAdapter.getValue(position).getBibleId()))
                {
                    showTipsId(R.string.bible_do_not_download);
                    return;
                }
                if(Tools.isButtonDubleClick1000())
                {
                    return;
                }
                NotePreviewActivity.start(MyNoteActivity.this,noteAdapter.getValue(position).getId());
            }
        });
        // Returning true consumes the long press so the normal item click does not also fire; the
        // note is deleted only when the dialog's confirm button is pressed.
        noteList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DialogHelper.showEasyDialog(MyNoteActivity.this, getString(R.string.comfirm_delete_this_note), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteNote(position);
                    }
                });
                return true;
            }
        });
        initData();
        initPop();
    }

    /**
     * Removes the note locally and from the list straight away, and only then asks the server to
     * delete it when a user is logged in; the server result is ignored, so a failed remote delete
     * leaves the local delete in place.
     */
    private void deleteNote(int position)
    {
        // The ID is read before remove(position), because after removal the position points at a
        // different note or past the end.
        String newId = noteAdapter.getValue(position).getId();
        highLightDao.deleteNote(newId);
        noteAdapter.remove(position);
        EventBus.getDefault().post(new MessageEvent("note_change"));
        if(!TextUtils.isEmpty(PersonPre.getUserID()))
        {
            UserHttpHelper.getInstace(this).deleteBibleNote(PersonPre.getUserID(), PersonPre.getUserToken(), newId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                @Override
                public void onResultSuccess(Object start, CommonResponse response) {

                }
                @Override
                public void onResultFail(Object start, CommonResponse response)
                {

                }
                @Override
                public void onStarted() {
                    // Turns off the loading indicator for this background request before the base
                    // class starts it.
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {

                }
            });
        }
        // Keeps the empty-state view in step with the list after the row is gone.
        if(noteAdapter.isEmpty())
        {
            noNoteShow.setVisibility(View.VISIBLE);
        }
        else {
            noNoteShow.setVisibility(View.GONE);
        }
    }


    private void initData()
    {
        // Uses the reading Bible, the goal book and chapter (both -1 in all-notes mode) and the
        // current user ID to pick notes, then sorts by BibleNoteDto's own ordering before showing
        // them.
        List<BibleNoteDto> noteDtos = new ArrayList<>(highLightDao.getChapterNotes(PersonPre.getReadingBibleId(),goalBook,goalChapter,PersonPre.getUserID()));
        Collections.sort(noteDtos);
        noteAdapter.setList(noteDtos);
        if(noteAdapter.isEmpty())
        {
            noNoteShow.setVisibility(View.VISIBLE);
        }
        else {
            noNoteShow.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a bottom popup whose single "clear all" entry only dismisses the popup when tapped.
     */
    private void initPop()
    {
        List<String> ctypes = new ArrayList<>();
        ctypes.add(getString(R.string.clear_all));
        popupWindows = new BottomCommonPopupWindows(this,ctypes);
        popupWindows.setItemClickListener(new BottomCommonPopupWindows.BottomItemClickListener() {
            @Override
            public void itemClick(int position)
            {
                popupWindows.dismiss();
            }
        });
    }



    /**
     * The system back key always reports result 2001, while the toolbar back button in onClick
     * reports it only when haveChange is true.
     */
    @Override
    public void onBackPressed()
    {
        setResult(2001);
        super.onBackPressed();
    }
    @Event({R.id.activity_back,R.id.add_note,R.id.search_note,R.id.more_function})
    private void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.activity_back:
                if(haveChange)
                {
                    setResult(2001);
                }
                finish();
                break;
            // With a target book, the note editor opens for that book and chapter with a one-item
            // list holding 1; without one, the editor opens for result code 1016, handled in
            // onActivityResult.
            case R.id.add_note:
                if(goalBook!=-1)
                {
                    ArrayList<Integer> chaps = new ArrayList<>();
                    chaps.add(1);
                    MyBibleNoteActivity.start(this,goalBook,goalChapter, goalBookName, chaps);
                }
                else {
                    startActivityResult(MyBibleNoteActivity.class,1016);
                }

                break;
            case R.id.search_note:
                startActivityResult(NoteSearchActivity.class,1016);
                break;
            // Chooses the sheet: no user ID gives clear only, a logged-in user with a target book
            // gets sync only, and a logged-in user in all-notes mode gets both.
            case R.id.more_function:
                if(TextUtils.isEmpty(PersonPre.getUserID()))
                {
                    showClearSheet();
                }
                else if(goalBook !=-1)
                {
                    showSyncSheet();
                }
                else {
                    showSyncAndClearSheet();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Action sheet for logged-out users: its only item starts clearData.
     */
    private void showClearSheet()
    {

        String item2 = this.getString(R.string.clear_all);
        List<String> labels = new ArrayList<>();
        labels.add(item2);
        BottomListDialog listDialog = new BottomListDialog(this,labels);
        listDialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int which)
            {
                clearData();
            }
        });
        listDialog.show();
    }

    /**
     * Action sheet for a logged-in user viewing one chapter: its only item starts a full sync from
     * offset 0 and shows the loading dialog.
     */
    private void showSyncSheet()
    {
        String item1 = this.getString(R.string.synchronization_data);
        List<String> labels = new ArrayList<>();
        labels.add(item1);
        BottomListDialog listDialog = new BottomListDialog(this,labels);
        listDialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int which)
            {
                pageFlag = 0;
                getAllNote(0);
                showProgress(getString(R.string.loading));
            }
        });
        listDialog.show();
    }
    /**
     * Position 0 is sync and position 1 is clear, matching the order the labels were added.
     */
    private void showSyncAndClearSheet()
    {
        String item1 = this.getString(R.string.synchronization_data);
        String item2 = this.getString(R.string.clear_all);
        List<String> labels = new ArrayList<>();
        labels.add(item1);
        labels.add(item2);
        BottomListDialog listDialog = new BottomListDialog(this,labels);
        listDialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int which)
            {
                if(which==0)
                {
                    pageFlag = 0;
                    getAllNote(0);
                    showProgress(getString(R.string.loading));
                }
                else {
                    clearData();
                }
            }
        });
        listDialog.show();
    }

    /**
     * A logged-in user must confirm twice, and local notes are wiped only after the server answers
     * with data equal to 1; a logged-out user confirms once and local notes are wiped at once with
     * an empty user ID.
     */
    private void clearData()
    {
        new FirebaseUtils(mContext).doLogEvent("event_me_notes_clean");
        if(!TextUtils.isEmpty(PersonPre.getUserID())) {
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_delete_all_note_online), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogHelper.showEasyDialog(MyNoteActivity.this, getString(R.string.please_confirm_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserHttpHelper.getInstace(MyNoteActivity.this).clearBibleNote(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MyNoteActivity.this) {
                                @Override
                                public void onResultSuccess(Object start, CommonResponse response) {
                                    // Any other server value leaves the local notes and the list
                                    // untouched.
                                    if (response.getData() == 1) {
                                        highLightDao.clearNote(PersonPre.getUserID());
                                        noteAdapter.clear();
                                        noNoteShow.setVisibility(View.VISIBLE);
                                        EventBus.getDefault().post(new MessageEvent("note_change"));
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
        else {
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_clear_all_note), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    highLightDao.clearNote("");
                    noteAdapter.clear();
                    noNoteShow.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new MessageEvent("note_change"));
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * Page counter for getAllNote; it is reset to 0 before each new sync.
     */
    int pageFlag = 0;
    private List<String> loadArray = new ArrayList<>();
    /**
     * Fetches up to 30 notes at offset 30 * page + start, where page is pageFlag before the
     * increment, so the first call with start 0 and pageFlag 0 asks for offset 0. Each note is
     * added to the local store; a full page of 30 starts the next request, and anything shorter
     * ends the chain, reloads the list and closes the progress dialog.
     */
    private void getAllNote(int start)
    {
        int page = pageFlag++;
        new FirebaseUtils(mContext).doLogEvent("event_me_notes_sync");
        UserHttpHelper.getInstace(MyNoteActivity.this).getBilbeNote(PersonPre.getUserID(), PersonPre.getUserToken(), -1L, 30 * page + start, 30, new BaseHttpCallBack<BibleNoteResponse>(BibleNoteResponse.class,this) {
            @Override
            public void onResultSuccess(Object start, BibleNoteResponse response) {
                if(response.getData()!=null)
                {
                    for (BibleNoteDto note:response.getData())
                    {
                        highLightDao.addNote(note);
                    }
                    if(response.getData().size()>=30)
                    {
                        getAllNote(0);
                    }
                    else {
                        initData();
                        mContext.dismissProgress();
                    }
                }
                else {
                    dismissProgress();
                    initData();
                    mContext.dismissProgress();
                }
            }

            @Override
            public void onResultError(String code) {
                super.onResultError(code);
                mContext.dismissProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                dismissProgress();
                initData();
                mContext.dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from screens started with request code 1016 (editor and search) are handled
        // here.
        if(requestCode == 1016)
        {
            // 2017 opens the preview first and then reloads; 2018 reloads first and then opens the
            // preview; both read the note ID from "appNoteId".
            if(resultCode ==2017)
            {
                if(data!=null)
                    NotePreviewActivity.start(this,data.getStringExtra("appNoteId"));
                initData();
            }
            else if(resultCode ==2018)
            {
                initData();
                if(data != null)
                {
                    NotePreviewActivity.start(this,data.getStringExtra("appNoteId"));
                }
            }
            else if(resultCode ==2023)
            {
                if(data != null)
                {
                    MyBibleNoteActivity.start(this,data.getStringExtra("note_change_id"));
                }
            }
        }
    }

    /**
     * Row adapter over BibleNoteDto; getValue, remove, clear and setList come from BaseListAdapter
     * and act on mDataList, which getView reads by position.
     */
    private class NoteAdapter extends BaseListAdapter<BibleNoteDto>
    {
        private LayoutInflater inflater;

        public NoteAdapter()
        {
            inflater = LayoutInflater.from(MyNoteActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // Standard view recycling: a new row is inflated and gets a ViewHolder as its tag,
            // while a reused row takes its holder back from the tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_note, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            BibleNoteDto dto = mDataList.get(position);
            viewHolder.noteTitle.setText(dto.getTitle());
            viewHolder.noteContent.setText(dto.getContent());
            viewHolder.bibleNote.setText("《"+dto.getBibleName()+"》");
            // The verse line appears only for a note with a positive book ID and at least one
            // verse, and shows only the first verse; for example book name "John", chapter 3 and
            // verses [16, 17] give "John 3:16".
            if(dto.getBookId()>0 && !dto.getVerses().isEmpty())
            {
                viewHolder.noteVerse.setText(String.format("%s %s:%s", dto.getBookName(), String.valueOf(dto.getChapterId()), String.valueOf(dto.getVerses().get(0))));
                viewHolder.noteVerse.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.noteVerse.setVisibility(View.GONE);
            }

            // The size span covers indices 0 to 4, so the formatted time must have at least four
            // characters or setSpan throws IndexOutOfBoundsException; the true flag makes 20 a dip
            // size. The bold span covers the whole string.
            SpannableString ss = new SpannableString(DateStampUtils.formateNote(dto.getLastTime()));
            ss.setSpan(new AbsoluteSizeSpan(20,true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // first four characters larger
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.noteTime.setText(ss);

            // Each text color and the row background are chosen from PersonPre.getDark() on every
            // bind, so recycled rows follow the current theme.
            viewHolder.noteTitle.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.main_text_dark):getResources().getColor(R.color.main_text_light));
            viewHolder.noteContent.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.text_gray_dark):getResources().getColor(R.color.text_color_not_light));
            viewHolder.bibleNote.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.text_gray_dark):getResources().getColor(R.color.text_not_light));
            viewHolder.noteVerse.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.text_gray_dark):getResources().getColor(R.color.line_b_color));
            viewHolder.noteTime.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.main_text_dark):getResources().getColor(R.color.main_text_light));

            viewHolder.noteTime.setTypeface(typeface);
            viewHolder.allContainer.setBackgroundResource(PersonPre.getDark()?R.drawable.edit_back_dark:R.drawable.edit_back_light);
            return convertView;
        }
        private class ViewHolder {
            @ViewInject(R.id.all_container)
            LinearLayout allContainer;
            @ViewInject(R.id.note_title)
            TextView noteTitle;
            @ViewInject(R.id.note_content)
            TextView noteContent;
            @ViewInject(R.id.note_verse)
            TextView noteVerse;
            @ViewInject(R.id.note_bible)
            TextView bibleNote;
            @ViewInject(R.id.note_time)
            TextView noteTime;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }
}
