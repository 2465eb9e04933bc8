/*
 * Builds a shareable reading-statistics card and sends it out as an image. initWidget fills the
 * card from cached and local data: the user's avatar from the cached profile, total reading time
 * and chapter count from local preferences, seven swipeable backgrounds, and a QR code built from
 * the cached share URL. getQrUrl then refreshes that URL from the server and redraws the QR code
 * if it changed. Each share action captures the card container as a bitmap, writes it to a JPEG
 * file or the gallery, and hands it to WeChat, Moments, QQ or the system chooser. Each action also
 * logs a Firebase event with a numeric target.
 */
package com.calmenia.biblevip.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.ShareCardBackHolder;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_share)
public class UserShareActivity extends BaseBibleActivity {
    @ViewInject(R.id.share_back)
    ConvenientBanner<Integer> shareBack;
    @ViewInject(R.id.user_avatar)
    ImageView userAvatar;
    @ViewInject(R.id.read_time)
    TextView readTime;
    @ViewInject(R.id.read_chapter)
    TextView readChapter;
    @ViewInject(R.id.share_we_chat)
    TextView shareWeChat;
    @ViewInject(R.id.share_circle)
    TextView shareCircle;
    @ViewInject(R.id.share_qq)
    TextView shareQQ;
    @ViewInject(R.id.share_container)
    FrameLayout shareContainer;
    @ViewInject(R.id.qr_img)
    ImageView qrImg;
    @ViewInject(R.id.user_share_text)
    TextView userShareText;
    @ViewInject(R.id.all_back)
    LinearLayout allBack;
    @ViewInject(R.id.share_show_text)
    TextView shareShowText;

    private Gson gson;

