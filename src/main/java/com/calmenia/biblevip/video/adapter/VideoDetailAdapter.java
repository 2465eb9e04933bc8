/*
 * Lists the episodes of a video as rows with thumbnail, duration, size and title, and marks the
 * current episode with a background, a title colour and a play animation. It checks each row
 * against two record lists loaded from PersonPre. A matching play record replaces the duration
 * with progress text, and a matching download record shows video_last_line and
 * video_detail_rate_tv. The current index, playing flag, audio flag and size type live in fields.
 * setData, setProgress, setDownload, setRecordModels and setAudio redraw the list.
 * setCurrentIndex, setPlaying and setSizeTypeIndex only store their value, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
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

import java.util.List;
import java.util.Map;

/**
 * 视频详情数据列表
 */
public class VideoDetailAdapter extends BaseAdapter {
    private List<VideoDetailDto> data;
    /**
     * Play records, matched to rows by id and by the audio flag.
     */
    private List<MediaRecordModel> recordModels;
    private List<MediaRecordModel> downloadModels;
    private Context context;
    /**
     * The row at this index is drawn as the current one. The match is by position, not by id.
     */
    private int currentIndex;
    private boolean isPlaying = false;
    private boolean isAudio = false;
    private Map<String, Double> progressMap;
    /**
     * The values 0, 1 and 2 each select a pair of size getters. Any other value leaves the size
     * text as the reused row last had it.
     */
    private int sizeTypeIndex = 0;

    public VideoDetailAdapter(Context context, List<VideoDetailDto> data, int currentIndex) {
        this.context = context;
        this.data = data;
        this.currentIndex = currentIndex;
        // Both record lists are read once here. Changes made later appear only after setProgress,
        // setDownload or setRecordModels.
        this.recordModels = PersonPre.getVideoPlayRecords();
        this.downloadModels = PersonPre.getVideoDownloadRecords();
    }

