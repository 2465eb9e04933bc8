/*
 * Binds PlanSquareDto entries from the inherited mDataList into item_plan_square rows of a
 * RecyclerView. It shows each entry's name, days, intro, user count and cover image. Colours and
 * backgrounds are re-read from PersonPre.getDark() on every bind. A shared isCollect flag decides
 * whether every row shows its cancel-collect button. Taps on that button go to the registered
 * OnViewClickListener, together with the row position, so setOnViewClickListener has to be called
 * before rows can be tapped.
 */
package com.calmenia.biblevip.function.plan.adapter;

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
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.PlanSquareDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlanSquareAdapter extends BaseAdapter<PlanSquareDto> {
    private OnViewClickListener onViewClickListener;
    private boolean isCollect = false;
    /**
     * Switching collect mode rebinds every row through notifyDataSetChanged, so rows already on
     * screen show or hide their cancel button at once rather than only when they scroll back in.
     */
    public void setCollect(boolean collect) {
        isCollect = collect;
        notifyDataSetChanged();
    }
    /**
     * The stored context is used later for every ContextCompat colour lookup, and the inflater is
     * cached so onCreateViewHolderS does not look it up per row.
     */
    public PlanSquareAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attach set to false lets the row resolve its layout params while
        // RecyclerView itself decides when to attach it.
        View view = inflater.inflate(R.layout.item_plan_square,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolderS(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        PlanSquareDto planSquareDto = mDataList.get(position);
        viewHolder.planName.setText(planSquareDto.getName());
        viewHolder.planDay.setText(String.valueOf(planSquareDto.getDays()));
        viewHolder.planIntro.setText(planSquareDto.getIntro());
        // The same theme-dependent default drawable fills both fallback image arguments of
        // showCornerImg, so a missing or failing cover still matches light or dark mode.
        int defImg = PersonPre.getDark()?R.mipmap.plan_img_default_dark:R.mipmap.plan_img_default_light;
        GlideHelper.showCornerImg(planSquareDto.getCover(),5,viewHolder.planImg,defImg,defImg);
        viewHolder.planUse.setText(String.valueOf(planSquareDto.getuCount()));

        // Colours are set on every bind, not once per holder, because holders are recycled and the
        // dark setting may have changed since the holder was last bound.
        viewHolder.planName.setTextColor(ContextCompat.getColor(mContext,(PersonPre.getDark()? R.color.main_text_dark : R.color.main_text_light)));
        viewHolder.planIntro.setTextColor(ContextCompat.getColor(mContext,(PersonPre.getDark()? R.color.text_color_not_dark : R.color.text_color_not_light)));
        viewHolder.planDay.setTextColor(ContextCompat.getColor(mContext,(PersonPre.getDark()? R.color.text_gray_dark : R.color.text_gray_light)));

        viewHolder.backAll.setBackgroundResource(PersonPre.getDark()?R.drawable.common_item_back_dark:R.drawable.common_item_back_light);
        viewHolder.planUse.setTextColor(ContextCompat.getColor(mContext,(PersonPre.getDark()? R.color.text_gray_dark : R.color.text_gray_light)));
        // GONE rather than INVISIBLE removes the button from the row's layout when collect mode is
        // off.
        if (isCollect){
            viewHolder.cancelCollect.setVisibility(View.VISIBLE);
        }else {
            viewHolder.cancelCollect.setVisibility(View.GONE);
        }
        viewHolder.cancelCollect.setTextColor(ContextCompat.getColor(mContext,(PersonPre.getDark()? R.color.text_gray_dark : R.color.text_gray_light)));
        viewHolder.cancelCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the cancel_collect view id plus the position captured at bind time; the
                // listener has to be registered before the row is tapped.
                onViewClickListener.onViewClick(R.id.cancel_collect,position);
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.plan_img)
        ImageView planImg;
        @ViewInject(R.id.plan_name)
        TextView planName;
        @ViewInject(R.id.bible_study_com_count)
        TextView planUse;
        @ViewInject(R.id.bible_study_np_count)
        TextView planDay;
        @ViewInject(R.id.plan_intro)
        TextView planIntro;
        @ViewInject(R.id.back_all)
        LinearLayout backAll;
        @ViewInject(R.id.cancel_collect)
        TextView cancelCollect;

        public ViewHolder(View view) {
            super(view);
            // xUtils reads the @ViewInject annotations on this holder and assigns each field from
            // the inflated row view.
            x.view().inject(this,view);
        }
    }
}
