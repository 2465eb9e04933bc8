/*
 * Stand-in for BGA adapter's BGAViewHolderHelper (cn.bingoogolapple.androidcommon.adapter): finds
 * and caches a row's child views by id and wires child clicks and long presses to the adapter's
 * item-child listeners, with the row's current position.
 */
package cn.bingoogolapple.androidcommon.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Child views are looked up once per id and cached, and an id the row lacks is cached as null, so
 * the listener setters then return without wiring anything. The position passed to a listener is
 * the holder's adapter position at tap time.
 */
public class BGAViewHolderHelper {
    private final SparseArray<View> views = new SparseArray<>();
    private final ViewGroup parent;
    private final View convertView;
    private final BGARecyclerViewAdapter<?> adapter;
    private final RecyclerView.ViewHolder holder;

    BGAViewHolderHelper(ViewGroup parent, View convertView, BGARecyclerViewAdapter<?> adapter, RecyclerView.ViewHolder holder) {
        this.parent = parent;
        this.convertView = convertView;
        this.adapter = adapter;
        this.holder = holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public View getConvertView() {
        return convertView;
    }

    public RecyclerView.ViewHolder getRecyclerViewHolder() {
        return holder;
    }

    public void setItemChildClickListener(int viewId) {
        View view = getView(viewId);
        if (view == null) return;
        view.setOnClickListener(v -> {
            if (adapter.mOnItemChildClickListener != null)
                adapter.mOnItemChildClickListener.onItemChildClick(parent, v, holder.getAdapterPosition());
        });
    }

    public void setItemChildLongClickListener(int viewId) {
        View view = getView(viewId);
        if (view == null) return;
        view.setOnLongClickListener(v -> adapter.mOnItemChildLongClickListener != null
                && adapter.mOnItemChildLongClickListener.onItemChildLongClick(parent, v, holder.getAdapterPosition()));
    }
}
