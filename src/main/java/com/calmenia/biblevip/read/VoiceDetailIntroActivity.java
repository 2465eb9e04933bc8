/*
 * Shows an audiobook's intro screen from the VoiceListItemDto passed in the launching Intent, and
 * makes sure the translation text data, and the follow-along data if needed, are on the device
 * before opening VoiceReadActivity. initWidget reads the extra, fills the views and builds the
 * progress dialog that both download methods later reuse. The play button checks local data and
 * calls uploadTranslate, whose server callback picks loadTranslate (isFollow 1) or loadTransFollow
 * (isFollow 3). loadTranslate can chain back into uploadTranslate with 3 when follow data is still
 * missing or old, so one tap may run two downloads in a row under the same dialog.
 */
package com.calmenia.biblevip.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 有声书 简介 开始页面
 */

@ContentView(value = R.layout.activity_voice_detail_intro)
public class VoiceDetailIntroActivity extends BaseBibleActivity {

    /**
     * Intent key shared by start and initWidget; initWidget casts what it reads to
     * VoiceListItemDto, so the DTO must travel as a Serializable extra.
     */
    private static  String dataExtra="extraData";

    public static void start(Context context, VoiceListItemDto voiceListItemDto){
        Intent intent=new Intent(context,VoiceDetailIntroActivity.class);
        intent.putExtra(dataExtra,voiceListItemDto);
        context.startActivity(intent);
    }

    @ViewInject(R.id.intro_show_container)
    LinearLayout introShowContainer;
    @ViewInject(R.id.copyright_container)
    LinearLayout copyrightContainer;

    @ViewInject(R.id.title_play)
    LinearLayout title_play;

    @ViewInject(R.id.data_provider)
    TextView dataProvider;

