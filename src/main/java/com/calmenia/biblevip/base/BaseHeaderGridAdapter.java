/*
 * List-backed base adapter for a sticky-header grid. mDataList holds the items, and every mutator
 * edits it and then calls notifyDataSetChanged so the grid redraws. getHeaderId returns 0 for
 * every item, so all items share one header unless a subclass overrides it. The single-view-type
 * defaults are paired so getItemViewType stays within 0 to getViewTypeCount minus one, as Android
 * requires.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calmenia.biblevip.view.headg.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 典型adapter + itemType
 *
 * @param <T>
 */
public class BaseHeaderGridAdapter<T> extends android.widget.BaseAdapter implements StickyGridHeadersSimpleAdapter {

    protected ArrayList<T> mDataList = new ArrayList<T>();
    protected Context mContext;

    //修改某一个
    public void set(T bean, int position) {
        // Null beans are ignored; position must already exist, since ArrayList.set does not
        // append.
        if (bean != null) {
            mDataList.set(position, bean);
            notifyDataSetChanged();
        }
    }

    /**
     * 重写以适用listview使用getItemViewType区分具体多样式
     * 务必在此方法体内添加对应viewType的
     * {@link android.widget.Adapter#getViewTypeCount()}值
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * 注意重写类型个数 会返回value值 单参时默认1;
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public T getValue(int position) {
        // High positions are clamped to the last item: with 3 items, getValue(5) returns the item
        // at index 2. An empty list gives null.
        if (mDataList.isEmpty()) {
            return null;
        }
        if (position >= mDataList.size()) {
            return mDataList.get(mDataList.size() - 1);
        }
        return mDataList.get(position);
    }

    public ArrayList<T> getmDataList() {
        if (mDataList == null) {
            mDataList = new ArrayList<T>();
        }
        return mDataList;
    }

    /**
     * 清空数据
     */
    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * 按position移除
     */
    public void remove(int position) {
        // Positions at or past the size are ignored, and no refresh is triggered.
        if (mDataList.size() > position) {
            mDataList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 按对象移除
     */
    public void remove(T bean) {
        // Removes only the first element equal to bean, as decided by equals.
        if (mDataList.contains(bean)) {
            mDataList.remove(bean);
            notifyDataSetChanged();
        }
    }

    /**
     * 全部替换
     */
    public void setList(Collection<T> collection) {
        // A null collection just empties the list, and the list is refreshed either way.
        this.mDataList.clear();
        if (collection != null) {
            mDataList.addAll(collection);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加功能，未清空原数据，用法和setList一致
     */
    public void addAll(Collection<T> collection) {
        if (collection != null) {
            mDataList.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加单个元素
     */
    public void add(T bean) {
        if (bean != null) {
            mDataList.add(bean);
            notifyDataSetChanged();
        }
    }

    /**
     * 连同对应position 插入
     */
    public void add(int position, T bean) {
        if (bean != null) {
            mDataList.add(position, bean);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, which is why hasStableIds returns false: ids shift when items
        // are inserted or removed.
        return position;
    }

    @Override
    public boolean isEmpty() {
        return mDataList == null || mDataList.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public long getHeaderId(int position) {
        // The same id for every position places all items under a single header.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

}
