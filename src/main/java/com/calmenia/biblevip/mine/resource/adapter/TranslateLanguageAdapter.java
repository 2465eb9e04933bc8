/*
 * Shows bible translations grouped by language as an expandable list: each outer row is a language
 * group, and its inner list holds that group's translations. setData fixes the order of group
 * keys, keeps only keys present in the translation map, and saves the order through PersonPre.
 * onBindViewHolder then builds each row, treating the first three positions as the common section
 * and later ones as "more". Expansion state lives in openMap by row index, download progress in
 * percentMap and downloaded state in downloadMap, all supplied or replaced from outside. Clicks go
 * to an OnChangeListener, and pinning a group moves it to the front, saves the new order and
 * rebinds every row.
 */
package com.calmenia.biblevip.mine.resource.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * bible多语言分组类
 */
public class TranslateLanguageAdapter extends RecyclerView.Adapter {
    BaseBibleActivity activity; //上下文
    Map<String, List<BibleV2ItemDto>> languageBibleMap; //语言和译本的关系
    Drawable upcommentDrawable;
    Drawable downcommentDrawable;
    /**
     * Keyed by translation id; any non-null entry makes the inner row show the delete icon instead
     * of the download icon. Only the presence of an entry is read here.
     */
    Map<String, Integer> downloadMap;//正在下载译本
    /**
     * Keyed by translation id; the stored string is shown as progress text and also marks the
     * download icon as selected.
     */
    Map<String, String> percentMap;  //进度显示
    private LayoutInflater inflater;
    Gson gson; //gson对象
    /**
     * Group keys in display order, where the first three entries form the common section. It is
     * null until setData runs and getItemCount reads it, so setData must be called before the list
     * is shown.
     */
    List<String> languageKey; //首选语言列表
    public LanguageType appLanguageType; //app语言环境
    OnChangeListener onChangeListener;
    /**
     * Expanded state by row index, not by language key. onBindViewHolder unboxes the value, so
     * every bound position needs an entry, which setData provides.
     */
    Map<Integer, Boolean> openMap; //展开对象

