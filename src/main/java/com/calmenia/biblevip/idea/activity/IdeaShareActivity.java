/*
 * Builds a shareable card for one idea inside a scroll view, then renders that view into a single
 * bitmap. The card shows the author's avatar and nickname, the idea text, a book and chapter
 * heading with locally stored verse texts, a source line, the comment list and a download QR code.
 * start packs both DTOs as serializable extras, and initWidget reads them back and fills the
 * views. The click handler turns the rendered bitmap into either a saved gallery image or a JPEG
 * file handed to a ShareSDK platform. Share buttons are hidden up front when the matching client
 * is missing, and the client is checked again on click.
 */
package com.calmenia.biblevip.idea.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.idea.adapter.IdeaShareAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.IdeaDetailDto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_idea_share)
public class IdeaShareActivity extends BaseBibleActivity {

    /**
     * Intent extra keys: start writes them and initWidget reads them, so the two must stay in
     * step.
     */
    private static String dataExtra = "extraData";
    private static String detailExtra = "extraDetail";

    @ViewInject(value = R.id.share_all)
    ScrollView shareAll;

    @ViewInject(value = R.id.share_nick)
    TextView shareNick;

    @ViewInject(value = R.id.share_content)
    TextView shareContent;

    @ViewInject(value = R.id.share_bible)
    TextView shareBible;

    @ViewInject(value = R.id.share_bible_text)
    TextView shareBibleText;

    @ViewInject(value = R.id.share_press_text)
    TextView sharePressText;

    @ViewInject(value = R.id.share_avatar)
    ImageView shareAvatar;

    @ViewInject(value = R.id.share_qr)
    ImageView shareQr;

    @ViewInject(value = R.id.share_qq)
    TextView shareQQ;

    @ViewInject(value = R.id.share_we_chat)
    TextView shareWeChat;

    @ViewInject(value = R.id.share_circle)
    TextView shareCircle;

    @ViewInject(value = R.id.comment_share_list)
    ListView commentShareList;

    @ViewInject(value = R.id.comment_num)
    TextView commentNum;

    @ViewInject(value = R.id.share_all_title)
    TextView shareAllTitle;

    /**
     * ideaAllDto supplies the author, text and verse references, and ideaDetailDto supplies the
     * discussions and comment count; both come only from the launching intent.
     */
    private IdeaAllDto ideaAllDto;

    private BibleReadDao bibleReadDao;

    private Gson gson;

    private IdeaShareAdapter ideaShareAdapter;

    private IdeaDetailDto ideaDetailDto;

