/*
 * Stand-in for LRecyclerView's adapter wrapper (com.github.jdsjlzx.recyclerview): wraps the app's
 * adapter and lays out, in order, the pull-to-refresh header, the added header views, the wrapped
 * rows and the load-more footer. Row clicks are reported with the wrapped adapter's position.
 */
package com.github.jdsjlzx.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REFRESH = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = TYPE_REFRESH + 1;
    private static final int TYPE_HEADER = TYPE_REFRESH + 2;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    View refreshHeader;
    View footer;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public LRecyclerViewAdapter(RecyclerView.Adapter<?> adapter) {
        inner = adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start + offset(), count, payload);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + offset(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + offset(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + offset(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    private int offset() {
        return 1 + headers.size();
    }

    int innerCount() {
        return inner.getItemCount();
    }

    /** Position in the wrapped adapter, or -1 for the refresh header, added headers and footer. */
    public int innerPosition(int position) {
        int p = position - offset();
        return p >= 0 && p < inner.getItemCount() ? p : -1;
    }

    @Override
    public int getItemCount() {
        return offset() + inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_REFRESH;
        if (position < offset()) return TYPE_HEADER + position - 1;
        int p = innerPosition(position);
        return p < 0 ? TYPE_FOOTER : inner.getItemViewType(p);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View special = null;
        if (viewType == TYPE_REFRESH) special = refreshHeader;
        else if (viewType == TYPE_FOOTER) special = footer;
        else if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size())
            special = headers.get(viewType - TYPE_HEADER);
        if (special != null) {
            if (special.getParent() instanceof ViewGroup && !(special.getParent() instanceof RecyclerView))
                ((ViewGroup) special.getParent()).removeView(special);
            if (!(special.getLayoutParams() instanceof RecyclerView.LayoutParams))
                special.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(special) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int p = innerPosition(position);
        if (p < 0) return;
        inner.onBindViewHolder(holder, p, payloads);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int at = innerPosition(holder.getAdapterPosition());
                if (at >= 0) onItemClickListener.onItemClick(v, at);
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                int at = innerPosition(holder.getAdapterPosition());
                if (at >= 0) onItemLongClickListener.onItemLongClick(v, at);
                return true;
            });
        }
    }

    private boolean isSpecial(RecyclerView.ViewHolder holder) {
        View v = holder.itemView;
        return v == refreshHeader || v == footer || headers.contains(v);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (!isSpecial(holder)) inner.onViewRecycled(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!isSpecial(holder)) inner.onViewAttachedToWindow(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!isSpecial(holder)) inner.onViewDetachedFromWindow(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        inner.onAttachedToRecyclerView(recyclerView);
        adaptGrid(recyclerView);
    }

    /** In a grid, the refresh header, added headers and footer take a whole row. */
    void adaptGrid(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager && !(((GridLayoutManager) lm).getSpanSizeLookup() instanceof FullRowLookup))
            ((GridLayoutManager) lm).setSpanSizeLookup(new FullRowLookup((GridLayoutManager) lm));
    }

    private class FullRowLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup old;

        FullRowLookup(GridLayoutManager grid) {
            this.grid = grid;
            old = grid.getSpanSizeLookup();
        }

        @Override
        public int getSpanSize(int position) {
            int p = innerPosition(position);
            return p < 0 ? grid.getSpanCount() : old.getSpanSize(p);
        }
    }
}
