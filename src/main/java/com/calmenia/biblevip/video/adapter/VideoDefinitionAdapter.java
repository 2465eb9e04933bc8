/*
 * Shows a list of definition labels with a tick on the selected one, and reports each tap as its
 * position and label. The selection is kept in selectPosition. Only setSelectPosition and
 * setDataList change it: setDataList resets it to 0 unless the adapter was built for the download
 * screen. A tap itself does not move the tick, so the listener must call setSelectPosition for the
 * selection to change on screen.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoDefinitionAdapter extends RecyclerView.Adapter<VideoDefinitionAdapter.ViewHolder> {

    protected List<String> dataList;

    private Context context;


    private OnItemListener itemListener;

    /**
     * When true, replacing the list keeps the current selection index instead of resetting it to
     * the first label.
     */
    private boolean isDownloadActivity;

    /**
     * Index into dataList. The default of 0 ticks the first label.
     */
    protected int selectPosition = 0;

    public VideoDefinitionAdapter(Context context, List<String> list, OnItemListener itemListener, boolean isDownloadActivity) {
        this.context = context;
        this.dataList = list;
        this.itemListener = itemListener;
        this.isDownloadActivity = isDownloadActivity;
    }

    /**
     * Stores the list by reference. With isDownloadActivity false, the selection returns to 0 so
     * it cannot point past a shorter list.
     */
    public void setDataList(List<String> list) {
        this.dataList = list;
        if (!isDownloadActivity){
            selectPosition = 0;
        }
        notifyDataSetChanged();
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_definition, parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view, itemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int pos) {
        holder.video_definition_tv.setText(dataList.get(pos));
        // Only the row at selectPosition is marked selected. An index outside the list leaves
        // every row unticked.
        holder.video_definition_iv.setSelected(pos == selectPosition);
        // Dark mode uses one fixed drawable. Otherwise the drawable is looked up by name, built
        // from "tick_card_select_" plus the current style colour.
        holder.video_definition_iv.setImageResource(PersonPre.getDark()?R.drawable.tick_card_select_dark:UIUtils.getResId(context,"tick_card_select_"+ PersonPre.getStyleColor()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time and the label is read from the current
                // list at tap time.
                itemListener.onClick(pos, dataList.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        public TextView video_definition_tv;
        public ImageView video_definition_iv;

        public OnItemListener itemListener;

        public ViewHolder(View view, OnItemListener itemListener) {
            super(view);
            video_definition_tv = view.findViewById(R.id.video_definition_tv);
            video_definition_iv = view.findViewById(R.id.video_definition_iv);
            this.itemListener = itemListener;
        }
    }

    /*
     * 重点
     * 接口回调，定义接口，然后定义一个接口变量
     */
    public interface OnItemListener {

        void onClick(int position, String data);

    }

}
