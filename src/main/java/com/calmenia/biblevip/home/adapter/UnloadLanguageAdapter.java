/*
 * Shows Bible versions that are not yet downloaded as list rows, each with a name, short name,
 * size and a download icon. Callers push progress text through addPercent, which stores it per
 * Bible id in percentMap and redraws; movePercent drops both the progress entry and the matching
 * row. getView reads percentMap to decide whether a row shows progress text and a selected icon,
 * and forwards icon taps by row position to the DownLoadClick listener, so setDownLoadClick must
 * be called before any tap.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleItemDto;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UnloadLanguageAdapter extends BaseListAdapter<BibleItemDto> {
    private LayoutInflater inflater;
    /**
     * Maps a Bible id to the progress text shown for that row; a row counts as in progress exactly
     * while its id is a key here.
     */
    private Map<String, String> percentMap = new HashMap<>();
    private DownLoadClick downLoadClick;

    public UnloadLanguageAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void addPercent(String bibleId, String percent) {
        percentMap.put(bibleId, percent);
        notifyDataSetChanged();
    }

    /**
     * Clears the progress and removes the row with this id; when no row has the id only the map
     * entry goes, and the list is still redrawn.
     */
    public void movePercent(String bibleId) {
        percentMap.remove(bibleId);
        int position = getPosition(bibleId);
        if (position >= 0) {
            mDataList.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan returning the index of the first row whose id equals bibleId, or -1 when none
     * matches; e.g. ids [a, b, c] and bibleId b give 1.
     */
    private int getPosition(String bibleId) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getId().equals(bibleId)) return i;
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_un_down, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.unDownName.setText(String.format("%s (%s)", mDataList.get(position).getName(), mDataList.get(position).getNameMin()));
        holder.bibleLanguage.setText(String.format("(%s)", mDataList.get(position).getSize()));
        // Rows are recycled, so both branches must set visibility and icon state, or a reused view
        // would keep another Bible's progress.
        if (percentMap.containsKey(mDataList.get(position).getId())) {
            holder.loadingText.setVisibility(View.VISIBLE);
            holder.loadingText.setText(percentMap.get(mDataList.get(position).getId()));
            holder.loadIcon.setSelected(true);
        } else {
            holder.loadingText.setVisibility(View.GONE);
            holder.loadIcon.setSelected(false);
        }

        // Dark mode uses a fixed drawable; otherwise the drawable is looked up by a name built
        // from the style color.
        holder.loadIcon.setImageResource(PersonPre.getDark() ? R.drawable.download_ing_dark : UIUtils.getResId(mContext, "download_ing_" + PersonPre.getStyleColor()));
        holder.loadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is reported; every change calls
                // notifyDataSetChanged, so rows are rebound and the index stays in step with
                // mDataList.
                downLoadClick.onDownload(position);
            }
        });
        holder.unDownName.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        holder.bibleLanguage.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        holder.loadingText.setTextColor(UIUtils.getStyleColor(mContext));
        holder.bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        return convertView;
    }

    private String owningMsg(int msg) {
        switch (msg) {
            case 1:
                return mContext.getString(R.string.authorized);
            case 2:
                return mContext.getString(R.string.public_version);
            default:
                return mContext.getString(R.string.unauthorized);
        }
    }

    public void setDownLoadClick(DownLoadClick downLoadClick) {
        this.downLoadClick = downLoadClick;
    }

    public interface DownLoadClick {
        void onDownload(int position);
    }

    private class ViewHolder {
        @ViewInject(value = R.id.un_down_name)
        TextView unDownName;
        @ViewInject(value = R.id.bible_language)
        TextView bibleLanguage;
        @ViewInject(value = R.id.download_icon)
        ImageView loadIcon;
        @ViewInject(value = R.id.downloading_text)
        TextView loadingText;
        @ViewInject(value = R.id.bottom_line)
        View bottomLine;

        /**
         * xUtils fills the annotated fields from the row view by their resource ids.
         */
        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
