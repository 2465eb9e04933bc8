/*
 * Fills a share card without a picture, with a QR code, a source label, an editable title and
 * verse text, all taken from the hosting share activity. The daily verse wins when present;
 * otherwise the selected verses are decoded and joined. onResume re-applies the activity's QR
 * visibility through changeCode. getShareBitmap swaps the QR source by share target and paints
 * every child of the scroll view into one bitmap.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.httplib.dto.bible.VersesDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 一空白样式
 */
@ContentView(R.layout.fragment_share_style_six)
public class ShareStyleSixFragment extends BaseFragment {

    @ViewInject(R.id.three_bible)
    TextView threeBible;
    @ViewInject(R.id.three_title)
    EditText threeTitle;
    @ViewInject(R.id.three_content)
    EditText threeContent;
    @ViewInject(R.id.three_code_img)
    ImageView threeCodeImage;
    @ViewInject(R.id.code_text)
    TextView codeText;
    /**
     * Every child of this container is measured and drawn during capture.
     */
    @ViewInject(R.id.share_all)
    ScrollView shareAll;
    @ViewInject(R.id.focus_edit)
    EditText focusEdit;
    /**
     * Set in initWidget; changeCode and the capture read from it, so they need initWidget to have
     * run.
     */
    private HomeShareActivity activity;

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        activity = (HomeShareActivity) getActivity();
        threeCodeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null,0xFFF3DFB8, 0xFF000000));
        // This default text can be replaced in onResume when changeCode finds the QR hidden.
        codeText.setText(getString(R.string.share_qr_notice));

        if(activity.getDailyVerseDto()!=null){
            //每日一句
            threeBible.setText(String.format("%s | %s %s",getString(R.string.get_at),getString(R.string.bible),activity.getDailyVerseDto().getBook()));
            threeTitle.setText(activity.getDailyVerseDto().getLink());
            threeContent.setText(activity.getDailyVerseDto().getContent());
        }else { //选择经节分享
            threeBible.setText(String.format("%s | %s %s",getString(R.string.get_at),getString(R.string.bible),activity.getBibleName()));
            threeTitle.setText(activity.getShareTitle());
            String text="";
            // Each verse passes through getAESText before being appended, with no separator; an
            // empty list gives empty content.
            for (VersesDto versesDto:activity.getVersesDtoList()){
                text=text+activity.getAESText(versesDto.getContent());
            }
            threeContent.setText(text);
        }
    }

    //return the bitmap shared
    public Bitmap getShareBitmap(boolean isWxShare) {
        // The QR is regenerated on every capture, so the image matches the chosen target even if
        // an earlier capture used the other code.
        if (isWxShare)
            threeCodeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(), 500, 500, null, 0xFFF3DFB8, 0xFF000000));
        else
            threeCodeImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, 0xFFF3DFB8, 0xFF000000));
        // Moving focus here keeps the title and content fields from drawing as focused in the
        // captured image.
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        int h = 0;
        //获取scrollview实际高度
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            // The heights are summed, e.g. children of 800 and 400 px give a 1200 px tall bitmap;
            // a zero total makes createBitmap throw.
            h += shareAll.getChildAt(i).getHeight();
            shareAll.getChildAt(i).setBackgroundColor(Color.parseColor("#1B1C1F"));
        }
        //创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(shareAll.getWidth(), h, Bitmap.Config.RGB_565);
        shareAll.draw(new Canvas(bitmap));//把控件内容画到画布上
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        changeCode();
    }

    public void changeCode() {//根据显示二维码
        // QR visible pairs with the scan notice; QR removed pairs with the app name, so the
        // caption always matches the image.
        if (activity.isCodeNeedShow()) {
            threeCodeImage.setVisibility(View.VISIBLE);
            codeText.setText(getString(R.string.share_qr_notice));
        } else {
            threeCodeImage.setVisibility(View.GONE);
            codeText.setText(R.string.app_name);
        }
    }
}
