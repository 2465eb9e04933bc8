/*
 * Shows voice readings grouped by language group as a vertical list, where each row holds a
 * collapsible grid of that group's voices. setData keeps only the chosen group ids that exist in
 * the map, gives each kept row a collapsed entry in openMap and saves the order. onBindViewHolder
 * then reads languageKey and openMap by position to draw the section header, the move-to-top
 * action, the expand state and the inner grid. Moving a row to the top or expanding it updates the
 * shared state and reports to the OnChangeListener. setData must run before the list first asks
 * for its item count, because getItemCount reads languageKey.
 */
package com.calmenia.biblevip.read.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.read.VoiceDetailActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceLanguageAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    BaseBibleActivity activity;
    /**
     * Keyed by language group id; its lists are shared with the caller's map and are sorted in
     * place on every bind.
     */
    Map<String, List<VoiceListItemDto>> languageBibleMap;
    /**
     * Display order of group ids: filled by setData and reordered by onTopList.
     */
    List<String> languageKey;
    public LanguageType appLanguageType;
    Gson gson;
    /**
     * Expanded flag per row position, not per group id, so after onTopList reorders the keys each
     * flag stays at its index.
     */
    Map<Integer,Boolean> openMap;
    /**
     * Arrow shown on a collapsed row; its bounds are set once in the constructor because
     * setCompoundDrawables draws nothing without bounds.
     */
    Drawable downcommentDrawable;
    /**
     * Arrow shown on an expanded row, with a dark or light variant chosen once at construction.
     */
    Drawable upcommentDrawable;
    Map<String,String> percentMap;
    /**
     * Falls back to the Chinese language code if reading the preference throws.
     */
    private int getSystemLanguage() {
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.code();
        }
    }
    /**
     * A null map becomes an empty one; otherwise the entries are copied into a new HashMap, so
     * later puts on the caller's map are not seen, though the lists themselves are shared.
     */
    public VoiceLanguageAdapter(BaseBibleActivity activity, Map<String, List<VoiceListItemDto>> languageBibleMap) {
        this.activity = activity;
        if (languageBibleMap==null){
            this.languageBibleMap =new HashMap<>();
        }else {
            this.languageBibleMap= new HashMap<>(languageBibleMap);
        }
        inflater = LayoutInflater.from(activity);
        appLanguageType = LanguageUtil.getType(getSystemLanguage());
        gson=new Gson();
        openMap=new HashMap<>();
        upcommentDrawable = ContextCompat.getDrawable(activity, PersonPre.getDark()? R.drawable.icon_more_up_dark : R.drawable.icon_more_up_light);
        upcommentDrawable.setBounds(0, 0, upcommentDrawable.getMinimumWidth(), upcommentDrawable.getMinimumHeight());
        downcommentDrawable = ContextCompat.getDrawable(activity, R.drawable.icon_more_down);
        downcommentDrawable.setBounds(0, 0, downcommentDrawable.getMinimumWidth(), downcommentDrawable.getMinimumHeight());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_translat_language_voice, parent, false);
        return new VoiceLanguageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        ViewHolder holder = (ViewHolder) holder2;
        SkinManager.getInstance().injectSkin(holder.itemView);
        // Reset on every bind because a recycled view may come from row 3, where the line was
        // hidden.
        holder.line.setVisibility(View.VISIBLE);
        if (position == 0 || position == 3){
            if (position == 0){
                holder.tv_sub.setText(activity.getString(R.string.common_use));
                holder.tv_top.setVisibility(View.GONE);
            }
            if (position == 3){
                holder. tv_sub.setText(activity.getString(R.string.more));
                holder.tv_top.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
            }
            holder. tv_sub.setVisibility(View.VISIBLE);
        }else {
            holder. tv_sub.setVisibility(View.GONE);
            holder.tv_top.setVisibility(View.VISIBLE);
        }
        String languageGroupId = languageKey.get(position);
        // Both labels run onTopList, which moves the row to index 0; the first three rows get the
        // pin icon, later rows the set-as-common icon.
        if (position < 3){
            holder.tv_top.setText(activity.getString(R.string.hot_top));
            Drawable topcommentDrawable = ContextCompat.getDrawable(activity, R.drawable.list_top);
            topcommentDrawable.setBounds(0, 0, topcommentDrawable.getMinimumWidth(), topcommentDrawable.getMinimumHeight());
            holder.tv_top.setCompoundDrawables(null,null,topcommentDrawable,null);
        }else {
            holder.tv_top.setText(activity.getString(R.string.set_as_common));
            Drawable topcommentDrawable = ContextCompat.getDrawable(activity, R.drawable.list_commonly_used);
            topcommentDrawable.setBounds(0, 0, topcommentDrawable.getMinimumWidth(), topcommentDrawable.getMinimumHeight());
            holder.tv_top.setCompoundDrawables(null,null,topcommentDrawable,null);
        }
        // The listener captures the position passed to this bind.
        holder.tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopList(position);
            }
        });
        // Toggles from the current visibility and records the new state in openMap so a later
        // rebind shows the same state; the OnChangeListener must be set before the user taps.
        holder.tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.layout_list.getVisibility() == View.VISIBLE){
                    holder.layout_list.setVisibility(View.GONE);
                    openMap.put(position,false);
                    holder.tv_open.setText(activity.getString(R.string.open_up));
                    holder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
                    holder.tv_open.setCompoundDrawables(null,null,downcommentDrawable,null);
                }else {
                    holder.layout_list.setVisibility(View.VISIBLE);
                    openMap.put(position,true);
                    holder.tv_open.setText(activity.getString(R.string.show_less));
                    holder.tv_open.setTextColor(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                    holder.tv_open.setCompoundDrawables(null,null,upcommentDrawable,null);
                }
                onChangeListener.onOpenClick();
            }
        });

        // Needs an openMap entry for every position; setData creates one for each kept key.
        if (openMap.get(position)){
            holder.layout_list.setVisibility(View.VISIBLE);
            holder.tv_open.setText(activity.getString(R.string.show_less));
            holder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            holder. tv_open.setCompoundDrawables(null,null,upcommentDrawable,null);
        }else {
            holder.layout_list.setVisibility(View.GONE);
            holder.tv_open.setText(activity.getString(R.string.open_up));
            holder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            holder.tv_open.setCompoundDrawables(null,null,downcommentDrawable,null);
        }

        // A fresh inner adapter is built on every bind; the grid uses 4 columns on a pad and 3
        // otherwise, and nested scrolling is off so it scrolls with the outer list.
        VoiceItemAdapter voiceItemAdapter = new VoiceItemAdapter(holder.recycler_view);
        voiceItemAdapter.setItemClick(new OnChildItemClick() {
            @Override
            public void onChildClick(VoiceListItemDto voiceListItemDto) {
                VoiceDetailActivity.start(activity,voiceListItemDto,-1);
            }
        });
        holder.recycler_view.setLayoutManager(new GridLayoutManager(activity, JudgeUtils.isPad(activity)? 4 : 3));
        holder.recycler_view.setAdapter(voiceItemAdapter);
        holder.recycler_view.setNestedScrollingEnabled(false);
        String languageName = LanguageUtil.getLanguageGroupTitle(languageGroupId, appLanguageType,true);
        // The first three rows pass false to getLanguageGroupTitle and the others pass true.
        String title = position < 3?LanguageUtil.getLanguageGroupTitle(languageGroupId, appLanguageType,false):languageName;
        holder.tv_language_name.setText(title);
        // A group id missing from the map gives an empty grid instead of failing.
        List<VoiceListItemDto> voiceListItemDtos = languageBibleMap.get(languageGroupId);
        if (voiceListItemDtos == null) {
            voiceListItemDtos = new ArrayList<>();
        }
        //从小到大
        Collections.sort(voiceListItemDtos, new Comparator<VoiceListItemDto>() {
            @Override
            public int compare(VoiceListItemDto o1, VoiceListItemDto o2) {
                if (o1.getSorts() > o2.getSorts()){
                    return 1;
                }else if (o1.getSorts() < o2.getSorts()){
                    return -1;
                }else {
                    return 0;
                }
            }
        });
        // The list given to the grid is the sorted list, so its order follows getSorts.
        voiceItemAdapter.setData(voiceListItemDtos);
    }
    /**
     * Moves the key at topIndex to the front and shifts the keys before it down by one; for
     * example [A,B,C,D,E] with topIndex 3 becomes [D,A,B,C,E]. The list is then rebound in full,
     * saved as JSON and reported with onChange(true) when a listener is set.
     */
    private void onTopList(int topIndex){
        String key = languageKey.get(topIndex);
        languageKey.remove(topIndex);
        languageKey.add(0,key);
        notifyDataSetChanged();
        PersonPre.saveLanguageUserVoice(gson.toJson(languageKey));
        if (onChangeListener != null){
            onChangeListener.onChange(true);
        }
    }

    @Override
    public int getItemCount() {
        return languageKey.size();
    }

    /**
     * A null argument uses LanguageUtil.LANGUAGE_GROUP_DEFAULT. Ids without voices in the map are
     * dropped while order is kept, so [a,b,c] with only a and c in the map gives [a,c] and openMap
     * entries 0 and 1 set to false. A duplicate id is kept twice. This method does not notify the
     * adapter itself.
     */
    public void setData(List<String> choosenLanguageKey) {
        List<String> tempLanguageKey = choosenLanguageKey==null?LanguageUtil.LANGUAGE_GROUP_DEFAULT:choosenLanguageKey;
        List<String> languageKey = new ArrayList<>();
        int openPosition = 0;
        for (int i = 0; i < tempLanguageKey.size(); i++) {
            if (languageBibleMap.containsKey(tempLanguageKey.get(i))) {
                languageKey.add(tempLanguageKey.get(i));
                // openPosition counts only the kept keys, so the flags line up with positions in
                // the new list; entries past the new size from earlier calls stay in the map.
                openMap.put(openPosition,false);
                openPosition++;
            }
        }
        this.languageKey=languageKey;
        PersonPre.saveLanguageUserVoice(gson.toJson(languageKey));
    }
    /**
     * Looks up each row's views once, when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_sub,tv_language_name,tv_top,tv_open;
        RecyclerView recycler_view;
        LinearLayout layout_list;
        View line;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_sub=itemView.findViewById(R.id.tv_sub);
            tv_language_name=itemView.findViewById(R.id.tv_language_name);
            tv_top=itemView.findViewById(R.id.tv_top);
            tv_open=itemView.findViewById(R.id.tv_open);
            layout_list=itemView.findViewById(R.id.layout_list);
            recycler_view=itemView.findViewById(R.id.recycler_view);
            line=itemView.findViewById(R.id.line);
        }
    }

    /**
     * Fills one grid cell per voice; a tap goes to itemClick, which onBindViewHolder sets right
     * after building the adapter.
     */
    private class VoiceItemAdapter extends BGARecyclerViewAdapter<VoiceListItemDto> {
OnChildItemClick itemClick;
        public VoiceItemAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_item);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VoiceListItemDto voiceListItemDto) {
            ImageView voice_img = helper.getImageView(R.id.voice_img);
            TextView voice_bible = helper.getTextView(R.id.voice_bible);
            TextView voice_name = helper.getTextView(R.id.voice_name);
            TextView voice_languagee = helper.getTextView(R.id.voice_language);
            voice_bible.setText(voiceListItemDto.getTnm());
            // Appends an image-processing resize query to the icon URL, and passes the theme's
            // default voice image for all three fallback drawables.
            GlideHelper.showUrlImg(voiceListItemDto.getIcon()+"?x-oss-process=image/resize,w_180,h_180",voice_img, PersonPre.getDark()? R.drawable.voice_default_dark : R.drawable.voice_default_light,PersonPre.getDark()? R.drawable.voice_default_dark : R.drawable.voice_default_light,PersonPre.getDark()? R.drawable.voice_default_dark : R.drawable.voice_default_light);
            voice_name.setText(voiceListItemDto.getAnamem());
            voice_languagee.setText(voiceListItemDto.getLangs());
            voice_name.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            voice_languagee.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            // The language text is colored but then hidden, so the cell shows only the icon, the
            // name and the value from getTnm.
            voice_languagee.setVisibility(View.GONE);
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick.onChildClick(voiceListItemDto);
                }
            });
        }
        public void setItemClick(OnChildItemClick itemClick) {
            this.itemClick = itemClick;
        }
    }
    public interface OnChildItemClick{
        void onChildClick(VoiceListItemDto voiceListItemDto);
    }

    /**
     * onOpenClick fires after each expand or collapse, and onChange(true) fires after a row is
     * moved to the top.
     */
    public interface OnChangeListener{
        void onOpenClick();
        void onChange(boolean isTop);
    }
    OnChangeListener onChangeListener;

    /**
     * Returns the live map, so changes made by the caller affect the next bind.
     */
    public Map<Integer, Boolean> getOpenMap() {
        return openMap;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Replaces the flags, which must then hold an entry for every position of languageKey.
     */
    public void setOpenMap(Map<Integer, Boolean> openMap) {
        this.openMap = openMap;
    }
    public void setPercentMap(Map<String,String> percentMap){
        this.percentMap=percentMap;
    }
}
