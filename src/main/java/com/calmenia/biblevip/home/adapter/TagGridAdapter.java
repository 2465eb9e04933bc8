/*
 * Renders a list of GalleryChooseDto tags as grid cells, showing each tag's name and highlighting
 * at most the cell whose item id equals selectTag. Callers fill the inherited data list and call
 * setSelectTag to move the highlight, which redraws every visible cell.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.GalleryChooseDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TagGridAdapter extends BaseListAdapter<GalleryChooseDto> {

    private LayoutInflater inflater;
    /**
     * Holds an item id, not a position. The value -1 matches nothing unless some item has id -1,
     * so at first no cell is highlighted.
     */
    private int selectTag=-1;

    public TagGridAdapter(Context mContext) {
        this.mContext=mContext;
        inflater=LayoutInflater.from(mContext);
    }


    public void setSelectTag(int selectTag) {
        this.selectTag = selectTag;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell keeps its ViewHolder in the view tag, so the injection lookup runs only
        // once per inflated cell.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_gallery_tag,parent,false);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        holder.tagText.setText(mDataList.get(position).getName());
        // Both branches set the visibility and the background, so a recycled cell that was
        // highlighted before is reset when it now shows an unselected tag.
        if(selectTag==mDataList.get(position).getId()){
            holder.tagImg.setVisibility(View.VISIBLE);
            // Dark mode always uses the red selected background. Otherwise the drawable name is
            // built from the current style color, so style color x gives
            // gallery_tag_back_select_x.
            int resId=PersonPre.getDark()?R.drawable.gallery_tag_back_select_red:
                    UIUtils.getResId(mContext,"gallery_tag_back_select_"+PersonPre.getStyleColor());
            holder.backAll.setBackgroundResource(resId);
        }else{
            holder.tagImg.setVisibility(View.GONE);
            holder.backAll.setBackgroundResource(R.drawable.gallery_tag_back);
        }
        return convertView;
    }

    private class ViewHolder{
        @ViewInject(R.id.back_all)
        FrameLayout backAll;
        @ViewInject(R.id.tag_text)
        TextView tagText;
        @ViewInject(R.id.tag_img)
        ImageView tagImg;
        ViewHolder(View view){
            x.view().inject(this,view);
        }
    }


    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }
}
