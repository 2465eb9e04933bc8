/*
 * Builds an editable share card with a title, book name, verse text and picture from the host
 * HomeShareActivity, and renders its whole scrolling content into one bitmap. initWidget fills the
 * fields from the activity's daily verse or, without one, from its selected verses. onResume swaps
 * in a picture the user chose and reapplies changeCode. getShareBitmap draws the full content
 * height, including parts scrolled out of view. Tapping the picture asks the activity to show its
 * popup, and every method relies on the activity field set in initWidget.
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

@ContentView(value = R.layout.fragment_share_style_five)
public class ShareStyleFiveFragment extends BaseFragment {

    @ViewInject(value = R.id.bottom_image)
    ImageView bottomImage;
    @ViewInject(value = R.id.share_bible)
    TextView shareBible;
    @ViewInject(value = R.id.share_content_text)
    EditText shareContentText;
    @ViewInject(value = R.id.code_text)
    TextView codeText;
    @ViewInject(value = R.id.share_all)
    ScrollView shareAll;
    @ViewInject(value = R.id.ver_code_img)
    ImageView verCodeImg;
    @ViewInject(value = R.id.bottom_show_img)
    ImageView bottomShowImg;
    @ViewInject(value = R.id.focus_edit)
    EditText focusEdit;
    @ViewInject(value = R.id.title_text)
    EditText titleText;

    private HomeShareActivity activity;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        activity = (HomeShareActivity) getActivity();
        verCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),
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
            // Each verse text passes through activity.getAESText, and the results are joined with
            // no separator; an empty verse list leaves the content empty.
            for (VersesDto versesDto : activity.getVersesDtoList()) {
                content += activity.getAESText(versesDto.getContent());
            }
            shareContentText.setText(content);
            GlideHelper.showFunctionImg(activity.getDefaultUrl(), bottomImage);
        }
    }

    public Bitmap getShareBitmap(boolean isWxShare) {
        if (isWxShare) {
            verCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(),
                    500, 500, null, Color.WHITE, Color.BLACK));
        } else {
            verCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),
                    500, 500, null, Color.WHITE, Color.BLACK));
        }
        // Focus moves to focusEdit so that none of the visible editable fields is focused while
        // drawn; bottomShowImg is hidden for the capture and shown again right after.
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        bottomShowImg.setVisibility(View.GONE);
        // Summing the children's heights gives the full scroll content height rather than the
        // visible viewport. A zero width or height, as before layout, makes createBitmap throw
        // IllegalArgumentException.
        int height = 0;
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            height += shareAll.getChildAt(i).getHeight();
            // RGB_565 has no alpha channel and a new bitmap starts black, so each child gets an
            // opaque background before drawing; that background stays set after the capture.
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
        // Only a non-empty chosen path that differs from the default URL replaces the picture,
        // with the horizontal placeholder shown while it loads; otherwise the image set in
        // initWidget stays.
        if (!TextUtils.isEmpty(activity.getChoosePath()) &&
                !activity.getChoosePath().equals(activity.getDefaultUrl())) {
            GlideHelper.showImg(getContext(), activity.getChoosePath(),
                    bottomImage, R.drawable.daily_default_horizontal);
        }
        changeCode();
    }

    public void changeCode() {
        // Without the QR code, the caption shows the app name in place of the scan notice.
        if (activity.isCodeNeedShow()) {
            verCodeImg.setVisibility(View.VISIBLE);
            codeText.setText(getString(R.string.share_qr_notice));
        } else {
            verCodeImg.setVisibility(View.GONE);
            codeText.setText(R.string.app_name);
        }
    }
}
