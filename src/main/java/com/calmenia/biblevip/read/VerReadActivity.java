/*
 * Shows a Bible version as a vertical list with one row per chapter, and keeps that list in step
 * with audio reading driven through `myBinder` and StarrySky. User actions flow through `onClick`,
 * the verse-tap listener, the seek bars and the scroll listener, and each of them ends in `play`,
 * `playGoalPlace` or a binder call. Playback callbacks (`onReadTime`, `onReadStateChange`,
 * `onReadComplete`, `onPrepared`, `onPageChange`) flow back to move the list, the progress bars
 * and the highlighted verse. The highlighted verse is the shared string `chooseTag`, of the form
 * "row%verseIndex", which `ReadLineAdapter.fillData` compares on every bind. `initWidget` must run
 * before `initReadData`, because the adapters, listeners and popup it creates are used by
 * `initStartData`.
 */
package com.calmenia.biblevip.read;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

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
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_read_line_mode)
public class VerReadActivity extends BaseReadActivity {

    @ViewInject(R.id.pager_container)
    FrameLayout pagerContainer;
    @ViewInject(R.id.read_title)
    TextView readTitle;
    @ViewInject(R.id.download_manager)
    TextView downloadManager;
    @ViewInject(R.id.hide_voice)
    ImageView hideVoice;
    @ViewInject(R.id.read_list)
    RecyclerView readList;

    @ViewInject(R.id.exit_text)
    TextView exitText;
    @ViewInject(R.id.music_time)
    TextView musicTime;
    @ViewInject(R.id.play_progress)
    SeekBar playProgress;
    @ViewInject(R.id.played_time)
    TextView playedTime;
    @ViewInject(R.id.exit_icon)
    ImageView exitIcon;
    @ViewInject(R.id.all_back)
    LinearLayout allBack;
    @ViewInject(R.id.filter_progress)
    SeekBar filterProgress;

    /**
     * Time of the last accepted tap on the horizontal-read switch, in milliseconds; taps within
     * 1500 ms of it are ignored.
     */
    private long clickTime;
    /**
     * Read once in `initWidget`, and used by every `fillData` call to choose a bold or normal face
     * for verse text.
     */
    private boolean isBold;

    @ViewInject(R.id.set_container)
    LinearLayout setContainer;
    @ViewInject(R.id.play_pause)
    ImageView playPause;
    @ViewInject(R.id.play_to_next)
    ImageView playToNext;
    @ViewInject(R.id.play_to_front)
    ImageView playFront;
    /**
     * Vertical manager for `readList`. Its first visible item position is what most handlers treat
     * as the chapter on screen when they decide what to play, what title to show or whether to
     * scroll.
     */
    private LinearLayoutManager linearLayoutManager;

    @ViewInject(R.id.voice_list)
    RecyclerView voiceList;
    /**
     * Both audio adapters are bound to the same `voiceList`, and `changeSetUIReadMode` swaps which
     * one is attached depending on `judgeReadMode()`.
     */
    private ReadLineAdapter readLineAdapter;
    private AudioSelectAdapter personAudioAdapter;
    private AudioSelectAdapter altoAudioAdapter;
    @ViewInject(R.id.top_on_line)
    View topOnLine;
    @ViewInject(R.id.filter_theme)
    TextView filterTheme;
    @ViewInject(R.id.simple_theme)
    TextView simpleTheme;
    @ViewInject(R.id.filter_tick)
    ImageView filterTick;
    @ViewInject(R.id.simple_tick)
    ImageView simpleTick;
    /**
     * Never added to the layout. It only carries the verse-number text size and typeface, so its
     * paint can measure the width of the hanging indent used in `fillData`.
     */
    private TextView judgeText;

    @ViewInject(R.id.single_loop)
    TextView singleLoop;
    @ViewInject(R.id.verse_tick)
    ImageView verseTick;
    @ViewInject(R.id.chapter_loop)
    TextView chapterLoop;
    @ViewInject(R.id.chapter_tick)
    ImageView chapterTick;
    @ViewInject(R.id.book_loop)
    TextView bookLoop;
    @ViewInject(R.id.book_tick)
    ImageView bookTick;
    @ViewInject(R.id.bible_loop)
    TextView bibleLoop;
    @ViewInject(R.id.bible_tick)
    ImageView bibleTick;
    @ViewInject(R.id.no_read_time)
    TextView noReadTime;
    @ViewInject(R.id.no_tick)
    ImageView noTick;
    @ViewInject(R.id.thirty_end)
    TextView thirtyEnd;
    @ViewInject(R.id.thirty_tick)
    ImageView thirtyTick;
    @ViewInject(R.id.sixty_end)
    TextView sixtyEnd;
    @ViewInject(R.id.six_tick)
    ImageView sixTick;
    @ViewInject(R.id.ninety_end)
    TextView ninetyEnd;
    @ViewInject(R.id.custom_tick)
    ImageView customTick;
    @ViewInject(R.id.point_follow)
    TextView pointFollow;
    private PopupWindows popupWindows;

    @ViewInject(R.id.normal_container)
    LinearLayout normalContainer;
    @ViewInject(R.id.person_read)
    TextView personRead;
    @ViewInject(R.id.read_type)
    LinearLayout readType;
    @ViewInject(R.id.bottom_f_line)
    View bottomFLine;
    @ViewInject(R.id.top_f_line)
    View topFLine;
    @ViewInject(R.id.person_read_tick)
    ImageView personReadTick;
    @ViewInject(R.id.ai_read_tick)
    ImageView aiReadTick;
    @ViewInject(R.id.speed_container)
    LinearLayout speedContainer;
    @ViewInject(R.id.ai_read)
    TextView aiRead;

    @ViewInject(R.id.size_change)
    SeekBar sizeChange;
    @ViewInject(R.id.speed_text)
    TextView speedText;
    /**
     * Mirror of the speed bar's progress, in the range 0 to 275, which the plus and minus buttons
     * step by 25 before passing it to the speed setter.
     */
    int progressNum = 0; //进度
    @ViewInject(R.id.person_play_pro)
    FrameLayout personPlayPro;
    @ViewInject(R.id.down_img)
    ImageView downImg;
    @ViewInject(R.id.down_voice)
    TextView downVoice;
    @ViewInject(R.id.set_text)
    TextView setText;
    @ViewInject(R.id.set_img)
    ImageView setImage;
    @ViewInject(R.id.set_show_cover)
    ImageView setCover;
    @ViewInject(R.id.set_show_cover)
    ImageView setShowCover;
    @ViewInject(R.id.set_bottom_container)
    FrameLayout setBottomContainer;
    /**
     * True while the list is not idle, so `scrollToLocal` does not fight a scroll the user is
     * still making.
     */
    private boolean isMoving;
    private boolean isAltoJump;