    public void setData(List<VideoDetailDto> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setProgress() {
        this.recordModels = PersonPre.getVideoPlayRecords();
        notifyDataSetChanged();
    }

    public void setDownload() {
        this.downloadModels = PersonPre.getVideoDownloadRecords();
        notifyDataSetChanged();
    }


    public void setRecordModels(List<MediaRecordModel> recordModels) {
        this.recordModels = recordModels;
        notifyDataSetChanged();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<VideoDetailDto> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_video_detail, parent, false);
            holder = new ViewHolder();
            holder.video_detail_ll = view.findViewById(R.id.video_detail_ll);
            holder.video_detail_iv = view.findViewById(R.id.video_detail_iv);
            holder.video_detail_iv_play = view.findViewById(R.id.video_detail_iv_play);
            holder.video_detail_time_tv = view.findViewById(R.id.video_detail_time_tv);
            holder.video_detail_size_tv = view.findViewById(R.id.video_detail_size_tv);
            holder.video_detail_title_tv = view.findViewById(R.id.video_detail_title_tv);
            holder.video_detail_rate_tv = view.findViewById(R.id.video_detail_rate_tv);
            holder.video_last_line = view.findViewById(R.id.video_last_line);
            holder.item_video_divider = view.findViewById(R.id.item_video_divider);
            // If skin injection throws, the exception is printed and the row is still tagged and
            // bound.
            try {
                SkinManager.getInstance().injectSkin(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        GlideHelper.showCornerImg(data.get(i).getIcon(), 2, holder.video_detail_iv,
                PersonPre.getDark() ? R.mipmap.zn_tv_default_banner_dark : R.mipmap.zn_tv_default_banner_light,
                PersonPre.getDark() ? R.mipmap.zn_tv_default_banner_dark : R.mipmap.zn_tv_default_banner_light
        );
        holder.video_detail_time_tv.setText(data.get(i).getLen());
        // The audio flag picks between the two getters of each pair. For example, sizeTypeIndex 1
        // with isAudio true shows getUmw() followed by "M".
        if (sizeTypeIndex == 0) {
            holder.video_detail_size_tv.setText((isAudio ? data.get(i).getUsw() : data.get(i).getSw()) + "M");
        } else if (sizeTypeIndex == 1) {
            holder.video_detail_size_tv.setText((isAudio ? data.get(i).getUmw() : data.get(i).getMw()) + "M");
        } else if (sizeTypeIndex == 2) {
            holder.video_detail_size_tv.setText((isAudio ? data.get(i).getUlw() : data.get(i).getLw()) + "M");
        }
        holder.video_detail_title_tv.setText(data.get(i).getTitle());

        if (currentIndex == i) {
            holder.video_detail_iv_play.setVisibility(View.VISIBLE);
            holder.video_detail_ll.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.dark_default_color : R.color.tag_gray));
            // The play drawable is set again on every bind, then started or stopped according to
            // isPlaying. The cast assumes video_list_play_anim inflates to an AnimationDrawable.
            holder.video_detail_iv_play.setImageResource(R.drawable.video_list_play_anim);
            if (isPlaying) {
                ((AnimationDrawable) holder.video_detail_iv_play.getDrawable()).start();
            } else {
                ((AnimationDrawable) holder.video_detail_iv_play.getDrawable()).stop();
            }
            holder.video_detail_title_tv.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.play_confirm_dark : R.color.play_confirm_light));
        } else {
            // Other rows hide the play icon and get the normal title colour and background,
            // undoing any current-row styling left on a reused row.
            holder.video_detail_title_tv.setTextColor(ContextCompat.getColor(context, R.color.text_select_light));
            holder.video_detail_iv_play.setVisibility(View.GONE);
            holder.video_detail_ll.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.layout_title_dark : R.color.layout_title_light));
        }

        // Both are reset to hidden first because rows are reused. The download loop below shows
        // them again only for a matching record.
        holder.video_last_line.setVisibility(View.GONE);
        holder.video_detail_rate_tv.setVisibility(View.GONE);
        // An empty or null id never matches a record. When several records match, the last one in
        // the list decides the text.
        String productId = data.get(i).getId();

        //本地播放进度记录
        for (MediaRecordModel model : recordModels) {
            if (!TextUtils.isEmpty(productId) && productId.equals(model.id) && model.isAudio == isAudio) {
                // For example, a progress of 90 with a getLenss() of 360 shows secToTime(90), then
                // the length, then "(25%)".
                holder.video_detail_time_tv.setText(secToTime((long) model.progress) + "/" + data.get(i).getLen() + " (" + Math.round(model.progress / data.get(i).getLenss() * 100.0F) + "%)");
            }
        }

        //本地下载记录
        for (MediaRecordModel model : downloadModels) {
            // A match requires the same id and the same audio flag, so a downloaded video does not
            // mark the audio version as downloaded.
            if (!TextUtils.isEmpty(productId) && productId.equals(model.id) && model.isAudio == isAudio) {
                holder.video_last_line.setVisibility(View.VISIBLE);
                holder.video_detail_rate_tv.setVisibility(View.VISIBLE);
            }
        }

        // The last row hides its divider. It is set both ways because reused rows may come from
        // the end of the list.
        if (i == data.size() - 1) {
            holder.item_video_divider.setVisibility(View.GONE);
        } else {
            holder.item_video_divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Zero or negative input gives "00:00". Under an hour the result is minutes:seconds; otherwise
     * it is hours:minutes:seconds. For example, 3725 gives minute 62, so hour 1, minute 2 and
     * second 3725 - 3600 - 120 = 5.
     */
    String secToTime(long seconds) {
        String timeStr = null;
        long hour = 0;
        long minute = 0;
        long second = 0;
        if (seconds <= 0) {
            return "00:00";
        } else {
            minute = seconds / 60;
            if (minute < 60) {
                second = seconds % 60;
                timeStr = Tools.unitFormat(minute) + ":" + Tools.unitFormat(second);
            } else {
                hour = minute / 60;
                // 100 hours or more (360000 seconds and above) returns a fixed ceiling instead of
                // a three-digit hour.
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = seconds - hour * 3600 - minute * 60;
                timeStr = Tools.unitFormat(hour) + ":" +
                        Tools.unitFormat(minute) + ":" + Tools.unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Reloads the download records and redraws. The play records are not reloaded, but they are
     * matched against the new flag on the next bind.
     */
    public void setAudio(boolean audio) {
        isAudio = audio;
        setDownload();
    }

    /**
     * Only stores the index. The caller must call notifyDataSetChanged so the highlight moves.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Only stores the flag. The animation starts or stops on the next bind of the current row.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setSizeTypeIndex(int sizeTypeIndex) {
        this.sizeTypeIndex = sizeTypeIndex;
    }

    public int getSizeTypeIndex() {
        return sizeTypeIndex;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public class ViewHolder {
        public LinearLayout video_detail_ll;
        public ImageView video_detail_iv;
        public ImageView video_detail_iv_play;
        public TextView video_detail_time_tv;
        public TextView video_detail_size_tv;
        public TextView video_detail_title_tv;
        public TextView video_detail_rate_tv;
        public View video_last_line;
        public View item_video_divider;

    }
}
