/*
 * A generic RecyclerView adapter that inflates one row layout and hands each bound row to the
 * subclass's convert. The list lives in mDatas, and every mutator changes it and then calls
 * notifyDataSetChanged. When setHaseMore(true) is set, getItemCount reports one extra row.
 * getItemViewType gives that last position the footer type, and onCreateViewHolder and
 * onBindViewHolder turn it into a spinning progress footer instead of a data row. Click and
 * long-click listeners are attached on each bind with the bound position, so callers receive list
 * indexes.
 */
package com.calmenia.biblevip.base.adapter;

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
import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected List<T> mDatas;
    /**
     * A reference to this same adapter, returned by getAdapter.
     */
    CommonRecyclerAdapter mAdapter;
    private int mLayoutId;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * When true, the count gains a footer row and the last position is treated as the loading
     * footer, never passed to convert.
     */
    boolean isAddMore;
    public OnItemClickListener mItemClickListener;
    public OnLongClickListener mLongClickListener;

    public CommonRecyclerAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The caller's list is stored by reference, so later mutations here also change the
        // caller's list.
        mDatas = datas;
        mLayoutId = layoutId;
        mAdapter = this;
    }

    //初始化datas，直接在类里传
    public CommonRecyclerAdapter(Context context, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mDatas = new ArrayList<>();
        mAdapter = this;
    }



    /**
     * Accepts null; getItemCount then reports 0 until a list is set again.
     */
    public void setList(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }


    public void addData(List<T> datas) {
        List<T> allList = datas;
        // A null batch is treated as empty, but the adapter is still notified.
        if (allList == null) {
            allList = new ArrayList<>();
        }
        mDatas.addAll(allList);
        notifyDataSetChanged();
    }

    public void addDataItem(T itemData) {
        mDatas.add(itemData);
        notifyDataSetChanged();
    }

    public void removeItem(int pos) {
        // The last remaining item is never removed; an index at or past the size is ignored, yet a
        // refresh is still issued.
        if (mDatas.size()==1)
            return;
        if (pos < mDatas.size())
            mDatas.remove(pos);
        notifyDataSetChanged();
    }
    public void setItem(int pos,T itemData)
    {
        mDatas.set(pos,itemData);
        notifyDataSetChanged();
    }
    public T getItem(int pos)
    {
        return mDatas.get(pos);
    }

    public void cleanData() {
        // Empties the current list, which may be the caller's, then swaps in a fresh one so later
        // adds do not touch that object.
        if (mDatas != null)
            mDatas.clear();
        mDatas = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This value is the same footer type that getItemViewType returns for the extra last row.
        if (viewType == 21230314) { //这是要有进度加载
            View view = LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, parent, false);
            return new FoodViewHolder(view);
        } else {
            View view = mInflater.inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (getItemViewType(position) == 21230314) { // 加载更多的底部条目
            // The footer only gets its progress animation restarted; convert is not called for it.
            FoodViewHolder foodViewHolder = (FoodViewHolder) holder;
            Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_progressbar);
            foodViewHolder.imageview.startAnimation(operatingAnim);
        } else {
            if (mItemClickListener != null) {
                // The listeners are rebuilt on every bind so the captured position matches the
                // row's current binding.
                holder.setOnItemClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mItemClickListener.OnItemClick(position);
                    }
                });
            }

            if (mLongClickListener != null) {
                holder.setOnItemLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return mLongClickListener.onLongClick(position);
                    }
                });
            }
            if (mDatas != null) {
                convert(holder, mDatas.get(position), position);
            } else {
                convert(holder, null, position);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items and isAddMore true the count is 6, so position 5 becomes the footer and
        // positions 0–4 are data rows.
        if (position == getItemCount() - 1 && isAddMore) {
            return 21230314;
        }
        // Normal rows use the default type from the base adapter.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if (mDatas != null) {
            // One slot is added for the footer but returned only when isAddMore is set.
            int count = mDatas.size() + 1;
            if (isAddMore)
                return count;
            else
                return mDatas.size();
        } else {
            return 0;
        }

    }

    public abstract void convert(ViewHolder holder, T t, int position);

    private class FoodViewHolder extends ViewHolder {
        ImageView imageview;

        public FoodViewHolder(View itemView) {
            super(itemView);
            // Holds the footer image that receives the spinning animation.
            imageview = (ImageView) itemView.findViewById(R.id.xlistview_header_imageview);
        }
    }


    public CommonRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    // 设置是否有更更多
    public void setHaseMore(boolean ishasmore) {
        // Only the flag changes; the count and footer switch after the next notify call.
        isAddMore = ishasmore;
    }


    /**
     * Receives the adapter position of the tapped data row.
     */
    public interface OnItemClickListener {
        void OnItemClick(int pos);
    }

    public interface OnLongClickListener {
        /**
         * The returned boolean is passed back from the view's long-click handler as whether the
         * event was consumed.
         */
        boolean onLongClick(int pos);
    }



    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        mLongClickListener = listener;
    }


}
