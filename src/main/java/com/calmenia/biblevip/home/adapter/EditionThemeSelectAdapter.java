/*
 * Lists Bible editions by abbreviation, like the edition picker, with two modes chosen by
 * `isContrastSelect`. In contrast mode a row is ticked when its id is in `readThemeList`, a set
 * supplied by the caller, so several rows can be ticked at once. Otherwise only the row whose id
 * equals `selectId` is ticked. `setContrastSelect` and `setSelectId` redraw the list, while
 * `setReadThemeList` only stores the set, so the caller must trigger a redraw after replacing it.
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

import java.util.HashSet;
import java.util.Set;

/**
 * @describe：版本选择
 */
public class EditionThemeSelectAdapter extends BGARecyclerViewAdapter<BibleV2ItemDto> {

    private int selectPosition = -1;
    private String selectId;
    /**
     * Starts as an empty set, so contrast mode shows nothing ticked until a set is supplied.
     */
    Set<String> readThemeList;
    private boolean isContrastSelect = false;

    public void setContrastSelect(boolean contrastSelect) {
        isContrastSelect = contrastSelect;
        notifyDataSetChanged();
    }

    public EditionThemeSelectAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_audio_choose);
        readThemeList = new HashSet<>();
    }

    public void setSelectId(String selectId){
        this.selectId=selectId;
        // Cleared here and set again in `fillData` only when a bound row matches the new id.
        selectPosition=-1;
        notifyDataSetChanged();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, BibleV2ItemDto model) {
        TextView tv_item = helper.getTextView(R.id.voice_item);
        ImageView iv_select = helper.getImageView(R.id.voice_select);
        tv_item.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark()?R.color.voice_text_select_dark: UIUtils.getColorId(mContext,"voice_text_select_"+ PersonPre.getStyleColor())));
        tv_item.setBackgroundResource(PersonPre.getDark()? R.drawable.voice_select_dark: UIUtils.getResId(mContext,"voice_select_"+ PersonPre.getStyleColor()));
        iv_select.setImageResource(PersonPre.getDark()? R.drawable.feedback_type_select_tick_dark:UIUtils.getResId(mContext,"feedback_type_select_tick_"+ PersonPre.getStyleColor()));
        tv_item.setText(model.getAbbr());
        if (isContrastSelect) {
            // Reads the adapter's current set on each bind; when the caller's own set was stored,
            // later changes to that set show on the next redraw.
            Set<String> verEditionIdList = readThemeList;
            if (verEditionIdList.contains(model.getId())) {
                tv_item.setSelected(true);
                iv_select.setVisibility(View.VISIBLE);
                return;
            }
            tv_item.setSelected(false);
            iv_select.setVisibility(View.GONE);
            return;
        }
        // With no id set, the row keeps whatever selected and tick state the recycled view had.
        if (TextUtils.isEmpty(selectId)) {
            return;
        }
        if (model.getId().equals(selectId)) {
            tv_item.setSelected(true);
            iv_select.setVisibility(View.VISIBLE);
            selectPosition = position;
        } else {
            tv_item.setSelected(false);
            iv_select.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
        // Taps on the abbreviation text arrive through the adapter's item-child click listener.
        helper.setItemChildClickListener(R.id.voice_item);
    }

    public boolean isContrastSelect() {
        return isContrastSelect;
    }

    /**
     * Stores the given set without copying it and does not redraw.
     */
    public void setReadThemeList(Set<String> readThemeList) {
        this.readThemeList = readThemeList;
    }
}
