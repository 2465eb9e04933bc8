/*
 * Searches the user's saved notes by text and opens a chosen result. Text from MySearchEditText
 * goes to search(), which logs an analytics event, queries HighLightDao for matching BibleNoteDto
 * rows and gives them to NoteAdapter. NoteAdapter's getView shows each note's title, content,
 * bible name, first verse reference and a styled time. Tapping a row opens MyBibleNoteActivity
 * with that note's id. The adapter and dao are created in initWidget, before any list or search
 * callback can use them.
 */
package com.calmenia.biblevip.mine.note;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.BibleNoteDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_note_search)
public class NoteSearchActivity extends BaseBibleActivity {

    @ViewInject(R.id.note_search_list)
    ListView noteSearchList;
    @ViewInject(R.id.view_search)
    MySearchEditText view_search;

    //搜索笔记
    private NoteAdapter noteAdapter;
    /**
     * Created once in initWidget and reused for every search query.
     */
    private HighLightDao highLightDao;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        noteAdapter = new NoteAdapter();
        highLightDao = new HighLightDao();
        // The adapter is attached empty; rows appear only after a search fills it.
        noteSearchList.setAdapter(noteAdapter);

        noteSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When Tools.isButtonDubleClick500 reports true the tap is dropped, so a quick
                // repeat does not open the note screen twice.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // The row position indexes the adapter's current result list, so the id always
                // comes from the latest search.
                MyBibleNoteActivity.start(NoteSearchActivity.this, noteAdapter.getValue(position).getId());
            }
        });
        view_search.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String text) {
                // An empty query never reaches the dao; the user only sees a tip.
                if (TextUtils.isEmpty(text)) {
                    showTipsId(R.string.search_text_empty);
                } else {
                    search(text);
                }
            }

            @Override
            public void onTextChanged() {
                // Clearing the field empties the result list, but typing new text does not search
                // again until onSearch fires.
                if (TextUtils.isEmpty(view_search.getEditText())) {
                    noteAdapter.clear();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code 1016 paired with result 2017 is handled: the result and its data
        // go back to this screen's caller and the search screen closes. Any other result leaves it
        // open.
        if (requestCode == 1016 && resultCode == 2017) {
            setResult(2017, data);
            finish();
        }
    }

    @Event(R.id.activity_back)
    private void onClick(View view) {
        if (view.getId() == R.id.activity_back) {
            finish();
        }
    }

    private void search(String text) {
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        // The query text is stored under "data" in the event bundle before the event is logged, so
        // the logged event carries the search term.
        firebaseUtils.getBundle().putString("data", text);
        firebaseUtils.doLogEvent("page_me_notes_search");
        // The old results are replaced by the new ones. When nothing matches, the list is empty
        // and a tip says no note was found.
        noteAdapter.setList(highLightDao.searchNote(text));
        if (noteAdapter.isEmpty()) {
            showTipsText(getString(R.string.can_not_search_note));
        }
    }

    /**
     * Rows are recycled through a ViewHolder kept in each view's tag, so views are inflated only
     * when no recycled view is offered.
     */
    private class NoteAdapter extends BaseListAdapter<BibleNoteDto> {

        private final LayoutInflater inflater;

        public NoteAdapter() {
            inflater = LayoutInflater.from(NoteSearchActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_note, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            BibleNoteDto bibleNoteDto = mDataList.get(position);
            holder.noteTitle.setText(bibleNoteDto.getTitle());
            holder.noteContent.setText(bibleNoteDto.getContent());
            holder.bibleNote.setText(String.format("《%s》", bibleNoteDto.getBibleName()));
            // The verse line shows only when the note has a positive book id and at least one
            // verse, for example "BookName 3:16" built from the chapter id and the first entry of
            // getVerses(). In every other case it is hidden, so a recycled row never keeps an old
            // reference.
            if (bibleNoteDto.getBookId() > 0 && !bibleNoteDto.getVerses().isEmpty()) {
                holder.noteVerse.setText(String.format("%s %s:%s", bibleNoteDto.getBookName(), bibleNoteDto.getChapterId(), bibleNoteDto.getVerses().get(0)));
                holder.noteVerse.setVisibility(View.VISIBLE);
            } else {
                holder.noteVerse.setVisibility(View.GONE);
            }
            String time = DateStampUtils.formateNote(bibleNoteDto.getLastTime());
            SpannableString spannableString = new SpannableString(time);
            // The first four characters of the formatted time are made 20dp and bold. The string
            // must be at least four characters long, or setSpan throws.
            spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.noteTime.setText(spannableString);

            // The theme colors are applied again on every bind, because a recycled row may still
            // carry the other theme's colors.
            holder.noteTitle.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : getResources().getColor(R.color.main_text_light));
            holder.noteContent.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.text_gray_dark) : getResources().getColor(R.color.text_gray_light));
            holder.bibleNote.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.text_gray_dark) : getResources().getColor(R.color.text_gray_light));
            holder.noteVerse.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.text_gray_dark) : getResources().getColor(R.color.text_gray_light));
            holder.noteTime.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : getResources().getColor(R.color.main_text_light));

            holder.allContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
            return view;
        }

        private class ViewHolder {
            @ViewInject(R.id.note_title)
            TextView noteTitle;
            @ViewInject(R.id.note_content)
            TextView noteContent;
            @ViewInject(R.id.note_bible)
            TextView bibleNote;
            @ViewInject(R.id.note_verse)
            TextView noteVerse;
            @ViewInject(R.id.note_time)
            TextView noteTime;
            @ViewInject(R.id.all_container)
            LinearLayout allContainer;

            public ViewHolder(View mView) {
                // x.view().inject fills the annotated fields from the inflated row's child views.
                x.view().inject(this, mView);
            }
        }
    }
}
