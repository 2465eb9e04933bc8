/*
 * Shows one chapter of several Bible translations side by side in a list, with verse-by-verse
 * audio playback, selection tools, daily check-in cards and idea or note counters.
 * ContrastActivity owns the shared state: the translation lists, the voice settings, the database
 * helpers and the current selection ids. This fragment reads that state, renders rows through the
 * inner adapter, and calls back into the activity for playback, navigation and dialogs. The
 * activity addresses a page through page-indexed methods such as stopSingle, setInAllPosition and
 * rePlayAudio. Each of those returns early unless the page number matches this fragment's pageNum,
 * so the activity can broadcast a call to every page. initWidget must run first, because it
 * creates every helper that the later methods use.
 */
package com.calmenia.biblevip.home.contrast;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTextSSBClick;
import com.calmenia.biblevip.bibletools.BibleTextSSBTools;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.bibletools.OnSSBClick;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.OnOverScrollListener;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.OverScrollLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * One page of the chapter pager. Its rows interleave the same verse number across the compared
 * translations. Its three position fields track which row is playing in single, loop or
 * whole-chapter mode.
 */
@ContentView(R.layout.fragment_contrast)
public class ContrastFragment extends BaseFragment {


    @ViewInject(R.id.contrast_list)
    RecyclerView contrastList;


    @ViewInject(R.id.read_do)
    LinearLayout readDo;

    @ViewInject(R.id.contrast_read_do)
    LinearLayout contrastReadDo;

    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;


    /**
     * Holds the interleaved verse rows built by initPageData. Every position field below indexes
     * into this adapter's data.
     */
    private ContrastAdapter contrastAdapter;


    /**
     * The hosting activity, cast in initWidget. Most reads of shared state and every playback call
     * go through it.
     */
    private ContrastActivity contrastActivity;


    /**
     * Index of this page inside the activity's pager. It is -1 when the argument is missing, in
     * which case initWidget stops before any other field is set up.
     */
    private int pageNum;


    /**
     * Resolved from pageNum in initPageData. Both values are used for voice URLs, card ids, idea
     * and note requests and every selection tool.
     */
    private int bookId;
    private int chapterId;
    private Gson gson;


    private LinearLayoutManager linearLayoutManager;
    /**
     * Maps "translationId&verseNumber" to that verse's row. The copy and search tools use it to
     * turn a selection id back into its VersesDto.
     */
    private Map<String, VersesDto> dataMap;


    /**
     * Views from the last row's footer, captured each time fillData binds that row. They stay null
     * until the last row has been bound, and getIdeaNum and getNoteNum do nothing while they are
     * null.
     */
    private TextView cacheIdeaText;
    private TextView cacheNoteText;


    private CustomDialogFragment customDialogFragment;
    private JudgeUtils judgeUtils;

    /**
     * Set by showContrastDo. It is true when the current selection spans more than one
     * translation, which is the case that shows the comparison toolbar instead of the regular one.
     */
    private boolean isContrastShow = false;
    /**
     * Running sum of vertical scroll in pixels since the last change of direction. onScrolled
     * compares it with a 46dp threshold to hide or show the activity's toolbar.
     */
    private int cacheY;


    /**
     * Adapter positions of the row playing once, the row looping, and the row currently read
     * during whole-chapter playback. -1 means none. The click handlers clear the other two before
     * setting one, so single and loop never point at rows at the same time.
     */
    private int singlePosition = -1;
    private int loopPosition = -1;
    private int allPlayPosition = -1;
    @ViewInject(R.id.pull_text)
    TextView pullText;
    @ViewInject(R.id.over_out)
    OverScrollLayout overOut;
    @ViewInject(R.id.now_back)
    FrameLayout nowBack;

    /**
     * Armed overscroll action: 1 goes to the previous chapter and 2 goes to the next one on
     * release. -1 does nothing.
     */
    private int overNow = -1;


    /**
     * Last RecyclerView scroll state. setInAllPosition skips auto-scrolling while this is
     * non-zero, meaning the list is being dragged or is settling.
     */
    private int scrollState = 0;


    /**
     * Set when playSingle stops music that was already playing. The next stopSingle call for this
     * page then only clears the flag, so the row that just started is not marked stopped.
     */
    private boolean hasSendStop = false;


    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // Without a page index nothing else is initialised. Every later method that touches the
        // adapter therefore relies on this argument being present.
        pageNum = getArguments().getInt("BIBLE_VIPcontrast_page", -1);
        if (pageNum == -1)
            return;
        gson = new Gson();
        judgeUtils = new JudgeUtils(getContext());
        dataMap = new HashMap<>();
        contrastActivity = (ContrastActivity) getActivity();
        linearLayoutManager = new LinearLayoutManager(getContext());
        contrastList.setLayoutManager(linearLayoutManager);
        contrastAdapter = new ContrastAdapter(contrastList);
        contrastList.setAdapter(contrastAdapter);

