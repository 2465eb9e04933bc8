/*
 * Supplies one page of a banner of drawable resource ids: createView builds and keeps a cropped
 * image view, and UpdateUI sets the page's resource on it.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * A page of the share card's background banner: one background drawable.
 */
public class ShareCardBackHolder implements Holder<Integer> {
    /**
     * Filled by createView, which must run before UpdateUI.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        imageView.setImageResource(data);
    }
}
