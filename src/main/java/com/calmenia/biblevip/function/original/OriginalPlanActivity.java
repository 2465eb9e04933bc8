/*
 * Shows the description and licence text for one of two original-language text databases, picked
 * by an id in the launching intent, along with download, use and delete controls. A caller starts
 * the screen for a result through one of the start methods. initWidget resolves the id, checks
 * whether its database file is already on disk, chooses which controls to show and builds the
 * styled text. Taps either post a download request on EventBus or finish with a result. The Event
 * subscriber then reports progress for that same id until it reads "done". EventBus registration
 * in initWidget must be paired with the unregister call in onDestroy.
 */
package com.calmenia.biblevip.function.original;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_original_plan)
public class OriginalPlanActivity extends BaseBibleActivity {
    @ViewInject(R.id.plan_text)
    TextView planText;
    @ViewInject(R.id.plan_copyright)
    TextView planCopyright;
    @ViewInject(R.id.down_word)
    TextView downWord;
    @ViewInject(R.id.down_progress)
    ProgressBar downProgress;
    @ViewInject(R.id.use_it_container)
    LinearLayout useItContainer;
    @ViewInject(R.id.use_it)
    TextView useIt;
    @ViewInject(R.id.down_container)
    FrameLayout downContainer;
    @ViewInject(R.id.delete_original)
    TextView deleteOriginal;

    /**
     * True when the id came from the intent. Only then is the local database file checked, so
     * opening without an id always offers a download.
     */
    private boolean isLoad = false;

    /**
     * Resolved plan id, either "CBOL_Simplified" or "CBOL_Traditional" in the handled cases. It
     * decides the text, the file path checked, the event filter and the value saved or returned.
     */
    private String intoId;
    /**
     * Intent extra key shared by both start methods and initWidget.
     */
    private static String intoIdExtra = "extraIntoId";

