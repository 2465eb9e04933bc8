/*
 * Lists Map.Entry<Integer, Integer> pairs as rows, showing a name looked up from simMap by the key
 * and the value as a number. Text colors are reapplied on every bind, so recycled rows follow the
 * current dark setting.
 */
package com.calmenia.biblevip.function.original.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RelevantAdapter extends BaseListAdapter<Map.Entry<Integer, Integer>> {

    private LayoutInflater inflater;

    private Map<String,String>simMap;

    /**
     * Lazily creates an empty map, so getView never dereferences null even if setSimMap was never
     * called or was given null.
     */
    public Map<String, String> getSimMap() {
        if(simMap==null){
            simMap=new HashMap<>();
        }
        return simMap;
    }

    public void setSimMap(Map<String, String> simMap) {
        this.simMap = simMap;
    }

    public RelevantAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_relevant, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.relevantBook.setTextColor(PersonPre.getDark()?mContext.getResources().getColor(R.color.main_text_dark):mContext.getResources().getColor(R.color.main_text_light));
        vh.relevantNum.setTextColor(PersonPre.getDark()?mContext.getResources().getColor(R.color.text_gray_dark):mContext.getResources().getColor(R.color.text_gray_light));
        // The integer key is turned into a string before the lookup; for example, key 1 reads
        // simMap.get("1"). A missing key yields null, which the TextView shows as empty.
        vh.relevantBook.setText(getSimMap().get(String.valueOf(mDataList.get(position).getKey())));
        vh.relevantNum.setText(String.valueOf(mDataList.get(position).getValue()));
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.relevant_book)
        TextView relevantBook;
        @ViewInject(R.id.relevant_num)
        TextView relevantNum;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
