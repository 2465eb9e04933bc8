/*
 * Shows resource-page Bible versions as a two-level list: each outer row is a language group named
 * by languageKey, and it holds its own inner RecyclerView of BibleItemDto entries sorted by their
 * sorts value. setData must run before the list is shown, because it fills languageKey and
 * openMap, which getItemCount and onBindViewHolder read; setDownloadMap must also be set before
 * binding, because every inner row reads downloadMap. percentMap and downloadMap decide whether an
 * entry shows progress, a download icon or a delete icon. Pin, expand, download, delete and entry
 * taps all go to the OnChangeListener, and pinning reorders languageKey and saves it as JSON
 * through PersonPre.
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
import com.calmenia.httplib.dto.BibleItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源页-语言-列表页
 */
public class DictionaryLanguageAdapter extends RecyclerView.Adapter {
    /**
     * Built from the system language code and passed to LanguageUtil to pick each group's title.
     */
    public LanguageType appLanguageType;
    BaseBibleActivity activity;
    List<String> languageKey;//语言分组的顺序
    /**
     * Filled from a shallow HashMap copy, so groups the caller later adds or removes are not seen
     * here, but the version lists are the caller's own objects and binding sorts them in place.
     */
    Map<String, List<BibleItemDto>> languageBibleMap;
    Gson gson;
    /**
     * Keyed by version id; if a key is present, its value is shown as progress text, and if it is
     * absent, no progress is shown.
     */
    Map<String, String> percentMap;
    /**
     * Keyed by outer row position, not by language, so after a pin the expanded state stays with
     * the slot rather than following the moved language.
     */
    Map<Integer, Boolean> openMap;
    OnChangeListener onChangeListener;
    Drawable upcommentDrawable, downcommentDrawable;//列表向上、向下的图标箭头
    /**
     * Keyed by version id; only a non-null value matters, and it marks the version as downloaded.
     */
    Map<String, Integer> downloadMap;
    private LayoutInflater inflater;

