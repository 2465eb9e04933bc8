/*
 * Shows and edits the voice-reading settings: follow, loop and theme choices in three grids, a
 * speed popup, a floating-window switch, a next-chapter switch and a popup listing recorded voices
 * plus text-to-speech entries. Every choice is saved to PersonPre first and then announced on
 * EventBus, so the listening reader reacts without this activity holding it. initWidget reads the
 * extras set by start, fills allVoiceData from a cached JSON file, then runs setVoice, initPop and
 * showVoiceDialog in that order. isAi picks which stored speed and loop set is used: Alto for
 * speech synthesis, Person for recordings.
 */
package com.calmenia.biblevip.read;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.home.activity.ReadSettingActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.read.adapter.VoiceSetGirdAdapter;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.biblevip.voice.StarrSkyTools;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_voice_read_set)
public class VoiceReadSetActivity extends BaseTranslateActivity {
    /**
     * Shows the current voice name: the recording's getAnamem in recorded mode, or the TTS label
     * in AI mode, as set by setVoice.
     */
    @ViewInject(R.id.voice_copyright)
    TextView voiceCopyright;//修改朗读人
    /**
     * Its selected state mirrors PersonPre.getVoiceShowOutside, and initWidget forces both to
     * false when overlay permission is missing.
     */
    @ViewInject(R.id.show_set)
    ImageView showSet;
    /**
     * Hidden below API 23, where the overlay-permission settings screen used by initDialog does
     * not exist.
     */
    @ViewInject(R.id.all_float_show)
    FrameLayout allFloatShow;
    @ViewInject(R.id.them_grid)
    GridView themeGrid;

    @ViewInject(R.id.follow_grid)
    GridView followGrid;
    @ViewInject(R.id.loop_grid)
    GridView loopGrid;
    @ViewInject(R.id.voice_speed)
    TextView voiceSpeed;
    /**
     * Visible only for a logged-in user with card mode on; voiceIntoNext inside it toggles
     * PersonPre.getVoiceToNext.
     */
    @ViewInject(R.id.voice_next)
    FrameLayout voiceNext;
    @ViewInject(R.id.voice_into_next)
    ImageView voiceIntoNext;
    private AlertDialog alertDialog;
    private VoiceSetGirdAdapter followAdapter, loopAdapter, themeAdapter;
    /**
     * Four loop labels; AI mode shows all four, while recorded mode shows subList(1, 4), which
     * leaves out the single-verse loop.
     */
    private List<String> loop;
    private ReadSpeedPopWindows popupWindows;
    /**
     * Replaced on every showVoiceDialog call, so a caller that rebuilds it must dismiss the old
     * instance first.
     */
    private PopupWindows choosePop;
    private VoiceSetDialogAdapter voiceDialogAdapter;
    /**
     * Recordings for the current tid, sorted, optionally padded with one blank entry and followed
     * by two alto entries; this is the list behind the voice popup.
     */
    private List<VoiceListItemDto> allVoiceData;
    private Gson gson;
    /**
     * The current voice item passed through start; initWidget and getBibleVoice read its fields
     * directly, so start must be given a non-null item.
     */
    private VoiceListItemDto voiceData ;
    private boolean isAi = false;
    private int aiMode = 0;
    /**
     * Extra keys shared by start and initWidget; they must stay identical on both sides.
     */
    private static String aiExtra = "extraAi";
    private static String aiModeExtra = "extraAiMode";
    private static String dataExtra = "extraData";
    /**
     * Upper bound in pixels for the voice grid height. Division happens before multiplication, so
     * a portrait 1080x2340 screen gives 2340/4*3 = 1755 and landscape gives 1080/5*3 = 648.
     */
    private int totalHeight;

