/*
 * Supplies one banner page: createView builds and keeps an image view, and UpdateUI passes the
 * item's himg value and that view to GlideHelper.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.httplib.dto.DailyWordItemDto;

/**
 * A page of the daily-verse banner: the day's vertical picture.
 */
public class HomeBannerHolderView implements Holder<DailyWordItemDto> {
    /**
     * Set in createView, so UpdateUI must come after it on the same holder.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, DailyWordItemDto data) {
        GlideHelper.showHomeDailyImg(data.getHimg(), imageView);
    }
}
