/*
 * Lists playback speed labels as strings and marks one row by setting the row view's selected
 * state. A tap reports its adapter position to OnItemListener but does not move the mark; the
 * caller must call setSelectPosition, which rebinds all rows so the old and new rows both update.
 * selectPosition starts at 0, so the first label is marked until it is changed.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoSpeedAdapter extends RecyclerView.Adapter<VideoSpeedAdapter.ViewHolder>{

    private Context context;
    protected List<String> dataList;
    private VideoSpeedAdapter.OnItemListener itemListener;
    /**
     * Not checked against the list size. A value outside the list simply leaves no row selected.
     */
    protected int selectPosition = 0;

    public VideoSpeedAdapter(Context context, List<String> dataList, VideoSpeedAdapter.OnItemListener itemListener){
        this.context = context;
        this.dataList = dataList;
        this.itemListener = itemListener;
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public VideoSpeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_speed, parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new VideoSpeedAdapter.ViewHolder(view,itemListener);
    }

    @Override
    public void onBindViewHolder(VideoSpeedAdapter.ViewHolder holder, int position) {
        holder.video_speed_tv.setText(dataList.get(position));
        // Every bind sets the state either way, so a recycled row that was selected before is
        // cleared.
        holder.itemView.setSelected(position == selectPosition);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{

        public TextView video_speed_tv;
        public VideoSpeedAdapter.OnItemListener itemListener;

        public ViewHolder(View view, VideoSpeedAdapter.OnItemListener itemListener) {
            super(view);
            video_speed_tv = view.findViewById(R.id.video_speed_tv);
            this.itemListener = itemListener;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, and the selection mark does not move
                    // unless the listener calls setSelectPosition.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemListener.onClick(position);
                }
            });
        }
    }

    public interface OnItemListener {
        void onClick(int postion);
    }
}
