/*
 * Shows string options in a grid with one selected item, and selectItem starts at 0 so the first
 * option looks selected until setSelectItem is called. The text color, background and tick image
 * are taken from dark-mode resources or looked up by the user's style color name.
 */
package com.calmenia.biblevip.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VoiceSetGirdAdapter extends BaseListAdapter<String> {
    private LayoutInflater inflater;
    private int selectItem=0;
    public VoiceSetGirdAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Redraws the whole grid so the old item clears and the new one shows its tick; an index
     * outside the list leaves nothing selected.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        notifyDataSetChanged();
    }

    /**
     * Reuses the holder stored in the view's tag, and reapplies colors on every bind so a theme
     * change shows on the next redraw.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_voice_set, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //设置文字颜色、背景和勾选图标
        holder.voiceItem.setTextColor(ContextCompat.getColorStateList(mContext,PersonPre.getDark() ?R.color.voice_text_select_dark:UIUtils.getColorId(mContext,"voice_text_select_"+PersonPre.getStyleColor())));
        holder.voiceItem.setBackgroundResource(PersonPre.getDark() ? R.drawable.voice_select_dark : UIUtils.getResId(mContext,"voice_select_"+PersonPre.getStyleColor()));
        holder.voiceSelect.setImageResource(PersonPre.getDark() ? R.drawable.feedback_type_select_tick_dark : UIUtils.getResId(mContext,"feedback_type_select_tick_"+PersonPre.getStyleColor()));
        //设置选项显示的文字
        holder.voiceItem.setText(mDataList.get(position));
        // setSelected switches the color state list and background to their selected state, and
        // the tick is shown only on this item.
        if (position == selectItem){
            holder.voiceItem.setSelected(true);
            holder.voiceSelect.setVisibility(View.VISIBLE);
        }else {
            holder.voiceItem.setSelected(false);
            holder.voiceSelect.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Binds the option text and tick image by xUtils injection once per inflated view.
     */
    private class ViewHolder {
        @ViewInject(R.id.voice_item)
        TextView voiceItem;
        @ViewInject(R.id.voice_select)
        ImageView voiceSelect;
        ViewHolder(View view){
            x.view().inject(this,view);
        }
    }
}