    @ViewInject(R.id.down_container)
    LinearLayout downContainer;
    /**
     * Last first-visible row seen by `onScrolled`, so the title lookup runs only when the top row
     * actually changes, not on every pixel of scrolling.
     */
    private int cacheScrollPosition = 0;
    @ViewInject(R.id.read_last_record)
    TextView readLastRecord;
    /**
     * Start time taken from a saved last-play record; -1 means none. It is consumed by the next
     * `play` call and then reset, so it applies to one playback only.
     */
    private int cacheNeedPlayTime = -1;
    private String TAG = this.toString();
    @ViewInject(R.id.single_p)
    View singleP;
    @ViewInject(R.id.verse_container)
    FrameLayout verseContainer;
    /**
     * Hour and minute wheels of the custom sleep-timer popup built in `initPop`.
     */
    private WheelPicker startTimePicker;
    private WheelPicker endTimePicker;
    /**
     * Last `cid % 10` used to pick the filter background, so `onReadTime` swaps the background
     * only when the chapter's value changes, not on every tick.
     */
    private int filterNum = -1;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        // The base class setup runs first; everything below assumes the injected views already
        // exist.
        super.initWidget(savedInstanceState);
        //初始化界面UI
        simpleTheme.setSelected(true);
        simpleTick.setVisibility(View.VISIBLE);
        filterTick.setVisibility(View.GONE);
        playPause.setSelected(true);
        isBold = PersonPre.isTextBold();
        // Built before the adapter so its size and typeface are ready when the first rows measure
        // their indent.
        judgeText = new TextView(this);
        personAudioAdapter = new AudioSelectAdapter(voiceList);
        altoAudioAdapter = new AudioSelectAdapter(voiceList);
        voiceList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        if (getTypeface() != null)
            judgeText.setTypeface(getTypeface());
        // The bar drawable is picked by dark mode or by the style colour resource
        // "seekbar_under_<colour>". The old drawable's bounds are copied so the replacement draws
        // at the same size. Each bar gets its own drawable instance, so one bar's fill level
        // cannot show on the other.
        Drawable progressDrawable = ContextCompat.getDrawable(this,
                PersonPre.getDark() ? R.drawable.seekbar_under_dark : UIUtils.getResId(this, "seekbar_under_" + PersonPre.getStyleColor()));
        progressDrawable.setBounds(sizeChange.getProgressDrawable().getBounds());
        sizeChange.setProgressDrawable(progressDrawable);
        Drawable progressDrawable1 = ContextCompat.getDrawable(this,
                PersonPre.getDark() ? R.drawable.seekbar_under_dark : UIUtils.getResId(this, "seekbar_under_" + PersonPre.getStyleColor()));
        progressDrawable1.setBounds(playProgress.getProgressDrawable().getBounds());
        playProgress.setProgressDrawable(progressDrawable1);

