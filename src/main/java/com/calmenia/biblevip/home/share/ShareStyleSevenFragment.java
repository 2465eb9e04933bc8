/*
 * Builds a share card from the hosting share activity's data and turns it into an image.
 * initWidget fills the source label, the editable title and the text from either the daily verse
 * or the selected verses. onResume then calls changeCode to show or hide the QR block.
 * getShareBitmap picks the QR source and draws the whole scroll content into an RGB_565 bitmap.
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

@ContentView(R.layout.fragment_share_style_seven)
public class ShareStyleSevenFragment extends BaseFragment {
    @ViewInject(R.id.code_text)
    TextView codeText;
    /**
     * Its children, not the scroll view itself, set the captured height, because the content can
     * be taller than the visible viewport.
     */
    @ViewInject(R.id.share_all)
    ScrollView shareAll;
    @ViewInject(R.id.four_bible)
    TextView fourBible;
    @ViewInject(R.id.four_title)
    EditText fourTitle;
    @ViewInject(R.id.four_qr)
    ImageView fourQr;
    @ViewInject(R.id.four_content)
    EditText fourContent;
    /**
     * Takes focus before capture so that neither editable field holds it while being drawn.
     */
    @ViewInject(R.id.focus_edit)
    EditText focusEdit;
    private HomeShareActivity activity;
    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);

        // Assumes the host is HomeShareActivity; any other host throws ClassCastException here.
        activity =(HomeShareActivity) getActivity();
        fourQr.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null,0xFFF3DFB8,0xFF000000));

        if(activity.getDailyVerseDto()!=null){
            //今日经文
            fourBible.setText(String.format("%s | %s %s",getString(R.string.get_at),getString(R.string.bible),
                    activity.getDailyVerseDto().getBook()));
            fourTitle.setText(activity.getDailyVerseDto().getLink());
            fourContent.setText(activity.getDailyVerseDto().getContent());
        }else {//分享经文
            fourBible.setText(String.format("%s | %s %s",getString(R.string.get_at),getString(R.string.bible),activity.getBibleName()));
            fourTitle.setText(activity.getShareTitle());
            String text="";
            // Decoded verse texts are joined with no separator; an empty list leaves the content
            // empty.
            for (VersesDto versesDto:activity.getVersesDtoList()){
                text=text+activity.getAESText(versesDto.getContent());
            }
            fourContent.setText(text);
        }
    }

    //return the bitmap shared
    public Bitmap getShareBitmap(boolean isWxShare) {
        // The QR source depends on the target: WeChat shares use the WeChat code and all others
        // the common one.
        if (isWxShare)
            fourQr.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(), 500, 500, null, 0xFFF3DFB8, 0xFF000000));
        else
            fourQr.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, 0xFFF3DFB8, 0xFF000000));
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        int h = 0;
        //获取scrollview实际高度
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            h += shareAll.getChildAt(i).getHeight();
            // RGB_565 has no alpha channel, so each child gets an opaque background first; the
            // colour stays set after the call returns.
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
        // Either shows the QR with its notice text, or removes the QR and shows the app name
        // instead.
        if (activity.isCodeNeedShow()) {
            fourQr.setVisibility(View.VISIBLE);
            codeText.setText(getString(R.string.share_qr_notice));
        } else {
            fourQr.setVisibility(View.GONE);
            codeText.setText(R.string.app_name);
        }
    }
}
