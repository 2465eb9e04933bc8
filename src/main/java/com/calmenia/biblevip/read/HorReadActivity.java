/*
 * Runs the horizontal listening screen, where a ViewPager of HorReadFragment chapter pages sits
 * above a player bar and a settings panel. The panel covers read mode (AI or person), voice,
 * speed, loop range, sleep timer and background theme. The base class supplies the playback binder
 * myBinder, the reading position helpers and the callbacks onReadTime, onReadStateChange,
 * onPrepared, onPageChange and onComplete, which feed progress back into the seek bars and each
 * live fragment's highlighted verse. A page change made by the user starts playback of that
 * chapter, while a page change made to follow playback sets isAltoJump first so the listener does
 * not replay. Every setting is written to PersonPre and read back from it whenever the UI is
 * refreshed.
 */
package com.calmenia.biblevip.read;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.itheima.wheelpicker.WheelPicker;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.adapter.AudioSelectAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.voice.StarrSkyTools;
import com.calmenia.httplib.dto.DownEventDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_voice_play)
public class HorReadActivity extends BaseReadActivity {
    @ViewInject(R.id.all_back)
    FrameLayout allBack;
    /**
     * Time of the last accepted tap on point_follow; taps within 1500 ms of it are ignored.
     */
    private long clickTime;

    /**
     * Takes a themed drawable in turnToNormal and is made transparent in setFilter, so the chapter
     * background shows through.
     */
    @ViewInject(R.id.pager_container)
    FrameLayout pagerContainer;
    @ViewInject(R.id.hide_voice)
    ImageView hideVoice;
    @ViewInject(R.id.read_pager)
    ViewPager readPager;
    @ViewInject(R.id.read_title)
    TextView readTitle;

    @ViewInject(R.id.ai_read)
    TextView aiRead;
    @ViewInject(R.id.person_read)
    TextView personRead;
    @ViewInject(R.id.voice_list)
    RecyclerView voiceList;
    @ViewInject(R.id.person_play_pro)
    FrameLayout personPlayPro;
    @ViewInject(R.id.single_loop)
    TextView singleLoop;
    @ViewInject(R.id.chapter_loop)
    TextView chapterLoop;
    @ViewInject(R.id.book_loop)
    TextView bookLoop;
    @ViewInject(R.id.bible_loop)
    TextView bibleLoop;
    @ViewInject(R.id.speed_text)
    TextView speedText;
    /**
     * Speed bar shared by both read modes: changeSetUIReadMode sets its max to 275 and its
     * progress to the active mode's saved speed.
     */
    @ViewInject(R.id.size_change)
    SeekBar sizeChange;
    @ViewInject(R.id.no_read_time)
    TextView noReadTime;
    @ViewInject(R.id.thirty_end)
    TextView thirtyEnd;
    @ViewInject(R.id.sixty_end)
    TextView sixtyEnd;
    @ViewInject(R.id.ninety_end)
    TextView ninetyEnd;

    /**
     * Playback position in whole seconds, with max equal to getChapterTime(); onStopTrackingTouch
     * multiplies the value by 1000 before seeking.
     */
    @ViewInject(R.id.play_progress)
    SeekBar playProgress;
    @ViewInject(R.id.played_time)
    TextView playedTime;
    @ViewInject(R.id.music_time)
    TextView musicTime;
    @ViewInject(R.id.play_to_next)
    ImageView playToNext;
    @ViewInject(R.id.play_to_front)
    ImageView playFront;
    @ViewInject(R.id.play_pause)
    ImageView playPause;
    @ViewInject(R.id.exit_text)
    TextView exitText;
    @ViewInject(R.id.normal_container)
    LinearLayout normalContainer;
    @ViewInject(R.id.verse_container)
    FrameLayout verseContainer;

    @ViewInject(R.id.down_voice)
    TextView downVoice;
    @ViewInject(R.id.down_container)
    LinearLayout downContainer;
    @ViewInject(R.id.speed_container)
    LinearLayout speedContainer;

    @ViewInject(R.id.download_manager)
    TextView downloadManager;
    @ViewInject(R.id.filter_theme)
    TextView filterTheme;
    @ViewInject(R.id.simple_theme)
    TextView simpleTheme;
    @ViewInject(R.id.exit_icon)
    ImageView exitIcon;
    @ViewInject(R.id.down_img)
    ImageView downImg;
    @ViewInject(R.id.top_f_line)
    View topFLine;
    @ViewInject(R.id.bottom_f_line)
    View bottomFLine;

    /**
     * Twin of playProgress, shown instead of it by setFilterBottom on the filter theme while the
     * settings panel is closed; both always get the same max and progress, so either one can seek.
     */
    @ViewInject(R.id.filter_progress)
    SeekBar filterProgress;
    @ViewInject(R.id.verse_tick)
    ImageView verseTick;
    @ViewInject(R.id.chapter_tick)
    ImageView chapterTick;
    @ViewInject(R.id.book_tick)
    ImageView bookTick;
    @ViewInject(R.id.bible_tick)
    ImageView bibleTick;
    @ViewInject(R.id.ai_read_tick)
    ImageView aiReadTick;
    @ViewInject(R.id.person_read_tick)
    ImageView personReadTick;
    @ViewInject(R.id.filter_tick)
    ImageView filterTick;
    @ViewInject(R.id.simple_tick)
    ImageView simpleTick;
    @ViewInject(R.id.no_tick)
    ImageView noTick;
    @ViewInject(R.id.thirty_tick)
    ImageView thirtyTick;
    @ViewInject(R.id.six_tick)
    ImageView sixTick;
    @ViewInject(R.id.custom_tick)
    ImageView customTick;
    /**
     * Resume banner built from PersonPre.getLastReadRecord in initReadData; almost every user
     * action hides it again.
     */
    @ViewInject(R.id.read_last_record)
    TextView readLastRecord;

    @ViewInject(R.id.set_bottom_container)
    FrameLayout setBottomContainer;
    @ViewInject(R.id.set_container)
    LinearLayout setContainer;
    @ViewInject(R.id.set_show_cover)
    ImageView setCover;
    @ViewInject(R.id.hor_read_type)
    TextView horReadType;
    @ViewInject(R.id.set_text)
    TextView setText;
    @ViewInject(R.id.set_img)
    ImageView setImage;

    /**
     * Recreated with a fresh FragmentManager binding each time initStartData or initReadData runs.
     */
    private ReadPagerAdapter readPagerAdapter;

