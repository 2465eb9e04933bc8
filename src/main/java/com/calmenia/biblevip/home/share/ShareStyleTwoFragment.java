/*
 * Builds a horizontal picture share card: a top image, an optional date block, an editable title
 * and text, and a QR code with its caption, all taken from the hosting share activity. initWidget
 * fills the title as link plus book, or share title plus bible name, beside the matching image.
 * onResume reloads any chosen image, then refreshes the QR block and the date. getShareBitmap
 * refreshes the date, hides topShowImg for the draw and paints the whole scroll content into an
 * RGB_565 bitmap.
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
 * 带图片的
 */
@ContentView(R.layout.fragment_share_style_two)
public class ShareStyleTwoFragment extends BaseFragment {
    /**
     * Its children's heights add up to the bitmap height, since content can exceed the visible
     * area.
     */
    @ViewInject(R.id.share_all)
    ScrollView shareAll;
    @ViewInject(R.id.top_image)
    ImageView topImage;
    @ViewInject(R.id.date_text)
    TextView dateText;
    @ViewInject(R.id.title_text)
    EditText titleText;
    @ViewInject(R.id.share_content_text)
    EditText shareContentText;
    @ViewInject(R.id.hor_code_img)
    ImageView horCodeImg;
    /**
     * Made GONE only for the duration of the capture so it is absent from the shared image.
     */
    @ViewInject(R.id.top_show_img)
    ImageView topShowImg;
    @ViewInject(R.id.hor_share_code_text)
    TextView horShareCodeText;
    /**
     * Takes focus before drawing so the title and text fields are not captured in a focused state.
     */
    @ViewInject(R.id.focus_edit)
    EditText focusEdit;
    private HomeShareActivity activity;
    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        activity=(HomeShareActivity)getActivity();
        // Starts with the common QR code; the capture may replace it with the WeChat one.
        horCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),500,500,null,0xFFFFFFFF,0xFF000000));
        horShareCodeText.setText(getString(R.string.share_qr_notice));

        if(activity.getDailyVerseDto()!=null){//每日一句
            // The link and book are joined by one space into the title.
            titleText.setText(String.format("%s %s",activity.getDailyVerseDto().getLink(),activity.getDailyVerseDto().getBook()));
            shareContentText.setText(activity.getDailyVerseDto().getContent());
            GlideHelper.showFunctionImg(activity.getDailyVerseDto().getLimg(),topImage);
        }else{//选择经节分享
            // Here the title joins the share title and bible name the same way.
            titleText.setText(String.format("%s %s",activity.getShareTitle(),activity.getBibleName()));
            String text="";
            for (VersesDto versesDto:activity.getVersesDtoList()){
                // Each verse goes through getAESText and is appended without a separator; an empty
                // list yields empty text.
                text=text+activity.getAESText(versesDto.getContent());
            }
            shareContentText.setText(text);
            GlideHelper.showFunctionImg(activity.getDefaultUrl(),topImage);
        }
    }

    //return the bitmap shared
    public Bitmap getShareBitmap(boolean isWxShare) {
        if (isWxShare)
            horCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(), 500, 500, null, 0xFFFFFFFF, 0xFF000000));
        else
            horCodeImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, 0xFFFFFFFF, 0xFF000000));
        // Rebuilds the date before drawing so the image carries the current date, or no date block
        // when the activity hides it.
        showDateText();
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        // Its parent skips GONE children when drawing, so this view is left out; it is restored
        // right after the draw.
        topShowImg.setVisibility(View.GONE);
        int h = 0;
        //获取scrollview实际高度
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            h += shareAll.getChildAt(i).getHeight();
            // RGB_565 has no alpha, so children get an opaque background before the draw; the
            // colour remains afterwards.
            shareAll.getChildAt(i).setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        //创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(shareAll.getWidth(), h, Bitmap.Config.RGB_565);
        shareAll.draw(new Canvas(bitmap));//把控件内容画到画布上
        topShowImg.setVisibility(View.VISIBLE);
        return bitmap;
    }

    public void showDateText() {
        // Builds the text as the bold day at 25 dip, a space and the weekday, a line break, then
        // month slash year, or hides the block.
        if (activity.isTimeNeedShow()) {
            long time = System.currentTimeMillis();
            SpannableString spannableString = new SpannableString(DateStampUtils.formatUnixTime1(time, "dd"));
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(25, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateText.setText(spannableString);
            dateText.append(String.format(" %s\n", DateStampUtils.formatDailyWeek(time)));
            // Only the EN and MM language codes get the month from activity.monthText; other
            // languages show the numeric month.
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
                // A tap on the top image opens the activity's popup.
                activity.showPop();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only a chosen path that is non-empty and not the default URL, with a horizontal
        // default drawable as the fallback.
        if (!TextUtils.isEmpty(activity.getChoosePath()) && !activity.getChoosePath().equals(activity.getDefaultUrl()))
            GlideHelper.showImg(getContext(), activity.getChoosePath(), topImage, R.drawable.daily_default_horizontal);
        changeCode();
        showDateText();
    }

    public void changeCode() {//根据显示二维码
        // Returns early when activity is still null, so calling this before initWidget does
        // nothing.
        if(null == activity)return;
        // Shows the QR with the scan notice, or hides it and shows the app name as the caption.
        if (activity.isCodeNeedShow()) {
            horCodeImg.setVisibility(View.VISIBLE);
            horShareCodeText.setText(getString(R.string.share_qr_notice));
        } else {
            horCodeImg.setVisibility(View.GONE);
            horShareCodeText.setText(R.string.app_name);
        }
    }
}
