/*
 * A ListView adapter for one day of a reading plan. Each PlanReadDto row shows reference text from
 * StudyThemeUtils and a left mark for progress. Progress is the highest read index, goalP, stored
 * in PersonPre under the key planId + "_" + day. Rows up to it get the read mark and later rows
 * the unread mark, unless the whole day is complete (all rows marked read) or overDay is set (no
 * marks). After stored progress changes, callers refresh through resetData, or through
 * resetDataDay when switching day.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.PlanReadDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlanReadDataAdapter extends BaseListAdapter<PlanReadDto> {
    private LayoutInflater inflater;
    private List<String> nameList;
    private Gson gson;
    /**
     * correctDrawable marks a read row and wrongDrawable an unread one; both get bounds in the
     * constructor so setCompoundDrawables can draw them.
     */
    private Drawable correctDrawable, wrongDrawable;
    private boolean isComplete = false, overDay = false;
    // 天,已读到的索引
    private int day = 0, goalP = -1;
    private String planId = "";

    public PlanReadDataAdapter(Context context,int day,String planId) {
        super();
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        nameList = new ArrayList<>();
        gson = new Gson();
        this.day = day;
        this.planId = planId;
        // The key joins plan id and day, so plan "p" on day 3 reads "p_3"; each day keeps its own
        // progress.
        goalP = PersonPre.getPlanReadPosition(planId + "_" + day);
        nameList.addAll(new BibleReadDao().getAllBookName(PersonPre.getReadingBibleId()));
        // In light mode the read icon is looked up by name from the user's style color through
        // UIUtils.getResId, while dark mode uses one fixed resource.
        correctDrawable = ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.home_correct_selected_dark : UIUtils.getResId(context, "home_correct_selected_" + PersonPre.getStyleColor()));
        wrongDrawable = ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.home_correct_nodark : R.drawable.home_correct_selected);
        if (correctDrawable != null) {
            correctDrawable.setBounds(0, 0, correctDrawable.getIntrinsicWidth(), correctDrawable.getIntrinsicHeight());
        }
        if (wrongDrawable != null) {
            wrongDrawable.setBounds(0, 0, wrongDrawable.getIntrinsicWidth(), wrongDrawable.getIntrinsicHeight());
        }
    }

    private class ViewHolder {
        @ViewInject(R.id.plan_data)
        TextView planData;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
        notifyDataSetChanged();
    }

    public void setOverDay(boolean overDay) {
        this.overDay = overDay;
        notifyDataSetChanged();
    }

    public void resetData() {
        // Reloads progress for the current day and redraws; it is needed after the stored index
        // changes, because goalP is otherwise cached.
        goalP = PersonPre.getPlanReadPosition(planId + "_" + day);
        notifyDataSetChanged();
    }

    public void resetDataDay(int day) {
        // The day must be set before the key is built, or progress would load for the previous
        // day.
        this.day = day;
        goalP = PersonPre.getPlanReadPosition(planId + "_" + day);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plan_data, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PlanReadDto planItemDto = mDataList.get(position);
        String text = new StudyThemeUtils().changeText(planItemDto);
        viewHolder.planData.setText(text);
        viewHolder.planData.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        // overDay takes precedence, then isComplete, then comparison with goalP. For example, with
        // goalP 2, rows 0 to 2 show the read mark and rows 3 and later the unread mark.
        if (!overDay) {
            if (isComplete) {
                // 被选中
                viewHolder.planData.setCompoundDrawables(correctDrawable, null, null, null);
            } else {
                if (position > goalP) {
                    viewHolder.planData.setCompoundDrawables(wrongDrawable, null, null, null);
                } else {
                    viewHolder.planData.setCompoundDrawables(correctDrawable, null, null, null);
                }
            }
        } else {
            // Clearing explicitly matters because a recycled view may still carry a mark from an
            // earlier bind.
            viewHolder.planData.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }

    /**
     * Builds "<book> <chapter>" from a 1-based book id, returning "" when no names are loaded or
     * the id is below 1. When verse ids exist, duplicates are dropped through a HashSet before
     * TextChangeUtils.resetVerse formats them, in the set's iteration order.
     */
    private String changeText(PlanReadDto bean) {
        if (nameList.isEmpty()) {
            return "";
        }
        if (bean.getBookId() < 1) {
            return "";
        } else {
            String start = nameList.get(bean.getBookId() - 1) + " " + bean.getChapterId();
            if (null != bean.getVerseIds()) {
                // 转换节
                HashSet<Integer> hashSet = new HashSet<Integer>(bean.getVerseIds());
                start = start + ":" + TextChangeUtils.resetVerse(new ArrayList<>(hashSet));
            }
            return start;
        }
    }

    public boolean isComplete() {
        return isComplete;
    }
}
