/*
 * Shows a list of Bible study groups as cards, one per MyBileStudyGroupFindUserjoinDto in the
 * inherited mDataList. On each bind it sets the title, the summary, three counters and a rounded
 * cover image, then applies dark or light colors. Tapping a card passes its DTO to the
 * OnItemClickListener given to the constructor. When a holder is recycled, its pending image load
 * is cleared.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.MyBileStudyGroupFindUserjoinDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InformationGroupAdapter extends BaseAdapter<MyBileStudyGroupFindUserjoinDto> {
    BaseBibleActivity activity;
    OnItemClickListener clickListener;
    private LayoutInflater inflater;

    public InformationGroupAdapter(BaseBibleActivity context,OnItemClickListener onItemClickListener) {
        this.activity = context;
        this.clickListener = onItemClickListener;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        View mView = inflater.inflate(R.layout.item_bible_study_group_square, parent, false);
        return new ViewHolder(mView);
    }

    /**
     * Clearing the Glide request stops a slow load for an earlier item from finishing into a view
     * that now shows a different group.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ViewHolder viewHolder = (ViewHolder) holder;
        if (viewHolder.planImg != null) {
            Glide.with(activity).clear(viewHolder.planImg);
        }
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder viewHolders, int i) {
        ViewHolder viewHolder = (ViewHolder) viewHolders;
        MyBileStudyGroupFindUserjoinDto bibleStudySquareDto = mDataList.get(i);
        viewHolder.title.setText(bibleStudySquareDto.getTitle());
        // The counts are turned into strings with String.valueOf, because an int passed to setText
        // would be taken as a resource id.
        viewHolder.npCount.setText(String.valueOf(bibleStudySquareDto.getNpCount()));
        viewHolder.comCount.setText(String.valueOf(bibleStudySquareDto.getComCount()));
        viewHolder.summary.setText(bibleStudySquareDto.getSummary());
        // The default study image is used both as the placeholder and as the error image, and the
        // corners are rounded by 5.
        GlideHelper.showCornerImg(bibleStudySquareDto.getIcon(), 5, viewHolder.planImg, R.drawable.bible_study_img_default, R.drawable.bible_study_img_default);
        viewHolder.topCount.setText(String.valueOf(bibleStudySquareDto.getTopCount()));
        // Theme colors are set again on every bind, so a change to the dark-mode setting shows up
        // on rows as they are rebound.
        viewHolder.title.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        viewHolder.summary.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.text_color_not_dark:R.color.text_color_not_light));
        viewHolder.npCount.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
        viewHolder.backAll.setBackgroundResource(PersonPre.getDark()? R.drawable.common_item_back_dark: R.drawable.common_item_back_light);
        viewHolder.topCount.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
        viewHolder.comCount.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
        viewHolder.line.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light));
        // The listener captures this bind's DTO, so a recycled card always reports the group it
        // currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(bibleStudySquareDto);
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.bible_study_icon)
        ImageView planImg;
        @ViewInject(R.id.plan_name)
        TextView title;
        @ViewInject(R.id.bible_study_np_count)
        TextView npCount;
        @ViewInject(R.id.plan_intro)
        TextView summary;
        @ViewInject(R.id.bible_study_com_count)
        TextView comCount;
        @ViewInject(R.id.bible_study_top_count)
        TextView topCount;
        @ViewInject(R.id.back_all)
        LinearLayout backAll;
        @ViewInject(R.id.line)
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Receives the DTO of the tapped card.
     */
    public interface OnItemClickListener{
        void onItemClick(MyBileStudyGroupFindUserjoinDto bibleStudySquareDto);
    }
}
