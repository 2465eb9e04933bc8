/*
 * Runs the main Bible reading screen. It sizes the embedded video player, reacts to string-keyed
 * EventBus messages by refreshing the verse list, the translation bar, the note count, the daily
 * card widget and the reading-record history, and sets up a two-sided drawer. Dragging the drawer
 * animates hint icons. Opening it either closes the screen or launches the reading-mode screen.
 * The handlers share `positionData` (the current book and chapter) and `recordSaveMap`. `isOn`,
 * set in `onResume` and cleared in `onPause`, decides whether list-position messages are applied.
 */
package com.calmenia.biblevip.home.activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_main_read)
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    @ViewInject(R.id.slide_img)
    ImageView slidingImg;
    @ViewInject(R.id.slide_container)
    FrameLayout slideContainer;
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;
    @ViewInject(R.id.img_change)
    ImageView img_change;
    @ViewInject(R.id.slide_left_img)
    ImageView slideLeftImg;
    @ViewInject(R.id.slide_left_container)
    FrameLayout slideLeftContainer;
    @ViewInject(R.id.bottom_container)
    LinearLayout bottomContainer;
    @ViewInject(R.id.bible_trans_name)
    TextView bibleTransName;
    @ViewInject(R.id.slide_text)
    TextView slideText;
    @ViewInject(R.id.idea_num)
    TextView ideaNum;
    @ViewInject(R.id.note_num)
    TextView noteNum;
    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;
    /**
     * Not injected from the layout, so it can be null; every reset of it below checks for null
     * first.
     */
    SuperPlayerView adpterSuperPlayerView;
    @ViewInject(R.id.read_main_list)
    RecyclerView readMainList;
    @ViewInject(R.id.drawer_container)
    XDrawerLayout drawerContainer;
    @ViewInject(R.id.translate_list)
    RecyclerView translateList;
    @ViewInject(R.id.hide_container)
    LinearLayout hideContainer;
    @ViewInject(R.id.idea_container)
    FrameLayout ideaContainer;
    @ViewInject(R.id.slide_left_text)
    TextView slideLeftText;
    @ViewInject(R.id.wd_slide_left_text)
    TextView wdSlidLeftText;
    @ViewInject(R.id.read_do)
    LinearLayout readDo;
    @ViewInject(R.id.draw_card)
    TextView drawCard;
    @ViewInject(R.id.card_draw)
    LinearLayout cardDraw;
    @ViewInject(R.id.card_tick)
    ImageView cardTick;
    @ViewInject(R.id.top_show_bar)
    LinearLayout topShowBar;
    @ViewInject(R.id.translate_bar)
    LinearLayout translateBar;
    @ViewInject(R.id.judge_text)
    TextView judgeText;


    private FrameLayout.LayoutParams layoutParams;

    private RecordAdapter recordAdapter;

    private HighLightDao highLightDao;
    private BibleReadDao bibleReadDao;

    /**
     * Starts as an empty `VersesDto` and is replaced on "read_change". Card logic treats a chapter
     * id of 0 as "no chapter yet" and hides the card widget.
     */
    private VersesDto positionData = new VersesDto();
    private LinearLayoutManager linearLayoutManager;
    private MainReadAdapter mainReadAdapter;
    private TranslateAdapter translateAdapter;
    /**
     * Cleared to false whenever the idea display is re-evaluated on "idea_show" or "idea_scroll".
     */
    private boolean isNeedInvisible = false;

    /**
     * Reading-record history keyed by `Long`. "record_clear" empties it and then reloads it
     * through `getRecordData()`.
     */
    private TreeMap<Long, List<String>> recordSaveMap;


    /**
     * True only between `onResume` and `onPause`. While it is true, "read_change" messages are
     * ignored, so list jumps from that message apply only when this screen is not in the
     * foreground.
     */
    private boolean isOn = false;


    /**
     * Sizes the player to the full width of the shorter screen side at a 16:9 ratio. For a
     * 1080x2400 real size, the width is 1080 and the height is 1080*9/16 = 607 after integer
     * division. `getRealSize` includes system bars, and any exception leaves the layout unchanged.
     */
    private void initVideoS() {
        try {
            WindowManager w = getWindow().getWindowManager();
            Point screenSizePoint = new Point();
            w.getDefaultDisplay().getRealSize(screenSizePoint);
            int mScreenWidth = screenSizePoint.x;//屏幕宽度
            int mScreenHeight = screenSizePoint.y;//屏幕高度
            ViewGroup.LayoutParams mLayoutParams = mSuperPlayerView.getLayoutParams();
            if (mLayoutParams != null) {
                int tempHeight = Math.min(mScreenWidth, mScreenHeight);
                mLayoutParams.height = (int) (tempHeight * 9 / 16);
                mLayoutParams.width = Math.min(mScreenWidth, mScreenHeight);
                mSuperPlayerView.setLayoutParams(mLayoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Half-size variant of `initVideoS`. For 1080x2400, the shorter side halves to 540, giving
     * width 540 and height 540*9/16 = 303 after integer division.
     */
    private void initVideoH() {
        try {
            WindowManager w = getWindow().getWindowManager();
            Point screenSizePoint = new Point();
            w.getDefaultDisplay().getRealSize(screenSizePoint);
            int mScreenWidth = screenSizePoint.x;//屏幕宽度
            int mScreenHeight = screenSizePoint.y;//屏幕高度
            ViewGroup.LayoutParams mLayoutParams = mSuperPlayerView.getLayoutParams();
            if (mLayoutParams != null) {
                int tempHeight = Math.min(mScreenWidth, mScreenHeight) / 2;
                mLayoutParams.height = tempHeight * 9 / 16;
                mLayoutParams.width = tempHeight;
                mSuperPlayerView.setLayoutParams(mLayoutParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the message string on the main thread. Messages that match no case are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent refund) {
        switch (refund.getMessage()) {
            case "scroll_max_close":
                bottomContainer.setVisibility(View.VISIBLE);
                topShowBar.setVisibility(View.VISIBLE);
                hideContainer.setVisibility(View.GONE);
                // The translation bar is restored only if the show-translation preference is on;
                // otherwise it stays gone.
                if (PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.VISIBLE);
                } else {
                    translateBar.setVisibility(View.GONE);
                }
                break;
            case "dismiss_progress":
                dismissProgress();
                break;
            case "note_change":
                //判断段落是否有笔记
                int nums = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
                // The count comes from the note DAO for the current translation, book, chapter and
                // user. A count of zero hides the badge.
                if (nums > 0) {
                    noteNum.setText(getString(R.string.num_of_notes, nums));
                    noteNum.setVisibility(View.VISIBLE);
                } else {
                    noteNum.setVisibility(View.GONE);
                }
                break;
            case "typeface_change":
                // The adapter refreshes its font data first, then the line height is re-measured,
                // and only then are rows redrawn, so the redraw uses the new measurements.
                mainReadAdapter.notifyData();
                judgeTextLineHeight();
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "bible_trans_change":
                setInTransData();
                boolean isIn = false;
                // After the translation list is rebuilt, this checks whether the saved reading
                // translation is still among its items.
                for (BibleV2ItemDto bibleV2ItemDto : translateAdapter.getData()) {
                    if (bibleV2ItemDto.getId().equals(PersonPre.getReadingBibleId())) {
                        isIn = true;
                    }
                }
                //译本名字
                if (!isIn) {
                    // If the saved translation is no longer listed, reading falls back to the
                    // first listed translation, and all list data and the title are reloaded for
                    // it.
                    PersonPre.saveReadingBibleId(translateAdapter.getItem(0).getId());
                    mainReadAdapter.changeAllData();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                }
                break;
            case "card_change":
                // The card widget is hidden when at most one list item is visible (first visible
                // >= last visible) or no chapter is set.
                if (linearLayoutManager.findFirstVisibleItemPosition() >= linearLayoutManager.findLastVisibleItemPosition() || positionData.getCid() == 0)
                    cardDraw.setVisibility(View.GONE);
                else {
                    cardDraw.setVisibility(View.VISIBLE);
                    // Today's card is marked done when the saved card list holds the key
                    // "bid%cid%dayTime". For book 1, chapter 3, the key is "1%3%" followed by
                    // today's `DateStampUtils.dayTime()`.
                    if (PersonalPre.getBibleCardList().contains(String.valueOf(positionData.getBid()) + "%" + String.valueOf(positionData.getCid()) + "%" + String.valueOf(DateStampUtils.dayTime())))
                        cardTick.setVisibility(View.VISIBLE);
                    else
                        cardTick.setVisibility(View.GONE);
                    drawCard.setText(cardNum(positionData.getCid(), positionData.getBid()));
                }
                break;
            case "clear":
                // Applies the stored background color to the list, the translation bar and the
                // body, then redraws both adapters so rows pick up the color.
                readMainList.setBackgroundColor(PersonPre.getBibleBackColor());
                translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
                Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
                drawable.setBounds(new Rect(20, 20, 20, 20));
                layout_body_bg.setBackground(drawable);
                mainReadAdapter.notifyDataSetChanged();
                translateAdapter.notifyDataSetChanged();
                // The translation list's adapter is switched to the record adapter here.
                translateList.setAdapter(recordAdapter);
                changeAddIcon();
                // Resets the cache's clear flag once the "clear" handling has run.
                ZBCache.setHasClear(false);
                break;
            case "verse_change":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "draw":
                clearChoose();
                break;
            case "intro_visible_change":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "note":
                mainReadAdapter.notifyDataSetChanged();
                // When intro videos are turned off, both the screen player and the one held by the
                // adapter are reset, so nothing keeps playing.
                if (!PersonPre.getIntroVideoShow()) {
                    mSuperPlayerView.resetPlayer();
                    if (adpterSuperPlayerView != null) {
                        adpterSuperPlayerView.resetPlayer();
                    }
                }
                break;
            case "every_high":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "record_delete":
                removeRecord(refund.getOther());
                break;
            case "record_clear":
                recordSaveMap.clear();
                getRecordData();
                break;
            case "trans_show":
                if (!PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.GONE);
                } else {
                    translateBar.setVisibility(View.VISIBLE);
                }
                break;
            case "error_bible_reset":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "annotation_change":
                // Switches the reading translation only if it differs, to avoid needless redraws.
                if (!refund.getOther().equals(PersonPre.getReadingBibleId())) {
                    PersonPre.saveReadingBibleId(refund.getOther());
                    mainReadAdapter.notifyDataSetChanged();
                    translateAdapter.notifyDataSetChanged();
                }
                // The message type packs book and chapter as `bid*10000+cid`. For example, 430012
                // gives book 43, chapter 12.
                int bid = refund.getType() / 10000;
                int cid = refund.getType() % 10000;
                scrollToLocal(bid, cid, -1);
                // Scrolls first, then stores the location as a reading record and reloads the
                // history. The trailing -1 is passed just as in the other `saveRecord` calls.
                saveRecord(PersonPre.getReadingBibleId(), bid, cid, -1);
                getRecordData();
                break;
            case "read_change":
                // Skipped while this screen is in the foreground; see `isOn`.
                if (isOn) return;
                int positoipn = Integer.parseInt(refund.getOther());
                // List positions run one ahead of the index given to `getPositionData`; the idea
                // handlers below subtract 1 from the first visible position for the same reason. A
                // non-numeric payload makes `parseInt` throw.
                linearLayoutManager.scrollToPositionWithOffset(positoipn + 1, 0);
                positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), positoipn);
                saveRecord(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), -1);
                getRecordData();
                break;
            case "date":
                // The card widget appears only for a signed-in user (non-empty user id) with card
                // mode on and easy reading mode off. It then uses the same visibility and tick
                // rules as "card_change".
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    if (PersonPre.getCardMode() && !PersonPre.isReadEasyMode()) {
                        if (linearLayoutManager.findFirstVisibleItemPosition() >= linearLayoutManager.findLastVisibleItemPosition() || positionData.getCid() == 0)
                            cardDraw.setVisibility(View.GONE);
                        else {
                            cardDraw.setVisibility(View.VISIBLE);
                            if (PersonalPre.getBibleCardList().contains(String.valueOf(positionData.getBid()) + "%" + String.valueOf(positionData.getCid()) + "%" + String.valueOf(DateStampUtils.dayTime())))
                                cardTick.setVisibility(View.VISIBLE);
                            else
                                cardTick.setVisibility(View.GONE);
                            drawCard.setText(cardNum(positionData.getCid(), positionData.getBid()));
                        }
                    } else {
                        cardDraw.setVisibility(View.GONE);
                    }
                } else {
                    cardDraw.setVisibility(View.GONE);
                }

                break;
            case "idea_show":
                isNeedInvisible = false;
                // Easy reading mode always hides the idea views. Otherwise the idea preference
                // decides between a scrolling idea view and an idea count, both keyed to the first
                // visible chapter.
                if (PersonPre.isReadEasyMode()) {
                    ideaContainer.setVisibility(View.GONE);
                    ideaNum.setVisibility(View.GONE);
                } else {
                    if (PersonPre.isIdeaShow()) {
                        if (PersonPre.isIdeaScroll()) {
                            getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        } else {
                            getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        }
                    } else {
                        ideaContainer.setVisibility(View.GONE);
                        ideaNum.setVisibility(View.GONE);
                    }
                }
                break;
            case "idea_scroll":
                isNeedInvisible = false;
                // In easy reading mode nothing changes, and the views keep their current state.
                if (PersonPre.isReadEasyMode()) return;
                if (PersonPre.isIdeaScroll()) {
                    getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                } else {
                    getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                }
                break;
            case "read_position_post":
                // The payload is "translation%book%chapter". Fewer than three parts are ignored,
                // and non-numeric book or chapter parts make `parseInt` throw.
                final String[] datas = refund.getOther().split("%");
                if (datas.length > 2) {
                    saveRecord(datas[0], Integer.parseInt(datas[1]), Integer.parseInt(datas[2]), -1);
                    getRecordData();
                }
                break;
            case "color":
                // Re-measures the line height before applying the dark or light colors.
                judgeTextLineHeight();
                changeDark();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sets `isOn` after posting "main_read_show_float", so this screen's own "read_change"
        // handling is already suppressed while in the foreground.
        EventBus.getDefault().post(new MessageEvent("main_read_show_float"));
        isOn = true;
        // Dark mode uses a fixed catalog icon. Otherwise the icon is looked up by name with the
        // style color as a suffix.
        img_change.setImageResource(PersonPre.getDark() ? R.mipmap.wd_nav_bible_catalog_choose_dark :
                UIUtils.getMipId(this, "wd_nav_bible_catalog_choose_" + PersonPre.getStyleColor())
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOn = false;
        // Leaving the screen clears any verse selection whose action bar is still shown.
        if (readDo != null && readDo.getVisibility() == View.VISIBLE) {
            clearChoose();
        }
    }


    /**
     * Configures both drawers. Sliding animates hint icons, and fully opening the right drawer
     * launches reading-mode selection.
     */
    private void initDrawer() {
        //配置侧滑抽屉
        setCustomLeftEdgeSize(drawerContainer, 0.6f);
        drawerContainer.setDrawerElevation(3f);
        drawerContainer.setHomePage(true);
        slideLeftText.setVisibility(View.GONE);
        drawerContainer.addDrawerListener(new XDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // `slideOffset` runs from 0 to 1 and is mapped to a hint width of 0 to 200 dp, so
                // the bands below fall at offsets 0.1, 0.3 and 0.5.
                switch (drawerView.getId()) {
                    case R.id.right_show:
                        float slidingImgWidth = slideOffset * 200;
                        FrameLayout.LayoutParams layoutParams =
                                new FrameLayout.LayoutParams(DensityUtil.dip2px(slidingImgWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        slideContainer.setLayoutParams(layoutParams);
                        // Between widths 20 and 60 (offset 0.1 to 0.3), the scale grows from 0.5
                        // to 1.0 and the rotation falls from 30 to 0 degrees. At offset 0.2, the
                        // scale is 0.75 and the rotation is 15, so the band meets the fixed band
                        // that follows without a jump.
                        if (slidingImgWidth > 20 && slidingImgWidth <= 60) {
                            slidingImg.setVisibility(View.VISIBLE);

                            float scale = (slideOffset - 0.1f) * 2.5f + 0.5f;
                            float rotation = 30f - (slideOffset - 0.1f) * 150f;
                            slidingImg.setRotation(rotation);
                            slidingImg.setScaleX(scale);
                            slidingImg.setScaleY(scale);
                            slidingImg.setAlpha(scale);
                            slideText.setVisibility(View.GONE);

                        } else if (slidingImgWidth > 60 && slidingImgWidth < 100) {
                            slidingImg.setVisibility(View.VISIBLE);
                            slidingImg.setScaleY(1);
                            slidingImg.setAlpha(1);
                            slidingImg.setScaleX(1);
                            slidingImg.setRotation(0);
                            slideText.setVisibility(View.GONE);
                        } else if (slidingImgWidth >= 100) {
                            slideText.setVisibility(View.VISIBLE);
                            slidingImg.setVisibility(View.GONE);
                        } else {
                            slidingImg.setVisibility(View.GONE);
                            slideText.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.left_show_in:
                        float slidingImgWidth2 = slideOffset * 200;
                        FrameLayout.LayoutParams layoutParams2 =
                                new FrameLayout.LayoutParams(DensityUtil.dip2px(slidingImgWidth2), ViewGroup.LayoutParams.WRAP_CONTENT);
                        // END gravity makes this hint grow in from the right edge of its
                        // container, mirroring the right drawer's hint.
                        layoutParams2.gravity = Gravity.CENTER | Gravity.END;
                        slideLeftContainer.setLayoutParams(layoutParams2);
                        if (slidingImgWidth2 > 20 && slidingImgWidth2 <= 60) {
                            slideLeftImg.setVisibility(View.VISIBLE);
                            float scale = (slideOffset - 0.1f) * 2.5f + 0.5f;
                            // The rotation runs from -30 up to 0 degrees, the mirror image of the
                            // right-hand hint.
                            float rotation = (slideOffset - 0.1f) * 150f - 30f;
                            slideLeftImg.setRotation(rotation);
                            slideLeftImg.setScaleX(scale);
                            slideLeftImg.setScaleY(scale);
                            slideLeftImg.setAlpha(scale);
                            wdSlidLeftText.setVisibility(View.GONE);
                        } else if (slidingImgWidth2 > 60 && slidingImgWidth2 < 100) {
                            slideLeftImg.setVisibility(View.VISIBLE);
                            slideLeftImg.setScaleY(1);
                            slideLeftImg.setAlpha(1);
                            slideLeftImg.setScaleX(1);
                            slideLeftImg.setRotation(0);
                            wdSlidLeftText.setVisibility(View.GONE);
                        } else if (slidingImgWidth2 >= 100) {
                            wdSlidLeftText.setVisibility(View.VISIBLE);
                            slideLeftImg.setVisibility(View.GONE);
                        } else {
                            slideLeftImg.setVisibility(View.GONE);
                            wdSlidLeftText.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                switch (drawerView.getId()) {
                    case R.id.left_show_in:
                        // Fully opening the left drawer closes this screen.
                        finish();
                        break;
                    case R.id.right_show:
                        if (judgeText.getLayout() != null) {
                            PersonPre.savePhoneTextHeight(judgeText.getLayout().getLineTop(2) - judgeText.getLayout().getLineTop(1));

                        } else {
                            PersonPre.savePhoneTextHeight(judgeText.getLineHeight() - judgeText.getPaint().getFontMetricsInt().leading);
                        }
                        Log.e("com.biblevip.tag", "onDrawerOpened: " + PersonPre.getPhoneTextHeight());

                        // Reading-mode selection is started with request code 1030, and both
                        // players are stopped before leaving.
                        startActivityResult(NReadModeActivity.class, 1030);
                        mSuperPlayerView.resetPlayer();
                        if (adpterSuperPlayerView != null) {
                            adpterSuperPlayerView.resetPlayer();
                        }
                        // 8388613 is the value of `Gravity.END`, so the right drawer is closed and
                        // the reading view is showing again on return.
                        drawerContainer.closeDrawer(8388613);
                        break;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Only the right-hand hints are reset here; the left-hand hint views keep their
                // last state.
                slidingImg.setVisibility(View.GONE);
                slideText.setVisibility(View.GONE);
            }
        });
    }

}
