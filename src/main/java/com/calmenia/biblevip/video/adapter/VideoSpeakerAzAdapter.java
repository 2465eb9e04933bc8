/*
 * Builds a two-level speaker index. Each outer row is one key from a map, shows that letter as a
 * header, and hosts a nested grid driven by its own VideoSpeakerAdapter. setMap fills the letters
 * list from the map's keys. That list then sets the row order and serves lookups such as
 * getFirstWordListPosition, which turns a letter into a row index to scroll to. Clicks in any
 * nested grid are passed straight to this adapter's listener. Each holder owns a GridLayoutManager
 * and a spacing decoration, both set up once in its constructor.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.httplib.dto.video.VideoSpeakerDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSpeakerAzAdapter extends RecyclerView.Adapter<VideoSpeakerAzAdapter.ViewHolder> {

    private Context context;
    private Map<String, List<VideoSpeakerDto>> map;
    /**
     * Holds the order of the outer rows. setMap clears and refills this same list object, so a
     * reference taken from getLetters stays current.
     */
    private List<String> letters;
    private OnItemListener itemListener;

    public VideoSpeakerAzAdapter(Context context, OnItemListener itemListener) {
        this.context = context;
        this.itemListener = itemListener;
        this.map = new HashMap<>();
        this.letters = new ArrayList<>();
    }

    public void setMap(Map<String, List<VideoSpeakerDto>> map) {
        letters.clear();
        this.map = map;
        // Letters come in the map's own iteration order. A HashMap gives no fixed order, so the
        // caller must pass an ordered map such as LinkedHashMap or TreeMap to get sorted rows.
        for (String letter : map.keySet()) {
            letters.add(letter);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the row index of a letter, or -1 when that letter is not a key, as List.indexOf
     * does.
     */
    public int getFirstWordListPosition(String word) {
        return letters.indexOf(word);
    }

    @Override
    public VideoSpeakerAzAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_speaker_az, parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The "#" key is shown with the see_ofen string rather than the raw symbol.
        if("#".equals(letters.get(position))){
            holder.video_speaker_az_tv.setText(context.getString(R.string.see_ofen));
        }else {
            holder.video_speaker_az_tv.setText(letters.get(position));
        }
        // Every bind builds a new nested adapter from that letter's speaker list and the holder's
        // grid manager, replacing whatever adapter the recycled holder had before. The row index
        // is passed as the res argument.
        VideoSpeakerAdapter adapter = new VideoSpeakerAdapter(context, map.get(letters.get(position)),
                holder.gridLayoutManager, position, new VideoSpeakerAdapter.OnItemListener() {
            @Override
            public void onItemClick(VideoSpeakerDto data) {
                itemListener.onItemClick(data);
            }
        });
        holder.video_speaker_second_rv.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return letters.size();
    }

    public List<String> getLetters(){
        return letters;
    }

    public Map<String, List<VideoSpeakerDto>> getMap() {
        return map;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView video_speaker_az_tv;
        private RecyclerView video_speaker_second_rv;
        private GridLayoutManager gridLayoutManager;

        public ViewHolder(View view) {
            super(view);
            video_speaker_az_tv = (TextView) view.findViewById(R.id.video_speaker_az_tv);
            video_speaker_second_rv = (RecyclerView) view.findViewById(R.id.video_speaker_second_rv);
            // Six columns on a pad and four otherwise. The decoration below gets the same count so
            // its column maths matches the grid.
            gridLayoutManager = new GridLayoutManager(view.getContext(), JudgeUtils.isPad(view.getContext())? 6 : 4);
            video_speaker_second_rv.setLayoutManager(gridLayoutManager);
            // Added once in the constructor, so each nested RecyclerView has exactly one
            // decoration. Adding it at bind time would stack the offsets again on every recycled
            // row.
            video_speaker_second_rv.addItemDecoration(new GridSpacingItemDecoration(JudgeUtils.isPad(view.getContext())? 6 : 4,
                    24, false));
        }
    }

    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount; // 列数
        private int spacing; // 间距
        private boolean includeEdge; // 包含边缘

        /**
         * @param spanCount   每一行显示的列数
         * @param spacing     间距
         * @param includeEdge 第一列是否有左边距
         */
        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from position % spanCount, which holds only while every item takes
            // exactly one span.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, the outer margins also equal the spacing. With 4 columns and spacing
                // 24, left/right come out as 24/6, 18/12, 12/18 and 6/24, and each row also gets
                // bottom spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, each cell gives up spacing * (spanCount - 1) / spanCount in
                // total, so all cells stay the same width and every inner gap is the full spacing.
                // With 4 columns and spacing 24, columns 0 to 3 get left/right of 0/18, 6/12, 12/6
                // and 18/0, and each neighbouring right + left adds up to 24. Integer division
                // rounds down, so other values can be a pixel off.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get top spacing, so the grid starts flush and later
                // rows sit 24 apart.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public interface OnItemListener {
        void onItemClick(VideoSpeakerDto data);
    }
}
