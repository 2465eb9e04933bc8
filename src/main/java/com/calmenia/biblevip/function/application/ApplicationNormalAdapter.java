/*
 * Binds a read-only list of MyRecommendDto entries into the same cell layout used elsewhere,
 * showing the icon image when the icon string is non-empty and otherwise a text badge. The label
 * below prefers the entry's remarks and falls back to its name, while the text badge always shows
 * the name. Only a long click on the cell background is wired up, reported through the adapter's
 * item-child long-click listener.
 */
package com.calmenia.biblevip.function.application;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.MyRecommendDto;

public class ApplicationNormalAdapter extends BGARecyclerViewAdapter<MyRecommendDto> {

    /**
     * Read once in the constructor, so a theme change only shows after a new adapter is created.
     */
    private boolean isDark;

    public ApplicationNormalAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_function_collect);
        isDark = PersonPre.getDark();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, MyRecommendDto model) {
        ImageView functionImg = helper.getImageView(R.id.function_icon);
        TextView functionTextIcon = helper.getTextView(R.id.function_text_icon);
        TextView functionName = helper.getTextView(R.id.function_name);
        // Both views have their visibility set in each branch so a reused row never keeps both or
        // neither from an earlier bind.
        if(!TextUtils.isEmpty(getItem(position).getIcon())){
            GlideHelper.showFunctionItemImg(getItem(position).getIcon(),functionImg);
            functionImg.setVisibility(View.VISIBLE);
            functionTextIcon.setVisibility(View.GONE);
        }else{
            functionTextIcon.setVisibility(View.VISIBLE);
            functionImg.setVisibility(View.GONE);
            functionTextIcon.setText(getItem(position).getName());
            functionTextIcon.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
            functionTextIcon.setBackgroundResource(isDark ? R.drawable.function_text_icon_dark : R.drawable.function_text_icon_light);
        }
        functionName.setText(TextUtils.isEmpty(getItem(position).getRemarks()) ? getItem(position).getName() : getItem(position).getRemarks());
        functionName.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
        super.setItemChildListener(helper, viewType);
        // Long clicks on the cell background are passed on as item-child long-clicks; ordinary
        // clicks on child views are not registered here.
        helper.setItemChildLongClickListener(R.id.item_back);
    }
}