        // The first page cannot pull toward a previous chapter and the last page cannot pull
        // toward a next one. A middle page keeps both directions enabled.
        if (pageNum == 0) {
            overOut.setTopOverScrollEnable(false);
        } else if (pageNum == contrastActivity.getAllChapterNum() - 1) {
            overOut.setBottomOverScrollEnable(false);
        }
        overOut.setOnOverScrollListener(new OnOverScrollListener() {
            @Override
            public void onLeftOverScroll() {

            }

            @Override
            public void onRightOverScroll() {

            }

            @Override
            public void onTopOverScroll(int scrollY) {
                // Pull distances below 30dp hide the hint. Between 30dp and 70dp the hint is shown
                // but nothing is armed. Beyond 70dp the hint changes to "release" and arms
                // overNow. At density 2, a pull of 100px shows the hint but 150px is needed to arm
                // it.
                if (Math.abs(scrollY) > DensityUtil.dip2px(30)) {
                    pullText.setVisibility(View.VISIBLE);
                    // Places the hint at half the pull distance, less 14dp, so it follows the
                    // exposed gap above the list.
                    pullText.setY(Math.abs(scrollY / 2) - DensityUtil.dip2px(14));
                    if (Math.abs(scrollY) > DensityUtil.dip2px(70)) {
                        pullText.setText(getString(R.string.release_to_front));
                        overNow = 1;
                    } else {
                        pullText.setText(getString(R.string.pull_go_to_front));
                        overNow = -1;
                    }
                } else {
                    overNow = -1;
                    pullText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBottomOverScroll(int scrollY) {
                if (Math.abs(scrollY) > DensityUtil.dip2px(30)) {
                    pullText.setVisibility(View.VISIBLE);
                    // Mirrors the top case: the hint is placed up from the bottom edge of the
                    // container by half the pull distance, less 14dp.
                    pullText.setY(nowBack.getHeight() - Math.abs(scrollY / 2) - DensityUtil.dip2px(14));
                    if (Math.abs(scrollY) > DensityUtil.dip2px(70)) {
                        pullText.setText(getString(R.string.release_to_next));
                        overNow = 2;
                    } else {
                        pullText.setText(getString(R.string.pull_go_to_next));
                        overNow = -1;
                    }
                } else {
                    overNow = -1;
                    pullText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollOver() {
                pullText.setVisibility(View.GONE);
                if (overNow == 1) {
                    contrastActivity.toFront();
                } else if (overNow == 2) {
                    contrastActivity.toNext();
                    // Jumping to the next chapter leaves this page's list scrolled to the bottom.
                    // Resetting it to the top means the page starts at its first row if it is
                    // shown again.
                    linearLayoutManager.scrollToPosition(0);
                }
                overNow = -1;
            }
        });

        contrastAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Guards against clicks that arrive while the holder has no adapter position.
                if (position == -1)
                    return;
                switch (childView.getId()) {
                    case R.id.contrast_read:
                        // Starting single playback ends whole-chapter playback first. The full
                        // refresh clears the highlighted reading row.
                        if (allPlayPosition != -1) {
                            //说明是分卷播放中的
                            contrastActivity.stopAllPlay();
                            allPlayPosition = -1;
                            contrastAdapter.notifyDataSetChanged();
                        }
                        //单例播放
                        if (loopPosition == position) {
                            loopPosition = -1;
                            singlePosition = position;
                            contrastAdapter.notifyItemChanged(position);
                            if (TextUtils.isDigitsOnly((contrastActivity.getContrastVoice().get(contrastAdapter.getItem(position).getHid())).split("%")[0])) {
                                contrastActivity.changeLoopToSingle();
                            } else {
                                StarrySky.with().setRepeatMode(100, false);
                            }
                        } else {
                            // Tapping another row's single button first clears any loop indicator.
                            if (loopPosition != -1) {
                                int oldLoop = loopPosition;
                                loopPosition = -1;
                                contrastAdapter.notifyItemChanged(oldLoop);
                            }
                            // Tapping the single button of the row already playing stops it. AI
                            // voices stop through the activity, and online audio stops StarrySky
                            // and hides the info bar.
                            if (singlePosition == position) {
                                if (TextUtils.isDigitsOnly((contrastActivity.getContrastVoice().get(contrastAdapter.getItem(position).getHid())).split("%")[0])) {
                                    contrastActivity.stopAi();
                                } else {
                                    contrastActivity.contrastReadInfo.setVisibility(View.GONE);
                                    StarrySky.with().stopMusic();
                                }
                                int oldSingle = singlePosition;
                                singlePosition = -1;
                                contrastAdapter.notifyItemChanged(oldSingle);
                            } else {
                                // A new row starts single play. Any loop and any previous single
                                // row are cleared before playSingle marks the new row, and a play
                                // event with target "1" is logged.
                                contrastActivity.stopLoop();
                                if (singlePosition != -1) {
                                    if (singlePosition != position) {
                                        int oldSingle = singlePosition;
                                        singlePosition = -1;
                                        contrastAdapter.notifyItemChanged(oldSingle);
                                    }
                                }
                                playSingle(position);
                                //统计记录一下音频播放情况
                                FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                                firebaseUtils.getBundle().putString("target", "1");
                                firebaseUtils.doLogEvent("page_home_contrast_paly");
                            }
                        }
                        break;
                    case R.id.contrast_loop:
                        if (allPlayPosition != -1) {
                            //把播放中的分卷任务给停了
                            contrastActivity.stopAllPlay();
                            allPlayPosition = -1;
                            contrastAdapter.notifyDataSetChanged();
                        }
                        // Tapping loop on the row already playing once turns it into a loop. For
                        // AI voices the spoken text is rebuilt, and verse 1 is prefixed with the
                        // activity's book introduction phrase. Online audio just switches
                        // StarrySky's repeat mode and sets four loops.
                        if (singlePosition == position) {
                            loopPosition = position;
                            singlePosition = -1;
                            contrastAdapter.notifyItemChanged(position);
                            if (TextUtils.isDigitsOnly((contrastActivity.getContrastVoice().get(contrastAdapter.getItem(position).getHid())).split("%")[0])) {
                                VersesDto versesDto = contrastAdapter.getItem(position);
                                String voiceString = "";
                                if (versesDto.getId() == 1) {
                                    voiceString += contrastActivity.aiBookStart(versesDto.getHid(), contrastActivity.getBibleReadDao().getBookName(versesDto.getHid(), String.valueOf(bookId)), bookId, chapterId);
                                }
                                voiceString += versesDto.getContent();
                                contrastActivity.changeSingleToLoop(voiceString);
                            } else {
                                StarrySky.with().setRepeatMode(200, true);
                                contrastActivity.setLoopTime(4);
                            }
                        } else {
                            // Tapping loop on the row already looping stops it. The loop is ended
                            // in the activity and the matching player is stopped.
                            if (loopPosition == position) {
                                loopPosition = -1;
                                contrastActivity.stopLoop();
                                if (TextUtils.isDigitsOnly((contrastActivity.getContrastVoice().get(contrastAdapter.getItem(position).getHid())).split("%")[0])) {
                                    contrastActivity.stopAi();
                                } else {
                                    StarrySky.with().stopMusic();
                                }
                                contrastAdapter.notifyItemChanged(position);
                            } else {
                                // Looping a new row clears both older indicators before playLoop
                                // starts it. The logged target is "2".
                                if (loopPosition != -1) {
                                    int oldLoop = loopPosition;
                                    loopPosition = -1;
                                    contrastAdapter.notifyItemChanged(oldLoop);
                                }
                                if (singlePosition != -1) {
                                    int oldSingle = singlePosition;
                                    singlePosition = -1;
                                    contrastAdapter.notifyItemChanged(oldSingle);
                                }
                                playLoop(position);
                                //统计记录一下音频播放情况
                                FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                                firebaseUtils.getBundle().putString("target", "2");
                                firebaseUtils.doLogEvent("page_home_contrast_paly");
                            }
                        }
                        break;
                    // The footer controls exist only on the last row, see fillData. The note and
                    // idea counters open lists for this page's book and chapter.
                    case R.id.card_draw:
                        drawCard(position);
                        break;
                    case R.id.note_num:
                        MyNoteActivity.start(getActivity(), bookId, chapterId, contrastActivity.getBibleReadDao().getBookName(contrastActivity.getMostChapterId(), String.valueOf(bookId)));
                        break;
                    case R.id.idea_num:
                        IdeaListActivity.start(getActivity(), bookId, chapterId);
                        break;
                    case R.id.contrast_text:
                        break;
                }
            }
        });

        // Stores the scroll state and keeps the toolbar's show or hide logic, which depends on the
        // accumulated direction.
        contrastList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //记录滚动状态，自动定位时用来判断是否在手动滚动
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A change of direction restarts the sum, so hiding or showing needs 46dp of
                // travel in the new direction. For example, with cacheY at -30, a scroll of dy=+20
                // resets it to 0 and then adds 20.
                if (dy > 0 && cacheY < 0) {
                    //方向改变
                    cacheY = 0;
                }
                if (dy < 0 && cacheY > 0) {
                    cacheY = 0;
                }
                cacheY += dy;
                //这里控制移动范围，隐藏工具栏和相干提示框
                if (cacheY > DensityUtil.dip2px(46)) {
                    //向下滑动，隐藏操作
                    contrastActivity.hideContrast();
                } else if (cacheY < -DensityUtil.dip2px(46)) {
                    //向上滑动，显示操作
                    contrastActivity.showContrast();
                }
            }
        });
        // The rows must be loaded before the start-verse search below, because that search scans
        // adapter data.
        initPageData();
        initIdeaPop();
        //这里要定位到定位行
        //如果是这一卷。且true，设置滚动到某一位置
        if (contrastActivity.getStartPosition() == pageNum && contrastActivity.getStartVerse() > 0) {
            int goalPosition = -1;
            for (int i = 0; i < (contrastAdapter.getData().size()); i++) {
                if (contrastAdapter.getData().get(i).getId() == contrastActivity.getStartVerse()) {
                    goalPosition = i;
                    break;
                }
            }
            if (goalPosition > 0) {
                contrastList.scrollToPosition(goalPosition);
            }
            // Clearing the start verse stops onResume and the other pages from applying the same
            // jump again.
            contrastActivity.setStartVerse(-1);
        }
        // Second stage of smoothMoveToPosition. When the target lay below the visible rows, the
        // first smooth scroll only brings it on screen. Once the list goes idle, the method runs
        // again to align the target to the top.
        contrastList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mShouldScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mShouldScroll = false;
                    smoothMoveToPosition(contrastList, mToPosition);
                }
            }
        });
    }

    /**
     * A tap on verse text toggles that row in the activity's selection. The row is then redrawn in
     * its new colours and the matching toolbar is shown or hidden.
     */
    private void doItemTextClick(int position) {
        contrastActivity.updateSelect(contrastAdapter.getItem(position));
        contrastAdapter.notifyItemChanged(position);
        showContrastDo();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contrastActivity.getStartPosition() == pageNum && contrastActivity.getStartVerse() > 0) {
            int goalPosition = -1;
            for (int i = 0; i < (contrastAdapter.getData().size()); i++) {
                if (contrastAdapter.getData().get(i).getId() == contrastActivity.getStartVerse()) {
                    goalPosition = i;
                    break;
                }
            }
            if (goalPosition > 0) {
                smoothMoveToPosition(contrastList, goalPosition);
            }
            contrastActivity.setStartVerse(-1);
        }
    }

    //此变量放到类中
    private int mToPosition;
    private boolean mShouldScroll;

    /**
     * 滑动到指定位置
     */
    private void smoothMoveToPosition(RecyclerView recyclerView, final int mToPosition) {
        // Layout positions of the first and last attached children, used as the visible range.
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (mToPosition < firstItem) {
            // 第一种可能:跳转位置在第一个可见项之前
            recyclerView.smoothScrollToPosition(mToPosition);

        } else if (mToPosition <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = mToPosition - firstItem;
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            recyclerView.smoothScrollToPosition(mToPosition);
            this.mToPosition = mToPosition;
            mShouldScroll = true;
        }
    }


    /**
     * note：需要专门判断是否显示相关内容
     * 1判断是否登陆
     * 2判断是否显示卡片
     * 3判断是否为简易模式
     */
    public void initBaseData(LinearLayout contrastDraw, ImageView cardTick, TextView drawCard, TextView bibleIdea, TextView bibleNote) {
        //设置笔记数
        getNoteNum(pageNum);

        // The card button shows only for a logged-in user with card mode on and easy-read mode
        // off, on a real chapter. Chapter 0 never shows it.
        if (TextUtils.isEmpty(PersonPre.getUserID()) || !PersonPre.getCardMode() || PersonPre.isReadEasyMode() || chapterId == 0) {
            contrastDraw.setVisibility(View.GONE);
        } else {
            contrastDraw.setVisibility(View.VISIBLE);
            // A card key is "book%chapter%dayStamp", so a chapter can be checked in once per day.
            // The tick appears when today's key is already stored.
            String cardId = bookId + "%" + chapterId + "%" + DateStampUtils.dayTime();
            if (PersonalPre.getBibleCardList().contains(cardId)) {
                cardTick.setVisibility(View.VISIBLE);
            } else {
                cardTick.setVisibility(View.GONE);
            }
            // The label counts all stored days for this chapter, see cardNum.
            drawCard.setText(cardNum(chapterId, bookId));
        }
        getIdeaNum(pageNum);
    }

    /**
     * The page check lets the activity call this on every page. The counter first shows the plain
     * "write idea" text, or is hidden when logged out, and the request then replaces that text
     * with the count.
     */
    public void getIdeaNum(int position) {
        if (pageNum != position) {
            return;
        }
        if (cacheIdeaText == null) {
            return;
        }
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            cacheIdeaText.setVisibility(View.VISIBLE);
            cacheIdeaText.setText(getString(R.string.write_idea));
        } else {
            cacheIdeaText.setVisibility(View.GONE);
        }
        // Queried by the activity's main translation id plus book and chapter. Progress display is
        // turned off before the base class starts.
        UserHttpHelper.getInstace(getContext()).ideaNum(contrastActivity.getMostChapterId(), bookId, chapterId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
                if (cacheIdeaText == null) {
                    return;
                }
                // A count of 0 keeps the invitation text. Failures fall back to it as well.
                // Network errors leave whatever text is already shown.
                if (commonResponse.getData() == 0) {
                    cacheIdeaText.setText(getString(R.string.write_idea));
                } else {
                    cacheIdeaText.setText(getString(R.string.idea_num, commonResponse.getData()));
                }
            }

            @Override
            public void onResultFail(Object o, CommonResponse commonResponse) {
                if (cacheIdeaText == null) {
                    return;
                }
                cacheIdeaText.setText(getString(R.string.write_idea));
            }

            @Override
            public void onError(Throwable e, boolean isNetWorkError) {
            }
        });
    }

    /**
     * Counts local notes for the reading translation in this chapter and shows the counter only
     * when there is at least one.
     */
    public void getNoteNum(int position) {
        if (pageNum != position) {
            return;
        }
        if (cacheNoteText == null) {
            return;
        }
        int chapterNotes = contrastActivity.getHighLightDao().getChapterNoteNum(PersonPre.getReadingBibleId(), bookId, chapterId, PersonPre.getUserID());
        if (chapterNotes > 0) {
            cacheNoteText.setText(getString(R.string.num_of_notes, chapterNotes));
            cacheNoteText.setVisibility(View.VISIBLE);
        } else {
            cacheNoteText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when today's card for this chapter already exists locally. The card is saved
     * locally only after the server reports success.
     */
    private void drawCard(int position) {
        long todayStamp = DateStampUtils.dayTime();
        if (PersonalPre.getBibleCardList().contains(bookId + "%" + chapterId + "%" + todayStamp)) {
            return;
        }
        // The request id is the user id followed by today's stamp.
        UserHttpHelper.getInstace(getContext()).addCard(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + String.valueOf(todayStamp), todayStamp, bookId, chapterId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
                // Only a response data of 1 records the card. It saves the chapter as the last
                // card, stores today's key, redraws the footer row, and can move to the next
                // chapter if that preference is on.
                if (commonResponse.getData() == 1) {
                    PersonalPre.saveBibleCardLast(bookId + "%" + chapterId);
                    PersonalPre.addBibleCard(bookId + "%" + chapterId + "%" + todayStamp);
                    contrastAdapter.notifyItemChanged(position);
                    if (PersonPre.getCardToNext()) {
                        contrastActivity.toNext();
                    }
                }
            }

            @Override
            public void onResultFail(Object o, CommonResponse commonResponse) {
                super.onResultFail(o, commonResponse);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Counts stored card keys that begin with "book%chapter%", which is one per day checked in.
     * For example, keys "1%3%100" and "1%3%200" for book 1, chapter 3 give a count of 2. The "%"
     * after the chapter keeps chapter 3 from matching chapter 30.
     */
    private String cardNum(int chapter, int book) {
        Set<String> cardList = PersonalPre.getBibleCardList();
        int num = 0;
        for (String s : cardList) {
            if (s.startsWith(book + "%" + chapter + "%")) {
                num++;
            }
        }
        if (num > 0) {
            return getString(R.string.draw_card_num, num);
        } else {
            return getString(R.string.draw_card);
        }
    }

    /**
     * Called when single playback ends. It clears the indicator unless hasSendStop shows that the
     * stop came from playSingle replacing older audio, in which case the flag is consumed and the
     * new row stays marked.
     */
    public void stopSingle(int page) {
        if (pageNum != page) {
            return;
        }
        if (singlePosition == -1) {
            return;
        }
        if (hasSendStop) {
            hasSendStop = false;
            return;
        }
        int oldPosition = singlePosition;
        singlePosition = -1;
        contrastAdapter.notifyItemChanged(oldPosition);
    }

    /**
     * Clears the loop indicator when the activity ends looping from outside this page.
     */
    public void stopLoopOut(int page) {
        if (pageNum != page) {
            return;
        }
        loopPosition = -1;
        contrastAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the whole-chapter reading highlight when the activity finishes or cancels that mode.
     */
    public void endAllRead(int page) {
        if (pageNum != page) {
            return;
        }
        allPlayPosition = -1;
        contrastAdapter.notifyDataSetChanged();
    }

    /**
     * 单节播放
     */
    private void playSingle(int position) {
        singlePosition = position;
        contrastAdapter.notifyItemChanged(position);
        //自动停止服务流转，这里需要开启定时服务
        if (!contrastActivity.isHasInPlayed()) {
            contrastActivity.setFirstStopOut(true);
            EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
        }
        contrastActivity.setHasInPlayed(true);
        //需要确保，前面没有播放任何在线音频
        VersesDto versesDto = (contrastAdapter.getItem(position));
        //停止已经播放的内容
        if (StarrySky.with().isPlaying() || StarrySky.with().isPaused()) {
            StarrySky.with().stopMusic();
            hasSendStop = true;
        }
        contrastActivity.stopAi();
        String voiceStr;
        // Voice strings are "voiceKey%speed". A translation without a chosen voice takes the
        // activity's top voice with "75" as speed and stores it. If there is no voice at all, a
        // tip is shown and the method returns with the row still marked.
        if (contrastActivity.getContrastVoice().containsKey(versesDto.getHid())) {
            voiceStr = contrastActivity.getContrastVoice().get(versesDto.getHid());
        } else {
            //如果没有语音，去取一下默认的
            if (contrastActivity.getTopVerseVoice(versesDto.getHid()) == null) {
                showTips(getString(R.string.this_bible_has_no_audio));
                return;
            } else {
                contrastActivity.updateContrastVoice(versesDto.getHid(), contrastActivity.getTopVerseVoice(versesDto.getHid()) + "%75");
            }
            voiceStr = contrastActivity.getContrastVoice().get(versesDto.getHid());
        }
        // An all-digit key means the AI reader. The decoded verse text and the speed, converted by
        // NumSetUtils.speedChange, are passed to the activity.
        if (TextUtils.isDigitsOnly(voiceStr.split("%")[0])) {
            //AI朗读
            String text = getAESText(versesDto.getText(), versesDto.getHid());
            contrastActivity.playAiSingle(text, voiceStr.split("%")[0], NumSetUtils.speedChange(Integer.parseInt(voiceStr.split("%")[1])));
        } else {
            //需要进行在线播放
            VerseVoiceDto verseVoice = (contrastActivity.getContrastVoiceData().get(voiceStr.split("%")[0]));
            SongInfo songInfo = new SongInfo();
            songInfo.setSongId(contrastAdapter.getItem(position).getHid() + "_" + bookId + "_" + chapterId + "_" + contrastAdapter.getItem(position).getId());
            songInfo.setSongUrl(NumSetUtils.getContrastVoiceUrl(verseVoice.getAid(), verseVoice.getIndex(), bookId, chapterId, contrastAdapter.getItem(position).getId()));
            songInfo.setSongName(versesDto.getBnm() + " " + contrastActivity.changeChapter(versesDto.getCid()));
            songInfo.setArtist(verseVoice.getAnamem());
            List<SongInfo> songInfoList = new ArrayList<>();
            songInfoList.add(songInfo);
            StarrySky.with().updatePlayList(songInfoList);
            StarrySky.with().playMusicById(songInfo.getSongId());
            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(Integer.parseInt(voiceStr.split("%")[1])));
        }

        contrastActivity.showContrastInfo(voiceStr, versesDto);
    }

    /**
     * 循环播放
     */
    private void playLoop(int position) {
        loopPosition = position;
        contrastActivity.setHasInPlayed(true);
        contrastAdapter.notifyItemChanged(position);
        //需要确保，前面没有播放任何在线音频
        VersesDto versesDto = (contrastAdapter.getItem(position));
        EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
        //停止已经播放的内容
        if (StarrySky.with().isPlaying() || StarrySky.with().isPaused()) {
            StarrySky.with().stopMusic();
        }
        contrastActivity.stopAi();
        String voiceStr;
        if (contrastActivity.getContrastVoice().containsKey(versesDto.getHid())) {
            voiceStr = contrastActivity.getContrastVoice().get(versesDto.getHid());
        } else {
            //如果没有语音，去取一下默认的
            if (contrastActivity.getTopVerseVoice(versesDto.getHid()) == null) {
                showTips(getString(R.string.this_bible_has_no_audio));
                return;
            } else {
                contrastActivity.updateContrastVoice(versesDto.getHid(), contrastActivity.getTopVerseVoice(versesDto.getHid()) + "%75");
            }
            voiceStr = contrastActivity.getContrastVoice().get(versesDto.getHid());
        }
        if (TextUtils.isDigitsOnly(voiceStr.split("%")[0])) {
            //AI朗读
            String text = getAESText(versesDto.getText(), versesDto.getHid());
            contrastActivity.playAiLoop(text, voiceStr.split("%")[0], NumSetUtils.speedChange(Integer.parseInt(voiceStr.split("%")[1])));
        } else {
            //需要进行在线播放
            VerseVoiceDto verseVoice = (contrastActivity.getContrastVoiceData().get(voiceStr.split("%")[0]));
            SongInfo songInfo = new SongInfo();
            songInfo.setSongId(contrastAdapter.getItem(position).getHid() + "_" + bookId + "_" + chapterId + "_" + contrastAdapter.getItem(position).getId());
            songInfo.setSongUrl(NumSetUtils.getContrastVoiceUrl(verseVoice.getAid(), verseVoice.getIndex(), bookId, chapterId, contrastAdapter.getItem(position).getId()));
            songInfo.setSongName(versesDto.getBnm() + " " + contrastActivity.changeChapter(versesDto.getCid()));
            songInfo.setArtist(verseVoice.getAnamem());
            List<SongInfo> songInfoList = new ArrayList<>();
            songInfoList.add(songInfo);
            StarrySky.with().updatePlayList(songInfoList);
            StarrySky.with().playMusicById(songInfo.getSongId());
            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(Integer.parseInt(voiceStr.split("%")[1])));
            StarrySky.with().setRepeatMode(200, true);
            //循环次数设置为4
            contrastActivity.setLoopTime(4);
        }
        contrastActivity.showContrastInfo(voiceStr, versesDto);
    }

    /**
     * Dialog button 0 posts the idea and button 1 closes the dialog. Closing with unsaved text
     * asks first, and both paths clear the verse selection.
     */
    private void initIdeaPop() {
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int id) {
                switch (id) {
                    case 0:
                        //判断能否发
                        if (!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())) {
                            return;
                        }
                        // Submissions closer than 30000 ms to the last successful post are refused
                        // with a tip. The time is saved in submitIdea's success callback.
                        if (System.currentTimeMillis() - PersonPre.getLastTime() < 30000) {
                            showTips(getString(R.string.submit_time_need_over_30));
                            //每次提交间隔要大于30秒
                        } else {
                            //发布想法
                            submitIdea();
                        }
                        break;
                    case 1:
                        //正常就走关闭流程
                        if (customDialogFragment.isEditEmpty()) {
                            customDialogFragment.dismiss();
                            clearData();
                        } else {
                            //有内容时先确认再关闭
                            DialogHelper.showEasyDialog(getContext(), ContrastFragment.this.getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    customDialogFragment.clearEdit();
                                    customDialogFragment.setBibleText("");
                                    customDialogFragment.dismiss();
                                    clearData();
                                }
                            });
                        }
                        break;
                }
            }
        });

    }

    //发布想法
    private void submitIdea() {
        if (contrastActivity.getSelectIds().isEmpty()) {
            return;
        }
        List<Integer> verseIds = new ArrayList<>();
        for (String string : contrastActivity.getSelectIds()) {
            // Field 3 of each "translation&book&chapter&verse" selection id is the verse number.
            // The numbers are sent as a JSON array.
            verseIds.add(Integer.parseInt(string.split("&")[3]));
        }
        UserDto userDto = new UserDto();
        // When the stored profile fails to parse, the empty UserDto created above stays in use.
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userDto.getGag() == 1) {
            showTips(R.string.sorry_you_gag);
            clearData();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // The audit flag from NumSetUtils is sent with the post and later picks which success
        // message is shown. Users whose identify status is above 2 are sent 1, everyone else 0.
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        UserHttpHelper.getInstace(getContext()).postIdea(getSelectBible(), (bookId), chapterId, gson.toJson(verseIds), PersonPre.getUserID(), PersonPre.getUserToken(), contrastActivity.getBibleReadDao().getBibleName(getSelectBible()), contrastActivity.getBibleReadDao().getBookName(getSelectBible(), String.valueOf(bookId)), customDialogFragment.getIdeaText(), userDto.getNickName(), userDto.getIcon(), audit, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
                PersonPre.saveLastTime(System.currentTimeMillis());
                customDialogFragment.clearEdit();
                customDialogFragment.dismiss();
                if (audit == 1) {
                    showTips(getString(R.string.idea_post_success));
                } else {
                    showTips(getString(R.string.idea_post_success_no_audit));
                }
                clearData();
                if (cacheIdeaText != null) {
                    // A positive response data replaces the counter with that bare number.
                    // Otherwise the invitation text is shown again.
                    if (commonResponse.getData() > 0) {
                        cacheIdeaText.setText(String.valueOf(commonResponse.getData()));
                    } else {
                        cacheIdeaText.setText(getString(R.string.write_idea));
                    }
                }
            }
        });
    }


    /**
     * Returns true when the selection ids name more than one translation in field 0. For example,
     * "A&1&1&1" and "B&1&1&1" give true. The list must be non-empty, because the first entry is
     * read unconditionally.
     */
    private boolean isContrastSelect() {
        String firstStr = contrastActivity.getSelectIds().get(0).split("&")[0];
        boolean hasSelect = false;
        for (int i = 0; i < contrastActivity.getSelectIds().size(); i++) {
            String selectStr = contrastActivity.getSelectIds().get(i).split("&")[0];
            if (!firstStr.equals(selectStr)) {
                hasSelect = true;
                break;
            }
        }
        return hasSelect;
    }


    /**
     * No selection hides both toolbars. A multi-translation selection shows the comparison
     * toolbar. A single-translation selection shows the regular one, whose highlight button reads
     * "clear" when the highlight store already has data for the selection.
     */
    private void showContrastDo() {
        if (contrastActivity.getSelectIds().isEmpty()) {
            contrastReadDo.setVisibility(View.GONE);
            readDo.setVisibility(View.GONE);
        } else {
            isContrastShow = isContrastSelect();
            //判断是否为对比模式
            if (isContrastShow) {
                contrastReadDo.setVisibility(View.VISIBLE);
                readDo.setVisibility(View.GONE);
            } else {
                contrastReadDo.setVisibility(View.GONE);
                readDo.setVisibility(View.VISIBLE);
                if (contrastActivity.getHighLightDao().hasData(contrastActivity.getSelectIds())) {
                    bibleDraw.setText(getString(R.string.clear));
                } else {
                    bibleDraw.setText(getString(R.string.book_draw));
                }
            }
        }
    }

    /**
     * Builds the page's rows. The page index is turned into book and chapter of the activity's
     * main translation, with the introduction counted as a page unless it is hidden. Each compared
     * translation's verses for that chapter are then loaded into dataMap.
     */
    public void initPageData() {
        BibleSumDto bibleSumDto = contrastActivity.getContrastSum().get(contrastActivity.getMostChapterId());
        boolean includeIntro = false;
        if (bibleSumDto.getHasSum() == 1 && !PersonPre.getIntroVisible()) {
            includeIntro = true;
        }
        //拿到本地当前的
        bookId = (contrastActivity.getBibleReadDao().getBookId(contrastActivity.getMostChapterId(), NumSetUtils.getLastNum(includeIntro, pageNum)));
        chapterId = (contrastActivity.getBibleReadDao().getChapterId(contrastActivity.getMostChapterId(), NumSetUtils.getLastNum(includeIntro, pageNum)));
        List<VersesDto> allData = new ArrayList<>();
        dataMap.clear();
        int position = 0;
        // position ends as the largest verse count among the translations, so the interleaving
        // loop covers the longest one.
        for (String string : contrastActivity.getContrasts()) {
            //按照这里取得寰宇内容
            List<VersesDto> data = contrastActivity.getBibleReadDao().getVerseAndH(string, bookId, chapterId);
            //记下最多的节数
            if (position < data.size()) {
                position = data.size();
            }
            Collections.sort(data);
            //转化成map
            for (int i = 0; i < data.size(); i++) {
                dataMap.put(string + "&" + data.get(i).getId(), data.get(i));
            }
        }
        // Verse numbers run outer and the user's translation order runs inner, and missing entries
        // are skipped. For example, order [B, A] with A holding 3 verses and B holding 2 gives B1,
        // A1, B2, A2, A3.
        List<String> sortConstrast = new ArrayList<>(contrastActivity.getSortContrast());
        for (int i = 0; i < position; i++) {
            for (int j = 0; j < sortConstrast.size(); j++) {
                if (dataMap.containsKey(sortConstrast.get(j) + "&" + (i + 1))) {
                    allData.add(dataMap.get(sortConstrast.get(j) + "&" + (i + 1)));
                }
            }
        }
        contrastAdapter.setData(allData);
        contrastAdapter.notifyDataSetChanged();
    }

    /**
     * Stops AI and online audio and clears both indicators, but only when this page has single or
     * loop playback.
     */
    public void stopPageVoice(int nowPosition) {
        Log.e(TAG, "stopPageVoice: " + nowPosition);
        if (pageNum != nowPosition) {
            return;
        }
        if (singlePosition != -1 || loopPosition != -1) {
            contrastActivity.stopAi();
            StarrySky.with().stopMusic();
            singlePosition = -1;
            loopPosition = -1;
            contrastAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 听书模式切换显示
     */
    public void notifyAllData() {
        Log.e(TAG, "notifyAllData: ");
        singlePosition = -1;
        loopPosition = -1;
        allPlayPosition = -1;
        contrastAdapter.notifyDataSetChanged();
    }

    /**
     * 拿到一卷所有经文，分卷播分用
     */
    public void postAllVerse(int page) {
        if (pageNum != page) {
            return;
        }
        contrastActivity.getPageAllVerse(contrastAdapter.getData());
    }

    /**
     * Moves the reading highlight to a new row and redraws both rows. The list follows with a
     * 100px offset only when the user is not scrolling.
     */
    public void setInAllPosition(int position, int page) {
        Logger.d("scrollTo", "position:" + position + ",page:" + page);
        if (page != pageNum) {
            return;
        }
        int oldPosition = allPlayPosition;
        allPlayPosition = position;
        if (oldPosition != -1) {
            contrastAdapter.notifyItemChanged(oldPosition);
        }
        contrastAdapter.notifyItemChanged(allPlayPosition);
        if (scrollState > 0) {
            return;
        }
        linearLayoutManager.scrollToPositionWithOffset(position, 100);
    }

    /**
     * Restarts the current single or loop row on this page, for example after the voice changes.
     * Single takes precedence.
     */
    public void rePlayAudio(int page) {
        if (pageNum != page) {
            return;
        }
        if (singlePosition != -1) {
            playSingle(singlePosition);
        } else if (loopPosition != -1) {
            playLoop(loopPosition);
        }
    }


    /**
     * Binds one VersesDto per row. It reads the fragment's playback positions and the activity's
     * selection and colours, and it routes text taps back to the fragment.
     */
    private class ContrastAdapter extends BGARecyclerViewAdapter<VersesDto> {

        BibleTextTools bibleTextTools;


        public ContrastAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_contrast);
            bibleTextTools = new BibleTextTools();
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VersesDto model) {
            TextView topTitle = helper.getTextView(R.id.top_title);
            TextView bibleTitle = helper.getTextView(R.id.contrast_bible);
            ImageView singleRead = helper.getImageView(R.id.contrast_read);
            ImageView loopRead = helper.getImageView(R.id.contrast_loop);
            TextView title = helper.getTextView(R.id.contrast_title);
            TextView read = helper.getTextView(R.id.contrast_comment);
            TextView contrastText = helper.getTextView(R.id.contrast_text);
            LinearLayout bottomBack = helper.getView(R.id.all_back);
            FrameLayout bottomShow = helper.getView(R.id.bottom_show);
            TextView noteNum = helper.getTextView(R.id.note_num);
            TextView ideaNum = helper.getTextView(R.id.idea_num);
            //contrastDraw代表呢每日卡
            LinearLayout contrastDraw = helper.getView(R.id.card_draw);
            ImageView cardTick = helper.getImageView(R.id.card_tick);
            TextView drawCard = helper.getTextView(R.id.draw_card);
            View readNotice = helper.getView(R.id.read_notice);
            // Only the last row carries the footer. Binding it refreshes the cached counter views
            // and their data, so the counters update whenever that row is rebound.
            if (position == getData().size() - 1) {
                bottomShow.setVisibility(View.VISIBLE);
                //这里获取一下相关的笔记
                //这里获取一下相关的想法
                cacheIdeaText = ideaNum;
                cacheNoteText = noteNum;
                initBaseData(contrastDraw, cardTick, drawCard, ideaNum, noteNum);
            } else {
                bottomShow.setVisibility(View.GONE);
            }
            View topLine = helper.getView(R.id.top_line);

            // The first row carries the chapter heading, coloured for dark or light mode.
            if (position == 0) {
                topTitle.setVisibility(View.VISIBLE);
                topTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                topTitle.setText(contrastActivity.changeChapter(model.getCid()));
            } else {
                topTitle.setVisibility(View.GONE);
            }
            readNotice.setBackgroundResource(PersonPre.getDark() ? R.drawable.button_main_dark :
                    UIUtils.getResId(mContext, "button_main_" + PersonPre.getStyleColor()));
            // The label reads "abbreviation chapter:verse", with chapter 0 shown as the
            // introduction. Translations missing from the summary map keep whatever text the
            // recycled view had.
            if (contrastActivity.getContrastSum().containsKey(model.getHid())) {
                bibleTitle.setText(String.format("%s %s:%s", contrastActivity.getContrastSum().get(model.getHid()).getBibleMin(), getChapter(model.getCid()), String.valueOf(model.getId())));
            }
            // A divider is drawn above the first row of each new verse number after verse 1.
            // Because the check stops at id > 1, rows for verse 1 never look at the previous row.
            if (model.getId() > 1 && model.getId() > getData().get(position - 1).getId()) {
                topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getComment())) {
                read.setText(model.getComment());
                read.setTextSize(PersonPre.getBibleSize());
                read.setVisibility(View.VISIBLE);
            } else {
                read.setVisibility(View.GONE);
            }
            // Rows with empty text or "-" and rows whose translation cannot play this chapter hide
            // both play buttons. readNotice becomes INVISIBLE rather than GONE, so the layout
            // keeps its space.
            if (TextUtils.isEmpty(model.getContent()) || model.getContent().equals("-")) {
                loopRead.setVisibility(View.GONE);
                singleRead.setVisibility(View.GONE);
                readNotice.setVisibility(View.INVISIBLE);
            } else {
                if (!contrastActivity.judgeVoiceCanPlay(model.getHid(), model.getCid(), model.getBid())) {
                    loopRead.setVisibility(View.GONE);
                    singleRead.setVisibility(View.GONE);
                    readNotice.setVisibility(View.INVISIBLE);
                } else {
                    singleRead.setVisibility(View.VISIBLE);
                    loopRead.setVisibility(View.VISIBLE);
                    // The single button shows selected for single play or whole-chapter reading,
                    // and the loop button for looping. The notice bar shows for any of the three.
                    if (singlePosition == position || allPlayPosition == position) {
                        singleRead.setSelected(true);
                    } else {
                        singleRead.setSelected(false);
                    }
                    if (loopPosition == position) {
                        loopRead.setSelected(true);
                    } else {
                        loopRead.setSelected(false);
                    }
                    if (singlePosition == position || allPlayPosition == position || loopPosition == position) {
                        readNotice.setVisibility(View.VISIBLE);
                    } else {
                        readNotice.setVisibility(View.INVISIBLE);
                    }
                    singleRead.setImageResource(PersonPre.getDark() ? R.drawable.contrast_single_play_dark : R.drawable.contrast_single_play_light);
                    loopRead.setImageResource(PersonPre.getDark() ? R.drawable.contrast_loop_play_dark : R.drawable.contrast_loop_play_light);
                }
            }
            // A translation-specific font is applied when one exists, with bold following the
            // activity's setting. Titles are always bold.
            Typeface typeface = BibleTTfTools.getTextTTf(model.getHid());
            if (typeface != null) {
                contrastText.setTypeface(typeface, contrastActivity.isBold() ? Typeface.BOLD : Typeface.NORMAL);
                read.setTypeface(typeface, contrastActivity.isBold() ? Typeface.BOLD : Typeface.NORMAL);
                title.setTypeface(typeface, Typeface.BOLD);
            } else {
                contrastText.setTypeface(contrastActivity.isBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                read.setTypeface(contrastActivity.isBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                title.setTypeface(Typeface.DEFAULT_BOLD);
            }
            contrastText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1.0f);

            int contrastTextColor;
            int contrastSelectColor;
            int contrastTitleColor;
            // Translations with a custom colour entry use their own text or select pair, and all
            // others use the theme colours. A selected row uses the select colour for text,
            // comment, title and label alike.
            if (contrastActivity.getContrastColor().containsKey(model.getHid())) {
                if (contrastActivity.getSelectIds().contains(contrastActivity.getVerseGoalId(model))) {
                    contrastTextColor = getContrastSelectColor(model.getHid());
                    contrastSelectColor = getContrastSelectColor(model.getHid());
                    contrastTitleColor = getContrastSelectColor(model.getHid());
                } else {
                    contrastTextColor = getContrastTextColor(model.getHid());
                    contrastSelectColor = getContrastTextColor(model.getHid());
                    contrastTitleColor = getContrastTextColor(model.getHid());
                }
            } else {
                if (contrastActivity.getSelectIds().contains(contrastActivity.getVerseGoalId(model))) {
                    contrastTextColor = getSelectColor();
                    contrastSelectColor = getSelectColor();
                    contrastTitleColor = getSelectColor();
                } else {
                    contrastTextColor = getTextColor();
                    contrastSelectColor = getTextColor();
                    contrastTitleColor = getTextColor();
                }
            }
            // The factory supplies one span per kind of inline content. Each click handler
            // captures this row's position and model.
            BibleTextSSBClick ssbClick = new BibleTextSSBClick();
            BibleTextSSBTools ssbTools = new BibleTextSSBTools(getActivity(), new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(contrastTextColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            // Closes any open drag panel, then toggles this row's selection.
                            contrastActivity.onDragClose();
                            doItemTextClick(position);
                        }
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity linkEntity) {

                    // A cross-reference link clears the selection and opens the referenced passage
                    // in the activity's panel.
                    return ssbClick.getLickClick(contrastTitleColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            //弹出相关经文弹窗
                            clearData();
                            contrastActivity.showDragLayoutBible(linkEntity);
                        }
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getWordText(contrastTextColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            //这里设置当前全局的bid
                            AppConstants.AllBibleId = model.getHid();
                            clearData();
                            contrastActivity.showDragLayoutWords(underlineEntity);
                        }
                    });
                }


                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    // Image entries open showBibleDialog instead of the drag panel.
                    return ssbClick.getTextImage(contrastTextColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            AppConstants.AllBibleId = model.getHid();
                            contrastActivity.onDragClose();
                            showBibleDialog(underlineEntity);
                        }
                    });
                }
            });

            // Rows with neither a heading nor links hide the title. Otherwise the heading is built
            // bold at two sizes above the body text, and the links are appended after it.
            if (TextUtils.isEmpty(model.getTitle()) && TextUtils.isEmpty(model.getLinks())) {
                title.setVisibility(View.GONE);
            } else {
                title.setText("");
                if (!TextUtils.isEmpty(model.getTitle())) {
                    List<UnderlineEntity> titleLists = bibleTextTools.getUnderline(model.getTitle());
                    SpannableStringBuilder titleBuilder = ssbTools.getBodySSB(titleLists, model.getBn() + " " + model.getCid() + ":" + model.getId(), PersonPre.getBibleSize() + 2, contrastTextColor);
                    titleBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, titleBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setText(titleBuilder);
                }
                title.setTextSize(PersonPre.getBibleSize() + 2);

                // When link parsing yields no entries, the raw link string is appended unchanged.
                if (!TextUtils.isEmpty(model.getLinks())) {
                    List<BibleLinkEntity> linkEntityList = bibleTextTools.getLink(model.getLinks());
                    SpannableStringBuilder titleLink = ssbTools.getTitleLink(linkEntityList, PersonPre.getBibleSize());
                    if (linkEntityList.isEmpty()) {
                        title.append(model.getLinks());
                    } else {
                        title.append(titleLink);
                    }
                }
                title.setVisibility(View.VISIBLE);
                title.setMovementMethod(LinkMovementMethod.getInstance());
            }

            contrastText.setTextSize(PersonPre.getBibleSize());
            contrastText.setTextColor(contrastTextColor);
            read.setTextColor(contrastSelectColor);
            title.setTextColor(contrastTitleColor);
            bibleTitle.setTextColor(contrastSelectColor);
            // Stored text may be encrypted per translation, see getAESText. It is decoded before
            // the underline markup is parsed into spans.
            String textStr = getAESText(model.getContent(), model.getHid());
            List<UnderlineEntity> underlineEntities = bibleTextTools.getUnderline(textStr);
            int size = PersonPre.getBibleSize();
            SpannableStringBuilder limitBuilder = ssbTools.getBodySSB(underlineEntities, model.getBn() + " " + model.getCid() + ":" + model.getId(), size, contrastTextColor);

            // A key in the same "translation&book&chapter&verse" form as the selection ids. A
            // highlighted verse gets the highlight colour behind its whole text.
            String highId = getHighId(model.getId(), model.getCid(), model.getBid(), model.getHid());
            //判断是否有划线
            if (contrastActivity.getHighLightDao().hasData(highId)) {
                limitBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), 0, limitBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contrastText.setText(limitBuilder);
            contrastText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper, int viewType) {
            viewHolderHelper.setItemChildClickListener(R.id.contrast_read);
            viewHolderHelper.setItemChildClickListener(R.id.contrast_loop);
            viewHolderHelper.setItemChildClickListener(R.id.note_num);
            viewHolderHelper.setItemChildClickListener(R.id.idea_num);
            viewHolderHelper.setItemChildClickListener(R.id.card_draw);
        }

    }

    /**
     * Chapter 0 is the book introduction, so it is labelled with that text instead of a number.
     */
    private String getChapter(int cid) {
        return cid == 0 ? this.getString(R.string.introduce) : String.valueOf(cid);
    }

    /**
     * Dark mode uses fixed resource colours, and light mode uses the user's saved text and select
     * colours.
     */
    private int getTextColor() {
        return PersonPre.getDark() ? ContextCompat.getColor(getContext(), R.color.low_white) : PersonPre.getBibleTextColor();
    }

    private int getSelectColor() {
        return PersonPre.getDark() ? ContextCompat.getColor(getContext(), R.color.select_white) : PersonPre.getBibleSelectColor();
    }


    /**
     * A stored value with "_" holds two colour ints, "text_select". Any other value is an index
     * into NumSetUtils' default palette. For example, "100_200" gives 100 here and 200 in
     * getContrastSelectColor, while "3" picks element 3.
     */
    private int getContrastTextColor(String bibleId) {
        String colorStr = contrastActivity.getContrastColor().get(bibleId);
        if (colorStr.contains("_")) {
            return Integer.parseInt(colorStr.split("_")[0]);
        } else {
            //默认颜色
            return NumSetUtils.contrastTextColor()[Integer.parseInt(colorStr)];
        }
    }

    private int getContrastSelectColor(String bibleId) {
        String colorStr = contrastActivity.getContrastColor().get(bibleId);
        if (colorStr.contains("_")) {
            return Integer.parseInt(colorStr.split("_")[1]);
        } else {
            //默认颜色
            return NumSetUtils.contrastSelectTextColor()[Integer.parseInt(colorStr)];
        }
    }


    /**
     * Translations marked with encrypt == 1 in the summary map are AES-decoded first. Every path
     * then passes the text through TextChangeUtils.changeGodText.
     */
    private String getAESText(String text, String bibleId) {
        String textStr = text;
        if (contrastActivity.getContrastSum().containsKey(bibleId)) {
            if (contrastActivity.getContrastSum().get(bibleId).getEncrypt() == 1) {
                //加密的内容先解码
                textStr = TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
            } else {
                textStr = TextChangeUtils.changeGodText(text);
            }
        } else {
            textStr = TextChangeUtils.changeGodText(text);
        }
        return textStr;
    }


    /**
     * Redraws every row, for example after a theme or font change. It is safe to call before
     * initWidget has created the adapter.
     */
    public void upUi() {
        if (contrastAdapter != null) {
            contrastAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取经节的划线id
     */
    private String getHighId(int verseId, int chapterId, int bibleId, String highId) {
        return highId + "&" + bibleId + "&" + chapterId + "&" + verseId;
    }

    /**
     * 划线颜色
     */
    private int getDrawColor() {
        return PersonPre.getDark() ? contrastActivity.getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }


    /**
     * Empties the activity's shared selection, redraws every row so selected colours go away, and
     * hides both toolbars. Most toolbar actions end here.
     */
    private void clearData() {
        contrastActivity.clearAllSelect();
        contrastAdapter.notifyDataSetChanged();
        readDo.setVisibility(View.GONE);
        contrastReadDo.setVisibility(View.GONE);
    }

    /**
     * A dialog entry that holds exactly one word goes straight to the word panel. One that holds
     * exactly one passage link goes straight to the passage panel. Anything else is shown as
     * clickable text in a single-button dialog.
     */
    private void showBibleDialog(UnderlineEntity underlineEntity) {
        Alert_Dialog_SingleBtn dialog = new Alert_Dialog_SingleBtn(contrastActivity);
        dialog.setBtnStr(contrastActivity.getString(R.string.close));
        dialog.setTitleStr(underlineEntity.getFrom());
        dialog.setCanceledOnTouchOutside(true);
        String text = underlineEntity.getmStr();
        BibleTextTools bibleTextTools = new BibleTextTools();
        List<UnderlineEntity> entities = bibleTextTools.getUnderline(text);
        if (entities.size() == 1) {
            //如果只有一条词条的话
            UnderlineEntity wordEntity = entities.get(0);
            if (wordEntity.getType() == 1) {
                //直接进词条
                clearData();
                contrastActivity.showDragLayoutWords(wordEntity);
                return;
            }
            //如果内容只是经句呢？
            if (wordEntity.getType() == 4) {
                //这是一个多节经文，同样处理
                List<BibleLinkEntity> linkEntityList = new BibleTextTools().getLink(wordEntity.getmStr());
                if (linkEntityList.size() == 1) {
                    clearData();
                    //查询到就直接切换为查询box2
                    contrastActivity.showDragLayoutBible(linkEntityList.get(0));
                    return;
                }
            }
        }
        int textColor = ContextCompat.getColor(contrastActivity, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light);
        BibleTextSSBClick bibleTextSSBClick = new BibleTextSSBClick();
        BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(contrastActivity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan getTextLink(BibleLinkEntity linkEntity) {
                return bibleTextSSBClick.getLickClick(textColor, dialog, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        // The panel opens 500 ms after the dialog is dismissed, so the two
                        // transitions do not overlap.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearData();
                                contrastActivity.showDragLayoutBible(linkEntity);
                            }
                        }, 500);
                    }
                });
            }

            @Override
            public ClickableSpan getTextWordTextClick(UnderlineEntity underlineEntity) {
                return bibleTextSSBClick.getWordText(textColor, dialog, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearData();
                                contrastActivity.showDragLayoutWords(underlineEntity);
                            }
                        }, 500);
                    }
                });
            }

            @Override
            public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                return null;
            }

            @Override
            public ClickableSpan getBodyTextClick() {
                return null;
            }
        });
        dialog.setMessageStr(bibleTextSSBTools.getImageDialogSSB(entities, PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize(), textColor));
        dialog.show();
    }

    /**
     * Uses the translation of the first selected verse, or the activity's main translation when
     * nothing is selected.
     */
    private String getSelectBible() {
        if (contrastActivity.getSelectIds().isEmpty()) {
            return getGoalBible();
        } else {
            return contrastActivity.getSelectIds().get(0).split("&")[0];
        }
    }

    /**
     * Field 0 of the activity's main chapter id is its translation id.
     */
    private String getGoalBible() {
        return contrastActivity.getMostChapterId().split("&")[0];
    }

    /**
     * Click handler for both toolbars. Most actions read the selection ids, call a screen or
     * store, and finish with clearData.
     */
    @Event({R.id.contrast_copy, R.id.contrast_search, R.id.contrast_share, R.id.close_contrast_select, R.id.bible_copy, R.id.bible_note, R.id.bible_text_search, R.id.bible_idea, R.id.bible_annotation
            , R.id.bible_label, R.id.bible_draw, R.id.bible_beats, R.id.bible_share, R.id.bible_original, R.id.close_choose})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.bible_original:
                // With an original-language resource set, it opens one verse or a list of verses
                // as "book-chapter". Without one, it opens the resource manager for the first
                // selected verse.
                if (contrastActivity.getSelectIds().isEmpty()) {
                    return;
                }
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    //如果已经存在了目标资源，就可以直接进行翻译
                    if (contrastActivity.getSelectIds().size() > 1) {
                        //多选
                        ArrayList<Integer> verseIds = new ArrayList<>();
                        for (String string : contrastActivity.getSelectIds()) {
                            verseIds.add(Integer.parseInt(string.split("&")[3]));
                        }
                        OriginalActivity.start(getContext(), bookId + "-" + chapterId, verseIds);
                    } else {
                        OriginalActivity.start(getContext(), bookId + "-" + chapterId + "-" + contrastActivity.getSelectIds().get(0).split("&")[3]);
                    }
                } else {
                    ResourceManageActivity.startOriginal(getContext(), true, bookId + "-" + chapterId + "-" + contrastActivity.getSelectIds().get(0).split("&")[3]);
                }
                clearData();
                break;
            // Shares the sorted verse numbers of the selected translation.
            case R.id.bible_share:
                if (contrastActivity.getSelectIds().isEmpty()) {
                    return;
                }
                ArrayList<Integer> shareIds = new ArrayList<>();
                for (String string : contrastActivity.getSelectIds()) {
                    shareIds.add(Integer.parseInt(string.split("&")[3]));
                }
                Collections.sort(shareIds);
                HomeShareActivity.start(getContext(), bookId, chapterId, getSelectBible(), shareIds);
                clearData();
                break;
            // Only verses that have beats in this chapter are passed on. When none do, a tip is
            // shown and the selection is kept.
            case R.id.bible_beats:
                if (contrastActivity.getSelectIds().isEmpty()) {
                    return;
                }
                List<Integer> beatsIds = new ArrayList<>();
                for (String selectId : contrastActivity.getSelectIds()) {
                    beatsIds.add(Integer.parseInt(selectId.split("&")[3]));
                }
                ArrayList<Integer> beatsHasInt = contrastActivity.getBibleBeatsDao().hasTheseBeats(bookId, chapterId, beatsIds);
                if (beatsHasInt.isEmpty() || beatsHasInt == null) {
                    showTips(R.string.this_verss_no_beats);
                    return;
                } else {
                    BibleBeatsActivity.start(getActivity(), bookId, chapterId, beatsHasInt);
                }
                clearData();
                break;
            // Logged-in users go through changeDrawOnline. Offline, the button label chosen in
            // showContrastDo decides the action: "clear" deletes highlights for the selected ids,
            // and anything else adds them.
            case R.id.bible_draw:
                if (contrastActivity.getSelectIds().isEmpty()) {
                    return;
                }
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {

                    changeDrawOnline();
                    return;
                }
                if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                    for (String id : contrastActivity.getSelectIds()) {
                        contrastActivity.getHighLightDao().deleteHigh(id);
                    }
                } else {
                    String selectBible = getSelectBible();
                    String bibleName = contrastActivity.getBibleReadDao().getBibleName(selectBible);
                    String bookName = contrastActivity.getBibleReadDao().getBookName(selectBible, String.valueOf(bookId));
                    for (String id : contrastActivity.getSelectIds()) {
                        LabelDto labelDto = new LabelDto(id, id.split("&")[0], bibleName, bookId, bookName, chapterId, Integer.parseInt(id.split("&")[3]), System.currentTimeMillis(), "");
                        contrastActivity.getHighLightDao().addHigh(labelDto);
                        //统计划线
                        FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                        firebaseUtils.doLogEvent("event_verse_highlight");
                    }
                    showTips(getString(R.string.operation_success));
                }
                clearData();
                break;
            // Adds bookmarks for the selection, see initLabel.
            case R.id.bible_label:
                initLabel();
                break;
            // An empty or "[]" list of chosen annotation sources opens the download screen.
            // Otherwise annotations open for one verse or several.
            case R.id.bible_annotation:
                if (contrastActivity.getSelectIds().isEmpty()) {
                    return;
                }
                String annotationSelectList = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(annotationSelectList) || "[]".equals(annotationSelectList)) {
                    //弹出窗不存在，直接将下载页面弹出
                    ResourceManageActivity.start(getContext(), false, 1);
                } else {
                    if (!contrastActivity.getSelectIds().isEmpty() && contrastActivity.getSelectIds().size() > 1) {
                        ArrayList<Integer> anIds = new ArrayList<>();
                        for (String selectId : contrastActivity.getSelectIds()) {
                            anIds.add(Integer.valueOf(selectId.split("&")[3]));
                        }
                        AnnotationActivity.start(getActivity(), bookId, chapterId, anIds);
                    } else {
                        AnnotationActivity.start(getActivity(), bookId, chapterId, Integer.parseInt(contrastActivity.getSelectIds().get(0).split("&")[3]));
                    }
                }
                clearData();
                break;
            // Requires a logged-in user and a selection. It builds a heading plus the sorted
            // verses as "n.text", then opens the idea dialog prefilled with them. The selection
            // stays until the dialog closes.
            case R.id.bible_idea:
                if (!contrastActivity.isLoginAfter()) {
                    return;
                }
                if (contrastActivity.getSelectIds().isEmpty()) {
                    return;
                }
                SpannableStringBuilder ideaContent = new SpannableStringBuilder();
                String bookName = contrastActivity.getBibleReadDao().getBookName(getSelectBible(), String.valueOf(bookId));
                SpannableString bookChapter = new SpannableString(bookName + " " + contrastActivity.changeChapter(chapterId));
                bookChapter.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, bookChapter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ideaContent.append(bookChapter);
                ideaContent.append("\n");
                List<Integer> integers = new ArrayList<>();
                for (int i = 0; i < contrastActivity.getSelectIds().size(); i++) {
                    integers.add(Integer.parseInt(contrastActivity.getSelectIds().get(i).split("&")[3]));
                }
                Collections.sort(integers);
                for (Integer integer : integers) {
                    ideaContent.append(integer + ".");
                    ideaContent.append(contrastActivity.getBibleReadDao().getVerseContent(getSelectBible(), "verse_" + bookId + "_" + chapterId + "_" + integer));
                }
                customDialogFragment.show(getChildFragmentManager(), "dialog");
                customDialogFragment.setBibleText(ideaContent);
                break;
            // Builds a query such as "Book 3:1,4" followed by each verse's text on its own line,
            // in verse order, and hands it to the activity's search view.
            case R.id.bible_text_search:
                if (contrastActivity.getSelectIds().isEmpty()) {
                    return;
                }
                String bibleName = contrastActivity.getBibleReadDao().getBookName(getSelectBible(), String.valueOf(bookId)) + " " + getChapter(chapterId) + ":";
                List<Integer> searchIds = new ArrayList<>();
                for (int i = 0; i < contrastActivity.getSelectIds().size(); i++) {
                    searchIds.add(Integer.parseInt(contrastActivity.getSelectIds().get(i).split("&")[3]));
                }
                Collections.sort(searchIds);
                String content = "";
                for (int i = 0; i < searchIds.size(); i++) {
                    if (i > 0) {
                        bibleName += ",";
                        content += "\n";
                    }
                    bibleName += searchIds.get(i);
                    content += contrastActivity.getBibleReadDao().getVerseContent(getSelectBible(), "verse_" + bookId + "_" + chapterId + "_" + searchIds.get(i));
                }
                contrastActivity.showSearchView(bibleName + "\n" + content);
                clearData();
                //统计查经的内容
                FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                firebaseUtils.doLogEvent("event_verse_query");
                break;
            // Book and chapter come from the last selection id. Verse numbers are taken from every
            // id.
            case R.id.bible_note:
                if (contrastActivity.getSelectIds().isEmpty()) {
                    return;
                }
                ArrayList<Integer> noteIds = new ArrayList<>();
                int noteBookId = -1;
                int noteChapterId = -1;
                for (String id : contrastActivity.getSelectIds()) {
                    noteBookId = Integer.parseInt(id.split("&")[1]);
                    noteChapterId = Integer.parseInt(id.split("&")[2]);
                    noteIds.add(Integer.parseInt(id.split("&")[3]));
                }
                MyBibleNoteActivity.start(getActivity(), noteBookId, noteChapterId, contrastActivity.getBibleReadDao().getBookName(getSelectBible(), String.valueOf(noteBookId)), noteIds);
                clearData();
                break;
            // Copies the selected rows, looked up through dataMap and sorted, using the saved copy
            // template. A template that fails to parse is passed on as null.
            case R.id.bible_copy:
                if (contrastActivity.getSelectIds().isEmpty()) {
                    return;
                }
                ClipboardManager bibleCopy = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                List<Integer> copyVerseIds = new ArrayList<>();
                List<VersesDto> copyVerses = new ArrayList<>();
                for (String select : contrastActivity.getSelectIds()) {
                    copyVerseIds.add(Integer.parseInt(select.split("&")[3]));
                    copyVerses.add(dataMap.get(select.split("&")[0] + "&" + select.split("&")[3]));
                }
                Collections.sort(copyVerses);
                Collections.sort(copyVerseIds);
                ScriptureCopyTemplate bibleCopyTemplate = null;
                try {
                    bibleCopyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bibleCopy.setText(ScriptureCopyUtil.renderByMore(copyVerses, copyVerseIds, contrastActivity.getBibleReadDao().getBibleAllName(getSelectBible()), contrastActivity.getBibleReadDao().getBibleName(getSelectBible()), bibleCopyTemplate));
                showTips(R.string.copy_success);
                //统计拷贝的内容
                FirebaseUtils copyFir = new FirebaseUtils(getContext());
                copyFir.doLogEvent("event_verse_copy");
                clearData();
                break;
            // Groups the selected rows by translation in the order each translation first appears.
            // Each group is rendered with the template, and the groups are joined by newlines into
            // one clipboard text.
            case R.id.contrast_copy:
                ScriptureCopyTemplate copyTemplate = null;
                try {
                    copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<String> contrastIds = new ArrayList<>();
                List<List<VersesDto>> maps = new ArrayList<>();
                for (String string : contrastActivity.getSelectIds()) {
                    if (!contrastIds.contains(string.split("&")[0])) {
                        contrastIds.add(string.split("&")[0]);
                    }
                }
                for (String aimBible : contrastIds) {
                    List<VersesDto> verses = new ArrayList<>();
                    for (String select : contrastActivity.getSelectIds()) {
                        Log.e(TAG, "onClick: " + select);
                        if (select.split("&")[0].equals(aimBible)) {
                            verses.add(dataMap.get(select.split("&")[0] + "&" + select.split("&")[3]));
                        }
                    }
                    Log.e(TAG, "onClick: " + aimBible + " " + verses.size());
                    Collections.sort(verses);
                    maps.add(verses);
                }
                ClipboardManager contrastCopy = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                String linkText = "";
                for (List<VersesDto> verses : maps) {
                    Collections.sort(verses);
                    List<Integer> ids = new ArrayList<>();
                    for (VersesDto versesDto : verses) {
                        ids.add(versesDto.getId());
                    }
                    String content_name = contrastActivity.getBibleReadDao().getBibleName(verses.get(0).getHid());
                    String copyStr = ScriptureCopyUtil.renderByMore(verses, ids, verses.get(0).getHnm(), content_name, copyTemplate);
                    linkText += copyStr;
                    linkText += "\n";
                }
                contrastCopy.setText(linkText);
                showTips(R.string.copy_success);
                //统计拷贝的内容
                FirebaseUtils fir = new FirebaseUtils(getContext());
                fir.doLogEvent("event_verse_copy");
                clearData();
                break;
            case R.id.close_contrast_select:
                clearData();
                break;
            // Selection ids are passed to the share screen with "&" replaced by "%".
            case R.id.contrast_share:
                ArrayList<String> contrastIds1 = new ArrayList<>();
                for (String string : contrastActivity.getSelectIds()) {
                    contrastIds1.add(string.replace("&", "%"));
                }
                HomeShareActivity.start(getContext(), bookId, contrastIds1, chapterId);
                clearData();
                break;
            // The heading comes from the first row's book and chapter. Each selected verse is then
            // listed as "n.text(translation name)".
            case R.id.contrast_search:
                VersesDto versesHead = (contrastAdapter.getData().get(0));
                String baseStr = versesHead.getBn() + " " + contrastActivity.changeChapter(versesHead.getCid()) + "\n";
                for (String contrast : contrastActivity.getSelectIds()) {
                    VersesDto versesDto = dataMap.get(contrast.split("&")[0] + "&" + contrast.split("&")[3]);
                    baseStr += versesDto.getId() + "." + versesDto.getText() + "(" + versesDto.getHnm() + ")" + "\n";
                }
                contrastActivity.showSearchView(baseStr);
                clearData();
                break;
            case R.id.close_choose:
                clearData();
                break;
        }
    }

    /**
     * Online highlighting stores and sends keys prefixed with "userId&". The local store is
     * updated and the selection cleared before the request is sent, so the screen does not wait
     * for the server.
     */
    private void changeDrawOnline() {
        if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
            List<String> favorIds = new ArrayList<>();
            for (String id : contrastActivity.getSelectIds()) {
                favorIds.add(PersonPre.getUserID() + "&" + id);
                //这里直接高亮删除即可
                contrastActivity.getHighLightDao().deleteHigh(PersonPre.getUserID() + "&" + id);
            }
            clearData();
            UserHttpHelper.getInstace(getContext()).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorIds), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, CommonResponse commonResponse) {
                    showTips(getString(R.string.operation_success));
                }

                @Override
                public void onResultFail(Object o, CommonResponse commonResponse) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }
            });
            return;
        } else {
            // Every favour shares one timestamp. A local highlight with the same key is also added
            // so the verse shows as highlighted at once.
            List<FavorDto> favorDtoList = new ArrayList<>();
            long time = DateStampUtils.getUnixTimeByCalendar();
            String bibleNameStr = contrastActivity.getBibleReadDao().getBibleName(getSelectBible());
            String bookNameStr = contrastActivity.getBibleReadDao().getBookName(getSelectBible(), String.valueOf(bookId));
            for (String id : contrastActivity.getSelectIds()) {
                favorDtoList.add(new FavorDto(PersonPre.getUserID() + "&" + id, id.split("&")[0], bibleNameStr, bookNameStr, time));
                //需要把这也存下,绘画颜色也是
                LabelDto labelDto = new LabelDto(PersonPre.getUserID() + "&" + id, id.split("&")[0], bibleNameStr, bookId, bookNameStr, Integer.parseInt(id.split("&")[2]), Integer.parseInt(id.split("&")[3]), System.currentTimeMillis(), PersonPre.getUserID());
                contrastActivity.getHighLightDao().addHigh(labelDto);
            }
            clearData();
            UserHttpHelper.getInstace(getContext()).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, CommonResponse commonResponse) {
                    showTips(getString(R.string.operation_success));
                }
            });
            return;
        }
    }

    /**
     * Stores one bookmark per selected verse locally, with a generated id that includes the user
     * id when logged in, then clears the selection.
     */
    private void initLabel() {
        if (contrastActivity.getSelectIds().isEmpty()) {
            return;
        }
        List<LabelDto> labelDtoList = new ArrayList<>();
        String bibleNameStr = contrastActivity.getBibleReadDao().getBibleName(getSelectBible());
        String bookNameStr = contrastActivity.getBibleReadDao().getBookName(getSelectBible(), String.valueOf(bookId));
        List<Integer> labelIds = new ArrayList<>();
        for (String id : contrastActivity.getSelectIds()) {
            LabelDto labelDto = new LabelDto();
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
            } else {
                labelDto.setId(NumSetUtils.id(""));
            }
            labelDto.setBibleId(id.split("&")[0]);
            labelDto.setBibleName(bibleNameStr);
            labelDto.setBookId(bookId);
            labelDto.setBookName(bookNameStr);
            labelDto.setChapterId(chapterId);
            labelDto.setVerseId(Integer.parseInt(id.split("&")[3]));
            labelDto.setCreateTime(System.currentTimeMillis());
            labelDtoList.add(labelDto);
            labelIds.add(Integer.parseInt(id.split("&")[3]));
            contrastActivity.getHighLightDao().addLabel(labelDto);
        }
        showTips(getString(R.string.label_add_success));
        //统计书签
        FirebaseUtils fir = new FirebaseUtils(getContext());
        fir.doLogEvent("event_verse_bookmark");
        clearData();
        // Only logged-in users upload the new bookmarks. Logged-out bookmarks stay local.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            addLabels(labelDtoList);
        }
    }

    /*
     * 书签批量上传
     * */
    private void addLabels(List<LabelDto> labelDtoList) {
        UserHttpHelper.getInstace(getContext()).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labelDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
            }

            @Override
            public void onResultFail(Object o, CommonResponse commonResponse) {
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

}
