/*
 * Shows speakers as grid cells, each with a rounded avatar loaded through GlideHelper and the
 * nickname beneath, and reports the tapped VideoSpeakerDto through OnItemListener.
 * VideoSpeakerAzAdapter creates one of these for each letter group and gives it that row's own
 * GridLayoutManager. Avatar loading in onBindViewHolder is paired with clearing in onViewRecycled,
 * so a reused holder drops any earlier image request before it is bound again.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.httplib.dto.video.VideoSpeakerDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoSpeakerAdapter extends RecyclerView.Adapter<VideoSpeakerAdapter.ViewHolder> {

    private List<VideoSpeakerDto> speakers;

    public int position;

    private OnItemListener itemListener;

    Context context;

    private GridLayoutManager mGridLayoutManager;

    public VideoSpeakerAdapter(Context context, List<VideoSpeakerDto> data, GridLayoutManager mGridLayoutManager, int res, OnItemListener itemListener) {
        this.context = context;
        this.speakers = data;
        this.position = res;
        this.mGridLayoutManager = mGridLayoutManager;
        this.itemListener = itemListener;
    }

    /**
     * Keeps the passed list by reference without copying it and rebinds every cell.
     */
    public void setspeakers(List<VideoSpeakerDto> speakers) {
        this.speakers = speakers;
        notifyDataSetChanged();
    }

    public interface OnItemListener {
        void onItemClick(VideoSpeakerDto data);
    }

    @Override
    public VideoSpeakerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_speaker, parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new VideoSpeakerAdapter.ViewHolder(view, itemListener);
    }

    /**
     * Cancels the Glide load tied to this image view, so a late request for the old speaker cannot
     * land in a holder that now shows someone else. It uses the adapter's context, not the view's.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // 清理 Glide 资源
        if(holder.item_video_speaker_iv!=null) {
            Glide.with(context).clear(holder.item_video_speaker_iv);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The same default speaker image is given as both placeholder and error image, so an icon
        // URL that is missing or fails to load shows that image.
        GlideHelper.showCornerImg(speakers.get(position).getIcon(), 31, holder.item_video_speaker_iv, R.mipmap.zn_tv_default_speakers, R.mipmap.zn_tv_default_speakers);
        holder.item_video_speaker_tv.setText(speakers.get(position).getNickname());
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView item_video_speaker_iv;
        private TextView item_video_speaker_tv;
        OnItemListener itemListener;

        public ViewHolder(View view, OnItemListener itemListener) {
            super(view);
            item_video_speaker_iv = (ImageView) view.findViewById(R.id.item_video_speaker_iv);
            item_video_speaker_tv = (TextView) view.findViewById(R.id.item_video_speaker_tv);
            this.itemListener = itemListener;
            //添加点击监听
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        itemListener.onItemClick(speakers.get(adapterPosition));
                    }
                }
            });
        }
    }

}
