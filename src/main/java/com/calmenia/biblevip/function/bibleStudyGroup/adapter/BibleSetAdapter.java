/*
 * Binds each reading range of a plan-building list to a row with start and end buttons that show
 * book, chapter and an optional verse, a switch for verse-level ranges, a total chapter or verse
 * count, a delete button and a drag handle. Picking a start or end is passed to an outside
 * OnSetClickListener, which gets a tag made of the row position plus "_0" or "_1", and the row's
 * PlanAddDto. Reordering comes from BibleSetTouchHelperCallback through the AdapterItemTouch
 * methods. These swap entries in the shared data list and remember the moved positions so both
 * rows can be redrawn. Colors and backgrounds follow PersonPre.getDark() on every bind.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleNumTools;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.PlanAddDto;

import java.util.Collections;
import java.util.List;

public class BibleSetAdapter extends CommonRecyclerAdapter<PlanAddDto> implements BibleSetTouchHelperCallback.AdapterItemTouch {
    /**
     * Last pair of positions swapped by onItemMove, kept so that onItemDismiss can rebind the
     * rows from one to the other once the move has been applied.
     */
    int fromPosition;
    int toPosition;
    boolean isMoveTouch;
    /**
     * Short book names indexed from zero, while book numbers in the DTO start at one, so book 1
     * reads element 0.
     */
    List<String> bookNameMinList;
    private BibleReadDao bibleReadDao;
    BibleNumTools bibleNumTools;
    boolean isClickFinish;
    public BibleSetAdapter(Context context, int layoutId,  List<String> bookNameMinList) {
        super(context, layoutId);
        this.bookNameMinList=bookNameMinList;
        bibleReadDao=new BibleReadDao();
        bibleNumTools=new BibleNumTools();
    }
    @Override
    public void convert(ViewHolder holder, final PlanAddDto planAddDto, final int position) {
        ((LinearLayout)holder.getView(R.id.layout_body)).setBackground(ContextCompat.getDrawable(mContext,PersonPre.getDark()?R.drawable.edit_back_dark:R.drawable.edit_back_light));
        TextView title=holder.getView(R.id.tv_title);
        Tools.initTitleColor(mContext,title);

        TextView label=holder.getView(R.id.tv_label);
        Tools.initGrayColor(mContext,label);
        View line=holder.getView(R.id.line);
        Tools.initLineColor(mContext,line);
        final ImageView switchImg=holder.getView(R.id.img_switch);
        switchImg.setImageResource(PersonPre.getDark()?R.drawable.set_switch_dark:R.drawable.set_switch_red);
        switchImg.setSelected(planAddDto.isHasVerse());
        switchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning verses off keeps the stored start and end verses, so turning them back
                // on restores them. Turning verses on fills only values of 0 or less: the start
                // becomes 1, and the end becomes what bibleNumTools.getMaxVerse returns for the
                // end book and chapter of the current reading Bible.
                if(planAddDto.isHasVerse()){
                    planAddDto.setHasVerse(false);

                }else {
                    planAddDto.setHasVerse(true);
                    if(planAddDto.getStartVerse()<=0){
                        planAddDto.setStartVerse(1);
                    }
                    if(planAddDto.getEndVerse()<=0){
                        planAddDto.setEndVerse(bibleNumTools.getMaxVerse(PersonPre.getReadingBibleId(),planAddDto.getEndB(),planAddDto.getEndC()));
                    }
                }
                // Writes the changed DTO back at this row's position through the base adapter.
                setItem(position,planAddDto);
            }
        });
        final TextView start=holder.getView(R.id.start_chapter);
        start.setBackgroundResource(PersonPre.getDark()?R.drawable.rect_radius_4_gray_stoke_dark:R.drawable.rect_radius_4_gray_stoke_light);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Suffix _0 marks the start field and _1 the end field, so tapping the start of
                // row 2 sends "2_0". The position is the one captured when the row was bound.
                String tag=position+"_0";
                clickListener.onStart(tag,planAddDto);
            }
        });
        final TextView end=holder.getView(R.id.end_chapter);
        end.setBackgroundResource(PersonPre.getDark()?R.drawable.rect_radius_4_gray_stoke_dark:R.drawable.rect_radius_4_gray_stoke_light);
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag=position+"_1";
                clickListener.onEnd(tag,planAddDto);
            }
        });
        
        // A book number of 0 or less means unset, so the localized placeholder is shown in gray.
        // Otherwise, startB 1, chapter 3 and verse 5 with verses on render the first short name, a
        // space, then "3:5".
        if(planAddDto.getStartB()>0){
            start.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.main_text_dark:R.color.main_text_light));
            if(planAddDto.isHasVerse()){
                start.setText(String.format("%s %s:%s",bookNameMinList.get(planAddDto.getStartB()-1),changeSingleNum(planAddDto.getStartC()),changeSingleNum(planAddDto.getStartVerse())));
            }else {
                start.setText(String.format("%s %s",bookNameMinList.get(planAddDto.getStartB()-1),changeSingleNum(planAddDto.getStartC())));
            }
        }else {
            start.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.text_gray_dark:R.color.text_gray_light));
            start.setText(mContext.getString(R.string.start_chapter));
        }
        if(planAddDto.getEndB()>0){
            end.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.main_text_dark:R.color.main_text_light));
            if(planAddDto.isHasVerse()){
                end.setText(String.format("%s %s:%s",bookNameMinList.get(planAddDto.getEndB()-1),changeSingleNum(planAddDto.getEndC()),planAddDto.getEndVerse()));

            }else {
                end.setText(String.format("%s %s",bookNameMinList.get(planAddDto.getEndB()-1),changeSingleNum(planAddDto.getEndC())));
            }
        }else {
            end.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.text_gray_dark:R.color.text_gray_light));
            end.setText(mContext.getString(R.string.end_chapter));
        }
        // When isClickFinish is set and an end book exists, the end label and color are written
        // again with the same content as the block above.
        if(isClickFinish&&planAddDto.getEndB()>0){
            end.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.main_text_dark:R.color.main_text_light));
            if(planAddDto.isHasVerse()){
                end.setText(String.format("%s %s:%s",bookNameMinList.get(planAddDto.getEndB()-1),changeSingleNum(planAddDto.getEndC()),planAddDto.getEndVerse()));

            }else {
                end.setText(String.format("%s %s",bookNameMinList.get(planAddDto.getEndB()-1),changeSingleNum(planAddDto.getEndC())));
            }
        }
        TextView allChapterNum=holder.getView(R.id.all_chapter_num);
        allChapterNum.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
        // BibleNumTools counts the whole range in verses or in chapters, depending on the switch.
        // The label stays empty when the start is unset or the count is 0 or less.
        int countChapter=getAllChapterOrVerse(planAddDto,planAddDto.isHasVerse());
        if(planAddDto.getStartB()>0&&countChapter>0){
            if(planAddDto.isHasVerse()){
                allChapterNum.setText(mContext.getString(R.string.total_num_verse,countChapter));
            }else {
                allChapterNum.setText(mContext.getString(R.string.total_num_chapter,countChapter));
            }
        }else {
            allChapterNum.setText("");
        }
        // The delete icon is hidden while only one range remains, so the last row cannot be
        // removed from the list.
        if(getmDatas().size()==1){
            holder.getView(R.id.img_delete).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.img_delete).setVisibility(View.VISIBLE);
        }
        holder.getView(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured at bind time. onItemDismiss rebinds the swapped
                // rows, so their captured positions match the list again after a drag.
                removeItem(position);
            }
        });
        // Consumes every touch on the handle and records in isMoveTouch whether the latest event
        // was a press.
        holder.getView(R.id.img_move).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()!= MotionEvent.ACTION_DOWN){
                    isMoveTouch=false;
                }else {
                    isMoveTouch=true;
                }
                return true;
            }
        });

    }
    private String changeSingleNum(int num){
        return String.valueOf(num);
    }

    private int getAllChapterOrVerse(PlanAddDto item, boolean hasVerse){
        BibleNumTools bibleNumTools = new BibleNumTools();
        if(hasVerse){
            return bibleNumTools.getAllVerse(item);
        }else {
            return bibleNumTools.getAllChapter(item);
        }
    }
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps the entries in mDatas on each drag step, so the data order already matches the
        // screen. Dragging row 0 past row 1 swaps them and records from 0 and to 1.
        Collections.swap(mDatas,fromPosition,toPosition);
        notifyItemMoved(fromPosition,toPosition);
        this.fromPosition=fromPosition;
        this.toPosition=toPosition;
    }

    @Override
    public void onItemDismiss() {
        // Rebinds the rows from one to the other of the most recent move, so their labels and
        // captured click positions reflect the new order, also when a fast drag skips rows.
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1);
    }

    /**
     * Always true, so long-press dragging is enabled for the whole row and not only for the
     * handle.
     */
    @Override
    public boolean isMoveImgTouch() {
        return true;
    }
    OnSetClickListener clickListener;

    public void setClickListener(OnSetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the row tag and its DTO when the user taps a start or end field. It must be set
     * before any tap, because the row listeners call it without a null check.
     */
    public interface OnSetClickListener {
        void onStart(String tag, PlanAddDto dto);
        void onEnd(String tag, PlanAddDto dto);
    }

}
