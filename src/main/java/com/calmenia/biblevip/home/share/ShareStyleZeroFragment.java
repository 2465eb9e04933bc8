/*
 * Builds the daily-verse share card. initWidget sizes the picture to a fixed aspect of the screen
 * width, loads it with Glide and fills the QR slot. changeCode switches between the QR block and a
 * logo, based on a flag from the host activity. getShareBitmap later redraws the QR for the chosen
 * channel and draws the whole scrolled content into one bitmap. All methods read the
 * HomeShareActivity kept in activity, so initWidget must run before changeCode or getShareBitmap.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_share_style_zero)
public class ShareStyleZeroFragment extends BaseFragment {
    @ViewInject(R.id.share_all)
    ScrollView shareAll;
    @ViewInject(R.id.share_daily_img)
    ImageView shareDailyImg;
    @ViewInject(R.id.qr_show)
    ImageView qrShow;
    @ViewInject(R.id.qr_dismiss_show)
    ImageView qrDisShow;
    @ViewInject(R.id.qr_show_container)
    LinearLayout qrShowContainer;

    /**
     * Host activity, cast in initWidget; a host of any other type fails there with
     * ClassCastException.
     */
    private HomeShareActivity activity;

    /**
     * Picture height is the screen width less 10dp, times 1.7787, truncated; for a 1080px screen
     * at density 3 that is (1080 − 30) × 1.7787 = 1867.6, so 1867.
     */
    private int getHeight() {

        int w = DensityUtil.getScreenWidth() - DensityUtil.dip2px(10);
        double ratio = 1.7787;
        return (int) (w * ratio);

    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);

        activity = (HomeShareActivity) getActivity();
        // The same vertical default image covers loading, error and a null model.
        RequestOptions glideOptions = new RequestOptions()
                .error(R.drawable.daily_default_vertical_word)
                .placeholder(R.drawable.daily_default_vertical_word)
                .fallback(R.drawable.daily_default_vertical_word);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, getHeight());
        shareDailyImg.setLayoutParams(layoutParams);
        Glide.with(ShareStyleZeroFragment.this)
                .load(GlideHelper.buildGlideUrl(activity.getDailyVerseDto().getNsimg())).apply(glideOptions).into(shareDailyImg);

        // The default QR comes from the common code at 500×500; getShareBitmap may later replace
        // it with the Wx one.
        qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),500,500,null, Color.WHITE,Color.BLACK));
        qrDisShow.setImageResource( R.drawable.note_verse_bottom_logo_light);

    }

    public Bitmap getShareBitmap(boolean isWxShare){
        if(isWxShare){
            qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(),500,500,null, Color.WHITE,Color.BLACK));

        }else{
            qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),500,500,null, Color.WHITE,Color.BLACK));

        }
        // Adds up the children's heights so the bitmap covers all scroll content, not just the
        // visible viewport; draw then renders the QR set just above.
        int h = 0;
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            h += shareAll.getChildAt(i).getHeight();
        }

        // RGB_565 has no alpha channel and uses two bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(shareAll.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas c = new Canvas(bitmap);
        shareAll.draw(c);

        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        changeCode();
    }

    public void changeCode(){
        if(activity.isCodeNeedShow()){
            qrDisShow.setVisibility(View.GONE);
            qrShowContainer.setVisibility(View.VISIBLE);
        }else {
            qrDisShow.setVisibility(View.VISIBLE);
            qrShowContainer.setVisibility(View.GONE);
        }
    }

}
