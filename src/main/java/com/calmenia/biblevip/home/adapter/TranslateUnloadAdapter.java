/*
 * Lists downloadable Bible translations in an expandable list: group headings are text, and
 * children are BibleV2ItemDto entries. Each row shows the title, abbreviation, size, an audio
 * badge, a star rating and a download icon. Progress text is kept in percentMap through addPercent
 * and removePercent, each of which redraws the list. A tap on a row's icon hands that row's item
 * to the OnDownClickListener.
 */
package com.calmenia.biblevip.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseExpandAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleV2ItemDto;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TranslateUnloadAdapter extends BaseExpandAdapter<BibleV2ItemDto>{

    /**
     * Progress text per translation key. When an entry is present, the row shows as downloading.
     */
    private Map<String,String> percentMap=new HashMap<>();
    private LayoutInflater inflater;
    private OnDownClickListener onDownClickListener;

    public TranslateUnloadAdapter(Activity mContext) {
        this.mContext=mContext;
        inflater=LayoutInflater.from(mContext);
    }

    public boolean hasPercent(String abbr){
        return percentMap.containsKey(abbr);
    }

    /**
     * Overwrites any earlier text under the same key and then redraws the whole list.
     */
    public void addPercent(String abbr,String percent){
        percentMap.put(abbr,percent);
        notifyDataSetChanged();
    }

    public void removePercent(String abbr){
        percentMap.remove(abbr);
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder holder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_unload_parent,parent,false);
            holder=new ParentHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (ParentHolder) convertView.getTag();
        }
        holder.unloadLanguage.setText(mGroupList.get(groupPosition));
        holder.expandArrow.setSelected(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_un_down_bible,parent,false);
            holder=new ChildHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (ChildHolder) convertView.getTag();
        }
        // Declared final so the click listener below captures the item bound to this row at bind
        // time.
        final BibleV2ItemDto itemDto=mChildList.get(groupPosition).get(childPosition);
        holder.unDownName.setText(itemDto.getTitle());
        holder.un_down_label_name.setText(String.format("(%s)",itemDto.getAbbr()));
        holder.bibleLanguage.setText(String.format("(%s)",itemDto.getSize()));
        // With a progress entry, the text shows and the icon is selected. Otherwise both are
        // reset, which matters because a recycled row may still show an earlier download.
        if(percentMap.containsKey(itemDto.getId())){
            holder.loadingText.setVisibility(View.VISIBLE);
            holder.loadingText.setText(percentMap.get(itemDto.getId()));
            holder.loadIcon.setSelected(true);
        }else{
            holder.loadingText.setVisibility(View.GONE);
            holder.loadIcon.setSelected(false);
        }

        // The listener is called without a null check, so setOnDownClickListener must be called
        // before any icon can be tapped.
        holder.loadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownClickListener.onLoadClick(itemDto);
            }
        });
        holder.loadingText.setTextColor(UIUtils.getStyleColor(mContext));
        // Hides the divider under the last row of each group and restores it on recycled rows that
        // are not last.
        if(isLastChild){
            holder.bottomLine.setVisibility(View.GONE);
        }else{
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        if(itemDto.getAudios()==1)holder.hasVoice.setVisibility(View.VISIBLE);
        else holder.hasVoice.setVisibility(View.GONE);
        // Only ratings 1 through 10 map to a drawable named rating_start_ plus the value, so hots
        // 4 gives rating_start_4. Ratings of 0, below 0 or above 10 fall back to rating_start_1.
        if(itemDto.getHots()>0&&itemDto.getHots()<11){
            holder.hotStar.setImageResource(UIUtils.getResId(mContext,"rating_start_"+itemDto.getHots()));
        }else holder.hotStar.setImageResource(R.drawable.rating_start_1);
        return convertView;
    }

    private class ParentHolder{
        @ViewInject(R.id.unload_language)
        TextView unloadLanguage;
        @ViewInject(R.id.divider_back)
        View dividerBack;
        @ViewInject(R.id.expand_arrow)
        ImageView expandArrow;
        @ViewInject(R.id.parent_bottom_line)
        View parentBottomLine;
        /**
         * Reads the theme from PersonPre once per inflated header, so a recycled header keeps the
         * theme that was active when it was created.
         */
        ParentHolder(View view){
            x.view().inject(this,view);
            unloadLanguage.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.main_text_dark:
                    R.color.main_text_light));
            expandArrow.setImageResource(PersonPre.getDark()?R.drawable.expand_arrow_dark:R.drawable.expand_arrow_light);
            dividerBack.setBackgroundResource(PersonPre.getDark()?R.drawable.back_gray_dark:R.drawable.back_gray_light);
            parentBottomLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
        }
    }
    private class ChildHolder{
        @ViewInject(R.id.un_down_name)
        TextView unDownName;
        @ViewInject(R.id.un_down_label_name)
        TextView un_down_label_name;
        @ViewInject(R.id.bible_language)
        TextView bibleLanguage;
        @ViewInject(R.id.downloading_text)
        TextView loadingText;
        @ViewInject(R.id.download_icon)
        ImageView loadIcon;
        @ViewInject(R.id.bottom_line)
        View bottomLine;
        @ViewInject(R.id.has_voice)
        ImageView hasVoice;
        @ViewInject(R.id.load_hot)
        TextView loadHot;
        @ViewInject(R.id.hot_star)
        ImageView hotStar;

        /**
         * Applies the theme and style color once, when a row view is inflated. Binding changes
         * only content and visibility, so a theme change shows only on rows inflated after it.
         */
        ChildHolder(View view){
            x.view().inject(this,view);
            loadIcon.setImageResource(PersonPre.getDark()?R.drawable.new_bible_load_dark:
                    UIUtils.getResId(mContext,"new_bible_load_"+PersonPre.getStyleColor()));
            unDownName.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?
                    R.color.main_text_dark:R.color.main_text_light));
            un_down_label_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?
                    R.color.text_gray_dark:R.color.text_gray_light));
            bibleLanguage.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?
                    R.color.text_gray_dark:R.color.text_gray_light));
            bottomLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
            loadHot.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
        }
    }

    /**
     * 点击下载
     */
    public void setOnDownClickListener(OnDownClickListener onDownClickListener){
        this.onDownClickListener=onDownClickListener;
    }

    /**
     * Receives the item whose download icon was tapped.
     */
    public interface OnDownClickListener{
        void onLoadClick(BibleV2ItemDto downloadItem);
    }
}
