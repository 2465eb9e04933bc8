/*
 * Shows a share card built from the host HomeShareActivity's picture and turns it into a bitmap
 * for sharing. initWidget fills the views once, using the activity's daily-verse image or else its
 * default URL. onResume reapplies changeCode, so the activity's QR flag decides which layout
 * variant is visible. getShareBitmap first sets the QR content for the chosen share target, then
 * snapshots shareContainer through its drawing cache.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_share_style_eight)
public class ShareStyleEightFragment extends BaseFragment {

    @ViewInject(value = R.id.single_image)
    ImageView singleImage;
    @ViewInject(value = R.id.single_qr)
    ImageView singleQr;
    @ViewInject(value = R.id.share_bottom)
    LinearLayout shareBottom;
    @ViewInject(value = R.id.s_code_img)
    ImageView sCodeImg;
    @ViewInject(value = R.id.qr_no_show)
    ImageView qrNoShow;

    @ViewInject(value = R.id.share_container)
    FrameLayout shareContainer;
    @ViewInject(value = R.id.in_image)
    ImageView inImage;

    /**
     * Host activity, cast in initWidget; any other host type throws ClassCastException there.
     * changeCode reads it, so initWidget must have run before onResume calls changeCode.
     */
    private HomeShareActivity activity;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        activity = (HomeShareActivity) getActivity();
        singleQr.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),
                500, 500, null, Color.WHITE, Color.BLACK));
        // A daily verse takes priority and both image views get its image; without one, both fall
        // back to the activity's default URL.
        if (activity.getDailyVerseDto() != null) {
            GlideHelper.showFuncEightImg(activity.getDailyVerseDto().getFimg(), singleImage);
            GlideHelper.showFuncEightImg(activity.getDailyVerseDto().getFimg(), inImage);
        } else {
            GlideHelper.showFuncEightImg(activity.getDefaultLUrl(), singleImage);
            GlideHelper.showFuncEightImg(activity.getDefaultLUrl(), inImage);
        }
        sCodeImg.setImageResource(R.drawable.bible);
        qrNoShow.setImageResource(R.drawable.note_verse_bottom_logo_light);
    }

    public void changeCode(){
        // With the code shown, the bottom strip that holds the QR replaces singleImage; otherwise
        // singleImage and the qrNoShow logo are shown and the strip is hidden.
        if (activity.isCodeNeedShow()) {
            shareBottom.setVisibility(View.VISIBLE);
            singleImage.setVisibility(View.GONE);
            qrNoShow.setVisibility(View.GONE);
        } else {
            singleImage.setVisibility(View.VISIBLE);
            shareBottom.setVisibility(View.GONE);
            qrNoShow.setVisibility(View.VISIBLE);
        }
    }

    @Event(value = {R.id.single_image})
    private void onClick(View view) {
        int id = view.getId();
        if (R.id.single_image == id) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        changeCode();
    }


    public Bitmap getShareBitmap(boolean isWxShare){
        // The QR image is replaced before the snapshot and is not restored afterwards, so it keeps
        // whichever content was last requested.
        if (isWxShare){
            singleQr.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(),
                    500, 500, null, Color.WHITE, Color.BLACK));
        }else {
            singleQr.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),
                    500, 500, null, Color.WHITE, Color.BLACK));
        }
        shareContainer.buildDrawingCache();
        Bitmap cache = shareContainer.getDrawingCache();
        // The drawing cache can be null, for example while the container has no size yet; the
        // caller then gets null instead of a bitmap.
        if (cache==null){
            return null;
        }
        // The cache is copied before destroyDrawingCache releases it, so the returned bitmap stays
        // valid after the cache is gone.
        Bitmap mBitmap = Bitmap.createBitmap(cache);
        shareContainer.destroyDrawingCache();
        return mBitmap;
    }
}
