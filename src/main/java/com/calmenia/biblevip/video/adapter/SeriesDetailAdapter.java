/*
 * Shows a list of series as rows with a rounded thumbnail, an episode count, a title and an
 * audio-or-video badge, and passes row taps to a listener supplied by the caller, identified by
 * position. The list is held by reference and replaced as a whole through setData, which redraws
 * every row. getView reuses rows through ViewHolder tags, so the view lookups and skin injection
 * run only once for each inflated row.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class SeriesDetailAdapter extends BaseAdapter {
    /**
     * Owned by the caller and read on every getCount and getView call. It must be non-null once
     * the adapter is attached, because getCount calls size() on it directly.
     */
    private List<SeriesDetailDto> data ;

    private Context context;

    private OnItemListener itemListener;

    public SeriesDetailAdapter(Context context,  List<SeriesDetailDto> data, OnItemListener itemListener){
        this.context = context;
        this.data = data;
        this.itemListener = itemListener;
    }

    /**
     * Swaps the reference instead of copying, so later edits the caller makes to this list show up
     * on the next redraw.
     */
    public void setData(List<SeriesDetailDto> data){
        this.data = data;
        notifyDataSetChanged();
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
    public View getView(final int i, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means nothing can be reused and a row must be inflated. Otherwise the holder
        // cached in the view's tag is reused.
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_series_detail,parent,false);
            holder = new ViewHolder();
            holder.series_detail_ll = view.findViewById(R.id.series_detail_ll);
            holder.series_detail_iv = view.findViewById(R.id.series_detail_iv);
            holder.series_detail_count_tv = view.findViewById(R.id.series_detail_count_tv);
            holder.series_detail_title_tv = view.findViewById(R.id.series_detail_title_tv);
            holder.series_detail_type_iv = view.findViewById(R.id.series_detail_type_iv);
            // Skin injection happens only here, when the row is first inflated. Reused rows keep
            // the skin they were given then.
            SkinManager.getInstance().injectSkin(view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Loads the icon with a corner radius of 5. The same theme-dependent drawable is passed
        // twice, and is chosen from the dark-mode flag each time a row is bound.
        GlideHelper.showCornerImg(data.get(i).getIcon(),5,holder.series_detail_iv,
                PersonPre.getDark()? R.mipmap.zn_tv_default_dark:R.mipmap.zn_tv_default_light,
                PersonPre.getDark()? R.mipmap.zn_tv_default_dark:R.mipmap.zn_tv_default_light);
        // A new listener is set on every bind so that a reused row reports its current position i,
        // not the position it was first inflated for.
        holder.series_detail_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemListener.onClick(i);
            }
        });

        // The count is the total followed by the 集 suffix. For example, a total of 12 shows "12集".
        holder.series_detail_count_tv.setText(data.get(i).getTotal()+"集");
        holder.series_detail_title_tv.setText(data.get(i).getTitle());
        // Only a tag of exactly 2 shows the audio icon. Every other value, including unexpected
        // ones, shows the video icon.
        holder.series_detail_type_iv.setImageResource(data.get(i).getTag()==2?R.mipmap.audio_icon:R.mipmap.video_icon);
        return view;
    }


    /**
     * Holds the five child views of one row so that reused rows skip findViewById.
     */
    public class ViewHolder {
        public RelativeLayout series_detail_ll;
        public ImageView series_detail_iv;
        public TextView series_detail_count_tv;
        public TextView series_detail_title_tv;
        public ImageView series_detail_type_iv;

    }


    /*
     * 重点
     * 接口回调，定义接口，然后定义一个接口变量
     */
    public interface OnItemListener {

        void onClick(int position);
    }
}