    /**
     * If the activity sees landscape, the content is narrowed to the shorter screen side and
     * centered, so the card keeps a portrait width; portrait restores full width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            int finalScreenWidth = Math.min(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(finalScreenWidth,FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity= Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            allBack.setLayoutParams(params);
        }
    }

    /**
     * Background drawables for the carousel; their order is the order in which the user swipes
     * through pages.
     */
    private Integer[] backImg = new Integer[]{R.drawable.my_read_share_one,
            R.drawable.my_read_share_two, R.drawable.my_read_share_three,
            R.drawable.my_read_share_four,
            R.drawable.my_read_share_five,
            R.drawable.my_read_share_six,
            R.drawable.my_read_share_seven};

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Portrait is requested here, yet the check below still handles a landscape configuration
        // present at start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        gson=new Gson();

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            int finalScreenWidth = Math.min(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(finalScreenWidth,FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity= Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(params);
        }
        // A failure reading the cached profile, such as missing or malformed JSON, only leaves the
        // avatar unset.
        try {
            UserDto userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            GlideHelper.showCircleUserAvatar(this, userDto.getIcon(), userAvatar);
        }catch (Exception e){
            e.printStackTrace();
        }
        readTime.setText("");
        userShareText.setText(getString(R.string.i_read_in_in_him_bible));
        // Reading time is the stored total plus the current session value, split by DateStampUtils
        // into day, hour and minute parts. Each part is appended only when its formatter returns
        // text, and minutes appear only when the day part is empty. The line therefore reads as
        // days and hours, or as hours and minutes.
        if(!TextUtils.isEmpty(DateStampUtils.formatDate(PersonalPre.getReadAllTime()+PersonalPre.getReadTime()))){
            SpannableString day=new SpannableString(DateStampUtils.formatDate(PersonalPre.getReadAllTime()+PersonalPre.getReadTime()));
            // Each number is drawn at 30dp, bold and in opaque dark gray 0xff333333, while the
            // unit strings after it keep the view's own style.
            day.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(30)),0,day.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            day.setSpan(new StyleSpan(Typeface.BOLD),0,day.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            day.setSpan(new ForegroundColorSpan(0xff333333),0,day.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            readTime.append(day);
            readTime.append(getString(R.string.day));
        }
        if(!TextUtils.isEmpty(DateStampUtils.formatDateHour(PersonalPre.getReadAllTime()+PersonalPre.getReadTime()))){
            SpannableString hour=new SpannableString(DateStampUtils.formatDateHour(PersonalPre.getReadAllTime()+PersonalPre.getReadTime()));
            hour.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(30)),0,hour.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hour.setSpan(new ForegroundColorSpan(0xff333333),0,hour.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hour.setSpan(new StyleSpan(Typeface.BOLD),0,hour.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            readTime.append(hour);
            readTime.append(getString(R.string.hour));
        }
        if(!TextUtils.isEmpty(DateStampUtils.formatDateMinus(PersonalPre.getReadAllTime()+PersonalPre.getReadTime()))
                &&TextUtils.isEmpty(DateStampUtils.formatDate(PersonalPre.getReadAllTime()+PersonalPre.getReadTime()))){
            SpannableString min=new SpannableString(DateStampUtils.formatDateMinus(PersonalPre.getReadAllTime()+PersonalPre.getReadTime()));
            min.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(30)),0,min.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            min.setSpan(new ForegroundColorSpan(0xff333333),0,min.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            min.setSpan(new StyleSpan(Typeface.BOLD),0,min.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            readTime.append(min);
            readTime.append(getString(R.string.minute));
        }
        readTime.append(getString(R.string.all_read_time));
        readChapter.setText("");
        // Chapter count adds the stored read count to the size of the personal read list.
        SpannableString chapter=new SpannableString(String.valueOf(PersonalPre.getReadCount()+PersonalPre.getPersonRead().size()));
        chapter.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(30)),0,chapter.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        chapter.setSpan(new ForegroundColorSpan(0xff333333),0,chapter.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        chapter.setSpan(new StyleSpan(Typeface.BOLD),0,chapter.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        readChapter.append(chapter);
        readChapter.append(getString(R.string.all_read_chapter));
        // setManualPageable(true) allows swiping between backgrounds; whichever page is on screen
        // is what a later capture contains.
        shareBack.setPages(new CBViewHolderCreator() {

            @Override
            public Object createHolder() {
                return new ShareCardBackHolder();
            }
        },Arrays.asList(backImg)).setManualPageable(true);
        // Selected and unselected indicator drawables; the share actions swap these to transparent
        // and then back to this same pair.
        shareBack.setPageIndicator(new int[]{R.drawable.function_select,
                R.drawable.function_select_nor});
        // The QR code is drawn first from the cached share URL with downapp.html appended, at 600
        // by 600 with a white argument, so the card is complete before getQrUrl answers.
        qrImg.setImageBitmap(QRCodeUtils.createImage(PersonPre.getShareQrcode()+"downapp.html",
                600, 600, null, Color.WHITE, Integer.MIN_VALUE));
        // scan_word must hold two lines separated by a newline: the first is shown plain and the
        // second bold. Without a newline, strings[1] throws.
        String[] strings=getString(R.string.scan_word).split("\n");
        shareShowText.setText(strings[0]+"\n");
        SpannableString spannableString=new SpannableString(strings[1]);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareShowText.append(spannableString);
        getQrUrl();
        // WeChat and Moments share one availability check. The QQ check reports through a
        // listener, so the QQ button's visibility may be set after this method returns.
        if(JudgeUtils.isWeixinAvilible(this)){
            shareWeChat.setVisibility(View.VISIBLE);
            shareCircle.setVisibility(View.VISIBLE);
        }else {
            shareWeChat.setVisibility(View.GONE);
            shareCircle.setVisibility(View.GONE);
        }
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (installed) {
                    shareQQ.setVisibility(View.VISIBLE);
                } else {
                    shareQQ.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Refreshes the share URL quietly. The progress display is turned off before the base
     * onStarted runs, and errors or failed results are ignored, leaving the cached QR code on
     * screen.
     */
    private void getQrUrl(){
        UserHttpHelper.getInstace(this).getShareUrl(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class,this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onResultSuccess(Object objectTag, CommonStringResponse result) {
                // The URL is cached and the QR code regenerated only when the server returns a
                // non-empty value that differs from the cached one.
                if(!TextUtils.isEmpty(result.getData())&&!result.getData().equals(PersonPre.getShareQrcode())){
                    PersonPre.saveShareQrCode(result.getData());
                    qrImg.setImageBitmap(QRCodeUtils.createImage(result.getData()+"downapp.html",
                            600, 600, null, Color.WHITE, Integer.MIN_VALUE));
                }
            }

            @Override
            public void onResultFail(Object objectTag, CommonStringResponse result) {

            }
        });
    }

    @Event(value = {R.id.to_left,R.id.to_right,R.id.activity_back,
            R.id.share_we_chat,R.id.share_circle,R.id.share_qq,R.id.cancel_edit,
            R.id.save_to_local,R.id.share_more})
    private void onClick(View view){
        // A new FirebaseUtils is made per click; each share path puts its own target value, 1 to
        // 5, into the bundle before logging event_me_statistic.
        FirebaseUtils firebaseUtils=new FirebaseUtils(mContext);
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.share_we_chat:
                //to wx share
                if(!JudgeUtils.isWeixinAvilible(UserShareActivity.this)){
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                // The page indicator is made transparent before the capture and restored after the
                // share call, so the dots are meant to stay out of the shared image.
                shareBack.setPageIndicator(new int[]{R.color.transparent, R.color.transparent});
                Platform wxPlatform= ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams wxShare=new Platform.ShareParams();
                wxShare.setShareType(Platform.SHARE_IMAGE);
                // The card is written to the fixed share.jpg file, and that path is handed to the
                // WeChat platform as an image share.
                File wxFile = saveBitmapFile(getShareBitmap());
                if (wxFile != null) {
                    wxShare.setImagePath(wxFile.getPath());
                    wxPlatform.share(wxShare);
                } else {
                    showTipsId(R.string.photo_save_failed);
                }
                shareBack.setPageIndicator(new int[]{R.drawable.function_select,
                        R.drawable.function_select_nor});
                firebaseUtils.getBundle().putString("target","1");
                firebaseUtils.doLogEvent("event_me_statistic");
                break;
            case R.id.share_circle:
                //to circle share
                if(!JudgeUtils.isWeixinAvilible(UserShareActivity.this)){
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                shareBack.setPageIndicator(new int[]{R.color.transparent, R.color.transparent});
                Platform cirPlatform= ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams cirShare=new Platform.ShareParams();
                cirShare.setShareType(Platform.SHARE_IMAGE);
                File cirFile = saveBitmapFile(getShareBitmap());
                if (cirFile != null) {
                    cirShare.setImagePath(cirFile.getPath());
                    cirPlatform.share(cirShare);
                } else {
                    showTipsId(R.string.photo_save_failed);
                }
                shareBack.setPageIndicator(new int[]{R.drawable.function_select,
                        R.drawable.function_select_nor});
                firebaseUtils.getBundle().putString("target","2");
                firebaseUtils.doLogEvent("event_me_statistic");
                break;
            case R.id.share_qq:
                //to qq share
                JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            shareBack.setPageIndicator(new int[]{R.color.transparent, R.color.transparent});
                            showShareQQ();
                            shareBack.setPageIndicator(new int[]{R.drawable.function_select,
                                    R.drawable.function_select_nor});
                            firebaseUtils.getBundle().putString("target","3");
                            firebaseUtils.doLogEvent("event_me_statistic");
                        } else {
                            showTipsId(R.string.no_qq_notice);
                        }
                    }
                });
                break;
            case R.id.cancel_edit:
                finish();
                break;
            case R.id.save_to_local:
                shareBack.setPageIndicator(new int[]{R.color.transparent, R.color.transparent});
                //save to local
                //storage permissions are only requested below Android 10
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q
                        && getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    return;
                }
                // A time-based name gives each saved image its own file, unlike the single
                // share.jpg used by the other actions.
                String name="bv"+System.currentTimeMillis()+".jpg";
                boolean isSuccess= Tools.saveImg(mContext,getShareBitmap(),name);
                if(isSuccess){
                    showTipsText(getString(R.string.photo_save_success));
                }else {
                    showTipsText(getString(R.string.photo_save_failed));
                }
                shareBack.setPageIndicator(new int[]{R.drawable.function_select, R.drawable.function_select_nor});
                firebaseUtils.getBundle().putString("target", "4");
                firebaseUtils.doLogEvent("event_me_statistic");
                break;
            case R.id.share_more:
                //other
                try {
                    // The card is first written to share.jpg, then copied into the media store,
                    // and the returned content URI is sent with ACTION_SEND through a chooser. An
                    // empty URI shows a data error instead. A FileNotFoundException from
                    // insertImage shows the same error, and the event below is then skipped.
                    File moreFile = saveBitmapFile(getShareBitmap());
                    if (moreFile == null) {
                        showTipsId(R.string.photo_save_failed);
                        return;
                    }
                    String imgUrl = MediaStore.Images.Media.insertImage(this.getContentResolver(),
                            moreFile.getPath(), "share_User", "share_img_user");
                    if(!TextUtils.isEmpty(imgUrl)) {
                        Uri uri = Uri.parse(imgUrl);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(intent, getString(R.string.share)));
                    }else {
                        showTipsId(R.string.data_error);
                    }
                    // This event is logged whether the chooser opened or the data error was shown.
                    firebaseUtils.getBundle().putString("target", "5");
                    firebaseUtils.doLogEvent("event_me_statistic");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    showTipsId(R.string.data_error);
                }
                break;
        }
    }

