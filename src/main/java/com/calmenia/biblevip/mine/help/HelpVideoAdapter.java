package com.calmenia.biblevip.mine.help;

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
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.help.HelpVideoInfoDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class HelpVideoAdapter extends RecyclerView.Adapter<HelpVideoAdapter.ViewHolder> {

    private List<HelpVideoInfoDto> list;
    private OnItemListener itemListener;
    private Context context;

    public HelpVideoAdapter(Context context, List<HelpVideoInfoDto> list
            ,OnItemListener itemListener) {
        this.list = list;
        this.itemListener = itemListener;
        this.context = context;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view, itemListener);
    }

    /**
     * 数据的绑定
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.item_help_iv.setImageResource(UIUtils.getMipId(context,list.get(position).icon));
        holder.item_help_title_tv.setText(list.get(position).title);
        holder.item_help_size_tv.setText(list.get(position).cTime);
        holder.item_help_time_tv.setText(list.get(position).version);

        holder.item_help_iv_tv.setText(list.get(position).time);
        if(position == 0){
            holder.item_help_ll.setBackground(ContextCompat.getDrawable(
                    context, PersonPre.getDark()?R.drawable.bg_top_radius7_dark:R.drawable.bg_top_radius7_light));
            holder.item_help_first_v.setVisibility(View.VISIBLE);
        }else{
            holder.item_help_ll.setBackgroundColor(ContextCompat.getColor(
                    context, PersonPre.getDark()?R.color.layout_title_dark:R.color.layout_title_light));
            holder.item_help_first_v.setVisibility(View.GONE);
        }
        if(position == list.size()-1){
            holder.item_video_divider_end.setVisibility(View.VISIBLE);
            holder.item_video_divider.setVisibility(View.GONE);
        }else{
            holder.item_video_divider_end.setVisibility(View.GONE);
            holder.item_video_divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 条目数量
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /*------------------------------------------ ViewHolder -----------------------------------------*/
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_help_iv;
        public ImageView item_video_divider_end;
        public TextView item_help_title_tv,item_help_size_tv;
        public TextView item_help_time_tv;
        public View item_help_first_v;
        public View item_video_divider;
        public OnItemListener itemListener;
        public TextView item_help_iv_tv;
        public LinearLayout item_help_ll;

        public ViewHolder(View view, final OnItemListener itemListener) {
            super(view);
            item_help_iv = view.findViewById(R.id.item_help_iv);
            item_help_title_tv = view.findViewById(R.id.item_help_title_tv);
            item_help_size_tv = view.findViewById(R.id.item_help_size_tv);
            item_help_time_tv = view.findViewById(R.id.item_help_time_tv);
            item_help_iv_tv = view.findViewById(R.id.item_help_iv_tv);
            item_video_divider_end = view.findViewById(R.id.item_video_divider_end);
            item_video_divider = view.findViewById(R.id.item_video_divider);
            item_help_first_v = view.findViewById(R.id.item_help_first_v);
            item_help_ll = view.findViewById(R.id.item_help_ll);
            this.itemListener = itemListener;
            // 设置条目点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemListener.onItemClick(position, list.get(position));
                }
            });
        }
    }
    /*------------------------------------ ViewHolder的条目回调 -----------------------------------*/
    public interface OnItemListener {
        void onItemClick(int pos, HelpVideoInfoDto data);
    }
}
