/*
 * Shows the details of one Bible translation and lets the user change how it takes part in the
 * comparison view: joining or leaving the comparison list, picking a reading voice and speed, a
 * text color and a typeface, and downloading a newer version. The screen is built once in
 * initWidget from the intent extras, then the voice popup, speed popup and click handlers edit the
 * shared fields voiceId, colorId and contrastList. Any such edit sets hasChange. On leaving, the
 * voice, color and Bible id are returned to the caller as the activity result. Font choice is
 * written elsewhere and only reflected again in onResume.
 */
package com.calmenia.biblevip.home.contrast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.resource.TypefaceActivity;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.dto.VerseVoiceDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_contrast_detail)
public class ContrastBookDetailActivity extends BaseBibleActivity {
    /**
     * The translation shown here; initWidget finishes the activity when it is missing, so every
     * later use can assume it is non-null.
     */
    private BibleV2ItemDto itemDto;
    /**
     * Optional second item whose getVers is compared with itemDto's to decide whether the update
     * button appears; when null the button stays hidden.
     */
    private BibleV2ItemDto oldItem;
    private Gson gson;

    @ViewInject(R.id.bottom_line)
    View bottomLine;

    @ViewInject(R.id.bible_warn_text)
    TextView bibleWarnText;

    @ViewInject(R.id.top_title)
    TextView topTitle;

    @ViewInject(R.id.bible_update)
    TextView bibleUpdate;

    @ViewInject(R.id.bible_copyright)
    TextView bibleCopyright;

    @ViewInject(R.id.join_contrast)
    TextView joinContrast;
    @ViewInject(R.id.voice_set)
    TextView voiceSet;
    @ViewInject(R.id.color_set)
    TextView colorSet;


    @ViewInject(R.id.introduce_text)
    TextView introduceText;
    @ViewInject(R.id.copyright_title)
    TextView copyrightTitle;
    /**
     * Set by every edit to voice, speed, color or comparison membership; only when true do back
     * navigation and the back button return RESULT_OK with the edited values.
     */
    private boolean hasChange = false;
    private VoiceChangePopupWindows changePop;
    private ReadSpeedPopWindows popupWindows;
    /**
     * Voices matching this translation, possibly followed by an empty placeholder and two
     * text-to-speech entries; this is the list handed to the voice popup.
     */
    private List<VerseVoiceDto> allVoiceData;
    /**
     * Looks up a voice by its aid, built only from the voices read from the cache file, so the
     * appended text-to-speech entries are never in it.
     */
    private Map<String,VerseVoiceDto> voiceDataMap;
    /**
     * Encoded as "aid%speed". For example "abc%2" selects voice "abc" at speed 2. Empty means the
     * voice row is hidden.
     */
    private String voiceId;
    /**
     * LinkedHashSet keeps the saved order of ids and cannot hold one id twice, so toggling
     * membership needs no duplicate checks.
     */
    private Set<String> contrastList;
    /**
     * Height passed to the voice popup, recomputed on rotation. Integer division happens before
     * the multiply: a 1080x1920 screen gives 1920/4*3 = 1440 in portrait and 1080/5*3 = 648 in
     * landscape.
     */
    private int totalHeight;
    /**
     * Either empty for the theme default, a value containing "_" whose first part is a literal
     * color int, or a plain index into NumSetUtils.contrastTextColor().
     */
    private String colorId;

    @ViewInject(R.id.tv_style)
    TextView tv_style;

    @ViewInject(R.id.img_style)
    ImageView img_style;

    @ViewInject(R.id.data_container)
    LinearLayout data_container;

    @ViewInject(R.id.data_provider)
    TextView data_provider;

    @ViewInject(R.id.img_more)
    ImageView img_more;

    @ViewInject(R.id.layout_font)
    LinearLayout layout_font;

    /**
     * Dismisses the current voice popup and builds a fresh one with the height for the new
     * orientation. The speed popup's listener reads the changePop field, so it picks up the new
     * instance.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changePop.dismiss();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        showVoiceDialog();
    }

    final private static String bibleIdExtra = "extraBibleId";
    final private static String oldItemExtra = "extraOldItem";
    final private static String voiceExtra = "extraVoice";
    final private static String colorExtra = "extraColor";

    /**
     * Passes both items, the encoded voice and the color to the detail screen and waits for a
     * result under request code 1073.
     */
    public static void start(Activity mActivity, BibleV2ItemDto id, BibleV2ItemDto oldItem, String voiceId, String color) {
        Intent mIntent = new Intent(mActivity, ContrastBookDetailActivity.class);
        mIntent.putExtra(bibleIdExtra, id);
        mIntent.putExtra(oldItemExtra, oldItem);
        mIntent.putExtra(voiceExtra, voiceId);
        mIntent.putExtra(colorExtra, color);
        mActivity.startActivityForResult(mIntent, 1073);
    }

