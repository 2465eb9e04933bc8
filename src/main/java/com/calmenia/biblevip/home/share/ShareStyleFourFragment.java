/*
 * Fills a share card with a title, book name, verse text and picture, and renders it for sharing.
 * All data comes from the host HomeShareActivity: its daily verse when present, otherwise its
 * selected verses and default image URL. The QR view shows the common QR content at first;
 * getShareBitmap rebuilds it for the share target and draws the whole ScrollView content into a
 * bitmap. onResume applies any picture chosen through the activity's popup, which opens when the
 * picture is tapped, and re-evaluates whether the code is shown.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.httplib.dto.bible.VersesDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_share_style_four)
public class ShareStyleFourFragment extends BaseFragment {

    @ViewInject(value = R.id.bottom_image)
    ImageView bottomImage;
    @ViewInject(value = R.id.share_bible)
    TextView shareBible;
    @ViewInject(value = R.id.share_content_text)
    EditText shareContentText;
    @ViewInject(value = R.id.hor_share_code_text)
    TextView codeText;
    @ViewInject(value = R.id.share_all)
    ScrollView shareAll;
    @ViewInject(value = R.id.hor_code_img)
    ImageView horCodeImg;
    @ViewInject(value = R.id.bottom_show_img)
    ImageView bottomShowImg;
    @ViewInject(value = R.id.focus_edit)
    EditText focusEdit;
    @ViewInject(value = R.id.title_text)
    EditText titleText;

    /**
     * Set by casting getActivity in initWidget; onResume, changeCode and the click handler all
     * depend on it, so they assume initWidget ran first.
     */
    private HomeShareActivity activity;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        activity = (HomeShareActivity) getActivity();
        horCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),
                500, 500, null, Color.WHITE, Color.BLACK));
        codeText.setText(getString(R.string.share_qr_notice));
        if (activity.getDailyVerseDto() != null) {
            shareBible.setText(activity.getDailyVerseDto().getBook());
            titleText.setText(activity.getDailyVerseDto().getLink());
            shareContentText.setText(activity.getDailyVerseDto().getContent());
            GlideHelper.showFunctionImg(activity.getDailyVerseDto().getLimg(), bottomImage);
        } else {
            shareBible.setText(activity.getBibleName());
            titleText.setText(activity.getShareTitle());
            String content = "";
            // Verses are decoded one by one through activity.getAESText and appended back to back,
            // so two verses "A" and "B" become "AB".
            for (VersesDto versesDto : activity.getVersesDtoList()) {
                content += activity.getAESText(versesDto.getContent());
            }
            shareContentText.setText(content);
            GlideHelper.showFunctionImg(activity.getDefaultUrl(), bottomImage);
        }
    }

    public Bitmap getShareBitmap(boolean isWxShare) {
        if (isWxShare){
            horCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(),
                    500, 500, null, Color.WHITE, Color.BLACK));
        }else {
            horCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),
                    500, 500, null, Color.WHITE, Color.BLACK));
        }
        // focusEdit takes focus so that the title and content fields are drawn unfocused;
        // bottomShowImg is hidden only for the duration of the draw.
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        bottomShowImg.setVisibility(View.GONE);
        // The content height is the sum of all child heights, so the bitmap covers text that is
        // scrolled off screen; with no children or no layout yet, the height is 0 and createBitmap
        // throws.
        int height = 0;
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            height += shareAll.getChildAt(i).getHeight();
            // Each child gets a solid background, because the RGB_565 bitmap has no transparency
            // and unpainted pixels would stay black; the color is left on the views afterwards.
            shareAll.getChildAt(i).setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        Bitmap bitmap = Bitmap.createBitmap(shareAll.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        shareAll.draw(canvas);
        bottomShowImg.setVisibility(View.VISIBLE);
        return bitmap;

    }

    @Event(value = {R.id.bottom_image})
    private void onClick(View view) {
        int id = view.getId();
        if (R.id.bottom_image == id) {
            activity.showPop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chosen path is ignored when it is empty or equals the default URL, so the image
        // loaded in initWidget remains in that case.
        if (!TextUtils.isEmpty(activity.getChoosePath()) &&
                !activity.getChoosePath().equals(activity.getDefaultUrl())) {
            GlideHelper.showImg(getContext(), activity.getChoosePath(),
                    bottomImage, R.drawable.daily_default_horizontal);
        }
        changeCode();
    }

    public void changeCode(){
        // The caption follows the QR flag: the scan notice when the code is visible, otherwise the
        // app name.
        if (activity.isCodeNeedShow()) {
            horCodeImg.setVisibility(View.VISIBLE);
            codeText.setText(getString(R.string.share_qr_notice));
        } else {
            horCodeImg.setVisibility(View.GONE);
            codeText.setText(R.string.app_name);
        }
    }
}
