/*
 * Builds a share card with the verse text, its source line, a QR code and the current user's
 * avatar and nickname, and renders it into a bitmap. initWidget fills the text from the host
 * HomeShareActivity's daily verse or selected verses, and fills the user area from stored login
 * data. onResume reapplies changeCode, so the activity's QR flag controls the code and its
 * caption. getShareBitmap sets the QR content for the share target and draws the full scroll
 * content.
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

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_share_style_login)
public class ShareStyleLoginFragment extends BaseFragment {

    @ViewInject(value = R.id.share_code)
    ImageView shareCode;
    @ViewInject(value = R.id.share_content)
    EditText shareContent;
    @ViewInject(value = R.id.share_bible)
    TextView shareBible;
    @ViewInject(value = R.id.code_text)
    TextView codeText;
    @ViewInject(value = R.id.share_all)
    ScrollView shareAll;
    @ViewInject(value = R.id.login_name)
    TextView loginName;
    @ViewInject(value = R.id.login_img)
    ImageView loginImg;
    @ViewInject(value = R.id.focus_edit)
    EditText focusEdit;

    /**
     * Assigned in initWidget from getActivity; changeCode reads it during onResume, so initWidget
     * must have run first.
     */
    private HomeShareActivity activity;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        activity = (HomeShareActivity) getActivity();
        shareCode.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),
                500, 500, null, 0xfff3dfb8, Color.BLACK));
        if (activity.getDailyVerseDto() != null) {
            // The source line has three parts, "<get_at> | <bible> <book>", where the first two
            // are resource strings and the book comes from the daily verse.
            shareBible.setText(String.format("%s | %s %s",getString(R.string.get_at),
                    getString(R.string.bible),activity.getDailyVerseDto().getBook()));
            // The verse text and its reference are joined by a double dash, so content X with link
            // Y becomes "X——Y".
            shareContent.setText(String.format("%s——%s",activity.getDailyVerseDto().getContent(),
                    activity.getDailyVerseDto().getLink()));
        } else {
            shareBible.setText(String.format("%s | %s %s",
                    getString(R.string.get_at),getString(R.string.bible), activity.getBibleName()));
            String content = "";
            // Decoded verse texts are concatenated with nothing between them; an empty list yields
            // just "——" followed by the share title.
            for (VersesDto versesDto : activity.getVersesDtoList()) {
                content += activity.getAESText(versesDto.getContent());
            }
            shareContent.setText(String.format("%s——%s",content,activity.getShareTitle()));
        }
        // An empty stored user ID means no login: a default head image is shown and the nickname
        // is hidden.
        if (TextUtils.isEmpty(PersonPre.getUserID())){
            loginImg.setImageResource(R.drawable.me_feedback_myhead_light);
            loginName.setVisibility(View.GONE);
        }else {
            Gson gson = new Gson();
            // Stored user info is parsed from JSON into UserDto; any exception while parsing or
            // reading it is only printed, leaving the avatar and name as the layout had them.
            try {
                UserDto userDto = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
                GlideHelper.showCircleUserAvatar(userDto.getIcon(),loginImg);
                loginName.setText(userDto.getNickName());
                loginName.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public Bitmap getShareBitmap(boolean isWxShare) {
        if (isWxShare){
            shareCode.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(),
                    500, 500, null, 0xfff3dfb8, Color.BLACK));
        }else {
            shareCode.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),
                    500, 500, null, 0xfff3dfb8, Color.BLACK));
        }
        // focusEdit takes focus so the visible content field is drawn unfocused.
        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        // Summed child heights give the full scroll content height, so the whole card is drawn
        // even when part of it is off screen; a zero height or width makes createBitmap throw.
        int height = 0;
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            height += shareAll.getChildAt(i).getHeight();
            // The children get an opaque background because RGB_565 has no alpha and would leave
            // unpainted areas black; this color stays applied after the capture.
            shareAll.getChildAt(i).setBackgroundColor(Color.parseColor("#1B1C1F"));
        }
        Bitmap bitmap = Bitmap.createBitmap(shareAll.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        shareAll.draw(canvas);
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        changeCode();
    }

    public void changeCode() {
        // The visible code pairs with the text-share notice; without it, the caption shows the app
        // name.
        if (activity.isCodeNeedShow()) {
            shareCode.setVisibility(View.VISIBLE);
            codeText.setText(getString(R.string.text_share_notice));
        } else {
            shareCode.setVisibility(View.GONE);
            codeText.setText(R.string.app_name);
        }
    }
}
