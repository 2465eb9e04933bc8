/*
 * Binds study-group check-in records to rows: a circular avatar from the user id, the nickname,
 * and a subtitle showing either the check-in count or, when that count is zero, the member's
 * remarks. Colors come from Tools, a row tap hands the record to the OnItemClickListener, and the
 * isHaveFoot flag decides whether the last row shows a footer.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyGroupCheckin;

public class StudyGroupStatisticsAdapter extends CommonRecyclerAdapter<BibleStudyGroupCheckin> {
    /**
     * When true, the last row shows layout_bottom and keeps its divider.
     */
    boolean isHaveFoot ;
    StudyGroupStatisticsAdapter.OnItemClickListener clickListener;
    public StudyGroupStatisticsAdapter(Context context, int layoutId,StudyGroupStatisticsAdapter.OnItemClickListener clickListener) {
        super(context, layoutId);
        this.clickListener = clickListener;
    }

    @Override
    public void convert(ViewHolder holder,final BibleStudyGroupCheckin item, int position) {

        LinearLayout layout_body = (LinearLayout) holder.getView(R.id.layout_body);
        Tools.initMainWhiteLayout(mContext,layout_body);
        //设置用户头像
        ImageView img_head = (ImageView) holder.getView(R.id.img_head);
        String userIcon = NumSetUtils.getUserIcon(item.getUserId());
        GlideHelper.showCircleUserAvatar(mContext,userIcon,img_head);
        //设置名字
        holder.setText(R.id.tv_name,item.getNickname());
        View line_bottom = holder.getView(R.id.line_bottom);
        Tools.initLineColo2(mContext,line_bottom);
        // The divider is hidden on the last row by default; the footer check below turns it back
        // on when a footer is shown.
        if (position==mDatas.size()-1){
            line_bottom.setVisibility(View.GONE);
        } else {
            line_bottom.setVisibility(View.VISIBLE);
        }
        // A zero count switches the subtitle to remarks; with no remarks only the "备注:" label is
        // shown.
        if (item.getCheckinCount()==0){
            if (TextUtils.isEmpty(item.getRemarks())){
                holder.setText(R.id.tv_sub,"备注:");
            }else {
                holder.setText(R.id.tv_sub,"备注:"+ item.getRemarks());
            }

        }else {
            holder.setText(R.id.tv_sub,"打卡次数:"+item.getCheckinCount());
        }
        Tools.initTitleColor(mContext, (TextView) holder.getView(R.id.tv_name));
        Tools.initSubColor(mContext, (TextView) holder.getView(R.id.tv_sub));
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(item);
            }
        });
        // Runs after the divider logic so it can override it on the last row.
        if(position == mDatas.size() -1 && isHaveFoot){
            line_bottom.setVisibility(View.VISIBLE);
            holder.setViewVisibility(R.id.layout_bottom,View.VISIBLE);
        } else {
            holder.setViewVisibility(R.id.layout_bottom,View.GONE);
        }
    }
    /**
     * Only stores the flag; rows change on their next bind, so the caller has to refresh the list.
     */
    public void  isHaveFoot(boolean isHaveFoot){
        this.isHaveFoot = isHaveFoot;
    }

    public interface  OnItemClickListener{
        void onClick(BibleStudyGroupCheckin planDetailsDto);
    }
}