    /**
     * Both selectors are bound to the same voiceList; changeSetUIReadMode attaches this one in AI
     * mode and personAudioAdapter in person mode.
     */
    private AudioSelectAdapter altoAudioAdapter;
    private AudioSelectAdapter personAudioAdapter;
    private PopupWindows popupWindows;
    /**
     * When true, the next onPageSelected treats the page change as programmatic: it clears the
     * flag and refreshes the background but does not start playback. It is set just before each
     * setCurrentItem that follows the player rather than the user.
     */
    private boolean isAltoJump = true;
    private WheelPicker startTimePicker, endTimePicker;
    private long time;
    /**
     * Mirror of sizeChange's progress that the plus and minus buttons step by 25;
     * changeSetUIReadMode resets it to the saved speed of the active mode.
     */
    int progressNum = 0;

    /**
     * Start offset to pass to play() on the next user page selection; -1 means none, and any
     * positive value is consumed once and reset.
     */
    private int cacheNeedPlayTime = -1;
    /**
     * Log tag made from this instance's toString, so log lines from different instances of the
     * screen stay apart.
     */
    private String TAG = this.toString();

    /**
     * Sets up the parts that do not depend on the loaded chapter: the seek bar drawables, the two
     * voice adapters and their click handlers, the seek listeners and the custom timer popup.
     */
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);

        time = System.currentTimeMillis();
        // The play button starts selected, and onReadStateChange later keeps it selected for every
        // state except 2.
        playPause.setSelected(true);
        horReadType.setSelected(true);

        simpleTheme.setSelected(true);
        simpleTick.setVisibility(View.VISIBLE);
        filterTick.setVisibility(View.GONE);


        // Picks the progress drawable per theme: the dark drawable in dark mode, otherwise the
        // resource named seekbar_under_ plus the style colour. Copying the old drawable's bounds
        // keeps the new one at the bar's size.
        Drawable drawable_p = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : UIUtils.getResId(this, "seekbar_under_" + PersonPre.getStyleColor()));
        drawable_p.setBounds(playProgress.getProgressDrawable().getBounds());
        playProgress.setProgressDrawable(drawable_p);
        // A second drawable instance is loaded because one Drawable cannot serve two SeekBars
        // without sharing its level state.
        Drawable drawable_s = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : UIUtils.getResId(this, "seekbar_under_" + PersonPre.getStyleColor()));

        drawable_s.setBounds(sizeChange.getProgressDrawable().getBounds());
        sizeChange.setProgressDrawable(drawable_s);


        altoAudioAdapter = new AudioSelectAdapter(voiceList);
        personAudioAdapter = new AudioSelectAdapter(voiceList);

        // Horizontal list, so the voices scroll sideways under the mode buttons.
        voiceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Marks the saved sleep-timer choice before the user opens the panel.
        setTimeSelect();
        sizeChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The label uses NumSetUtils.speedText, the same mapping changeSetUIReadMode uses.
                String speed = NumSetUtils.speedText(progress);
                // Person mode hands the raw progress to initVoiceSpeed; AI mode saves it as the
                // alto speed first and then asks the binder to apply it.
                if (judgeReadMode()) {
                    speedText.setText(getString(R.string.speed_text, speed));
                    initVoiceSpeed(progress);
                } else {
                    speedText.setText(getString(R.string.speed_text, speed));
                    PersonPre.saveAltoSpeed(progress);
                    myBinder.changeAISpeed();
                }
                // Changing speed counts as taking over playback, so the resume banner is dropped.
                readLastRecord.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        playProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStopTrackingTouch: "+seekBar.getProgress() );
                // The bar holds seconds, so 1000 × progress gives milliseconds; for example,
                // progress 65 seeks to 65000.
                StarrySky.with().seekTo(1000 * seekBar.getProgress(), true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        filterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same seek as playProgress, because the two bars share max and progress and only
                // one of them is visible.
                StarrySky.with().seekTo(1000 * seekBar.getProgress(), true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // AI voices are identified by list position: the position is saved as the alto read type
        // and the binder is then told to switch.
        altoAudioAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                altoAudioAdapter.setSelectPosition(position);
                PersonPre.saveAltoReadType(position);
                myBinder.changeAIReadType();
            }
        });

        personAudioAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Person voices are identified by item id rather than position, so the highlight
                // follows the id even when setData reorders the list.
                personAudioAdapter.setSelectId(personAudioAdapter.getItem(position).getId());
                // The choice is persisted only when the open translation is the saved reading
                // bible, so browsing another translation does not overwrite that bible's voice.
                if (getReadingId().equals(PersonPre.getReadingBibleId())) {
                    PersonPre.savePersonReadType(personAudioAdapter.getItem(position).getId());
                }
                changeReadType(personAudioAdapter.getItem(position).getId());
            }
        });
        // The popup is built once here and only shown on ninety_end taps.
        initPop();
    }

    /**
     * Marks at most one timer row from PersonPre, and custom mode takes priority. Outside custom
     * mode, nextTime below 1 selects "none" and exactly 30 or 60 select those rows; any other
     * value leaves all rows unmarked. In custom mode the last row reads custom_start followed by
     * the minutes, for example "…90".
     */
    private void setTimeSelect() {
        noReadTime.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() < 1);
        noTick.setVisibility(!PersonPre.isInCustom() && PersonPre.getNextTime() < 1 ? View.VISIBLE : View.GONE);

        thirtyEnd.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() == 30);
        thirtyTick.setVisibility(!PersonPre.isInCustom() && PersonPre.getNextTime() == 30 ? View.VISIBLE : View.GONE);

        sixtyEnd.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() == 60);
        sixTick.setVisibility(!PersonPre.isInCustom() && PersonPre.getNextTime() == 60 ? View.VISIBLE : View.GONE);

        ninetyEnd.setSelected(PersonPre.isInCustom());
        customTick.setVisibility(PersonPre.isInCustom() ? View.VISIBLE : View.GONE);
        if (PersonPre.isInCustom()) {
            ninetyEnd.setText(String.format("%s%s", getString(R.string.custom_start), String.valueOf(PersonPre.getNextTime())));
        } else {
            ninetyEnd.setText(getString(R.string.custom));
        }
    }

    /**
     * Switches every mode-dependent control between person reading (judgeReadMode() true) and AI
     * reading. Each switch swaps the voice adapter, the visible containers, the tick marks and the
     * speed bar, then refreshes the loop ticks for the new mode.
     */
    private void changeSetUIReadMode() {
        if (judgeReadMode()) {
            // In person mode the speed row is hidden below Android 6.0 (API 23); in AI mode it is
            // always shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                speedContainer.setVisibility(View.GONE);
            } else {
                speedContainer.setVisibility(View.VISIBLE);
            }
            voiceList.setAdapter(personAudioAdapter);
            personPlayPro.setVisibility(View.VISIBLE);
            // The person voice list is refreshed from getPersonList() on every call, so a mode
            // switch picks up newly available voices.
            personAudioAdapter.setData(getPersonList());
            downloadManager.setVisibility(View.VISIBLE);
            singleLoop.setVisibility(View.GONE);
            verseContainer.setVisibility(View.GONE);
            aiRead.setSelected(false);
            aiReadTick.setVisibility(View.GONE);
            personRead.setSelected(true);
            personReadTick.setVisibility(View.VISIBLE);

            int personSpeed = PersonPre.getPersonSpeed();
            String speed = NumSetUtils.speedText(personSpeed);

            speedText.setText(getString(R.string.speed_text, speed));
            sizeChange.setMax(275);
            // Both modes share the 0–275 range, and progress is set to that mode's saved value so
            // the plus and minus buttons start from it.
            sizeChange.setProgress(personSpeed);
            progressNum = personSpeed;

            normalContainer.setVisibility(View.GONE);
            // Highlights the voice the reader is currently using, matched by id.
            personAudioAdapter.setSelectId(getPersonReadType());
        } else {
            speedContainer.setVisibility(View.VISIBLE);
            voiceList.setAdapter(altoAudioAdapter);
            // AI audio is not downloadable, so the download prompt and the manager link are
            // hidden.
            downContainer.setVisibility(View.GONE);
            downloadManager.setVisibility(View.GONE);


            aiRead.setSelected(true);
            aiReadTick.setVisibility(View.VISIBLE);

            normalContainer.setVisibility(View.VISIBLE);
            personRead.setSelected(false);
            personReadTick.setVisibility(View.GONE);
            personPlayPro.setVisibility(View.GONE);
            singleLoop.setVisibility(View.VISIBLE);
            verseContainer.setVisibility(View.VISIBLE);


            int altoSpeed = PersonPre.getAltoSpeed();
            String speed = NumSetUtils.speedText(altoSpeed);

            speedText.setText(getString(R.string.speed_text, speed));
            sizeChange.setMax(275);
            sizeChange.setProgress(altoSpeed);
            progressNum = altoSpeed;

            // AI voice highlight is restored from the saved list position.
            altoAudioAdapter.setSelectPosition(PersonPre.getAltoReadType());
        }

        initLoopType();

    }

    /**
     * Shows the saved loop range for the active mode, using the codes 0 single verse, 1 chapter, 2
     * book and -1 whole bible; any other value leaves every row unticked.
     */
    private void initLoopType() {
        int readType;
        if (judgeReadMode())
            readType = PersonPre.getPersonReadLoop();
        else
            readType = PersonPre.getAltoReadLoop();

        singleLoop.setSelected(readType == 0);
        verseTick.setVisibility(readType == 0 ? View.VISIBLE : View.GONE);

        chapterLoop.setSelected(readType == 1);
        chapterTick.setVisibility(readType == 1 ? View.VISIBLE : View.GONE);

        bookLoop.setSelected(readType == 2);
        bookTick.setVisibility(readType == 2 ? View.VISIBLE : View.GONE);

        bibleLoop.setSelected(readType == -1);
        bibleTick.setVisibility(readType == -1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the screen for a newly chosen translation, called from onActivityResult after
     * changeVoiceBible. Unlike initReadData it neither moves the pager nor restores the resume
     * banner, because play(getReadingPosition()) is called right after it.
     */
    private void initStartData() {
        changeSetUIReadMode();
        // A state of 2 leaves the button unselected; any other state selects it.
        playPause.setSelected(myBinder.getVoiceState() != 2);

        playedTime.setText("00:00");

        if (judgeReadMode()) {
            if (myBinder.getVoiceState() > 0) {
                // Sets the seek bars' max to the chapter length in seconds; musicTime multiplies
                // by 1000 because formatUnixTime1 takes milliseconds.
                playProgress.setMax(getChapterTime());
                filterProgress.setMax(getChapterTime());
                musicTime.setText(DateStampUtils.formatUnixTime1(getChapterTime() * 1000, "mm:ss"));
            } else {
                playProgress.setMax(getChapterTime());
                filterProgress.setMax(getChapterTime());
                musicTime.setText(DateStampUtils.formatUnixTime1(getChapterTime() * 1000, "mm:ss"));
            }
        }

        readTitle.setText(String.format("%s %s", getPositionData().getBn(), chapterName(getPositionData().getCid())));
        // A new adapter drops the old chapter pages so every fragment is rebuilt for the new
        // translation.
        readPager.clearOnPageChangeListeners();
        readPagerAdapter = new ReadPagerAdapter(getSupportFragmentManager());
        readPager.setAdapter(readPagerAdapter);
        readPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page changes made by the code only clear the flag and refresh the background, so
                // playback already running is not restarted.
                if (isAltoJump) {
                    readLastRecord.setVisibility(View.GONE);
                    isAltoJump = false;
                    if (PersonPre.getReadStyleBack()) {
                        // The background resource is chosen as "filter" plus the chapter id modulo
                        // 10, so chapter 23 uses filter3 and chapter 40 uses filter0.
                        allBack.setBackgroundResource(UIUtils.getResId(HorReadActivity.this, "filter" + getPositionData().getCid() % 10));
                    }
                } else {
                    readLastRecord.setVisibility(View.GONE);
                    downContainer.setVisibility(View.GONE);
                    // A user swipe plays the chapter mapped from the page index by getLastNum,
                    // then refreshes the title from the new position data.
                    play(getLastNum(position));

                    readTitle.setText(String.format("%s %s", getPositionData().getBn(), chapterName(getPositionData().getCid())));
                    // In AI mode the button is cleared right away after starting play.
                    if (!judgeReadMode())
                        playPause.setSelected(false);
                    if (PersonPre.getReadStyleBack()) {
                        allBack.setBackgroundResource(UIUtils.getResId(HorReadActivity.this, "filter" + getPositionData().getCid() % 10));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Runs once the base class has loaded the reading data. It rebuilds the mode UI and the pager,
     * moves to the current chapter without replaying it, and re-highlights the verse if audio is
     * loaded. It then restores the resume banner from the saved record, shows the download prompt
     * when needed and reapplies the filter theme.
     */
    @Override
    public void initReadData() {
        super.initReadData();

        changeSetUIReadMode();
        playPause.setSelected(myBinder.getVoiceState() != 2);

        playedTime.setText("00:00");

        if (judgeReadMode()) {
            if (myBinder.getVoiceState() > 0) {
                playProgress.setMax(getChapterTime());
                filterProgress.setMax(getChapterTime());
                musicTime.setText(DateStampUtils.formatUnixTime1(getChapterTime() * 1000, "mm:ss"));
            } else {
                playProgress.setMax(getChapterTime());
                filterProgress.setMax(getChapterTime());
                musicTime.setText(DateStampUtils.formatUnixTime1(getChapterTime() * 1000, "mm:ss"));
            }
        }

        readTitle.setText(String.format("%s %s", getPositionData().getBn(), chapterName(getPositionData().getCid())));
        readPagerAdapter = new ReadPagerAdapter(getSupportFragmentManager());
        readPager.setAdapter(readPagerAdapter);
        readPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (isAltoJump) {
                    isAltoJump = false;
                    if (PersonPre.getReadStyleBack()) {
                        allBack.setBackgroundResource(UIUtils.getResId(HorReadActivity.this, "filter" + getPositionData().getCid() % 10));
                    }
                } else {
                    downContainer.setVisibility(View.GONE);
                    // A positive cached offset, set by a tap on the resume banner, starts this
                    // chapter at the saved spot; it is reset to -1 so later swipes start from the
                    // beginning.
                    if (cacheNeedPlayTime > 0) {
                        play(getLastNum(position), cacheNeedPlayTime);
                        cacheNeedPlayTime = -1;
                    } else {
                        play(getLastNum(position));
                    }
                    if (PersonPre.getReadStyleBack()) {
                        allBack.setBackgroundResource(UIUtils.getResId(HorReadActivity.this, "filter" + getPositionData().getCid() % 10));
                    }

                    readTitle.setText(String.format("%s %s", getPositionData().getBn(), chapterName(getPositionData().getCid())));
                    if (!judgeReadMode())
                        playPause.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Set just before jumping so this first page selection does not start playback.
        isAltoJump = true;
        // getBeforeNum converts a reading position to a pager index, and getLastNum converts back
        // wherever a page becomes a position.
        readPager.setCurrentItem(getBeforeNum(getReadingPosition()));


        // When audio is already loaded, the page being listened to gets its highlight at once.
        // Person mode passes -1 as the AI position, so that highlight is later driven by
        // onReadTime.
        if (myBinder.getVoiceState() > 0) {
            int playAiPostion = judgeReadMode() ? -1 : myBinder.getAiReadPosition();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HorReadFragment) {
                    ((HorReadFragment) fragment).setSelectPosition(getLastNum(readPager.getCurrentItem()), playAiPostion);
                }
            }
        }

        // record format: bibleId%position[%time]
        if (!TextUtils.isEmpty(PersonPre.getLastReadRecord()) && myBinder.getVoiceState() == 0) {
            // The banner is shown only when nothing is playing and the record belongs to the saved
            // reading bible.
            String record = PersonPre.getLastReadRecord();
            String[] strings = record.split("%");
            if (strings[0].equals(PersonPre.getReadingBibleId())) {
                readLastRecord.setVisibility(View.VISIBLE);
                int readId = Integer.parseInt(strings[1]);
                // The record's position field is looked up to get the book name and chapter for
                // the label.
                VersesDto versesDto = getBibleReadDao().getPositionData(getReadingId(), readId);
                String sumString = String.format("%s %s %s", getString(R.string.last_play_record), versesDto.getBn(), chapterName(versesDto.getCid()));
                // A missing third field leaves defaultTime at 0, so the label shows only the book
                // and chapter.
                int defaultTime = 0;
                if (strings.length > 2) {
                    defaultTime = Integer.parseInt(strings[2]);
                }
                if (defaultTime > 0) {
                    // In person mode the time is the millisecond offset saved by out_read. Under
                    // 200 ms it is dropped from the record; otherwise it is shown as mm:ss, for
                    // example 65000 becomes " 01:05".
                    if (judgeReadMode()) {
                        if (defaultTime < 200) {
                            PersonPre.saveLastReadRecord(strings[0] + "%" + strings[1]);
                        } else {
                            sumString += (" " + DateStampUtils.formatUnixTime1(defaultTime, "mm:ss"));
                        }
                    } else {
                        // In AI mode the third field is a verse index. Values above 200 are
                        // dropped from the record, and the rest are shown one-based, so 5 is
                        // labelled as verse 6.
                        if (defaultTime > 200) {
                            PersonPre.saveLastReadRecord(strings[0] + "%" + strings[1]);
                        } else {
                            sumString += (" " + getString(R.string.verse_text, (defaultTime + 1) + ""));
                        }
                    }
                }
                readLastRecord.setText(sumString);
            }
        }

        if (judgeReadMode()) {
            // The person-mode download prompt is hidden when state is 2 or the chapter file for
            // this bible, chapter and voice type already exists on disk.
            File file = new File(DownloadUtils.getMusicDownPath(getPositionData().getBid(), getPositionData().getCid(), PersonPre.getPersonReadVoiceType()));
            if (myBinder.getVoiceState() == 2 || file.exists()) {
                downContainer.setVisibility(View.GONE);
            } else {
                downContainer.setVisibility(View.VISIBLE);
            }
        } else {
            downContainer.setVisibility(View.GONE);
        }
        if (PersonPre.getReadStyleBack()) {
            // The filter background is applied after a 100 ms delay on the xUtils task runner,
            // then hopped back to the UI thread to change views, so it lands after the pager has
            // built its pages.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allBack.setBackgroundResource(UIUtils.getResId(HorReadActivity.this, "filter" + getPositionData().getCid() % 10));
                            setFilter();
                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * Key for the download cache and progress events, made from the person read type, the book id
     * and the chapter id joined by '#', for example "type#40#5".
     */
    private String getTypeId(int cid) {
        return getPersonReadType() + "#" + getPositionData().getBid() + "#" + cid;
    }


    /**
     * Applies the filter theme: light text and icons over the chapter picture, a transparent pager
     * box and a bottom bar chosen by setFilterBottom. Fragments are then told to redraw in the new
     * style.
     */
    private void setFilter() {
        simpleTheme.setSelected(false);
        simpleTick.setVisibility(View.GONE);

        filterTheme.setSelected(true);
        filterTick.setVisibility(View.VISIBLE);

        // Colour 0 is fully transparent, so allBack's filter image shows behind the pages.
        pagerContainer.setBackgroundColor(0);
        readTitle.setTextColor(Color.WHITE);
        downloadManager.setTextColor(Color.WHITE);
        downImg.setImageResource(R.drawable.download_dark);
        hideVoice.setImageResource(R.drawable.idea_page_close_light);
        readLastRecord.setBackgroundResource(R.drawable.last_record_shape_dark);
        readLastRecord.setTextColor(ContextCompat.getColor(this, R.color.read_main_dark));
        // The bottom bar's look depends on whether the settings panel is open, so it is delegated
        // rather than forced dark.
        setFilterBottom();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HorReadFragment) {
                ((HorReadFragment) fragment).notifyData();
            }
        }

    }

    /**
     * Restores the plain theme from the dark flag and style colour, undoing every override made by
     * setFilter and setFilterBottom, including swapping filterProgress back to playProgress.
     */
    private void turnToNormal() {
        simpleTheme.setSelected(true);
        simpleTick.setVisibility(View.VISIBLE);

        filterTheme.setSelected(false);
        filterTick.setVisibility(View.GONE);

        readLastRecord.setBackgroundResource(PersonPre.getDark() ? R.drawable.last_record_shape_dark : R.drawable.last_record_shape_light);
        readLastRecord.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.read_main_dark : UIUtils.getColorId(HorReadActivity.this, "read_main_" + PersonPre.getStyleColor())));

        readTitle.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
        pagerContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
        downloadManager.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        downImg.setImageResource(PersonPre.getDark() ? R.drawable.download_dark : R.drawable.download_light);
        playedTime.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        musicTime.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        exitText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        setBottomContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);

        playProgress.setVisibility(View.VISIBLE);
        filterProgress.setVisibility(View.GONE);

        hideVoice.setImageResource(PersonPre.getDark() ? R.drawable.public_dark : R.drawable.public_light);
        personPlayPro.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
        setImage.setImageResource(PersonPre.getDark() ? R.drawable.option_select_dark : UIUtils.getResId(this, "option_select_" + PersonPre.getStyleColor()));
        setText.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.option_select_color_dark : UIUtils.getColorId(this, "option_select_color_" + PersonPre.getStyleColor())));
        exitIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_exit_dark : R.drawable.home_exit_light);
        playFront.setImageResource(PersonPre.getDark() ? R.drawable.thelast_dark : R.drawable.thelast_light);
        playToNext.setImageResource(PersonPre.getDark() ? R.drawable.thenext_dark : R.drawable.thenext_light);
        playPause.setImageResource(PersonPre.getDark() ? R.drawable.play_pause_dark : R.drawable.play_pause_light);

        topFLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        bottomFLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HorReadFragment) {
                ((HorReadFragment) fragment).notifyData();
            }
        }
    }

    /**
     * Styles the bottom bar for the filter theme. With the settings panel open it uses the normal
     * themed backgrounds and playProgress, because the panel covers the picture. With the panel
     * closed it goes transparent with dark-variant icons and shows filterProgress.
     */
    private void setFilterBottom() {
        if (setContainer.getVisibility() == View.VISIBLE) {
            playedTime.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            musicTime.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            exitText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            setBottomContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
            playProgress.setVisibility(View.VISIBLE);
            filterProgress.setVisibility(View.GONE);
            personPlayPro.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
            setImage.setImageResource(PersonPre.getDark() ? R.drawable.option_select_dark : UIUtils.getResId(this, "option_select_" + PersonPre.getStyleColor()));
            setText.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.option_select_color_dark : UIUtils.getColorId(this, "option_select_color_" + PersonPre.getStyleColor())));
            exitIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_exit_dark : R.drawable.home_exit_light);
            playFront.setImageResource(PersonPre.getDark() ? R.drawable.thelast_dark : R.drawable.thelast_light);
            playToNext.setImageResource(PersonPre.getDark() ? R.drawable.thenext_dark : R.drawable.thenext_light);
            playPause.setImageResource(PersonPre.getDark() ? R.drawable.play_pause_dark : R.drawable.play_pause_light);
            topFLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            bottomFLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);


        } else {
            topFLine.setBackgroundResource(R.drawable.line_color_dark);
            bottomFLine.setBackgroundResource(R.drawable.line_color_dark);

            playedTime.setTextColor(ContextCompat.getColor(this, R.color.text_gray_dark));
            musicTime.setTextColor(ContextCompat.getColor(this, R.color.text_gray_dark));
            exitText.setTextColor(ContextCompat.getColor(this, R.color.main_text_dark));

            filterProgress.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
            setBottomContainer.setBackgroundColor(0);
            personPlayPro.setBackgroundColor(0);
            setImage.setImageResource(R.drawable.option_select_dark);
            setText.setTextColor(ContextCompat.getColorStateList(this, R.color.option_select_color_dark));
            exitIcon.setImageResource(R.drawable.home_exit_dark);
            playFront.setImageResource(R.drawable.thelast_dark);
            playToNext.setImageResource(R.drawable.thenext_dark);
            playPause.setImageResource(R.drawable.play_pause_dark);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Converts a float speed such as 1.25 to a progress value with NumSetUtils.floatToInt and
     * applies it the same way the speed bar does for each mode.
     */
    private void setVoiceSpeed(float patternX) {
        int num = NumSetUtils.floatToInt(patternX);
        if (judgeReadMode()) {
            speedText.setText(getString(R.string.speed_text, String.valueOf(patternX)));
            initVoiceSpeed(num);
        } else {
            PersonPre.saveAltoSpeed(num);
            speedText.setText(getString(R.string.speed_text, String.valueOf(patternX)));
            myBinder.changeAISpeed();
        }
    }


    /**
     * Applies a speed bar progress value to the active mode and refreshes the speed label.
     */
    private void applyButtonSpeed(int progress) {
        speedText.setText(getString(R.string.speed_text, NumSetUtils.speedText(progress)));
        if (judgeReadMode()) {
            initVoiceSpeed(progress);
        } else {
            PersonPre.saveAltoSpeed(progress);
            myBinder.changeAISpeed();
        }
    }

    /**
     * Zero-pads to two digits for the pickers, so 7 becomes "07" and 12 stays "12".
     */
    private String changeToTwo(int i) {
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    /**
     * Builds the custom sleep timer popup, with the first wheel listing hours 00–23 and the second
     * minutes 00–59. Confirm saves hours × 60 + minutes as the next time in custom mode; cancel
     * only dismisses.
     */
    private void initPop() {
        popupWindows = new PopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.pop_read_change_time);
        SkinManager.getInstance().injectSkin(view);
        List<String> mHours = new ArrayList<>();
        List<String> mMins = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            mHours.add(changeToTwo(i));
        }
        for (int i = 0; i < 60; i++) {
            mMins.add(changeToTwo(i));
        }
        startTimePicker = view.findViewById(R.id.start_time_choose);
        endTimePicker = view.findViewById(R.id.end_time_choose);
        TextView note = view.findViewById(R.id.custom_text);
        // Builds the label from custom_time with the full-width colon stripped, followed by the
        // hour and minute units.
        note.setText(String.format("%s,%s : %s", getString(R.string.custom_time).replace("：", ""), getString(R.string.hour), getString(R.string.minute)));
        startTimePicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        startTimePicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTimePicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTimePicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        startTimePicker.setData(mHours);
        endTimePicker.setData(mMins);
        // The hour wheel opens on "01" so the default custom time is an hour.
        startTimePicker.setSelectedItemPosition(1);
        view.findViewById(R.id.confirm_button).setSelected(true);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindows.dismiss();
            }
        });
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hours * 60 + minutes
                int newTime = startTimePicker.getCurrentItemPosition() * 60 + endTimePicker.getCurrentItemPosition();
                // For wheel positions 1 and 30 the saved value is 90. Custom mode is saved
                // together with it, so setTimeSelect marks the custom row labelled 90 before the
                // binder is notified through setStartTime.
                PersonPre.saveIsInCustom(true);
                PersonPre.saveNextTime(newTime);
                setTimeSelect();
                myBinder.setStartTime();
                popupWindows.dismiss();
            }
        });
    }

    /**
     * One xUtils click handler for all the listed views, dispatched by view id.
     */
    @Event({R.id.play_pause, R.id.hide_voice, R.id.choose, R.id.set_show_cover, R.id.point_follow,R.id.no_read_time
            , R.id.thirty_end, R.id.sixty_end, R.id.ninety_end, R.id.ai_read, R.id.person_read
            , R.id.single_loop, R.id.chapter_loop, R.id.book_loop, R.id.bible_loop, R.id.out_read
            , R.id.read_title, R.id.play_to_next, R.id.play_to_front, R.id.download_manager, R.id.down_container
            , R.id.plus_size, R.id.minus_size, R.id.read_last_record, R.id.simple_theme, R.id.filter_theme})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.simple_theme:
                // The theme choice is persisted first so later refreshes such as initReadData and
                // setFilterBottom read the new value.
                PersonPre.saveReadStyleBack(false);
                turnToNormal();
                break;
            case R.id.filter_theme:
                PersonPre.saveReadStyleBack(true);
                allBack.setBackgroundResource(UIUtils.getResId(this, "filter" + getPositionData().getCid() % 10));
                setFilter();
                break;
            case R.id.read_last_record:
                // Record format is bibleId%position[%time]: a record with fewer than two fields is
                // ignored, and a third field becomes the pending start offset.
                String s = PersonPre.getLastReadRecord();
                String[] strings = s.split("%");
                if (strings.length > 1) {
                    int readId = Integer.parseInt(strings[1]);
                    if (strings.length == 3) {
                        cacheNeedPlayTime = Integer.parseInt(strings[2]);
                    }
                    // If the pager is already on that chapter, no page event will fire, so play
                    // starts here with the offset and the offset is cleared.
                    if (readPager.getCurrentItem() == getBeforeNum(readId)) {
                        play(getLastNum(readPager.getCurrentItem()), cacheNeedPlayTime);
                        cacheNeedPlayTime = -1;
                        if (!judgeReadMode())
                            playPause.setSelected(false);
                    } else {
                        // Otherwise the jump goes through onPageSelected, which consumes
                        // cacheNeedPlayTime; smoothScroll is off so only the target page is
                        // selected.
                        readPager.setCurrentItem(getBeforeNum(readId), false);
                    }
                }
                readLastRecord.setVisibility(View.GONE);

                break;
            case R.id.read_title:
                // Opens the catalogue for the current translation; its answer comes back through
                // onActivityResult.
                HomeCatalogClassicActivity.start(this, getReadingId(), false, 1);
                break;
            case R.id.plus_size:
                // The bound checks use the bar's current progress. The next value is progressNum ±
                // 25 passed through StarrSkyTools.getButtonProress, then applied to the active
                // mode through applyButtonSpeed and shown on the bar.
                if (sizeChange.getProgress() < sizeChange.getMax()) {
                    progressNum = StarrSkyTools.getButtonProress(progressNum + 25);
                    applyButtonSpeed(progressNum);
                    sizeChange.setProgress(progressNum);
                }
                break;
            case R.id.minus_size:
                if (sizeChange.getProgress() > 0) {
                    progressNum = StarrSkyTools.getButtonProress(progressNum - 25);
                    applyButtonSpeed(progressNum);
                    sizeChange.setProgress(progressNum);
                }

                break;
            case R.id.down_container:
                // The chapter audio is fetched with xUtils straight to the same path that the
                // show/hide checks look for, so the prompt stays hidden once the file is complete.
                String url = DownloadUtils.getMusicUrl(getPersonReadType(), getPositionData().getBid(), getPositionData().getCid());
                RequestParams params = new RequestParams(url);
                params.setSaveFilePath(DownloadUtils.getMusicDownPath(getPositionData().getBid(), getPositionData().getCid(), PersonPre.getPersonReadVoiceType()));
                // The chapter key is registered in ZBCache before the request starts and paired
                // with its Cancelable afterwards, so other screens can track or cancel it.
                final String downTypeId = getTypeId(getPositionData().getCid());
                ZBCache.addLoad(downTypeId);
                Callback.Cancelable cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // Percent is current × 100 / total in long arithmetic, so 512 of 2048
                        // bytes shows "25%"; the same value is posted to EventBus under the
                        // chapter key.
                        downVoice.setText(String.format("%s%%", String.valueOf(current * 100 / total)));
                        EventBus.getDefault().post(new DownEventDto(downTypeId, false, (int) (current * 100 / total)));
                    }

                    @Override
                    public void onSuccess(File result) {
                        downVoice.setText("");
                        if (downTypeId.equals(getTypeId(getPositionData().getCid()))) {
                            downContainer.setVisibility(View.GONE);
                        }
                        // The binder rebuilds its play list so it can use the newly saved file,
                        // and a finished event with progress -1 is posted.
                        myBinder.updatePlayList();
                        EventBus.getDefault().post(new DownEventDto(downTypeId, true, -1));
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                ZBCache.addCancel(getTypeId(getPositionData().getCid()), cancelable);
                break;
            case R.id.download_manager:
                ReadDataDownActivity.start(this, getPersonReadType(), getPositionData().getBid());
                break;
            case R.id.out_read:
                // With nothing playing the screen simply closes and stops. Otherwise reading is
                // quit and a resume record with the last cacheTime is saved, which initReadData
                // later turns into the banner.
                if (myBinder.getVoiceState() == 0) {
                    finish();
                    myBinder.changToStop();
                } else {
                    myBinder.quitAllRead();
                    PersonPre.saveLastReadRecord(getReadingId() + "%" + getReadingPosition() + "%" + cacheTime);
                    finish();
                }

                break;
            case R.id.single_loop:
                // Each loop button saves its code through changeLoop and then retints the ticks
                // from the saved value.
                changeLoop(0);
                initLoopType();
                break;
            case R.id.chapter_loop:
                changeLoop(1);
                initLoopType();
                break;
            case R.id.book_loop:
                changeLoop(2);
                initLoopType();
                break;
            case R.id.bible_loop:
                changeLoop(-1);
                initLoopType();
                break;
            case R.id.ai_read:
                // Tapping the mode already active does nothing, so the mode is never re-entered.
                if (aiRead.isSelected()) {
                    return;
                }
                // AI reading is allowed only for languages JudgeUtils accepts; otherwise a tip
                // text is shown and the mode stays unchanged.
                if (JudgeUtils.isInLanguage(getBibleSumDto().getLanguage())) {
                    goToAIRead();
                    changeSetUIReadMode();
                    readLastRecord.setVisibility(View.GONE);
                } else {
                    showTipsText("该译本语言无法使用AI朗读");
                }

                break;
            case R.id.person_read:
                if (personRead.isSelected()) {
                    return;
                }
                // Person reading needs judgeHasReadMode(); when it fails, chapter id 0 gets its
                // own message, separate from a translation with no person audio.
                if (judgeHasReadMode()) {
                    goToPersonRead();
                    changeSetUIReadMode();
                    readLastRecord.setVisibility(View.GONE);
                } else {
                    if (getPositionData().getCid() == 0)
                        DialogHelper.showConfirmDialog(this, "简介没有真人朗读");
                    else
                        DialogHelper.showConfirmDialog(this, "该版本没有真人朗读");
                }
                break;
            case R.id.no_read_time:
                // The preset timers leave custom mode and save -1, 30 or 60 minutes, which
                // setTimeSelect maps back to the ticked row.
                PersonPre.saveIsInCustom(false);
                PersonPre.saveNextTime(-1);
                setTimeSelect();
                myBinder.setStartTime();

                break;
            case R.id.thirty_end:
                PersonPre.saveIsInCustom(false);
                PersonPre.saveNextTime(30);
                setTimeSelect();
                myBinder.setStartTime();

                break;
            case R.id.sixty_end:
                PersonPre.saveIsInCustom(false);
                PersonPre.saveNextTime(60);
                setTimeSelect();
                myBinder.setStartTime();
                break;
            case R.id.ninety_end:
                // Gravity 80 is Gravity.BOTTOM, so the picker opens along the bottom edge.
                popupWindows.showAtLocation(view, 80, 0, 0);
                break;
            case R.id.play_pause:
                readLastRecord.setVisibility(View.GONE);
                // In state 0 a tap starts the current page's chapter; in any other state it
                // toggles through playPause, whose return value becomes the button's selected
                // state, and re-evaluates the download prompt.
                if (myBinder.getVoiceState() == 0) {
                    play(getLastNum(readPager.getCurrentItem()));
                    if (!judgeReadMode())
                        playPause.setSelected(false);
                } else {
                    playPause.setSelected(myBinder.playPause());
                    if (judgeReadMode()) {
                        File file = new File(DownloadUtils.getMusicDownPath(getPositionData().getBid(), getPositionData().getCid(), PersonPre.getPersonReadVoiceType()));
                        if (myBinder.getVoiceState() == 2 || file.exists()) {
                            downContainer.setVisibility(View.GONE);
                        } else {
                            downContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        downContainer.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.hide_voice:
                finish();
                break;
            case R.id.choose:
                // choose and set_show_cover run the same toggle, so the button and a tap on the
                // cover both open or close the panel. The filter bottom bar is restyled afterwards
                // because its colours depend on the panel's visibility.
                if (setContainer.getVisibility() == View.VISIBLE) {
                    setContainer.setVisibility(View.GONE);
                    setCover.setVisibility(View.GONE);
                    setText.setText(getString(R.string.set));
                    setText.setSelected(false);
                    setImage.setSelected(false);
                } else {
                    setContainer.setVisibility(View.VISIBLE);
                    setCover.setVisibility(View.VISIBLE);
                    setText.setText(getString(R.string.complete));
                    setImage.setSelected(true);
                    setText.setSelected(true);
                }
                if (PersonPre.getReadStyleBack()) {
                    setFilterBottom();
                }
                break;
            case R.id.set_show_cover:
                if (setContainer.getVisibility() == View.VISIBLE) {
                    setContainer.setVisibility(View.GONE);
                    setCover.setVisibility(View.GONE);
                    setText.setText(getString(R.string.set));
                    setText.setSelected(false);
                    setImage.setSelected(false);
                } else {
                    setContainer.setVisibility(View.VISIBLE);
                    setCover.setVisibility(View.VISIBLE);
                    setText.setText(getString(R.string.complete));
                    setImage.setSelected(true);
                    setText.setSelected(true);
                }
                if (PersonPre.getReadStyleBack()) {
                    setFilterBottom();
                }
                break;
            case R.id.point_follow:
                // Taps within 1500 ms of the last accepted one are dropped, so only one
                // VerReadActivity is started.
                if(System.currentTimeMillis()-clickTime<1500){
                    return;
                }
                clickTime=System.currentTimeMillis();

                // The saved voice mode is switched before the vertical screen starts, then this
                // screen finishes.
                PersonPre.saveReadVoiceMode(true);
                startActivityClass(VerReadActivity.class);
                finish();
                break;
            case R.id.play_to_next:
                // Next and previous are clamped to pages 0 to allChapterNum - 1; the page listener
                // then starts playback of the new chapter.
                if (readPager.getCurrentItem() < allChapterNum - 1) {
                    readLastRecord.setVisibility(View.GONE);
                    readPager.setCurrentItem(readPager.getCurrentItem() + 1);
                }
                break;
            case R.id.play_to_front:
                if (readPager.getCurrentItem() > 0) {
                    readLastRecord.setVisibility(View.GONE);
                    readPager.setCurrentItem(readPager.getCurrentItem() - 1);
                }
                break;
        }
    }

    /**
     * Last reported play point, in milliseconds for person mode and as a verse index for AI mode;
     * out_read writes it into the resume record.
     */
    private int cacheTime = 0;

    /**
     * Progress callback from the player. In person mode timeData is seconds: the bars and played
     * time are updated, and the verse is found from the timing list. In AI mode timeData is
     * already the verse index being read. The result is pushed to every live HorReadFragment.
     */
    @Override
    public void onReadTime(int timeData) {
        super.onReadTime(timeData);

        int position = -1;
        if (judgeReadMode()) {
            // Seconds become milliseconds both for the mm:ss label and for the resume record, so
            // 65 becomes 65000 and shows "01:05".
            cacheTime = timeData * 1000;
            playPause.setSelected(myBinder.getVoiceState() != 2);
            playProgress.setProgress(timeData);
            filterProgress.setProgress(timeData);
            playedTime.setText(DateStampUtils.formatUnixTime1(cacheTime, "mm:ss"));
            // A verse matches when start ≤ timeData < end; its one-based id becomes a zero-based
            // position, and if ranges overlap the last match wins. With no match position stays
            // -1, so no verse is highlighted.
            for (int i = 0; i < getTimeList().size(); i++) {
                if (getTimeList().get(i).getStart() <= timeData && getTimeList().get(i).getEnd() > timeData) {
                    position = getTimeList().get(i).getId() - 1;
                }
            }
        } else {
            cacheTime = timeData;
            // Only the button update is posted with runOnUiThread here; the fragment loop below
            // runs on the calling thread in both modes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playPause.setSelected(myBinder.getVoiceState() != 2);
                }
            });
            position = timeData;
        }

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HorReadFragment) {
                ((HorReadFragment) fragment).setSelectPosition(getLastNum(readPager.getCurrentItem()), position);
            }
        }

    }

    /**
     * Mirrors a player state change: the play button is unselected only for state 2. In person
     * mode the download prompt is hidden for state 2 and shown when the chapter file is missing.
     * State 0 resets the time, both bars and the verse highlight.
     */
    @Override
    public void onReadStateChange(int state) {
        super.onReadStateChange(state);

        playPause.setSelected(state != 2);
        if (judgeReadMode()) {
            if (state == 2) {
                downContainer.setVisibility(View.GONE);
            } else {
                File file = new File(DownloadUtils.getMusicDownPath(getPositionData().getBid(), getPositionData().getCid(), PersonPre.getPersonReadVoiceType()));
                // This branch only shows the prompt; it never hides it, so a prompt already
                // visible stays up until something else hides it.
                if (!file.exists()) {
                    downContainer.setVisibility(View.VISIBLE);
                }
            }
        }
        if (state == 0) {
            playedTime.setText("00:00");
            playProgress.setProgress(0);
            filterProgress.setProgress(0);
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HorReadFragment) {
                    ((HorReadFragment) fragment).setSelectPosition(getLastNum(readPager.getCurrentItem()), -1);
                }
            }
        }
    }

    /**
     * When playback finishes a chapter, the pager is moved on the UI thread to the position the
     * player now reports, with isAltoJump set so the move does not trigger another play().
     */
    @Override
    public void onComplete() {
        super.onComplete();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isAltoJump = true;
                readPager.setCurrentItem(getBeforeNum(getReadingPosition()));
            }
        });
    }

    /**
     * Once new audio is ready, both bars take the chapter length in seconds and the total time
     * label shows it as mm:ss.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();

        playProgress.setMax(getChapterTime());
        filterProgress.setMax(getChapterTime());
        musicTime.setText(DateStampUtils.formatUnixTime1(getChapterTime() * 1000, "mm:ss"));
    }

    /**
     * Keeps title, page and mode UI in line with the player after it moves to another chapter on
     * its own.
     */
    @Override
    public void onPageChange() {
        super.onPageChange();
        // The AI branch posts its work with runOnUiThread and sets isAltoJump before moving, so
        // the page listener does not restart what is already playing.
        if (!judgeReadMode()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readTitle.setText(String.format("%s %s", getPositionData().getBn(), chapterName(getPositionData().getCid())));
                    if (readPager.getCurrentItem() != getBeforeNum(getReadingPosition())) {
                        isAltoJump = true;
                        readPager.setCurrentItem(getBeforeNum(getReadingPosition()));
                    }
                    changeSetUIReadMode();
                }
            });
        } else {
            // The person branch updates the views directly and sets isAltoJump before moving the
            // pager.
            readTitle.setText(String.format("%s %s", getPositionData().getBn(), chapterName(getPositionData().getCid())));
            if (readPager.getCurrentItem() != getBeforeNum(getReadingPosition())) {
                isAltoJump = true;
                readPager.setCurrentItem(getBeforeNum(getReadingPosition()));
            }
            changeSetUIReadMode();
        }
    }

    /**
     * Handles the two pickers this screen opens, matched by request codes 1006 and 1031; a null
     * result Intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1006) {
            if (data == null) {
                return;
            }
            boolean isChangeVersion = false;
            String changeId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
            // A different translation id stops all playback before the screen is rebuilt; the same
            // id only moves the pager, and the page listener starts that chapter.
            if (!changeId.equals(getReadingId())) {
                myBinder.stopAll();
                isChangeVersion = true;
            }

            int newBookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", 1);
            int newChapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", 1);
            // Book and chapter ids, defaulting to 1 when missing, are turned into a reading
            // position in the chosen translation through the DAO.
            int newPosition = getBibleReadDao().getPosition(changeId, String.valueOf(newBookId), String.valueOf(newChapterId));
            if (isChangeVersion) {
                // The switch happens in three steps: change the voice bible, rebuild the UI and
                // pager with initStartData, then play from the new reading position.
                changeVoiceBible(changeId, newPosition);
                initStartData();
                play(getReadingPosition());
            } else {
                readPager.setCurrentItem(getBeforeNum(newPosition));
            }
        } else if (requestCode == 1031) {
            if (data == null) {
                return;
            }
            // Result 1031 stays in the current translation: the pager moves to the chosen chapter
            // and the binder's play list is rebuilt.
            int newBookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", 1);
            int newChapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", 1);
            int newPosition = getBibleReadDao().getPosition(getReadingId(), String.valueOf(newBookId), String.valueOf(newChapterId));
            readPager.setCurrentItem(getBeforeNum(newPosition));
            myBinder.updatePlayList();
        }
    }

    /**
     * One page per chapter across the whole translation; being a state adapter, it keeps only
     * nearby fragments alive and saves the state of the others.
     */
    private class ReadPagerAdapter extends FragmentStatePagerAdapter {

        public ReadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            HorReadFragment readFragment = new HorReadFragment();
            Bundle bundle = new Bundle();
            // Each page receives its reading position (the page index converted by getLastNum),
            // not the raw index.
            bundle.putInt("BIBLE_VIPreading_position", getLastNum(i));
            readFragment.setArguments(bundle);
            return readFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages, so no
            // fragment keeps stale chapter content.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The page count is read from allChapterNum on every call, so it follows the loaded
            // translation's chapter total.
            return allChapterNum;
        }
    }


}
