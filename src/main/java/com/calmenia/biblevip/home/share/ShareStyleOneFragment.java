/*
 * Builds a share card with a picture, source line, title, verse text, an optional date block and a
 * QR code, all taken from the host HomeShareActivity, and renders it into a bitmap. initWidget
 * fills the content once, from the daily verse when present or else from the selected verses and
 * the default image URL. onResume loads a picture the user picked, then reapplies the QR flag
 * through changeCode and the time flag through showDateText. getShareBitmap rebuilds the QR for
 * the share target, hides the overlay image oneShowImage and draws the full ScrollView content.
 * Tapping the picture opens the activity's popup.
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

@ContentView(value = R.layout.fragment_share_style_one)
public class ShareStyleOneFragment extends BaseFragment {

    @ViewInject(value = R.id.one_image)
    ImageView oneImage;
    @ViewInject(value = R.id.one_bible)
    TextView oneBible;
    @ViewInject(value = R.id.one_title)
    EditText oneTitle;
    @ViewInject(value = R.id.one_content)
    EditText oneContent;
    @ViewInject(value = R.id.date_text)
    TextView dateText;
    @ViewInject(value = R.id.one_code_img)
    ImageView oneCodeImg;
    @ViewInject(value = R.id.code_text)
    TextView codeText;
    @ViewInject(value = R.id.share_all)
    ScrollView shareAll;
    @ViewInject(value = R.id.one_show_img)
    ImageView oneShowImage;
    @ViewInject(value = R.id.s_code_img)
    ImageView sCodeImg;
    @ViewInject(value = R.id.focus_edit)
    EditText focusEdit;

    /**
     * Host activity cast in initWidget; changeCode, showDateText and the click handler all read
     * it, so initWidget must have run before onResume uses them.
     */
    private HomeShareActivity activity;


    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        activity = (HomeShareActivity) getActivity();
        // The QR code starts with the common QR content; getShareBitmap replaces it with the
        // variant for the chosen share target before each capture.
        oneCodeImg.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getCommQrCode(),
                500, 500, Color.BLACK));
        if (activity.getDailyVerseDto() != null) {
            // The source line reads "<get_at> | <bible> <book>": two resource strings followed by
            // the daily verse's book.
            oneBible.setText(String.format("%s | %s %s", getString(R.string.get_at),
                    getString(R.string.bible), activity.getDailyVerseDto().getBook()));
            String title = activity.getDailyVerseDto().getLink();
            oneTitle.setText(title);
            String content = activity.getDailyVerseDto().getContent();
            oneContent.setText(content);
            GlideHelper.showFunctionImg(activity.getDailyVerseDto().getLimg(), oneImage);
        } else {
            oneBible.setText(String.format("%s | %s %s",
                    getString(R.string.get_at), getString(R.string.bible), activity.getBibleName()));
            oneTitle.setText(activity.getShareTitle());
            String content = "";
            // Each verse is decoded through activity.getAESText and appended with no separator; no
            // verses gives empty content.
            for (VersesDto versesDto : activity.getVersesDtoList()) {
                content += activity.getAESText(versesDto.getContent());
            }
            oneContent.setText(content);
            GlideHelper.showFunctionImg(activity.getDefaultUrl(), oneImage);
        }
        sCodeImg.setImageResource(R.drawable.bible);
    }


    public Bitmap getShareBitmap(boolean isWxShare) {
        if (isWxShare){
            oneCodeImg.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getWxShareQrCode(),
                    500, 500, Color.BLACK));
        }else {
            oneCodeImg.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getCommQrCode(),
                    500, 500, Color.BLACK));
        }
        // Moving focus to focusEdit keeps the visible title and content fields unfocused in the
        // drawing; oneShowImage is hidden during the draw and shown again after.
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        oneShowImage.setVisibility(View.GONE);
        // Adding the child heights sizes the bitmap to the full scroll content rather than the
        // viewport; a zero height or width, as before layout, makes createBitmap throw.
        int height = 0;
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            height += shareAll.getChildAt(i).getHeight();
            // A solid child background is needed because the RGB_565 bitmap cannot hold
            // transparency and starts black; the background remains set after the capture.
            shareAll.getChildAt(i).setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        Bitmap bitmap = Bitmap.createBitmap(shareAll.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        shareAll.draw(canvas);
        oneShowImage.setVisibility(View.VISIBLE);
        return bitmap;

    }

    /**
     * Rebuilt on every onResume, so the date reflects the time of the latest resume and is hidden
     * whenever activity.isTimeNeedShow is false.
     */
    public void showDateText() {
        if (activity.isTimeNeedShow()) {
            // One timestamp feeds every part, so day, weekday, month and year all come from the
            // same instant.
            long timeStd = System.currentTimeMillis();
            SpannableString spannableString =
                    new SpannableString(DateStampUtils.formatUnixTime1(timeStd, "dd"));
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The day number is bold and 25 dip, since the true flag makes the size
            // density-independent; SPAN_EXCLUSIVE_EXCLUSIVE keeps the text appended later from
            // inheriting either span.
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(25, true);
            spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateText.setText(spannableString);
            // The finished text reads "<dd> <weekday>" on the first line and "<month>/<yyyy>" on
            // the second, with only the day styled.
            dateText.append(String.format(" %s\n", DateStampUtils.formatDailyWeek(timeStd)));
            // For the EN and MM language codes, the two-digit month is converted by
            // activity.monthText; other languages keep the numeric "MM" value.
            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN") ||
                    LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("MM")) {
                dateText.append(activity.monthText(DateStampUtils.formatUnixTime1(timeStd, "MM")));
            } else {
                dateText.append(DateStampUtils.formatUnixTime1(timeStd, "MM"));
            }

            dateText.append("/");
            dateText.append(DateStampUtils.formatUnixTime1(timeStd, "yyyy"));
            dateText.setVisibility(View.VISIBLE);
        } else {
            dateText.setVisibility(View.GONE);
        }
    }

    @Event(value = {R.id.one_image})
    private void onClick(View view) {
        int id = view.getId();
        if (R.id.one_image == id) {
            activity.showPop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a non-empty chosen path that differs from the default URL replaces the picture; the
        // horizontal placeholder shows while it loads.
        if (!TextUtils.isEmpty(activity.getChoosePath()) &&
                !activity.getChoosePath().equals(activity.getDefaultUrl())) {
            GlideHelper.showImg(getContext(), activity.getChoosePath(), oneImage,
                    R.drawable.daily_default_horizontal);
        }
        // Both flags are reapplied on each resume, so the QR code and the date block always match
        // the activity's current settings.
        changeCode();
        showDateText();
    }

    public void changeCode() {
        // With the code visible, the caption asks the reader to scan it; otherwise the caption
        // shows the app name.
        if (activity.isCodeNeedShow()) {
            oneCodeImg.setVisibility(View.VISIBLE);
            codeText.setText(R.string.read_qr_code);
        } else {
            oneCodeImg.setVisibility(View.GONE);
            codeText.setText(R.string.app_name);
        }
    }
}
