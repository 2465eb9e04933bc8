/*
 * Renders the contrast share card: a header image, a list of passages from the host activity, the
 * book name, an optional QR code and an optional date block, all inside one ScrollView.
 * HomeShareActivity supplies the data and the code and time flags. ShareCardFragment calls
 * changeCode and showDateText when those flags change, and onResume calls both again.
 * getShareBitmap sets the QR code for the share target, hides the top overlay image, draws the
 * whole scroll content into a bitmap and then shows the overlay again.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.httplib.dto.ShareContrastDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.fragment_share_style_contrast)
public class ShareStyleContrastFragment extends BaseFragment {

    @ViewInject(R.id.share_all)
    ScrollView shareAll;
    @ViewInject(R.id.top_image)
    ImageView topImage;
    @ViewInject(R.id.top_show_img)
    ImageView topShowImg;
    @ViewInject(R.id.hor_code_img)
    ImageView horCodeImg;
    @ViewInject(R.id.hor_share_code_text)
    TextView horShareCodeText;
    @ViewInject(R.id.date_text)
    TextView dateText;
    @ViewInject(R.id.focus_edit)
    EditText focusEdit;
    @ViewInject(R.id.two_share_list)
    ListView twoShareList;
    @ViewInject(R.id.contrast_name)
    TextView contrastName;

    private HomeShareActivity activity;
    private TwoShareAdapter twoShareAdapter;
    private Gson gson;
    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        activity = (HomeShareActivity) getActivity();
        gson = new Gson();
        // Starts with the common QR code; getShareBitmap replaces it for each share.
        horCodeImg.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getCommQrCode(), 500, 500, Color.BLACK));
        twoShareAdapter = new TwoShareAdapter();
        twoShareList.setAdapter(twoShareAdapter);
        horShareCodeText.setText(getString(R.string.share_qr_notice));
        // Fills a new list from the activity's contrast list, so the adapter gets its own list
        // rather than the activity's.
        List<ShareContrastDto> shareMoreDtos = new ArrayList<>();
        Log.e(TAG, "initWidget: "+gson.toJson(activity.getShareContrastDtoList()) );
        shareMoreDtos.addAll(activity.getShareContrastDtoList());


        GlideHelper.showFunctionImg(activity.getDefaultUrl(),topImage);
        twoShareAdapter.setList(shareMoreDtos);

        contrastName.setVisibility(View.VISIBLE);
        // Looks up the book name for the reader's current Bible id and the activity's book id.
        contrastName.setText(activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(activity.getBookId())));

    }

    /**
     * Must run after layout: a zero width or summed height makes Bitmap.createBitmap throw.
     */
    public Bitmap getShareBitmap(boolean isWx) {
        // Picks the QR content by target: isWx uses the WeChat share code, otherwise the common
        // code.
        if (isWx) {
            horCodeImg.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getWxShareQrCode(), 500, 500, Color.BLACK));
        } else {
            horCodeImg.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getCommQrCode(), 500, 500, Color.BLACK));
        }
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        // Hides the top overlay only while drawing, so it stays out of the image, and restores it
        // after.
        topShowImg.setVisibility(View.GONE);
        int height = 0;
        // Adds up the child heights so the bitmap covers the full scroll content, not just the
        // visible part of the ScrollView.
        for (int i = 0, count = shareAll.getChildCount(); i < count; i++) {
            height += shareAll.getChildAt(i).getHeight();
            // Gives the children an opaque background because RGB_565 has no alpha channel.
            shareAll.getChildAt(i).setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        Bitmap bitmap = Bitmap.createBitmap(shareAll.getWidth(),
                height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        shareAll.draw(canvas);
        topShowImg.setVisibility(View.VISIBLE);
        return bitmap;
    }

    @Event(value = {R.id.top_image})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_image:
                activity.showPop();
                break;
        }
    }

    /**
     * Loads the user's chosen header image when it differs from the default, with a fallback
     * drawable. It then reapplies the code and date flags, which may have changed while the
     * fragment was not shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(activity.getChoosePath()) && !activity.getChoosePath().equals(activity.getDefaultUrl())) {
            GlideHelper.showImg(getContext(), activity.getChoosePath(), topImage, R.drawable.daily_default_horizontal);
        }
        changeCode();
        showDateText();
    }

    /**
     * Each row shows a passage's Bible label plus its contents strings joined with no separator,
     * followed by its title.
     */
    private class TwoShareAdapter extends BaseListAdapter<ShareContrastDto> {
        private LayoutInflater inflater;

        TwoShareAdapter() {
            mContext = ShareStyleContrastFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row and its cached holder, and inflates only when no view is
            // passed in.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_share_contast, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.shareBible.setText(mDataList.get(position).getBible());
            SpannableStringBuilder styleBuilder = new SpannableStringBuilder();
            for (String str : mDataList.get(position).getContents()) {
                styleBuilder.append(str);
            }
            styleBuilder.append(mDataList.get(position).getTitle());
            viewHolder.shareContentText.setText(styleBuilder);
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.share_content_text)
            TextView shareContentText;
            @ViewInject(R.id.share_content_bible)
            TextView shareBible;

            /**
             * xUtils fills the annotated fields from the row view.
             */
            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Without the QR code the caption shows the app name instead of the scan notice.
     */
    public void changeCode(){
        if(activity.isCodeNeedShow()){
            horCodeImg.setVisibility(View.VISIBLE);
            horShareCodeText.setText(getString(R.string.share_qr_notice));
        }else {
            horCodeImg.setVisibility(View.GONE);
            horShareCodeText.setText(getString(R.string.app_name));
        }
    }

    /**
     * Formats the date from a single timestamp, so every part is from the same moment. The layout
     * is the two-digit day in bold at 25dp, a space and the weekday, a line break, then the month
     * and the year as month/yyyy. For EN and MM languages the month goes through
     * activity.monthText; otherwise it is the two-digit number.
     */
    public void showDateText() {
        if (activity.isTimeNeedShow()) {
            long time = System.currentTimeMillis();
            SpannableString spannableString = new SpannableString(DateStampUtils.formatUnixTime1(time, "dd"));
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(25, true);
            spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateText.setText(spannableString);
            dateText.append(String.format(" %s\n", DateStampUtils.formatDailyWeek(time)));
            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN") || LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("MM")) {
                dateText.append(activity.monthText(DateStampUtils.formatUnixTime1(time, "MM")));
            } else {
                dateText.append(DateStampUtils.formatUnixTime1(time, "MM"));
            }
            dateText.append("/");
            dateText.append(DateStampUtils.formatUnixTime1(time, "yyyy"));
            dateText.setVisibility(View.VISIBLE);
        } else {
            dateText.setVisibility(View.GONE);
        }

    }
}
