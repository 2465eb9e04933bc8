/*
 * Base ListView adapter over a single ArrayList. add, set, remove, clear and setList change
 * mDataList and then call notifyDataSetChanged, while getCount and getItem read it directly. Item
 * ids are positions, and add and set ignore null beans.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 典型adapter + convert
 *
 * @param <T>
 */
public class BaseListAdapter<T> extends android.widget.BaseAdapter {

    protected ArrayList<T> mDataList = new ArrayList<>();
    protected Context mContext;

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Returns the element typed as T; unlike getValue, it does not clamp and throws for a
        // position outside the list.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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
        // position may range from 0 to size; add(0, x) puts x first and shifts every other item
        // one place.
        if (bean != null) {
            mDataList.add(position, bean);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isEmpty() {
        return mDataList.isEmpty();
    }

    //修改某一个
    public void set(T bean, int position) {
        if (bean != null) {
            mDataList.set(position, bean);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    /**
     * Clamps high positions to the last item: with two items, getValue(7) returns index 1. An
     * empty list gives null.
     */
    public T getValue(int position) {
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
            mDataList = new ArrayList<>();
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
        // A position at or beyond the size is ignored, and no refresh is triggered.
        if (mDataList.size() > position) {
            mDataList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 按对象移除
     */
    public void remove(T bean) {
        if (mDataList.contains(bean)) {
            mDataList.remove(bean);
            notifyDataSetChanged();
        }
    }

    /**
     * 全部替换
     */
    public void setList(Collection<T> collection) {
        // Clears before adding, so passing null leaves an empty list that is still refreshed.
        this.mDataList.clear();
        if (collection != null) {
            mDataList.addAll(collection);
        }
        notifyDataSetChanged();
    }


}