        pointFollow.setSelected(true);
        // The verse-number size differs between easy mode and normal mode, and must match the size
        // used for the number spans in `fillData` so the measured indent fits.
        judgeText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
        readLineAdapter = new ReadLineAdapter(readList);
        linearLayoutManager = new LinearLayoutManager(this);
        // The layout manager and the click listener below are set before `addList` fills the
        // adapter in `initStartData`, so the first bind already has a listener to call.
        readList.setLayoutManager(linearLayoutManager);
        readList.setAdapter(readLineAdapter);
        // Choosing a recorded voice always updates the adapter selection and calls
        // `changeReadType`. The choice is only persisted as the default when the Bible being read
        // is the saved reading Bible, so browsing another version does not overwrite it.
        personAudioAdapter.setOnItemChildClickListener((parent, childView, position) -> {
            personAudioAdapter.setSelectId(personAudioAdapter.getItem(position).getId());
            if (getReadingId().equals(PersonPre.getReadingBibleId())) {
                PersonPre.savePersonReadType(personAudioAdapter.getItem(position).getId());
            }
            changeReadType(personAudioAdapter.getItem(position).getId());
        });
        // For the alternate voice list, the list position itself is stored as the voice type, and
        // the binder is told to reload it.
        altoAudioAdapter.setOnItemChildClickListener((parent, childView, position) -> {
            altoAudioAdapter.setSelectPosition(position);
            PersonPre.saveAltoReadType(position);
            myBinder.changeAIReadType();
        });
        // `viewId` is the verse view id set in `fillData` as row*1000+verseIndex. For row 37 and
        // verse index 4 the id is 37004, and 37004-37000 gives seekPosition 4. Taps do nothing
        // unless the audio data has a track, the tapped row is the one being read, and (in person
        // mode) voice state is not 0.
        readLineAdapter.setOnViewClickListener((viewId, lineIndex) -> {
            if (getPersonAudioData() != null && getPersonAudioData().getHas_track() != 0) {
                if (judgeReadMode() && myBinder.getVoiceState() == 0) {
                    return;
                }
                if (getLastNum(lineIndex) != getReadingPosition()) return;
                int seekPosition = viewId - (getLastNum(lineIndex) * 1000);
                // Seeking happens only after the user confirms. Then the highlight tag is set, the
                // reading row is rebound so its colours change, and the row is scrolled so the
                // chosen verse is near the top.
                DialogHelper.showEasyDialog(VerReadActivity.this, getString(R.string.play_begin_verse), (dialog, which) -> {
                    playGoalPlace(seekPosition);
                    chooseTag = getReadingPosition() + "%" + seekPosition;
                    readLineAdapter.notifyItemChanged(getBeforeNum(getReadingPosition()));
                    scrollToLocal(seekPosition);
                    dialog.dismiss();
                });
            }
        });
        readList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // `onScrolled` fires for every pixel moved, so this early return limits the
                // database lookup to real row changes.
                if (cacheScrollPosition == linearLayoutManager.findFirstVisibleItemPosition()) {
                    return;
                }
                cacheScrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // The row index is turned back into a reading position with `getLastNum` before
                // the verse data for the title is queried.
                VersesDto verseDto = getBibleReadDao().getPositionData(getReadingId(),
                        getLastNum(cacheScrollPosition));
                readTitle.setText(String.format("%s %s", verseDto.getBn(), chapterName(verseDto.getCid())));
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is `RecyclerView.SCROLL_STATE_IDLE`; any other state counts as moving.
                isMoving = !(newState == 0);
                if (newState == 0) {
                    // When the user lets the list settle on a chapter other than the one being
                    // read, playback jumps to that chapter. A pending start time from a last-play
                    // record is used once here and then cleared.
                    if (linearLayoutManager.findFirstVisibleItemPosition()
                            != getBeforeNum(getReadingPosition())) {
                        isAltoJump = true;
                        readLastRecord.setVisibility(View.GONE);
                        if (cacheNeedPlayTime > 0) {
                            play(getLastNum(linearLayoutManager.findFirstVisibleItemPosition()),
                                    cacheNeedPlayTime);
                            cacheNeedPlayTime = -1;
                        } else {
                            play(getLastNum(linearLayoutManager.findFirstVisibleItemPosition()));
                        }
                    }
                }
            }
        });
        sizeChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The speed is applied only when the thumb is released, so dragging does not
                // restart speed changes on every step. Person mode goes through `initVoiceSpeed`;
                // the other mode saves the value itself and tells the binder.
                int currentProgress = seekBar.getProgress();
                String speed = NumSetUtils.speedText(currentProgress);
                if (judgeReadMode()) {
                    speedText.setText(getString(R.string.speed_text, speed));
                    initVoiceSpeed(currentProgress);
                } else {
                    speedText.setText(getString(R.string.speed_text, speed));
                    PersonPre.saveAltoSpeed(currentProgress);
                    myBinder.changeAISpeed();
                }
                readLastRecord.setVisibility(View.GONE);
            }
        });
        playProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's progress is in seconds (its max comes from the duration divided by
                // 1000), so it is multiplied back to milliseconds: progress 75 seeks to 75000 ms.
                StarrySky.with().seekTo(seekBar.getProgress() * 1000, true);
            }
        });
        filterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This is a second bar, shown in place of `playProgress` under the filter theme,
                // with the same seconds-to-milliseconds seek.
                StarrySky.with().seekTo(seekBar.getProgress() * 1000, true);
            }
        });
        // The custom-timer popup is built once here and reused each time the custom entry is
        // tapped.
        initPop();
    }

    private void initStartData() {
        // A voice state above 0 rebuilds the highlight tag so the current verse stays marked when
        // the screen opens. In person mode the loop leaves `current` as the last time-list entry's
        // id minus one (or -1 when the list is empty); in the other mode the binder's position is
        // used.
        if (myBinder.getVoiceState() > 0) {
            int current = -1;
            if (judgeReadMode()) {
                for (int i = 0; i < getTimeList().size(); i++) {
                    current = getTimeList().get(i).getId() - 1;
                }
            } else {
                current = myBinder.getAiReadPosition();
            }
            chooseTag = getReadingPosition() + "%" + current;
        }
        playedTime.setText("00:00");
        // The rows must exist before `scrollToPosition` below, which would otherwise target an
        // empty list.
        addList();
        changeSetUIReadMode();
        setTimeSelect();
        linearLayoutManager.scrollToPosition(getBeforeNum(getReadingPosition()));
        // The play button is selected for every voice state except 2, and `onClick` reads this
        // selection to choose between pause and resume.
        playPause.setSelected(!(myBinder.getVoiceState() == 2));
        if (judgeReadMode()) {
            // The duration from the database for the top row is the fallback. While voice is
            // active, StarrySky's duration in milliseconds wins when it is positive: 183500 ms
            // becomes a max of 183 and the label "03:03" (formatted from 183000 ms).
            int duration = getBibleReadDao().getReadTime(getReadingId(), getPersonReadType(),
                    getLastNum(linearLayoutManager.findFirstVisibleItemPosition()));
            if (myBinder.getVoiceState() > 0) {
                playProgress.setMax(StarrySky.with().getDuration() > 0 ? (int) (StarrySky.with().getDuration() / 1000) : duration);
                musicTime.setText(DateStampUtils.formatUnixTime1((StarrySky.with().getDuration() > 0 ? (int) (StarrySky.with().getDuration() / 1000) : duration) * 1000, "mm:ss"));
            } else {
                playProgress.setMax(duration);
                musicTime.setText(DateStampUtils.formatUnixTime1(duration * 1000, "mm:ss"));
            }
        }
        readTitle.setText(String.format("%s %s",
                getPositionData().getBn(), chapterName(getPositionData().getCid())));
    }

    @Override
    public void initReadData() {
        super.initReadData();
        initStartData();
        // A saved record has the form "bibleId%position" or "bibleId%position%time", as written by
        // `out_read`. It is offered only when nothing is playing and the Bible id matches the
        // saved reading Bible.
        if (!TextUtils.isEmpty(PersonPre.getLastReadRecord())) {
            if (myBinder.getVoiceState() == 0) {
                String[] current = PersonPre.getLastReadRecord().split("%");
                if (current[0].equals(PersonPre.getReadingBibleId())) {
                    readLastRecord.setVisibility(View.VISIBLE);
                    int last = Integer.parseInt(current[1]);
                    VersesDto verseDto = getBibleReadDao().getPositionData(getReadingId(), last);
                    String text = String.format("%s %s %s", getString(R.string.last_play_record),
                            verseDto.getBn(), chapterName(verseDto.getCid()));
                    // The third field means different things per mode. In person mode it is
                    // milliseconds, and values under 200 are dropped by rewriting the record
                    // without them. Otherwise it is a verse index, and values over 200 are
                    // dropped. Example: "…%12%95000" in person mode appends " 01:35"; "…%12%4" in
                    // the other mode appends verse 5.
                    int cacheTime = 0;
                    if (current.length > 2) {
                        cacheTime = Integer.parseInt(current[2]);
                    }
                    if (cacheTime > 0) {
                        if (judgeReadMode()) {
                            if (cacheTime < 200) {
                                PersonPre.saveLastReadRecord(current[0] + "%" + current[1]);
                            } else {
                                text += " " + DateStampUtils.formatUnixTime1(cacheTime, "mm:ss");
                            }
                        } else {
                            if (cacheTime > 200) {
                                PersonPre.saveLastReadRecord(current[0] + "%" + current[1]);
                            } else {
                                text += " " + getString(R.string.verse_text, String.valueOf(cacheTime + 1));
                            }
                        }
                    }
                    readLastRecord.setText(text);
                }
            }
        }

        // The download bar is offered only in person mode, when voice state is not 2 and no audio
        // file exists at the path built from book id, chapter id and voice type. The same path is
        // used by `down_container` and the state callbacks.
        if (judgeReadMode()) {
            File file = new File(DownloadUtils.getMusicDownPath(getPositionData().getBid(),
                    getPositionData().getCid(), PersonPre.getPersonReadVoiceType()));
            if (myBinder.getVoiceState() != 2 && !file.exists()) {
                downContainer.setVisibility(View.VISIBLE);
            } else {
                downContainer.setVisibility(View.GONE);
            }
        } else {
            downContainer.setVisibility(View.GONE);
        }
        // Under the filter theme, the background is picked from resources named "filter" plus the
        // last digit of the chapter id (chapter 23 uses "filter3"). It is applied 100 ms later,
        // switched back onto the UI thread, and followed by `setFilter` to restyle the other
        // views.
        if (PersonPre.getReadStyleBack()) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allBack.setBackgroundResource(UIUtils.getResId(VerReadActivity.this, "filter" + (getPositionData().getCid() % 10)));
                            setFilter();
                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * The model is just the row index; `fillData` loads the real verses from the position. When
     * `allChapterNum` is 0 the list stays empty.
     */
    private void addList() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < allChapterNum; i++) {
            list.add(i);
        }
        readLineAdapter.setData(list);
    }

    /**
     * Everything mode-specific on the settings panel is derived from `judgeReadMode()`, so this
     * must be called again after every mode switch or page change.
     */
    private void changeSetUIReadMode() {
        if (judgeReadMode()) {
            // In person mode the speed controls are hidden below API level 23.
            if (Build.VERSION.SDK_INT < 23) {
                speedContainer.setVisibility(View.GONE);
            } else {
                speedContainer.setVisibility(View.VISIBLE);
            }
            voiceList.setAdapter(personAudioAdapter);
            personPlayPro.setVisibility(View.VISIBLE);
            personAudioAdapter.setData(getPersonList());
            downloadManager.setVisibility(View.VISIBLE);
            singleLoop.setVisibility(View.GONE);
            verseContainer.setVisibility(View.GONE);
            aiRead.setSelected(false);
            aiReadTick.setVisibility(View.GONE);
            personRead.setSelected(true);
            personReadTick.setVisibility(View.VISIBLE);
            int progress = PersonPre.getPersonSpeed();
            String speed = NumSetUtils.speedText(progress);
            speedText.setText(getString(R.string.speed_text, speed));
            // The max is set before the progress, because `SeekBar.setProgress` clamps to the
            // current max.
            sizeChange.setMax(275);
            sizeChange.setProgress(progress);
            progressNum = progress;
            normalContainer.setVisibility(View.GONE);
            personAudioAdapter.setSelectId(getPersonReadType());
        } else {
            speedContainer.setVisibility(View.VISIBLE);
            voiceList.setAdapter(altoAudioAdapter);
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
            int progress = PersonPre.getAltoSpeed();
            String speed = NumSetUtils.speedText(progress);
            speedText.setText(getString(R.string.speed_text, speed));
            sizeChange.setMax(275);
            sizeChange.setProgress(progress);
            progressNum = progress;
            altoAudioAdapter.setSelectPosition(PersonPre.getAltoReadType());
        }
        // Each mode keeps its own loop preference, so the loop ticks are refreshed after the mode
        // is applied.
        initLoopType();
    }

    private void setFilter() {
        simpleTheme.setSelected(false);
        simpleTick.setVisibility(View.GONE);
        filterTheme.setSelected(true);
        filterTick.setVisibility(View.VISIBLE);
        // The container is made transparent so the filter background set on `allBack` shows
        // through.
        pagerContainer.setBackgroundColor(0);
        readTitle.setTextColor(Color.WHITE);
        downloadManager.setTextColor(Color.WHITE);
        hideVoice.setImageResource(R.drawable.idea_page_close_light);
        downImg.setImageResource(R.drawable.download_dark);
        topOnLine.setVisibility(View.GONE);
        readLastRecord.setBackgroundResource(R.drawable.last_record_shape_dark);
        readLastRecord.setTextColor(ContextCompat.getColor(this, R.color.read_main_dark));
        setFilterBottom();
        // Rebinding is needed because `fillData` reads `getReadStyleBack()` for verse colours, so
        // the preference must already be saved before this runs, as `onClick` and `initReadData`
        // do.
        readLineAdapter.notifyDataSetChanged();
    }

    /**
     * Restores every view that `setFilter` and `setFilterBottom` changed, choosing dark or
     * style-colour resources. `readLastRecord`'s colour resource name is built from the style
     * colour, like the seek-bar drawables.
     */
    private void turnToNormal() {
        simpleTheme.setSelected(true);
        topOnLine.setVisibility(View.VISIBLE);
        simpleTick.setVisibility(View.VISIBLE);
        filterTheme.setSelected(false);
        filterTick.setVisibility(View.GONE);
        //简洁模式
        readLastRecord.setBackgroundResource(PersonPre.getDark() ? R.drawable.last_record_shape_dark : R.drawable.last_record_shape_light);
        readLastRecord.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.read_main_dark : UIUtils.getColorId(this, "read_main_" + PersonPre.getStyleColor())));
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
        readLineAdapter.notifyDataSetChanged();
    }

    /**
     * Under the filter theme the bottom area depends on the settings panel. When the panel is open
     * it gets normal themed colours on a solid background with `playProgress`. When it is closed
     * it gets fixed dark assets on a transparent background with `filterProgress`. So it is re-run
     * whenever the panel is toggled.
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

    private void initLoopType() {
        // Loop codes are 0 for a single verse, 1 for chapter, 2 for book and -1 for the whole
        // Bible. Any other value leaves no option ticked.
        int type;
        if (judgeReadMode()) {
            type = PersonPre.getPersonReadLoop();
        } else {
            type = PersonPre.getAltoReadLoop();
        }
        singleLoop.setSelected(type == 0);
        verseTick.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        chapterLoop.setSelected(type == 1);
        chapterTick.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        bookLoop.setSelected(type == 2);
        bookTick.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        bibleLoop.setSelected(type == -1);
        bibleTick.setVisibility(type == -1 ? View.VISIBLE : View.GONE);
    }

    private void setTimeSelect() {
        // A custom time overrides the presets. Otherwise a next time below 1 ticks "none", and
        // exactly 30 or 60 tick those entries. A non-custom value such as 45 ticks nothing.
        noReadTime.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() < 1);
        noTick.setVisibility((!PersonPre.isInCustom() && PersonPre.getNextTime() < 1) ? View.VISIBLE : View.GONE);
        thirtyEnd.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() == 30);
        thirtyTick.setVisibility((!PersonPre.isInCustom() && PersonPre.getNextTime() == 30) ? View.VISIBLE : View.GONE);
        sixtyEnd.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() == 60);
        sixTick.setVisibility((!PersonPre.isInCustom() && PersonPre.getNextTime() == 60) ? View.VISIBLE : View.GONE);
        ninetyEnd.setSelected(PersonPre.isInCustom());
        customTick.setVisibility(PersonPre.isInCustom() ? View.VISIBLE : View.GONE);
        // In custom mode the entry's label shows the stored minutes. A custom 90 shows the
        // custom_start text followed by "90".
        if (PersonPre.isInCustom()) {
            ninetyEnd.setText(String.format("%s%s",
                    getString(R.string.custom_start), String.valueOf(PersonPre.getNextTime())));
        } else {
            ninetyEnd.setText(getString(R.string.custom));
        }
    }

    private void applyButtonSpeed(int progress) {
        speedText.setText(getString(R.string.speed_text, NumSetUtils.speedText(progress)));
        if (judgeReadMode()) {
            initVoiceSpeed(progress);
        } else {
            PersonPre.saveAltoSpeed(progress);
            myBinder.changeAISpeed();
        }
    }

    private void setVoiceSpeed(float speed) {
        speed = NumSetUtils.speedChange((int) speed);
        int progress = NumSetUtils.floatToInt(speed);
        if (judgeReadMode()) {
            speedText.setText(getString(R.string.speed_text, String.valueOf(speed)));
            initVoiceSpeed(progress);
        } else {
            PersonPre.saveAltoSpeed(progress);
            speedText.setText(getString(R.string.speed_text, String.valueOf(speed)));
            myBinder.changeAISpeed();
        }
    }

    /**
     * Builds a key of the form "readType#bookId#chapterId", for example "5#1#3". The same key
     * registers the download in `ZBCache`, stores its cancel handle and tags each posted
     * `DownEventDto`.
     */
    private String getTypeId(int cpid) {
        return getPersonReadType() + "#" + getPositionData().getBid() + "#" + cpid;
    }

    // 不足两位时补零
    private String changeToTwo(int number) {
        // Examples: 7 becomes "07", 12 stays "12".
        if (number < 10) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * xUtils routes clicks on every id listed here to this method, so an id needs both an entry
     * here and a case in the switch to do anything.
     */
    @Event(value = {R.id.play_pause, R.id.hide_voice, R.id.choose, R.id.set_show_cover, R.id.hor_read_type,
            R.id.no_read_time, R.id.thirty_end, R.id.sixty_end, R.id.ninety_end, R.id.ai_read,
            R.id.person_read, R.id.simple_theme, R.id.filter_theme, R.id.single_loop, R.id.chapter_loop,
            R.id.book_loop, R.id.bible_loop, R.id.out_read, R.id.read_title, R.id.play_to_next,
            R.id.play_to_front, R.id.download_manager, R.id.plus_size, R.id.minus_size,
            R.id.read_last_record, R.id.down_container}
    )
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.simple_theme:
                // The preference is saved before the restyle, because the adapter rebind inside
                // reads it.
                PersonPre.saveReadStyleBack(false);
                turnToNormal();
                break;
            case R.id.filter_theme:
                PersonPre.saveReadStyleBack(true);
                allBack.setBackgroundResource(UIUtils.getResId(this, "filter" + (getPositionData().getCid() % 10)));
                setFilter();
                break;
            case R.id.read_last_record:
                // A record with fewer than two fields cannot give a position, so the prompt is
                // just hidden.
                if (PersonPre.getLastReadRecord().split("%").length < 2) {
                    readLastRecord.setVisibility(View.GONE);
                    return;
                }
                String lastRecord = PersonPre.getLastReadRecord();
                String[] item = lastRecord.split("%");
                if (item.length > 1) {
                    // The stored position and the optional start time are used. If the list
                    // already shows that chapter, playback starts directly. Otherwise the list
                    // first jumps to it (offset 0 puts it at the top) and the title is updated by
                    // hand. In both cases the start time is used once and cleared.
                    int po = Integer.parseInt(item[1]);
                    if (item.length == 3) {
                        cacheNeedPlayTime = Integer.parseInt(item[2]);
                    }
                    if (linearLayoutManager.findFirstVisibleItemPosition() == getBeforeNum(po)) {
                        play(po, cacheNeedPlayTime);
                        cacheNeedPlayTime = -1;
                        if (!judgeReadMode()) {
                            playPause.setSelected(false);
                        }
                    } else {
                        linearLayoutManager.scrollToPositionWithOffset(getBeforeNum(po), 0);
                        VersesDto verseDto = getBibleReadDao().getPositionData(getReadingId(), po);
                        readTitle.setText(String.format("%s %s",
                                verseDto.getBn(), chapterName(verseDto.getCid())));
                        play(po, cacheNeedPlayTime);
                        cacheNeedPlayTime = -1;
                    }
                }
                readLastRecord.setVisibility(View.GONE);
                break;
            case R.id.read_title:
                HomeCatalogClassicActivity.start(this, getReadingId(), false, 1);
                break;
            case R.id.plus_size:
                // The bar's own bounds (0 and 275) guard the buttons.
                // `StarrSkyTools.getButtonProress` adjusts the stepped value before it is applied
                // and shown.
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
                // The file is saved to the same path that the existence checks read, so a finished
                // download hides the download bar on later checks. The key is registered in
                // `ZBCache` before the request starts, and the returned cancel handle is stored
                // under the same key.
                RequestParams params = new RequestParams(DownloadUtils.getMusicUrl(getPersonReadType(),
                        getPositionData().getBid(), getPositionData().getCid()));
                params.setSaveFilePath(DownloadUtils.getMusicDownPath(getPositionData().getBid(),
                        getPositionData().getCid(), PersonPre.getPersonReadVoiceType()));
                final String downTypeId = getTypeId(getPositionData().getCid());
                ZBCache.addLoad(downTypeId);
                Callback.Cancelable cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(File result) {
                        // After success the bar is hidden if its chapter is still shown, the
                        // binder refreshes its play list, and a finished event (progress -1) is
                        // posted under the chapter's key.
                        downVoice.setText("");
                        if (downTypeId.equals(getTypeId(getPositionData().getCid()))) {
                            downContainer.setVisibility(View.GONE);
                        }
                        myBinder.updatePlayList();
                        EventBus.getDefault().post(new DownEventDto(downTypeId, true, -1));
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // Progress is current*100/total with integer division: 512 of 2048 bytes
                        // gives 25, shown as "25%" and posted as 25.
                        downVoice.setText(String.format("%s%%", String.valueOf(current * 100 / total)));
                        EventBus.getDefault().post(new DownEventDto(downTypeId, false, (int) (current * 100 / total)));
                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onWaiting() {
                    }
                });
                ZBCache.addCancel(getTypeId(getPositionData().getCid()), cancelable);
                break;
            case R.id.download_manager:
                ReadDataDownActivity.start(this, getPersonReadType(), getPositionData().getBid());
                break;
            case R.id.out_read:
                // When nothing is playing, reading stops and the screen closes without saving a
                // record. Otherwise the record saved here holds Bible id, reading position and
                // `cacheTime`, in the form `initReadData` parses.
                if (myBinder.getVoiceState() == 0) {
                    myBinder.changToStop();
                    this.finish();
                    return;
                }
                myBinder.quitAllRead();
                PersonPre.saveLastReadRecord(getReadingId() + "%" + getReadingPosition() + "%" + cacheTime);
                this.finish();
                break;
            case R.id.play_to_next:
                // Stepping forward is allowed only when the top row is not the last chapter. The
                // next row is moved to the top and its reading position is played.
                if (linearLayoutManager.findFirstVisibleItemPosition() < allChapterNum - 1) {
                    int position = linearLayoutManager.findFirstVisibleItemPosition() + 1;
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                    readLastRecord.setVisibility(View.GONE);
                    play(getLastNum(position));
                    if (!judgeReadMode()) {
                        playPause.setSelected(false);
                    }
                }
                break;
            case R.id.play_to_front:
                // Stepping back is allowed only when the top row is not the first.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                    linearLayoutManager.scrollToPositionWithOffset(linearLayoutManager.findFirstVisibleItemPosition() - 1, 0);
                    readLastRecord.setVisibility(View.GONE);
                    play(getLastNum(linearLayoutManager.findFirstVisibleItemPosition() - 1));
                    if (!judgeReadMode()) {
                        playPause.setSelected(false);
                    }
                }
                break;
            case R.id.single_loop:
                // This option is only visible outside person mode (see `changeSetUIReadMode`), so
                // it writes the alternate loop setting directly. The other loop options go through
                // `changeLoop`.
                PersonPre.saveAltoReadLoop(0);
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
                // A second tap on the active mode is ignored. The switch is refused when the
                // Bible's language fails `JudgeUtils.isInLanguage`.
                if (aiRead.isSelected()) return;
                if (!JudgeUtils.isInLanguage(getBibleSumDto().getLanguage())) {
                    showTipsText(getString(R.string.ai_can_not_read_notice));
                    return;
                }
                goToAIRead();
                changeSetUIReadMode();
                readLastRecord.setVisibility(View.GONE);
                break;
            case R.id.person_read:
                if (personRead.isSelected()) return;
                // When no recorded reading is available, the message differs for chapter id 0 and
                // for other chapters.
                if (judgeHasReadMode()) {
                    goToPersonRead();
                    changeSetUIReadMode();
                    readLastRecord.setVisibility(View.GONE);
                } else {
                    if (getPositionData().getCid() == 0) {
                        DialogHelper.showConfirmDialog(this, getString(R.string.intro_has_no_person));
                    } else {
                        DialogHelper.showConfirmDialog(this, getString(R.string.this_version_no_person_read));
                    }
                }
                break;
            case R.id.no_read_time:
                PersonPre.saveIsInCustom(false);
                // -1 is stored for "none", which `setTimeSelect` treats as below 1. The binder is
                // then told to restart its timer from the saved value.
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
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.hide_voice:
                finish();
                break;
            case R.id.hor_read_type:
                // The 1500 ms guard stops a double tap from opening two copies of the horizontal
                // reader. The mode flag is saved before it starts.
                if (System.currentTimeMillis() - clickTime < 1500) return;
                clickTime = System.currentTimeMillis();
                PersonPre.saveReadVoiceMode(false);
                startActivityClass(HorReadActivity.class);
                finish();
                break;
            case R.id.set_show_cover:
            case R.id.choose:
                // Toggles the settings panel, its cover and the label and selection of the
                // settings button. Under the filter theme the bottom colours depend on the panel's
                // visibility, so they are recomputed.
                if (setContainer.getVisibility() == View.VISIBLE) {
                    setContainer.setVisibility(View.GONE);
                    setShowCover.setVisibility(View.GONE);
                    setText.setText(getString(R.string.set));
                    setText.setSelected(false);
                    setImage.setSelected(false);
                } else {
                    setContainer.setVisibility(View.VISIBLE);
                    setShowCover.setVisibility(View.VISIBLE);
                    setText.setText(getString(R.string.complete));
                    setImage.setSelected(true);
                    setText.setSelected(true);
                }
                if (PersonPre.getReadStyleBack()) {
                    setFilterBottom();
                }
                break;
            case R.id.play_pause:
                readLastRecord.setVisibility(View.GONE);
                // With voice state 0 playback starts at the top row. Otherwise the button's
                // current selection decides between `pause` and `playPause`, and the selection is
                // then re-synced from the binder's new state.
                if (myBinder.getVoiceState() == 0) {
                    play(getLastNum(linearLayoutManager.findFirstVisibleItemPosition()));
                    if (!judgeReadMode()) {
                        playPause.setSelected(false);
                    }
                } else {
                    if (!playPause.isSelected()) {
                        myBinder.pause();
                    } else {
                        myBinder.playPause();
                    }
                    playPause.setSelected(!(myBinder.getVoiceState() == 2));
                    // After a state change the download bar is re-evaluated with the same rule
                    // used in `initReadData`.
                    if (judgeReadMode()) {
                        File file = new File(DownloadUtils.getMusicDownPath(getPositionData().getBid(),
                                getPositionData().getCid(), PersonPre.getPersonReadVoiceType()));
                        if (myBinder.getVoiceState() != 2 && !file.exists()) {
                            downContainer.setVisibility(View.VISIBLE);
                        } else {
                            downContainer.setVisibility(View.GONE);
                        }
                    } else {
                        downContainer.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    private String getAESText(String text) {
        // One leading ideographic space (U+3000) is removed before the text is decoded, so it is
        // never passed to the AES decoder. Text is decoded only when the Bible's encrypt flag is
        // 1.
        if (text.startsWith("\u3000")) {
            text = text.substring(1);
        }
        if (getBibleSumDto().getEncrypt() == 1) {
            return AESCBC128Util.decode(text);
        } else {
            return text;
        }
    }

    @Override
    public void onPageChange() {
        super.onPageChange();
        // In both branches the list is brought to the reading row if it is not already on top, and
        // the settings panel is rebuilt for the current mode. The non-person branch goes through
        // `runOnUiThread`, which runs at once on the UI thread and posts otherwise.
        if (judgeReadMode()) {
            if (linearLayoutManager.findFirstVisibleItemPosition()
                    != getBeforeNum(getReadingPosition())) {
                linearLayoutManager.scrollToPositionWithOffset(getBeforeNum(getReadingPosition()), 0);
            }
            changeSetUIReadMode();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (linearLayoutManager.findFirstVisibleItemPosition()
                            != getBeforeNum(getReadingPosition())) {
                        linearLayoutManager.scrollToPositionWithOffset(getBeforeNum(getReadingPosition()), 0);
                    }
                    changeSetUIReadMode();
                }
            });
        }
    }

    /**
     * Its unit depends on mode: milliseconds in person mode (time*1000) and the raw time value in
     * the other mode. It is saved as the third field of the last-play record on exit.
     */
    private int cacheTime = 0;

    @Override
    public void onReadTime(int time) {
        super.onReadTime(time);
        if (judgeReadMode()) {
            // A time of 0 does not overwrite the cached value in person mode.
            if (time > 0) {
                cacheTime = time * 1000;
            }
            playPause.setSelected(!(myBinder.getVoiceState() == 2));
            // `time` is in seconds here, matching the bar max set in `onPrepared` and
            // `initStartData`.
            playProgress.setProgress(time);
            filterProgress.setMax(playProgress.getMax());
            filterProgress.setProgress(time);
            playedTime.setText(DateStampUtils.formatUnixTime1(time * 1000, "mm:ss"));
            int current = -1;
            // Finds the timed segment that holds the current second, with start inclusive and end
            // exclusive. With segments [0,12) id 1 and [12,30) id 2, time 15 gives index 1. When
            // no segment matches, -1 reaches `scrollTo`, which ignores it.
            for (int i = 0; i < getTimeList().size(); i++) {
                if (getTimeList().get(i).getStart() <= time && getTimeList().get(i).getEnd() > time) {
                    current = getTimeList().get(i).getId() - 1;
                }
            }
            int finalCurrent = current;
            if (filterNum != getPositionData().getCid() % 10 && PersonPre.getReadStyleBack()) {
                filterNum = getPositionData().getCid() % 10;
                allBack.setBackgroundResource(UIUtils.getResId(this, "filter" + getPositionData().getCid() % 10));
            }
            runOnUiThread(() -> scrollTo(finalCurrent));
        } else {
            // In this mode the callback value is used directly as the verse index to highlight.
            cacheTime = time;
            runOnUiThread(() -> {
                playPause.setSelected(!(myBinder.getVoiceState() == 2));
                scrollTo(time);
                if (filterNum != getPositionData().getCid() % 10 && PersonPre.getReadStyleBack()) {
                    filterNum = getPositionData().getCid() % 10;
                    allBack.setBackgroundResource(UIUtils.getResId(this, "filter" + getPositionData().getCid() % 10));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean needChange = false;
        // This result carries a Bible id with book and chapter, each defaulting to 1. A different
        // Bible stops everything, switches the reading Bible, re-runs the start setup, updates the
        // binder's person type and plays. The same Bible only scrolls to the chapter and plays it.
        if (requestCode == 1034) {
            if (data != null) {
                String bibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                if (!bibleId.equals(getReadingId())) {
                    myBinder.stopAll();
                    needChange = true;
                }
                int position = getBibleReadDao().getPosition(bibleId,
                        String.valueOf(data.getIntExtra("BIBLE_VIPhome_book_result_id", 1)),
                        String.valueOf(data.getIntExtra("BIBLE_VIPhome_chapter_result_id", 1)));
                if (needChange) {
                    changeVoiceBible(bibleId, position);
                    initStartData();
                    myBinder.setPersonType(getPersonReadType());
                    readLastRecord.setVisibility(View.GONE);
                    play(position);
                } else {
                    linearLayoutManager.scrollToPositionWithOffset(getBeforeNum(position), 0);
                    readLastRecord.setVisibility(View.GONE);
                    play(position);
                    if (!judgeReadMode()) {
                        playPause.setSelected(false);
                    }
                }
            }
        } else if (requestCode == 1031) {
            if (data != null) {
                int bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", 1);
                int chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", 1);
                int position = getBibleReadDao().getPosition(getReadingId(),
                        String.valueOf(bookId), String.valueOf(chapterId));
                linearLayoutManager.scrollToPositionWithOffset(getBeforeNum(position), 0);
                readLastRecord.setVisibility(View.GONE);
                play(position);
                if (!judgeReadMode()) {
                    playPause.setSelected(false);
                }
                myBinder.updatePlayList();
            }
        }
    }

    private void scrollTo(int index) {
        // -1 means no verse matched, so nothing changes.
        if (index == -1) return;
        // If the tag points at another chapter row, that row is rebound so its old highlight is
        // cleared. For example, tag "12%3" while reading row 13 rebinds row 12's adapter position.
        if (!chooseTag.isEmpty() && !chooseTag.startsWith(getReadingPosition() + "%")
                && chooseTag.split("%").length > 1) {
            int last = Integer.parseInt(chooseTag.split("%")[0]);
            if (last != getReadingPosition()) {
                readLineAdapter.notifyItemChanged(getBeforeNum(last));
            }
        }
        // Repeated ticks on the same verse return here, so the list is not rescrolled or rebound
        // every second.
        if (chooseTag.equals(getReadingPosition() + "%" + index)) return;
        chooseTag = getReadingPosition() + "%" + index;
        scrollToLocal(index);
        readLineAdapter.notifyItemChanged(getBeforeNum(getReadingPosition()));
    }

    /**
     * Empty means no verse is highlighted. Otherwise it holds "readingPosition%verseIndex",
     * compared by `fillData`.
     */
    private String chooseTag = "";

    @Override
    public void onReadComplete() {
        // On completion the time and bar go back to zero and the highlight is cleared, with the
        // reading row rebound so the colour drops.
        super.onReadComplete();
        playedTime.setText("00:00");
        playProgress.setProgress(0);
        chooseTag = "";
        readLineAdapter.notifyItemChanged(getBeforeNum(getReadingPosition()));
    }

    @Override
    public void onReadStateChange(int state) {
        super.onReadStateChange(state);
        // In person mode the download bar is hidden for state 2, and shown for other states when
        // the chapter file is missing. It is never hidden again here for those other states.
        if (judgeReadMode()) {
            if (state == 2) {
                downContainer.setVisibility(View.GONE);
            } else {
                File file = new File(DownloadUtils.getMusicDownPath(getPositionData().getBid(),
                        getPositionData().getCid(), PersonPre.getPersonReadVoiceType()));
                if (!file.exists()) {
                    downContainer.setVisibility(View.VISIBLE);
                }
            }
        }
        playPause.setSelected(!(state == 2));
        // State 0 resets the progress and the highlight the same way `onReadComplete` does.
        if (state == 0) {
            playedTime.setText("00:00");
            playProgress.setProgress(0);
            chooseTag = "";
            readLineAdapter.notifyItemChanged(getBeforeNum(getReadingPosition()));
        }
    }

    private void scrollToLocal(int index) {
        // While the user is scrolling, the list is not moved.
        if (isMoving) return;
        // The first call only brings the reading row to the top. The verse-level offset is applied
        // on a later call, once that row is the top item and its views are laid out.
        if (linearLayoutManager.findFirstVisibleItemPosition() != getBeforeNum(getReadingPosition())) {
            linearLayoutManager.scrollToPositionWithOffset(getBeforeNum(getReadingPosition()), 0);
        } else {
            try {
                // The bound row view must be a `LinearLayout`. Its child at index 1 is taken as
                // the column of verse views, and the method returns when that child is absent.
                if (readList != null && readList.findViewHolderForAdapterPosition(getBeforeNum(getReadingPosition())) != null &&
                        readList.findViewHolderForAdapterPosition(getBeforeNum(getReadingPosition())).itemView != null &&
                        readList.findViewHolderForAdapterPosition(getBeforeNum(getReadingPosition())).itemView instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) readList.
                            findViewHolderForAdapterPosition(getBeforeNum(getReadingPosition())).itemView;
                    if (layout.getChildAt(1) == null) return;
                    LinearLayout textLayout = (LinearLayout) layout.getChildAt(1);
                    int offY;
                    // The list is scrolled so the verse before the target sits at the top, keeping
                    // one verse of context. Indices 0 and 1 both use the first verse. For index 5
                    // whose previous verse has y 420, the row is offset by -420.
                    if (index < 2) {
                        offY = (int) textLayout.getChildAt(0).getY();
                    } else {
                        offY = (int) textLayout.getChildAt(index - 1).getY();
                    }
                    linearLayoutManager.scrollToPositionWithOffset(getBeforeNum(getReadingPosition()), -offY);
                }
            } catch (Exception e) {
                // Any failure while reading the child views, such as a cast error, is printed and
                // the scroll is skipped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // `getChapterTime()` is in seconds, so the label multiplies by 1000 for the millisecond
        // formatter.
        playProgress.setMax(getChapterTime());
        musicTime.setText(DateStampUtils.formatUnixTime1((getChapterTime()) * 1000, "mm:ss"));
    }

    /**
     * Each item is one chapter, identified by its adapter position. The Integer model is only a
     * placeholder that makes the list the right length.
     */
    private class ReadLineAdapter extends BGARecyclerViewAdapter<Integer> {
        private OnViewClickListener onViewClickListener;

        public ReadLineAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_read_line);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Integer model) {
            // Verse views are built in code on every bind. Any views left from a recycled holder
            // are removed first, so a reused row never keeps another chapter's verses.
            LinearLayout verseContainer = helper.getView(R.id.read_item_container);
            TextView lineTitle = helper.getTextView(R.id.line_title);
            if (PersonPre.getReadStyleBack()) {
                lineTitle.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
            } else {
                lineTitle.setTextColor(
                        ContextCompat.getColor(VerReadActivity.this, PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DensityUtil.dip2px(10), 0, 0);
            // The verses are queried from the database on every bind. `mList.get(0)` requires at
            // least one verse in the chapter.
            List<VersesDto> mList = getBibleReadDao().getVerse(getReadingId(),
                    getLastNum(position));
            lineTitle.setText(chapterName(mList.get(0).getCid()));
            if (verseContainer.getChildCount() > 0) {
                verseContainer.removeAllViews();
            }
            for (int i = 0; i < mList.size(); i++) {
                final TextView textVerse = new TextView(VerReadActivity.this);
                // Line spacing, size and face come from preferences at bind time, so
                // `notifyDataSetChanged` applies changed settings.
                textVerse.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1F);
                textVerse.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
                if (getTypeface() != null) {
                    textVerse.setTypeface(getTypeface(), isBold ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    textVerse.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                textVerse.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                SpannableStringBuilder span = new SpannableStringBuilder();
                // Each verse is built as visible number, then transparent padding, then text, all
                // with the same verse-id size. The number and padding together take the same width
                // as "66 " (or "666 " for chapters over 99 verses). The leading margin indents
                // wrapped lines by that width, so text lines up under the first line.
                SpannableString s = new SpannableString(String.valueOf(i + 1));
                s.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize(), true),
                        0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.append(s);
                SpannableString s1 = new SpannableString(verseId(i + 1, mList.size()));
                s1.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s1.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize(), true),
                        0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.append(s1);
                span.append(getAESText(mList.get(i).getContent()));
                span.setSpan(new LeadingMarginSpan.Standard(0, (int) judgeText.getPaint().measureText(mList.size() > 99 ? "666 " : "66 ")),
                        0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textVerse.setText(span);
                textVerse.setLayoutParams(params);
                // The id packs row and verse as row*1000+index, which the activity's click
                // listener decodes. A verse index of 1000 or more would carry into the row part of
                // the id.
                textVerse.setTag(getLastNum(position) + "%" + i);
                textVerse.setId(getLastNum(position) * 1000 + i);
                // The highlighted verse is white under the filter theme, the select-white colour
                // in dark mode, and the user's selection colour otherwise. Unhighlighted verses
                // use the theme's normal colours.
                if (chooseTag.equals(getLastNum(position) + "%" + i)) {
                    if (PersonPre.getReadStyleBack()) {
                        textVerse.setTextColor(Color.WHITE);
                    } else {
                        if (PersonPre.getDark()) {
                            textVerse.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
                        } else {
                            textVerse.setTextColor(PersonPre.getBibleSelectColor());
                        }
                    }
                } else {
                    if (PersonPre.getReadStyleBack()) {
                        textVerse.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
                    } else {
                        textVerse.setTextColor(ContextCompat.getColor(mContext,
                                PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                    }
                }

                textVerse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called without a null check, so it must be set before
                        // rows are bound, as `initWidget` does.
                        onViewClickListener.onViewClick(v.getId(), position);
                    }
                });
                verseContainer.addView(textVerse);
            }
        }

        // 透明占位符，使各节编号对齐
        private String verseId(int id, int size) {
            // For chapters under 100 verses, verse 5 gets "6 " and verse 42 gets " ". With 100 or
            // more, verse 5 gets "66 ", 42 gets "6 " and 123 gets " ".
            if (size < 100) {
                return id < 10 ? "6 " : " ";
            } else {
                return id < 10 ? "66 " : (id < 100 ? "6 " : " ");
            }
        }

        public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
            this.onViewClickListener = onViewClickListener;
        }
    }

    private void initPop() {
        popupWindows = new PopupWindows(this);
        // The popup view is skinned at creation time.
        View parent = popupWindows.initPopupWindow(R.layout.pop_read_change_time);
        SkinManager.getInstance().injectSkin(parent);
        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();
        // Hours run "00" to "23" and minutes "00" to "59", zero-padded with `changeToTwo`, so a
        // picker's item position equals its numeric value.
        for (int i = 0; i < 24; i++) {
            hours.add(changeToTwo(i));
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(changeToTwo(i));
        }
        startTimePicker = parent.findViewById(R.id.start_time_choose);
        endTimePicker = parent.findViewById(R.id.end_time_choose);
        TextView customText = parent.findViewById(R.id.custom_text);
        // The full-width colon is removed from the custom-time string before hour and minute
        // labels are added.
        customText.setText(String.format("%s,%s : %s",
                getString(R.string.custom_time).replace("：", ""),
                getString(R.string.hour), getString(R.string.minute)));
        startTimePicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // 选中的项
        startTimePicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTimePicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // 选中的项
        endTimePicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        startTimePicker.setData(hours);
        endTimePicker.setData(minutes);
        // The hour wheel opens at "01", so confirming without changes gives 60 minutes.
        startTimePicker.setSelectedItemPosition(1);
        parent.findViewById(R.id.confirm_button).setSelected(true);
        parent.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindows.dismiss();
            }
        });
        parent.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wheel positions are turned into total minutes: 1 hour and 30 minutes gives
                // 90. The value is saved as custom, the timer labels are refreshed and the binder
                // restarts its timer.
                int time = startTimePicker.getCurrentItemPosition() * 60 + endTimePicker.getCurrentItemPosition();
                PersonPre.saveIsInCustom(true);
                PersonPre.saveNextTime(time);
                setTimeSelect();
                myBinder.setStartTime();
                popupWindows.dismiss();
            }
        });
    }
}
