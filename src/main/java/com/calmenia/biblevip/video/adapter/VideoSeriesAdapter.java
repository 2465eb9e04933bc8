/*
 * Binds a list of VideoSeriesDto entries into grid cells, and a tap on a cell reports that series
 * to an OnItemListener. Each cell's height is worked out from the width and span count of the
 * GridLayoutManager passed in, so cell size follows the grid's current width. setSeries swaps the
 * backing list and redraws every cell. ViewHolder is an inner class, so its click handler reads
 * the adapter's current list at the moment of the tap.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.httplib.dto.video.VideoSeriesDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoSeriesAdapter extends RecyclerView.Adapter<VideoSeriesAdapter.ViewHolder> {

    private List<VideoSeriesDto> series;

    public int position;

    private OnItemListener itemListener;

    Context context;

    /**
     * Read on every bind for its width and span count, so it must be the manager of the grid
     * showing this adapter. getWidth is 0 until that grid has been laid out, and cells bound
     * before then get a height of 0.
     */
    private GridLayoutManager mGridLayoutManager;

    public VideoSeriesAdapter(Context context, List<VideoSeriesDto> data, GridLayoutManager mGridLayoutManager, int res, OnItemListener itemListener) {
        this.context = context;
        this.series = data;
        this.position = res;
        this.mGridLayoutManager = mGridLayoutManager;
        this.itemListener = itemListener;
    }

    /**
     * Keeps the passed list by reference and rebinds all cells, so later edits to that list show
     * on the next bind.
     */
    public void setSeries(List<VideoSeriesDto> series) {
        this.series = series;
        notifyDataSetChanged();
    }

    public interface OnItemListener {
        void onItemClick(VideoSeriesDto data);
    }

    @Override
    public VideoSeriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_series, parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new VideoSeriesAdapter.ViewHolder(view, itemListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ViewGroup.LayoutParams linearParams = holder.linearLayout.getLayoutParams();
        // nameMin must not be null, since equals is called on it. An empty nameMin gives a
        // one-label cell: the full name goes into the small text view and the cell is shorter. For
        // a 1080-pixel grid with 4 spans, this branch gives 1080 / (4 + 2) = 180, while the
        // two-label branch gives 1080 / 4 = 270.
        if (series.get(position).nameMin.equals("")) {
            holder.nameTextView.setVisibility(View.GONE);
            holder.nameMinTextView.setText(series.get(position).name);
            int itemWidth = mGridLayoutManager.getWidth() / (mGridLayoutManager.getSpanCount() + 2);
            linearParams.height = itemWidth;
        } else {
            holder.nameTextView.setVisibility(View.VISIBLE);
            holder.nameMinTextView.setText(series.get(position).nameMin);
            holder.nameTextView.setText(series.get(position).name);
            int itemWidth = mGridLayoutManager.getWidth() / mGridLayoutManager.getSpanCount();
            linearParams.height = itemWidth;
        }
    }

    @Override
    public int getItemCount() {
        return series.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout linearLayout;
        private TextView nameMinTextView;
        private TextView nameTextView;
        OnItemListener itemListener;

        public ViewHolder(View view, OnItemListener itemListener) {
            super(view);
            linearLayout = (LinearLayout) view.findViewById(R.id.video_series_ll);
            nameMinTextView = (TextView) view.findViewById(R.id.name_min_textView);
            nameTextView = (TextView) view.findViewById(R.id.name_textView);
            this.itemListener = itemListener;
            //添加点击监听
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The series is looked up by the holder's adapter position when the tap
                    // happens, so the reported item matches the list as it stands at that moment.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemListener.onItemClick(series.get(adapterPosition));
                }
            });
        }
    }
}
