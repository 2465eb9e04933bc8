/*
 * Binds each PlanAddDto row of a reading-plan editor: start and end day, start and end reference,
 * a verse on/off switch, a delete button and a total chapter or verse count. The constructor
 * loads, for the current reading Bible, each book's short name, chapter count and per-chapter
 * verse counts, parsing each book's chapters JSON with Gson. fillData then looks up book names by
 * the model's 1-based book number. Taps on the day, reference, switch and delete views are
 * registered as item-child clicks and handled outside this adapter. Drag reordering arrives
 * through the touch-helper callback: onItemMove swaps items and records the pair, and
 * onItemDismiss rebinds that pair once the drag ends.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.bibletools.BibleNumTools;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.function.plan.activity.PlanAddActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.PlanAddDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlanAddAdapter extends BGARecyclerViewAdapter<PlanAddDto> implements BibleSetTouchHelperCallback.AdapterItemTouch {
    /**
     * Host activity; it is queried only through isClickFinish, which decides whether a picked end
     * reference is forced into view.
     */
    PlanAddActivity planAddActivity;
    /**
     * Plan length in days; when it is 1 or less the end-day field is made INVISIBLE, so it keeps
     * its layout space but shows nothing.
     */
    int totalDay;
    private Gson gson;
    private BibleReadDao bibleReadDao;
    private List<String> bookNameMinList;
    /**
     * Chapter count per book, reduced by one when the book's getHasSum() returns 1.
     */
    private List<Integer> bookChapters;
    /**
     * Total verses per book, summing only the chapter entries whose id is positive.
     */
    private List<Integer> bookChapterVerseNums;
    /**
     * Outer index is the 0-based book position from the DAO, and the inner index is chapter number
     * minus one, counting only chapters with a positive id.
     */
    private List<List<Integer>> chapterVerses;
    /**
     * Last pair passed to onItemMove, kept so onItemDismiss can rebind those two rows.
     */
    int fromPosition, toPosition;

    public PlanAddAdapter(PlanAddActivity planAddActivity, RecyclerView recyclerView, int totalDay) {
        super(recyclerView, R.layout.item_plan_add);
        this.planAddActivity = planAddActivity;
        this.totalDay = totalDay;
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        // Must run in the constructor, because fillData indexes bookNameMinList on the first bind
        // and would throw on an empty list.
        getAllCalculateData();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, final PlanAddDto model) {
        TextView titleContent = helper.getTextView(R.id.title_content);
        TextView verseShowText = helper.getTextView(R.id.verse_show_text);
        ImageView verseShowSwitch = helper.getImageView(R.id.verse_show_switch);
        FrameLayout addBack = (FrameLayout) helper.getView(R.id.add_back);
        View centerLine = helper.getView(R.id.center_line);
        TextView itemTimeText = helper.getTextView(R.id.item_time_text);
        TextView itemWordText = helper.getTextView(R.id.item_word_text);
        TextView startTime = helper.getTextView(R.id.start_time);
        TextView endTime = helper.getTextView(R.id.end_time);
        TextView startChapter = helper.getTextView(R.id.start_chapter);
        TextView endChapter = helper.getTextView(R.id.end_chapter);
        TextView timeLastText = helper.getTextView(R.id.time_last_text);
        TextView wordLastText = helper.getTextView(R.id.word_last_text);
        TextView allChapterNum = helper.getTextView(R.id.all_chapter_num);
        titleContent.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        verseShowText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        addBack.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
        centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        itemTimeText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        itemWordText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        startTime.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTime.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        timeLastText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        wordLastText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        allChapterNum.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        verseShowSwitch.setImageResource(PersonPre.getDark() ? R.drawable.set_switch_dark : R.drawable.set_switch_red);
        endTime.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_4_gray_stoke_dark : R.drawable.rect_radius_4_gray_stoke_light);
        startTime.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_4_gray_stoke_dark : R.drawable.rect_radius_4_gray_stoke_light);
        startChapter.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_4_gray_stoke_dark : R.drawable.rect_radius_4_gray_stoke_light);
        endChapter.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_4_gray_stoke_dark : R.drawable.rect_radius_4_gray_stoke_light);
        // A day number below 1 means no day chosen yet, so the placeholder label shows; for
        // example startDay 3 renders num_of_day with 3.
        if (model.getStartDay() < 1) {
            startTime.setText(mContext.getString(R.string.start_time));
        } else {
            startTime.setText(mContext.getString(R.string.num_of_day, model.getStartDay()));
        }
        if (model.getEndDay() < 1) {
            endTime.setText(mContext.getString(R.string.end_time));
        } else {
            endTime.setText(mContext.getString(R.string.num_of_day, model.getEndDay()));
        }
        if (totalDay > 1) {
            endTime.setVisibility(View.VISIBLE);
        } else {
            endTime.setVisibility(View.INVISIBLE);
        }
        ImageView deleteAdd = helper.getImageView(R.id.delete_add);
        // With a single row the delete control is GONE, so the last remaining entry offers no
        // delete button.
        if (mData.size() == 1) {
            deleteAdd.setVisibility(View.GONE);
        } else {
            deleteAdd.setVisibility(View.VISIBLE);
        }
        verseShowSwitch.setSelected(model.isHasVerse());
        // Book numbers are 1-based, hence the index startB - 1. For example, startB 1, startC 3
        // and startVerse 5 render "<name> 3:5" with verses on, and "<name> 3" with verses off.
        if (model.getStartB() > 0) {
            startChapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            if (model.isHasVerse()) {
                startChapter.setText(String.format("%s %s:%s", bookNameMinList.get(model.getStartB() - 1), String.valueOf(model.getStartC()), String.valueOf(model.getStartVerse())));
            } else {
                startChapter.setText(String.format("%s %s", bookNameMinList.get(model.getStartB() - 1), changeSingleNum(model.getStartC())));
            }
        } else {
            startChapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            startChapter.setText(mContext.getString(R.string.start_chapter));
        }
        // The end reference shows only after an end book exists and isClickEnd is set; otherwise
        // it falls back to the gray placeholder.
        if (model.getEndB() > 0 && model.isClickEnd()) {
            endChapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            if (model.isHasVerse()) {
                endChapter.setText(String.format("%s %s:%s", bookNameMinList.get(model.getEndB() - 1), String.valueOf(model.getEndC()), String.valueOf(model.getEndVerse())));
            } else {
                endChapter.setText(String.format("%s %s", bookNameMinList.get(model.getEndB() - 1), changeSingleNum(model.getEndC())));
            }
        } else {
            endChapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            endChapter.setText(mContext.getString(R.string.end_chapter));
        }
        // 点击完结后，只要有末章就显示
        if (planAddActivity.isClickFinish() && model.getEndB() > 0) {
            // This overrides the placeholder chosen just above, so after finishing, an end
            // reference shows even when isClickEnd is false.
            endChapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            if (model.isHasVerse()) {
                endChapter.setText(String.format("%s %s:%s", bookNameMinList.get(model.getEndB() - 1), String.valueOf(model.getEndC()), String.valueOf(model.getEndVerse())));
            } else {
                endChapter.setText(String.format("%s %s", bookNameMinList.get(model.getEndB() - 1), changeSingleNum(model.getEndC())));
            }
        }
        // 总章节/节数
        int allChapterOrVerse = getAllChapterOrVerse(mData.get(position), model.isHasVerse());
        // A count of zero or less clears the label instead of showing "0". Verse mode uses the
        // verse string, and chapter mode uses the chapter string.
        if (allChapterOrVerse > 0) {
            if (model.isHasVerse()) {
                allChapterNum.setText(mContext.getString(R.string.total_num_verse, allChapterOrVerse));
            } else {
                allChapterNum.setText(mContext.getString(R.string.total_num_chapter, allChapterOrVerse));
            }
        } else {
            allChapterNum.setText("");
        }
        // The listener is set again on every bind. ACTION_DOWN on the drag handle sets
        // isMoveTouch, and any other action of the gesture clears it. Returning true consumes
        // every touch event on the handle.
        helper.getView(R.id.img_move).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isMoveTouch = true;
                } else {
                    isMoveTouch = false;
                }
                return true;
            }
        });
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
        // The BGA base adapter sends clicks on these child ids to the item-child-click listener
        // attached from outside, along with the row position.
        helper.setItemChildClickListener(R.id.start_time);
        helper.setItemChildClickListener(R.id.end_time);
        helper.setItemChildClickListener(R.id.start_chapter);
        helper.setItemChildClickListener(R.id.end_chapter);
        helper.setItemChildClickListener(R.id.verse_show_switch);
        helper.setItemChildClickListener(R.id.delete_add);
    }

    /**
     * Returns the number as plain decimal text with no padding.
     */
    private String changeSingleNum(int num) {
        return String.valueOf(num);
    }

    private int getAllChapterOrVerse(PlanAddDto planAddDto, boolean isVerse) {
        // A new BibleNumTools is created on every call, so on every bind, and the count is derived
        // only from the dto's own fields.
        BibleNumTools bibleNumTools = new BibleNumTools();
        if (isVerse) {
            return bibleNumTools.getAllVerse(planAddDto);
        } else {
            return bibleNumTools.getAllChapter(planAddDto);
        }
    }

    /**
     * Written by the drag-handle touch listener; isMoveImgTouch below does not consult it.
     */
    boolean isMoveTouch;

    /**
     * 根据书和起止章号获得这些章一共有多少节
     *
     * @param b 书
     * @param c 起始位置
     * @param e 终止位置
     */
    private int getBChapters(int b, int c, int e) {
        // b is a 0-based index into chapterVerses, while c and e are inclusive 1-based chapter
        // numbers. For example, b 0, c 1, e 2 sums entries [0][0] and [0][1]. When c > e the loop
        // is skipped and the result is 0.
        int chapterVerseTotal = 0;
        for (int i = c; i <= e; i++) {
            chapterVerseTotal += chapterVerses.get(b).get(i - 1);
        }
        return chapterVerseTotal;
    }

    private void getAllCalculateData() {
        // All four lists are rebuilt from scratch, and they line up by the book order that
        // getAllBibleData returns.
        bookNameMinList = new ArrayList<>();
        bookChapters = new ArrayList<>();
        chapterVerses = new ArrayList<>();
        bookChapterVerseNums = new ArrayList<>();
        // 拿到所有书卷
        List<CatalogBookDto> catalogBookDtos = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (CatalogBookDto bookDto : catalogBookDtos) {
            bookNameMinList.add(bookDto.getNameMin());
            if (bookDto.getHasSum() == 1) {
                bookChapters.add(bookDto.getChapterCount() - 1);
            } else {
                bookChapters.add(bookDto.getChapterCount());
            }
            // Each book's chapters field holds a JSON array that is parsed into CatalogVerseDto
            // entries.
            CatalogVerseDto[] catalogVerseDtos = gson.fromJson(bookDto.getChapters(), CatalogVerseDto[].class);
            List<Integer> chapterVerse = new ArrayList<>();
            int everyBookChapter = 0;
            for (CatalogVerseDto verseDto : catalogVerseDtos) {
                // Entries with id 0 or less are skipped, so list positions follow the kept
                // chapters. For example, ids 0, 1, 2 with 5, 31, 25 verses give [31, 25] and a
                // book total of 56.
                if (verseDto.getId() > 0) {
                    chapterVerse.add(verseDto.getVerses());
                    everyBookChapter += verseDto.getVerses();
                }
            }
            bookChapterVerseNums.add(everyBookChapter);
            chapterVerses.add(chapterVerse);
        }
    }

    @Override
    public boolean isMoveImgTouch() {
        // Always true, whatever isMoveTouch holds.
        return true;
    }

    @Override
    public void onItemMove(int srcPosition, int targetPosition) {
        // 交换移动的位置
        Collections.swap(mData, srcPosition, targetPosition);
        // notifyItemMoved moves the views without rebinding them, so the position captured by each
        // moved row's fillData is stale until onItemDismiss.
        notifyItemMoved(srcPosition, targetPosition);
        // Only the latest swap is kept. A drag across several rows calls onItemMove once per step,
        // so onItemDismiss rebinds only the final two positions.
        this.fromPosition = srcPosition;
        this.toPosition = targetPosition;
    }

    @Override
    public void onItemDismiss() {
        // Rebinding both rows refreshes their position-based content, such as the total count read
        // through mData.get(position).
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
    }
}
