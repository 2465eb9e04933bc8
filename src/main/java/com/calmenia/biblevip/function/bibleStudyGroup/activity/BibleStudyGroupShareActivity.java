/*
 * Builds a study-group invitation card and lets the user send it or save it as an image.
 * initWidget reads the group dto from dataM and builds an invite url from the group id and the
 * current time. It fills in the avatar, nickname, group id and label, then draws the url as a QR
 * code on the card. onClick captures layout_share_card as a bitmap and sends it to a sharing
 * helper, the gallery or a system share chooser, depending on the button. Instance state keeps dto
 * as JSON, so a recreated activity can put it back into dataM and run initWidget again.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.ShareWXUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.UserDto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_bible_study_group_share)
public class BibleStudyGroupShareActivity extends BaseBibleActivity {

    private String imgUrl;
    /**
     * Group being shared; initWidget loads it from dataM, and a null value stops the card from
     * being filled.
     */
    BibleStudyGroupDto dto;
    private ImageUpLoadUtils imageUpLoadUtils;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The dto is stored as a JSON string, not as the object, and onRestoreInstanceState parses
        // it back with Gson.
        outState.putSerializable("dto",new Gson().toJson(dto));
        outState.putSerializable("url",url);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String dtoStr = (String) savedInstanceState.getSerializable("dto");
        String urlStr = (String) savedInstanceState.getSerializable("url");
        dto = new Gson().fromJson(dtoStr,BibleStudyGroupDto.class);
        // The restored dto has to go back into dataM because initWidget reads it from there, not
        // from the field.
        dataM.putData("dto",dto);
        // Calling initWidget again rebuilds the url with a fresh time value and draws a new QR
        // code.
        this.initWidget(savedInstanceState);
    }

    @ViewInject(value = R.id.img_share_logo)
    ImageView img_share_logo;

    @ViewInject(value = R.id.img_user_heard)
    ImageView img_user_heard;

    @ViewInject(value = R.id.img_share_logo_name)
    ImageView img_share_logo_name;

    @ViewInject(value = R.id.scan_qr)
    ImageView scanQr;

    @ViewInject(value = R.id.tv_group_id)
    TextView tv_group_id;//小组id

    @ViewInject(value = R.id.tv_group_name)
    TextView tv_group_name;//用户昵称

    @ViewInject(value = R.id.tv_share_label)
    TextView tv_share_label;//提示文字

    @ViewInject(value = R.id.layout_share_card)
    FrameLayout layout_share_card;

    /**
     * Invite link drawn into the QR code; every initWidget call rebuilds it, so it holds the time
     * of the latest build.
     */
    String url;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dto = (BibleStudyGroupDto) dataM.getData("dto");
        // With no group, no view on the card is filled and no QR code is drawn.
        if(dto == null)return;
        // The stored share url gets app=0, the group's gid and the current time from
        // formatUnixTime0; for example gid 123 gives "...?app=0&gid=123&time=...".
        url = PersonPre.getStudyGroupShareUrl()+"?app=0"+"&gid="+dto.getGid()+"&time="+ DateStampUtils.formatUnixTime0(System.currentTimeMillis());
        Log.d("test",url);

        String icon =  NumSetUtils.getUserIcon(PersonPre.getUserID());
        GlideHelper.showCircleUserAvatar(mContext,icon,img_user_heard);

        // The nickname comes from the stored user-info JSON, which is parsed again on each call.
        UserDto user = new Gson().fromJson(PersonPre.getUserInfo(),UserDto.class);
        tv_group_name.setText(user.getNickName());
        tv_group_id.setText("小组id:"+dto.getGid());

        //群名称长于12则超出部分用...代替
        String name = dto.getTitle().length()<=12?dto.getTitle():
                dto.getTitle().substring(0,12)+"...";
        // The shortened title replaces the word groupName in the localized invite text; for
        // example a 15-character title becomes its first 12 characters plus "..." before it is put
        // in.
        String label = getString(R.string.group_invite_to_join).replace("groupName",name);
        tv_share_label.setText(label);

        // The view and the QR bitmap are both 180dp converted to pixels, so the code image fills
        // the view at its own size.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tools.dip2px(this,180),
                Tools.dip2px(this,180));
        scanQr.setLayoutParams(layoutParams);
        Bitmap qrImage = QRCodeUtils.createQRImage(url, Tools.dip2px(this,180), Tools.dip2px(this,180));
        scanQr.setImageBitmap(qrImage);
    }

    //分享、保存与返回按钮点击
    @Event(value = {R.id.share_we_chat, R.id.share_circle, R.id.share_qq,
            R.id.share_copy, R.id.share_more, R.id.activity_back,})
    private void onClick(View view) {
        // The card is captured at its current measured size before the button is checked, so every
        // branch, back included, takes this snapshot first.
        Bitmap shareBitmap = Tools.layoutToBitmap(layout_share_card,layout_share_card.getWidth(),
                layout_share_card.getHeight());

        ShareWXUtils wxUtils = new ShareWXUtils(this);
        wxUtils.setImageBitmap(shareBitmap);
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        }  else if (id == R.id.share_we_chat) {
            // Both of these buttons call isWeixinAvilible and show a notice instead of sharing
            // when it returns false.
            if (!JudgeUtils.isWeixinAvilible(this)) {
                showTipsText(getString(R.string.no_we_chat_notice));
                return;
            }
            wxUtils.shareImage(0);
        } else if (id == R.id.share_circle) {
            if (!JudgeUtils.isWeixinAvilible(this)) {
                showTipsText(getString(R.string.no_we_chat_notice));
                return;
            }
            wxUtils.shareImage(1);
        } else if (id == R.id.share_qq) {
            // The QQ check answers through a listener, so the share runs inside the callback,
            // which uses the effectively final wxUtils.
            JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                @Override
                public void onInstalled(boolean isInstalled) {
                    if (isInstalled) {
                        wxUtils.shareImage(2);
                    } else {
                        showTipsText(getString(R.string.no_qq_notice));
                    }
                }
            });
        }else if (id == R.id.share_copy) //保存
        {
            //判断设备android版本
            if (android.os.Build.VERSION.SDK_INT>=29) {
                String fileName = "bv"+System.currentTimeMillis()+".png";
                boolean saved = Tools.saveImg(BibleStudyGroupShareActivity.this,getShareBitmap(),fileName);
                if(saved) showTipsText(getString(R.string.photo_save_success));
                else showTipsText(getString(R.string.photo_save_failed));
                return;
            } else if (getPermissionManager().requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                // A true result from requestPermissions ends this tap without saving; only a false
                // result goes on to the save below.
                return;
            }

            // The name is "bv" plus the current millisecond count plus ".png", so taps in
            // different milliseconds always get different names.
            String fileName = "bv"+System.currentTimeMillis()+".png";
            boolean saved = Tools.saveImg(BibleStudyGroupShareActivity.this,getShareBitmap(),fileName);
            if(saved) showTipsText(getString(R.string.photo_save_success));
            else showTipsText(getString(R.string.photo_save_failed));
        }
        else if (id == R.id.share_more)//更多
        {
            Intent shareIntent;
            // insertImage adds shareBitmap to the media store and returns its content uri string,
            // or null if the insert fails.
            String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(),
                    shareBitmap,null,null);
            Uri imageUri = imagePath == null ? null : Uri.parse(imagePath);
            shareIntent = new Intent(Intent.ACTION_SEND);
            // If the insert failed, the ACTION_SEND intent is not started and a notice is shown.
            if (imageUri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                startActivity(shareIntent);
            } else {
                showTipsText(getString(R.string.photo_save_failed));
            }
        }
    }

    private void onPictureSelector(){
    }

    public void setFullscreen(boolean showStatusBar, boolean showNavigationBar) {
        // Both variants lay content out behind the system bars in sticky immersive mode;
        // SYSTEM_UI_FLAG_FULLSCREEN, which hides the status bar, is added only when showStatusBar
        // is false.
        int flags = showStatusBar ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Hiding the navigation bar adds HIDE_NAVIGATION; LAYOUT_HIDE_NAVIGATION is already set in
        // both branches, so adding it again changes nothing.
        flags = showNavigationBar ? flags :
                flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        getWindow().getDecorView().setSystemUiVisibility(flags);
        setNavigationStatusColor(Color.TRANSPARENT);
    }

    public void setNavigationStatusColor(int color) {
        // The window applies the navigation and status bar colors set next only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(color);
        getWindow().setStatusBarColor(color);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 保存bitmap到本地
     */
    private static File saveBitmapFile(Bitmap bitmap, String filePath) {
        // Writes the bitmap as PNG; the quality of 100 has no effect because PNG is lossless. An
        // IOException is only printed, and the File is returned whether or not the write worked.
        File file = new File(filePath);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    //获取分享的位图
    private Bitmap getShareBitmap() {
        // The card is rendered through the view's drawing cache, which stays enabled after this
        // call returns.
        layout_share_card.setDrawingCacheEnabled(true);
        layout_share_card.buildDrawingCache();
        return layout_share_card.getDrawingCache();
    }
}
