/*
 * Lists Bible editions by abbreviation for selection. It works in one of two modes. In contrast
 * mode a row is ticked when its id is in the contrast list stored in `PersonPre`, so several rows
 * can be ticked at once. Otherwise exactly the row whose id equals `selectId` is ticked. Switching
 * mode or id through the setters redraws all rows. Taps on the text view reach the listener
 * through the BGA item-child click mechanism.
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
import com.calmenia.httplib.dto.BibleV2ItemDto;

import java.util.List;
import java.util.Set;

/**
 * @describe：版本选择
 */
public class EditionSelectAdapter extends BGARecyclerViewAdapter<BibleV2ItemDto> {

    /**
     * Position of the last bound row matching `selectId`; it is reset to -1 whenever the id
     * changes and filled in again only as rows are bound.
     */
    private int selectPosition = -1;
    private String selectId;
    private boolean isContrastSelect = false;

    public void setContrastSelect(boolean contrastSelect) {
        isContrastSelect = contrastSelect;
        notifyDataSetChanged();
    }

    public EditionSelectAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_audio_choose);
    }

    public void setSelectId(String selectId){
        this.selectId=selectId;
        selectPosition=-1;
        notifyDataSetChanged();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, BibleV2ItemDto model) {
        TextView tv_item = helper.getTextView(R.id.voice_item);
        ImageView iv_select = helper.getImageView(R.id.voice_select);
        // In light mode the colour list, background and tick are looked up by name with the
        // current style colour appended; dark mode uses fixed resources.
        tv_item.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark()?R.color.voice_text_select_dark: UIUtils.getColorId(mContext,"voice_text_select_"+ PersonPre.getStyleColor())));
        tv_item.setBackgroundResource(PersonPre.getDark()? R.drawable.voice_select_dark: UIUtils.getResId(mContext,"voice_select_"+ PersonPre.getStyleColor()));
        iv_select.setImageResource(PersonPre.getDark()? R.drawable.feedback_type_select_tick_dark:UIUtils.getResId(mContext,"feedback_type_select_tick_"+ PersonPre.getStyleColor()));
        tv_item.setText(model.getAbbr());
        if(isContrastSelect) {
            // The contrast list is read from `PersonPre` on every bind, so changes saved there
            // show on the next redraw without calling a setter.
            Set<String> verEditionIdList = PersonPre.getContrastList();
            if (verEditionIdList.contains(model.getId())) {
                tv_item.setSelected(true);
                iv_select.setVisibility(View.VISIBLE);
                return;
            }
            tv_item.setSelected(false);
            iv_select.setVisibility(View.GONE);
            return;
        }
        // With no id set, the row's selected and tick state is left as it was.
        if(TextUtils.isEmpty(selectId)){
            return;
        }
        if(model.getId().equals(selectId)){
            tv_item.setSelected(true);
            iv_select.setVisibility(View.VISIBLE);
            selectPosition=position;
        }else{
            tv_item.setSelected(false);
            iv_select.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
        // Makes `voice_item` report taps through the adapter's item-child click listener instead
        // of a whole-row click.
        helper.setItemChildClickListener(R.id.voice_item);
    }

    public boolean isContrastSelect() {
        return isContrastSelect;
    }
}
