/*
 * A RecyclerView holder that caches child views by id in a SparseArray, so each id is looked up
 * with findViewById only once per row view. The setters go through that cache and return the
 * holder so calls can be chained. Image loading is handed to a HolderImageLoader subclass, which
 * carries the path it should display.
 */
package com.calmenia.biblevip.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews;

    public ViewHolder(View itemView) {
        super(itemView);
        mViews = new SparseArray<View>();
    }

    public <T extends View> T getView(int viewId) {
        // Null results from findViewById are cached as null too, so a missing id is searched again
        // on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked; asking for the wrong view type fails with ClassCastException at
        // the caller's assignment.
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        // Null and empty text both set an empty string, clearing whatever a recycled row showed
        // before.
        if (TextUtils.isEmpty(text)) {
            tv.setText("");
        } else
            tv.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public ViewHolder setViewVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public ViewHolder setImageResourse(int viewId, int drawId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(drawId);
        return this;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setImageByUrl(int viewId, HolderImageLoader imageLoader) {
        ImageView iv = getView(viewId);
        // The view is looked up before this check, so a null loader still triggers the id lookup
        // first.
        if (imageLoader == null) {
            throw new NullPointerException("imageLoader is null！");
        }
        // The loader receives the image view's own context and the path it was constructed with.
        imageLoader.displayImage(iv.getContext(), iv, imageLoader.getImagePath());
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }

    /**
     * Subclasses decide how to load the stored path into the image view.
     */
    public static abstract class HolderImageLoader {

        private String mImagePath;

        public HolderImageLoader(String imagePath) {
            this.mImagePath = imagePath;
        }

        public abstract void displayImage(Context context, ImageView imageView, String imagePath);

        public String getImagePath() {
            return mImagePath;
        }
    }

}
