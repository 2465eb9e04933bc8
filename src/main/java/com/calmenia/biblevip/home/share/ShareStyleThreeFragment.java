/*
 * Builds a picture share card: a top image, an optional date block, a source label, an editable
 * title and text, and a QR code, all filled from the hosting share activity. initWidget loads
 * either the daily verse with its image or the selected verses with the default image. onResume
 * reloads a user-chosen image, then refreshes the QR and date blocks. getShareBitmap hides
 * topShowImg just for the draw and paints the full scroll content into an RGB_565 bitmap.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.httplib.dto.bible.VersesDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 带图片二维码
 */
@ContentView(R.layout.fragment_share_style_three)
public class ShareStyleThreeFragment extends BaseFragment {
    @ViewInject(R.id.code_text)
    TextView codeText;
    /**
     * The scroll container whose children are summed and drawn for the share image.
     */
    @ViewInject(R.id.share_all)
    ScrollView shareAll;
    @ViewInject(R.id.top_image)
    ImageView topImage;
    @ViewInject(R.id.date_text)
    TextView dateText;
    @ViewInject(R.id.share_bible)
    TextView shareBible;
    @ViewInject(R.id.title_text)
    EditText titleText;
    @ViewInject(R.id.share_content_text)
    EditText shareContentText;
    @ViewInject(R.id.ver_code_img)
    ImageView verCodeImg;
    /**
     * Hidden only while the bitmap is drawn, so it never shows up in the shared image.
     */
    @ViewInject(R.id.top_show_img)
    ImageView topShowImg;
    /**
     * Gets focus before capture so the editable fields are drawn without focus.
     */
    @ViewInject(R.id.focus_edit)
    EditText focusEdit;
    /**
     * Set in initWidget; every other method reads the activity's state through it.
     */
    private HomeShareActivity activity;

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        activity = (HomeShareActivity) getActivity();
        // The common QR is shown by default; getShareBitmap may swap it for the WeChat one.
        verCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, 0xFFFFFFFF, 0xFF000000));
        codeText.setText(getString(R.string.share_qr_notice));
        if (activity.getDailyVerseDto() != null) {//今日经文
            shareBible.setText(String.format("%s | %s %s", getString(R.string.get_at), getString(R.string.bible), activity.getDailyVerseDto().getBook()));
            titleText.setText(activity.getDailyVerseDto().getLink());
            shareContentText.setText(activity.getDailyVerseDto().getContent());
            // The daily verse supplies its own image; the verse branch below falls back to the
            // activity's default URL.
            GlideHelper.showFunctionImg(activity.getDailyVerseDto().getLimg(), topImage);
        } else {//分享经文
            shareBible.setText(String.format("%s | %s %s", getString(R.string.get_at), getString(R.string.bible), activity.getBibleName()));
            titleText.setText(activity.getShareTitle());
            String text = "";
            for (VersesDto versesDto : activity.getVersesDtoList()) {
                // Decoded verse contents are appended with no separator, and an empty list leaves
                // the text empty.
                text = text + activity.getAESText(versesDto.getContent());
            }
            shareContentText.setText(text);
            GlideHelper.showFunctionImg(activity.getDefaultUrl(), topImage);
        }
    }

    //return the bitmap shared
    public Bitmap getShareBitmap(boolean isWxShare) {
        if (isWxShare)
            verCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(), 500, 500, null, 0xFFFFFFFF, 0xFF000000));
        else
            verCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, 0xFFFFFFFF, 0xFF000000));
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        // A view set to GONE is skipped by its parent's drawing, so it stays out of the capture;
        // it is made visible again after the draw.
        topShowImg.setVisibility(View.GONE);
        int h = 0;
        //获取scrollview实际高度
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            h += shareAll.getChildAt(i).getHeight();
            // RGB_565 has no alpha, so the children get an opaque background before drawing; it is
            // not reset afterwards.
            shareAll.getChildAt(i).setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        //创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(shareAll.getWidth(), h, Bitmap.Config.RGB_565);
        shareAll.draw(new Canvas(bitmap));//把控件内容画到画布上
        topShowImg.setVisibility(View.VISIBLE);
        return bitmap;
    }

    public void showDateText() {
        // Builds the text as the bold day of month at 25 dip, a space and the weekday, a line
        // break, then month slash year.
        if (activity.isTimeNeedShow()) {
            long time = System.currentTimeMillis();
            SpannableString spannableString = new SpannableString(DateStampUtils.formatUnixTime1(time, "dd"));
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The true flag makes 25 a dip value rather than raw pixels.
            spannableString.setSpan(new AbsoluteSizeSpan(25, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateText.setText(spannableString);
            dateText.append(String.format(" %s\n", DateStampUtils.formatDailyWeek(time)));
            // For the EN and MM language codes the month number goes through activity.monthText;
            // every other language keeps the two-digit month.
            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN") || LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("MM"))
                dateText.append(activity.monthText(DateStampUtils.formatUnixTime1(time, "MM")));
            else
                dateText.append(DateStampUtils.formatUnixTime1(time, "MM"));
            dateText.append("/");
            dateText.append(DateStampUtils.formatUnixTime1(time, "yyyy"));
            dateText.setVisibility(View.VISIBLE);
        } else dateText.setVisibility(View.GONE);
    }

    @Event({R.id.top_image})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_image:
                // Tapping the top image asks the activity to open its picker popup.
                activity.showPop();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an image that is set and differs from the default URL is reloaded, with a
        // horizontal default drawable as the fallback.
        if (!TextUtils.isEmpty(activity.getChoosePath()) && !activity.getChoosePath().equals(activity.getDefaultUrl()))
            GlideHelper.showImg(getContext(), activity.getChoosePath(), topImage, R.drawable.daily_default_horizontal);
        changeCode();
        // Reads the current time, so the date shown is refreshed each time the fragment resumes.
        showDateText();
    }

    public void changeCode() {//根据显示二维码
        // The QR and its caption change together: the notice text with the QR, the app name
        // without it.
        if (activity.isCodeNeedShow()) {
            verCodeImg.setVisibility(View.VISIBLE);
            codeText.setText(getString(R.string.share_qr_notice));
        } else {
            verCodeImg.setVisibility(View.GONE);
            codeText.setText(R.string.app_name);
        }
    }
}