    /**
     * No share type is set for QQ; only the path of the captured card image is passed.
     */
    private void showShareQQ(){
        Platform qq_platform= ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams qqShare=new Platform.ShareParams();
        File file = saveBitmapFile(getShareBitmap());
        if (file == null) {
            showTipsId(R.string.photo_save_failed);
            return;
        }
        qqShare.setImagePath(file.getPath());
        qq_platform.share(qqShare);

    }

    /**
     * get Bitmap
     * @return bitmap to share
     */
    public Bitmap getShareBitmap(){
        // Returns the container's drawing cache, which holds the card as currently laid out,
        // including the background page on screen. Drawing-cache mode stays enabled after the
        // first call.
        shareContainer.setDrawingCacheEnabled(true);
        shareContainer.buildDrawingCache();
        return shareContainer.getDrawingCache();
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the given path and returns the File. An
     * IOException is printed, and the File is returned either way.
     */
    private static File saveBitmapFile(Bitmap bitmap, String path){
        File file=new File(path);
        BufferedOutputStream bos=null;
        try{
            bos=new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,bos);
            bos.flush();
            bos.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Same as the overload above, but always writes to share.jpg under AppConstants.downLoadMain,
     * so each share overwrites the previous image, and returns null when the write fails.
     */
    private static File saveBitmapFile(Bitmap bitmap){
        File file=new File(AppConstants.downLoadMain+"/share"+".jpg");
        try(BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file))){
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,bos);
            bos.flush();
        }catch(IOException e){
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
