/*
 * Shows collections, each a block with a title and a nested grid of series. A tap on a series in
 * any grid goes to the single listener of this adapter. Each outer holder builds its own
 * GridLayoutManager and nested RecyclerView once, in its constructor. The nested
 * VideoSeriesAdapter is created on the first bind and is given the series on each bind after that.
 * On a reused holder, the title text it currently shows tells the bind whether the holder now
 * shows a different collection. On the first bind and on each such change, the collection's bid
 * decides the column count and whether the title or a spacer is visible. RecycleGridDivider puts
 * gaps between grid cells using item offsets.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.video.VideoCollectionDto;
import com.calmenia.httplib.dto.video.VideoSeriesDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class VideoCollectionAdapter extends RecyclerView.Adapter<VideoCollectionAdapter.ViewHolder> {
    /**
     * Public and held by reference. setData replaces it and redraws, and getItemCount reads its
     * size directly.
     */
    public List<VideoCollectionDto> data;
    public Context context;


    private OnItemListener itemListener;


    public VideoCollectionAdapter(final Context context, List<VideoCollectionDto> data, OnItemListener itemListener) {
        this.context = context;
        this.data = data;
        this.itemListener = itemListener;
    }

    public void setData(List<VideoCollectionDto> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_collection, parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A holder with no nested adapter yet is being bound for the first time. It gets the title,
        // the bid-based spacer, title visibility and span count, and a new VideoSeriesAdapter tied
        // to this holder's grid manager and position.
        if (holder.recyclerView.getAdapter() == null) {
            if (data.get(position).bid.equals("1")) {
                holder.space.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.GONE);
                holder.gridLayoutManager.setSpanCount(JudgeUtils.isPad(context) ? 5 : 3);
            } else {
                holder.space.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);
                holder.gridLayoutManager.setSpanCount(JudgeUtils.isPad(context) ? 7 : 5);
            }
            holder.title.setText(data.get(position).title);
            VideoSeriesAdapter adapter = new VideoSeriesAdapter(context, data.get(position).series, holder.gridLayoutManager, position, new VideoSeriesAdapter.OnItemListener() {
                @Override
                public void onItemClick(VideoSeriesDto videoSeriesDto) {
                    itemListener.onItemClick(videoSeriesDto);
                }
            });
            holder.recyclerView.setAdapter(adapter);
        } else {
            // On a reused holder, the title currently shown tells whether it now shows another
            // collection. If the titles are equal, the block keeps its spacer and span unchanged.
            // The series are given again either way.
            if (!holder.title.getText().equals(data.get(position).title)) {
                // A bid of "1" hides the title, shows the spacer and uses fewer columns: 3 on a
                // phone and 5 on a pad. Other collections use 5 and 7 columns.
                if (data.get(position).bid.equals("1")) {
                    holder.space.setVisibility(View.VISIBLE);
                    holder.title.setVisibility(View.GONE);

                    holder.gridLayoutManager.setSpanCount(JudgeUtils.isPad(context) ? 5 : 3);

                } else {
                    holder.space.setVisibility(View.GONE);
                    holder.title.setVisibility(View.VISIBLE);
                    holder.gridLayoutManager.setSpanCount(JudgeUtils.isPad(context) ? 7 : 5);
                }
                // The nested adapter is reused rather than recreated, so its grid keeps the span
                // count just set.
                holder.title.setText(data.get(position).title);
            }
            ((VideoSeriesAdapter) (holder.recyclerView.getAdapter())).setSeries(data.get(position).series);
        }
        // Only the last collection shows the bottom spacer. It is set both ways because holders
        // are reused across positions.
        if (position == getItemCount() - 1) {
            holder.bottomSpace.setVisibility(View.VISIBLE);
        } else {
            holder.bottomSpace.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView recyclerView;
        public View space, bottomSpace;
        public GridLayoutManager gridLayoutManager;

        public ViewHolder(View view) {
            super(view);
            space = view.findViewById(R.id.video_space_v);
            bottomSpace = view.findViewById(R.id.video_bottom_space_v);
            title = view.findViewById(R.id.video_collection_tv);
            recyclerView = view.findViewById(R.id.video_second_recycler);
            // The grid starts with 7 columns on a pad and 5 otherwise. The manager is kept in a
            // field so binds can change the span count later.
            recyclerView.setLayoutManager(gridLayoutManager = new GridLayoutManager(view.getContext(), JudgeUtils.isPad(view.getContext())?7:5));
            // The gap is 1dp converted to pixels, so its thickness is the same across screen
            // densities.
            recyclerView.addItemDecoration(new RecycleGridDivider(DensityUtil.dip2px(1), PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));
        }
    }

    /**
     * Spaces grid cells through item offsets. Cells next to each other each take half the gap on
     * the side they share, and every row after the first gets the full gap above it.
     */
    public class RecycleGridDivider extends RecyclerView.ItemDecoration {

        private Paint mPaint;
        private int space;
        private int color;

        public RecycleGridDivider() {
            this(1);
        }

        public RecycleGridDivider(int space) {

            this(space, 0);

        }

        public RecycleGridDivider(int space, int color) {
            this.space = space;
            this.color = color;
            initPaint();

        }

        private void initPaint() {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager mManager = (GridLayoutManager) parent.getLayoutManager();

            final int childCount = parent.getChildCount();
            final int columnCount = mManager.getSpanCount();
            // Half the gap goes on each side of a shared edge, so two neighbours together add up
            // to space. When space is odd, integer division loses a pixel: with space 3, each side
            // gets 1, giving 2 in total.
            int topSpace = space / 2;
            final int currentPosition = parent.getChildAdapterPosition(view);
            // The column comes from the adapter position alone, which assumes every item spans
            // exactly one column. For example, with 5 columns and space 2, position 7 is in column
            // 2 of a later row and gets (1, 2, 1, 0).
            int column = currentPosition % columnCount;

            //判断是否是首行
            if (currentPosition < columnCount) {
                // First-row cells get no top gap. The first column has no left gap and the last
                // column has no right gap, so position 0 gets (0, 0, 1, 0).
                if (column == 0) {
                    outRect.set(0, 0, topSpace, 0);
                } else if (column == columnCount - 1) {
                    outRect.set(topSpace, 0, 0, 0);
                } else {

                    outRect.set(topSpace, 0, topSpace, 0);
                }
                return;
            } else {
                // From the second row on, the full gap goes on top and the sides follow the same
                // pattern as in the first row.
                if (column == 0) {
                    outRect.set(0, space, topSpace, 0);
                } else if (column == columnCount - 1) {
                    outRect.set(topSpace, space, 0, 0);
                } else {

                    outRect.set(topSpace, space, topSpace, 0);
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }

    /**
     * Receives the series tapped inside any collection's nested grid.
     */
    public interface OnItemListener {

        void onItemClick(VideoSeriesDto data);
    }
}
