/*
 * Lists the sections of one video as a RecyclerView, showing getFt() and getFs() of each
 * VideoDetailDto.Fms entry. Clicks are handed to the OnItemListener from the constructor as the
 * row's adapter position, and the caller maps that back to dataList. setDataList swaps the list
 * and rebinds everything.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.httplib.dto.video.VideoDetailDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoSectionAdapter extends RecyclerView.Adapter<VideoSectionAdapter.ViewHolder> {
    private Context context;
    private OnItemListener itemListener;
    protected List<VideoDetailDto.Fms> dataList;

    public VideoSectionAdapter(Context context, List<VideoDetailDto.Fms> dataList, OnItemListener clickListener) {
        this.context = context;
        this.dataList = dataList;
        itemListener = clickListener;
    }
    /**
     * Keeps the caller's list reference as given; changes made to it later appear only after
     * another notify call.
     */
    public void setDataList(List<VideoDetailDto.Fms> d){
        dataList=d;
        notifyDataSetChanged();
    }

    public interface OnItemListener {
        void onClick(int position);
    }

    @Override
    public VideoSectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_section,parent,false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view,itemListener);
    }

    @Override
    public void onBindViewHolder(VideoSectionAdapter.ViewHolder holder, int position) {
        // Both values are set as text directly; nothing else is bound for a section row.
        holder.video_section_title_tv.setText(dataList.get(position).getFt());
        holder.video_section_position_tv.setText(dataList.get(position).getFs());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        public OnItemListener itemListener;
        public TextView video_section_title_tv,video_section_position_tv;


        public ViewHolder(View itemView, OnItemListener clickListener) {
            super(itemView);
            video_section_title_tv=itemView.findViewById(R.id.video_section_title_tv);
            video_section_position_tv=itemView.findViewById(R.id.video_section_position_tv);
            itemListener = clickListener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the position at click time keeps it correct after list changes;
                    // during removal it can be RecyclerView.NO_POSITION.
                    itemListener.onClick(getAdapterPosition());
                }
            });
        }
    }
}
