/*
 * Backs a RecyclerView of saved play records (MediaRecordModel) that can switch into an edit mode
 * where rows can be ticked. Each row shows the record's detail icon, title, audio/video tag, a
 * size chosen by the record's own sizeType, and playback progress against total length.
 * selectedPositions runs in parallel with data by position and is rebuilt by
 * resetSelectedPosition, so data should change only through setData. Clicks pass the adapter
 * position to OnItemListener; whether a click ticks a row or opens it is decided by the caller,
 * for example by checking isEdit().
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class VideoManageAdapter extends RecyclerView.Adapter<VideoManageAdapter.ViewHolder> {
    private Context context;
    private List<MediaRecordModel> data;
    /**
     * One tick flag per record, same order as data.
     */
    private List<Boolean> selectedPositions;
    private boolean selectedAll = false;
    /**
     * When false, the tick icons are hidden; ticks kept in selectedPositions survive the toggle.
     */
    private boolean isEdit=false;
    private OnItemListener onItemListener;
    public VideoManageAdapter(Context context, List<MediaRecordModel> data,OnItemListener onItemListener) {
        this.context = context;
        this.data = data;
        selectedPositions = new ArrayList<>();
        this.onItemListener=onItemListener;
        // Must run after data is assigned, because it sizes the flags from data.
        resetSelectedPosition();
    }

    /**
     * Replaces all flags with false, one per record; the count matches data only if this runs
     * after every data change.
     */
    public void resetSelectedPosition() {
        selectedPositions.clear();
        for (MediaRecordModel d : data) {
            selectedPositions.add(false);
        }
    }
    public void setData(List<MediaRecordModel> d) {
        data = d;
        resetSelectedPosition();
        notifyDataSetChanged();
    }
    /**
     * Shows or hides the tick icons on all rows; it does not clear existing ticks.
     */
    public void setEdit(boolean b){
        isEdit=b;
        notifyDataSetChanged();
    }

    /**
     * Counts true flags; for example, ticks on 2 of 5 records return 2.
     */
    public int getSelectedCount() {
        int tickedCount = 0;
        for (boolean b : selectedPositions) {
            if (b) {
                tickedCount++;
            }
        }
        return tickedCount;
    }

    /**
     * Flips one record's tick and returns whether all records are now ticked; the position must be
     * valid for the list.
     */
    public boolean setSelectedPositions(int position) {
        selectedPositions.set(position, !selectedPositions.get(position));
        notifyDataSetChanged();
        int tickedCount = 0;
        for (boolean b : selectedPositions) {
            if (b) {
                tickedCount++;
            }
        }
        selectedAll = tickedCount == selectedPositions.size();
        return selectedAll;
    }

    /**
     * Sets every flag to b and rebinds, for a select-all or clear-all action.
     */
    public void setSelectedAll(boolean b) {
        selectedAll = b;
        for (int i = 0; i < selectedPositions.size(); i++) {
            selectedPositions.set(i, selectedAll);
        }
        notifyDataSetChanged();
    }

    @Override
    public VideoManageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_video_manage,parent,false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view,onItemListener);
    }

    /**
     * Clearing the Glide request on recycle stops an image still loading for the old record from
     * landing in the row after it is bound to another record.
     */
    @Override
    public void onViewRecycled(@NonNull VideoManageAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView imageView = holder.video_manage_iv;
        if (null != imageView) {
            Glide.with(context).clear(imageView);
        }
    }

    @Override
    public void onBindViewHolder(VideoManageAdapter.ViewHolder holder, int position) {
        // When the icon is empty no load is started, so the row keeps the state left by
        // onViewRecycled.
        String icon=data.get(position).getDetail().getIcon();
        if(!TextUtils.isEmpty(icon)){
            GlideHelper.showCornerImg(icon, 2, holder.video_manage_iv,
                    PersonPre.getDark() ? R.mipmap.zn_tv_default_banner_dark : R.mipmap.zn_tv_default_banner_light,
                    PersonPre.getDark() ? R.mipmap.zn_tv_default_banner_dark : R.mipmap.zn_tv_default_banner_light);
        }
        holder.video_manage_title_tv.setText(data.get(position).getDetail().getTitle());
        // Reads elapsed time and percentage straight from the record, unlike
        // VideoListDownloadAdapter, which looks records up by id.
        holder.video_manage_time_tv.setText(secToTime((long) (data.get(position).progress))+"/"+data.get(position).getDetail().getLen()+" ("+Math.round((data.get(position).progress/data.get(position).getDetail().getLenss())*100)+"%)");


        // In edit mode the icon shows the tick state; outside it the icon is GONE and the flags
        // are ignored.
        if(isEdit){
            holder.video_select_iv.setVisibility(View.VISIBLE);
            if(selectedPositions.get(position)){
                holder.video_select_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
            }else {
                holder.video_select_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
            }
        }else {
            holder.video_select_iv.setVisibility(View.GONE);
        }

        if(data.get(position).isAudio){
            holder.video_manage_type_tv.setText(context.getString(R.string.bible_voice));
            holder.video_manage_type_tv.setTextColor(ContextCompat.getColor(context, R.color.tag_text_blue));
            holder.video_manage_type_tv.setBackground(ContextCompat.getDrawable(context,R.drawable.rect_radius_2_blue));
        }else {
            holder.video_manage_type_tv.setText(context.getString(R.string.video));
            holder.video_manage_type_tv.setTextColor(ContextCompat.getColor(context, R.color.tag_text_red));
            holder.video_manage_type_tv.setBackground(ContextCompat.getDrawable(context,R.drawable.rect_radius_2_red));
        }


        //设置选择显示大小
        if (data.get(position).sizeType == 0) {
            // Size choice follows each record's own sizeType and isAudio: 0 uses getUsw/getSw, 1
            // uses getUmw/getMw, and anything else uses getUlw/getLw, shown with "M".
            if(data.get(position).isAudio){
                holder.video_manage_size_tv.setText(data.get(position).getDetail().getUsw()+"M");
            }else {
                holder.video_manage_size_tv.setText(data.get(position).getDetail().getSw()+"M");
            }
        } else if (data.get(position).sizeType == 1){
            if(data.get(position).isAudio){
                holder.video_manage_size_tv.setText(data.get(position).getDetail().getUmw()+"M");
            }else {
                holder.video_manage_size_tv.setText(data.get(position).getDetail().getMw()+"M");
            }
        }else {
            if(data.get(position).isAudio){
                holder.video_manage_size_tv.setText(data.get(position).getDetail().getUlw()+"M");
            }else {
                holder.video_manage_size_tv.setText(data.get(position).getDetail().getLw()+"M");
            }
        }

        // The divider is hidden only on the last row and is reset on every other row, because
        // recycled views may carry a hidden one.
        if (position == data.size() - 1) {
            holder.item_video_divider.setVisibility(View.GONE);
        } else {
            holder.item_video_divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Same conversion as VideoListDownloadAdapter.secToTime: 125 seconds gives minute 2 and second
     * 5, formatted as minutes:seconds through Tools.unitFormat.
     */
    String secToTime(long time) {
        String timeStr = null;
        long hour = 0;
        long minute = 0;
        long second = 0;
        if (time <= 0) {
            return "00:00";
        } else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = Tools.unitFormat(minute) + ":" + Tools.unitFormat(second);
            } else {
                hour = minute / 60;
                // Any time of 100 hours or more shows the fixed text "99:59:59".
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = Tools.unitFormat(hour) + ":" + Tools.unitFormat(minute) + ":" + Tools.unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Ids are positions, so they change when records are removed or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live flag list, not a copy.
     */
    public List<Boolean> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isEdit() {
        return isEdit;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public OnItemListener itemListener;
        public ImageView video_manage_iv,video_select_iv;
        public TextView video_manage_title_tv,video_manage_type_tv,video_manage_size_tv,video_manage_time_tv;
        public View item_video_divider;
        public LinearLayout video_manage_ll;
        public ViewHolder(View itemView,OnItemListener clickListener)  {
            super(itemView);
            video_manage_ll=itemView.findViewById(R.id.video_manage_ll);
            video_manage_iv=itemView.findViewById(R.id.video_manage_iv);
            video_select_iv=itemView.findViewById(R.id.video_select_iv);
            video_manage_time_tv=itemView.findViewById(R.id.video_manage_time_tv);
            video_manage_title_tv=itemView.findViewById(R.id.video_manage_title_tv);
            video_manage_type_tv=itemView.findViewById(R.id.video_manage_type_tv);
            video_manage_size_tv=itemView.findViewById(R.id.video_manage_size_tv);
            item_video_divider=itemView.findViewById(R.id.item_video_divider);
            this.itemListener=clickListener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens. It can be
                    // RecyclerView.NO_POSITION if the row is being removed; such a tap is ignored.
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
        void onClick(int position);
    }
}
