/*
 * Shows the list of speed options and highlights one chosen index in the theme's accent color.
 * Callers set and read that index through setSelectPosition and getSelectPosition. Divider lines
 * are shown or hidden by each item's index.
 */
package com.calmenia.biblevip.home.contrast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SpeedAdapter extends BaseListAdapter<String> {
    private LayoutInflater inflater;
    /**
     * A value of -1 means nothing is highlighted, because no index matches it.
     */
    private int selectPosition = -1;

    /**
     * Redraws every item so the old highlight is cleared as well.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public SpeedAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses a recycled row and its holder when one is given, and inflates a new row only the
        // first time.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contrast_speed, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.speedText.setText(mDataList.get(position));
        // In light mode, the selection background is looked up by a name built from the current
        // style color.
        holder.speedSelect.setBackgroundResource(PersonPre.getDark() ? R.drawable.button_main_dark : UIUtils.getResId(mContext,"button_main_" + PersonPre.getStyleColor()));
        holder.bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        holder.bottomStartLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // Items past index 7 get no lines. Indices 0 and 4 show only the start line, and the other
        // indices up to 7 show only the bottom line. For example, index 5 shows the bottom line
        // and index 8 shows none.
        if (position > 7) {
            holder.bottomLine.setVisibility(View.GONE);
            holder.bottomStartLine.setVisibility(View.GONE);
        } else if (position % 4 == 0) {
            holder.bottomLine.setVisibility(View.GONE);
            holder.bottomStartLine.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomStartLine.setVisibility(View.GONE);
        }
        // Both the text color and the marker are set in either branch, so a recycled row never
        // keeps an old highlight.
        if (selectPosition == position) {
            holder.speedText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext,"bible_color_" + PersonPre.getStyleColor())));
            holder.speedSelect.setVisibility(View.VISIBLE);
        } else {
            holder.speedSelect.setVisibility(View.GONE);
            holder.speedText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        }
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.speed_text)
        public TextView speedText;
        @ViewInject(R.id.speed_select)
        public View speedSelect;
        @ViewInject(R.id.bottom_line)
        public View bottomLine;
        @ViewInject(R.id.bottom_start_line)
        public View bottomStartLine;

        ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }
}