    // 得到系统语言
    private int getSystemLanguage() {
        // Falls back to the Chinese code when PersonPre throws, so the adapter still gets a
        // language type for titles.
        int code = LanguageType.CHINESE.code();
        try {
            code = PersonPre.getSystemLanguage(); // 得到系统语言
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * Copies the outer map, so later additions or removals in the caller's map do not change which
     * groups exist here. percentMap is kept by reference, so progress the caller writes into it
     * shows on the next bind.
     */
    public TranslateLanguageAdapter(BaseBibleActivity activity, Map<String, List<BibleV2ItemDto>> languageBibleMap,
                                    Map<String, String> percentMap) {
        this.activity = activity;
        this.languageBibleMap = new HashMap<>(languageBibleMap);
        inflater = LayoutInflater.from(activity);
        appLanguageType = LanguageUtil.getType(getSystemLanguage());
        gson = new Gson();
        this.percentMap = percentMap;
        openMap = new HashMap<>();
        // setCompoundDrawables draws with the drawable's current bounds, so both arrows get bounds
        // of their minimum size here. The up arrow has dark and light variants; the down arrow has
        // one.
        upcommentDrawable = ContextCompat.getDrawable(activity, PersonPre.getDark() ? R.drawable.icon_more_up_dark : R.drawable.icon_more_up_light);
        upcommentDrawable.setBounds(0, 0, upcommentDrawable.getMinimumWidth(), upcommentDrawable.getMinimumHeight());
        downcommentDrawable = ContextCompat.getDrawable(activity, R.drawable.icon_more_down);
        downcommentDrawable.setBounds(0, 0, downcommentDrawable.getMinimumWidth(), downcommentDrawable.getMinimumHeight());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_translat_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TranslateLanguageAdapter.ViewHolder viewHolder = (TranslateLanguageAdapter.ViewHolder) holder;
        SkinManager.getInstance().injectSkin(viewHolder.itemView);
        // Positions 0 and 3 start a section: 0 carries the common heading and hides the pin
        // button, and 3 carries the more heading. Other rows hide the heading and show the pin
        // button.
        if (position == 0 || position == 3) {
            if (position == 0) {
                viewHolder.tv_sub.setText(activity.getString(R.string.common_use));
                viewHolder.tv_top.setVisibility(View.GONE);
            }
            if (position == 3) {
                viewHolder.tv_sub.setText(activity.getString(R.string.more));
                viewHolder.tv_top.setVisibility(View.VISIBLE);
            }
            viewHolder.tv_sub.setVisibility(View.VISIBLE);

        } else {
            viewHolder.tv_sub.setVisibility(View.GONE);
            viewHolder.tv_top.setVisibility(View.VISIBLE);
        }
        // Rows 0 to 2 label the pin button as hot-top and rows from 3 on as set-as-common. In both
        // cases a click moves the group to position 0 through onTopList.
        if (position < 3) {
            viewHolder.tv_top.setText(activity.getString(R.string.hot_top));
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.list_top);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tv_top.setCompoundDrawables(null, null, drawable, null);
        } else {
            viewHolder.tv_top.setText(activity.getString(R.string.set_as_common));
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.list_commonly_used);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tv_top.setCompoundDrawables(null, null, drawable, null);
        }
        viewHolder.tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopList(position);
            }
        });
        // Toggling reads the visible state of layout_list rather than openMap. It then writes the
        // new state to openMap so a later rebind of this position restores it, and notifies the
        // listener.
        viewHolder.tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击后改变其展开状态
                if (viewHolder.layout_list.getVisibility() == View.VISIBLE) {
                    viewHolder.layout_list.setVisibility(View.GONE);
                    openMap.put(position, false);
                    viewHolder.tv_open.setText(activity.getString(R.string.open_up));
                    viewHolder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
                    viewHolder.tv_open.setCompoundDrawables(null, null, downcommentDrawable, null);
                } else {
                    viewHolder.layout_list.setVisibility(View.VISIBLE);
                    openMap.put(position, true);
                    viewHolder.tv_open.setText(activity.getString(R.string.show_less));
                    viewHolder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                    viewHolder.tv_open.setCompoundDrawables(null, null, upcommentDrawable, null);
                }
                onChangeListener.onOpenClick();

            }
        });
        // Restores the stored expansion state, since a recycled holder may still show another
        // row's state.
        if (openMap.get(position)) {
            viewHolder.layout_list.setVisibility(View.VISIBLE);
            viewHolder.tv_open.setText(activity.getString(R.string.show_less));
            viewHolder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            viewHolder.tv_open.setCompoundDrawables(null, null, upcommentDrawable, null);
        } else {
            viewHolder.layout_list.setVisibility(View.GONE);
            viewHolder.tv_open.setText(activity.getString(R.string.open_up));
            viewHolder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            viewHolder.tv_open.setCompoundDrawables(null, null, downcommentDrawable, null);

        }

        // A new inner adapter is made on every bind, so its data always follows the current
        // languageKey order and languageBibleMap.
        final CommonRecyclerAdapter adapter = new CommonRecyclerAdapter<BibleV2ItemDto>(activity, R.layout.item_translat_undown) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, final BibleV2ItemDto itemDto, final int pos) {
                SkinManager.getInstance().injectSkin(holder.itemView);
                TextView un_down_name = (TextView) holder.getView(R.id.un_down_name);
                TextView un_down_label_name = (TextView) holder.getView(R.id.un_down_label_name);
                ImageView download_icon = (ImageView) holder.getView(R.id.download_icon);
                TextView downloading_text = (TextView) holder.getView(R.id.downloading_text);
                TextView bible_language = (TextView) holder.getView(R.id.bible_language);
                View bottom_line = holder.getView(R.id.bottom_line);
                TextView load_hot = (TextView) holder.getView(R.id.load_hot);
                ImageView hotstar = (ImageView) holder.getView(R.id.hot_star);
                ImageView hasVoice = (ImageView)  holder.getView(R.id.has_voice);

                // In light mode the icon resource is looked up by name, built from the style color
                // returned by PersonPre.
                download_icon.setImageResource(PersonPre.getDark() ?
                        R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));

                un_down_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                un_down_label_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bible_language.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bottom_line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                load_hot.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                final ImageView img_delete_view = (ImageView) holder.getView(R.id.img_delete_view);
                SkinManager.getInstance().injectSkin(holder.itemView);
                un_down_name.setText(itemDto.getTitle());
                un_down_label_name.setText(String.format("(%s)", itemDto.getAbbr()));
                bible_language.setText(String.format("(%s)", itemDto.getSize()));
                // A progress entry takes priority: the text is shown and the icon selected.
                // Without an entry the text is hidden.
                if (percentMap.containsKey(itemDto.getId())) {
                    downloading_text.setVisibility(View.VISIBLE);
                    downloading_text.setText(percentMap.get(itemDto.getId()));
                    download_icon.setSelected(true);
                } else {
                    //为了进度显示,优先级
                    downloading_text.setVisibility(View.GONE);
                    download_icon.setSelected(false);
                }


                // Download state is looked up by translation id; an entry swaps the download icon
                // for the delete icon.
                if (downloadMap.get(itemDto.getId()) != null) {
                    download_icon.setVisibility(View.GONE);
                    img_delete_view.setVisibility(View.VISIBLE);
                } else {
                    download_icon.setVisibility(View.VISIBLE);
                    img_delete_view.setVisibility(View.GONE);
                }

                download_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChangeListener.onDownload(itemDto, getAdapter(), pos);
                    }
                });
                img_delete_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChangeListener.onDelete(itemDto, getAdapter(), pos);

                    }
                });
                downloading_text.setTextColor(UIUtils.getStyleColor(mContext));
                // The divider is hidden only under the last translation of the group.
                if (pos == mDatas.size() - 1) {
                    bottom_line.setVisibility(View.GONE);
                } else {
                    bottom_line.setVisibility(View.VISIBLE);
                }
                if (itemDto.getAudios()==1) {
                   hasVoice.setVisibility(View.VISIBLE);
                }else {
                    hasVoice.setVisibility(View.GONE);
                }
                // Ratings 1 to 10 pick a drawable by name; for example, hots 4 gives
                // rating_start_4. Zero, negative values and anything above 10 fall back to
                // rating_start_1.
                if (itemDto.getHots() > 0 && itemDto.getHots() < 11) {
                    hotstar.setImageResource(UIUtils.getResId(mContext, "rating_start_" + itemDto.getHots()));
                }else {
                    hotstar.setImageResource(R.drawable.rating_start_1);
                }
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChangeListener.onItemClick(itemDto);
                    }
                });
            }
        };
        viewHolder.recycler_view.setAdapter(adapter);
        viewHolder.recycler_view.setLayoutManager(new LinearLayoutManager(activity));
        // A group with no list in languageBibleMap gets an empty inner list instead of failing.
        String languageGroup = languageKey.get(position);
        List<BibleV2ItemDto> data_list = languageBibleMap.get(languageGroup);
        if (data_list == null) {

            data_list = new ArrayList<>();
        }
        // Sorts ascending by getSorts, in place on the list held in languageBibleMap. For sorts 3,
        // 1, 2 the order becomes 1, 2, 3; equal values compare as 0, and the stable sort keeps
        // their relative order.
        Collections.sort(data_list, new Comparator<BibleV2ItemDto>() {
            @Override
            public int compare(BibleV2ItemDto bibleItemDto, BibleV2ItemDto bibleItemDto1) {
                if (bibleItemDto.getSorts() == bibleItemDto1.getSorts()) {
                    return 0;
                }
                return bibleItemDto.getSorts() > bibleItemDto1.getSorts() ? 1 : -1;
            }
        });
        adapter.addData(data_list);
        String local_title = LanguageUtil.getLanguageGroupTitle(languageGroup, appLanguageType, true);
        // Common rows (0 to 2) take the title with the flag false, and later rows the one with the
        // flag true.
        if (position < 3) {
            String title = LanguageUtil.getLanguageGroupTitle(languageGroup, appLanguageType, false);
            viewHolder.tv_language_name.setText(title);
        } else {
            viewHolder.tv_language_name.setText(local_title);
        }

    }

    /**
     * 置顶功能的操作
     *
     * @param position
     */
    private void onTopList(int position) {
        // Removes the key and reinserts it at index 0, shifting the keys before it down by one.
        // For keys [a, b, c, d, e] and position 4, the order becomes [e, a, b, c, d], so c moves
        // out of the common section to position 3.
        String language = languageKey.get(position);
        languageKey.remove(position);
        languageKey.add(0, language);
        // All rows are rebound because every position up to the old one changed. openMap is not
        // reordered, so expansion stays with the row index, not with the moved language.
        notifyDataSetChanged();
        // The new order is saved, and the listener is told with true.
        PersonPre.saveLanguageUserTranslate(gson.toJson(languageKey));
        if (onChangeListener != null) {
            onChangeListener.onChange(true);
        }

    }


    @Override
    public int getItemCount() {
        // One row per kept language group.
        return languageKey.size();
    }

    /**
     * Keeps the given order but drops keys missing from languageBibleMap; a null list falls back
     * to LanguageUtil.LANGUAGE_GROUP_DEFAULT.
     */
    public void setData(List<String> languageKey) {
        if (languageKey == null) {
            languageKey = LanguageUtil.LANGUAGE_GROUP_DEFAULT;
        }
        List<String> finalKey = new ArrayList<>();
        int a = 0;
        //1.处理语言版本问题
        for (int i = 0; i < languageKey.size(); i++) {
            String language = languageKey.get(i);
            if (!languageBibleMap.containsKey(language)) {
                continue;
            }
            finalKey.add(language);
            // The counter advances only for kept keys, so openMap gets consecutive indices 0 to
            // n-1 that match the new row positions. For keys [a, b, c] with only a and c in the
            // map, finalKey is [a, c], and openMap gets 0 and 1 set to false.
            openMap.put(a++, false);
        }
        this.languageKey = finalKey;
        // The filtered order is persisted, so keys dropped here are dropped from the saved order
        // too.
        PersonPre.saveLanguageUserTranslate(gson.toJson(finalKey));

    }

    /**
     * Returns the live map, so a caller can keep the expansion state and hand it back through
     * setOpenMap.
     */
    public Map<Integer, Boolean> getOpenMap() {
        return openMap;
    }

    /**
     * Holds the views of one language-group row: the section heading, group title, pin button,
     * expand toggle, and the collapsible area with the inner list.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        // 第一级的标题
        TextView tv_sub, tv_language_name, tv_top, tv_open;
        RecyclerView recycler_view;
        LinearLayout layout_list;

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
     * Must be set before any inner row binds, since the inner adapter reads it for every
     * translation.
     */
    public void setDownloadMap(Map<String, Integer> downloadMap) {
        this.downloadMap = downloadMap;
    }

    /**
     * Callbacks for user actions; download and delete also receive the inner adapter and the row
     * index of the clicked translation.
     */
    public interface OnChangeListener {
        //语言顺序改变
        void onChange(boolean isRefresh);

        //下载
        void onDownload(BibleV2ItemDto itemDto, CommonRecyclerAdapter adapter, int pos);

        //删除
        void onDelete(BibleV2ItemDto itemDto, CommonRecyclerAdapter adapter, int pos);
        //详情
        void onItemClick(BibleV2ItemDto itemDto);
        void onOpenClick();
    }

    /**
     * Must be set before rows can be clicked; only onTopList allows it to be unset.
     */
    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Replaces the expansion state by reference. The map must hold an entry for each row index,
     * because onBindViewHolder reads it for every position.
     */
    public void setOpenMap(Map<Integer, Boolean> openMap) {
        this.openMap = openMap;
    }

    /**
     * Replaces the progress map; rows pick up new values on their next bind.
     */
    public void setPercentMap(Map<String, String> percentMap) {
        this.percentMap = percentMap;
    }

}
