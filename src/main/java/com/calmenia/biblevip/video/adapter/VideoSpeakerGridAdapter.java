/*
 * Feeds a speaker list to an AdapterView grid through BaseAdapter. It uses the same item layout as
 * VideoSpeakerAdapter, with a rounded avatar and a nickname in each cell. Views are reused through
 * convertView, with a holder stored as each view's tag. The placeholder image follows the dark or
 * light setting read from PersonPre on each bind, and setData swaps the list and asks the grid to
 * redraw.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.video.VideoSpeakerDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoSpeakerGridAdapter extends BaseAdapter {

    private Context context;
    private List<VideoSpeakerDto> speakers;
    private OnItemListener itemListener;

    public VideoSpeakerGridAdapter(Context context, List<VideoSpeakerDto> speakers, OnItemListener itemListener) {
        this.context = context;
        this.speakers = speakers;
        this.itemListener = itemListener;
    }

    public void setData(List<VideoSpeakerDto> data) {
        this.speakers = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return speakers.size();
    }

    @Override
    public Object getItem(int position) {
        return speakers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated, its children are cached in a holder kept as the view's tag, and
        // skinning is applied once. Recycled views skip all of this and only have the data below
        // bound again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_speaker, parent, false);
            holder = new ViewHolder();
            holder.item_video_speaker_iv = convertView.findViewById(R.id.item_video_speaker_iv);
            holder.item_video_speaker_tv = convertView.findViewById(R.id.item_video_speaker_tv);
            SkinManager.getInstance().injectSkin(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getDark is read on every call, so a theme change shows on the next redraw. The same
        // image serves as both placeholder and error image.
        GlideHelper.showCornerImg(speakers.get(position).getIcon(), 31, holder.item_video_speaker_iv,
                PersonPre.getDark() ? R.mipmap.zn_tv_default_dark : R.mipmap.zn_tv_default_light, PersonPre.getDark() ? R.mipmap.zn_tv_default_dark : R.mipmap.zn_tv_default_light);
        holder.item_video_speaker_tv.setText(speakers.get(position).getNickname());
        return convertView;
    }

    public class ViewHolder {
        private ImageView item_video_speaker_iv;
        private TextView item_video_speaker_tv;
    }
    public interface OnItemListener {
        void onClick(int postion);
    }
}