    /**
     * 获取系统语言
     */
    private int getSystemLanguage() {
        // If reading the stored code throws, Chinese is used, so appLanguageType is always
        // resolved.
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.code();
        }
    }

    public DictionaryLanguageAdapter(BaseBibleActivity activity, Map<String, List<BibleItemDto>> maps,
                                     Map<String, String> percentMap) {
        this.activity = activity;
        languageBibleMap = new HashMap<>(maps);
        inflater = LayoutInflater.from(activity);
        appLanguageType = LanguageUtil.getType(getSystemLanguage());
        gson = new Gson();
        //下载进度，是否展开、折叠的状态
        this.percentMap = percentMap;
        openMap = new HashMap<>();

        //初始化点击上、下的图标
        Drawable d = ContextCompat.getDrawable(activity, PersonPre.getDark() ? R.drawable.icon_more_up_dark : R.drawable.icon_more_up_light);
        upcommentDrawable = d;
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set once here
        // to the drawable's minimum size and the arrow is never drawn at zero size.
        d.setBounds(0, 0, d.getMinimumWidth(),
                upcommentDrawable.getMinimumHeight());
        // The down arrow uses one resource in both themes; only the up arrow depends on dark mode.
        d = ContextCompat.getDrawable(activity, R.drawable.icon_more_down);
        downcommentDrawable = d;
        downcommentDrawable.setBounds(0, 0, d.getMinimumWidth(),
                downcommentDrawable.getMinimumHeight());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_translat_language, parent, false));
    }

    /**
     * 布置每一条列表数据
     *
     * @param holder
     * @param position -列表的位置
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        SkinManager.getInstance().injectSkin(viewHolder.itemView);
        // Rows 0 and 3 begin a section: "common use" heads rows 0–2 and "more" heads the rest. Row
        // 0 also hides its pin button because it is already first.
        if (position == 0 || position == 3) {
            //0位置：常用语言
            //3位置：其他语言
            if (position == 0) {
                viewHolder.tv_sub.setText(activity.getString(R.string.common_use));
                viewHolder.tv_top.setVisibility(View.GONE);
            }

            //3位置：更多
            if (position == 3) {
                viewHolder.tv_sub.setText(activity.getString(R.string.more));
                viewHolder.tv_top.setVisibility(View.VISIBLE);
            }
            viewHolder.tv_sub.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_sub.setVisibility(View.GONE);
            viewHolder.tv_top.setVisibility(View.VISIBLE);
        }
        //前三项显示置顶，其余显示设为常用
        if (position < 3) {
            viewHolder.tv_top.setText(activity.getString(R.string.hot_top));
            Drawable d = ContextCompat.getDrawable(activity, R.drawable.list_top);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            viewHolder.tv_top.setCompoundDrawables(null, null, d, null);
        } else {
            //其他语言-设置为常用
            viewHolder.tv_top.setText(activity.getString(R.string.set_as_common));
            Drawable d = ContextCompat.getDrawable(activity, R.drawable.list_commonly_used);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            viewHolder.tv_top.setCompoundDrawables(null, null, d, null);
        }
        viewHolder.tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, which is why onTopList refreshes the
                // whole list and rebinds every row.
                onTopList(position);
            }
        });
        // The toggle stores the new state in openMap so that a later rebind restores it, and only
        // then tells the listener.
        viewHolder.tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.layout_list.getVisibility() == View.VISIBLE) {
                    viewHolder.layout_list.setVisibility(View.GONE);
                    openMap.put(position, false);
                    viewHolder.tv_open.setText(activity.getString(R.string.open_up));
                    viewHolder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
                    viewHolder.tv_open.setCompoundDrawables(null, null, downcommentDrawable, null);//下箭头
                } else {
                    viewHolder.layout_list.setVisibility(View.VISIBLE);
                    openMap.put(position, true);
                    viewHolder.tv_open.setText(activity.getString(R.string.show_less));
                    viewHolder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                    viewHolder.tv_open.setCompoundDrawables(null, null, upcommentDrawable, null);//上箭头
                }
                onChangeListener.onOpenClick();
            }
        });
        // Unboxes the stored flag, so openMap must hold an entry for every bound position; setData
        // writes false for each one, and any map given to setOpenMap must do the same.
        if (openMap.get(position)) {
            viewHolder.layout_list.setVisibility(View.VISIBLE);
            //收起
            viewHolder.tv_open.setText(activity.getString(R.string.show_less));
            viewHolder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            viewHolder.tv_open.setCompoundDrawables(null, null, upcommentDrawable, null);//上箭头
        } else {
            viewHolder.layout_list.setVisibility(View.GONE);
            //展开
            viewHolder.tv_open.setText(activity.getString(R.string.open_up));
            viewHolder.tv_open.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            viewHolder.tv_open.setCompoundDrawables(null, null, downcommentDrawable, null);//下箭头
        }
        /**
         * 每一种语言的列表的适配器
         */
        CommonRecyclerAdapter<BibleItemDto> adapter = new CommonRecyclerAdapter<BibleItemDto>(activity, R.layout.item_translat_undown) {

            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, final BibleItemDto itemDto, final int pos) {
                SkinManager.getInstance().injectSkin(holder.itemView);
                TextView un_down_name = (TextView) holder.getView(R.id.un_down_name);//版本名，AST(BBE-英文)

                TextView un_down_label_name = (TextView) holder.getView(R.id.un_down_label_name);//版本名称的分组
                ImageView download_icon = (ImageView) holder.getView(R.id.download_icon);
                TextView downloading_text = (TextView) holder.getView(R.id.downloading_text);
                TextView bible_language = (TextView) holder.getView(R.id.bible_language);
                View bottom_line = holder.getView(R.id.bottom_line);
                TextView load_hot = (TextView) holder.getView(R.id.load_hot);
                //版本热度
                ImageView hot_star = (ImageView) holder.getView(R.id.hot_star);
                //是否有声音
                ImageView hasVoice = (ImageView) holder.getView(R.id.has_voice);

                // Outside dark mode, the icon is looked up by a resource name built from the
                // current style colour.
                download_icon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));

                un_down_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                un_down_label_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bible_language.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bottom_line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                load_hot.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                ImageView img_delete_view = (ImageView) holder.getView(R.id.img_delete_view);
                SkinManager.getInstance().injectSkin(holder.itemView);
                un_down_name.setText(itemDto.getName());//AST

                //(BBE-英文)
                un_down_label_name.setText(String.format("(%s)", itemDto.getNameMin()));
                //(40.1M)
                bible_language.setText(String.format("(%s)", itemDto.getSize()));
                // Progress and downloaded state are checked separately: progress only changes the
                // text and the icon's selected state, while downloadMap chooses between the
                // download icon and the delete icon.
                if (percentMap.containsKey(itemDto.getId())) {
                    //有进度，出现进度条
                    downloading_text.setVisibility(View.VISIBLE);
                    downloading_text.setText(percentMap.get(itemDto.getId()));
                    download_icon.setSelected(true);
                } else {
                    //没有进度，隐藏进度条
                    downloading_text.setVisibility(View.GONE);
                    download_icon.setSelected(false);
                }
                if (downloadMap.get(itemDto.getId()) != null) {
                    //已下载
                    download_icon.setVisibility(View.GONE);
                    img_delete_view.setVisibility(View.VISIBLE);
                } else {
                    //未下载
                    download_icon.setVisibility(View.VISIBLE);
                    img_delete_view.setVisibility(View.GONE);
                }
                download_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The inner adapter and the row index are passed so the listener can
                        // refresh just this entry after it starts a download.
                        onChangeListener.onDownload(itemDto, getAdapter(), pos);
                    }
                });
                img_delete_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除圣经
                        onChangeListener.onDelete(itemDto, getAdapter(), pos);
                    }
                });

                downloading_text.setTextColor(UIUtils.getStyleColor(mContext));
                // Only the last entry of a group hides its divider; with three entries, rows 0 and
                // 1 show it and row 2 does not.
                if (pos == mDatas.size() - 1) {
                    //最后一个，下面不需要分割线
                    bottom_line.setVisibility(View.GONE);
                } else {
                    //列表不是最后一位，下面需要分割线
                    bottom_line.setVisibility(View.VISIBLE);
                }
                // Hot values 1 to 10 map to drawables named by number, so 4 gives rating_start_4.
                // Zero, negatives and anything above 10 fall back to rating_start_1.
                if (itemDto.getHots() > 0 && itemDto.getHots() < 11) {
                    //按热度显示星级
                    hot_star.setImageResource(UIUtils.getResId(mContext, "rating_start_" + itemDto.getHots()));
                } else {
                    //默认
                    hot_star.setImageResource(R.drawable.rating_start_1);
                }

                /**
                 * 点击某一个版本
                 */
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChangeListener.onItemClick(itemDto);
                    }
                });
            }
        };
        viewHolder.recycler_view.setAdapter(adapter);//每一种语言列表的适配器
        viewHolder.recycler_view.setLayoutManager(new LinearLayoutManager(activity));

        // The outer position indexes languageKey directly, so the order of groups on screen is
        // exactly the list order.
        String lg = languageKey.get(position);//语言
        //英文、汉语
        String languageGroupTitle = LanguageUtil.getLanguageGroupTitle(lg, appLanguageType, true);//语言标题-汉语

        // Rows 0–2 ask LanguageUtil for the title with false, while the other rows reuse the
        // true-variant title fetched above.
        String languageGroupTitle2 = position < 3 ? LanguageUtil.getLanguageGroupTitle(lg, appLanguageType, false) : languageGroupTitle;//汉语（英文），英文
        viewHolder.tv_language_name.setText(languageGroupTitle2);//显示全标题

        List<BibleItemDto> bibles = languageBibleMap.get(lg);//获取每一种的列表数据

        // A group with no list in the map shows an empty inner list instead of failing; setData
        // normally keeps only keys that the map has.
        if (bibles == null) {
            bibles = new ArrayList<>();
        }

        //根据sorts字段进行排序
        Collections.sort(bibles, new Comparator<BibleItemDto>() {
            @Override
            public int compare(BibleItemDto o1, BibleItemDto o2) {
                return o1.getSorts() > o2.getSorts() ? 1 : (o1.getSorts() < o2.getSorts() ? -1 : 0);
            }
        });
        //加载每种语言的详情
        adapter.addData(bibles);//每一种语言下的列表的数据
    }

    /**
     * 资源页-语言-列表页，点击上按钮时，把该item列表置顶
     *
     * @param position
     */
    private void onTopList(int position) {
        // Moves the language to the front. For example, [a, b, c, d] with position 2 becomes [c,
        // a, b, d]. openMap is not reordered.
        String lg = languageKey.get(position);
        languageKey.remove(position);
        languageKey.add(0, lg);
        // A full refresh is needed because every row's section header, button caption and title
        // form depend on its position.
        notifyDataSetChanged();
        //同步保存
        PersonPre.saveLanguageUserDictionary(gson.toJson(languageKey));
        if (onChangeListener != null) {
            //有调整
            onChangeListener.onChange(true);
        }
    }

    @Override
    public int getItemCount() {
        //语言分组数
        return languageKey.size();
    }

    /**
     * 设置语言分组顺序，只保留有数据的语言
     *
     * @param list
     */
    public void setData(List<String> list) {
        // The default list is only read, because the loop below builds a new list and never
        // changes the one it is given.
        if (list == null) {
            //使用默认的
            list = LanguageUtil.LANGUAGE_GROUP_DEFAULT;
        }
        List<String> dataList = new ArrayList<>();
        int pos = 0;
        // Keeps the given order but drops languages that have no entry in languageBibleMap, and
        // gives each kept group a collapsed state at its compacted index. For example, [x, y, z]
        // with y absent gives languageKey [x, z] and openMap {0: false, 1: false}.
        for (int i = 0; i < list.size(); i++) {
            //语言的id
            String lg = list.get(i);
            if (languageBibleMap.containsKey(lg)) {
                dataList.add(lg);//汉语，英语
                openMap.put(pos, false);
                pos++;
            }
        }
        languageKey = dataList;
        // Saves the filtered order, so a language with no data is dropped from the stored order
        // too.
        PersonPre.saveLanguageUserDictionary(gson.toJson(languageKey));
    }

    /**
     * Returns the live map, so a caller's changes take effect on the next bind.
     */
    public Map<Integer, Boolean> getOpenMap() {
        return openMap;
    }

    public void setDownloadMap(Map<String, Integer> downloadMap) {
        this.downloadMap = downloadMap;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * The replacement needs an entry for every row position, because onBindViewHolder unboxes each
     * stored value.
     */
    public void setOpenMap(Map<Integer, Boolean> openMap) {
        this.openMap = openMap;
    }

    public void setPercentMap(Map<String, String> percentMap) {
        this.percentMap = percentMap;
    }

    /**
     * Receives every user action from both levels of the list; the adapter only changes its own
     * state for pinning and expanding, and leaves the rest to this callback.
     */
    public interface OnChangeListener {
        /**
         * 是否改变了位置
         */
        void onChange(boolean isSetChange);

        /**
         * 点击下载某一个版本
         */
        void onDownload(BibleItemDto itemDto, CommonRecyclerAdapter adapter, int pos);

        /**
         * 删除某一个版本
         */
        void onDelete(BibleItemDto itemDto, CommonRecyclerAdapter adapter, int pos);

        /**
         * 开关的点击事件
         */
        void onOpenClick();

        /**
         * 每一个版本的点击
         */
        void onItemClick(BibleItemDto itemDto);
    }

    /**
     * Holds the views of one language group: the section header, the title, the pin button, the
     * expand toggle, and the container that shows or hides that group's inner version list.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_sub;//头部
        TextView tv_language_name;//语言中的标题，AST-汉语（组）
        TextView tv_top;//置顶、设为常用按钮
        TextView tv_open;//向上、向下箭头，和关于向下、向上的字段
        LinearLayout layout_list;
        RecyclerView recycler_view;//每一种语言下该语言的详情列表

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
}