    /**
     * Launches with request code 1039, so the caller gets this screen's result in
     * onActivityResult. Both DTOs must be non-null, because initWidget dereferences them without
     * checks.
     */
    public static void start(Activity activity, IdeaDetailDto ideaDetailDto, IdeaAllDto ideaAllDto) {
        Intent intent = new Intent(activity, IdeaShareActivity.class);
        intent.putExtra(dataExtra, ideaAllDto);
        intent.putExtra(detailExtra, ideaDetailDto);
        activity.startActivityForResult(intent, 1039);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        // Encodes the share base URL plus "downapp.html" as a 600x600 black QR image. It sits
        // inside shareAll, so it appears in every captured bitmap.
        shareQr.setImageBitmap(QRCodeUtils.createImage(PersonPre.getShareQrcode() + "downapp.html", 600, 600, null, 0, Color.BLACK));
        sharePressText.setText(getString(R.string.point_to_download));
        shareAllTitle.setText("主内圣经·经文想法分享");
        ideaShareAdapter = new IdeaShareAdapter(this);
        // Keeps the list inside the scroll view from taking focus.
        commentShareList.setFocusable(false);
        commentShareList.setAdapter(ideaShareAdapter);
        this.ideaAllDto = (IdeaAllDto) getIntent().getSerializableExtra(dataExtra);
        this.ideaDetailDto = (IdeaDetailDto) getIntent().getSerializableExtra(detailExtra);
        ideaShareAdapter.setList(ideaDetailDto.getDiscusses());
        String avatar = ideaAllDto.getAvatar();
        // TextUtils.isEmpty covers both null and "", so either case falls back to the icon derived
        // from the author's user id.
        GlideHelper.showCircleUserAvatar(TextUtils.isEmpty(avatar) ? NumSetUtils.getUserIcon(ideaAllDto.getUserId()) : avatar, shareAvatar);
        shareNick.setText(ideaAllDto.getNickName());
        shareContent.setText(ideaAllDto.getContent());

        // Heading is "bookName chapter": chapterId 3 gives the chapter_name string formatted with
        // 3, and chapterId 0 gives the introduce string. It is sized to 14dp (the true flag means
        // dip) and coloured for the current dark or light theme.
        SpannableString bibleName = new SpannableString(String.format("%s %s", ideaAllDto.getBookName(), changedChapter(ideaAllDto.getChapterId())));
        bibleName.setSpan(new AbsoluteSizeSpan(14, true), 0, bibleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, bibleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps whatever the layout already put in shareBible and adds the styled heading
        // after it.
        shareBible.append(bibleName);
        // Verse text is added only when this bible is stored locally; otherwise the card shows the
        // heading alone.
        if (bibleReadDao.hasBible(ideaAllDto.getBibleId())) {
            if (ideaAllDto.getVerses() != null && !ideaAllDto.getVerses().isEmpty()) {
                // A full-size newline followed by a second newline shrunk to 5dp leaves a small
                // gap between the heading and the first verse.
                shareBible.append("\n");
                SpannableString lineChange = new SpannableString("\n");
                lineChange.setSpan(new AbsoluteSizeSpan(5, true), 0, lineChange.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                shareBible.append(lineChange);
                for (int i = 0; i < ideaAllDto.getVerses().size(); i++) {
                    shareBible.append(ideaAllDto.getVerses().get(i) + ".");
                    // The lookup key joins book, chapter and verse: bookId 1, chapter 3, verse 16
                    // gives "verse_1_3_16". Each verse is printed as "16." followed by its text,
                    // with no separator between verses.
                    String verseKey = "verse_" + ideaAllDto.getBookId() + "_" + ideaAllDto.getChapterId() + "_" + ideaAllDto.getVerses().get(i);
                    String verseContent = bibleReadDao.getVerseContent(ideaAllDto.getBibleId(), verseKey);
                    shareBible.append(verseContent);
                }
            }
        }
        shareBibleText.append(String.format("来源：《%s》 圣经", ideaAllDto.getBibleName()));
        // A zero count hides the label entirely instead of showing a count of zero.
        if (ideaDetailDto.getCommentCount() == 0) {
            commentNum.setVisibility(View.GONE);
        } else {
            commentNum.setVisibility(View.VISIBLE);
            commentNum.setText(String.format("共%s条精彩评论", ideaDetailDto.getCommentCount()));
        }
        // The QQ check reports through a callback, and the callback only ever hides the button; it
        // never shows it again.
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstalled) {
                if (!isInstalled) {
                    shareQQ.setVisibility(View.GONE);
                }
            }
        });
        // Without the WeChat client, both the friend-share and moments-share buttons are hidden.
        if (!JudgeUtils.isWeixinAvilible(this)) {
            shareWeChat.setVisibility(View.GONE);
            shareCircle.setVisibility(View.GONE);
        }
    }

    @Event(value = {R.id.close_share, R.id.share_we_chat, R.id.share_circle, R.id.share_qq, R.id.report_idea, R.id.delete_idea, R.id.save_to_local})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_share) {
            finish();
        } else if (id == R.id.share_we_chat) {
            // Checked again on click because the client may have changed since the screen was
            // built.
            if (!JudgeUtils.isWeixinAvilible(this)) {
                showTipsId(R.string.no_we_chat_notice);
                return;
            }
            shareWechat();
        } else if (id == R.id.share_circle) {
            if (!JudgeUtils.isWeixinAvilible(this)) {
                showTipsId(R.string.no_we_chat_notice);
                return;
            }
            shareWeChatCircle();
        } else if (id == R.id.share_qq) {
            JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                @Override
                public void onInstalled(boolean isInstalled) {
                    if (isInstalled) {
                        showShareQQ();
                    } else {
                        showTipsId(R.string.no_qq_notice);
                    }
                }
            });
        } else if (id == R.id.save_to_local) {
            // Storage permissions are requested only below API 29. When requestPermissions returns
            // true, the click ends without saving.
            if (Build.VERSION.SDK_INT < 29) {
                boolean hadPermission = getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                if (hadPermission) {
                    return;
                }
            }
            // The current millisecond time makes each saved file name distinct.
            String name = "bv" + System.currentTimeMillis() + ".jpg";
            boolean save = Tools.saveImg(mContext, getShareBitmap(), name);
            if (save) {
                showTipsText(getString(R.string.photo_save_success));
            } else {
                showTipsText(getString(R.string.photo_save_failed));
            }
        }
    }

    /**
     * Sends the rendered card to the WeChat friend platform as an image share. The daily date is
     * stored right after share() returns, whatever the share's outcome.
     */
    private void shareWechat() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);

        String mainTitle = "主内圣经";
        sp.setTitle(mainTitle);
        File file = saveBitmapFile(getShareBitmap());
        if (file == null) {
            showTipsText(getString(R.string.photo_save_failed));
            return;
        }
        sp.setImagePath(file.getPath());
        wechat.share(sp);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }

    /**
     * Same flow as shareWechat, but aimed at the moments platform.
     */
    private void shareWeChatCircle() {
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        File file = saveBitmapFile(getShareBitmap());
        if (file == null) {
            showTipsText(getString(R.string.photo_save_failed));
            return;
        }
        sp.setImagePath(file.getPath());
        String mainTitle = "主内圣经";
        sp.setTitle(mainTitle);
        wechatMoments.share(sp);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }

    /**
     * QQ receives only the image path; no share type or title is set.
     */
    private void showShareQQ() {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        File file = saveBitmapFile(getShareBitmap());
        if (file == null) {
            showTipsText(getString(R.string.photo_save_failed));
            return;
        }
        sp.setImagePath(file.getPath());
        qq.share(sp);
        PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
    }

    /**
     * Every share writes to the same share.jpg path, so each call overwrites the previous image.
     * The JPEG is written at quality 100; on any exception it is printed and null is returned.
     */
    private File saveBitmapFile(Bitmap bitmap) {
        File file = new File(AppConstants.downLoadMain + "/share.jpg");//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * The height is the sum of the scroll view's direct children, so the bitmap covers the full
     * scrolled content rather than the visible window. Each child gets a solid #c5c4c8 background
     * first, because RGB_565 has no alpha. Call this only after layout: a zero width or height
     * makes Bitmap.createBitmap throw.
     */
    public Bitmap getShareBitmap() {
        int h = 0;
        // 获取shareAll内容实际高度
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            h += shareAll.getChildAt(i).getHeight();
            shareAll.getChildAt(i).setBackgroundColor(Color.parseColor("#c5c4c8"));
        }
        // 创建对应大小的bitmap

        Bitmap bitmap = Bitmap.createBitmap(shareAll.getWidth(), h,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        shareAll.draw(canvas);
        return bitmap;
    }

    /**
     * Chapter 0 stands for the book's introduction, so it gets the introduce string instead of a
     * chapter number.
     */
    private String changedChapter(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, chapterId);
        }
    }
}
