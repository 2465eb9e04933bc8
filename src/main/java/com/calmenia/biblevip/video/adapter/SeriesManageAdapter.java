/*
 * Lists series for management as rows with a thumbnail, title, summary and a 共…集 total, and hides
 * the divider under the last row. Rows are reused through ViewHolder tags. setData replaces the
 * list as a whole and redraws everything. The adapter takes no listener and sets no click handling
 * on its rows.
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

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class SeriesManageAdapter extends BaseAdapter {
    private List<Boolean> selectedPositions;
    /**
     * Read directly by getCount and getView, so it must be non-null while the adapter is attached.
     */
    private List<SeriesDetailDto> data;
    private Context context;
    private boolean selectedAll = false;

    public SeriesManageAdapter(Context context, List<SeriesDetailDto> data){
        this.context = context;
        this.data = data;
    }

    /**
     * Stores the caller's list by reference and asks the list view to rebind every visible row.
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
        // Inflates, looks up the children and injects the skin only when there is no view to
        // reuse. Otherwise the tagged holder is reused.
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_series_manage,parent,false);
            holder = new ViewHolder();
            holder.video_download_manage_iv = view.findViewById(R.id.video_download_manage_iv);
            holder.video_download_manage_title_tv = view.findViewById(R.id.video_download_manage_title_tv);
            holder.video_download_manage_summary_tv = view.findViewById(R.id.video_download_manage_summary_tv);
            holder.video_download_manage_total_tv = view.findViewById(R.id.video_download_manage_total_tv);
            holder.item_video_divider = view.findViewById(R.id.item_video_divider);
            SkinManager.getInstance().injectSkin(view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Loads the icon with a corner radius of 2. The dark or light default drawable serves as
        // both the placeholder and the error image.
        GlideHelper.showCornerImg(data.get(i).getIcon(),2,holder.video_download_manage_iv,
                PersonPre.getDark()? R.mipmap.zn_tv_default_dark:R.mipmap.zn_tv_default_light,
                PersonPre.getDark()? R.mipmap.zn_tv_default_dark:R.mipmap.zn_tv_default_light);
        holder.video_download_manage_title_tv.setText(data.get(i).getTitle());
        holder.video_download_manage_summary_tv.setText(data.get(i).getSummary());
        // For example, a total of 8 is shown as "共8集".
        holder.video_download_manage_total_tv.setText("共"+data.get(i).getTotal()+"集");

        // Visibility is set on both branches because a reused row may come from the last position,
        // where the divider was hidden.
        if (i == data.size()-1){
            holder.item_video_divider.setVisibility(View.GONE);
        }else {
            holder.item_video_divider.setVisibility(View.VISIBLE);
        }

        return view;
    }
    /**
     * Caches one row's child views. The adapter fills these from the item_series_manage layout on
     * inflation.
     */
    public class ViewHolder{
        public LinearLayout video_detail_ll;
        public ImageView video_download_manage_iv;
        public TextView video_download_manage_title_tv;
        public TextView video_download_manage_summary_tv;
        public TextView video_download_manage_total_tv;
        public View item_video_divider;
    }
}
