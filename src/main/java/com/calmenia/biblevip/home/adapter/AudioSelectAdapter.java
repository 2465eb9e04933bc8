/*
 * Displays a selectable list of audio entries and marks one row as chosen, either by its position
 * or by its id. setSelectPosition and setSelectId each clear the other mode and refresh the list,
 * so fillData applies only one of them. Rows are coloured for dark mode or for the user's style
 * colour, with those resources looked up by name.
 */
package com.calmenia.biblevip.home.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.AudiosDto;

public class AudioSelectAdapter extends BGARecyclerViewAdapter<AudiosDto> {
    /**
     * -1 means no position-based selection; selectId stays null until one of the setters runs.
     */
    private int selectPosition=-1;
    private String selectId;
    public void setSelectPosition(int position){
        selectPosition = position;
        selectId="";
        notifyDataSetChanged();
    }

    public void setSelectId(String id){
        selectId =id;
        selectPosition = -1;
        notifyDataSetChanged();
    }

    public AudioSelectAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_audio_choose);
    }

    /**
     * When neither mode is active (position -1 and an empty id), the selected state and tick
     * visibility stay as an earlier binding of the recycled row left them.
     */
    @Override
    protected void fillData(BGAViewHolderHelper bgaViewHolderHelper, int i, AudiosDto audio) {
        TextView textView = bgaViewHolderHelper.getTextView(R.id.voice_item);
        ImageView imageView = bgaViewHolderHelper.getImageView(R.id.voice_select);
        textView.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark()?R.color.voice_text_select_dark:
                UIUtils.getColorId(mContext,"voice_text_select_"+PersonPre.getStyleColor())));
        textView.setBackgroundResource(PersonPre.getDark()?R.drawable.voice_select_dark:
                UIUtils.getResId(mContext,"voice_select_"+PersonPre.getStyleColor()));
        imageView.setImageResource(PersonPre.getDark()?R.drawable.feedback_type_select_tick_dark:
                UIUtils.getResId(mContext,"feedback_type_select_tick_"+PersonPre.getStyleColor()));
        textView.setText(audio.getName());
        if (selectPosition!=-1){
            if(i==selectPosition){
                textView.setSelected(true);
                imageView.setVisibility(View.VISIBLE);
            }else{
                textView.setSelected(false);
                imageView.setVisibility(View.GONE);
            }
        }
        if(!TextUtils.isEmpty(selectId)){
            // Matching by id keeps the mark on the same entry even if that entry's position in the
            // list changes.
            if(audio.getId().equals(selectId)){
                textView.setSelected(true);
                imageView.setVisibility(View.VISIBLE);
            }else{
                textView.setSelected(false);
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers voice_item for child clicks, so taps on the row text reach the adapter's
     * item-child click listener.
     */
    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
        helper.setItemChildClickListener(R.id.voice_item);
    }
}
