/*
 * Shows series names as clickable text and reports the tapped VideoSeriesDto to OnItemListener.
 * The list is kept by reference and there is no setter. To change what is shown, the caller edits
 * its own list and then calls a notify method on this adapter. Only the text view takes clicks,
 * not the whole cell.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.httplib.dto.video.VideoSeriesDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoTopAdapter extends RecyclerView.Adapter<VideoTopAdapter.ViewHolder> {
    private Context context;
    private List<VideoSeriesDto>  data;
    private OnItemListener itemListener;

    public VideoTopAdapter(Context context, List<VideoSeriesDto> data, OnItemListener itemListener) {
        this.context = context;
        this.data = data;
        this.itemListener = itemListener;
    }

    public interface OnItemListener {
        void onItemClick(VideoSeriesDto data);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        OnItemListener itemListener;

        public ViewHolder(View view,OnItemListener itemListener) {
            super(view);
            textView = view.findViewById(R.id.video_top_tv);
            this.itemListener = itemListener;

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The series is looked up by the holder's current adapter position when
                    // tapped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemListener.onItemClick(data.get(position));
                }
            });
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's, so that context's
        // theme applies to the layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_top, parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view,itemListener);
    }

    @Override
    public void onBindViewHolder(VideoTopAdapter.ViewHolder holder, final int position) {
        holder.textView.setText(data.get(position).name);
    }
}
