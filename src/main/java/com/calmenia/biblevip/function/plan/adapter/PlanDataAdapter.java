/*
 * Renders each PlanItemDto in a ListView row as a reference range such as "<book> 3:5 - 9", using
 * book names for the current reading Bible loaded once in the constructor. When isOther is false,
 * each row also gets a left download-select drawable, and its selected state follows isComplete.
 * setComplete changes that state for every row at once and redraws the list. Row views are
 * recycled through a view holder stored in the view's tag.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.PlanItemDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlanDataAdapter extends BaseListAdapter<PlanItemDto> {
    private LayoutInflater inflater;
    /**
     * Book names for the current reading Bible, looked up by book number minus one; a later change
     * of reading Bible is not picked up by this adapter.
     */
    private List<String> nameList;
    private Drawable downloadDrawable;
    private boolean isOther;

    public PlanDataAdapter(Context mContext,boolean isOther) {
        super();
        this.mContext = mContext;
        this.isOther = isOther;
        inflater = LayoutInflater.from(mContext);
        nameList = new ArrayList<>();
        nameList.addAll(new BibleReadDao().getAllBookName(PersonPre.getReadingBibleId()));
        downloadDrawable = ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.download_select_dark : R.drawable.download_select_red);
        // setCompoundDrawables draws a drawable using its existing bounds, so without setBounds
        // the icon would have zero size.
        if (downloadDrawable != null) {
            downloadDrawable.setBounds(0, 0, downloadDrawable.getIntrinsicWidth(), downloadDrawable.getIntrinsicHeight());
        }
    }

    private class ViewHolder {
        @ViewInject(R.id.plan_data)
        TextView planData;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    private boolean isComplete = false;

    /**
     * One flag for the whole list; all rows become selected or unselected together.
     */
    public void setComplete(boolean complete) {
        isComplete = complete;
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
        PlanItemDto planItemDto = mDataList.get(position);
        // 拼接起止经文
        String text = changeText(planItemDto);
        viewHolder.planData.setText(text);
        // When isOther is true, no drawable or selected state is ever applied. Every row of one
        // adapter shares the flag, so recycled views never carry one over.
        if(!isOther) {
            viewHolder.planData.setCompoundDrawables(downloadDrawable, null, null, null);
            if (isComplete) {
                // 被选中
                viewHolder.planData.setSelected(true);
            } else {
                viewHolder.planData.setSelected(false);
            }
        }
        return convertView;
    }

    /**
     * Returns "" when no names are loaded or either book number is below 1. A verse part appears
     * only when the verse number is positive. For example, fb 1, fc 3, fv 5, tb 1, tc 3, tv 9
     * gives "<name> 3:5 - 9". With tc 4 and tv 0 it gives "<name> 3:5 - 4". When tb differs, the
     * end book's name comes before the end chapter.
     */
    private String changeText(PlanItemDto bean) {
        if (nameList.isEmpty()) {
            return "";
        }
        if (bean.getFb() < 1 || bean.getTb() < 1) {
            return "";
        } else {
            String start = nameList.get(bean.getFb() - 1) + " " + String.valueOf(bean.getFc());
            if (bean.getFv() > 0) {
                start = start + ":" + String.valueOf(bean.getFv());
            }
            if (bean.getFb() == bean.getTb()) {
                // 同一卷中
                if (bean.getFc() == bean.getTc()) {
                    // 同一章,不同节时补上末节
                    if (bean.getTv() > 0 && bean.getTv() != bean.getFv()) {
                        start = start + " - " + String.valueOf(bean.getTv());
                    }
                } else {
                    // 不同章
                    start = start + " - " + String.valueOf(bean.getTc());
                    if (bean.getTv() > 0) {
                        start = start + ":" + String.valueOf(bean.getTv());
                    }
                }
            } else {
                // 不同卷
                start = start + " - " + nameList.get(bean.getTb() - 1) + " " + String.valueOf(bean.getTc());
                if (bean.getTv() > 0) {
                    start = start + ":" + String.valueOf(bean.getTv());
                }
            }
            return start;
        }
    }

    public boolean isComplete() {
        return isComplete;
    }

}
