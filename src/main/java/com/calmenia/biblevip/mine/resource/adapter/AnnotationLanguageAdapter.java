/*
 * Shows Bible annotation resources grouped by language: each outer row is one language group with
 * a section subtitle, a pin button, an expand toggle and a nested list of that language's
 * resources. setData must run before the list is displayed, because languageKey stays null until
 * then; it picks the group order, resets the expand flags in openMap and saves the order through
 * PersonPre. onTopList later moves a group to the front and saves the order again. Download,
 * delete, item and expand clicks are passed to OnChangeListener, while downloadMap and percentMap
 * are read on every nested bind to show each resource's state.
 */
package com.calmenia.biblevip.mine.resource.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationLanguageAdapter extends RecyclerView.Adapter {
    BaseBibleActivity activity;
    /**
     * Language key to its resources; binding reads it and never changes which keys it holds.
     */
    Map<String, List<BibleAnnotationDto>> languageBibleMap;
    private LayoutInflater inflater;
    public LanguageType appLanguageType;
    /**
     * Displayed group order; getItemCount and every bind index into it, so it must be set by
     * setData first.
     */
    List<String> languageKey;
    Gson gson;
    OnChangeListener onChangeListener;
    Drawable upcommentDrawable, downcommentDrawable;
    /**
     * Resource id to local entry; only the presence of a key is checked, to mark a resource as
     * already downloaded.
     */
    Map<String, Integer> downloadMap;
    /**
     * Resource id to a progress text; a key that is present means that resource is downloading.
     */
    Map<String, String> percentMap;
    /**
     * Expanded state keyed by adapter position, not by language key.
     */
    Map<Integer, Boolean> openMap;

    public void setOpenMap(Map<Integer, Boolean> openMap) {
        this.openMap = openMap;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public interface OnChangeListener {
        void onChange(boolean reorder);

        void onDownload(BibleAnnotationDto info, CommonRecyclerAdapter adapter, int pos);

        void onDelete(BibleAnnotationDto info, CommonRecyclerAdapter adapter, int pos);

        void onOpenClick();

        void onItemClick(BibleAnnotationDto bibleAnnotationDto);
    }

    /**
     * The outer map is copied, but the lists inside stay shared with the caller, so the sorting
     * done while binding reorders the caller's lists as well; percentMap is kept by reference so
     * later changes show on the next bind.
     */
    public AnnotationLanguageAdapter(BaseBibleActivity context, Map<String, List<BibleAnnotationDto>> languageBibleMap, Map<String, String> percentMap) {
        this.activity = context;
        this.languageBibleMap = new HashMap<>(languageBibleMap);
        inflater = LayoutInflater.from(context);
        // If reading the stored language throws, getSystemLanguage falls back to Chinese.
        appLanguageType = LanguageUtil.getType(getSystemLanguage());
        gson = new Gson();
        this.percentMap = percentMap;
        openMap = new HashMap<>();

        // Bounds must be set before use, because setCompoundDrawables draws nothing for a drawable
        // with empty bounds.
        upcommentDrawable = ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.icon_more_up_dark : R.drawable.icon_more_up_light);
        upcommentDrawable.setBounds(0, 0, upcommentDrawable.getMinimumWidth(), upcommentDrawable.getMinimumHeight());
        downcommentDrawable = ContextCompat.getDrawable(context, R.drawable.icon_more_down);
        downcommentDrawable.setBounds(0, 0, downcommentDrawable.getMinimumWidth(), downcommentDrawable.getMinimumHeight());
    }

    private int getSystemLanguage() {
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.code();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_translat_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder hl, final int position) {
        final ViewHolder holder = (ViewHolder) hl;
        SkinManager.getInstance().injectSkin(holder.itemView);
        // Rows 0 to 2 form the common-use section and row 3 starts the "more" section, so only
        // those two rows show a subtitle.
        if (position == 0 || position == 3) {
            if (position == 0) {
                holder.tv_sub.setText(activity.getString(R.string.common_use));
                holder.tv_top.setVisibility(View.GONE);
            }
            if (position == 3) {
                holder.tv_sub.setText(activity.getString(R.string.more));
                holder.tv_top.setVisibility(View.VISIBLE);
            }
            holder.tv_sub.setVisibility(View.VISIBLE);
        } else {
            holder.tv_sub.setVisibility(View.GONE);
            holder.tv_top.setVisibility(View.VISIBLE);
        }
        String languageKey = this.languageKey.get(position);

        // The first three groups get the "top" label and the others get "set as common"; both call
        // onTopList, which moves the group to index 0 and so into the common-use section.
        if (position < 3) {
            holder.tv_top.setText(activity.getString(R.string.hot_top));
            Drawable draw = ContextCompat.getDrawable(activity, R.drawable.list_top);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());//这一步必须要做,否则不会显示.
            holder.tv_top.setCompoundDrawables(null, null, draw, null);//只放右边
        } else {
            holder.tv_top.setText(activity.getString(R.string.set_as_common));
            Drawable commonly_used = ContextCompat.getDrawable(activity, R.drawable.list_commonly_used);
            commonly_used.setBounds(0, 0, commonly_used.getMinimumWidth(), commonly_used.getMinimumHeight());//这一步必须要做,否则不会显示.
            holder.tv_top.setCompoundDrawables(null, null, commonly_used, null);//只放右边
        }
        holder.tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTopList(position);
            }
        });
        holder.tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle checks the list's current visibility and records the result in
                // openMap, so a later rebind of this position restores the same state.
                if (holder.layout_list.getVisibility() == View.VISIBLE) {
                    holder.layout_list.setVisibility(View.GONE);
                    openMap.put(position, false);
                    holder.tv_open.setText(activity.getString(R.string.open_up));
                    holder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
                    holder.tv_open.setCompoundDrawables(null, null, downcommentDrawable, null);
                } else {
                    holder.layout_list.setVisibility(View.VISIBLE);
                    openMap.put(position, true);
                    holder.tv_open.setText(activity.getString(R.string.show_less));
                    holder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                    holder.tv_open.setCompoundDrawables(null, null, upcommentDrawable, null);
                }
                // The listener is called without a null check here and in the nested rows, so it
                // has to be set before any row is clicked.
                onChangeListener.onOpenClick();//是否打开
            }
        });

        // The Boolean is unboxed, so every position needs an entry; setData puts false for each
        // kept group.
        if (openMap.get(position)) {
            holder.layout_list.setVisibility(View.VISIBLE);
            holder.tv_open.setText(activity.getString(R.string.show_less));
            holder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            holder.tv_open.setCompoundDrawables(null, null, upcommentDrawable, null);
        } else {
            holder.layout_list.setVisibility(View.GONE);
            holder.tv_open.setText(activity.getString(R.string.open_up));
            holder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            holder.tv_open.setCompoundDrawables(null, null, downcommentDrawable, null);
        }

        // A new nested adapter is built on every bind, so nested rows always show the current
        // downloadMap and percentMap.
        CommonRecyclerAdapter<BibleAnnotationDto> adapter = new CommonRecyclerAdapter<BibleAnnotationDto>(activity, R.layout.item_translat_undown) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, final BibleAnnotationDto item, final int pos) {
                SkinManager.getInstance().injectSkin(holder.itemView);
                final TextView un_down_name = holder.getView(R.id.un_down_name);
                TextView un_down_label_name = holder.getView(R.id.un_down_label_name);
                ImageView download_icon = holder.getView(R.id.download_icon);
                final TextView downloading_text = holder.getView(R.id.downloading_text);
                TextView bible_language = holder.getView(R.id.bible_language);
                View bottom_line = holder.getView(R.id.bottom_line);
                TextView load_hot = holder.getView(R.id.load_hot);
                ImageView hot_star = holder.getView(R.id.hot_star);
                ImageView has_voice = holder.getView(R.id.has_voice);
                // In dark mode one fixed icon is used; otherwise the icon is looked up by name
                // with the user's style colour appended.
                download_icon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                un_down_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                un_down_label_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bible_language.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bottom_line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                load_hot.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                final ImageView img_delete_view = holder.getView(R.id.img_delete_view);

                SkinManager.getInstance().injectSkin(holder.itemView);
                un_down_name.setText(item.getName());
                un_down_label_name.setText(String.format("(%s)", item.getNameMin()));
                bible_language.setText(String.format("(%s)", item.getSize()));

                // A pending download shows its progress text and puts the download icon into the
                // selected state.
                if (percentMap.containsKey(item.getId())) {
                    downloading_text.setVisibility(View.VISIBLE);
                    downloading_text.setText(percentMap.get(item.getId()));
                    download_icon.setSelected(true);
                } else {
                    downloading_text.setVisibility(View.GONE);
                    download_icon.setSelected(false);
                }
                // downloadMap must be set through setDownloadMap before any group is bound, since
                // it is read here without a check.
                Integer downLocal = downloadMap.get(item.getId());
                if (downLocal != null) {
                    download_icon.setVisibility(View.GONE);
                    img_delete_view.setVisibility(View.VISIBLE);
                } else {
                    download_icon.setVisibility(View.VISIBLE);
                    img_delete_view.setVisibility(View.GONE);
                }
                download_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The nested adapter and position are passed along so the listener can
                        // refresh just this row after a download.
                        onChangeListener.onDownload(item, getAdapter(), pos);
                    }
                });
                img_delete_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete is offered only for resources found in downloadMap, because the
                        // icon is shown only in that case.
                        onChangeListener.onDelete(item, getAdapter(), pos);
                    }
                });

                downloading_text.setTextColor(UIUtils.getStyleColor(mContext));
                // The divider is hidden under the last resource of the group.
                if (pos == mDatas.size() - 1) {
                    bottom_line.setVisibility(View.GONE);
                } else {
                    bottom_line.setVisibility(View.VISIBLE);
                }

                // Ratings 1 to 10 map to rating_start_1 to rating_start_10; 0, negative or larger
                // values fall back to rating_start_1.
                if (item.getHots() > 0 && item.getHots() < 11) {
                    hot_star.setImageResource(UIUtils.getResId(mContext, "rating_start_" + item.getHots()));
                } else {
                    hot_star.setImageResource(R.drawable.rating_start_1);
                }
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChangeListener.onItemClick(item);
                    }
                });
            }
        };
        holder.recycler_view.setAdapter(adapter);
        holder.recycler_view.setLayoutManager(new LinearLayoutManager(activity));
        // A group key with no list shows an empty nested list instead of failing.
        List<BibleAnnotationDto> bibleList = languageBibleMap.get(languageKey);
        if (bibleList == null) {
            bibleList = new ArrayList<>();
        }
        // The sort is ascending by getSorts and in place, so the stored list keeps this order
        // after the first bind.
        Collections.sort(bibleList, new Comparator<BibleAnnotationDto>() {
            @Override
            public int compare(BibleAnnotationDto o1, BibleAnnotationDto o2) {
                if (o1.getSorts() == o2.getSorts()) {
                    return 0;
                }
                return o1.getSorts() > o2.getSorts() ? 1 : -1;//正序排列
            }
        });
        adapter.addData(bibleList);

        String languageTitle = LanguageUtil.getLanguageGroupTitle(languageKey, appLanguageType, true);
        if (position < 3) {
            languageTitle = LanguageUtil.getLanguageGroupTitle(languageKey, appLanguageType, true);
        }
        holder.tv_language_name.setText(languageTitle);
    }

    /**
     * Moves the tapped group to the front, for example [a, b, c, d, e] with e tapped at 4 becomes
     * [e, a, b, c, d], then redraws and saves the new order. openMap is left unchanged, so the
     * expanded flags stay attached to positions rather than following the moved group.
     */
    private void onTopList(int position) {
        String save = languageKey.get(position);
        languageKey.remove(position);
        languageKey.add(0, save);
        // A full refresh is needed because every position between 0 and the old index shifts down
        // by one.
        notifyDataSetChanged();//刷新下界面
        PersonPre.saveLanguageUserAnnotation(gson.toJson(languageKey));
        if (onChangeListener != null) {
            onChangeListener.onChange(true);
        }
    }

    @Override
    public int getItemCount() {
        return languageKey.size();
    }

    /**
     * Holds the views of one language group row, found once when the row is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_sub;
        TextView tv_language_name;
        TextView tv_top;
        TextView tv_open;
        LinearLayout layout_list;
        RecyclerView recycler_view;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_sub = itemView.findViewById(R.id.tv_sub);
            tv_language_name = itemView.findViewById(R.id.tv_language_name);
            tv_top = itemView.findViewById(R.id.tv_top);
            tv_open = itemView.findViewById(R.id.tv_open);
            layout_list = itemView.findViewById(R.id.layout_list);
            recycler_view = itemView.findViewById(R.id.recycler_view);
        }
    }

    /**
     * Keeps only the keys that have resources and preserves the given order; for example ["x",
     * "y", "z"] with only x and z in the map gives ["x", "z"] and openMap {0: false, 1: false}. A
     * null argument uses LanguageUtil.LANGUAGE_GROUP_DEFAULT. This method does not call
     * notifyDataSetChanged.
     */
    public void setData(List<String> languageKeyAll) {
        if (languageKeyAll == null) languageKeyAll = LanguageUtil.LANGUAGE_GROUP_DEFAULT;
        List<String> languageKey = new ArrayList<>();
        int openOrder = 0;
        for (int i = 0; i < languageKeyAll.size(); i++) {
            String key = languageKeyAll.get(i);
            if (languageBibleMap.containsKey(key)) {
                languageKey.add(key);
                // Entries for positions beyond the new count are not removed, but they are never
                // read, because getItemCount limits binding to the kept groups.
                openMap.put(openOrder, false);
                openOrder++;
            }
        }
        this.languageKey = languageKey;//这个缓存用户排序后分组，下次重用保持排序
        // Saving here means the filtered order replaces the stored one, so keys that have no
        // resources are dropped from it.
        PersonPre.saveLanguageUserAnnotation(gson.toJson(languageKey));
    }

    /**
     * Returns the live map, so changes made by the caller affect the next bind.
     */
    public Map<Integer, Boolean> getOpenMap() {
        return openMap;
    }

    public void setDownloadMap(Map<String, Integer> downloadMap) {
        this.downloadMap = downloadMap;
    }

    /**
     * Replaces the reference; the new progress values appear only after the rows are rebound.
     */
    public void setPercentMap(Map<String, String> percentMap) {
        this.percentMap = percentMap;
    }
}
