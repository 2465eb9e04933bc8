/*
 * Shows fonts as an expandable list: groups are text headings, and each child is an Integer font
 * index that picks a name, a preview image and a size from the NumSetUtils arrays. Download state
 * lives in two shared structures. loadList holds the indices whose font file is on disk, and
 * percentMap holds progress text for indices being downloaded; the add and remove methods update
 * them and redraw. getChildView combines these with the stored CN and EN font choices to show a
 * selected hook, a use button or a download control. Taps are passed to the
 * OnTribleItemClickListener with an action code and the group and child positions.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseExpandAdapter;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.intf.OnTribleItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TextTypeAdapter extends BaseExpandAdapter<Integer> {


    private LayoutInflater inflater;
    /**
     * Progress text per font index. The mere presence of an entry marks a row as downloading, even
     * when its text is empty.
     */
    private Map<Integer,String> percentMap=new HashMap<>();
    /**
     * Font indices available locally, counted from 1 against DownloadUtils.getTypeFaceName().
     * Index 0 is never added here; getChildView handles it separately.
     */
    private List<Integer> loadList=new ArrayList<>();
    /**
     * Theme flag read once when the adapter is built and used for most coloring. The preview image
     * name in getChildView queries PersonPre.getDark() again on every bind.
     */
    private boolean isDark;
    private OnTribleItemClickListener onTribleItemClickListener;

    public TextTypeAdapter(Context mContext) {
        this.mContext=mContext;
        inflater=LayoutInflater.from(mContext);
        isDark=PersonPre.getDark();
        // Scans the font save directory: if the file for the typeface name at position i exists,
        // index i+1 counts as loaded. For example, with three names and only the second file
        // present, loadList becomes [2].
        for(int i=0;i<DownloadUtils.getTypeFaceName().length;i++){
            if(new File(String.format("%s/%s", DownloadUtils.textTypeSave,
                    DownloadUtils.getTypeFaceName()[i])).exists()) loadList.add(i+1);
        }
    }

    /**
     * Checks only percentMap, so a font that is already loaded but has no progress entry returns
     * false.
     */
    public boolean hasPercent(Integer key){
        return percentMap.containsKey(key);
    }
    /**
     * Replaces any earlier text for the same index and then redraws, so repeated progress updates
     * overwrite a single entry.
     */
    public void addPercent(Integer key,String percent){
        percentMap.put(key,percent);
        notifyDataSetChanged();
    }
    public void removePercent(Integer key){
        percentMap.remove(key);
        notifyDataSetChanged();
    }

    /**
     * Skips duplicates, so each index appears only once and no redraw happens when nothing
     * changed.
     */
    public void addLoad(Integer statue){
        if(!loadList.contains(statue)){
            loadList.add(statue);
            notifyDataSetChanged();
        }
    }

    /**
     * Because statue is an Integer, remove(Object) is called. It drops the matching value, not the
     * element at that position.
     */
    public void removeLoad(Integer statue){
        if(loadList.contains(statue)){
            loadList.remove(statue);
            notifyDataSetChanged();
        }
    }


    public boolean hasLoad(Integer statue){
        return loadList.contains(statue);
    }

    /**
     * Reapplies the theme to every header on each bind and always hides the bottom line. The
     * arrow's selected state tracks whether the group is expanded.
     */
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
        holder.unloadLanguage.setTypeface(Typeface.DEFAULT_BOLD);
        holder.expandArrow.setSelected(isExpanded);
        holder.unloadLanguage.setTextColor(mContext.getResources().getColor(isDark?
                R.color.main_text_dark:R.color.main_text_light));
        holder.expandArrow.setImageResource(isDark?R.drawable.expand_arrow_dark:R.drawable.expand_arrow_light);
        holder.dividerBack.setBackgroundResource(isDark?R.drawable.back_gray_dark:R.drawable.back_gray_light);
        holder.parentBottomLine.setBackgroundResource(isDark?R.drawable.line_color_dark:R.drawable.line_color_light);
        holder.parentBack.setBackgroundResource(isDark?R.drawable.common_item_back_dark:R.drawable.common_item_back_light);
        holder.parentBottomLine.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_text_type_load,parent,false);
            holder=new ChildHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (ChildHolder) convertView.getTag();
        }
        holder.itemBack.setBackgroundResource(isDark?R.drawable.common_item_back_dark:R.drawable.common_item_back_light);
        holder.bottomLine.setBackgroundResource(isDark?R.drawable.line_color_dark:R.drawable.line_color_light);

        // The first child of each group shows its font as text from getTextTypeName. Later
        // children show a preview image whose resource name is the image name plus dark or light,
        // so image name foo in dark mode looks up foodark.
        if(childPosition == 0){
            String typeName = NumSetUtils.getTextTypeName(mContext)[mChildList.get(groupPosition)
                    .get(childPosition)];
            holder.typeName.setText(typeName);
            holder.typeName.setVisibility(View.VISIBLE);
            holder.img_tvpe_name.setVisibility(View.GONE);
        }else{
            holder.typeName.setVisibility(View.GONE);
            holder.img_tvpe_name.setVisibility(View.VISIBLE);
            String theme = PersonPre.getDark() ? "dark" : "light";
            String imageName = NumSetUtils.getTextTypeImageName()[mChildList.get(groupPosition)
                    .get(childPosition)];
            holder.img_tvpe_name.setImageResource(UIUtils.getMipId(mContext, imageName+theme));
        }


        // The size text set here is cleared further down for indices in loadList. Index 0 and
        // fonts not yet on disk keep it.
        holder.typeSize.setTextColor(ContextCompat.getColor(mContext, isDark?R.color.text_color_not_dark:
                R.color.text_color_not_light));
        holder.typeSize.setText(NumSetUtils.getTextTypeSize()[mChildList.get(groupPosition)
                .get(childPosition)]);

        holder.loadStatue.setImageResource(isDark?R.drawable.new_bible_load_dark:
                UIUtils.getResId(mContext,"new_bible_load_"+ PersonPre.getStyleColor()));
        holder.loadPercent.setTextColor(ContextCompat.getColorStateList(mContext,isDark?
                R.color.bible_color_dark: UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
        holder.useType.setTextColor(ContextCompat.getColor(mContext,isDark?R.color.bible_color_dark:
                UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
        holder.useType.setBackgroundResource(isDark?R.drawable.circle_button_empty_dark:
                UIUtils.getResId(mContext,"circle_button_empty_"+PersonPre.getStyleColor()));
        holder.selectType.setImageResource(isDark?R.drawable.hook_dark: UIUtils.getResId(mContext,
                "hook_"+PersonPre.getStyleColor()));

        // Each bind attaches new listeners that capture this row's positions, so a recycled view
        // never reports the positions of its earlier row. The action codes passed on are 0 for a
        // long press on the row, 3 for a tap on the row, 1 for the use button and 2 for the
        // download area. The listener field is used without a null check, so
        // setOnTribleItemClickListener must be called before rows can be tapped.
        holder.itemBack.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onTribleItemClickListener.onTribleClick(0,groupPosition,childPosition);
                return true;
            }
        });

        holder.itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTribleItemClickListener.onTribleClick(3,groupPosition,childPosition);
            }
        });

        holder.useThisType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTribleItemClickListener.onTribleClick(1,groupPosition,childPosition);
            }
        });
        holder.loadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTribleItemClickListener.onTribleClick(2,groupPosition,childPosition);
            }
        });


        // Index 0 needs no download: the download controls are hidden and only the choice between
        // hook and use button remains. Group 0 compares against getTypeFaceChoiceCN() and group 1
        // against getTypeFaceChoiceEN(); any other group always shows the use button.
        if(mChildList.get(groupPosition).get(childPosition)==0){
            holder.loadStatue.setVisibility(View.GONE);
            holder.loadContainer.setVisibility(View.GONE);
            holder.loadPercent.setText("");
            if((groupPosition==0&&PersonPre.getTypeFaceChoiceCN()==mChildList.get(groupPosition)
                    .get(childPosition))||(groupPosition==1&&PersonPre.getTypeFaceChoiceEN()==mChildList
                    .get(groupPosition).get(childPosition))){
                holder.selectType.setVisibility(View.VISIBLE);
                holder.useType.setVisibility(View.INVISIBLE);
            }else{
                holder.useType.setVisibility(View.VISIBLE);
                holder.selectType.setVisibility(View.GONE);
            }
        }else{
            holder.loadStatue.setVisibility(View.VISIBLE);
            // Downloaded fonts hide the download area and clear the size and progress text. The
            // same CN and EN comparison then chooses between the hook and the use button. For
            // example, in group 1 with getTypeFaceChoiceEN() equal to 2 and index 2 loaded, the
            // hook shows.
            if(loadList.contains(mChildList.get(groupPosition).get(childPosition))){
                holder.loadContainer.setVisibility(View.GONE);
                holder.loadStatue.setSelected(false);
                holder.loadPercent.setText("");
                holder.typeSize.setText("");
                if(groupPosition==0&&PersonPre.getTypeFaceChoiceCN()==mChildList.get(groupPosition).get(childPosition)){
                    holder.selectType.setVisibility(View.VISIBLE);
                    holder.useType.setVisibility(View.INVISIBLE);
                }else if(groupPosition==1&&PersonPre.getTypeFaceChoiceEN()==mChildList.get(groupPosition).get(childPosition)){
                    holder.selectType.setVisibility(View.VISIBLE);
                    holder.useType.setVisibility(View.INVISIBLE);
                }else{
                    holder.useType.setVisibility(View.VISIBLE);
                    holder.selectType.setVisibility(View.GONE);
                }

            }else{
                // Fonts not yet downloaded make the use button invisible, keeping its space, and
                // remove the hook. A percentMap entry selects the load icon and shows the progress
                // text. Without an entry the icon is unselected and the text emptied, which also
                // clears text left by a recycled row.
                holder.loadContainer.setVisibility(View.VISIBLE);
                holder.useType.setVisibility(View.INVISIBLE);
                holder.selectType.setVisibility(View.GONE);
                if(percentMap.containsKey(mChildList.get(groupPosition).get(childPosition))){
                    holder.loadStatue.setSelected(true);
                    holder.loadPercent.setText(percentMap.get(mChildList.get(groupPosition).get(childPosition)));
                }else{
                    holder.loadStatue.setSelected(false);
                    holder.loadPercent.setText("");
                }
            }
        }

        return convertView;
    }

    /**
     * Returns the live map, so changes made through it skip notifyDataSetChanged and show only at
     * the next redraw.
     */
    public Map<Integer, String> getPercentMap() {
        return percentMap;
    }

    private class ParentHolder {
        @ViewInject(R.id.unload_language)
        TextView unloadLanguage;
        @ViewInject(R.id.divider_back)
        View dividerBack;
        @ViewInject(R.id.parent_bottom_line)
        View parentBottomLine;
        @ViewInject(R.id.expand_arrow)
        ImageView expandArrow;
        @ViewInject(R.id.parent_back)
        LinearLayout parentBack;
        ParentHolder(View view) {
            x.view().inject(this, view);
        }

    }

    private class ChildHolder {
        @ViewInject(R.id.item_back)
        FrameLayout itemBack;
        @ViewInject(R.id.type_name)
        TextView typeName;
        @ViewInject(R.id.img_tvpe_name)
        ImageView img_tvpe_name;
        @ViewInject(R.id.type_size)
        TextView typeSize;
        @ViewInject(R.id.bottom_line)
        View bottomLine;
        @ViewInject(R.id.use_this_type)
        FrameLayout useThisType;
        @ViewInject(R.id.use_type)
        TextView useType;
        @ViewInject(R.id.select_type)
        ImageView selectType;
        @ViewInject(R.id.load_container)
        FrameLayout loadContainer;
        @ViewInject(R.id.load_percent)
        TextView loadPercent;
        @ViewInject(R.id.load_statue)
        ImageView loadStatue;

        /**
         * Sets the typeName color once per inflated row from the theme and style color. Because it
         * is a ColorStateList, the shown color follows the view's state.
         */
        ChildHolder(View view) {
            x.view().inject(this, view);
            typeName.setTextColor(ContextCompat.getColorStateList(mContext,isDark?R.color.common_select_color_dark:
                    UIUtils.getColorId(mContext,"common_select_color_"+PersonPre.getStyleColor())));
        }

    }

    public void setOnTribleItemClickListener(OnTribleItemClickListener onTribleItemClickListener) {
        this.onTribleItemClickListener = onTribleItemClickListener;
    }
}
