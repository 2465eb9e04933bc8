/*
 * Backs a grid of RecommendDto cells, each showing either a loaded icon image or, when the icon
 * string is empty, a text badge holding the item's name, with the name below and a choose/selected
 * marker in the corner. Whether the marker shows as selected is decided by asking the hosting
 * ApplicationCollectActivity, if there is one, whether its selection set contains the item's id.
 * Clicks on the marker and on the cell are both forwarded to one OnViewClickListener with a view
 * code and the cell position, so the owner tells the two taps apart by that code.
 */
package com.calmenia.biblevip.function.application;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AppGridAdapter extends BaseListAdapter<RecommendDto> {

    /**
     * Stays null when the adapter is built on any other context, and then every cell shows the
     * unselected marker.
     */
    private ApplicationCollectActivity applicationCollectActivity;
    private LayoutInflater inflater;
    private OnViewClickListener onViewClickListener;
    /**
     * Read only once, in the constructor, so a theme change only shows after a new adapter is
     * created.
     */
    private boolean isDark;

    public AppGridAdapter(Context context) {
        this.mContext = context;
        if(context instanceof  ApplicationCollectActivity){
            this.applicationCollectActivity = (ApplicationCollectActivity) context;
        }
        this.inflater = LayoutInflater.from(context);
        isDark = PersonPre.getDark();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses the holder stored in the recycled view's tag, so the layout is inflated and its
        // views looked up once per view, not once per call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_function_collect, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendDto recommendDto = mDataList.get(position);
        // Both branches set the visibility of the image and the text badge, because a recycled
        // view may still carry the state of the item it showed before.
        if(TextUtils.isEmpty(recommendDto.getIcon())){
            holder.functionIcon.setVisibility(View.GONE);
            holder.functionTextIcon.setVisibility(View.VISIBLE);
            holder.functionTextIcon.setText(recommendDto.getName());
            holder.functionTextIcon.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
            holder.functionTextIcon.setBackgroundResource(isDark ? R.drawable.function_text_icon_dark : R.drawable.function_text_icon_light);
        }else{
            holder.functionIcon.setVisibility(View.VISIBLE);
            holder.functionTextIcon.setVisibility(View.GONE);
            GlideHelper.showFunctionItemImg(recommendDto.getIcon(), holder.functionIcon);
        }
        // The marker is always visible here; only its drawable changes between the choose and
        // selected images.
        holder.functionSelect.setVisibility(View.VISIBLE);
        holder.functionName.setText(recommendDto.getName());
        holder.functionName.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
        // Membership is checked by item id against the activity's current set on every bind, so
        // the grid reflects a selection change only after it is redrawn.
        if(applicationCollectActivity == null || !applicationCollectActivity.getSelectCollect().contains(recommendDto.getId())){
            holder.functionSelect.setImageResource(isDark ? R.drawable.function_choose_dark: R.drawable.function_choose_light);
        }else{
            holder.functionSelect.setImageResource(isDark ? R.drawable.function_select_dark :  R.drawable.function_select_light);
        }
        // Code 1 means the marker was tapped and code 0 means the cell itself was; both call the
        // listener directly, so it must be set before the grid can be touched.
        holder.functionSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClickListener.onViewClick(1,position);
            }
        });
        holder.itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClickListener.onViewClick(0,position);
            }
        });
        return convertView;
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    private class ViewHolder {
        @ViewInject(R.id.item_back)
        private FrameLayout itemBack;
        @ViewInject(R.id.function_icon)
        private ImageView functionIcon;
        @ViewInject(R.id.function_text_icon)
        private TextView functionTextIcon;
        @ViewInject(R.id.function_name)
        private TextView functionName;
        @ViewInject(R.id.function_select)
        private ImageView functionSelect;
        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
