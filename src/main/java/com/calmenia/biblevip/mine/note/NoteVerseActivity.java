/*
 * Shows every Bible passage attached to one note, listed with its reference and verse text.
 * start() puts the note id in the intent. initWidget then loads the note from HighLightDao and
 * gives its list of NoteBibleDto entries to NoteVerseAdapter. For each entry, getView builds a
 * "book chapter:range" title using changeChapter and getVerse. It then reads each verse's text
 * from BibleReadDao, looked up in the note's own bible.
 */
package com.calmenia.biblevip.mine.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.NoteBibleDto;

import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_note_verse)
public class NoteVerseActivity extends BaseBibleActivity {

    /**
     * This is the intent extra key used by both start() and initWidget to pass the note id.
     */
    private static String noteIdExtra = "extraNoteId";
    @ViewInject(R.id.note_verse_list)
    ListView noteVerseList;

    private BibleNoteDto bibleNoteDto;
    private String noteId;
    private HighLightDao highLightDao;
    private BibleReadDao bibleReadDao;
    private NoteVerseAdapter noteVerseAdapter;

    public static void start(Context context, String noteId) {
        Intent intent = new Intent(context, NoteVerseActivity.class);
        intent.putExtra(noteIdExtra, noteId);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();
        noteId = getIntent().getStringExtra(noteIdExtra);
        // The note loaded here is kept because getView needs its bible id to look up each verse's
        // text.
        bibleNoteDto = highLightDao.getNote(noteId);
        noteVerseAdapter = new NoteVerseAdapter();
        noteVerseList.setAdapter(noteVerseAdapter);
        noteVerseAdapter.setList(bibleNoteDto.getBible());
    }

    private class NoteVerseAdapter extends BaseListAdapter<NoteBibleDto> {
        private LayoutInflater inflater;

        NoteVerseAdapter() {
            mContext = NoteVerseActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_note_verse_show, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.verseTitle.setText(String.format("%s %s:%s", mDataList.get(position).getbName(), changeChapter(mDataList.get(position).getCid()), getVerse(mDataList.get(position).getVids())));
            viewHolder.verseLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            viewHolder.verseTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.verseContent.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // The text is reset before appending, because a recycled view still holds the previous
            // row's verses.
            viewHolder.verseContent.setText("");
            for (int i = 0; i < mDataList.get(position).getVids().size(); i++) {
                if (i > 0) {
                    viewHolder.verseContent.append("\n");
                }
                viewHolder.verseContent.append(mDataList.get(position).getVids().get(i) + "");
                viewHolder.verseContent.append(" ");
                // The verse key joins book, chapter and verse with underscores. For example bid 1,
                // cid 3 and vid 16 give "verse_1_3_16".
                viewHolder.verseContent.append(bibleReadDao.getVerseContent(bibleNoteDto.getBibleId(),
                        "verse_" + mDataList.get(position).getBid() + "_" + mDataList.get(position).getCid() + "_" + mDataList.get(position).getVids().get(i)));
            }
            return view;
        }

        private class ViewHolder {
            @ViewInject(R.id.verse_line)
            View verseLine;
            @ViewInject(R.id.verse_title)
            TextView verseTitle;
            @ViewInject(R.id.verse_content)
            TextView verseContent;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * This needs a non-empty list, because get(0) throws on an empty one. With several verses it
     * returns the lowest and highest joined by a dash, so gaps such as 3 and 7 still show as
     * "3-7".
     */
    private String getVerse(List<Integer> vids) {
        if (vids.size() > 1) {
            Collections.sort(vids);
            return vids.get(0) + "-" + vids.get(vids.size() - 1);
        } else {
            return vids.get(0) + "";
        }
    }

    @Event(R.id.activity_back)
    private void onClick(View view) {
        if (view.getId() == R.id.activity_back) {
            finish();
        }
    }

    private String changeChapter(int chapter) {
        // Chapter 0 is shown as the localized introduction label instead of a number.
        if (chapter == 0) {
            return getString(R.string.introduce);
        } else {
            return String.valueOf(chapter);
        }
    }

}
