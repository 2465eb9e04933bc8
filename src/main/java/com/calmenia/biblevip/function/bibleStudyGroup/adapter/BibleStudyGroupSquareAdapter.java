/*
 * Shows bible study groups from the square list as cards with an icon, title, summary and three
 * counters, colored for the light or dark theme on every bind. Rows are inflated from one layout
 * and passed to SkinManager for skin injection. The ViewHolder then fills its views through xUtils
 * annotation injection. Taps go to an optional OnViewClickListener with view id 0 and the row
 * position, while mDataList and mContext come from BaseAdapter.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.bibleStudy.BibleStudySquareDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.zhy.changeskin.SkinManager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BibleStudyGroupSquareAdapter extends BaseAdapter<BibleStudySquareDto> {
    /**
     * setCollect stores this flag and then redraws every row through notifyDataSetChanged.
     */
    private boolean isCollect=false;
    private LayoutInflater inflater;

    public void setCollect(boolean collect) {
        this.isCollect = collect;
        notifyDataSetChanged();
    }

    public BibleStudyGroupSquareAdapter(Context mContext) {
        this.mContext = mContext;
        // The inflater is created once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bible_study_group_square,parent,false);
        // Skin injection runs once per inflated view, before the holder binds its fields.
        SkinManager.getInstance().injectSkin(view);
        return new BibleStudyGroupSquareAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
        BibleStudyGroupSquareAdapter.ViewHolder viewHolder = (BibleStudyGroupSquareAdapter.ViewHolder)holder;
        final BibleStudySquareDto dto = mDataList.get(position);
        viewHolder.title.setText(dto.getTitle());
        // Counts go through String.valueOf so that setText receives text and not a number.
        viewHolder.npCount.setText(String.valueOf(dto.getNpCount()));

        viewHolder.comCount.setText(String.valueOf(dto.getComCount()));
        viewHolder.summary.setText(dto.getSummary());
        // Loads the icon with 5 as the corner argument and falls back to check_img_default.
        GlideHelper.showCornerLocalImg(dto.getIcon(),5,viewHolder.planImg,R.mipmap.check_img_default);

        viewHolder.topCount.setText(String.valueOf(dto.getTopCount()));
        viewHolder.title.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.main_text_dark: R.color.main_text_light));
        viewHolder.summary.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_color_not_dark:R.color.text_color_not_light));
        viewHolder.npCount.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.text_gray_dark: R.color.text_gray_light));
        viewHolder.backAll.setBackgroundResource(PersonPre.getDark()?R.drawable.common_item_back_dark:R.drawable.common_item_back_light);
        viewHolder.topCount.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.text_gray_dark: R.color.text_gray_light));
        viewHolder.comCount.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.text_gray_dark: R.color.text_gray_light));
        viewHolder.line.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark()?R.drawable.line_color_dark: R.drawable.line_color_light));
        // The listener is optional, and with none set a tap does nothing. The whole card reports
        // view id 0 with the position captured at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onViewClickListener!=null){
                    onViewClickListener.onViewClick(0,position);
                }
            }
        });
    }
    private OnViewClickListener onViewClickListener;
    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }
    private class ViewHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.plan_name)
        TextView title;
        @ViewInject(R.id.plan_intro)
        TextView summary;
        @ViewInject(R.id.bible_study_icon)
        ImageView planImg;

        @ViewInject(R.id.bible_study_np_count)
        TextView npCount;
        @ViewInject(R.id.bible_study_top_count)
        TextView topCount;
        @ViewInject(R.id.bible_study_com_count)
        TextView comCount;

        @ViewInject(R.id.back_all)
        LinearLayout backAll;
        @ViewInject(R.id.line)
        View line;
        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }
}
