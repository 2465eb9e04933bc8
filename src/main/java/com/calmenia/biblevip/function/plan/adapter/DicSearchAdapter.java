/*
 * Shows dictionary search results as list rows, one title per row, with a tap on the title area
 * opening the detail screen for that entry's key. Row views are recycled through a ViewHolder kept
 * in the view's tag, so each call only rebinds text, colour and click handling.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.dictionary.DictionaryDetailActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DictionarySearchDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DicSearchAdapter extends BaseListAdapter<DictionarySearchDto> {
    private LayoutInflater inflater;

    public DicSearchAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when the list offers nothing to recycle; otherwise the holder
        // stored in the tag is reused, which is why the tag must always be set right after
        // inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dictionary_search, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.dicName.setText(mDataList.get(position).getTitle());
        // The colour is chosen again on every bind from the current dark-mode setting, so recycled
        // rows follow a theme switch without being rebuilt.
        viewHolder.dicName.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        viewHolder.titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is read from the list at tap time using the captured position, so it
                // reflects whatever list is held when the user taps.
                DictionaryDetailActivity.start(mContext, mDataList.get(position).getKey());
            }
        });

        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.dic_search_name)
        TextView dicName;
        @ViewInject(R.id.title_container)
        FrameLayout titleContainer;

        ViewHolder(View view) {
            // xUtils fills the annotated fields by their view ids inside the given row view.
            x.view().inject(this, view);
        }

    }

}
