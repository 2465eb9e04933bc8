/*
 * Shows a RecyclerView list of download choices, one row per VideoDownloadSelectModel. Each row is
 * labelled audio or video, shows its title (with the size when the item has content), and shows an
 * icon that depends on whether the item is already downloaded. Row clicks go through each
 * ViewHolder to the OnItemListener passed to the constructor, which receives only the adapter
 * position; the caller looks the item up itself. setDataList swaps the whole list and rebinds
 * every row.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.video.model.VideoDownloadSelectModel;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoDownloadAdapter extends RecyclerView.Adapter<VideoDownloadAdapter.ViewHolder> {
    protected List<VideoDownloadSelectModel> dataList;
    protected int selectPosition = 0;
    private Context context;
    private OnItemListener itemListener;

    public VideoDownloadAdapter(Context context, List<VideoDownloadSelectModel> dataList,OnItemListener clickListener) {
        this.context = context;
        this.dataList = dataList;
        itemListener = clickListener;
    }
    /**
     * Stores the caller's list reference as given and refreshes every row. Later edits the caller
     * makes to that list appear only after another notify call.
     */
    public void setDataList(List<VideoDownloadSelectModel> d){
        dataList=d;
        notifyDataSetChanged();
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public interface OnItemListener {
        void onClick(int position);
    }

    @Override
    public VideoDownloadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_download,parent,false);
        // Skin injection runs only when a row is inflated, so recycled rows keep the skin applied
        // here.
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view,itemListener);
    }

    @Override
    public void onBindViewHolder(VideoDownloadAdapter.ViewHolder holder, int position) {
        if(dataList.get(position).getIsAudio()){
            holder.media_type_tv.setText(context.getString(R.string.bible_voice));
        }else {
            holder.media_type_tv.setText(context.getString(R.string.video));
        }
        // With content, the size goes in parentheses after the title; title "A" and size "12M"
        // give "A(12M)". Without content, only the title is shown.
        if(dataList.get(position).getHasContent()){
            holder.video_download_size_tv.setText(dataList.get(position).getTitle()+"("+dataList.get(position).getSize()+")");
        }else {
            holder.video_download_size_tv.setText(dataList.get(position).getTitle());
        }
        if (dataList.get(position).getIsDownload()){
            // The icon depends on both the download state and PersonPre.getDark() at bind time, so
            // a theme change shows only after the rows are rebound.
            holder.video_is_download_iv.setImageResource(PersonPre.getDark()?R.mipmap.video_delete_dark:R.mipmap.video_delete_light);
        }else {
            holder.video_is_download_iv.setImageResource(PersonPre.getDark()?R.mipmap.video_load_dark:R.mipmap.video_load_light);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        public OnItemListener itemListener;
        public TextView media_type_tv,video_download_size_tv;
        public ImageView video_is_download_iv;

        public ViewHolder(View itemView, OnItemListener clickListener) {
            super(itemView);
            media_type_tv=itemView.findViewById(R.id.media_type_tv);
            video_download_size_tv=itemView.findViewById(R.id.video_download_size_tv);
            video_is_download_iv=itemView.findViewById(R.id.video_is_download_iv);
            itemListener = clickListener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind, so it
                    // stays correct after items move. While the row is being removed it can be
                    // RecyclerView.NO_POSITION, and the tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemListener.onClick(position);
                }
            });
        }
    }
}
