/*
 * Drives a scripture-reading screen by reacting to string-keyed EventBus messages: each key
 * triggers view visibility changes, adapter refreshes, a list jump, or a saved reading record. All
 * branches share positionData (the book and chapter last resolved from the list),
 * linearLayoutManager and the three adapters, and read the user's settings from PersonPre each
 * time rather than caching them. noteVisible swaps between the easy-mode and normal toolbars,
 * changeDark repaints for the colour mode, closeData stops video playback, and onMaxPage enters or
 * leaves full-screen reading. The handler dereferences activity, the DAOs, the adapters and the
 * layout manager without null checks, so these must be assigned before any event is posted.
 */
package com.calmenia.biblevip.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.util.List;
import java.util.TreeMap;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback {

    /**
     * Host activity: several event branches and onMaxPage call it unguarded, so it must be set
     * before events or page changes arrive.
     */
    private MainActivity activity;
    /**
     * A second player, separate from the injected mSuperPlayerView; it may be null, so every use
     * checks it first, and closeData only pauses it when it is playing.
     */
    SuperPlayerView adpterSuperPlayerView;
    @ViewInject(R.id.all_container)
    FrameLayout allContainer;
    @ViewInject(R.id.bible_annotation)
    TextView bibleAnnotation;
    @ViewInject(R.id.bible_beats)
    TextView bibleBeats;
    @ViewInject(R.id.bible_note)
    TextView bibleNote;
    @ViewInject(R.id.bible_original)
    TextView bibleOriginal;
    @ViewInject(R.id.bible_text_search)
    TextView bibleTextSearch;
    @ViewInject(R.id.book_name)
    TextView bookName;
    @ViewInject(R.id.card_draw)
    LinearLayout cardDraw;
    @ViewInject(R.id.card_tick)
    ImageView cardTick;
    @ViewInject(R.id.common_function_container)
    LinearLayout commonFunctionContainer;
    @ViewInject(R.id.draw_card)
    TextView drawCard;
    @ViewInject(R.id.full_container)
    FrameLayout fullContainer;
    @ViewInject(R.id.home_note)
    LinearLayout homeNote;
    @ViewInject(R.id.idea_container)
    FrameLayout ideaContainer;
    @ViewInject(R.id.idea_num)
    TextView ideaNum;
    private LinearLayoutManager linearLayoutManager;
    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;
    @ViewInject(R.id.no_easy_container)
    LinearLayout noEasyContainer;
    @ViewInject(R.id.no_easy_line)
    View noEasyLine;
    @ViewInject(R.id.normal_set)
    LinearLayout normalSet;
    @ViewInject(R.id.note_num)
    TextView noteNum;
    @ViewInject(R.id.read_do)
    LinearLayout readDo;
    private RecordAdapter recordAdapter;
    /**
     * Reading records keyed by a Long; "record_clear" empties it before getRecordData rebuilds the
     * list.
     */
    private TreeMap<Long, List<String>> recordSaveMap;
    @ViewInject(R.id.share_container)
    FrameLayout shareContainer;
    @ViewInject(R.id.simple_set)
    LinearLayout simpleSet;
    @ViewInject(R.id.top_container)
    LinearLayout topContainer;
    private TranslateAdapter translateAdapter;
    @ViewInject(R.id.translate_bar)
    RelativeLayout translateBar;
    @ViewInject(R.id.translate_change)
    TextView translateChange;
    @ViewInject(R.id.translate_list)
    RecyclerView translateList;
    private VerticalPageAdapter verticalPageAdapter;

    /**
     * Only updated while the scroll-max setting is on, because onMaxPage ignores calls otherwise.
     */
    private boolean isMaxSize = false;

    //高亮数据库
    private HighLightDao highLightDao = null;
    //bible阅读数据库
    private BibleReadDao bibleReadDao = null;

    /**
     * Starts as an empty VersesDto so the card and note branches can read getBid and getCid before
     * any "read_change" has filled it; a cid of 0 is treated as no chapter loaded.
     */
    private VersesDto positionData = new VersesDto();
    /**
     * Every idea event resets this to false before deciding what to show.
     */
    private boolean isNeedInvisible = false;
    /**
     * While true, "read_change" events are dropped so the list is not moved or recorded.
     */
    private boolean isOn = false;
    /**
     * Per-instance log tag taken from toString(), so log lines from different fragment instances
     * can be told apart.
     */
    private String TAG = toString();

    /**
     * Runs on the main thread, so every branch may touch views directly; keys with no case fall
     * through to default and do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "dismiss_progress":
                dismissProgress();
                break;
            case "record_delete":
                removeRecord(event.getOther());
                break;
            case "daily_share_show_close":
                // Hides the daily share panel only when the daily-word setting has been turned off
                // and the panel is currently showing.
                if (shareContainer != null && !PersonPre.getDailyWordShow()) {
                    if (shareContainer.getVisibility() == View.VISIBLE) {
                        shareContainer.setVisibility(View.GONE);
                    }
                }
                break;
            case "trans_show":
                if (PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.VISIBLE);
                } else {
                    translateBar.setVisibility(View.GONE);
                }
                break;
            case "draw":
                clearChoose();
                break;
            case "extra_book_change":
                changeBook(event.getOther());
                break;
            case "record_clear":
                recordSaveMap.clear();
                getRecordData();
                break;
            case "recover":
                // Order matters: cached values are reloaded before initData uses them, then the
                // top bar and record list are rebuilt from the result.
                getCache();
                initData();
                resetTop();
                getRecordData();
                break;
            case "scroll_max_close":
                // Leaves full-screen the same way onMaxPage(false) does, and restores the
                // translate bar according to the current setting.
                activity.onChange(0);
                if (PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.VISIBLE);
                } else {
                    translateBar.setVisibility(View.GONE);
                }
                break;
            case "bible_trans_change":
                resetTop();
                break;
            case "read_change":
                if (isOn) {
                    return;
                }
                // The payload is a decimal index; a non-numeric string makes parseInt throw. The
                // list is one row ahead of the data, so index 5 scrolls adapter row 6 to the top,
                // matching the "- 1" used with findFirstVisibleItemPosition elsewhere.
                int position = Integer.parseInt(event.getOther());
                Log.e(TAG, "Event: 1");
                linearLayoutManager.scrollToPositionWithOffset(position + 1, 0);
                // Resolves the book and chapter at that index and records it as the current
                // reading place, then refreshes the record list.
                positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), position);
                saveRecord(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), -1);
                getRecordData();
                break;
            case "annotation_change":
                // Switches book only when the payload names a different one than the one being
                // read.
                if (!event.getOther().equals(PersonPre.getReadingBibleId())) {
                    changeBook(event.getOther());
                }
                // type packs the book id and the chapter id as bookId * 10000 + chapterId
                int bookId = event.getType() / 10000;
                int chapId = event.getType() % 10000;
                scrollToLocal(bookId, chapId, -1);
                saveRecord(PersonPre.getReadingBibleId(), bookId, chapId, -1);
                getRecordData();
                break;
            case "read_position_post":
                // Expects "bibleId%bookId%chapterId", for example "X%43%12". Payloads with fewer
                // than three parts are ignored, and non-numeric ids make parseInt throw.
                String[] ves = event.getOther().split("%");
                if (ves.length > 2) {
                    saveRecord(ves[0], Integer.parseInt(ves[1]), Integer.parseInt(ves[2]), -1);
                    getRecordData();
                }
                break;
            case "idea_show":
                isNeedInvisible = false;
                // The idea panel appears only outside easy mode with idea display on. Scroll mode
                // loads full ideas, otherwise only a count, both for the first visible data row.
                if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
                    if (PersonPre.isIdeaScroll()) {
                        getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                    } else {
                        getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                    }
                } else {
                    ideaContainer.setVisibility(View.GONE);
                    ideaNum.setVisibility(View.GONE);
                }
                break;
            case "idea_scroll":
                isNeedInvisible = false;
                // In easy mode this return leaves the whole handler without touching the idea
                // views.
                if (PersonPre.isReadEasyMode()) {
                    return;
                }
                if (PersonPre.isIdeaScroll()) {
                    getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                } else {
                    getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                }
                break;
            case "note":
                verticalPageAdapter.notifyDataSetChanged();
                // When the intro video setting is off, both the injected player and the adapter's
                // player are reset.
                if (!PersonPre.getIntroVideoShow()) {
                    mSuperPlayerView.resetPlayer();
                    if (adpterSuperPlayerView != null) {
                        adpterSuperPlayerView.resetPlayer();
                    }
                }
                break;
            case "note_change":
                // Counts the current user's notes for the chapter held in positionData; zero hides
                // the label instead of showing "0".
                int num = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
                if (num > 0) {
                    noteNum.setText(getString(R.string.num_of_notes, num));
                    noteNum.setVisibility(View.VISIBLE);
                } else {
                    noteNum.setVisibility(View.GONE);
                }
                break;
            case "every_high":
            case "intro_visible_change":
            case "error_bible_reset":
                // Failures from the refresh are printed and swallowed so these three events never
                // crash the screen.
                try {
                    verticalPageAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "verse_change":
                verticalPageAdapter.notifyDataSetChanged();
                break;
            case "date":
                // The card entry needs a logged-in user (non-empty id), card mode on and easy mode
                // off; otherwise it is hidden.
                if (!TextUtils.isEmpty(PersonPre.getUserID()) && PersonPre.getCardMode() && !PersonPre.isReadEasyMode()) {
                    // first < last means more than one row is on screen, and cid != 0 means a
                    // chapter has been resolved.
                    if (linearLayoutManager.findFirstVisibleItemPosition() < linearLayoutManager.findLastVisibleItemPosition() && positionData.getCid() != 0) {
                        cardDraw.setVisibility(View.VISIBLE);
                        // Today's card key is "bid%cid%day", for example "43%12%" followed by
                        // DateStampUtils.dayTime(); the tick shows when that key is already in the
                        // saved card list.
                        String string1 = String.valueOf(positionData.getBid()) + "%" + positionData.getCid() + "%" + DateStampUtils.dayTime();
                        if (PersonalPre.getBibleCardList().contains(string1)) {
                            cardTick.setVisibility(View.VISIBLE);
                        } else {
                            cardTick.setVisibility(View.GONE);
                        }
                        drawCard.setText(cardNum(positionData.getCid(), positionData.getBid()));
                    } else {
                        cardDraw.setVisibility(View.GONE);
                    }
                } else {
                    cardDraw.setVisibility(View.GONE);
                }
                break;
            case "easy_change":
                verticalPageAdapter.notifyDataSetChanged();
                noteVisible();
                if (PersonPre.isReadEasyMode()) {
                    // Easy mode prefixes the book name with the catalog label; leaving easy mode
                    // first stops everything through the activity's binder.
                    bookName.setText(String.format("%s%s", getString(R.string.catalog_is), positionData.getBn()));
                } else {
                    activity.getMyBinder().stopAll();
                    bookName.setText(positionData.getBn());
                }
                activity.changeMode();
                break;
            case "card_change":
                // Same card logic as "date" but without the user, card-mode and easy-mode checks.
                if (linearLayoutManager.findFirstVisibleItemPosition() < linearLayoutManager.findLastVisibleItemPosition() && positionData.getCid() != 0) {
                    cardDraw.setVisibility(View.VISIBLE);
                    String string1 = String.valueOf(positionData.getBid()) + "%" + positionData.getCid() + "%" + DateStampUtils.dayTime();
                    if (PersonalPre.getBibleCardList().contains(string1)) {
                        cardTick.setVisibility(View.VISIBLE);
                    } else {
                        cardTick.setVisibility(View.GONE);
                    }
                    drawCard.setText(cardNum(positionData.getCid(), positionData.getBid()));
                } else {
                    cardDraw.setVisibility(View.GONE);
                }
                break;
            case "color":
                activity.changeJudgeText();
                changeDark();
                break;
            case "typeface_change":
                initTypeface();
                verticalPageAdapter.notifyDataSetChanged();
                activity.changeJudgeText();
                break;
            case "clear":
                // Resets backgrounds to the Bible back colour, points translateList at
                // recordAdapter with its label, then clears the ZBCache flag last so it stays set
                // until every view has been reset.
                allContainer.setBackgroundColor(PersonPre.getBibleBackColor());
                translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
                activity.changDialogBackgroundColor();
                verticalPageAdapter.notifyDataSetChanged();
                translateAdapter.notifyDataSetChanged();
                translateList.setAdapter(recordAdapter);
                translateChange.setText(getString(R.string.translate_label));
                initTypeface();
                activity.changeJudgeText();
                changeAddIcon();
                ZBCache.setHasClear(false);
                break;
            case "contrast_show_name":
                verticalPageAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Backgrounds are repainted only when dark mode is off, while the translate label colour
     * follows the dark flag either way. The whole body sits in one try block, so a null adapter or
     * missing context prints a trace and skips the remaining steps.
     */
    public void changeDark() {
        try {
            if (!PersonPre.getDark()) {
                if (allContainer != null) {
                    allContainer.setBackgroundColor(PersonPre.getBibleBackColor());
                }
                if (translateBar != null) {
                    translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
                }
                activity.changDialogBackgroundColor();
            }
            if (translateChange != null) {
                translateChange.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            }
            verticalPageAdapter.notifyDataSetChanged();
            translateAdapter.notifyDataSetChanged();
            recordAdapter.notifyDataSetChanged();
            changeAddIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows exactly one of two view sets: easy mode shows only simpleSet, normal mode shows the
     * annotation, search, beats, original, note and function rows and hides simpleSet.
     */
    private void noteVisible() {
        if (PersonPre.isReadEasyMode()) {
            bibleAnnotation.setVisibility(View.GONE);
            bibleTextSearch.setVisibility(View.GONE);
            bibleBeats.setVisibility(View.GONE);
            bibleOriginal.setVisibility(View.GONE);
            homeNote.setVisibility(View.GONE);
            bibleNote.setVisibility(View.GONE);
            simpleSet.setVisibility(View.VISIBLE);
            normalSet.setVisibility(View.GONE);
            commonFunctionContainer.setVisibility(View.GONE);
            noEasyContainer.setVisibility(View.GONE);
            noEasyLine.setVisibility(View.GONE);
        } else {
            bibleAnnotation.setVisibility(View.VISIBLE);
            bibleTextSearch.setVisibility(View.VISIBLE);
            bibleBeats.setVisibility(View.VISIBLE);
            bibleOriginal.setVisibility(View.VISIBLE);
            bibleNote.setVisibility(View.VISIBLE);
            homeNote.setVisibility(View.VISIBLE);
            simpleSet.setVisibility(View.GONE);
            normalSet.setVisibility(View.VISIBLE);
            commonFunctionContainer.setVisibility(View.VISIBLE);
            noEasyContainer.setVisibility(View.VISIBLE);
            noEasyLine.setVisibility(View.VISIBLE);
        }
        // The action bar is 347dp wide and 49dp tall in easy mode or 88dp otherwise, centred 60dp
        // above the bottom; new params replace the old ones on every call.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(347), (DensityUtil.dip2px(PersonPre.isReadEasyMode() ? 49 : 88)));
        layoutParams.bottomMargin = DensityUtil.dip2px(60);
        layoutParams.leftMargin = DensityUtil.dip2px(10);
        layoutParams.rightMargin = DensityUtil.dip2px(10);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        readDo.setLayoutParams(layoutParams);
    }

    /**
     * 关闭时回收
     */
    public void closeData() {
        // The current selection is cleared only while the action bar is visible.
        if (readDo != null && readDo.getVisibility() == View.VISIBLE) {
            clearChoose();
        }
        // The page's own player is reset and hidden, whereas the adapter's player is only paused
        // and only if it is playing.
        if (mSuperPlayerView != null) {
            mSuperPlayerView.resetPlayer();
            mSuperPlayerView.setVisibility(View.GONE);
        }
        if (adpterSuperPlayerView != null) {
            if (adpterSuperPlayerView.getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)) {
                adpterSuperPlayerView.onPause();
            }
        }
    }

    public void onMaxPage(boolean isMax) {
        // Does nothing unless the scroll-max setting is on, so isMaxSize keeps its old value when
        // the setting is off.
        if (PersonPre.getScrollMax()) {
            isMaxSize = isMax;
            if (isMax) {
                // Entering full-screen hides the top and translate bars and shows fullContainer;
                // onChange(8) here pairs with onChange(0) on leaving.
                activity.onChange(8);
                translateBar.setVisibility(View.GONE);
                fullContainer.setVisibility(View.VISIBLE);
                topContainer.setVisibility(View.GONE);
            } else {
                topContainer.setVisibility(View.VISIBLE);
                fullContainer.setVisibility(View.GONE);
                activity.onChange(0);
                // The translate bar comes back only if the show-translate setting is on, as in the
                // "trans_show" event.
                if (PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.VISIBLE);
                } else {
                    translateBar.setVisibility(View.GONE);
                }
            }
        }
    }

}
