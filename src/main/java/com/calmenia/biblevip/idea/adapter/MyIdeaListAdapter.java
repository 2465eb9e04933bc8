/*
 * Shows the user's ideas in a RecyclerView as a timeline, one item_idea_list row per IdeaAllDto.
 * Each row gets a time, a title built from the book name, the chapter and a compressed verse list,
 * the content, and an audit label when the idea is not approved. A date header appears only where
 * the day differs from the row above, and the bottom line is dropped on the last row, so both
 * depend on neighbouring entries in mDataList. changeChapter and resetVerse build the chapter and
 * verse parts of the title.
 */
package com.calmenia.biblevip.idea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.IdeaAllDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyIdeaListAdapter extends BaseAdapter<IdeaAllDto>
{
    private LayoutInflater inflater;
    /**
     * Dark mode is captured once, at construction. The icons, lines and text colors set from it
     * keep that theme for the adapter's lifetime, while the content background, center line and
     * status text reread PersonPre.getDark() on each bind.
     */
    private boolean isDark;

    public MyIdeaListAdapter(Context mContext)
    {
        this.mContext = mContext;
        inflater = LayoutInflater.from(this.mContext);
        isDark = PersonPre.getDark();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(@NonNull ViewGroup viewGroup, int i)
    {
        View view = inflater.inflate(R.layout.item_idea_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolderS(@NonNull RecyclerView.ViewHolder viewHolder, int i)
    {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Row 0 always shows its date header. Later rows show it only when isDiffDay reports that
        // the previous row's time falls on another day, which groups rows by day as long as the
        // list is ordered by time.
        if(i == 0)
        {
            holder.timeContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            if(DateStampUtils.isDiffDay(mDataList.get(i - 1).getTime(),mDataList.get(i).getTime()))
            {
                holder.timeContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.timeContainer.setVisibility(View.GONE);
            }
        }
        // Only the last row hides its bottom line. As with the header, both branches set
        // visibility because holders are reused.
        if(i == mDataList.size() - 1)
        {
            holder.bottomLine.setVisibility(View.GONE);
        }
        else
        {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        holder.ideaTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(i).getTime(), "MM-dd HH:mm"));
        // For chapter 3 with verses [1,2,3,5], the title is the book name, a space, then
        // "3:1-3,5". Chapter 0 puts the introduce string in place of the number.
        holder.ideaTitle.setText(String.format("%s %s%s", mDataList.get(i).getBookName(), changeChapter(mDataList.get(i).getChapterId()),resetVerse(mDataList.get(i).getVerses())));
        holder.ideaContent.setText(mDataList.get(i).getContent());

        // Audit status 1 hides both the label and the center line. Status 0 shows the examine
        // text, and any other value shows the reject text.
        if(mDataList.get(i).getAuditStatus() == 1)
        {
            holder.ideaStatue.setVisibility(View.GONE);
            holder.centerLine.setVisibility(View.GONE);
        }
        else
        {
            holder.ideaStatue.setVisibility(View.VISIBLE);
            holder.centerLine.setVisibility(View.VISIBLE);
            if (mDataList.get(i).getAuditStatus() == 0)
                holder.ideaStatue.setText(mContext.getString(R.string.idea_examine));
            else
                holder.ideaStatue.setText(mContext.getString(R.string.idea_reject));
        }


        holder.centerCircle.setImageResource(isDark ? R.drawable.idea_little_circle_dark : R.drawable.idea_little_circle_light);
        holder.topLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        holder.bottomLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        holder.ideaPen.setImageResource(isDark ? R.drawable.idea_pen_dark : R.drawable.idea_pen_light);
        holder.ideaTime.setTextColor(ContextCompat.getColor(mContext,isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        holder.ideaContent.setTextColor(ContextCompat.getColor(mContext,isDark ? R.color.main_text_dark : R.color.main_text_light));
        holder.ideaTitle.setTextColor(ContextCompat.getColor(mContext,isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));

        holder.containerContent.setBackgroundResource(PersonPre.getDark() ? R.drawable.idea_content_back_dark : R.drawable.idea_content_back_light);
        holder.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        holder.ideaStatue.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));

    }


    private String changeChapter(int chapter)
    {
        if (chapter == 0) return mContext.getString(R.string.introduce);
        else
        {
            return String.valueOf(chapter);
        }
    }

    // Joins verse numbers into ranges, e.g. [1,2,3,5] -> ":1-3,5"
    private String resetVerse(List<Integer> data)
    {
        // An empty list gives no suffix, so the title ends at the chapter.
        if (data.isEmpty()) return "";
        String verseText = ":" + String.valueOf(data.get(0));
        if (data.size() == 1) return verseText;
        // last holds the previous value seen and first the start of the open run. A run is a
        // sequence of values where each is exactly one above the one before.
        int last = data.get(0);
        int first = data.get(0);
        for (int i = 1; i < data.size(); i++)
        {
            // The final value closes the string. If it continues the run, a dash joins it to the
            // run's start, so [4,5] gives ":4-5". Otherwise the open run is closed with "-last"
            // when it spans more than one value, and a comma comes before the new value.
            if (i == data.size() - 1)
            {
                if (data.get(i) - last == 1)
                {
                    verseText = verseText + "-";
                }
                else
                {
                    if (last != first)
                    {
                        verseText = verseText + "-" + last;
                    }
                    verseText = verseText + ",";
                }
                verseText = verseText + String.valueOf(data.get(i));
            }
            else
            {
                // A gap ends the open run, which is closed with "-last" only if it holds more than
                // one value, and the new value starts a new run. Trace [1,3,4]: at 3 the run holds
                // only 1, giving ":1,3"; at 4 the last-item branch adds "-4", giving ":1,3-4".
                if (data.get(i) - last > 1)
                {
                    if (last != first)
                    {
                        verseText = verseText + "-" + last;
                    }
                    verseText = verseText + "," + String.valueOf(data.get(i));
                    first = data.get(i);
                }
                // Consecutive values only move last, so a run's text is written once, when the run
                // closes.
                last = data.get(i);
            }
        }
        return verseText;
    }




    /**
     * Holds one timeline row. x.view().inject fills its fields in the constructor.
     */
    private class ViewHolder extends RecyclerView.ViewHolder
    {

        @ViewInject(R.id.time_container)
        LinearLayout timeContainer;
        @ViewInject(R.id.bottom_line)
        View bottomLine;
        @ViewInject(R.id.item_time)
        TextView ideaTime;
        @ViewInject(R.id.top_line)
        View topLine;
        @ViewInject(R.id.center_circle)
        ImageView centerCircle;
        @ViewInject(R.id.idea_pen)
        ImageView ideaPen;
        @ViewInject(R.id.idea_title)
        TextView ideaTitle;
        @ViewInject(R.id.idea_content)
        TextView ideaContent;
        @ViewInject(R.id.container_content)
        LinearLayout containerContent;
        @ViewInject(R.id.center_line)
        View centerLine;
        @ViewInject(R.id.idea_statue)
        TextView ideaStatue;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            x.view().inject(this, itemView);
        }

        }
}