    /**
     * Recomputes the height cap for the new orientation and rebuilds the voice popup. The old
     * popup is dismissed first because showVoiceDialog overwrites choosePop and would otherwise
     * leave it on screen with no reference.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        choosePop.dismiss();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        showVoiceDialog();
    }

    /**
     * The extras read back in initWidget; data must be Serializable because it is read with
     * getSerializableExtra.
     */
    public static void start(Context context, boolean ai, int aiMode, VoiceListItemDto data) {
        Intent intent = new Intent(context, VoiceReadSetActivity.class);
        intent.putExtra(aiExtra, ai);
        intent.putExtra(aiModeExtra, aiMode);
        intent.putExtra(dataExtra, data);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        isAi = getIntent().getBooleanExtra(aiExtra, false);
        aiMode = getIntent().getIntExtra(aiModeExtra, 0);
        voiceData = (VoiceListItemDto) getIntent().getSerializableExtra(dataExtra);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        followAdapter = new VoiceSetGirdAdapter(this);
        loopAdapter = new VoiceSetGirdAdapter(this);
        themeAdapter = new VoiceSetGirdAdapter(this);
        followGrid.setAdapter(followAdapter);
        loopGrid.setAdapter(loopAdapter);
        themeGrid.setAdapter(themeAdapter);
        allVoiceData = new ArrayList<>();
        // Keeps the float switch honest: without overlay permission the stored flag is reset so
        // the switch cannot show the float as on.
        if (PermissionUtil.hasPermissionOnActivityResult(this)) {
            showSet.setSelected(PersonPre.getVoiceShowOutside());
        } else {
            PersonPre.saveVoiceShowOutside(false);
            showSet.setSelected(false);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            allFloatShow.setVisibility(View.GONE);
        }

        // If the cache file is missing or its JSON is malformed, the exception is caught and
        // allVoiceData stays empty, which later makes showVoiceDialog show the no-audio tip.
        String localVoiceData = FileUtil.readTxtFile(new File(DownloadUtils.cacheTextSave + "/" + "voice_data_save" + ".json"));
        try {
            List<VoiceListItemDto> allApiData = Arrays.asList(gson.fromJson(localVoiceData, VoiceListItemDto[].class));
            allVoiceData.addAll(getBibleVoice(allApiData));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // For matching ISO and shows == 0, two alto entries are appended. A blank entry first
        // makes the count even, so with 3 recordings the list becomes 3 + 1 + 2 = 6; the height
        // formula in showVoiceDialog counts size/2 rows.
        if (JudgeUtils.isInIso(voiceData.getIso()) && voiceData.getShows() == 0) {
            //判断数量是否为奇数
            if (allVoiceData.size() % 2 == 1) {
                // This blank entry has no aname, so the popup click handler ignores it.
                allVoiceData.add(new VoiceListItemDto());
            }
            for (int i = 0; i < 2; i++) {
                VoiceListItemDto api = new VoiceListItemDto();
                // sorts 0 means using TTS directly; sorts 1 means opening the system TTS settings,
                // as the popup click handler shows.
                api.setSorts(i);
                api.setAname(getString(R.string.alto_play));
                allVoiceData.add(api);
            }
        }
        String[] follow = {getString(R.string.up_down_follow)
                , getString(R.string.point_follow)};
        // Built as a mutable ArrayList; setVoice and setVoiceMode pass a subList view of it to the
        // loop adapter.
        loop = new ArrayList<>(Arrays.asList(getString(R.string.single_verse_loop), getString(R.string.chapter_loop), getString(R.string.book_loop), getString(R.string.bible_loop)));
        String[] theme = {getString(R.string.simple_theme), getString(R.string.filter_theme)};
        followAdapter.setList(Arrays.asList(follow));
        themeAdapter.setList(Arrays.asList(theme));

        showSet.setImageResource(PersonPre.getDark() ? R.drawable.voice_switch_icon : UIUtils.getResId(VoiceReadSetActivity.this, "set_switch_" + PersonPre.getStyleColor()));
        voiceIntoNext.setImageResource(PersonPre.getDark() ? R.drawable.voice_switch_icon : UIUtils.getResId(VoiceReadSetActivity.this, "set_switch_" + PersonPre.getStyleColor()));

        // Stored true means point-follow, which is grid position 1; the click listener below
        // writes it back the same way.
        followAdapter.setSelectItem(PersonPre.getReadVoiceMode()?1:0);
        loopAdapter.setSelectItem(getLoopSelect());
        themeAdapter.setSelectItem(PersonPre.getReadStyleBack()?1:0);
        followGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonPre.saveReadVoiceMode(position==1);
                followAdapter.setSelectItem(position);
                EventBus.getDefault().post(new MessageEvent("voice_set_change", "follow"));
            }
        });
        loopGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old stored loop value is read before saving, so the posted event carries the
                // previous value, not the new one.
                int value = isAi ? PersonPre.getAltoReadLoop() : PersonPre.getPersonReadLoop();
                if (isAi) {
                    // AI stores positions 0 to 2 as they are and the last (Bible loop) as -1.
                    // Recorded mode shows chapter, book and Bible at positions 0 to 2 and stores
                    // them as 1, 2 and -1. getLoopSelect reverses both mappings.
                    PersonPre.saveAltoReadLoop(position == 3 ? -1 : position);
                } else {
                    PersonPre.savePersonReadLoop(position == 2 ? -1 : (position + 1));
                }
                loopAdapter.setSelectItem(position);
                EventBus.getDefault().post(new MessageEvent("voice_set_change", "loop", value));
            }
        });
        themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonPre.saveReadStyleBack(position==1);
                themeAdapter.setSelectItem(position);
                EventBus.getDefault().post(new MessageEvent("voice_set_change", "filter"));
            }
        });
        // Runs after the grids and listeners exist, because setVoice fills the loop adapter
        // according to isAi.
        setVoice();
        if (!TextUtils.isEmpty(PersonPre.getUserID()) && PersonPre.getCardMode()) {//卡槽
            voiceNext.setVisibility(View.VISIBLE);
            voiceIntoNext.setSelected(PersonPre.getVoiceToNext());
        } else
            voiceNext.setVisibility(View.GONE);
        // showVoiceDialog comes last because it needs allVoiceData fully built and padded.
        initPop();
        showVoiceDialog();


    }

    /**
     * Fills the speed text, voice name and loop list from the stored values of the current mode.
     */
    private void setVoice() {

        if (!isAi) {
            voiceSpeed.setText(NumSetUtils.speedText(PersonPre.getPersonSpeed()));
            voiceCopyright.setText(voiceData.getAnamem());
        } else {//ai
            voiceSpeed.setText(NumSetUtils.speedText(PersonPre.getAltoSpeed()));
            voiceCopyright.setText(getAiVoiceName());
        }
        loopAdapter.setList(isAi ? loop : loop.subList(1, 4));
    }

    private String getAiVoiceName() {
        return getString(R.string.tts_read);
    }

    /**
     * Refreshes the loop list, posts play_type 0 for AI or 1 for recorded, and closes. Its only
     * caller sets isAi to false first, so the posted value is 1 there.
     */
    private void setVoiceMode() {

        loopAdapter.setList(isAi ? loop : loop.subList(1, 4));
        EventBus.getDefault().post(new MessageEvent("voice_set_change", "play_type", isAi ? 0 : 1));
        finish();
    }

    /**
     * Maps the stored loop value back to a grid position. Any value not listed, including -1,
     * lands on the last item; for example, a stored Person value of -1 selects position 2, the
     * Bible loop.
     */
    private int getLoopSelect() {
        if (isAi) {
            switch (PersonPre.getAltoReadLoop()) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
                default:
                    return 3;
            }
        } else {
            switch (PersonPre.getPersonReadLoop()) {
                case 1:
                    return 0;
                case 2:
                    return 1;
                default:
                    return 2;
            }
        }
    }

    /**
     * Creates a fresh speed popup seeded with the current mode's stored speed; it is called again
     * after returning from the reading settings screen.
     */
    private void initPop() {
        popupWindows = new ReadSpeedPopWindows(this);
        //设置pop view并初始化
        if (isAi) {
            popupWindows.setSpeed(PersonPre.getAltoSpeed());
        } else {
            popupWindows.setSpeed(PersonPre.getPersonSpeed());
        }
        popupWindows.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {

                // AI speed is saved through PersonPre.saveAltoSpeed, while recorded speed goes
                // through StarrSkyTools.setSpeed; both update the label and post "speed".
                if (isAi) {
                    PersonPre.saveAltoSpeed(speed);
                    voiceSpeed.setText(NumSetUtils.speedText(speed));
                } else {
                    StarrSkyTools.setSpeed(speed);
                    voiceSpeed.setText(NumSetUtils.speedText(speed));
                }
                EventBus.getDefault().post(new MessageEvent("voice_set_change", "speed"));

            }
        });


    }

    /**
     * Keeps items that share the current tid and have shows == 0, but only when the current item's
     * getHasPeo() is non-zero; otherwise the result is empty. The sort uses VoiceListItemDto's own
     * ordering.
     */
    private List<VoiceListItemDto> getBibleVoice(List<VoiceListItemDto> unZipList) {
        List<VoiceListItemDto> bscData = new ArrayList<>();
        for (VoiceListItemDto item : unZipList) {
            if (voiceData.getTid().equals(item.getTid()) && voiceData.getHasPeo() != 0 && item.getShows() == 0) {
                bscData.add(item);
            }
        }
        Log.e("com.biblevip.tag", "getBibleVoice: " + gson.toJson(bscData));
        Collections.sort(bscData);
        return bscData;
    }

    /**
     * Builds a new voice popup each call. Clicks either switch between TTS and recordings, choose
     * another recording, or open system TTS settings. Every path that really changes the voice
     * closes this activity.
     */
    private void showVoiceDialog() {

        choosePop = new PopupWindows(this);
        View pView = choosePop.initPopupWindow(R.layout.pop_contrast_choose_voice);
        SkinManager.getInstance().injectSkin(pView);
        StickyGridHeadersGridView popGrid = pView.findViewById(R.id.voice_list);
        TextView confirm = pView.findViewById(R.id.confirm_button);
        confirm.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        confirm.setVisibility(View.GONE);
        voiceDialogAdapter = new VoiceSetDialogAdapter(this);
        popGrid.setAdapter(voiceDialogAdapter);
        popGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the blank padding entry.
                if (TextUtils.isEmpty(voiceDialogAdapter.getValue(position).getAname())) {
                    return;
                }
                // Picking an alto entry while TTS is unusable only shows a notice that can open
                // the system TTS settings; the selection does not move.
                if (getString(R.string.alto_play).equals(voiceDialogAdapter.getValue(position).getAname()) && !AiSpeakUtil.aiCanUse()) {

                    DialogHelper.showEasyDialog(VoiceReadSetActivity.this, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VoiceReadSetActivity.this.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                        }
                    });
                    return;
                }
                // Must run before the branches, since getSelectData below reads the item chosen
                // here.
                voiceDialogAdapter.setSelect(position);
                if (isAi) {//ai
                    // In AI mode, the sorts 0 alto entry is the voice already in use, so the popup
                    // just closes. The sorts 1 entry moves the highlight back to the entry before
                    // it and opens TTS settings; request 1078 is handled in onActivityResult.
                    if (voiceDialogAdapter.getSelectData().getAname().equals(getString(R.string.alto_play))) {//ai 切系统选项
                        if (voiceDialogAdapter.getSelectData().getSorts() == 0) {
                            choosePop.dismiss();
                            return;
                        } else {
                            voiceDialogAdapter.setSelect(position - 1);
                            startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                            choosePop.dismiss();
                            return;
                        }
                    } else {
                        // Picking the current recording posts play_type 1 to leave TTS for it; any
                        // other recording is sent whole as JSON in "voice_set_over".
                        if (voiceDialogAdapter.getSelectData().getId().equals(voiceData.getId())) {
                            EventBus.getDefault().post(new MessageEvent("voice_set_change", "play_type", 1));
                        } else {
                            EventBus.getDefault().post(new MessageEvent("voice_set_over", gson.toJson(voiceDialogAdapter.getSelectData())));
                        }

                    }
                } else {
                    // In recorded mode, the sorts 0 alto entry posts play_type 0 to switch to TTS
                    // and then falls through to finish.
                    if (voiceDialogAdapter.getSelectData().getAname().equals(getString(R.string.alto_play))) {
                        if (voiceDialogAdapter.getSelectData().getSorts() == 0) {
                            EventBus.getDefault().post(new MessageEvent("voice_set_change", "play_type", 0));
                        } else {
                            voiceDialogAdapter.setSelect(position - 1);
                            startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                            choosePop.dismiss();
                            return;
                        }
                    } else {
                        // Picking the recording already playing only closes the popup; the
                        // activity stays open.
                        if (!voiceDialogAdapter.getSelectData().getId().equals(voiceData.getId())) {
                            VoiceListItemDto voiceListItemDto = voiceDialogAdapter.getSelectData();
                            //另一个版本的
                            EventBus.getDefault().post(new MessageEvent("voice_set_over", gson.toJson(voiceListItemDto)));
                        } else {
                            //没变化
                            choosePop.dismiss();
                            return;
                        }
                    }
                }


                // Reached only after an event has been posted, so closing both popup and activity
                // hands control back to the reader.
                choosePop.dismiss();
                finish();
            }
        });
        // With no entries, the popup keeps an empty adapter and its default layout size, and the
        // cancel button is left unwired.
        if (allVoiceData.isEmpty()) {
            showTipsText(getString(R.string.this_bible_has_no_audio));
            return;
        }
        voiceDialogAdapter.setList(allVoiceData);
        // AI mode highlights by the stored Alto read type, while recorded mode highlights by the
        // current item's aid.
        if (isAi) {
            voiceDialogAdapter.setAiSelect(PersonPre.getAltoReadType());
        } else {
            voiceDialogAdapter.setSelectId(voiceData.getAid());
        }
        // With recordings plus alto entries, the height is rows times 70dp plus 60dp, capped at
        // totalHeight; 6 items give 3*70+60 = 270dp. Only the two alto entries give a fixed 170dp,
        // and a list with no alto entries gives 120dp.
        if (allVoiceData.size() > 2 && allVoiceData.get(allVoiceData.size() - 1).getAname().equals(getString(R.string.alto_play))) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.min((allVoiceData.size() / 2) * DensityUtil.dip2px(70) + DensityUtil.dip2px(60), totalHeight));
            params.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            popGrid.setLayoutParams(params);
        } else if (allVoiceData.size() == 2 && allVoiceData.get(allVoiceData.size() - 1).getAname().equals(getString(R.string.alto_play))) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(170));
            params.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            popGrid.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(120));
            params.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            popGrid.setLayoutParams(params);
        }

        pView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePop.dismiss();
            }
        });

    }

    @Event({R.id.activity_back, R.id.person_read,R.id.show_set,R.id.voice_type, R.id.voice_speed, R.id.voice_speed_frame, R.id.bottom, R.id.voice_into_next,R.id.read_set})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
            case R.id.bottom:
                finish();
                break;
            case R.id.read_set:
                // Result 1007 makes onActivityResult refresh colours and rebuild both popups.
                startActivityResult(ReadSettingActivity.class, 1007);
                break;
            case R.id.show_set:
                // Turning the float off needs no permission. Turning it on needs overlay
                // permission, and without it initDialog asks the user to grant it.
                if (PersonPre.getVoiceShowOutside()) {
                    PersonPre.saveVoiceShowOutside(false);
                    EventBus.getDefault().post(new MessageEvent("voice_frag_change", "close_float"));
                    showSet.setSelected(false);
                } else {
                    if (PermissionUtil.hasPermissionOnActivityResult(this)) {
                        PersonPre.saveVoiceShowOutside(true);
                        showSet.setSelected(true);
                        EventBus.getDefault().post(new MessageEvent("voice_frag_change", "show_float"));
                    } else {
                        initDialog();
                    }
                }
                break;
            case R.id.voice_into_next:
                if (PersonPre.getVoiceToNext()) {
                    PersonPre.saveVoiceToNext(false);
                    voiceIntoNext.setSelected(false);
                } else {
                    PersonPre.saveVoiceToNext(true);
                    voiceIntoNext.setSelected(true);
                }
                break;
            case R.id.voice_type://弹框选音频来源
                // Only the first popup entry is checked. It is an alto entry only when there are
                // no recordings, and then an unusable TTS shows the notice instead of the popup.
                VoiceListItemDto voiceListItemDto = voiceDialogAdapter.getValue(0);
                if (voiceListItemDto != null) {
                    if (getString(R.string.alto_play).equals(voiceListItemDto.getAname()) && !AiSpeakUtil.aiCanUse()) {
                        DialogHelper.showEasyDialog(this, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VoiceReadSetActivity.this.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                            }
                        });
                        return;
                    }
                }
                choosePop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.voice_speed:
            case R.id.voice_speed_frame:
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);//底部弹出
                break;
            case R.id.person_read:
                // Acts only in AI mode: it switches to recordings and closes through setVoiceMode.
                if (!isAi) {
                    return;
                }
                isAi = false;
                setVoiceMode();
                break;
            default:
                break;
        }
    }

    /**
     * Explains the overlay permission. "Not open" stores the current day through
     * saveVoiceShowDate, and "open" sends the user to this app's overlay-permission page with
     * request 12.
     */
    private void initDialog() {
        alertDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        alertDialog.setCanceledOnTouchOutside(false);

        View dView = LayoutInflater.from(this).inflate(R.layout.dialog_voice_open_notice, null);
        SkinManager.getInstance().injectSkin(dView);
        alertDialog.setView(dView);
        dView.findViewById(R.id.not_warn).setVisibility(View.GONE);
        dView.findViewById(R.id.not_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonPre.saveVoiceShowDate(DateStampUtils.absDayTime());
                alertDialog.dismiss();
            }
        });
        dView.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 12);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The settings screen's result code does not say whether permission was granted, so it
            // is checked again here.
            case 12:
                if (PermissionUtil.hasPermissionOnActivityResult(VoiceReadSetActivity.this)) {
                    PersonPre.saveVoiceShowOutside(true);
                    showSet.setSelected(true);
                    EventBus.getDefault().post(new MessageEvent("voice_frag_change", "show_float"));
                } else {
                    showTipsText(getString(R.string.permission_open_fail));
                }
                break;
            case 1078://从系统设置里回来  重设ai朗读人
                // After returning from TTS settings, AI mode asks the reader to reset its voice
                // and recorded mode switches to TTS; both then close.
                if (isAi) {
                    EventBus.getDefault().post(new MessageEvent("voice_set_change", "voice_mode"));
                } else {
                    EventBus.getDefault().post(new MessageEvent("voice_set_change", "play_type", 0));
                }
                finish();
                break;
            case 1007:
                // Redraws the grids and icons, since the reading settings may have changed dark
                // mode or the style colour that they use.
                followAdapter.notifyDataSetChanged();
                loopAdapter.notifyDataSetChanged();
                themeAdapter.notifyDataSetChanged();
                showSet.setImageResource(PersonPre.getDark() ? R.drawable.voice_switch_icon : UIUtils.getResId(VoiceReadSetActivity.this, "set_switch_" + PersonPre.getStyleColor()));
                voiceIntoNext.setImageResource(PersonPre.getDark() ? R.drawable.voice_switch_icon : UIUtils.getResId(VoiceReadSetActivity.this, "set_switch_" + PersonPre.getStyleColor()));

                // Rebuilds both popups so they pick up the new appearance; the old choosePop is
                // replaced without being dismissed here.
                initPop();
                showVoiceDialog();
                EventBus.getDefault().post(new MessageEvent("voice_set_change", "color"));
                break;

        }
    }
}
