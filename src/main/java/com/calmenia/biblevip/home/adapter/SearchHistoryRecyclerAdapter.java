/*
 * A RecyclerView version of the search history list that also saves itself. Adding or clearing
 * writes the terms as JSON through PersonPre.saveSearchDictionaryHistory, while setList only loads
 * terms and saves nothing. Entries are kept newest first, contain no empty strings and are capped
 * at seven. A tap on a row goes to the item click listener and a tap on the trailing button goes
 * to UpHistoryListener, both by position. Neither listener is null-checked, so both must be set
 * before the user can click.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchHistoryRecyclerAdapter extends RecyclerView.Adapter<SearchHistoryRecyclerAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private boolean isDeleteMode = false;
    Context context;

    List<String> mDataList;
    private UpHistoryListener upHistoryListener;

    public interface UpHistoryListener {
        void upHistory(int pos);
    }

    public SearchHistoryRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        mDataList = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.item_search_history, parent, false);
        return new ViewHolder(item);
    }

    public String getValue(int position) {
        return mDataList.get(position);
    }

    /**
     * Ignores empty input, moves an existing term to the front instead of storing it twice, and
     * drops index 7 when an eighth entry appears. For example, adding "grace" to seven terms keeps
     * "grace" plus the six newest terms before it.
     */
    public void addData(String content) {
        if (TextUtils.isEmpty(content))
            return;
        mDataList.remove(content);
        mDataList.add(0, content);
        if (mDataList.size() > 7)
            mDataList.remove(7);
        // Saves the whole list after every add, so the stored history always matches what is
        // shown.
        PersonPre.saveSearchDictionaryHistory(new Gson().toJson(getmDataList()));
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents with the non-empty items of data, which must not be null because it is
     * iterated directly. Nothing is written back, so loading from storage does not rewrite it.
     */
    public void setList(List<String> data) {
        mDataList.clear();
        for (String item : data) {
            if (!TextUtils.isEmpty(item))
                mDataList.add(item);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        // Clearing stores an empty string rather than an empty JSON array.
        PersonPre.saveSearchDictionaryHistory("");
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.searchText.setText(mDataList.get(position));
        holder.searchText.setTextColor(PersonPre.getDark() ? context.getResources().getColor(R.color.text_gray_dark) : context.getResources().getColor(R.color.text_gray_light));
        holder.recordIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_record_dark : R.drawable.home_record_light);
        if (isDeleteMode) {
            holder.searchUpload.setImageResource(PersonPre.getDark() ? R.drawable.search_history_close_dark : R.drawable.search_history_close_light);
        } else {
            holder.searchUpload.setImageResource(PersonPre.getDark() ? R.drawable.history_upload_dark : R.drawable.history_upload_light);
        }
        holder.bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // Hides the divider under the last row only in dark mode.
        if (position == mDataList.size() - 1 && PersonPre.getDark()) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Both listeners receive the position captured at this bind. Since every change here calls
        // notifyDataSetChanged, all rows are rebound and the captured positions stay current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.OnItemClick(position);
            }
        });
        holder.searchUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upHistoryListener.upHistory(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.record_icon)
        ImageView recordIcon;
        @ViewInject(R.id.search_text)
        TextView searchText;
        @ViewInject(R.id.search_upload)
        ImageView searchUpload;
        @ViewInject(R.id.bottom_line)
        View bottomLine;

        ViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    /**
     * Returns the live list, the same one that addData serialises.
     */
    public List<String> getmDataList() {
        return mDataList;
    }

    /**
     * Does not refresh the rows, so the caller must notify the adapter for the button icons to
     * switch.
     */
    public void setDeleteMode(boolean deleteMode) {
        isDeleteMode = deleteMode;
    }

    CommonRecyclerAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(CommonRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setUpHistoryListener(UpHistoryListener upHistoryListener) {
        this.upHistoryListener = upHistoryListener;
    }


}