    @Event(value = {R.id.activity_back,R.id.data_provider,R.id.title_play})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.data_provider:
                // The provider label only opens a page when a link exists, matching the arrow
                // drawable that initWidget adds only in that case.
                if(!TextUtils.isEmpty(voiceListItemDto.getProviderLink())){
                    PublicWebActivity.start(VoiceDetailIntroActivity.this,voiceListItemDto.getProviderLink(),false);
                }
                break;
            case R.id.title_play:
                // Text data counts as present when initDbNo returns true for the translation id;
                // otherwise the text download path runs first.
                if(new BibleReadDao().initDbNo(voiceListItemDto.getTid())){
                    // Follow data is needed when the item has hasPeo 1 and either the stored
                    // version is lower than the item's version or aid.db is missing under
                    // downVoiceFollow. Example: stored version 2 and item version 3 gives a
                    // download with isFollow 3, chapter 1.
                    if(voiceListItemDto.getHasPeo()==1
                            &&
                            //需要用跟读
                            ((PersonPre.getVoiceDataVersion(voiceListItemDto.getAid())<voiceListItemDto.getVersion())||!FileUtil.fileExit(DownloadUtils.downVoiceFollow+"/"+voiceListItemDto.getAid()+".db"))//本地没有版本 或者 小于新的版本
                    ){
                        uploadTranslate(1,3);
                        return;
                    }
                    VoiceReadActivity.start(mContext,voiceListItemDto,1,1);
                    // RESULT_OK is set before finish so a caller that started this screen for a
                    // result can tell that playback was opened.
                    setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    // Takes the isFollow 1 path, whose download success may then also fetch follow
                    // data.
                    uploadTranslate(1,1);
                }
                break;
        }
    }

    @ViewInject(R.id.bible_warn_text)
    TextView bibleWarnText;
    @ViewInject(R.id.voice_img)
    ImageView voiceImg;
    @ViewInject(R.id.voice_name)
    TextView voiceName;
    @ViewInject(R.id.voice_bible)
    TextView voiceBible;
    @ViewInject(R.id.voice_intro)
    TextView voiceIntro;
    @ViewInject(R.id.voice_copyright)
    TextView voiceCopyright;


    private VoiceListItemDto voiceListItemDto;
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Every later line dereferences this DTO, so the screen needs the extra to be present.
        voiceListItemDto= (VoiceListItemDto) getIntent().getSerializableExtra(dataExtra);
        dataProvider.setText(voiceListItemDto.getProviders());

        if(!TextUtils.isEmpty(voiceListItemDto.getProviderLink())){
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
            // intrinsic size first or it would not show.
            Drawable drawable=ContextCompat.getDrawable(this,R.drawable.me_data_more);
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            dataProvider.setCompoundDrawables(null, null, drawable, null);
        }

        if(TextUtils.isEmpty(voiceListItemDto.getSummary())){
            introShowContainer.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(voiceListItemDto.getCopyright())){
            copyrightContainer.setVisibility(View.GONE);
        }


        // Logs an analytics event tagged with the item's id and name.
        FirebaseUtils firebaseUtils=new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("dataid",voiceListItemDto.getId());
        firebaseUtils.getBundle().putString("title",voiceListItemDto.getAname());
        firebaseUtils.doLogEvent("page_audio_details_infos");


        GlideHelper.showCornerImg(voiceListItemDto.getIcon(),5,voiceImg,0,0);
        voiceName.setText(voiceListItemDto.getAname());
        voiceBible.setText(voiceListItemDto.getTn());

        voiceIntro.setText(voiceListItemDto.getSummary());

        voiceCopyright.setText(voiceListItemDto.getCopyright());



        // Builds the notice as the start text, a newline, a clickable permission link, " or ", and
        // a clickable closing link; each span covers its whole string and opens FeedbackActivity
        // with 8 or 9 respectively.
        bibleWarnText.setText(getString(R.string.translate_notice_start)+"\n");

        SpannableString msp = new SpannableString(getString(R.string.bible_use_permission));
        msp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FeedbackActivity.start(VoiceDetailIntroActivity.this,8);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default underline and applies the app's link color.
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(VoiceDetailIntroActivity.this,R.color.link_color));

            }
        }, 0,msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(msp);
        bibleWarnText.append(" "+getString(R.string.or)+" ");
        SpannableString msp2 = new SpannableString(getString(R.string.translate_notice_end));
        msp2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FeedbackActivity.start(VoiceDetailIntroActivity.this,9);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(VoiceDetailIntroActivity.this,R.color.link_color));

            }
        }, 0,msp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(msp2);
        // ClickableSpan receives taps only when the TextView has LinkMovementMethod.
        bibleWarnText.setMovementMethod(LinkMovementMethod.getInstance());



        // The play button is hidden while StarrySky reports audio already playing.
        if(StarrySky.with().isPlaying()){
            title_play.setVisibility(View.GONE);
        }
        // Both download methods call pd without a null check, so the dialog must be built here,
        // before the play button can be tapped.
        initProgress();
    }

    /**
     * Sends getBibleDown with the user id, or the device UUID when no user id is stored, plus the
     * language ISO code, "a200" for tablets or "a100" otherwise, and the version name with "/b".
     * Only a successful response continues: isFollow 1 loads text, 3 loads follow data, any other
     * value does nothing.
     */
    private void uploadTranslate(int chapterNo,int isFollow){
        UserHttpHelper.getInstace(this).getBibleDown(isFollow, voiceListItemDto.getAid(), !TextUtils.isEmpty(PersonPre.getUserID())? PersonPre.getUserID():DeviceUuidFactory.getInstance(this).getDeviceUuid(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),JudgeUtils.isPad(this)?"a200":"a100", getPackageInfo().versionName+"/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
            @Override
            public void onResultSuccess(Object obj, CommonResponse jsonData) {
                if(isFollow==1){
                    loadTranslate(chapterNo);
                }else if(isFollow==3){
                    loadTransFollow(chapterNo);
                }
            }
        });
    }



    private ProgressDialog pd;
    /**
     * Looks up the translation record by tid, starts its font download when a ttf is set, then
     * downloads the 7z archive to downLoadMain/tid.7z and extracts it into downBook.
     */
    private void loadTranslate(int chapterId) {
        BibleReadDao bibleReadDao=new BibleReadDao();
        BibleV2ItemDto bibleV2ItemDto = bibleReadDao.getBibleV2ItemDto(voiceListItemDto.getTid());
        if(!TextUtils.isEmpty(bibleV2ItemDto.getTtf())){
            BibleTTfTools.doDownTtf(bibleV2ItemDto);
        }
        RequestParams requestParams = new RequestParams(bibleV2ItemDto.getDownUrl());
        requestParams.setHeader("Referer", "http://app.example");
        requestParams.setSaveFilePath(AppConstants.downLoadMain +"/"+voiceListItemDto.getTid()+".7z");
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.show();
        transCb= x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    //解压文件
                    Z7ExtractFile.extractFile(mContext,result.getPath(),DownloadUtils.downBook);

                    // The progress is reset to 0 so the same dialog starts empty if the follow
                    // download is shown next.
                    pd.setProgress(0);
                    pd.dismiss();
                    transCb=null;
                    // Same follow-data rule as the play button; when it holds, a second request
                    // chains in with isFollow 3 and the same chapter.
                    if(voiceListItemDto.getHasPeo()==1
                            &&//需要用跟读
                            ((PersonPre.getVoiceDataVersion(voiceListItemDto.getAid())<voiceListItemDto.getVersion())||!FileUtil.fileExit(DownloadUtils.downVoiceFollow+"/"+voiceListItemDto.getAid()+".db"))//本地没有版本 或者 小于新的版本
                    ){
                        uploadTranslate(chapterId,3);
                    }else{
                        VoiceReadActivity.start(mContext,voiceListItemDto,1, chapterId);
                        finish();
                    }
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the user stays on this screen with a tip and can tap play
                // again.
                showTipsText(getString(R.string.network_error));
                pd.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Converts bytes into the 0–100 range set by setMax; current * 100 is computed as
                // a long before the cast, e.g. 512 KB of 2048 KB gives 25.
                pd.setProgress((int) ((current * 100) / total));
            }
        });
    }

    /**
     * Handles for the pending text and follow downloads, set to null once each succeeds.
     */
    private Callback.Cancelable transCb;
    private Callback.Cancelable followCb;

    /**
     * Builds one horizontal, non-cancelable dialog with max 100, with a separate constructor for
     * dark mode; touches outside it are ignored, so the user waits for each download to end.
     */
    private void initProgress(){
        if (PersonPre.getDark()) {
            pd = new ProgressDialog(this, 2);
        } else {
            pd = new ProgressDialog(this);
        }
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setMax(100);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Downloads the follow-data archive for aid with the item's version as a query value, saves it
     * as aid.7z under downLoadMain, extracts it into downVoiceFollow, then opens the reader at
     * chapterId.
     */
    private void loadTransFollow(int chapterId) {
        String downLoadUrl= DownloadUtils.getVoiceUrl(voiceListItemDto.getAid());
        long version= voiceListItemDto.getVersion();

        String saveVoiceFimePath= AppConstants.downLoadMain +"/"+voiceListItemDto.getAid()+".7z";

        pd.setMessage(getString(R.string.initialization_word_file));
        pd.show();
        RequestParams requestParams2 = new RequestParams(DownloadUtils.getVoiceUrl(voiceListItemDto.getAid())+"?version="+voiceListItemDto.getVersion());
        requestParams2.setHeader("Referer", "http://app.example");
        requestParams2.setSaveFilePath(AppConstants.downLoadMain +"/"+voiceListItemDto.getAid()+".7z");
        followCb=x.http().get(requestParams2, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(mContext,result.getPath(), DownloadUtils.downVoiceFollow);
                    // The version is stored only after extraction succeeds, so a failed extraction
                    // leaves the old version and the next tap downloads again.
                    PersonPre.saveVoiceDataVersion(voiceListItemDto.getAid(),voiceListItemDto.getVersion());
                    pd.dismiss();
                    // The archive is deleted once extracted, since only the extracted aid.db is
                    // checked afterwards.
                    DownloadUtils.deleteFile(result.getPath());
                    followCb=null;
                    VoiceReadActivity.start(mContext,voiceListItemDto,1, chapterId);
                    finish();
                    //下载成功
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsText(getString(R.string.network_error));
                pd.dismiss();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onWaiting() {
            }
            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Same percentage calculation as the text download, driving the shared dialog.
                pd.setProgress((int) ((current * 100) / total));
            }
        });

    }
}
