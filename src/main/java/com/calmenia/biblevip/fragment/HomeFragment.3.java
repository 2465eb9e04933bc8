/*
 * Drives the home screen. It fetches the daily verse into a shareable card and renders that card
 * to a bitmap for WeChat, Moments, QQ or the system chooser. It also submits verse thoughts typed
 * in a dialog and refreshes the cached image and video chapter data. Network callbacks write
 * results to PersonPre preferences and to the views, and initVideoData rebuilds the in-memory
 * lists from those preferences before the adapter is notified. gson, the list fields, verseChoose,
 * judgeUtils, bibleReadDao and customDialogFragment must be set before the callbacks that read
 * them run.
 */
package com.calmenia.biblevip.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.widget.DailyWordShowWidget;
import com.calmenia.biblevip.home.widget.DailyWordWidget;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.ShareUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.DailyVerseResponse;
import com.calmenia.httplib.resp.VideoImgResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback {
    @ViewInject(value = R.id.translate_bar)
    RelativeLayout translateBar;
    @ViewInject(value = R.id.need_change_1)
    ImageView needChange1;
    @ViewInject(value = R.id.need_change_2)
    ImageView needChange2;
    @ViewInject(value = R.id.need_change_3)
    ImageView needChange3;
    @ViewInject(value = R.id.need_change_4)
    ImageView needChange4;
    @ViewInject(value = R.id.need_change_5)
    ImageView needChange5;
    @ViewInject(value = R.id.need_change_6)
    ImageView needChange6;
    @ViewInject(value = R.id.need_change_7)
    ImageView needChange7;
    @ViewInject(value = R.id.share_all_img)
    ScrollView shareAllImg;
    @ViewInject(value = R.id.share_title)
    TextView shareTitle;
    @ViewInject(value = R.id.share_content)
    TextView shareContent;
    @ViewInject(value = R.id.daily_img)
    ImageView dailyImg;
    @ViewInject(value = R.id.share_daily_img)
    ImageView shareDailyImg;
    @ViewInject(value = R.id.qr_show)
    ImageView qrShow;
    @ViewInject(value = R.id.share_container)
    FrameLayout shareContainer;
    @ViewInject(value = R.id.share_close)
    TextView shareClose;
    @ViewInject(value = R.id.all_container)
    FrameLayout allContainer;

    /**
     * Latest daily verse accepted by initShareData; replaced only when the response has non-empty
     * content.
     */
    private DailyVerseDto dailyVerseDto;
    private LinearLayoutManager linearLayoutManager;
    private MainActivity activity;
    private Gson gson;
    /**
     * Selected verses as "&"-separated strings whose parts 1, 2 and 3 are read as book, chapter
     * and verse numbers; the first entry decides the book and chapter for the whole submission.
     */
    private List<String> verseChoose;
    private JudgeUtils judgeUtils;
    private CustomDialogFragment customDialogFragment;
    private UserDto userDto;
    /**
     * Notified after initVideoData rebuilds the shared lists, so it must already be bound to
     * imageNoList, videoNoList and videoInfoList.
     */
    private VerticalPageAdapter verticalPageAdapter;
    /**
     * Starts null and is dereferenced in submitIdea, so it has to be assigned before a thought can
     * be posted.
     */
    private BibleReadDao bibleReadDao = null;

    /**
     * Requests the daily verse and, on success, fills the share card, saves the verse as JSON and
     * pushes its fimg value to both home widgets. Failure and error callbacks are empty, so a
     * failed fetch leaves the card and the saved verse as they were.
     */
    private void initShareData() {
        UserHttpHelper.getInstace(getContext())
                .getDailyWord(new BaseHttpCallBack<DailyVerseResponse>(DailyVerseResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        // Progress display is switched off for this background request before the
                        // base start handling runs.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object response, DailyVerseResponse data) {
                        // A missing payload or empty content returns here, so nothing is shown,
                        // saved or sent to the widgets.
                        if (data.getData() == null || TextUtils.isEmpty(data.getData().getContent())) {
                            return;
                        }
                        // Both flags are reset so the newly shown card starts unscrolled and
                        // cannot close itself.
                        canAltoClose = false;
                        hasScrolled = false;
                        shareClose.setText(getString(R.string.close));
                        dailyVerseDto = data.getData();
                        shareContainer.setVisibility(View.VISIBLE);
                        String mId = getActivity().getString(R.string.today_word);
                        // The title joins the localized label and the verse link with " | ", for
                        // example "label | link".
                        shareTitle.setText(mId + " | " + data.getData().getLink());
                        shareContent.setText(data.getData().getContent());
                        PersonPre.saveFunctionDailyWord(gson.toJson(data.getData()));
                        GlideHelper.showHomeDailyImg(data.getData().getNsimg(), dailyImg);
                        GlideHelper.showHomeDailyImg(data.getData().getNsimg(), shareDailyImg);
                        // The card starts with the common QR code; getShareBitmap later swaps it
                        // depending on the share target.
                        qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
                        //每日一言
                        sendData(data.getData().getFimg(), DailyWordWidget.class);
                        // Both widget classes receive the same fimg value, one call per class.
                        sendData(data.getData().getFimg(), DailyWordShowWidget.class);
                    }

                    @Override
                    public void onResultFail(Object response, DailyVerseResponse data) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }
                });
    }
    /**
     * Captures the whole share card as one bitmap. addPro true draws the WeChat share code into
     * qrShow, and false draws the common code. The height is the sum of the ScrollView's children,
     * so content scrolled out of view is still captured. For example, children of 1200 and 300
     * pixels give a 1500-pixel-tall bitmap at the ScrollView's width. The view must be laid out,
     * because a zero width or height makes Bitmap.createBitmap throw.
     */
    private Bitmap getShareBitmap(boolean addPro){
        if(addPro){
            //带小程序码
            qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        }else{
            qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        }
        int bitmapHeight = 0;
        for(int i = 0;i<shareAllImg.getChildCount();i++){
            bitmapHeight += shareAllImg.getChildAt(i).getHeight();
            // RGB_565 has no alpha channel, so each child gets an opaque background color;
            // unpainted bitmap areas would otherwise come out black.
            shareAllImg.getChildAt(i).setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        //创建包含所有子布局的图像，生成图片
        Bitmap bitmap = Bitmap.createBitmap(shareAllImg.getWidth(),bitmapHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw paints the ScrollView and its children onto the canvas, which writes into the
        // bitmap created above.
        shareAllImg.draw(canvas);
        return bitmap;
    }
    /**
     * Writes the bitmap as a quality-100 JPEG to one fixed file under AppConstants.downLoadMain,
     * overwriting it on every call. Exceptions are only printed, and the File is returned anyway,
     * so callers may get a path to a missing or partial file.
     */
    private File saveBitmapFile(Bitmap bitmap){
        File file = new File(AppConstants.downLoadMain + "/share.jpg");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);   //将图片压缩到流中
            bos.flush();
            bos.close();   //关闭流
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    /**
     * Shares the card as an image to the WeChat platform, using the version that carries the
     * WeChat share code as both in-memory data and a saved file. The card is then hidden and the
     * value of DateStampUtils.absDayTime() is stored as the daily-word date.
     */
    private void shareWechat(){
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams msg = new Platform.ShareParams();
        msg.setShareType(Platform.SHARE_IMAGE);
        msg.setTitle("\u4e3b\u5185\u5723\u7ecf");
        msg.setImageData(getShareBitmap(true));
        msg.setImagePath(saveBitmapFile(getShareBitmap(true)).getPath());

        wechat.share(msg);
        shareContainer.setVisibility(View.GONE);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }
    /**
     * Inserts the saved JPEG into MediaStore, parses the returned string as a content Uri and
     * offers it through a system chooser. If insertImage returns null, Uri.parse throws, and any
     * exception here skips both hiding the card and storing the date.
     */
    private void shareToMore(){
        try {
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), saveBitmapFile(getShareBitmap(false)).getPath(),"share_Home","share_img"));
            Intent imageIntent = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK is set on the send intent itself; the chooser wraps it.
            imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            imageIntent.setType("image/*");
            imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(imageIntent, getString(R.string.share)));
            shareContainer.setVisibility(View.GONE);
            PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same flow as shareWechat, but through the WechatMoments platform.
     */
    private void shareWeChatCircle(){
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams msg = new Platform.ShareParams();
        msg.setShareType(Platform.SHARE_IMAGE);
        msg.setImageData(getShareBitmap(true));
        msg.setImagePath(saveBitmapFile(getShareBitmap(true)).getPath());
        msg.setTitle("\u4e3b\u5185\u5723\u7ecf");

        wechat.share(msg);
        shareContainer.setVisibility(View.GONE);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }

    /**
     * Uses Tools.saveBitmap to get an image path for the QQ share and draws the common QR code
     * instead of the WeChat one; afterwards it hides the card and stores the date like the other
     * targets.
     */
    private void showShareQQ(){
        String image = Tools.saveBitmap(getActivity(),getShareBitmap(false));
        ShareUtils.getInstance(getContext())
                .shareQQImg(image);
        shareContainer.setVisibility(View.GONE);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }


    /**
     * Builds the thought dialog and its click handling. Choice 0 submits and choice 1 closes.
     * Submitting requires judgeUtils to accept the text and at least 30000 ms since the last
     * successful post. For example, a post saved at time t followed by a tap at t+12000 gives
     * 12000 < 30000, so a tip is shown and nothing is sent.
     */
    private void initIdeaPop(){
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int choice) {
                switch (choice){
                    case 0:
                        if(!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())){
                            return;
                        }
                        int needSplit30 = 30000;
                        if (System.currentTimeMillis() - PersonPre.getLastTime() < needSplit30) {
                            showTips(getString(R.string.submit_time_need_over_30));
                            return;
                        }
                        submitIdea();
                        break;
                    case 1:
                        // An empty editor closes at once; otherwise a confirmation dialog clears
                        // the text and the verse label before dismissing, so a reopened dialog
                        // starts blank.
                        if (customDialogFragment.isEditEmpty()) {
                            customDialogFragment.dismiss();
                            clearChoose();
                        } else {
                            DialogHelper.showEasyDialog(getContext(), getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    customDialogFragment.clearEdit();
                                    customDialogFragment.setBibleText("");
                                    customDialogFragment.dismiss();
                                    clearChoose();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends the thought for the selected verses; an empty selection does nothing. For a selection
     * of "a&43&3&16" and "a&43&3&17" the book is 43, the chapter is 3 and the verses go out as the
     * JSON array [16,17]. A user whose gag value is 1 gets a tip and the selection is cleared
     * without any request.
     */
    private void submitIdea(){
        if(verseChoose.isEmpty()){
            return;
        }
        int bookNo = Integer.parseInt(verseChoose.get(0).split("&")[1]);
        int chapterNo = Integer.parseInt(verseChoose.get(0).split("&")[2]);
        List<Integer> verses = new ArrayList<>();
        for(String each:verseChoose){
            verses.add(Integer.parseInt(each.split("&")[3]));
        }
        try {
            // If parsing fails, the exception is printed and userDto keeps whatever value it
            // already held.
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(userDto.getGag() == 1){
            showTips(R.string.sorry_you_gag);
            clearChoose();
            return;
        }
        FirebaseUtils utils = new FirebaseUtils(activity);
        utils.getBundle().putString("from", "2");
        utils.doLogEvent("event_verse_thought_create");
        // The audit value is both sent with the post and used on success to pick which
        // confirmation message is shown.
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        UserHttpHelper.getInstace(getContext())
                .postIdea(PersonPre.getReadingBibleId(), bookNo, chapterNo, gson.toJson(verses),
                        PersonPre.getUserID(), PersonPre.getUserToken(),
                        bibleReadDao.getBibleName(PersonPre.getReadingBibleId()),
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookNo)),
                        customDialogFragment.getIdeaText(), userDto.getNickName(),userDto.getIcon(),
                        audit,(PersonalPre.getIdentifyStatus() > 2 ? 1 : 0),
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                            @Override
                            public void onResultSuccess(Object response, CommonResponse data) {
                                // The saved time is what the 30-second check in initIdeaPop
                                // compares against, so only successful posts start the wait.
                                PersonPre.saveLastTime(System.currentTimeMillis());
                                customDialogFragment.clearEdit();
                                customDialogFragment.dismiss();
                                if (PersonPre.isIdeaShow()) {
                                    // Both positions are reset to -1 before reloading thoughts
                                    // from the item above the first visible row; scroll mode is
                                    // used only when PersonPre allows it and isNeedInvisible is
                                    // false.
                                    ideaScrollPosition = -1;
                                    ideaNumPosition = -1;
                                    if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                                        getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                                    } else {
                                        getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                                    }
                                }
                                if(audit == 1){
                                    showTips(getString(R.string.idea_post_success));
                                }else {
                                    showTips(getString(R.string.idea_post_success_no_audit));
                                }
                                clearChoose();
                            }
                        });
    }
    /**
     * Chapter number lists and video details rebuilt from preferences by initVideoData; these same
     * list objects are cleared and refilled rather than replaced.
     */
    private List<String> imageNoList,videoNoList;
    private List<VideoInfoDto> videoInfoList;
    /**
     * A TypeToken is needed because Gson cannot recover the Map<String,Integer> generic type from
     * a Class object.
     */
    private Type imageType = new TypeToken<Map<String,Integer>>(){}.getType();
    private Map<String,Integer> imageInfoMap = new HashMap<>();
    /**
     * Sends the cached data version and only acts when the server returns a strictly higher one.
     * It then stores the new version and all four lists, rebuilds the in-memory copies and
     * refreshes the adapter. An equal or lower version, a failure or an error changes nothing.
     */
    private void getNoImgChapter(){
        UserHttpHelper.getInstace(getContext())
                .getMovieAndImg(PersonPre.getImageVideoVersion(), new BaseHttpCallBack<VideoImgResponse>(VideoImgResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, VideoImgResponse data) {
                        if(data.getData().getVersion() > PersonPre.getImageVideoVersion()){
                            PersonPre.saveImageVideoVersion(data.getData().getVersion());
                            PersonPre.saveTopVideoNoList(data.getData().getMovies());
                            PersonPre.saveTopImageNoList(data.getData().getImages());
                            PersonPre.saveVideoInfo(data.getData().getMoviesInfo());
                            PersonPre.saveImageInfos(data.getData().getImagesInfo());
                            initVideoData();
                            verticalPageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onResultFail(Object o, VideoImgResponse data) {

                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }
                });
    }
    /**
     * Replaces the in-memory image and video data with what PersonPre currently holds. Both
     * chapter number lists are parsed inside one try, so a failure on the image list also leaves
     * the video list empty. The video info parse is not guarded, while the image info map is.
     * Collections.sort depends on VideoInfoDto's natural ordering.
     */
    private void initVideoData() {
        if (!videoNoList.isEmpty()) {
            videoNoList.clear();
        }
        if (!imageNoList.isEmpty()) {
            imageNoList.clear();
        }
        if (!videoInfoList.isEmpty()) {
            videoInfoList.clear();
        }
        if (!imageInfoMap.isEmpty()) {
            imageInfoMap.clear();
        }
        try {
            imageNoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopImageNoList(), String[].class)));
            videoNoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopVideoNoList(), String[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String videoInfoString = PersonPre.getVideoInfo();
        if (!TextUtils.isEmpty(videoInfoString)) {
            videoInfoList.addAll(
                    Arrays.asList(gson.fromJson(videoInfoString, VideoInfoDto[].class)));
        }
        if (!TextUtils.isEmpty(PersonPre.getImageInfo())) {
            try {
                imageInfoMap.putAll(gson.fromJson(PersonPre.getImageInfo(), imageType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(videoInfoList);
    }
    /**
     * When dark mode is off, the container and translation bar take the stored bible background
     * color, and the activity is asked to update its dialog background. The bar's visibility
     * always follows the show-translate preference, whatever the color mode.
     */
    private void initStartShow(){
        //每次启动初始化背景色
        boolean deep = !PersonPre.getDark();
        if(deep){
            allContainer.setBackgroundColor(PersonPre.getBibleBackColor());
            translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
            activity.changDialogBackgroundColor();
        }
        //显示翻译
        if(!PersonPre.getShowTranslate()){
            translateBar.setVisibility(View.GONE);
        }else{
            translateBar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * -1 marks the saved thought positions as reset; submitIdea sets both to -1 before reloading.
     */
    private int ideaScrollPosition = -1;
    private int ideaNumPosition = -1;
    /**
     * While true, a new post refreshes the thought counts instead of scrolling to the user's
     * thoughts.
     */
    private boolean isNeedInvisible = false;
    private boolean canAltoClose = false;
    /**
     * Set to true in onResume.
     */
    private boolean isOn = false;
    private boolean hasScrolled = false;

    /**
     * Marks the fragment as resumed and picks light or dark toolbar icons on each resume, so a
     * theme change made elsewhere shows on return. Only needChange1 is checked for null before all
     * seven views are used; icons 5 to 7 reuse the same drawables as 2 to 4.
     */
    @Override
    public void onResume() {
        super.onResume();
        isOn = true;
        if(needChange1 != null){
            needChange1.setImageResource(PersonPre.getDark() ? R.drawable.home_notes_dark : R.drawable.home_notes_light);
            needChange2.setImageResource(PersonPre.getDark() ? R.drawable.home_read_notice_dark : R.drawable.home_read_notice_light);
            needChange3.setImageResource(PersonPre.getDark() ? R.drawable.homepage_search_dark : R.drawable.homepage_search_light);
            needChange4.setImageResource(PersonPre.getDark() ? R.drawable.homepage_set_dark : R.drawable.homepage_set_light);
            needChange5.setImageResource(PersonPre.getDark() ? R.drawable.home_read_notice_dark : R.drawable.home_read_notice_light);
            needChange6.setImageResource(PersonPre.getDark() ? R.drawable.homepage_search_dark : R.drawable.homepage_search_light);
            needChange7.setImageResource(PersonPre.getDark() ? R.drawable.homepage_set_dark : R.drawable.homepage_set_light);
        }
    }

}