    /**
     * Maps the owning state to a label: 1 is authorized, 2 is public, and every other value,
     * including 0, is treated as unauthorized.
     */
    private String owningMsg(int owingState) {
        switch (owingState) {
            case 1:
                return getString(R.string.authorized);
            case 2:
                return getString(R.string.public_version);
            default:
                return getString(R.string.unauthorized);
        }
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        oldItem = (BibleV2ItemDto) getIntent().getSerializableExtra(oldItemExtra);
        itemDto = (BibleV2ItemDto) getIntent().getSerializableExtra(bibleIdExtra);
        voiceId = getIntent().getStringExtra(voiceExtra);
        colorId = getIntent().getStringExtra(colorExtra);
        // The provider row starts hidden and is shown only further down, when the item has
        // provider text.
        data_container.setVisibility(View.GONE);
        layout_font.setVisibility(View.VISIBLE);
        if (itemDto == null) {
            finish();
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        allVoiceData = new ArrayList<>();
        voiceDataMap = new HashMap<>();
        copyrightTitle.setText(getString(R.string.copyright));
        // If reading or parsing the cached voice file throws, the exception is caught and the
        // voice list and lookup map simply stay empty.
        String savedJson = FileUtil.readTxtFile(new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json"));
        try {
            allVoiceData.addAll(getBibleVoice(Arrays.asList(gson.fromJson(savedJson, VerseVoiceDto[].class))));
            for (int i = 0; i < allVoiceData.size(); i++) {
                voiceDataMap.put(allVoiceData.get(i).getAid(), allVoiceData.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For supported languages two text-to-speech entries are appended, differing only in
        // hasSummary 0 and 1. An empty placeholder first makes the count even, so the pair always
        // starts at an even index; for example 3 voices become 3 + 1 placeholder + 2 = 6 entries.
        if (JudgeUtils.isInLanguage(itemDto.getLang())) {
            if (allVoiceData.size() % 2 == 1) {
                allVoiceData.add(new VerseVoiceDto());
            }
            for (int i = 0; i < 2; i++) {
                VerseVoiceDto verseVoiceDto = new VerseVoiceDto();
                verseVoiceDto.setHasSummary(i);
                verseVoiceDto.setAname(getString(R.string.alto_play));
                allVoiceData.add(verseVoiceDto);
            }
        }

        SpannableString span = new SpannableString(owningMsg(itemDto.getOwning()));
        span.setSpan(new AbsoluteSizeSpan(14, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        copyrightTitle.append(span);
        introduceText.setText(!TextUtils.isEmpty(itemDto.getSummary()) ? itemDto.getSummary() : getString(R.string.no));
        if (TextUtils.isEmpty(itemDto.getCopyright())) {
            bibleCopyright.setVisibility(View.GONE);
        } else {
            bibleCopyright.setText(itemDto.getCopyright());
        }
        if(!TextUtils.isEmpty(itemDto.getProviders())){
            data_container.setVisibility(View.VISIBLE);
            data_provider.setText(itemDto.getProviders());
            // The provider row becomes tappable, and shows its arrow, only when a link exists
            // besides the provider text.
            if(!TextUtils.isEmpty(itemDto.getProviderLink())){
                img_more.setVisibility(View.VISIBLE);
                data_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicWebActivity.start(mContext,itemDto.getProviderLink(),false);
                    }
                });
            }
        }
        topTitle.setText(itemDto.getTitle());
        // Builds the notice followed by two links joined by the word for "or"; each link opens the
        // feedback screen with a different type, 8 or 9.
        bibleWarnText.setText(getString(R.string.translate_notice_start) + "\n");
        SpannableString spanOwn = new SpannableString(getString(R.string.bible_use_permission));
        spanOwn.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                FeedbackActivity.start(ContrastBookDetailActivity.this, 8);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the link color without an underline.
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(ContrastBookDetailActivity.this, R.color.link_color));
            }
        }, 0, spanOwn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(spanOwn);
        bibleWarnText.append(" " + getString(R.string.or) + " ");
        SpannableString spanRetrans = new SpannableString(getString(R.string.translate_notice_end));
        spanRetrans.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                FeedbackActivity.start(ContrastBookDetailActivity.this, 9);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(ContrastBookDetailActivity.this, R.color.link_color));
            }
        }, 0, spanRetrans.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(spanRetrans);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        bibleWarnText.setMovementMethod(LinkMovementMethod.getInstance());
        contrastList = new LinkedHashSet<>(PersonPre.getContrastList());

        if (oldItem == null) {
            bibleUpdate.setVisibility(View.GONE);
        } else {
            if (itemDto.getOwning() == 0) {
                bibleCopyright.append("\n" + getString(R.string.owing_notice));
            }
            // The update button appears only when the passed item has a higher version number and
            // the id is not "bible_cuv_simple".
            if (oldItem.getVers() < itemDto.getVers() && !itemDto.getId().equals("bible_cuv_simple")) {
                bibleUpdate.setVisibility(View.VISIBLE);
            } else {
                bibleUpdate.setVisibility(View.GONE);
            }
        }

        if (contrastList.contains(itemDto.getId())) {
            joinContrast.setSelected(true);
            joinContrast.setText(getString(R.string.cancel_contrast));
        } else {
            joinContrast.setSelected(false);
            joinContrast.setText(getString(R.string.join_contrast));
        }
        if (TextUtils.isEmpty(voiceId)) {
            voiceSet.setVisibility(View.GONE);
        } else {
            voiceSet.setVisibility(View.VISIBLE);
            // A digits-only voice id gets the generic text-to-speech label. Any other id is looked
            // up in voiceDataMap, and if it is not found the row keeps its layout text.
            if (TextUtils.isDigitsOnly(voiceId.split("%")[0])) {
                voiceSet.setText(getString(R.string.tts_read));
            } else {
                VerseVoiceDto voiceDto = voiceDataMap.get(voiceId.split("%")[0]);
                if (voiceDto != null) {
                    voiceSet.setText(voiceDto.getAnamem());
                }
            }
        }
        if (TextUtils.isEmpty(colorId)) {
            colorSet.setTextColor(ContextCompat.getColor(this,PersonPre.getDark() ? R.color.text_color_not_dark:R.color.text_color_not_light));
        } else {
            // A value such as "123_x" sets color int 123 directly, while "5" takes entry 5 of
            // NumSetUtils.contrastTextColor().
            if (colorId.contains("_")) {
                colorSet.setTextColor(Integer.parseInt(colorId.split("_")[0]));
            } else {
                colorSet.setTextColor(NumSetUtils.contrastTextColor()[Integer.parseInt(colorId)]);
            }
        }
        // The voice popup must exist before initPop, because the speed popup's callbacks call into
        // changePop.
        showVoiceDialog();
        initPop();
        // Opens the typeface chooser for this Bible; the chosen font is read back in onResume
        // rather than from the activity result.
        layout_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TypefaceActivity.class);
                intent.putExtra("BIBLEID",itemDto.getId());
                startActivityForResult(intent,START_TO_FONT);
            }
        });

    }

    final int START_TO_FONT = 512341;
    /**
     * Refreshes the font row each time the screen returns. No saved font name shows the
     * follow-system text; otherwise a preview image is loaded, taken from the "/night" path when
     * dark mode is on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String fontsName = PersonPre.getTypeFaceChoiceBible(itemDto.getId());
        FindfontsItemDto fontsItem = BibleTTfTools.getFontsItem(fontsName);
        if(TextUtils.isEmpty(fontsName)){
            tv_style.setText(R.string.follow_system);
            tv_style.setVisibility(View.VISIBLE);
            img_style.setVisibility(View.GONE);
        }else{
            tv_style.setVisibility(View.GONE);
            img_style.setVisibility(View.VISIBLE);
            String talkUrl = "";
            if(PersonPre.getDark()) {
                talkUrl = fontsItem.getHost()+"/night"+fontsItem.getImg();
            }else{
                talkUrl = fontsItem.getHost()+fontsItem.getImg();
            }
            GlideHelper.showTalkImg(mContext,talkUrl,img_style);
        }
    }

    /**
     * Stays -1 until a voiceId with a speed part is parsed or the user picks a speed, so a voice
     * chosen before that is encoded with speed -1.
     */
    private int nowSpeed = -1;

    /**
     * Creates a new voice popup with speed shown and loop hidden. It fills the popup with
     * allVoiceData and, when voiceId is set, restores its speed label and selection; that step
     * expects the "id%speed" form with a second part present.
     */
    private void showVoiceDialog() {
        changePop = new VoiceChangePopupWindows(this);
        changePop.showSpeed(true);
        changePop.showLoop(false);
        changePop.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int postion, int type) {
                // Type 0 is a voice tap, 1 is ignored, and 2 swaps this popup for the speed popup
                // anchored at the bottom.
                switch (type) {
                    case 0:
                        if (TextUtils.isEmpty(changePop.getValue(postion).getAname())) { //无效占位
                            return;
                        }
                        // Choosing a text-to-speech entry while AiSpeakUtil.aiCanUse() is false
                        // only shows a dialog that can open the system text-to-speech settings;
                        // the selection does not change.
                        if (getString(R.string.alto_play).equals(changePop.getValue(postion).getAname()) && !AiSpeakUtil.aiCanUse()) {
                            DialogHelper.showEasyDialog(ContrastBookDetailActivity.this, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Tools.isButtonDubleClick500()) {
                                        return;
                                    }
                                    startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                                }
                            });
                            return;
                        }
                        changePop.setDataSelect(postion);
                        // The hasSummary 1 entry is never kept selected: selection moves back one
                        // position to its hasSummary 0 partner and the system text-to-speech
                        // settings open under request 1078.
                        if (changePop.getSelectValue().getAname().equals(getString(R.string.alto_play)) && changePop.getSelectValue().getHasSummary() == 1) {
                            changePop.setDataSelect(postion - 1);
                            startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                        }
                        // Rebuilt from whichever entry ended up selected, so the setting jump
                        // above leaves the partner entry's aid in voiceId.
                        voiceId = changePop.getSelectValue().getAid() + "%" + nowSpeed;
                        if(TextUtils.isDigitsOnly(changePop.getSelectValue().getAid())){
                            voiceSet.setText(changePop.getSelectValue().getLangs());
                        }else{
                            voiceSet.setText(getString(R.string.tts_read));
                        }
                        hasChange = true;

                        break;
                    case 1:
                        break;
                    case 2:
                        popupWindows.setSpeed(nowSpeed);
                        changePop.dismiss();
                        popupWindows.showAtLocation(introduceText, Gravity.BOTTOM, 0, 0);
                        break;
                }
            }
        });

        changePop.setData(allVoiceData);
        if (!TextUtils.isEmpty(voiceId)) {
            nowSpeed = Integer.parseInt(voiceId.split("%")[1]);
            changePop.setSpeed(String.format("%s%s", getString(R.string.play_speed_c), NumSetUtils.speedText(nowSpeed)));
            changePop.setIdSelect(voiceId.split("%")[0]);
        }

    }

    /**
     * The speed popup writes the new speed into nowSpeed and voiceId and reopens the voice popup.
     * Dismissing it in any way also reopens the voice popup, after a 100 ms delay posted on a new
     * Handler.
     */
    private void initPop() {
        popupWindows = new ReadSpeedPopWindows(this);
        popupWindows.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speedNow) {
                nowSpeed = speedNow;
                voiceId = changePop.getSelectValue().getAid() + "%" + nowSpeed;
                changePop.setSpeed(String.format("%s%s", getString(R.string.p_voice_speed), NumSetUtils.speedText(nowSpeed)));
                hasChange = true;
                changePop.showAtLocation(introduceText, Gravity.BOTTOM, 0, 0);
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changePop.showAtLocation(introduceText, Gravity.BOTTOM, 0, 0);
                    }
                }, 100);
            }
        });
    }

    /**
     * Keeps voices whose tid equals this item's id. For "bible_cuvs_simple" it also accepts voices
     * with tid "bible_cuv_simple", then sorts the result by VerseVoiceDto's own ordering.
     */
    private List<VerseVoiceDto> getBibleVoice(List<VerseVoiceDto> data) {
        List<VerseVoiceDto> itemList = new ArrayList<>();
        for (VerseVoiceDto voiceDto : data) {
            if (voiceDto.getTid().equals(itemDto.getId())) {
                itemList.add(voiceDto);
            } else if ("bible_cuvs_simple".equals(itemDto.getId())) {
                if (voiceDto.getTid().equals("bible_cuv_simple")) {
                    itemList.add(voiceDto);
                }
            }
        }
        Collections.sort(itemList);
        return itemList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The returned extras are voiceId, colorId and bibleId; without a change the default back
     * behaviour runs and no result is set here.
     */
    @Override
    public void onBackPressed() {
        if (hasChange) {
            Intent intent = new Intent();
            intent.putExtra("voiceId", voiceId);
            intent.putExtra("colorId", colorId);
            intent.putExtra("bibleId", itemDto.getId());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every listed view shares this handler, and taps that Tools.isButtonDubleClick500 flags as
     * repeated are dropped before dispatch.
     */
    @Event(value = {R.id.activity_back, R.id.down_word, R.id.join_translate, R.id.join_contrast, R.id.bible_update, R.id.color_set, R.id.voice_set})
    private void onClick(View view) {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back:
                if (hasChange) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("voiceId", voiceId);
                    mIntent.putExtra("colorId", colorId);
                    mIntent.putExtra("bibleId", itemDto.getId());
                    setResult(RESULT_OK, mIntent);
                }
                finish();
                break;
            case R.id.bible_update:
                RequestParams params = new RequestParams(itemDto.getDownUrl());
                params.setHeader("Referer", "http://referer.example");
                // The archive is saved as "<id>.7z" under AppConstants.downLoadMain.
                params.setSaveFilePath(AppConstants.downLoadMain + "/" + itemDto.getId() + ".7z");
                x.http().get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        try {
                            // The old database is set aside and its journal deleted before
                            // extraction, so the archive's contents replace them in
                            // DownloadUtils.downBook; a failed extraction puts the old one back.
                            File oldBibleFile = new File(DownloadUtils.downBook + "/" + itemDto.getId() + ".db");
                            File oldJournal = new File(DownloadUtils.downBook + "/" + itemDto.getId() + ".db-journal");
                            File keptBibleFile = new File(oldBibleFile.getPath() + ".old");
                            if (oldBibleFile.exists()) {
                                oldBibleFile.renameTo(keptBibleFile);
                            }
                            if (oldJournal.exists()) {
                                oldJournal.delete();
                            }
                            Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                                @Override
                                public void onSucceed() {
                                    keptBibleFile.delete();
                                    DownloadUtils.deleteFile(result.getPath());
                                    showTipsText(getString(R.string.update_success_open_again));
                                    // Other screens are told through the "down_detail_do" event,
                                    // carrying the item as JSON, and the button is hidden so the
                                    // same update is not started twice.
                                    EventBus.getDefault().post(new MessageEvent("down_detail_do", gson.toJson(itemDto)));
                                    bibleUpdate.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    keptBibleFile.renameTo(oldBibleFile);
                                    showTipsId(R.string.data_error);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The remaining download callbacks are left empty, so failures and
                    // cancellation show nothing to the user.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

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

                    }
                });
                break;
            case R.id.join_contrast:
                // Toggles membership by the button's selected state and saves the whole set at
                // once.
                if (joinContrast.isSelected()) {
                    joinContrast.setSelected(false);
                    joinContrast.setText(getString(R.string.join_contrast));
                    contrastList.remove(itemDto.getId());
                } else {
                    joinContrast.setSelected(true);
                    joinContrast.setText(getString(R.string.cancel_contrast));
                    contrastList.add(itemDto.getId());
                }
                PersonPre.saveContrastList(contrastList);
                hasChange = true;
                break;
            case R.id.color_set:
                // Opens the color chooser; its answer is read in onActivityResult.
                ContrastColorSetActivity.start(this, colorId, itemDto.getId());
                break;
            case R.id.voice_set:
                // Shows the voice popup under the tapped row, using the height computed for the
                // current orientation.
                changePop.showVoice(view, Gravity.BOTTOM, 0, 0, totalHeight);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A color is applied only for request code 1071 with result code 2008 and non-null data.
        // Empty or "defaultColor" falls back to the theme's text color, while other values are
        // decoded like colorId in initWidget.
        if (requestCode == 1071 && resultCode == 2008 && data != null) {
            colorId = data.getStringExtra("BIBLE_VIPcontrast_color");
            hasChange = true;
            if (TextUtils.isEmpty(colorId) || colorId.equals("defaultColor")) {
                colorSet.setTextColor(ContextCompat.getColor(this,PersonPre.getDark() ? R.color.text_color_not_dark:R.color.text_color_not_light));
            } else {
                if (colorId.contains("_")) {
                    colorSet.setTextColor(Integer.parseInt(colorId.split("_")[0]));
                } else {
                    colorSet.setTextColor(NumSetUtils.contrastTextColor()[Integer.parseInt(colorId)]);
                }
            }

        }
    }
}
