/*
 * Backs a ListView of media items (VideoDetailDto) that the user can tick for download. Every item
 * is tagged audio or video for the whole adapter, and each row shows a size chosen by sizeType
 * and, when a saved play record matches, playback progress. Two lists run in parallel with data,
 * keyed by position: selectedPositions holds the tick state and downloadProgressList holds a
 * percentage shown next to ticked rows. resetSelectedPosition rebuilds both lists to data's size,
 * so any change to data must go through setData. Otherwise getView can index past the end of the
 * parallel lists.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.httplib.dto.video.VideoDetailDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class VideoListDownloadAdapter extends BaseAdapter {
    private Context context;
    private List<VideoDetailDto> data;
    /**
     * One flag per item in data, same order; false means not ticked.
     */
    private List<Boolean> selectedPositions;
    private boolean selectedAll = false;
    /**
     * Download percentages per position, all 0 after a reset; only values above 0 are shown.
     */
    private List<Long> downloadProgressList = new ArrayList<>();
    private int sizeType;
    /**
     * Read once here from PersonPre, so records saved later do not appear until a new adapter is
     * built.
     */
    private List<MediaRecordModel> recordModels;
    private boolean isAudio;

    public VideoListDownloadAdapter(Context context, List<VideoDetailDto> data, int sizeType,boolean isAudio) {
        this.context = context;
        this.data = data;
        selectedPositions = new ArrayList<>();
        // Runs before sizeType and isAudio are set, but it reads only data, so this order is
        // harmless.
        resetSelectedPosition();
        this.sizeType = sizeType;
        this.isAudio=isAudio;
        recordModels = PersonPre.getVideoPlayRecords();
    }

    /**
     * Rebuilds both parallel lists with one entry per item. This clears all ticks and all
     * progress; an empty data gives two empty lists.
     */
    public void resetSelectedPosition() {
        selectedPositions.clear();
        downloadProgressList.clear();
        for (VideoDetailDto d : data) {
            selectedPositions.add(false);
            downloadProgressList.add(0L);
        }
    }

    /**
     * Changes which size getter every row uses and rebinds all rows.
     */
    public void setSizeType(int t) {
        sizeType = t;
        notifyDataSetChanged();
    }

    public void setData(List<VideoDetailDto> d) {
        data = d;
        resetSelectedPosition();
        notifyDataSetChanged();
    }

    /**
     * Flips one item's tick and returns whether every item is now ticked, which the caller can use
     * to mirror a select-all control. The position must be within data, or List.set throws.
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
        // With three items of which two are ticked, tickedCount is 2 and the method returns false.
        selectedAll = tickedCount == selectedPositions.size();
        return selectedAll;
    }

    /**
     * Ticks or unticks every item at once; progress values are left as they are.
     */
    public void setSelectedAll(boolean b) {
        selectedAll = b;
        for (int i = 0; i < selectedPositions.size(); i++) {
            selectedPositions.set(i, selectedAll);
        }
        notifyDataSetChanged();
    }

    public long getDownloadProgress(int position) {
        return downloadProgressList.get(position);
    }

    /**
     * Only stores the value and does not refresh, so the new percentage appears at the next
     * getView, after the caller triggers a rebind.
     */
    public void setDownloadProgress(long p, int position) {
        downloadProgressList.set(position, p);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Standard ListView recycling: inflate and look up views once, keep the holder in the
        // view's tag, and reuse it when convertView comes back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_list_download, parent, false);
            holder = new ViewHolder();
            holder.video_detail_ll = convertView.findViewById(R.id.video_detail_ll);
            holder.video_detail_iv = convertView.findViewById(R.id.video_detail_iv);
            holder.video_detail_time_tv = convertView.findViewById(R.id.video_detail_time_tv);
            holder.video_detail_title_tv = convertView.findViewById(R.id.video_detail_title_tv);
            holder.video_select_iv = convertView.findViewById(R.id.video_select_iv);
            holder.video_detail_size_tv = convertView.findViewById(R.id.video_detail_size_tv);
            holder.video_download_progress = convertView.findViewById(R.id.video_download_progress);
            holder.item_video_divider = convertView.findViewById(R.id.item_video_divider);
            holder.video_download_type_tv = convertView.findViewById(R.id.video_download_type_tv);
            SkinManager.getInstance().injectSkin(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoListDownloadAdapter.ViewHolder) convertView.getTag();
        }

        GlideHelper.showCornerImg(data.get(position).getIcon(), 2, holder.video_detail_iv,
                PersonPre.getDark() ? R.mipmap.zn_tv_default_banner_dark : R.mipmap.zn_tv_default_banner_light,
                PersonPre.getDark() ? R.mipmap.zn_tv_default_banner_dark : R.mipmap.zn_tv_default_banner_light);
        if(isAudio){
            holder.video_download_type_tv.setText(context.getString(R.string.bible_voice));
            holder.video_download_type_tv.setTextColor(ContextCompat.getColor(context, R.color.tag_text_blue));
            holder.video_download_type_tv.setBackground(ContextCompat.getDrawable(context,R.drawable.rect_radius_2_blue));
        }else {
            holder.video_download_type_tv.setText(context.getString(R.string.video));
            holder.video_download_type_tv.setTextColor(ContextCompat.getColor(context, R.color.tag_text_red));
            holder.video_download_type_tv.setBackground(ContextCompat.getDrawable(context,R.drawable.rect_radius_2_red));
        }
        holder.video_detail_time_tv.setText(data.get(position).getLen());
        holder.video_detail_title_tv.setText(data.get(position).getTitle());
        // Progress text appears only on ticked rows with a value above 0, for example 45 shows
        // "45%". Unticked rows clear the text so a recycled row shows no stale value.
        if(selectedPositions.get(position)){
            if (downloadProgressList.get(position) > 0) {
                holder.video_download_progress.setText(downloadProgressList.get(position) + "%");
            } else {
                holder.video_download_progress.setText("");
            }
            holder.video_select_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
        }else {
            holder.video_download_progress.setText("");
            holder.video_select_iv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
        }

        //设置选择显示大小
        if (sizeType == 0) {
            // sizeType 0 uses getUsw for audio or getSw for video, 1 uses getUmw/getMw, and any
            // other value uses getUlw/getLw. The result is shown with an "M" suffix.
            if(isAudio){
                holder.video_detail_size_tv.setText(data.get(position).getUsw()+"M");
            }else {
                holder.video_detail_size_tv.setText(data.get(position).getSw()+"M");
            }
        } else if (sizeType == 1){
            if(isAudio){
                holder.video_detail_size_tv.setText(data.get(position).getUmw()+"M");
            }else {
                holder.video_detail_size_tv.setText(data.get(position).getMw()+"M");
            }
        }else {
            if(isAudio){
                holder.video_detail_size_tv.setText(data.get(position).getUlw()+"M");
            }else {
                holder.video_detail_size_tv.setText(data.get(position).getLw()+"M");
            }
        }


        //显示进度
        for (MediaRecordModel m : recordModels) {
            // A record matches on id and on the same audio/video kind. The loop does not stop at a
            // match, so if several match, the last one wins. The match replaces the plain length
            // text set above.
            if (m.id.equals(data.get(position).getId())&&m.isAudio==isAudio) {
                // Shows elapsed time from secToTime, the total length, and the progress as a
                // rounded percentage of getLenss().
                holder.video_detail_time_tv.setText(secToTime((long) (m.progress)) + "/" + data.get(position).getLen() + " (" + Math.round((m.progress / data.get(position).getLenss()) * 100) + "%)");
            }
        }

        // The last row hides its divider; every other row shows it again, because recycled views
        // may have had it hidden.
        if (position == data.size() - 1) {
            holder.item_video_divider.setVisibility(View.GONE);
        } else {
            holder.item_video_divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Turns seconds into minutes:seconds below one hour, or hours:minutes:seconds otherwise, with
     * each part passed through Tools.unitFormat. For example, 3725 gives minute 62, so hour 1,
     * minute 2, second 3725 − 3600 − 120 = 5.
     */
    String secToTime(long time) {
        String timeStr = null;
        long hour = 0;
        long minute = 0;
        long second = 0;
        // Zero or negative input returns "00:00" at once.
        if (time <= 0) {
            return "00:00";
        } else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = Tools.unitFormat(minute) + ":" + Tools.unitFormat(second);
            } else {
                hour = minute / 60;
                // From 100 hours on, that is time ≥ 360000, the text is fixed at "99:59:59".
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
     * Returns the live list, not a copy; changes the caller makes affect what the next bind shows.
     */
    public List<Boolean> getSelectedPositions() {
        return selectedPositions;
    }

    public class ViewHolder {
        public LinearLayout video_detail_ll;
        public ImageView video_detail_iv, video_select_iv;
        public TextView video_detail_time_tv, video_detail_title_tv, video_download_type_tv,
                video_detail_size_tv, video_download_progress;
        public View item_video_divider;
    }
}