    /**
     * Launches the screen from an activity with the plan id, or with "show" to view the plan in
     * use. The result comes back to the activity under request code 1028.
     */
    public static void start(Activity activity, String id ) {
        Intent intent = new Intent(activity, OriginalPlanActivity.class);
        intent.putExtra(intoIdExtra,id);
        activity.startActivityForResult(intent, 1028);
    }
    /**
     * Fragment variant of start. The fragment itself receives the result, under the same extra key
     * and request code.
     */
    public static void start(BaseFragment fragment,String id ) {
        Intent intent = new Intent(fragment.getContext(), OriginalPlanActivity.class);
        intent.putExtra(intoIdExtra,id);
        fragment.startActivityForResult(intent, 1028);
    }
    /**
     * Set only for the "show" id. At the end of initWidget it overrides the download and delete
     * visibility, leaving only the use option.
     */
    private boolean isShow = false;
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // An absent or empty extra falls back to the plan stored in PersonPre, with isLoad left
        // false.
        intoId = getIntent().getStringExtra(intoIdExtra);
        EventBus.getDefault().register(this);
        if (TextUtils.isEmpty(intoId)){
            isLoad = false;
            intoId = PersonPre.getReadingOriginal();
        }else {
            // "show" opens the plan currently in use, without download or delete options
            if (intoId.equals("show")){
                intoId = PersonPre.getReadingOriginal();
                isShow = true;
            }
            isLoad = true;
        }
        // Tints the progress bar with the dark drawable or the drawable for the current style
        // colour. Bounds are copied from the existing drawable because a replaced drawable without
        // bounds would not be laid out.
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.shape_progress_dark : UIUtils.getResId(this, "shape_progress_" + PersonPre.getStyleColor()));
        drawable.setBounds(downProgress.getProgressDrawable().getBounds());
        downProgress.setProgressDrawable(drawable);
        // Only the two known ids are handled. Any other id gets no section text, and the control
        // visibility keeps its layout defaults.
        if (intoId.equals("CBOL_Simplified")){
            boolean isDown = false;
            // The database is expected at downOriginal/<id>/<id>.db. If that file exists, delete
            // and use are shown instead of the download container.
            if (isLoad) {
                String downPath = DownloadUtils.downOriginal + "/" + "CBOL_Simplified" + "/"+"CBOL_Simplified"+".db";
                File down = new File(downPath);
                if (down.exists()){
                    isDown = true;
                }
            }
            if (isDown){
                deleteOriginal.setVisibility(View.VISIBLE);
                downContainer.setVisibility(View.GONE);
                useItContainer.setVisibility(View.VISIBLE);
            }else {
                deleteOriginal.setVisibility(View.GONE);
                downContainer.setVisibility(View.VISIBLE);
                // The download button background follows dark mode or the style colour, in the
                // same way as the progress bar.
                downWord.setBackground(ContextCompat.getDrawable(mContext,PersonPre.getDark()?R.drawable.original_word_back_r20_dark: UIUtils.getResId(mContext, "original_word_back_r20_" + PersonPre.getStyleColor())));
            }
            // The heading starts with a newline and is styled at 15dp with the main text colour.
            // Both spans cover the whole heading, so the body appended afterwards stays unstyled.
            SpannableString spannableString = new SpannableString("\n简介");
            int sp20 = DensityUtil.dip2px(15);
            AbsoluteSizeSpan firstSizeSpan = new AbsoluteSizeSpan(sp20);
            spannableString.setSpan(firstSizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int mainTextColor = PersonPre.getDark()?getResources().getColor(R.color.main_text_dark):getResources().getColor(R.color.main_text_light);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mainTextColor);
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            planText.setText(spannableString);
            // append adds the body after the spanned heading without replacing it.
            planText.append("\n\n");
            planText.append("CBOL 计划是信望爱资讯中心( https://bible.fhl.net )，开源的一个计划。该计划由信望爱资讯中心自2000年8月启动并开源维护至今,为圣经原文的查考带来了巨大的帮助。\n" +
                    " 旧约说明:\n" +
                    "资料由林佳音女士提供，技术由信望爱资讯中心的CBOL计画提供，经文使用列宁格勒抄本。\n" +
                    "校阅尚未完成，如果发现有错误，请联络CBOL计画(bible@fhl.net)或在意见反馈中提交我们将转发至CBOL计画。\n" +
                    "本旧约字汇分析著作权2016.01.01起采用：Creative Commons License\n" +
                    "新约说明:\n" +
                    " 经文资料取自ByzTxt.com之Westcott-Hort Parsed Text with NA27 Variants，经CBOL计画程式转换，修改NA27为UBS4，并输入parsing资料而成。\n" +
                    " 原文内容如果出现(韦:)表示韦斯克霍特版本[Westcott-Hort(韦斯克霍特) edition经文],(联:)表示联合圣经公会第四版。\n" +
                    "本新约字汇分析由何文山等义工校阅群负责校阅，目前尚未完全校阅完成，因此错误在所难免。如果发现有错误，请联络CBOL计画(bible@fhl.net)或在意见反馈中提交我们将转发至CBOL计画。\n" +
                    "CBOL计画之资料版权宣告采用GNU Free Documentation License。\n" +
                    "Unicode版本由主内圣经团队根据信望爱CBOL计画Unicode规则转换而成!\n" );
            SpannableString spannableString2 = new SpannableString("\n版权信息");
            int sp202 = DensityUtil.dip2px(15);
            AbsoluteSizeSpan firstSizeSpan2 = new AbsoluteSizeSpan(sp202);
            spannableString2.setSpan(firstSizeSpan2, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int mainTextColor2 = PersonPre.getDark()?getResources().getColor(R.color.main_text_dark):getResources().getColor(R.color.main_text_light);
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(mainTextColor2);
            spannableString2.setSpan(foregroundColorSpan2, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            planCopyright.setText(spannableString2);
            planCopyright.append("\n\n");
            planCopyright.append("CBOL由信望爱资讯中心采用 CC 开源:" +
                    "\n" +
                    "License : " );
        }else if(intoId.equals("CBOL_Traditional")){
            boolean isDown = false;
            if (isLoad) {
                String downPath = DownloadUtils.downOriginal + "/" + "CBOL_Traditional" + "/"+"CBOL_Traditional"+".db";
                File down = new File(downPath);
                if (down.exists()){
                    isDown = true;
                }
            }
            if (isDown){
                deleteOriginal.setVisibility(View.VISIBLE);
                downContainer.setVisibility(View.GONE);
                useItContainer.setVisibility(View.VISIBLE);
            }else {
                deleteOriginal.setVisibility(View.GONE);
                downContainer.setVisibility(View.VISIBLE);
                downWord.setBackground(ContextCompat.getDrawable(mContext,PersonPre.getDark()?R.drawable.original_word_back_r20_dark: UIUtils.getResId(mContext, "original_word_back_r20_" + PersonPre.getStyleColor())));
            }
            // Traditional-script copy of the simplified branch. Only the id, file path and text
            // differ, so changes to one branch usually need the same change in the other.
            SpannableString spannableString = new SpannableString("\n簡介");
            int sp20 = DensityUtil.dip2px(15);
            AbsoluteSizeSpan firstSizeSpan = new AbsoluteSizeSpan(sp20);
            spannableString.setSpan(firstSizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int mainTextColor = PersonPre.getDark()?getResources().getColor(R.color.main_text_dark):getResources().getColor(R.color.main_text_light);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mainTextColor);
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            planText.setText(spannableString);
            planText.append("\n\n");
            planText.append("CBOL 計劃是信望愛資訊中心( https://bible.fhl.net )，開源的一個計劃。該計劃由信望愛資訊中心自2000年8月啟動並開源維護至今,為聖經原文的查考帶來了巨大的幫助。\n" +
                    " 舊約說明:\n" +
                    "資料由林佳音女士提供，技術由信望愛資訊中心的CBOL計畫提供，經文使用列寧格勒抄本。\n" +
                    "校閱尚未完成，如果發現有錯誤，請聯絡CBOL計畫(bible@fhl.net)或在意見反饋中提交我們將轉發至CBOL計畫。\n" +
                    "本舊約字彙分析著作權2016.01.01起採用：Creative Commons License\n" +
                    "新約說明:\n" +
                    "經文資料取自ByzTxt.com之Westcott-Hort Parsed Text with NA27 Variants，經CBOL計畫程式轉換，修改NA27為UBS4，並輸入parsing資料而成。\n" +
                    "原文內容如果出現(韋:)表示韋斯克霍特版本[Westcott-Hort(韋斯克霍特) edition經文],(聯:)表示聯合聖經公會第四版。\n" +
                    "本新約字彙分析由何文山等義工校閱群負責校閱，目前尚未完全校閱完成，因此錯誤在所難免。如果發現有錯誤，請聯絡CBOL計畫(bible@fhl.net)或在意見反饋中提交我們將轉發至CBOL計畫。\n" +
                    "CBOL計畫之資料版權宣告採用GNU Free Documentation License。\n" +
                    "Unicode版本由主內聖經團隊根據信望愛CBOL計畫Unicode規則轉換而成!\n" );
            SpannableString spannableString2 = new SpannableString("\n版權資訊");
            int sp202 = DensityUtil.dip2px(15);
            AbsoluteSizeSpan firstSizeSpan2 = new AbsoluteSizeSpan(sp202);
            spannableString2.setSpan(firstSizeSpan2, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int mainTextColor2 = PersonPre.getDark()?getResources().getColor(R.color.main_text_dark):getResources().getColor(R.color.main_text_light);
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(mainTextColor2);
            spannableString2.setSpan(foregroundColorSpan2, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            planCopyright.setText(spannableString2);
            planCopyright.append("\n\n");
            planCopyright.append("CBOL由信望愛資訊中心採用 CC 開源：" +
                    "\n" +
                    "License : " );
        }

        // The licence label is added for every id, even one that matched neither branch above.
        SpannableString spanableInfo = new SpannableString("creative commons 4.0");
        // Tapping the label opens the Creative Commons licence page through an ACTION_VIEW intent,
        // which the system routes to a browser.
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Uri uri = Uri.parse("https://creativecommons.org/licenses/by-nc-sa/4.0/deed.zh");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.link_color));
            }
        },0,spanableInfo.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        planCopyright.append(spanableInfo);
        // Without a LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        planCopyright.setMovementMethod(new LinkMovementMethod());
        // Runs last so that view mode hides download and delete whatever the file check decided
        // earlier.
        if (isShow){
            deleteOriginal.setVisibility(View.GONE);
            downContainer.setVisibility(View.GONE);
            useItContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * xUtils binds this handler to the four listed view ids.
     */
    @Event({R.id.activity_back,R.id.delete_original, R.id.down_word, R.id.use_it_container})
    private void onClick (View view){
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.delete_original) {
            // Deletion happens only after confirmation. The activity does not remove the file
            // itself; it returns the id under "delete_id" with RESULT_OK and leaves the deletion
            // to the caller.
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_delete_original), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.putExtra("delete_id",intoId);
                    setResult(RESULT_OK,intent);
                    deleteOriginal.setVisibility(View.GONE);
                    finish();
                }
            });
        } else if (id == R.id.down_word) {
            // Posts a "down_original" request carrying the id and shows the progress bar. Progress
            // arrives later through Event. A second tap posts another request, because nothing
            // here blocks repeats.
            EventBus.getDefault().post(new MessageEvent("down_original", intoId));
            downProgress.setVisibility(View.VISIBLE);
        } else if (id == R.id.use_it_container) {
            // Any id other than "CBOL_Simplified" is saved as "CBOL_Traditional". The result
            // carries no extras.
            PersonPre.saveReadingOriginal(intoId.equals("CBOL_Simplified")?"CBOL_Simplified":"CBOL_Traditional");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Runs on the main thread so it can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        Log.e("com.biblevip.tag", "Event: " + messageEvent.toString());
        // Only messages named "down_ori" plus the current id are handled. For example,
        // "down_oriCBOL_Traditional" updates the traditional screen, while a simplified download
        // message is ignored here.
        if (messageEvent.getMessage().equals("down_ori"+intoId)) {
            // Any value of getOther() except "done" is treated as progress, with getType() read as
            // a percentage. A value of 40 sets the bar to 40 and the label to the download string
            // followed by "40%".
            if (messageEvent.getOther().equals("done")) {
                downContainer.setVisibility(View.GONE);
                deleteOriginal.setVisibility(View.VISIBLE);
                useItContainer.setVisibility(View.VISIBLE);
            }else {
                downProgress.setProgress(messageEvent.getType());
                downWord.setText(getString(R.string.download) +messageEvent.getType() + "%");
                downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.bible_color_dark:UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
            }
        }
    }

    /**
     * Unregistering matches the register call in initWidget. Without it EventBus would keep a
     * reference to the finished activity and keep delivering events to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
