/*
 * Lists recent search terms for a ListView, newest first and capped at seven, with a trailing
 * button on each row whose icon shows whether delete mode is on. Every change to the list calls
 * the change listener with a null view so the host can react. The row button reports its position
 * through UpHistoryListener, and the host decides what to do by checking isDeleteMode.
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

import java.util.Collection;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchHistoryAdapter extends BaseListAdapter<String> {
    private LayoutInflater inflater;
    /**
     * Used as a plain change callback and invoked with a null View in every call here, so its
     * handler must not use the argument.
     */
    View.OnClickListener clickListener;

    private boolean isDeleteMode = false;

    private UpHistoryListener upHistoryListener;

    public interface UpHistoryListener {
        void upHistory(int pos);
    }

    public SearchHistoryAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setDeleteMode(boolean deleteMode) {
        isDeleteMode = deleteMode;
        notifyDataSetChanged();
    }

    @Override
    public void setList(Collection<String> list) {
        super.setList(list);
        if (clickListener != null) {
            clickListener.onClick(null);
        }
    }

    /**
     * A repeated term is moved to the front instead of being stored twice, and the list is then
     * trimmed to seven. For example, with seven terms stored, adding a new one makes eight, and
     * index 7, the oldest, is dropped.
     */
    public void addData(String content) {
        mDataList.remove(content);
        mDataList.add(0, content);
        if (mDataList.size() > 7)
            mDataList.remove(7);
        if (clickListener != null) {
            clickListener.onClick(null);
        }
        notifyDataSetChanged();
    }


    @Override
    public void remove(int pos) {
        super.remove(pos);
        // Leaves delete mode once the last entry is gone, so the next list shown starts in normal
        // mode.
        if (mDataList.isEmpty()) {
            isDeleteMode = false;
        }
        if (clickListener != null) {
            clickListener.onClick(null);
        }
    }

    @Override
    public void clear() {
        super.clear();
        isDeleteMode = false;
        if (clickListener != null) {
            clickListener.onClick(null);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_history, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.searchText.setText(mDataList.get(position));

        holder.searchText.setTextColor(PersonPre.getDark() ? mContext.getResources().getColor(R.color.text_gray_dark) : mContext.getResources().getColor(R.color.text_gray_light));
        holder.recordIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_record_dark : R.drawable.home_record_light);
        // The same button shows a close icon in delete mode and an upload icon otherwise.
        if (isDeleteMode) {
            holder.searchUpload.setImageResource(PersonPre.getDark() ? R.drawable.search_history_close_dark : R.drawable.search_history_close_light);
        } else {
            holder.searchUpload.setImageResource(PersonPre.getDark() ? R.drawable.history_upload_dark : R.drawable.history_upload_light);
        }

        holder.bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

        // The divider under the last row is hidden only in dark mode; in light mode every row
        // keeps it.
        if (position == mDataList.size() - 1 && PersonPre.getDark()) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // The listener captures the position from this bind and is called without a null check, so
        // it must be set before the first click. The same callback fires in both modes.
        holder.searchUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upHistoryListener.upHistory(position);
            }
        });


        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.record_icon)
        ImageView recordIcon;
        @ViewInject(R.id.search_text)
        TextView searchText;
        @ViewInject(R.id.search_upload)
        ImageView searchUpload;
        @ViewInject(R.id.bottom_line)
        View bottomLine;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public void setChangeListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setUpHistoryListener(UpHistoryListener upHistoryListener) {
        this.upHistoryListener = upHistoryListener;
    }
}
