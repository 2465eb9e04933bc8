/*
 * Base RecyclerView adapter that owns the data list and an optional loading footer. When
 * setHaseMore(true) is set, getItemCount reports one extra row and getItemViewType gives the last
 * position the footer type. The final onCreateViewHolder and onBindViewHolder handle the footer
 * themselves and pass every other row to the subclass's onCreateViewHolderS and onBindViewHolderS.
 * The mutators change mDataList and then send the matching RecyclerView notification.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 自定义adapter 使用的时候要继承这个类
 *
 * @param <T> 数据集合对应的bean
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter {

    /**
     * Not assigned in this class; subclasses must set it before views are created, because footer
     * inflation uses it.
     */
    public Context mContext;//上下文

    /**
     * 屏幕宽度
     */
    public int mScreenWidth;

    /**
     * 集合
     */
    protected ArrayList<T> mDataList = new ArrayList<>();

    /**
     * 是否有更多
     */
    boolean isAddMore;


    /**
     * Holds the footer's progress image, which is animated on bind.
     */
    private class FoodViewHolder extends RecyclerView.ViewHolder {
        ImageView imageview;

        public FoodViewHolder(View view) {
            super(view);
            imageview = view.findViewById(R.id.xlistview_header_imageview);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 21230314 为底部加载更多的类型
        if (viewType == 21230314) {
            // Footer rows are created here, so subclasses never receive the footer view type.
            View view = LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, parent, false);
            return new FoodViewHolder(view);
        }
        return onCreateViewHolderS(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 21230314) {
            FoodViewHolder foodView = (FoodViewHolder) holder;
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_progressbar);
            // A fresh progress animation is started each time the footer is bound.
            foodView.imageview.startAnimation(animation);
        } else {
            onBindViewHolderS(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, and only while isAddMore is true; for example, 5 items with more
        // to load give a count of 6, and position 5 is the footer.
        if (position == getItemCount() - 1 && isAddMore) {
            return 21230314;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if (mDataList != null) {
            int size = mDataList.size() + 1;
            if (isAddMore) return size;
            return mDataList.size();

        }
        return 0;
    }

    public List<T> getDataList() {
        return mDataList == null ? new ArrayList<T>() : mDataList;
    }

    public T getItemData(int position) {
        if (mDataList.isEmpty()) {
            return null;
        }
        // A position past the data, such as the footer row, returns the last item instead of
        // throwing.
        if (position >= mDataList.size()) {
            return mDataList.get(mDataList.size() - 1);
        }
        return mDataList.get(position);
    }

    public boolean isEmpty() {
        return mDataList.isEmpty();
    }

    /**
     * 设置集合
     */
    public void setDataList(Collection<T> datas) {
        mDataList.clear();
        if (datas == null) {
            // A null collection leaves the list empty, and the full notification still fires.
            mDataList.addAll(new ArrayList<T>());
        } else {
            mDataList.addAll(datas);
        }
        notifyDataSetChanged();
    }


    /**
     * 添加集合
     */
    public void addAll(Collection<T> datas) {
        if (datas == null) {
            return;
        }
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    public void addAllStart(Collection<T> datas) {
        if (mDataList.addAll(0, datas)) {
            // The inserted range starts at 0 and covers datas.size() rows.
            notifyItemRangeInserted(0, datas.size());
        }
    }

    /**
     * 添加到集合末尾
     */
    public void add(T data) {
        int dataCount = mDataList.size();
        if (mDataList.add(data)) {
            notifyItemRangeInserted(dataCount, 1);
        }
    }

    /**
     * 添加到集合指定位置
     */
    public void add(T data, int pos) {
        mDataList.add(pos, data);
        notifyItemRangeInserted(pos, 1);
    }

    /**
     * 设置指定位置数据
     */
    public void set(T data, int position) {
        mDataList.set(position, data);
        notifyItemChanged(position);
    }

    /**
     * 添加到最前方
     */
    public void addToTop(T data) {
        mDataList.add(0, data);
        notifyItemInserted(0);
    }


    /**
     * 移除集合指定索引处数据
     */
    public void remove(int index) {
        // Indices beyond the last element are ignored.
        if (index > mDataList.size() - 1) return;
        mDataList.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * 从数据中移除某一项
     */
    public void remove(T data) {
        // Removes the first equal element.
        int index = mDataList.indexOf(data);
        if (index >= 0) {
            mDataList.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * 清空Adapter数据
     */
    public void clear() {
        // Sends no notification when the list is already empty.
        if (mDataList.isEmpty()) return;
        mDataList.clear();
        notifyDataSetChanged();
    }


    /**
     * 子类绑定ViewHolder
     * 子类需要在这个方法中初始化itemView,然后返回holder
     */
    public abstract RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType);

    /**
     * 子类绑定数据
     */
    public abstract void onBindViewHolderS(RecyclerView.ViewHolder holder, int position);

    /**
     * 设置底部动画
     */
    public void setHaseMore(boolean hasMore) {
        // Takes effect on the next count or type query; no change notification is sent here.
        isAddMore = hasMore;
    }

    /**
     * 设置屏幕宽度
     */
    public void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

}
